/*
 * Spinner view that only passes its inflation arguments to ArbBaseView.
 */
package acc.app.acclib;

import android.content.Context;
import android.util.AttributeSet;

import base.ArbBaseView;

public class ContactPrinterSpinner extends ArbBaseView
{

	public ContactPrinterSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);

	}
}
