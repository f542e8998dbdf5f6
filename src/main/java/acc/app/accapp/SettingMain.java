/*
 * Builds a settings-and-tools screen from two groups of tappable parts, each identified by a
 * string key held in a field. onCreate loads the layout and, depending on options and business
 * type, calls addMainParts and addPatternsParts. These give keys to the entries allowed for the
 * current business type, database type and flags, then pass parallel key, title and image arrays
 * to getPartMain. clickPart matches the tapped key against those fields to open a settings
 * activity, navigate elsewhere, share a backup file or start the restore picker. A picked restore
 * file returns through onActivityResult with request code 20, is checked, and is handed to a
 * DatabaseRestoreThread with a progress dialog.
 */
package acc.app.accapp;

import a.AppContext2;
import a.DatabaseRestoreThread;
import a.ExportIntentBuilder;
import a.SqlFormat;

import acc.db.arbdatabase.AccBaseActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;
import d.ArbBaseActivity;
import d.FileUtils;
import d.PartClickEvent;

import java.io.File;

public class SettingMain extends ArbBaseActivity {

    @Override
    public final boolean clickPart(final PartClickEvent event) {
        // The base handler runs first, whichever key was tapped.
        super.clickPart(event);
        // Remains null when a branch handles the tap itself or no field matches, which the check
        // near the end relies on.
        Intent startIntent = null;
        // Fields are compared in this order and the first equal one wins, so keys must be distinct
        // non-empty strings for each entry to reach its own branch.
        if (event.key.equals(folderSetting)) {
            startIntent = new Intent(this, SettingFolder.class);

        } else if (event.key.equals(backupSetting)) {
            startIntent = new Intent(this, SettingBackup.class);
        } else if (event.key.equals(constantsSetting)) {
            startIntent = new Intent(this, SettingConstants.class);
        } else if (event.key.equals(screenSetting)) {
            startIntent = new Intent(this, SettingScreen.class);

        } else if (event.key.equals(syncSetting)) {
            startIntent = new Intent(this, SettingSync.class);
        } else if (event.key.equals(defaultSetting)) {
            startIntent = new Intent(this, SettingDefault.class);
        } else if (event.key.equals(posSetting)) {
            startIntent = new Intent(this, SettingPOS.class);
        } else if (event.key.equals(inventorySettlement)) {
            startIntent = new Intent(this, SettingInventory.class);
        } else if (event.key.equals(accountsSetting)) {
            startIntent = new Intent(this, SettingAccounts.class);

        } else if (event.key.equals(renameSetting)) {
            startIntent = new Intent(this, SettingRename.class);

        } else if (event.key.equals(printerSetting)) {
            startIntent = new Intent(this, SettingPrinter.class);
        } else if (event.key.equals(subprogramsSetting)) {
            startIntent = new Intent(this, SettingSubprograms.class);
        } else if (event.key.equals(clinicSetting)) {
            startIntent = new Intent(this, SettingClinic.class);
        } else if (event.key.equals(exportAction)) {
            // Navigation branches return at once, so the startActivity call at the end is reached
            // only by branches that set startIntent.
            AppContext2.navigator.showImportExport();
            return true;
        } else if (event.key.equals(recycleBalancesAction)) {
            // Recycle and rebuild share the same navigator call, differing only in the flag (false
            // here, true for rebuild), and both close this screen afterwards.
            AppContext2.navigator.showRecycleBalancesID(false);
            quit();
            return true;
        } else if (event.key.equals(rebuildDatabaseAction)) {
            AppContext2.navigator.showRecycleBalancesID(true);
            quit();
            return true;

        } else if (event.key.equals(patternsMovementEmployee)) {
            // The second getParameterInt argument differs per entry: the bonds patterns card gets
            // 5 here, 3 for employee bonds, 0 for smart input, 1 for bonds and 2 for fund
            // movement. The bills card gets 1 or 2, and the assemble card gets 1 or 2.
            AppContext2.navigator.showActivityReconnect(CardBondsPatterns.class, AppContext2.navigator.getParameterInt("Type", 5));
            return true;
        } else if (event.key.equals(patternsEmployeeBonds)) {
            AppContext2.navigator.showActivityReconnect(CardBondsPatterns.class, AppContext2.navigator.getParameterInt("Type", 3));
            return true;
        } else if (event.key.equals(patternsPos)) {
            AppContext2.navigator.showActivityReconnect(CardPosPatterns.class);
            return true;
        } else if (event.key.equals(patternsBondsPos)) {
            AppContext2.navigator.showActivityReconnect(CardPosBondsPatterns.class);
            return true;
        } else if (event.key.equals(patternsBills)) {
            AppContext2.navigator.showActivityReconnect(CardBillsPatterns.class, AppContext2.navigator.getParameterInt("Type", 1));
            return true;

        } else if (event.key.equals(patternsStandardBills)) {
            AppContext2.navigator.showActivityReconnect(CardBillsPatterns.class, AppContext2.navigator.getParameterInt("Type", 2));
            return true;

        } else if (event.key.equals(patternsSmartInput)) {
            AppContext2.navigator.showActivityReconnect(CardBondsPatterns.class, AppContext2.navigator.getParameterInt("Type", 0));
            return true;

        } else if (event.key.equals(patternsBonds)) {
            AppContext2.navigator.showActivityReconnect(CardBondsPatterns.class, AppContext2.navigator.getParameterInt("Type", 1));
            return true;

        } else if (event.key.equals(patternsMovementFund)) {
            AppContext2.navigator.showActivityReconnect(CardBondsPatterns.class, AppContext2.navigator.getParameterInt("Type", 2));
            return true;

        } else if (event.key.equals(patternsAssemble)) {
            AppContext2.navigator.showActivityReconnect(CardAssemblePatterns.class, AppContext2.navigator.getParameterInt("Type", 1));
            return true;

        } else if (event.key.equals(patternsDisassembly)) {
            AppContext2.navigator.showActivityReconnect(CardAssemblePatterns.class, AppContext2.navigator.getParameterInt("Type", 2));
            return true;

        } else if (event.key.equals(patternsTransfer)) {
            AppContext2.navigator.showActivityReconnect(CardTransferPatterns.class);
            return true;

        } else if (event.key.equals(backupAction)) {
            try {
                // Builds an export file from the database path and sends it through a share
                // intent. Any failure is logged under its code and not rethrown, so the tap still
                // counts as handled.
                File file = ExportIntentBuilder.build(this, AppContext.getDatabasePath(), true, true);
                FileUtils.sendIntent(this, file);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc351", ex);
            }
            return true;
        } else if (event.key.equals(restoreAction)) {
            // A short tap passes false, while a long tap on the same entry passes true through
            // clickLongPart.
            chooseRestoreFile(false);
            return true;
        }
        // Reached when no field matched the key, for example a separator entry.
        if (startIntent == null)
            return true;
        startActivity(startIntent);
        return true;
    }

