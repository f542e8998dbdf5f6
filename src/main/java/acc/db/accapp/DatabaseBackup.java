/*
 * Makes a database backup in a way that depends on the connection type. On MSSQL it only records a
 * backup request through PrinterManager.insertNetworkPrint. On SQLite2 it writes a backup file
 * with createBackupFile and may pass that file to DatabaseSetup. Any other type does nothing after
 * the counter update. Exceptions are logged under Acc361 and are not rethrown.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;

public abstract class DatabaseBackup extends BackupFiles {

    /**
     * Does nothing on the offline copy unless the offline backup option (SettingsStore.isShowReports,
     * key isOfflineBackup) is set. The backup counter is
     * incremented and saved before the database type is checked, so it advances even when no
     * backup is made.
     */
    public static void backupDatabase(BaseActivity2 activity, ArbDbSQL db, boolean useServer, boolean install, boolean isBackup) {
        if (AppContext.isOffline && !SettingsStore.isShowReports) {
            return;
        }

        try {
            String backupName;
            String backupGuid;
            AccountUtils.createPathDefaults(false);

            AccountSelection.indexBackup++;
            SettingsStore.saveIntOptionForUser("indexBackup", AccountSelection.indexBackup);

            // Only SQLite2 and MSSQL enter this block. For any other type the method ends with the
            // counter already saved.
            if (db.typeSQL == ArbSQLClass.TypeSQL.SQLite2 || db.typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                if (db.typeSQL == ArbSQLClass.TypeSQL.MSSQL) {

                    // isBackup picks the request name: "backup_time" when true and "backup_date"
                    // when false. Each call gets a newly generated GUID.
                    if (isBackup) {
                        backupName = "backup_time";
                        backupGuid = ArbSQLGlobal.newGuid();
                    } else {
                        backupName = "backup_date";
                        backupGuid = ArbSQLGlobal.newGuid();
                    }

                    PrinterManager.insertNetworkPrint(backupName, backupGuid, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", false);

                    // MSSQL returns here, so it never reaches the file step below.
                    return;
                }

                File f = createBackupFile(activity, db, isBackup, false);

                // A null file ends the method with nothing sent and nothing deleted.
                if (f == null) {
                    return;
                }

                // The file goes to DatabaseSetup only when the app is online and useServer is set.
                // The constructed object is not kept.
                if (!AppContext.isOffline) {
                    if (useServer)
                        new DatabaseSetup(activity, f);
                }

                {
                    // The flag is true when isFirstLaunch is false, because "" is then compared,
                    // or when the SD-card path is empty. The delete can only happen when
                    // isFirstLaunch is true and documentSDCard is non-empty. It also needs a plain
                    // backup: no server, no install, and isBackup set.
                    boolean documentSDCard = (!SettingsStore.isFirstLaunch ? "" : SettingsStore.documentSDCard).equals("");

                    if (!documentSDCard) {
                        if (!useServer && !install && isBackup) {
                            f.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc361", e);
        }
    }
}
