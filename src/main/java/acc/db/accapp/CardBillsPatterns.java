/*
 * Edits one row of the BillsPatterns table: a bill pattern that holds default accounts, store,
 * group, cost, rates, spinner choices, a long set of feature checkboxes and two colors.
 * startSetting, run from initLayout, finds every widget and fills the pickers and spinners, and it
 * sets the Type filter taken from the launching intent. readExtraFields copies a loaded row into
 * the widgets. validateForSave checks which accounts the chosen options require, and nextBindIndex
 * writes the widget values to a statement. beforeLayout passes column names in the same order that
 * nextBindIndex binds values, so the two lists must change together.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.BillTypeSpinner;
import acc.db.acclib.CostEdit;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.PaymentSpinner;
import acc.db.acclib.PriceCostSpinner;
import acc.db.acclib.PriceSpinner;
import acc.db.acclib.StoresEdit;
import acc.db.acclib.UnitySpinner;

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
 * Card activity whose widget fields mirror the BillsPatterns columns; the base
 * EditableRecordActivity drives loading, validation and saving through the overridden hooks below.
 */
public class CardBillsPatterns extends EditableRecordActivity {
    /**
     * Account pickers, each tied to a Def...AccGUID column; bind and read order follows the
     * declaration order from billAccount to vatAccount, then bonusAccount to storeAccount.
     */
    public AccountsEdit billAccount;
    public AccountsEdit cashAccount;
    public AccountsEdit bankAccount;
    public AccountsEdit cardAccount;
    public AccountsEdit giftAccount;
    public AccountsEdit paypalAccount;
    public AccountsEdit discountAccount;
    public AccountsEdit extraAccount;
    public AccountsEdit taxAccount;
    public AccountsEdit vatAccount;
    /**
     * Numeric and text inputs: taxRateText, discountText and extraText map to DefTax, DefDisc and
     * DefExtra, and printInfo maps to PrintInfo.
     */
    public ArbDBEditText extraText;
    public ArbDBEditText printInfo;
    public ArbDBEditText discountText;
    public ArbDBEditText taxRateText;
    public AccountsEdit bonusAccount;
    public AccountsEdit bonusContraAccount;
    public AccountsEdit costAccount;
    public AccountsEdit storeAccount;
    public StoresEdit store;
    public GroupsEdit group;
    /**
     * Spinners whose selected index is stored as an int; billTypeSpinner's index also sets the
     * IsInput value bound in nextBindIndex.
     */
    public PaymentSpinner paymentSpinner;
    public BillTypeSpinner billTypeSpinner;
    public PriceSpinner priceSpinner;
    public PriceCostSpinner priceCostSpinner;
    public UnitySpinner unitySpinner;
    public PriceSpinner bonusPriceSpinner;
    public CostEdit cost;
    /**
     * Feature flags, each bound and read as an Is... boolean column; a checkbox's place in
     * nextBindIndex and readExtraFields must match its column name in beforeLayout.
     */
    public CheckBox autoEntry;
    public CheckBox notGenerateEntry;
    public CheckBox affectCustPrice;
    public CheckBox affectLastPrice;
    public CheckBox affectCostPrice;
    public CheckBox autoWarehouses;
    public CheckBox notPostWarehouses;
    public CheckBox perpetualInventory;
    public CheckBox costCenter;
    public CheckBox forceCostCenter;
    public CheckBox costBelongsItems;
    public CheckBox costBelongsCustomer;
    public CheckBox costBelongsAccTotal;
    public CheckBox costBelongsAccTotalContra;
    public CheckBox showNumberRegister;
    public CheckBox mandatoryNumberRegister;
    public CheckBox allowRepeatNumberRegister;
    public CheckBox validationNumberRegister;
    public CheckBox showCustInfo;
    public CheckBox unity;
    public CheckBox price;
    public CheckBox vat;
    public CheckBox vatRate;
    public CheckBox calVat;

    public CheckBox readOnlyVat;
    public CheckBox bonusQtyField;
    public CheckBox costCenterItems;
    public CheckBox fieldStore;
    public CheckBox deleteFinal;
    public CheckBox extraValue;
    public CheckBox extraRate;
    public CheckBox discValue;
    public CheckBox discRate;
    public CheckBox useExtraRatio;
    public CheckBox useTaxRatio;
    public CheckBox useDiscRatio;
    public CheckBox showDiscTable;
    public CheckBox showExtraTable;
    public CheckBox showDisc;
    public CheckBox showTax;
    public CheckBox showVat;
    public CheckBox showExtra;
    public CheckBox showPayFirst;
    public CheckBox showPayFirstBank;
    public CheckBox includeCustCashEntry;
    public CheckBox allowModifiedDate;
    public CheckBox allowModifiedTime;
    public CheckBox showUserOnlyBills;
    public CheckBox notes;

