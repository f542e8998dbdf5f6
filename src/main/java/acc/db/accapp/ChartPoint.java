package acc.db.accapp;

/**
 * One date of the report graph: the date text, its sortable month key and the value of each of
 * the five series on that date.
 */
public final class ChartPoint {
    public String date = "";
    /**
     * monthKey orders the points; date is only the text shown for that point.
     */
    public int monthKey = 0;
    public double firstValue = 0;
    public double secondValue = 0;
    public double thirdValue = 0;
    public double fourthValue = 0;
    public double fifthValue = 0;
}
