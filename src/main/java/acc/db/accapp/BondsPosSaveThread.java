package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class BondsPosSaveThread extends Thread {
    // 0: only queue the post task; otherwise save first.
    public final int mode;
    public final BondsPos pos;
    public final View view;
    public final boolean showDialog, refresh, silent;

    /**
     * Sets mode 0, which only queues the post task. The other constructor differs just in argument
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
                    pos.queuePostTask(showDialog, AppContext.userGuid, refresh, silent,
                            BondsPos.buildReportParams(pos));
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1130", ex);
                } finally {
                    // The wait dialog closes on every path, including when queueing throws.
                    pos.closeDialogWait(view);
                }
                return;
            default: {
                // On a failed precondition nothing is saved or queued, but the dialog still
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
                        pos.applyGuid(targetGuid);
                    }
                    // Commits even when trySave returned false; only an exception rolls back.
                    AppContext.getDb().transactionSuccess();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc686", ex);
                    AppContext.getDb().transactionRollback();
                    AppContext.checkConnection(pos);
                } finally {
                    // Runs even after a rollback if saved was already set, so the post task can be
                    // queued for a save that was undone.
                    if (saved) {
                        pos.queuePostTask(showDialog, AppContext.userGuid, refresh, silent,
                                BondsPos.buildReportParams(pos));
                        // With customer names shown, only the title refreshes; otherwise the
                        // record reloads at the captured position and guid.
                        if (SettingsStore.isShowCustomerName) {
                            pos.refreshTitle();
                        } else {
                            pos.loadByPosition(targetPos, targetGuid);
                        }
                        pos.afterSave();
                    }
                    pos.closeDialogWait(view);
                }
            }
        }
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
