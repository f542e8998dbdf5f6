/*
 * Reaches the database through an HTTP gateway instead of a direct connection. Every operation
 * goes through post, which builds the form body and URL, sends the request and returns the whole
 * answer as text. check then turns any answer that starts with "err@r" into an SQLException. open
 * only asks for the version and counts a number above 0 as connected, and close only clears that
 * flag. Files and images travel as Base64 text in "download" and "upload" posts.
 */
package arb.mhm.arbsqlserver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import arb.mhm.arbstandard.ArbGlobal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.SQLException;

/**
 * The Web backend: the client of an HTTP SQL gateway. Each call is a form POST to
 * http(s)://server[:port]/fileName with op, database, username, password and the call's values,
 * followed by postAdd; the gateway answers with a record set (see ArbCursor), "o@k", another
 * text, or "err@r" followed by the error. A transaction is kept here and sent as one batch when
 * it ends successfully.
 */
public class ArbSQLUrl {
    private final String Error001 = "ArbSQLUrl001";
    private final String Error002 = "ArbSQLUrl002";
    private final String Error003 = "ArbSQLUrl003";

    public boolean isContact = false;
    public boolean isMesError = true;
    private final Context context;
    private final String server;
    private final String database;
    private final String username;
    private final String password;
    private final int port;
    private final int timeout;
    private final boolean isStartSSL;
    private final String fileName;
    private final String postAdd;
    /**
     * Transaction state shared by execSQL, beginTransaction, setTransactionSuccessful and
     * endTransaction.
     */
    private boolean isTransaction = false;
    private boolean isSuccessful = false;
    private String transactionSql = "";

    public ArbSQLUrl(Context context, String server, String database, String username, String password, int port, int timeout, boolean isStartSSL, String fileName, String postAdd) {
        this.context = context;
        this.server = server;
        this.database = database;
        this.username = username;
        this.password = password;
        this.port = port;
        this.timeout = timeout;
        this.isStartSSL = isStartSSL;
        this.fileName = fileName;
        this.postAdd = postAdd;
    }

    private void addError(String header, Exception ex) {
        if (isMesError) {
            ArbGlobal.addError(header, ex);
        }
    }

