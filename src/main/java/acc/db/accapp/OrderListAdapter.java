/*
 * Lists the items under one parent record in a ListView. The constructor runs a single query for
 * the PosItems rows of the given parent GUID, joined with their materials. It copies each row into
 * a ReportRecord array and tracks the highest order number. getView draws six text columns per
 * row: printed rows are green and struck through, marked rows red and struck through, rows of the
 * highest order blue, and the selected row gets the selected color. getSelectedGuids joins the
 * GUIDs of unmarked, unprinted rows into quoted text for use in SQL.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class OrderListAdapter extends BaseAdapter {
    public BaseActivity2 activity;
    /**
     * Set from the cursor before the loop. If a row read throws later, this count remains while
     * the unfilled slots stay null, and getView shows those as blank cells.
     */
    public int rowCount = 0;
    /**
     * ReportRecord fields carry other meanings here: accountType is the 1-based row number, number
     * the NumberOrder, text the material name, amount the quantity, balance the price, billGuid
     * the notes, count the Printer value and flag the outside-part mark.
     */
    public ReportRecord[] rows;
    public int normalColor = 0;
    /**
     * At -1 no row is selected: getSelectedGuid returns the all-zero GUID and getView paints no
     * selected background.
     */
    public int selectedPosition = -1;
    public int selectedColor = -1;
    /**
     * Highest NumberOrder among the rows, starting from 0; getView draws rows whose number equals
     * it in blue.
     */
    public int maxOrderNumber = 0;
    public String parentGuid;

    public OrderListAdapter(final BaseActivity2 activity, String pGuid, ListView listView) {
        int codeindex;

        ArbDbCursor arsRecord = null;
        String sql;
        int nightHourPart, orderNumb;
        double dAmount, dBalance;
        String getGuid, getGuidMaterial, getText, getText2;
        boolean dan;
        String materialsGUID = "";
        try {
            parentGuid = pGuid;
            normalColor = AppContext.getRowColor();
            selectedColor = AppContext.getSelectedColor();
            codeindex = 0;
            this.activity = activity;


            // The base query keeps items whose ParentGUID equals pGuid. The steps below add at
            // most one part filter and exactly one ORDER BY, so the order of these appends
            // matters.
            sql = " select PosItems.Number, PosItems.NumberOrder, PosItems.GUID, Materials.PartGUID, Materials." + AppContext.getNameField() + " as MaterialName, " +
                    "PosItems.Price" + " as Price, PosItems.Qty as Qty,PosItems.Notes as Notes, PosItems.Printer from PosItems  " +
                    "inner join Materials on Materials.GUID = PosItems.MaterialGUID  " +
                    "where (PosItems.ParentGUID = '" + parentGuid + "') ";

            // The GUID list from the Parts tree under partDef serves both in the IN filter and in
            // the indexOf test that marks rows.
            materialsGUID = AppContext.guidTree("Parts", AccountSelection.partDef, true);
            if ((!AccountSelection.partDef.equals("00000000-0000-0000-0000-000000000000")) && (AccountSelection.isOffersTotalMaterials == false)) {
                // only unprinted items of the selected parts
                sql = sql + " and (PosItems.Printer = 0) and (Materials.PartGUID in (" + materialsGUID + ")) ";
            }
            // Sort order is Printer value first, then rows of partDef before other parts, then
            // newest order first. For example, Printer 0 rows of partDef come first, then Printer
            // 0 rows of other parts, then Printer 1 rows.
            if ((!AccountSelection.partDef.equals("00000000-0000-0000-0000-000000000000")) && (AccountSelection.isOffersTotalMaterials == true))
            {
                // items of the selected part come first
                sql = sql + " order by PosItems.Printer, ";
                sql = sql + " Case Materials.PartGUID " +
                        "    When '" + AccountSelection.partDef + "' then 0 " +
                        "    else 1  end ";
                sql = sql + " , PosItems.NumberOrder DESC ";
            }

            else  if (AccountSelection.isOffersTotalMaterials == true)
            { sql = sql +" order by PosItems.Printer, Materials.PartGUID DESC, PosItems.NumberOrder DESC ";}
            else { sql = sql + " order by PosItems.NumberOrder DESC, PosItems.Number ";}

                // The final SQL text goes to ArbGlobal.addMes before it runs.
                ArbGlobal.addMes(sql);

            try
            {
                arsRecord = AppContext.getDb().rawQuery(sql);
                // The array is sized from the row count before iterating, so each slot the loop
                // reaches gets a new record.
                rowCount = arsRecord.getCountRow();
                rows = new ReportRecord[rowCount];

                orderNumb = 1;
                codeindex = 0;

                arsRecord.moveToFirst();
                while (arsRecord.isAfterLast() == false) {

                    getText = arsRecord.getStr("MaterialName");
                    getGuid = arsRecord.getGuid("GUID");
                    getGuidMaterial = arsRecord.getGuid("PartGUID");

                    orderNumb    = arsRecord.getInt("NumberOrder");
                    dAmount     = arsRecord.getDouble("Qty");
                    dBalance    = arsRecord.getDouble("Price");
                    getText2    = arsRecord.getStr("Notes");
                    nightHourPart    = arsRecord.getInt("Printer");

                    dan = false;




                    // Each record is first given defaults, then overwritten with the row's values;
                    // flag keeps dan's false unless the marking case below applies.
                    rows[codeindex] = new ReportRecord();
                    rows[codeindex].guid = "";
                    rows[codeindex].accountType = 0;
                    rows[codeindex].number    = 1;

                    rows[codeindex].text         = "";
                    rows[codeindex].amount       = 0.0d;
                    rows[codeindex].balance      = 0.0d;
                    rows[codeindex].billGuid     = "";
                    rows[codeindex].flag         = dan;
                    rows[codeindex].count         = nightHourPart ;


                    // 1-based row number shown in the first column
                    rows[codeindex].accountType  = codeindex + 1;
                    rows[codeindex].number       = (orderNumb);
                    rows[codeindex].guid         = getGuid;
                    rows[codeindex].text         = (getText);
                    rows[codeindex].amount       = (dAmount  );
                    rows[codeindex].balance      = (dBalance);
                    rows[codeindex].billGuid     = getText2;

                    // with the full material list, items outside the selected parts are marked
                    if ((     !(materialsGUID.equals("00000000-0000-0000-0000-000000000000"))        ) && (AccountSelection.isOffersTotalMaterials == true))
                    {
                        // This is a text search in the joined GUID string: a part GUID found
                        // nowhere in materialsGUID sets flag, so an item whose part is outside
                        // that list is marked and later drawn red.
                        dan = materialsGUID.indexOf(getGuidMaterial)<0;
                        rows[codeindex].flag         = dan;
                    }

                    // Keeps the highest order number for the blue highlight in getView.
                    if (orderNumb > maxOrderNumber) maxOrderNumber = orderNumb;
                    codeindex++;

                    arsRecord.moveToNext();
                }
            }
            finally  {
                if (arsRecord != null)
                    arsRecord.close();
            }
            // The click listener, which receives this adapter, is attached only if nothing above
            // threw.
            listView.setOnItemClickListener(new ItemClickDispatcher(this,12));

        } catch (Exception ex) {
            // The failure is logged, and the adapter keeps whatever rows were filled, possibly
            // none.
            ArbGlobal.addError("Acc1073", ex);
        }
    }


    /**
     * Builds a comma-separated list of single-quoted GUIDs, such as 'a','b', from rows that are
     * neither marked nor printed; the result is empty when none qualify.
     */
    public final String getSelectedGuids(){
        String result = "";
        ReportRecord[] dataSource = rows;
        int i;
        try {
            for (i = 0; i < rowCount; i++) {
                // marked rows and already printed rows are skipped
                if (( !dataSource[i].flag ) && (dataSource[i].count == 0))
                            {
                    if (!result.equals(""))
                        result += ",";
                    result += ("'" + dataSource[i].guid + "'");
                }
            }
            return result;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc551", ex);
        }
        return result;
    }
    /**
     * Returns the all-zero GUID when nothing is selected, when the list has exactly one row, when
     * the selected row is marked, or when an exception such as an out-of-range position is caught;
     * otherwise it returns the selected row's GUID.
     */
    public final String getSelectedGuid () {

        String result;
        try {
            if (      selectedPosition == -1) return "00000000-0000-0000-0000-000000000000";
            if (   rowCount == 1)    return "00000000-0000-0000-0000-000000000000";


            if (   rows[selectedPosition].flag)

                return "00000000-0000-0000-0000-000000000000";

            result = rows[selectedPosition].guid;
            return result;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc551", ex);
        }


        return "00000000-0000-0000-0000-000000000000";
    }

    @Override
    public final int getCount() {
        return rowCount;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself as a boxed Integer, not the record.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final ReportRecord[] dataSource = rows;
        try {
            TextViewGroup holder;
            LayoutInflater liInflater;

            liInflater = activity.getLayoutInflater();
            // A new row view is inflated and its six labels are looked up and sized once; a
            // recycled view reuses the TextViewGroup kept in its tag.
            if (convertView == null) {
                holder = new TextViewGroup();
                convertView = liInflater.inflate(R.layout.spn_acc_row, null);
                holder.label1 = (TextView) convertView.findViewById(R.id.spn_first);
                AppContext.applyTextSize(holder.label1);
                holder.label2 = (TextView) convertView.findViewById(R.id.spn_second);
                AppContext.applyTextSize(holder.label2);
                holder.label3 = (TextView) convertView.findViewById(R.id.spn_third);
                AppContext.applyTextSize(holder.label3);
                holder.label4 = (TextView) convertView.findViewById(R.id.spn_fourth);
                AppContext.applyTextSize(holder.label4);
                holder.label5 = (TextView) convertView.findViewById(R.id.material_total);
                AppContext.applyTextSize(holder.label5);
                holder.label6 = (TextView) convertView.findViewById(R.id.spn_five);
                AppContext.applyTextSize(holder.label6);

                // The rdo_show_link view is hidden in every row of this list.
                convertView.findViewById(R.id.rdo_show_link).setVisibility(View.GONE);
                convertView.setTag(holder);

            } else {
                holder = (TextViewGroup) convertView.getTag();
            }



            if (dataSource[position] != null) {
                holder.label1.setText(Integer.toString(dataSource[position].accountType));
                holder.label2.setText(dataSource[position].text);
                holder.label3.setText(AccountUtils.formatPrice(dataSource[position].amount, false));
                holder.label4.setText(AccountUtils.formatAmountDigits(dataSource[position].balance,false));
                // The fifth column is price times quantity: quantity 3 at price 2.5 shows 7.5.
                holder.label5.setText(AccountUtils.formatAmountDigits(dataSource[position].balance * dataSource[position].amount,false));

                holder.label6.setText(dataSource[position].billGuid);

                // Printed beats marked, and marked beats latest order. The last two branches clear
                // paint flags because a recycled view may still carry strike-through from an
                // earlier row.
                if (dataSource[position].count > 0) {
                    holder.strikeThroughAll();
                    holder.setTextColorAll(  Color.argb(255, 0, 150, 64)    );
                } else if (dataSource[position].flag) {
                    holder.strikeThroughAll();
                    holder.setTextColorAll(  Color.argb(255, 255, 0, 0)  );
                } else if (dataSource[position].number == maxOrderNumber) {
                    holder.clearPaintFlagsAll();
                    holder.setTextColorAll(  Color.argb(255, 0, 0, 255)    );  // latest order in blue
                } else {
                    holder.clearPaintFlagsAll();
                    holder.setTextColorAll(  Color.argb(255, 0, 0, 0)    );
                }

            } else {
                holder.label1.setText("");
                holder.label2.setText("");
                holder.label3.setText("");
                holder.label4.setText("");
                holder.label5.setText("");
                holder.label6.setText("");
            }

            // The selected row returns early so the striping below cannot override its background.
            if (selectedPosition == position){
                holder.setBackgroundColorAll(selectedColor);
                return convertView;
            }

            // Other rows alternate: even positions are white, odd positions normalColor.
            if (position % 2 == 0) {
                holder.setBackgroundColorAll(Color.WHITE);
            } else {
                holder.setBackgroundColorAll(normalColor);
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc551", ex);
        }

        return convertView;
    }
}
