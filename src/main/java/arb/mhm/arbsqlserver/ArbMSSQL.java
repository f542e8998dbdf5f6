/*
 * Gives ArbSQLJdbc the jTDS driver class and the URL of a SQL Server database.
 */
package arb.mhm.arbsqlserver;

import android.content.Context;

/**
 * The Microsoft SQL Server backend, through the jTDS JDBC driver.
 */
public class ArbMSSQL extends ArbSQLJdbc {

    public ArbMSSQL(Context context, String server, String database, String username, String password, int port, int timeout) {
        super(context, server, database, username, password, port, timeout);
    }

    @Override
    protected String getDriver() {
        return "net.sourceforge.jtds.jdbc.Driver";
    }

    @Override
    protected String getUrl() {
        // Example: port 0 and timeout 30000 give port 1433 and loginTimeout=30, and a timeout
        // below 1000 still gives 1 second.
        return "jdbc:jtds:sqlserver://" + server + ":" + (port > 0 ? port : 1433) + "/" + database + ";loginTimeout=" + Math.max(1, timeout / 1000);
    }
}
