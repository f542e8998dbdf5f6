/*
 * A numeric edit field that carries a barcode drawable and hands its trimmed text to a registered
 * callback when its button is clicked. reloadImage loads the drawable lazily, and getBitmap
 * exposes it only while the field has text. clickButton fires the StringCallback set through
 * setOnSetBarcode.
 */
package acc.db.accapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class ArbDBEditPos extends NumberEditText
{
    /**
     * Null until setOnSetBarcode is called; while it is null, clickButton does nothing.
     */
    public StringCallback barcodeListener = null;
    public ArbDBEditPos(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public final void reloadImage()
    {
        if (bitmap == null)
        {
            // Loaded on the first call only; later calls keep the existing drawable.
            bitmap = getResources().getDrawable(R.drawable.ic_barcode);
        }
    }

    @Override
    public Drawable getBitmap()
    {
        if (getText().toString().equals(""))
        {
            return null;
        }
        else
        {
            return bitmap;
        }

    }

    public void setOnSetBarcode(StringCallback callback)
    {
        barcodeListener = callback;
    }

    @Override
    public final void clickButton()
    {
        try
        {
            boolean blState = true;
            String strName = "";
            if (barcodeListener != null)
            {
                strName = getStr().trim();
                // Blank text is not passed on: a value of only spaces trims to an empty string and
                // the callback is skipped.
                blState = (!strName.equals(""));
                if (blState)
                {
                    barcodeListener.onValue(strName);
                }
            }
        } catch (Exception e) {
            // Any exception from the callback is logged under DB195 rather than propagated.
            ArbGlobal.addError("DB195", e);
        }

    }
}
