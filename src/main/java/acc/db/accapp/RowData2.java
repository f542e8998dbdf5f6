/*
 * Mutable row record of public fields, each starting at its Java default.
 */
package acc.db.accapp;

public final class RowData2 {
    public int kind = 0;
    public String value;
    public int index;
    public String label;
    public int level;
}
