/*
 * List adapter showing server endpoints taken from two ClientSQL arrays. The constructor flattens
 * the non-null entries of both arrays, first array first, into items and numbers them from 1.
 * getView fills a three-column row from each entry and colors it by selection and position.
 * selectedPosition is public and starts at -1, so no row is highlighted until a caller sets it and
 * refreshes the list.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class ServerListAdapter extends BaseAdapter
{
    /**
     * Equals items.length once construction succeeds. It stays 0 if the constructor fails before
     * it is assigned, so the list then shows nothing.
     */
    public       int         count         = 0;
    public       int         defaultColor  =0;
    public       int         selectedPosition =-1;
    public       int         selectedColor =-1;
    public       EntityKey[] items;

    public ServerListAdapter(ArbSQLClass.ClientSQL[] cl1, ArbSQLClass.ClientSQL[] cl2)
    {
        try
        {
            // The first pass only counts, so items can be allocated at the exact size; either
            // array may be null.
            int x;
            int c = 0;
            if (cl1 != null)
                for (x = 0; x < cl1.length; x++)
                    if (cl1[x] != null)
                            c++;
            if (cl2 != null)
                for (x = 0; x < cl2.length; x++)
                    if (cl2[x] != null)
                            c++;

            selectedPosition = -1;
            defaultColor = AppContext.mainActivity.getResources().getColor(R.color.editTextBackPassive);            
            selectedColor = AppContext.mainActivity.getResources().getColor(R.color.list_selected);            

            count = c;
            items = new EntityKey[count];

            // Starts at -1 because it is incremented before use, giving indices 0, 1, 2 and so on.
            // For example, cl1 = {A, null, B} and cl2 = {C} give count 3 and types 1, 2, 3 for A,
            // B, C.
            c = -1;
            if (cl1 != null)
                for (x = 0; x < cl1.length; x++)
                    if (cl1[x] != null)
                        {
                            c++;
                            items[c] = new EntityKey(2);

                            items[c].type = c + 1;
                            items[c].text = cl1[x].ip;
                            items[c].extra = Integer.toString(cl1[x].port);
                            }
            if (cl2 != null)
                for (x = 0; x < cl2.length; x++)
                    if (cl2[x] != null)
                        {
                            c++;
                            items[c] = new EntityKey(2);

                            items[c].type = c + 1;
                            items[c].text = cl2[x].ip;
                            items[c].extra = Integer.toString(cl2[x].port);
                            }
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc601", e);
        }
    }

    public int getCount()
    {
        return count;
    }

    /**
     * Returns the position itself, not the entry at that position.
     */
    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        LabelTriple holder;
        EntityKey EN;
        try
        {
            LayoutInflater inflater = AppContext.mainActivity.getLayoutInflater();

            // A recycled row already carries its LabelTriple in the tag, so the views are looked
            // up and sized only when a row is first inflated.
            if (convertView == null)
                {
                    holder = new LabelTriple();
                    v = inflater.inflate(R.layout.server_dialog_row , null);

                    // The first view shows the entry's sequence number, the second its IP and the
                    // third its port.
                    holder.first = (TextView) v.findViewById(R.id.textViewIP);

                    holder.second = (TextView) v.findViewById(R.id.textViewPort);
                    holder.third = (TextView) v.findViewById(R.id.textViewType);

                    AppContext.applyTextSize(holder.first);
                    AppContext.applyTextSize(holder.second);
                    AppContext.applyTextSize(holder.third);

                    v.setTag(holder);
                    }
            else
                {
                    /* Get holder from tag */
                    v = convertView;
                    holder = (LabelTriple) v.getTag();
                    }
            //  تعبئة العناصر
            EN = items[position];
            // A null entry, possible when the constructor failed midway, is shown as an empty row.
            if (EN != null)
                {
                    holder.first.setText(Integer.toString(EN.type));
                    holder.second.setText(EN.text);                    
                    holder.third.setText(EN.extra);
                    }
            else
                {
                    holder.first.setText("");
                    holder.second.setText("");                    
                    holder.third.setText("");
                    }
            int col;
            // Selection wins over striping; otherwise even positions are white and odd ones use
            // defaultColor. For example, with selectedPosition 3, rows 0 and 2 are white, row 1
            // uses the default color and row 3 the selected color.
            if (selectedPosition == position)
                {
                    col = selectedColor;
                    holder.first.setBackgroundColor(col);
                    holder.second.setBackgroundColor(col);                    
                    holder.third.setBackgroundColor(col);
                    }
            else if (position % 2 == 0)
                {
                    holder.first.setBackgroundColor(Color.WHITE);
                    holder.second.setBackgroundColor(Color.WHITE);                    
                    holder.third.setBackgroundColor(Color.WHITE);
                    }
            else
                {
                    col = defaultColor;
                    holder.first.setBackgroundColor(col);
                    holder.second.setBackgroundColor(col);                    
                    holder.third.setBackgroundColor(col);
                    }
            // Text color is set to black on every call, whatever the background.
            holder.first.setTextColor(Color.BLACK);
            holder.second.setTextColor(Color.BLACK);            
            holder.third.setTextColor(Color.BLACK);
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc324", e);
        }
        return v;
    }
}
