package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class BondsPosSaveThread extends Thread {
    // 0: only print; otherwise save first, then print.
    public final int mode;
    public final BondsPos pos;
    public final View view;
    public final boolean showDialog, refresh, silent;

    /**
     * Sets mode 0, which only prints. The other constructor differs just in argument
     * order and sets mode 1.
     */
    public BondsPosSaveThread(BondsPos pos, boolean showDialog, boolean refresh, boolean silent, View view) {
        super();
        this.mode = 0;
        this.pos = pos;
        this.showDialog = showDialog;
        this.refresh = refresh;
        this.silent = silent;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                try {
                    printBond();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1130", ex);
                } finally {
                    // The wait dialog closes on every path, including when printing throws.
                    pos.closeDialogWait(view);
                }
                return;
            default: {
                // On a failed precondition nothing is saved or printed, but the dialog still
                // closes.
                if (!pos.checkPreconditions(view)) {
                    pos.closeDialogWait(view);
                    return;
                }

                // Captured before the save, so a save that fails leaves the guid and position seen
                // on entry.
                var targetGuid = pos.currentGuid;
                var targetPos = pos.currentPosition;
                var saved = false;
                try {
                    AppContext.getDb().transactionBegin();
                    var applyGuid = false;
                    // Browse-only counts as saved without writing, so the post task and reload
                    // still run; only a real save applies the guid.
                    if (pos.isBrowseOnly()) {
                        targetGuid = pos.currentGuid;
                        targetPos = pos.currentPosition;
                        saved = true;
                    } else if (pos.trySave(false, false)) {
                        targetGuid = pos.currentGuid;
                        targetPos = pos.currentPosition;
                        saved = true;
                        applyGuid = true;
                    }
                    if (saved && applyGuid) {
                        pos.savedGuid = targetGuid;
                    }
                    // Commits even when trySave returned false; only an exception rolls back.
                    AppContext.getDb().transactionSuccess();
                } catch (Exception ex) {
                    saved = false;
                    ArbGlobal.addError("Acc686", ex);
                    AppContext.getDb().transactionRollback();
                    AppContext.checkConnection(pos);
                } finally {
                    // Runs only when the save went through, never after a rollback.
                    if (saved) {
                        try {
                            printBond();
                        } catch (Exception ex) {
                            ArbGlobal.addError("Acc1130", ex);
                        }
                        // With customer names shown, only the title refreshes; otherwise the
                        // record reloads at the captured position and guid.
                        if (SettingsStore.isShowCustomerName) {
                            pos.refreshTitle();
                        } else {
                            pos.loadByPosition(targetPos, targetGuid);
                        }
                        pos.refreshView();
                    }
                    pos.closeDialogWait(view);
                }
            }
        }
    }

    /**
     * Prints the current POS bond (print type 8) for the user's printer: showDialog is the Latin
     * layout, refresh the preview on this device, silent the A4 layout.
     */
    private void printBond() {
        PrinterManager.printDocument(AppContext.printerManager, pos, pos.currentGuid, "00000000-0000-0000-0000-000000000000", 8,
                showDialog, AppContext.userGuid, false, refresh, silent, BondsPos.buildReportParams(pos), AccountSelection.countPrint);
    }

    public BondsPosSaveThread(BondsPos pos, View view,
                              boolean showDialog, boolean refresh, boolean silent) {
        super();
        this.mode = 1;
        this.pos = pos;
        this.view = view;
        this.showDialog = showDialog;
        this.refresh = refresh;
        this.silent = silent;
    }
}
