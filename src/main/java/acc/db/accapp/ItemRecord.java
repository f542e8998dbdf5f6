package acc.db.accapp;

/**
 * One UserPower row of the logged-in user as AccountUtils.loadSession reads it: the key (a screen,
 * pattern GUID, report or option) and its five rights, mapped by toOneBasedIndex (2 allowed,
 * 1 refused).
 */
public final class ItemRecord {

    public int viewId;
    public String keyName;
    public int addId;
    public int modifiedId;
    public int deleteId;
    public int browseId;
}
