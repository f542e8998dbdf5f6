/*
 * Fills a spinner with the price policies from AppConstants.pricePolicies. It also checks whether
 * the user holds the permission that matches the selected policy.
 */
package acc.app.acclib;

import a.SqlFormat;
import a.AppConstants;

import acc.db.arbdatabase.AccBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.ArbBaseView;
import d.AppContext;

public class PricePolicySpinner extends ArbBaseView {

    public PricePolicySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void loadPricePolicies(AccBaseActivity inActivity) {
        try {
            loadItems(inActivity, null, AppConstants.pricePolicies);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }
    }

    /**
     * Maps indexes 0 to 5 to one permission name each and returns true when SqlFormat grants it.
     * For any other case, including an index outside 0 to 5, it shows a message and returns false.
     * For example, index 2 passes only with "priceCostLastPurchase".
     */
    public final boolean hasPolicyPermission() {
        int index = getIndex();
        if (index == 0 && SqlFormat.hasPermission("priceCostMaximum")) {
            return true;
        } else if (index == 1 && SqlFormat.hasPermission("priceCostMiddle")) {
            return true;
        } else if (index == 2 && SqlFormat.hasPermission("priceCostLastPurchase")) {
            return true;
        } else if (index == 3 && SqlFormat.hasPermission("priceCostLastDeductionsAdditions")) {
            return true;
        } else if (index == 4 && SqlFormat.hasPermission("priceCostDefault1")) {
            return true;
        } else if (index == 5 && SqlFormat.hasPermission("priceCostAveragePurchase")) {
            return true;
        }
        // This is reached both when the permission is missing and when no branch matched the
        // index.
        AppContext.showMessage(R.string.mes_you_have_permission_view_price);
        return false;
    }
}
