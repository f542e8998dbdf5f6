/*
 * Fills a spinner with the fixed list AppConstants.posTypes through the inherited loadItems, with
 * no explicit ids.
 */
package acc.app.acclib;

import a.AppConstants;

import acc.db.arbdatabase.AccBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

import d.ArbBaseView;

public class PosTypeSpinner extends ArbBaseView {

    public PosTypeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void loadPosTypes(AccBaseActivity inActivity) {
        try {
            loadItems(inActivity, null, AppConstants.posTypes);
        } catch (Exception ex) {
            // Any failure is sent to ArbGlobal.addError and is not rethrown.
            ArbGlobal.addError("Acc229", ex);
        }
    }
}
