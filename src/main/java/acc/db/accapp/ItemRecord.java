package acc.db.accapp;

/**
 * Plain holder of item fields with no rules of its own.
 */
public final class ItemRecord {

    public int index;
    public String code;
    public int quantity;
    public int status;
    public int unitCount;
    public int rank;
}
