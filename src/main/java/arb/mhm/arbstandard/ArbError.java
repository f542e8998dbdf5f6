/*
 * Records error messages in a local database table and can upload them to a web endpoint as a
 * multipart text file. startSetting must run first: it stores the activity, opens the database,
 * creates the MessageSystem table from a raw SQL resource when it is missing, and only then
 * enables logging. addErrorFile adds one row per message and skips an exact repeat of the previous
 * message. uploadInfo sends up to 100 stored rows through export and then deletes every row. The
 * state lives in static fields shared by all callers, while the upload methods are instance
 * methods.
 */
package arb.mhm.arbstandard;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ArbError {
    /**
     * Name of the database that startSetting opens.
     */
    public static String dataBase = "Error04";
    public static ArbDbSQL con;
    public static ArbCompatActivity act;
    /**
     * Stays false until startSetting succeeds, so addErrorFile and export do nothing before that
     * or after a failed open.
     */
    private static boolean isEnableErrorMes = false;

    public static void startSetting(ArbCompatActivity activity) {
        try {
            act = activity;

            con = new ArbDbSQL(activity, dataBase, true);

            // If open() fails, logging stays disabled and nothing is thrown.
            if (con.open())
                if (con.checkTableExists("MessageSystem", "MessageSystem")) {

                    ArbGlobal.addMes("EnableErrorFile: True");
                    isEnableErrorMes = true;

                } else {
                    // Creates the tables from the bundled SQL script, then enables logging just as
                    // the existing-table branch does.
                    con.executeFile(R.raw.arb_tables_error, ArbSQLClass.ConvertFile.None);
                    ArbGlobal.addMes("EnableErrorFile: True");
                    isEnableErrorMes = true;
                }


        } catch (Exception exception) {
            ArbGlobal.addError("ArbActivity 001", exception);
        }
    }

    /**
     * Deletes every stored message row; errors are only logged.
     */
    private static void cleare() {
        try {
            con.execSQL("delete from MessageSystem");
        } catch (Exception exception) {
            ArbGlobal.addError("ArbActivity 001", exception);
        }
    }

    /**
     * i_dat is the message and i_not the notes; both go into one row with the current date and the
     * app version name.
     */
    public static void addErrorFile(String i_dat, String i_not) {
        try {

            if (!isEnableErrorMes)
                return;
            if (con == null)
                return;

            // Only the previous message is compared, so A, A, B stores A and B, while A, B, A
            // stores all three. The joined text is compared, so ("ab","c") after ("a","bc") is
            // also skipped.
            if (holdMessageError.equals(i_dat + i_not))
                return;

            holdMessageError = i_dat + i_not;
            ArbDbStatement st = con.compileStatement(" insert into MessageSystem " +
                    " (Date, Data, Notes, Version) values (?, ?, ?, ?) ");
            st.bindDate(1, ArbGlobal.getDateNowUS());
            st.bindStr(2, i_dat);
            st.bindStr(3, i_not);
            st.bindStr(4, ArbGlobal.getVersionName(act));
            st.executeInsert();
            // When ArbDeveloper.isApp is set, the message is also shown on screen.
            if (ArbDeveloper.isApp)
                ArbGlobal.showMes(act, i_dat);
        } catch (Exception exception) {
            // Failures end here, and the caller gets no sign that the row was not stored.
            ArbGlobal.addMes(exception.getMessage());
        }
    }

    /**
     * Text of the last stored message, used for the repeat check.
     */
    private static String holdMessageError = "";

    /**
     * Builds a multipart/form-data POST body by hand and returns the server's reply. Returns an
     * empty string when logging is off, the table is empty or any step fails.
     */
    private String export(String name, String textUser) {
        DataOutputStream dos;
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        String responseFromServer = "";

        ArbDbCursor cursor = null;
        try {

            if (!isEnableErrorMes) return ""; //EXIT

            if (con == null) return ""; //EXIT

            cursor = con.rawQuery("select Date, Data, Notes, Version from MessageSystem order by ID");

            ArbGlobal.addMes("uploadFileInfo: CountRow " + cursor.getCountRow());

            if (cursor.getCountRow() == 0) return ""; //EXIT

            // For example, name "Log" and version "2.1.0" give "Log2_1_0_" followed by a new GUID
            // and ".txt", so each upload has a distinct file name.
            String nameFile = name + ArbGlobal.getVersionName(act).replace(".", "_") + "_" + ArbSQLGlobal.newGuid() + ".txt";
            String pathname = "D:\\MyData\\" + nameFile;

            //uploads file field name, file name
            HttpURLConnection conn = (HttpURLConnection) new URL("http://upload.example/info/upload_file.php?android=ok").openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setUseCaches(false);

            conn.setRequestMethod("POST");

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            conn.setRequestProperty("bill", pathname);

            dos = new DataOutputStream(conn.getOutputStream());

            // Part header: boundary line, then the form field and file name, then a blank line
            // before the content.
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"bill\";filename=\"" + pathname + "\"" + lineEnd);
            dos.writeBytes(lineEnd);

            dos.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
            // The content begins with the app name and then, if given, the user's text, each on
            // its own line.
            dos.write(act.getString(R.string.app_name).getBytes("UTF-8"));
            dos.writeBytes(lineEnd);

            if (!textUser.equals("")) {
                dos.write(textUser.getBytes("UTF-8"));
                dos.writeBytes(lineEnd);
            }

            cursor.moveToFirst();

            int cBuk = 0;
            // Rows go out in ID order and at most 100 are written. Each row becomes a dashed line
            // with the date, a version line, the data, and the notes when they are not empty.
            while (!cursor.isAfterLast() && cBuk < 100) {
                cBuk += 1;

                String aDate = cursor.getDate("Date", false);
                String pData = cursor.getStr("Data");
                String pNotes = cursor.getStr("Notes");
                String aVesio = cursor.getStr("Version");

                //write
                dos.write(("----------" + aDate).getBytes("UTF-8"));
                dos.writeBytes(lineEnd);
                dos.write(("Version Android: " + aVesio).getBytes("UTF-8"));
                dos.writeBytes(lineEnd);
                dos.write(pData.getBytes("UTF-8"));
                dos.writeBytes(lineEnd);
                if (!pNotes.equals("")) {
                    dos.write(pNotes.getBytes("UTF-8"));
                    dos.writeBytes(lineEnd);
                }
                cursor.moveToNext();
            }

            dos.writeBytes(lineEnd);
            // The closing boundary ends the multipart body.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);


            BufferedReader reader = null;
            // getResponseCode sends the request; for codes outside 100–399 the body is read from
            // the error stream instead, so the server's error text is still returned.
            if (100 <= conn.getResponseCode() && conn.getResponseCode() <= 399)
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            else
                reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            // Lines are trimmed and joined with no separator.
            for (String line; (line = reader.readLine()) != null; ) {
                responseFromServer += line.trim();
            }
            reader.close();

            dos.flush();
            dos.close();
            ArbGlobal.addMes("uploadFileInfo: END");
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 001", e);
            return "";
        } finally {
            if (cursor != null)
                try { cursor.close(); } catch (Exception e) {}
        }
        return responseFromServer;
    }

    /**
     * cleare runs whatever export returned, so all stored rows are deleted even when the upload
     * failed or more than 100 rows were stored.
     */
    public String uploadInfo(String upName, String message) {
        try {
            ArbGlobal.addMes("uploadFileInfo: Start");
            String rr = export(upName, message);
            cleare();
            return rr;
        } catch (Exception exception) {
            return "";
        }
    }

}
