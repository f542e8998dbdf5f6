/*
 * Settings screen for synchronisation and server options. onCreate looks up the checkboxes and
 * port fields, then applyVisibility hides or locks parts according to business type, database type
 * and SqlFormat's server lock, and loadSettings copies AppSettings into the controls. saveSettings
 * copies them back. Under some conditions a maintenance button is shown: a click runs an offline
 * database update, and a long press asks for confirmation before repairing the database. Either
 * path restarts the app once it succeeds.
 */
package acc.app.accapp;

import common.SqlFormat;

import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.TitleListeners.TitleClickListener;
import acc.db.arbdatabase.TitleListeners.TitleLongClickListener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.AppSettings;
import core.DatabaseMaintenance;

public class SettingSync extends BaseSettingActivity {

    public CheckBox syncStartupCheck;
    public CheckBox syncOnlyLatestCheck;
    public CheckBox syncFastCheck;
    public CheckBox appOfflineCheck;
    public CheckBox useDateServerCheck;
    public CheckBox reduceServerConnectionCheck;
    public CheckBox bigServerCheck;
    public CheckBox syncAllUsersCheck;
    public CheckBox serverSqlCheck;
    public CheckBox serverHostsCheck;
    public ArbDBEditText sqlPortEdit;
    public ArbDBEditText hostsPortEdit;
    public CheckBox printBillServerCheck;
    public CheckBox printOrdersServerCheck;
    public CheckBox useReportServerCheck;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_sync);
        try {
            ImageView menuImage = (ImageView) findViewById(R.id.imageMenu);
            menuImage.setOnClickListener(new MenuClickListener());
            TextView titleText = (TextView) findViewById(R.id.textTitle);
            titleText.setText(R.string.sync);
            titleText.setOnClickListener(new TitleClickListener());
            titleText.setOnLongClickListener(new TitleLongClickListener());

            setLayoutColorAndLang();

            syncStartupCheck = (CheckBox) findViewById(R.id.checkSyncStartup);
            syncOnlyLatestCheck = (CheckBox) findViewById(R.id.checkSyncOnlyLatest);
            serverSqlCheck = (CheckBox) findViewById(R.id.checkServerSQL);
            serverHostsCheck = (CheckBox) findViewById(R.id.checkServerHosts);
            printBillServerCheck = (CheckBox) findViewById(R.id.checkPrintBillServer);
            printOrdersServerCheck = (CheckBox) findViewById(R.id.checkPrintOrdersServer);
            sqlPortEdit = (ArbDBEditText) findViewById(R.id.editPortSQL);
            hostsPortEdit = (ArbDBEditText) findViewById(R.id.editPortHosts);
            syncFastCheck = (CheckBox) findViewById(R.id.checkSyncFast);
            useDateServerCheck = (CheckBox) findViewById(R.id.checkUseDateServer);
            useReportServerCheck = (CheckBox) findViewById(R.id.checkUseReportServer);
            reduceServerConnectionCheck = (CheckBox) findViewById(R.id.checkReduceServerConnection);
            appOfflineCheck = (CheckBox) findViewById(R.id.checkAppOffline);
            bigServerCheck = (CheckBox) findViewById(R.id.checkBigServer);
            syncAllUsersCheck = (CheckBox) findViewById(R.id.checkSyncAllUsers);

            // applyVisibility runs before loadSettings, and hidden or disabled controls still
            // receive their stored values.
            applyVisibility();
            loadSettings();

            // The button is wired and shown when either AppContext update flag is set or the
            // database is not SQLite2. Otherwise it gets no listeners and keeps the visibility the
            // layout gives it.
            if (AppContext.showOfflineUpdate || AppContext.showDatabaseUpdate || AppContext.database.type != ArbSQLClass.TypeSQL.SQLite2) {
                ArbDbButton offlineDatabaseUpdateButton = (ArbDbButton) findViewById(R.id.butOfflineDatabaseUpdate);
                offlineDatabaseUpdateButton.setOnClickListener(new OfflineUpdateClickListener());
                offlineDatabaseUpdateButton.setOnLongClickListener(new RepairDatabaseLongClickListener());
                offlineDatabaseUpdateButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
    }

    public final void applyVisibility() {
        // The full SQL server section stays visible only when businessType is 1 or 11 and the
        // database is SQLite2, since either test alone hides it. For example, type 1 on a
        // non-SQLite2 database passes the first test but is hidden by the second.
        if (SqlFormat.businessType != 1 && SqlFormat.businessType != 11)
            findViewById(R.id.layoutFullServerSQL).setVisibility(View.GONE);
        if (AppContext.database.type != ArbSQLClass.TypeSQL.SQLite2)
            findViewById(R.id.layoutFullServerSQL).setVisibility(View.GONE);
        if (SqlFormat.businessType == 12)
            printOrdersServerCheck.setVisibility(View.GONE);
        // When server settings are locked, the two server checkboxes are only disabled. They are
        // still loaded and saved, so saveSettings writes back the values loadSettings put in them.
        if (SqlFormat.isServerSettingLocked()) {
            serverSqlCheck.setEnabled(false);
            serverHostsCheck.setEnabled(false);
        }
    }

    @Override
    public final void saveSettings() {
        // Assignments run in order inside one try, so an exception partway leaves the earlier
        // settings updated and the later ones untouched.
        try {
            AppSettings.syncStartup = syncStartupCheck.isChecked();
            AppSettings.syncOnlyLatest = syncOnlyLatestCheck.isChecked();
            AppSettings.syncFast = syncFastCheck.isChecked();
            AppSettings.useDateServer = useDateServerCheck.isChecked();
            AppSettings.useReportServer = useReportServerCheck.isChecked();
            AppSettings.reduceServerConnection = reduceServerConnectionCheck.isChecked();
            AppSettings.appOffline = appOfflineCheck.isChecked();
            AppSettings.bigServer = bigServerCheck.isChecked();
            AppSettings.syncAllUsers = syncAllUsersCheck.isChecked();
            AppSettings.serverSQL = serverSqlCheck.isChecked();
            AppSettings.serverHosts = serverHostsCheck.isChecked();
            // The two ports are read as integers through getInt.
            AppSettings.portSQL = sqlPortEdit.getInt();
            AppSettings.portHosts = hostsPortEdit.getInt();
            AppSettings.printBillServer = printBillServerCheck.isChecked();
            AppSettings.printOrdersServer = printOrdersServerCheck.isChecked();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
        }
    }

    /**
     * There is no try here, so an exception propagates to the catch in onCreate.
     */
    public final void loadSettings() {
        syncStartupCheck.setChecked(AppSettings.syncStartup);
        syncOnlyLatestCheck.setChecked(AppSettings.syncOnlyLatest);
        syncFastCheck.setChecked(AppSettings.syncFast);
        useDateServerCheck.setChecked(AppSettings.useDateServer);
        useReportServerCheck.setChecked(AppSettings.useReportServer);
        reduceServerConnectionCheck.setChecked(AppSettings.reduceServerConnection);
        appOfflineCheck.setChecked(AppSettings.appOffline);
        bigServerCheck.setChecked(AppSettings.bigServer);
        syncAllUsersCheck.setChecked(AppSettings.syncAllUsers);
        serverSqlCheck.setChecked(AppSettings.serverSQL);
        serverHostsCheck.setChecked(AppSettings.serverHosts);
        sqlPortEdit.setInt(AppSettings.portSQL);
        hostsPortEdit.setInt(AppSettings.portHosts);
        printBillServerCheck.setChecked(AppSettings.printBillServer);
        printOrdersServerCheck.setChecked(AppSettings.printOrdersServer);
    }

    public final class OfflineUpdateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // The success message and restart happen only when updateOfflineDatabase returns
                // true. A false result leaves the screen as it is with no message, and an
                // exception is logged under Acc458.
                if (new DatabaseMaintenance().updateOfflineDatabase()) {
                    showMes(R.string.mes_modified_successfully);
                    AppContext.app.restartApp();
                }
            } catch (Exception ex) {
                ArbGlobal.addError("Acc458", ex);
            }
        }
    }

    public final class RepairDatabaseLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // The dialog is not cancelable, so the back key or a touch outside cannot dismiss it,
            // and the user must press OK or Cancel.
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingSync.this);
            builder.setMessage(AppContext.getResString(R.string.repair_database));
            builder.setCancelable(false);
            builder.setPositiveButton(AppContext.getResString(R.string.acc_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // The message and restart follow any repair that returns without throwing.
                        // An exception skips both and is logged under Acc458.
                        new DatabaseMaintenance().repairDatabase();
                        showMes(R.string.mes_modified_successfully);
                        AppContext.app.restartApp();
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc458", ex);
                    }
                }
            });
            builder.setNeutralButton(AppContext.getResString(R.string.acc_cancel), new CancelClickListener());
            AlertDialog alert = builder.create();
            alert.show();
            // Returning true consumes the long press, so the click listener's offline update does
            // not also run.
            return true;
        }

        /**
         * The cancel handler is empty. Pressing the button only dismisses the dialog, and nothing
         * is repaired.
         */
        final class CancelClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        }
    }
}
