package acc.db.accapp;

/**
 * One row of a user's permission lists on CardUsers: the key (a screen, pattern GUID, report or
 * option), its shown name and value, and the five rights as table UserPower stores them (1 allowed,
 * 0 refused).
 */
public final class UserPowerItem {
    public int number;
    public String name;
    public String keyName;
    public String value;
    /**
     * Five unchecked public ints; any value other than 1 or 0 is kept as given.
     */
    public int viewId;
    public int addId;
    public int modifiedId;
    public int deleteId;
    public int browseId;
}
