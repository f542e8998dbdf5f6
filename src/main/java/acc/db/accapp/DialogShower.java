/*
 * Builds and shows a message dialog with a title, a message, a close button and a settings button,
 * and is meant to run as a Runnable on the UI thread. Building and showing sit in separate try
 * blocks. A failure while building logs and returns before show is reached, while a failure while
 * showing is only logged.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import acc.db.tasks.DialogDismissListener;

import arb.mhm.arbstandard.ArbGlobal;

public final class DialogShower implements Runnable {

    public final ActivationHelper owner;
    public final BaseActivity2 activity;
    /**
     * When false, the settings button is hidden. Either way, touching outside the dialog never
     * cancels it.
     */
    public final boolean cancelable;
    public final String title;
    public final String message;


    public DialogShower(ActivationHelper owner,BaseActivity2 activity,boolean cancelable,String title,String message) {
         this.owner=owner;
        this.activity = activity;
        this.cancelable = cancelable;
        this.title = title;
        this.message=message;
    }

    @Override
    public final void run() {
        AlignedDialog dialog;
        View settingsButton;
        try {
            dialog = new AlignedDialog(activity, R.layout.dialog_shower_dialog, 0);
            dialog.setTitleText(title);
            ((TextView) dialog.findViewById(R.id.dialog_message_text)).setText(message);
            ((Button) dialog.findViewById(R.id.dialog_close_button)).setOnClickListener(new DialogDismissListener(dialog, 2));
            settingsButton = (Button) dialog.findViewById(R.id.settings_button);
            // ActionClickListener2 gets the same title, message and dialog that this dialog shows.
            settingsButton.setOnClickListener(new ActionClickListener2(activity, title, message, dialog));
        } catch (Exception e) {
            ArbGlobal.addError("DB183", e);
            return;
        }
        try {
            if (!cancelable) {
                settingsButton.setVisibility(View.GONE);
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            ArbGlobal.addError("DB183", e);
        }
    }
}
