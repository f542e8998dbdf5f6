package acc.db.accapp;

import android.content.DialogInterface;
import android.view.View;

import arb.mhm.arbstandard.ArbInternet;

/**
 * Buttons of the version warning dialog; mode 0 is the update button, any other mode closes the
 * app.
 */
public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final VersionWarningRunnable owner;
    public UpdateDialogClickListener(VersionWarningRunnable versionWarningRunnable, int i) {
        this.mode = i;
        this.owner = versionWarningRunnable;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                // In a build installed outside the store (isSuperUser) the loading view is shown and a manual update check runs;
                // otherwise the rating page opens and the app closes.
                if (AccountUtils.isSuperUser) {
                    this.owner.activity.findViewById(R.id.appq_loading_ll).setVisibility(View.VISIBLE);
                    this.owner.activity.findViewById(R.id.frame_app).setVisibility(View.GONE);
                    this.owner.activity.checkUpdate(UpdateSource.Manual);
                    return;
                }
                ArbInternet.reatingApp(this.owner.activity);
                this.owner.activity.closeAll();
                return;
            default:
                this.owner.activity.closeAll();
                return;
        }
    }
}
