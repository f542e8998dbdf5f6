/*
 * Drop-down of units filled from LabelIdTables.unityLabelIds. getUnity turns the chosen position
 * into either a column reference or a number, both returned as text.
 */
package acc.db.acclib;

import acc.db.accapp.BaseActivity2;
import acc.db.accapp.CodedSpinner;
import acc.db.accapp.LabelIdTables;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class UnitySpinner extends CodedSpinner {

    public UnitySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void populate(BaseActivity2 activity) {
        try {
            setSimpleItems(activity, null, LabelIdTables.unityLabelIds);
        } catch (Exception err) {
            ArbGlobal.addError("Acc229", err);
        }
    }

    /**
     * Index 0 yields the column reference "Materials.DefUnit". Any other index n yields n-1 as
     * text; for example, index 3 gives "2".
     */
    public String getUnity() {
        if (this.getIndex() == 0) {
            return "Materials.DefUnit";
        } else {
            return Integer.toString(this.getIndex() - 1);
        }
    }

}
