/*
 * Fills a spinner with the fixed list AppConstants.posTypesMerge through the inherited loadItems,
 * passing no explicit ids.
 */
package acc.app.acclib;

import a.AppConstants;

import acc.db.arbdatabase.AccBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

import d.ArbBaseView;

public class PosTypeMergeSpinner extends ArbBaseView {

    public PosTypeMergeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void loadPosTypesMerge(AccBaseActivity inActivity) {
        try {
            loadItems(inActivity, null, AppConstants.posTypesMerge);
        } catch (Exception ex) {
            // Errors are logged through ArbGlobal.addError and not rethrown.
            ArbGlobal.addError("Acc229", ex);
        }
    }
}
