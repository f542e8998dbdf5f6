/*
 * Builds the settings screen as two menus of tappable items and turns each tap into a sub-settings
 * screen, a pattern editor or a backup/restore action. onCreate sets the string key fields through
 * addSettingsPart and addBillsPatternsPart, based on billingMode, view permissions, branch mode
 * and connection type. It passes those keys, with captions and icons, to getPartMain. clickPart
 * and clickLongPart match a tapped item's key against the same fields. A restore opens a file
 * chooser with request code 20, and onActivityResult picks up that code to start the import.
 */
package acc.db.accapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;

public class SettingMain extends ButtonPartBase {

    /**
     * Each key field starts empty and gets its value only inside addSettingsPart or
     * addBillsPatternsPart. Those methods may later reset a key to empty. The value stored here is
     * what clickPart compares against, so a key and its menu entry have to come from the same
     * field.
     */
    public String folderKey = "";
    public String posKey = "";
    public String constantsKey = "";
    public String screenKey = "";
    public String renameKey = "";
    public String printerKey = "";
    public String subprogramsKey = "";
    public String accountsKey = "";
    public String defaultKey = "";
    public String syncKey = "";
    public String backupSettingKey = "";
    public String backupKey = "";
    public String restoreKey = "";
    public String exportKey = "";
    public String recycleBalancesKey = "";
    public String rebuildDatabaseKey = "";

    public String clinicKey = "";

    public String patternsPosKey = "";
    public String patternsBondsPosKey = "";
    public String patternsBillsKey = "";
    public String patternsBondsKey = "";
    public String patternsMovementFundKey = "";
    public String patternsEmployeeBondsKey = "";
    public String patternsMovementEmployeeKey = "";
    public String patternsStandardBillsKey = "";
    public String patternsSmartInputKey = "";
    public String patternsAssembleTypeKey = "";
    public String patternsDisassemblyTypeKey = "";
    public String transferPatternsKey = "";

    public String inventorySettlementKey = "";

    /**
     * The caption long-click handler gets 22 and the back button gets 0. Any exception while
     * building the screen is logged as Acc105, and errorSettingClose then runs instead of leaving
     * a half-built screen.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main_content);
        try {
            TextView l_caption = findViewById(R.id.txt_main_caption);
            l_caption.setText(R.string.settingSettingCaption);
            l_caption.setOnLongClickListener(new LongClickHandler4(this,22));

            // Language is set before the parts are added. The colour step runs only after both
            // parts have been attached to the layout.
            setLayoutMainLang();
            restartButtonMain();
            // The settings part needs the "setting" view permission. The patterns part needs
            // billingMode 1, 11, 12 or 13 and the "bills_patterns" permission, so either part can
            // be missing.
            if (AccountUtils.hasViewId("setting")){
                addSettingsPart();
            }
            if ((AccountUtils.billingMode == 1
                    || AccountUtils.billingMode == 12
                    || AccountUtils.billingMode == 13
                    || AccountUtils.billingMode == 11)
                    && AccountUtils.hasViewId("bills_patterns")
            ) {
                addBillsPatternsPart();
            }
            setLayoutMainColor();

            ImageView l_back = (ImageView) findViewById(R.id.back);
            l_back.setOnClickListener(new BackOrRunClickListener(this, 0));
        } catch (Exception e) {
            ArbGlobal.addError("Acc105", e);
            errorSettingClose();
        }
    }

    /**
     * Closes this screen and returns true as the handled flag.
     */
    @Override
    public final boolean quit() {
        super.finish();
        return true;
    }

