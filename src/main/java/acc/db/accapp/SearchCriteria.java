/*
 * Holds mutable search state: two flags, an index and three GUID fields that start as the all-zero
 * literal.
 */
package acc.db.accapp;

public final class SearchCriteria {
    public boolean enabled = false;
    public boolean checked = false;
    public String guid = "00000000-0000-0000-0000-000000000000";
    public String parentGuid = "00000000-0000-0000-0000-000000000000";
    public int index = 0;
    public String groupGuid = "00000000-0000-0000-0000-000000000000";
}
