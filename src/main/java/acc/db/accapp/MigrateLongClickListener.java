/*
 * Long-press handler that opens a MigrateBillingMenu for the billing screen at the pressed view.
 * The menu is built with 0 for index 0 and with 1 for any other index. Returning true consumes the
 * press, so no click follows.
 */
package acc.db.accapp;

import android.view.View;

public final class MigrateLongClickListener implements View.OnLongClickListener {

    public final int index;
    public final MigrateBilling billing;

    public MigrateLongClickListener(MigrateBilling o, int ix) {
        this.index = ix;
        this.billing = o;
    }

    @Override
    public boolean onLongClick(View view) {
        switch (index) {
            case 0:
                new MigrateBillingMenu(0).startFor(billing, view);
                return true;

            default:
                new MigrateBillingMenu(1).startFor(billing, view);
                return true;
        }
    }
}
