/*
 * Edit field built on NumberEditText that shows the edit-button drawable and whose button click
 * only logs an error under DB195.
 */
package acc.db.accapp;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class ArbDbEditButton extends NumberEditText {

    public ArbDbEditButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickButton(ButtonClickListener listener) {
    }

    @Override
    public final void clickButton() {
        try {
            // No click listener is kept, so every click is reported as an error.
            throw null;
        }
        catch (Exception e){
            ArbGlobal.addError("DB195", e);
        }
    }

    @Override
    public final void reloadImage() {
        // The drawable is loaded once, only while bitmap is still null.
        if (bitmap == null)
            bitmap = getResources().getDrawable(R.drawable.arb_edit_button);
    }
}
