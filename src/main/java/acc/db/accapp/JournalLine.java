package acc.db.accapp;

/**
 * A journal voucher line gathered by JournalEntryAdapter.postEntries before it becomes an
 * AccountRecord: amounts in the line currency, balance is the VAT carried by the line, firstRef
 * and secondRef the date and date-time.
 */
public final class JournalLine {
    public String guid = "00000000-0000-0000-0000-000000000000";
    public String accountGuid = "00000000-0000-0000-0000-000000000000";
    public String accountName = "";
    public double debit = 0;
    public double credit = 0;
    public double balance = 0;
    public String costGuid = "00000000-0000-0000-0000-000000000000";
    public String currencyGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * A line with no rate set keeps 1.
     */
    public double rate = 1.0;
    /**
     * firstRef and secondRef hold the date and the date-time as text, not as date types.
     */
    public String firstRef = "";
    public String secondRef = "";
    public String notes = "";
}
