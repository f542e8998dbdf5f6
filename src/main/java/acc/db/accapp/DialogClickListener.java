/*
 * Reacts to a dialog button for a BillActivity, ignoring which button was pressed. Mode 0 shows
 * the alert3 message and starts an AsyncTaskRunner with code 3. Any other mode prepares print
 * options titled with the bill_margins text and subtitled with the customer name.
 */
package acc.db.accapp;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final BillActivity owner;

    public DialogClickListener(BillActivity activity, int i) {
        this.mode = i;
        this.owner = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: {
                BillActivity activity = this.owner;
                activity.showDialogMessage(null, R.string.alert3, false);
                (new AsyncTaskRunner(this, 3)).start();
                break;
            }
            default: {
                String theName = AppContext.userGuid;
                BillActivity activity = this.owner;
                PrintOptions printParams = new PrintOptions(0);
                printParams.title = activity.getLang(R.string.bill_margins);
                printParams.subtitle = activity.customersEdit.getName();
                // A JobRunnable is posted to the UI thread only when the current bill GUID differs
                // from the all-zero GUID; otherwise the prepared options are discarded.
                if (!activity.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    String theGuid = activity.currentGuid;
                    Runnable t = new JobRunnable(activity, theGuid, theName, printParams);
                    activity.runOnUiThread(t);
                }
            }
        }
    }
}
