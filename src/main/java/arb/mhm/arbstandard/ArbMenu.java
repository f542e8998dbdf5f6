/*
 * Builds a menu of (id, text) rows and shows it either as a PopupMenu anchored to a view or as a
 * list inside a title-less Dialog. execute stores the activity and anchor view, then startSetting
 * clears the row counter, lets startMenu fill rows through addRow, turns the counter into a count
 * and calls showChapter to pick the display. Both display paths read the same rows array and
 * rowCount, and route taps back through clickMenu. The adapter asks checkSelect, getIcon, isBigRow
 * and setSizeTextView for per-row details; all of these return neutral values here and can be
 * overridden.
 */
package arb.mhm.arbstandard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbCompatActivity;

@SuppressWarnings("unused")
public class ArbMenu
{
    /**
     * Anchor for the popup; when it is null the dialog list is used even if isListMenu is true.
     */
    public View view;
    public ArbCompatActivity act;
    public class RowMenu
    {
        public int ID;
        public String Text;

        public RowMenu(int id, String txt)
        {
            ID = id;
            Text = txt;
        }
    }

    /**
     * Chooses the popup path, but only together with a non-null view.
     */
    public boolean isListMenu = true;

    /**
     * Fixed capacity of 100 rows; adding more than 100 rows in one startMenu throws
     * ArrayIndexOutOfBoundsException from addRow.
     */
    private RowMenu[] rows = new RowMenu[100];
    /**
     * Holds the index of the last added row while startMenu runs and the number of rows
     * afterwards; for example three addRow calls move it -1, 0, 1, 2, and startSetting then raises
     * it to 3.
     */
    public int rowCount = -1;
    /**
     * Index of the row drawn in bold by the dialog adapter; -1 marks none.
     */
    public int rowSelect = -1;

    /**
     * Returning 1 for an index shows the check image on that dialog row; any other value falls
     * through to getIcon.
     */
    public int checkSelect(int index)
    {
        return -1;
    }

    public boolean isBigRow()
    {
        return false;
    }

    /**
     * The activity must be set before startMenu runs because addRow(int,int) resolves strings
     * through it.
     */
    public void execute(ArbCompatActivity Activity, View V)
    {
        act = Activity;
        view = V;
        startSetting();
    }

    /**
     * Resetting to -1 first lets repeated calls rebuild the menu from scratch instead of appending
     * to the previous rows.
     */
    public void startSetting()
    {
        rowCount = -1;
        startMenu();
        // Converts the last index into a count, so an empty startMenu yields 0 rows.
        rowCount++;
        showChapter();
    }

    public void startMenu()
    {
    }

    public void clickMenu(int idMenu)
    {
    }

    /**
     * Called right after clickMenu(int) on the dialog path only; the popup path calls just the
     * one-argument form.
     */
    public void clickMenu(int idMenu, String txt)
    {
    }

    public String menu = "Menu";

    public void addRow(int id, int idText)
    {
        addRow(id, act.getString(idText));
    }

    public void addRow(int id, String txt)
    {
        rowCount++;
        // Pre-increment puts the first row at index 0.
        rows[rowCount] = new RowMenu(id, txt);
    }

