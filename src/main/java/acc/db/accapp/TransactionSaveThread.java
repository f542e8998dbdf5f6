/*
 * Runs one of two flows on its own thread, picked by which constructor built it. Mode 0 prints the
 * current voucher at once. Mode 1 checks the screen's preconditions, saves inside a database
 * transaction, and only then prints and reloads the record. Every path ends in
 * closeDialogWait(view), so the wait dialog the caller opened is dismissed. A print failure is
 * logged and does not undo a save that was already committed.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Prints a voucher of the journal-lines screen off the UI thread. Built with the view first it
 * validates and saves the voucher in one transaction before printing; built with the view last it
 * only prints.
 */
public final class TransactionSaveThread extends Thread {
    /**
     * 0 from the constructor with the view last, 1 from the one with the view first; the two
     * constructors differ only in parameter order.
     */
    public final int mode;
    public final BasePatternActivity activity;
    public final View view;
    public final boolean isLatin;
    public final boolean preview;
    public final boolean isA4;

    public TransactionSaveThread(BasePatternActivity activity, boolean isLatin, boolean preview, boolean isA4, View view) {
        this.mode = 0;
        this.activity = activity;
        this.isLatin = isLatin;
        this.preview = preview;
        this.isA4 = isA4;
        this.view = view;
    }

    public TransactionSaveThread(BasePatternActivity activity, View view, boolean isLatin, boolean preview, boolean isA4) {
        this.mode = 1;
        this.activity = activity;
        this.view = view;
        this.isLatin = isLatin;
        this.preview = preview;
        this.isA4 = isA4;
    }

    @Override
    public final void run() {
        BasePatternActivity activity = this.activity;
        if (mode == 0) {
            try {
                activity.printBond(isLatin, "00000000-0000-0000-0000-000000000000", preview, isA4, activity.getSummary());
            } catch (Exception e) {
                ArbGlobal.addError("Acc1130", e);
            } finally {
                activity.closeDialogWait(view);
            }
            return;
        }
        if (!activity.checkPreconditions(view)) {
            activity.closeDialogWait(view);
            return;
        }
        boolean saved = false;
        try {
            // When trySave returns false the transaction is still marked successful, saved stays
            // false, and nothing prints.
            AppContext.getDb().transactionBegin();
            // Browse-only counts as saved without writing, so the stored voucher still prints.
            if (activity.isBrowseOnly()) {
                saved = true;
            } else if (activity.trySave(false, false)) {
                saved = true;
            }
            AppContext.getDb().transactionSuccess();
        } catch (Exception e) {
            ArbGlobal.addError("Acc685", e);
            // Any exception rolls the transaction back and forces saved to false, so the finally
            // block skips printing.
            AppContext.getDb().transactionRollback();
            saved = false;
        } finally {
            if (saved) {
                try {
                    activity.printBond(isLatin, "00000000-0000-0000-0000-000000000000", preview, isA4, activity.getSummary());
                    // Reloads the record at the same position and GUID, so the screen shows what
                    // was stored.
                    activity.loadByPosition(activity.currentPosition, activity.currentGuid);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1130", e);
                }
            }
            activity.closeDialogWait(view);
        }
    }
}
