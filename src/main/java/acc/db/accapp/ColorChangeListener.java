/*
 * Passes a colour picked in an ArbColorPickerDialog to the owning click listener, which stores it
 * as its resources' first colour.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbColorPickerDialog;

public final class ColorChangeListener implements ArbColorPickerDialog.OnColorSelectedListener {
    public final ColorPickClickListener owner;

    public ColorChangeListener(ColorPickClickListener self) {
        this.owner = self;
    }

    @Override
    public void colorSelected(Integer color) {
        // Each selection overwrites the previous colour.
        owner.resources.setColor1(color);
    }
}
