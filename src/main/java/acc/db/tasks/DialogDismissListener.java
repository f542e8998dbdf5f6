/*
 * Closes a dialog when one of its views is clicked, with the integer action choosing any extra
 * work first. Actions 1, 8 and 10 use cancel, which on Android also fires the dialog's cancel
 * listener, and the rest use dismiss. Action 7 first refreshes the server on the main activity,
 * and action 12 first closes all printers and creates an ActivationHelper.
 */
package acc.db.tasks;

import acc.db.accapp.AlignedDialog;
import acc.db.accapp.AppContext;
import acc.db.accapp.ActivationHelper;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class DialogDismissListener implements View.OnClickListener{
    /**
     * Values that onClick does not list go to the default branch, which dismisses like action 0.
     */
    public final int action;

    public final AlignedDialog dialog;

    public DialogDismissListener(final AlignedDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                // Actions 0, 5 and 9 and the default branch log a failed dismiss as Acc754 instead
                // of throwing.
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc754", ex);
                }
                break;
            case 1:
                dialog.cancel();
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                dialog.dismiss();
                break;
            case 4:
                dialog.dismiss();
                break;
            case 5:
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc754", ex);
                }
                break;
            case 6:
                dialog.dismiss();
                break;

            case 7:
                // If the refresh throws, nothing here catches it, so the dialog is not dismissed.
                AppContext.mainActivity.refreshServer();

                dialog.dismiss();
                break;
            case 8:
                dialog.cancel();
                break;
            case 9:
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc754", ex);
                }
                break;
            case 10:
                dialog.cancel();
                break;
            case 11:
                dialog.dismiss();
                break;
            case 12:
                try {
                    // Printers are closed only when a manager exists; an exception in this block
                    // is logged as Acc750 and the dialog is still dismissed after it.
                    if (AppContext.printerManager != null)
                        AppContext.printerManager.closeAll();
                    new ActivationHelper();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc750", ex);
                }
                dialog.dismiss();
                break;
            default:
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc754", ex);
                }
        }
    }
}
