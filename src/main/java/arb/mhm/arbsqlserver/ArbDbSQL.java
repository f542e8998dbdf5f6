/*
 * Wraps one database connection of five kinds (local SQLite, a client backend, a web backend,
 * MySQL and MSSQL) behind a single API, and almost every method picks the backend through a chain
 * of typeSQL checks. Both constructors call excute, which builds at most one backend object from
 * the TConnection. open() then opens that backend and zeroes the counters, and later query,
 * statement and transaction calls are sent to it. Queries pass through repairSQL, are counted, and
 * are logged through addMesSQL when isMesCPU is on. Helper methods build dialect-specific SQL
 * text, run scripts split on GO lines from raw resources or strings, and reconnect remote links
 * that were lost.
 */
package arb.mhm.arbsqlserver;

import android.content.Context;
import android.graphics.Bitmap;

import arb.mhm.arbstandard.ArbConst;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbText;
import arb.mhm.arbstandard.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;

public class ArbDbSQL {
    /**
     * The settings object as passed in; its password field is not changed here, because excute
     * hands the decrypted value only to the backend constructor.
     */
    public ArbSQLClass.TConnection connection;

    /**
     * Codes passed as the header to addError so that a logged failure names the place that raised
     * it; for example Error010 marks a failed isClosed probe and Error012 a failed batch in
     * executeFile.
     */
    private final String Error000 = "ArbDbSQL000";
    private final String Error001 = "ArbDbSQL001";
    private final String Error002 = "ArbDbSQL002";
    private final String Error003 = "ArbDbSQL003";
    private final String Error004 = "ArbDbSQL004";
    private final String Error005 = "ArbDbSQL005";
    private final String Error006 = "ArbDbSQL006";
    private final String Error007 = "ArbDbSQL007";
    private final String Error008 = "ArbDbSQL008";

    private final String Error010 = "ArbDbSQL010";
    private final String Error011 = "ArbDbSQL011";
    private final String Error012 = "ArbDbSQL012";
    private final String Error013 = "ArbDbSQL013";
    private final String Error014 = "ArbDbSQL014";
    private final String Error015 = "ArbDbSQL015";
    private final String Error016 = "ArbDbSQL016";
    private final String Error017 = "ArbDbSQL017";
    private final String Error018 = "ArbDbSQL018";
    private final String Error019 = "ArbDbSQL019";
    private final String Error020 = "ArbDbSQL020";
    /**
     * Set once in excute from the connection; it selects both the backend and the SQL dialect in
     * every method below.
     */
    public ArbSQLClass.TypeSQL typeSQL;
    /**
     * indexProcessorTotal goes up on every counted call (rawQuery, execSQL, IncMesProcessor and
     * each transaction step) and numbers the log headers; the per-kind counters feed
     * getTotalProcessor and addInfoToMes. open() sets all of them back to zero.
     */
    public int indexProcessorTotal = 0;
    public int indexProcessorSelect = 0;
    public int indexProcessorExecute = 0;
    public int indexProcessorStatement = 0;
    public int indexProcessorQuery = 0;
    /**
     * Transaction counters go up only on the branch that matched typeSQL, so an unmatched type
     * leaves them unchanged.
     */
    public int indexTransactionBegin = 0;
    public int indexTransactionRollback = 0;
    public int indexTransactionSuccessful = 0;
    /**
     * excute sets this to true only for MySQL and MSSQL. While it is false the three transaction
     * methods return at once, so the other backends reach their transaction branches only if a
     * caller sets this public field.
     */
    public boolean IsTransaction = false;
    private Context activity;
    /**
     * excute assigns only the field that matches typeSQL and the others stay null, so every method
     * checks typeSQL before it touches one.
     */
    private ArbSQLite conLite;
    private ArbMySQL conMy;
    private ArbSQLUrl conWeb;
    private ArbMSSQL conSQL;
    private ArbSQLClient conClient;
    /**
     * Taken from the constructor's isGeneral flag: true sends log lines to ArbGlobal.addSQL, false
     * keeps them in the local mesSQL buffer.
     */
    private boolean isMesGeneral = true;
    /**
     * When true, addMesSQLStart tags log headers written while ArbGlobal.isRunThread() reports
     * false.
     */
    public boolean isCheckThread = false;
    /**
     * excute overwrites this from ArbDeveloper.isSql; it switches the per-call SQL log on or off.
     */
    public boolean isMesCPU = false;
    /**
     * Gates addError, and open() copies it to the backend.
     */
    public boolean isMesError = true;
    /**
     * Table counted by isClosed to check that a remote connection still answers; if that count
     * fails or gives no usable number, the connection is reported as closed.
     */
    public String tableCheck = "Users";
    private String databaseName = "";
    /**
     * Local log buffer, used only when isMesGeneral is false.
     */
    public String mesSQL = "";
    public OnClientClose mOnClientClose;
    public OnGetOperation mOnGetOperation;
    /**
     * Statements collected by addHistorySql, each followed by ';', for executeHistorySql to send.
     */
    private String historySQL = "";

    /**
     * Builds the backend from a full connection description; open() has to be called afterwards to
     * connect.
     */
    public ArbDbSQL(Context mActivity, ArbSQLClass.TConnection mConnection, boolean isGeneral) {
        excute(mActivity, mConnection, isGeneral);
    }

    /**
     * Builds a TConnection from type index 0 with fileName as both database and text; which
     * backend results depends on the type that TConnection(0) sets.
     */
    public ArbDbSQL(Context mActivity, String fileName, boolean isGeneral) {
        ArbSQLClass.TConnection mConnection = new ArbSQLClass.TConnection(0);
        mConnection.database = fileName;
        mConnection.text = fileName;
        databaseName = fileName;
        excute(mActivity, mConnection, isGeneral);
    }

    /**
     * Counts one statement call in both the total and the statement counter; the log header shows
     * the running total so that log blocks can be matched to calls.
     */
    public void IncMesProcessor(String func) {
        indexProcessorTotal++;
        indexProcessorStatement++;

        if (isMesCPU) {
            addMesSQLStart("------------"+func + ": " + Integer.toString(indexProcessorTotal));
            addMesSQL("------------------------------------");
        }
    }

    /**
     * Appends each statement and a ';' so the batch can be sent as one string; adding "A" and then
     * "B" gives "A;B;". Only clearHistorySql empties it.
     */
    public void addHistorySql(String sql) {
        historySQL += sql;
        historySQL += ";";
    }

