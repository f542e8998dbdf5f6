/*
 * Backup-settings screen with six checkboxes that mirror static flags: one on AccountSelection and
 * five on SettingsStore. loadSettings fills the boxes and onSettingsReady writes them back in the
 * same pairing. hideUnusedViews trims the layout by AccountUtils.billingMode, by whether a
 * database is open and by branch access. clickAutoBackup runs DatabaseBackup.backupDatabase using
 * the live state of two of the boxes.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

/*
  Backup settings activity.
 */
public class SettingBackup extends AccountSelection {

    public CheckBox autoBackupBox;
    public CheckBox backupToDriveBox;
    public CheckBox backupToFolderBox;
    public CheckBox backupOnExitBox;
    public CheckBox backupOnStartBox;
    public CheckBox backupWifiBox;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_backup);

        try {

            ImageView backButton = findViewById(R.id.backButton);
            backButton.setOnClickListener(new ActionClickListener(this, 2));

            TextView titleText = findViewById(R.id.title_text);
            titleText.setText(R.string.backup_and_maintain);
            titleText.setOnClickListener(new NavClickListener(5));
            titleText.setOnLongClickListener(new LongClickHandler2(this, 1));

            setLayoutColorAndLang();

            autoBackupBox = findViewById(R.id.autoBackupBox);
            backupToDriveBox = findViewById(R.id.backupToDriveBox);
            backupToFolderBox = findViewById(R.id.backupToFolderBox);
            backupOnExitBox = findViewById(R.id.backupOnExitBox);
            backupOnStartBox = findViewById(R.id.backupOnStartBox);
            backupWifiBox = findViewById(R.id.backupWifiBox);

            // The folder option is hidden when findOtherStorage returns null. onSettingsReady
            // still reads the hidden box, so its flag is written back with the state loadSettings
            // gave it.
            if (AccountUtils.findOtherStorage() == null) {
                backupToFolderBox.setVisibility(View.GONE);
            }

            // Hiding changes only visibility and enabled state, so loadSettings afterwards still
            // fills all six boxes, hidden or not.
            hideUnusedViews();
            loadSettings();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
    }

    /**
     * Each box writes back exactly the flag that loadSettings read it from, so a round trip
     * without edits leaves all six flags unchanged. An exception stops the remaining assignments
     * and is logged without closing the screen.
     */
    @Override
    public final void onSettingsReady() {
        try {

            AccountSelection.isAutoBackup2 = autoBackupBox.isChecked();
            SettingsStore.isCustomerEnabled = backupToDriveBox.isChecked();
            SettingsStore.isFirstLaunch = backupToFolderBox.isChecked();
            SettingsStore.isLocked = backupOnExitBox.isChecked();
            SettingsStore.isBackupRunning = backupOnStartBox.isChecked();
            SettingsStore.isShowReports = backupWifiBox.isChecked();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
        }
    }

    public final void loadSettings() {

        autoBackupBox.setChecked(AccountSelection.isAutoBackup2);
        backupToDriveBox.setChecked(SettingsStore.isCustomerEnabled);
        backupToFolderBox.setChecked(SettingsStore.isFirstLaunch);
        backupOnExitBox.setChecked(SettingsStore.isLocked);
        backupOnStartBox.setChecked(SettingsStore.isBackupRunning);
        backupWifiBox.setChecked(SettingsStore.isShowReports);

    }

    /**
     * The server and mapping groups stay visible only for billingMode 1, 11, 12, 13 or 14. For
     * example, mode 15 hides both. They are also hidden when AppContext.getDb() returns null,
     * whatever the mode. The Wi-Fi box is only disabled, not hidden, when allBranches is false.
     */
    public final void hideUnusedViews() {

        if (AccountUtils.billingMode != 1 &&
            AccountUtils.billingMode != 12 &&
            AccountUtils.billingMode != 11 &&
            AccountUtils.billingMode != 14 &&
            AccountUtils.billingMode != 13) {

            findViewById(R.id.addToSrerverGroup).setVisibility(View.GONE);
            findViewById(R.id.mappingGroup).setVisibility(View.GONE);

        }

        if (AppContext.getDb() == null) {

            findViewById(R.id.addToSrerverGroup).setVisibility(View.GONE);
            findViewById(R.id.mappingGroup).setVisibility(View.GONE);
        }

        if (!AccountUtils.allBranches) {
            backupWifiBox.setEnabled(false);
        }
    }

    /**
     * Has the public void (View) signature that Android uses for layout onClick handlers. It
     * passes the boxes' current checked states rather than the stored flags, so unsaved changes to
     * the on-exit and on-start boxes take effect. The last argument is always true.
     */
    public void clickAutoBackup(View v) {
        try {

            // Backup handling.
            DatabaseBackup.backupDatabase(this,
                    AppContext.getDb(),
                    backupOnExitBox.isChecked(),
                    backupOnStartBox.isChecked(),
                    true);

        } catch (Exception ex) {
            // Backup failures use their own log code, Acc458, and leave the screen open.
            ArbGlobal.addError("Acc458", ex);
        }
    }

}
