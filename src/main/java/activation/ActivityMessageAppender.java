/*
 * Appends a translated message as a new line to the activity's status text and records the raw
 * message with ArbGlobal.addMes. Mode 0 does only that. Any other mode also calls showMes before
 * the append and showMesDialog after it. It touches views, so it must run on the UI thread.
 */
package activation;

import acc.db.acclva.ActivationActivity;

import arb.mhm.arbstandard.ArbGlobal;

public final class ActivityMessageAppender implements Runnable {
    public final ActivationActivity activity;
    public final String message;
    public final int mode;

    public ActivityMessageAppender(ActivationActivity activity, String message, int mode) {
        this.activity = activity;
        this.message = message;
        this.mode = mode;
    }

    @Override
    public final void run() {
        ActivationActivity activity = this.activity;
        String message = this.message;
        switch (this.mode) {
            case 0:
                try {
                    // The screen shows getLang(message), while the log keeps the untranslated
                    // message.
                    activity.statusText.setText(activity.statusText.getText().toString() + '\n' + activity.getLang(message));
                    ArbGlobal.addMes(message);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc866", e);
                }
                break;
            default:
                try {
                    activity.showMes(message);
                    activity.statusText.setText(activity.statusText.getText().toString() + '\n' + activity.getLang(message));
                    ArbGlobal.addMes(message);
                    activity.showMesDialog(message);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc866", e);
                }
                break;
        }
    }
}
