/*
 * Holds six labels and applies one background colour, text colour or paint-flag change to all of
 * them. Every method touches all six, so each field must be set before any call.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class TextViewGroup
{
	public TextView label1;
	public TextView label2;
	public TextView label3;
	public TextView label4;
	public TextView label5;
	public TextView label6;

	public final void setBackgroundColorAll(int color)
	{
		label1.setBackgroundColor(color);
		label2.setBackgroundColor(color);
		label3.setBackgroundColor(color);
		label4.setBackgroundColor(color);
		label5.setBackgroundColor(color);
		label6.setBackgroundColor(color);
	}

	public final void setTextColorAll(int color)
	{
		label1.setTextColor(color);
		label2.setTextColor(color);
		label3.setTextColor(color);
		label4.setTextColor(color);
		label5.setTextColor(color);
		label6.setTextColor(color);
	}

	public final void strikeThroughAll()
	{
		label1.setPaintFlags(label2.getPaintFlags() | 0x10);
		label2.setPaintFlags(label2.getPaintFlags() | 0x10);
		label3.setPaintFlags(label2.getPaintFlags() | 0x10);
		label4.setPaintFlags(label2.getPaintFlags() | 0x10);
		label5.setPaintFlags(label2.getPaintFlags() | 0x10);
		label6.setPaintFlags(label2.getPaintFlags() | 0x10);

	}

	/**
	 * Setting the flags to 0 drops every paint flag on each label, not only strike-through.
	 */
	public final void clearPaintFlagsAll()
	{
		label1.setPaintFlags(0);
		label2.setPaintFlags(0);
		label3.setPaintFlags(0);
		label4.setPaintFlags(0);
		label5.setPaintFlags(0);
		label6.setPaintFlags(0);
	}
}
