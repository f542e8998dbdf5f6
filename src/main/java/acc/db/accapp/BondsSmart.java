/*
 * Runs a single-line voucher screen: a main account, a face account, an amount in a chosen
 * currency, and optional VAT and cost center, saved as a Bonds row plus a journal entry. onCreate
 * reads the pattern's BondsPatterns row into settings, then startSetting binds the editors and the
 * paging filters before the text watchers are attached. Saving goes through validateForSave, then
 * onSaveNew inserts or saveRecord updates the Bonds header, and both call saveJournalEntry, which
 * posts the amount and VAT through journalWriter. For loading, loadRecordById rebuilds a BondRow
 * from the stored journal lines and hands it to the UI thread, and applyRecord copies such a row
 * onto the form. defaultCustomerGuid carries the entry GUID between clearForm, setEntryInfo,
 * onSaveNew, saveJournalEntry and clickOrigin.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The overrides below plug into BillEditActivity. tableName, secondaryFilter, extraFilter and the
 * other flags set in startSetting are fields of that base class, not of this one.
 */
public class BondsSmart extends BillEditActivity {
    public CalendarEdit dateEdit;
    public ArbDbEditButton numberEditButton;
    public AccountsEdit accountEdit;
    public AccountsEdit faceAccountEdit;
    public ArbDBEditText amountEdit3;
    public CurrencySpinner currencySpinner;
    public ArbDBEditText vatValueEdit;
    public ArbDBEditText vatRateEdit;
    public ArbDBEditTotal currencyValueTotal;
    public ArbDBEditTotal grandTotal;
    public ArbDBEditTotal netTotal;
    public ArbDBEditTotal vatTotal;
    public ArbDbButton entryButton;
    public CostEdit costCenterEdit;
    /**
     * Set in onCreate when the pattern's default face account has child accounts. startSetting
     * then limits the face account list to those children, and clearForm stops presetting the face
     * account.
     */
    public boolean hasChildAccounts = false;
    /**
     * Held false while reloadData or applyRecord writes the VAT fields and set back to true
     * afterwards. onCreate sets it to true once the text watchers are attached.
     */
    public boolean suppressRecalc = false;
    /**
     * One writer is reused for every save, and saveJournalEntry binds it again each time before
     * filling and posting rows.
     */
    public final JournalEntryAdapter journalWriter = new JournalEntryAdapter();
    /**
     * Spinner index of the selected currency, captured in startSetting, applyRecord and
     * loadRecordById. It stays -1 until the first capture.
     */
    public int currencyIndex = -1;
    public static final int DEFAULT_MODE = 0;

    /**
     * Copies a loaded BondRow onto the form. The currency is selected before its rate is shown,
     * and changeBalance runs for the main account before the amount is filled. reloadData then
     * recomputes the totals from the filled fields, and refreshView updates the screen. Any
     * failure is logged under Acc819 and can leave the form partly filled.
     */
    public static void applyRecord(final BondsSmart smart, final BondRow row) {
        try {
            smart.dateEdit.setDate(row.date);
            smart.accountEdit.setGUID(row.accountGuid);
            smart.notesEdit.setText(row.notes);
            smart.numberEditButton.setText(row.numberRegester);
            smart.currencySpinner.setGUID(row.currencyGuid);
            smart.currencyIndex = smart.currencySpinner.getIndex();
            smart.currencyValueTotal.setPrice(row.currencyVal);
            smart.changeBalance(row.accountGuid);
            // row.amount was already divided by the rate in loadRecordById, so it is shown as is.
            smart.amountEdit3.setPrice(row.amount);
            smart.faceAccountEdit.setGUID(row.faceAccountGuid);
            smart.costCenterEdit.setGUID(row.costGuid);
            // suppressRecalc goes false around the two VAT writes and back to true before
            // reloadData, which toggles it again itself.
            smart.suppressRecalc = false;
            smart.vatRateEdit.setPrice(row.vatRate);
            smart.vatValueEdit.setPrice(row.vatValue);
            smart.suppressRecalc = true;
            smart.reloadData();
            smart.refreshView();
        } catch (final Exception e) {
            ArbGlobal.addError("Acc819", e);
        }
    }

    /**
     * Builds the print header: the pattern name becomes the title and the face account name the
     * subtitle.
     */
    public static PrintOptions buildAccountInfo(final BondsSmart smart) {
        final PrintOptions info = new PrintOptions(0);
        info.title = smart.settings.name;
        info.subtitle = smart.faceAccountEdit.getName();
        return info;
    }

