package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Work a POS touch screen starts in the background when its pattern asks for it. Mode 1 reads the
 * lines of the open bill again, so changes other devices made meanwhile are shown.
 */
public final class PosBackgroundThread extends Thread {
    public final PosTouchBase owner;
    public final int mode;

    public PosBackgroundThread(PosTouchBase owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            // A bill not saved yet has no stored lines to read again.
            if (mode == 1 && !owner.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                // This runs on the background thread. onItemsChanged posts the screen refresh
                // (mode 3) to the UI thread.
                owner.billTable.loadItems_A(null, 0, owner.currentGuid, owner.getPriceField(), true);
                owner.onItemsChanged();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1326", ex);
        }
    }
}
