/*
 * Button that draws a drawable icon beside or above its text, sized from dimension resources.
 * setIcon loads and sizes the icon, then applyIcon places it: on top when vertical, otherwise at
 * the left or right depending on rtl. The first setIcon call also attaches a text watcher and a
 * layout listener, and needsListeners keeps them from being added twice.
 */
package acc.db.arbdatabase;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbCompatButton;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.AppSettings;
import core.ButtonLayoutListener;
import core.ButtonTextWatcher;

public class ArbDbButton extends ArbCompatButton {

    public ArbDbButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set vertical before calling setIcon, because it selects both the size dimension and the top
     * slot; rtl copies the app-wide setting when the button is constructed.
     */
    public boolean vertical = false, rtl = AppSettings.isRtl;
    public Drawable icon = null;
    public int iconRes = 0;

    public final void setIcon(final int res) {
        try {
            iconRes = res;
            int size;
            if (vertical)
                size = (int) AppContext.activity.getResources().getDimension(R.dimen.button_main_icon_vertical);
            else
                size = (int) AppContext.activity.getResources().getDimension(R.dimen.button_main_icon);
            icon = getResources().getDrawable(iconRes);
            // setCompoundDrawables uses the drawable's bounds as given, so the square size must be
            // applied here first.
            icon.setBounds(0, 0, size, size);
            applyIcon();
            if (needsListeners) {
                // Cleared before the listeners are added, so repeat setIcon calls do not stack
                // duplicates.
                needsListeners = false;
                addTextChangedListener(new ButtonTextWatcher(this));
                addOnLayoutChangeListener(new ButtonLayoutListener());
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB143", e);
        }
    }

    public boolean needsListeners = true;

    public final void applyIcon() {
        // Skipped when no icon resource is set or icons are off in settings; the other three
        // compound slots keep their current drawables.
        if (iconRes != 0 && AppSettings.showButtonIcons) {
            final Drawable toAdd = getBitmap();
            if (toAdd != null)
                if (vertical)
                    setCompoundDrawables(getCompoundDrawables()[0], toAdd,
                            getCompoundDrawables()[2], getCompoundDrawables()[3]);
                else if (rtl == false)
                    setCompoundDrawables(toAdd, getCompoundDrawables()[1],
                            getCompoundDrawables()[2], getCompoundDrawables()[3]);
                else
                    setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                            toAdd, getCompoundDrawables()[3]);
        }
    }

    public Drawable getBitmap() {
        return icon;
    }

    public final void setIconForScreen(AccBaseActivity listener, final int res) {
        // Sets the icon only on phones or on devices that ArbGlobal.isTab accepts.
        if (AppSettings.isPhone || ArbGlobal.isTab(AppContext.activity))
            setIcon(res);
    }
}
