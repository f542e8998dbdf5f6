package acc.db.accapp;

/**
 * One check-in row of the permanence list (EmployeePermanence): its number in the list, GUID,
 * employee name, date, time, weekday name and type name.
 */
public final class PermanenceRow {
    /**
     * Every field starts as an empty string, so an unfilled one shows nothing rather than null.
     */
    public String number = "";
    public String guid = "";
    public String name = "";
    public String date = "";
    public String dateTime = "";
    public String weekday = "";
    public String typeName = "";
}
