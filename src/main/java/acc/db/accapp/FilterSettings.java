package acc.db.accapp;

/**
 * Holds the filter state. Every GUID field starts at the all-zero GUID, which the code compares
 * against elsewhere to mean no filter, so a field left unset applies no filter.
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

    public boolean isActive = false;
    public boolean isLocked = false;
    public boolean isVisible = true;
    public boolean isNew = false;

    /**
     * -1 means no page or sort index has been chosen.
     */
    public int pageIndex = -1;
    public int sortIndex = -1;
    public double percent = 100;
}
