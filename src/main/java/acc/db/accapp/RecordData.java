package acc.db.accapp;

/**
 * One InventoryStore row of the manual stock count list (InventoryAdapter).
 */
public final class RecordData
{
    /**
     * Public fields with no checks; unset ones stay null or zero.
     */
    public int    index;
    public String guid;
    public String code;
    public String name;
    public String groupName;
    public int    unityId;
    public String unity;
    public double qty;
    public double unitFactor;
    public String size;
    public String color;
}
