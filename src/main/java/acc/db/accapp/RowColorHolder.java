package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RowColorHolder {
    public LinearLayout rowOne;
    public LinearLayout rowTwo;
    public TextView titleLabel;
    public TextView subtitleLabel;
    public ImageView iconA;
    public ImageView iconB;
    public ImageView iconC;
    public LinearLayout rowThree;
    public LinearLayout rowFour;
    public ImageView iconD;
    public ImageView iconE;
    public TextView valueLabel;
    public LinearLayout rowFive;

    /**
     * Applies one background color to the labels and all five rows; the icons keep theirs. Every
     * field used here must be set first.
     */
    public final void setRowColor(int color) {
        this.titleLabel.setBackgroundColor(color);
        this.subtitleLabel.setBackgroundColor(color);
        this.valueLabel.setBackgroundColor(color);
        this.rowOne.setBackgroundColor(color);
        this.rowTwo.setBackgroundColor(color);
        this.rowThree.setBackgroundColor(color);
        this.rowFour.setBackgroundColor(color);
        this.rowFive.setBackgroundColor(color);
    }
}
