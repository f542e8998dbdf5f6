package acc.db.accapp;

/**
 * Plain item row. GUID fields default to the all-zero GUID rather than empty, and quantity starts
 * at 1.
 */
public final class ItemRecord3 {
    public String group = "";
    public String subGroup = "";
    public String color = "";
    public int type = 0;
    public String photoFileName = "";
    public String code = "";
    public String name = "";
    public double price1 = 0;
    public double price2 = 0;
    public double price3 = 0;
    public double price4 = 0;
    public String barcode = "";
    public String invoiceGuid = "00000000-0000-0000-0000-000000000000";
    public double quantity = 1;
    public String storeGuid = "00000000-0000-0000-0000-000000000000";
    public String itemID = "";
    public String itemGuid = "";
    public boolean findForCust = false;
    public boolean virtual = false;
    public boolean isStatus = true;
    public String virtualGuid = "00000000-0000-0000-0000-000000000000";
    public double minSale = 0.0;
    public int factorIndex = 0;

    public final String getDisplayName(){
        // Code is prefixed only when prices are shown and a code exists, e.g. code "A12", name
        // "Tea" gives "A12-Tea".
        if (SettingsStore.isShowPrices && !code.equals(""))
            return code + "-" + name;
        else
            return name;
    }
}
