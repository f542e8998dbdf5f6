/*
 * Serves a local SQLite database through ArbSQLServer on a free loopback port, and reaches it with
 * a ClientSQL connection. The test checks that SQL and custom operations sent by the client act on
 * the server's database. The local connection creates and fills the table. The server shares that
 * connection, and the remote ArbDbSQL then runs statements over the socket.
 */
package arb.mhm.arbsqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A ClientSQL connection (ArbSQLClient) using another device's database through its ArbSQLServer,
 * both on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientServerTest {

    @Test
    public void clientRunsSqlAndOperationsOnTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArbDbSQL local = new ArbDbSQL(context, "ServerTest", false);
        assertTrue(local.open());
        local.execSQL("create table Items (Name varchar(20), Qty int)");
        // The name holds a comma and a semicolon to check that values survive transport unchanged.
        local.execSQL("insert into Items (Name, Qty) values ('tea, green; hot', 3)");

        int port = ArbDbSQLTest.freePort();
        ArbSQLServer server = new ArbSQLServer(context, local.connection, port);
        assertTrue(server.open());
        // The handler answers pos_number with the sent data followed by "1", and any other
        // operation with "err@r".
        server.setOnGetOperation((client, operation, data) -> operation.equals("pos_number") ? data + "1" : "err@r");

        ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
        connection.type = ArbSQLClass.TypeSQL.ClientSQL;
        connection.server = "127.0.0.1";
        connection.port = port;
        ArbDbSQL remote = new ArbDbSQL(context, connection, false);
        try {
            assertTrue(remote.open());
            remote.execSQL("insert into Items (Name, Qty) values ('coffee', 5)");
            assertEquals(8, remote.getIntSQL("select Sum(Qty) as Total from Items", "Total", 0));
            assertEquals("tea, green; hot", remote.getValueSQL("select Name from Items where Qty = 3", "Name", ""));
            // The local count of 2 proves the insert sent through the client landed in the
            // server's database.
            assertEquals(2, local.getCount("Items"));
            // Sending "4" with pos_number returns "41" from the handler set above.
            assertEquals("41", remote.sendOperation("pos_number", "4"));
        } finally {
            // The client is closed before the server, and the server before the local database it
            // serves.
            remote.close();
            server.close();
            local.close();
        }
    }
}
