/*
 * Handles clicks in the fingerprint dialog, choosing the action by the mode given at construction.
 * Mode 0 clears the dialog's running flag, then reads the view's Integer tag: tag 1 passes the
 * view to the dialog, and any other tag opens database management and dismisses the alert. Every
 * other mode asks the dialog to scan again.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/** View click listeners of the fingerprint dialog; mode selects the action */
    public final class DatabaseManagerClickListener implements android.view.View.OnClickListener {
        public final int mode;
        public final FingerprintDialog dialog;

        public DatabaseManagerClickListener(FingerprintDialog dialog, int mode) {
            this.mode = mode;
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View v) {
            switch (mode) {
                case 0:
                    try {
                        dialog.running = false;
                        // A missing or non-Integer tag throws here; the error is logged under
                        // DB084 and running stays false.
                        int tag = (Integer) v.getTag();
                        if (tag == 1) {
                            dialog.onTagSelected(v);
                        } else {
                            AppContext.mainActivity.showDatabaseManagement(false, "");
                            dialog.alertDialog.dismiss();
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("DB084", e);
                    }
                    break;
                default:
                    try {
                        FingerprintDialog.retryScan(dialog);
                    } catch (Exception e) {
                        ArbGlobal.addError("DB084", e);
                    }
                    break;
            }
        }
    }