    public void addMesSQL(String text) {

        if (isMesGeneral) {
            ArbGlobal.addSQL(text);
        } else {
            // The buffer is emptied only once it is already longer than ArbConst.maxMesSQL, and
            // the new text is added after that, so it can pass the limit by one entry before the
            // next reset.
            if (mesSQL.length() > ArbConst.maxMesSQL) {
                mesSQL = "";
            }
            mesSQL += text + "\n";
        }
    }

    /**
     * Two names are matched so a caller can try both spellings of a table, as checkOptionsExists
     * does with "Options" and "options". The Name of the first matching row is read, and any
     * non-empty name counts as found.
     */
    public boolean checkTableExists(String tableName, String tableName2) throws Exception {
        String sql = "";
        if ((typeSQL == ArbSQLClass.TypeSQL.SQLite2) || (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)) {
            sql = "SELECT name as Name FROM sqlite_master WHERE type='table' and (name='" + tableName + "' or name='" + tableName2 + "')";
        } else if ((typeSQL == ArbSQLClass.TypeSQL.Web) || (typeSQL == ArbSQLClass.TypeSQL.MySQL)) {
            sql = "SELECT table_name as Name FROM information_schema.tables where table_schema = database() and (table_name='" + tableName + "' or table_name='" + tableName2 + "')";
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            sql = "SELECT TABLE_NAME as Name FROM INFORMATION_SCHEMA.TABLES WHERE (TABLE_NAME = '" + tableName + "' or TABLE_NAME = '" + tableName2 + "')";
        }

        // getValueSQL returns the "" default when no row matches, which is the not-found case.
        String value = getValueSQL(sql, "Name", "");
        if (!value.equals("")) {
            ArbGlobal.addMes(value + ":Found");
            return true;
        }
        ArbGlobal.addMes(tableName + ":Not Found");
        return false;
    }

