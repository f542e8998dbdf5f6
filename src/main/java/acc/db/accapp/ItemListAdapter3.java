/*
 * Shows the rows of a query in a dialog. The constructor runs the SQL once and copies every row
 * into the items array, and getView binds those items to recycled row views. The optional columns
 * to read and show are chosen by searching the SQL text for aliases such as "as Hold1" or "as
 * Notes", so the query text decides the layout. The row count given to the list is selectedIndex:
 * the number of rows, or 0 if loading failed. A tap on a row passes its position to a
 * ViewClickHandler in mode 1.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class ItemListAdapter3 extends BaseDialogAdapter {
    public boolean showNotes = false;
    public boolean showAddition1 = false;
    public boolean showAddition2 = false;
    public boolean showAddition3 = false;

    public int altRowColor = 0;

    public boolean showCode = true;
    public boolean rightAlign = false;

    public ItemListAdapter3(Dialog dialog, ArbDbSQL db, String sql, boolean showCode, boolean rightAlign, String tableName) {
        // The match is case-sensitive and needs the alias after index 0, so "AS Hold1" or an alias
        // at the very start is not detected.
        final boolean showHold1 = sql.indexOf("as Hold1") > 0;
        final boolean showHold2 = sql.indexOf("as Hold2") > 0;
        final boolean showHold3 = sql.indexOf("as Hold3") > 0;
        final boolean showHold4 = sql.indexOf("as Hold4") > 0;
        final boolean showHold5 = sql.indexOf("as Hold5") > 0;
        final boolean showHold6 = sql.indexOf("as Hold6") > 0;
        final boolean showHoldDouble = sql.indexOf("as HoldDouble") > 0;
        showAddition1 = sql.indexOf("as Addition1") > 0;
        showAddition2 = sql.indexOf("as Addition2") > 0;
        showAddition3 = sql.indexOf("as Addition3") > 0;
        final boolean showColor = sql.indexOf("as Color") > 0;
        showNotes = sql.indexOf("as Notes") > 0;

        this.showCode = showCode;
        this.rightAlign = rightAlign;
        this.dialog = dialog;

        // altRowColor is used as the background of odd-numbered rows.
        altRowColor = AppContext.getRowColor();

        ArbDbCursor c = null;

        try {
            // MSSQL runs the SQL unchanged. Other engines get " limit " plus pageLimit appended,
            // so the SQL must not already end in a clause that cannot take it. For example,
            // pageLimit 100 gives "... limit 100".
            if (db.typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                c = db.rawQuery(sql);
            } else {
                sql += " limit " + SettingsStore.pageLimit;
                c = db.rawQuery(sql);
            }
            int row = 0;

            // The array is sized from the cursor's row count, and the loop fills it in order.
            items = new ListItem[c.getCountRow()];
            // selectedIndex doubles as the item count returned by getCount.
            selectedIndex = items.length;

            c.moveToFirst();

            while (!c.isAfterLast()) {
                final String GUID = c.getGuid("GUID");
                final int number = c.getInt("Number");
                // Code is read only when showCode is set and is otherwise empty. getView hides the
                // code cell for an empty code.
                final String code = showCode ? c.getStr("Code") : "";
                final String name = c.getStr("Name");
                // -1 is kept when the query has no Color alias.
                int color = -1;

                if (showColor) {
                    color = c.getInt("Color");
                }

                items[row] = new ListItem();

                items[row].number = number;
                items[row].code = code;
                items[row].name = name;
                items[row].guid = GUID;

                if (showHold1) {
                    items[row].hold1 = c.getStr("Hold1");
                }

                if (showHold2) {
                    items[row].hold2 = c.getStr("Hold2");
                }

                if (showHold3) {
                    items[row].hold3 = c.getStr("Hold3");
                }

                if (showHold4) {
                    items[row].hold4 = c.getStr("Hold4");
                }

                if (showHold5) {
                    items[row].hold5 = c.getStr("Hold5");
                }

                if (showHold6) {
                    items[row].hold6 = c.getStr("Hold6");
                }

                if (showHoldDouble) {
                    items[row].holdDouble = c.getDouble("HoldDouble");
                }

                if (showAddition1) {
                    items[row].addition1 = c.getStr("Addition1");
                }

                if (showAddition2) {
                    items[row].addition2 = c.getStr("Addition2");
                }

                if (showAddition3) {
                    items[row].addition3 = c.getStr("Addition3");
                }

                // For the Materials table the raw text is parsed to a double and reformatted.
                // Addition2 becomes a price and Addition1 an amount. For example, "12.5" is passed
                // through formatPrice.
                if (showAddition2 && tableName.equals("Materials")) {
                    items[row].addition2 = AccountUtils.formatPrice(ArbConvert.StrToDouble(items[row].addition2), true);
                }

                if (showAddition1 && tableName.equals("Materials")) {
                    items[row].addition1 = AccountUtils.formatAmountDigits(ArbConvert.StrToDouble(items[row].addition1), true);
                }

                if (showNotes) {
                    items[row].notes = c.getStr("Notes");
                }

                items[row].color = color;

                row++;
                c.moveToNext();
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB057", e);
            // On any failure the count drops to 0, so the list shows nothing even if some rows
            // were already read.
            selectedIndex = 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public int getCount() {
        // Returns selectedIndex, not items.length.
        return selectedIndex;
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the position itself, not the ListItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        LayoutInflater inflater;

        try {
            inflater = dialog.getLayoutInflater();
        } catch (Exception ex) {
            ArbGlobal.addError("DB126", ex);
            // If the inflater cannot be obtained, the possibly null convertView is returned
            // unchanged.
            return view;
        }

        final boolean BillTableNotesVariable = showNotes;
        final boolean addition3 = showAddition3;
        final boolean addition2 = showAddition2;
        final boolean addition1 = showAddition1;

        RowViewHolder2 holder;

        try {
            // A recycled view reuses the holder stored in its tag. The setup below runs only for
            // new views, so gravity, visibility and text size are fixed when a view is first
            // inflated.
            if (view != null) {
                holder = (RowViewHolder2) view.getTag();
            } else {
                holder = new RowViewHolder2();

                // isPrintingCopies picks the row layout.
                if (SettingsStore.isPrintingCopies) {
                    view = inflater.inflate(R.layout.lay_list_item3_copies, null);
                } else {
                    view = inflater.inflate(R.layout.lay_list_item3, null);
                }

                holder.container = view.findViewById(R.id.container);

                holder.cell1 = view.findViewById(R.id.txtListCode);
                holder.cell3 = view.findViewById(R.id.txtListAdd1);
                holder.cell4 = view.findViewById(R.id.txtListAdd2);
                holder.cell5 = view.findViewById(R.id.txtListAdd3);
                holder.cell6 = view.findViewById(R.id.txtNotes);

                if (rightAlign) {
                    holder.cell3.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else {
                    holder.cell3.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }

                if (rightAlign) {
                    holder.cell4.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else {
                    holder.cell4.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }

                if (rightAlign) {
                    holder.cell5.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else {
                    holder.cell5.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }

                if (rightAlign) {
                    holder.cell1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else {
                    holder.cell1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }

                if (rightAlign) {
                    holder.cell6.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else {
                    holder.cell6.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }

                if (!showCode) {
                    holder.cell1.setVisibility(View.GONE);
                }

                // The optional cells are only switched to visible here and never hidden, so their
                // default state comes from the layout.
                if (addition1) {
                    holder.cell3.setVisibility(View.VISIBLE);
                }

                if (addition2) {
                    holder.cell4.setVisibility(View.VISIBLE);
                }

                if (addition3) {
                    holder.cell5.setVisibility(View.VISIBLE);
                }

                if (BillTableNotesVariable) {
                    holder.cell6.setVisibility(View.VISIBLE);
                }

                AppContext.applyTextSize(AppContext.mainActivity, holder.cell3);
                AppContext.applyTextSize(AppContext.mainActivity, holder.cell4);
                AppContext.applyTextSize(AppContext.mainActivity, holder.cell5);
                AppContext.applyTextSize(AppContext.mainActivity, holder.cell1);
                AppContext.applyTextSize(AppContext.mainActivity, holder.cell6);

                holder.cell2 = view.findViewById(R.id.txtListName);

                if (rightAlign) {
                    holder.cell2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else {
                    holder.cell2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }

                AppContext.applyTextSize(AppContext.mainActivity, holder.cell2);

                // This check runs only when the view is created. A recycled view keeps the
                // code-cell visibility chosen for the row it was first built for.
                if (items[position] == null || items[position].code.equals("")) {
                    holder.cell1.setVisibility(View.GONE);
                }

                view.setTag(holder);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB126", e);
            return view;
        }

        try {
            if (items[position] != null) {
                holder.cell1.setText(items[position].code);
                holder.cell2.setText(items[position].name);

                if (addition1) {
                    holder.cell3.setText(items[position].addition1);
                }

                if (addition2) {
                    holder.cell4.setText(items[position].addition2);
                }

                if (addition3) {
                    holder.cell5.setText(items[position].addition3);
                }

                if (BillTableNotesVariable) {
                    holder.cell6.setText(items[position].notes);
                }

                // The container's tag carries the position so the click handler can find the row.
                holder.container.setTag(position);
                holder.container.setOnClickListener(new ViewClickHandler(this, 1));
            } else {
                // Positions with no item get blank text in every cell.
                holder.cell1.setText("");
                holder.cell2.setText("");
                holder.cell3.setText("");
                holder.cell4.setText("");
                holder.cell5.setText("");
                holder.cell6.setText("");
            }

            // Even positions get -1 and odd ones get altRowColor. For example, position 3 uses
            // altRowColor.
            if (position % 2 == 0) {
                holder.setRowColor(-1);
            } else {
                holder.setRowColor(altRowColor);
            }

            holder.cell1.setTextColor(Color.BLACK);
            holder.cell2.setTextColor(Color.BLACK);
            holder.cell3.setTextColor(Color.BLACK);
            holder.cell4.setTextColor(Color.BLACK);
            holder.cell5.setTextColor(Color.BLACK);
            holder.cell6.setTextColor(Color.BLACK);
        } catch (Exception e) {
            ArbGlobal.addError("DB126", e);
        }

        return view;
    }

}
