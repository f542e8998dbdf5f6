/*
 * Shows a dialog that says the license has expired and, when AppContext.versionLessThanServer is
 * set, adds the server and application versions. Its update button hands mode 0 to
 * UpdateDialogClickListener, which either starts a manual update check or opens the rating page
 * and closes the app. Its rate button hands mode 1, which closes the app through closeAll. Any
 * failure while building the dialog is logged.
 */
package acc.db.accapp;

import android.app.AlertDialog;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

public final class VersionWarningRunnable implements Runnable {

    public final AppMenuBase activity;

    public VersionWarningRunnable(AppMenuBase user) {
        this.activity = user;
    }

    @Override
    public void run() {
        LangBaseActivity activity = this.activity;
        try {
            String message = activity.getLang(R.string.arb_license_expired);
            if (AppContext.versionLessThanServer) {
                message = message + "\n" + activity.getLang(R.string.arb_mes_version_less_server_cannot_login);
                message = message + "\n" + activity.getLang(R.string.arb_server_version) + ": " + AppContext.serverVersion;
                message = message + "\n" + activity.getLang(R.string.arb_application_version) + ": " + ArbGlobal.getVersionCode(activity);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);
            // Because the dialog cannot be cancelled, the user can leave it only through one of
            // the two buttons.
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getLang(R.string.arb_update), new UpdateDialogClickListener(this, 0));
            builder.setNegativeButton(activity.getLang(R.string.arb_rate), new UpdateDialogClickListener(this, 1));
            builder.create().show();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1008", e);
        }
    }
}
