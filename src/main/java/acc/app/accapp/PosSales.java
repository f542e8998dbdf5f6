/*
 * Runs a point-of-sale sales screen on top of BaseSalesActivity. startSetting loads the pattern
 * and wires the bill views, and an on-screen keypad builds a number in amountEdit. Taps on the
 * discount, extra, tax and payment fields move that number into the field and recalculate totals.
 * loadCustomer looks customers up in the Customers table and also picks a pay type, while
 * setPayType keeps payType and its label in step. loadBill reads one Pos row and fills the totals
 * on the UI thread, and printBill saves, posts and prints on a worker thread inside a database
 * transaction. saveMode, payType and customerGuid are the shared state that saveBillRecord reads,
 * through the overridden getters, when writing the bill.
 */
package acc.app.accapp;

import a.AppConstants;
import a.AppContext2;
import a.BackgroundSyncThread;
import a.CustomerDisplay;
import a.CustomerSearchListener;
import a.DetailedSearchDialog;
import a.PopupMenuHelper;
import a.SearchResultHandler;
import a.SqlFormat;

import acc.app.acclib.UsersEdit;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.CustomerLookup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AccessLevel;
import d.AppContext;
import d.AppSettings;
import d.BillData;
import d.BillPreviewData;
import d.DateRange;
import d.EditDialog;

/**
 * Subclass that supplies the POS parts of the sales screen. The bill edits, pattern and billGuid
 * used here come from the base class, and the overridden getters below expose this screen's own
 * state.
 */
public class PosSales extends BaseSalesActivity
{
    /**
     * Shows the current pay type. Clicking it opens the pay-type dialog built by
     * PayTypeClickListener.
     */
    public TextView payTypeView;
    /**
     * Shows either the running number or the daily number; showBillNumber makes the choice.
     */
    public TextView billNumberView;
    /**
     * Displays the customer name, with a code prefix when that setting is on. Its tag holds the
     * bare name that buildPrintOptions reads.
     */
    public TextView customersView;
    /**
     * Keypad buffer. appendDigit and clickDeleteNum edit its text, and takeAmount empties it when
     * the value is moved into a totals field.
     */
    public ArbDBEditText amountEdit;
    /**
     * Read back through getSaveMode when the bill is written. clickSave sets 0, clickHoldBill sets
     * 1, and printBill sets 2 in order mode just before saving.
     */
    public int saveMode = 0;
    /**
     * Kept so that PayTypeChoiceListener can dismiss the dialog after a choice. It is replaced
     * each time the dialog is opened.
     */
    public EditDialog payTypeDialog;

    // إعدادات العرض
    public boolean compactLayout = false;
    /**
     * Set by clickOutstandingBills (true) or clickBill (false) before showBillList. buildFilterSql
     * switches its filter on it.
     */
    public boolean outstandingMode = false;

    /**
     * Index into AppConstants.payTypeNames. The pay-type dialog assigns 0 to butCash and so on up
     * to 5 for butPaypal.
     */
    public int payType = 0;
    /**
     * Overwritten by loadCustomer with the GUID read from the matched row, and directly by
     * setCustomerGuid.
     */
    public String customerGuid = "00000000-0000-0000-0000-000000000000";

