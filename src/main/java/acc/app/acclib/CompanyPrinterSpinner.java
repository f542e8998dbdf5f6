/*
 * Spinner view that adds nothing to ArbBaseView beyond the two-argument constructor used for XML
 * inflation.
 */
package acc.app.acclib;

import android.content.Context;
import android.util.AttributeSet;

import base.ArbBaseView;

public class CompanyPrinterSpinner extends ArbBaseView
{


	@SuppressWarnings("UnusedDeclaration")
    public CompanyPrinterSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
