package acc.db.accapp;

import android.widget.TextView;

/**
 * A view holder with two text views.
 */
public final class TextViewHolder3 {

    /** The text view for primary text. */
    public TextView primaryView;
    /** The text view for secondary text. */
    public TextView secondaryView;

}
