package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one translation row (list_grid_item) of ItemListAdapter mode 2.
 */
public final class ListItemHolder {
    /**
     * These views are kept so a reused row can be filled without looking them up again.
     */
    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;
    public LinearLayout container;
}
