/*
 * Routes a bill screen's button clicks to the owner's handler picked by the index fixed at
 * construction, passing the clicked view along; index 1 instead opens the application menu through
 * AppContext for that owner.
 */
package acc.db.accapp;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {

    public final int index;
    public final BaseBillActivity owner;

    public ButtonClickListener(BaseBillActivity o, int ix) {
        this.index = ix;
        this.owner = o;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 0:
                owner.clickAddItems(view);
                break;

            case 1:
                AppContext.openMenu(owner);
                break;

            case 2:
                owner.clickEntryBonds(view);
                break;

            case 3:
                owner.clickIntegratedBilling(view);
                break;

            case 4:
                owner.clickOriginalBills(view);
                break;

            case 5:
                owner.clickPrint(view);
                break;

            case 6:
                owner.clickSave(view);
                break;

            case 7:
                owner.clickSource00(view);
                break;

            // Index 8 and any value outside 0 to 7, negatives included, end up here.
            default:
                owner.clickSource01(view);
                break;
        }
    }
}
