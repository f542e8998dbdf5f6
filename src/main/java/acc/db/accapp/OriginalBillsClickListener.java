/*
 * Handles a tap on a POS sales screen. Code 0 opens a new PosActionMenu anchored to the tapped
 * view, and any other code opens the original bills through the screen.
 */
package acc.db.accapp;

import android.view.View;

public final class OriginalBillsClickListener implements View.OnClickListener {

    public final PosSalesBase screen;
    public final int code;

    public OriginalBillsClickListener(PosSalesBase screen, int code) {
        super();
        this.code = code;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        switch (this.code) {
            case 0:
                new PosActionMenu().showMenu(this.screen, view);
                break;
            default:
                screen.clickOriginalBills(view);
                break;
        }
    }

}