    /**
     * Buttons that open the color pickers and show the current colors as their backgrounds.
     */
    public Button color1Button;
    public Button color2Button;
    /**
     * Pattern type from the intent extra "Type"; it limits the rows shown through extraFilter and
     * is written to the Type column on save.
     */
    public int type = 0;
    /**
     * Colors in stored form, as returned by AppContext.toStoredColor; startSetting replaces these
     * initial values by calling setColor1(-1) and setColor2(-1).
     */
    public int color1 = 0xffffff;
    public int color2 = 0xffffff;

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing its message and
     * returning false; only when all pass does the base validation decide. Any exception is logged
     * under Acc1102 and the save is refused.
     */
    @Override
    public final boolean validateForSave() {
        try {
            // Normalises the flags before the checks, so a pattern marked as not posting to
            // warehouses is never saved with automatic warehouses on; the box stays cleared even
            // if a later check fails.
            if (this.notPostWarehouses.isChecked()) this.autoWarehouses.setChecked(false);
            // Automatic entries need both a bill and a cash account; with autoEntry checked and an
            // empty bill account, only BillAccountRequired is shown and the cash account is not
            // checked.
            if (this.autoEntry.isChecked()) {
                if (this.billAccount.isEmptyGuid()) {
                    showMes(R.string.BillAccountRequired);
                    return false;
                }
                if (this.cashAccount.isEmptyGuid()){
                    showMes(R.string.CashAccountRequired);
                    return false;
                }
            }
            // Index 0 of the bonus price spinner needs no bonus accounts; any other index requires
            // both the bonus account and its contra account.
            if (this.bonusPriceSpinner.getIndex() != 0) {
                if (this.bonusAccount.isEmptyGuid()) {
                    showMes(R.string.BonusAccountRequired);
                    return false;
                }
                if (this.bonusContraAccount.isEmptyGuid()) {
                    showMes(R.string.BonusAccountContraRequired);
                    return false;
                }
            }
            // Perpetual inventory requires a cost account and a store account.
            if (this.perpetualInventory.isChecked()) {
                if (this.costAccount.isEmptyGuid()){
                    showMes(R.string.CostAccountRequired);
                    return false;
                }
                if (this.storeAccount.isEmptyGuid()){
                    showMes(R.string.StoreAccountRequired);
                    return false;
                }
            }
            // Any of the three VAT options requires the tax account.
            if (this.calVat.isChecked() || this.vat.isChecked() || this.vatRate.isChecked()) {
                if (this.taxAccount.isEmptyGuid()){
                    showMes(R.string.AccountTaxRequired);
                    return false;
                }
            }
            // Reached only when every condition above holds.
            return super.validateForSave();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1102", e);
        }
        // Reached only after an exception.
        return false;
    }

    /**
     * Resets the base fields and then this card's own state: it clears the print info, sets both
     * colors back to the -1 default and selects payment index 1. Errors are logged under Acc172.
     */
    @Override
    public final void resetFields(boolean newCard) {
        super.resetFields(true);
        try {
            this.printInfo.clear();
            // Goes through setColor1/setColor2 so the stored values and the button backgrounds
            // stay in step.
            setColor1(-1);
            setColor2(-1);
            this.paymentSpinner.setIndex(1);
        } catch (Exception e) {
            ArbGlobal.addError("Acc172", e);
        }
    }

