/*
 * Clearable text field whose button empties the text. The clear image shows only when showIcon is
 * set, the app is authorized and the field is non-empty. The field can also show an authority hint
 * in place of a value.
 */
package acc.db.arbdatabase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.taldavik.admin.R;

import core.AppContext;
import core.AppSettings;
import core.ArbCompatEdit;

public class ArbDBEditText extends ArbCompatEdit {
    public ArbDBEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void clickButton() {
        // Clearing is refused in read-only mode or when the app is not authorized.
        if (AppSettings.isAuthorized && readOnly == false)
            setStr("");
    }

    public boolean showIcon = true;

    /**
     * Tests showIcon first, then authorization, then empty text; failing any of them hides the
     * image.
     */
    public Drawable getBitmap() {
        if (showIcon == false)
            return null;
        if (AppSettings.isAuthorized == false)
            return null;
        else {
            String str = getText().toString();
            if (str.equals(""))
                return null;
            return image;
        }
    }

    public final void clearText() {
        setHint("");
        setText("");
    }

    /**
     * With authority the value is blanked and the hint carries the authority message; otherwise
     * the hint is cleared and str is shown.
     */
    public final void setTextOrAuthority(CharSequence str, boolean hasAuthority) {
        if (hasAuthority) {
            setHint(AppContext.getString(R.string.mes_you_have_authority));
            setText("");
        } else {
            setHint("");
            setText(str);
        }
    }
}
