/*
 * Handles clicks on a report screen, with the mode set at construction choosing the action. Mode 0
 * opens a ScreenMenu popup anchored at the tapped view. Mode 1 disables the view and starts an
 * ActionThread. Mode 2 asks for confirmation before an update. Any higher mode runs the background
 * save shown below. Failures in modes 0 and 2 are logged under their own error codes.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class ActionClickListener4 implements View.OnClickListener {
    public final int mode;
    public final ReportBaseActivity host;

    public ActionClickListener4(ReportBaseActivity activity, int mode) {
        this.mode = mode;
        this.host = activity;
    }

    @Override
    public final void onClick(View v) {
        ReportBaseActivity activity = this.host;
        if (mode == 0) {
            try {
                new ScreenMenu(2).showForReport(activity, v);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc955", ex);
            }
        } else switch (mode) {
            case 1:
                // The view is disabled before the thread starts so that repeated taps cannot start
                // a second ActionThread while one runs; the view itself is passed to the thread.
                v.setEnabled(false);
                Thread t = new ActionThread(activity, false, v, 1);
                t.start();
                break;
            case 2:
                LangBaseActivity act = activity;
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(act);
                    builder.setMessage(act.getLang(R.string.confirm_update));
                    // With cancelable off, the dialog can only be closed with one of its two
                    // buttons.
                    builder.setCancelable(false);
                    // Confirming routes back through DialogActionListener, which gets this
                    // listener and code 3; declining goes to DialogClickListener4 with code 26.
                    builder.setPositiveButton(act.getLang(R.string.ok_btn),
                            new DialogActionListener(this, 3));
                    builder.setNegativeButton(act.getLang(R.string.no_btn),
                            new DialogClickListener4(26));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc713", ex);
                }
                break;
            default:
                try {
                    // Any mode above 2 saves the report's current filter values under its prefix in
                    // the background and then shows a sent message.
                    AccountSelection.startBackgroundJob(activity, R.id.clockLayout,
                            activity.prefix, true, false);
                    activity.showMes(R.string.action_send);
                } catch (Exception ex) {

                }
                break;
        }
    }
}
