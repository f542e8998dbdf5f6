/*
 * Fills a spinner with the price-cost names from AppConstants.priceCosts. It can do this either
 * directly or with an extra "none" entry placed first.
 */
package acc.app.acclib;

import a.AppConstants;

import acc.db.arbdatabase.AccBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.ArbBaseView;

public class PriceCostSpinner extends ArbBaseView {

    public PriceCostSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void loadCostItems(AccBaseActivity inActivity) {
        try {
            loadItems(inActivity, null, AppConstants.priceCosts);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }
    }

    /**
     * Builds a new array one longer than priceCosts, with R.string.none at position 0 and each
     * cost moved up one place. A priceCosts entry at index k therefore shows at spinner index k +
     * 1.
     */
    public final void loadCostItemsWithNone(AccBaseActivity inActivity) {
        try {
            int[] strings = new int[AppConstants.priceCosts.length + 1];
            strings[0] = R.string.none;
            for (int i = 0; i < AppConstants.priceCosts.length; i++) {
                strings[i + 1] = AppConstants.priceCosts[i];
            }
            loadItems(inActivity, null, strings);
        } catch (Exception ex) {
            // Errors are logged through ArbGlobal.addError and not rethrown.
            ArbGlobal.addError("Acc229", ex);
        }
    }
}