    @Override
    public final boolean validateForSave() {
        try {
            final String mainAccountGuid = accountEdit.getGUID();
            final String secondaryGuid = faceAccountEdit.getGUID();
            final double amount = amountEdit3.getDouble();

            if (mainAccountGuid.equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.invalid_date);
                return false;
            }
            if (secondaryGuid.equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.invalid_date);
                return false;
            }
            if (!isDateInRange(dateEdit.getDateNoTime())) {
                return false;
            }
            // The GUIDs are upper-cased before comparing, so the same account written in a
            // different letter case is still refused.
            if (secondaryGuid.toUpperCase().equals(mainAccountGuid.toUpperCase())) {
                AppContext.showMessage(R.string.invalid_date);
                return false;
            }
            if (amount == 0.0) {
                AppContext.showMessage(R.string.invalid_number);
                return false;
            }
            return super.validateForSave();
        } catch (final Exception e) {
            ArbGlobal.addError("Acc568", e);
            return false;
        }
    }

    @Override
    public final boolean saveRecord(final boolean isPrintAndSave, final boolean isDraft) throws Exception {
        super.saveRecord(isPrintAndSave, isDraft);
        final String date = dateEdit.getDate();
        final String dateTime = dateEdit.getDateTime();
        final String accountBondGuid = defaultAccountGuid;
        final String notes = notesEdit.getStr();
        final String accountGuid = accountEdit.getGUID();
        final String secondaryGuid = faceAccountEdit.getGUID();
        final String numberRegester = numberEditButton.getStr();
        final double amount = amountEdit3.getDouble();

        final ArbDbStatement stmt = AppContext.getDb().compileStatement(" update Bonds set " +
                " Date = ?, DateTime = ?, BondsPatternsGUID = ?, Notes = ?" +
                " , AccountGUID = ?, CurrencyGUID = ?, CurrencyVal = ?" +
                ", NumberRegester = ?, DeviceSave = ?, DeviceID = ?, SecurityID = ?, IsOffline = ?, ModifiedDate = ?, UserGUID = ? " +
                " where GUID = ? ");

        stmt.bindDate(1, date);
        stmt.bindDateTime(2, dateTime);
        stmt.bindGuid(3, accountBondGuid);
        stmt.bindStr(4, notes);
        stmt.bindGuid(5, accountGuid);
        stmt.bindGuid(6, getCurrencyGuid());
        stmt.bindDouble(7, getCurrencyRate());
        stmt.bindStr(8, numberRegester);
        stmt.bindInt(9, AppContext.getDeviceSave());
        stmt.bindInt(10, SettingsStore.activityID);
        stmt.bindInt(11, securityId);
        stmt.bindBool(12, AppContext.isOffline);
        stmt.bindDateTime(13, AppContext.getDateTimeNow());
        stmt.bindGuid(14, AppContext.userGuid);
        stmt.bindGuid(15, currentGuid);
        stmt.executeUpdate();
        // The journal entry is written after the header update and is keyed by the same bond GUID.
        saveJournalEntry(currentGuid);
        insertUserStatus(currentPosition, currentGuid, 1, amount, 0);
        this.runOnUiThread(new SmartRefresher(this, 1));
        this.showMes(R.string.updated);
        return true;
    }

    @Override
    public final boolean onSaveNew(final boolean isPrintAndSave, final boolean isDraft) throws Exception {
        super.onSaveNew(isPrintAndSave, isDraft);
        int balanceIndex;
        // The new number is one more than the largest number already used for this pattern,
        // because secondaryFilter limits the lookup to the current BondsPatternsGUID.
        balanceIndex = AppContext.getMaxNumber(this.tableName, this.secondaryFilter) + 1;

        final String date = dateEdit.getDate();
        final String dateTime = dateEdit.getDateTime();
        final String newGuid = ArbSQLGlobal.newGuid();
        final String accountBondGuid = defaultAccountGuid;
        final String notes = notesEdit.getStr();
        final String accountGuid = accountEdit.getGUID();
        final double amount = amountEdit3.getDouble();
        final String numberRegester = numberEditButton.getStr();
        if (defaultCustomerGuid.equals("00000000-0000-0000-0000-000000000000")) {
            defaultCustomerGuid = ArbSQLGlobal.newGuid();
        }
        final ArbDbStatement stmt = AppContext.getDb().compileStatement(" insert into Bonds " +
                " (Number, GUID, Date, DateTime, BondsPatternsGUID, Notes, AccountGUID, CurrencyGUID, CurrencyVal" +
                ", NumberRegester, DeviceSave, DeviceID, SecurityID, IsOffline, EntryGUID, ModifiedDate, UserGUID) " +
                " values " +
                " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        // Example: with bonds numbered 1 to 7 in this pattern, balanceIndex is 8 and is bound to
        // the Number column.
        final int col = 1;
        stmt.bindInt(col, balanceIndex);
        stmt.bindGuid(2, newGuid);
        stmt.bindDate(3, date);
        stmt.bindDateTime(4, dateTime);
        stmt.bindGuid(5, accountBondGuid);
        stmt.bindStr(6, notes);
        stmt.bindGuid(7, accountGuid);
        stmt.bindGuid(8, getCurrencyGuid());
        stmt.bindDouble(9, getCurrencyRate());
        stmt.bindStr(10, numberRegester);
        stmt.bindInt(11, AppContext.getDeviceSave());
        stmt.bindInt(12, SettingsStore.activityID);
        stmt.bindInt(13, securityId);
        stmt.bindBool(14, AppContext.isOffline);
        stmt.bindGuid(15, defaultCustomerGuid);
        stmt.bindDateTime(16, AppContext.getDateTimeNow());
        stmt.bindGuid(17, AppContext.userGuid);
        stmt.executeInsert();
        saveJournalEntry(newGuid);
        AppContext.showMessage(R.string.saved);
        // When printing a non-draft right after saving, currentGuid and currentPosition keep their
        // earlier values; in every other case the form moves to the new bond.
        if (!(isPrintAndSave && !isDraft)) {
            currentGuid = newGuid;
            currentPosition = balanceIndex;
        }
        // insertUserStatus records the new number, GUID and entered amount whether or not the form
        // moved to the new bond.
        insertUserStatus(balanceIndex, newGuid, 0, amount, 0);
        this.runOnUiThread(new SmartRefresher(this, 0));
        refreshView();
        return true;
    }

    @Override
    public final void onDataChanged(boolean sameCode, boolean isPrintAndSave) {
        this.runOnUiThread(new DeferredAction2(this, sameCode, isPrintAndSave, 4));
    }

    @Override
    public final void onPostSave(boolean newRecord, boolean isDraft) {
        this.runOnUiThread(new ActionRunnable(newRecord, 5, this));
    }

    @Override
    public final void clearForm() {
        final PatternSettings settings = this.settings;
        resetFields(true);
        try {
            setEntryInfo(-1, "00000000-0000-0000-0000-000000000000");
            costCenterEdit.clear();
            notesEdit.setText("");
            amountEdit3.setText("");
            vatValueEdit.setText("");
            vatRateEdit.setText("");
            // When the pattern's default account is the all-zero GUID, the main account falls back
            // to AccountSelection.clinicAccountBox.
            if (!settings.defAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                accountEdit.setGUID(settings.defAccGuid);
            } else {
                accountEdit.setGUID(AccountSelection.clinicAccountBox);
            }
            // When hasChildAccounts is set, the pattern's default face account is the parent whose
            // children startSetting allows, so it is not preset here.
            if (!hasChildAccounts) {
                faceAccountEdit.setGUID(settings.defAccFaceGuid);
            }
            currencySpinner.refreshSelection();
            numberEditButton.setText("");
            changeBalance("00000000-0000-0000-0000-000000000000");
            applyHeldCost();
            findViewById(R.id.entry_code_linear_layout).setVisibility(View.GONE);
            refreshView();
        } catch (final Exception e) {
            ArbGlobal.addError("Acc166", e);
        }
    }

    @Override
    public final String getReportFile(boolean forPreview) {
        return AccountUtils.appendReportSuffix(SettingsStore.getSelectedIndex(forPreview), "BondSmart", AppContext.isA4Print());
    }

    @Override
    public final void reloadData() {
        suppressRecalc = false;
        try {
            double taxValue = 0;
            final double subtotal = amountEdit3.getDouble();
            double taxRate = vatRateEdit.getDouble();
            if (taxRate != 0) {
                // Only absolute values reach applyPercentMargin, and the sign of the rate goes in
                // taxPositive: 1 for a positive rate, 0 for a negative one. For example, amount
                // -200 and rate -15 pass 200 and 15 with taxPositive 0, and the amount's sign is
                // dropped.
                int taxPositive = 0;
                if (taxRate < 0) taxRate *= -1;
                else taxPositive = 1;
                if (subtotal < 0) taxValue = -1 * subtotal;
                else taxValue = subtotal;
                if (taxValue == 0 || taxRate == 0) {
                    taxValue = 0;
                } else {
                    taxValue = MaterialCostCalc.applyPercentMargin(taxPositive, taxValue, taxRate);
                }
                vatValueEdit.setPrice(taxValue);
            }
            taxValue = vatValueEdit.getDouble();
            netTotal.setPrice(subtotal);
            vatTotal.setPrice(taxValue);
            // The colours follow the pattern's side: blue net and the fixed ARGB value for grand
            // when isFieldDebit is set, red for both otherwise.
            if (settings.isFieldDebit) {
                netTotal.setTextColor(Color.BLUE);
                grandTotal.setTextColor(0xFF069006);
            } else {
                netTotal.setTextColor(Color.RED);
                grandTotal.setTextColor(Color.RED);
            }
        } catch (final Exception e) {
            ArbGlobal.addError("Acc570", e);
        } finally {
            suppressRecalc = true;
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        final PatternSettings settings = this.settings;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_bonds_smart);

        try {
            defaultAccountGuid = getExtrasGUID("PatternsGUID");
            // quoteLiteral doubles single quotes in the GUID before it is placed inside the quoted
            // literal.
            final String query = " select * from BondsPatterns where GUID = '" + quoteLiteral(defaultAccountGuid) + "' ";
            ArbDbCursor txCursor = null;
            try {
                txCursor = AppContext.getDb().rawQuery(query);
                txCursor.moveToFirst();
                if (!txCursor.isAfterLast()) {
                    settings.name = txCursor.getStr(AppContext.getNameField());
                    settings.isFieldDebit = txCursor.getBool("IsFieldDebit");
                    settings.isCostCenter = txCursor.getBool("IsCostCenter");
                    settings.isCostAccBoth = txCursor.getBool("IsCostAccBoth");
                    settings.defAccGuid = txCursor.getGuid("DefAccGUID");
                    settings.defAccFaceGuid = txCursor.getGuid("DefAccFaceGUID");
                    settings.isShowNumberRegester = txCursor.getBool("IsShowNumberRegester");
                    settings.type = txCursor.getInt("Type");
                    settings.isFieldVatValue = txCursor.getBool("IsFieldVATValue");
                    settings.isFieldVatRate = txCursor.getBool("IsFieldVATRate");
                    settings.isCalVat = txCursor.getBool("IsCalVAT");
                    settings.defVatAccGuid = txCursor.getGuid("DefVatAccGUID");
                    settings.isFieldCurrency = txCursor.getBool("IsFieldCurrency");
                    settings.isFieldTie = txCursor.getBool("IsFieldTie");
                    txCursor.getBool("IsFieldEquivalent");
                    settings.isEntryEachItem = txCursor.getBool("IsEntryEachItem");
                    settings.isMandatoryNumberRegester = txCursor.getBool("IsMandatoryNumberRegester");
                    settings.isDeleteFinal = txCursor.getBool("IsDeleteFinal");
                    settings.isNotChangeAccount = txCursor.getBool("IsNotChangeAccount");
                } else {
                    errorSettingClose();
                    return;
                }
            } finally {
                if (txCursor != null) {
                    txCursor.close();
                }
            }

            // Without demo-print permission, final deletion is switched off whatever the pattern
            // says; deleteFinal is copied from it further down.
            if (!SettingsStore.isPrintDemoAllowed()) {
                settings.isDeleteFinal = false;
            }
            // hasChildAccounts must be known before startSetting runs below, because startSetting
            // builds the face account filter from it.
            if (!settings.defAccFaceGuid.equals("00000000-0000-0000-0000-000000000000") && AppContext.getDb().getCount("Accounts", "ParentGuid = '" + settings.defAccFaceGuid + "'") > 0) {
                hasChildAccounts = true;
            }
            titleText = settings.name;
            final ArbDbButton firstButton = (ArbDbButton) findViewById(R.id.additionalButtonBorder);
            // Each BondsClickListener2 gets this activity and a code of its own, and that code
            // decides which action the shared listener class runs.
            firstButton.setOnClickListener(new BondsClickListener2(this, 2));
            firstButton.setOnLongClickListener(new LongClickHandler4(this, 13));
            firstButton.loadIcon(R.mipmap.ic_print_black);
            final ArbDbButton secondButton = (ArbDbButton) findViewById(R.id.saveButton);
            secondButton.setOnClickListener(new BondsClickListener2(this, 3));
            secondButton.loadIcon(R.mipmap.ic_save_white);
            entryButton = (ArbDbButton) findViewById(R.id.entryButton);
            entryButton.setOnClickListener(new BondsClickListener2(this, 1));
            entryButton.loadIcon(R.mipmap.ic_file_black);
            grandTotal = (ArbDBEditTotal) findViewById(R.id.grandTotal);
            netTotal = (ArbDBEditTotal) findViewById(R.id.totalPriceEdit);
            vatTotal = (ArbDBEditTotal) findViewById(R.id.vatTotal);
            netTotal.setReadOnly();
            grandTotal.setReadOnly();
            vatTotal.setReadOnly();
            ((TextView) findViewById(R.id.totalHeaderPlain)).setText(getLang(R.string.grand_total));
            findViewById(R.id.addButtonBorder).setVisibility(View.INVISIBLE);
            // startSetting finds and binds the editors. The code below that touches
            // currencySpinner, vatValueEdit or amountEdit3 depends on it running first.
            startSetting();
            ImageView searchButton;
            searchButton = findViewById(R.id.buttonSearch);
            searchButton.setImageResource(R.mipmap.ic_search2_white);
            searchButton.setOnClickListener(new BondsClickListener2(this, 0));
            deleteFinal = settings.isDeleteFinal;
            refreshView();
            gravityLayoutView(R.id.bond_smart_titles);
            if (!SettingsStore.isDemoMode) {
                findViewById(R.id.text_input_email).setVisibility(View.GONE);
                findViewById(R.id.emailLayout).setVisibility(View.GONE);
            }
            if (!SettingsStore.isBusinessEnabled() || !settings.isCostCenter) {
                findViewById(R.id.costCenterTextInput).setVisibility(View.GONE);
                findViewById(R.id.costCenterEdit).setVisibility(View.GONE);
            }
            if (!settings.isShowNumberRegester) {
                findViewById(R.id.text_input_numberEditButton).setVisibility(View.GONE);
                findViewById(R.id.numberEditButton).setVisibility(View.GONE);
            }
            if (!settings.isFieldVatValue) {
                findViewById(R.id.text_input_vatValueEdit).setVisibility(View.GONE);
                findViewById(R.id.vatValueEdit).setVisibility(View.GONE);
            }
            if (!settings.isFieldVatRate) {
                findViewById(R.id.text_input_vatRateEdit).setVisibility(View.GONE);
                findViewById(R.id.vatRateEdit).setVisibility(View.GONE);
            }
            // The whole VAT block is hidden only when neither VAT field is shown and VAT is not
            // calculated.
            if (!settings.isFieldVatValue && !settings.isFieldVatRate && !settings.isCalVat) {
                findViewById(R.id.vatLayout).setVisibility(View.GONE);
            }
            // With a single currency in the spinner, linearTieLayout is hidden.
            if (currencySpinner.getCount() == 1) {
                findViewById(R.id.linearTieLayout).setVisibility(View.GONE);
            }
            if (settings.isReadOnlyVat) {
                vatValueEdit.setReadOnly();
                vatRateEdit.setReadOnly();
            }
            ((TextView) findViewById(R.id.accountEditTitle)).setText(
                    settings.isFieldDebit ? getLang(R.string.pay2)
                            : getLang(R.string.receive2));
            // The watchers are attached last, so none of the field writes above reaches them. Each
            // SmartTextWatcher gets a code for its field: 0 for amount, 1 for VAT value, 2 for VAT
            // rate.
            amountEdit3.addTextChangedListener(new SmartTextWatcher(this, 0));
            vatValueEdit.addTextChangedListener(new SmartTextWatcher(this, 1));
            vatRateEdit.addTextChangedListener(new SmartTextWatcher(this, 2));
            suppressRecalc = true;
        } catch (final Exception e) {
            ArbGlobal.addError("Acc163", e);
            errorSettingClose();
        }

    }

    @Override
    public final void startSetting() {
        numberColumn = "Number";
        dateField = "Date";
        orderField = "Date";
        // Both filters limit numbering and browsing to bonds of this pattern. extraFilter also
        // leaves out recycled rows.
        secondaryFilter = " (BondsPatternsGUID = '" + quoteLiteral(defaultAccountGuid) + "') ";
        extraFilter = " (BondsPatternsGUID = '" + quoteLiteral(defaultAccountGuid) + "') and (IsRecycleBin = 0) ";
        tableName = "Bonds";
        // Permissions are loaded for this pattern's GUID.
        loadPermissions(defaultAccountGuid, true, false);
        hasEntryLines = false;
        isShowFooter = false;
        isBondForm = true;
        useNumbering = true;
        showSearch = false;
        final PatternSettings settings = this.settings;
        showAdditional = AccountSelection.isShowAdditionalBond;
        if (showAdditional) {
            findViewById(R.id.linearAdditionalLayout).setVisibility(View.VISIBLE);
        }
        dateEdit = (CalendarEdit) findViewById(R.id.dateEdit);
        dateEdit.setDataAndRefresh(this);
        // The date stays editable only when the pattern allows changing it and
        // AccountUtils.hasViewId accepts allow_changes_date.
        if (!settings.isAllowModifiedDate || !AccountUtils.hasViewId("allow_changes_date")) {
            dateEdit.setEnabled(false);
        }
        numberEditButton = (ArbDbEditButton) findViewById(R.id.numberEditButton);
        accountEdit = (AccountsEdit) findViewById(R.id.accountEdit);
        accountEdit.labelView = (TextView) findViewById(R.id.accountEditTitle);
        accountEdit.loadLeafAccounts(this);
        // A pattern Type of 3 relabels the face account with the from string.
        if (settings.type == 3) {
            ((TextView) findViewById(R.id.faceAccountTitle)).setText(AppContext.getLang(R.string.from));
        }
        faceAccountEdit = (AccountsEdit) findViewById(R.id.faceAccountEdit);
        faceAccountEdit.labelView = (TextView) findViewById(R.id.faceAccountTitle);
        // The face account editor keeps the chosen account's IsForceCostCenter and CostGUID as
        // hold1 and hold2, which applyHeldCost reads.
        faceAccountEdit.hold1Field = "IsForceCostCenter";
        faceAccountEdit.hold2Field = "CostGUID";
        faceAccountEdit.loadLeafAccounts(this);
        // The parent filter is joined to any existing extraWhere with and. For example, an
        // existing filter X becomes X and (ParentGUID = '...').
        if (hasChildAccounts && !settings.defAccFaceGuid.equals("00000000-0000-0000-0000-000000000000")) {
            if (!faceAccountEdit.extraWhere.equals("")) {
                faceAccountEdit.extraWhere = faceAccountEdit.extraWhere + " and ";
            }
            faceAccountEdit.extraWhere = faceAccountEdit.extraWhere + "(ParentGUID = '" + settings.defAccFaceGuid + "')";
        }
        if (settings.isNotChangeAccount) {
            accountEdit.setEnabled(false);
        }
        amountEdit3 = (ArbDBEditText) findViewById(R.id.priceEdit);
        vatValueEdit = (ArbDBEditText) findViewById(R.id.vatValueEdit);
        vatRateEdit = (ArbDBEditText) findViewById(R.id.vatRateEdit);
        currencySpinner = (CurrencySpinner) findViewById(R.id.currencySpinner);
        currencySpinner.loadCurrencies(this, false, false);
        costCenterEdit = (CostEdit) findViewById(R.id.costCenterEdit);
        costCenterEdit.labelView = (TextView) findViewById(R.id.costCenterTextInput);
        costCenterEdit.loadCosts(this);
        currencyValueTotal = (ArbDBEditTotal) findViewById(R.id.currencyValueTotal);
        // A new form starts at the spinner's selected currency with a rate of 1. A failure is
        // logged as Acc1036.
        try {
            currencySpinner.refreshSelection();
            currencyIndex = currencySpinner.getIndex();
            currencyValueTotal.setPrice(1.0);
        } catch (final Exception e) {
            ArbGlobal.addError("Acc1036", e);
        }
        // Currency changes and face account picks reach this activity through handler objects,
        // each with its own code.
        currencySpinner.setOnItemSelectedListener(new SpinnerSelectionHandler(this, 6));
        faceAccountEdit.setOnSetGuid(new CallbackDispatcher(this, 11));
        super.startSetting();
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal; for example, a'b
     * becomes a''b. A null value is returned as null.
     */
    private static String quoteLiteral(final String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Copies the face account's held cost center into costCenterEdit. This happens only when the
     * pattern uses cost centers, the account's hold1 converts to true, and hold2 is neither empty
     * nor the all-zero GUID; otherwise the current cost center stays. clearForm calls it after
     * presetting the face account.
     */
    public final void applyHeldCost() {
        try {
            if (settings.isCostCenter && ArbConvert.StrToBool(faceAccountEdit.getHold1())) {
                if (!faceAccountEdit.getHold2().equals("00000000-0000-0000-0000-000000000000") && !faceAccountEdit.getHold2().equals(""))
                    costCenterEdit.setGUID(faceAccountEdit.getHold2());
            }
        } catch (final Exception e) {
            ArbGlobal.addError("Acc165", e);
        }
    }

    @Override
    public final void loadRecordById(final int currentBalanceIndex, final String id) throws Exception {
        super.loadRecordById(currentBalanceIndex, id);
        final String sql =
                        " select Bon.Number, Bon.Date, Bon.AccountGUID as AccBond, Bon.Notes, Bon.NumberRegester" +
                                ", Bon.CurrencyGUID, Bon.CurrencyVal, Bon.EntryGUID, ParentVatGUID, Bon.SecurityID" +
                                ", Bon.IsRecycleBin, Bon.ModifiedDate, Bon.UserGUID" +
                                ",  EntryBondsItems.AccountGUID, EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.CostGUID" +
                                ", EntryBondsItems.ParentVatGUID " +
                                " , Accounts.TaxGUID " +
                                " , Coalesce(Taxes.Price, 0) as TaxPrice " +
                                " , Coalesce(Taxes.Type, 0) as TaxType " +
                                " , EntryBonds.Number as EntryNum " +
                                " from " + tableName + " as Bon " +
                                " inner join EntryBondsItems on EntryBondsItems.ParentGUID = Bon.EntryGUID " +
                                " inner join EntryBonds on EntryBonds.GUID = Bon.EntryGUID " +
                                " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID " +
                                " left join Taxes on Taxes.GUID = Accounts.TaxGUID " +
                                " where Bon.GUID = '" + quoteLiteral(id) + "'" +
                                " order by EntryBondsItems.ParentVatGUID";
        final BondRow current = new BondRow();
        current.loaded = false;
        final ArbDbCursor txCursor = AppContext.getDb().rawQuery(sql);
        txCursor.moveToFirst();
        boolean firstTime = true;
        while (!txCursor.isAfterLast()) {
            if (firstTime) {
                // readRecordInfo reads the shared header columns from the first row.
                readRecordInfo(txCursor);
            }
            final boolean isParentVat = txCursor.getGuid("ParentVatGUID").equals("00000000-0000-0000-0000-000000000000");
            final PatternSettings settings = this.settings;
            if (isParentVat) {
                if (firstTime) {
                    current.date = txCursor.getDate("Date");
                    current.accountGuid = txCursor.getGuid("AccBond");
                    current.notes = txCursor.getStr("Notes");
                    current.numberRegester = txCursor.getStr("NumberRegester");
                    current.currencyGuid = txCursor.getGuid("CurrencyGUID");
                    currencyIndex = currencySpinner.getIndex();
                    current.currencyVal = txCursor.getDouble("CurrencyVal");
                    current.loaded = true;
                    firstTime = false;
                }

                // Only a line on the pattern's side with a positive value sets the amount, face
                // account, cost center and tax fields: Debit when isFieldDebit is set, Credit
                // otherwise. Lines on the other side leave them as they are.
                if (settings.isFieldDebit && txCursor.getDouble("Debit") > 0) {
                    // Stored debit and credit values are in local currency. Dividing by the
                    // record's stored rate shows them in the record's currency, for example 150
                    // at rate 1.5 becomes 100.
                    current.amount = txCursor.getDouble("Debit") / current.currencyVal;
                    current.faceAccountGuid = txCursor.getGuid("AccountGUID");
                    current.costGuid = txCursor.getGuid("CostGUID");
                    current.taxPrice = txCursor.getDouble("TaxPrice");
                    current.taxGuid = txCursor.getGuid("TaxGUID");
                    current.taxType = txCursor.getInt("TaxType");
                }

                if (!settings.isFieldDebit && txCursor.getDouble("Credit") > 0) {
                    current.amount = txCursor.getDouble("Credit") / current.currencyVal;
                    current.faceAccountGuid = txCursor.getGuid("AccountGUID");
                    current.costGuid = txCursor.getGuid("CostGUID");
                    current.taxPrice = txCursor.getDouble("TaxPrice");
                    current.taxGuid = txCursor.getGuid("TaxGUID");
                    current.taxType = txCursor.getInt("TaxType");
                }
            } else {
                double debit;
                double credit;
                // debit or credit holds the amount gathered so far on the pattern's side. The VAT
                // line is divided by the record's rate in the same way as the main line.
                if (settings.isFieldDebit) {
                    debit = current.amount;
                    credit = 0;
                } else {
                    debit = 0;
                    credit = current.amount;
                }
                double currentDebit = txCursor.getDouble("Debit") / current.currencyVal;
                double currentCredit = txCursor.getDouble("Credit") / current.currencyVal;
                // With no tax GUID on the face account, or a tax Type other than 0, the VAT line's
                // value becomes the VAT value and the amount stays. Otherwise the VAT line is
                // added to the amount on the same side, and the VAT value is stored negated. For
                // example, amount 100 and a VAT line of 15 give amount 115 and VAT value -15.
                if (current.taxGuid.equals("00000000-0000-0000-0000-000000000000") || current.taxType != 0) {
                    if (currentDebit != 0) {
                        current.vatValue = currentDebit;
                    }
                    if (currentCredit != 0) {
                        current.vatValue = currentCredit;
                    }
                } else {
                    if (debit != 0 && currentDebit != 0) {
                        current.amount = debit + currentDebit;
                    }
                    if (credit != 0 && currentCredit != 0) {
                        current.amount = credit + currentCredit;
                    }
                    if (currentDebit != 0) {
                        current.vatValue = currentDebit * -1;
                    }
                    if (currentCredit != 0) {
                        currentCredit *= -1;
                        current.vatValue = currentCredit;
                    }
                }

                if (settings.isCalVat) {
                    final double newTax = current.vatValue;
                    final double newTotal = current.amount;
                    double recalc = current.taxPrice;
                    // The rate check runs only when the tax price, VAT value and amount are all
                    // non-zero, and for Type 0 the price is negated first. When the scaled values
                    // differ by more than AppContext.isZero accepts, vatRate is set to 0 and only
                    // the VAT value shows.
                    if (recalc != 0 && newTax != 0 && newTotal != 0) {
                        if (current.taxType == 0) {
                            recalc *= -1;
                        }
                        // The account's tax rate is shown only when it reproduces the stored VAT value
                        final double essential = 100 * MaterialCostCalc.percentAmountSigned(newTotal, recalc);
                        final double taxLine = 100 * newTax;
                        current.vatRate = AppContext.isZero(essential - taxLine) ? recalc : 0;
                    }
                }
            }
            txCursor.moveToNext();
        }

        // DbTaskRunnable receives the open cursor and the BondRow with code 3, and it runs on the
        // UI thread.
        runOnUiThread(new DbTaskRunnable(this, txCursor, current, 3));
    }

    public final void setEntryInfo(final int balanceIndex, final String guid) {
        // Stores the entry GUID in defaultCustomerGuid. When the number is positive and
        // AccountUtils.hasViewId accepts entry_bonds, it shows the entry button labelled with the
        // entry number; otherwise the entry section is hidden. clearForm passes -1 to hide it.
        try {
            defaultCustomerGuid = guid;
            if (balanceIndex > 0 && AccountUtils.hasViewId("entry_bonds")) {
                findViewById(R.id.entry_code_linear_layout).setVisibility(View.VISIBLE);
                entryButton.setText(getLang(R.string.accounting_entry_bonds) + ": " + Integer.toString(balanceIndex));
                entryButton.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.entry_code_linear_layout).setVisibility(View.GONE);
            }
        } catch (final Exception e) {
            ArbGlobal.addError("Acc475", e);
        }
    }

    /**
     * Starts a BondsSmartSaveThread to print. When saveFirst is set and the bond is not yet saved,
     * validateForSave runs first, and a failed check returns before any dialog. In offline mode
     * the English layout flag is inverted. The two thread constructors are told apart by argument
     * order; the one taking the view first is the save-then-print path.
     */
    public final void printDocument(final View v, final boolean useEnglishLayout, final boolean showConfirmation, final boolean isA4Paper, final boolean saveFirst) {
        final boolean actualEnglish = SettingsStore.isOfflineMode ? !useEnglishLayout : useEnglishLayout;
        if (saveFirst && !isSaved()) {
            if (!validateForSave()) {
                return;
            }
            try {
                showDialogMessage(v, R.string.print_bill, false);
                final BondsSmartSaveThread th = new BondsSmartSaveThread(this, v, actualEnglish, showConfirmation, isA4Paper);
                th.start();
            } catch (final Exception e) {
                ArbGlobal.addError("Acc900", e);
            }
        } else {
            showDialogMessage(v, R.string.print_bill, false);
            final BondsSmartSaveThread th = new BondsSmartSaveThread(this, actualEnglish, showConfirmation, isA4Paper, v);
            th.start();
        }
    }

    public final String getCurrencyGuid() {
        // When the spinner throws, Acc463 is logged and the app's default currency GUID is used.
        try {
            return currencySpinner.getGUID();
        } catch (final Exception e) {
            ArbGlobal.addError("Acc463", e);
            return AppContext.defaultCurrency.guid;
        }
    }

    /**
     * Reads the rate field and turns 0 into 1, so bonds saved here never store a zero CurrencyVal
     * for loadRecordById to divide by. A read failure logs Acc463 and returns 1.
     */
    public final double getCurrencyRate() {
        double rate = 1;
        try {
            rate = currencyValueTotal.getDouble();
            if (rate == 0) {
                rate = 1;
            }
        } catch (final Exception e) {
            ArbGlobal.addError("Acc463", e);
        }
        return rate;
    }

    /**
     * Writes the journal entry for one bond in three steps. bind sets up journalWriter with this
     * activity, the one-element row array, currentGuid, the date, currency, rate and settings. The
     * single row is then filled from the form. Finally fillRows and postEntries write it under
     * savedBalanceGuid, with the entry GUID taken from defaultCustomerGuid. Exceptions propagate
     * to the calling save.
     */
    public final void saveJournalEntry(final String savedBalanceGuid) throws Exception {
        final String accountGuid = accountEdit.getGUID();
        final String currencyGuid = currencySpinner.getGUID();
        final String currencyCode = currencySpinner.getCode();
        final String costCenterGuid = costCenterEdit.getGUID();
        final String costCenterName = costCenterEdit.getName();
        final String notes = notesEdit.getStr();
        final String date = dateEdit.getDate();
        final String dateTime = dateEdit.getDateTime();
        // The same zero-to-1 rule as getCurrencyRate applies, but a read failure here is not
        // caught.
        double rate = currencyValueTotal.getDouble();
        if (rate == 0) {
            rate = 1;
        }
        // A bond posts exactly one item, the face account line. The bound ItemRecord3 fields carry
        // journal data under other names: price or cost holds the amount, discount holds the VAT
        // value, notes holds the currency code, guid holds the currency GUID, imagePath and
        // categoryGuid hold the cost center, and colorCode holds the notes.
        final ItemRecord3[] rows = new ItemRecord3[1];
        final PatternSettings settings = this.settings;
        journalWriter.bind(this, null, rows, "00000000-0000-0000-0000-000000000000", currentGuid, dateEdit.getDate(), getCurrencyGuid(), getCurrencyRate(), settings, isSimpleMode, false, editable);
        rows[0] = new ItemRecord3();
        rows[0].sortOrder = 1;
        rows[0].title = ArbSQLGlobal.newGuid();
        rows[0].unitName = faceAccountEdit.getGUID();
        rows[0].code = faceAccountEdit.getCode();
        rows[0].name = faceAccountEdit.getName();
        // The amount goes to price for a debit-side pattern and to cost otherwise.
        if (settings.isFieldDebit) {
            rows[0].price = amountEdit3.getDouble();
        } else {
            rows[0].cost = amountEdit3.getDouble();
        }
        rows[0].discount = vatValueEdit.getDouble();
        rows[0].taxRate = vatRateEdit.getDouble();
        rows[0].notes = currencyCode;
        rows[0].guid = currencyGuid;
        // factor carries the rate after the zero-to-1 rule.
        rows[0].factor = rate;
        rows[0].imagePath = costCenterName;
        rows[0].categoryGuid = costCenterGuid;
        rows[0].colorCode = notes;
        journalWriter.fillRows(rows, 1, "00000000-0000-0000-0000-000000000000", savedBalanceGuid, getCurrencyGuid(),
                getCurrencyRate(), false);
        journalWriter.postEntries(savedBalanceGuid, date, dateTime, defaultCustomerGuid, accountGuid, currencyGuid, rate,
                securityId);
    }

    public void clickAddItems(final View v) {
    }

    /**
     * Opens the EntryBonds screen for this bond's entry, passing the GUID held in
     * defaultCustomerGuid. This happens only when that GUID is not the all-zero GUID and
     * AccountUtils.hasViewId accepts entry_bonds. Failures are logged as Acc529.
     */
    public void clickOrigin(final View v) {
        try {
            if (!defaultCustomerGuid.equals("00000000-0000-0000-0000-000000000000") && AccountUtils.hasViewId("entry_bonds")) {
                final Intent intent = new Intent(this, EntryBonds.class);
                intent.putExtra("GUID", defaultCustomerGuid);
                startActivity(intent);
            }
        } catch (final Exception e) {
            ArbGlobal.addError("Acc529", e);
        }
    }

    public void clickPrint(final View v) {
        // Uses the preview choice stored in AccountSelection, without the English layout or A4
        // paper, and saves first when needed.
        printDocument(v, false, AccountSelection.isPrintPreview, false, true);
    }

    public void clickSetting(final View v) {
        // Opens the AccountSelection screen, whose static flags this screen reads for additional
        // fields and print preview.
        final Intent intent = new Intent(this, AccountSelection.class);
        startActivity(intent);
    }

    @Override
    public void previewA4(final View v) {
        // Each preview or print override lets the base class run first and then calls
        // printDocument with its own flags. Previews always confirm, Latin variants ask for the
        // English layout, A4 variants set the paper flag, and Without variants skip the save step.
        super.previewA4(v);
        printDocument(v, false, true, true, true);
    }

    @Override
    public void previewA4Latin(final View v) {
        // This is the A4 preview with the English layout and confirmation, saving first.
        super.previewA4Latin(v);
        printDocument(v, true, true, true, true);
    }

    @Override
    public void previewBill(final View v) {
        // This is the receipt-size preview without the English layout, saving first.
        super.previewBill(v);
        printDocument(v, false, true, false, true);
    }

    @Override
    public void previewLatin(final View v) {
        // This is the receipt-size preview with the English layout, saving first.
        super.previewLatin(v);
        printDocument(v, true, true, false, true);
    }

    @Override
    public void previewWithout(final View v) {
        // This preview prints whatever the form holds, without saving first.
        super.previewWithout(v);
        printDocument(v, false, true, false, false);
    }

    @Override
    public void printingLatin(final View v) {
        super.printingLatin(v);
        // This prints with the English layout and uses the stored preview choice, saving first.
        printDocument(v, true, AccountSelection.isPrintPreview, false, true);
    }

    @Override
    public void printingWithout(final View v) {
        super.printingWithout(v);
        // This prints with the stored preview choice and without saving first, even when the bond
        // is unsaved.
        printDocument(v, false, AccountSelection.isPrintPreview, false, false);
    }
}
