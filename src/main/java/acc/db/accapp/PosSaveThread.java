/*
 * Saves a touch-POS bill off the UI thread and then triggers its follow-up. It first waits for
 * order printing to end and checks the screen's preconditions. It then runs an optional saveBill
 * and afterPosSaved inside one database transaction. An exception rolls the transaction back,
 * rechecks the connection and calls resetGuid when the GUID was all-zero at the start. The finally
 * block either calls saveBillAndPrint or shows the error dialog, and always closes the wait
 * dialog.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class PosSaveThread extends Thread {

    public final PosTouchBase base;
    public final View view;
    public final boolean saveFlag;
    public final boolean checkFlag;
    public final boolean printFlag;
    public final boolean showFlag;
    public final boolean closeFlag;

    public PosSaveThread(PosTouchBase base, View view, boolean saveFlag, boolean checkFlag, boolean printFlag, boolean showFlag, boolean closeFlag) {
        this.base = base;
        this.view = view;
        this.saveFlag = saveFlag;
        this.checkFlag = checkFlag;
        this.printFlag = printFlag;
        this.showFlag = showFlag;
        this.closeFlag = closeFlag;
    }

    @Override
    public void run() {
        PosTouchBase target = this.base;
        try {
            // Wait until order printing has finished.
            while(target.orderPrinting) {
                // Polls the orderPrinting flag every millisecond. An interruption is logged and
                // the save goes on without waiting further.
                Thread.sleep(1L);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1155", e);
        }
        if (!target.checkPreconditions(view)) {
            target.closeDialogWait(view);
            return;
        }

        String errorStr = "";
        // Read before saving because saveBill can change currentGuid. guid and position start from
        // the current values so the follow-up has them even when no save runs.
        boolean newBill = target.currentGuid.equals("00000000-0000-0000-0000-000000000000");
        String guid = target.currentGuid;
        int position = target.currentPosition;
        // True when the bill is stored and the follow-up actions run.
        boolean saved = false;
        // True when this call wrote the bill.
        boolean written = false;
        try {
            if (!target.settings.guid.equals("00000000-0000-0000-0000-000000000000")) {
                target.onTableSelected(target.typeBillSpinner.getIndex());
            }
            AppContext.getDb().transactionBegin();
            // A locked bill, a pending skipSave request or saveFlag false skips the write but
            // still counts as saved, so printing and the other follow-ups run. skipSave is cleared
            // here so it affects only one save.
            if (target.isLocked() || target.skipSave || !saveFlag) {
                saved = true;
                guid = target.currentGuid;
                position = target.currentPosition;
                target.skipSave = false;
            } else {
                if (SettingsStore.useSaveOption) {
                    target.saveOptionActive = true;
                }
                try {
                    saved = target.saveBill(false, false);
                    if (saved) {
                        guid = target.currentGuid;
                        position = target.currentPosition;
                        written = true;
                    }
                } finally {
                    // Runs even when saveBill throws, so saveOptionActive stays set only for the
                    // duration of this save.
                    target.saveOptionActive = false;
                }
            }
            if (saved && written) {
                PosSalesBase.afterPosSaved(target, guid, false);
            }
            AppContext.getDb().transactionSuccess();
        } catch (Exception e) {
            saved = false;
            ArbGlobal.addError("Acc713", e);
            // Roll back the transaction.
            AppContext.getDb().transactionRollback();
            AppContext.checkConnection(target);
            if (newBill) {
                target.resetGuid();
            }
            errorStr = e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            if (saved) {
                PosTouchBase.saveBillAndPrint(this.base, newBill, printFlag, written, checkFlag, guid, position, showFlag, closeFlag);
            } else {
                target.showMesDialog(R.string.err_save, errorStr);
            }
            target.closeDialogWait(view);
        }
    }
}