    /**
     * Only a RESULT_OK reply to request code 20 is acted on. That code is the one the restore
     * actions pass to openFileChooser. Every other combination does nothing beyond the base class
     * call.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case Activity.RESULT_OK: {
                if (requestCode == 20) {
                    try {
                        // A null file means nothing usable was returned, so the message is shown
                        // and no import starts.
                        File l_path = AccountUtils.getFileFromIntent(this, data);
                        if (l_path == null) {
                            AppContext.showMessage(R.string.string_deleteFile);
                            return;
                        }
                        ArbGlobal.addMes("restoreDB: " + l_path.getPath());
                        // Files under 2024 bytes are rejected with the same message. For example,
                        // a 1500-byte pick shows the message, while a 50 000-byte pick shows a
                        // loading dialog and starts BackgroundTask4 with mode 11. The task gets
                        // the dialog along with the file.
                        if (l_path.length() < 2024) {
                            AppContext.showMessage(R.string.string_deleteFile);
                        } else {
                            ProgressDialog l_d = ProgressDialog.show(this, "", AppContext.getLang(R.string.loading_import_database), true);
                            new BackgroundTask4(this, l_path, l_d, 11).start();
                        }
                    } catch (Exception e) {
                        // Failures while reading the chooser result are only logged as Acc352; no
                        // message reaches the user here.
                        ArbGlobal.addError("Acc352", e);
                    }
                }
            }
            default: {
                break;
            }
        }
    }

    /**
     * Checks run from top to bottom and the first matching key wins. Because cleared keys hold the
     * empty string, an item whose key is also empty would compare equal to the first empty field
     * in the chain. Only the sub-settings branches fall through to startActivity at the end. Every
     * other branch returns true on its own, and so does an unknown key.
     */
    @Override
    public final boolean clickPart(TextPair item) {
        Intent l_intent;
        if (item.first.equals(folderKey)){
            l_intent = new Intent(this, SettingFolder.class);
        }
        else if (item.first.equals(backupSettingKey)){
            l_intent = new Intent(this, SettingBackup.class);
        }
        else if (item.first.equals(constantsKey)){
            l_intent = new Intent(this, SettingConstants.class);
        }
        else if (item.first.equals(screenKey)){
            l_intent = new Intent(this, SettingScreen.class);
        }
        else if (item.first.equals(syncKey)){
            l_intent = new Intent(this, SettingSync.class);
        }
        else if (item.first.equals(defaultKey)){
            l_intent = new Intent(this, SettingDefault.class);
        }
        else if (item.first.equals(posKey)){
            l_intent = new Intent(this, SettingPOS.class);
        }
        else if (item.first.equals(inventorySettlementKey)){
            l_intent = new Intent(this, SettingInventory.class);
        }
        else if (item.first.equals(accountsKey)){
            l_intent = new Intent(this, SettingAccounts.class);
        }
        else if (item.first.equals(renameKey)){
            l_intent = new Intent(this, SettingRename.class);
        }
        else if (item.first.equals(printerKey)){
            l_intent = new Intent(this, SettingPrinter.class);
        }
        else if (item.first.equals(subprogramsKey)){
            l_intent = new Intent(this, SettingSubprograms.class);
        }
        else if (item.first.equals(clinicKey)){
            l_intent = new Intent(this, SettingClinic.class);
        }
        else if (item.first.equals(exportKey)){
            // Export and the pattern editors are run through AppMenuBase.instance, so this screen
            // stays open.
            AppMenuBase.instance.showImportExport();
            return true;
        }
        else if (item.first.equals(recycleBalancesKey)){
            // Recycle balances and rebuild database call the same method, with false and true.
            // Both close this screen afterwards.
            AppMenuBase.instance.showRecycleBalancesID(false);
            super.finish();
            return true;
        }
        else if (item.first.equals(rebuildDatabaseKey)){
            AppMenuBase.instance.showRecycleBalancesID(true);
            super.finish();
            return true;

        }
        else if (item.first.equals(patternsMovementEmployeeKey)){
            // CardBondsPatterns is opened with Type parameters built from 5, 3, 0, 1 and 2 for the
            // different bond keys. CardBillsPatterns uses 1 and 2, and CardAssemblePatterns uses 1
            // and 2, so changing a number changes which pattern kind opens.
            AppMenuBase.instance.showActivityReconnect(CardBondsPatterns.class, AppMenuBase.instance.getParameterInt("Type", 5));
            return true;
        }
        else if (item.first.equals(patternsEmployeeBondsKey)){
            AppMenuBase.instance.showActivityReconnect(CardBondsPatterns.class, AppMenuBase.instance.getParameterInt("Type", 3));
            return true;
        }
        else if (item.first.equals(patternsPosKey)){
            // POS, POS bonds and transfer patterns open without a Type parameter.
            AppMenuBase.instance.showActivityReconnect(CardPosPatterns.class);
            return true;
        }
        else if (item.first.equals(patternsBondsPosKey)){
            AppMenuBase.instance.showActivityReconnect(CardPosBondsPatterns.class);
            return true;
        }
        else if (item.first.equals(patternsBillsKey)){
            AppMenuBase.instance.showActivityReconnect(CardBillsPatterns.class, AppMenuBase.instance.getParameterInt("Type", 1));
            return true;
        }
        else if (item.first.equals(patternsStandardBillsKey)){
            AppMenuBase.instance.showActivityReconnect(CardBillsPatterns.class, AppMenuBase.instance.getParameterInt("Type", 2));
            return true;
        }
        else if (item.first.equals(patternsSmartInputKey)){
            AppMenuBase.instance.showActivityReconnect(CardBondsPatterns.class, AppMenuBase.instance.getParameterInt("Type", 0));
            return true;
        }
        else if (item.first.equals(patternsBondsKey)){
            AppMenuBase.instance.showActivityReconnect(CardBondsPatterns.class, AppMenuBase.instance.getParameterInt("Type", 1));
            return true;
        }
        else if (item.first.equals(patternsMovementFundKey)){
            AppMenuBase.instance.showActivityReconnect(CardBondsPatterns.class, AppMenuBase.instance.getParameterInt("Type", 2));
            return true;
        }
        else if (item.first.equals(patternsAssembleTypeKey)){
            AppMenuBase.instance.showActivityReconnect(CardAssemblePatterns.class, AppMenuBase.instance.getParameterInt("Type", 1));
            return true;
        }
        else if (item.first.equals(patternsDisassemblyTypeKey)){
            AppMenuBase.instance.showActivityReconnect(CardAssemblePatterns.class, AppMenuBase.instance.getParameterInt("Type", 2));
            return true;
        }
        else if (item.first.equals(transferPatternsKey)) {
            AppMenuBase.instance.showActivityReconnect(CardTransferPatterns.class);
            return true;
        }
        else if (item.first.equals(backupKey)){
            // The backup file is created from the current database and then passed straight to the
            // share step. Any failure is logged as Acc1238 and the tap still counts as handled.
            try {
                // backup
                File l_path = BackupFiles.createBackupFile(this, AppContext.getDb(), true, true);
                AccountUtils.shareBackup(this, l_path);
            } catch (Exception e) {
                ArbGlobal.addError("Acc1238", e);
            }
            return true;
        }
        else if (item.first.equals(restoreKey)){
            // Writable storage is checked before the chooser opens. The "file/gbak" filter and
            // request code 20 have to match what onActivityResult expects.
            AccountUtils.ensureWritable(this, getLang(R.string.string_iwillRecieve), true);
            AppContext.openFileChooser(this, "file/gbak", 20, false);
            AccountUtils.createPathDefaults(true);
            return true;
        }
        else {
            return true;
        }
        startActivity(l_intent);
        return true;
    }

