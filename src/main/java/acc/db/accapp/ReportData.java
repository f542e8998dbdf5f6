/*
 * Loads the result of a report query into a column-major grid of strings and serves it to a
 * ListView as its adapter, formatting each cell by its column's level. Per-row colors and string
 * tags sit in arrays indexed like the grid's rows; initRows creates them after loading, the setRow
 * methods and applyColors fill them, and getView reads them to color each row. findAndSelect moves
 * the highlighted row, and removeRow compacts every array in place. The open methods look up a
 * record's pattern GUID in the database and start the matching screen. Failures are caught and
 * logged with a code rather than thrown.
 */
package acc.db.accapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

public final class ReportData extends BaseAdapter
{
    /**
     * One entry per grid column: text is the result column name read from the cursor, level picks
     * the cell formatting, and visible limits which columns findAndSelect searches.
     */
    public final DisplayOptions[] columns;
    /**
     * Number of live rows reported by getCount; after removeRow it can be smaller than the lengths
     * of the arrays below.
     */
    public int rowCount = 0;

    /**
     * One GuidSet per row holding the strings stored by the setRow methods; removeRow matches rows
     * by their guidL and guidM.
     */
    public GuidSet[] rows;

    /**
     * Indexed as [column][row]; every slot is set to "" before the query fills it.
     */
    public String[][] cells;
    /**
     * getView uses this as the background of odd, unselected rows, and defaultBackColor as the
     * background of the selected row.
     */
    public int defaultTextColor = -1;
    public int defaultBackColor = -1;
    /**
     * In this class it is read only through getActiveRow.
     */
    public int activeRow = -1;

    /**
     * Row painted with the selection colors in getView; set by findAndSelect and reset to unsetRow
     * by removeRow or when a search finds nothing.
     */
    public int selectedRow = -1;
    public final int unsetRow = -1;
    public final int unsetColumn = -1;
    /**
     * Hold an ARGB value per row, or -1 for none; getView uses textColors for the row background
     * and backColors for the text color.
     */
    public int[] backColors;
    public int[] textColors;
    public final ReportPreview activity;
    public final ListView listView;

    /**
     * Index of the last column whose name is AMOUNT in any letter case, or -1 when there is none.
     */
    public int amountColumn = -1;

    public AlignedDialog dialog;

    public ReportData(ReportPreview activity_, final ListView listView_, ArbDbSQL db, DisplayOptions[] columns_, String sql) {
        listView = listView_;
        activity = activity_;

        columns = columns_;

        try {
            try
            {
                activity.runOnUiThread(new UiUpdateTask3(this, null, 5));
            }
            catch (Exception ex)
            {
                ArbGlobal.addError("Acc770", ex);
            }
            // Both defaults are read before any row is drawn, since getView uses them for the
            // stripe and the selection.
            defaultTextColor = AppContext.getRowColor();
            defaultBackColor = AppContext.getSelectedColor();

            ArbDbCursor c = null;
            // The counter starts at -1 and is raised before each row is written, so after n rows
            // it is n-1 and rowCount becomes n; an empty result gives 0.
            int row = -1;

            try {
                c = db.rawQuery(sql);

                int countRow = c.getCountRow();
                ArbGlobal.addMes("Count: " + countRow);
                // Sized from the cursor's row count, with columns as the outer index.
                cells = new String[columns_.length][countRow];
                for (int i = 0; i < cells.length; i++)
                    for (int j = 0; j < cells[0].length; j++)
                        cells[i][j] = "";

                c.moveToFirst();

                while (!c.isAfterLast()) {
                    row++;
                    for (int col = 0; col < columns_.length; col++) {
                        // The raw string is stored first; the level checks below replace it, and
                        // levels 5 and 4 read the column again as a double instead of parsing the
                        // string.
                        cells[col][row] = c.getStr(columns_[col].text);

                        // level 9 is a date column (addDateItem), level 8 a time column
                        if (columns_[col].level == 9)
                            cells[col][row] = AccountUtils.truncateToDate(cells[col][row]);
                        else if (columns_[col].level == 8)
                            cells[col][row] = AccountUtils.extractTime(cells[col][row]);
                        else if (columns_[col].level == 11)
                            cells[col][row] = AppContext.getLang(AccountUtils.getWeekdayName(cells[col][row]));
                        else if (columns_[col].level == 12)
                        {
                            // a zero value is shown as an empty cell
                            int x = (int) ArbConvert.StrToDouble(cells[col][row]);
                            // The cast truncates, so "0.4" gives 0 and an empty cell, while "90.7"
                            // gives 90 and formatDuration(90).
                            if (x == 0)
                                cells[col][row] = "";
                            else
                                cells[col][row] = AccountUtils.formatDuration(x);
                        }
                        else if (columns_[col].level == 5)
                            cells[col][row] = AccountUtils.formatAmountDigits(c.getDouble(columns_[col].text), false);
                        else if (columns_[col].level == 4)
                            cells[col][row] = AccountUtils.formatPrice(c.getDouble(columns_[col].text), false);
                        // Checked on every row, so when several columns match, the last of them
                        // wins.
                        if (columns_[col].text.toUpperCase().equals("AMOUNT"))
                            amountColumn = col;
                    }
                    c.moveToNext();
                }
            } finally {
                // Closing in finally releases the cursor even when a formatting call throws; the
                // outer catch then logs it.
                if (c != null)
                    c.close();
            }

            rowCount = row + 1;

            // The click listener is attached only after loading succeeds.
            this.listView.setOnItemClickListener(new ItemClickDispatcher(this, 15));

            // Must come after the load, because the color and tag arrays are sized from the final
            // rowCount and getView indexes them by position.
            initRows(rowCount);

            // Hands the finished adapter to the activity.
            activity_.onSearchHelperSet(this);

        } catch (Exception ex) {
            // Any failure is logged with the query text; the constructor does not rethrow, so
            // fields set after the failing step keep their initial values.
            ArbGlobal.addError("Acc1082", ex, sql);
        }
    }