    /**
     * Binds every widget value in the column order passed in beforeLayout, threading the parameter
     * index pdx through each call. The TextBuilder helpers return the next index. Direct sql.bind
     * calls need the explicit pdx + 1 that follows them.
     */
    @Override
    public final int nextBindIndex(ArbDbStatement sql, int id) throws SQLException {
        // Binding starts at the slot after id.
        int pdx = id + 1;
        // The trailing numbers run from 2 to 76 and count every value, including the directly
        // bound ones (store 16, group 17, cost 18, the five spinners 23 to 27); inserting a value
        // shifts all later numbers.
        pdx = TextBuilder.bindGuid(this.billAccount, sql, pdx, id, 2);
        pdx = TextBuilder.bindGuid(this.cashAccount, sql, pdx, id, 3);
        pdx = TextBuilder.bindGuid(this.bankAccount, sql, pdx, id, 4);
        pdx = TextBuilder.bindGuid(this.cardAccount, sql, pdx, id, 5);
        pdx = TextBuilder.bindGuid(this.giftAccount, sql, pdx, id, 6);
        pdx = TextBuilder.bindGuid(this.paypalAccount, sql, pdx, id, 7);
        pdx = TextBuilder.bindGuid(this.discountAccount, sql, pdx, id, 8);
        pdx = TextBuilder.bindGuid(this.extraAccount, sql, pdx, id, 9);
        pdx = TextBuilder.bindGuid(this.taxAccount, sql, pdx, id, 10);
        pdx = TextBuilder.bindGuid(this.vatAccount, sql, pdx, id, 11);
        pdx = TextBuilder.bindGuid(this.bonusAccount, sql, pdx, id, 12);
        pdx = TextBuilder.bindGuid(this.bonusContraAccount, sql, pdx, id, 13);
        pdx = TextBuilder.bindGuid(this.costAccount, sql, pdx, id, 14);
        pdx = TextBuilder.bindGuid(this.storeAccount, sql, pdx, id, 15);
        // Store, group and cost GUIDs are bound straight from their pickers rather than through
        // TextBuilder, so pdx is advanced by hand.
        sql.bindGuid(pdx, this.store.getGUID());
        pdx = pdx + 1;
        sql.bindGuid(pdx, this.group.getGUID());
        pdx = pdx + 1;
        sql.bindGuid(pdx, this.cost.getGUID());
        pdx = pdx + 1;
        // Rates go in as doubles taken from the text fields, then printInfo as a string.
        pdx = TextBuilder.bindDouble(this.taxRateText, sql, pdx, id, 19);
        pdx = TextBuilder.bindDouble(this.discountText, sql, pdx, id, 20);
        pdx = TextBuilder.bindDouble(this.extraText, sql, pdx, id, 21);
        pdx = TextBuilder.bindString(this.printInfo, sql, pdx, id, 22);
        // The five spinner indices are stored as ints in the order BillType, DefPrice,
        // DefCostPrice, DefUnit, DefBonusPrice.
        sql.bindInt(pdx, this.billTypeSpinner.getIndex());
        pdx = pdx + 1;
        sql.bindInt(pdx, this.priceSpinner.getIndex());
        pdx = pdx + 1;
        sql.bindInt(pdx, this.priceCostSpinner.getIndex());
        pdx = pdx + 1;
        sql.bindInt(pdx, this.unitySpinner.getIndex());
        pdx = pdx + 1;
        sql.bindInt(pdx, this.bonusPriceSpinner.getIndex());
        pdx = pdx + 1;
        // Forty-nine checkboxes follow, from IsAutoEntry to IsNotes, in the same order as the
        // names in beforeLayout.
        pdx = TextBuilder.bindBool(this.autoEntry, sql, pdx, id, 28);
        pdx = TextBuilder.bindBool(this.notGenerateEntry, sql, pdx, id, 29);
        pdx = TextBuilder.bindBool(this.affectCustPrice, sql, pdx, id, 30);
        pdx = TextBuilder.bindBool(this.affectLastPrice, sql, pdx, id, 31);
        pdx = TextBuilder.bindBool(this.affectCostPrice, sql, pdx, id, 32);
        pdx = TextBuilder.bindBool(this.autoWarehouses, sql, pdx, id, 33);
        pdx = TextBuilder.bindBool(this.notPostWarehouses, sql, pdx, id, 34);
        pdx = TextBuilder.bindBool(this.perpetualInventory, sql, pdx, id, 35);
        pdx = TextBuilder.bindBool(this.costCenter, sql, pdx, id, 36);
        pdx = TextBuilder.bindBool(this.forceCostCenter, sql, pdx, id, 37);
        pdx = TextBuilder.bindBool(this.costBelongsItems, sql, pdx, id, 38);
        pdx = TextBuilder.bindBool(this.costBelongsCustomer, sql, pdx, id, 39);
        pdx = TextBuilder.bindBool(this.costBelongsAccTotal, sql, pdx, id, 40);
        pdx = TextBuilder.bindBool(this.costBelongsAccTotalContra, sql, pdx, id, 41);
        pdx = TextBuilder.bindBool(this.showNumberRegister, sql, pdx, id, 42);
        pdx = TextBuilder.bindBool(this.mandatoryNumberRegister, sql, pdx, id, 43);
        pdx = TextBuilder.bindBool(this.allowRepeatNumberRegister, sql, pdx, id, 44);
        pdx = TextBuilder.bindBool(this.validationNumberRegister, sql, pdx, id, 45);
        pdx = TextBuilder.bindBool(this.showCustInfo, sql, pdx, id, 46);
        pdx = TextBuilder.bindBool(this.unity, sql, pdx, id, 47);
        pdx = TextBuilder.bindBool(this.price, sql, pdx, id, 48);
        pdx = TextBuilder.bindBool(this.vat, sql, pdx, id, 49);
        pdx = TextBuilder.bindBool(this.vatRate, sql, pdx, id, 50);
        pdx = TextBuilder.bindBool(this.calVat, sql, pdx, id, 51);
        pdx = TextBuilder.bindBool(this.readOnlyVat, sql, pdx, id, 52);
        pdx = TextBuilder.bindBool(this.bonusQtyField, sql, pdx, id, 53);
        pdx = TextBuilder.bindBool(this.costCenterItems, sql, pdx, id, 54);
        pdx = TextBuilder.bindBool(this.fieldStore, sql, pdx, id, 55);
        pdx = TextBuilder.bindBool(this.deleteFinal, sql, pdx, id, 56);
        pdx = TextBuilder.bindBool(this.extraValue, sql, pdx, id, 57);
        pdx = TextBuilder.bindBool(this.extraRate, sql, pdx, id, 58);
        pdx = TextBuilder.bindBool(this.discValue, sql, pdx, id, 59);
        pdx = TextBuilder.bindBool(this.discRate, sql, pdx, id, 60);
        pdx = TextBuilder.bindBool(this.useExtraRatio, sql, pdx, id, 61);
        pdx = TextBuilder.bindBool(this.useTaxRatio, sql, pdx, id, 62);
        pdx = TextBuilder.bindBool(this.useDiscRatio, sql, pdx, id, 63);
        pdx = TextBuilder.bindBool(this.showDiscTable, sql, pdx, id, 64);
        pdx = TextBuilder.bindBool(this.showExtraTable, sql, pdx, id, 65);
        pdx = TextBuilder.bindBool(this.showDisc, sql, pdx, id, 66);
        pdx = TextBuilder.bindBool(this.showTax, sql, pdx, id, 67);
        pdx = TextBuilder.bindBool(this.showVat, sql, pdx, id, 68);
        pdx = TextBuilder.bindBool(this.showExtra, sql, pdx, id, 69);
        pdx = TextBuilder.bindBool(this.showPayFirst, sql, pdx, id, 70);
        pdx = TextBuilder.bindBool(this.showPayFirstBank, sql, pdx, id, 71);
        pdx = TextBuilder.bindBool(this.includeCustCashEntry, sql, pdx, id, 72);
        pdx = TextBuilder.bindBool(this.allowModifiedDate, sql, pdx, id, 73);
        pdx = TextBuilder.bindBool(this.allowModifiedTime, sql, pdx, id, 74);
        pdx = TextBuilder.bindBool(this.showUserOnlyBills, sql, pdx, id, 75);
        pdx = TextBuilder.bindBool(this.notes, sql, pdx, id, 76);
        // 1 for bill types 0, 3 and 4
        sql.bindInt(pdx, (this.billTypeSpinner.getIndex() == 0 || this.billTypeSpinner.getIndex() == 3 || this.billTypeSpinner.getIndex() == 4) ? 1 : 0);
        pdx = pdx + 1;
        // The last four values are Type, DefPayType, Color1 and Color2; the value just bound, for
        // example 1 when the bill type index is 3 and 0 when it is 2, fills IsInput.
        sql.bindInt(pdx, this.type);
        pdx = pdx + 1;
        sql.bindInt(pdx, this.paymentSpinner.getIndex());
        pdx = pdx + 1;
        // color1 and color2 hold the stored form produced by setColor1/setColor2, not the picker's
        // display value.
        sql.bindInt(pdx, this.color1);
        pdx = pdx + 1;
        sql.bindInt(pdx, this.color2);
        // pdx is not advanced after color2, so the returned value is the index color2 was bound
        // at.
        return pdx;
    }

