package acc.db.accapp;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holder for a group of views and an attached tag object.
 */
public final class ItemViews {
    /**
     * All fields start null; only the views a given layout has are filled in, so callers must
     * check before use.
     */
    public TextView titleView;
    public TextView subtitleView;
    public TextView valueView;
    public TextView countView;
    public LinearLayout container;
    public LinearLayout footerLayout;
    public View actionView;
    public View divider;
    public Object tag;
}
