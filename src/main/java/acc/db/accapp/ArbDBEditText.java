package acc.db.accapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Number edit whose button clears the text.
 */
public class ArbDBEditText extends NumberEditText
{
    public boolean showBitmap = true;

    public ArbDBEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public final void clickButton()
    {
        // Clearing only happens when display is enabled and the field is editable.
        if (SettingsStore.isDisplayEnabled && !readOnly)
        {
            setStr("");
        }
    }

    @Override
    public Drawable getBitmap()
    {
        if (!showBitmap)
        {
            return null;
        }
        if (!SettingsStore.isDisplayEnabled)
        {
            return null;
        }

        if (getText().toString().equals(""))
        {
            return null;
        }
        else
        {
            return bitmap;
        }

    }

    /**
     * A hidden value (a record the user may not read) shows the hint in place of text; otherwise
     * the hint is cleared so it cannot show behind the value.
     */
    public final void setTextOrHint(String text, boolean hidden) {
        if (hidden) {
            setHint(AppContext.getLang(R.string.title_choose));
            setText("");
        }
        else
        {
            setHint("");
            setText(text);
        }
    }

}
