/*
 * Runs one of four follow-ups when a dialog is dismissed, chosen by action, and casts target to
 * the type that action expects. Target and action are paired at construction. A mismatch throws
 * ClassCastException out of onDismiss, which catches nothing.
 */
package acc.db.accapp;

import android.content.DialogInterface;

public final class DismissAction implements DialogInterface.OnDismissListener
  {
    public final int action;
    public final Object target;

    public DismissAction(Object target, int action)
      {
        this.action = action;
        this.target = target;
      }

    @Override
    public final void onDismiss(DialogInterface d)
      {
        switch (this.action)
          {
            case 0:
                SyncDialogScreen.saveEdits((SyncDialogScreen) this.target);
                break;
            case 1:
                FingerprintDialog outer = ((FingerprintDialog) this.target);
                // The dialog is shown again only while shouldShow is set, so clearing that flag
                // lets the dismissal stand.
                if (outer.shouldShow)
                  {
                    outer.alertDialog.show();
                  }
                break;
            case 2:
                DbSearchEditText outer2 = ((DbSearchEditText) this.target);
                outer2.hostActivity.hideKeyboard();
                outer2.lookupByText(false);
                break;
            default:
                ItemPreviewDialog.recycleBitmaps((ItemPreviewDialog) this.target);
                break;
          }
      }
  }
