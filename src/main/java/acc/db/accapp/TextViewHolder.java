/*
 * Mutable holder for a single TextView reference, empty until assigned.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class TextViewHolder
{
	public TextView textView;

	public TextViewHolder()
	{
	}
}
