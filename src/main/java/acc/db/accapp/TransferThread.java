/*
 * Runs a transfer operation's printing work off the UI thread in one of two modes, picked by the
 * constructor used. Mode 0 builds print options and posts a PrintSocketRunnable for the current
 * record. Mode 1 first saves the transfer inside a database transaction, then prints and refreshes
 * only if that worked. Both modes close the operation's wait dialog before finishing.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class TransferThread extends Thread {
    public final int mode;
    public final TransferOperation operation;
    public final View view;
    public final boolean flag;

    /**
     * Argument order selects the mode: (transfer, boolean, view) gives mode 0, and (transfer,
     * view, boolean) gives mode 1.
     */
    public TransferThread(TransferOperation paramTransfer, boolean paramBoolean, View paramView) {
        mode = 0;
        operation = paramTransfer;
        flag = paramBoolean;
        view = paramView;
    }

    public TransferThread(TransferOperation paramTransfer, View paramView, boolean paramBoolean) {
        mode = 1;
        operation = paramTransfer;
        view = paramView;
        flag = paramBoolean;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                run0();
                break;
            default:
                run1();
        }
    }

    private void run0() {
        View view = this.view;
        TransferOperation operation = this.operation;
        try {
            String st;
            st = AppContext.userGuid;

            boolean isShippHasVoucherIsChecked = flag;
            // Prints without saving: the flag and the current user GUID go to PrintSocketRunnable
            // along with options built from the operation.
            PrintOptions printOptions = TransferOperation.buildTitlePreview(operation);

            String currentGuid = operation.currentGuid;
            operation.runOnUiThread(
                    new PrintSocketRunnable(
                            operation,
                            currentGuid, st,
                            isShippHasVoucherIsChecked,
                            printOptions
                    )
            );
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1130", ex);
        } finally {
            operation.closeDialogWait(view);
        }
    }

    private void run1() {
        TransferOperation operation = this.operation;
        View view = this.view;

        // A failed precondition or a missing connection closes the dialog and returns before any
        // transaction starts.
        if (!operation.checkPreconditions(view)) {
            operation.closeDialogWait(view);
            return;
        }

        String currentGuid = operation.currentGuid;
        int currentPosition = operation.currentPosition;

        if (!AppContext.checkConnection(operation)) {
            operation.closeDialogWait(view);
            operation.showMes(R.string.strThereIsNoCustomerOn);
            return;
        }

        // Set once the transfer is saved (or only browsed), so the screen is refreshed.
        boolean isBillCustomerChanged = false;

        try {
            AppContext.getDb().transactionBegin();

            // Browse-only mode counts as success without saving; otherwise trySave must return
            // true. The GUID and position are re-read afterwards so the refresh below uses the
            // values the operation holds once the save is done.
            if (operation.isBrowseOnly() || operation.trySave(false, false)) {
                currentGuid = operation.currentGuid;
                currentPosition = operation.currentPosition;
                isBillCustomerChanged = true;
            }

            AppContext.getDb().transactionSuccess();
        } catch (Exception ex) {
            isBillCustomerChanged = false;
            ArbGlobal.addError("Acc419", ex);
            // Rolls back, logs and rechecks the connection. The flag stays false, so nothing is
            // printed or refreshed.
            AppContext.getDb().transactionRollback();
            AppContext.checkConnection(operation);
        } finally {
            if (isBillCustomerChanged) {
                String st = AppContext.userGuid;
                PrintOptions printOptions = TransferOperation
                        .buildTitlePreview(operation);

                String currentGuidValue = operation.currentGuid;
                operation.runOnUiThread(
                        new PrintSocketRunnable(
                                operation,
                                currentGuidValue,
                                st,
                                flag,
                                printOptions
                        )
                );

                // When customer names are shown, only the title is refreshed; otherwise the record
                // is reloaded by the position and GUID captured after the save.
                if (SettingsStore.isShowCustomerName) {
                    operation.refreshTitle();
                } else {
                    operation.loadByPosition(
                            currentPosition,
                            currentGuid
                    );
                }

                operation.setConfirmExit(false);
            }

            // Reached after a success, a failed save or an exception, so the wait dialog always
            // closes once a transaction has been attempted.
            operation.closeDialogWait(view);
        }
    }
}
