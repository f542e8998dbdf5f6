/*
 * Fills a spinner with localized bill-type labels read from resource id tables: either the full
 * list of five or the short list of four.
 */
package acc.app.acclib;

import a.AppConstants;

import acc.db.arbdatabase.AccBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

import d.ArbBaseView;
import d.AppContext;

public class TypeBillSpinner extends ArbBaseView {

    public TypeBillSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final void loadTypes(AccBaseActivity source, boolean all) {
        try {
            // With all set, the first five ids of fullTypeResIds are used, otherwise the first
            // four of shortTypeResIds, so each table must hold at least that many ids.
            if (all) {
                String[] texts = new String[5];
                for (int i = 0; i < 5; i++) {
                    texts[i] = AppContext.getString(AppConstants.fullTypeResIds[i]);
                }
                fillSpinner(source, null, null, null, texts, null);

            } else {
                String[] texts = new String[4];
                for (int i = 0; i < 4; i++) {
                    texts[i] = AppContext.getString(AppConstants.shortTypeResIds[i]);
                }
                fillSpinner(source, null, null, null, texts, null);
            }
        } catch (Exception err) {
            // Any failure while building the labels is logged under code Acc229 instead of being
            // thrown to the caller.
            ArbGlobal.addError("Acc229", err);
        }
    }


}
