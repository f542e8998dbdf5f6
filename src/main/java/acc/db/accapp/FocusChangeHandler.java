/*
 * Forwards focus changes of a NumberEditText: kind 0 passes every change to clickFocus, while any
 * other kind runs a text lookup when focus is lost.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int kind;
    public final NumberEditText owner;
    public FocusChangeHandler(NumberEditText owner, int kind){
        this.kind = kind;
        this.owner = owner;
    }
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch(kind){
            default:
                if(!hasFocus){
                    try{
                        ((DbSearchEditText)owner).lookupByText(true);
                    } catch (Exception e) {
                        ArbGlobal.addError("DB134", e);
                    }
                }
                break;
            case 0:
                owner.clickFocus(hasFocus);
                break;
        }
    }
}
