package acc.db.accapp;

/**
 * Holder of thirteen GUID strings, each starting as the all-zero GUID, plus a count.
 */
public final class GuidSet {
    public String guidA = "00000000-0000-0000-0000-000000000000";
    public String guidB = "00000000-0000-0000-0000-000000000000";
    public String guidC = "00000000-0000-0000-0000-000000000000";
    public String guidD = "00000000-0000-0000-0000-000000000000";
    public String guidE = "00000000-0000-0000-0000-000000000000";
    public String guidF = "00000000-0000-0000-0000-000000000000";
    public String guidG = "00000000-0000-0000-0000-000000000000";
    public String guidH = "00000000-0000-0000-0000-000000000000";
    public String guidI = "00000000-0000-0000-0000-000000000000";
    public String guidJ = "00000000-0000-0000-0000-000000000000";
    public String guidK = "00000000-0000-0000-0000-000000000000";
    public String guidL = "00000000-0000-0000-0000-000000000000";
    public String guidM = "00000000-0000-0000-0000-000000000000";
    public int count = 0;

    public GuidSet() {
    }
}
