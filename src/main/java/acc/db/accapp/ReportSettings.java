/*
 * Plain holder of report settings; defaults are empty strings, the all-zero GUID, level 0 and open
 * mode 2.
 */
package acc.db.accapp;

public final class ReportSettings {

    public String name = "";
    public String description = "";
    public String guid = "00000000-0000-0000-0000-000000000000";
    public int level = 0;
    public boolean selected = false;
    public int reportOpenMode = 2;

    public ReportSettings() {
    }
}
