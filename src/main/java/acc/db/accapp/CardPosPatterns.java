/*
 * Edits one row of the PosPatterns table. The row is a long list of defaults and display switches
 * for a point-of-sale screen. initLayout sets the layout and calls startSetting, which looks up
 * every widget into the fields, fills the spinners and registers the table, and only then calls
 * super.startSetting. After that, readExtraFields copies a cursor row into the widgets by column
 * name, and nextBindIndex writes the same widgets back into a statement by position. beforeLayout
 * registers the same column names. The two color buttons and backColor1/backColor2 change only
 * through setColor1/setColor2, so the button shown and the value saved stay in step.
 */
package acc.db.accapp;

import acc.db.acclib.BillsPatternsEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.PaymentSpinner;
import acc.db.acclib.PosPatternsEdit;
import acc.db.acclib.PosTypeMergeSpinner;
import acc.db.acclib.PosTypeSpinner;
import acc.db.acclib.PriceSpinner;
import acc.db.acclib.PrintersEdit;
import acc.db.acclib.StateBillSpinner;
import acc.db.acclib.StoresEdit;
import acc.db.acclib.TaxesEdit;
import acc.db.acclib.TypeBillSpinner;
import acc.db.acclib.UnitySpinner;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

/**
 * Screen subclass whose widget fields are null until startSetting has run, so resetFields,
 * readExtraFields and nextBindIndex depend on startSetting having finished first.
 */
public class CardPosPatterns extends EditableRecordActivity {

    // fields
    public ArbDBEditText defExtra, defDisc, defTax, printInfo;
    /**
     * Selectors that hold a GUID: readExtraFields sets it and nextBindIndex binds it with
     * bindGuid.
     */
    public CustomersEdit defCustomer;
    public BillsPatternsEdit billsPatterns;
    public PosPatternsEdit posReturn;
    public StoresEdit store;
    public GroupsEdit defGroup;
    public PrintersEdit printer;
    /**
     * Spinners that hold an int index: readExtraFields restores it with setIndex and nextBindIndex
     * saves it with bindInt.
     */
    public PaymentSpinner defPayType;
    public PaymentSpinner defPayCust;
    public PriceSpinner defPrice0;
    public PriceSpinner defPrice1;
    public PriceSpinner defPrice2;
    public PriceSpinner defPrice3;
    public TypeBillSpinner defTypeBill;
    public TypeBillSpinner defTypeBillHost;
    public UnitySpinner unit;
    public CurrencySpinner currency;
    public PosTypeSpinner posType;
    public PosTypeMergeSpinner posTypeMerge;
    public StateBillSpinner defStateBill;
    public StateBillSpinner defStateExternal;
    /**
     * Each checkbox maps to one boolean column; its checked state is written by readExtraFields
     * and bound by nextBindIndex.
     */
    public CheckBox notes, address, barcode, changePrice, fieldBonusQty;
    public CheckBox showBarcode, showSearch, showDate, showState, showTable, showOrder, showGift, showLocation;
    public CheckBox showCustInfo, showHost, showType, showDelivery, showStateBill, showPayType, mandatoryDeliver;
    public CheckBox extraValue, extraRate, discValue, discRate;
    public CheckBox useExtraRatio, useDiscRatio, useTaxRatio;
    public CheckBox showDiscTable, showExtraTable, showDisc, showTax, showVat, showExtra, showPayFirst, showPayFirstBank;
    public CheckBox newAfterOrder, deleteFinal, allowCancel, showMerge, butDelivery;
    public CheckBox tableUsed, showNumberRegister, mandatoryNumberRegister, allowRepeatNumberRegister;
    public CheckBox validationNumberRegister, showEditor, printOrdersAuto, showPrint;
    public CheckBox useQuickPrice, showUserOnlyBills, showHoldBills, showCloseBills, closeAfterPrint;
    public CheckBox showGroupMaster, table, unity, vat, vatRate, calVat, readOnlyVat;
    /**
     * Tax selector whose GUID is bound right after printInfo, at the position that printInfo's
     * binding call returns.
     */
    public TaxesEdit internalVat;

    /**
     * Buttons whose background shows the chosen colors; startSetting gives them the
     * ColorPickClickListener and ColorPickClickListener2 handlers.
     */
    public Button color1Button, color2Button;

    /**
     * Saved form of the first color, produced by AppContext.toStoredColor inside setColor1;
     * startSetting overwrites this initial value through setColor1(Color.WHITE).
     */
    public int backColor1 = 16777215;
    /**
     * Saved form of the second color, kept up to date by setColor2 in the same way as backColor1.
     */
    public int backColor2 = 16777215;

