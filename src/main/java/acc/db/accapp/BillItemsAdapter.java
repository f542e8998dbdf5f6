/*
 * The constructor loads the lines of one Pos document with a query over Pos, PosItems and
 * Materials, storing each line as a BillItem whose quantity is expressed in the line's unit.
 * getView renders those rows in the dialog's list using a view holder. addAllItems copies every
 * row with a positive count into the owner's bill table, then refreshes the owner once. All three
 * share rows and count, and a failed load sets count to 0 so the list shows nothing. List clicks
 * are routed through an ItemClickDispatcher created with mode 7.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbBaseAdapter;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Lists the lines of one Pos document in a dialog so that chosen quantities can be copied into the
 * owning POS sales screen.
 */
public final class BillItemsAdapter extends ArbBaseAdapter
{
    /**
     * Receives the copied lines in addAllItems and is the context passed to refreshSystem in
     * getView.
     */
    public PosSalesBase owner;
    public Dialog dialog;
    public BillItem[] rows;
    /**
     * Controls cell9 visibility and is taken from SettingsStore.isShowPrices, not from the
     * settings argument.
     */
    public boolean showCode;
    public boolean showNotes;
    public boolean showVat;
    /**
     * Background for odd positions; even positions are white.
     */
    public int evenRowColor = 0;
    /**
     * -1 matches no position, so no row is highlighted until this is set.
     */
    public int selectedPosition = -1;
    public int selectedColor = -1;
    /**
     * Row count reported by getCount. It is reset to 0 if loading fails.
     */
    public int count = 0;

    public BillItemsAdapter(PosSalesBase mBillActivity, Dialog cDialog, String posGUID, PosSettings settings, ListView listViewPos) {
        super();

        try
        {
            this.owner = mBillActivity;
            evenRowColor = AppContext.mainActivity.getResources().getColor(R.color.colorEvenRow);
            selectedColor = AppContext.mainActivity.getResources().getColor(R.color.colorSelected);
            this.showCode = SettingsStore.isShowPrices;
            this.showNotes = settings.showNotes;
            this.showVat = settings.showTaxColumn;

            this.dialog = cDialog;
            ArbDbCursor rsPos = null;
            try
            {
                // The CASE pair maps Unity 1 to 4 onto Unit2 to Unit5 and their factors; any other
                // value uses the main unit with factor 1. Lines come back in it.Number order,
                // which becomes the array order.
                String SQLSelect = " select " +
                        " it.VATInclusive, it.VATExclusive, it.VATCelsius, it.MaterialGUID as MaterialGUID, Materials." + AppContext.getNameField() + " as MaterialName, it.Price as Price, it.Qty as Qty, " +
                        " it.Unity as UnityID, " +
                        " case it.Unity " +
                        "   When 1 then Materials.Unit2 " +
                        "   When 2 then Materials.Unit3 " +
                        "   When 3 then Materials.Unit4 " +
                        "   When 4 then Materials.Unit5 " +
                        "   else Materials.Unity " +
                        " end as UnityName, " +
                        " case it.Unity " +
                        "   When 1 then Materials.Unit2Fact " +
                        "   When 2 then Materials.Unit3Fact " +
                        "   When 3 then Materials.Unit4Fact " +
                        "   When 4 then Materials.Unit5Fact " +
                        "   else 1 " +
                        " end as Fact, " +
                        " it.Disc, it.Extra, it.BonusQty, " +
                        " it.VatGUID, Materials.Type as MatType, it.Size as SizeItems " +
                        " from Pos " +
                        " inner join PosItems as it on it.ParentGUID = Pos.GUID " +
                        " inner join Materials on Materials.GUID = it.MaterialGUID " +
                        " where Pos.GUID = '" + posGUID + "' " +
                        " order by it.Number ";
                rsPos = AppContext.getDb().rawQuery(SQLSelect);
                // The array is sized from getCountRow and filled while walking the cursor, so each
                // index matches its row's place in the result.
                count = rsPos.getCountRow();
                this.rows = new BillItem[count];
                // Starts at -1 and is incremented before use, so the first row lands at index 0.
                int i = -1;
                rsPos.moveToFirst();
                while (!rsPos.isAfterLast())
                {
                    i = i + 1;
                    rows[i] = new BillItem();
                    rows[i].materialGuid = rsPos.getGuid("MaterialGUID");
                    this.rows[i].unitName = rsPos.getStr("UnityName");
                    this.rows[i].materialName = rsPos.getStr("MaterialName");
                    this.rows[i].price = rsPos.getDouble("Price");
                    // Qty is divided by the unit factor; for example, Qty 24 with Fact 12 shows 2.
                    this.rows[i].quantity = rsPos.getDouble("Qty") / rsPos.getDouble("Fact");
                    this.rows[i].discount = rsPos.getDouble("Disc");
                    this.rows[i].extra = rsPos.getDouble("Extra");
                    // The VAT shown is VATExclusive minus VATInclusive; for example, 15 and 0 give
                    // 15.
                    this.rows[i].vat = rsPos.getDouble("VATExclusive") - rsPos.getDouble("VATInclusive");
                    this.rows[i].fact = rsPos.getDouble("Fact");
                    this.rows[i].unitId = rsPos.getInt("UnityID");
                    rsPos.moveToNext();
                }
            }
            finally
            {
                // The cursor is closed even when reading a row throws.
                if (rsPos != null) {rsPos.close();}
            }

            // The listener is installed only after a successful load, because an exception jumps
            // past this line.
            listViewPos.setOnItemClickListener(new ItemClickDispatcher(this, 7));
        }
        catch (Exception ex092)
        {
            ArbGlobal.addError("Acc092", ex092);
            // A count of zero makes getCount report an empty list, whatever part of rows was
            // filled.
            count = 0;
        }
    }

