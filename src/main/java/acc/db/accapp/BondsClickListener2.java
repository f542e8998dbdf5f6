/*
 * Routes a tap to one of four actions on a BondsSmart screen, chosen by the code fixed at
 * construction. Code 0 opens a menu for bill editing, 1 runs the origin action, 2 prints, and any
 * other value saves.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class BondsClickListener2 implements View.OnClickListener {

    public final BondsSmart smart;
    public final int code;

    @Override
    public final void onClick(View v) {

        switch (code) {
        
            case 0:
                // Only the menu path is wrapped in a try. A failure there is logged under Acc955
                // and the tap ends, while exceptions from the other three calls escape.
                try {
                    (new ScreenMenu(0)).showForBillEdit(smart, v);
                } catch (Exception ex)
                {
                    ArbGlobal.addError("Acc955", ex);
                }
                break;
            
            case 1:
                smart.clickOrigin(v);
                break;
            
            case 2:
                smart.clickPrint(v);
                break;

            default:
                smart.clickSave(v);
                break;
        }

    }

    public BondsClickListener2(BondsSmart smart0, int menu) {
        this.code = menu;
        this.smart = smart0;
    }

}