    /**
     * Returns true on every path, whether the popup or the dialog was shown or an exception was
     * logged.
     */
    private boolean showChapter()
    {
        try
        {
            if(isListMenu && view != null)
            {
                showMenuList(view);
                return true;
            }

            // Marks the dialog as open; the dismiss listener sets it back to true.
            isClose = false;

            final Dialog dialog = new Dialog(act);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.arb_list_menu);
            dialog.setTitle(menu);
            dialog.setCanceledOnTouchOutside(true);

            AdapterMenu AMenu = new AdapterMenu();

            ListView listMenu = (ListView) dialog.findViewById(R.id.listMenu);
            listMenu.setAdapter(AMenu);
            listMenu.setClickable(true);
            listMenu.setCacheColorHint(0);

            listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Adapter positions match rows indices, since getCount returns rowCount.
                    if(rows[position] != null)
                    {
                        try
                        {
                            clickMenu(rows[position].ID);
                            clickMenu(rows[position].ID, rows[position].Text);
                            // Dismiss happens only after both click handlers return; an exception
                            // from either keeps the dialog open and is logged.
                            dialog.dismiss();
                        }
                        catch(Exception e)
                        {
                            ArbGlobal.addError("ArbStandard006", e);
                        }
                    }
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    isClose = true;
                }
            });

            dialog.show();
        }
        catch(Exception e)
        {
            ArbGlobal.addError("ArbStandard006", e);
        }

        return true;
    }

    private void showMenuList(View v)
    {
        PopupMenu popupMenu = new PopupMenu(act, v);

        // Each row i becomes an item whose group id carries the row ID and whose item id is i + 1,
        // so the click handler recovers the row ID from the group id.
        for(int i = 0; i < rowCount; i++)
            popupMenu.getMenu().add(rows[i].ID, (i + 1), 0, rows[i].Text);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                try
                {
                    // The group id is the RowMenu ID set when the item was added.
                    int s = item.getGroupId();
                    clickMenu(s);
                    return true;
                }
                catch(Exception ex)
                {
                    ArbGlobal.addError("ArbStandard006", ex);
                }
                // Reached only when clickMenu threw, leaving the click unconsumed.
                return false;
            }
        });

        popupMenu.show();
    }

    /**
     * Returns a drawable resource id for the row's image, or -1 to hide the image.
     */
    public int getIcon(int index)
    {
        return -1;
    }

    /**
     * True while no dialog from this menu is showing.
     */
    public boolean isClose = true;

    /**
     * Called once for each newly inflated row view, not for recycled ones.
     */
    @SuppressWarnings("ALL")
    public void setSizeTextView(TextView textView)
    {
    }

    public class AdapterMenu extends ArbBaseAdapter
    {
        public class WordView
        {
            TextView textName;
            ImageView imageSelect;

            private WordView()
            {
            }
        }

        /**
         * The same count bounds the popup loop.
         */
        public int getCount()
        {
            return rowCount;
        }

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
            View view = convertView;
            try
            {
                LayoutInflater layoutInflater = act.getLayoutInflater();
                WordView wordView = null;

                // A new row view and its holder are created only when there is no recycled view;
                // otherwise the holder stored as the tag is reused.
                if(view == null)
                {
                    wordView = new WordView();
                    // isBigRow picks the taller row layout.
                    view = layoutInflater.inflate(isBigRow() ? R.layout.arb_box_menu_big : R.layout.arb_box_menu, null);
                    wordView.textName = (TextView) view.findViewById(R.id.textName);
                    wordView.imageSelect = (ImageView) view.findViewById(R.id.imageSelect);

                    setSizeTextView(wordView.textName);
                    view.setTag(wordView);
                }

                wordView = (WordView) view.getTag();

                if(rows[position] != null)
                {
                    // Bold is applied only at the selected position.
                    if(rowSelect == position)
                        wordView.textName.setTypeface(Typeface.create(wordView.textName.getTypeface(), Typeface.BOLD));

                    wordView.textName.setText(rows[position].Text);

                    // The check image takes precedence over any icon from getIcon.
                    if(checkSelect(position) == 1)
                        wordView.imageSelect.setVisibility(View.VISIBLE);
                    else
                    {
                        int ic = getIcon(position);
                        if(ic == -1)
                            wordView.imageSelect.setVisibility(View.INVISIBLE);
                        else
                        {
                            wordView.imageSelect.setImageResource(ic);
                            wordView.imageSelect.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else
                    wordView.textName.setText("");
            }
            catch(Exception e)
            {
                ArbGlobal.addError("ArbStandard006", e);
            }

            // Runs after every row, including when building that row threw.
            refreshSystem(act);

            return view;
        }
    }
}
