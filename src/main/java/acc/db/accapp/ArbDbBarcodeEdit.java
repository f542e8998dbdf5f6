/*
 * A numeric edit field whose button starts a barcode scan for a bound activity. bindActivity must
 * run first: it stores the activity and fixes requestCode at 6, and until then clickButton only
 * resets the text color to black. reloadImage loads the QR-scanner drawable once, and clickFocus
 * is overridden to do nothing.
 */
package acc.db.accapp;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class ArbDbBarcodeEdit extends NumberEditText
{
    public ArbDbBarcodeEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public int requestCode;
    public BaseActivity2 activity;

    @Override
    public final void reloadImage()
    {
        if (bitmap == null)
        {
            bitmap = getResources().getDrawable(R.drawable.ic_qr_scanner);
        }
    }


    public final void bindActivity(BaseActivity2 act)
    {
        activity = act;
        requestCode = 6;
    }

    @Override
    public final void clickButton()
    {
        try
        {
            if (activity != null)
            {
                AppContext.startBarcodeScan(activity, requestCode);
            }
            setTextColor(Color.BLACK);
        } catch (Exception e) {
            ArbGlobal.addError("DB134", e);
        }

    }

    @Override
    public final void clickFocus(boolean focus)
    {
    }


}
