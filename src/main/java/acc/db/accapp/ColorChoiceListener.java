package acc.db.accapp;

import arb.mhm.arbstandard.ArbColorPickerDialog;

/**
 * Passes the picked color to the owning activity's first color.
 */
public final class ColorChoiceListener implements ArbColorPickerDialog.OnColorSelectedListener {
    public final ColorPickerClickListener3 owner;

    public ColorChoiceListener(ColorPickerClickListener3 owner) {
        this.owner = owner;
    }

    @Override
    public final void colorSelected(Integer color) {
        owner.activity.setColor1(color);
    }
}
