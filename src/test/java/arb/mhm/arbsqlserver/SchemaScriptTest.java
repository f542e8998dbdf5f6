/*
 * Runs the raw SQL scripts a first run executes against real databases and checks what they leave
 * behind. checkSchema is shared by the SQLite and MariaDB tests: it compares the live table count
 * with the create table lines scriptTables counts in tables_mssql, checks column kinds through
 * typeOf, reads seeded rows by fixed GUID and tests column defaults with fresh inserts. The other
 * tests run the offline, library and language resources each on its own database or loader.
 */
package arb.mhm.arbsqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import arb.mhm.arbactivity.ArbLang;
import arb.mhm.arbstandard.ArbFile;

import com.taldavik.admin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What a first run reads from res/raw: the business schema (tables_mssql) on SQLite and MariaDB,
 * the offline schema under the name OfflineSync uses, the library databases' scripts, and the
 * language files.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemaScriptTest {

    /**
     * Compared with the reference columns an insert leaves out, to show the schema's defaults fill
     * them.
     */
    private static final String ZERO = "00000000-0000-0000-0000-000000000000";

    /**
     * Scans the fields getFieldTable reports for the table and returns the kind of the first one
     * whose name matches exactly, case included; a missing table or column gives null, so the
     * caller's assertEquals fails as a mismatch rather than an exception.
     */
    private static ArbSQLClass.TypeField typeOf(ArbDbSQL db, String table, String field) {
        for (ArbSQLClass.FieldTable item : db.getFieldTable(table)) {
            if (item.Name.equals(field)) {
                return item.Type;
            }
        }
        return null;
    }

    /** The number of create table statements in the script. */
    private static int scriptTables() throws Exception {
        // Only lines that begin with the lowercase text "create table " count, so an indented or
        // upper-case statement is missed; a script with three such lines gives 3, and the live
        // database must then report exactly 3 tables.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.tables_mssql)));
        int count = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith("create table ")) {
                count++;
            }
        }
        reader.close();
        return count;
    }

    /**
     * Every table of the script was created; the column kinds the code binds and reads; the rows the
     * code names by GUID.
     */
    private static void checkSchema(ArbDbSQL db, String countTables) throws Exception {
        // The count query is passed in because each engine lists its tables in a different place;
        // the default of -1 makes a failing query differ from any real count.
        assertEquals(scriptTables(), db.getIntSQL(countTables, "Num", -1));
        // These kinds are read back after the script was converted, so each checks that the
        // conversion maps the column to the kind the code binds and reads.
        assertEquals(ArbSQLClass.TypeField.Double, typeOf(db, "Materials", "Consumer"));
        assertEquals(ArbSQLClass.TypeField.Boolean, typeOf(db, "Materials", "IsViewPos"));
        assertEquals(ArbSQLClass.TypeField.GUID, typeOf(db, "BillItems", "MaterialGUID"));
        assertEquals(ArbSQLClass.TypeField.Integer, typeOf(db, "Pos", "StateBill"));
        assertEquals(ArbSQLClass.TypeField.DateTime, typeOf(db, "Bills", "Date"));
        assertEquals(ArbSQLClass.TypeField.String, typeOf(db, "Users", "Password"));
        assertEquals(ArbSQLClass.TypeField.Boolean, typeOf(db, "PosPatterns", "IsShowTable"));

        // DbMigration reads VersionCode; the currency is the one it would otherwise insert
        assertEquals("2400000", db.getValueStr("Options", "Name", "KeyName = 'VersionCode'", ""));
        assertEquals("USD", db.getValueStr("Currency", "Code", "GUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9'", ""));
        // LoginThread logs in the single admin the start reads as userAdmin_Default_DB
        assertEquals(1, db.getCount("Users", "GUID = '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2' and IsAdmin = 1"));
        // the default POS pattern exports into the sales bill pattern (Type 1, BillType 1)
        String sales = db.getValueGuid("PosPatterns", "BillsPatternsGUID", "GUID = '8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2'");
        // The Type = 1 filter is part of the check: a pattern of another Type matches no row and
        // the -1 default fails the test.
        assertEquals(1, db.getValueInt("BillsPatterns", "BillType", "GUID = '" + sales + "' and Type = 1", -1));

        // columns an insert leaves out take the values the queries filter on
        String guid = ArbSQLGlobal.newGuid();
        db.execSQL("insert into Bills (GUID) values ('" + guid + "')");
        // Counts 1 only if the defaults set IsRecycleBin to 0 and CustGUID to ZERO; a null default
        // would fail both equality tests.
        assertEquals(1, db.getCount("Bills", "GUID = '" + guid + "' and IsRecycleBin = 0 and CustGUID = '" + ZERO + "'"));
        db.execSQL("insert into Materials (GUID, Name) values ('" + guid + "', 'Tea')");
        assertEquals(1, db.getCount("Materials", "GUID = '" + guid + "' and IsView = 1 and GroupGUID = '" + ZERO + "'"));
    }

    @Test
    public void sqliteGetsTheSchemaAndTheFirstRunRows() throws Exception {
        ArbDbSQL db = new ArbDbSQL(RuntimeEnvironment.getApplication(), "SchemaTest", false);
        assertTrue(db.open());
        assertTrue(db.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToSqlite));
        // android_metadata is the table Android's SQLite layer adds to each database it opens, so
        // it is left out to match the script's count.
        checkSchema(db, "select count(*) as Num from sqlite_master where type = 'table' and name <> 'android_metadata'");
        db.close();
    }

    @Test
    public void mariaDbGetsTheSameSchema() throws Exception {
        // A random eight-character suffix gives each run its own database, so a database left over
        // from an earlier run can't clash.
        String database = "taldavik_" + ArbSQLGlobal.newGuid().substring(0, 8).toLowerCase();
        // The admin connection goes to an existing database and is used only to create and drop
        // the test database.
        ArbDbSQL admin = new ArbDbSQL(RuntimeEnvironment.getApplication(), ArbDbSQLTest.mariaDb("taldavik_test"), false);
        assertTrue(admin.open());
        admin.execSQL("create database " + database);
        try {
            ArbDbSQL db = new ArbDbSQL(RuntimeEnvironment.getApplication(), ArbDbSQLTest.mariaDb(database), false);
            assertTrue(db.open());
            assertTrue(db.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToMySQL));
            checkSchema(db, "select count(*) as Num from information_schema.tables where table_schema = '" + database + "'");
            db.close();
        } finally {
            admin.execSQL("drop database " + database);
            admin.close();
        }
    }

    @Test
    public void offlineDatabaseGetsTheScriptUnderItsOwnName() throws Exception {
        ArbDbSQL db = new ArbDbSQL(RuntimeEnvironment.getApplication(), "OfflineTest", false);
        assertTrue(db.open());
        // OfflineSync.initOfflineSchema: R.raw.SyncMssql, then the markers in Offline
        assertTrue(db.executeFile(R.raw.SyncMssql, ArbSQLClass.ConvertFile.MssqlToSqlite));
        // Inserting the Version marker with an empty SystemID checks that Offline takes every
        // column the marker writes, and reads it back by KeyName.
        db.execSQL("insert into Offline (GUID, KeyName, Name, UserGUID, SystemID) values ('" + ArbSQLGlobal.newGuid() + "', 'Version', 'data', '" + ZERO + "', '')");
        assertEquals("data", db.getValueStr("Offline", "Name", "KeyName = 'Version'", ""));
        assertEquals(ArbSQLClass.TypeField.GUID, typeOf(db, "PosItems", "ParentGUID"));
        assertTrue(db.checkTableExists("Files", "Files"));
        // the upgrade scripts hold only a version marker: nothing runs
        assertTrue(db.updateFile(R.raw.UpdateSync4, 0, ArbSQLClass.ConvertFile.MssqlToSqlite, true));
        db.close();
    }

    @Test
    public void libraryDatabasesGetTheirTables() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArbDbSQL settings = new ArbDbSQL(context, "LangTest", false);
        assertTrue(settings.open());
        // ConvertFile.None runs the library scripts unchanged on SQLite.
        assertTrue(settings.executeFile(R.raw.arb_tables, ArbSQLClass.ConvertFile.None));
        settings.execSQL("insert into options (key, Name) values ('Version', 'Data03')");
        assertEquals("Data03", settings.getValueStr("options", "Name", "key = 'Version'", ""));
        settings.close();

        ArbDbSQL errors = new ArbDbSQL(context, "ErrorTest", false);
        assertTrue(errors.open());
        assertTrue(errors.executeFile(R.raw.arb_tables_error, ArbSQLClass.ConvertFile.None));
        errors.execSQL("insert into MessageSystem (Date, Data, Notes, Version) values ('2024-01-01', 'a', 'b', '1.0')");
        errors.execSQL("insert into MessageSystem (Date, Data, Notes, Version) values ('2024-01-01', 'c', 'd', '1.0')");
        // The second row reads ID 2, which shows the database fills ID in insert order starting
        // from 1 on an empty table.
        assertEquals(2, errors.getValueInt("MessageSystem", "ID", "Data = 'c'", 0));
        errors.close();

        ArbDbSQL ads = new ArbDbSQL(context, "AdsTest", false);
        assertTrue(ads.open());
        assertTrue(ads.executeFile(R.raw.arb_tables_ads, ArbSQLClass.ConvertFile.None));
        assertTrue(ads.checkOptionsExists());
        assertEquals(0, ads.getCount("Data"));
        ads.close();
    }

    @Test
    public void languageFilesTranslateLineByLine() {
        Context context = RuntimeEnvironment.getApplication();
        ArbLang arabic = new ArbLang(context);
        // load takes the English, Arabic and French raw files and a conversion direction; with
        // EngToArb an English text returns the Arabic line at the same position.
        arabic.load(ArbFile.getRawID(context, "lang_en"), ArbFile.getRawID(context, "lang_ar"),
                ArbFile.getRawID(context, "lang_fr"), ArbLang.TConvertType.EngToArb);
        assertEquals("تصدير", arabic.getLang("Export"));
        // the first line, whose leading byte-order mark loadFile drops
        assertEquals("الحساب", arabic.getLang("account"));

        ArbLang french = new ArbLang(context);
        // EngToLat picks the French file, here for the account texts, whose lines hold non-ASCII
        // letters such as ô that must survive reading.
        french.load(ArbFile.getRawID(context, "acc_en"), ArbFile.getRawID(context, "acc_ar"),
                ArbFile.getRawID(context, "acc_fr"), ArbLang.TConvertType.EngToLat);
        assertEquals("Entrepôt principal", french.getLang("Main store"));
        assertEquals("Point de vente", french.getLang("Point of sale"));
    }
}
