/*
 * Runs a bill save for a BillActivity on its own thread inside a database transaction. Mode 0
 * saves only while entryGuid still holds the zero guid, giving the entry a new guid first; every
 * other mode marks the bill posted and saves. Both paths check preconditions first, and on success
 * they reload by the saved position and guid and refresh the view. They close the wait dialog on
 * every path after the precondition check. On failure they roll back and restore the field they
 * changed.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public final class SaveThread2 extends Thread {

    public final BillActivity u;
    public final View v;
    public final int mode;

    public SaveThread2(BillActivity activity, View view, int m) {
        mode = m;
        u = activity;
        v = view;
    }


    @Override
    public void run() {

        // Mode 0 saves only when entryGuid is still the all-zero value, giving the entry a new
        // guid first; other modes always save and set isPosted.
        switch(mode) {

            case 0:

                // When preconditions fail, the wait dialog is closed and the thread returns before
                // any transaction starts.
                if (!this.u.checkPreconditions(v)) {
                    this.u.closeDialogWait(v);
                    return;
                }

                /* Save Bill */

                String selectedGuid = u.currentGuid;
                // These are captured up front, but they are used only when isSaveOk is true. In
                // mode 0 that happens only for a new entry, so for an existing entry the empty
                // transaction is committed and nothing is reloaded.
                int selectedPosition = u.currentPosition;
                boolean isSaveOk = false;
                boolean isNewEntry = false;
                try {
                    // Start transaction
                    AppContext.getDb().transactionBegin();

                    /* Only a new entry is saved here */

                    if (u.entryGuid.equals("00000000-0000-0000-0000-000000000000")) {

                    /* Get new Guid */

                        u.entryGuid = ArbSQLGlobal.newGuid();
                        // Records that entryGuid was replaced, so the finally block can put the
                        // zero guid back if the save does not succeed.
                        isNewEntry = true;

                    /* Save data */

                        if (!u.isBrowseOnly()) {
                            // When trySave returns false, the transaction is still committed
                            // below, but isSaveOk stays false, so the new guid is reverted.
                            if (u.trySave(false, false))
                                isSaveOk = true;
                        } else {
                            // Browse-only mode counts as success without writing anything.
                            isSaveOk = true;
                        }

                        // These are read again after the save because the save may have changed
                        // the current guid and position used for the reload.
                        selectedGuid = u.currentGuid;
                        selectedPosition = u.currentPosition;
                    }

                    // Do transaction
                    AppContext.getDb().transactionSuccess();

                } catch (Exception ex) {
                    isSaveOk = false;
                    ArbGlobal.addError("Acc419", ex);
                    // Rollback transaction
                    AppContext.getDb().transactionRollback();
                    AppContext.checkConnection(u);
                    u.showMesDialog(R.string.could_not_save, ex.getMessage());
                } finally {
                    if (isSaveOk) {
                        u.loadByPosition(selectedPosition, selectedGuid);
                        u.refreshView();
                    } else if (isNewEntry) {
                        // Putting the zero guid back means the next attempt takes the new-entry
                        // path again and gets a fresh guid.
                        u.entryGuid = "00000000-0000-0000-0000-000000000000";
                    }
                    u.closeDialogWait(v);
                }

                break;

            default:

                if (!this.u.checkPreconditions(v)) {
                    this.u.closeDialogWait(v);
                    return;
                }

                /* Save Bill */

                selectedGuid = u.currentGuid;
                selectedPosition = u.currentPosition;
                isSaveOk = false;
                // The old flag is kept so that a failed or rejected save can undo the isPosted =
                // true set just below.
                boolean wasPosted = u.isPosted;
                try {
                    // Start transaction
                    AppContext.getDb().transactionBegin();

                    /* Save data */

                    u.isPosted = true;
                    // isPosted is already true before trySave runs.
                    if (!u.isBrowseOnly()) {
                        if (u.trySave(false, false))
                            isSaveOk = true;
                    } else {
                        isSaveOk = true;
                    }

                    selectedGuid = u.currentGuid;
                    selectedPosition = u.currentPosition;


                    // Do transaction
                    AppContext.getDb().transactionSuccess();

                } catch (Exception ex) {
                    isSaveOk = false;
                    ArbGlobal.addError("Acc419", ex);
                    // Rollback transaction
                    AppContext.getDb().transactionRollback();
                    AppContext.checkConnection(u);
                    u.showMesDialog(R.string.could_not_save, ex.getMessage());
                } finally {
                    if (isSaveOk) {
                        u.loadByPosition(selectedPosition, selectedGuid);
                        u.refreshView();
                    } else {
                        // This runs both after an exception and when trySave returned false.
                        u.isPosted = wasPosted;
                    }
                    u.closeDialogWait(v);
                }

                break;
        }


    } // run()
}
