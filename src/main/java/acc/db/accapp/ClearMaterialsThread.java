/*
 * Background thread that rewrites the stored balance of each loaded material row inside one
 * database transaction, then cancels the progress dialog and posts a UI task back to the
 * ListMaterials screen. Mode 0 sets each balance to the row's qty, and any other mode sets it to
 * qty minus manualQty. A failure rolls back every row written so far. The dialog is cancelled and
 * the UI task posted only when the transaction could begin.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class ClearMaterialsThread extends Thread{
    public final ListMaterials materials;
    public final ProgressDialog dialog;
    /**
     * 0 selects the qty-only branch; every other value takes the default branch.
     */
    public final int mode;

    public ClearMaterialsThread(ListMaterials materials, ProgressDialog dialog, int mode) {
        super();
        this.mode = mode;
        this.materials = materials;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (mode)
        {
            case 0:
                // Rewrites the balance of every listed material in one transaction
                if (AppContext.getDb().transactionBegin()) {
                    try {
                        // Bounded by materialLoader.count rather than the rows array length.
                        for (int i = 0; i < materials.materialLoader.count; i++) {
                            ArbGlobal.addMes("clearAllMaterials:" + Integer.toString(i));
                            materials.setBalance(materials.materialLoader.rows[i].qty,
                                    materials.materialLoader.rows[i],
                                    materials.materialLoader.rows[i].unitId,materials.materialLoader.rows[i].unitFact);
                        }

                        AppContext.getDb().transactionSuccess();
                    } catch (Exception e) {
                        AppContext.getDb().transactionRollback();
                        ArbGlobal.addError("Acc1187", e);
                    } finally {
                        dialog.cancel();
                        // Runs in finally, so the UI task (code 11 here, 14 in the other branch)
                        // is posted after a commit and after a rollback alike.
                        materials.runOnUiThread(new UiTaskRunnable(this,11));
                    }
                }

                break;

            default:
                if (AppContext.getDb().transactionBegin()) {
                    try {
                        for (int i = 0; i < materials.materialLoader.count; i++) {
                            ArbGlobal.addMes("clearAllMaterials:" + Integer.toString(i));
                            // The manually counted quantity is taken off first, e.g. qty 10 and
                            // manualQty 3 store a balance of 7.
                            materials.setBalance(materials.materialLoader.rows[i].qty -
                                            materials.materialLoader.rows[i].manualQty,materials.materialLoader.rows[i],
                                    materials.materialLoader.rows[i].unitId,materials.materialLoader.rows[i].unitFact);
                        }

                        AppContext.getDb().transactionSuccess();
                    } catch (Exception e) {
                        AppContext.getDb().transactionRollback();
                        ArbGlobal.addError("Acc1186", e);
                    } finally {
                        dialog.cancel();
                        materials.runOnUiThread(new UiTaskRunnable(this,14));
                    }
                }

                break;
        }
    }
}