    @Override
    public final boolean clickLongPart(TextPair item) {
        super.clickLongPart(item);
        if (item.first.equals(restoreKey)){
            AccountUtils.ensureWritable(this, getLang(R.string.string_iwillRecieve), true);
            AppContext.openFileChooser(this, "file/gbak", 20, true);
            AccountUtils.createPathDefaults(true);
        }
        return true;
    }

    /**
     * Keys are first set by the features allowed, then cleared again by later rules. For example,
     * billingMode 1 with allBranches on an SQLite2 connection keeps every entry, including export,
     * recycle and rebuild. Billing mode 4 loses default, pos, printer and inventory settlement.
     */
    public final void addSettingsPart() {
        folderKey = "folder_setting";
        inventorySettlementKey = "inventorySettlementID";

        // The steps below run in order, and later ones can undo earlier ones. Backup keys set here
        // are cleared again further down unless the connection is SQLite2 or the app works offline
        // with all branches. A change to one condition therefore has to be checked against the
        // clearing steps that follow.
        if (AppContext.isOffline ||
                (AccountUtils.hasViewId("sync") && (AppContext.isDatabaseOpen()) && AccountUtils.billingMode != 7) ) {
            backupKey = "backup";
            restoreKey = "restore";
            backupSettingKey = "backup_setting";
        }

        // Export needs allBranches and billingMode 1, 11 or 12. It is cleared again further down
        // when the connection is MSSQL.
        if (AccountUtils.allBranches
                && (AccountUtils.billingMode == 1
                    || AccountUtils.billingMode == 12
                    || AccountUtils.billingMode == 11)){
            exportKey = "export";
        }

        if (AccountUtils.allBranches &&
                (AccountUtils.billingMode == 1 || AccountUtils.billingMode == 12)) {
            recycleBalancesKey = "recycleBalancesID";
            rebuildDatabaseKey = "rebuildDatabaseID";
        }

        // inventorySettlementKey is set unconditionally above and survives only for billingMode 1,
        // 7, 11 or 12.
        if (!(AccountUtils.billingMode == 1
                || AccountUtils.billingMode == 12
                || AccountUtils.billingMode == 11
                || AccountUtils.billingMode == 7)){
            inventorySettlementKey = "";
        }

        screenKey = "screen";
        constantsKey = "constants";
        if (AccountUtils.billingMode != 4 &&
                AccountUtils.billingMode != 14){
            defaultKey = "default";
        }
        if (AccountUtils.billingMode == 1
                || AccountUtils.billingMode == 11
                || AccountUtils.billingMode == 14
                || AccountUtils.billingMode == 7
                || AccountUtils.billingMode == 2
                || AccountUtils.billingMode == 3
                || AccountUtils.billingMode == 5
                || AccountUtils.billingMode == 6
                || AccountUtils.billingMode == 8){
            posKey = "pos";
        }
        if (AccountUtils.billingMode == 1
                || AccountUtils.billingMode == 12
                || AccountUtils.billingMode == 15
        ){
            accountsKey = "accounts";
        }
        if (AccountUtils.billingMode == 1
                || AccountUtils.billingMode == 12
                || AccountUtils.billingMode == 10
                || AccountUtils.billingMode == 11
                || AccountUtils.billingMode == 7
                || AccountUtils.billingMode == 2
                || AccountUtils.billingMode == 5
                || AccountUtils.billingMode == 3
        ){
            printerKey = "printer";
        }

        if (AccountUtils.billingMode == 1
                || AccountUtils.billingMode == 11
                || AccountUtils.billingMode == 12
                || AccountUtils.billingMode == 13
                ){
            renameKey = "rename";
        }

        // The clinic entry requires the delivery setting plus billingMode 1 or 12.
        if (SettingsStore.isDeliveryEnabled()
                && (AccountUtils.billingMode == 12
                        || AccountUtils.billingMode == 1
                )) {
            clinicKey = "clinic";
        }

        if (AppContext.connection.type == ArbSQLClass.TypeSQL.MSSQL){
            exportKey = "";
        }
        syncKey = "sync";
        subprogramsKey = "subprograms";

        // This overrides the earlier block. Backup, restore and backup settings survive only on
        // SQLite2, or when working offline together with allBranches.
        if (AppContext.connection.type != ArbSQLClass.TypeSQL.SQLite2
                && !(AppContext.isOffline && AccountUtils.allBranches)){
            backupKey = "";
            restoreKey = "";
            backupSettingKey = "";
        }

        // Constants are removed for billingMode 2, 3, 5, 6, 8 and 10. They are also removed
        // whenever allBranches is false, whatever the mode.
        if (AccountUtils.billingMode == 10
                || AccountUtils.billingMode == 2
                || AccountUtils.billingMode == 5
                || AccountUtils.billingMode == 3
                || AccountUtils.billingMode == 8
                || AccountUtils.billingMode == 6
        ){
            constantsKey = "";
        }
        if (!AccountUtils.allBranches){
            constantsKey = "";
        }

        // The three arrays are parallel, with 20 entries each, and index i in one describes the
        // same entry in the others. Adding or moving an entry means changing all three in step.
        // The "-" values line up with a "-" caption and icon 0.
        String[] i_value = {folderKey, backupSettingKey, screenKey, syncKey, constantsKey, defaultKey, posKey, accountsKey, inventorySettlementKey, printerKey, renameKey, subprogramsKey, clinicKey,
                "-", backupKey, restoreKey, exportKey, "-", recycleBalancesKey, rebuildDatabaseKey
        };
        String[] i_caption = {getLang(R.string.settingFolderSwitchCaption), getLang(R.string.settingBackupSwitchCaption), getLang(R.string.screenSwitchCaption), getLang(R.string.settingSyncSwitchCaption), getLang(R.string.constantsSwitchCaption),
                getLang(R.string.settingDefaultSwitchCaption), getLang(R.string.settingPosSwitchCaption), getLang(R.string.settingAccountsSwitchCaption), getLang(R.string.settlementCaption),getLang(R.string.printerSettingSwitchCaption), getLang(R.string.settingRenameSwitchCaption), getLang(R.string.settingCaptionSubprogramsValue),getLang(R.string.settingCaptionClinicValue),
                "-", getLang(R.string.makeBackup), getLang(R.string.restoreBackup), getLang(R.string.exportCaption), "-", getLang(R.string.recycleBalances_title), getLang(R.string.rebuild_database_caption)
        };
        int[] i_icon = {R.drawable.ic_settings, R.drawable.ic_backup_black_48dp, R.drawable.ic_phone_android_black_48dp, R.drawable.ic_cached_black_48dp, R.drawable.ic_buttons_black_48dp,
                R.drawable.ic_dns_black_48dp, R.drawable.ic_point_of_sale_black_48dp, R.drawable.ic_enhanced_encryption_black_48dp,R.drawable.ic_settlement_black,R.drawable.ic_printer_black_48dp, R.drawable.ic_backup_black_48dp, R.drawable.ic_screen_rotation_black_48dp, R.drawable.ic_local_shipping_black_48dp,
                0, R.drawable.ic_backup_black_48dp, R.drawable.ic_backup_black_48dp,R.drawable.ic_archive_black_48dp, 0, R.drawable.ic_delete_sweep_black_48dp, R.drawable.ic_rebuild_black_48dp
        };

        LinearLayout l_parent = findViewById(R.id.main_content);
        // The finished part is appended to main_content, so it appears in the order it is added in
        // onCreate.
        View l_part = getPartMain(getLang(R.string.settingTypeCaption), i_value, i_caption, i_icon, false);
        l_parent.addView(l_part);
    }

