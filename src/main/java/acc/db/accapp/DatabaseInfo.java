package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLClass;

/**
 * One row of table db (a database the program can open), as the database list shows it.
 */
public final class DatabaseInfo {
    /** The 1-based position in the list. */
    public int displayNumber;
    /** Number - 1 of the row, the index of its connection. */
    public int index;
    public String guid = "";
    public String text = "";
    public String server = "";
    public String database = "";
    public String username = "";
    public String password = "";
    /**
     * 0 means no port; select then uses the build number for a ClientSQL connection.
     */
    public int port;
    /**
     * A row whose type is not read keeps SQLite2.
     */
    public ArbSQLClass.TypeSQL sqlType = ArbSQLClass.TypeSQL.SQLite2;
}
