/*
 * Holds nine text cells of one row so the whole row can be recolored at once: every cell gets the
 * same background, or every text color is reset to black.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.widget.TextView;

public final class CellColorHolder {
    public TextView cell1;
    public TextView cell2;
    public TextView cell3;
    public TextView cell4;
    public TextView cell5;
    public TextView cell6;
    public TextView cell7;
    public TextView cell8;
    public TextView cell9;

    /**
     * An unset cell throws NullPointerException partway through, leaving the cells before it
     * already recolored.
     */
    public final void setBackgroundColors(int color) {
        cell1.setBackgroundColor(color);
        cell2.setBackgroundColor(color);
        cell8.setBackgroundColor(color);
        cell3.setBackgroundColor(color);
        cell4.setBackgroundColor(color);
        cell5.setBackgroundColor(color);
        cell6.setBackgroundColor(color);
        cell7.setBackgroundColor(color);
        cell9.setBackgroundColor(color);
    }

    public final void resetTextColors() {
        cell1.setTextColor(Color.BLACK);
        cell2.setTextColor(Color.BLACK);
        cell8.setTextColor(Color.BLACK);
        cell3.setTextColor(Color.BLACK);
        cell4.setTextColor(Color.BLACK);
        cell5.setTextColor(Color.BLACK);
        cell6.setTextColor(Color.BLACK);
        cell7.setTextColor(Color.BLACK);
        cell9.setTextColor(Color.BLACK);
    }
}
