/*
 * Fills a spinner with the plain entries of AppConstants.materialTypes. A failure is logged under
 * code Acc229 instead of being thrown.
 */
package acc.app.acclib;

import a.AppConstants;

import acc.db.arbdatabase.AccBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

import d.ArbBaseView;

public class MaterialTypeSpinner extends ArbBaseView
{
    public MaterialTypeSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final void populateMaterialTypes(AccBaseActivity g)
    {
        try
        {
            setEntriesSimple(g, null, AppConstants.materialTypes);
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc229", ex);
        }
    }
}