    public static int getActiveRow(ReportData data) {
        return data.activeRow;
    }

    @Override
    public final Object getItem(int position) {
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    // maps a color code stored in the report to an ARGB color, -1 when there is none
    public static int colorFromCode(int code) {
        // -1 is used for "no color" here, as in initRows for a row with no color of its
        // own, so a code-0 color falls back to the stripe in getView.
        switch (code) {
            case 0:
                return -1;
            case 1:
                return Color.BLACK;
            case 2:
                return -509696;
            case 3:
                return -3803963;
            case 4:
                return Color.BLUE;
            case 5:
                return -14119615;
            case 6:
                return -16744448;
            case 7:
                return -5767168;
            case 8:
                return -1579547;
            case 9:
                return -983041;
            case 10:
                return -1644826;
            case 11:
                return -6888466;
            // Codes outside 1 to 11, such as 12 or a negative number, also give -1, so getView
            // treats them as no color, the same as code 0.
            default:
                return -1;
        }
    }

    @Override
    public final int getCount() {
        return rowCount;
    }

    /**
     * Stores the style in the row's count field. The length check skips only indexes at or past
     * the end; a negative index throws and is logged, as in the other setRow methods.
     */
    public final void setRowStyle(int row, int style) {
        try {
            if (rows.length > row)
                rows[row].count = style;
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc043", ex);
        }
    }

    public final void setRowTag(int row, String text){
        try
        {
            if (rows.length > row)
                rows[row].guidF = text;
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc043", ex);
        }
    }

    /**
     * Both arguments are used as column indexes into cells: for every grid row i, the code in
     * column row goes to textColors[i] and the code in column col goes to backColors[i]. For
     * example, codes "4" and "1" give Color.BLUE and Color.BLACK, so getView paints that row's
     * background blue and its text black.
     */
    public final void applyColors(int row, int col){
        try
        {
            // Runs over the allocated row length of the grid, not rowCount.
            for (int i = 0; i < cells[0].length; i++)
            {
                int textCode = ArbConvert.StrToInt(cells[row][i]);
                int backCode = ArbConvert.StrToInt(cells[col][i]);

                textColors[i] = colorFromCode(textCode);
                backColors[i] = colorFromCode(backCode);
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc037", ex);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final Activity activity_ = this.activity;
        try
        {
            LayoutInflater inflater = activity_.getLayoutInflater();
            RowColorizer storage;
            // Holder pattern: the TextViews of a new row view are looked up once and kept in its
            // tag, so a recycled view skips inflation and the ID lookups.
            if (convertView == null) {
                storage = new RowColorizer(this);
                storage.rowViews = new TextView[cells.length];

                convertView = inflater.inflate(R.layout.listview_report_item, null);

                for(int k = 0; k < cells.length; k++)
                {
                    String s = "text";

                    // Pads the index to two digits, so column 3 looks for text03, column 9 for
                    // text09 and column 12 for text12.
                    if (k <= 9)
                        s += "0";

                    int n = ArbFile.getLayoutID(activity_, s + Integer.toString(k));
                    // getLayoutID returns 0 when no view has that name; the column then writes
                    // into text00, sharing the first column's TextView.
                    if (n != 0)
                        storage.rowViews[k] = (TextView) convertView.findViewById(n);
                    else
                    {

                        n = ArbFile.getLayoutID(activity_, "text00");
                        storage.rowViews[k] = (TextView) convertView.findViewById(n);
                    }
                }
                try
                {
                    // Runs the same UI task as the constructor, but with the newly inflated view.
                    activity_.runOnUiThread(new UiUpdateTask3(this, convertView, 5));
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Acc770", ex);
                }
                convertView.setTag(storage);

            } else {
                storage = (RowColorizer) convertView.getTag();
            }
            // Text is set on every call because a recycled view still shows another row's values.
            for(int k = 0; k < cells.length; k++)
            {
                String s = cells[k][position];
                if (s != null)
                    storage.rowViews[k].setText(s);
                else
                    storage.rowViews[k].setText("");
            }

            // Background priority: the selection color, then the row's own color from textColors,
            // then the alternating stripe.
            if (selectedRow == position)
                storage.fillBackground(defaultBackColor, cells.length);
            else if (textColors[position] != -1)
                storage.fillBackground(textColors[position], cells.length);
            else
            {
                // Even positions are white and odd ones use defaultTextColor, so position 4 is
                // white and position 5 gets the row color.
                if (position % 2 == 0)
                    storage.fillBackground(0xFFFFFFFF, cells.length);
                else
                    storage.fillBackground(defaultTextColor, cells.length);
            }

            // Text stays black for the selected row and for rows without their own color in
            // backColors.
            if (selectedRow == position)
                storage.colorText(Color.BLACK, cells.length);
            else if (backColors[position] != -1)
                storage.colorText(backColors[position], cells.length);
            else
                storage.colorText(Color.BLACK, cells.length);
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc302", ex);
        }
        // After a logged failure the view is still returned as it stands.
        return convertView;
    }

    public final void setRowTagText(int row, String text){
        try
        {
            if (rows.length > row)
                rows[row].guidE = text;
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc043", ex);
        }
    }

    // -1 marks a row without its own color
    public final void initRows(int rowCount_){
        // Replaces every array, so colors and tags set before this call are lost, and each row
        // gets a fresh GuidSet.
        rowCount = rowCount_;

        backColors = new int[rowCount];
        for (int i = 0; i < rowCount; i++)
            backColors[i] = -1;
        textColors = new int[rowCount];
        for (int i = 0; i < rowCount; i++)
            textColors[i] = -1;

        // With zero rows the arrays are empty, so every setRow method ignores any index of 0 or
        // more.
        rows = new GuidSet[rowCount];
        for (int i = 0; i < rowCount; i++)
            rows[i] = new GuidSet();
    }

    public final void setRowCaption(int row, String caption) {
        try
        {
            // Stores the caption in the row's guidC field; same bounds handling as setRowStyle.
            if (rows.length > row)
                rows[row].guidC = caption;
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc043", ex);
        }
    }

    public final void setRowSubtitle(int row, String subtitle){
        try
        {
            // Stores the subtitle in the row's guidA field.
            if (rows.length > row)
                rows[row].guidA = subtitle;
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc043", ex);
        }
    }

    public final void setRowTooltip(int row, String tooltip){
        try
        {
            // The tooltip goes into guidL, the field that removeRow also compares against its
            // GUID.
            if (rows.length > row)
                rows[row].guidL = tooltip;
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc043", ex);
        }
    }

    /**
     * Searches only visible columns, row by row, in two passes: first for an exact match, then for
     * a substring. With value "12", a row holding "12" is chosen over an earlier row holding
     * "120".
     */
    public final void findAndSelect(String value) {
        try {
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columns.length; j++) {
                    if (columns[j].visible)
                        if (cells[j][i].equals(value)) {
                            try {
                                selectedRow = i;
                                try {
                                    // The redraw task is posted to the UI thread, and setSelection
                                    // scrolls the list to the row.
                                    activity.runOnUiThread(new UiRunnable(this, 10));
                                } catch (Exception ex) {
                                    ArbGlobal.addError("Acc1227", ex);
                                }
                                listView.setSelection(i);
                            } catch (Exception ex) {
                                ArbGlobal.addError("Acc704", ex);
                            }
                            // The first match ends the search, so later rows are never considered.
                            return;
                        }
                }
            }
            // Runs only when no cell equals the value exactly; indexOf matches the value anywhere
            // inside the cell.
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columns.length; j++) {
                    if (columns[j].visible)
                        if (cells[j][i].indexOf(value) >= 0) {
                            try {
                                selectedRow = i;
                                try {
                                    activity.runOnUiThread(new UiRunnable(this, 10));
                                } catch (Exception ex) {
                                    ArbGlobal.addError("Acc1227", ex);
                                }
                                listView.setSelection(i);
                            } catch (Exception ex) {
                                ArbGlobal.addError("Acc704", ex);
                            }
                            return;
                        }
                }
            }
            // With no match at all the selection is cleared, and the redraw is still posted so the
            // old highlight disappears.
            selectedRow = unsetRow;
            try {
                activity.runOnUiThread(new UiRunnable(this, 10));
            } catch (Exception ex) {
                ArbGlobal.addError("Acc1227", ex);
            }
        }
        catch (Exception ex){
            ArbGlobal.addError("Acc703", ex);
        }
    }

    /**
     * Drops the rows whose restore GUID (guidL or guidM) is the given one, after that record has
     * been brought back from the recycle bin, and redraws the list.
     */
    public final void removeRow(String guid) {
        try {
            // Compacts in place and keeps row order: with four rows where row 1 matches, old rows
            // 2 and 3 move to 1 and 2 and kept ends at 3.
            int kept = 0;
            for (int i = 0; i < rowCount; i++) {
                if (!rows[i].guidL.equalsIgnoreCase(guid) && !rows[i].guidM.equalsIgnoreCase(guid)) {
                    for (int col = 0; col < cells.length; col++)
                        cells[col][kept] = cells[col][i];
                    rows[kept] = rows[i];
                    backColors[kept] = backColors[i];
                    textColors[kept] = textColors[i];
                    kept++;
                }
            }
            // Arrays keep their length; only rowCount shrinks, so getCount hides the stale entries
            // at the tail.
            rowCount = kept;
            // Cleared because the indexes of the rows after a removed one have shifted.
            selectedRow = unsetRow;
            notifyDataSetChanged();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc043", ex);
        }
    }

    public final void openBill(String guid)
    {
        final Context context = activity;
        try
        {

            // Reads the bill's pattern GUID; quoteSql keeps the GUID inside its string literal.
            String pGuid = AppContext.getDb().getValueGuid("Bills", "BillsPatternsGUID", "GUID = '" + quoteSql(guid) + "'");

            // The screen opens only when hasViewId accepts the pattern; otherwise the security
            // message is shown instead.
            if (AccountUtils.hasViewId(pGuid))
            {
                Intent intent = new Intent(context, Bills.class);
                intent.putExtra("GUID", guid);
                intent.putExtra("PatternsGUID",pGuid);
                context.startActivity(intent);
            }
            else
                AppContext.showMessage(R.string._security_and_safty);

        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc1101", ex);
        }
    }

    public final void openEntryBond(final String guid) {
        try {
            // Left joins keep the entry row even when no bond or bill points at it; Coalesce then
            // returns a fixed placeholder GUID that the checks below compare against.
            String str = " select Coalesce(BondsPatterns.Type, 0) as Type," +
                    " Coalesce(Bills.GUID, '00000000-0000-0000-0000-000000000000') as BillGUID," +
                    " Coalesce(Bills.BillsPatternsGUID, '00000000-0000-0000-0000-000000000000') as BillsPatternsGUID," +
                    " Coalesce(Bonds.GUID, '00000000-0000-0000-0000-000000000000') as BondGUID," +
                    " Coalesce(Bonds.BondsPatternsGUID, '00000000-0000-0000-0000-000000000000') as BondsPatternsGUID" +
                    " from EntryBonds" +
                    "  left join Bonds on Bonds.EntryGUID = EntryBonds.GUID" +
                    "  left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID" +
                    "  left join Bills on Bills.EntryGUID = EntryBonds.GUID" +
                    "  where EntryBonds.GUID = '" + quoteSql(guid) + "' ";
            ArbDbCursor c = AppContext.getDb().rawQuery(str);
            try {
                // Only the first result row is used.
                c.moveToFirst();
                if (!c.isAfterLast())
                {
                    String bondGuid = c.getGuid("BondGUID");
                    String pGuid = c.getGuid("BondsPatternsGUID");
                    String billPGuid = c.getGuid("BillsPatternsGUID");
                    String billGuid = c.getGuid("BillGUID");
                    final boolean hasBill = !billGuid.equals("00000000-0000-0000-0000-000000000000");

                    final Context context = activity;
                    // A linked bill takes priority over a bond, and the entry screen opens only
                    // when neither exists.
                    if (hasBill)
                    {
                        Intent intent = new Intent(context, Bills.class);
                        intent.putExtra("GUID", billGuid);
                        intent.putExtra("PatternsGUID", billPGuid);
                        context.startActivity(intent);
                    }
                    else if (!bondGuid.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        int pType = c.getInt("Type");
                        // Type 0 opens BondsSmart and any other type opens Bonds; a bond without a
                        // pattern also reports 0 through Coalesce.
                        if (pType == 0)
                        {
                            Intent intent = new Intent(context, BondsSmart.class);
                            intent.putExtra("GUID", bondGuid);
                            intent.putExtra("PatternsGUID", pGuid);
                            context.startActivity(intent);
                        }
                        else
                        {
                            Intent intent = new Intent(context, Bonds.class);
                            intent.putExtra("GUID", bondGuid);
                            intent.putExtra("PatternsGUID", pGuid);
                            context.startActivity(intent);
                        }
                    }
                    else
                    {
                        // The entry screen gets the entry's own GUID and no pattern GUID.
                        Intent intent = new Intent(context, EntryBonds.class);
                        intent.putExtra("GUID", guid);
                        context.startActivity(intent);
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even when starting the activity
                // throws.
                c.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1101", ex);
        }
    }

    public final void openPosEntry(final String guid)
    {
        try
        {
            // The inner join returns no row for a Pos record without a pattern, and then nothing
            // opens.
            String sql = " select PosPatterns.Type, Pos.PosPatternsGUID as PatternsGUID from Pos " +
                    " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID " +
                    " where Pos.GUID = '" + quoteSql(guid) + "' ";

            ArbDbCursor c = null;

            try
            {
                c = AppContext.getDb().rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast())
                {
                    // Type 1 opens PosSales; any other type opens PosTouchBase.
                    boolean isSales = c.getInt("Type") == 1;
                    String pGuid = c.getGuid("PatternsGUID");
                    if (AccountUtils.hasViewId(pGuid)) {
                        final Context context = activity;
                        final Intent intent;
                        if (isSales)
                            intent = new Intent(context, PosSales.class);
                        else
                            intent = new Intent(context, PosTouchBase.class);

                        intent.putExtra("GUID", guid);
                        intent.putExtra("PatternsGUID", pGuid);
                        context.startActivity(intent);
                    }
                    else
                        AppContext.showMessage(R.string._security_and_safty);
                }

            }
            finally
            {
                if (c != null)
                    c.close();
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc721", ex);
        }
    }

    public final void openPosBond(String guid){
        final Context context = activity;
        try
        {
            // Reads the POS bond's pattern GUID, then applies the same hasViewId check before
            // opening BondsPos.
            String str = " select PosBonds.BondsPatternsGUID as PatternsGUID from PosBonds " +
                    " where PosBonds.GUID = '" + quoteSql(guid) + "' ";
            ArbDbCursor c = null;

            try
            {
                c = AppContext.getDb().rawQuery(str);
                c.moveToFirst();
                if (!c.isAfterLast())
                {
                    String pGuid = c.getGuid("PatternsGUID");
                    if (AccountUtils.hasViewId(pGuid))
                    {
                        Intent intent = new Intent(context, BondsPos.class);
                        intent.putExtra("GUID", guid);
                        intent.putExtra("PatternsGUID", pGuid);
                        context.startActivity(intent);
                    }
                    else
                        AppContext.showMessage(R.string._security_and_safty);
                }

            }
            finally
            {
                if (c != null)
                    c.close();
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc726", ex);
        }
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String quoteSql(String value) {
        // Turns it's into it''s so the text stays inside its quotes; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }
}
