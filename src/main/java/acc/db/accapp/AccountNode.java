package acc.db.accapp;

/**
 * One account of the final-accounts tree: its own, final and parent GUIDs, code and names, and
 * where it sits (level, whether it has children, whether it is itself a final account).
 */
public final class AccountNode {
    /**
     * Every GUID starts as the all-zero GUID, which AppContext.isEmptyGuid reads as none.
     */
    public String guid = "00000000-0000-0000-0000-000000000000";
    public String finalGuid = "00000000-0000-0000-0000-000000000000";
    public String parentGuid = "00000000-0000-0000-0000-000000000000";
    public String code = "";
    public String name = "";
    public String latinName = "";
    public boolean hasChildren = false;
    public boolean isFinal = false;
    public int level = 0;
}
