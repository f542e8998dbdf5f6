package acc.db.accapp;

import android.content.DialogInterface;

/**
 * A bill picked in the bills list of a POS screen is opened.
 */
public final class PosBillListListener implements DialogInterface.OnClickListener {
    public final PosSalesBase owner;
    public String[] guids;
    public int[] numbers;

    public PosBillListListener(PosSalesBase owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.onItemSelected(numbers[which], guids[which]);
    }
}
