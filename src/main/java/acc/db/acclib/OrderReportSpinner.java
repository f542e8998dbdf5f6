package acc.db.acclib;

import acc.db.accapp.CodedSpinner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Coded spinner of report orders; its owner clears the showOption flags of the orders it does not
 * offer before it builds the items.
 */
public class OrderReportSpinner extends CodedSpinner 
{
	/**
	 * All options start shown. Orders below 4 have no flag here and cannot be hidden through this
	 * class.
	 */
	public boolean showOption4 = true;
	public boolean showOption5 = true;
	public boolean showOption6 = true;
	public boolean showOption7 = true;
	public boolean showOption8 = true;
	public boolean showOption9 = true;
	public boolean showOption10 = true;
	public boolean showOption11 = true;

	public OrderReportSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
