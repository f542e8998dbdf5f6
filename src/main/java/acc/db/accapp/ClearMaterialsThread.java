package acc.db.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class ClearMaterialsThread extends Thread{
    public final ListMaterials materials;
    public final ProgressDialog dialog;
    public final int mode;

    public ClearMaterialsThread(ListMaterials p1, ProgressDialog p2, int x) {
        super();
        mode = x;
        materials = p1;
        dialog = p2;
    }

    @Override
    public final void run() {
        switch (mode)
        {
            case 0:
                // Rewrites the balance of every listed material in one transaction
                if (AppContext.getDb().transactionBegin()) {
                    try {
                        for (int i3 = 0; i3 < materials.materialLoader.count; i3++) {
                            ArbGlobal.addMes("clearAllMaterials:" + Integer.toString(i3));
                            materials.setBalance(materials.materialLoader.rows[i3].qty,
                                    materials.materialLoader.rows[i3],
                                    materials.materialLoader.rows[i3].unitId,materials.materialLoader.rows[i3].unitFact);
                        }

                        AppContext.getDb().transactionSuccess();
                    } catch (Exception eR) {
                        AppContext.getDb().transactionRollback();
                        ArbGlobal.addError("Acc1187", eR);
                    } finally {
                        dialog.cancel();
                        materials.runOnUiThread(new UiTaskRunnable(this,11));
                    }
                }

                break;

            default:
                if (AppContext.getDb().transactionBegin()) {
                    try {
                        for (int i3 = 0; i3 < materials.materialLoader.count; i3++) {
                            ArbGlobal.addMes("clearAllMaterials:" + Integer.toString(i3));
                            materials.setBalance(materials.materialLoader.rows[i3].qty -
                                            materials.materialLoader.rows[i3].manualQty,materials.materialLoader.rows[i3],
                                    materials.materialLoader.rows[i3].unitId,materials.materialLoader.rows[i3].unitFact);
                        }

                        AppContext.getDb().transactionSuccess();
                    } catch (Exception eR) {
                        AppContext.getDb().transactionRollback();
                        ArbGlobal.addError("Acc1186", eR);
                    } finally {
                        dialog.cancel();
                        materials.runOnUiThread(new UiTaskRunnable(this,14));
                    }
                }

                break;
        }
    }
}
