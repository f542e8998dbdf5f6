/*
 * Runs one movement update for the activation screen on a worker thread, serialised through the
 * activity's isBusy flag. It waits for the flag to clear, sets it, and signals the UI through an
 * ActionRunnable with false. It then calls LicenseManager.updateMovement with the stored key,
 * GUID, name, notes and agent. Finally it clears the flag and signals again with true.
 */
package activation;

import acc.db.accapp.AppContext;

import acc.db.accapp.ActionRunnable;
import acc.db.accapp.R;
import acc.db.acclva.ActivationActivity;

import arb.mhm.arbstandard.ArbGlobal;

public final class ActivationUpdateThread extends Thread {
    public final String key;
    public final String guid;
    public final String name;
    public final String notes;
    public final String agent;
    public final boolean showDialog;
    public final ActivationActivity activity;
    public final int mode;

    public ActivationUpdateThread(ActivationActivity activity, int mode, String key, String guid, String name, String notes, String agent, boolean showDialog) {
        this.activity = activity;
        this.mode = mode;
        this.key = key;
        this.guid = guid;
        this.name = name;
        this.notes = notes;
        this.agent = agent;
        this.showDialog = showDialog;
    }

    @Override
    public final void run() {
        boolean showDialog = this.showDialog;
        ActivationActivity activity = this.activity;
        // wait until no other update is running
        while (true) {
            // Polls with ArbGlobal.sleepThread(1) between checks until isBusy is false.
            if (!activity.isBusy) {
                break;
            }
            ArbGlobal.sleepThread(1);
        }
        activity.isBusy = true;
        try {
            activity.runOnUiThread(new ActionRunnable(false, 13, this.activity));
            AppContext.licenseManager.updateMovement(this.activity, this.mode, this.key, this.guid, this.name, this.notes, this.agent);
        } catch (Exception e2) {
            ArbGlobal.addError("Acc1130", e2);
        } finally {
            // Clearing the flag in finally keeps a failed update from blocking later ones.
            activity.isBusy = false;
            activity.runOnUiThread(new ActionRunnable(true, 13, this.activity));

            // Because this runs in finally, showDialog closes the progress dialog and shows the
            // success message even when updateMovement threw.
            if (showDialog) {
                try {
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    activity.showMesDialog(R.string.confirmed_success);
                } catch (Exception e3) {
                    ArbGlobal.addError("Acc1130", e3);
                }
            }
        }
    }
}
