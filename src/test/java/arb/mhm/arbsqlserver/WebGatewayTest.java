/*
 * Runs the Web backend end to end: a gateway on a free local port passes SQL to the MariaDB
 * server, and an ArbDbSQL whose connection is switched to the Web type talks to it over HTTP. The
 * test checks that bound text arrives unchanged and that a transaction's statements apply only
 * once it succeeds.
 */
package arb.mhm.arbsqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import websqlgateway.WebSqlGateway;

/**
 * The Web backend (ArbSQLUrl) against the stand-in HTTP SQL gateway, which runs the SQL on the
 * local MariaDB.
 */
@RunWith(RobolectricTestRunner.class)
public class WebGatewayTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void webClientRunsSqlThroughTheGateway() throws Exception {
        WebSqlGateway gateway = new WebSqlGateway("127.0.0.1:3306", folder.getRoot());
        ArbSQLClass.TConnection connection = ArbDbSQLTest.mariaDb("taldavik_test");
        connection.type = ArbSQLClass.TypeSQL.Web;
        // start(0) takes a free port; the connection keeps the other settings mariaDb gives it.
        connection.port = gateway.start(0);
        connection.fileName = "sql.php";
        ArbDbSQL db = new ArbDbSQL(RuntimeEnvironment.getApplication(), connection, false);
        String table = ArbDbSQLTest.newTable();
        try {
            assertTrue(db.open());
            db.execSQL("create table " + table + " (Name varchar(50), Qty int)");
            ArbDbStatement statement = db.compileStatement("insert into " + table + " (Name, Qty) values (?, ?)");
            // The quote, comma, semicolon and question mark check that binding survives the trip
            // through the gateway.
            statement.bindStr(1, "it's, ok; really?");
            statement.bindInt(2, 4);
            statement.executeInsert();
            assertEquals("it's, ok; really?", db.getValueSQL("select Name from " + table, "Name", ""));

            // a transaction is sent as one batch when it succeeds
            db.IsTransaction = true;
            db.transactionBegin();
            db.execSQL("insert into " + table + " (Name, Qty) values ('a;b', 1)");
            db.execSQL("insert into " + table + " (Name, Qty) values ('c', 2)");
            // Still one row: the two inserts are held until the transaction succeeds.
            assertEquals(1, db.getCount(table));
            db.transactionSuccess();
            // 4 + 1 + 2 = 7 once the batch has run.
            assertEquals(7, db.getIntSQL("select Sum(Qty) as Total from " + table, "Total", 0));
        } finally {
            // IsTransaction is cleared first so the drop is sent at once.
            db.IsTransaction = false;
            db.execSQL("drop table " + table);
            gateway.stop();
        }
    }
}
