package acc.db.accapp;

/**
 * The logged-in user's record and restrictions (AccountUtils.helper). Every GUID field starts at
 * the all-zero GUID, which the code compares against elsewhere to mean no filter, so a field left
 * unset applies no filter. A restricted user (isLocked, not admin) keeps to the accounts under
 * unitGuid / storeGuid, the cost centre parentGuid, the groups customerGuid; isActive limits the
 * accounts to the user's own (UserAcc); isNew limits lists to the user's branch.
 */
public final class FilterSettings {

    public String text = "";
    public String note = "";
    public String groupGuid = "00000000-0000-0000-0000-000000000000";
    public String itemGuid = "00000000-0000-0000-0000-000000000000";
    public String parentGuid = "00000000-0000-0000-0000-000000000000";
    public String materialGuid = "00000000-0000-0000-0000-000000000000";
    public String tableGuid = "00000000-0000-0000-0000-000000000000";
    public String partGuid = "00000000-0000-0000-0000-000000000000";
    public String unitGuid = "00000000-0000-0000-0000-000000000000";
    public String storeGuid = "00000000-0000-0000-0000-000000000000";
    public String customerGuid = "00000000-0000-0000-0000-000000000000";
    public String supplierGuid = "00000000-0000-0000-0000-000000000000";
    public String userGuid = "00000000-0000-0000-0000-000000000000";

    // the logged-in user's defaults (Users row), copied by AccountUtils.loadSession
    public String defaultStore = "00000000-0000-0000-0000-000000000000";
    public String defaultCostCenter = "00000000-0000-0000-0000-000000000000";
    public String defaultBranch = "00000000-0000-0000-0000-000000000000";
    public String defaultCash = "00000000-0000-0000-0000-000000000000";
    public String defaultAccount = "00000000-0000-0000-0000-000000000000";
    public String defaultSalesman = "00000000-0000-0000-0000-000000000000";
    public String defaultCustomer = "00000000-0000-0000-0000-000000000000";
    public String defaultCurrency = "00000000-0000-0000-0000-000000000000";
    public String defaultSupplier = "00000000-0000-0000-0000-000000000000";
    public String defaultBillPattern = "00000000-0000-0000-0000-000000000000";
    public String defaultBondPattern = "00000000-0000-0000-0000-000000000000";
    public String defaultPosPattern = "00000000-0000-0000-0000-000000000000";
    public String defaultPosBondPattern = "00000000-0000-0000-0000-000000000000";
    public String defaultPrinter = "00000000-0000-0000-0000-000000000000";
    public String defaultPayType = "";
    public String defaultPriceType = "";
    public String defaultTheme = "";
    public String defaultDiscount = "";
    public String defaultTax = "";
    public String defaultLanguage = "";
    // from the user's Users row, read by AccountUtils.loadSession: the names on the prints and
    // IsShowPatternsOnly (the reports offer only the patterns the user may view)
    public String userName = "";
    public String userNameArabic = "";
    public boolean restrictPatterns = false;
    public boolean isActive = false;
    public boolean isLocked = false;
    public boolean isVisible = true;
    public boolean isNew = false;

    /**
     * -1 means no page or sort index has been chosen. percent is the user's highest discount
     * (MaxDiscRate; 100 no limit).
     */
    public int pageIndex = -1;
    public int sortIndex = -1;
    public double percent = 100;
}
