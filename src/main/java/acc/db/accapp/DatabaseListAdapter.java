/*
 * Backs a selection list of saved database connections. The constructor reads every connection row
 * marked visible into items in one pass, maps each stored type code to an SQL kind, and restores
 * the remembered selection. getView then binds rows from that array, colours the selected row and
 * gives each row two clickable panels tagged with its position. The click listeners share
 * itemCount, items and selectedPosition, and updateButtonState keeps the delete button in step
 * with the selection.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbBaseAdapter;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

public final class DatabaseListAdapter extends ArbBaseAdapter
{
    public AppMenuBase activity;
    public ListView listView;
    /**
     * itemCount counts the loaded entries in items. The constructor resolves both colours from
     * resources; before that they are 0 and -1.
     */
    public int itemCount, normalColor, selectedColor;
    /**
     * Index into items of the chosen row, or -1 for none. It starts from the stored setting and is
     * forced to 0 when exactly one row exists.
     */
    public int selectedPosition;
    public DatabaseInfo[] items;
    public DatabaseListDialog host;
    public Button deleteButton;

    /**
     * Delete is enabled only when a row is selected, the list is not empty and the selected entry
     * is not SQLite2, which is also the type given to any unknown code. A stored selection past
     * the loaded rows throws, is logged as DB395 and leaves the button unchanged.
     */
    public void updateButtonState()
    {
        try
        {
            if (selectedPosition == -1 || itemCount == 0)
                deleteButton.setEnabled(false);
            else
                deleteButton.setEnabled((items[selectedPosition].sqlType != ArbSQLClass.TypeSQL.SQLite2));

        } catch (Exception ex)
        {
            ArbGlobal.addError("DB395", ex);
        }
    }

    @Override
    public int getCount()
    {
        return itemCount;
    }

    @Override
    public Object getItem(int idx)
    {
        return idx;
    }

    @Override
    public long getItemId(int idx)
    {
        return idx;
    }

    /**
     * The confirmation dialog opens on the main activity and can't be cancelled by back or outside
     * taps. The positive button hands idx to ItemActionClickListener with code 0, and the negative
     * one uses DialogClickListener4 with code 6.
     */
    public void confirmDelete(final int idx)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.mainActivity);
            builder.setMessage(R.string.arb_meg_delete_record);
            builder.setCancelable(false);
            builder.setPositiveButton(arb.mhm.arbstandard.R.string.appiss08, new ItemActionClickListener(this, idx, 0));
            builder.setNegativeButton(arb.mhm.arbstandard.R.string.appiss09, new DialogClickListener4(6));
            builder.create().show();
        } catch (Exception ex)
        {
            ArbGlobal.addError("DB046", ex);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        RowHolder holder;
        LayoutInflater inflater;
        DatabaseInfo[] rowItems = items;
        AppMenuBase menuActivity = activity;
        DatabaseInfo item;
        try
        {
            inflater = menuActivity.getLayoutInflater();
            // Holder reuse: a new row is inflated and its views are looked up once, and recycled
            // rows later fetch them from the tag.
            if (convertView == null)
            {
                holder = new RowHolder();
                convertView = inflater.inflate(arb.mhm.arbstandard.R.layout.row_database_list, null);

                holder.titleView = (TextView) convertView.findViewById(arb.mhm.arbstandard.R.id.Command2Title);
                AppContext.applyTextSize(menuActivity, holder.titleView);
                holder.subtitleView = (TextView) convertView.findViewById(arb.mhm.arbstandard.R.id.dbDescr);
                AppContext.applyTextSize(menuActivity, holder.subtitleView);
                holder.leftPanel = (LinearLayout) convertView.findViewById(arb.mhm.arbstandard.R.id.dbAnswer);
                holder.rightPanel = (LinearLayout) convertView.findViewById(arb.mhm.arbstandard.R.id.dbActiv);
                holder.leftIcon = (ImageView) convertView.findViewById(arb.mhm.arbstandard.R.id.active_bt);
                holder.rightIcon = (ImageView) convertView.findViewById(arb.mhm.arbstandard.R.id.cash_bt);

                convertView.setTag(holder);
            } else
            {
                holder = (RowHolder) convertView.getTag();
            }
            item = rowItems[position];
            // A null entry is possible when loading threw part way. It blanks both texts and
            // leaves the icons and panel listeners as the recycled row had them.
            if (item != null)
            {
                holder.titleView.setText(Integer.toString(item.displayNumber));
                holder.subtitleView.setText(rowItems[position].text);

                holder.leftIcon.setVisibility(View.VISIBLE);
                holder.rightIcon.setVisibility(View.VISIBLE);

                // Each panel carries its row position as a tag, and the listener's code 0 or 1
                // tells the left panel from the right.
                holder.leftPanel.setTag(position);
                holder.leftPanel.setOnClickListener(new GridItemClickListener(this, 0));
                holder.rightPanel.setTag(position);
                holder.rightPanel.setOnClickListener(new GridItemClickListener(this, 1));
            } else
            {
                holder.titleView.setText("");
                holder.subtitleView.setText("");
            }

            // The selected row takes selectedColor; other rows alternate, so position 2 is white
            // and position 3 gets normalColor.
            if (selectedPosition == position)
                holder.setRowColor(selectedColor);
            else
            {
                if (position % 2 == 0)
                    holder.setRowColor(Color.WHITE);
                else
                    holder.setRowColor(normalColor);
            }
            holder.titleView.setTextColor(Color.BLACK);
            holder.subtitleView.setTextColor(Color.BLACK);
        } catch (Exception ex)
        {
            ArbGlobal.addError("DB283", ex);
        }
        // Whatever the outcome, refreshSystem is given AppMenuBase activity when it is set and
        // AppContext.dbSession otherwise.
        if (menuActivity == null)
            refreshSystem(AppContext.mainActivity);
        else
            refreshSystem(menuActivity);
        return convertView;
    }

    public DatabaseListAdapter(AppMenuBase activity, ListView listView, DatabaseListDialog dlg, Button deleteBtn)
    {
        // Defaults are set before the try, so a failed query leaves an empty list with itemCount
        // 0.
        itemCount = 0;
        normalColor = 0;
        selectedPosition = -1;
        selectedColor = -1;
        try
        {
            this.listView = listView;
            host = dlg;
            deleteButton = deleteBtn;
            selectedPosition = SettingsStore.indexSelectDB;
            this.activity = activity;
            normalColor = activity.getResources().getColor(arb.mhm.arbstandard.R.color.dlstSellBack);
            selectedColor = activity.getResources().getColor(arb.mhm.arbstandard.R.color.fop_peach_yellow);
            ArbDbCursor cursor = null;
            int i = -1;
            try
            {
                cursor = AppContext.connectionsDb.rawQuery(" select Number, GUID, Text, Server, Database, Username, Password, Date, Type, Port from db where (IsView=1) order by Number");
                itemCount = cursor.getCountRow();
                items = new DatabaseInfo[itemCount];
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    i++;
                    items[i] = new DatabaseInfo();
                    // 1-based number shown in the list
                    items[i].displayNumber = i + 1;
                    items[i].guid = cursor.getStr("GUID");
                    items[i].text = cursor.getStr("Text");
                    items[i].server = cursor.getStr("Server");
                    items[i].database = cursor.getStr("Database");
                    items[i].username = cursor.getStr("Username");
                    items[i].password = cursor.getStr("Password");
                    int typeID = cursor.getInt("Type");
                    // Type code 1 maps to MySQL, 2 to MSSQL, 3 to Web and 4 to ClientSQL; 0 or any
                    // other value becomes SQLite2.
                    if (typeID == 3)
                        items[i].sqlType = ArbSQLClass.TypeSQL.Web;
                    else if (typeID == 2)
                        items[i].sqlType = ArbSQLClass.TypeSQL.MSSQL;
                    else if (typeID == 1)
                        items[i].sqlType = ArbSQLClass.TypeSQL.MySQL;
                    else if (typeID == 4)
                        items[i].sqlType = ArbSQLClass.TypeSQL.ClientSQL;
                    else
                        items[i].sqlType = ArbSQLClass.TypeSQL.SQLite2;
                    // index is the stored Number made zero-based, while displayNumber follows the
                    // list position. Numbers 1 and 4 give indexes 0 and 3 but display numbers 1
                    // and 2.
                    items[i].index = cursor.getInt("Number") - 1;
                    items[i].port = cursor.getInt("Port");
                    cursor.moveToNext();
                }
            } finally
            {
                if (cursor != null)
                    cursor.close();
            }
            // Recounts from the rows actually read. If reading throws part way, this line is
            // skipped and itemCount keeps the query's count, with null entries at the end.
            itemCount = i + 1;
        } catch (Exception ex)
        {
            ArbGlobal.addError("DB163", ex);
        }

        // This sits outside the try, so item clicks are wired even when loading failed.
        listView.setOnItemClickListener(new ItemClickDispatcher(this, 0));


        // A lone connection is selected automatically, overriding the stored index, before the
        // button state is computed.
        if (itemCount == 1)
            selectedPosition = 0;
        updateButtonState();
    }
}