    /**
     * Column names used both by readExtraFields and by beforeLayout. Their string values are what
     * the cursor is matched against, so the spelling inside the quotes counts, not the constant
     * names. There are 87 of these constants, the same as the highest offset bound by
     * nextBindIndex.
     */
    private static final String CUST_GUID = "DefCustGUID";
    private static final String BILLS_PATTERNS_GUID = "BillsPatternsGUID";
    private static final String POS_RETURN_GUID = "PosReturnGUID";
    private static final String STORE_GUID = "StoreGUID";
    private static final String GROUP_GUID = "DefGroupGUID";
    private static final String PRINTER_GUID = "PrinterGUID";
    private static final String CURRENCY_GUID = "DefCurrencyGUID";
    private static final String POS_TYPE = "Type";
    private static final String POS_TYPE_MERGE = "TypeMerge";
    private static final String PAYMENT_TYPE = "DefPayType";
    private static final String PAYMENT_CUST = "DefPayCust";
    private static final String DEF_TYPE_BILL = "DefTypeBill";
    private static final String DEF_TYPE_BILL_HOST = "DefTypeBillHost";
    private static final String DEF_STATE_BILL = "DefStateBill";
    private static final String DEF_STATE_EXTERNAL = "DefStateExternal";
    private static final String DEF_PRICE0 = "DefPrice0";
    private static final String DEF_PRICE1 = "DefPrice1";
    private static final String DEF_PRICE2 = "DefPrice2";
    private static final String DEF_PRICE3 = "DefPrice3";
    private static final String DEF_UNIT = "DefUnit";
    private static final String DEF_EXTRA = "DefExtra";
    private static final String DEF_DISC = "DefDisc";
    private static final String DEF_TAX = "DefTax";
    private static final String PRINT_INFO = "PrintInfo";
    private static final String INTERNAL_VAT = "InternalVatGUID";
    private static final String TABLE_USED = "IsTableUsed";
    private static final String SHOW_NUMBER_REGISTER = "IsShowNumberRegester";
    private static final String MANDATORY_NUMBER_REGISTER = "IsMandatoryNumberRegester";
    private static final String ALLOW_REPEAT_NUMBER_REGISTER = "IsAllowRepeatNumberRegester";
    private static final String VALIDATION_NUMBER_REGISTER = "IsValidationNumberRegester";
    private static final String PRINT_ORDER_AUTO = "IsPrintOrdersAuto";
    private static final String USE_QUICK_PRICE = "IsUseQuickPrice";
    private static final String SHOW_USER_ONLY_BILLS = "IsShowUserOnlyBills";
    private static final String SHOW_HOLD_BILLS = "IsShowHoldBills";
    private static final String SHOW_CLOSE_BILLS = "IsShowCloseBills";
    private static final String CLOSE_AFTER_PRINT = "IsCloseAfterPrint";
    private static final String SHOW_PRINT = "IsShowPrint";
    private static final String SHOW_GROUP_MASTER = "IsShowGroupMaster";
    private static final String TABLE = "IsTable";
    private static final String SHOW_TABLE = "IsShowTable";
    private static final String MANDATORY_DELIVER = "IsMandatoryDeliver";
    private static final String SHOW_CUST_INFO = "IsShowCustInfo";
    private static final String SHOW_HOST = "IsShowHost";
    private static final String SHOW_TYPE = "IsShowType";
    private static final String SHOW_STATE_BILL = "IsShowStateBill";
    private static final String SHOW_PAY_TYPE = "IsShowPayType";
    private static final String SHOW_DELIVERY = "IsShowDelivery";
    private static final String SHOW_SEARCH = "IsShowSearch";
    private static final String SHOW_BARCODE = "IsShowBarcode";
    private static final String SHOW_ORDER = "IsShowOrder";
    private static final String SHOW_DATE = "IsShowDate";
    private static final String SHOW_LOCATION = "IsShowLocation";
    private static final String SHOW_STATE = "IsShowState";
    private static final String SHOW_GIFT = "IsShowGift";
    private static final String ALLOW_CANCEL = "IsAllowCancel";
    private static final String DELETE_FINAL = "IsDeleteFinal";
    private static final String BUT_DELIVERY = "IsButDelivery";
    private static final String NEW_AFTER_ORDER = "IsNewAfterOrder";
    private static final String SHOW_MERGE = "IsShowMerge";
    private static final String IS_UNITY = "IsUnity";
    private static final String IS_VAT = "IsVAT";
    private static final String IS_VAT_RATE = "IsVATRate";
    private static final String IS_CAL_VAT = "IsCalVAT";
    private static final String IS_READ_ONLY_VAT = "IsReadOnlyVAT";
    private static final String FIELD_BONUS_QTY = "IsFieldBonusQty";
    private static final String EXTRA_VALUE = "IsExtraValue";
    private static final String EXTRA_RATE = "IsExtraRate";
    private static final String DISC_VALUE = "IsDiscValue";
    private static final String DISC_RATE = "IsDiscRate";
    private static final String USE_EXTRA_RATIO = "IsUseExtraRatio";
    private static final String USE_TAX_RATIO = "IsUseTaxRatio";
    private static final String USE_DISC_RATIO = "IsUseDiscRatio";
    private static final String SHOW_DISC_TABLE = "IsShowDiscTable";
    private static final String SHOW_EXTRA_TABLE = "IsShowExtraTable";
    private static final String SHOW_DISC = "IsShowDisc";
    private static final String SHOW_TAX = "IsShowTax";
    private static final String SHOW_VAT = "IsShowVAT";
    private static final String SHOW_EXTRA = "IsShowExtra";
    private static final String SHOW_PAY_FIRST = "IsShowPayFirst";
    private static final String SHOW_PAY_FIRST_BANK = "IsShowPayFirstBank";
    private static final String SHOW_EDITOR = "IsShowEditor";
    private static final String CHANGE_PRICE = "IsChangePrice";
    private static final String BARCODE = "IsBarcode";
    private static final String ADDRESS = "IsAddress";
    private static final String NOTES = "IsNotes";
    private static final String COLOR1 = "Color1";
    private static final String COLOR2 = "Color2";

    /**
     * Checks the bills pattern first and the store second. The first failure shows its message and
     * returns false without checking anything further. Only when both pass does the base class run
     * its own checks. Any exception is logged under Acc174 and counts as a failed validation.
     */
    @Override
    public final boolean validateForSave() {
        try {
            // If the bills pattern GUID equals the all-zero GUID, saving stops with the
            // bills-pattern-required message, and the store is never looked at.
            if (this.billsPatterns.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.err_bill_patterns_is_required);
                return false;
            }
            if (this.store.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.err_no_store);
                return false;
            }

