package acc.db.accapp;

/**
 * Plain holder for one list entry; fields start null, 0 and false.
 */
public final class ItemData {
    public String code;
    public String title;
    public String name;
    public int type;
    public String extra;
    public String subtitle;
    public boolean enabled;
    public ItemData() {
    }
}