    /**
     * Copies a loaded row into the widgets by column name, so the order of these reads does not
     * affect the result. IsInput and Type are not read back: Type comes from the intent and
     * IsInput follows the bill type.
     */
    @Override
    public final void readExtraFields(ArbDbCursor rst) throws Exception {
        // GUID columns go straight into the pickers and the store, group and cost selectors.
        this.billAccount.setGUID(rst.getGuid("DefBillAccGUID"));
        this.cashAccount.setGUID(rst.getGuid("DefCashAccGUID"));
        this.bankAccount.setGUID(rst.getGuid("DefBankAccGUID"));
        this.cardAccount.setGUID(rst.getGuid("DefCardAccGUID"));
        this.giftAccount.setGUID(rst.getGuid("DefGiftAccGUID"));
        this.paypalAccount.setGUID(rst.getGuid("DefPaypalAccGUID"));
        this.discountAccount.setGUID(rst.getGuid("DefDiscAccGUID"));
        this.extraAccount.setGUID(rst.getGuid("DefExtraAccGUID"));
        this.taxAccount.setGUID(rst.getGuid("DefTaxAccGUID"));
        this.vatAccount.setGUID(rst.getGuid("DefVatAccGUID"));
        this.bonusAccount.setGUID(rst.getGuid("DefBonusAccGUID"));
        this.bonusContraAccount.setGUID(rst.getGuid("DefBonusContraAccGUID"));
        this.costAccount.setGUID(rst.getGuid("DefCostAccGUID"));
        this.storeAccount.setGUID(rst.getGuid("DefStoreAccGUID"));
        this.store.setGUID(rst.getGuid("DefStoreGUID"));
        this.group.setGUID(rst.getGuid("DefGroupGUID"));
        this.cost.setGUID(rst.getGuid("CostGUID"));
        // Numeric defaults are shown through setPrice.
        this.taxRateText.setPrice(rst.getDouble("DefTax"));
        this.discountText.setPrice(rst.getDouble("DefDisc"));
        this.extraText.setPrice(rst.getDouble("DefExtra"));
        this.printInfo.setStr(rst.getStr("PrintInfo"));
        // The bill type is read before the other spinners and applied by position, so the order of
        // LabelIdTables.billPatternTypeIds must match the stored values.
        int billTypeIndex = rst.getInt("BillType");
        this.billTypeSpinner.setSelection(billTypeIndex);
        this.priceSpinner.setSelection(rst.getInt("DefPrice"));
        this.priceCostSpinner.setSelection(rst.getInt("DefCostPrice"));
        this.unitySpinner.setSelection(rst.getInt("DefUnit"));
        this.bonusPriceSpinner.setSelection(rst.getInt("DefBonusPrice"));
        this.autoEntry.setChecked(rst.getBool("IsAutoEntry"));
        this.notGenerateEntry.setChecked(rst.getBool("IsNotGenerateEntry"));
        this.affectCustPrice.setChecked(rst.getBool("IsAffectCustPrice"));
        this.affectLastPrice.setChecked(rst.getBool("IsAffectLastPrice"));
        this.affectCostPrice.setChecked(rst.getBool("IsAffectCostPrice"));
        this.autoWarehouses.setChecked(rst.getBool("IsAutoWarehouses"));
        this.notPostWarehouses.setChecked(rst.getBool("IsNotPostWarehouses"));
        this.perpetualInventory.setChecked(rst.getBool("IsPerpetualInventory"));
        this.costCenter.setChecked(rst.getBool("IsCostCenter"));
        this.forceCostCenter.setChecked(rst.getBool("IsForceCostCenter"));
        this.costBelongsItems.setChecked(rst.getBool("IsCostBelongsItems"));
        this.costBelongsCustomer.setChecked(rst.getBool("IsCostBelongsCustomer"));
        this.costBelongsAccTotal.setChecked(rst.getBool("IsCostBelongsAccTotal"));
        this.costBelongsAccTotalContra.setChecked(rst.getBool("IsCostBelongsAccTotalContra"));
        this.showNumberRegister.setChecked(rst.getBool("IsShowNumberRegester"));
        this.mandatoryNumberRegister.setChecked(rst.getBool("IsMandatoryNumberRegester"));
        this.allowRepeatNumberRegister.setChecked(rst.getBool("IsAllowRepeatNumberRegester"));
        this.validationNumberRegister.setChecked(rst.getBool("IsValidationNumberRegester"));
        this.showCustInfo.setChecked(rst.getBool("IsShowCustInfo"));
        this.unity.setChecked(rst.getBool("IsUnity"));
        this.price.setChecked(rst.getBool("IsPrice"));
        this.vat.setChecked(rst.getBool("IsVAT"));
        this.vatRate.setChecked(rst.getBool("IsVATRate"));
        this.calVat.setChecked(rst.getBool("IsCalVAT"));
        this.readOnlyVat.setChecked(rst.getBool("IsReadOnlyVAT"));
        this.bonusQtyField.setChecked(rst.getBool("IsFieldBonusQty"));
        this.costCenterItems.setChecked(rst.getBool("IsCostCenterItems"));
        this.fieldStore.setChecked(rst.getBool("IsFieldStore"));
        this.deleteFinal.setChecked(rst.getBool("IsDeleteFinal"));
        this.extraValue.setChecked(rst.getBool("IsExtraValue"));
        this.extraRate.setChecked(rst.getBool("IsExtraRate"));
        this.discValue.setChecked(rst.getBool("IsDiscValue"));
        this.discRate.setChecked(rst.getBool("IsDiscRate"));
        this.useExtraRatio.setChecked(rst.getBool("IsUseExtraRatio"));
        this.useTaxRatio.setChecked(rst.getBool("IsUseTaxRatio"));
        this.useDiscRatio.setChecked(rst.getBool("IsUseDiscRatio"));
        this.showDiscTable.setChecked(rst.getBool("IsShowDiscTable"));
        this.showExtraTable.setChecked(rst.getBool("IsShowExtraTable"));
        this.showDisc.setChecked(rst.getBool("IsShowDisc"));
        this.showTax.setChecked(rst.getBool("IsShowTax"));
        this.showVat.setChecked(rst.getBool("IsShowVAT"));
        this.showExtra.setChecked(rst.getBool("IsShowExtra"));
        this.showPayFirst.setChecked(rst.getBool("IsShowPayFirst"));
        this.showPayFirstBank.setChecked(rst.getBool("IsShowPayFirstBank"));
        this.includeCustCashEntry.setChecked(rst.getBool("IsIncludeCustCashEntry"));
        this.allowModifiedDate.setChecked(rst.getBool("IsAllowModifiedDate"));
        this.allowModifiedTime.setChecked(rst.getBool("IsAllowModifiedTime"));
        this.showUserOnlyBills.setChecked(rst.getBool("IsShowUserOnlyBills"));
        this.notes.setChecked(rst.getBool("IsNotes"));
        // The payment spinner is set through setIndex, while the other spinners use setSelection
        // with the stored index.
        this.paymentSpinner.setIndex(rst.getInt("DefPayType"));
        // Colors pass through setColor1/setColor2, which convert them to stored form and repaint
        // the buttons.
        setColor1(rst.getColor("Color1"));
        setColor2(rst.getColor("Color2"));
    }

