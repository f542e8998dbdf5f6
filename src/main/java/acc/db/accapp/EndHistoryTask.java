/*
 * Runnable whose work depends on the type given at construction. Type 0 asks the user about the
 * failed server connection, but only while SettingsStore.isAppOffline is true. Any other type
 * calls setEndHistory on the activity. Errors in either branch are logged, not thrown.
 */
package acc.db.accapp;

import android.app.AlertDialog;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Shows the offline connection dialog (type 0) or ends the history of the activity.
 */
public final class EndHistoryTask implements Runnable
{
    public final int           type;
    public final BaseActivity2 activity;

    public EndHistoryTask(BaseActivity2 activity , int type)
    {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void run()
    {
        switch (type)
        {
            case 0:
            {
                BaseActivity2 activity = this.activity;
                // When the flag is false, type 0 does nothing at all.
                if(SettingsStore.isAppOffline)
                    try
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(AppContext.getLang(R.string.the_connection_to_the_server_was_unsuccessful));

                        // The dialog cannot be dismissed with back or an outside touch, so the
                        // user must pick Yes (listener 9) or No (listener 10).
                        builder.setCancelable(false);
                        builder.setPositiveButton(AppContext.getLang(R.string.Yes) , new DialogClickListener4(9));

                        builder.setNeutralButton(AppContext.getLang(R.string.No) , new DialogClickListener4(10));

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    catch (Exception e)
                    {
                        ArbGlobal.addError("DB433" ,e);
                    }
                break;
            }
            default:
                try
                {
                    BaseActivity2 activity = this.activity;
                    activity.setEndHistory();
                }
                catch (Exception e)
                {
                    ArbGlobal.addError("Acc458" ,e);
                }
                break;
        }
    }
}
