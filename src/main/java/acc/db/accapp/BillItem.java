package acc.db.accapp;

/**
 * One line of a POS bill offered for copying (BillItemsAdapter): the line as stored, in its own
 * unit, and count, the quantity chosen to copy (ItemClickDispatcher kind 7 raises it per click).
 */
public final class BillItem {
    public String materialGuid = "00000000-0000-0000-0000-000000000000";
    public String materialName = "";
    public String unitName = "";
    public int unitId = 0;
    /**
     * fact starts at 1, the factor that leaves a quantity unchanged.
     */
    public double fact = 1;
    public double price = 0;
    public double quantity = 0;
    public double discount = 0;
    public double extra = 0;
    public double vat = 0;
    /**
     * count starts at 0 and is raised by clicks, apart from quantity.
     */
    public double count = 0;
}
