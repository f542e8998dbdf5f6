/*
 * Edit field whose button hands its trimmed, non-empty text to a registered OnSetBarcodeListener.
 * The search image appears only while the field holds text, and it is loaded once and then cached.
 */
package acc.db.arbdatabase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.ArbCompatEdit;

public class ArbDBEditPos extends ArbCompatEdit {
    public ArbDBEditPos(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void clickButton() {
        // Does nothing when no listener is set or the trimmed text is blank; an exception from the
        // listener is logged under DB195 and not rethrown.
        try {
            if (listener != null) {
                String data = getStr().trim();
                if (!data.equals(""))
                    listener.onBarcode(data);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB195", e);
        }
    }

    @Override
    public Drawable getBitmap() {
        // Checks the untrimmed text, so whitespace-only text still shows the image even though
        // clickButton then ignores it.
        String txt = getText().toString();
        if (txt.equals(""))
            return null;
        else
            return image;
    }

    @Override
    public final void reloadImage() {
        // Loads the drawable on the first call only; later calls keep the cached instance.
        if (image == null)
            image = getResources().getDrawable(R.drawable.arb_db_search);
    }

    public OnSetBarcodeListener listener;

    public interface OnSetBarcodeListener {
        void onBarcode(String barcode);
    }

    public void setOnSetBarcode(OnSetBarcodeListener listener) {
        this.listener = listener;
    }
}
