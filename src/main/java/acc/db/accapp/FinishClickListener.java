package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Mode 0 scans a shared connection code for the new database of the year-end screen (request 6,
 * read by RecyclingDatabase.onActivityResult); any other mode just closes the screen.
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
                    AppContext.startBarcodeScan(this.target, 6);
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
