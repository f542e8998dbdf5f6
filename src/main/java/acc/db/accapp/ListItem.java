package acc.db.accapp;

import android.graphics.Bitmap;

/**
 * One row of a lookup or search list: the record's number, code, name and GUID, plus the optional
 * Hold1-6, HoldDouble and Addition1-3 columns, date and time, and the material columns of the
 * item lists. A new item is the empty row (all-zero GUID).
 */
public final class ListItem {
    /**
     * The empty row has number 0, empty texts and the all-zero GUIDs.
     */
    public int number = 0;
    public String guid = "00000000-0000-0000-0000-000000000000";
    public String code = "";
    public String name = "";
    public String title = "";
    public String notes = "";
    public String notes2 = "";
    public String date = "";
    public String time = "";
    public int color = -1;
    public String hold1 = "";
    public String hold2 = "";
    public String hold3 = "";
    public String hold4 = "";
    public String hold5 = "";
    public String hold6 = "";
    /**
     * holdDouble is the only numeric hold column. hold1 to hold6 are text.
     */
    public double holdDouble = 0;
    public String addition1 = "";
    public String addition2 = "";
    public String addition3 = "";
    public String extra0Guid = "00000000-0000-0000-0000-000000000000";
    public String extra1Guid = "00000000-0000-0000-0000-000000000000";
    public String extra2Guid = "00000000-0000-0000-0000-000000000000";
    /**
     * price, qty and fact are kept as display text and must be parsed before any arithmetic.
     */
    public String price = "";
    public String qty = "";
    public String fact = "";
    public String unityId = "";
    public String unityName = "";
    /**
     * Rows without a picture keep image null, so views must allow for it.
     */
    public Bitmap image = null;
}
