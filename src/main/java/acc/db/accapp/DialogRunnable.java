/*
 * Each of the two steps runs in its own try block, so an error while disabling the view is logged
 * under DB202 and the dialog step still runs.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

// Disables the view and, if requested, replaces the host's progress dialog with a new one
public final class DialogRunnable implements Runnable {

    public final BaseActivity host;
    public final View view;
    public final boolean showDialog;
    public final int messageResId;

    public DialogRunnable(BaseActivity host, View view, boolean showDialog, int messageResId) {
        this.host = host;
        this.view = view;
        this.showDialog = showDialog;
        this.messageResId = messageResId;
    }

    @Override
    public void run() {
        try {
            if (view != null) {
                view.setEnabled(false);
            }
        } catch (Exception eex) {
            ArbGlobal.addError("DB202", eex);
        }
        try {
            if (showDialog) {
                Dialog dialog = host.progressDialog;
                // A dialog still on screen is dismissed before the field is overwritten, since
                // afterwards nothing would reference it to close it.
                if (dialog != null && dialog.isShowing()) {
                    host.progressDialog.dismiss();
                }
            }
            if (showDialog) {
                // The dialog has an empty title, its message comes from AppContext.getLang, and
                // true makes it indeterminate.
                this.host.progressDialog = ProgressDialog.show(this.host, "", AppContext.getLang(messageResId), true);
            }
        } catch (Exception eex) {
            ArbGlobal.addError("DB202", eex);
        }
    }
}
