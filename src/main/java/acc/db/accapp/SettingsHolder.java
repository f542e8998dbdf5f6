/*
 * Plain mutable holder of a label, position, size, visible and enabled flags, and a sort order.
 */
package acc.db.accapp;

public final class SettingsHolder {
    public String label;
    public int left;
    public int top;
    public int width;
    public int height;
    public boolean visible;
    public boolean enabled;
    public int sortOrder;
}
