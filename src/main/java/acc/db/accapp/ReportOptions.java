package acc.db.accapp;

/**
 * Plain holder of report option state with no behaviour.
 */
public final class ReportOptions {

    public boolean enabled;
    public boolean visible;
    public boolean checked;
    public String text;
    public int index;

}
