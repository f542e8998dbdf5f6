package acc.db.accapp;

/**
 * The numbers of the next POS bill of a pattern as AccountUtils.getNextNumbers works them out:
 * its Number, its NumberDay (the count of the business day), the date and time it gets, and how
 * many bills of the pattern are still to be migrated (countRow).
 */
public final class PosBillInfo {
    public int number;
    /**
     * number counts the bills of the pattern; numberDay counts within the business day.
     */
    public int numberDay;
    public String date = "";
    public String dateTime = "";
    public int countRow;
}
