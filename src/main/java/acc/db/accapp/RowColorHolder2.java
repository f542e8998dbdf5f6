package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewHolder for list item with color support and icon
 */
public final class RowColorHolder2
{
    public ImageView  iconImage;
    public TextView   titleText;
    public TextView   subtitleText;
    public TextView   valueText;
    public TextView   footerText;
    public LinearLayout rootLayout;

    /**
     * Behavior: Applies the specified background {@code color} to the root layout and
     * all text views, ensuring uniform color styling across the row.
     *
     * @param color The color value to apply to all background elements in this row.
     */
    public void setRowColor(int color)
    {
        // All five views must be set before calling; iconImage keeps its own background.
        rootLayout.setBackgroundColor(color);
        titleText.setBackgroundColor(color);
        subtitleText.setBackgroundColor(color);
        valueText.setBackgroundColor(color);
        footerText.setBackgroundColor(color);
    }
}
