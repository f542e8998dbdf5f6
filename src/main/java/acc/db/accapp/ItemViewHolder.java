/*
 * Public fields for the container, number, name and quantity text views and the icon of one list
 * row.
 */
package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemViewHolder {
    public LinearLayout container;
    public TextView numberText;
    public TextView nameText;
    public TextView quantityText;
    public ImageView icon;
}
