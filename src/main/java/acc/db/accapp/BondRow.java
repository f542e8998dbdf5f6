package acc.db.accapp;

/**
 * A smart bond as BondsSmart.loadRecordById reads it from Bonds and its entry lines, before
 * applyRecord puts it on the form. amount and vatValue are in the bond's currency.
 */
public final class BondRow {
    /**
     * loaded starts false and stays false for a row that no record was read into.
     */
    public boolean loaded = false;
    public String date = "";
    public String accountGuid = "00000000-0000-0000-0000-000000000000";
    public String faceAccountGuid = "00000000-0000-0000-0000-000000000000";
    public String costGuid = "00000000-0000-0000-0000-000000000000";
    public String notes = "";
    public String numberRegester = "";
    public String currencyGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * currencyVal starts at 1.0, the factor that leaves amounts unchanged.
     */
    public double currencyVal = 1.0;
    public double amount = 0;
    public double vatValue = 0;
    public double vatRate = 0;
    public String taxGuid = "00000000-0000-0000-0000-000000000000";
    public double taxPrice = 0;
    public int taxType = 0;
}
