/*
 * Drop-down of price levels with two item lists, with or without base prices. Its
 * isSelectionAllowed gate checks the current position against view permissions before a caller
 * uses it. Populate failures are logged through ArbGlobal.addError and do not propagate.
 */
package acc.db.acclib;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.AppConstants;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.CodedSpinner;
import acc.db.accapp.LabelIdTables;
import acc.db.accapp.AppContext;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class PriceSpinner extends CodedSpinner {

    public PriceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void populate(BaseActivity2 activity, boolean withBasePrices) {
        try {
            // The flag picks a codes array and its matching label array as a pair, so the code and
            // label for each position come from the same variant.
            if (withBasePrices) {
                setSimpleItems(activity, AppConstants.basePriceLevels, LabelIdTables.basePriceLabelIds);
            } else {
                setSimpleItems(activity, AppConstants.priceLevels, LabelIdTables.priceLabelIds);
            }
        } catch (Exception err) {
            ArbGlobal.addError("Acc229", err);
        }
    }

    /**
     * Index 0 is accepted with no permission check. Indexes 1 to 8 each need one named view
     * permission; for example, index 8 needs "priceCostLastPurchase". Matching is by position, not
     * by code, so this order must follow the populated list. Anything else shows the not-allowed
     * message and returns false.
     */
    public final boolean isSelectionAllowed() {
        int index = this.getIndex();
        if (index == 0)
            return true;
        if (index == 1 && AccountUtils.hasViewId("priceWholesale"))
            return true;
        if (index == 2 && AccountUtils.hasViewId("priceWholesaleHalf"))
            return true;
        if (index == 3 && AccountUtils.hasViewId("priceDistributor"))
            return true;
        if (index == 4 && AccountUtils.hasViewId("priceExport"))
            return true;
        if (index == 5 && AccountUtils.hasViewId("priceMafraq"))
            return true;
        if (index == 6 && AccountUtils.hasViewId("priceConsumer"))
            return true;
        if (index == 7 && AccountUtils.hasViewId("priceOffer"))
            return true;
        if (index == 8 && AccountUtils.hasViewId("priceCostLastPurchase"))
            return true;
        AppContext.showMessage(R.string.msg_no_view_allowed);
        return false;
    }

}
