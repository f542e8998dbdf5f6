/*
 * Holds one pattern's options and bill-edit defaults as plain public fields with no methods.
 * Callers read and assign the fields directly, so nothing here checks a value or keeps related
 * flags consistent. A new instance is usable before any loader runs, because each field starts
 * from a fixed default.
 */
package acc.db.accapp;

/**
 * Options of a bond pattern (BondsPatterns row) as a voucher screen loaded them, plus the bill-edit
 * defaults BillEditActivity sets. The is* and def* fields keep the BondsPatterns column names.
 */
public final class PatternSettings {
    public String name = "";
    public int type = 0;
    public int color1 = -1;
    public int color2 = -1;

    public String defAccGuid = "00000000-0000-0000-0000-000000000000";
    public String defAccFaceGuid = "00000000-0000-0000-0000-000000000000";
    public String defVatAccGuid = "00000000-0000-0000-0000-000000000000";
    public String defCostGuid = "00000000-0000-0000-0000-000000000000";
    public String defCurrencyGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Starts at 1.0, the neutral rate, so an amount scaled by it stays unchanged until a loader
     * sets the currency's own rate.
     */
    public double currencyRate = 1.0;

    /**
     * Every is* option starts false, so each feature stays off unless the loader reads it as on; a
     * pattern row missing an option therefore behaves as if the option were disabled.
     */
    public boolean isFieldDebit = false;
    public boolean isFieldCredit = false;
    public boolean isFieldNotes = false;
    public boolean isFieldCurrency = false;
    public boolean isFieldTie = false;
    public boolean isFieldVatValue = false;
    public boolean isFieldVatRate = false;
    public boolean isCalVat = false;
    public boolean isReadOnlyVat = false;
    public boolean isCostCenter = false;
    public boolean isCostAccBoth = false;
    public boolean isForceCostCenter = false;
    public boolean isShowNumberRegester = false;
    public boolean isMandatoryNumberRegester = false;
    public boolean isEntryEachItem = false;
    public boolean isAllowModifiedDate = false;
    public boolean isAutoPostingAccounts = false;
    public boolean isDeleteFinal = false;
    public boolean isNotChangeAccount = false;
    public boolean isShowAccInfo = false;
    public boolean isShowUserOnlyBonds = false;
    public boolean isShowEditor = false;
    public boolean isPrintBalanceCust = false;
    public boolean useCurrency = false;

    // Voucher screen layout: the header has no main account, the line list shows code and name
    // columns, and lines are posted without their counter lines.
    public boolean withoutMainAccount = false;
    /**
     * Of the four layout flags, only showCode and showName start true, so both columns show by
     * default. withoutMainAccount and locked start false.
     */
    public boolean showCode = true;
    public boolean showName = true;
    public boolean locked = false;

    public String tableName = "";
    public String exchangeMaterialGuid = "00000000-0000-0000-0000-000000000000";
    public String account1Guid = "00000000-0000-0000-0000-000000000000";
    public String serialNumberGuid = "00000000-0000-0000-0000-000000000000";
    public String job1BillGuid = "00000000-0000-0000-0000-000000000000";
    public String job1LineGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * From here on the fields have no initializer, so Java starts the booleans at false, the ints
     * at 0 and the doubles at 0.0; a caller that needs another start value must assign it.
     */
    public boolean isMaterialsMultiText;
    public boolean isPriceView2;
    public boolean isVatChangeMode;
    public boolean isAppearPrintLatin;
    public boolean enabledDiscount;
    public boolean enabledExtra;
    public boolean enabledNoItems;
    public boolean enabledNoPrice;
    public boolean enabledPaidAccount;
    public boolean enabledNettoValue;
    public boolean enabledReceivedValue;
    public boolean enabledVat;
    public boolean onlyBills;
    public boolean onlyReturns;
    public boolean typePayLines;
    public boolean vatInclusive;
    public boolean vatIsDiscount;
    public boolean vatIsExtra;
    public boolean vatIsTotal;
    public boolean vatIsNettoInclusive;
    public boolean expandData;
    public int exchangeUnitID;
    public int transType;
    public double exchangePrice;
    public double exchangeQuantity2;
}
