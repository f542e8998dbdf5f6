package acc.db.accapp;

/**
 * One material shown on the customer display (PosScreen): its GUID, names, price and notes.
 */
public final class BillSummary {
    public String code;
    public String name;
    public String latinName;
    /**
     * total holds the price that is shown for the material.
     */
    public double total;
    public String notes;
}
