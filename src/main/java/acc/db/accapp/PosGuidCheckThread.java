/*
 * Runs one of four background jobs, chosen by mode, that share a generic owner, two GUID strings,
 * an extra value and a dialog; the concrete types of these depend on the mode. Modes 0 and 1 check
 * the network and then post a TaskRunner to the owning activity's UI thread. Mode 2 fetches an
 * account balance and posts it. Any other mode moves an open POS bill between tables after
 * validating both sides. The owner and dialog are cast per mode, so each thread must be built with
 * the types its mode expects.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;
import acc.db.tasks.TaskRunner;

public final class PosGuidCheckThread extends Thread {
    public final int mode;
    public final Object owner;
    public final String guid;
    public final String targetGuid;
    public final Object extra;
    public final Object dialog;

    /**
     * Fixes the mode at 1 for a search dialog and sets guid to the zero GUID, so only targetGuid
     * carries a caller value.
     */
    public PosGuidCheckThread(
            SearchDialog paramSearch,
            String paramGuid2,
            Class<?> paramExtra,
            ProgressDialog paramDialog
    ) {
        mode = 1;
        owner = paramSearch;
        guid = "00000000-0000-0000-0000-000000000000";
        targetGuid = paramGuid2;
        extra = paramExtra;
        dialog = paramDialog;
    }

    /**
     * In this general form the caller picks the mode and must supply objects of the types that
     * mode casts to; for example, mode 2 needs a BillEditActivity owner.
     */
    public PosGuidCheckThread(
            Object paramOwner,
            String paramGuid,
            String paramGuid2,
            Object paramExtra,
            Object paramDialog,
            int paramMode
    ) {
        mode = paramMode;
        owner = paramOwner;
        guid = paramGuid;
        targetGuid = paramGuid2;
        extra = paramExtra;
        dialog = paramDialog;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                run0();
                break;
            case 1:
                run1();
                break;
            case 2:
                try {
                    // Mode 2 reads the balance for guid and targetGuid, with false as the third
                    // argument, off the UI thread. It then hands the number to UiUpdateTask code 1
                    // on the activity's UI thread.
                    double balance = AccountUtils2.getAccountBalance(
                            guid,
                            targetGuid,
                            false
                    );

                    ((BillEditActivity) owner).runOnUiThread(
                            new UiUpdateTask(this, balance, 1)
                    );
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc857", ex);
                }

                break;
            default:
                run3();
                break;
        }
    }

    /**
     * Mode 0 takes a DbSearchEditText owner. It stops with a networking message when the host
     * activity has no connection; otherwise it posts TaskRunner code 14. The progress dialog is
     * cancelled on every path, including the early return.
     */
    private void run0() {
        DbSearchEditText search = (DbSearchEditText) owner;
        ProgressDialog dialog = (ProgressDialog) this.dialog;

        try {
            if (!AppContext.checkConnection(search.hostActivity)) {
                AppContext.showMessage(R.string.strErrorInNetworking);
                return;
            }

            search.hostActivity.runOnUiThread(
                    new TaskRunner(this, 14)
            );
        } catch (Exception ex) {
            ArbGlobal.addError("DB357", ex);
        } finally {
            dialog.cancel();
        }
    }

    /**
     * Follows the same flow as run0 for a SearchDialog owner, posting TaskRunner code 15 through
     * the dialog's owner activity.
     */
    private void run1() {
        SearchDialog searchDialog = (SearchDialog) owner;
        ProgressDialog dialog = (ProgressDialog) this.dialog;

        try {
            if (!AppContext.checkConnection(searchDialog.ownerActivity)) {
                AppContext.showMessage(R.string.strErrorInNetworking);
                return;
            }

            searchDialog.ownerActivity.runOnUiThread(
                    new TaskRunner(this, 15)
            );
        } catch (Exception ex) {
            ArbGlobal.addError("DB357", ex);
        } finally {
            dialog.cancel();
        }
    }

    // Moves the open bill of one table onto another table.
    private void run3() {
        ReceiptPrinter panel = (ReceiptPrinter) owner;
        String sourceTableGuid = targetGuid;
        String destTableGuid = guid;
        ProgressDialog dialog = (ProgressDialog) this.dialog;

        try {
            // Rejects a zero GUID on either side, and identical tables, before touching the
            // database.
            if (destTableGuid.equals("00000000-0000-0000-0000-000000000000")
                    || sourceTableGuid.equals("00000000-0000-0000-0000-000000000000")
                    || destTableGuid.equals(sourceTableGuid)) {
                AppContext.showMessage(R.string.strError);
                return;
            }

            // Looks up the open bill on guid's table, meaning one not exported, not in the recycle
            // bin and with StateBill 0.
            String keysSQL =
                    " select GUID, HostGUID "
                            + "from Pos  "
                            + "where IsExport = 0 "
                            + "and IsRecycleBin = 0 "
                            + "and StateBill = "
                            + Integer.toString(0)
                            + " and TableGUID = '"
                            + destTableGuid
                            + "'";

            ArbDbCursor cursor = AppContext
                    .getDb()
                    .rawQuery(keysSQL);

            // Only the first matching row is read. If no row matches, the zero-GUID defaults below
            // remain.
            cursor.moveToFirst();

            String posGuid1 = "00000000-0000-0000-0000-000000000000";
            String hostGuid1 = "00000000-0000-0000-0000-000000000000";
            String posGuid2 = "00000000-0000-0000-0000-000000000000";
            String hostGuid2 = "00000000-0000-0000-0000-000000000000";

            try {
                if (!cursor.isAfterLast()) {
                    posGuid1 = cursor.getGuid("GUID");
                    hostGuid1 = cursor.getGuid("HostGUID");
                }
            } finally {
                // Closing in finally releases the cursor even when reading a column throws.
                cursor.close();
            }

            keysSQL =
                    " select GUID, HostGUID "
                            + "from Pos  "
                            + "where IsExport = 0 "
                            + "and IsRecycleBin = 0 "
                            + "and StateBill = "
                            + Integer.toString(0)
                            + " and TableGUID = '"
                            + sourceTableGuid
                            + "'";

            cursor = AppContext.getDb().rawQuery(keysSQL);
            cursor.moveToFirst();

            try {
                if (!cursor.isAfterLast()) {
                    posGuid2 = cursor.getGuid("GUID");
                    hostGuid2 = cursor.getGuid("HostGUID");
                }
            } finally {
                cursor.close();
            }

            ArbGlobal.addMes("posGUID1: " + posGuid1);
            ArbGlobal.addMes("posGUID2: " + posGuid2);
            ArbGlobal.addMes("hostGUID1: " + hostGuid1);
            ArbGlobal.addMes("hostGUID2: " + hostGuid2);

            // Both tables must hold an open bill. For example, no open bill on guid's table leaves
            // posGuid1 at the zero GUID, and the move stops with a message.
            if (posGuid1.equals("00000000-0000-0000-0000-000000000000")
                    || posGuid2.equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.strThereIsNoCustomerOn);
                return;
            }

            // In this billing mode both bills must belong to this host.
            if (!AppContext.isOffline
                    && AccountUtils.billingMode == 2
                    && (
                    hostGuid1.equals("00000000-0000-0000-0000-000000000000")
                            || hostGuid2.equals("00000000-0000-0000-0000-000000000000")
                            || !hostGuid1.equals(SettingsStore.hostGuid)
                            || !hostGuid2.equals(SettingsStore.hostGuid)
            )) {
                AppContext.showMessage(R.string.strTheBillAssignedTo);
                return;
            }

            // Passes posGuid1 (the bill on guid's table) and posGuid2 (the bill on targetGuid's
            // table), with extra cast to String; a non-String extra throws and is logged.
            ReceiptPrinter.transferBill(
                    panel,
                    posGuid1,
                    posGuid2,
                    (String) extra
            );

            ((PosTouchBase) panel.owner).runOnUiThread(
                    new CursorUiTask(this, posGuid1, 24)
            );

            ((AlignedDialog) panel.dialog).dismiss();
        } catch (Exception ex) {
            // Any failure, including a failed cast of the owner or the dialog, is logged rather
            // than rethrown.
            ArbGlobal.addError("Acc1164", ex);
        } finally {
            // The progress dialog is dismissed on every path, including the early returns above.
            dialog.dismiss();
        }
    }
}
