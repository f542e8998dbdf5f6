/*
 * Holds the views of one row, a layout, an icon and six labels, so colors can be applied to them
 * together.
 */
package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ViewColorHolder {

    public LinearLayout rowLayout;
    public ImageView icon;
    public TextView labelA;
    public TextView labelB;
    public TextView labelC;
    public TextView labelD;
    public TextView labelE;
    public TextView labelF;

    /**
     * Paints the layout and all six labels, while the icon keeps its own background.
     */
    public final void setRowBackground(int color) {
        this.rowLayout.setBackgroundColor(color);
        this.labelA.setBackgroundColor(color);
        this.labelB.setBackgroundColor(color);
        this.labelC.setBackgroundColor(color);
        this.labelD.setBackgroundColor(color);
        this.labelE.setBackgroundColor(color);
        this.labelF.setBackgroundColor(color);
    }

    /**
     * Changes only the labels' text color, leaving backgrounds and the icon untouched. Each label
     * must be bound or the call throws.
     */
    public final void setTextColors(int color) {
        this.labelA.setTextColor(color);
        this.labelB.setTextColor(color);
        this.labelC.setTextColor(color);
        this.labelD.setTextColor(color);
        this.labelE.setTextColor(color);
        this.labelF.setTextColor(color);
    }
}
