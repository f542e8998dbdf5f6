/*
 * Forwards a color chosen in the picker dialog to the owner held by the click listener that
 * created this listener.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbColorPickerDialog;

/**
 * Listener for color picker result
 */
public final class ColorPickerListener implements ArbColorPickerDialog.OnColorSelectedListener
{
    public final ColorPickerClickListener clickListener;

    public ColorPickerListener(ColorPickerClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public void colorSelected(Integer color)
    {
        // The picked color goes to setColor1 only.
        clickListener.owner.setColor1(color);
    }
}
