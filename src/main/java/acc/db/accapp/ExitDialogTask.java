/*
 * Runs one of two steps for the RecyclingDatabase screen owned by a ProgressWaitThread. Mode 0
 * shows a non-cancelable confirmation dialog whose OK and Cancel buttons hand control to
 * DialogActionListener and DialogClickListener4. Every other mode finishes the operation: it logs
 * the SQL text in developer builds, may store the isLockFiscalYear option, closes the main
 * database, opens database management with a result message, and finishes the activity. It builds
 * and changes UI, so it must run on the main thread.
 */
package acc.db.accapp;

import android.app.AlertDialog;

import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

public final class ExitDialogTask implements Runnable {

    public final int mode;
    public final ProgressWaitThread owner;

    public ExitDialogTask(ProgressWaitThread owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        ProgressWaitThread thread = this.owner;
        switch (this.mode) {
            case 0:
                {
                    RecyclingDatabase activity = thread.activity;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getLang(R.string.msg_exit_confirm));
                    // Without cancel, back or an outside tap cannot dismiss the dialog, so the
                    // user has to pick one of the two buttons.
                    builder.setCancelable(false);
                    builder.setPositiveButton(activity.getLang(R.string.acc_ok), new DialogActionListener(activity, 10));
                    builder.setNegativeButton(activity.getLang(R.string.cancel), new DialogClickListener4(7));
                    builder.create().show();
                }
                break;
            default:
                try {
                    if (ArbDeveloper.isApp) {
                        ArbGlobal.addMes("RecyclingDatabase: Start------------------------------------------------------");
                        ArbGlobal.addMes(thread.activity.database.mesSQL);
                        ArbGlobal.addMes("RecyclingDatabase: End------------------------------------------------------");
                    }

                    // The lock option is written only when the activity is verified and its
                    // checkbox is ticked.
                    if ((thread.activity.isVerified) && (thread.activity.checkBox.isChecked())) {
                        String defaultGUID;
                        String option = "00000000-0000-0000-0000-000000000000";

                        defaultGUID = SettingsStore.cachedHostGUID;
                        SettingsStore.saveOption("isLockFiscalYear", Boolean.toString(true), option);
                    }

                    // The database is closed before database management opens and before the
                    // activity finishes. The message line is then built from the activity's
                    // isVerified value.
                    AppContext.mainActivity.closeDB();

                    AppMenuBase session = AppContext.mainActivity;
                    RecyclingDatabase activity = thread.activity;
                    session.showDatabaseManagement(false, RecyclingDatabase.buildMessageLine(activity, activity.isVerified));

                    thread.activity.finish();

                } catch (Exception e) {
                    // Any exception skips the remaining steps, including finish(), and is only
                    // logged.
                    ArbGlobal.addError("Acc1148", e);
                }
                break;
        }
    }
}
