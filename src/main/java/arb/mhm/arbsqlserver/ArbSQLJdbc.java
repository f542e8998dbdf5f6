/*
 * Holds one JDBC connection for a backend subclass, which names the driver class and builds the
 * URL. open loads that driver, sets the login timeout, connects with the stored credentials and
 * records the result in isContact. reconnect closes and then opens again. execSQL uses con
 * directly, so it needs a successful open first. Failures go to ArbGlobal's error list, and open
 * reports its failures only while isMesError is set.
 */
package arb.mhm.arbsqlserver;

import android.content.Context;

import arb.mhm.arbstandard.ArbGlobal;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * What the two JDBC backends (ArbMySQL, ArbMSSQL) share: the connection, opened from the URL the
 * backend builds, and plain statement execution.
 */
public abstract class ArbSQLJdbc {
    private final String Error001 = "ArbSQLJdbc001";
    private final String Error002 = "ArbSQLJdbc002";

    public Connection con;
    public boolean isContact = false;
    public boolean isMesError = true;
    protected final String server;
    protected final String database;
    protected final String username;
    protected final String password;
    protected final int port;
    protected final int timeout;

    public ArbSQLJdbc(Context context, String server, String database, String username, String password, int port, int timeout) {
        this.server = server;
        this.database = database;
        this.username = username;
        this.password = password;
        this.port = port;
        this.timeout = timeout;
    }

    protected abstract String getDriver();

    protected abstract String getUrl();

    public boolean open() {
        try {
            Class.forName(getDriver());
            // timeout is divided by 1000 into whole seconds for the driver, with a floor of 1:
            // 2500 gives 2, and 500 gives 1 rather than 0.
            DriverManager.setLoginTimeout(Math.max(1, timeout / 1000));
            con = DriverManager.getConnection(getUrl(), username, password);
            isContact = true;
        } catch (Exception ex) {
            isContact = false;
            if (isMesError) {
                ArbGlobal.addError(Error001, ex);
            }
        }
        return isContact;
    }

    public boolean isClosed() throws Exception {
        return con == null || con.isClosed();
    }

    public boolean reconnect() {
        closeClient();
        return open();
    }

    public void closeClient() {
        try {
            if (con != null) {
                con.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError(Error002, ex);
        }
        // isContact is cleared even when close throws, so the object is always left marked as not
        // connected.
        isContact = false;
    }

    public void execSQL(String sql) throws Exception {
        Statement statement = con.createStatement();
        try {
            statement.execute(sql);
        } finally {
            statement.close();
        }
    }
}
