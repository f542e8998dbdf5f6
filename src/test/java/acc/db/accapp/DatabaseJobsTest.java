/*
 * Robolectric tests that run each database job the way a user reaches it (the main screen's help
 * menu, the settings hub of SettingsJobsTest, or the first-start dialogs) and then check the rows,
 * files or connection the job leaves. start logs a flavour in, helpMenu clicks a help-menu row by
 * its localized text, and count reads a row count. newMariaDb and dropMariaDb create and remove a
 * throwaway database on a local MySQL-type server; each test that uses one drops it in a finally
 * block. Several tests destroy the running flavour and start a new one on the same database to see
 * what the next start does.
 */
package acc.db.accapp;

import com.taldavik.start.FlavourStart;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The database jobs, each from the start: database management of the help menu, the demo data
 * of a new database, backup and restore, CSV export and import, year-end recycling, repair and
 * the offline sync with a master database.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseJobsTest {

    static FlavourStart start(String flavour) throws Exception {
        // The login check makes a test fail here, at the start, when the flavour never reaches the
        // logged-in main menu.
        FlavourStart f = new FlavourStart(flavour);
        f.start();
        assertTrue(f.isLoggedIn());
        return f;
    }

    /** Opens the help menu of the main screen and clicks the row with this text. */
    static void helpMenu(FlavourStart f, int textId) throws Exception {
        FlavourStart.click(f.menu, R.id.imageMenu);
        Dialog menu = FlavourStart.topDialog();
        ListView list = menu.findViewById(R.id.listMenu);
        String text = AppContext.getLang(textId);
        // Rows are matched by their rendered texts, not by position. getView builds each row so
        // its texts can be read.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (FlavourStart.texts(row).contains(text)) {
                // The click passes the row's own view and index. quiet then lets the chosen job
                // show its UI before the caller reads the top dialog.
                list.performItemClick(row, i, i);
                FlavourStart.quiet();
                return;
            }
        }
        // Only reached when no row of the menu shows the text.
        throw new IllegalArgumentException(text + " not in the help menu");
    }

    static long count(String table) throws Exception {
        // The count comes back as text in the first column of the first row. The table argument
        // may carry a where clause, as in "Groups where Name = ...", since it is pasted after
        // "from".
        return Long.parseLong(FlavourStart.rows("select count(*) from " + table).get(0)[0]);
    }

    /** A new empty database on the local MariaDB; dropped by the caller. */
    static String newMariaDb() throws Exception {
        // Eight lower-cased characters of a new GUID give each run its own database name.
        String name = "taldavik_" + ArbSQLGlobal.newGuid().substring(0, 8).toLowerCase();
        // The create runs on a connection to the fixed test database, which is closed before the
        // new name is returned.
        ArbDbSQL admin = new ArbDbSQL(RuntimeEnvironment.getApplication(), mariaDb("taldavik_test"), false);
        assertTrue(admin.open());
        admin.execSQL("create database " + name);
        admin.close();
        return name;
    }

    static void dropMariaDb(String name) throws Exception {
        ArbDbSQL admin = new ArbDbSQL(RuntimeEnvironment.getApplication(), mariaDb("taldavik_test"), false);
        assertTrue(admin.open());
        // "if exists" keeps the drop from failing when the database is already gone.
        admin.execSQL("drop database if exists " + name);
        admin.close();
    }

    static ArbSQLClass.TConnection mariaDb(String database) {
        // This is the same connection record that the management dialog fills. The password is
        // kept in the form ArbSQLGlobal.encrypt gives it.
        ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
        connection.type = ArbSQLClass.TypeSQL.MySQL;
        connection.server = "127.0.0.1";
        connection.port = 3306;
        connection.database = database;
        connection.username = "taldavik";
        connection.password = ArbSQLGlobal.encrypt("taldavik");
        return connection;
    }

    /** Database management of the help menu: adds the MariaDB database and opens it, as the user does. */
    static void addAndOpenMariaDb(FlavourStart f, String database) throws Exception {
        helpMenu(f, R.string.databases_management);
        Dialog list = FlavourStart.topDialog();
        // The add button opens the fields dialog on top of the list dialog, and fillAndOpen needs
        // both dialogs.
        FlavourStart.click(list, R.id.btnAdd);
        fillAndOpen(f, list, FlavourStart.topDialog(), database);
    }

    static void fillAndOpen(FlavourStart f, Dialog list, Dialog fields, String database) throws Exception {
        FlavourStart.type(fields, R.id.db_list_database_name, "Head office");
        FlavourStart.type(fields, R.id.db_list_server_name, "127.0.0.1");
        FlavourStart.type(fields, R.id.db_list_database_path, database);
        FlavourStart.type(fields, R.id.db_list_user_name, "taldavik");
        FlavourStart.type(fields, R.id.db_list_password, "taldavik");
        FlavourStart.type(fields, R.id.db_list_port, "3306");
        FlavourStart.<RadioButton>find(fields, R.id.db_list_database_type_mysql).setChecked(true);
        FlavourStart.click(fields, R.id.btnSave);
        ListView rows = FlavourStart.find(list, R.id.listView);
        // The list now holds the current database and the new one. Row 1, the new entry, is
        // selected before OK opens it.
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        FlavourStart.click(list, R.id.btnOk);
        // This answers the dialogs of the switch and the login for up to 120 seconds, until the
        // main menu shows.
        f.answerUntilMenu(120000);
    }

    @Test
    public void databaseManagementAddsAMariaDbDatabaseAndOpensIt() throws Exception {
        String database = newMariaDb();
        try {
            FlavourStart account = start("account");
            helpMenu(account, R.string.databases_management);
            Dialog list = FlavourStart.topDialog();
            FlavourStart.click(list, R.id.btnAdd);
            Dialog fields = FlavourStart.topDialog();
            // a server database is refused without its server, database and user
            FlavourStart.<RadioButton>find(fields, R.id.db_list_database_type_mysql).setChecked(true);
            // A save with only the server type set gives the not-empty hint and keeps the
            // connection list at one row.
            FlavourStart.click(fields, R.id.btnSave);
            assertTrue(FlavourStart.toasts().contains(AppContext.getLang(R.string.HintNotEmpty)));
            assertEquals(1, AppContext.connectionsDb.getCount("db"));

            fillAndOpen(account, list, fields, database);
            // The stored row has the typed server, and its Password column differs from the typed
            // password, so the password is not kept as typed.
            assertEquals(1, AppContext.connectionsDb.getCount("db", "Type = 1 and Server = '127.0.0.1' and Password <> 'taldavik'"));
            // The app's open database now follows the new connection, both in its SQL type and in
            // its database name.
            assertEquals(ArbSQLClass.TypeSQL.MySQL, AppContext.getDb().typeSQL);
            assertEquals(database, AppContext.connection.database);
            // the new server database got the program's tables and its first user, who is logged in
            assertTrue(account.isLoggedIn());
            // A single user row shows that the database holds only the user created with it.
            assertEquals(1, count("Users"));
            assertTrue(account.menuIds().contains("trial_balance"));
        } finally {
            dropMariaDb(database);
        }
    }

    @Test
    public void fastSyncCopiesTheMasterDatabaseOffline() throws Exception {
        String database = newMariaDb();
        try {
            FlavourStart account = start("account");
            addAndOpenMariaDb(account, database);
            // The group is written to the master, the server database now open, so its GUID can be
            // found in the copy after the sync.
            String guid = ImportExport.createGroup("Sold at the head office");
            helpMenu(account, R.string.synchro);
            // The sync runs in the background; quiet waits up to 120 seconds for it.
            FlavourStart.quiet(120000);
            // the device's offline copy of the master database holds the master's rows
            ArbDbSQL offline = AppContext.getSyncDb();
            // The offline copy is a database named after the master with sync_offline_ in front.
            assertEquals("sync_offline_" + database, offline.connection.database);
            assertEquals(1, offline.getCount("Groups", "GUID = '" + guid + "'"));
            // The copy holds as many Materials rows as the master.
            assertEquals(count("Materials"), offline.getCount("Materials"));
        } finally {
            dropMariaDb(database);
        }
    }

    @Test
    public void backupIsSharedAndRestoredGivesBackTheRows() throws Exception {
        FlavourStart account = start("account");
        ImportExport.createGroup("Before the backup");
        // groups is the count the backup must give back.
        long groups = count("Groups");
        SettingMain hub = SettingsJobsTest.hub(account);
        SettingsJobsTest.tap(hub, "backup");
        // The backup starts a chooser. The share intent is the chooser's EXTRA_INTENT, and the
        // backup file is that intent's EXTRA_STREAM.
        Intent share = SettingsJobsTest.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // the file the user shared (the provider's cache path) is the one picked again
        File backup = new File(RuntimeEnvironment.getApplication().getCacheDir(), shared.getPath().replaceFirst("^/cache/", ""));
        assertTrue(backup.getName().endsWith(".gbak"));
        // The group added after the backup is the row the restore must remove.
        ImportExport.createGroup("After the backup");
        assertEquals(groups + 1, count("Groups"));

        // a file too small to be a backup is refused
        File small = new File(RuntimeEnvironment.getApplication().getCacheDir(), "small.gbak");
        // 100 zero bytes under a .gbak name: the file has the backup's name but is far too short
        // to be one.
        java.nio.file.Files.write(small.toPath(), new byte[100]);
        restore(hub, small);
        // The refusal shows the string_deleteFile toast and leaves the table untouched.
        assertTrue(FlavourStart.toasts().contains(AppContext.getLang(R.string.string_deleteFile)));
        assertEquals(groups + 1, count("Groups"));

        restore(hub, backup);
        // The real backup brings Groups back to its backed-up count, without the later group.
        assertEquals(groups, count("Groups"));
        assertEquals(0, count("Groups where Name = 'After the backup'"));
    }

    /** The restore button of the settings, and the file picked in the chooser it opens. */
    static void restore(SettingMain hub, File file) throws Exception {
        SettingsJobsTest.tap(hub, "restore");
        // The restore asks for a file with a chooser started for result. receiveResult answers it
        // with the file's Uri as if the user had picked it, and quiet lets the restore run.
        Intent pick = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        FlavourStart.quiet();
    }

    @Test
    public void tablesExportedAsCsvAreImportedBack() throws Exception {
        FlavourStart account = start("account");
        ImportExport.createGroup("Drinks");
        long groups = count("Groups");
        SettingMain hub = SettingsJobsTest.hub(account);
        SettingsJobsTest.tap(hub, "export");
        // The export button opens ImportExport, which started() hands back.
        ImportExport screen = (ImportExport) FlavourStart.started();
        // "export" writes each ticked table to its CSV file
        tapPart(screen, AppContext.getLang(R.string.exportCaption));
        // Each table gets a CSV named after it, in the database folder under the external
        // directory.
        File csv = new File(AccountUtils.getExternalDir(), AppConstants.getDatabaseFolder() + "Groups.csv");
        assertTrue(csv.exists());
        // Groups is emptied so that the import has to refill it.
        AppContext.getDb().execSQL("delete from Groups");
        // "import data" reads them back into the database
        tapPart(screen, AppContext.getLang(R.string.import_data));
        assertEquals(groups, count("Groups"));
        assertEquals(1, count("Groups where Name = 'Drinks'"));
        // one table from a file the user picks: its button in the import part
        AppContext.getDb().execSQL("delete from Groups");
        // groupsKey is the key of the Groups button in the import part. That button opens a file
        // picker instead of reading the default file.
        tapPart(screen, screen.groupsKey);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        FlavourStart.quiet();
        assertEquals(groups, count("Groups"));
        // a document provider hands back a content Uri, whose path is no file path
        Uri document = Uri.parse("content://com.android.providers.downloads.documents/document/12");
        // The Uri is registered with the shadow content resolver so opening it gives the CSV's
        // bytes, while its path is no file on disk.
        shadowOf(screen.getContentResolver()).registerInputStream(document, new FileInputStream(csv));
        AppContext.getDb().execSQL("delete from Groups");
        tapPart(screen, screen.groupsKey);
        pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
        FlavourStart.quiet();
        assertEquals(groups, count("Groups"));
        // a file of new names into the filled table: numbered on after its rows
        File names = new File(csv.getParentFile(), "Names.csv");
        // A CSV with a Name header and one row, Snacks, and no Number column.
        Files.write(names.toPath(), "Name,\nSnacks,\n".getBytes());
        tapPart(screen, screen.groupsKey);
        pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(names)));
        FlavourStart.quiet();
        assertEquals(groups + 1, count("Groups"));
        // The number of distinct Number values equals the row count, so every Number is different
        // and Snacks got one not already in use.
        assertEquals(groups + 1, Long.parseLong(FlavourStart.rows("select count(distinct Number) from Groups").get(0)[0]));
        // the SQL console of the title's long click is refused while the trial is expired
        while (SettingsJobsTest.nextStarted() != null)
            ; // the file chooser started above
        // The queue of started activities was just drained, so a null from nextStarted after the
        // long click means no console screen was started.
        screen.findViewById(R.id.titleLabel).performLongClick();
        FlavourStart.quiet();
        assertNull(SettingsJobsTest.nextStarted());
    }

    static void tapPart(ButtonPartBase screen, String key) throws Exception {
        // buttons holds a pair for each index, with the key as its first value, and each shown
        // button view carries its index as its tag. The first index whose key matches and whose
        // view is found is clicked.
        for (int i = 0; i < screen.buttons.length; i++)
            if (screen.buttons[i] != null && screen.buttons[i].first.equals(key)
                    && findByTag(screen.getWindow().getDecorView(), i) != null) {
                findByTag(screen.getWindow().getDecorView(), i).performClick();
                FlavourStart.quiet();
                return;
            }
        // A key with no shown button fails the test, with the key as the message.
        throw new IllegalArgumentException(key);
    }

    static View findByTag(View view, int index) {
        // This is a depth-first search for the button-part icon tagged with this Integer. equals
        // on the Integer stays false for untagged views and for other tags.
        if (view.getId() == R.id.mainButtonPartIconButton && Integer.valueOf(index).equals(view.getTag()))
            return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findByTag(((android.view.ViewGroup) view).getChildAt(i), index);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void repairFromTheHelpMenuSetsTheTotalsRight() throws Exception {
        FlavourStart account = start("account");
        String guid = ImportExport.createGroup("Hidden by mistake");
        // Two faults are planted: a group whose IsView is null, and a Debit of 500 on every
        // account.
        AppContext.getDb().execSQL("update Groups set IsView = null where GUID = '" + guid + "'");
        AppContext.getDb().execSQL("update Accounts set Debit = 500");
        // Running the tools row of the help menu makes the group visible again and brings the
        // stored account debits back to zero.
        helpMenu(account, R.string.tools);
        assertEquals(1, count("Groups where IsView = 1 and GUID = '" + guid + "'"));
        assertEquals(0, count("Accounts where Debit <> 0"));
    }

    @Test
    public void olderDatabaseIsUpgradedAtTheStart() throws Exception {
        FlavourStart account = start("account");
        // a database of the program's previous version: its last upgrade step has not run
        AppContext.getDb().execSQL("update Options set Name = '2300400' where KeyName = 'VersionCode'");
        // The running flavour is torn down so that a new run starts against the changed database.
        account.controller.pause().stop().destroy();

        FlavourStart again = new FlavourStart("account");
        again.start(0);
        boolean asked = false;
        long end = System.currentTimeMillis() + 60000;
        // For up to 60 seconds the loop runs the UI thread and presses yes on the first dialog
        // that has a yes button. Any other dialog goes to answer, and the loop sleeps 10 ms when
        // answer did nothing.
        while (System.currentTimeMillis() < end && !asked) {
            FlavourStart.runUiThread();
            Dialog top = FlavourStart.topDialog();
            if (top != null && top.findViewById(R.id.dialog_button_yes) != null) {
                // the program offers the upgrade: the user accepts it
                asked = true;
                FlavourStart.click(top, R.id.dialog_button_yes);
            } else if (!again.answer(top))
                Thread.sleep(10);
        }
        assertTrue(asked);
        again.answerUntilMenu(60000);
        assertTrue(again.isLoggedIn());
        // After the upgrade the start carries on to the login, and the stored VersionCode is the
        // new value.
        assertEquals("2400000", AppContext.getDb().getValueStr("Options", "Name", "KeyName = 'VersionCode'", ""));
    }

    @Test
    public void recyclingCarriesTheCardsIntoANewDatabase() throws Exception {
        FlavourStart account = start("account");
        ImportExport.createGroup("Carried over");
        SettingMain hub = SettingsJobsTest.hub(account);
        SettingsJobsTest.tap(hub, "recycleBalancesID");
        // recycleBalancesID opens RecyclingDatabase, whose textEdit holds the proposed name of the
        // new database.
        RecyclingDatabase screen = (RecyclingDatabase) FlavourStart.started();
        String name = screen.textEdit.getStr();
        FlavourStart.find(screen, R.id.btnCreate).performClick();
        // Creating the new database can take long, so quiet waits up to 60 seconds.
        FlavourStart.quiet(60000);
        // the program closes the year's database and shows the list with the new one
        Dialog list = FlavourStart.topDialog();
        ListView rows = FlavourStart.find(list, R.id.listView);
        assertEquals(2, rows.getAdapter().getCount());
        // Row 1 is the new database, recognised by the proposed name. Selecting it and pressing OK
        // switches the app to it.
        assertTrue(FlavourStart.texts(rows.getAdapter().getView(1, null, rows)).contains(name));
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        FlavourStart.click(list, R.id.btnOk);
        account.answerUntilMenu(60000);
        // The app now runs on Data02, and the group made before recycling is in it.
        assertEquals("Data02", AppContext.connection.database);
        assertEquals(1, count("Groups where Name = 'Carried over'"));
    }

    @Test
    public void demoDataOfANewDatabaseAndItsClearing() throws Exception {
        // The run is not started here; firstStartDialog starts it and stops at the setup dialog.
        FlavourStart pos = new FlavourStart("pos");
        // the first start of the new database: with the demo data
        FlavourStart.click(firstStartDialog(pos), R.id.btnAdd);
        pos.answerUntilMenu(60000);
        FlavourStart.quiet();
        // the rows of assets/tables
        assertEquals(12, count("Materials"));
        assertEquals(5, count("Groups"));
        pos.controller.pause().stop().destroy();

        // the next start offers to clear them
        start("pos").open("delete_demo_DbID");
        FlavourStart.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("Materials"));
        assertEquals(0, count("Groups"));
        assertEquals("false", SettingsStore.readOption("isDemoDB", "", AppContext.EMPTY_GUID));
    }

    @Test
    public void currencyOfANewDatabaseLeavesItsOtherCurrencies() throws Exception {
        FlavourStart pos = new FlavourStart("pos");
        Dialog setup = firstStartDialog(pos);
        assertNotNull(setup);
        // the first start of a database that holds a second currency already
        AppContext.getDb().execSQL("insert into Currency (Number, GUID, Code, Name, LatinName, PartName, PartLatinName, Notes, CurrencyVal, PartPrecision, IsDef, IsView, UserGUID, ModifiedDate)"
                + " values (2, '" + ArbSQLGlobal.newGuid() + "', 'EUR', 'Euro', 'Euro', 'Cent', 'Cent', '', 1, 100, 0, 1, '" + AppContext.EMPTY_GUID + "', '2024-01-01')");
        FlavourStart.click(setup, R.id.btnOk);
        pos.answerUntilMenu(60000);
        // Setup keeps the inserted EUR row, and the database ends with exactly two currencies.
        assertEquals(1, count("Currency where Code = 'EUR'"));
        assertEquals(2, count("Currency"));
    }

    /** Starts a flavour on a new database and answers its dialogs until the first-start (currency setup) dialog shows; null when it never does. */
    static Dialog firstStartDialog(FlavourStart run) throws Exception {
        run.start(0);
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            FlavourStart.runUiThread();
            Dialog top = FlavourStart.topDialog();
            // The setup dialog is recognised by its currency spinner. Other dialogs go to answer,
            // with a 10 ms sleep when answer did nothing.
            if (top != null && top.findViewById(R.id.spinnerCurrencySetup) != null)
                return top;
            if (!run.answer(top))
                Thread.sleep(10);
        }
        // Null after 60 seconds without the setup dialog.
        return null;
    }

    @Test
    public void dailyBackupAtTheNextStart() throws Exception {
        FlavourStart account = start("account");
        SettingBackup backup = (SettingBackup) SettingsJobsTest.open(SettingsJobsTest.hub(account), "backup_setting");
        // Ticking autoBackupBox and saving turns the daily backup on for the next start.
        backup.autoBackupBox.setChecked(true);
        SettingsJobsTest.save(backup);
        account.controller.pause().stop().destroy();

        start("account");
        FlavourStart.quiet();
        String today = AppContext.getDateNow();
        // The backup lands in the folder getBackupPath gives for today, under the files directory,
        // named Data01_ plus today's date as yyyy_MM_dd and .gbak.
        File month = new File(RuntimeEnvironment.getApplication().getFilesDir(), AccountUtils.getBackupPath(new java.util.Date(), false));
        String name = "Data01_" + new java.text.SimpleDateFormat("yyyy_MM_dd", java.util.Locale.US).format(new java.util.Date()) + ".gbak";
        // The folder's listing is the failure message, showing what was written when the expected
        // file is missing or too small.
        assertTrue(java.util.Arrays.asList(month.list()).toString(), new File(month, name).length() > 2024);
        // backupAutoDate holds today's date once the start has made the backup.
        assertEquals(today, SettingsStore.readOption("backupAutoDate", "", AppContext.EMPTY_GUID));
    }
}
