package acc.db.accapp;

/**
 * One reconciliation line of an account (ReconciliationBalance list): its number in the list,
 * GUID, account code and name, date, debit and credit, notes and the user who entered it.
 */
public final class ReconciliationRow {
    /**
     * This is the row's position in the list, kept apart from guid.
     */
    public int number = 0;
    public String guid = "00000000-0000-0000-0000-000000000000";
    public String accountCode = "";
    public String accountName = "";
    public String date = "";
    /**
     * Debit and credit are separate fields starting at zero, so an unfilled side adds nothing to a
     * total.
     */
    public double debit = 0.0;
    public double credit = 0.0;
    public String notes = "";
    public String userName = "";
}
