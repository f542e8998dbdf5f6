/*
 * Applies a string to a search box on the UI thread: type 0 sets its text, type 1 opens its search
 * dialog with it, and any other type sets it as the box's GUID.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class UiActionRunnable implements Runnable
{
    public final int actionType;
    public final DbSearchEditText target;
    public final String text;

    public UiActionRunnable (DbSearchEditText nextSearchBox, String text, int type)
    {
        this.actionType = type;
        this.target = nextSearchBox;
        this.text = text;
    }

    @Override
    public final void run ()
    {
        switch (actionType)
        {
            case 0:
                final DbSearchEditText tempBox = target;

                tempBox.setText(text);
                break;
            case 1:
                target.openSearchDialog(text, "", false, true);
                break;

            default:
                try
                {
                    // Only this branch catches errors, logging a failed setGUID under Acc458.
                    target.setGUID(text);
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Acc458", ex);
                }
                break;
        }
    }
}
