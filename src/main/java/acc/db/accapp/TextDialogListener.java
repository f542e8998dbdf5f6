package acc.db.accapp;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbInternet;

/**
 * Buttons of the text question of the main menu: 0 shares the text, 1 closes the question.
 */
public final class TextDialogListener implements DialogInterface.OnClickListener {

    public final String text;
    public final int mode;

    public TextDialogListener(String text, int mode) {
        this.text = text;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the mode given at construction decides; which button was pressed is never looked
        // at, and every mode other than 0 cancels.
        if (mode == 0)
            ArbInternet.shareText(AppContext.mainActivity, "Share", text);
        else
            dialog.cancel();
    }
}
