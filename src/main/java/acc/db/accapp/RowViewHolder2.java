/*
 * Holds a row's container and six text cells. setRowColor paints the same background on all six
 * cells, leaves the container untouched, and needs every cell field set first.
 */
package acc.db.accapp;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class RowViewHolder2 {
    public LinearLayout container;
    public TextView cell1;
    public TextView cell2;
    public TextView cell3;
    public TextView cell4;
    public TextView cell5;
    public TextView cell6;

    public final void setRowColor(int color) {
        this.cell1.setBackgroundColor(color);
        this.cell2.setBackgroundColor(color);
        this.cell3.setBackgroundColor(color);
        this.cell4.setBackgroundColor(color);
        this.cell5.setBackgroundColor(color);
        this.cell6.setBackgroundColor(color);
    }
}
