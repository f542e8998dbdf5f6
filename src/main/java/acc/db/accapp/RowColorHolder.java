/*
 * Holds the views of one list row so they can be recolored together.
 */
package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RowColorHolder {
    public LinearLayout row1;
    public LinearLayout row2;
    public TextView numberText;
    public TextView nameText;
    public ImageView viewImage;
    public ImageView addImage;
    public ImageView modifyImage;
    public LinearLayout row3;
    public LinearLayout row4;
    public ImageView deleteImage;
    public ImageView browseImage;
    public TextView valueText;
    public LinearLayout row5;

    /**
     * Paints the three text views and five row layouts with one background color and leaves the
     * five image views as they are. Every painted field must be bound first, since a null one
     * throws NullPointerException.
     */
    public final void setRowColor(int color) {
        this.numberText.setBackgroundColor(color);
        this.nameText.setBackgroundColor(color);
        this.valueText.setBackgroundColor(color);
        this.row1.setBackgroundColor(color);
        this.row2.setBackgroundColor(color);
        this.row3.setBackgroundColor(color);
        this.row4.setBackgroundColor(color);
        this.row5.setBackgroundColor(color);
    }
}
