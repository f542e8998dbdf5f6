package acc.db.accapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Number edit that never shows a button image.
 */
public class ArbDBEditTotal extends NumberEditText
{
    /** The field BaseDbActivity.focusFirstRequiredField focuses; no layout or screen sets it. */
    public boolean isRequired;

    public ArbDBEditTotal(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public Drawable getBitmap()
    {
        return null;
    }

}
