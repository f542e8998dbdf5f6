package acc.db.accapp;

/**
 * One row of the material stock list (MaterialsListAdapter): the material, its store, the stock
 * quantity in the row's unit (unitId, unitFact), and the manual-count and POS quantities.
 */
public final class MaterialItem {
    public int rowNumber = 0;
    public String guid = "00000000-0000-0000-0000-000000000000";
    public String code = "";
    public String name = "";
    public String barcode = "";
    public String groupName = "";
    public String storeGuid = "00000000-0000-0000-0000-000000000000";
    public String storeName = "";
    /**
     * qty is in the row's unit (unitId, unitFact). manualQty and posQty are stored beside it.
     */
    public double qty = 0;
    public double manualQty = 0;
    public double posQty = 0;
    public String unitName = "";
    public int unitId = 0;
    /**
     * A row with no unit data keeps unitId 0 and unitFact 1.
     */
    public double unitFact = 1;
    public double price = 0;
    public double balance = 0;
}
