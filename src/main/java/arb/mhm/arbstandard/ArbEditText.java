/*
 * Variant of the edit box whose clear icon appears only while the field holds text, so an empty
 * field shows no icon. Overriding isIconDelete to return false removes both the icon and the
 * clearing tap.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class ArbEditText extends ArbEditBut {
    public ArbEditText(Context context) {
        super(context);
    }

    public ArbEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArbEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isIconDelete(){
        return true;
    }

    /**
     * Clears through setStr so refresh runs and the icon disappears at once.
     */
    public void clickButton() {
        if (isIconDelete() && !isReadOnly)
            setStr("");
    }

    public Drawable getBitmap() {
        if (!isIconDelete())
            return null;
        if(getText().toString().equals(""))
            return null;
        else
            return bmpButton;
    }
}