    @Override
    public final boolean clickLongPart(final PartClickEvent event) {
        // Only the restore entry reacts to a long press; every other key only gets the base
        // behaviour.
        super.clickLongPart(event);
        if (event.key.equals(restoreAction)) {
            chooseRestoreFile(true);
        }
        return true;
    }

    public final void chooseRestoreFile(boolean showPdf) {
        // Shows a toast, opens the picker with the showPdf flag, then clears temporary files right
        // after the picker is launched, before any result arrives.
        FileUtils.showToast(this, getLang(R.string.open_failed));
        // the picked file comes back in onActivityResult with request code 20
        AppContext.openFilePicker(this, "file/gbak", 20, showPdf);
        FileUtils.clearTemp();
    }

    /**
     * Opens the developer settings screen on a long press of the title. onCreate attaches it only
     * when SqlFormat.isDeveloper() is false, and launch errors are logged, not thrown.
     */
    public final class DeveloperLongClickListener implements View.OnLongClickListener {
        @Override
        public final boolean onLongClick(View v) {
            try {
                Intent intent = new Intent(SettingMain.this, SettingDeveloper.class);
                startActivity(intent);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc655", ex);
            }
            return true;
        }
    }

    /**
     * Each field holds the key of one main-group entry and starts empty. addMainParts fills it,
     * and clickPart compares tapped keys against it.
     */
    public String folderSetting = "";
    public String backupSetting = "";
    public String constantsSetting = "";
    public String screenSetting = "";
    public String defaultSetting = "";
    public String posSetting = "";
    public String accountsSetting = "";
    public String printerSetting = "";
    public String renameSetting = "";
    public String subprogramsSetting = "";
    public String clinicSetting = "";
    public String backupAction = "";
    public String restoreAction = "";
    public String exportAction = "";
    public String syncSetting = "";
    public String recycleBalancesAction = "";
    public String rebuildDatabaseAction = "";

