package acc.db.accapp;

import android.view.View;

/**
 * The type buttons of a POS bill: kind 0 discount, 1 discount table, 2 extra table, 3 tax switch
 * between an amount and a percentage.
 */
public final class PosTypeClickListener implements View.OnClickListener {
    public final PosSalesBase owner;
    /**
     * Takes a value from 0 to 3 as listed above and passes it to toggleAmountType unchanged.
     */
    public final int kind;

    public PosTypeClickListener(PosSalesBase owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        owner.toggleAmountType(kind);
    }
}
