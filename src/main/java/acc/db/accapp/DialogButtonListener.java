/*
 * Handles a dialog button press according to the action number given at construction. Action 3
 * closes all printers through AppContext.printerManager. Actions 5, 6, 11, 13 and 14, and any
 * value not listed in the switch, cancel the dialog.
 */
package acc.db.accapp;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int action;

    public DialogButtonListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Actions 0 to 2, 4, 7 to 10 and 12 do nothing here.
        switch (action) {
            case 0:
            case 1:
            case 2: {
                break;
            }
            case 7:
            case 8:
            case 9:
            case 10: {
                break;
            }
            case 11: {
                dialogInterface.cancel();
                break;
            }
            case 5: {
                dialogInterface.cancel();
                break;
            }
            case 4: {
                break;
            }
            case 3: {
                AppContext.printerManager.closeAll();
                break;
            }
            case 6: {
                dialogInterface.cancel();
                break;
            }
            case 13: {
                dialogInterface.cancel();
                break;
            }
            case 12: {
                break;
            }
            case 14: {
                dialogInterface.cancel();
                break;
            }
            default: {
                dialogInterface.cancel();
                break;
            }
        }
    }
}
