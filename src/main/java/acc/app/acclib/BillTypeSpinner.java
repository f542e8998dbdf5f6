/*
 * Spinner filled from the fixed AppConstants.billTypes array by loadBillTypes, which logs any
 * failure under Acc229 instead of throwing.
 */
package acc.app.acclib;

import common.AppConstants;

import acc.db.arbdatabase.AccBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

import base.ArbBaseView;

public class BillTypeSpinner extends ArbBaseView
{

    @SuppressWarnings("UnusedDeclaration")
    public BillTypeSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
	

    public final void loadBillTypes(AccBaseActivity context)
	{
		try
		{
			fillSpinner(context, null, AppConstants.billTypes);
        }
		catch(Exception e)
		{
			// On failure the spinner is left as it was before the call.
			ArbGlobal.addError("Acc229", e);
		}
	}
	

}
