/*
 * Drop-down of bill states filled from one of two label tables. It takes either the first four
 * entries of the extended table or the first three of the basic table, copies them into a fresh
 * array and passes them to setSimpleItems without codes.
 */
package acc.db.acclib;

import acc.db.accapp.CodedSpinner;
import acc.db.accapp.LabelIdTables;
import acc.db.accapp.BaseActivity2;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class StateBillSpinner extends CodedSpinner {

    public StateBillSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void populate(BaseActivity2 activity, boolean extra_values) {
        try {
            int[] labels;
            if (extra_values) {
                // A fixed count is copied rather than the whole table, so the sources must hold at
                // least 4 and 3 entries. A shorter table throws ArrayIndexOutOfBoundsException,
                // which the catch below logs.
                labels = new int[4];
                for (int i = 0; i < 4; i++) {
                    labels[i] = LabelIdTables.stateBillExtraLabelIds[i];
                }
            } else {
                labels = new int[3];
                for (int i = 0; i < 3; i++) {
                    labels[i] = LabelIdTables.stateBillLabelIds[i];
                }
            }
            setSimpleItems(activity, null, labels);
        } catch (Exception err) {
            ArbGlobal.addError("Acc229", err);
        }
    }

}
