/*
 * Saves a bill off the UI thread and then prints and reloads it, in one of two forms chosen by
 * mode. Mode 0 serves a BillActivity and any other value a PosSales screen, so the target passed
 * in must be the matching type or the cast throws ClassCastException. Both forms check
 * preconditions first and run the optional save and its post-save step in one database
 * transaction. On an exception they roll back and reset a bill whose GUID was all-zero at the
 * start. Only a saved bill is printed and reloaded, and the wait dialog is closed in every case.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class SaveThread extends Thread {

    public final int mode;
    public final BaseDocumentActivity target;
    public final View view;
    /**
     * saveFirst asks for a write. refreshMode, showAfter and closeAfter are only passed on to the
     * print step.
     */
    public final boolean saveFirst;
    public final boolean refreshMode;
    public final boolean showAfter;
    public final boolean closeAfter;

    public SaveThread(final BaseDocumentActivity y, final View view, final boolean saveFirst, final boolean refreshMode, final boolean showAfter, final boolean closeAfter, final int mode) {
        this.mode = mode;
        this.target = y;
        this.view = view;
        this.saveFirst = saveFirst;
        this.refreshMode = refreshMode;
        this.showAfter = showAfter;
        this.closeAfter = closeAfter;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                final BillActivity billActivity = (BillActivity) target;
                final View view = this.view;
                if (billActivity.checkPreconditions(view)) {
                    final boolean newBill = billActivity.currentGuid.equals("00000000-0000-0000-0000-000000000000");
                    String guid = billActivity.currentGuid;
                    int position = billActivity.currentPosition;

                    String errorStr = "";
                    // True when the bill is stored and the follow-up actions run.
                    boolean saved = false;
                    // True when this call wrote the bill.
                    boolean written = false;
                    try {

                        // Start transaction.
                        AppContext.getDb().transactionBegin();
                        // A browse-only screen or saveFirst false skips the write yet counts as
                        // saved, and position keeps the value read before the transaction. For
                        // example, with saveFirst false, saved is true and written false, so
                        // endSaveBill is skipped but printing still runs.
                        if(!billActivity.isBrowseOnly() && this.saveFirst) {
                            saved = billActivity.trySave(false, false);
                            if (saved) {
                                written = true;
                                guid = billActivity.currentGuid;
                                position = billActivity.currentPosition;
                            }
                        } else {
                            saved = true;
                            guid = billActivity.currentGuid;
                        }
                        if(saved && written) {
                            // Runs only after a write by this call and inside the same
                            // transaction, so an exception here rolls back together with the save.
                            AccountUtils.endSaveBill(billActivity, guid, false, false, -1, -1, -1);
                        }
                        AppContext.getDb().transactionSuccess();
                    } catch (Exception e) {
                        saved = false;
                        ArbGlobal.addError("Acc419", e);
                        // Roll back the transaction.
                        AppContext.getDb().transactionRollback();
                        AppContext.checkConnection(billActivity);
                        if (newBill) {
                            billActivity.clearCurrentRecord();
                        }
                        errorStr = e.getMessage() != null ? e.getMessage() : e.toString();
                    } finally {
                        if (saved) {
                            String currentName = AppContext.userGuid;
                            PrintOptions printOptions = BillActivity.createReportParams(billActivity);
                            // currentGuid is read while building the runnable, so clearing or
                            // reloading the record on the next lines does not change the GUID
                            // handed to the print job.
                            Runnable t = new PrintSocketRunnable(billActivity, billActivity.currentGuid, refreshMode, currentName, showAfter, closeAfter, printOptions, 1);
                            billActivity.runOnUiThread(t);
                            // With isShowCustomerName set, a fresh record follows the save;
                            // otherwise the saved bill is reloaded at its position and GUID.
                            if(SettingsStore.isShowCustomerName) {
                                billActivity.createNewRecord();
                            } else {
                                billActivity.loadByPosition(position, guid);
                            }
                            billActivity.onAfterSave();
                        } else {
                            // Display a message.
                            billActivity.showMesDialog(R.string.err_save, errorStr);
                        }
                        billActivity.closeDialogWait(view);
                    }
                } else {
                    billActivity.closeDialogWait(view);
                }
                return;
            }
            default: {
                PosSales sales = (PosSales) this.target;
                View view = this.view;
                int position;
                String guid;
                if (sales.checkPreconditions(view)) {
                    boolean newBill = sales.currentGuid.equals("00000000-0000-0000-0000-000000000000");
                    guid = sales.currentGuid;
                    position = sales.currentPosition;

                    // True when the bill is stored and the follow-up actions run.
                    boolean saved = false;
                    // True when this call wrote the bill.
                    boolean written = false;
                    try {
                        AppContext.getDb().transactionBegin();
                        if (!sales.isLocked() && saveFirst) {
                            // Quick sale switches saveMode to 2 just before saveBill runs.
                            if (sales.settings.quickSale) {
                                sales.saveMode = 2;
                            }
                            saved = sales.saveBill(false, false);
                            if (saved) {
                                written = true;
                                guid = sales.currentGuid;
                                position = sales.currentPosition;
                            }
                        } else {
                            saved = true;
                            guid = sales.currentGuid;
                            position = sales.currentPosition;
                        }
                        if (saved && written) {
                            PosSalesBase.afterPosSaved(sales, guid, false);
                        }
                        AppContext.getDb().transactionSuccess();
                    } catch (Exception e) {
                        saved = false;
                        ArbGlobal.addError("Acc605", e);
                        // Roll back the transaction.
                        AppContext.getDb().transactionRollback();
                        AppContext.checkConnection(sales);
                        if (newBill) {
                            sales.resetGuid();
                        }
                        // Unlike mode 0, the error dialog is shown here inside catch, with the
                        // exception's message or, when that is null, its toString text.
                        sales.showMesDialog(R.string.err_save, e.getMessage() != null ? e.getMessage() : e.toString());
                    } finally {
                        // In this mode the wait dialog closes before printing, whereas mode 0
                        // closes it after the follow-ups.
                        sales.closeDialogWait(view);
                        if (saved) {
                            sales.posPrint(guid, sales.settings.code, false, refreshMode, AppContext.userGuid, showAfter, closeAfter, sales.settings.closeAfterPrint, PosSales.createCustomerArgs(sales));
                            // Quick sale or isShowCustomerName starts a new bill after printing;
                            // otherwise the saved one is reloaded.
                            if(sales.settings.quickSale || SettingsStore.isShowCustomerName) {
                                sales.startNewBill();
                            } else {
                                sales.loadByPosition(position, guid);
                            }
                        }
                    }
                    // Returning here keeps the precondition-failure call to closeDialogWait below
                    // from running a second time.
                    return;
                }
                sales.closeDialogWait(view);
            }
        }
    }
}
