/*
 * Routes a colour chosen in the picker dialog to one of two colour setters on the owner's owner,
 * based on the owner's which field.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbColorPickerDialog;

public final class ColorSelectedListener2 implements ArbColorPickerDialog.OnColorSelectedListener
{
public final ColorPickerClickListener4 owner;

public ColorSelectedListener2(ColorPickerClickListener4 owner)
{
this.owner = owner;
}

@Override
public final void colorSelected(Integer color)
{
// Only which equal to 1 reaches setColor1; every other value goes to setColor2.
if (this.owner.which == 1)
    this.owner.owner.setColor1(color);
else
    this.owner.owner.setColor2(color);
}
}
