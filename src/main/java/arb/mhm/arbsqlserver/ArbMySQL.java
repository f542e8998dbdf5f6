package arb.mhm.arbsqlserver;

import android.content.Context;

/**
 * The MySQL backend, through the MariaDB JDBC driver (it serves MySQL and MariaDB servers).
 */
public class ArbMySQL extends ArbSQLJdbc {

    public ArbMySQL(Context context, String server, String database, String username, String password, int port, int timeout) {
        super(context, server, database, username, password, port, timeout);
    }

    @Override
    protected String getDriver() {
        return "org.mariadb.jdbc.Driver";
    }

    @Override
    protected String getUrl() {
        // The default port is 3306. connectTimeout is in milliseconds, so the timeout is passed on
        // unchanged.
        return "jdbc:mariadb://" + server + ":" + (port > 0 ? port : 3306) + "/" + database + "?connectTimeout=" + timeout;
    }
}
