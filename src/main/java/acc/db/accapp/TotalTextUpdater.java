/*
 * Updates one of two screens. For a PosTouchBase it clears the form or reloads a record, then
 * refreshes. For a ReportPreview it stores a filter text and shows it in the matching total row.
 * The constructor used sets kind, and kind picks the branch in run; both branches touch views, so
 * run must execute on the UI thread.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

public final class TotalTextUpdater implements Runnable {
    public final int kind;
    public final BaseActivity2 activity;
    public final int index;
    public final String text;

    public TotalTextUpdater(ReportPreview outer, int index, String text) {
        kind = 1;
        this.activity = outer;
        this.index = index;
        this.text = text;
    }

    /**
     * Here index holds the record id that loadRecordById receives together with text.
     */
    public TotalTextUpdater(PosTouchBase outer, String text, int id) {
        kind = 0;
        this.activity = outer;
        this.text = text;
        this.index = id;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PosTouchBase outer = ((PosTouchBase) activity);
                try {
                    // With newAfterOrder set, the form is cleared instead of loading the record;
                    // refreshView runs in either case.
                    if (outer.settings.newAfterOrder) {
                        outer.clearForm();
                    } else {
                        outer.loadRecordById(index, text);
                    }
                    outer.refreshView();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc270", e);
                }
                break;
            default:
                ReportPreview outer2 = ((ReportPreview) activity);
                try {
                    int layoutId = 0;
                    int textId = 0;
                    // Numbers below 10 get a leading zero in the view names: index 3 looks up
                    // layoutTotal03 and textTotal03, while index 12 looks up layoutTotal12 and
                    // textTotal12.
                    if (index < 10) {
                        layoutId = ArbFile.getLayoutID(outer2
                                , "layoutTotal0" + Integer.toString(index));
                        textId = ArbFile.getLayoutID(outer2
                                , "textTotal0" + Integer.toString(index));
                    } else {
                        layoutId = ArbFile.getLayoutID(outer2
                                , "layoutTotal" + Integer.toString(index));
                        textId = ArbFile.getLayoutID(outer2
                                , "textTotal" + Integer.toString(index));
                    }
                    // filterValues needs at least index+1 entries. The text is stored before the
                    // views are touched, so it stays stored even if a missing view then makes
                    // setText throw into the catch.
                    outer2.filterValues[index] = text;
                    LinearLayout layout = outer2.findViewById(layoutId);
                    TextView txt = outer2.findViewById(textId);
                    txt.setText(text);
                    layout.setVisibility(View.VISIBLE);
                    outer2.findViewById(R.id.filterImage).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc310", e);
                }
                break;
        }
    }
}