    // -------------------------------------------------------------------------
    // Amount Click Listeners (إعداد المبالغ)
    // -------------------------------------------------------------------------
    public final class ExtraClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View paramView)
        {
            try
            {
                // Moves the keypad value into the extra field and recalculates. For example,
                // keypad text "15" sets extra to 15 and leaves the keypad empty. The five
                // listeners below repeat this flow for other fields.
                extraEdit.setPrice(takeAmount());
                recalculateTotals();
            }
            catch (Exception localException)
            {
                // Any failure in setPrice or recalculateTotals is logged. All six amount listeners
                // share the code Acc281.
                ArbGlobal.addError("Acc281", localException);
            }
        }
    }

    /**
     * Same flow as the extra listener, writing into discEdit. startSetting makes discEdit
     * read-only, so this click is how an amount reaches it.
     */
    public final class DiscountClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View paramView)
        {
            try
            {
                discEdit.setPrice(takeAmount());
                recalculateTotals();
            }
            catch (Exception localException)
            {
                ArbGlobal.addError("Acc281", localException);
            }
        }
    }

    /**
     * Writes the keypad value into the points payment field, then recalculates.
     */
    public final class PayPointsClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View paramView)
        {
            try
            {
                payPointsEdit.setPrice(takeAmount());
                recalculateTotals();
            }
            catch (Exception localException)
            {
                ArbGlobal.addError("Acc281", localException);
            }
        }
    }

    /**
     * Writes the keypad value into the bank payment field, then recalculates.
     */
    public final class PayBankClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View paramView)
        {
            try
            {
                payBankEdit.setPrice(takeAmount());
                recalculateTotals();
            }
            catch (Exception localException)
            {
                ArbGlobal.addError("Acc281", localException);
            }
        }
    }

    /**
     * Writes the keypad value into the cash payment field, then recalculates.
     */
    public final class PayCashClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View paramView)
        {
            try
            {
                payCashEdit.setPrice(takeAmount());
                recalculateTotals();
            }
            catch (Exception localException)
            {
                ArbGlobal.addError("Acc281", localException);
            }
        }
    }

    /**
     * Writes the keypad value into taxEdit, then recalculates.
     */
    public final class TaxClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View paramView)
        {
            try
            {
                taxEdit.setPrice(takeAmount());
                recalculateTotals();
            }
            catch (Exception localException)
            {
                ArbGlobal.addError("Acc281", localException);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Click Listeners (الأزرار والقوائم)
    // -------------------------------------------------------------------------

    public final class SaveClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View paramView)
        {
            // Routes the save button through clickSave, so saveMode is reset to 0 first.
            clickSave(paramView);
        }
    }

    public final class PrintClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View paramView)
        {
            // Print button path: clickPrint prints with save-first turned on.
            clickPrint(paramView);
        }
    }

    /**
     * Opens the customer card screen. startSetting attaches this listener only when the
     * card_customers feature is present.
     */
    public final class CustomerLongClickListener implements View.OnLongClickListener
    {
        @Override
        public boolean onLongClick(View paramView)
        {
            try
            {
                AppContext2.current.showActivityReconnect(CardCustomers.class);
            }
            catch (Exception localException)
            {
                ArbGlobal.addError("DB388", localException);
            }
            // Returning true consumes the long press, so the normal click, which opens the
            // customer search, does not also fire.
            return true;
        }
    }
    public final class PayTypeChoiceListener implements View.OnClickListener
    {
        @Override
        public void onClick(View paramView)
        {
            // Reads the Integer tag set on each dialog button. The value -1 marks the cancel
            // button, which only closes the dialog.
            int i = ((Integer)paramView.getTag()).intValue();
            if (i != -1)
            {
                setPayType(i);
            }
            // Dismisses for every button, cancel included.
            payTypeDialog.dismiss();
        }
    }

    public final class MenuClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View paramView)
        {
            try
            {
                // Shows the popup menu anchored on the tapped menu icon, with icons turned off.
                PopupMenuHelper helper = new PopupMenuHelper();
                helper.showIcons = false;
                helper.show(PosSales.this, paramView);

            }
            catch (Exception localException)
            {
                ArbGlobal.addError("Acc955", localException);
            }
        }
    }

    public final class PayTypeClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View paramView)
        {
            // The dialog opens only when the pattern allows changing the pay type; otherwise the
            // click does nothing.
            if (pattern.canChangePayType)
            {
                try
                {
                    // A fresh dialog is built on every click and stored in payTypeDialog, so the
                    // choice listener dismisses the one just shown.
                    payTypeDialog = new EditDialog(PosSales.this, R.layout.pay_type, R.string.payment);
                    Button button1 = (Button) payTypeDialog.findViewById(R.id.butCash);
                    // Tags are the payType values handed to setPayType: 0 butCash, 1 butFutures, 2
                    // butBank, 3 butCreditCard, 4 butGiftCard, 5 butPaypal.
                    button1.setTag(Integer.valueOf(0));
                    button1.setOnClickListener(new PayTypeChoiceListener());
                    Button button2 = (Button) payTypeDialog.findViewById(R.id.butFutures);
                    button2.setTag(Integer.valueOf(1));
                    button2.setOnClickListener(new PayTypeChoiceListener());
                    Button button3 = (Button) payTypeDialog.findViewById(R.id.butBank);
                    button3.setTag(Integer.valueOf(2));
                    button3.setOnClickListener(new PayTypeChoiceListener());
                    Button button4 = (Button) payTypeDialog.findViewById(R.id.butCreditCard);
                    button4.setTag(Integer.valueOf(3));
                    button4.setOnClickListener(new PayTypeChoiceListener());
                    // Optional methods are hidden through their enclosing layout while their
                    // listeners are still attached, so the tag numbering stays the same whatever
                    // the pattern enables.
                    if (!pattern.useCreditCard)
                    {
                        payTypeDialog.findViewById(R.id.layoutCreditCard).setVisibility(View.GONE);
                    }
                    Button button5 = (Button) payTypeDialog.findViewById(R.id.butGiftCard);
                    button5.setTag(Integer.valueOf(4));
                    button5.setOnClickListener(new PayTypeChoiceListener());
                    if (!pattern.useGiftCard)
                    {
                        payTypeDialog.findViewById(R.id.layoutGiftCard).setVisibility(View.GONE);
                    }
                    Button button6 = (Button) payTypeDialog.findViewById(R.id.butPaypal);
                    button6.setTag(Integer.valueOf(5));
                    button6.setOnClickListener(new PayTypeChoiceListener());
                    if (!pattern.usePaypal)
                    {
                        payTypeDialog.findViewById(R.id.layoutPaypal).setVisibility(View.GONE);
                    }
                    Button cancelBtn = (Button) payTypeDialog.findViewById(R.id.butCancel);
                    cancelBtn.setTag(Integer.valueOf(-1));
                    cancelBtn.setOnClickListener(new PayTypeChoiceListener());
                    // Tapping outside closes the dialog without a choice, just like cancel.
                    payTypeDialog.setCanceledOnTouchOutside(true);
                    payTypeDialog.show();
                }
                catch (Exception localException)
                {
                    ArbGlobal.addError("Acc725", localException);
                }
            }
        }
    }

    public final class CustomerSearchClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View paramView)
        {
            try
            {
                String str1;
                // MSSQL gets a TOP clause capped by AppSettings.customersLimit; other engines get
                // no row cap in this query.
                if (AppContext.getAccDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                {
                    str1 = " select ";
                    str1 = str1 + " top " + AppSettings.customersLimit;
                    str1 = str1 + " GUID, Number, Code, " + AppContext.getNameField() + " as Name from Customers";
                }
                else
                {
                    str1 = " select ";
                    str1 = str1 + " GUID, Number, Code, " + AppContext.getNameField() + " as Name from Customers";
                }
                // Lists only customers flagged both visible and visible in POS.
                str1 = str1 + " where (IsView = 1) and (IsViewPos = 1) ";
                // With currency filtering, the linked account must be visible, have TypeBalance 0
                // or 1, and either have UseCurrencyID 0 or 1 or carry the pattern's currency GUID.
                // Without it, only the TypeBalance and visibility tests apply.
                if (pattern.filterByCurrency)
                {
                    str1 = str1 + " and (AccountGUID in (select GUID from Accounts where (TypeBalance = 0 or TypeBalance = 1) and (IsView = 1) and (UseCurrencyID = 0 or UseCurrencyID = 1 or CurrencyGUID = '" + pattern.currencyGuid + "' ) )) ";
                }
                else
                {
                    str1 = str1 + " and (AccountGUID in (select GUID from Accounts where (TypeBalance = 0 or TypeBalance = 1) and (IsView = 1) )) ";
                }
                // The ordering clause is appended last, after all where conditions.
                str1 = str1 + SqlFormat.customersOrder();
                CustomerLookup customerDialog = new CustomerLookup(PosSales.this);
                // The code column needs three switches: showCustomerCode, codeSearch and
                // BaseSettingActivity.enableCodeColumn. For example, with showCustomerCode and
                // codeSearch on but enableCodeColumn off, it ends false.
                boolean showCode = false;
                if (AppSettings.showCustomerCode)
                {
                    showCode = AppSettings.codeSearch;
                }
                customerDialog.showCode = showCode;
                customerDialog.nameField = AppContext.getNameField();
                customerDialog.latinNameField = AppContext.getLatinNameField();
                customerDialog.phoneField = "Phone";
                customerDialog.mobileField = "Mobile";
                customerDialog.searchField = AppContext.getNameField();
                if (customerDialog.showCode)
                {
                    if (!BaseSettingActivity.enableCodeColumn) {
                        customerDialog.showCode = false;
                    }
                }
                customerDialog.open(AppContext.getAccDb(), str1, SqlFormat.hasFeature("card_customers"));
                // The select and result handlers are assigned after open. CustomerSearchListener
                // receives both the activity and the lookup dialog.
                customerDialog.onSelect = new CustomerSearchListener(PosSales.this, customerDialog);
                customerDialog.onResult = new SearchResultHandler();
            }
            catch (Exception ex)
            {
                ArbGlobal.addError("Acc467", ex);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Button Click Handlers
    // -------------------------------------------------------------------------

    public void clickPrint(View paramView)
    {
        // Prints with no language reversal, a header governed by previewBeforePrint, prices shown,
        // and save-first on.
        printBill(paramView, false, BaseSettingActivity.previewBeforePrint, false, true);
    }

    @Override
    public void clickSave(View paramView)
    {
        // Normal save uses mode 0, set here so a later getSaveMode call does not return a mode
        // left over from hold or printing.
        saveMode = 0;
        super.clickSave(paramView);
    }

    public void clickDeleteBill(View paramView)
    {
        deleteBill();
    }

    public void clickReturn(View paramView)
    {
        returnBill();
    }

    public void clickSearch(View paramView)
    {
        // The picker gets the bill type, store, search filter and return mode. The GUID it reports
        // opens that bill.
        new ItemPicker(this, pattern.billType, getStoreGuid(), pattern.searchFilter, isReturnMode()).pickListener = new ItemPicker.ItemPickListener()
        {
            @Override
            public void onPick(String paramAnonymousString)
            {
                openBill(paramAnonymousString, false);
            }
        };
    }

    public void clickScreenClear(View paramView)
    {
        resetScreen();
    }

    public void clickOpenStairs(View paramView)
    {
        // Opens the stairs view for the logged-in user.
        AppContext2.stairs.open(this, AppContext.userGuid);
    }

    public void clickHoldBill(View paramView)
    {
        // Hold uses mode 1 and the same base save as clickSave.
        saveMode = 1;
        super.clickSave(paramView);
    }

    public void clickOutstandingBills(View paramView)
    {
        // Set before showBillList; buildFilterSql then returns the outstanding-bills filter
        // instead of defaultFilter.
        outstandingMode = true;
        showBillList();
    }

    public void clickBill(View paramView)
    {
        outstandingMode = false;
        showBillList();
    }

    public void clickDetailedSearch(View paramView)
    {
        new DetailedSearchDialog(this, pattern, referenceGuid);
    }

    // Keypad methods
    public void clickClear(View paramView) { amountEdit.setText(""); }
    /**
     * Adds a decimal point only if the buffer has none. On an empty buffer, appendDigit turns "."
     * into "0.".
     */
    public void clickComma(View paramView) { if (!amountEdit.getStr().contains(".")) appendDigit("."); }
    /**
     * Toggles a leading minus sign through appendDigit.
     */
    public void clickMinus(View paramView) { appendDigit("-"); }
    public void clickNext(View paramView) { }
    public void clickDeleteNum(View paramView) {
        // Removes the last character: "12" becomes "1", "1" becomes "", and "" stays "".
        try { String s = amountEdit.getStr(); if(s.length()==1) s=""; else if(s.length()>1) s=s.substring(0,s.length()-1); amountEdit.setText(s); }
        catch (Exception e) { ArbGlobal.addError("Acc293", e); }
    }
    /**
     * Each digit button appends through appendDigit, which handles the leading zero.
     */
    public void clickNumber1(View v) { appendDigit("1"); }
    public void clickNumber2(View v) { appendDigit("2"); }
    public void clickNumber3(View v) { appendDigit("3"); }
    public void clickNumber4(View v) { appendDigit("4"); }
    public void clickNumber5(View v) { appendDigit("5"); }
    public void clickNumber6(View v) { appendDigit("6"); }
    public void clickNumber7(View v) { appendDigit("7"); }
    public void clickNumber8(View v) { appendDigit("8"); }
    public void clickNumber9(View v) { appendDigit("9"); }
    public void clickNumber0(View v) { appendDigit("0"); }

    /**
     * Each preview or print variant runs the base handler and then printBill with reverseCopy,
     * showHeader, hidePrices and saveFirst, in that order. Previews force showHeader to true, and
     * only previewA4 passes hidePrices true. The Latin variants negate printLatin. The Without
     * variants pass saveFirst false, so they print the current bill without saving.
     */
    @Override
    public void previewA4(View paramView) { super.previewA4(paramView); printBill(paramView, BaseSettingActivity.printLatin, true, true, true); }
    @Override
    public void previewBill(View paramView) { super.previewBill(paramView); printBill(paramView, BaseSettingActivity.printLatin, true, false, true); }
    @Override
    public void previewLatin(View paramView) { super.previewLatin(paramView); printBill(paramView, !BaseSettingActivity.printLatin, true, false, true); }
    @Override
    public void previewWithout(View paramView) { super.previewWithout(paramView); printBill(paramView, BaseSettingActivity.printLatin, true, false, false); }
    @Override
    public void printingBill(View paramView) { super.printingBill(paramView); printBill(paramView, BaseSettingActivity.printLatin, BaseSettingActivity.previewBeforePrint, false, true); }
    @Override
    public void printingLatin(View paramView) { super.printingLatin(paramView); printBill(paramView, !BaseSettingActivity.printLatin, BaseSettingActivity.previewBeforePrint, false, true); }
    @Override
    public void printingWithout(View paramView) { super.printingWithout(paramView); printBill(paramView, BaseSettingActivity.printLatin, BaseSettingActivity.previewBeforePrint, false, false); }

    // -------------------------------------------------------------------------
    // Core Methods
    // -------------------------------------------------------------------------

    @Override
    public final void resetScreen()
    {
        // paidAmount and isResetting are set before the base reset. isResetting stays true until
        // the finally block, so every field change below happens while it is set.
        paidAmount = 0.0;
        isResetting = true;
        super.resetScreen();
        try
        {
            // Percent modes are restored from the pattern, undoing those switched by loadBill.
            selectedRow = -1;
            isDiscPercent = pattern.discPercent;
            isTaxPercent = pattern.taxPercent;
            isItemDiscPercent = pattern.discPercent;
            isItemExtraPercent = pattern.extraPercent;
            // loadCustomer picks a pay type from the customer, so setPayType runs after it to make
            // pattern.defaultPayType win.
            loadCustomer(pattern.defaultCustomerGuid);
            setPayType(pattern.defaultPayType);
            // Every totals and payment field is cleared before the pattern defaults are applied.
            discEdit.setText("");
            itemDiscEdit.setText("");
            itemExtraEdit.setText("");
            extraEdit.setText("");
            taxEdit.setText("");
            totalEdit.setText("");
            netEdit.setText("");
            payCashEdit.setText("");
            payBankEdit.setText("");
            payPointsEdit.setText("");
            // A non-zero pattern tax is filled in and locked: key input is removed and the tax
            // button is disabled.
            if (pattern.defaultTax != 0.00)
            {
                taxEdit.setText(SqlFormat.formatNumber(pattern.defaultTax, false));
                taxEdit.setKeyListener(null);
                taxButton.setEnabled(false);
            }
            // A default discount goes to the per-item field when pattern.itemDiscount is set,
            // otherwise to the bill discount. The chosen field is locked the same way.
            if (pattern.defaultDisc != 0.00)
            {
                if (pattern.itemDiscount)
                {
                    itemDiscEdit.setText(SqlFormat.formatNumber(pattern.defaultDisc, false));
                    itemDiscEdit.setKeyListener(null);
                    itemDiscButton.setEnabled(false);
                }
                else
                {
                    discEdit.setText(SqlFormat.formatNumber(pattern.defaultDisc, false));
                    discEdit.setKeyListener(null);
                    discButton.setEnabled(false);
                }
            }
            // A default extra follows the same choice. For the bill-level extra, only key input is
            // removed and no button is disabled.
            if (pattern.defaultExtra != 0.00)
            {
                if (pattern.itemExtra)
                {
                    itemExtraEdit.setText(SqlFormat.formatNumber(pattern.defaultExtra, false));
                    itemExtraEdit.setKeyListener(null);
                    itemExtraButton.setEnabled(false);
                }
                else
                {
                    extraEdit.setText(SqlFormat.formatNumber(pattern.defaultExtra, false));
                    extraEdit.setKeyListener(null);
                }
            }
            // Fetches the next running and daily numbers for today's date and shows one of them
            // through showBillNumber.
            DateRange localDateRange = getNextNumbers(AppContext.getDateNow(), true, true);
            showBillNumber(localDateRange.number, localDateRange.numberDay);
            // Details are refreshed before totals are recalculated, and the layout comes last.
            refreshDetails(true);
            recalculateTotals();
            refreshLayout();
        }
        catch (Exception localException)
        {
            ArbGlobal.addError("Acc279", localException);
        }
        finally
        {
            // Cleared even when a step above throws.
            isResetting = false;
        }
    }

    @Override
    public final void startSetting()
    {
        try
        {
            // Describes the Pos table, its Number field and ordering by Date for the base class.
            isDetailsMode = false;
            detailsLayoutId = R.layout.box_details_sales;
            usesNumbering = true;
            numberFieldName = "Number";
            dateFieldName = "Date";
            orderFieldName = "Date";
            tableName = "Pos";
            // Code below reads pattern fields, so it has to stay after this call.
            loadPattern(patternGuid, true, false);
            amountEdit = (ArbDBEditText) findViewById(R.id.editNumberCal);
            initBillViews();
            // Totals and payment fields are read-only. Amounts reach them through the click
            // listeners set next, which pull the keypad value.
            totalEdit.setReadOnly();
            netEdit.setReadOnly();
            discEdit.setReadOnly();
            extraEdit.setReadOnly();
            taxEdit.setReadOnly();
            payCashEdit.setReadOnly();
            payBankEdit.setReadOnly();
            payPointsEdit.setReadOnly();
            discEdit.setOnClickListener(new DiscountClickListener());
            extraEdit.setOnClickListener(new ExtraClickListener());
            taxEdit.setOnClickListener(new TaxClickListener());
            payCashEdit.setOnClickListener(new PayCashClickListener());
            payBankEdit.setOnClickListener(new PayBankClickListener());
            payPointsEdit.setOnClickListener(new PayPointsClickListener());
            // The per-item discount and extra edits keep typed input and are watched for text
            // changes instead.
            itemDiscEdit.addTextChangedListener(itemDiscWatcher);
            itemExtraEdit.addTextChangedListener(itemExtraWatcher);
            editorEdit = (UsersEdit)findViewById(R.id.editEditor);
            editorEdit.setupUsersData(this);
            balanceTopText = (TextView)findViewById(R.id.textBalanceTop);
            numberRegisterEdit = (ArbDBEditText)findViewById(R.id.editNumberRegester);
            numberRegisterEdit.setHint(getLang(R.string.reference_number));
            // The print-orders block is always hidden on this screen.
            findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);
            payTypeView = (TextView)findViewById(R.id.textPayType);
            payTypeView.setOnClickListener(new PayTypeClickListener());
            billNumberView = (TextView)findViewById(R.id.textNumberBill);
            customersView = (TextView)findViewById(R.id.textCustomers);
            customersView.setOnClickListener(new CustomerSearchClickListener());
            // The long press to the customer card is attached only when the card_customers feature
            // is present.
            if (SqlFormat.hasFeature("card_customers"))
            {
                customersView.setOnLongClickListener(new CustomerLongClickListener());
            }
            ArbDbButton printBtn = (ArbDbButton)findViewById(R.id.butPrint);
            printBtn.setIconForScreen(this, R.drawable.but_print);
            printBtn.setOnClickListener(new PrintClickListener());
            // A long press on print uses the base class handler.
            printBtn.setOnLongClickListener(new BaseSalesActivity.PrintLongClickListener());

            ArbDbButton saveBtn = (ArbDbButton)findViewById(R.id.butSave);
            saveBtn.setIconForScreen(this, R.drawable.but_save);
            saveBtn.setOnClickListener(new SaveClickListener());
            // Starts with pay type 0 until a customer or a loaded bill sets another.
            setPayType(0);

            // Each grid column layout is hidden when the pattern turns that column off.
            if (!pattern.showUnity)
            {
                findViewById(R.id.layoutUnityAdapter).setVisibility(View.GONE);
            }
            if (!pattern.showBarcode)
            {
                findViewById(R.id.layoutBarcodeAdapter).setVisibility(View.GONE);
            }
            if (!pattern.showSize)
            {
                findViewById(R.id.layoutSizeAdapter).setVisibility(View.GONE);
            }
            if (!pattern.showColor)
            {
                findViewById(R.id.layoutColorAdapter).setVisibility(View.GONE);
            }
            if (!pattern.showNotes)
            {
                findViewById(R.id.layoutNotesAdapter).setVisibility(View.GONE);
            }
            // The delete button is hidden when delete access is Block; any other level leaves it
            // as laid out.
            if (getDeleteAccess() == AccessLevel.Block)
            {
                findViewById(R.id.layoutDeleteBill).setVisibility(View.GONE);
            }
            if (!pattern.showVat)
            {
                findViewById(R.id.layoutVATAdapter).setVisibility(View.GONE);
            }
            if (!pattern.showVatPercent)
            {
                findViewById(R.id.layoutVATCelsiusAdapter).setVisibility(View.GONE);
            }
            if (!pattern.showDisc)
            {
                findViewById(R.id.layoutDiscAdapter).setVisibility(View.GONE);
            }
            if (!pattern.showDiscPercent)
            {
                findViewById(R.id.layoutDiscCelsiusAdapter).setVisibility(View.GONE);
            }
            if (!pattern.showExtra)
            {
                findViewById(R.id.layoutExtraAdapter).setVisibility(View.GONE);
            }
            if (!pattern.showExtraPercent)
            {
                findViewById(R.id.layoutExtraCelsiusAdapter).setVisibility(View.GONE);
            }
            if (!pattern.showBonusQty)
            {
                findViewById(R.id.layoutBonusQtyAdapter).setVisibility(View.GONE);
            }
            // The editor field appears only with pattern.showEditor and businessType 1.
            if ((pattern.showEditor) && (SqlFormat.businessType == 1))
            {
                findViewById(R.id.layoutEditor).setVisibility(View.VISIBLE);
            }
            // The reference number and detailed search each need both their pattern switch and
            // AppContext.isAdvanced().
            if ((pattern.showNumberRegister) && (AppContext.isAdvanced()))
            {
                findViewById(R.id.layoutNumberRegester).setVisibility(View.VISIBLE);
            }
            if ((pattern.showDetailedSearch) && (AppContext.isAdvanced()))
            {
                findViewById(R.id.layoutDetailedSearch).setVisibility(View.VISIBLE);
            }
            if (pattern.showOriginalBills)
            {
                findViewById(R.id.layoutOriginalBills).setVisibility(View.VISIBLE);
            }

            // The return button is hidden on a return screen, or when the pattern's return-pattern
            // GUID equals the all-zero literal.
            if ((pattern.returnPatternGuid.equals("00000000-0000-0000-0000-000000000000")) || (isReturnMode()))
            {
                findViewById(R.id.layoutReturn).setVisibility(View.GONE);
            }
            if (!BaseSettingActivity.showSaveButton)
            {
                findViewById(R.id.layoutSave).setVisibility(View.GONE);
            }
            // Base setup runs after the POS views are wired. Details, grid and layout are then
            // built in that order.
            super.startSetting();
            initDetails();
            refreshDetails(true);
            initGrid();
            refreshLayout();
            // A failure to open the customer display is logged on its own, so setup still reaches
            // the menu icon and the save access check.
            try
            {
                CustomerDisplay.open();
                showCutomerScreen();
            }
            catch (Exception localException)
            {
                ArbGlobal.addError("Acc232", localException);
            }
            ImageView iconMenu = (ImageView) findViewById(R.id.imageMenu);
            iconMenu.setImageResource(R.drawable.arb_db_menu);
            iconMenu.setOnClickListener(new MenuClickListener());
            // Applied after base setup and showSaveButton, so a Block save access leaves the save
            // layout hidden either way.
            if (getSaveAccess() == AccessLevel.Block)
            {
                findViewById(R.id.layoutSave).setVisibility(View.GONE);
            }
        }
        catch (Exception localException)
        {
            ArbGlobal.addError("Acc278", localException);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout is set before any findViewById below.
        setContentView(R.layout.pos_sales);
        try
        {
            // compactLayout follows the calculator setting and is fixed before views are prepared.
            // showBillNumber, setPayType and loadCustomer read it to produce shorter labels.
            if (!AppSettings.showCalculator)
                compactLayout = true;
            prepareScreen();
            setLayoutColorAndLang();
            attachActivity(this);
            refreshLayout();
            initPosViews();
            // Compact mode hides the keypad and the main barcode text.
            if (compactLayout)
            {
                findViewById(R.id.layoutPosCalc).setVisibility(View.GONE);
                findViewById(R.id.textBarcodeMain).setVisibility(View.GONE);
            }
            reloadTitle();
            // The stairs button stays visible only for businessType 1 or 11 with useStairs on.
            if ((SqlFormat.businessType == 1) || (SqlFormat.businessType == 11))
            {
                if (!BaseSettingActivity.useStairs)
                {
                    findViewById(R.id.layoutOpenStairs).setVisibility(View.GONE);
                }
            }
            else
            {
                findViewById(R.id.layoutOpenStairs).setVisibility(View.GONE);
            }
            // Without the hold_bill feature, both the hold and the outstanding-bills buttons are
            // hidden.
            if (!SqlFormat.hasFeature("hold_bill"))
            {
                findViewById(R.id.layoutOutstandingBills).setVisibility(View.GONE);
                findViewById(R.id.layoutHoldBill).setVisibility(View.GONE);
            }
        }
        catch (Exception localException)
        {
            ArbGlobal.addError("Acc277", localException);
        }
        // Runs outside the try, so an initial bill is opened even if the setup above failed.
        openInitialBill();
        // The background thread starts only when the pattern asks for it.
        if (pattern.runBackgroundTask)
        {
            BackgroundSyncThread Backgroundyout = new BackgroundSyncThread(this);
            Backgroundyout.start();
        }
    }

    @Override
    public final void loadBill(final String paramString)
            throws Exception
    {
        // The base load runs first; billLoaded is then set and the customer display shows a blank
        // line.
        super.loadBill(paramString);
        billLoaded = true;
        try
        {
            CustomerDisplay.showLine("-", "", "00000000-0000-0000-0000-000000000000");
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc056", ex);
        }
        selectedRow = -1;
        // Reads the header row of the Pos table by the given GUID.
        String sql = " select Number, NumberDay, GUID, Printer, EditorGUID," +
                " ReferenceGUID, NumberRegester," +
                " CustomerGUID, HostGUID, TableGUID, Date, PayType, StateBill, WebGUID, Notes, Total, " +
                " PayCash, PayBank, PayPoints, Disc, DiscCelsius, Paid, Extra, ExtraCelsius, Tax, TaxCelsius," +
                " SecurityID, IsRecycleBin, CurrencyVal, ModifiedDate, UserGUID from " + tableName;
        sql = sql + " where GUID = '" + paramString + "'";
        final ArbDbCursor cursor = AppContext.getDb().rawQuery(sql);
        cursor.moveToFirst();
        // If no row matches, nothing is filled in and the detail refresh below is skipped too.
        if (!cursor.isAfterLast())
        {
            // Header and reference load on the calling thread, while field values are set inside
            // runOnUiThread.
            loadBillHeader(cursor);
            referenceGuid = cursor.getGuid("ReferenceGUID");
            loadReference(referenceGuid);
            // runOnUiThread runs the block at once when already on the UI thread and otherwise
            // queues it. In the queued case, the refresh calls after it can run before the fields
            // are filled.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // currencyValue is set before any getCurrencyFactor call below.
                        if (pattern.useCurrency)
                        {
                            currencyValue = cursor.getDouble("CurrencyVal");
                        }
                        else
                        {
                            currencyValue = 1.0;
                        }
                        showBillNumber(cursor.getInt("Number"), cursor.getInt("NumberDay"));
                        // Stored amounts are divided by getCurrencyFactor before display; for
                        // example, Disc 50 with a factor of 2 shows 25.
                        double disc = cursor.getDouble("Disc");
                        disc /= getCurrencyFactor();
                        double discCelsius = cursor.getDouble("DiscCelsius");
                        // A non-zero DiscCelsius switches the field to percent mode and shows that
                        // value instead of the amount. Extra and tax follow the same rule.
                        isDiscPercent = (discCelsius != 0.0);
                        if (isDiscPercent)
                        {
                            discEdit.setText(SqlFormat.formatNumber(discCelsius, false));
                        }
                        else
                        {
                            discEdit.setText(SqlFormat.formatNumber(disc, false));
                        }
                        double extra = cursor.getDouble("Extra");
                        extra /= getCurrencyFactor();
                        double extraCelsius = cursor.getDouble("ExtraCelsius");
                        isExtraPercent = (extraCelsius != 0.0);
                        if (isExtraPercent)
                        {
                            extraEdit.setText(SqlFormat.formatNumber(extraCelsius, false));
                        }
                        else
                        {
                            extraEdit.setText(SqlFormat.formatNumber(extra, false));
                        }
                        double tax = cursor.getDouble("Tax");
                        tax /= getCurrencyFactor();
                        double taxCelsius = cursor.getDouble("TaxCelsius");
                        isTaxPercent = (taxCelsius != 0.0);
                        // When Tax and TaxCelsius are both zero and the pattern uses tax percent,
                        // percent mode is kept, so the field shows 0 as a percentage.
                        if (((tax == 0.0) && (taxCelsius == 0.0)) && (pattern.taxPercent))
                        {
                            isTaxPercent = true;
                        }
                        if (isTaxPercent)
                        {
                            taxEdit.setText(SqlFormat.formatNumber(taxCelsius, false));
                        }
                        else
                        {
                            taxEdit.setText(SqlFormat.formatNumber(tax, false));
                        }
                        double cash = cursor.getDouble("PayCash");
                        cash /= getCurrencyFactor();
                        payCashEdit.setPrice(cash);
                        double bank = cursor.getDouble("PayBank");
                        bank /= getCurrencyFactor();
                        payBankEdit.setPrice(bank);
                        double points = cursor.getDouble("PayPoints");
                        points /= getCurrencyFactor();
                        payPointsEdit.setPrice(points);
                        // Paid is converted the same way into paidAmount below.
                        double paid = cursor.getDouble("Paid");
                        String CustomerGUID = cursor.getGuid("CustomerGUID");
                        // loadCustomer picks a pay type from the customer, so the saved PayType is
                        // applied after it and wins.
                        loadCustomer(CustomerGUID);
                        int payType = cursor.getInt("PayType");
                        setPayType(payType);
                        setBillTitle(getLang(R.string.bill_number),cursor.getStr("Number"));
                        paidAmount = (paid / getCurrencyFactor());
                        editorEdit.setGUID(cursor.getGuid("EditorGUID"));
                        numberRegisterEdit.setText(cursor.getStr("NumberRegester"));
                        // When printed bills may not be edited, a Printer value above 0 locks the
                        // screen.
                        if ((!AppSettings.canEditPrinted()) && (cursor.getInt("Printer") > 0))
                        {
                            setEditable(false);
                        }
                        // The cursor is closed at the end of the UI block, after every read.
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                    }
                    catch (Exception ex)
                    {
                        // On failure the error is logged and shown. finishLoading is posted to the
                        // UI thread even if showing the message throws.
                        try
                        {
                            ArbGlobal.addError("Acc1075", ex);
                            showMesDialog(R.string.mes_there_error_with_transition, ex.getMessage());
                        }
                        finally
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    finishLoading();
                                }
                            });
                        }
                    }
                }
            });
            refreshDetails(true);
            refreshGrid();
            refreshLayout();
        }
    }

    public final void printBill(final View viewWait, boolean reverseCopy, final boolean showHeader, final boolean hidePrices, final boolean saveFirst)
    {
        // swapPrintLanguage flips the requested language. For example, printingLatin with
        // printLatin false asks for true, and the swap turns it back to false.
        if (AppSettings.swapPrintLanguage)
        {
            reverseCopy = !reverseCopy;
        }
        // Final copy of the flag so the worker threads can read it.
        final boolean reverseFlag = reverseCopy;
        // The saving path needs saveFirst and an editable screen. If canSave returns false,
        // nothing is printed.
        if ((saveFirst) && (!isViewOnly()))
        {
            if (canSave())
            {
                try
                {
                    if (pattern.isOrderMode)
                    {
                        // Order mode records the current user as editor before saving.
                        editorEdit.setGUID(AppContext.userGuid);
                    }
                    showDialogWait(viewWait, R.string.print_please_wait, false);

                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            // A prepareSave failure closes the wait dialog and stops before the
                            // transaction starts.
                            if (!prepareSave(viewWait))
                            {
                                closeDialogWait(viewWait);
                                return;
                            }

                            // Captured before saving: if billGuid was the all-zero literal and the
                            // save fails, resetBillGuid is called after the rollback.
                            boolean disableOrders = billGuid.equals("00000000-0000-0000-0000-000000000000");
                            String savedBillGuid = billGuid;
                            boolean success = true;

                            try
                            {
                                // Save and post share one transaction, so a posting failure rolls
                                // back the saved bill too.
                                AppContext.getDb().transactionBegin();
                                boolean saved = false;
                                // Only a changed bill is saved; an unchanged one is printed as it
                                // stands.
                                if (!isUnchanged() && saveFirst)
                                {
                                    if (pattern.isOrderMode)
                                    {
                                        saveMode = 2;
                                    }

                                    if (saveBill(false, false))
                                    {
                                        saved = true;
                                    }
                                    else
                                    {
                                        // Nothing was saved, so there is nothing to print
                                        success = false;
                                    }
                                }

                                // Re-read after saving, so printing uses billGuid as it stands
                                // after saveBill.
                                savedBillGuid = billGuid;

                                // postBill runs only for a bill saved in this call. A false result
                                // throws, which sends control to the rollback.
                                if (success && saved && !AppContext2.postBill(savedBillGuid, pattern.isOrderMode))
                                {
                                    throw new Exception(getLang(R.string.meg_error_saving));
                                }
                                AppContext.getDb().transactionSuccess();
                            }
                            catch (Exception ex)
                            {
                                ArbGlobal.addError("Acc605", ex);
                                // Rollback, connection reset and the error message all happen
                                // here. success becomes false, so nothing is printed.
                                AppContext.getDb().transactionRollback();
                                AppContext.resetConnection(PosSales.this);
                                if (disableOrders)
                                {
                                    resetBillGuid();
                                }
                                showMesDialog(R.string.meg_error_saving);
                                success = false;
                            }
                            finally
                            {
                                // The wait dialog closes on both outcomes before printing starts.
                                closeDialogWait(viewWait);
                            }

                            if (success)
                            {
                                printBillDocument(savedBillGuid,
                                        pattern.printType,
                                        false,
                                        reverseFlag,
                                        AppContext.userGuid,
                                        showHeader,
                                        hidePrices,
                                        pattern.printFormat,
                                        buildPrintOptions(PosSales.this));
                                // After printing, a normal bill is reloaded unless clearAfterPrint
                                // is set; order mode always starts a new bill.
                                if (!pattern.isOrderMode && !AppSettings.clearAfterPrint)
                                {
                                    reloadBill(savedBillGuid);
                                }
                                else
                                {
                                    newBill();
                                }
                            }
                        }
                    }.start();

                    // Returns at once and leaves the rest to the worker thread.
                    return;
                }
                catch (Exception localException)
                {
                    ArbGlobal.addError("Acc905", localException);
                    return;
                }
            }
        }
        else
        {
            // Print-only path: prints whatever billGuid holds, without saving or posting.
            showDialogWait(viewWait, R.string.print_please_wait, false);

            new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        String savedBillGuid = billGuid;
                        printBillDocument(savedBillGuid,
                                pattern.printType,
                                false,
                                reverseFlag,
                                AppContext.userGuid,
                                showHeader,
                                hidePrices,
                                pattern.printFormat,
                                buildPrintOptions(PosSales.this));
                    }
                    catch (Exception ex)
                    {
                        ArbGlobal.addError("Acc1130", ex);
                    }
                    finally
                    {
                        closeDialogWait(viewWait);
                    }
                }
            }.start();
        }

    }

    /**
     * Called from the print worker threads. It hands the printer the pattern GUID and the
     * customer's bare name.
     */
    public static BillPreviewData buildPrintOptions(PosSales activity)
    {
        BillPreviewData options = new BillPreviewData(0);
        options.patternGuid = activity.pattern.guid;
        // Reads the tag that loadCustomer sets to the bare customer name. The shown text can carry
        // a code prefix, so the tag is used instead. No tag set gives an empty customer name.
        Object customerTag = activity.customersView.getTag();
        options.customerName = (customerTag == null) ? "" : customerTag.toString();
        return options;
    }
    /**
     * Both save variants run the base method and then saveBillRecord. The last argument picks
     * writeBillDraft (false) or writeBill (true).
     */
    @Override
    public final boolean saveDraft(boolean hidePrices, boolean saveFirst) throws Exception
    {
        super.saveDraft(hidePrices, saveFirst);
        return saveBillRecord(hidePrices, saveFirst, false);
    }

    @Override
    public final boolean saveAndRegister(boolean hidePrices, boolean saveFirst) throws Exception
    {
        super.saveAndRegister(hidePrices, saveFirst);
        return saveBillRecord(hidePrices,saveFirst,true);
    }

    // -------------------------------------------------------------------------
    // Overridden Methods
    // -------------------------------------------------------------------------

    @Override
    public final double takeAmount()
    {
        try
        {
            // Consumes the keypad: the text is read, the buffer cleared, then the text parsed. A
            // parse failure logs and returns 0.0 with the buffer already empty.
            String text = amountEdit.getStr();
            amountEdit.setText("");
            return ArbConvert.StrToDouble(text);
        }
        catch (Exception localException)
        {
            ArbGlobal.addError("Acc280", localException);
            return 0.0;
        }
    }

    @Override
    public final double getAmount()
    {
        // Unlike takeAmount, this reads the keypad value without clearing it.
        return amountEdit.getDouble();
    }

    @Override
    public final String getAmountText()
    {
        try
        {
            // Returns the trimmed text, or an empty string on error.
            return amountEdit.getStr().trim();
        }
        catch (Exception localException)
        {
            ArbGlobal.addError("Acc280", localException);
        }
        return "";
    }

    @Override
    public final void clearAmount()
    {
        amountEdit.setText("");
    }

    @Override
    public final int getPayType()
    {
        return payType;
    }

    @Override
    public final String getCurrentDate()
    {
        return AppContext.getDateNow();
    }

    @Override
    public final String getDateNowText()
    {
        AppContext.getDateNow();
        return AppContext.getDateNow();
    }

    @Override
    public final String getCustomerGuid()
    {
        return customerGuid;
    }

    @Override
    public final int getSaveMode()
    {
        return saveMode;
    }

    @Override
    public final String getReferenceNumber() { return numberRegisterEdit.getStr(); }

    @Override
    public final void setCustomerGuid(String paramString)
    {
        // The GUID is stored first. loadCustomer then replaces it with the row's GUID if a
        // customer is found; if not, the passed value stays.
        customerGuid = paramString;
        loadCustomer(paramString);
    }

    @Override
    public final String buildFilterSql()
    {
        String str;
        // Outstanding filter: bills of this pattern with IsExport 0 and StateBill 1 created by the
        // current user. Otherwise the base defaultFilter is used.
        if (outstandingMode)
        {
            str = " (PosPatternsGUID = '" + patternGuid + "') and (IsExport = 0) ";
            str += " and (StateBill = " + Integer.toString(1) + ") ";
            str += " and (Pos.UserGUID = '" + AppContext.userGuid + "') ";
        }
        else
        {
            str = defaultFilter;
        }
        return str;
    }

    public final void appendDigit(String s)
    {
        // str starts at "0", the value written when no other branch replaces it.
        String str = "0";
        try
        {
            String currentAmount = amountEdit.getStr();
            // Minus toggles a leading sign: "12" becomes "-12" and "-12" becomes "12". A minus
            // anywhere other than index 0 is not matched, so another one is prefixed.
            if (s.equals("-"))
            {
                int index = currentAmount.indexOf("-");
                if (index == 0)
                {
                    str = currentAmount.substring(1, currentAmount.length());
                }
                else
                {
                    str = "-" + currentAmount;
                }
            }
            else
            {
                // A lone "0" is replaced rather than extended: "0" then "5" gives "5", and "12"
                // then "3" gives "123".
                if (!currentAmount.equals("0"))
                {
                    s = currentAmount + s;
                }
                // A result of "00" falls back to the initial "0".
                if (!s.equals("00"))
                {
                    str = s;
                }
                // A bare point becomes "0.", as when "." is pressed on an empty buffer.
                if (str.equals("."))
                {
                    str = "0.";
                }
            }
            amountEdit.setText(str);
        }
        catch (Exception localException)
        {
            ArbGlobal.addError("Acc292", localException);
        }
    }

    public final void showBillNumber(int number, int numberDay)
    {
        try
        {
            // useBillNumber picks the running number, otherwise the daily number. Outside compact
            // mode a label is added, so number 42 shows as the localized bill word plus ": 42".
            if (AppSettings.useBillNumber)
            {
                if (compactLayout)
                { billNumberView.setText(Integer.toString(number)); }
                else { billNumberView.setText(getLang(R.string.bill) + ": " + Integer.toString(number)); }
            }
            else
            {
                if (compactLayout)
                { billNumberView.setText(Integer.toString(numberDay)); }
                else { billNumberView.setText(getLang(R.string.no_daily) + ": " + Integer.toString(numberDay)); }
            }
        } catch (Exception localException) { ArbGlobal.addError("Acc291", localException); }
    }

    /**
     * Gathers the save inputs and writes them: writeBill when saveDefault is true, writeBillDraft
     * otherwise. It returns true in both cases, so failures reach the caller only as exceptions
     * thrown by the writers.
     */
    public final boolean saveBillRecord(boolean report, boolean onlyDraft, boolean saveDefault) throws Exception
    {
        // The date and both date-time stamps are taken now. The customer, pay type, save mode and
        // reference number come from this class's getters.
        String str1 = AppContext.getDateNow();
        String str2 = AppContext.getDateTimeNow();
        String str3 = AppContext.getDateTimeNow();
        String str4 = getCustomerGuid();
        String str5 = "00000000-0000-0000-0000-000000000000";
        String str6 = "00000000-0000-0000-0000-000000000000";
        int j = getPayType();
        int k = getSaveMode();
        String str7 = getReferenceNumber();
        BillData localBillData = getBillData();
        if (saveDefault)
        {
            writeBill(report, onlyDraft, str1, str2, str3, str4, str5, str6, 0, j, "", k, str7, localBillData);
            return true;
        }
        else
        {
            writeBillDraft(str1, str2, str3, str4, str5, str6, 0, j, "", k, str7, localBillData);
        }

        return true;
    }

    public final void setPayType(int type)
    {
        try
        {
            // payType is assigned before the label lookup, so an index outside payTypeNames still
            // changes payType while the lookup error is logged.
            payType = type;
            if (compactLayout)
            {
                payTypeView.setText(getLang(AppConstants.payTypeNames[type]));
            }
            else
            {
                payTypeView.setText(getLang(R.string.payment) + ": " + getLang(AppConstants.payTypeNames[type]));
            }
        }
        catch (Exception localException)
        {
            ArbGlobal.addError("Acc282", localException);
        }
    }

    public final void loadCustomer(String paramString)
    {
        try
        {
            // Looks up one customer by GUID, with its code, localized name and account.
            String str = " select GUID, Code, " + AppContext.getNameField() + " as Name, AccountGUID from Customers as cust ";
            str = str + " where GUID = '" + paramString + "' ";
            ArbDbCursor localArbDbCursor = null;
            // Account GUID handed to onCustomerChanged; it stays at this literal when no row
            // matches.
            String str2 = "00000000-0000-0000-0000-000000000000";
            try
            {
                localArbDbCursor = AppContext.getAccDb().rawQuery(str);
                localArbDbCursor.moveToFirst();
                // No match leaves customerGuid, the tag, the text and the pay type unchanged.
                if (!localArbDbCursor.isAfterLast())
                {
                    str2 = localArbDbCursor.getGuid("AccountGUID");
                    customerGuid = localArbDbCursor.getGuid("GUID");
                    String str3 = localArbDbCursor.getStr("Name");
                    // The tag keeps the bare name for printing, while the shown text can gain a
                    // code prefix: code 7 and name X show as "7- X" outside compact mode.
                    customersView.setTag(str3);
                    if (compactLayout)
                    {
                        customersView.setText(str3);
                    }
                    else
                    {
                        if (AppSettings.showCustomerCode) {
                            str3 = localArbDbCursor.getStr("Code") + "- " + str3;
                        }
                        customersView.setText(str3);
                    }
                    // The upper-cased GUID is compared with pattern.defaultCustomerGuid. A match
                    // gives pay type 0; any other customer gets pattern.customerPayType.
                    if (customerGuid.toUpperCase().equals(pattern.defaultCustomerGuid))
                    {
                        setPayType(0);
                    }
                    else
                    {
                        setPayType(pattern.customerPayType);
                    }
                }
            }
            catch (Throwable th)
            {
                // On a throw, the cursor is closed if it was opened and the throwable is rethrown
                // to the outer handler.
                if (localArbDbCursor != null) {
                    localArbDbCursor.close();
                }
                throw th;
            }
            localArbDbCursor.close();

            // Runs with the passed GUID and the account GUID, whether or not a row matched.
            onCustomerChanged(paramString, str2);

        }
        catch (Exception localException)
        {
            ArbGlobal.addError("Acc282", localException);
        }
    }
}
