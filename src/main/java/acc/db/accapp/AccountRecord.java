package acc.db.accapp;

/**
 * One journal entry line as AccountUtils.saveEntryItems writes it to EntryBondsItems:
 * documentGuid is the line GUID, parentGuid the account, costGuid the contra account,
 * debitCurrencyGuid the cost centre, creditCurrencyGuid and exchangeRate the currency and its
 * rate, projectGuid the line it belongs to (ParentVatGUID), totalText and costText the date and
 * date-time, note the line notes. balance is the VAT amount carried by the line and branchGuid
 * the account that receives it.
 */
public final class AccountRecord {
    /**
     * Each GUID starts as the all-zero GUID, which AppContext.isEmptyGuid reads as none.
     */
    public String documentGuid = "00000000-0000-0000-0000-000000000000";
    public String parentGuid = "00000000-0000-0000-0000-000000000000";
    public String costGuid = "00000000-0000-0000-0000-000000000000";
    public double debitAmount = 0;
    public double creditAmount = 0;
    public String debitCurrencyGuid = "00000000-0000-0000-0000-000000000000";
    public String creditCurrencyGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * A rate of 1.0 leaves the amounts as they are, as for the base currency.
     */
    public double exchangeRate = 1.0;
    public String projectGuid = "00000000-0000-0000-0000-000000000000";
    public String totalText = "";
    public String costText = "";
    public String note = "";
    /**
     * 0 means the line carries no VAT amount.
     */
    public double balance = 0;
    public String branchGuid = "00000000-0000-0000-0000-000000000000";
    public String accountName = "";
}
