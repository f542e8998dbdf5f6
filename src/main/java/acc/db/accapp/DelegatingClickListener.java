/*
 * Handles a click for a BaseListActivity. Mode 0 opens a ScreenMenu built with 1, anchored at the
 * clicked view, and logs any failure. Every other mode rebuilds the list through setupList,
 * outside any try.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class DelegatingClickListener implements View.OnClickListener {

    public final BaseListActivity owner;
    public final int mode;

    public DelegatingClickListener(BaseListActivity baseListActivity, int i) {
        this.mode = i;
        this.owner = baseListActivity;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                try {
                    new ScreenMenu(1).showForActivity(this.owner, view);
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc955", e);
                    return;
                }
            default:
                this.owner.setupList();
                return;
        }
    }
}
