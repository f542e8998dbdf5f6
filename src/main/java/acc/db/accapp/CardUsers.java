/*
 * Edits rows of the Users table in an editable-record screen. It loads a row into checkboxes,
 * spinners, pickers and text fields, validates it, and binds its extra columns for insert or
 * update. The base class drives the flow: beforeLayout registers the extra column names,
 * initLayout inflates the layout and calls startSetting to find views and build tabs, and
 * readExtraFields fills the form from a cursor. bindExtraValues, or nextIndexAfterExtra together
 * with extraUpdateAssignments, writes the form back. A per-user permission grid is held in six
 * UserPowerAdapter lists, rebuilt by reloadLists and written to UserPower by onSaved. A device
 * fingerprint can be bound to a user, and the record whose GUID matches the terminal's cached GUID
 * has its admin box disabled and is guarded against edits and deletion.
 */
package acc.db.accapp;

import acc.db.acclib.BranchsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.PriceCostSpinner;
import acc.db.acclib.PrintersEdit;
import acc.db.acclib.StoresEdit;
import acc.db.acclib.UserTypeSpinner;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public class CardUsers extends EditableRecordActivity {
    public TextView macLabel;
    public ImageView macSetButton;
    public ImageView macClearButton;
    /**
     * Bound device fingerprint for this user. The empty string means none is bound, and
     * refreshMacState, checkBeforeSave and resetFields all treat it as the unset state. It is
     * written to the Mac column as-is.
     */
    public String macAddress = "";
    /**
     * Its enabled state doubles as a lock flag. readExtraFields disables it for the terminal's own
     * user record, and validateForSave and showDeleteConfirm read isEnabled to refuse edits and
     * deletes.
     */
    public CheckBox adminCheck;
    public CheckBox customizationCheck;
    public CheckBox patternsOnlyCheck;
    public CheckBox offlineOnlyCheck;
    public ArbDBEditText passwordEdit;
    public ArbDBEditText confirmPasswordEdit;
    public ArbDBEditText addressEdit4;
    public ArbDBEditText maxDiscountEdit;
    public PrintersEdit printersEdit;
    public StoresEdit storesEdit;
    public CostEdit costEdit;
    public BranchsEdit branchsEdit;
    public PriceCostSpinner alertPriceSpinner;
    public PriceCostSpinner banPriceSpinner;
    public UserTypeSpinner userTypeSpinner;
    /**
     * The six permission adapters are rebuilt by reloadLists against currentGuid, and onSaved
     * writes each one's rows. They stay null until the first reloadLists call.
     */
    public UserPowerAdapter cardsAdapter;
    public UserPowerAdapter posPatternsAdapter;
    public UserPowerAdapter billsPatternsAdapter;
    public UserPowerAdapter bondsPatternsAdapter;
    public UserPowerAdapter reportsAdapter;
    public UserPowerAdapter settingsAdapter;


    /**
     * Picks one of three icon states by comparing macAddress with this device's fingerprint. Empty
     * shows the set icon and hides the clear button, a match shows the bound icon, and any other
     * value shows the mismatch icon. The clear button is visible in both non-empty cases.
     */
    public final void refreshMacState() {
        try {
            if (macAddress.equals("")) {
                macSetButton.setImageResource(R.drawable.ic_access_white_32);
                macClearButton.setVisibility(View.GONE);
            } else if (macAddress.equals(LicenseHelper.getFingerprintId(this))) {
                macSetButton.setImageResource(R.drawable.mac_usb_32);
                macClearButton.setVisibility(View.VISIBLE);
            } else {
                macSetButton.setImageResource(R.drawable.mac_no_setting_usb_32);
                macClearButton.setVisibility(View.VISIBLE);
            }

            // The label text is set on every call whatever the state. Any exception is logged
            // under its code rather than thrown.
            macLabel.setText(getLang(R.string.mac_address_usb));
        } catch (Exception e) {
            ArbGlobal.addError("Acc836", e);
        }
    }

    /**
     * Runs local checks before the base validation. An admin cannot stay offline-only, so that box
     * is cleared instead of rejecting the save. The two password fields must then match exactly,
     * untrimmed, so both still holding the load marker passes.
     */
    @Override
    public final boolean validateForSave() {
        if (adminCheck.isChecked() && offlineOnlyCheck.isChecked())
            offlineOnlyCheck.setChecked(false);
        String password = passwordEdit.getStr();
        String confirm = confirmPasswordEdit.getStr();
        if (!confirm.equals(password)) {
            showMes(R.string.password_not_confirmed);
            return false;
        }
        // A disabled admin box marks the terminal's own user record, as set in readExtraFields.
        // That record may be saved only when the cached terminal GUID equals the logged-in user
        // GUID upper-cased; only the user side is upper-cased before the comparison.
        if (!adminCheck.isEnabled()
                && !SettingsStore.cachedTerminalGUID.equals(
                AppContext.userGuid.toUpperCase())) {
            showMes(R.string.cant_edit_POS_user);
            return false;
        }
        return super.validateForSave();
    }

    /**
     * Looks for other Users rows bound to the same MAC before the base checks run. An empty
     * macAddress skips the query entirely, so any number of users may have no binding.
     */
    @Override
    public final boolean checkBeforeSave() throws Exception {
        if (!macAddress.equals("")) {
            // The condition excludes the row being edited (GUID <> currentGuid), so the record
            // never counts against itself.
            String macCondition = " GUID <> '" + currentGuid + "' and Mac = '" + macAddress + "' ";
            int macUsageCount = AppContext.getDb().getCount(tableName, macCondition);
            // When that count is exactly one, the save is refused with mac_in_use and the base
            // check is not reached.
            if (macUsageCount == 1) {
                showMes(R.string.mac_in_use);
                return false;
            }
        }
        return super.checkBeforeSave();
    }

    /**
     * Clears the form for a new record. The base reset is called with true whatever clearExtras
     * holds.
     */
    @Override
    public final void resetFields(boolean clearExtras) {
        super.resetFields(true);
        try {
            passwordEdit.setText("");
            confirmPasswordEdit.setText("");
            addressEdit4.setText("");
            // New users default to a maximum discount rate of 100.
            maxDiscountEdit.setPrice(100.0);
            printersEdit.clear();
            costEdit.clear();
            storesEdit.clear();
            branchsEdit.clear();
            userTypeSpinner.setIndex(0);
            // Index 0 on the two price spinners is stored as -1 by the bind methods.
            alertPriceSpinner.setIndex(0);
            banPriceSpinner.setIndex(0);
            macAddress = "";
            adminCheck.setChecked(false);
            // Re-enables the admin box because readExtraFields may have disabled it for the
            // terminal's own record. Left disabled, validateForSave and showDeleteConfirm would
            // treat the new record as locked.
            adminCheck.setEnabled(true);
            customizationCheck.setChecked(false);
            patternsOnlyCheck.setChecked(false);
            offlineOnlyCheck.setChecked(false);
            // Rebuilds the permission lists, so the adapters take the currentGuid left by the base
            // reset. Then refreshes the MAC icons for the now empty address.
            reloadLists();
            refreshMacState();
        } catch (Exception e) {
            ArbGlobal.addError("Acc191", e);
        }
    }

    /**
     * Binds insert values starting at startIndex + 1, in the same order that beforeLayout
     * registered the extra columns (Address, MaxDiscRate, Password, ... BanPrice). With startIndex
     * 5, the fifteen values go to 6 through 20. The password is trimmed, encrypted and trimmed
     * again before binding.
     */
    @Override
    public final void bindExtraValues(ArbDbStatement statement, int startIndex) {
        int col = startIndex + 1;
        try {
            statement.bindStr(col++, addressEdit4.getStr());
            statement.bindDouble(col++, maxDiscountEdit.getDouble());
            statement.bindStr(col++, ArbSQLGlobal.encrypt(passwordEdit.getStr().trim()).trim());
            statement.bindGuid(col++, printersEdit.getGUID());
            statement.bindGuid(col++, storesEdit.getGUID());
            statement.bindGuid(col++, costEdit.getGUID());
            statement.bindGuid(col++, branchsEdit.getGUID());
            statement.bindStr(col++, macAddress);
            statement.bindBool(col++, adminCheck.isChecked());
            statement.bindBool(col++, customizationCheck.isChecked());
            statement.bindBool(col++, patternsOnlyCheck.isChecked());
            statement.bindBool(col++, offlineOnlyCheck.isChecked());
            statement.bindInt(col++, userTypeSpinner.getIndex());
            // Spinner position 0 is stored as -1
            statement.bindInt(col++, alertPriceSpinner.getIndex() - 1);
            // Same offset as the alert spinner. readExtraFields adds 1 back, so a stored 2 shows
            // as spinner index 3.
            statement.bindInt(col++, banPriceSpinner.getIndex() - 1);
        } catch (Exception e) {
            ArbGlobal.addError("Acc194", e);
        }
    }

    /**
     * Blocks deletion of the terminal's own user record, recognised by the disabled admin box,
     * before the base confirmation dialog is shown.
     */
    @Override
    public final void showDeleteConfirm() {
        if (!adminCheck.isEnabled()) {
            showMes(R.string.cant_delete_POS_user);
            return;
        }
        super.showDeleteConfirm();
    }

    /**
     * Fills the form from the cursor's current row. The column names read here match those
     * registered in beforeLayout.
     */
    @Override
    public final void readExtraFields(ArbDbCursor cursor) throws Exception {
        addressEdit4.setText(cursor.getStr("Address"));
        maxDiscountEdit.setPrice(cursor.getDouble("MaxDiscRate"));
        // The stored password is never shown; this marker means "unchanged"
        passwordEdit.setText("{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}");
        // Both fields get the same marker, so the confirmation check in validateForSave passes
        // when the user leaves the password alone.
        confirmPasswordEdit.setText("{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}");
        printersEdit.setGUID(cursor.getGuid("PrinterGUID"));
        storesEdit.setGUID(cursor.getGuid("StoreGUID"));
        costEdit.setGUID(cursor.getGuid("CostGUID"));
        branchsEdit.setGUID(cursor.getGuid("BranchGUID"));
        macAddress = cursor.getStr("Mac");
        adminCheck.setChecked(cursor.getBool("IsAdmin"));
        customizationCheck.setChecked(cursor.getBool("IsUserCustomization"));
        patternsOnlyCheck.setChecked(cursor.getBool("IsShowPatternsOnly"));
        offlineOnlyCheck.setChecked(cursor.getBool("IsOfflineWorkOnly"));
        userTypeSpinner.setIndex(cursor.getInt("Type"));
        // Stored price indexes are shifted up by one for the spinner, the inverse of the -1
        // applied when binding. A stored -1 becomes index 0.
        alertPriceSpinner.setIndex(cursor.getInt("AlertPrice") + 1);
        banPriceSpinner.setIndex(cursor.getInt("BanPrice") + 1);
        // Disables the admin box when this record's GUID equals the cached terminal GUID. That
        // disabled state is the lock tested on save and delete.
        this.adminCheck.setEnabled(
                !SettingsStore.cachedTerminalGUID.equals(cursor.getGuid("GUID")));
        // Runs after macAddress is set, so the icons reflect the loaded binding.
        refreshMacState();
    }

    /**
     * Inflates the layout before startSetting, because every findViewById call there needs the
     * content view in place.
     */
    @Override
    public final void initLayout() {
        setContentView(R.layout.activity_card_users);
        startSetting();
    }

    /**
     * Binds update values in the order of extraUpdateAssignments and returns the last index used.
     * col is incremented before each bind, so the first value lands at startIndex + 1. With
     * startIndex 3, an unchanged password binds 14 values at 4 through 17 and returns 17. A new
     * password adds one more, binding 4 through 18 and returning 18.
     */
    @Override
    public final int nextIndexAfterExtra(ArbDbStatement statement, int startIndex) {
        int col = startIndex;
        try {
            String passwordValue = passwordEdit.getStr();
            String defaultPasswordMarker = "{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}";
            // Password is bound only when the field differs from the load marker. This test must
            // agree with the same one in extraUpdateAssignments, or every later placeholder would
            // shift by one.
            if (!passwordValue.equals(defaultPasswordMarker)) {
                col++;
                statement.bindStr(col, ArbSQLGlobal.encrypt(passwordEdit.getStr().trim()).trim());
            }
            col++;
            statement.bindStr(col, addressEdit4.getStr());
            col++;
            statement.bindDouble(col, maxDiscountEdit.getDouble());
            col++;
            statement.bindGuid(col, printersEdit.getGUID());
            col++;
            statement.bindGuid(col, storesEdit.getGUID());
            col++;
            statement.bindGuid(col, costEdit.getGUID());
            col++;
            statement.bindGuid(col, branchsEdit.getGUID());
            col++;
            statement.bindStr(col, macAddress);
            col++;
            statement.bindBool(col, adminCheck.isChecked());
            col++;
            statement.bindBool(col, customizationCheck.isChecked());
            col++;
            statement.bindBool(col, patternsOnlyCheck.isChecked());
            col++;
            statement.bindBool(col, offlineOnlyCheck.isChecked());
            col++;
            statement.bindInt(col, userTypeSpinner.getIndex());
            col++;
            statement.bindInt(col, alertPriceSpinner.getIndex() - 1);
            col++;
            statement.bindInt(col, banPriceSpinner.getIndex() - 1);
        } catch (Exception e) {
            // After the error is logged, the index reached so far is still returned.
            ArbGlobal.addError("Acc195", e);
        }
        return col;
    }

    /**
     * Returns the SET-clause tail with one placeholder per value that nextIndexAfterExtra binds.
     * That is fifteen with Password first, or fourteen without it when the field still holds the
     * marker.
     */
    @Override
    public final String extraUpdateAssignments() {
        String defaultPasswordMarker = "{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}";
        return !passwordEdit.getStr().equals(defaultPasswordMarker)
                ? ", Password = ?, Address = ?, MaxDiscRate = ?, PrinterGUID = ?, StoreGUID = ?, CostGUID = ?, BranchGUID = ?, Mac = ?, IsAdmin = ?, IsUserCustomization = ?, IsShowPatternsOnly = ?, IsOfflineWorkOnly = ?, Type = ?, AlertPrice = ?, BanPrice = ? "
                : ", Address = ?, MaxDiscRate = ?, PrinterGUID = ?, StoreGUID = ?, CostGUID = ?, BranchGUID = ?, Mac = ?, IsAdmin = ?, IsUserCustomization = ?, IsShowPatternsOnly = ?, IsOfflineWorkOnly = ?, Type = ?, AlertPrice = ?, BanPrice = ? ";
    }


    /**
     * Replaces all UserPower rows of the saved user. Deleting by ParentGUID first makes each
     * adapter's saveRows write a fresh set instead of adding to old rows. The guid is placed
     * directly in the SQL text. If any step throws, the error is logged and the remaining adapters
     * are not saved.
     */
    @Override
    public final void onSaved(String guid) {
        try {
            String deleteSql = "delete from UserPower where ParentGUID = '" + guid + "'";
            AppContext.getDb().execSQL(deleteSql);
            this.posPatternsAdapter.saveRows(guid);
            this.cardsAdapter.saveRows(guid);
            this.billsPatternsAdapter.saveRows(guid);
            this.bondsPatternsAdapter.saveRows(guid);
            this.reportsAdapter.saveRows(guid);
            this.settingsAdapter.saveRows(guid);
        } catch (Exception e) {
            ArbGlobal.addError("Acc198", e);
        }
    }

    /**
     * Registers the fifteen extra Users columns. bindExtraValues binds in exactly this order, so
     * adding or moving a column here needs the same change there, in readExtraFields, and in
     * nextIndexAfterExtra with extraUpdateAssignments.
     */
    @Override
    public final void beforeLayout() {
        this.addExtraField("Address");
        this.addExtraField("MaxDiscRate");
        this.addExtraField("Password");
        this.addExtraField("PrinterGUID");
        this.addExtraField("StoreGUID");
        this.addExtraField("CostGUID");
        this.addExtraField("BranchGUID");
        this.addExtraField("Mac");
        this.addExtraField("IsAdmin");
        this.addExtraField("IsUserCustomization");
        this.addExtraField("IsShowPatternsOnly");
        this.addExtraField("IsOfflineWorkOnly");
        this.addExtraField("Type");
        this.addExtraField("AlertPrice");
        this.addExtraField("BanPrice");
    }

    /**
     * Configures the base-class settings (table, title, numbering, permissions, linked tables),
     * wires every view and builds the tabs. All of this happens before super.startSetting is
     * called at the end.
     */
    @Override
    public final void startSetting() {
        UserTypeSpinner spinner;
        showSecondGroup = false;
        hasOrdColumn = true;
        titleText = getLang(R.string.title_users);
        tableName = "Users";
        loadPermissions("card_users", false, false);
        addLinkedTable("Bills");
        addLinkedTable("Pos");
        addLinkedTable("Bonds");
        addLinkedTable("EntryBonds");
        numberColumn = "Number";
        macLabel = (TextView) this.findViewById(R.id.label_mac_address);
        this.macSetButton = (ImageView) this.findViewById(R.id.button_set_mac);
        // Both MAC buttons share one listener class, told apart by the second argument: 0 for the
        // set button, 1 for the clear button.
        this.macSetButton.setOnClickListener(new CardUsersClickListener(this, 0));
        this.macClearButton = (ImageView) this.findViewById(R.id.button_clear_mac);
        this.macClearButton.setOnClickListener(new CardUsersClickListener(this, 1));
        this.passwordEdit = (ArbDBEditText) this.findViewById(R.id.pass_edit);
        this.confirmPasswordEdit = (ArbDBEditText) this.findViewById(R.id.repass_edit);
        this.addressEdit4 = (ArbDBEditText) this.findViewById(R.id.address_edit);
        this.maxDiscountEdit = (ArbDBEditText) this.findViewById(R.id.max_discount_edit);
        this.adminCheck = (CheckBox) this.findViewById(R.id.check_admin);
        this.customizationCheck = (CheckBox) this.findViewById(R.id.check_customization);
        this.patternsOnlyCheck = (CheckBox) this.findViewById(R.id.check_show_patterns);
        this.offlineOnlyCheck = (CheckBox) this.findViewById(R.id.check_offline_only);
        this.alertPriceSpinner = (PriceCostSpinner) this.findViewById(R.id.alert_price_spin);
        this.banPriceSpinner = (PriceCostSpinner) this.findViewById(R.id.ban_price_spin);
        this.userTypeSpinner = (UserTypeSpinner) this.findViewById(R.id.user_type_spin);
        spinner = this.userTypeSpinner;
        try {
            // Fills the user type spinner from LabelIdTables. A failure is logged, and setup
            // continues with the remaining views.
            spinner.setSimpleItems(this, null, LabelIdTables.labelIdsAj);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }
        this.branchsEdit = (BranchsEdit) this.findViewById(R.id.store_branchs);
        // Each picker gets its label view assigned before its load or configure call.
        this.branchsEdit.labelView = (TextView) this.findViewById(R.id.store_branchs_label);
        this.branchsEdit.loadBranches(this);
        this.printersEdit = (PrintersEdit) this.findViewById(R.id.default_printer);
        this.printersEdit.labelView = (TextView) this.findViewById(R.id.default_printer_label);
        this.printersEdit.configure(this);
        this.storesEdit = (StoresEdit) this.findViewById(R.id.store_products);
        this.storesEdit.labelView = (TextView) this.findViewById(R.id.store_products_label);
        this.storesEdit.configure(this);
        this.costEdit = (CostEdit) this.findViewById(R.id.store_cost);
        this.costEdit.labelView = (TextView) this.findViewById(R.id.store_cost_label);
        this.costEdit.loadCosts(this);
        this.alertPriceSpinner.loadPriceCosts(this);
        this.banPriceSpinner.loadPriceCosts(this);
        // The user type row is made visible only when business mode is enabled; otherwise it keeps
        // its layout visibility.
        if (SettingsStore.isBusinessEnabled()) this.findViewById(R.id.layout_user_type).setVisibility(View.VISIBLE);
        // Billing modes 4 and 13 hide the printer and default store rows. The same two modes also
        // drop the general settings tab below.
        if (AccountUtils.billingMode == 4 || AccountUtils.billingMode == 13) {
            findViewById(R.id.layout_print).setVisibility(View.GONE);
            findViewById(R.id.layout_default_store).setVisibility(View.GONE);
        }
        try {
            // setup must run before any tab is added. Each tab spec is created every time but
            // added only for the billing modes listed. POS patterns are added for 1 and 11. Cards
            // and reports are added for 1, 11, 12 and 15. Bill and bond patterns are added for 1,
            // 12 and 15. General settings are added for every mode except 4 and 13. The main tab
            // is always added.
            TabHost tabHost = (TabHost) this.findViewById(R.id.Tabhost);
            tabHost.setup();
            TabHost.TabSpec mainTab = tabHost.newTabSpec("tabMain");
            mainTab.setIndicator(getLang(R.string.main));
            mainTab.setContent(R.id.scroll_main);
            tabHost.addTab(mainTab);
            TabHost.TabSpec posPatternsTab = tabHost.newTabSpec("tabPOS");
            posPatternsTab.setIndicator(getLang(R.string.pos_patterns));
            posPatternsTab.setContent(R.id.scroll_pos_billings);
            if (AccountUtils.billingMode == 1 || AccountUtils.billingMode == 11) {
                tabHost.addTab(posPatternsTab);
            }
            TabHost.TabSpec cardsTab = tabHost.newTabSpec("tabCards");
            cardsTab.setIndicator(getLang(R.string.title_cards));
            cardsTab.setContent(R.id.scroll_cards);
            if (AccountUtils.billingMode == 1 || AccountUtils.billingMode == 12 || AccountUtils.billingMode == 15 || AccountUtils.billingMode == 11) {
                tabHost.addTab(cardsTab);
            }
            TabHost.TabSpec billPatternsTab = tabHost.newTabSpec("tabBills");
            billPatternsTab.setIndicator(getLang(R.string.bills_patterns));
            billPatternsTab.setContent(R.id.scroll_bills_billings);
            if (AccountUtils.billingMode == 1 || AccountUtils.billingMode == 12 || AccountUtils.billingMode == 15) {
                tabHost.addTab(billPatternsTab);
            }
            TabHost.TabSpec bondPatternsTab = tabHost.newTabSpec("tabBonds");
            bondPatternsTab.setIndicator(getLang(R.string.bond_patterns));
            bondPatternsTab.setContent(R.id.scroll_bonds_billings);
            if (AccountUtils.billingMode == 1 || AccountUtils.billingMode == 12 || AccountUtils.billingMode == 15) {
                tabHost.addTab(bondPatternsTab);
            }

            TabHost.TabSpec reportsTab = tabHost.newTabSpec("tabReports");
            reportsTab.setIndicator(getLang(R.string.reports_));
            reportsTab.setContent(R.id.scroll_reports);
            if (AccountUtils.billingMode == 1 || AccountUtils.billingMode == 12 || AccountUtils.billingMode == 15 || AccountUtils.billingMode == 11) {
                tabHost.addTab(reportsTab);
            }
            TabHost.TabSpec settingsTab = tabHost.newTabSpec("tabGeneral");
            settingsTab.setIndicator(getLang(R.string.general_settings));
            settingsTab.setContent(R.id.scroll_general_settings);
            if (AccountUtils.billingMode != 13 && AccountUtils.billingMode != 4) {
                tabHost.addTab(settingsTab);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc196", e);
        }
        // On an MSSQL connection a no_trial_version message dialog is shown, and setup still
        // continues.
        if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            this.showMesDialog(R.string.no_trial_version);
        }
        super.startSetting();
        // The label's gravity is set only after the base setup has run.
        macLabel.setGravity(android.view.Gravity.CENTER);
    }

    /**
     * Builds the bill permission list from three queries appended in order: BillsPatterns rows
     * with nonzero Type, then AssemblePatterns, then TransferPatterns. Each query takes only rows
     * with IsView = 1.
     */
    public final void loadBillPatterns() {
        try {
            String billPatternsQuery;
            ArbDbCursor report1 = null;
            ArbDbCursor billPatterns = null;
            ArbDbCursor assemblePatterns = null;
            ListView listView;

            // Outside these modes assemble and transfer patterns are not listed
            String billPatternsFilter = "";
            int mode = AccountUtils.billingMode;
            // Outside modes 1, 12 and 15, the filter adds an always-false condition. The second
            // and third queries then return no rows, while the first still does.
            if (mode != 1 && mode != 12 && mode != 15) {
                billPatternsFilter = " and (1=2) ";
            }

            billPatternsQuery = " select GUID, " + AppContext.getNameField()
                    + " as Name from BillsPatterns  where IsView = 1 and Type <> 0  order by Type, Ord ";
            String assemblePatternsQuery = " select GUID, " + AppContext.getNameField()
                    + " as Name from AssemblePatterns  where IsView = 1 " + billPatternsFilter + " order by Ord ";
            String report1Query = " select GUID, " + AppContext.getNameField() + " as Name from TransferPatterns  where IsView = 1 " + billPatternsFilter + " order by Ord ";
            try {
                billPatterns = AppContext.getDb().rawQuery(billPatternsQuery);
                assemblePatterns = AppContext.getDb().rawQuery(assemblePatternsQuery);
                report1 = AppContext.getDb().rawQuery(report1Query);
                int arrayPos = -1;
                // The arrays are sized to the total row count and filled through one running index
                // that starts at -1 and is incremented before each write. With 3 bill, 2 assemble
                // and 1 transfer rows, the entries land at 0 to 2, then 3 and 4, then 5.
                int size = billPatterns.getCountRow() + assemblePatterns.getCountRow() + report1.getCountRow();
                final String[] billNames = new String[size];
                final String[] billGuids = new String[size];
                billPatterns.moveToFirst();
                while (!billPatterns.isAfterLast()) {
                    arrayPos++;
                    billGuids[arrayPos] = billPatterns.getGuid("GUID");
                    billNames[arrayPos] = billPatterns.getStr("Name");
                    billPatterns.moveToNext();
                }

                assemblePatterns.moveToFirst();
                while (!assemblePatterns.isAfterLast()) {
                    arrayPos++;
                    billGuids[arrayPos] = assemblePatterns.getGuid("GUID");
                    billNames[arrayPos] = assemblePatterns.getStr("Name");
                    assemblePatterns.moveToNext();
                }

                report1.moveToFirst();
                while (!report1.isAfterLast()) {
                    arrayPos++;
                    billGuids[arrayPos] = report1.getGuid("GUID");
                    billNames[arrayPos] = report1.getStr("Name");
                    report1.moveToNext();
                }

                listView = this.findViewById(R.id.list_bills_billings);
                // The adapter receives currentGuid as it stands when this method runs.
                this.billsPatternsAdapter = new UserPowerAdapter(this, currentGuid, billNames, billGuids, null, true);
                listView.setAdapter(this.billsPatternsAdapter);

            } finally {
                if (report1 != null) {
                    report1.close();
                }

                if (assemblePatterns != null) {
                    assemblePatterns.close();
                }

                if (billPatterns != null) {
                    billPatterns.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc201", e);
        }
    }

    /**
     * After the base class loads the record, posts a UiTaskRunnable with code 1 to the UI thread.
     */
    @Override
    public final void loadRecordById(int i, String guid) {
        super.loadRecordById(i, guid);
        runOnUiThread(new UiTaskRunnable(this, 1));
    }

    /**
     * Builds the bond permission list. Two fixed entries, entry_bonds and entry_open_bond, sit at
     * positions 0 and 1, followed by every visible BondsPatterns row ordered by Type then Ord.
     */
    public final void loadBondPatterns() {
        try {
            String bondPatternsQuery = " select GUID, " + AppContext.getNameField()
                    + " as Name from BondsPatterns  where IsView = 1  order by Type, Ord ";
            ArbDbCursor patternsCursor = null;
            try {
                patternsCursor = AppContext.getDb().rawQuery(bondPatternsQuery);
                // Two extra slots hold the fixed entries. arrayIndex starts at 1 and is
                // incremented before each write, so the first cursor row lands at 2. With 4
                // pattern rows, the arrays hold 6 entries.
                int size = patternsCursor.getCountRow() + 2;
                final String[] patternGuids = new String[size];
                final String[] patternNames = new String[size];
                int arrayIndex = 1;
                patternGuids[0] = "entry_bonds";
                patternNames[0] = this.getLang(R.string.title_entry_bonds);
                patternGuids[1] = "entry_open_bond";
                patternNames[1] = this.getLang(R.string.title_entry_open_bond);
                for (patternsCursor.moveToFirst(); !patternsCursor.isAfterLast(); patternsCursor.moveToNext()) {
                    ++arrayIndex;
                    patternGuids[arrayIndex] = patternsCursor.getGuid("GUID");
                    patternNames[arrayIndex] = patternsCursor.getStr("Name");
                }

                ListView listView = (ListView) this.findViewById(R.id.list_bonds_billings);
                this.bondsPatternsAdapter = new UserPowerAdapter(this, currentGuid, patternNames, patternGuids, null, true);
                listView.setAdapter(this.bondsPatternsAdapter);
            } catch (Throwable e) {
                if (patternsCursor != null) {
                    patternsCursor.close();
                }

                throw e;
            }

            patternsCursor.close();
        } catch (Exception e) {
            ArbGlobal.addError("Acc202", e);
        }

    }

    /**
     * The key array and the localized name array are parallel: position i of each describes the
     * same card. Any entry added to one must be added to the other at the same position.
     */
    public final void loadCardList() {
        try {
            String[] cardGuids = new String[]{"chart_accounts", "chart_materials",
                    "list_materials", "inventory_store", "card_accounts",
                    "card_customers", "card_waiters", "card_tables", "card_showrooms",
                    "card_parts", "card_groups", "card_materials", "card_stores",
                    "card_taxes", "card_prices", "card_branchs", "card_printers",
                    "card_notes", "card_notes_cancel", "card_appointments", "card_type_appointments",
                    "smart_materials", "barcode_printer", "cost_center_card",
                    "card_currencies", "exchange_currencies", "offers_materials", "card_users", "bills_patterns"};
            String[] cardNames = new String[]{this.getLang(R.string.title_chart_accounts),
                    this.getLang(R.string.title_chart_materials),
                    this.getLang(R.string.title_materials_movements),
                    this.getLang(R.string.title_inventory_store),
                    this.getLang(R.string.title_card_accounts), this.getLang(R.string.title_card_customers),
                    this.getLang(R.string.title_card_waiters),
                    this.getLang(R.string.title_card_tables),
                    this.getLang(R.string.title_card_showrooms),
                    this.getLang(R.string.title_card_parts),
                    this.getLang(R.string.title_card_groups),
                    this.getLang(R.string.title_card_materials),
                    this.getLang(R.string.title_card_stores),
                    this.getLang(R.string.title_card_taxes),
                    this.getLang(R.string.title_card_prices),
                    this.getLang(R.string.title_card_branchs),
                    this.getLang(R.string.title_card_printers), this.getLang(R.string.title_card_notes),
                    this.getLang(R.string.title_types_notes),
                    this.getLang(R.string.title_card_appointments),
                    this.getLang(R.string.title_type_appointments),
                    this.getLang(R.string.title_smart_search_materials),
                    this.getLang(R.string.barcode_printer),
                    this.getLang(R.string.title_cost_center_card),
                    this.getLang(R.string.title_card_currencies),
                    this.getLang(R.string.title_exchange_currencies),
                    this.getLang(R.string.title_special_offers),
                    this.getLang(R.string.title_users), this.getLang(R.string.title_bills_patterns)};
            // Optional cards are appended in matching triples to both arrays. With both settings
            // on, the 29 base entries grow to 35.
            if (SettingsStore.isSingleUserMode()) {
                cardGuids = arr(cardGuids, new String[]{"card_employees", "card_salary_system", "card_permanences"});
                cardNames = arr(cardNames, new String[]{this.getLang(R.string.title_card_employee),
                        this.getLang(R.string.title_card_salary_systems),
                        this.getLang(R.string.title_permanence)});
            }
            if (SettingsStore.isDeliveryEnabled()) {
                cardGuids = arr(cardGuids, new String[]{"reviews", "revisions_report", "card_patients"});
                cardNames = arr(cardNames, new String[]{this.getLang(R.string.review_receipts),
                        this.getLang(R.string.title_revisions_report),
                        this.getLang(R.string.title_card_patients)});
            }
            ListView listView = (ListView) this.findViewById(R.id.list_cards);
            this.cardsAdapter = new UserPowerAdapter(this, currentGuid, cardNames, cardGuids, null, true);
            listView.setAdapter(this.cardsAdapter);
        } catch (Exception e) {
            ArbGlobal.addError("Acc199", e);
        }

    }

    /**
     * Concatenates two arrays into a new one, arr1 first. A null arr1 returns arr2 itself rather
     * than a copy. arr2 must be non-null when arr1 is not, since its length is read. For lengths 2
     * and 3, the result has 5 slots, with arr2 starting at index 2.
     */
    public static String[] arr(String[] arr1, String[] arr2) {
        String[] result;
        if (arr1 == null) {
            result = arr2;
        } else {
            result = new String[arr1.length + arr2.length];

            for (int i = 0; i < arr1.length; ++i) {
                result[i] = arr1[i];
            }
            for (int i = 0; i < arr2.length; ++i) {
                result[arr1.length + i] = arr2[i];
            }
        }
        return result;
    }

    // Appends value count times to arr1
    public static String[] appendRepeated(String[] arr1, String value, int count) {
        // A zero count returns the same array without copying. A negative count fails when the
        // array is allocated.
        if (count == 0) {
            return arr1;
        }
        String[] repeated = new String[count];
        for (int i = 0; i < count; i++) {
            repeated[i] = value;
        }
        return arr(arr1, repeated);
    }

    /**
     * Builds the general settings permission list from parallel key and name arrays of 18 entries.
     * One entry is appended in single-user mode, and three more when activation is locked.
     */
    public final void loadSettingList() {
        try {
            String[] guids = new String[]{"confidentiality", "sync", "setting", "merger_and_send_billing", "merger_and_send_user_billing", "appointments",
                    "state_table", "customer_screen", "search_window", "allow_price_change",
                    "show_cost_prices_materials", "balances_screen", "allow_discount",
                    "allow_extra", "allow_futures", "allow_sale_none_material",
                    "purchas_zero_price", "sales_zero_price"};
            String[] names = new String[]{this.getLang(R.string.confidentiality),
                    this.getLang(R.string.title_synchronization),
                    getLang(R.string.settings_), this.getLang(R.string.merger_and_send_billing),
                    this.getLang(R.string.merger_and_send_user_billing),
                    this.getLang(R.string.title_appointments),
                    this.getLang(R.string.state_table), this.getLang(R.string.customer_screen),
                    this.getLang(R.string.search_window), this.getLang(R.string.allow_price_change),
                    this.getLang(R.string.show_cost_prices_materials),
                    this.getLang(R.string.balances_screen),
                    this.getLang(R.string.allow_discount), this.getLang(R.string.allow_extra),
                    this.getLang(R.string.allow_futures),
                    this.getLang(R.string.allow_zero_profit),
                    this.getLang(R.string.allow_price_change_purchases),
                    this.getLang(R.string.allow_price_change_sales)};
            if (SettingsStore.isSingleUserMode()) {
                guids = arr(guids, new String[]{"employee_permanence"});
                names = arr(names, new String[]{this.getLang(R.string.title_employee_permanence)});
            }
            if (LicenseHelper.isActivationLocked()) {
                guids = arr(guids, new String[]{"activation_options", "activation_report", "activation_movement_report"});
                names = arr(names, new String[]{this.getLang(R.string.title_activation_options),
                        this.getLang(R.string.title_activation_report),
                        this.getLang(R.string.title_activation_movement_report)});
            }
            ListView listView = (ListView) this.findViewById(R.id.list_general_settings);
            this.settingsAdapter = new UserPowerAdapter(this, currentGuid, names, guids, null, false);
            listView.setAdapter(this.settingsAdapter);
        } catch (Exception e) {
            ArbGlobal.addError("Acc833", e);
        }

    }

    /**
     * Builds the POS permission list from visible PosPatterns rows followed by visible
     * PosBondsPatterns rows, each ordered by Type then Ord.
     */
    public final void loadPosPatterns() {
        try {
            ArbDbCursor posBillings = null;
            ArbDbCursor posBondsBillings = null;
            ListView dataList;
            String posBillingsQuery = " select GUID, " + AppContext.getNameField()
                    + " as Name from PosPatterns  where IsView = 1  order by Type, Ord ";
            String posBondsBillingsQuery = " select GUID, " + AppContext.getNameField()
                    + " as Name from PosBondsPatterns  where IsView = 1  order by Type, Ord ";
            try {
                posBillings = AppContext.getDb().rawQuery(posBillingsQuery);
                posBondsBillings = AppContext.getDb().rawQuery(posBondsBillingsQuery);
                int position = -1;
                // The arrays are sized to both row counts together. position starts at -1 and is
                // incremented before each write, so with 2 and 3 rows the bond patterns occupy 2
                // to 4.
                int size = posBillings.getCountRow() + posBondsBillings.getCountRow();
                final String[] rowNames = new String[size];
                final String[] rowGuids = new String[size];
                posBillings.moveToFirst();
                while (!posBillings.isAfterLast()) {
                    position++;
                    rowGuids[position] = posBillings.getGuid("GUID");
                    rowNames[position] = posBillings.getStr("Name");
                    posBillings.moveToNext();
                }

                posBondsBillings.moveToFirst();
                while (!posBondsBillings.isAfterLast()) {
                    position++;
                    rowGuids[position] = posBondsBillings.getGuid("GUID");
                    rowNames[position] = posBondsBillings.getStr("Name");
                    posBondsBillings.moveToNext();
                }
                dataList = this.findViewById(R.id.list_pos_billings);
                this.posPatternsAdapter = new UserPowerAdapter(this, currentGuid, rowNames, rowGuids, null, true);
                dataList.setAdapter(this.posPatternsAdapter);

            } finally {
                if (posBondsBillings != null) {
                    posBondsBillings.close();
                }
                if (posBillings != null) {
                    posBillings.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc201", e);
        }
    }

    /**
     * Builds the report permission list from three parallel arrays: keys, names and a group label
     * per entry. Each appendRepeated count equals the number of keys added in its block (9, 17 and
     * 1), which keeps all three arrays the same length. In billing mode 1 both larger blocks
     * apply, giving 27 entries, plus one in single-user mode.
     */
    public final void loadReportList() {
        try {
            // The report_graph entry is present in every mode.
            String[] guids = new String[]{"report_graph"};
            String[] names = new String[]{getLang(R.string.report_notes)};
            String[] groups = new String[]{getLang(R.string.notes)};
            if (AccountUtils.billingMode == 1 || AccountUtils.billingMode == 11) {
                guids = arr(guids, new String[]{"sales_report", "materials_report", "bills_report", "users_report",
                        "bond_report", "bond_movement_report_pos", "tax_pos_report",
                        "recycle_bin_pos_report", "allow_cancel_order"});
                names = arr(names, new String[]{this.getLang(R.string.title_sales_report),
                        this.getLang(R.string.title_materials_report),
                        this.getLang(R.string.title_bills_report),
                        this.getLang(R.string.title_users_report),
                        this.getLang(R.string.title_bond_report),
                        this.getLang(R.string.report_bond_movement),
                        this.getLang(R.string.title_tax_pos_report),
                        this.getLang(R.string.report_recycle_bin),
                        this.getLang(R.string.allow_cancel_order)});
                groups = appendRepeated(groups, this.getLang(R.string.pos_patterns), 9);
            }
            if (AccountUtils.billingMode == 1 || AccountUtils.billingMode == 12 || AccountUtils.billingMode == 15) {
                guids = arr(guids, new String[]{"account_statement", "balances_customers", "daily_movement_report", "article_movement_report",
                        "materials_inventory_report", "materials_profits_report", "movements_summary_report",
                        "bills_profits_report", "sales_bill_report",
                        "tax_bill_report", "report_ledger", "bond_movement_report_acc", "tax_bond_report",
                        "trial_balance", "final_accounts", "record_usage_status", "recycle_bin_report"});
                names = arr(names, new String[]{getLang(R.string.account_statement),
                        getLang(R.string.report_balances_customer_suppliers),
                        getLang(R.string.report_daily_movement),
                        getLang(R.string.report_article_movement),
                        getLang(R.string.report_materials_warehouse),
                        getLang(R.string.report_materials_profits),
                        getLang(R.string.report_movements_summery),
                        getLang(R.string.report_bills_profits), getLang(R.string.sales_bills),
                        getLang(R.string.tax_report), getLang(R.string.report_ledger),
                        getLang(R.string.report_bond_movement), getLang(R.string.report_tax),
                        getLang(R.string.report_trial_balance),
                        getLang(R.string.report_final_accounts),
                        getLang(R.string.report_record_usage_status),
                        getLang(R.string.report_recycle_bin)});
                groups = appendRepeated(groups, getLang(R.string.notes), 17);
            }
            if (SettingsStore.isSingleUserMode()) {
                guids = arr(guids, new String[]{"permanence_report"});
                names = arr(names, new String[]{this.getLang(R.string.title_permanence_report)});
                groups = appendRepeated(groups, this.getLang(R.string.activation_options), 1);
            }
            ListView listView = (ListView) this.findViewById(R.id.list_reports);
            this.reportsAdapter = new UserPowerAdapter(this, currentGuid, names, guids, groups, false);
            listView.setAdapter(this.reportsAdapter);
        } catch (Exception e) {
            ArbGlobal.addError("Acc203", e);
        }
    }

    /**
     * Rebuilds all six permission adapters in turn against the current record GUID. Each loader
     * catches and logs its own exceptions, so an exception in one list does not stop the later
     * ones.
     */
    public final void reloadLists() {
        try {
            this.loadCardList();
            this.loadPosPatterns();
            this.loadBillPatterns();
            this.loadBondPatterns();
            this.loadReportList();
            this.loadSettingList();
        } catch (Exception e) {
            ArbGlobal.addError("Acc197", e);
        }
    }
}
