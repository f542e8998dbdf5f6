/*
 * Runs a TCP server that lets other devices use this device's database. open binds the port and
 * starts a daemon thread that accepts connections. Each accepted socket takes the first free slot
 * of client and gets its own ArbDbSQL, opened with the shared connection settings, and its own
 * daemon thread. That thread reads requests of three texts (kind, value, value2) with
 * ArbSQLClient.readText and answers each one with a single text. It stops when reading fails or
 * the server socket closes, and then frees the slot. Image and operation requests are passed to
 * listeners the caller sets.
 */
package arb.mhm.arbsqlserver;

import android.content.Context;

import arb.mhm.arbstandard.ArbGlobal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Serves this device's database to the ArbSQLClient of other devices over TCP. Each client gets
 * a slot in client, its own connection to the database and its own thread; the requests are
 * those ArbSQLClient sends.
 */
public class ArbSQLServer {
    private final String Error001 = "ArbSQLServer001";
    private final String Error002 = "ArbSQLServer002";
    private final String Error003 = "ArbSQLServer003";

    /**
     * maxClient sizes the three slot arrays when an instance is created. Changing it later does
     * not resize the arrays of a server that already exists.
     */
    public static int maxClient = 20;
    /**
     * A null entry marks a free slot. The serving thread sets its entry back to null when its
     * client leaves.
     */
    public ArbSQLClass.ClientSQL[] client = new ArbSQLClass.ClientSQL[maxClient];
    private final Socket[] sockets = new Socket[maxClient];
    /**
     * Per-slot flag: "success" sets it, "end" reads it, and "begin" and every "end" reset it.
     */
    private final boolean[] isSuccessful = new boolean[maxClient];
    private final Context context;
    private final ArbSQLClass.TConnection connection;
    private final int port;
    private ServerSocket serverSocket;
    private OnGetImage mOnGetImage;
    private OnGetOperation mOnGetOperation;

    public ArbSQLServer(Context context, ArbSQLClass.TConnection connection, int port) {
        this.context = context;
        this.connection = connection;
        this.port = port;
    }

