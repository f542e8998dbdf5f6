/*
 * Opens an SQLite database file by name in the application's private storage, creating it when it
 * is missing, and passes queries and statements straight to it. Backups copy the database file
 * out, optionally as a zip. Restoring and loading the example database close the current
 * connection, copy a file over the database file and open it again, so con refers to a new object
 * afterwards. isMesError decides whether failures reach ArbGlobal's error list.
 */
package arb.mhm.arbsqlserver;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbFileZib;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;
import java.io.FileInputStream;

/**
 * The SQLite2 backend: an Android SQLite file in the application's database folder.
 */
public class ArbSQLite {
    private final String Error001 = "ArbSQLite001";
    private final String Error002 = "ArbSQLite002";
    private final String Error003 = "ArbSQLite003";
    private final String Error004 = "ArbSQLite004";

    public SQLiteDatabase con;
    public boolean isContact = false;
    public boolean isMesError = true;
    private final Context context;
    private final String dbName;

    public ArbSQLite(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
    }

    private void addError(String header, Exception ex) {
        if (isMesError) {
            ArbGlobal.addError(header, ex);
        }
    }

    public boolean open() {
        try {
            // openOrCreateDatabase keeps the file at the path getDatabasePath returns, which the
            // backup and restore methods use.
            con = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            isContact = true;
        } catch (Exception ex) {
            isContact = false;
            addError(Error001, ex);
        }
        return isContact;
    }

    public boolean isClosed() {
        return con == null || !con.isOpen();
    }

    public boolean reconnect() {
        if (con != null) {
            con.close();
        }
        return open();
    }

    public Cursor rawQuery(String sql) {
        return con.rawQuery(sql, null);
    }

    public void execSQL(String sql) {
        con.execSQL(sql);
    }

    /**
     * Copies the database file to backupDir/file; with compression the copy is a zip holding the
     * file under the database's own name.
     */
    public boolean backupDB(File backupDir, String file, boolean compression) {
        try {
            File dbFile = context.getDatabasePath(dbName);
            File outFile = new File(backupDir, file);
            if (compression) {
                ArbFileZib.zip(dbFile.getPath(), outFile.getPath(), dbFile.getParent() + File.separator);
                // ArbFileZib.zip gives no result here, so success is judged by the output file
                // existing.
                return outFile.exists();
            }
            return ArbFile.copyFileSystem(dbFile, outFile);
        } catch (Exception ex) {
            addError(Error002, ex);
            return false;
        }
    }

    /**
     * Puts a backup in place of the database and opens it again. A zip backup (see backupDB) is
     * unpacked first; the password is not used by this backend.
     */
    public boolean restoreFile(File fileBackup, String password) {
        try {
            File dbFile = context.getDatabasePath(dbName);
            File source = fileBackup;
            byte[] head = new byte[2];
            FileInputStream in = new FileInputStream(fileBackup);
            int len = in.read(head);
            in.close();
            // A zip file starts with the bytes "PK". Any other start, or a file shorter than two
            // bytes, is treated as a plain copy of the database.
            if (len == 2 && head[0] == 'P' && head[1] == 'K') {
                // The cache folder is emptied first, so after unzipping files[0] is the unpacked
                // database and not something left from an earlier restore. Only files directly
                // inside the folder are deleted.
                File dir = new File(context.getCacheDir(), "restore" + File.separator);
                File[] old = dir.listFiles();
                if (old != null) {
                    for (File f : old) {
                        f.delete();
                    }
                }
                ArbFileZib.unzip(fileBackup.getPath(), dir.getPath() + File.separator);
                File[] files = dir.listFiles();
                if (files == null || files.length == 0) {
                    return false;
                }
                // When the zip holds several entries, the first one listed is used, and listFiles
                // does not promise any order, so a backup needs to hold exactly one file.
                source = files[0];
            }
            // The connection is closed before the copy, so the file is not replaced underneath an
            // open database.
            if (con != null) {
                con.close();
            }
            boolean result = ArbFile.copyFileSystem(source, dbFile);
            // open runs even when the copy failed, so a connection is available again either way.
            // The result is true only when both steps succeed.
            return open() && result;
        } catch (Exception ex) {
            addError(Error003, ex);
            return false;
        }
    }

    /**
     * Replaces the database with the example database held in a raw resource.
     */
    public boolean exampleDB(int resource) {
        try {
            if (con != null) {
                con.close();
            }
            // Same order as restoreFile: close, copy the resource's stream over the database file,
            // then reopen.
            boolean result = ArbFile.copyFileSystem(context.getResources().openRawResource(resource), context.getDatabasePath(dbName));
            return open() && result;
        } catch (Exception ex) {
            addError(Error004, ex);
            return false;
        }
    }
}
