/*
 * Background thread that saves or prints a record screen, with the mode picking the job. Mode 0
 * saves inside a database transaction and then quits, starts a follow-up RecordSaveThread, or
 * reports failure. Mode 1 posts a bill print to the UI thread, and other modes print a POS sale
 * directly on this thread. Every path closes the wait dialog anchored on the given view.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class SaveTask extends Thread {
    public final BaseRecordActivity host;
    public final boolean validate;
    public final boolean force;
    public final boolean quitAfter;
    public final View anchorView;
    public final int mode;

    public SaveTask(BaseRecordActivity host, View anchorView, boolean validate, boolean force, boolean quitAfter) {
        this.mode = 0;
        this.host = host;
        this.anchorView = anchorView;
        this.validate = validate;
        this.force = force;
        this.quitAfter = quitAfter;
    }

    /**
     * The host is cast to BillActivity for mode 1 and to PosSales for other modes, so the mode
     * must match the host's class.
     */
    public SaveTask(BaseDocumentActivity host, boolean validate, boolean force, boolean quitAfter, View anchorView, int mode) {
        this.mode = mode;
        this.host = host;
        this.validate = validate;
        this.force = force;
        this.quitAfter = quitAfter;
        this.anchorView = anchorView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                boolean quitAfter = this.quitAfter;
                boolean force = this.force;
                boolean validate = this.validate;
                BaseRecordActivity activity = this.host;
                View anchor = this.anchorView;
                // If the preconditions fail, the dialog is closed and nothing is saved or
                // reported.
                if (!activity.checkPreconditions(anchor)) {
                    activity.closeDialogWait(anchor);
                } else {
                    // Evaluated once before the save, so a GUID changed during the save does not
                    // alter it.
                    boolean isNew = activity.currentGuid.equals("00000000-0000-0000-0000-000000000000");
                    String message = "";
                    boolean saved = false;

                    try {
                        AppContext.getDb().transactionBegin();
                        // A false result from trySave also ends in the could-not-save dialog, with
                        // an empty message because no exception set one.
                        saved = activity.trySave(validate, force);
                        AppContext.getDb().transactionSuccess();
                    } catch (Exception e) {
                        // a failed commit counts as not saved
                        saved = false;
                        AppContext.getDb().transactionRollback();
                        message = e.getMessage();
                        ArbGlobal.addError("DB317", e, activity.tableName);
                        AppContext.checkConnection(activity);
                        // After a failed save, the current record is cleared only when the GUID
                        // was the all-zero value.
                        if (isNew) {
                            activity.clearCurrentRecord();
                        }
                    } finally {
                        // The dialog closes before the outcome is acted on, so the quit, the
                        // follow-up thread or the error dialog comes after it.
                        activity.closeDialogWait(anchor);
                        if (saved) {
                            if (quitAfter) {
                                activity.quit();
                            } else {
                                (new RecordSaveThread(activity, isNew, validate, force)).start();
                            }
                        } else {
                            activity.showMesDialog(R.string.could_not_save, message);
                        }
                    }
                }

                return;
            }
            case 1: {
                View anchor = this.anchorView;
                BillActivity bill = (BillActivity) this.host;

                try {
                    boolean validate = this.validate;
                    String userGuid = AppContext.userGuid;
                    boolean force = this.force;
                    boolean quitAfter = this.quitAfter;
                    PrintOptions params = BillActivity.createReportParams(bill);
                    String guid = bill.currentGuid;
                    // The print itself runs later on the UI thread, so the wait dialog may close
                    // before it starts.
                    bill.runOnUiThread(new PrintSocketRunnable(bill, guid, validate, userGuid, force, quitAfter, params, 1));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1130", e);
                } finally {
                    bill.closeDialogWait(anchor);
                }

                return;
            }
            default: {
                View anchor = this.anchorView;
                PosSales pos = (PosSales) this.host;

                try {
                    PosSales sales = (PosSales) this.host;
                    String guid = sales.currentGuid;
                    PosSettings settings = sales.settings;
                    // Unlike mode 1, printing runs on this worker thread, using the settings'
                    // code, closeAfterPrint and the customer arguments.
                    sales.posPrint(guid, settings.code, false, this.validate, AppContext.userGuid, this.force, this.quitAfter, settings.closeAfterPrint, PosSales.createCustomerArgs(sales));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1130", e);
                } finally {
                    pos.closeDialogWait(anchor);
                }

                return;
            }
        }
    }
}
