package acc.db.accapp;

import android.widget.AbsListView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Screen updates of the POS screens that are posted to the UI thread. Modes 0, 1, 4 and 7 are for
 * the touch screens: 0 shows the materials just loaded, 1 opens them in the compact layout, 4
 * opens the bill of the table the screen was opened for, 7 shows whether delete mode is on.
 * 2 refreshes the screen after a save, 3 refreshes the lines and totals, 5 and 8 start a new bill, 6 asks for a table, 9 and 10 unlock
 * and lock the bill.
 */
public final class PosRefreshRunnable implements Runnable {
    public final PosSalesBase owner;
    public final int mode;

    public PosRefreshRunnable(PosSalesBase owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            switch (mode) {
                case 0: {
                    // Modes 0, 1, 4 and 7 cast the owner to PosTouchBase. Posted from a keypad
                    // screen they throw ClassCastException, which the catch below logs.
                    PosTouchBase pos = (PosTouchBase) owner;
                    ((AbsListView) pos.findViewById(R.id.listMats)).setAdapter(pos.materialAdapter);
                    break;
                }
                case 1: {
                    PosTouchBase pos = (PosTouchBase) owner;
                    pos.showMaterialsOnly(true);
                    break;
                }
                case 2:
                    owner.refreshView();
                    break;
                case 3:
                    owner.billTable.notifyDataSetChanged();
                    // false recomputes the totals without reading the lines again; the adapter is
                    // notified just above.
                    owner.reloadBill(false);
                    break;
                case 4: {
                    PosTouchBase pos = (PosTouchBase) owner;
                    pos.extrasLoaded = true;
                    pos.openTableBill();
                    break;
                }
                // Mode 8 is what startNewBill posts. Both modes start a new bill.
                case 5:
                case 8:
                    owner.createNewRecord();
                    break;
                case 6:
                    owner.showMes(R.string.meg_check_table);
                    break;
                case 7: {
                    // logoLoaded is the delete mode of the touch screen: the delete image is
                    // enabled only while it is on.
                    PosTouchBase pos = (PosTouchBase) owner;
                    pos.logoView.setEnabled(pos.logoLoaded);
                    break;
                }
                case 9:
                    owner.setEditEnabled(true);
                    break;
                // Mode 10 (posted by setModesFromFlag) and any mode not listed lock the bill for
                // editing.
                default:
                    owner.setEditEnabled(false);
                    break;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1316", ex);
        }
    }
}
