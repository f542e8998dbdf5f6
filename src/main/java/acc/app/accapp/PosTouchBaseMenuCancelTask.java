/*
 * Runnable that switches the PosTouchBase menu icon to the cancel image and sets isMenuCancel. The
 * view id comes from the app's R class, while the drawable comes from the barcode library's R.
 */
package acc.app.accapp;

import android.widget.ImageView;

import arb.mhm.arbbarcode.R;
import arb.mhm.arbstandard.ArbGlobal;

public final class PosTouchBaseMenuCancelTask implements Runnable {

    public final PosTouchBase base;

    //========================================================================
    public PosTouchBaseMenuCancelTask(PosTouchBase base) {
        this.base = base;
    }

    //===========================================================================
    @Override
    public final void run() {
        try {
            // Any failure, such as a missing menu view, is logged and leaves isMenuCancel
            // unchanged.
            ImageView imageMenu = (ImageView) base.findViewById(com.taldavik.admin.R.id.imageMenu);
            imageMenu.setImageResource(R.drawable.arb_db_cancel);
            base.isMenuCancel = true;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc951", ex);
        }
    }


}
