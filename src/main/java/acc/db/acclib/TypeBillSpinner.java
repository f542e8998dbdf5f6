/*
 * Drop-down of bill types. Labels are resolved to display strings with AppContext.getLang and
 * passed to setItems without codes. export_visible picks five entries from the export table;
 * otherwise four come from the plain table.
 */
package acc.db.acclib;

import acc.db.accapp.CodedSpinner;
import acc.db.accapp.LabelIdTables;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.AppContext;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class TypeBillSpinner extends CodedSpinner {

    public TypeBillSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void populate(BaseActivity2 activity, boolean export_visible) {
        try {
            if (export_visible) {
                // Exactly 5 (or, below, 4) entries are read, so each label table needs at least
                // that many. A shorter table throws, and the catch logs the error.
                String[] values = new String[5];
                for (int i = 0; i < 5; i++) {
                    values[i] = AppContext.getLang(LabelIdTables.billTypeLabelIdsWithExport[i]);
                }
                setItems(activity, null, null, null, values, null);
            } else {
                String[] values = new String[4];
                for (int i = 0; i < 4; i++) {
                    values[i] = AppContext.getLang(LabelIdTables.billTypeLabelIds[i]);
                }
                setItems(activity, null, null, null, values, null);
            }
        } catch (Exception err) {
            ArbGlobal.addError("Acc229", err);
        }
    }

}
