package acc.db.accapp;

import android.app.ProgressDialog;
import android.widget.TextView;

import acc.db.tasks.BackgroundTaskRunner;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

/**
 * Main help menu: startMenu adds rows keyed by integer codes, and clickMenu dispatches on those
 * same codes, so a code changed in one method must be changed in the other.
 */
public final class MainMenu extends ArbMenu {
    @Override
    public void clickMenu(int menuCode) {
        try {
            if(menuCode == 3) {
                AppGlobals.mainActivity.showSetting();
                return;
            }
            else if(menuCode == 2) {
                AppGlobals.mainActivity.quit();
                return;
            }
            else if(menuCode == 1) {
                AppHelper.refresh();
                return;
            }
            else if(menuCode == 4) {
                AppGlobals.mainActivity.logout();
                return;
            }
            else if(menuCode == 0) {
                AppGlobals.mainActivity.showSyncOffline(SyncMode.Full);
                return;
            }
            else if(menuCode == 13) {
                AppGlobals.mainActivity.showSyncOffline(SyncMode.Fast);
                return;
            }
            else if(menuCode == 8) {
                BackupManager backupFiles = new BackupManager();
                // The dialog is shown before the runner starts and is handed to it, so the backup
                // on code 8 runs off the UI thread while the user sees a wait indicator.
                ProgressDialog progressDialog = ProgressDialog.show(AppGlobals.mainActivity, "", AppHelper.getLang(R.string.w_please_wait), true);
                BackgroundTaskRunner backgroundTaskRunner = new BackgroundTaskRunner(backupFiles, progressDialog, 7);
                backgroundTaskRunner.start();
                return;
            }
            else if(menuCode == 9) {
                // Code 9 runs the backup directly on the calling thread, with no progress dialog.
                BackupManager objBackup91 = new BackupManager();
                objBackup91.createBackup(AppGlobals.mainActivity);
                return;
            }
            else if(menuCode == 10) {
                AppGlobals.mainActivity.showActivityReconnect(ChangeFingerprint.class);
                return;
            }
            else if(menuCode == 5) {
                AppGlobals.mainActivity.openActive1();
                return;
            }
            else if(menuCode == 11) {
                AppGlobals.mainActivity.clickPrinter();
                return;
            }
            else if(menuCode == 12) {
                AppGlobals.mainActivity.checkUpdate(UpdateMode.Manual);
                return;
            }
            else if(menuCode == 7) {
                AppGlobals.mainActivity.showRepairDatabase(null);
                return;
            }
            else if(menuCode == 6) {
                // The database is closed and flagged closed before the management screen opens, so
                // that screen never starts with a connection still open.
                AppGlobals.mainActivity.closeDB();
                SettingsStore.setDatabaseOpen(false);
                AppGlobals.mainActivity.databaseManagement = new DatabaseManager();
                AppGlobals.mainActivity.databaseManagement.show("", true);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1040", e);
        }
    }

    @Override
    public void startMenu() {
        try {
            menu = AppHelper.getLang(R.string.help);

            if(AccountUtils.productType != 14)
                addRow(4, AppHelper.getLang(R.string.logout));

            if(AccountUtils.hasPermission("setting") ||
                    AccountUtils.hasPermission("bills_patterns"))
                addRow(3, AppHelper.getLang(R.string.settings));

            // Tools needs all three conditions: the database is not MSSQL, database management is
            // allowed, and the product type is not 7, 14 or 4.
            if(AppHelper.dbConfig.type != ArbSQLClass.TypeSQL.MSSQL)
                if(AppHelper.canManageDatabase())
                    if(AccountUtils.productType != 7 && AccountUtils.productType != 14 && AccountUtils.productType != 4)
                        addRow(7, AppHelper.getLang(R.string.tools));

            if(AppHelper.canManageDatabase() && AccountUtils.productType != 14)
                addRow(6, AppHelper.getLang(R.string.databases_management));

            // Both sync rows share one condition, so the fast and full sync entries are always
            // shown or hidden together.
            if(AppHelper.syncConfig.enabled || AppHelper.dbConfig.type != ArbSQLClass.TypeSQL.SQLite2) {
                addRow(13, AppHelper.getLang(R.string.synchro));
            }

            if(AppHelper.syncConfig.enabled || AppHelper.dbConfig.type != ArbSQLClass.TypeSQL.SQLite2) {
                addRow(0, AppHelper.getLang(R.string.synchro_report));
            }

            // Backup 8 needs sync enabled and a ClientSQL or MSSQL database; backup 9 needs sync
            // enabled and MSSQL only.
            if(AppHelper.syncConfig.enabled)
                if(AppHelper.dbConfig.type == ArbSQLClass.TypeSQL.ClientSQL || AppHelper.dbConfig.type == ArbSQLClass.TypeSQL.MSSQL)
                    addRow(8, AppHelper.getLang(R.string.cmm_create_backup));

            if(AppHelper.syncConfig.enabled)
                if(AppHelper.dbConfig.type == ArbSQLClass.TypeSQL.MSSQL)
                    addRow(9, AppHelper.getLang(R.string.cmm_create_backup_2));

            // Product types 7, 10 and 15 always get the row; other types get it only on MSSQL and
            // only for types 1, 12 and 11 (15 is listed again but never reaches that check).
            if(AccountUtils.productType == 7 ||
                    AccountUtils.productType == 10 ||
                    AccountUtils.productType == 15) {
                addRow(10, AppHelper.getLang(R.string.change_fingerprint));
            }
            else if(AppHelper.dbConfig.type == ArbSQLClass.TypeSQL.MSSQL){
                if(AccountUtils.productType == 1 ||
                        AccountUtils.productType == 12 ||
                        AccountUtils.productType == 15 ||
                        AccountUtils.productType == 11) {
                    addRow(10, AppHelper.getLang(R.string.change_fingerprint));
                }
            }

            if(!AppHelper.isPrintDisabled() && AccountUtils.productType != 14)
                addRow(11, AppHelper.getLang(R.string.printer));

            // About and Quit have no condition, so the menu is never empty.
            addRow(5, AppHelper.getLang(R.string.about_us));

            if (AccountUtils.allowUpdates)
                if(!LicenseHelper.isTrialExpired())
                    addRow(12, AppHelper.getLang(R.string.check_for_updates));

            if(AccountUtils.productType != 4)
                addRow(1, AppHelper.getLang(R.string.refresh));

            addRow(2, AppHelper.getLang(R.string.quit));
        } catch (Exception e) {
            ArbGlobal.addError("Acc462", e);
        }
    }

    @Override
    public void setSizeTextView(TextView textView) {
        AppHelper.setTextSize(textView);
    }
}
