/*
 * A numeric edit field whose getBitmap override returns null on every call, so it never supplies a
 * drawable to its NumberEditText base.
 */
package acc.db.accapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class ArbDBEditNull extends NumberEditText
{
    public ArbDBEditNull(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public Drawable getBitmap()
    {
        return null;
    }

}
