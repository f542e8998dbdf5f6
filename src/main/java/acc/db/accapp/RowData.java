/*
 * Plain holder for one row's index, text and checked state.
 */
package acc.db.accapp;

public final class RowData {
    public int rowIndex;
    public String rowText;
    public boolean rowChecked;
}