    public boolean open() {
        try {
            // Binding throws here if the port is already taken, and open then logs the error and
            // returns false.
            serverSocket = new ServerSocket(port);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    accept();
                }
            }, "ArbSQLServer");
            // A daemon thread, so the accept loop does not keep the process alive by itself.
            thread.setDaemon(true);
            thread.start();
            return true;
        } catch (Exception ex) {
            ArbGlobal.addError(Error001, ex);
            return false;
        }
    }

    public void close() {
        try {
            // Closing the server socket makes the blocked accept throw, and the loop then stops
            // because isClosed is true. Closing each client socket ends that client's serve loop
            // in the same way.
            if (serverSocket != null) {
                serverSocket.close();
            }
            for (Socket socket : sockets) {
                if (socket != null) {
                    socket.close();
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError(Error002, ex);
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                final int slot = getFreeSlot();
                // When all slots are taken, the connection is closed at once, and the client sees
                // its socket end without any answer.
                if (slot < 0) {
                    socket.close();
                    continue;
                }
                final ArbSQLClass.ClientSQL item = new ArbSQLClass.ClientSQL();
                item.ip = socket.getInetAddress().getHostAddress();
                item.port = socket.getPort();
                item.con = new ArbDbSQL(context, connection, false);
                item.con.open();
                item.con.IsTransaction = true;
                // Only the accept thread fills slots, and serve threads only empty them, so the
                // slot getFreeSlot found is still free here.
                client[slot] = item;
                sockets[slot] = socket;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(slot, item, socket);
                    }
                }, "ArbSQLServer" + slot);
                thread.setDaemon(true);
                thread.start();
            } catch (Exception ex) {
                // After close, accept throws because its socket is closed. That case is expected,
                // so an error is logged only while the server is still open.
                if (!serverSocket.isClosed()) {
                    ArbGlobal.addError(Error003, ex);
                }
            }
        }
    }

    /**
     * Returns the first null slot, or -1 when all maxClient slots are in use.
     */
    private synchronized int getFreeSlot() {
        for (int i = 0; i < client.length; i++) {
            if (client[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Answers the requests of one client until it disconnects or the server closes.
     */
    private void serve(int slot, ArbSQLClass.ClientSQL item, Socket socket) {
        try {
            DataInputStream input = new DataInputStream(socket.getInputStream());
            DataOutputStream output = new DataOutputStream(socket.getOutputStream());
            while (!serverSocket.isClosed()) {
                // Each request is exactly three texts in this order and gets exactly one answer,
                // which keeps both sides in step. A client that has gone makes the read throw and
                // ends the loop.
                String kind = ArbSQLClient.readText(input);
                String value = ArbSQLClient.readText(input);
                String value2 = ArbSQLClient.readText(input);
                ArbSQLClient.writeText(output, execute(slot, item, kind, value, value2));
                output.flush();
            }
        } catch (Exception ex) {
            // Any exception ends the session, a client closing its connection included. It is
            // recorded as a message, not as an error.
            ArbGlobal.addMes("ArbSQLServer: client closed " + item.ip);
        }
        try {
            socket.close();
        } catch (Exception ex) {
            ArbGlobal.addMes("ArbSQLServer: " + ex.getMessage());
        }
        // Cleanup runs socket, then database connection, then slot entries. client is cleared
        // last, so getFreeSlot cannot hand the slot out while its old connection is still being
        // closed.
        item.con.close();
        sockets[slot] = null;
        client[slot] = null;
    }

    /**
     * Transactions follow the client's order: begin, then success to mark it, then end, which
     * commits a marked transaction and rolls back any other.
     */
    private String execute(int slot, ArbSQLClass.ClientSQL item, String kind, String value, String value2) {
        // Answers are "o@k" for exec, begin, success and end when they succeed, record-set text
        // for query, the listener's text for image and operation, and "err@r" with details
        // otherwise. For example, kind "foo" answers "err@r: foo", and an SQL failure answers
        // "err@r: " plus the exception message.
        try {
            if (kind.equals("query")) {
                return getRecordSet(item.con.rawQuery(value));
            } else if (kind.equals("exec")) {
                item.con.execSQL(value);
            } else if (kind.equals("begin")) {
                isSuccessful[slot] = false;
                item.con.transactionBegin();
            } else if (kind.equals("success")) {
                isSuccessful[slot] = true;
            } else if (kind.equals("end")) {
                if (isSuccessful[slot]) {
                    item.con.transactionSuccess();
                } else {
                    item.con.transactionRollback();
                }
                isSuccessful[slot] = false;
            } else if (kind.equals("image")) {
                // With no listener set, the answer is a bare "err@r", which starts with the same
                // marker as every other failure answer.
                return mOnGetImage != null ? mOnGetImage.onGetImage(value) : "err@r";
            } else if (kind.equals("operation")) {
                return mOnGetOperation != null ? mOnGetOperation.onGetOperation(item, value, value2) : "err@r";
            } else {
                return "err@r: " + kind;
            }
            return "o@k";
        } catch (Exception ex) {
            return "err@r: " + ex.getMessage();
        }
    }

    /**
     * Writes a cursor in the text form ArbCursor reads: the column names, then each row, every
     * field followed by "," and every record by ";". Image columns are sent empty (images go
     * through OnGetImage).
     */
    private static String getRecordSet(ArbDbCursor cursor) throws Exception {
        StringBuilder result = new StringBuilder();
        try {
            // With two columns id and name, the header is "id,name,;". Each row then adds its two
            // values, passed through ArbGlobal.currectString, each followed by "," and a closing
            // ";".
            ArbSQLClass.FieldTable[] fields = cursor.getFields();
            for (ArbSQLClass.FieldTable field : fields) {
                result.append(field.Name).append(',');
            }
            result.append(';');
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                for (int i = 0; i < fields.length; i++) {
                    // An image field still gets its ",", so every later field keeps its column
                    // position.
                    if (fields[i].Type != ArbSQLClass.TypeField.Image) {
                        result.append(ArbGlobal.currectString(cursor.getStr(i)));
                    }
                    result.append(',');
                }
                result.append(';');
                cursor.moveToNext();
            }
        } finally {
            // The cursor is closed even when reading fails. The exception then reaches execute,
            // which answers with "err@r".
            cursor.close();
        }
        return result.toString();
    }

    public void setOnGetImage(OnGetImage listener) {
        mOnGetImage = listener;
    }

    public void setOnGetOperation(OnGetOperation listener) {
        mOnGetOperation = listener;
    }

    public interface OnGetImage {
        String onGetImage(String name);
    }

    public interface OnGetOperation {
        String onGetOperation(ArbSQLClass.ClientSQL client, String operation, String data);
    }
}