    /**
     * Only MSSQL wraps the expression in CONVERT(varchar, ...) to make it text; other dialects get
     * the input back unchanged.
     */
    public String convertToStr(String input) {
        if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            return ("CONVERT(varchar, " + input + ")");
        }
        return input;
    }

    public int getCount(String tableName) throws Exception {
        return getCount(tableName, "");
    }

    /**
     * MSSQL takes the first row with TOP 1 after select, and the other dialects take it with LIMIT
     * 1 at the end. For example, getValue("Users", "Name", "ID = 1", "") on MySQL builds " select
     * Name from Users where ID = 1 limit 1 " and returns that row's Name, or "" when no row
     * matches. fieldName is also the key used to read the value from the cursor.
     */
    public String getValue(String tableName, String fieldName, String where, String defValue) throws Exception {
        String result;
        if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            result = " select  Top 1 " + fieldName + ' ' + "from" + ' ' + tableName;
        } else {
            result = ' ' + "select" + ' ' + fieldName + ' ' + "from" + ' ' + tableName;
        }

        // An empty where adds no clause, so the first row of the whole table is read.
        if (!where.equals("")) {
            result += ' ' + "where" + ' ' + where;
        }
        if (typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
            result += ' ' + "limit 1" + ' ';
        }

        return getValueSQL(result, fieldName, defValue);
    }

    /**
     * Builds the same SQL as getValue but reads the value through getDoubleSQL, so defValue comes
     * back when no row is found.
     */
    public double getValueDouble(String tableName, String fieldName, String where, double defValue) throws Exception {
        String result;
        if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            result = " select  Top 1 " + fieldName + ' ' + "from" + ' ' + tableName;
        } else {
            result = ' ' + "select" + ' ' + fieldName + ' ' + "from" + ' ' + tableName;
        }

        if (!where.equals("")) {
            result += ' ' + "where" + ' ' + where;
        }
        if (typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
            result += ' ' + "limit 1" + ' ';
        }

        return getDoubleSQL(result, fieldName, defValue);
    }

    /**
     * No row limit is added because the aggregate returns one row. The result is named Num and
     * converted with a default of 0, so text that does not convert gives 0.
     */
    public int getValueMax(String tableName, String fieldName, String where) throws Exception {
        String sql = ' ' + "select" + ' ' + "Max(" + fieldName + ") as Num from" + ' ' + tableName;

        if (!where.equals("")) {
            sql += ' ' + "where" + ' ' + where;
        }
        String result = getValueSQL(sql, "Num", "0");
        return ArbConvert.StrToInt(result, 0);
    }

    /**
     * Uses the overload without the reconnect path, so errors go straight to the caller.
     */
    public ArbDbCursor rawQuery(String sql) throws Exception {
        return rawQuery(sql, false);

    }

    /**
     * Returns an expression that joins two string columns in the current dialect: "a || b" for
     * SQLite and the client, " CONCAT(a, b) " for MySQL and Web, " a + b " for MSSQL, and "" for
     * any other type.
     */
    public String sumFieldString(String field, String field2) {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return field + ' ' + "||" + ' ' + field2;
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return field + ' ' + "||" + ' ' + field2;
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            return " CONCAT(" + field + ", " + field2 + ") ";
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            return " CONCAT(" + field + ", " + field2 + ") ";
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            return " " + field + " + " + field2 + " ";
        }
        return "";
    }

    /**
     * The count is named Num and read with getIntSQL, so 0 comes back if no row is returned.
     */
    public int getCount(String tableName, String where) throws Exception {
        String sql = ' ' + "select Count(*) as Num from" + ' ' + tableName;

        if (!where.equals("")) {
            sql += ' ' + "where" + ' ' + where;
        }
        return getIntSQL(sql, "Num", 0);
    }

    /**
     * Every query is repaired and counted first. With mIsCheck, a failure whose message contains
     * "Connection" or "closed" calls checkConnect. If that brings the link back, the query is run
     * once more through the unchecked overload, so there is at most one retry.
     */
    public ArbDbCursor rawQuery(String sql, boolean mIsCheck) throws Exception {
        String text = repairSQL(sql);
        indexProcessorTotal++;
        indexProcessorQuery++;
        if (isMesCPU) {
            if(mIsCheck){
                addMesSQLStart("------------rawQuery_Check"+": " + Integer.toString(indexProcessorTotal));
            }else {
                addMesSQLStart("------------rawQuery" + ": " + Integer.toString(indexProcessorTotal));
            }
            addMesSQL(text);
            addMesSQL("------------------------------------");
        }
        ArbDbCursor mCursor;
        if (mIsCheck) {
            try {
                // The cursor is built inside the try, so a failure while building it is what
                // starts the reconnect path; each backend reference is passed and typeSQL decides
                // which one is used.
                ArbDbCursorBase mCursorBase = new ArbDbCursorBase(typeSQL, conLite, conMy, conSQL, conClient, conWeb, text);
                mCursor = new ArbDbCursor(mCursorBase, text);
                return mCursor;
            } catch (Exception ex) {
                String mes = ex.getMessage();
                if (mes != null) {
                    if (mes.contains("Connection") || mes.contains("closed")) {
                        if (checkConnect()) {
                            ArbGlobal.showMesC(activity, R.string.arb_connect_again);
                            return rawQuery(text);
                        }
                    }
                    // The new Exception keeps only the message text, not the original exception
                    // type or stack trace; a null message is rethrown the same way.
                    throw new Exception(mes);
                } else {
                    throw new Exception(mes);
                }
            }
        } else {
            ArbDbCursorBase mCursorBase = new ArbDbCursorBase(typeSQL, conLite, conMy, conSQL, conClient, conWeb, text);
            mCursor = new ArbDbCursor(mCursorBase, text);
            return mCursor;
        }

    }

    /**
     * Three-column version of the join above, with the same dialect choice and the same "" result
     * for an unmatched type.
     */
    public String sumFieldString(String field, String field2, String field3) {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return field + ' ' + "||" + ' ' + field2 + ' ' + "||" + ' ' + field3;
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return field + ' ' + "||" + ' ' + field2 + ' ' + "||" + ' ' + field3;
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            return " CONCAT(" + field + ", " + field2 + ", " + field3 + ") ";
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            return " CONCAT(" + field + ", " + field2 + ", " + field3 + ") ";
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            return " " + field + " + " + field2 + " + " + field3 + " ";
        }
        return "";
    }

    /**
     * Failures go to the global error log only while isMesError is on; otherwise they are dropped.
     */
    private void addError(String header, Exception ex, String sql) {
        if (isMesError) {
            ArbGlobal.addError(header, ex, sql);
        }
    }

    /**
     * Rewrites one line of an MSSQL script for a SQLite or MySQL target; any other ConvertFile
     * value returns the line unchanged. Text replacements run first, then inline foreign key
     * clauses are cut and whole lines the target cannot run are blanked.
     */
    private String curructLine(String line, ArbSQLClass.ConvertFile typeConvert) {
        String out = line;

        if ((typeConvert == ArbSQLClass.ConvertFile.MssqlToSqlite)) {
            out = line.replace("COLLATE ARABIC_CI_AI", " ").
                    replace("GETDATE()", " '2000-01-01 00:00:00' ").
                    replace("nvarchar", "varchar").
                    replace("Data image NULL", "Data BLOB NULL").
                    replace("Logo image NULL", "Logo BLOB NULL").
                    replace("Data varbinary(Max) NULL", "Data BLOB NULL").
                    replace("0x0", "00000000-0000-0000-0000-000000000000");
            // An inline reference is cut off and the column is ended with a comma: "CustomerID
            // uniqueidentifier FOREIGN KEY REFERENCES Customers(ID)," becomes "CustomerID
            // uniqueidentifier  ,". Because the test is index > 0, a line that starts with the
            // phrase is left as it is.
            int index;
            index = out.indexOf("FOREIGN KEY REFERENCES");
            if (index > 0) {
                out = out.substring(0, index) + ' ' + ',';
            }
            // Separate ALTER TABLE ... ADD FOREIGN KEY lines, and lines that open an if ((select
            // count(*) from test, are emptied, so they add only a blank line to the statement.
            if (out.contains("ALTER TABLE") && out.contains("ADD FOREIGN KEY")) {
                out = "";
            }
            if (out.contains("if ((select count(*) from")) {
                out = "";
            }
        } else if (typeConvert == ArbSQLClass.ConvertFile.MssqlToMySQL) {
            // Same replacements as the SQLite branch, and in addition uniqueidentifier becomes
            // varchar(36) and ROWGUIDCOL is removed.
            out = line.replace("COLLATE ARABIC_CI_AI", " ").
                    replace("GETDATE()", " '2000-01-01 00:00:00' ").
                    replace("nvarchar", "varchar").
                    replace("uniqueidentifier", "varchar(36)").
                    replace("ROWGUIDCOL", " ").
                    replace("Data image NULL", "Data BLOB NULL").
                    replace("Logo image NULL", "Logo BLOB NULL").
                    replace("Data varbinary(Max) NULL", "Data BLOB NULL").
                    replace("0x0", "00000000-0000-0000-0000-000000000000");

            // The same foreign key cutting and line blanking as the SQLite branch, applied after
            // the MySQL replacements.
            int index;
            index = out.indexOf("FOREIGN KEY REFERENCES");
            if (index > 0) {
                out = out.substring(0, index) + ' ' + ',';
            }
            if (out.contains("ALTER TABLE") && out.contains("ADD FOREIGN KEY")) {
                out = "";
            }
            if (out.contains("if ((select count(*) from")) {
                out = "";
            }

        }
        return out;
    }

    /**
     * Sends one statement to the active backend without repair, logging or counting; execSQL does
     * those steps first. An unmatched type runs nothing and does not throw.
     */
    private void exeuteSQL(String SQL) throws Exception {

        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            conLite.execSQL(SQL);
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            conClient.execSQL(SQL);
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            conWeb.execSQL(SQL);
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            conMy.execSQL(SQL);
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            conSQL.execSQL(SQL);
        }


    }

    /**
     * A backend that reports itself open is then checked with a count on tableCheck. A result
     * below zero counts as closed, and that includes the "-1" default used when no row comes back
     * or the text does not convert. Any exception also counts as closed and is logged as Error010.
     * The check runs through getValueSQL, so it adds to the query counters.
     */
    private boolean isClosed() {
        boolean con;
        try {
            if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                con = conLite.isClosed();
            } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
                con = conClient.isClosed();
            } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
                con = conWeb.isClosed();
            } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
                con = conMy.isClosed();
            } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                con = conSQL.isClosed();
            } else {
                con = true;
            }
            if (!con) {
                String sql = "select Count(*) as Num from " + tableCheck;
                String value = getValueSQL(sql, "Num", "-1");
                int result = ArbConvert.StrToInt(value, -1);
                con = result < 0;
            }
        } catch (Exception ex) {
            con = true;
            addError(Error010, ex, "");
        }
        return con;
    }

    /**
     * Asks the active backend to reconnect and returns its answer; an unmatched type returns
     * false.
     */
    private boolean reconnect() {
        boolean con = false;
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            con = conLite.reconnect();
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            con = conClient.reconnect();
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            con = conWeb.reconnect();
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            con = conMy.reconnect();
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            con = conSQL.reconnect();
        }
        return con;
    }

    /**
     * For every type except MSSQL, each occurrence of "0x0" becomes the zero GUID text, wherever
     * it appears in the statement; MSSQL gets the statement unchanged.
     */
    private String repairSQL(String mSql) {
        String result = mSql;
        if (typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
            result = result.replace("0x0", "00000000-0000-0000-0000-000000000000");
        }
        return result;
    }

    /**
     * Writes the counters to the general message log; any exception is logged as Error008 and not
     * rethrown.
     */
    public void addInfoToMes() {
        try {
            ArbGlobal.addMes("ProcessorTotal: " + Integer.toString(getTotalProcessor()));
            ArbGlobal.addMes("ProcessorEdit: "  + Integer.toString(indexProcessorSelect));
            ArbGlobal.addMes("ProcessorExecute: "  + Integer.toString(indexProcessorExecute));
            ArbGlobal.addMes("ProcessorQuery: "  + Integer.toString(indexProcessorQuery));
            ArbGlobal.addMes("ProcessorSelect: "  + Integer.toString(indexProcessorSelect));
            ArbGlobal.addMes("ProcessorStatement: "  + Integer.toString(indexProcessorStatement));

            ArbGlobal.addMes("TransactionBegin: " + Integer.toString(indexTransactionBegin));
            ArbGlobal.addMes("TransactionSuccessful: "  + Integer.toString(indexTransactionSuccessful));
            ArbGlobal.addMes("TransactionRollback: "  + Integer.toString(indexTransactionRollback));
        }catch (Exception ex){
            addError(Error008,ex,"");
        }

    }

    /**
     * When isCheckThread is on and ArbGlobal.isRunThread() reports false, the header is tagged and
     * followed by a marker line, so such calls stand out in the log.
     */
    public void addMesSQLStart(String text) {
        if(isCheckThread && !ArbGlobal.isRunThread()){
            addMesSQL(text + "**********Not Thread");
            addMesSQL(" " + "*");
        }else {
            addMesSQL(text);
        }
    }

    public void addMessage(String mes) {
        ArbGlobal.addMes(mes);
    }

    /**
     * Only SQLite can be backed up; every other type returns false without doing anything.
     */
    public boolean backupDB(File backupDir, String file, boolean compression) {
        boolean result = false;
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            result = conLite.backupDB(backupDir, file, compression);
        }
        return result;
    }

    /**
     * SQLite is local and is always treated as connected. For remote types, an open connection
     * returns true at once. Otherwise the client is closed, the method waits one second, asks the
     * backend to reconnect, waits another second and then checks again with isClosed. A reconnect
     * that reports success but fails that check still returns false. Any exception returns false
     * and is logged as Error011.
     */
    public boolean checkConnect() {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return true;
        }
        try {
            boolean connect = !isClosed();

            if (!connect) {
                ArbGlobal.showMesC(activity, R.string.arb_connect_again);
                addMessage("Connect again SQL Client");
                if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
                    conClient.closeClient();
                } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
                    conWeb.closeClient();
                } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
                    conMy.closeClient();
                } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                    conSQL.closeClient();
                }
                addMessage("Reconnect02");
                ArbGlobal.sleepThread(1000, "reconnect");
                addMessage("Reconnect03");
                boolean con = reconnect();
                addMessage("Reconnect04");
                ArbGlobal.sleepThread(1000, "reconnect");
                addMessage("Reconnect05");

                if (con) {
                    con = !isClosed();
                }
                return con;
            }
        } catch (Exception ex) {
            addError(Error011, ex, "");
            return false;
        }
        return true;
    }

    /**
     * Checks both spellings of the Options table through checkTableExists.
     */
    public boolean checkOptionsExists() throws Exception {
        return checkTableExists("Options", "options");
    }

    public void clearHistorySql() {
        historySQL = "";
    }

    /**
     * Any exception while closing is ignored, so a caller never sees a failure here.
     */
    public void close() {
        try {

            if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                conLite.con.close();
            } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
                conClient.closeClient();
            } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
                conWeb.close();
            } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
                conMy.con.close();
            } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                conSQL.con.close();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The log shows the SQL as given, before repairSQL. The statement object gets the repaired
     * text, this wrapper and every backend reference. This method changes no counter.
     */
    public ArbDbStatement compileStatement(String SQL) {
        if (isMesCPU) {
            addMesSQLStart("------------compileStatement");
            addMesSQL(SQL);
            addMesSQL("------------------------------------");
        }
        String text = repairSQL(SQL);
        return new ArbDbStatement(this, typeSQL, conLite, conMy, conSQL, conClient, conWeb, text);
    }

    /**
     * Only the web backend can download images; every other type returns null.
     */
    public Bitmap downloadImage(String file, String folder, boolean isCheckVersion) {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return null;
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return null;
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            return conWeb.downloadImage(file, folder, isCheckVersion);
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            return null;
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            return null;
        }
        return null;
    }

    /**
     * Only SQLite can load example data from a resource; every other type returns false.
     */
    public boolean exampleDB(int resoruce) {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return conLite.exampleDB(resoruce);
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return false;
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            return false;
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            return false;
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            return false;
        }
        return false;
    }

    /**
     * Both constructors call this. It sets typeSQL and the single backend that every other method
     * relies on. The stored password goes through ArbSQLGlobal.decrypt for each remote backend,
     * and only MySQL and MSSQL switch IsTransaction on.
     */
    public void excute(Context mActivity, ArbSQLClass.TConnection mConnection, boolean isGeneral) {
        addMessage("ArbDbSQL: Start");
        connection = mConnection;
        isMesCPU = ArbDeveloper.isSql;
        databaseName = mConnection.database;
        isMesGeneral = isGeneral;
        activity = mActivity;
        typeSQL = mConnection.type;
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            addMessage("ArbDbSQL: SQLite");
            conLite = new ArbSQLite(mActivity, mConnection.database);
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            addMessage("ArbDbSQL: ClientSQL");
            conClient = new ArbSQLClient(mActivity, mConnection.server, mConnection.database, mConnection.username, ArbSQLGlobal.decrypt(mConnection.password), mConnection.port, mConnection.timeout);
            // The client's callbacks are routed to setGetOperation and setClientClose, which
            // forward to the listeners set on this object, so those listeners can be set or
            // replaced after construction.
            conClient.setOnGetOperation(new ArbSQLClient.OnGetOperation() {
                @Override
                public String onGetOperation(String message, String lan) {
                    return ArbDbSQL.this.setGetOperation(message, lan);
                }
            });
            conClient.setOnClientClose(new ArbSQLClient.OnClientClose() {

                @Override
                public void onClientClose() {
                    ArbDbSQL.this.setClientClose();
                }
            });

        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            addMessage("ArbDbSQL: WebSQL");
            conWeb = new ArbSQLUrl(mActivity, mConnection.server, mConnection.database, mConnection.username, ArbSQLGlobal.decrypt(mConnection.password), mConnection.port, mConnection.timeout, mConnection.isStartSSL, mConnection.fileName, mConnection.postAdd);
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            addMessage("ArbDbSQL: Mysql");
            conMy = new ArbMySQL(mActivity, mConnection.server, mConnection.database, mConnection.username, ArbSQLGlobal.decrypt(mConnection.password), mConnection.port, mConnection.timeout);
            IsTransaction = true;

        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            addMessage("ArbDbSQL: MSSQL");
            conSQL = new ArbMSSQL(mActivity, mConnection.server, mConnection.database, mConnection.username, ArbSQLGlobal.decrypt(mConnection.password), mConnection.port, mConnection.timeout);
            IsTransaction = true;
        }
    }

    /**
     * Blank text returns before any counting. For every type except MSSQL, text that contains
     * ArbSQLConst.NewLineSQL is split on that separator and each non-blank piece is run in order.
     * If one piece throws, the remaining pieces are not run and earlier ones are not undone here.
     * MSSQL always gets the whole text as one batch.
     */
    public void execSQL(String SQL) throws Exception {
        if (SQL.trim().equals("")) {
            return;
        }
        String text = repairSQL(SQL);

        indexProcessorExecute++;
        indexProcessorTotal++;
        if (isMesCPU) {
            addMesSQLStart("------------execSQL: " + Integer.toString(indexProcessorTotal));
            addMesSQL(text);
            addMesSQL("------------------------------------");
        }

        if (text.contains(ArbSQLConst.NewLineSQL) && (typeSQL != ArbSQLClass.TypeSQL.MSSQL)) {
            String[] sqlList = ArbText.getArray(text, ArbSQLConst.NewLineSQL);
            // A null result from ArbText.getArray is turned into an exception instead of running
            // nothing.
            if (sqlList == null) {
                throw new Exception("Error SQL List: Null");
            }
            for (int i = 0; i < sqlList.length; i++) {
                String mSql = sqlList[i];
                if (!mSql.trim().equals("")) {
                    exeuteSQL(mSql);
                }
            }

        } else {
            exeuteSQL(text);
        }

    }

    /**
     * Reads the raw resource line by line and collects lines until one equals "GO"; that batch is
     * trimmed and run. A failing batch is logged as Error012 and the next one still runs, so the
     * method returns true even when batches failed; false means the file itself could not be read.
     * Text after the last GO line is not run.
     */
    public boolean executeFile(int resource, ArbSQLClass.ConvertFile typeConvert) {
        try {
            InputStream mInput = activity.getResources().openRawResource(resource);
            BufferedReader mBufferdReader = new BufferedReader(new InputStreamReader(mInput));
            String line;
            String sql = "";
            while ((line = mBufferdReader.readLine()) != null) {
                if (line.equals("GO")) {
                    // For MySQL targets, a batch that contains "create table" in lower case gets
                    // the InnoDB engine and utf8 charset added; the match is case-sensitive.
                    if ((typeConvert == ArbSQLClass.ConvertFile.MssqlToMySQL) && sql.contains("create table")) {
                        sql += " ENGINE=InnoDB DEFAULT CHARSET=utf8; ";
                    }
                    try {
                        execSQL(ArbConvert.trimAll(sql));
                    } catch (Exception ex) {
                        addError(Error012, ex, sql);
                    }
                    sql = "";
                } else {
                    // Each converted line is added after a newline, so a line that curructLine
                    // blanked adds only an empty line.
                    sql += "\n" + curructLine(line, typeConvert);
                }
            }
            mInput.close();
            mBufferdReader.close();
            return true;
        } catch (Exception ex) {
            addMessage("ArbDbSQL004: " + ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Runs SQL held in a string, split into batches at lines equal to "GO", like executeFile but
     * without dialect conversion. For "A\nGO\nB", "\nA" runs at the GO line and "B" runs as the
     * trailing text. For "A\nB", "\nA" runs after the loop and then "B" runs by itself, because
     * the last line is never added to sql. Failures are logged as Error013, Error014 or Error015
     * and do not stop the rest.
     */
    public boolean executeFileStr(String fileStr) {

        try {
            String line;
            String sql = "";
            String text = fileStr;
            // The loop runs while text still holds a newline, taking each line in turn, empty
            // lines included; only the text after the last newline is left for the trailing code
            // below.
            while (text.indexOf("\n") >= 0) {
                int p1 = text.indexOf("\n");
                line = text.substring(0, p1);
                int p2 = text.length();
                text = text.substring(p1 + 1, p2);
                if (line.equals("GO")) {
                    try {
                        execSQL(sql);
                    } catch (Exception ex) {
                        addError(Error013, ex, sql);
                    }
                    sql = "";

                } else {
                    // Lines are joined with their newline, as executeFile does, so words at line
                    // boundaries of a statement split over lines stay apart.
                    sql += "\n" + line;
                }
            }
            // Lines collected since the last GO are run here, because no GO line closed that
            // batch.
            if (!sql.equals("")) {
                try {
                    execSQL(sql);
                } catch (Exception ex) {
                    addError(Error014, ex, sql);
                }
            }
            // The text after the final newline is run by itself unless it is blank or is itself
            // GO.
            sql = text.trim();
            if (!sql.equals("") && !sql.equals("GO")) {
                try {
                    execSQL(sql);
                } catch (Exception ex) {
                    addError(Error015, ex, sql);
                }
            }
            return true;
        } catch (Exception ex) {
            addMessage("ArbDbSQL005: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Only the web backend sends the collected history. It is not cleared here, so calling this
     * again sends it again unless clearHistorySql runs in between.
     */
    public boolean executeHistorySql() throws Exception {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return false;
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return false;
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            return conWeb.executeHistorySql(historySQL);
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            return false;
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            return false;
        }

        return false;
    }

    /**
     * The default is passed as text, so when no row is found it converts back to defValue.
     */
    public boolean getBoolSQL(String sql, String field, boolean defValue) throws Exception {

        String result = getValueSQL(sql, field, Boolean.toString(defValue));
        return ArbConvert.StrToBool(result, defValue);
    }

    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Only the web backend reports a date and time; every other type returns "".
     */
    public String getDateTime() {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return "";
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return "";
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            return conWeb.getDateTime();
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            return "";
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            return "";
        }
        return "";
    }

    /**
     * Reads field as a double from the first row, or returns defValue when the query gives no
     * rows. The cursor is closed in finally, and query errors reach the caller.
     */
    public double getDoubleSQL(String sql, String field, double defValue) throws Exception {
        double result;
        ArbDbCursor mData = null;
        try {
            mData = rawQuery(sql);
            mData.moveToFirst();
            if (!mData.isAfterLast()) {
                result = mData.getDouble(field);
            } else {
                result = defValue;
            }
        } finally {
            if (mData != null) {
                mData.close();
            }
        }
        return result;
    }

    /**
     * Lists a table's columns with the query for the current dialect and maps each reported type
     * to a TypeField. The array is sized from getCountRow and filled from index 0, because counter
     * starts at -1. Any failure is logged as Error007 and returns null, after the cursor is closed
     * where that is possible.
     */
    public ArbSQLClass.FieldTable[] getFieldTable(String tableName) {
        ArbDbCursor mData = null;
        String sql = "";
        ArbSQLClass.FieldTable[] result;
        try {
            if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                sql = "pragma table_info(" + tableName + ")";
            } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
                sql = "pragma table_info(" + tableName + ")";
            } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
                sql = "show columns from " + tableName;
            } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
                sql = "show columns from " + tableName;
            } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                sql = "SELECT COLUMN_NAME, DATA_TYPE FROM information_schema.columns WHERE table_name = '" + tableName + "'";
            }
            // Each dialect names its column-name and type columns differently; these keys read
            // them from the result.
            String keyName = "";
            String keyType = "";
            if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                keyName = "name";
                keyType = "type";
            } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
                keyName = "name";
                keyType = "type";
            } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
                keyName = "Field";
                keyType = "Type";
            } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
                keyName = "Field";
                keyType = "Type";
            } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                keyName = "COLUMN_NAME";
                keyType = "DATA_TYPE";
            }
            mData = rawQuery(sql);
            int counter = -1;
            result = new ArbSQLClass.FieldTable[mData.getCountRow()];
            mData.moveToFirst();
            while (!mData.isAfterLast()) {
                // Types are compared in lower case. "int(11)" maps to Integer, "varchar(36)" to
                // GUID and "bit(1)" to Boolean, and "varchar(50)" stays String without a message,
                // while "text" stays String and logs "Not Found: text".
                String mType = mData.getStr(keyType).toLowerCase();
                counter++;
                result[counter] = new ArbSQLClass.FieldTable();
                result[counter].Name = mData.getStr(keyName);
                result[counter].Type = ArbSQLClass.TypeField.String;
                if (mType.equals("int") || mType.equals("int(11)")) {
                    result[counter].Type = ArbSQLClass.TypeField.Integer;
                } else if (mType.equals("datetime")) {
                    result[counter].Type = ArbSQLClass.TypeField.DateTime;
                } else if (mType.contains("uniqueidentifier") || mType.equals("varchar(36)") || mType.equals("varchar(38)")) {
                    result[counter].Type = ArbSQLClass.TypeField.GUID;
                } else if (mType.equals("float")) {
                    result[counter].Type = ArbSQLClass.TypeField.Double;
                } else if (mType.equals("bit") || mType.equals("bit(1)")) {
                    result[counter].Type = ArbSQLClass.TypeField.Boolean;
                } else if (!mType.contains("varchar")) {
                    ArbGlobal.addMes("Not Found: " + mType);
                }
                mData.moveToNext();
            }
        } catch (Exception ex) {
            // If closing the cursor also fails, that second error is logged and null is returned.
            if (mData != null) {
                try {
                    mData.close();
                } catch (Exception exClose) {
                    addError(Error007, exClose, sql);
                    return null;
                }
            }
            addError(Error007, ex, sql);
            return null;
        }
        // On the normal path the cursor is closed before the result is returned, and a failure to
        // close still returns null.
        try {
            mData.close();
            return result;
        } catch (Exception ex) {
            addError(Error007, ex, sql);
            return null;
        }
    }

    /**
     * A missing row gives the zero GUID text, which then passes through ArbConvert.StrToGUID like
     * any value read.
     */
    public String getGuidSQL(String sql, String field) throws Exception {

        String result = getValueSQL(sql, field, "00000000-0000-0000-0000-000000000000");
        return ArbConvert.StrToGUID(result);
    }

    /**
     * Only the web backend reports an IP; every other type returns "".
     */
    public String getIP() {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return "";
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return "";
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            return conWeb.getIP();
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            return "";
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            return "";
        }
        return "";
    }

    /**
     * Only the client backend serves images by group; every other type returns null.
     */
    public String getImage(String group) throws Exception {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return null;
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return conClient.getImage(group);
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            return null;
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            return null;
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            return null;
        }
        return null;
    }

    /**
     * The default is passed as text, so when no row is found it converts back to defValue.
     */
    public int getIntSQL(String sql, String field, int defValue) throws Exception {

        String result = getValueSQL(sql, field, Integer.toString(defValue));
        return ArbConvert.StrToInt(result, defValue);
    }

    /**
     * Adds up the four per-kind counters. This can differ from indexProcessorTotal, because
     * transaction steps add only to the total.
     */
    public int getTotalProcessor() {
        return indexProcessorSelect + indexProcessorExecute + indexProcessorStatement + indexProcessorQuery;
    }

    /**
     * An empty value, from a missing row or an empty column, returns defValue before any
     * conversion.
     */
    public boolean getValueBool(String tableName, String fieldName, String where, boolean defValue) throws Exception {
        String value = getValue(tableName, fieldName, where, "");
        if (value.equals("")) {
            return defValue;
        }
        return ArbConvert.StrToBool(value, defValue);
    }

    /**
     * A missing row gives the zero GUID text as the default.
     */
    public String getValueGuid(String tableName, String fieldName, String where) throws Exception {
        return getValue(tableName, fieldName, where, "00000000-0000-0000-0000-000000000000");
    }

    /**
     * An empty value returns defValue before conversion; text that does not convert also falls
     * back to defValue through StrToInt.
     */
    public int getValueInt(String tableName, String fieldName, String where, int defValue) throws Exception {
        String value = getValue(tableName, fieldName, where, "");
        if (value.equals("")) {
            return defValue;
        }
        return ArbConvert.StrToInt(value, defValue);
    }

    /**
     * Most single-value readers here end in this method. It runs the query without the reconnect
     * path, reads field as text from the first row or returns defValue when there is no row, and
     * closes the cursor in finally even if reading throws.
     */
    public String getValueSQL(String sql, String field, String defValue) throws Exception {
        String result;
        ArbDbCursor mData = null;
        try {
            mData = rawQuery(sql);
            mData.moveToFirst();
            if (!mData.isAfterLast()) {
                result = mData.getStr(field);
            } else {
                result = defValue;
            }
        } finally {
            if (mData != null) {
                mData.close();
            }
        }
        return result;
    }

    public String getValueStr(String tableName, String fieldName, String where, String defValue) throws Exception {

        return getValue(tableName, fieldName, where, defValue);
    }

    /**
     * Only the web backend reports a version; every other type returns 0.
     */
    public int getVersion() {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return 0;
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return 0;
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            return conWeb.getVersion();
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            return 0;
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            return 0;
        }
        return 0;
    }

    /**
     * Returns the isContact flag of the active backend, or false for an unmatched type.
     */
    public boolean isContact() {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return conLite.isContact;
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return conClient.isContact;
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            return conWeb.isContact;
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            return conMy.isContact;
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            return conSQL.isContact;
        }
        return false;
    }

    /**
     * Names are compared exactly, case included. When getFieldTable returns null, reading its
     * length throws, and the catch turns that into false with a message, as it does for any other
     * error.
     */
    public boolean isFieldFound(String tableName, String fieldName) {
        try {
            ArbSQLClass.FieldTable[] data = getFieldTable(tableName);
            for (int i = 0; i < data.length; i++) {
                ArbSQLClass.FieldTable item = data[i];
                if (item != null) {
                    if (item.Name.equals(fieldName)) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            addMessage("ArbDbSQL000: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Builds a cursor from a resource, without using the connection or the counters.
     */
    public ArbDbCursor memoryQuery(int resource) {
        return new ArbDbCursor(resource);
    }

    /**
     * Zeroes all counters, copies isMesError to the active backend and opens it; the backend's
     * result is returned, and an unmatched type returns false.
     */
    public boolean open() {
        boolean con = false;
        indexProcessorTotal = 0;
        indexProcessorSelect = 0;
        indexProcessorExecute = 0;
        indexProcessorStatement = 0;
        indexProcessorQuery = 0;

        indexTransactionBegin = 0;
        indexTransactionRollback = 0;
        indexTransactionSuccessful = 0;
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            conLite.isMesError = isMesError;
            con = conLite.open();

        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            conClient.isMesError = isMesError;
            con = conClient.open();
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            conWeb.isMesError = isMesError;
            con = conWeb.open();
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            conMy.isMesError = isMesError;
            con = conMy.open();
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            conSQL.isMesError = isMesError;
            con = conSQL.open();
        }

        return con;
    }

    /**
     * Only SQLite can restore from a backup file; every other type returns false.
     */
    public boolean restoreDB(File fileBackup, String password) {
        boolean result = false;
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            result = conLite.restoreFile(fileBackup, password);
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            result = false;
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            result = false;
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            result = false;
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            result = false;
        }
        return result;
    }

    /**
     * Only the client backend sends operations; every other type returns "".
     */
    public String sendOperation(String operation,String data) throws Exception {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return "";
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return conClient.sendOperation(operation,data);
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            return "";
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            return "";
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            return "";
        }
        return "";
    }

    /**
     * Called by the client's close callback; does nothing when no listener is set.
     */
    public void setClientClose() {
        if (mOnClientClose != null) {
            mOnClientClose.onClientClose();
        }
    }

    /**
     * Called by the client's operation callback. With no listener, or when the listener throws,
     * the fixed marker "err@r" is returned instead, and the exception case is also logged as
     * Error003.
     */
    public String setGetOperation(String message, String lan) {
        String result = "";
        try {
            if (mOnGetOperation != null) {
                result = mOnGetOperation.onGetOperation(message, lan);
            } else {result = "err@r";}

        } catch (Exception ex) {
            result = "err@r";
            addError(Error003, ex, "");
        }
        return result;
    }

    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setOnClientClose(OnClientClose mListener) {
        mOnClientClose = mListener;
    }

    /**
     * Replaces any earlier listener; with null, setGetOperation answers with its fixed marker.
     */
    public void setOnGetOperation(OnGetOperation mListener) {
        mOnGetOperation = mListener;
    }

    /**
     * Returns true without doing anything when IsTransaction is false. SQLite, the client and Web
     * use begin and end calls. MySQL and MSSQL switch off JDBC auto-commit, so the transaction
     * lasts until transactionSuccess commits or transactionRollback rolls back; both switch
     * auto-commit back on. A failure is reported as a message and returns false.
     */
    public boolean transactionBegin() {
        if (!IsTransaction) {
            return true;
        }
        try {
            if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                conLite.con.beginTransaction();
                indexTransactionBegin++;
            } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
                conClient.beginTransaction();
                indexTransactionBegin++;
            } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
                conWeb.beginTransaction();
                indexTransactionBegin++;
            } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
                conMy.con.setAutoCommit(false);
                indexTransactionBegin++;
            } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                conSQL.con.setAutoCommit(false);
                indexTransactionBegin++;
            }
            indexProcessorTotal++;
            if (isMesCPU) {
                addMesSQLStart("------------TransactionBegin: " + Integer.toString(indexProcessorTotal));
                addMesSQL("indexTransactionBegin: " + indexTransactionBegin);
                addMesSQL("------------------------------------");
            }
            return true;
        } catch (Exception ex) {
            addMessage("Error transactionBegin : " + ex.getMessage());
            return false;
        }
    }

    /**
     * On SQLite, ending the transaction without marking it successful makes Android roll it back;
     * the client and Web are sent the same end call. For JDBC, a failed rollback is logged and
     * auto-commit is still restored. The rollback counter goes up before the call, so it counts
     * attempts. Any other exception is reported as a message and not rethrown.
     */
    public void transactionRollback() {
        if (!IsTransaction) {
            return;
        }
        try {

            if (isMesCPU) {
                addMesSQL("*****Rollback:" + indexTransactionBegin);
            }
            if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                indexTransactionRollback++;
                conLite.con.endTransaction();
            } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
                indexTransactionRollback++;
                conClient.endTransaction();
            } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
                indexTransactionRollback++;
                conWeb.endTransaction();
            } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
                indexTransactionRollback++;
                try {
                    conMy.con.rollback();
                } catch (Exception ex) {
                    addMessage("Error transactionRollback : " + ex.getMessage());
                }
                conMy.con.setAutoCommit(true);

            } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                indexTransactionRollback++;
                try {
                    conSQL.con.rollback();
                } catch (Exception ex) {
                    addMessage("Error transactionRollback : " + ex.getMessage());
                }
                conSQL.con.setAutoCommit(true);
            }
            indexProcessorTotal++;
            if (isMesCPU) {
                addMesSQLStart("------------TransactionRollback: " + Integer.toString(indexProcessorTotal));
                addMesSQL("indexTransactionRollback: " + indexTransactionRollback);
                addMesSQL("------------------------------------");
            }
        } catch (Exception ex) {
            addMessage("Error transactionRollback : " + ex.getMessage());
        }

    }

    /**
     * Unlike the other two transaction methods, this one throws failures to the caller, and the
     * success counter goes up only after the commit returns. On SQLite the transaction is marked
     * successful before it is ended, which is what makes Android commit it.
     */
    public void transactionSuccess() throws SQLException {
        if (!IsTransaction) {
            return;
        }
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {

            conLite.con.setTransactionSuccessful();
            conLite.con.endTransaction();
            indexTransactionSuccessful++;
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            conClient.setTransactionSuccessful();
            conClient.endTransaction();
            indexTransactionSuccessful++;
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            conWeb.setTransactionSuccessful();
            conWeb.endTransaction();
            indexTransactionSuccessful++;
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            conMy.con.commit();
            conMy.con.setAutoCommit(true);
            indexTransactionSuccessful++;
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            conSQL.con.commit();
            conSQL.con.setAutoCommit(true);
            indexTransactionSuccessful++;
        }

        indexProcessorTotal++;
        if (isMesCPU) {
            addMesSQLStart("------------TransactionSuccess: " + Integer.toString(indexProcessorTotal));
            addMesSQL("indexTransactionSuccessful: " + indexTransactionSuccessful);
            addMesSQL("------------------------------------");
        }

    }

    /**
     * Runs the parts of an update script that are newer than version. Lines of the form "//N" are
     * version markers: the first marker with N greater than version switches IsInRange on, and it
     * stays on for the rest of the file because later markers are not parsed once in range. With
     * version 5 and markers //3, //6 and //7, the statements after //3 are skipped and everything
     * from //6 on runs. Non-empty lines are trimmed, converted by curructLine and joined with
     * spaces.
     */
    public boolean updateFile(int resource, int version, ArbSQLClass.ConvertFile typeConvert, boolean notSync) {
        try {
            String line;
            String sql = "";

            addMessage("updateFile: " + Integer.toString(version));
            boolean IsInRange = false;

            boolean IsInMSSQL = false;
            boolean IsInNotSync = false;

            InputStream mInput = activity.getResources().openRawResource(resource);
            BufferedReader mBufferdReader = new BufferedReader(new InputStreamReader(mInput));


            while ((line = mBufferdReader.readLine()) != null) {
                String curLine = line.trim();

                // The four block markers only set flags and are never added to the statement text.
                if (curLine.equals("--MSSQL_Begin")) {
                    IsInMSSQL = true;
                } else if (curLine.equals("--MSSQL_End")) {
                    IsInMSSQL = false;
                } else if (curLine.equals("--NotSync_Begin")) {
                    IsInNotSync = true;
                } else if (curLine.equals("--NotSync_End")) {
                    IsInNotSync = false;
                } else if (curLine.equals("GO")) {
                    if (IsInRange) {
                        if ((typeConvert == ArbSQLClass.ConvertFile.MssqlToMySQL) && sql.contains("create table")) {
                            sql += " ENGINE=InnoDB DEFAULT CHARSET=utf8; ";
                        }
                        try {
                            // A batch inside an MSSQL block runs only on MSSQL. A batch inside a
                            // NotSync block is skipped only when the target is SQLite and notSync
                            // is true; every other combination runs it. Skipped batches are still
                            // written to the message log.
                            if (((typeSQL == ArbSQLClass.TypeSQL.MSSQL)) || (!IsInMSSQL)) {
                                if (((typeSQL != ArbSQLClass.TypeSQL.SQLite2)) || ((!IsInNotSync) ||  (!notSync))) {
                                    addMessage("------Execute:Start");
                                    addMessage(sql);
                                    addMessage("------Execute:End");
                                    execSQL(sql);
                                } else {
                                    addMessage("------No NotSync:Start");
                                    addMessage(sql);
                                    addMessage("------No NotSync:End");
                                }
                            } else {
                                addMessage("------No MSSQL:Start");
                                addMessage(sql);
                                addMessage("------No MSSQL:End");
                            }
                        } catch (Exception ex) {
                            addError(Error016, ex, sql);
                        }
                        // A GO line outside the range does not clear sql; the text collected there
                        // is dropped at the next version marker instead.
                        sql = "";
                    }
                } else {
                    if (!curLine.equals("")) {
                        if (curLine.trim().indexOf("//") == 0) {
                            if (!IsInRange) {

                                // The text after "//" is read as the version number.
                                int v = ArbConvert.StrToInt(curLine.substring(2, curLine.length()));

                                IsInRange = v > version;
                                if (IsInRange) {
                                    addMessage("start v: " + Integer.toString(v));
                                }
                            }
                            // a version marker line starts a new statement
                            sql = "";
                        } else {
                            sql += " " + curructLine(curLine, typeConvert) + " ";
                        }
                    }
                }
            }

            mInput.close();
            mBufferdReader.close();
            return true;
        } catch (IOException ex) {
            addMessage("ArbDbSQL006: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Only the web backend updates images; every other type returns false.
     */
    public boolean updateImages(String file, boolean isCheckVersion) {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return false;
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return false;
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            return conWeb.updateImages(file, isCheckVersion);
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            return false;
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            return false;
        }
        return false;
    }

    /**
     * Only the web backend uploads bitmaps; every other type returns false.
     */
    public boolean uploadBmp(Bitmap bmp, String group) {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return false;
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return false;
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            return conWeb.uploadBmp(bmp, group);
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            return false;
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            return false;
        }
        return false;
    }

    /**
     * Only the web backend uploads files; every other type returns false.
     */
    public boolean uploadFile(String fileName) {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return false;
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return false;
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            return conWeb.uploadFile(fileName);
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            return false;
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            return false;
        }
        return false;
    }

    /**
     * Set through setOnGetOperation; it answers the client's requests, which reach it through
     * setGetOperation.
     */
    public interface OnGetOperation {
        String onGetOperation(String message, String lan);
    }

    /**
     * Set through setOnClientClose; it is called when the client backend reports that it has
     * closed.
     */
    public interface OnClientClose {
        void onClientClose();
    }

}
