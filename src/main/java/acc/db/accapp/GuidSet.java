package acc.db.accapp;

/**
 * Holder of thirteen GUID strings, each starting as the all-zero GUID, plus a count. A report row
 * (ReportData.rows) keeps in them what its action dialog opens: A material, B account, C customer,
 * D journal entry, E POS bill, F bill, G bond (status only), H POS bond, I employee, J permanence,
 * K reconciliation account, L and M the record the two restore buttons bring back; count is the
 * activation id.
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
