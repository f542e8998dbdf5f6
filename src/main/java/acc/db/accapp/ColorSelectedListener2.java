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
this.owner.owner.applyColor(color);
}
}
