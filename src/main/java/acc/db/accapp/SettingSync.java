/*
 * Binds the sync settings screen. onCreate finds each check box and edit field, hides or disables
 * some through applyVisibility, and loads their values from SettingsStore statics with
 * loadFromSettings. It also shows an update button under some connection states. onSettingsReady
 * writes each widget back to the same SettingsStore field that loadFromSettings read it from.
 * Setup failures are logged as Acc330 and close the screen through errorSettingClose.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

@SuppressWarnings("all")
public class SettingSync extends AccountSelection {

    public CheckBox checkSyncSMS;
    public CheckBox checkSyncQuick;
    public CheckBox checkEachSync;
    public CheckBox checkSyncExcept;
    public CheckBox checkSyncOffline;
    public CheckBox checkSyncServerBig;
    public CheckBox checkSyncLog;
    public CheckBox checkSyncPaging;
    public CheckBox checkSyncHost;
    public ArbDBEditText editSyncData;
    public ArbDBEditText editSyncSMS;
    public CheckBox checkBackupLocal;
    public CheckBox checkSplitOffline;
    public CheckBox checkSyncBackup;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_sync);
        try {
            ImageView imgHome = findViewById(R.id.imgHome);
            imgHome.setOnClickListener(
                    new ActionClickListener(SettingSync.this, 2));

            TextView txtActionNoImage = findViewById(R.id.action_name);
            txtActionNoImage.setText(R.string.sync);
            txtActionNoImage.setOnClickListener(
                    new NavClickListener(5));
            txtActionNoImage.setOnLongClickListener(
                    new LongClickHandler2(SettingSync.this, 1));
            setLayoutColorAndLang();
            checkSyncSMS = findViewById(R.id.checkSyncSMS);
            checkSyncExcept = findViewById(R.id.checkSyncExcept);
            checkSyncServerBig = findViewById(R.id.checkSyncServerBig);
            checkSyncQuick = findViewById(R.id.checkSyncQuick);
            checkSyncOffline = findViewById(R.id.checkSyncOffline);
            checkSyncHost = findViewById(R.id.checkSyncHost);
            checkSyncLog = findViewById(R.id.checkSyncLog);
            checkBackupLocal = findViewById(R.id.checkBackupLocal);
            editSyncSMS = findViewById(R.id.editSyncSMS);
            editSyncData = findViewById(R.id.editSyncData);
            checkSyncPaging = findViewById(R.id.checkSyncPaging);
            checkSyncBackup = findViewById(R.id.checkSyncBackup);
            checkEachSync = findViewById(R.id.checkEachSync);
            checkSplitOffline = findViewById(R.id.checkSplitOffline);

            // Both calls need every widget above to be bound; a null from a missing view id throws
            // into the catch below.
            applyVisibility();

            loadFromSettings();

            // The update button is wired and shown only when the app is in local mode, is offline,
            // or uses a connection type other than SQLite2. With an online SQLite2 connection it
            // keeps its layout visibility and gets no listeners.
            if (AppContext.isLocalMode()
                    || AppContext.isOffline
                    || AppContext.connection.type != ArbSQLClass.TypeSQL.SQLite2) {
                ArbDbButton btn_update = findViewById(R.id.btn_update);
                btn_update.setOnClickListener(
                        new ActionClickListener(SettingSync.this, 5));
                btn_update.setOnLongClickListener(
                        new LongClickHandler4(SettingSync.this, 23));
                btn_update.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
            errorSettingClose();
        }
    }

    @Override
    public final void onSettingsReady() {
        try {
            // Widgets are paired with settings by this list, not by their names: checkEachSync
            // feeds isCouponEnabled, checkBackupLocal feeds isCloseOnExit and editSyncSMS feeds
            // primaryBuildNumber. loadFromSettings uses the same pairs, so a change must be made
            // in both places. If one read throws, earlier settings are already stored and later
            // ones are left as they were.
            SettingsStore.isSmsEnabled
                    = checkSyncSMS.isChecked();
            SettingsStore.isSyncOnlyLatest
                    = checkSyncQuick.isChecked();
            SettingsStore.isCouponEnabled
                    = checkEachSync.isChecked();
            SettingsStore.isSplitBill
                    = checkSplitOffline.isChecked();
            SettingsStore.isAppOffline
                    = checkSyncOffline.isChecked();
            SettingsStore.isTimeoutServerBig
                    = checkSyncServerBig.isChecked();
            SettingsStore.isSyncAllUsers
                    = checkSyncBackup.isChecked();
            SettingsStore.isRunServerSQL
                    = checkSyncPaging.isChecked();
            SettingsStore.isRunServerHosts
                    = checkSyncHost.isChecked();
            SettingsStore.primaryBuildNumber
                    = editSyncSMS.getInt();
            SettingsStore.secondaryBuildNumber
                    = editSyncData.getInt();
            SettingsStore.isSendingLog
                    = checkSyncLog.isChecked();
            SettingsStore.isCloseOnExit
                    = checkBackupLocal.isChecked();
            SettingsStore.isPopupEnabled
                    = checkSyncExcept.isChecked();
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
        }
    }

    /**
     * No try of its own: an exception propagates to onCreate, whose catch closes the screen.
     */
    public final void loadFromSettings() {
        checkSyncSMS.setChecked(SettingsStore.isSmsEnabled);
        checkSyncQuick.setChecked(SettingsStore.isSyncOnlyLatest);
        checkEachSync.setChecked(SettingsStore.isCouponEnabled);
        checkSplitOffline.setChecked(SettingsStore.isSplitBill);
        checkSyncOffline.setChecked(SettingsStore.isAppOffline);
        checkSyncServerBig.setChecked(SettingsStore.isTimeoutServerBig);
        checkSyncBackup.setChecked(SettingsStore.isSyncAllUsers);
        checkSyncPaging.setChecked(SettingsStore.isRunServerSQL);
        checkSyncHost.setChecked(SettingsStore.isRunServerHosts);
        editSyncSMS.setInt(SettingsStore.primaryBuildNumber);
        editSyncData.setInt(SettingsStore.secondaryBuildNumber);
        checkSyncLog.setChecked(SettingsStore.isSendingLog);
        checkSyncExcept.setChecked(SettingsStore.isPopupEnabled);
        checkBackupLocal.setChecked(SettingsStore.isCloseOnExit);
    }

    /**
     * Row l48 stays only when billingMode is 1 or 11 and the connection is SQLite2. Either check
     * alone hides it, so mode 1 on another connection type loses it. Mode 12 hides
     * checkSyncExcept. When the trial has expired, the paging and host boxes are disabled but
     * still shown, and onSettingsReady still saves their checked state as loaded.
     */
    public final void applyVisibility() {
        if (AccountUtils.billingMode != 1
                && AccountUtils.billingMode != 11)
            findViewById(R.id.l48).setVisibility(View.GONE);
        if (AppContext.connection.type != ArbSQLClass.TypeSQL.SQLite2)
            findViewById(R.id.l48).setVisibility(View.GONE);
        if (AccountUtils.billingMode == 12)
            checkSyncExcept.setVisibility(View.GONE);
        if (LicenseHelper.isTrialExpired()) {
            checkSyncPaging.setEnabled(false);
            checkSyncHost.setEnabled(false);
        }
    }

}
