package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbSQL;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Backup files of the database: a copy of the SQLite file in the backups folder of the month
 * (AccountUtils.getBackupPath), a zip when the zip backup option is set, else a .gbak file, as
 * the restore picker and AccountUtils.shareBackup expect.
 */
public class BackupFiles {

    /**
     * Makes a backup file of db and returns it, or null when the copy failed. A timed backup
     * (isBackup) is named to the minute, a daily one to the day, so the daily one of a day is
     * replaced. A backup for sharing stays in the program's files folder; any other is copied as
     * well to the month folder of the device storage and, with the memory backup option, of the
     * other storage (the SD card).
     */
    public static File createBackupFile(BaseActivity2 activity, ArbDbSQL db, boolean isBackup, boolean isShare) throws Exception {
        // One Date feeds both the file name and the month folder, so the two always agree even at
        // a month boundary.
        Date now = new Date();
        // SettingsStore.isCustomerEnabled holds the zip backup option (key isZipBackup).
        boolean zip = SettingsStore.isCustomerEnabled;
        // Locale.US keeps the date digits and separators in ASCII whatever the device language, so
        // names stay alike for the restore picker.
        String name = db.connection.database + "_"
                + new SimpleDateFormat(isBackup ? "yyyy_MM_dd_HH_mm" : "yyyy_MM_dd", Locale.US).format(now)
                + (zip ? ".zip" : ".gbak");
        String path = AccountUtils.getBackupPath(now, true);

        File dir = new File(AccountUtils.getFilesDirectory(activity), path);
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        File file = new File(dir, name);
        // An earlier file of the same name is removed first, so the exists test below passes only
        // for a file this call wrote.
        if (file.exists())
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        // Both the result of backupDB and the presence of the file are required. If either is
        // missing, the user is told and nothing is copied.
        if (!db.backupDB(dir, name, zip) || !file.exists()) {
            AppContext.showMessage(R.string.mes_backup_failed);
            return null;
        }

        if (!isShare) {
            File external = AccountUtils.getExternalDir();
            // Copying to each storage is skipped when that location is not writable; the backup in
            // the files folder is still returned.
            if (AccountUtils.isWritablePath(external, SettingsStore.documentExternal))
                AccountUtils.copyFileWithFallback(activity, SettingsStore.documentExternal, external, file, new File(external, path + name), true);

            // SettingsStore.isFirstLaunch holds the memory backup option (key isMemoryBackup).
            if (SettingsStore.isFirstLaunch) {
                File other = AccountUtils.findOtherStorage();
                if (AccountUtils.isWritablePath(other, SettingsStore.documentSDCard))
                    AccountUtils.copyFileWithFallback(activity, SettingsStore.documentSDCard, other, file, new File(other, path + name), true);
            }
        }
        return file;
    }

    /**
     * The backup of the help menu: the backup of the open database as the daily one makes it
     * (a file, or on MSSQL the backup job of the server program), named to the minute.
     */
    public void createBackup(BaseActivity2 activity) {
        // SettingsStore.isLocked and isBackupRunning hold the Drive and one-backup options.
        DatabaseBackup.backupDatabase(activity, AppContext.getDb(), SettingsStore.isLocked, SettingsStore.isBackupRunning, true);
    }
}