    /**
     * Order matters: later blocks clear keys set by earlier ones, such as export at 243, backup at
     * 249 and constants at 255 and 263.
     */
    public final void addMainParts() {
        folderSetting = "folder_setting";
        inventorySettlement = "inventorySettlementID";

        // Because && binds tighter than ||, demo mode alone enables backup entries. Otherwise the
        // sync option, sync permission and business type not 7 must all hold. Example: demoMode
        // true with type 7 still sets the three backup keys.
        if (AppContext.demoMode || (SqlFormat.hasOption("sync") && AppContext.isSyncAllowed())
                && SqlFormat.businessType != 7) {
            backupAction = "backup";
            restoreAction = "restore";
            backupSetting = "backup_setting";
        }
        // Export is offered for types 1, 12 and 11 when SqlFormat is enabled. The next block
        // offers recycle and rebuild only for 1 and 12.
        if (SqlFormat.enabled)
            if (SqlFormat.businessType == 1 || SqlFormat.businessType == 12
                    || SqlFormat.businessType == 11) {
                exportAction = "export";
            }
        if (SqlFormat.enabled)
            if (SqlFormat.businessType == 1 || SqlFormat.businessType == 12) {
                recycleBalancesAction = "recycleBalancesID";
                rebuildDatabaseAction = "rebuildDatabaseID";
            }
        // Inventory settlement, set unconditionally above, is kept only for types 1, 11, 12 and 7.
        if (!(SqlFormat.businessType == 1 || SqlFormat.businessType == 11 ||
                SqlFormat.businessType == 12 || SqlFormat.businessType == 7)) {
            inventorySettlement = "";
        }
        screenSetting = "screen";
        constantsSetting = "constants";
        // Every business type except 4 and 14 gets the default-settings entry.
        if (SqlFormat.businessType != 4 && SqlFormat.businessType != 14)
            defaultSetting = "default";
        if (SqlFormat.businessType == 1 || SqlFormat.businessType == 11
                || SqlFormat.businessType == 14 || SqlFormat.businessType == 7
                || SqlFormat.businessType == 2 || SqlFormat.businessType == 3
                || SqlFormat.businessType == 5 || SqlFormat.businessType == 6
                || SqlFormat.businessType == 8) {
            posSetting = "pos";
        }

        if (SqlFormat.businessType == 1 || SqlFormat.businessType == 12
                || SqlFormat.businessType == 15)
            accountsSetting = "accounts";

        if (SqlFormat.businessType == 1 || SqlFormat.businessType == 12
                || SqlFormat.businessType == 10 || SqlFormat.businessType == 11
                || SqlFormat.businessType == 7 || SqlFormat.businessType == 2
                || SqlFormat.businessType == 5 || SqlFormat.businessType == 3) {
            printerSetting = "printer";
        }

        if (SqlFormat.businessType == 1 || SqlFormat.businessType == 11
                || SqlFormat.businessType == 12 || SqlFormat.businessType == 13)
            renameSetting = "rename";
        if (AppSettings.isClinicEnabled()
                && (SqlFormat.businessType == 12 || SqlFormat.businessType == 1)) {
            clinicSetting = "clinic";
        }
        // An MSSQL connection removes export even when it was enabled for the business type above.
        if (AppContext.sqlConfig.type == arb.mhm.arbsqlserver.ArbSQLClass.TypeSQL.MSSQL)
            exportAction = "";

        syncSetting = "sync";
        subprogramsSetting = "subprograms";

        // Backup entries survive only on SQLite2, or in demo mode with SqlFormat enabled. Example:
        // MSSQL outside demo mode clears all three, whatever was set at 193.
        if (AppContext.sqlConfig.type != ArbSQLClass.TypeSQL.SQLite2
                && (!AppContext.demoMode || SqlFormat.enabled == false)) {
            backupAction = "";
            restoreAction = "";
            backupSetting = "";
        }
        // Constants are dropped for types 10, 2, 5, 3, 8 and 6, and also whenever SqlFormat is
        // disabled.
        if (SqlFormat.businessType == 10
                || SqlFormat.businessType == 2
                || SqlFormat.businessType == 5
                || SqlFormat.businessType == 3
                || SqlFormat.businessType == 8
                || SqlFormat.businessType == 6) {
            constantsSetting = "";
        }
        if (SqlFormat.enabled == false)
            constantsSetting = "";
        // keys, titles and images are parallel arrays of 20 entries, matched by index. Position 13
        // and position 17 hold "-" with image 0. The array order differs from the assignment order
        // above, so a new entry must go in at the same index in all three.
        String[] keys = new String[]{folderSetting, backupSetting, screenSetting, syncSetting, constantsSetting,
                defaultSetting, posSetting, accountsSetting, inventorySettlement,
                printerSetting, renameSetting, subprogramsSetting, clinicSetting, "-", backupAction, restoreAction,
                exportAction, "-",
                recycleBalancesAction, rebuildDatabaseAction};
        String[] titles = new String[]{getLang(R.string.device_memory), getLang(R.string.backup_setting),
                getLang(R.string.screen), getLang(R.string.sync), getLang(R.string.constants),
                getLang(R.string.default1), getLang(R.string.pos), getLang(R.string.accounts),
                getLang(R.string.inventory_settlement),
                getLang(R.string.print), getLang(R.string.acc_rename),
                getLang(R.string.subprograms), getLang(R.string.clinic), "-", getLang(R.string.backup),
                getLang(R.string.restore_backups),
                getLang(R.string.import_export), "-", getLang(R.string.recycle_balances),
                getLang(R.string.rebuild_database)};
        int[] images = new int[]{R.drawable.but_folder, R.drawable.but_refresh, R.drawable.but_showrooms,
                R.drawable.arb_db_pos_sync, R.drawable.but_branch, R.drawable.but_material,
                R.drawable.but_touch, R.drawable.but_accounts, R.drawable.but_inventory, R.drawable.but_printers,
                R.drawable.but_refresh, R.drawable.arb_db_search, R.drawable.but_appointments,
                0, R.drawable.but_refresh, R.drawable.but_refresh, R.drawable.arb_db_excel, 0,
                R.drawable.but_report_02, R.drawable.but_report_03};

        LinearLayout layoutParts = findViewById(R.id.layout_parts);
        // The assembled part view is appended to layout_parts under the settings title.
        View partView = getPartMain(getLang(R.string.acc_setting), keys, titles, images, false);
        layoutParts.addView(partView);
    }

