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
            return buttonImage;
        }

    }

    /**
     * An empty value shows the "choose" hint in place of text; otherwise the hint is cleared so it
     * cannot show behind the value.
     */
    public final void setTextOrHint(String text, boolean empty) {
        if (empty) {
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