    @Override
    public final int getCount()
    {
        return count;
    }

    @Override
    public final Object getItem(int position)
    {
        // Returns the position itself, boxed, rather than the BillItem.
        return position;
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    public final boolean addAllItems()
    {
        boolean isOk = false;
        for (int i = 0; i < rows.length; i++)
        {
            if (rows[i].count > 0)
            {
                double mDisc = rows[i].discount;
                double mQuantity = rows[i].quantity;
                // Discount and extra are scaled to the copied count in proportion to the original
                // quantity. For example, discount 10 on quantity 5 with count 2 gives 4.
                double mDiscLine = mDisc / mQuantity * rows[i].count;
                double mExtra = rows[i].extra;
                double mExtraLine = mExtra / mQuantity * rows[i].count;
                // The line is added in the material's main unit and then given the copied line's
                // unit, factor, discount and extra.
                owner.addMaterial(rows[i].materialGuid, rows[i].count, rows[i].price, "", "", "", false);
                // The line at lastItemIndex is read straight after addMaterial and taken to be the
                // line it just added.
                ItemRecord2 line = owner.billTable.rows[owner.lastItemIndex];
                line.sequence = rows[i].unitId;
                line.label2 = rows[i].unitName;
                line.rate = rows[i].fact;
                line.total = mDiscLine;
                line.stock = mExtraLine;
                isOk = true;
            }
        }
        // The owner refreshes run once, after the loop, and only if at least one row was copied.
        // With no positive count, the method returns false and touches nothing.
        if (isOk)
        {
            owner.billTable.onRowsChanged();
            owner.onItemsChanged();
        }
        return isOk;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        final BillItem[] rows = this.rows;
        try
        {
            // Views are inflated through the dialog's inflater, not the owner's.
            LayoutInflater inflator = dialog.getLayoutInflater();

            CellColorHolder holder;
            // New views get text sizing on cells 1 to 8 and the column hiding. Recycled views keep
            // both as set when they were inflated.
            if (convertView == null) {
                // Create a new view into the list.
                holder = new CellColorHolder();
                convertView = inflator.inflate(R.layout.list_item_bill, null);

                holder.cell1 = (TextView) convertView.findViewById(R.id.cell1);
                AppContext.applyTextSize(holder.cell1);
                holder.cell2 = (TextView) convertView.findViewById(R.id.cell2);
                AppContext.applyTextSize(holder.cell2);
                holder.cell4 = (TextView) convertView.findViewById(R.id.cell4);
                AppContext.applyTextSize(holder.cell4);
                holder.cell3 = (TextView) convertView.findViewById(R.id.cell3);
                AppContext.applyTextSize(holder.cell3);
                holder.cell6 = (TextView) convertView.findViewById(R.id.cell6);
                AppContext.applyTextSize(holder.cell6);
                holder.cell5 = (TextView) convertView.findViewById(R.id.cell5);
                AppContext.applyTextSize(holder.cell5);
                holder.cell7 = (TextView) convertView.findViewById(R.id.cell7);
                AppContext.applyTextSize(holder.cell7);
                holder.cell8 = (TextView) convertView.findViewById(R.id.cell8);

                AppContext.applyTextSize(holder.cell8);
                holder.cell9 = (TextView) convertView.findViewById(R.id.cell9);

                // Columns are hidden by view id rather than through the holder; cellA and cellVTT
                // have no holder field.
                if (!showCode) {convertView.findViewById(R.id.cell9).setVisibility(View.GONE);}
                if (!showNotes) {convertView.findViewById(R.id.cellA).setVisibility(View.GONE);}
                if (!showVat) {convertView.findViewById(R.id.cellVTT).setVisibility(View.GONE);}

                convertView.setTag(holder);
            } else {
                // Get holder back...much faster than inflate
                holder = (CellColorHolder) convertView.getTag();
            }

            // Set text to each TextView of ListView item
            if (rows[position] != null) {
                holder.cell1.setText(rows[position].materialName);
                holder.cell2.setText(rows[position].unitName);
                holder.cell3.setText(AccountUtils.formatPrice(rows[position].quantity, false));
                holder.cell4.setText(AccountUtils.formatAmountDigits(rows[position].price, false));
                holder.cell5.setText(AccountUtils.formatAmountDigits(rows[position].extra, false));
                holder.cell6.setText(AccountUtils.formatAmountDigits(rows[position].discount, false));
                holder.cell7.setText(AccountUtils.formatAmountDigits(rows[position].vat, false));
                holder.cell8.setText(AccountUtils.formatAmountDigits(rows[position].count, false));
            }
            else
            {
                // A null entry clears every cell, so a recycled view shows no stale text.
                holder.cell1.setText("");
                holder.cell2.setText("");
                holder.cell3.setText("");
                holder.cell4.setText("");
                holder.cell5.setText("");
                holder.cell6.setText("");
                holder.cell7.setText("");
                holder.cell8.setText("");
            }

            // Selection takes precedence over striping. Otherwise even positions get white and odd
            // ones evenRowColor; for example, position 3 uses evenRowColor.
            if (selectedPosition == position) {
                holder.setBackgroundColors(selectedColor);
            }
            else if ((position % 2 == 0)) {
                holder.setBackgroundColors(Color.WHITE);
            }
            else {
                holder.setBackgroundColors(evenRowColor);
            }
            // Text colours are reset for every row after the background is chosen.
            holder.resetTextColors();

        } catch (Exception ex308) {
            ArbGlobal.addError("Acc308", ex308);
        }

        // refreshSystem runs even after an exception, using the main activity when no owner is
        // set.
        BaseActivity2 contextApp3 = owner;
        if (contextApp3 == null) {
            contextApp3 = AppContext.mainActivity;
        }
        refreshSystem(contextApp3);
        return convertView;
    }
}
