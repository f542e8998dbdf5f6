/*
 * Passes a color chosen in the picker to setColor1 on the activity behind its
 * ColorPickerClickListener. Unlike BillingColorListener, it sets no confirm-exit flag.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbColorPickerDialog;

public final class ColorChoiceListener implements ArbColorPickerDialog.OnColorSelectedListener {
    public final ColorPickerClickListener owner;

    public ColorChoiceListener(ColorPickerClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void colorSelected(Integer color) {
        owner.owner.setColor1(color);
    }
}