    /**
     * values are name and value pairs.
     */
    private String post(String op, String... values) throws SQLException {
        try {
            // op and the names in values are sent as they are, and only values and credentials are
            // URL-encoded. postAdd is appended unchanged, so it must already be encoded and begin
            // with "&" to add further fields.
            String body = "op=" + op + "&database=" + URLEncoder.encode(database, "UTF-8") +
                    "&username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
            // Values are read in pairs, and an odd last value with no partner is left out. For
            // example, ("sql", "select 1") adds "&sql=select+1".
            for (int i = 0; i + 1 < values.length; i += 2) {
                body += "&" + values[i] + "=" + URLEncoder.encode(values[i + 1], "UTF-8");
            }
            body += postAdd;
            URL url = new URL((isStartSSL ? "https://" : "http://") + server + (port > 0 ? ":" + port : "") + "/" + fileName);
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            try {
                // Both limits are in milliseconds. The read limit applies to each wait for data,
                // not to the whole exchange.
                http.setConnectTimeout(timeout);
                http.setReadTimeout(timeout);
                http.setRequestMethod("POST");
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = http.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
                // Any status other than 200 is an error, even when the body holds a normal answer.
                if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new SQLException("Connection error: HTTP " + http.getResponseCode());
                }
                InputStream in = http.getInputStream();
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int len;
                // The whole answer, whether a record set or a Base64 file, is read into memory
                // before it is decoded as UTF-8.
                while ((len = in.read(buf)) >= 0) {
                    result.write(buf, 0, len);
                }
                in.close();
                return result.toString("UTF-8");
            } finally {
                http.disconnect();
            }
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SQLException("Connection error: " + ex.getMessage(), ex);
        }
    }

    private String check(String result) throws SQLException {
        // Only the prefix is tested, so both "err@r" and "err@r: ..." throw, with the whole answer
        // as the message.
        if (result.startsWith("err@r")) {
            throw new SQLException(result);
        }
        return result;
    }

    public boolean open() {
        // getVersion returns 0 when the request fails or the answer is not a number, so open
        // returns false instead of throwing.
        isContact = getVersion() > 0;
        return isContact;
    }

    public boolean isClosed() {
        return !isContact;
    }

    public boolean reconnect() {
        return open();
    }

    public void close() {
        isContact = false;
    }

    public void closeClient() {
        isContact = false;
    }

    public ArbCursor rawQuery(String sql) throws Exception {
        return new ArbCursor(check(post("query", "sql", sql)));
    }

    public void execSQL(String sql) throws SQLException {
        if (isTransaction) {
            // Statements are joined with ";" and nothing is sent until endTransaction. A query run
            // in the meantime goes straight to the gateway and does not see them.
            transactionSql += sql + ";";
        } else {
            check(post("exec", "sql", sql));
        }
    }

    public void beginTransaction() {
        isTransaction = true;
        isSuccessful = false;
        transactionSql = "";
    }

    public void setTransactionSuccessful() {
        isSuccessful = true;
    }

    /**
     * Sends the statements of a successful transaction in one batch; otherwise drops them.
     */
    public void endTransaction() throws SQLException {
        String sql = transactionSql;
        // The state is cleared before sending, so even a failing batch leaves no transaction open
        // and its statements are dropped. An empty or unmarked transaction sends nothing.
        boolean isRun = isSuccessful && !sql.equals("");
        isTransaction = false;
        isSuccessful = false;
        transactionSql = "";
        // executeHistorySql throws on its own for an "err@r" answer. This SQLException covers an
        // answer that is neither an error nor "o@k".
        if (isRun && !executeHistorySql(sql)) {
            throw new SQLException("err@r: transaction");
        }
    }

    /**
     * Runs statements joined by ";" as one transaction on the gateway.
     */
    public boolean executeHistorySql(String sql) throws SQLException {
        // Only an exact "o@k" counts as success, because the answer is not trimmed here.
        return check(post("batch", "sql", sql)).equals("o@k");
    }

    public int getVersion() {
        try {
            // The answer is trimmed before parsing, so a trailing newline from the gateway still
            // parses.
            return Integer.parseInt(check(post("version")).trim());
        } catch (Exception ex) {
            addError(Error001, ex);
            return 0;
        }
    }

    public String getDateTime() {
        try {
            return check(post("datetime")).trim();
        } catch (Exception ex) {
            addError(Error001, ex);
            return "";
        }
    }

    /**
     * This device's address as the gateway sees it.
     */
    public String getIP() {
        try {
            return check(post("ip")).trim();
        } catch (Exception ex) {
            addError(Error001, ex);
            return "";
        }
    }

    /**
     * Fetches folder/name from the gateway into the same place under the application's files,
     * unless isCheckVersion is false and a copy is already there.
     */
    private File downloadFile(String folder, String name, boolean isCheckVersion) {
        try {
            File local = new File(new File(context.getFilesDir(), folder), name);
            // With isCheckVersion true, the file is fetched and overwritten every time. With
            // false, any local copy is used without contacting the gateway.
            if (!isCheckVersion && local.exists()) {
                return local;
            }
            // The answer is Base64 of the file's bytes. Text that is not valid Base64 makes decode
            // throw, which leads to the catch and a null result.
            byte[] data = Base64.decode(check(post("download", "folder", folder, "name", name)), Base64.DEFAULT);
            // Creates the folder under the files directory on the first download into it.
            local.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(local);
            out.write(data);
            out.close();
            return local;
        } catch (Exception ex) {
            addError(Error002, ex);
            return null;
        }
    }

    public Bitmap downloadImage(String file, String folder, boolean isCheckVersion) {
        File local = downloadFile(folder, file, isCheckVersion);
        // Null when the download failed. decodeFile also gives null for bytes that are not an
        // image.
        return local == null ? null : BitmapFactory.decodeFile(local.getPath());
    }

    public boolean updateImages(String file, boolean isCheckVersion) {
        return downloadFile("images", file, isCheckVersion) != null;
    }

    private boolean upload(String folder, String name, byte[] data) {
        try {
            // NO_WRAP keeps the Base64 on one line, and post then URL-encodes its "+", "/" and
            // "=".
            return check(post("upload", "folder", folder, "name", name, "data", Base64.encodeToString(data, Base64.NO_WRAP))).equals("o@k");
        } catch (Exception ex) {
            addError(Error003, ex);
            return false;
        }
    }

    /**
     * Stores the image on the gateway as images/group.jpg.
     */
    public boolean uploadBmp(Bitmap bmp, String group) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 90 out of 100.
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return upload("images", group + ".jpg", stream.toByteArray());
    }

    public boolean uploadFile(String fileName) {
        try {
            File file = new File(fileName);
            // Only the last part of the path is sent as the name, and the folder is always
            // "files".
            return upload("files", file.getName(), Files.readAllBytes(file.toPath()));
        } catch (Exception ex) {
            addError(Error003, ex);
            return false;
        }
    }
}
