/*
 * Lists every currency whose IsDef is 0 with its rate for a given date, for display in a list
 * view. The constructor loads all rows up front. For each currency, the stored CurrencyVal is
 * replaced by the newest CurrencyBulletin value dated on or before the date, and the row's count
 * field holds the text color used by getView. getView only reads the prepared rows array and
 * recycles row views through a TextViewPair holder kept in the view tag.
 */
package acc.db.accapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;
import android.graphics.Color;

public final class CurrencyAdapter extends BaseAdapter {
    /**
     * Set from the query's row count before rows is filled; getCount returns it.
     */
    public int rowCount;
    public ItemRecord4[] rows;
    public final ExchangeCurrencies owner;

    public CurrencyAdapter(ExchangeCurrencies owner, String date) {
        this.rowCount = 0;
        this.owner = owner;
        try {
            // the rates are read anew: the last looked-up rate is forgotten
            AppContext.exchangeCurrencyGuid = "";
            AppContext.checkConnection(owner);
            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDb().rawQuery(" select Currency.GUID, Currency.Name, Currency.CurrencyVal from Currency  where Currency.IsDef = 0 ");
                this.rowCount = cursor.getCountRow();
                rows = new ItemRecord4[this.rowCount];
                cursor.moveToFirst();

                // row starts at -1 and is incremented first, so the first record lands at index 0.
                // rows is sized from getCountRow, so the loop relies on the cursor yielding no
                // more rows than that count.
                int row = -1;
                while (!cursor.isAfterLast()) {
                    row++;
                    ItemRecord4 record = new ItemRecord4();
                    record.name = "";
                    record.code = "";
                    record.rate = 1.0;
                    record.count = -16777216;
                    rows[row] = record;
                    rows[row].code = cursor.getGuid("GUID");
                    rows[row].name = cursor.getStr("Name");
                    rows[row].rate = cursor.getDouble("CurrencyVal");
                    // All the defaults set above are overwritten here. -65536 is the color kept
                    // when no bulletin of the same day exists; it is switched to black further
                    // down.
                    rows[row].count = -65536;
                    // One query runs per currency. MSSQL gets "select top 1 CurrencyVal, Date
                    // ...", and other engines get the same query ending in LIMIT 1. Both sort by
                    // Date descending, so the single row returned is the latest bulletin not after
                    // date.
                    String sql = "select ";
                    if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                        sql = sql + " top 1 ";
                    }
                    sql = sql + " CurrencyVal, Date from CurrencyBulletin ";
                    sql = sql + " where Date <= '" + date.replace("'", "''") + "'";
                    sql = sql + " and CurrencyBulletin.CurrencyGUID = '" + cursor.getStr("GUID").replace("'", "''") + "' ";
                    sql = sql + " order by CurrencyBulletin.Date DESC ";
                    if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                        sql = sql + " LIMIT 1 ";
                    }
                    ArbDbCursor bulletinCursor = AppContext.getDb().rawQuery(sql);
                    try {
                        bulletinCursor.moveToFirst();
                        // With no bulletin on or before the date, the currency keeps its
                        // CurrencyVal and the -65536 color.
                        if (!bulletinCursor.isAfterLast()) {
                            rows[row].rate = bulletinCursor.getDouble("CurrencyVal");
                            // a bulletin of the very same day is shown in black
                            if (AccountUtils.truncateToDate(bulletinCursor.getDate("Date")).equals(AccountUtils.truncateToDate(date))) {
                                rows[row].count = -16777216;
                            }
                        }
                    } finally {
                        if (bulletinCursor != null) {
                            bulletinCursor.close();
                        }
                    }
                    cursor.moveToNext();
                }
                ArbGlobal.addMes("rowCount: " + Integer.toString(this.rowCount));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception exception) {
            ArbGlobal.addError("Acc799", exception);
        }
    }

    @Override
    public final int getCount() {
        return this.rowCount;
    }

    /**
     * Returns the position itself, not the record.
     */
    @Override
    public final Object getItem(int i) {
        return i;
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int index, View view, ViewGroup viewGroup) {
        ItemRecord4[] records = this.rows;
        try {
            LayoutInflater inflater = this.owner.getLayoutInflater();
            TextViewPair holder;
            // A new row view is inflated only when none is recycled. Its two text views get the
            // app text size once and are kept in the tag for reuse.
            if (view == null) {
                holder = new TextViewPair();
                view = inflater.inflate(R.layout.list_viwes, null);
                AppContext.applyTextSize(holder.labelView = (TextView) view.findViewById(R.id.rowViewName));
                AppContext.applyTextSize(holder.valueView = (TextView) view.findViewById(R.id.rowViewCount));
                LinearLayout leftLayout = (LinearLayout) view.findViewById(R.id.leftText);
                LinearLayout rightLayout = (LinearLayout) view.findViewById(R.id.rightText);
                view.setTag(holder);
            } else {
                holder = (TextViewPair) view.getTag();
            }
            TextView lastView;
            ItemRecord4 itemRecord = records[index];
            // A null record renders as an empty black row, so a recycled view never keeps showing
            // an earlier currency.
            if (itemRecord != null) {
                holder.labelView.setText(itemRecord.name);
                holder.valueView.setText(AccountUtils.formatAmountDigits(records[index].rate, false));
                int count = records[index].count;
                // count is used directly as the ARGB text color for both the name and the
                // formatted rate.
                holder.labelView.setTextColor(count);
                holder.valueView.setTextColor(count);
                holder.labelView.setBackgroundColor(Color.WHITE);
                lastView = holder.valueView;
            } else {
                holder.labelView.setText("");
                holder.valueView.setText("");
                holder.labelView.setTextColor(Color.BLACK);
                holder.valueView.setTextColor(Color.BLACK);
                holder.labelView.setBackgroundColor(Color.WHITE);
                lastView = holder.valueView;
            }
            lastView.setBackgroundColor(Color.WHITE);
        } catch (Exception exception) {
            ArbGlobal.addError("Acc976", exception);
        }
        return view;
    }
}
