/*
 * Translates the visible texts of a layout tree and, when enabled, strips button icons in
 * portrait. The setElement overloads call each other recursively; each handles one container type,
 * descends only into the child types it knows, and translates every Button and TextView it meets
 * through getLang. The setHideIcon pair walks LinearLayouts and ScrollViews the same way to clear
 * the icons on ArbDbButton views.
 */
package acc.db.accapp;

import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public abstract class LangBaseActivity extends BaseDbActivity {
    /**
     * Only when this is true does a rotation to portrait hide button icons.
     */
    public boolean isAutoHideIcon;

    /**
     * Looks up a text by resource id. If the lookup throws, the error is logged and the platform's
     * own string for that id is returned instead.
     */
    public String getLang(int resInt) {
        try {
            return AppContext.getLang(resInt);
        } catch (Exception e) {
            ArbGlobal.addError("DB259", e);
            return getString(resInt);
        }
    }

    public String translate(int id) {
        return getLang(id);
    }

    /**
     * Only LinearLayout children are followed; other child types of a frame are skipped.
     */
    public void setElement(FrameLayout fm) {
        try {
            int count = fm.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = fm.getChildAt(i);
                if (v instanceof LinearLayout)
                    setElement((LinearLayout) v);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB253", e);
        }
    }

    public void setHideIcon(LinearLayout linearLayout) {
        // Has no catch of its own, so a failure rises to the caller; onConfigurationChanged
        // catches it.
        int count = linearLayout.getChildCount();
        for(int i = 0; i < count; i++) {
            View v = linearLayout.getChildAt(i);
            if(v instanceof ScrollView)
                setHideIcon((ScrollView) v);
            else if (v instanceof LinearLayout)
                setHideIcon((LinearLayout) v);
            else if (v instanceof ArbDbButton) {
                ArbDbButton btn = (ArbDbButton) v;
                // The icon is cleared and the button rebuilt only when an icon is set, so a second
                // pass over the same layout does nothing.
                if(btn.icon != null) {
                    btn.icon = null;
                    btn.setButton(true);
                }
            }
        }
    }

    /**
     * If the lookup by text throws, the error is logged and the given text itself is returned.
     */
    public String getLang(String resStr) {
        try {
            return AppContext.getLang(resStr);
        } catch (Exception e) {
            ArbGlobal.addError("DB289", e);
            return resStr;
        }
    }

    public void setElement(LinearLayout linearLayout) {
        try {
            int count = linearLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                String str;
                View v = linearLayout.getChildAt(i);
                // The order of these checks follows the widget class hierarchy. TabHost and
                // ScrollView are FrameLayouts and TabWidget is a LinearLayout, so each is tested
                // before its parent type. Button extends TextView, so it is tested before
                // TextView.
                if (v instanceof TabHost)
                    setElement((TabHost) v);
                else if (v instanceof ScrollView)
                    setElement((ScrollView) v);
                else if (v instanceof FrameLayout)
                    setElement((FrameLayout) v);
                else if (v instanceof TabWidget)
                    setElement((TabWidget) v);
                else if (v instanceof LinearLayout)
                    setElement((LinearLayout) v);
                else if (v instanceof Button) {
                    Button btn = (Button) v;
                    str = btn.getText().toString();
                    btn.setText(getLang(str));
                }
                else if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    str = tv.getText().toString();
                    // Only a text that translates is set again: setting an input field's own
                    // text would fire its watchers (the fund movement date reloads the list,
                    // whose reload translates the layout again).
                    String translated = getLang(str);
                    if (!translated.equals(str))
                        tv.setText(translated);
                }
            }
        } catch (Exception e) {
            // Each nested overload catches its own errors, so a failure deep in one branch does
            // not stop the walk of sibling views at this level.
            ArbGlobal.addError("DB254", e);
        }
    }

    public void setElement(ScrollView sv) {
        try {
            int count = sv.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = sv.getChildAt(i);
                if (v instanceof LinearLayout)
                    setElement((LinearLayout) v);
            }
        }catch (Exception e) {
            ArbGlobal.addError("DB257", e);
        }
    }

    public void setHideIcon(ScrollView sv) {
        int count = sv.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = sv.getChildAt(i);
            if (v instanceof LinearLayout)
                setHideIcon((LinearLayout) v);
        }
    }

    public void setElement(TabHost th) {
        try {
            int count = th.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = th.getChildAt(i);
                if (v instanceof TabWidget)
                    setElement((TabWidget) v);
                else if (v instanceof FrameLayout)
                    setElement((FrameLayout) v);
            }
        }catch (Exception e) {
            ArbGlobal.addError("DB256", e);
        }
    }

    public void setElement(TabWidget tw) {
        try {
            int count = tw.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = tw.getChildAt(i);
                if (v instanceof FrameLayout)
                    setElement((FrameLayout) v);
            }
        }catch (Exception e) {
            ArbGlobal.addError("DB255", e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isAutoHideIcon)
            return;
        try {
            // Landscape leaves the icons as they are, and nothing here restores icons already
            // cleared.
            switch(newConfig.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    // The walk starts at the view with id linearLayout. If that view is absent,
                    // the cast or walk fails and the failure is only logged.
                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
                    setHideIcon(linearLayout);
                    break;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB254", e);
        }
    }

    public void setLayoutLang(LinearLayout linearLayout) {
        // Can be called from a background thread: runOnUiThread queues the work for the UI thread,
        // or runs it at once when already on it.
        runOnUiThread(new CursorUiTask(this, linearLayout, 8));
    }
}
