/*
 * Applies a change to a PosMenu when run. Modes 0 and 1 both toggle its layout, and only while
 * showTotals is set. Any other mode switches the total icon to its alternate drawable and logs a
 * failure as Acc868. Only that last path catches exceptions.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Runnable for performing actions on the pos menu.
 */
public final class PosMenuRunnable implements Runnable {

    public final PosMenu menu;
    public final int mode;

    public PosMenuRunnable(PosMenu menu, int mode) {
        this.menu = menu;
        this.mode = mode;
    }

    @Override
    public void run() {

        switch (mode) {

            case 0:

                if (menu.showTotals) {
                    menu.toggleLayout();
                }

                break;

            case 1:

                if (menu.showTotals) {
                    menu.toggleLayout();
                }

                break;

            default:

                try {
                    menu.totalIcon.setImageResource(R.drawable.total_icon_alt);
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc868", e);
                }

                break;

        }

    }
}
