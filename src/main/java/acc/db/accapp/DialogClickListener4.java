/*
 * Reacts to a dialog button by its action code: some codes cancel the dialog, 9 sets
 * SettingsStore.isSkipped, 17 restarts the app, 18 may close everything, and the rest only return.
 */
package acc.db.accapp;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbDeveloper;

public final class DialogClickListener4 implements DialogInterface.OnClickListener {

    public final int action;

    public DialogClickListener4(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {

            case 0:
                dialog.cancel();
                return;

            // Codes 1 to 3 leave the switch with no action, the same as returning, since nothing
            // follows it.
            case 1:
            case 2:
            case 3:
                break;

            case 4:
                dialog.cancel();
                break;

            // Case 6, like 9, 11, 15, 17, 20 and 23, does its step and falls through to the bare
            // return of the labels below it, so those lower codes do nothing.
            case 6:
                dialog.cancel();
            case 5:
                return;

            case 7:
                dialog.cancel();
                return;

            case 9:
                SettingsStore.isSkipped = true;
            case 8:
                return;

            case 11:
                dialog.cancel();
            case 10:
                return;

            case 15:
                dialog.cancel();
            case 12:
            case 13:
            case 14:
                return;

            case 17:
                AppContext.mainActivity.restartApp();
            case 16:
                return;

            case 18:
                // When ArbDeveloper.isSql is set, this code does nothing.
                if (!ArbDeveloper.isSql) {
                    AppContext.mainActivity.closeAll();
                }
                return;

            case 20:
                dialog.cancel();
            case 19:
                return;

            case 23:
                dialog.cancel();
            case 21:
            case 22:
                return;

            case 24:
                dialog.cancel();
                return;

            case 25:
                dialog.cancel();
                return;

            case 26:
                dialog.cancel();
                return;

            // Unknown codes are ignored.
            default:
                return;

        }
    }
}
