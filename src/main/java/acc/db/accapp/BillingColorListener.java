/*
 * Receives the color chosen in the picker opened by ColorPickerOpener and applies it to that
 * opener's activity.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbColorPickerDialog;

public final class BillingColorListener implements ArbColorPickerDialog.OnColorSelectedListener {
    public final ColorPickerOpener owner;

    public BillingColorListener(ColorPickerOpener owner) {
        this.owner = owner;
    }

    @Override
    public final void colorSelected(Integer color) {
        // The confirm-exit flag is set before the new color is stored.
        owner.owner.setConfirmExit(true);
        owner.owner.setColor(color);
    }
}
