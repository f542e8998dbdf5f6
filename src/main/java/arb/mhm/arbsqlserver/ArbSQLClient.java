package arb.mhm.arbsqlserver;

import android.content.Context;

import arb.mhm.arbstandard.ArbGlobal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.SQLException;

/**
 * The ClientSQL backend: it sends each request over TCP to ArbSQLServer on another device, which
 * runs it on its own database. A request is three texts (the kind and two values) and the answer
 * is one text: a record set (see ArbCursor), "o@k", or "err@r" followed by the error.
 */
public class ArbSQLClient {
    private final String Error001 = "ArbSQLClient001";
    private final String Error002 = "ArbSQLClient002";

    // Set during a full synchronisation: requests then wait for the server without a time limit.
    public static boolean isBigSync = false;

    public boolean isContact = false;
    public boolean isMesError = true;
    private final String server;
    private final int port;
    private final int timeout;
    private Socket socket;
    private DataInputStream input;
    private DataOutputStream output;
    private OnGetOperation mOnGetOperation;
    private OnClientClose mOnClientClose;

    public ArbSQLClient(Context context, String server, String database, String username, String password, int port, int timeout) {
        this.server = server;
        this.port = port;
        this.timeout = timeout;
    }

    /**
     * Each text is a four-byte length followed by UTF-8 bytes. The length counts bytes, not
     * characters, so "é" is sent with length 2.
     */
    static void writeText(DataOutputStream out, String text) throws IOException {
        byte[] data = text.getBytes("UTF-8");
        out.writeInt(data.length);
        out.write(data);
    }

    static String readText(DataInputStream in) throws IOException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return new String(data, "UTF-8");
    }

    public boolean open() {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(server, port), timeout);
            input = new DataInputStream(socket.getInputStream());
            output = new DataOutputStream(socket.getOutputStream());
            isContact = true;
        } catch (Exception ex) {
            isContact = false;
            // isMesError only decides whether a failed open is logged.
            if (isMesError) {
                ArbGlobal.addError(Error001, ex);
            }
        }
        return isContact;
    }

    public boolean isClosed() {
        return socket == null || socket.isClosed() || !isContact;
    }

    public boolean reconnect() {
        closeClient();
        return open();
    }

    /**
     * Closes the socket and tells the listener that the connection to the server ended.
     */
    public void closeClient() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError(Error002, ex);
        }
        isContact = false;
        // The listener also fires when reconnect closes on purpose.
        if (mOnClientClose != null) {
            mOnClientClose.onClientClose();
        }
    }

    /**
     * Synchronized so that requests from several threads never interleave their texts or read each
     * other's answers on the one socket.
     */
    private synchronized String send(String kind, String value, String value2) throws SQLException {
        if (isClosed()) {
            throw new SQLException("Connection closed");
        }
        try {
            // This is set for each request because isBigSync can change between requests; 0 waits
            // without a limit.
            socket.setSoTimeout(isBigSync ? 0 : timeout);
            writeText(output, kind);
            writeText(output, value);
            writeText(output, value2);
            output.flush();
            return readText(input);
        } catch (IOException ex) {
            // After any I/O failure the connection is closed. Later requests fail at once with
            // "Connection closed" until reconnect succeeds.
            closeClient();
            throw new SQLException("Connection closed: " + ex.getMessage());
        }
    }

    private String sendCheck(String kind, String value) throws SQLException {
        String result = send(kind, value, "");
        // The whole answer, "err@r" prefix included, becomes the exception message.
        if (result.startsWith("err@r")) {
            throw new SQLException(result);
        }
        return result;
    }

    public ArbCursor rawQuery(String sql) throws Exception {
        return new ArbCursor(sendCheck("query", sql));
    }

    public void execSQL(String sql) throws Exception {
        sendCheck("exec", sql);
    }

    public void beginTransaction() throws SQLException {
        sendCheck("begin", "");
    }

    public void setTransactionSuccessful() throws SQLException {
        sendCheck("success", "");
    }

    public void endTransaction() throws SQLException {
        sendCheck("end", "");
    }

    /**
     * The image stored on the server under this name, as Base64 text; empty when it has none.
     */
    public String getImage(String name) throws Exception {
        String result = send("image", name, "");
        return result.startsWith("err@r") ? "" : result;
    }

    /**
     * Asks the server to run one of its own operations (see ArbSQLServer.OnGetOperation) and
     * returns its answer.
     */
    public String sendOperation(String operation, String data) throws Exception {
        // The answer is returned as is, even when it starts with "err@r".
        return send("operation", operation, data);
    }

    public void setOnGetOperation(OnGetOperation listener) {
        mOnGetOperation = listener;
    }

    public void setOnClientClose(OnClientClose listener) {
        mOnClientClose = listener;
    }

    public interface OnGetOperation {
        String onGetOperation(String message, String lan);
    }

    public interface OnClientClose {
        void onClientClose();
    }
}
