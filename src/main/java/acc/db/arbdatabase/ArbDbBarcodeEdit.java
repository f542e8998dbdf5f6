/*
 * Edit field whose button opens the barcode reader for a bound activity in a chosen mode. Focus
 * changes are ignored, and the barcode image is loaded once and cached.
 */
package acc.db.arbdatabase;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.ArbCompatEdit;

public class ArbDbBarcodeEdit extends ArbCompatEdit {
    public AccBaseActivity listener;
    /**
     * Mode passed on to AppContext.openBarcode; setBarcodeListener fixes it at 6, and
     * setBarcodeListenerWithMode takes it from the caller.
     */
    public int mode;

    public ArbDbBarcodeEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setBarcodeListener(AccBaseActivity listener) {
        this.listener = listener;
        mode = 6;
    }

    public final void setBarcodeListenerWithMode(AccBaseActivity listener, int mode) {
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public final void clickButton() {
        try {
            // Without a bound activity nothing opens, but the text colour is still reset to black.
            if (listener != null)
                AppContext.openBarcode(listener, mode);
            setTextColor(Color.BLACK);
        } catch (Exception e) {
            ArbGlobal.addError("DB134", e);
        }
    }

    @Override
    public final void clickFocus(boolean isFocus) {
    }

    @Override
    public final void reloadImage() {
        if (image == null)
            image = getResources().getDrawable(R.drawable.barcode_edit);
    }
}
