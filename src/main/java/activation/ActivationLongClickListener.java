/*
 * Handles long presses on the activation screen. Mode 0 reveals the agent spinner row, but only
 * when the license manager reports the install as activated. Any other mode shares the current
 * status text through ArbInternet.shareText.
 */
package activation;

import acc.db.accapp.AppContext;

import acc.db.accapp.R;
import acc.db.acclva.ActivationActivity;

import android.view.View;

import arb.mhm.arbstandard.ArbInternet;

public final class ActivationLongClickListener implements View.OnLongClickListener {
    public final ActivationActivity activity;
    public final int mode;

    public ActivationLongClickListener(ActivationActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final boolean onLongClick(View view) {
        ActivationActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                if (AppContext.licenseManager.activated) {
                    activity.findViewById(R.id.LinearLayout_spinner_agent).setVisibility(View.VISIBLE);
                }
                break;
            default:
                ArbInternet.shareText(activity, "", activity.statusText.getText().toString());
                break;
        }
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }
}
