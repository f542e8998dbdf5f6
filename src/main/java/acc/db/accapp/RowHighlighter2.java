/*
 * Colours a row of seven labels together, setting either their background or their text colour;
 * the three row layouts are held but neither method touches them.
 */
package acc.db.accapp;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class RowHighlighter2 {
    public TextView label1;
    public TextView label2;
    public TextView label3;
    public TextView label4;
    public TextView label5;
    public TextView label6;
    public TextView label7;

    public LinearLayout row1;
    public LinearLayout row2;
    public LinearLayout row3;

    /**
     * All seven labels must be assigned before this call, because each one is used without a null
     * check.
     */
    public final void setRowBackground(int color) {
        label1.setBackgroundColor(color);
        label2.setBackgroundColor(color);
        label3.setBackgroundColor(color);
        label4.setBackgroundColor(color);
        label5.setBackgroundColor(color);
        label6.setBackgroundColor(color);
        label7.setBackgroundColor(color);
    }

    /**
     * Applies one text colour to the seven labels, leaving their backgrounds as they were.
     */
    public final void setRowTextColor(int color) {
        label1.setTextColor(color);
        label2.setTextColor(color);
        label3.setTextColor(color);
        label4.setTextColor(color);
        label5.setTextColor(color);
        label6.setTextColor(color);
        label7.setTextColor(color);
    }
}
