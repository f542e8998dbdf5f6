/*
 * Hands each color picked in the dialog to setColor2 of the CardPosPatterns reached through the
 * ColorPickClickListener2 that created this listener.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbColorPickerDialog;

public final class ColorSelectListener implements ArbColorPickerDialog.OnColorSelectedListener {
    public final ColorPickClickListener2 owner;
    public ColorSelectListener(ColorPickClickListener2 owner) {
        this.owner = owner;
    }

    @Override
    public void colorSelected(final Integer color) {
        this.owner.owner.setColor2(color);
    }
}
