package acc.db.accapp;

import android.content.DialogInterface;

/**
 * A bill picked in the bills list of a POS screen is opened, or with pickReference it becomes the
 * reference (original bill) of the bill on the screen.
 */
public final class PosBillListListener implements DialogInterface.OnClickListener {
    public final PosSalesBase owner;
    /**
     * guids and numbers are parallel arrays filled by PosSalesBase.showBillsList in the order of
     * the dialog items, so which indexes both.
     */
    public String[] guids;
    public int[] numbers;

    public final boolean pickReference;

    public PosBillListListener(PosSalesBase owner, boolean pickReference) {
        this.owner = owner;
        this.pickReference = pickReference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is closed before the bill is opened or the title changes.
        dialog.dismiss();
        if (pickReference) {
            // Only the reference and the title change. The lines on the screen stay as they are.
            owner.referenceGuid = guids[which];
            owner.showPosTitle(guids[which]);
        } else {
            owner.onItemSelected(numbers[which], guids[which]);
        }
    }
}
