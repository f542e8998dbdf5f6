/*
 * Drop-down of price-policy choices. populate fills it from a label table with no codes.
 * isSelectionAllowed checks the chosen position against a per-index view permission before a
 * caller accepts it. Failures while populating are logged through ArbGlobal.addError and are not
 * thrown.
 */
package acc.db.acclib;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.AppContext;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.CodedSpinner;
import acc.db.accapp.LabelIdTables;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class PricePolicySpinner extends CodedSpinner {

    public PricePolicySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void populate(BaseActivity2 activity) {
        try {
            setSimpleItems(activity, null, LabelIdTables.pricePolicyLabelIds);
        } catch (Exception err) {
            ArbGlobal.addError("Acc229", err);
        }
    }

    /**
     * Positions 0 to 5 each map to one permission name checked with AccountUtils.hasViewId; for
     * example, index 2 passes only if "priceCostLastPurchase" is granted. A denied index or any
     * other index shows the not-allowed message and returns false.
     */
    public final boolean isSelectionAllowed() {
        int index = this.getIndex();
        if (index == 0 && AccountUtils.hasViewId("priceCostMaximum"))
            return true;
        if (index == 1 && AccountUtils.hasViewId("priceCostMiddle"))
            return true;
        if (index == 2 && AccountUtils.hasViewId("priceCostLastPurchase"))
            return true;
        if (index == 3 && AccountUtils.hasViewId("priceCostLastDeductionsAdditions"))
            return true;
        if (index == 4 && AccountUtils.hasViewId("priceCostDefault1"))
            return true;
        if (index == 5 && AccountUtils.hasViewId("priceCostAveragePurchase"))
            return true;

        AppContext.showMessage(R.string.msg_no_view_allowed);
        return false;
    }
}
