/*
 * Loads inventory rows once, in the constructor, and serves them to a ListView as rows. The
 * constructor builds one SQL query that joins InventoryStore, Materials and Groups, applies the
 * optional material, store and cost filters, and caps the result at SettingsStore.pageLimit * 5
 * rows. It copies each cursor row into the rows array and registers the list's click listener.
 * getView then reads that array and creates or reuses a RowHighlighter2 holder for each row.
 * Errors are logged through ArbGlobal.addError and not rethrown. If the query fails, rowCount
 * stays 0 and the list shows nothing.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class InventoryAdapter extends BaseAdapter {
    public ManualInventory inventory;
    /**
     * Number of rows getCount reports. It is set from the cursor's row count before rows is
     * allocated, so it stays 0 when the query throws.
     */
    public int rowCount = 0;
    public RecordData[] rows;
    public int selectedColor = Color.WHITE;
    public int alternateColor = Color.TRANSPARENT;
    public AlignedDialog dialog;
    public ArbDBEditText searchBox;
    public ArbDBEditText filterBox;
    /**
     * Position drawn with selectedColor. The value -1 matches no list position, so by default no
     * row is highlighted.
     */
    public int selectedPosition = -1;

    public InventoryAdapter(ManualInventory inventory, ListView listView, String materialGuid, String storeGuid, String costGuid) {
        super();
        String sql = "";
        try {
            this.inventory = inventory;
            this.selectedColor = AppContext.getSelectedColor();
            this.alternateColor = AppContext.getRowColor();
            sql = (" select ");
            // MSSQL has no LIMIT clause, so the cap goes in as TOP right after select. For
            // example, pageLimit 20 gives "select top 100". Other engines get the same number as
            // LIMIT at the end of the query.
            if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                sql = (" select  top " + Integer.toString(SettingsStore.pageLimit * 5));
            }
            sql += (" Groups.GUID as GroupGUID, Groups." + AppContext.getNameField() + " as GroupName, ");
            // Qty is divided by the factor of the unit stored in InventoryStore.Unity. Values 1 to
            // 4 pick Unit2Fact to Unit5Fact, and any other value divides by 1. For example, a
            // stored Qty of 24 with Unity 1 and Unit2Fact 12 is shown as 2. The Unity name column
            // uses the same mapping and otherwise falls back to Materials.Unity.
            sql += (" Materials.Code as MaterialCode, Materials.Guid as MaterialGUID, Materials."
                    + AppContext.getNameField() + " as MaterialName, "
                    + " InventoryStore.Qty  / Case InventoryStore.Unity "
                    + "   When 1 then Materials.Unit2Fact "
                    + "   When 2 then Materials.Unit3Fact "
                    + "   When 3 then Materials.Unit4Fact "
                    + "   When 4 then Materials.Unit5Fact "
                    + "   else 1 "
                    + " end as Qty," +
                    "Case InventoryStore.Unity  "
                    + " When 1 then Materials.Unit2 "
                    + "   When 2 then Materials.Unit3 "
                    + "   When 3 then Materials.Unit4 "
                    + "   When 4 then Materials.Unit5 "
                    + "   else Materials.Unity "
                    + " end as Unity ");
            // Returns the factor used for the division above, so a caller can turn the displayed
            // quantity back into the stored one (2 * 12 = 24).
            sql += (",Case InventoryStore.Unity "
                    + "   When 1 then Materials.Unit2Fact "
                    + "   When 2 then Materials.Unit3Fact "
                    + "   When 3 then Materials.Unit4Fact "
                    + "   When 4 then Materials.Unit5Fact "
                    + "   else 1 "
                    + " end as UnitFact");
            // The raw unit index is kept as well, so the unit can be identified without comparing
            // names.
            sql += (" , InventoryStore.Unity as UnityID ");

            sql += (" , InventoryStore.Size, InventoryStore.Color ");

            sql += (" from InventoryStore "
                    + " inner join Materials on Materials.Guid = InventoryStore.MaterialGUID "
                    + " inner join Groups on Groups.Guid = Materials.GroupGUID ");
            // The always-true condition lets each optional filter below be appended with " and
            // ..." without tracking whether it is the first one.
            sql += (" where (1 = 1) ");
            // A filter is added only when a value differs from the all-zero GUID. The material
            // filter is an exact match on the quoted GUID.
            if (!materialGuid.equals("00000000-0000-0000-0000-000000000000")) {

                sql += (" and (InventoryStore.MaterialGUID = "
                        + SqlLiterals.quoteGuid(materialGuid) + ") ");

            }
            if (!storeGuid.equals(
                    "00000000-0000-0000-0000-000000000000")) {

                // Store and cost filters match any GUID in the list that AppContext.guidTree
                // returns for the given root, not only the root itself.
                sql += (" and (InventoryStore.StoreGUID in "
                        + "(" + AppContext.guidTree("Stores", storeGuid, true) + ")) ");

            }
            if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {

                sql += (" and (InventoryStore.CostGUID in ("
                        + AppContext.guidTree("Cost", costGuid, true) + ")) ");

            }
            // Newest modified first, so the row cap keeps the most recently modified inventory
            // rows. ORDER BY must come before LIMIT in the non-MSSQL syntax.
            sql += (" order by InventoryStore.ModifiedDate DESC ");
            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                sql += (" LIMIT " + Integer.toString(SettingsStore.pageLimit * 5));
            }
            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDb().rawQuery(sql);
                this.rowCount = cursor.getCountRow();
                int rowPos = 0;
                // The array is sized from getCountRow, and the loop relies on the cursor yielding
                // no more rows than that.
                this.rows = new RecordData[this.rowCount];
                for (cursor.moveToFirst(); !(cursor.isAfterLast()); cursor.moveToNext()) {
                    this.rows[rowPos] = new RecordData();
                    rowPos++;
                    // rowPos has already been incremented, so index is 1-based and is the number
                    // shown in the first column. The first row gets 1.
                    this.rows[rowPos - 1].index = rowPos;
                    this.rows[rowPos - 1].guid = cursor.getGuid("MaterialGUID");
                    this.rows[rowPos - 1].code = cursor.getStr("MaterialCode");
                    this.rows[rowPos - 1].name = cursor.getStr("MaterialName");
                    cursor.getGuid("GroupGUID");
                    this.rows[rowPos - 1].groupName = cursor.getStr("GroupName");
                    this.rows[rowPos - 1].qty = cursor.getDouble("Qty");
                    this.rows[rowPos - 1].unity = cursor.getStr("Unity");
                    this.rows[rowPos - 1].unitFactor = cursor.getDouble("UnitFact");
                    this.rows[rowPos - 1].unityId = cursor.getInt("UnityID");
                    this.rows[rowPos - 1].size = cursor.getStr("Size");
                    this.rows[rowPos - 1].color = cursor.getStr("Color");
                }
                ArbGlobal.addMes("rowCount: " + Integer.toString(this.rowCount));
            } finally {
                // The cursor is closed even when reading a row throws. The exception then reaches
                // the outer catch.
                if (cursor != null) {
                    cursor.close();
                }
            }
            // listener
            listView.setOnItemClickListener(new ItemClickDispatcher(this, 10));
        } catch (Exception ex) {
            // The SQL text is logged with the error so the failing query can be seen. The adapter
            // keeps whatever rows were filled before the failure.
            ArbGlobal.addError("Acc1167", ex, sql);
        }
    }

    @Override
    public int getCount() {
        return this.rowCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowHighlighter2 holder = null;
        View view = convertView;
        RecordData[] tempRows = this.rows;
        try {
            LayoutInflater inflater = this.inventory.getLayoutInflater();
            // A row layout is inflated only when the list has no recycled view to offer. The
            // holder is stored with setTag so later calls can skip the findViewById lookups.
            if (convertView == null) {
                holder = new RowHighlighter2();
                view = inflater.inflate(R.layout.manual_inventory_row_layout, null);
                //row view
                holder.label1 = view.findViewById(R.id.row_label_1);
                AppContext.applyTextSize(holder.label1);
                holder.label2 = view.findViewById(R.id.row_label_2);
                AppContext.applyTextSize(holder.label2);
                holder.label3 = view.findViewById(R.id.row_label_3);
                AppContext.applyTextSize(holder.label3);
                holder.label4 = view.findViewById(R.id.row_label_4);
                AppContext.applyTextSize(holder.label4);
                holder.label5 = view.findViewById(R.id.row_label_5);
                AppContext.applyTextSize(holder.label5);

                holder.label6 = view.findViewById(R.id.row_label_6);
                AppContext.applyTextSize(holder.label6);

                holder.label7 = view.findViewById(R.id.row_label_7);
                AppContext.applyTextSize(holder.label7);

                LinearLayout cell1 = view.findViewById(R.id.list_cell_1);
                LinearLayout cell2 = view.findViewById(R.id.list_cell_2);
                LinearLayout cell3 = view.findViewById(R.id.list_cell_3);
                holder.row1 = view.findViewById(R.id.list_cell_Weight);
                holder.row2 = view.findViewById(R.id.list_cell_BarCode);
                holder.row3 = view.findViewById(R.id.record_color_layout);
                // Row 1 is always hidden, while rows 2 and 3 follow the receipt and table
                // settings. These visibilities are set only at inflation, so recycled views keep
                // the settings that were in force when they were created.
                holder.row1.setVisibility(View.GONE);
                if (!SettingsStore.isReceiptEnabled) {
                    holder.row2.setVisibility(View.GONE);
                }
                if (!SettingsStore.isTableEnabled) {
                    holder.row3.setVisibility(View.GONE);
                }
                view.setTag(holder);
            } else {
                // we've just avoided calling findViewById() on resource every time
                // just use the viewHolder
                holder = (RowHighlighter2) convertView.getTag();
                view = convertView;
            }
            // A null slot is drawn blank with black text on white, so a recycled view never shows
            // the data of a previous row.
            if (tempRows[position] != null) {
                holder.label1.setText(Integer.toString(tempRows[position].index));
                // With isShowPrices on, the name is prefixed with the code, for example "A12-
                // Bolt".
                if (SettingsStore.isShowPrices) {
                    holder.label2.setText(tempRows[position].code + "- "
                            + tempRows[position].name);
                } else {
                    holder.label2.setText(tempRows[position].name);
                }
                holder.label3.setText(tempRows[position].groupName);
                holder.label4.setText(AccountUtils.formatPrice(
                        tempRows[position].qty, false));
                holder.label5.setText(tempRows[position].unity);

                holder.label6.setText(tempRows[position].size);

                holder.label7.setText(tempRows[position].color);
                // set color for + / - qty
                if (tempRows[position].qty == 0) {
                    holder.setRowTextColor(-16738752);
                } else if (tempRows[position].qty > 0) {
                    holder.setRowTextColor(Color.BLACK);
                } else {
                    holder.setRowTextColor(Color.RED);
                }
                // Selection overrides striping. Otherwise even positions are white and odd ones
                // use alternateColor, so position 0 is white and position 1 uses the alternate
                // colour.
                if (this.selectedPosition == position) {
                    holder.setRowBackground(selectedColor);
                } else {
                    if ((position % 2) == 0) {
                        holder.setRowBackground(Color.WHITE);
                    } else {
                        holder.setRowBackground(alternateColor);

                    }
                }
            } else {
                holder.label1.setText("");
                holder.label2.setText("");
                holder.label3.setText("");
                holder.label4.setText("");
                holder.label5.setText("");
                holder.label6.setText("");

                holder.label7.setText("");

                holder.setRowTextColor(Color.BLACK);
                holder.setRowBackground(Color.WHITE);
            }
        } catch (Exception ex) {
            // The view is still returned after an error, possibly only partly filled.
            ArbGlobal.addError("Acc977", ex);
        }
        return view;
    }
}
