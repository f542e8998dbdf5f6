/*
 * A button that places a sized icon beside its text, on the side chosen by topIcon and iconRight.
 * loadIcon loads and bounds the drawable, records its resource id and calls setButton, which draws
 * it only when that id is nonzero and SettingsStore.isSearchEnabled is set. The first loadIcon
 * call also adds a text-change handler and a layout listener that reapply the icon when the
 * button's width or horizontal position changes.
 */
package acc.db.accapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import arb.mhm.arbstandard.ArbCompatButton;
import arb.mhm.arbstandard.ArbGlobal;

public class ArbDbButton extends ArbCompatButton
{
    // Draws icon text below
    public boolean topIcon = false;

    // Show icon on right
    public final boolean iconRight = SettingsStore.isSearchRunning;

    public Drawable icon = null;
    public int iconResId = 0;

    /**
     * True until the first loadIcon call, which clears it so the listeners are added only once
     * however many times an icon is loaded.
     */
    public boolean listevnerLoaded = true;


    public ArbDbButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Drawable getBitmap()
    {
        return icon;
    }

    /**
     * With force false, a null drawable leaves the current compound drawables untouched, while
     * force true writes even null into the chosen slot. The other three slots are copied from
     * getCompoundDrawables in their left, top, right, bottom order.
     */
    public void setButton(boolean force)
    {
        if (iconResId != 0 && SettingsStore.isSearchEnabled)
        {
            Drawable bm = getBitmap();
            if ((bm != null) || force)
            {
                if (topIcon)
                {
                    setCompoundDrawables(getCompoundDrawables()[0], bm, getCompoundDrawables()[2], getCompoundDrawables()[3]);
                }
                else if (!iconRight)
                {
                    setCompoundDrawables(bm, getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
                }
                else
                {
                    setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], bm, getCompoundDrawables()[3]);
                }
            }
        }
    }

    public final void loadIcon(int resId)
    {
        try
        {
            iconResId = resId;
            int iconSize;
            if (topIcon)
            {
                iconSize = (int) AppContext.context.getResources().getDimension(R.dimen.size40);
            }
            else
            {
                iconSize = (int) AppContext.context.getResources().getDimension(R.dimen.size36);
            }
            icon = getResources().getDrawable(iconResId);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set here:
            // size40 for a top icon and size36 otherwise, truncated to whole pixels.
            icon.setBounds(0, 0, iconSize, iconSize);
            setButton(false);

            if (listevnerLoaded)
            {
                listevnerLoaded = false;
                addTextChangedListener(new TextChangeHandler(this, 0));
                addOnLayoutChangeListener(new OnLayoutChangeListener()
                {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                    {
                        // Both old edges at 0 covers the first layout; after that only a change of
                        // the left or right edge redraws the icon, so height-only changes are
                        // ignored.
                        if (((oldLeft == 0) && (oldRight == 0)) ||
                                ((left != oldLeft) || (right != oldRight))) {
                            ((ArbDbButton) v).setButton(false);
                        }

                    }
                });
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB143", e);
        }

    }

    public final void setIconIfLandscape(BaseActivity2 base, int resId)
    {
        // The icon loads only in landscape or when ArbGlobal.isTab reports true; otherwise this
        // call leaves the button as it was.
        if (base.isScreenLandscape() || ArbGlobal.isTab(base))
        {
            loadIcon(resId);
        }
    }
}
