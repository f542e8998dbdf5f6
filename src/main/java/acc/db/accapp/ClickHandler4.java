/*
 * Routes a click on one of the item preview dialog's buttons to an action chosen by the type fixed
 * at construction. Type 0 closes the dialog, type 1 starts a billing thread with the dialog's
 * callback, and type 2 or any other value starts loading with false or true. Each action logs its
 * own exception, so a failure never escapes onClick.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Click handler for the item preview dialog buttons.
 */
public final class ClickHandler4 implements View.OnClickListener
{
    /**
     * Selects the branch in onClick; values other than 0, 1 and 2 fall to the default branch.
     */
    public final int            type;
    public final ItemPreviewDialog previewDialog;

    public ClickHandler4(ItemPreviewDialog dialog, int type)
    {
        this.type = type;
        previewDialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        switch (type)
        {
            case 0:
            {
                ItemPreviewDialog d = previewDialog;
                try
                {
                   // Recycling runs before dismiss; if it throws, dismiss is skipped and only the
                   // error is logged.
                   ItemPreviewDialog.recycleBitmaps(d);
                    d.dialog.dismiss();
                }
                catch (Exception e)
                {
                    ArbGlobal.addError("Acc339", e);
                }
                break;
            }
            case 1:
            {
                ItemPreviewDialog d = previewDialog;
                // Nothing happens without a callback. With one, the thread starts only when
                // checkPrintDemoLimit returns true, and it receives the printer manager plus the
                // dialog's guid, editable flag, context and callback.
                if (d.callback != null)
                    try
                    {
                        if (SettingsStore.checkPrintDemoLimit(d.context))
                            if (d.callback != null)
                                try
                                {
                                    new BillingMigrationThread(AppContext.printerManager, d.guid, d.editable, d.context, d.callback).start();
                                }
                                catch (Exception e1)
                                {
                                    ArbGlobal.addError("Acc892", e1);
                                }
                    }
                    catch (Exception e)
                    {
                        ArbGlobal.addError("Acc1133", e);
                    }
                break;
            }
            case 2:
            {
                ItemPreviewDialog d = previewDialog;
                try
                {
                    // Case 2 and the default share the same gate and differ only in the flag
                    // passed to startLoading.
                    if (SettingsStore.checkPrintDemoLimit(d.context))
                        ItemPreviewDialog.startLoading(d, false);
                }
                catch (Exception e)
                {
                    ArbGlobal.addError("Acc359", e);
                }
                break;
            }
            default:
            {
                ItemPreviewDialog d = previewDialog;
                try
                {
                    if (SettingsStore.checkPrintDemoLimit(d.context))
                        ItemPreviewDialog.startLoading(d, true);
                }
                catch (Exception e)
                {
                    ArbGlobal.addError("Acc359", e);
                }
                break;
            }
        }
    }

}
