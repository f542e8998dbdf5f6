/*
 * Pop-up menu listing the non-null entries of items. Choosing the entry whose first value is
 * "sync" runs a sync inside the activity; any other entry is handed to the main activity's
 * clickPart. start must set the activity before a choice arrives.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

public final class DbSyncMenu extends ArbMenu
{
    public DbSyncMenu()
    {

    }

    public BaseActivity2 activity;
    public void start(BaseActivity2 activity , View anchor)
    {
        this.activity = activity;
        execute(activity , anchor);
    }

    public TextPair[] items;

    @Override
    public void setSizeTextView(TextView view)
    {
        AppContext.applyTextSize(view);
    }

    @Override
    public void startMenu()
    {
        try
        {
            menu = AppContext.getLang(R.string.file_menu);

            // Null slots are skipped, but each row keeps its array index as its id, which
            // clickMenu uses to index items again.
            for (int X = 0; X < items.length; X++)
                if (items[X] != null)
                    addRow(X , items[X].second);


        }
        catch (Exception e)
        {
            ArbGlobal.addError("DB383", e);
        }
    }

    @Override
    public void clickMenu(int position)
    {
        try
        {
            TextPair TP = items[position];
            if (TP.first.equals("sync"))
                AppContext.mainActivity.syncInActivity(activity);
            else
                AppContext.mainActivity.clickPart(TP);
        }
        catch (Exception e)
        {
            ArbGlobal.addError("DB384", e);
        }
    }


}
