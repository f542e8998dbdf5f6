package arb.mhm.arbsqlserver;

/**
 * The types shared by the database layer: the backend kinds, the field kinds, the script
 * conversions, a connection's settings, and the in-memory cell and client records.
 */
public class ArbSQLClass {

    public enum TypeSQL {SQLite2, MySQL, MSSQL, Web, ClientSQL}

    public enum TypeField {String, Integer, Double, DateTime, Boolean, Image, GUID}

    public enum ConvertFile {None, MssqlToSqlite, MssqlToMySQL}

    /**
     * Settings of one database slot. The slot index names the SQLite file, so slot 0 is "Data01";
     * a server backend replaces the name with its own database. The password is kept encrypted
     * (ArbSQLGlobal.encrypt) and ArbDbSQL decrypts it when it opens the backend.
     */
    public static class TConnection {
        public TypeSQL type = TypeSQL.SQLite2;
        public String server = "";
        public String database;
        public String username = "";
        public String password = "";
        public int port = 0;
        /**
         * In milliseconds: the socket connect timeout for ClientSQL, and converted to seconds for
         * MSSQL.
         */
        public int timeout = 1000 * 30;
        public boolean isStartSSL = false;
        public String fileName = "";
        public String postAdd = "";
        public String text;

        public TConnection(int index) {
            // The slot number is padded to two digits, e.g. index 9 gives "Data10" and 99 gives
            // "Data100".
            database = "Data" + (index + 1 < 10 ? "0" : "") + (index + 1);
            text = database;
        }
    }

    public static class FieldTable {
        public String Name = "";
        public TypeField Type = TypeField.String;
    }

    /**
     * One cell of ArbDbCursor: data holds the text (or the bytes of an Image column) and amount
     * the number of a Double column; -1 marks the amount as not read.
     */
    public static class ControlRow {
        public Object data = null;
        public double amount = -1;
    }

    /**
     * One device connected to ArbSQLServer, with its own connection to the server's database.
     */
    public static class ClientSQL {
        public String ip = "";
        public int port = 0;
        public ArbDbSQL con;
    }
}
