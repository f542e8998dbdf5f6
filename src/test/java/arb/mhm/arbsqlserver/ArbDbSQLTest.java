/*
 * Runs ArbDbSQL against SQLite, a local MariaDB and an MSSQL port with nothing listening. It
 * checks that typed values written through statements read back the same through cursors, that
 * rollback and commit behave, that zip backups restore to their own database, and that scripts
 * split on GO lines. The static helpers build MariaDB connections, random table names and unused
 * ports. ClientServerTest reuses these helpers. Tests that create tables on the shared server drop
 * them in finally blocks, so a failed assertion leaves no table behind.
 */
package arb.mhm.arbsqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ArbDbSQLTest {

    /** The local MariaDB that .ci/run starts. */
    static ArbSQLClass.TConnection mariaDb(String database) {
        // The password is passed through ArbSQLGlobal.encrypt, so the connection holds the
        // encrypted form.
        ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
        connection.type = ArbSQLClass.TypeSQL.MySQL;
        connection.server = "127.0.0.1";
        connection.port = 3306;
        connection.database = database;
        connection.username = "taldavik";
        connection.password = ArbSQLGlobal.encrypt("taldavik");
        return connection;
    }

    static String newTable() {
        // The first eight characters of a fresh GUID make each table name distinct, so runs
        // against the same server do not collide.
        return "ArbTest" + ArbSQLGlobal.newGuid().substring(0, 8);
    }

    static int freePort() throws Exception {
        // Port 0 lets the system pick a free port. Closing the socket right after leaves that port
        // with nothing listening.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    private void writeAndRead(ArbDbSQL db) throws Exception {
        String table = newTable();
        // The table is created before the try, so the finally block only drops a table that
        // exists.
        assertTrue(db.open());
        db.execSQL("create table " + table + " (GUID varchar(36), Name varchar(50), Number int, Price float, IsView int)");
        try {
            String guid = ArbSQLGlobal.newGuid();
            ArbDbStatement statement = db.compileStatement("insert into " + table + " (GUID, Name, Number, Price, IsView) values (?, ?, ?, ?, ?)");
            statement.bindGuid(1, guid);
            // The apostrophe checks that bound strings need no escaping.
            statement.bindStr(2, "it's");
            statement.bindInt(3, 7);
            statement.bindDouble(4, 2.5);
            statement.bindBool(5, true);
            statement.executeInsert();

            ArbDbCursor cursor = db.rawQuery("select GUID, Name, Number, Price, IsView from " + table);
            cursor.moveToFirst();
            assertEquals(guid, cursor.getGuid("GUID"));
            assertEquals("it's", cursor.getStr("Name"));
            assertEquals(7, cursor.getInt("Number"));
            assertEquals(2.5, cursor.getDouble("Price"), 0.0001);
            assertTrue(cursor.getBool("IsView"));
            cursor.moveToNext();
            // Moving past the only row must reach after-last, which proves exactly one row was
            // inserted.
            assertTrue(cursor.isAfterLast());
            cursor.close();
        } finally {
            db.execSQL("drop table " + table);
            db.close();
        }
    }

    @Test
    public void sqliteTableIsWrittenAndReadBack() throws Exception {
        writeAndRead(new ArbDbSQL(RuntimeEnvironment.getApplication(), "ArbTest", false));
    }

    @Test
    public void mariaDbTableIsWrittenAndReadBack() throws Exception {
        writeAndRead(new ArbDbSQL(RuntimeEnvironment.getApplication(), mariaDb("taldavik_test"), false));
    }

    @Test
    public void mariaDbRollbackDropsTheTransaction() throws Exception {
        ArbDbSQL db = new ArbDbSQL(RuntimeEnvironment.getApplication(), mariaDb("taldavik_test"), false);
        String table = newTable();
        assertTrue(db.open());
        // InnoDB is needed because MySQL tables without a transactional engine ignore rollback.
        db.execSQL("create table " + table + " (Number int) ENGINE=InnoDB");
        try {
            assertTrue(db.transactionBegin());
            db.execSQL("insert into " + table + " (Number) values (1)");
            db.transactionRollback();
            // The rolled-back insert leaves the table empty.
            assertEquals(0, db.getCount(table));

            db.transactionBegin();
            db.execSQL("insert into " + table + " (Number) values (2)");
            db.transactionSuccess();
            // transactionSuccess commits, so exactly the second row stays.
            assertEquals(1, db.getCount(table));
        } finally {
            db.execSQL("drop table " + table);
            db.close();
        }
    }

    @Test
    public void msSqlWithoutServerDoesNotOpen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
        connection.type = ArbSQLClass.TypeSQL.MSSQL;
        connection.server = "127.0.0.1";
        connection.port = freePort();
        // The short timeout lets open fail quickly against the closed port.
        connection.timeout = 2000;
        ArbDbSQL db = new ArbDbSQL(context, connection, false);
        assertFalse(db.open());
        // After the failed open, isContact also reports no connection.
        assertFalse(db.isContact());
    }

    @Test
    public void zipBackupsOfTwoDatabasesGiveEachItsOwnRowsBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArbDbSQL first = new ArbDbSQL(context, "ZipFirst", false);
        ArbDbSQL second = new ArbDbSQL(context, "ZipSecond", false);
        File dir = context.getFilesDir();
        for (ArbDbSQL db : new ArbDbSQL[]{first, second}) {
            assertTrue(db.open());
            db.execSQL("create table Items (Name varchar(20))");
            // Each table holds one row named after its own database, so the row shows where a
            // restore came from.
            db.execSQL("insert into Items (Name) values ('" + db.connection.database + "')");
            assertTrue(db.backupDB(dir, db.connection.database + ".zip", true));
        }
        // restored in turn, and the first once more: each from its own backup
        for (ArbDbSQL db : new ArbDbSQL[]{first, second, first}) {
            // Deleting the row first means a row found after the restore can only come from the
            // backup.
            db.execSQL("delete from Items");
            assertTrue(db.restoreDB(new File(dir, db.connection.database + ".zip"), ""));
            // Restoring the first database again after the second shows its backup was not
            // overwritten by the second one.
            assertEquals(db.connection.database, db.getValueSQL("select Name from Items", "Name", ""));
        }
        first.close();
        second.close();
    }

    @Test
    public void scriptRunsEveryStatementPastBlankLinesAndLineBreaks() throws Exception {
        ArbDbSQL db = new ArbDbSQL(RuntimeEnvironment.getApplication(), "ScriptTest", false);
        assertTrue(db.open());
        // The script holds three statements, separated by GO lines with blank lines after them.
        // The last is preceded by a comment line and spread over two lines.
        db.executeFileStr("create table Items (Name varchar(20), Qty int)\nGO\n\n"
                + "insert into Items\nvalues ('tea', 3)\nGO\n\n"
                + "-- the second row\ninsert into Items (Name, Qty)\nvalues ('coffee', 5)\nGO\n");
        // The two inserted quantities, 3 and 5, sum to 8. That total only appears if both inserts
        // ran.
        assertEquals(8, db.getIntSQL("select Sum(Qty) as Total from Items", "Total", 0));
        db.close();
    }
}