    /**
     * Keys of the patterns group; they start empty and only addPatternsParts assigns them.
     */
    public String patternsPos = "";
    public String patternsBondsPos = "";
    public String patternsBills = "";
    public String patternsStandardBills = "";
    public String patternsSmartInput = "";
    public String patternsBonds = "";
    public String patternsMovementFund = "";
    public String patternsEmployeeBonds = "";
    public String patternsMovementEmployee = "";
    public String patternsTransfer = "";
    public String patternsAssemble = "";
    public String patternsDisassembly = "";

    /**
     * Sets every key first, then clears entries by database type, settings and business type, so
     * the later checks override the earlier assignments.
     */
    public final void addPatternsParts() {
        patternsPos = "patternsPos";
        patternsBondsPos = "patternsBondsPos";
        patternsBills = "patternsBills";
        patternsStandardBills = "patternsStandardBills";
        patternsSmartInput = "patternsSmartInput";
        patternsBonds = "patternsBonds";
        patternsMovementFund = "patternsMovementFund";
        patternsEmployeeBonds = "patternsEmployeeBonds";
        patternsMovementEmployee = "patternsMovementEmployee";
        // The transfer pattern key is set empty here and no later step in this method assigns it.
        patternsTransfer = "";

        // On MSSQL the assemble and disassembly keys are not assigned and keep their earlier
        // value.
        if (AppContext.sqlConfig.type != ArbSQLClass.TypeSQL.MSSQL) {
            patternsAssemble = "patternsAssembleType";
            patternsDisassembly = "patternsDisassemblyType";
        }

        if (!AppSettings.isEmployeeBondsEnabled())
            patternsEmployeeBonds = "";
        // Cleared unconditionally, so the employee-movement key is empty when the arrays are
        // built.
        patternsMovementEmployee = "";

        // Business type 11 keeps only the two POS pattern entries.
        if (SqlFormat.businessType == 11) {
            patternsBills = "";
            patternsStandardBills = "";
            patternsSmartInput = "";
            patternsBonds = "";
            patternsMovementFund = "";
            patternsEmployeeBonds = "";
            patternsMovementEmployee = "";
            patternsTransfer = "";
            patternsAssemble = "";
            patternsDisassembly = "";
        }

        // With POS disabled the POS entries also go, so type 11 with POS disabled leaves all
        // twelve keys empty.
        if (!AppSettings.isPosEnabled()) {
            patternsPos = "";
            patternsBondsPos = "";
        }

        // Twelve parallel entries, matched by index across keys, titles and images like the main
        // group.
        String[] keys = new String[]{patternsPos, patternsBondsPos, patternsBills, patternsStandardBills,
                patternsSmartInput, patternsBonds, patternsMovementFund, patternsEmployeeBonds,
                patternsMovementEmployee, patternsTransfer, patternsAssemble, patternsDisassembly};
        String[] titles = new String[]{getLang(R.string.pos), getLang(R.string.pos_bonds), getLang(R.string.bills),
                getLang(R.string.standard_bills),
                getLang(R.string.smart_input), getLang(R.string.bonds), getLang(R.string.movement_fund),
                getLang(R.string.employee_bonds), getLang(R.string.movement_employee), getLang(R.string.transfers_type),
                getLang(R.string.assembly),
                getLang(R.string.disassembly)};
        int[] images = new int[]{R.drawable.but_barcode, R.drawable.but_bond, R.drawable.but_invoice_default,
                R.drawable.but_invoice_default, R.drawable.but_bond, R.drawable.but_entry_bond,
                R.drawable.but_bond, R.drawable.but_employees,
                R.drawable.but_employees, R.drawable.but_bond, R.drawable.but_bond, R.drawable.but_bond};
        LinearLayout layoutParts = findViewById(R.id.layout_patterns);
        // The patterns container is made visible before its part view is added.
        layoutParts.setVisibility(View.VISIBLE);
        View partView = getPartMain(getLang(R.string.accounting_patterns_management), keys, titles, images, false);
        layoutParts.addView(partView);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_main);
        try {
            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(R.string.settings_tools);
            // The developer long-press is attached only for users who are not already developers.
            if (!SqlFormat.isDeveloper())
                textTitle.setOnLongClickListener(new DeveloperLongClickListener());
            setLayoutMainLang();
            restartButtonMain();

            // The main group appears only with the "setting" option. The patterns group needs
            // business type 1, 12, 13 or 11 plus the "bills_patterns" option.
            if (SqlFormat.hasOption("setting"))
                addMainParts();
            if ((SqlFormat.businessType == 1 || SqlFormat.businessType == 12
                    || SqlFormat.businessType == 13
                    || SqlFormat.businessType == 11)
                    && SqlFormat.hasOption("bills_patterns"))
                addPatternsParts();

            setLayoutMainColor();
            ImageView imageMenu = findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new AccBaseActivity.MenuClickListener());
        } catch (Exception ex) {
            // Any failure while building the screen is logged, then errorSettingClose is called.
            ArbGlobal.addError("Acc105", ex);
            errorSettingClose();
        }
    }

    /**
     * Key of the inventory-settlement entry, assigned in addMainParts and matched in clickPart to
     * open SettingInventory.
     */
    public String inventorySettlement = "";

    @Override
    public final boolean quit() {
        // Calls the base finish directly; the recycle and rebuild branches use this to close the
        // screen after navigating.
        super.finish();
        return true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, and only request code 20, issued by
        // chooseRestoreFile, is handled.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 20) {
            try {
                File file = FileUtils.getFileFromIntent(this, data);
                if (file == null) {
                    AppContext.showMessage(R.string.mes_there_error_file);
                    return;
                }
                ArbGlobal.addMes("restoreDB: " + file.getPath());
                // Files shorter than 2024 bytes are rejected with the same error message as an
                // unreadable file, before any restore starts.
                if (file.length() < 2024) {
                    AppContext.showMessage(R.string.mes_there_error_file);
                    return;
                }
                // The last argument to ProgressDialog.show makes the dialog indeterminate. It is
                // handed to the restore thread along with the file.
                ProgressDialog progressDialog = ProgressDialog.show(this, "",
                        AppContext.getLangText(R.string.meg_restore_please_wait), true);
                DatabaseRestoreThread updateThread = new DatabaseRestoreThread(this, file, progressDialog);
                // The restore runs on its own thread, so this method returns while the dialog is
                // still showing. Exceptions thrown before the start are logged under their code.
                updateThread.start();
            } catch (Exception ex) {
                ArbGlobal.addError("Acc352", ex);
            }
        }
    }
}
