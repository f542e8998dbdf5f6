/*
 * Either closes the given activity or starts a FavLoader for the clicked view, as chosen by
 * actionType.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class BackOrRunClickListener implements android.view.View.OnClickListener
{
    public final int actionType;
    public final BaseActivity2 activity;

    public BackOrRunClickListener(BaseActivity2 activity, int actionType)
    {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        switch (actionType)
        {
            case 0:
                try {
                    activity.finish();
                } catch (Exception e) {
                    ArbGlobal.addError("DB239", e);
                }
                return;

            default:
                // Any non-zero actionType ends up here, and the loader is given this listener and
                // the clicked view.
                FavLoader favLoader = new FavLoader(this, view);
                favLoader.start();
        }
    }
}
