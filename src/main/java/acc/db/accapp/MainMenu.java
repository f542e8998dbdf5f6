/*
 * Builds the help menu from the current billing mode, connection type, offline state and user
 * rights, and acts on the chosen row. startMenu adds each row with a numeric code, and clickMenu
 * maps that same code to an action, mostly a direct call on the main activity; the backup rows and
 * the database list do their own work here. Codes clickMenu does not match do nothing, and any
 * exception in either method is logged rather than thrown.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.widget.TextView;

import acc.db.tasks.BackgroundTaskRunner;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

public final class MainMenu extends ArbMenu {
    @Override
    public void clickMenu(int menuCode) {
        // Each handled code returns right after its action, so only one branch runs per click.
        try {
            if(menuCode == 3) {
                AppContext.mainActivity.showSetting();
                return;
            }
            else if(menuCode == 2) {
                AppContext.mainActivity.quit();
                return;
            }
            else if(menuCode == 1) {
                AppContext.mainActivity.restartApp();
                return;
            }
            else if(menuCode == 4) {
                AppContext.mainActivity.logout();
                return;
            }
            else if(menuCode == 0) {
                AppContext.mainActivity.showSyncOffline(SyncMode.Full);
                return;
            }
            else if(menuCode == 13) {
                AppContext.mainActivity.showSyncOffline(SyncMode.Fast);
                return;
            }
            else if(menuCode == 8) {
                // Code 8 builds a wait dialog and hands it, with the backup object, to a
                // background runner so the backup does not block the menu. Code 9 below instead
                // calls createBackup directly on the calling thread.
                BackupFiles backupFiles = new BackupFiles();
                ProgressDialog progressDialog = ProgressDialog.show(AppContext.mainActivity, "", AppContext.getLang(R.string.w_please_wait), true);
                BackgroundTaskRunner backgroundTaskRunner = new BackgroundTaskRunner(backupFiles, progressDialog, 7);
                backgroundTaskRunner.start();
                return;
            }
            else if(menuCode == 9) {
                BackupFiles objBackup91 = new BackupFiles();
                objBackup91.createBackup(AppContext.mainActivity);
                return;
            }
            else if(menuCode == 10) {
                AppContext.mainActivity.showActivityReconnect(ChangeFingerprint.class);
                return;
            }
            else if(menuCode == 5) {
                AppContext.mainActivity.openActive1();
                return;
            }
            else if(menuCode == 11) {
                AppContext.mainActivity.clickPrinter();
                return;
            }
            else if(menuCode == 12) {
                AppContext.mainActivity.checkUpdate(UpdateSource.Manual);
                return;
            }
            else if(menuCode == 7) {
                AppContext.mainActivity.showRepairDatabase(null);
                return;
            }
            else if(menuCode == 6) {
                // As AppMenuBase.setDemo: the database is closed and automatic login turned off
                // before the database list opens, so the list does not log in by itself.
                AppContext.mainActivity.closeDB();
                SettingsStore.setLogAutomaticallyDB(false);
                AppContext.mainActivity.databaseManagement = new DatabaseListDialog();
                AppContext.mainActivity.databaseManagement.showList("", true);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1040", e);
        }
    }

    @Override
    public void startMenu() {
        try {
            menu = AppContext.getLang(R.string.help);

            // Billing mode 14 hides the logout, tools, database management and printer rows.
            if(AccountUtils.billingMode != 14)
                addRow(4, AppContext.getLang(R.string.logout));

            if(AccountUtils.hasViewId("setting") ||
                    AccountUtils.hasViewId("bills_patterns"))
                addRow(3, AppContext.getLang(R.string.settings));

            // Tools needs three things at once: a connection other than MSSQL, the right to manage
            // databases, and a billing mode other than 7, 14 or 4.
            if(AppContext.connection.type != ArbSQLClass.TypeSQL.MSSQL)
                if(AppContext.canManageDatabase())
                    if(AccountUtils.billingMode != 7 && AccountUtils.billingMode != 14 && AccountUtils.billingMode != 4)
                        addRow(7, AppContext.getLang(R.string.tools));

            if(AppContext.canManageDatabase() && AccountUtils.billingMode != 14)
                addRow(6, AppContext.getLang(R.string.databases_management));

            // Both sync rows share one rule: they show when the app runs offline or the connection
            // is anything but SQLite2. For example, an online SQLite2 setup gets neither row.
            if(SettingsStore.isAppOffline || AppContext.connection.type != ArbSQLClass.TypeSQL.SQLite2) {
                addRow(13, AppContext.getLang(R.string.synchro));
            }

            if(SettingsStore.isAppOffline || AppContext.connection.type != ArbSQLClass.TypeSQL.SQLite2) {
                addRow(0, AppContext.getLang(R.string.synchro_report));
            }

            // The first backup row needs offline mode with a ClientSQL or MSSQL connection. The
            // second needs offline mode with MSSQL only, so an offline MSSQL setup shows both.
            if(SettingsStore.isAppOffline)
                if(AppContext.connection.type == ArbSQLClass.TypeSQL.ClientSQL || AppContext.connection.type == ArbSQLClass.TypeSQL.MSSQL)
                    addRow(8, AppContext.getLang(R.string.cmm_create_backup));

            if(SettingsStore.isAppOffline)
                if(AppContext.connection.type == ArbSQLClass.TypeSQL.MSSQL)
                    addRow(9, AppContext.getLang(R.string.cmm_create_backup_2));

            // The else keeps the fingerprint row to one copy. Modes 7, 10 and 15 get it on any
            // connection, and on MSSQL, modes 1, 11 and 12 also get it.
            if(AccountUtils.billingMode == 7 ||
                    AccountUtils.billingMode == 10 ||
                    AccountUtils.billingMode == 15) {
                addRow(10, AppContext.getLang(R.string.change_fingerprint));
            }
            else if(AppContext.connection.type == ArbSQLClass.TypeSQL.MSSQL){
                if(AccountUtils.billingMode == 1 ||
                        AccountUtils.billingMode == 12 ||
                        AccountUtils.billingMode == 15 ||
                        AccountUtils.billingMode == 11) {
                    addRow(10, AppContext.getLang(R.string.change_fingerprint));
                }
            }

            if(!AppContext.isPrintDisabled() && AccountUtils.billingMode != 14)
                addRow(11, AppContext.getLang(R.string.printer));

            // About and quit are added unconditionally; refresh is hidden only in billing mode 4.
            addRow(5, AppContext.getLang(R.string.about_us));

            // The update check is offered only to a super user whose trial has not expired.
            if (AccountUtils.isSuperUser)
                if(!LicenseHelper.isTrialExpired())
                    addRow(12, AppContext.getLang(R.string.check_for_updates));

            if(AccountUtils.billingMode != 4)
                addRow(1, AppContext.getLang(R.string.refresh));

            addRow(2, AppContext.getLang(R.string.quit));
        } catch (Exception e) {
            ArbGlobal.addError("Acc462", e);
        }
    }

    @Override
    public void setSizeTextView(TextView textView) {
        // Lets the menu's text views follow the app-wide text size.
        AppContext.applyTextSize(textView);
    }
}
