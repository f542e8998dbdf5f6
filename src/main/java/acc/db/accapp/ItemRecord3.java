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

    // Journal and fund-movement line: title is the line GUID, unitName the account, price and
    // cost the debit and credit, discount the VAT amount and taxRate the signed tax percentage,
    // guid and factor the line currency and rate (the all-zero GUID means the document currency),
    // notes the currency name, colorCode the line notes, categoryGuid and imagePath the cost
    // centre, branchGuid, weight and rank the account's tax GUID, rate and type. In fund
    // movement lists barcode is the entry GUID and description the entry line GUID.
    public int sortOrder = 0;
    public String title = "00000000-0000-0000-0000-000000000000";
    public String unitName = "00000000-0000-0000-0000-000000000000";
    public double price = 0;
    public double cost = 0;
    public double discount = 0;
    public double taxRate = 0;
    public String taxName = "";
    public String guid = "00000000-0000-0000-0000-000000000000";
    public double factor = 1;
    public String notes = "";
    public String colorCode = "";
    public String categoryGuid = "00000000-0000-0000-0000-000000000000";
    public String imagePath = "";
    public String branchGuid = "00000000-0000-0000-0000-000000000000";
    public double weight = 0;
    public int rank = 0;
    public String description = "";
    public boolean active = true;
    public boolean isNew = false;
    public boolean locked = false;

    public final String getDisplayName(){
        // Code is prefixed only when prices are shown and a code exists, e.g. code "A12", name
        // "Tea" gives "A12-Tea".
        if (SettingsStore.isShowPrices && !code.equals(""))
            return code + "-" + name;
        else
            return name;
    }
}
