/*
 * Forwards a colour chosen in ArbColorPickerDialog to setColor2 on the owner of its
 * ColorPickerClickListener2.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbColorPickerDialog;

public final class ColorSelectedListener implements ArbColorPickerDialog.OnColorSelectedListener {
    public final ColorPickerClickListener2 owner;

    public ColorSelectedListener(ColorPickerClickListener2 owner) {
        this.owner = owner;
    }

    @Override
    public final void colorSelected(Integer color) {
        owner.owner.setColor2(color);
    }

}
