/*
 * List adapter that runs a SQL query once, in its constructor, copies each row into a
 * PaymentSummary array and shows the rows inside a dialog with four text columns. getCount reports
 * itemCount, and getView binds items[position] to a recycled acc_customers_row view, with
 * backgrounds alternating by row. A failure while loading leaves the list empty instead of partly
 * filled.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbBaseAdapter;
import arb.mhm.arbstandard.ArbGlobal;

public final class ItemAdapter extends ArbBaseAdapter {
    public BaseActivity2 owner;
    public Dialog dialog;
    public PaymentSummary[] items;
    public final int selectedPosition = -1;
    /**
     * Background for odd rows, read from R.color.white_01 in the constructor.
     */
    public int defaultColor = 0;
    /**
     * Background for the selected row, read from R.color.gray_03; stays -1 if the constructor
     * fails before loading it.
     */
    public int selectedColor = -1;

    /**
     * Number of loaded rows. It is reset to 0 when loading fails, so getCount shows an empty list
     * rather than exposing a partly filled array.
     */
    public int itemCount = 0;

    public ItemAdapter(BaseActivity2 parent, Dialog ownerDialog, String query) {
        try {
            owner = parent;
            defaultColor = AppContext.mainActivity.getResources().getColor(R.color.white_01);
            selectedColor = AppContext.mainActivity.getResources().getColor(R.color.gray_03);
            dialog = ownerDialog;

            ArbDbCursor cursor = null;
            try {
                // The query has to return GUID, Code, Name, Price and Qty columns, since every row
                // reads all five below.
                cursor = AppContext.getDb().rawQuery(query);
                itemCount = cursor.getCountRow();
                // The array is sized from the cursor's row count before iterating. index starts at
                // -1 and is incremented first, so the first row lands in slot 0.
                items = new PaymentSummary[itemCount];

                cursor.moveToFirst();
                int index = -1;
                while (cursor.isAfterLast() == false) {
                    index += 1;
                    PaymentSummary item = new PaymentSummary();
                    // Each entry starts with empty strings and zero numbers before the cursor
                    // values overwrite them.
                    item.code = "";
                    item.label = "";
                    item.guid = "";
                    item.amount = 0;
                    item.balance = 0;

                    items[index] = item;

                    // The fields cross over: code receives the GUID column and guid receives the
                    // Code column. getView shows guid, so the first column displays Code.
                    items[index].code = cursor.getGuid("GUID");
                    items[index].guid = cursor.getStr("Code");
                    items[index].label = cursor.getStr("Name");
                    // balance takes Price and amount takes Qty; getView shows amount in the third
                    // column and balance in the fourth.
                    items[index].balance = cursor.getDouble("Price");
                    items[index].amount = cursor.getDouble("Qty");
                    cursor.moveToNext();
                }
            } finally {
                // The cursor is closed even when reading throws; the outer catch then logs the
                // error and zeroes itemCount.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc092", ex);
            itemCount = 0;
        }
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the PaymentSummary, so callers index items
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PaymentSummary[] items = this.items;
        TextViewQuad holder;
        try {
            LayoutInflater inflater = dialog.getLayoutInflater();
            // A new row inflates acc_customers_row, looks up its four text views once, applies the
            // app text size and stores them in a TextViewQuad tag; recycled rows reuse that
            // holder.
            if (convertView == null) {
                holder = new TextViewQuad();
                convertView = inflater.inflate(R.layout.acc_customers_row, null);
                holder.firstView = (TextView) convertView.findViewById(R.id.code);
                AppContext.applyTextSize(holder.firstView);
                holder.secondView = (TextView) convertView.findViewById(R.id.name);
                AppContext.applyTextSize(holder.secondView);
                // fourthView is bound to the "balance" view and thirdView to "balance0".
                holder.fourthView = (TextView) convertView.findViewById(R.id.balance);
                AppContext.applyTextSize(holder.fourthView);
                holder.thirdView = (TextView) convertView.findViewById(R.id.balance0);
                AppContext.applyTextSize(holder.thirdView);
                convertView.setTag(holder);
            } else {
                holder = (TextViewQuad) convertView.getTag();
            }

            // A null slot blanks all four columns, so a recycled view keeps no text from the row
            // it showed before.
            if (items[position] != null) {
                holder.firstView.setText(items[position].guid);
                holder.secondView.setText(items[position].label);
                // Qty is formatted with formatPrice and Price with formatAmountDigits, each with
                // false as the second argument.
                holder.thirdView.setText(AccountUtils.formatPrice(items[position].amount, false));
                holder.fourthView.setText(AccountUtils.formatAmountDigits(items[position].balance, false));
            } else {
                holder.firstView.setText("");
                holder.secondView.setText("");
                holder.thirdView.setText("");
                holder.fourthView.setText("");
            }

            if (selectedPosition == position) {
                int selectedTextColor;
                holder.setAllBackgrounds(selectedColor);
                selectedTextColor = Color.BLACK;
                holder.firstView.setTextColor(selectedTextColor);
                holder.secondView.setTextColor(selectedTextColor);
                holder.thirdView.setTextColor(selectedTextColor);
                holder.fourthView.setTextColor(selectedTextColor);
            } else {
                int blackTextColor = Color.BLACK;
                // Even positions get background -1, which as an Android ARGB int is opaque white,
                // and odd ones get defaultColor: positions 0 and 2 use -1, positions 1 and 3 use
                // white_01.
                if (position % 2 == 0) {
                    holder.setAllBackgrounds(-1);
                } else {
                    holder.setAllBackgrounds(defaultColor);
                }
                // Text color is set on every bind because a recycled view may still carry colors
                // set for another row.
                holder.firstView.setTextColor(blackTextColor);
                holder.secondView.setTextColor(blackTextColor);
                holder.thirdView.setTextColor(blackTextColor);
                holder.fourthView.setTextColor(blackTextColor);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc308", ex);
        }

        // Falls back to the main activity when no owner was given, then calls refreshSystem after
        // every bind, even when binding threw and was logged.
        BaseActivity2 target = owner;
        if (target == null) {
            target = AppContext.mainActivity;
        }
        refreshSystem(target);
        return convertView;
    }
}
