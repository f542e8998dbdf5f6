/*
 * Fills a spinner with bill-state names, using either the first four entries of
 * AppConstants.stateBillsActive or the first three of AppConstants.stateBills.
 */
package acc.app.acclib;

import a.AppConstants;

import acc.db.arbdatabase.AccBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

import d.ArbBaseView;

public class StateBillSpinner extends ArbBaseView {

    public StateBillSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void loadStateBillItems(AccBaseActivity inActivity, boolean isActive) {
        try {
            int[] strings;
            // Copies exactly four entries, so stateBillsActive must hold at least four. A shorter
            // array raises an exception, which is then logged.
            if (isActive) {
                strings = new int[4];
                for (int i = 0; i < 4; i++) {
                    strings[i] = AppConstants.stateBillsActive[i];
                }
            } else {
                // The non-active list copies only three entries from stateBills. Any further
                // entries in that array are not shown.
                strings = new int[3];
                for (int i = 0; i < 3; i++) {
                    strings[i] = AppConstants.stateBills[i];
                }
            }

            loadItems(inActivity, null, strings);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }
    }
}
