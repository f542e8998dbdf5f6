package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Mode 0 runs recycling on the target screen; any other mode just closes it.
 */
public final class FinishClickListener implements View.OnClickListener {

    public final int mode;
    public final RecyclingDatabase target;

    public FinishClickListener(RecyclingDatabase recyclingDatabase, int i) {
        this.mode = i;
        this.target = recyclingDatabase;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                try {
                    AppContext.runRecycling(this.target);
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc632", e);
                    return;
                }
            default:
                this.target.finish();
                return;
        }
    }
}
