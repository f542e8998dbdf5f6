/*
 * Routes a click on a BondsPos screen to its print action when kind is 0 and to its save action
 * for every other kind, passing the clicked view through.
 */
package acc.db.accapp;

import android.view.View;

public final class ClickHandler3 implements View.OnClickListener {

    public final int kind;
    public final BondsPos owner;

    public ClickHandler3(BondsPos owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch(kind){
            default:
                owner.clickSave(v);
                break;
            case 0:
                owner.clickPrint(v);
                break;
        }
    }
}