    public final void addBillsPatternsPart() {
        patternsPosKey = "patternsPos";
        patternsBondsPosKey = "patternsBondsPos";
        patternsBillsKey = "patternsBills";
        patternsStandardBillsKey = "patternsStandardBills";
        patternsSmartInputKey = "patternsSmartInput";
        patternsBondsKey = "patternsBonds";
        patternsMovementFundKey = "patternsMovementFund";
        patternsEmployeeBondsKey = "patternsEmployeeBonds";
        patternsMovementEmployeeKey = "patternsMovementEmployee";
        transferPatternsKey = "";

        if (AppContext.connection.type != ArbSQLClass.TypeSQL.MSSQL) {
            patternsAssembleTypeKey = "patternsAssembleType";
            patternsDisassemblyTypeKey = "patternsDisassemblyType";
        }

        // The employee bonds entry is kept only in single-user mode.
        if (!SettingsStore.isSingleUserMode()) {
            patternsEmployeeBondsKey = "";
        }
        patternsMovementEmployeeKey = "";
        // Billing mode 11 clears every key except the two POS ones. If the account-enabled setting
        // is also off, the next block clears those as well, and the part lists no usable key.
        if (AccountUtils.billingMode == 11) {
            patternsBillsKey = "";
            patternsStandardBillsKey = "";
            patternsSmartInputKey = "";
            patternsBondsKey = "";
            patternsMovementFundKey = "";
            patternsEmployeeBondsKey = "";
            patternsMovementEmployeeKey = "";
            transferPatternsKey = "";
            patternsAssembleTypeKey = "";
            patternsDisassemblyTypeKey = "";
        }
        if (!SettingsStore.isAccountEnabledMode()) {
            patternsPosKey = "";
            patternsBondsPosKey = "";
        }

        // These are 12-entry parallel arrays, aligned by index like the settings part. The POS and
        // POS bonds entries reuse the same positions in each array.
        String[] i_value = {patternsPosKey, patternsBondsPosKey, patternsBillsKey,
                patternsStandardBillsKey, patternsSmartInputKey, patternsBondsKey, patternsMovementFundKey,
                patternsEmployeeBondsKey, patternsMovementEmployeeKey, transferPatternsKey, patternsAssembleTypeKey, patternsDisassemblyTypeKey
        };
        String[] i_caption = {getLang(R.string.settingPosSwitchCaption), getLang(R.string.settingBondsPosSwitchCaption), getLang(R.string.settingBillsSwitchCaption),
                getLang(R.string.settingStandardBillsSwitchCaption), getLang(R.string.settingSmartInputSwitchCaption),
                getLang(R.string.settingBondsSwitchCaption), getLang(R.string.settingMovementFundSwitchCaption),
                getLang(R.string.settingEmployeeBondsSwitchCaption), getLang(R.string.settingEmployeeSwitchCaption),
                getLang(R.string.settingTransferPatterns_title), getLang(R.string.settingAssembleCaption),
                getLang(R.string.settingDisassemblyCaption)
        };
        int[] i_icon = {R.drawable.ic_pos_black, R.drawable.ic_drawer_black, R.drawable.ic_money_black,
                R.drawable.ic_money_black, R.drawable.ic_drawer_black, R.drawable.ic_exposure_neg_2_black_48dp, R.drawable.ic_drawer_black,
                R.drawable.ic_mood_black, R.drawable.ic_mood_black, R.drawable.ic_drawer_black, R.drawable.ic_drawer_black, R.drawable.ic_drawer_black
        };

        // part_content is made visible here before the view is added, so it appears only when this
        // method runs.
        LinearLayout l_parent = findViewById(R.id.part_content);
        l_parent.setVisibility(View.VISIBLE);
        View l_part = getPartMain(getLang(R.string.string_card_btn), i_value, i_caption, i_icon, false);
        l_parent.addView(l_part);
    }

}