            // The base class result decides the outcome once both selectors have passed.
            return super.validateForSave();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc174", ex);
            return false;
        }
    }

    /**
     * The fill argument is ignored and the base class always gets true. The base call sits outside
     * the try, so only failures in the color and printInfo resets are logged under Acc172.
     */
    @Override
    public final void resetFields(boolean fill) {
        super.resetFields(true);
        try {
            // Resetting through setColor1 and setColor2, rather than assigning the fields
            // directly, updates both the saved value and the button background.
            this.setColor1(Color.WHITE);
            this.setColor2(Color.WHITE);
            this.printInfo.clear();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc172", ex);
        }
    }

    /**
     * Binds every pattern field at positions counted up from index, and returns index + 87. With
     * index = 5, the customer GUID goes to 6, the store to 9, posType to 13 and the unit to 25,
     * and defExtra is handed position 26. The statement's placeholders must follow this exact
     * order.
     */
    @Override
    public final int nextBindIndex(ArbDbStatement statement, int index) throws SQLException {
        // The first seven positions, index + 1 to index + 7, are GUIDs taken from the selectors.
        statement.bindGuid(index + 1, this.defCustomer.getGUID());
        statement.bindGuid(index + 2, this.billsPatterns.getGUID());
        statement.bindGuid(index + 3, this.posReturn.getGUID());
        statement.bindGuid(index + 4, this.store.getGUID());
        statement.bindGuid(index + 5, this.defGroup.getGUID());
        statement.bindGuid(index + 6, this.printer.getGUID());
        statement.bindGuid(index + 7, this.currency.getGUID());
        // Positions index + 8 to index + 20 are spinner indexes, bound as plain ints.
        statement.bindInt(index + 8, this.posType.getIndex());
        statement.bindInt(index + 9, this.posTypeMerge.getIndex());
        statement.bindInt(index + 10, this.defPayType.getIndex());
        statement.bindInt(index + 11, this.defPayCust.getIndex());
        statement.bindInt(index + 12, this.defTypeBill.getIndex());
        statement.bindInt(index + 13, this.defTypeBillHost.getIndex());
        statement.bindInt(index + 14, this.defStateBill.getIndex());
        statement.bindInt(index + 15, this.defStateExternal.getIndex());
        statement.bindInt(index + 16, this.defPrice0.getIndex());
        statement.bindInt(index + 17, this.defPrice1.getIndex());
        statement.bindInt(index + 18, this.defPrice2.getIndex());
        statement.bindInt(index + 19, this.defPrice3.getIndex());
        statement.bindInt(index + 20, this.unit.getIndex());
        // Each TextBuilder call receives the widget, the statement, a position, the base index and
        // an offset number. The value each call returns is used as the position for the next call.
        int next = TextBuilder.bindDouble(this.defExtra, statement, index + 21, index, 22);
        next = TextBuilder.bindDouble(this.defDisc, statement, next, index, 23);
        next = TextBuilder.bindDouble(this.defTax, statement, next, index, 24);
        next = TextBuilder.bindString(this.printInfo, statement, next, index, 25);
        // internalVat has no offset of its own; it is bound at whatever position the printInfo
        // call returned.
        statement.bindGuid(next, this.internalVat.getGUID());
        // The checkbox chain begins at index + 26, passed explicitly instead of next. From then on
        // each checkbox is bound at the position returned by the call before it, with offsets 27
        // to 86.
        next = TextBuilder.bindBool(this.tableUsed, statement, index + 26, index, 27);
        next = TextBuilder.bindBool(this.showNumberRegister, statement, next, index, 28);
        next = TextBuilder.bindBool(this.mandatoryNumberRegister, statement, next, index, 29);
        next = TextBuilder.bindBool(this.allowRepeatNumberRegister, statement, next, index, 30);
        next = TextBuilder.bindBool(this.validationNumberRegister, statement, next, index, 31);
        next = TextBuilder.bindBool(this.printOrdersAuto, statement, next, index, 32);
        next = TextBuilder.bindBool(this.useQuickPrice, statement, next, index, 33);
        next = TextBuilder.bindBool(this.showUserOnlyBills, statement, next, index, 34);
        next = TextBuilder.bindBool(this.showHoldBills, statement, next, index, 35);
        next = TextBuilder.bindBool(this.showCloseBills, statement, next, index, 36);
        next = TextBuilder.bindBool(this.closeAfterPrint, statement, next, index, 37);
        next = TextBuilder.bindBool(this.showPrint, statement, next, index, 38);
        next = TextBuilder.bindBool(this.showGroupMaster, statement, next, index, 39);
        next = TextBuilder.bindBool(this.table, statement, next, index, 40);
        next = TextBuilder.bindBool(this.showTable, statement, next, index, 41);
        next = TextBuilder.bindBool(this.mandatoryDeliver, statement, next, index, 42);
        next = TextBuilder.bindBool(this.showCustInfo, statement, next, index, 43);
        next = TextBuilder.bindBool(this.showHost, statement, next, index, 44);
        next = TextBuilder.bindBool(this.showType, statement, next, index, 45);
        next = TextBuilder.bindBool(this.showStateBill, statement, next, index, 46);
        next = TextBuilder.bindBool(this.showPayType, statement, next, index, 47);
        next = TextBuilder.bindBool(this.showDelivery, statement, next, index, 48);
        next = TextBuilder.bindBool(this.showSearch, statement, next, index, 49);
        next = TextBuilder.bindBool(this.showBarcode, statement, next, index, 50);
        next = TextBuilder.bindBool(this.showOrder, statement, next, index, 51);
        next = TextBuilder.bindBool(this.showDate, statement, next, index, 52);
        next = TextBuilder.bindBool(this.showLocation, statement, next, index, 53);
        next = TextBuilder.bindBool(this.showState, statement, next, index, 54);
        next = TextBuilder.bindBool(this.showGift, statement, next, index, 55);
        next = TextBuilder.bindBool(this.allowCancel, statement, next, index, 56);
        next = TextBuilder.bindBool(this.deleteFinal, statement, next, index, 57);
        next = TextBuilder.bindBool(this.butDelivery, statement, next, index, 58);
        next = TextBuilder.bindBool(this.newAfterOrder, statement, next, index, 59);
        next = TextBuilder.bindBool(this.showMerge, statement, next, index, 60);
        next = TextBuilder.bindBool(this.unity, statement, next, index, 61);
        next = TextBuilder.bindBool(this.vat, statement, next, index, 62);
        next = TextBuilder.bindBool(this.vatRate, statement, next, index, 63);
        next = TextBuilder.bindBool(this.calVat, statement, next, index, 64);
        next = TextBuilder.bindBool(this.readOnlyVat, statement, next, index, 65);
        next = TextBuilder.bindBool(this.fieldBonusQty, statement, next, index, 66);
        next = TextBuilder.bindBool(this.extraValue, statement, next, index, 67);
        next = TextBuilder.bindBool(this.extraRate, statement, next, index, 68);
        next = TextBuilder.bindBool(this.discValue, statement, next, index, 69);
        next = TextBuilder.bindBool(this.discRate, statement, next, index, 70);
        next = TextBuilder.bindBool(this.useExtraRatio, statement, next, index, 71);
        next = TextBuilder.bindBool(this.useTaxRatio, statement, next, index, 72);
        next = TextBuilder.bindBool(this.useDiscRatio, statement, next, index, 73);
        next = TextBuilder.bindBool(this.showDiscTable, statement, next, index, 74);
        next = TextBuilder.bindBool(this.showExtraTable, statement, next, index, 75);
        next = TextBuilder.bindBool(this.showDisc, statement, next, index, 76);
        next = TextBuilder.bindBool(this.showTax, statement, next, index, 77);
        next = TextBuilder.bindBool(this.showVat, statement, next, index, 78);
        next = TextBuilder.bindBool(this.showExtra, statement, next, index, 79);
        next = TextBuilder.bindBool(this.showPayFirst, statement, next, index, 80);
        next = TextBuilder.bindBool(this.showPayFirstBank, statement, next, index, 81);
        next = TextBuilder.bindBool(this.showEditor, statement, next, index, 82);
        next = TextBuilder.bindBool(this.changePrice, statement, next, index, 83);
        next = TextBuilder.bindBool(this.barcode, statement, next, index, 84);
        next = TextBuilder.bindBool(this.address, statement, next, index, 85);
        next = TextBuilder.bindBool(this.notes, statement, next, index, 86);
        // backColor1 goes to the position returned after the notes checkbox.
        statement.bindInt(next, this.backColor1);
        // backColor2 goes to index + 87, and that same value is what the method returns.
        statement.bindInt(index + 87, this.backColor2);
        return index + 87;
    }

    /**
     * Reads each column by name, so the order of these reads does not matter, unlike
     * nextBindIndex. The cursor must contain every column listed here. The colors are the last
     * fields set.
     */
    @Override
    public final void readExtraFields(ArbDbCursor recordsCursor) throws Exception {
        this.defCustomer.setGUID(recordsCursor.getGuid(CUST_GUID));
        this.billsPatterns.setGUID(recordsCursor.getGuid(BILLS_PATTERNS_GUID));
        this.posReturn.setGUID(recordsCursor.getGuid(POS_RETURN_GUID));
        this.store.setGUID(recordsCursor.getGuid(STORE_GUID));
        this.defGroup.setGUID(recordsCursor.getGuid(GROUP_GUID));
        this.printer.setGUID(recordsCursor.getGuid(PRINTER_GUID));
        // The currency is read into a local first so a replacement can be applied before the
        // spinner sees it.
        String currencyGuid = recordsCursor.getGuid(CURRENCY_GUID);
        // A stored currency equal to the all-zero GUID is replaced by
        // AppContext.defaultCurrency.guid. Other selectors, such as the customer or printer, take
        // the stored GUID unchanged.
        if (currencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
            currencyGuid = AppContext.defaultCurrency.guid;
        }
        this.currency.setGUID(currencyGuid);
        this.posType.setIndex(recordsCursor.getInt(POS_TYPE));
        this.posTypeMerge.setIndex(recordsCursor.getInt(POS_TYPE_MERGE));
        this.defPayType.setIndex(recordsCursor.getInt(PAYMENT_TYPE));
        this.defPayCust.setIndex(recordsCursor.getInt(PAYMENT_CUST));
        this.defTypeBill.setIndex(recordsCursor.getInt(DEF_TYPE_BILL));
        this.defTypeBillHost.setIndex(recordsCursor.getInt(DEF_TYPE_BILL_HOST));
        this.defStateBill.setIndex(recordsCursor.getInt(DEF_STATE_BILL));
        this.defStateExternal.setIndex(recordsCursor.getInt(DEF_STATE_EXTERNAL));
        this.defPrice0.setIndex(recordsCursor.getInt(DEF_PRICE0));
        this.defPrice1.setIndex(recordsCursor.getInt(DEF_PRICE1));
        this.defPrice2.setIndex(recordsCursor.getInt(DEF_PRICE2));
        this.defPrice3.setIndex(recordsCursor.getInt(DEF_PRICE3));
        this.unit.setIndex(recordsCursor.getInt(DEF_UNIT));
        // The three number fields are set with setPrice from the cursor's double values. They are
        // written back in nextBindIndex through TextBuilder.bindDouble.
        this.defExtra.setPrice(recordsCursor.getDouble(DEF_EXTRA));
        this.defDisc.setPrice(recordsCursor.getDouble(DEF_DISC));
        this.defTax.setPrice(recordsCursor.getDouble(DEF_TAX));
        this.printInfo.setStr(recordsCursor.getStr(PRINT_INFO));
        this.internalVat.setGUID(recordsCursor.getGuid(INTERNAL_VAT));
        this.tableUsed.setChecked(recordsCursor.getBool(TABLE_USED));
        this.showNumberRegister.setChecked(recordsCursor.getBool(SHOW_NUMBER_REGISTER));
        this.mandatoryNumberRegister.setChecked(recordsCursor.getBool(MANDATORY_NUMBER_REGISTER));
        this.allowRepeatNumberRegister.setChecked(recordsCursor.getBool(ALLOW_REPEAT_NUMBER_REGISTER));
        this.validationNumberRegister.setChecked(recordsCursor.getBool(VALIDATION_NUMBER_REGISTER));
        this.printOrdersAuto.setChecked(recordsCursor.getBool(PRINT_ORDER_AUTO));
        this.useQuickPrice.setChecked(recordsCursor.getBool(USE_QUICK_PRICE));
        this.showUserOnlyBills.setChecked(recordsCursor.getBool(SHOW_USER_ONLY_BILLS));
        this.showHoldBills.setChecked(recordsCursor.getBool(SHOW_HOLD_BILLS));
        this.showCloseBills.setChecked(recordsCursor.getBool(SHOW_CLOSE_BILLS));
        this.closeAfterPrint.setChecked(recordsCursor.getBool(CLOSE_AFTER_PRINT));
        this.showPrint.setChecked(recordsCursor.getBool(SHOW_PRINT));
        this.showGroupMaster.setChecked(recordsCursor.getBool(SHOW_GROUP_MASTER));
        this.table.setChecked(recordsCursor.getBool(TABLE));
        this.showTable.setChecked(recordsCursor.getBool(SHOW_TABLE));
        this.mandatoryDeliver.setChecked(recordsCursor.getBool(MANDATORY_DELIVER));
        this.showCustInfo.setChecked(recordsCursor.getBool(SHOW_CUST_INFO));
        this.showHost.setChecked(recordsCursor.getBool(SHOW_HOST));
        this.showType.setChecked(recordsCursor.getBool(SHOW_TYPE));
        this.showStateBill.setChecked(recordsCursor.getBool(SHOW_STATE_BILL));
        this.showPayType.setChecked(recordsCursor.getBool(SHOW_PAY_TYPE));
        this.showDelivery.setChecked(recordsCursor.getBool(SHOW_DELIVERY));
        this.showSearch.setChecked(recordsCursor.getBool(SHOW_SEARCH));
        this.showBarcode.setChecked(recordsCursor.getBool(SHOW_BARCODE));
        this.showOrder.setChecked(recordsCursor.getBool(SHOW_ORDER));
        this.showDate.setChecked(recordsCursor.getBool(SHOW_DATE));
        this.showLocation.setChecked(recordsCursor.getBool(SHOW_LOCATION));
        this.showState.setChecked(recordsCursor.getBool(SHOW_STATE));
        this.showGift.setChecked(recordsCursor.getBool(SHOW_GIFT));
        this.allowCancel.setChecked(recordsCursor.getBool(ALLOW_CANCEL));
        this.deleteFinal.setChecked(recordsCursor.getBool(DELETE_FINAL));
        this.butDelivery.setChecked(recordsCursor.getBool(BUT_DELIVERY));
        this.newAfterOrder.setChecked(recordsCursor.getBool(NEW_AFTER_ORDER));
        this.showMerge.setChecked(recordsCursor.getBool(SHOW_MERGE));
        this.unity.setChecked(recordsCursor.getBool(IS_UNITY));
        this.vat.setChecked(recordsCursor.getBool(IS_VAT));
        this.vatRate.setChecked(recordsCursor.getBool(IS_VAT_RATE));
        this.calVat.setChecked(recordsCursor.getBool(IS_CAL_VAT));
        this.readOnlyVat.setChecked(recordsCursor.getBool(IS_READ_ONLY_VAT));
        this.fieldBonusQty.setChecked(recordsCursor.getBool(FIELD_BONUS_QTY));
        this.extraValue.setChecked(recordsCursor.getBool(EXTRA_VALUE));
        this.extraRate.setChecked(recordsCursor.getBool(EXTRA_RATE));
        this.discValue.setChecked(recordsCursor.getBool(DISC_VALUE));
        this.discRate.setChecked(recordsCursor.getBool(DISC_RATE));
        this.useExtraRatio.setChecked(recordsCursor.getBool(USE_EXTRA_RATIO));
        this.useTaxRatio.setChecked(recordsCursor.getBool(USE_TAX_RATIO));
        this.useDiscRatio.setChecked(recordsCursor.getBool(USE_DISC_RATIO));
        this.showDiscTable.setChecked(recordsCursor.getBool(SHOW_DISC_TABLE));
        this.showExtraTable.setChecked(recordsCursor.getBool(SHOW_EXTRA_TABLE));
        this.showDisc.setChecked(recordsCursor.getBool(SHOW_DISC));
        this.showTax.setChecked(recordsCursor.getBool(SHOW_TAX));
        this.showVat.setChecked(recordsCursor.getBool(SHOW_VAT));
        this.showExtra.setChecked(recordsCursor.getBool(SHOW_EXTRA));
        this.showPayFirst.setChecked(recordsCursor.getBool(SHOW_PAY_FIRST));
        this.showPayFirstBank.setChecked(recordsCursor.getBool(SHOW_PAY_FIRST_BANK));
        this.showEditor.setChecked(recordsCursor.getBool(SHOW_EDITOR));
        this.changePrice.setChecked(recordsCursor.getBool(CHANGE_PRICE));
        this.barcode.setChecked(recordsCursor.getBool(BARCODE));
        this.address.setChecked(recordsCursor.getBool(ADDRESS));
        this.notes.setChecked(recordsCursor.getBool(NOTES));
        // The colors go through setColor1/setColor2, so backColor1/backColor2 and the button
        // backgrounds are updated together from the cursor values.
        setColor1(recordsCursor.getColor(COLOR1));
        setColor2(recordsCursor.getColor(COLOR2));
    }

    /**
     * The content view must be set before startSetting, because every findViewById call there
     * looks inside this layout.
     */
    @Override
    public final void initLayout() {
        // Uses the app_card_pos_patterns layout, which must contain every view id that
        // startSetting looks up.
        setContentView(R.layout.app_card_pos_patterns);
        startSetting();
    }

    /**
     * Registers all 87 column-name constants: 21 calls of four names each to
     * ReportHelper.setPosPatternNames, then NOTES, COLOR1 and COLOR2 one at a time through
     * addExtraField. The name order follows the binding order in nextBindIndex.
     */
    @Override
    public final void beforeLayout() {
        // register the extra field names
        ReportHelper.setPosPatternNames(this, CUST_GUID, BILLS_PATTERNS_GUID, POS_RETURN_GUID, STORE_GUID);
        ReportHelper.setPosPatternNames(this, GROUP_GUID, PRINTER_GUID, CURRENCY_GUID, POS_TYPE);
        ReportHelper.setPosPatternNames(this, POS_TYPE_MERGE, PAYMENT_TYPE, PAYMENT_CUST, DEF_TYPE_BILL);
        ReportHelper.setPosPatternNames(this, DEF_TYPE_BILL_HOST, DEF_STATE_BILL, DEF_STATE_EXTERNAL, DEF_PRICE0);
        ReportHelper.setPosPatternNames(this, DEF_PRICE1, DEF_PRICE2, DEF_PRICE3, DEF_UNIT);
        ReportHelper.setPosPatternNames(this, DEF_EXTRA, DEF_DISC, DEF_TAX, PRINT_INFO);
        ReportHelper.setPosPatternNames(this, INTERNAL_VAT, TABLE_USED, SHOW_NUMBER_REGISTER, MANDATORY_NUMBER_REGISTER);
        ReportHelper.setPosPatternNames(this, ALLOW_REPEAT_NUMBER_REGISTER, VALIDATION_NUMBER_REGISTER, PRINT_ORDER_AUTO, USE_QUICK_PRICE);
        ReportHelper.setPosPatternNames(this, SHOW_USER_ONLY_BILLS, SHOW_HOLD_BILLS, SHOW_CLOSE_BILLS, CLOSE_AFTER_PRINT);
        ReportHelper.setPosPatternNames(this, SHOW_PRINT, SHOW_GROUP_MASTER, TABLE, SHOW_TABLE);
        ReportHelper.setPosPatternNames(this, MANDATORY_DELIVER, SHOW_CUST_INFO, SHOW_HOST, SHOW_TYPE);
        ReportHelper.setPosPatternNames(this, SHOW_STATE_BILL, SHOW_PAY_TYPE, SHOW_DELIVERY, SHOW_SEARCH);
        ReportHelper.setPosPatternNames(this, SHOW_BARCODE, SHOW_ORDER, SHOW_DATE, SHOW_LOCATION);
        ReportHelper.setPosPatternNames(this, SHOW_STATE, SHOW_GIFT, ALLOW_CANCEL, DELETE_FINAL);
        ReportHelper.setPosPatternNames(this, BUT_DELIVERY, NEW_AFTER_ORDER, SHOW_MERGE, IS_UNITY);
        ReportHelper.setPosPatternNames(this, IS_VAT, IS_VAT_RATE, IS_CAL_VAT, IS_READ_ONLY_VAT);
        ReportHelper.setPosPatternNames(this, FIELD_BONUS_QTY, EXTRA_VALUE, EXTRA_RATE, DISC_VALUE);
        ReportHelper.setPosPatternNames(this, DISC_RATE, USE_EXTRA_RATIO, USE_TAX_RATIO, USE_DISC_RATIO);
        ReportHelper.setPosPatternNames(this, SHOW_DISC_TABLE, SHOW_EXTRA_TABLE, SHOW_DISC, SHOW_TAX);
        ReportHelper.setPosPatternNames(this, SHOW_VAT, SHOW_EXTRA, SHOW_PAY_FIRST, SHOW_PAY_FIRST_BANK);
        ReportHelper.setPosPatternNames(this, SHOW_EDITOR, CHANGE_PRICE, BARCODE, ADDRESS);
        // These three names come after the groups of four, because 84 names fill exactly 21 groups
        // and three are left over.
        addExtraField(NOTES);
        addExtraField(COLOR1);
        addExtraField(COLOR2);
    }

    /**
     * Stores one form of the color and shows another: backColor1 receives
     * AppContext.toStoredColor(color) and the button gets AppContext.toDisplayColor(color). If
     * either conversion throws, the error is logged under Acc1105. If toStoredColor is the one
     * that throws, backColor1 keeps its previous value.
     */
    public final void setColor1(int color) {
        try {
            int fixColor = AppContext.toStoredColor(color);
            this.backColor1 = fixColor;
            // The display conversion is applied to the color that was passed in, not to the stored
            // value just computed.
            color = AppContext.toDisplayColor(color);
            this.color1Button.setBackgroundColor(color);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1105", ex);
        }
    }

    /**
     * Same steps as setColor1, for backColor2 and color2Button, logging under Acc1106.
     */
    public final void setColor2(int color) {
        try {
            int fixColor = AppContext.toStoredColor(color);
            this.backColor2 = fixColor;
            color = AppContext.toDisplayColor(color);
            this.color2Button.setBackgroundColor(color);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1106", ex);
        }
    }

    /**
     * Works in four steps: table setup, widget lookup and filling, visibility rules, then
     * super.startSetting, with the label alignment applied after that returns. Every field that
     * readExtraFields, nextBindIndex and resetFields use is assigned here.
     */
    @Override
    public final void startSetting() {
        String title = this.getLang(R.string.app_pos_patterns);
        TextView titleText = (TextView) findViewById(R.id.app_title_header);
        titleText.setText(title);

        // initialize
        this.tableName = "PosPatterns";
        // Links the Pos table through its PosPatternsGUID column. loadRecordById counts rows of
        // Pos on this same column to decide whether the merge type may change.
        this.addLinkedTable("Pos", "PosPatternsGUID");
        this.loadPermissions("bills_patterns", false, false);
        this.hasOrdColumn = true;

        this.defCustomer = (CustomersEdit) this.findViewById(R.id.cust_def);
        this.defCustomer.loadCustomers(this);

        this.store = (StoresEdit) this.findViewById(R.id.store_id);
        this.store.configure(this);

        this.defGroup = (GroupsEdit) this.findViewById(R.id.group_def);
        this.defGroup.applyFilter(this, false);

        this.posType = (PosTypeSpinner) this.findViewById(R.id.pos_type);
        try {
            // Both merge/type spinners log their setup failure under the same code, Acc229, so a
            // log entry does not show which one failed.
            this.posType.setSimpleItems(this, null, LabelIdTables.posTypeLabels);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }

        this.posTypeMerge = (PosTypeMergeSpinner) this.findViewById(R.id.pos_type_merge);
        try {
            this.posTypeMerge.setSimpleItems(this, null, LabelIdTables.posTypeMergeLabels);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }

        this.defPayType = (PaymentSpinner) this.findViewById(R.id.type_pay_id);
        // Both payment spinners are loaded with the same four SettingsStore flags.
        this.defPayType.loadSelected(this, SettingsStore.isShowSplash, SettingsStore.isHelpActive, SettingsStore.isReadonly, SettingsStore.isLicensed);

        this.defPayCust = (PaymentSpinner) this.findViewById(R.id.type_pay_cust_id);
        this.defPayCust.loadSelected(this, SettingsStore.isShowSplash, SettingsStore.isHelpActive, SettingsStore.isReadonly, SettingsStore.isLicensed);

        this.defPrice0 = (PriceSpinner) this.findViewById(R.id.price_0_def);
        // The four price spinners are each filled with populate(this, false).
        this.defPrice0.populate(this, false);

        this.defPrice1 = (PriceSpinner) this.findViewById(R.id.price_1_def);
        this.defPrice1.populate(this, false);

        this.defPrice2 = (PriceSpinner) this.findViewById(R.id.price_2_def);
        this.defPrice2.populate(this, false);

        this.defPrice3 = (PriceSpinner) this.findViewById(R.id.price_3_def);
        this.defPrice3.populate(this, false);

        this.unit = (UnitySpinner) this.findViewById(R.id.unity_def_id);
        this.unit.populate(this);

        this.defTypeBill = (TypeBillSpinner) this.findViewById(R.id.type_bill);
        this.defTypeBill.populate(this, false);

        this.defTypeBillHost = (TypeBillSpinner) this.findViewById(R.id.type_bill_host);
        this.defTypeBillHost.populate(this, false);

        this.defStateBill = (StateBillSpinner) this.findViewById(R.id.pos_state);
        this.defStateBill.populate(this, false);

        this.defStateExternal = (StateBillSpinner) this.findViewById(R.id.pos_state_ext);
        // Unlike defStateBill above, the external state spinner is populated with true.
        this.defStateExternal.populate(this, true);

        this.billsPatterns = (BillsPatternsEdit) this.findViewById(R.id.pos_patterns);
        this.billsPatterns.loadBillPatterns(this);

        this.posReturn = (PosPatternsEdit) this.findViewById(R.id.pos_return);
        this.posReturn.applyFilter(this);
        // extraWhere is set after applyFilter has already been called, and holds the condition
        // IsView = 1 and TypeMerge = 1.
        this.posReturn.extraWhere = "IsView = 1 and TypeMerge = 1";

        this.defExtra = (ArbDBEditText) this.findViewById(R.id.def_extra);
        this.defDisc = (ArbDBEditText) this.findViewById(R.id.def_disc);
        this.defTax = (ArbDBEditText) this.findViewById(R.id.def_tax);
        this.printInfo = (ArbDBEditText) this.findViewById(R.id.print_info);

        this.internalVat = (TaxesEdit) this.findViewById(R.id.internal_vat);
        // labelView is assigned before configure, so the tax selector already has its name label
        // when it is configured.
        this.internalVat.labelView = (TextView) this.findViewById(R.id.vat_name);
        this.internalVat.configure(this);

        this.printer = (PrintersEdit) this.findViewById(R.id.printer);
        // Same order for the printer: the label view is set first, then configure.
        this.printer.labelView = (TextView) this.findViewById(R.id.printer_name);
        this.printer.configure(this);

        this.currency = (CurrencySpinner) this.findViewById(R.id.curr_id);
        this.currency.loadCurrencies(this, false, false);

        this.tableUsed = (CheckBox) this.findViewById(R.id.table_used);
        this.showNumberRegister = (CheckBox) this.findViewById(R.id.show_number_register);
        this.mandatoryNumberRegister = (CheckBox) this.findViewById(R.id.mandatory_number_register);
        this.allowRepeatNumberRegister = (CheckBox) this.findViewById(R.id.allow_repeat_number_register);
        this.validationNumberRegister = (CheckBox) this.findViewById(R.id.validation_number_register);
        this.printOrdersAuto = (CheckBox) this.findViewById(R.id.print_orders_auto);
        this.useQuickPrice = (CheckBox) this.findViewById(R.id.use_quick_price);
        this.showUserOnlyBills = (CheckBox) this.findViewById(R.id.show_user_only_bills);
        this.showHoldBills = (CheckBox) this.findViewById(R.id.show_hold_bills);
        this.showCloseBills = (CheckBox) this.findViewById(R.id.show_close_bills);
        this.closeAfterPrint = (CheckBox) this.findViewById(R.id.close_after_print);
        this.showPrint = (CheckBox) this.findViewById(R.id.show_print);
        this.showGroupMaster = (CheckBox) this.findViewById(R.id.show_group_master);
        this.table = (CheckBox) this.findViewById(R.id.table_edit);
        this.showTable = (CheckBox) this.findViewById(R.id.show_table_edit);
        this.mandatoryDeliver = (CheckBox) this.findViewById(R.id.mandatory_deliver);
        this.showCustInfo = (CheckBox) this.findViewById(R.id.show_cust_info);
        this.showHost = (CheckBox) this.findViewById(R.id.show_host);
        this.showType = (CheckBox) this.findViewById(R.id.show_type);
        this.showStateBill = (CheckBox) this.findViewById(R.id.show_state_bill_cbox);
        this.showPayType = (CheckBox) this.findViewById(R.id.show_pay_type);
        this.showDelivery = (CheckBox) this.findViewById(R.id.show_delivery);
        this.showSearch = (CheckBox) this.findViewById(R.id.show_search_mini);
        this.showBarcode = (CheckBox) this.findViewById(R.id.show_barcode);
        this.unity = (CheckBox) this.findViewById(R.id.unity_cbox);
        this.vat = (CheckBox) this.findViewById(R.id.vat_cbox);
        this.vatRate = (CheckBox) this.findViewById(R.id.vat_rate_cbox);
        this.calVat = (CheckBox) this.findViewById(R.id.cal_vat);
        this.readOnlyVat = (CheckBox) this.findViewById(R.id.read_only_vat);
        this.changePrice = (CheckBox) this.findViewById(R.id.change_price);
        this.barcode = (CheckBox) this.findViewById(R.id.cbox_barcode);
        this.address = (CheckBox) this.findViewById(R.id.cbox_address);
        this.notes = (CheckBox) this.findViewById(R.id.cbox_notes);

        this.showOrder = (CheckBox) this.findViewById(R.id.show_order);
        this.showDate = (CheckBox) this.findViewById(R.id.show_date);
        this.showLocation = (CheckBox) this.findViewById(R.id.show_location);
        this.showState = (CheckBox) this.findViewById(R.id.show_state);
        this.showGift = (CheckBox) this.findViewById(R.id.show_gift);
        this.allowCancel = (CheckBox) this.findViewById(R.id.allow_cancel);
        this.deleteFinal = (CheckBox) this.findViewById(R.id.delete_final);
        this.butDelivery = (CheckBox) this.findViewById(R.id.but_delivery);
        this.newAfterOrder = (CheckBox) this.findViewById(R.id.new_after_order);
        this.showMerge = (CheckBox) this.findViewById(R.id.show_merge);

        this.fieldBonusQty = (CheckBox) this.findViewById(R.id.field_bonus_qty);
        this.extraValue = (CheckBox) this.findViewById(R.id.extra_value);
        this.extraRate = (CheckBox) this.findViewById(R.id.extra_rate);
        this.discValue = (CheckBox) this.findViewById(R.id.disc_value);
        this.discRate = (CheckBox) this.findViewById(R.id.disc_rate);

        this.useExtraRatio = (CheckBox) this.findViewById(R.id.use_extra_ratio);
        this.useTaxRatio = (CheckBox) this.findViewById(R.id.use_tax_ratio);
        this.useDiscRatio = (CheckBox) this.findViewById(R.id.use_disc_ratio);

        this.showDiscTable = (CheckBox) this.findViewById(R.id.show_disc_table);
        this.showExtraTable = (CheckBox) this.findViewById(R.id.show_extra_table);
        this.showDisc = (CheckBox) this.findViewById(R.id.show_disc);
        this.showTax = (CheckBox) this.findViewById(R.id.show_tax);
        this.showVat = (CheckBox) this.findViewById(R.id.show_vat);
        this.showExtra = (CheckBox) this.findViewById(R.id.show_extra);
        this.showPayFirst = (CheckBox) this.findViewById(R.id.show_pay_first);
        this.showPayFirstBank = (CheckBox) this.findViewById(R.id.show_pay_first_bank);
        this.showEditor = (CheckBox) this.findViewById(R.id.show_editor);

        this.color1Button = (Button) this.findViewById(R.id.btn_color1);
        this.color1Button.setOnClickListener(new ColorPickClickListener(this));
        // Calling setColor1 with white right after the lookup makes backColor1 and the button
        // match from the start.
        this.setColor1(Color.WHITE);

        this.color2Button = (Button) this.findViewById(R.id.btn_color2);
        this.color2Button.setOnClickListener(new ColorPickClickListener2(this));
        // Same start for the second color through setColor2.
        this.setColor2(Color.WHITE);

        // apply single print mode
        if (!SettingsStore.isPrintModeSingle()) {
            // When print mode is not single, eight layout rows are hidden with GONE. The hidden
            // checkboxes and spinners still exist, so readExtraFields still sets them and
            // nextBindIndex still binds their values.
            this.findViewById(R.id.layoutTableUsed).setVisibility(View.GONE);
            this.findViewById(R.id.layoutTable).setVisibility(View.GONE);
            this.findViewById(R.id.layoutShowTable).setVisibility(View.GONE);
            this.findViewById(R.id.layoutTypeBillHost).setVisibility(View.GONE);
            this.findViewById(R.id.layoutShowHost).setVisibility(View.GONE);
            this.findViewById(R.id.layoutNewAfterOrder).setVisibility(View.GONE);
            this.findViewById(R.id.layoutShowMerge).setVisibility(View.GONE);
            this.findViewById(R.id.layoutShowOrder).setVisibility(View.GONE);
        }

        // apply print demo allowed
        if (!SettingsStore.isPrintDemoAllowed()) {
            // Without print-demo permission the deleteFinal box is only disabled. Its stored value
            // is still loaded and saved unchanged.
            this.deleteFinal.setEnabled(false);
        }

        // Set last, before super.startSetting, like the other record cards.
        pendingLoad = true;

        // The base setup runs after every field above is assigned and pendingLoad is set.
        super.startSetting();
        // fix alignment
        ((TextView) this.findViewById(R.id.type_pay_desc)).setGravity(Gravity.CENTER);
        ((TextView) this.findViewById(R.id.bill_pattern_desc)).setGravity(Gravity.CENTER);
        ((TextView) this.findViewById(R.id.lbl_def_disc)).setGravity(Gravity.CENTER);
        ((TextView) this.findViewById(R.id.last_rec_date_desc)).setGravity(Gravity.CENTER);
        ((TextView) this.findViewById(R.id.last_sync_date_desc)).setGravity(Gravity.CENTER);
    }

    /**
     * Calls the base load first, then decides whether the merge type spinner may be edited. It is
     * enabled when the GUID is the all-zero GUID, or when no Pos row references this pattern. Any
     * exception is caught silently, and the spinner then keeps its current enabled state.
     */
    @Override
    public final void loadRecordById(int id, String guid) {
        super.loadRecordById(id, guid);
        try {
            // The database count is skipped when the GUID is the all-zero GUID.
            boolean isNew = guid.equals("00000000-0000-0000-0000-000000000000");
            if (!isNew) {
                // Counts Pos rows whose PosPatternsGUID equals the quoted GUID. For example, three
                // such rows give a count of 3, so isNew becomes false and the merge type spinner
                // is disabled.
                long count = AppContext.getDb().getCount("Pos", "PosPatternsGUID = " + SqlLiterals.quoteGuid(guid));
                isNew = count == 0L;
            }

            // The lambda needs an effectively final copy of isNew, which was reassigned above.
            final boolean isNewFinal = isNew;
            // The enable change is posted to the UI thread, so it takes effect after this method
            // returns, not during it.
            runOnUiThread(() -> {
                // the merge type can only be changed while no POS uses this pattern
                posTypeMerge.setEnabled(isNewFinal);
            });
        } catch (Exception ex) {
        }
    }
}
