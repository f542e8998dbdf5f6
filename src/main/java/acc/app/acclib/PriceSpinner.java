/*
 * Fills a price spinner from PriceTypes ids and AppConstants names, in either a normal or a "no
 * price" variant. It also checks that the user may view the selected price.
 */
package acc.app.acclib;

import a.SqlFormat;
import a.AppConstants;

import acc.db.arbdatabase.AccBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.ArbBaseView;
import d.PriceTypes;

public class PriceSpinner extends ArbBaseView {

    public PriceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The ids and names are taken from matching arrays. PriceTypes.priceIdsNoPrice goes with
     * priceNamesNoPrice, and priceIds goes with priceNames.
     */
    public final void loadPriceItems(AccBaseActivity inActivity, boolean isNoPrice) {
        try {
            if (isNoPrice)
                loadItems(inActivity, PriceTypes.priceIdsNoPrice, AppConstants.priceNamesNoPrice);
            else
                loadItems(inActivity, PriceTypes.priceIds, AppConstants.priceNames);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }
    }

    /**
     * Goes by the spinner index rather than the item id, so each index here must match the order
     * of the loaded list.
     */
    public final boolean hasPriceViewPermission() {
        int index = getIndex();
        // Index 0 needs no permission and is always allowed.
        if (index == 0) {
            return true;
        } else if (index == 1 && SqlFormat.hasPermission("priceWholesale")) {
            return true;
        } else if (index == 2 && SqlFormat.hasPermission("priceWholesaleHalf")) {
            return true;
        } else if (index == 3 && SqlFormat.hasPermission("priceDistributor")) {
            return true;
        } else if (index == 4 && SqlFormat.hasPermission("priceExport")) {
            return true;
        } else if (index == 5 && SqlFormat.hasPermission("priceMafraq")) {
            return true;
        } else if (index == 6 && SqlFormat.hasPermission("priceConsumer")) {
            return true;
        } else if (index == 7 && SqlFormat.hasPermission("priceOffer")) {
            return true;
        } else if (index == 8 && SqlFormat.hasPermission("priceCostLastPurchase")) {
            // Index 8 is checked against the "priceCostLastPurchase" permission, the same name
            // PricePolicySpinner uses for its index 2.
            return true;
        }
        // Reached for a denied permission or for an index above 8. The user sees a message and
        // false is returned.
        AppContext.showMessage(R.string.mes_you_have_permission_view_price);
        return false;
    }
}
