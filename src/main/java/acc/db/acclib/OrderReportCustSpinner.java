/*
 * Spinner type with no behaviour of its own; its constructor only forwards to CodedSpinner.
 */
package acc.db.acclib;

import acc.db.accapp.CodedSpinner;

import android.content.Context;
import android.util.AttributeSet;

public class OrderReportCustSpinner extends CodedSpinner 
{
	public OrderReportCustSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
