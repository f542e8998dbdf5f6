/*
 * Edit field that never shows a button image, because getBitmap is overridden to return null on
 * every call.
 */
package acc.db.arbdatabase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import core.ArbCompatEdit;

public class ArbDBEditNull extends ArbCompatEdit {
    public ArbDBEditNull(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Drawable getBitmap() {
        return null;
    }
}