    /**
     * Passes the eighty column names in groups of four, in the exact order nextBindIndex binds
     * values: seventeen GUIDs, three rates, PrintInfo, five spinner indices, forty-nine flags,
     * then IsInput, Type, DefPayType, Color1 and Color2.
     */
    @Override
    public final void beforeLayout() {
        ReportHelper.setBillPatternNames(this, "DefBillAccGUID", "DefCashAccGUID", "DefBankAccGUID", "DefCardAccGUID");
        ReportHelper.setBillPatternNames(this, "DefGiftAccGUID", "DefPaypalAccGUID", "DefDiscAccGUID", "DefExtraAccGUID");
        ReportHelper.setBillPatternNames(this, "DefTaxAccGUID", "DefVatAccGUID", "DefBonusAccGUID", "DefBonusContraAccGUID");
        ReportHelper.setBillPatternNames(this, "DefCostAccGUID", "DefStoreAccGUID", "DefStoreGUID", "DefGroupGUID");
        ReportHelper.setBillPatternNames(this, "CostGUID", "DefTax", "DefDisc", "DefExtra");
        ReportHelper.setBillPatternNames(this, "PrintInfo", "BillType", "DefPrice", "DefCostPrice");
        ReportHelper.setBillPatternNames(this, "DefUnit", "DefBonusPrice", "IsAutoEntry", "IsNotGenerateEntry");
        ReportHelper.setBillPatternNames(this, "IsAffectCustPrice", "IsAffectLastPrice", "IsAffectCostPrice", "IsAutoWarehouses");
        ReportHelper.setBillPatternNames(this, "IsNotPostWarehouses", "IsPerpetualInventory", "IsCostCenter", "IsForceCostCenter");
        ReportHelper.setBillPatternNames(this, "IsCostBelongsItems", "IsCostBelongsCustomer", "IsCostBelongsAccTotal", "IsCostBelongsAccTotalContra");
        ReportHelper.setBillPatternNames(this, "IsShowNumberRegester", "IsMandatoryNumberRegester", "IsAllowRepeatNumberRegester", "IsValidationNumberRegester");
        ReportHelper.setBillPatternNames(this, "IsShowCustInfo", "IsUnity", "IsPrice", "IsVAT");
        ReportHelper.setBillPatternNames(this, "IsVATRate", "IsCalVAT", "IsReadOnlyVAT", "IsFieldBonusQty");
        ReportHelper.setBillPatternNames(this, "IsCostCenterItems", "IsFieldStore", "IsDeleteFinal", "IsExtraValue");
        ReportHelper.setBillPatternNames(this, "IsExtraRate", "IsDiscValue", "IsDiscRate", "IsUseExtraRatio");
        ReportHelper.setBillPatternNames(this, "IsUseTaxRatio", "IsUseDiscRatio", "IsShowDiscTable", "IsShowExtraTable");
        ReportHelper.setBillPatternNames(this, "IsShowDisc", "IsShowTax", "IsShowVAT", "IsShowExtra");
        ReportHelper.setBillPatternNames(this, "IsShowPayFirst", "IsShowPayFirstBank", "IsIncludeCustCashEntry", "IsAllowModifiedDate");
        // IsInput sits here, after IsNotes, matching the computed bill-type value bound after the
        // notes checkbox.
        ReportHelper.setBillPatternNames(this, "IsAllowModifiedTime", "IsShowUserOnlyBills", "IsNotes", "IsInput");
        ReportHelper.setBillPatternNames(this, "Type", "DefPayType", "Color1", "Color2");
    }

