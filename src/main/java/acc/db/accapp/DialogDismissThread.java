/*
 * Closes a progress dialog from a background thread, choosing the work by action: 0 cancels at
 * once, 1 waits a second and repairs the database through DatabaseRepair before cancelling, and
 * any other value sleeps briefly and then cancels.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class DialogDismissThread extends Thread {
    public final ProgressDialog dialog;
    public final int action;

    public DialogDismissThread(ProgressDialog dialog, int action) {
        super();

        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (action){
            case 0:
                try {
                    dialog.cancel();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc479", ex);
                }
                break;

            case 1:
                try {
                    Thread.sleep(1000);
                    DatabaseRepair dbRep = new DatabaseRepair(AppContext.getDb());
                    dbRep.repairDatabase(false);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc624", ex);
                } finally {
                    // Cancelled in finally so the dialog closes even when the repair throws.
                    dialog.cancel();
                }
                break;

            default:
                try {
                    Thread.sleep(1);
                    dialog.cancel();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc479", ex);
                }
                break;
        }
    }
}
