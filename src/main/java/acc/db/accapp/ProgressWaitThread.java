package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbConst;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The work of the year-end screen behind its wait dialog: mode 0 carries the balances over into a
 * new database (RecyclingDatabase.resetDatabase), any other mode rebuilds the database as a copy
 * of every table (RecyclingDatabase.exportDatabase). The dialog closes when the work ends.
 */
public final class ProgressWaitThread extends Thread {

    public final RecyclingDatabase activity;
    public final ProgressDialog dialog;
    public final int mode;

    public ProgressWaitThread(RecyclingDatabase activity, ProgressDialog dialog, int mode) {
        this.activity = activity;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Runs off the UI thread. Results reach the screen only through runOnUiThread.
        switch (mode) {
            case 0:
                try {
                    Thread.sleep(1000);
                    // Negative stock stops the carry-over before any new database is registered;
                    // the user is asked whether input bills should bring it back to zero.
                    if (RecyclingDatabase.checkNegativeStock(activity)) {
                        // isVerified is set only when resetDatabase succeeds.
                        if (RecyclingDatabase.resetDatabase(activity)) {
                            activity.isVerified = true;
                            activity.runOnUiThread(new ExitDialogTask(this, 1));
                        }
                    } else {
                        activity.runOnUiThread(new ExitDialogTask(this, 0));
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc351", e);
                } finally {
                    // The dialog is cancelled on success, refusal and failure alike, so the wait
                    // dialog never stays open.
                    dialog.cancel();
                }
                break;
            default:
                try {
                    // The rebuild logs two lines for every table, so the message buffer is enlarged.
                    ArbConst.maxMessage = 500000;
                    // The raised limit is global and is not restored after the rebuild. UiRunnable
                    // 13 runs only on success; a failure only closes the dialog.
                    if (RecyclingDatabase.exportDatabase(activity))
                        activity.runOnUiThread(new UiRunnable(this, 13));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc351", e);
                } finally {
                    dialog.cancel();
                }
                break;
        }
    }
}
