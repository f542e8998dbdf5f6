/*
 * Runs the point-of-sale sales bill screen on top of PosSalesBase. It wires the bill's views and
 * click handlers, and settings decide which rows and buttons stay visible. An on-screen keypad
 * edits the text of amountField, which the base class reads back as a quantity, a discount or a
 * material code. Loading a customer sets saleGuid and the pay type shown in typeLabel; saveBill
 * then passes saleGuid, selectedTypeIndex and holdState into the base save calls. Printing either
 * saves the bill first on a background thread or prints the existing bill, and outstandingMode
 * swaps the bill list to a fixed filter.
 */
package acc.db.accapp;

import acc.db.acclib.UsersEdit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class PosSales extends PosSalesBase {

    /**
     * Keypad entry field. getDefaultQuantity reads it without clearing it, getDefaultDiscount
     * reads it and empties it, and getMaterialCode reads it trimmed.
     */
    public ArbDBEditText amountField;
    public TextView typeLabel;
    public TextView headerView;
    public TextView customerNameView;
    public AlignedDialog customerPicker;

    /**
     * Hold flag handed to the save calls: clickHoldBill sets it to 1 and clickSave sets it to 0
     * just before the base save runs.
     */
    public int holdState = 0;
    /**
     * Pay-type index into LabelIdTables.labelIdsH, set only through setTypeLabel and saved as the
     * bill's payType.
     */
    public int selectedTypeIndex = 0;

    /**
     * Customer GUID returned by getCustomerGuid and saved with the bill. It is replaced by
     * onBillOpened and by loadCustomer when a Customers row matches.
     */
    public String saleGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * Set in onCreate when the screen is not landscape. It shortens the type and customer labels
     * and hides the two add buttons.
     */
    public boolean isSmallScreen = false;
    /**
     * Set by clickOutstandingBills and cleared by clickBill, so each list opening decides which
     * filter extraWhere returns.
     */
    public boolean outstandingMode = false;
    public static final int defaultIndex = 0;

    @Override
    public final void startSetting() {
        PosSettings s = settings;
        try {
            // orderField and dateField both name the Date column, and tableName Pos is also the
            // table that loadRecordById queries.
            autoSelectItem = false;
            gottenMaterialLayout = acc.db.acclib.R.layout.mat_card3;
            showStartingDate = true;
            numberColumn = "Number";
            dateField = "Date";
            orderField = "Date";
            tableName = "Pos";

            loadPattern(patternsGuid, true, false);

            // amountField must be bound here, before any keypad click or any read by the base
            // class, because every keypad method dereferences it.
            amountField = (ArbDBEditText) findViewById(R.id.etCash);
            amountField.showBitmap = false;

            initDiscountButtons();

            // These totals and rate fields are made read-only and get click listeners below
            // instead of keyboard input.
            materialsTotalEdit.setReadOnly();
            netTotalEdit.setReadOnly();

            discountEdit.setReadOnly();
            extraEdit.setReadOnly();
            taxEdit.setReadOnly();

            discountValueEdit.setReadOnly();
            extraValueEdit.setReadOnly();
            cashEdit.setReadOnly();
            bankEdit.setReadOnly();
            pointsEdit.setReadOnly();

          // Each listener gets this activity and an integer code that differs per view. The same
          // listener class, with codes 9, 0, 11, 12 and 5, also handles the type label, customer
          // name, save, print and undo.
          discountValueEdit.setOnClickListener(    new PosSalesClickListener(this, 1));
          extraValueEdit.setOnClickListener(       new PosSalesClickListener(this, 3));
          discountEdit.setOnClickListener(         new PosSalesClickListener(this, 2));
          extraEdit.setOnClickListener(            new PosSalesClickListener(this, 4));
          taxEdit.setOnClickListener(             new PosSalesClickListener(this, 13));
          cashEdit.setOnClickListener(           new PosSalesClickListener(this, 7));
          bankEdit.setOnClickListener(             new PosSalesClickListener(this, 6));
          pointsEdit.setOnClickListener(             new PosSalesClickListener(this, 8));

            // The two value fields also get the base class's qtyWatcher and priceWatcher, so text
            // set on them programmatically, as clearForm does, triggers those watchers too.
            discountValueEdit.addTextChangedListener(qtyWatcher);
            extraValueEdit.addTextChangedListener(priceWatcher);

            // numberRegisterEdit gets the reference-number hint; its text is what saveBill stores
            // as custName.
            editorEdit = (UsersEdit) findViewById(R.id.edt_customer_name);
            editorEdit.configure(this);
            balanceView = (TextView) findViewById(R.id.edt_balance_customer);
            numberRegisterEdit = (ArbDBEditText) findViewById(R.id.etNotes);
            numberRegisterEdit.setHint(getLang(R.string.reference_number));
            findViewById(R.id.dynamic_sale_in).setVisibility(View.GONE);

            typeLabel = (TextView) findViewById(R.id.label_type_sale);
            typeLabel.setOnClickListener(new PosSalesClickListener(this, 9));

            headerView = (TextView) findViewById(R.id.label_title_pos);
            customerNameView = (TextView) findViewById(R.id.btn_item_customer);
            customerNameView.setOnClickListener(new PosSalesClickListener(this, 0));

            // Long-click on the customer name is attached only when the card_customers view id is
            // available.
            if (AccountUtils.hasViewId("card_customers")) {
                customerNameView.setOnLongClickListener(new LongClickHandler(3));
            }

            ArbDbButton btnSave = (ArbDbButton) findViewById(R.id.btn_save);
            btnSave.setIconIfLandscape(this, R.drawable.money_dollar);
            btnSave.setOnClickListener(new PosSalesClickListener(this, 11));
            // Save has two entry points: a click with code 11 and a long-click handled by
            // PosItemLongClickListener with code 1.
            btnSave.setOnLongClickListener(new PosItemLongClickListener(this, 1));

            ArbDbButton btnPrint = (ArbDbButton) findViewById(R.id.btn_print);
            btnPrint.setIconIfLandscape(this, R.drawable.print);
            btnPrint.setOnClickListener(new PosSalesClickListener(this, 12));

            // Initialises typeLabel and selectedTypeIndex to index 0 before defaults load, so
            // getPayType has a valid value from the start.
            setTypeLabel(0);

            // Each of these settings flags, when false, hides one bill-row column view.
            if (!s.showUnitSpinner) findViewById(R.id.bill_row_palette).setVisibility(View.GONE);
            if (!s.isReadOnlyRows) findViewById(R.id.bill_row_price).setVisibility(View.GONE);
            if (!s.showTaxColumn) findViewById(R.id.bill_row_discount).setVisibility(View.GONE);
            if (!s.showExtraColumn) findViewById(R.id.bill_row_extra).setVisibility(View.GONE);
            if (!s.showStoreFields) findViewById(R.id.bill_row_user).setVisibility(View.GONE);

            // A delete permission value of 1 hides the stop row.
            if (getDeletePermission() == 1)
                findViewById(R.id.bill_row_stop).setVisibility(View.GONE);

            if (!s.showBonusFields) findViewById(R.id.static_line_udf1).setVisibility(View.GONE);
            if (!s.showSecondBonus) findViewById(R.id.static_line_udf2).setVisibility(View.GONE);
            if (!s.showDiscountFields) findViewById(R.id.bill_row_udf1).setVisibility(View.GONE);
            if (!s.showDiscountAmountFields) findViewById(R.id.bill_row_udf2).setVisibility(View.GONE);
            if (!s.showDiscountPercentFields) findViewById(R.id.bill_row_cdata1).setVisibility(View.GONE);
            if (!s.showExtraAmountFields) findViewById(R.id.bill_row_cdata2).setVisibility(View.GONE);
            if (!s.showExtraPercentFields) findViewById(R.id.bill_row_notes).setVisibility(View.GONE);

            // These rows are shown only when both the settings flag and the global condition hold.
            if (s.showEditor && AccountUtils.billingMode == 1)
                findViewById(R.id.static_btn_showabout).setVisibility(View.VISIBLE);

            if (s.showNumberRegister && AccountUtils.allBranches)
                findViewById(R.id.bill_row_notice).setVisibility(View.VISIBLE);

            if (s.showDetailedSearch && AccountUtils.allBranches)
                findViewById(R.id.bill_row_creditType).setVisibility(View.VISIBLE);

            if (!s.showOriginalBills)
                findViewById(R.id.bill_row_batch).setVisibility(View.GONE);

            findViewById(R.id.btn_ok_notes).setVisibility(View.GONE);

            if (s.showSearchView) findViewById(R.id.dynamic_search_view).setVisibility(View.VISIBLE);

            // The payment button is hidden when settings.paymentGuid equals the fixed GUID
            // constant or the screen is locked.
            if (s.paymentGuid.equals("00000000-0000-0000-0000-000000000000") || isLocked())
                findViewById(R.id.static_btn_payment).setVisibility(View.GONE);

            if (!AccountSelection.isShowButtonSavePos)
                findViewById(R.id.static_touch_return).setVisibility(View.GONE);

            // The base setup runs only after all views are bound and their visibility is set. Then
            // defaults, the bill view, permissions and totals are refreshed, in that order.
            super.startSetting();

            loadDefaults();
            refreshBillView(true);
            applyPermissions();
            refreshTotals();

            // Kept in its own try so that a failure is logged as Acc232 without skipping the undo
            // button setup and the edit-permission check that follow.
            try {
                refreshPaymentRows();
            } catch (Exception ex) {
                ArbGlobal.addError("Acc232", ex);
            }

            ImageView imgUndo = (ImageView) findViewById(R.id.imUndo);
            imgUndo.setImageResource(R.drawable.undo32);
            imgUndo.setOnClickListener(new PosSalesClickListener(this, 5));

            // An edit permission value of 1 hides the return button, whether or not
            // isShowButtonSavePos already hid it.
            if (getEditPermission() == 1)
                findViewById(R.id.static_touch_return).setVisibility(View.GONE);

        } catch (Exception ex) {
            // Any earlier exception is logged as Acc278 and the rest of the setup is skipped.
            ArbGlobal.addError("Acc278", ex);
        }
    }

    @Override
    public final double getDefaultQuantity() {
        return amountField.getDouble();
    }

    @Override
    public final double getDefaultDiscount() {
        try {
            String entry = amountField.getStr();
            amountField.setText("");
            // The field is emptied before conversion, so an entry is consumed only once. If
            // anything throws, the error is logged as Acc280 and 0 is returned.
            return ArbConvert.StrToDouble(entry);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc280", ex);
        }
        return 0;
    }

    @Override
    public final void clearInput() {
        amountField.setText("");
    }

    @Override
    public final void setControlsEnabled(boolean enabled) {
        // The base class toggles its own controls first; then the two container views of this
        // layout follow the same flag.
        super.setControlsEnabled(enabled);
        findViewById(R.id.pos_sales_enabled_2).setEnabled(enabled);
        findViewById(R.id.pos_sales_enabled).setEnabled(enabled);
    }

    @Override
    public final void clearForm() {
        PosSettings s = settings;
        // isBalanceHidden stays true while the base clear and the defaults below run; the finally
        // block sets it back to false even if an exception occurs.
        paidAmount = 0;
        isBalanceHidden = true;
        super.clearForm();
        try {
            // -1 is the same reset value that loadRecordById uses.
            lastItemIndex = -1;
            discountIsPercent = s.discountIsPercent;
            taxIsPercent = s.taxIsPercent;
            // discTableOn takes the discountIsPercent setting, while extraTableOn takes
            // extraIsPercent.
            discTableOn = s.discountIsPercent;
            extraTableOn = s.extraIsPercent;

            // loadCustomer picks a pay type for the default customer, but the setTypeLabel call
            // right after it overrides that with defaultPayType.
            loadCustomer(s.customerGuid);
            setTypeLabel(s.defaultPayType);

            // All amount fields are emptied before the defaults are applied, so no value from the
            // previous bill survives.
            discountEdit.setText("");
            discountValueEdit.setText("");
            extraValueEdit.setText("");
            extraEdit.setText("");
            taxEdit.setText("");
            materialsTotalEdit.setText("");
            netTotalEdit.setText("");
            cashEdit.setText("");
            bankEdit.setText("");
            pointsEdit.setText("");

            // A nonzero default tax is written in formatted form and then locked:
            // setKeyListener(null) blocks typing and the tax type button is disabled. With
            // defaultTax 0 the field stays empty and editable.
            if (s.defaultTax != 0) {
                taxEdit.setText(AccountUtils.formatAmountDigits(s.defaultTax, false));
                taxEdit.setKeyListener(null);
                taxTypeButton.setEnabled(false);
            }

            if (s.defaultDiscount != 0) {
                View focusStrike;
                // discountIsTable decides which field receives the default discount and which type
                // button gets disabled.
                if (s.discountIsTable) {
                    discountValueEdit.setText(AccountUtils.formatAmountDigits(s.defaultDiscount, false));
                    discountValueEdit.setKeyListener(null);
                    focusStrike = discTableTypeButton;
                } else {
                    discountEdit.setText(AccountUtils.formatAmountDigits(s.defaultDiscount, false));
                    discountEdit.setKeyListener(null);
                    focusStrike = discountTypeButton;
                }
                focusStrike.setEnabled(false);
            }

            if (s.defaultExtra != 0) {
                // The table variant also disables extraTableTypeButton. The plain variant only
                // removes keyboard input and disables no button.
                if (s.extraIsTable) {
                    extraValueEdit.setText(AccountUtils.formatAmountDigits(s.defaultExtra, false));
                    extraValueEdit.setKeyListener(null);
                    extraTableTypeButton.setEnabled(false);
                } else {
                    extraEdit.setText(AccountUtils.formatAmountDigits(s.defaultExtra, false));
                    extraEdit.setKeyListener(null);
                }
            }

            // The bill view is refreshed before onBeforeSave runs and before the totals are
            // recomputed, so both see the cleared rows and the default values.
            refreshBillView(true);
            onBeforeSave();
            refreshTotals();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc279", ex);
        } finally {
            isBalanceHidden = false;
        }
    }

    @Override
    public final String getMaterialCode() {
        String code = "";
        try {
            // The material code is the keypad text with surrounding spaces removed. Any exception
            // yields "" and is logged as Acc280.
            code = amountField.getStr();
            code = code.trim();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc280", ex);
            code = "";
        }
        return code;
    }

    @Override
    public final String getNumberRegister() {
        return numberRegisterEdit.getStr();
    }

    @Override
    public final String getCustomerGuid() {
        return saleGuid;
    }

    @Override
    public final String getPaymentFilter() {
        AppContext.getDateNow();
        return AppContext.getDateNow();
    }

    @Override
    public final String getPaymentMethod() {
        return AppContext.getDateNow();
    }

    /**
     * In outstanding mode the normal bill filter is replaced entirely, not extended. The list then
     * shows only bills of this pattern that are not exported, have StateBill = 1, and belong to
     * the current user. patternsGuid and userGuid are placed directly into the SQL text.
     */
    @Override
    public final String extraWhere() {
        // When not in outstanding mode, billFilter is returned unchanged.
        String where = billFilter;
        if (outstandingMode) {
            where = " (PosPatternsGUID = '" + patternsGuid + "') and (IsExport = 0) ";
            where += " and (StateBill = " + Integer.toString(1) + ") ";
            where += " and (Pos.UserGUID = '" + AppContext.userGuid + "') ";
        }
        return where;
    }

    @Override
    public final int getPayType() {
        return selectedTypeIndex;
    }

    @Override
    public final int getHoldState() {
        return holdState;
    }

    @Override
    public final void loadRecordById(int index, String guid) throws Exception {
        // The base load runs first. Then isLoadingRecord is set and the bill header is read by
        // GUID; only the first row is used.
        super.loadRecordById(index, guid);
        isLoadingRecord = true;
        lastItemIndex = -1;
        String table = tableName;
        String where = " where GUID = '" + guid + "'";
        String query = " select Number, NumberDay, GUID, Printer, EditorGUID, ReferenceGUID, NumberRegester, CustomerGUID, HostGUID, TableGUID, Date, PayType, StateBill, WebGUID, Notes, Total,  PayCash, PayBank, PayPoints, Disc, DiscCelsius, Paid, Extra, ExtraCelsius, Tax, TaxCelsius, SecurityID, IsRecycleBin, CurrencyVal, IsExport, ModifiedDate, UserGUID from " + table + where;
        ArbDbCursor cursor = AppContext.getDb().rawQuery(query);
        cursor.moveToFirst();
        // If no row matches, nothing beyond the base load is shown and the totals are not
        // refreshed.
        if (!cursor.isAfterLast()) {
            loadBillFields(cursor);
            referenceGuid = cursor.getGuid("ReferenceGUID");
            // The title is built from the bill's ReferenceGUID. The remaining cursor fields are
            // applied on the UI thread by UiUpdateTask3 with code 1.
            showPosTitle(referenceGuid);
            runOnUiThread(new UiUpdateTask3(this, cursor, 1));
            refreshBillView(true);
            refreshTotals();
        }
    }

    @Override
    public final void onBillOpened(String guid) {
        // saleGuid is set first. loadCustomer then overwrites it with the row's GUID only when a
        // Customers row matches, so with no match the passed guid remains.
        saleGuid = guid;
        loadCustomer(guid);
    }

    @Override
    public final void onBillClosed(String guid) {
        // The closed bill's guid is passed as the search text, so the customer dialog opens
        // prefilled with it.
        showCustomerSearch(guid);
    }

    @Override
    public final void onBillUpdated(int totalQty, int itemCount) {
        // The counter text is updated on the UI thread, so this callback can be called from a
        // background thread.
        runOnUiThread(new CounterTextUpdater(this, totalQty, itemCount, 0));
    }

    @Override
    public final void onTableChanged(int tableId) {
        // The table id is used directly as a pay-type index into labelIdsH.
        setTypeLabel(tableId);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below. AppContext.posSales then
        // points at this activity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_bill_sales);
        try {
            AppContext.posSales = this;
            if (!isScreenLandscape()) isSmallScreen = true;

            initViews();
            setLayoutColorAndLang();
            setupButtons(this);
            refreshTotals();
            initMaterialsGrid();
            if (isSmallScreen) {
                findViewById(R.id.btn_add).setVisibility(View.GONE);
                findViewById(R.id.btn_add_new_material).setVisibility(View.GONE);
            }
            reloadTitle();
            // The open-drawer button stays visible only when billingMode is 1 or 11 and
            // isShowOpenDrawer is set; otherwise it is hidden.
            if ((AccountUtils.billingMode == 1 || AccountUtils.billingMode == 11) && AccountSelection.isShowOpenDrawer) {

            } else findViewById(R.id.static_open_drawer).setVisibility(View.GONE);
            // Both hold buttons depend on the same hold_bill view id check.
            if (!AccountUtils.hasViewId("hold_bill")) {
                findViewById(R.id.static_hold_bill).setVisibility(View.GONE);
                findViewById(R.id.static_list_hold_bills).setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc277", ex);
        }
        // Runs outside the try, so initial data loads even if the view setup above failed.
        // ReportThread with code 1 starts only when showOriginalBills is on.
        loadInitialData();
        if (settings.showOriginalBills) {
            new ReportThread(this, 1).start();
        }

    }

    public void clickReturn(View view) {
        openTouchScreen();
    }

    public void clickMinus(View view) {
        appendDigit("-");
    }

    public void clickDeleteNum(View view) {
        try {
            String entry = amountField.getStr();
            // Removes the last character, for example "12." becomes "12" and "5" becomes "". An
            // empty entry stays empty.
            if (entry.length() == 1) entry = "";
            else if (entry.length() > 1) entry = entry.substring(0, entry.length() - 1);
            amountField.setText(entry);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc293", ex);
        }
    }

    public void clickClear(View view) {
        amountField.setText("");
    }

    public void clickComma(View view) {
        // Only one decimal point is allowed. On an empty entry appendDigit turns "." into "0.".
        if (amountField.getStr().indexOf(".") < 0) appendDigit(".");
    }

    /**
     * Builds the keypad entry. The minus key toggles a leading sign ("12" becomes "-12", "-12"
     * becomes "12", "" becomes "-"). Any other key appends its text unless the entry is exactly
     * "0", which the key replaces, so "0" then "5" gives "5". A lone "." becomes "0.".
     */
    public final void appendDigit(String digit) {
        try {
            String entry = amountField.getStr();
            String newStr = "0";
            if (digit.equals("-")) {
                int i = entry.indexOf("-");
                if (i == 0) entry = entry.substring(1, entry.length());
                else entry = "-" + entry;
                newStr = entry;
            } else {
                if (!entry.equals("0")) digit = entry + digit;
                newStr = digit;
                if (newStr.equals("00")) newStr = "0";
                if (newStr.equals(".")) newStr = "0.";
            }
            amountField.setText(newStr);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc292", ex);
        }
    }

    public void clickOpenStairs(View view) {
        // Opens the cash drawer through the shared printer manager, passing the current user's
        // GUID.
        AppContext.printerManager.openCashDrawer(this, AppContext.userGuid);
    }

    public void clickDetailedSearch(View view) {
        showCustomerDialog();
    }

    public void clickSearch(View view) {
        PosSettings s = settings;
        // The search dialog gets the current price field, store, group filter and lock state. Its
        // price updates come back through CallbackDispatcher with code 24.
        new MaterialSearchDialog(this, getPriceField(), s.storeGuid, s.groupsFilter, isLocked()).priceUpdateListener = new CallbackDispatcher(this, 24);
    }

    public void clickOutstandingBills(View view) {
        // The flag must be set before showBillsList so that extraWhere applies the outstanding
        // filter to this list.
        outstandingMode = true;
        showBillsList();
    }

    public void clickScreenClear(View view) {
        clearForm();
    }

    public void clickBill(View view) {
        outstandingMode = false;
        showBillsList();
    }

    public void clickDeleteBill(View view) {
        deleteBill();
    }

    public void clickHoldBill(View view) {
        // Marks the bill as held for this save. clickSave resets the flag to 0, so a later normal
        // save is not held.
        holdState = 1;
        super.clickSave(view);
    }

    @Override
    public void clickSave(View view) {
        holdState = 0;
        super.clickSave(view);
    }

    public void clickPrint(View view) {
        // Prints a non-Latin, non-A4 bill with items, previewing only if isPrintPreview is set.
        // Saving is handled by printWithOptions.
        printWithOptions(view, false, AccountSelection.isPrintPreview, false, true);
    }

    public void clickNext(View view) {
    }

    public void clickNumber1(View view) {
        appendDigit("1");
    }

    public void clickNumber2(View view) {
        appendDigit("2");
    }

    public void clickNumber3(View view) {
        appendDigit("3");
    }

    public void clickNumber4(View view) {
        appendDigit("4");
    }

    public void clickNumber5(View view) {
        appendDigit("5");
    }

    public void clickNumber6(View view) {
        appendDigit("6");
    }

    public void clickNumber7(View view) {
        appendDigit("7");
    }

    public void clickNumber8(View view) {
        appendDigit("8");
    }

    public void clickNumber9(View view) {
        appendDigit("9");
    }

    public void clickNumber0(View view) {
        appendDigit("0");
    }

    @Override
    public void previewWithout(View view) {
        super.previewWithout(view);
        // Each preview and print variant first calls the base handler, then printWithOptions. The
        // Latin variants pass the opposite of isPrintLatinDefault, the A4 variants pass isA4 true,
        // and the "Without" variants pass withItems false, which skips the save path.
        printWithOptions(view, (AccountSelection.isPrintLatinDefault), true, false, false);
    }

    @Override
    public void previewA4Latin(View view) {
        super.previewA4Latin(view);
        printWithOptions(view, true, true, true, true);
    }

    @Override
    public void previewA4(View view) {
        super.previewA4(view);
        printWithOptions(view, (AccountSelection.isPrintLatinDefault), true, true, true);
    }

    @Override
    public void previewLatin(View view) {
        super.previewLatin(view);
        printWithOptions(view, !(AccountSelection.isPrintLatinDefault), true, false, true);
    }

    @Override
    public void previewBill(View view) {
        super.previewBill(view);
        printWithOptions(view, (AccountSelection.isPrintLatinDefault), true, false, true);

    }

    @Override
    public void printingWithout(View view) {
        super.printingWithout(view);
        printWithOptions(view, (AccountSelection.isPrintLatinDefault), AccountSelection.isPrintPreview, false, false);
    }

    @Override
    public void printingLatin(View view) {
        super.printingLatin(view);
        printWithOptions(view, !(AccountSelection.isPrintLatinDefault), AccountSelection.isPrintPreview, false, true);
    }

    @Override
    public void printingBill(View view) {
        super.printingBill(view);
        printWithOptions(view, (AccountSelection.isPrintLatinDefault), AccountSelection.isPrintPreview, false, true);
    }

    public final void printWithOptions(View view, boolean isLatin, boolean isPreview,
                                 boolean isA4, boolean withItems) {
        // Offline mode inverts the language choice. For example, previewLatin with
        // isPrintLatinDefault false passes true, and offline this becomes false.
        if (SettingsStore.isOfflineMode) isLatin = !isLatin;

        // A bill with items that is not yet saved must first pass validateForSave; if it fails,
        // nothing prints and no message is shown. Otherwise SaveThread with code 1 saves and
        // prints in the background.
        if (withItems && !isBillSaved()) {
            if (!validateForSave()) return;
            try {
                if (settings.assignCurrentUser) editorEdit.setGUID(AppContext.userGuid);
                showDialogMessage(view, R.string.print_please_wait, false);
                new SaveThread(this, view, withItems, isLatin, isPreview, isA4, 1).start();
            } catch (Exception ex) {
                ArbGlobal.addError("Acc905", ex);
            }
        } else {
            // Already-saved bills and prints without items skip validation and go to SaveTask with
            // code 2.
            showDialogMessage(view, R.string.print_please_wait, false);
            new SaveTask(this, isLatin, isPreview, isA4, view, 2).start();
        }
    }

    @Override
    public final boolean saveRecord(boolean isLatin, boolean isPreview) throws Exception {
        // Runs the base save, then updates the existing bill. onSaveNew below inserts a new bill
        // instead and returns true whatever saveBill returns.
        super.saveRecord(isLatin, isPreview);
        return saveBill(isLatin, isPreview, false);
    }

    @Override
    public final boolean onSaveNew(boolean isLatin, boolean isPreview) throws Exception {
        super.onSaveNew(isLatin, isPreview);
        saveBill(isLatin, isPreview, true);
        return true;
    }

    public final boolean saveBill(boolean isLatin, boolean isPreview, boolean insertNew) throws Exception {
        // date and dateStamp come from the same getDateNow call. custName is the reference-number
        // text, not a customer name.
        String date = AppContext.getDateNow();
        String time = AppContext.getDateTimeNow();
        String dateStamp = AppContext.getDateNow();
        String custGuid = saleGuid;
        String custName = numberRegisterEdit.getStr();
        // Totals are computed at the current currency value, captured once before either save
        // call.
        AccountTotals totals = getTotals(getCurrencyVal());
        int payType = selectedTypeIndex;
        int holdFlag = holdState;

        // Both branches pass the same values. The isLatin and isPreview flags go only to
        // saveNewBill.
        if (insertNew) {
            saveNewBill(isLatin,
                    isPreview,
                    date, time, dateStamp,
                    custGuid,
                    "00000000-0000-0000-0000-000000000000",
                    "00000000-0000-0000-0000-000000000000",
                    0,
                    payType,
                    "", holdFlag, custName, "", "",
                    totals);
        } else {
            saveEditBill(date, time, dateStamp,
                    custGuid, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000",
                    0, payType, "", holdFlag, custName, "", "", totals);
        }
        return true;
    }

    public final void loadCustomer(String guid) {
        PosSettings s = settings;
        try {
            String custGuid = "00000000-0000-0000-0000-000000000000";
            // The name column depends on AppContext.getNameField and is aliased as Name, so the
            // reads below work for either language column.
            String sql = " select GUID, Code, " + AppContext.getNameField() + " as Name, AccountGUID from Customers as cust "
                    + " where GUID = '" + guid + "' ";

            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDb().rawQuery(sql);
                cursor.moveToFirst();
                // On a match, the account GUID, the customer GUID and the name tag used by
                // createCustomerArgs are all set. The label is the plain name on small screens,
                // otherwise "Code- Name" when isShowPrices is set.
                if (!cursor.isAfterLast()) {
                    custGuid = cursor.getGuid("AccountGUID");
                    saleGuid = cursor.getGuid("GUID");
                    String CustName = cursor.getStr("Name");
                    customerNameView.setTag(CustName);
                    String label = isSmallScreen ? CustName : SettingsStore.isShowPrices
                            ? cursor.getStr("Code") + "- " + CustName : CustName;
                    customerNameView.setText(label);
                    // The configured default customer, compared after upper-casing, gets pay type
                    // 0; any other customer gets customerPayType.
                    if (saleGuid.toUpperCase().equals(s.customerGuid))
                        setTypeLabel(0);
                    else {
                        setTypeLabel(s.customerPayType);
                    }
                }
            } finally {
                // The cursor is closed even when reading fails.
                if (cursor != null) cursor.close();
            }
            // Called even when no row matched, in which case the account GUID is still the fixed
            // initial constant.
            applyCustomer(guid, custGuid);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc282", ex);
        }
    }

    public final void showCustomerSearch(String query) {
        PosSettings settings = this.settings;

        try {

            // Only MSSQL limits the rows with top pageLimit; other database types fetch all
            // matching customers.
            String selectQuery = AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL? " select  top "+SettingsStore.pageLimit+ " GUID, Number, Code, " + AppContext.getNameField() + " as Name from Customers"
                    : " select  GUID, Number, Code, " + AppContext.getNameField() + " as Name from Customers";
            selectQuery += " where (IsView = 1) and (IsViewPos = 1) ";
            String where;
            // Customers are limited to visible accounts with TypeBalance 0 or 1. filterByCurrency
            // further requires UseCurrencyID 0 or 1, or the configured currency.
            if (settings.filterByCurrency)
                where = " and (AccountGUID in (select GUID from Accounts where (TypeBalance = 0 or TypeBalance = 1) and (IsView = 1) and (UseCurrencyID = 0 or UseCurrencyID = 1 or CurrencyGUID = '" + settings.currencyGuid + "' ) )) ";
            else
                where = " and (AccountGUID in (select GUID from Accounts where (TypeBalance = 0 or TypeBalance = 1) and (IsView = 1) )) ";

            selectQuery += where + AccountUtils.buildAccountFilter();

            SearchDialog searchDialog = new SearchDialog(this);
            // The footer appears only when prices, taxes and isAllowCustNameRepeat are all
            // enabled.
            searchDialog.showFooter = SettingsStore.isShowPrices && SettingsStore.isShowTaxes;
            searchDialog.searchColumn1 = AppContext.getNameField();
            searchDialog.searchColumn2 = AppContext.getAltNameField();
            searchDialog.searchColumn3 = "Phone";
            searchDialog.searchColumn4 = "Mobile";
            searchDialog.orderBy = AppContext.getNameField();

            if (searchDialog.showFooter && !AccountSelection.isAllowCustNameRepeat)
                searchDialog.showFooter = false;

            // The list and owner helpers are attached after open. The search text is prefilled
            // only for a non-empty query.
            searchDialog.open(AppContext.getDb(), selectQuery,
                    AccountUtils.hasViewId("card_customers"));
            searchDialog.listHelper = new ActionHandler(this, searchDialog);
            searchDialog.ownerHelper = new ActivationHelper(5);

            if (!query.equals("")) searchDialog.searchField.setText(query);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc467", ex);
        }
    }

    /**
     * The name is read from a tag that loadCustomer sets; if no customer was ever loaded into the
     * view, the name is empty.
     */
    public static PrintOptions createCustomerArgs(PosSales activity) {
        PrintOptions args = new PrintOptions(0);
        // The title is the settings code.
        args.title = activity.settings.code;
        Object customerTag = activity.customerNameView.getTag();
        args.subtitle = (customerTag == null) ? "" : customerTag.toString();
        return args;
    }

    public final void setTypeLabel(int payType) {
        try {
            // The index is stored before the array lookup. An out-of-range payType therefore still
            // changes selectedTypeIndex, leaves the label unchanged, and logs Acc282.
            selectedTypeIndex = payType;
            if (isSmallScreen)
                typeLabel.setText(getLang(LabelIdTables.labelIdsH[payType]));
            else
                typeLabel.setText(getLang(R.string.payment) + ": " + getLang(LabelIdTables.labelIdsH[payType]));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc282", ex);
        }
    }
}