    /**
     * Inflates the layout before startSetting, because startSetting looks up every widget by id.
     */
    @Override
    public final void initLayout() {
        setContentView(R.layout.card_bills_patterns);
        startSetting();
    }

    /**
     * Stores the converted color in color1 for saving and paints the button with the display form
     * of the same input; -1 is the value used for the default color. Errors are logged under
     * Acc1105, and the button must already be assigned.
     */
    public final void setColor1(int clr) {
        try {
            this.color1 = AppContext.toStoredColor(clr);
            this.color1Button.setBackgroundColor(AppContext.toDisplayColor(clr));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1105", e);
        }
    }

    /**
     * Same as setColor1 for the second color, with errors logged under Acc1106.
     */
    public final void setColor2(int clr) {
        try {
            this.color2 = AppContext.toStoredColor(clr);
            this.color2Button.setBackgroundColor(AppContext.toDisplayColor(clr));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1106", e);
        }
    }

    /**
     * Wires the card. The table, filter and related tables must be set before loadPermissions. Every
     * widget must be found before setColor1/setColor2, pendingLoad and the base startSetting use
     * them.
     */
    @Override
    public final void startSetting() {
        this.type = this.getExtrasInt("Type");
        this.titleText = AppContext.getLang(R.string.BillsPatternsCard);
        // Type 2 switches the card title to the reporters variant; every other value keeps the
        // plain bill patterns title.
        if (this.type == 2) this.titleText = AppContext.getLang(R.string.BillsPatternsReportersCard);
        ((TextView) findViewById(R.id.Title)).setText(this.titleText);

        this.tableName = "BillsPatterns";
        // Only rows whose Type equals the intent value are listed and navigated.
        this.extraFilter = "Type = " + this.type;
        // Registers each table and column that stores a pattern GUID; TransferPatterns and
        // AssemblePatterns appear twice, once for their out column and once for their in column.
        this.addLinkedTable("Bills","BillsPatternsGUID");
        this.addLinkedTable("TransferPatterns","PatternsOutGUID");
        this.addLinkedTable("TransferPatterns","PatternsInGUID");
        this.addLinkedTable("AssemblePatterns","PatternsOutGUID");
        this.addLinkedTable("AssemblePatterns","PatternsInGUID");
        // Called after the table name, filter and linked tables are set, as the method comment
        // requires.
        this.loadPermissions("bills_patterns", false, false);

        this.hasOrdColumn = true;
        this.billAccount = (AccountsEdit) this.findViewById(R.id.acc_BillAccountEdit);
        this.billAccount.labelView = (TextView) this.findViewById(R.id.lbl_BillAccountEdit);
        // Each account picker is found, given its label view and loaded before any row is read
        // into it.
        this.billAccount.loadLeafAccounts(this);

        this.cashAccount = (AccountsEdit) this.findViewById(R.id.acc_CashAccountEdit);
        this.cashAccount.labelView = (TextView) this.findViewById(R.id.lbl_CashAccountEdit);
        this.cashAccount.loadLeafAccounts(this);

        this.bankAccount = (AccountsEdit) this.findViewById(R.id.acc_BankAccountEdit);
        this.bankAccount.labelView = (TextView) this.findViewById(R.id.lbl_BankAccountEdit);
        this.bankAccount.loadLeafAccounts(this);

        this.cardAccount = (AccountsEdit) this.findViewById(R.id.acc_CardAccountEdit);
        this.cardAccount.labelView = (TextView) this.findViewById(R.id.lbl_CardAccountEdit);
        this.cardAccount.loadLeafAccounts(this);

        this.giftAccount = (AccountsEdit) this.findViewById(R.id.acc_GiftAccountEdit);
        this.giftAccount.labelView = (TextView) this.findViewById(R.id.lbl_GiftAccountEdit);
        this.giftAccount.loadLeafAccounts(this);

        this.paypalAccount = (AccountsEdit) this.findViewById(R.id.acc_PaypalAccountEdit);
        this.paypalAccount.labelView = (TextView) this.findViewById(R.id.lbl_PaypalAccountEdit);
        this.paypalAccount.loadLeafAccounts(this);

        this.discountAccount = (AccountsEdit) this.findViewById(R.id.acc_DiscountAccountEdit);
        this.discountAccount.labelView = (TextView) this.findViewById(R.id.lbl_DiscountAccountEdit);
        this.discountAccount.loadLeafAccounts(this);

        this.extraAccount = (AccountsEdit) this.findViewById(R.id.acc_ExtraAccountEdit);
        this.extraAccount.labelView = (TextView) this.findViewById(R.id.lbl_ExtraAccountEdit);
        this.extraAccount.loadLeafAccounts(this);

        this.taxAccount = (AccountsEdit) this.findViewById(R.id.acc_TaxAccountEdit);
        this.taxAccount.labelView = (TextView) this.findViewById(R.id.lbl_TaxAccountEdit);
        this.taxAccount.loadLeafAccounts(this);

        this.vatAccount = (AccountsEdit) this.findViewById(R.id.acc_VatAccountEdit);
        this.vatAccount.labelView = (TextView) this.findViewById(R.id.lbl_VatAccountEdit);
        this.vatAccount.loadLeafAccounts(this);

        this.printInfo = (ArbDBEditText) this.findViewById(R.id.edt_printInfo);

        this.bonusAccount = (AccountsEdit) this.findViewById(R.id.acc_BonusAccountEdit);
        this.bonusAccount.labelView = (TextView) this.findViewById(R.id.lbl_BonusAccountEdit);
        this.bonusAccount.loadLeafAccounts(this);

        this.bonusContraAccount = (AccountsEdit) this.findViewById(R.id.acc_BonusContraAccountEdit);
        this.bonusContraAccount.labelView = (TextView) this.findViewById(R.id.lbl_BonusContraAccountEdit);
        this.bonusContraAccount.loadLeafAccounts(this);

        this.costAccount = (AccountsEdit) this.findViewById(R.id.acc_CostAccountEdit);
        this.costAccount.labelView = (TextView) this.findViewById(R.id.lbl_CostAccountEdit);
        this.costAccount.loadLeafAccounts(this);

        this.storeAccount = (AccountsEdit) this.findViewById(R.id.acc_StoreAccountEdit);
        this.storeAccount.labelView = (TextView) this.findViewById(R.id.lbl_StoreAccountEdit);
        this.storeAccount.loadLeafAccounts(this);

        this.store = (StoresEdit) this.findViewById(R.id.str_StoreEdit);
        this.store.labelView = (TextView) this.findViewById(R.id.lbl_StoreEdit);
        // The store and group selectors are prepared the same way as the account pickers, through
        // their own setup calls.
        this.store.configure(this);

        this.group = (GroupsEdit) this.findViewById(R.id.grp_GroupEdit);
        this.group.labelView = (TextView) this.findViewById(R.id.lbl_GroupEdit);
        this.group.applyFilter(this, false);

        this.billTypeSpinner = (BillTypeSpinner) this.findViewById(R.id.bill_type_spinner);
        try {
            // The position of each id in LabelIdTables.billPatternTypeIds is the index that gets
            // saved as BillType; a failure here is logged rather than stopping setup.
            this.billTypeSpinner.setSimpleItems(this, null, LabelIdTables.billPatternTypeIds);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }

        this.priceSpinner = (PriceSpinner) this.findViewById(R.id.price_spinner);
        this.priceSpinner.populate(this, false);

        this.priceCostSpinner = (PriceCostSpinner) this.findViewById(R.id.price_cost_spinner);
        try {
            this.priceCostSpinner.loadPriceCosts(this);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }

        this.unitySpinner = (UnitySpinner) this.findViewById(R.id.unity_spinner);
        this.unitySpinner.populate(this);

        this.bonusPriceSpinner = (PriceSpinner) this.findViewById(R.id.bonus_price_spinner);
        this.bonusPriceSpinner.populate(this, false);

        this.paymentSpinner = (PaymentSpinner) this.findViewById(R.id.payment_spinner);
        // The payment spinner is loaded with the four SettingsStore flags that also control which
        // menu groups are shown below.
        this.paymentSpinner.loadSelected(this, SettingsStore.isShowSplash, SettingsStore.isHelpActive,
                SettingsStore.isReadonly, SettingsStore.isLicensed);

        this.cost = (CostEdit) this.findViewById(R.id.cost_edit);
        this.cost.loadCosts(this);

        this.extraText = (ArbDBEditText) this.findViewById(R.id.edt_Extra);
        this.discountText = (ArbDBEditText) this.findViewById(R.id.edt_DiscountText);
        this.taxRateText = (ArbDBEditText) this.findViewById(R.id.edt_TaxRate);

        this.autoEntry = (CheckBox) this.findViewById(R.id.chk_AutoEntry);
        this.notGenerateEntry = (CheckBox) this.findViewById(R.id.chk_NotGenerateEntry);
        this.affectCustPrice = (CheckBox) this.findViewById(R.id.chk_AffectCustPrice);
        this.affectLastPrice = (CheckBox) this.findViewById(R.id.chk_AffectLastPrice);
        this.affectCostPrice = (CheckBox) this.findViewById(R.id.chk_AffectCostPrice);
        this.autoWarehouses = (CheckBox) this.findViewById(R.id.chk_AutoWarehouses);
        this.notPostWarehouses = (CheckBox) this.findViewById(R.id.chk_NotPostWarehouses);
        this.perpetualInventory = (CheckBox) this.findViewById(R.id.chk_PerpetualInventory);
        this.costCenter = (CheckBox) this.findViewById(R.id.chk_CostCenter);
        this.forceCostCenter = (CheckBox) this.findViewById(R.id.chk_ForceCostCenter);
        this.costBelongsItems = (CheckBox) this.findViewById(R.id.chk_CostBelongsItems);
        this.costBelongsCustomer = (CheckBox) this.findViewById(R.id.chk_CostBelongsCustomer);
        this.costBelongsAccTotal = (CheckBox) this.findViewById(R.id.chk_CostBelongsAccTotal);
        this.costBelongsAccTotalContra = (CheckBox) this.findViewById(R.id.chk_CostBelongsAccTotalContra);
        this.showNumberRegister = (CheckBox) this.findViewById(R.id.chk_ShowNumberRegister);
        this.mandatoryNumberRegister = (CheckBox) this.findViewById(R.id.chk_MandatoryNumberRegister);
        this.allowRepeatNumberRegister = (CheckBox) this.findViewById(R.id.chk_AllowRepeatNumberRegister);
        this.validationNumberRegister = (CheckBox) this.findViewById(R.id.chk_ValidationNumberRegister);
        this.showCustInfo = (CheckBox) this.findViewById(R.id.chk_ShowCustInfo);
        this.unity = (CheckBox) this.findViewById(R.id.chk_Unity);
        this.price = (CheckBox) this.findViewById(R.id.chk_Price);
        this.vat = (CheckBox) this.findViewById(R.id.chk_VAT);
        this.vatRate = (CheckBox) this.findViewById(R.id.chk_VATRate);
        this.calVat = (CheckBox) this.findViewById(R.id.chk_CalVAT);

        this.readOnlyVat = (CheckBox) this.findViewById(R.id.chk_ReadOnlyVat);
        this.bonusQtyField = (CheckBox) this.findViewById(R.id.chk_BonusQtyField);
        this.costCenterItems = (CheckBox) this.findViewById(R.id.chk_CostCenterItems);
        this.fieldStore = (CheckBox) this.findViewById(R.id.chk_FieldStore);
        this.deleteFinal = (CheckBox) this.findViewById(R.id.chk_DeleteFinal);
        this.extraValue = (CheckBox) this.findViewById(R.id.chk_ExtraValue);
        this.extraRate = (CheckBox) this.findViewById(R.id.chk_ExtraRate);
        this.discValue = (CheckBox) this.findViewById(R.id.chk_DiscValue);
        this.discRate = (CheckBox) this.findViewById(R.id.chk_DiscRate);
        this.useExtraRatio = (CheckBox) this.findViewById(R.id.chk_UseExtraRatio);
        this.useTaxRatio = (CheckBox) this.findViewById(R.id.chk_UseTaxRatio);
        this.useDiscRatio = (CheckBox) this.findViewById(R.id.chk_UseDiscRatio);
        this.showDiscTable = (CheckBox) this.findViewById(R.id.chk_ShowDiscTable);
        this.showExtraTable = (CheckBox) this.findViewById(R.id.chk_ShowExtraTable);
        this.showDisc = (CheckBox) this.findViewById(R.id.chk_ShowDisc);
        this.showTax = (CheckBox) this.findViewById(R.id.chk_ShowTax);
        this.showVat = (CheckBox) this.findViewById(R.id.chk_ShowVAT);
        this.showExtra = (CheckBox) this.findViewById(R.id.chk_ShowExtra);
        this.showPayFirst = (CheckBox) this.findViewById(R.id.chk_ShowPayFirst);
        this.showPayFirstBank = (CheckBox) this.findViewById(R.id.chk_ShowPayFirstBank);
        this.includeCustCashEntry = (CheckBox) this.findViewById(R.id.chk_IncludeCustCashEntry);
        this.allowModifiedDate = (CheckBox) this.findViewById(R.id.chk_AllowModifiedDate);
        this.allowModifiedTime = (CheckBox) this.findViewById(R.id.chk_AllowModifiedTime);
        this.showUserOnlyBills = (CheckBox) this.findViewById(R.id.chk_ShowUserOnlyBills);
        this.color1Button = (Button) this.findViewById(R.id.btn_Color1);
        this.color1Button.setOnClickListener(new ColorPickerClickListener(this));
        // Colors are set only after their buttons are found, because setColor1/setColor2 paint the
        // button.
        this.setColor1(-1);

        this.color2Button = (Button) this.findViewById(R.id.btn_Color2);
        this.color2Button.setOnClickListener(new ColorPickerClickListener2(this));
        this.setColor2(-1);

        this.notes = (CheckBox) this.findViewById(R.id.chk_Notes);

        // Marks the loading as pending only after every widget has been assigned.
        this.pendingLoad = true;
        if (!SettingsStore.isPrintDemoAllowed()) {
            // Without print demo permission, the delete-final option stays visible but cannot be
            // changed.
            this.deleteFinal.setEnabled(false);
        }

        // Each menu group is hidden when its SettingsStore flag is off.
        if (!SettingsStore.isHelpActive) findViewById(R.id.menu_grp_Notes).setVisibility(View.GONE);
        if (!SettingsStore.isReadonly) findViewById(R.id.menu_grp_ReadOnly).setVisibility(View.GONE);
        if (!SettingsStore.isLicensed) findViewById(R.id.menu_grp_Demo).setVisibility(View.GONE);
        // The base setup runs last, once every widget exists; after it, the GUID text views of
        // five pickers are centred.
        super.startSetting();
        ((TextView)findViewById(R.id.acc_BillAccountEdit_GUID)).setGravity(Gravity.CENTER);
        ((TextView)findViewById(R.id.acc_CashAccountEdit_GUID)).setGravity(Gravity.CENTER);
        ((TextView)findViewById(R.id.acc_DiscountAccountEdit_GUID)).setGravity(Gravity.CENTER);
        ((TextView)findViewById(R.id.acc_BonusAccountEdit_GUID)).setGravity(Gravity.CENTER);
        ((TextView)findViewById(R.id.acc_StoreAccountEdit_GUID)).setGravity(Gravity.CENTER);
    }
}
