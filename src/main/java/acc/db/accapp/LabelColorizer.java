/*
 * Holds eight labels and two row layouts, and gives all eight labels one background colour or one
 * text colour in a single call; neither method touches the row layouts.
 */
package acc.db.accapp;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class LabelColorizer {
    /**
     * Every label must be assigned before either method runs, since a null label throws
     * NullPointerException at its call.
     */
    public TextView label4;
    public TextView label5;
    public TextView label6;
    public TextView label7;
    public TextView label1;
    public TextView label2;
    public TextView label3;
    public TextView label8;
    public LinearLayout rowLayout1;
    public LinearLayout rowLayout2;

    /**
     * backgroundColor is an Android colour int, such as a packed ARGB value, applied to label1
     * through label8.
     */
    public final void setBackgroundColors(int backgroundColor) {
        label1.setBackgroundColor(backgroundColor);
        label2.setBackgroundColor(backgroundColor);
        label3.setBackgroundColor(backgroundColor);
        label5.setBackgroundColor(backgroundColor);
        label4.setBackgroundColor(backgroundColor);
        label6.setBackgroundColor(backgroundColor);
        label7.setBackgroundColor(backgroundColor);
        label8.setBackgroundColor(backgroundColor);
    }

    /**
     * Applies the same text colour to all eight labels, with label5 written twice.
     */
    public final void setTextColors(int foregroundColor) {
        label1.setTextColor(foregroundColor);
        label2.setTextColor(foregroundColor);
        label3.setTextColor(foregroundColor);
        label5.setTextColor(foregroundColor);
        label4.setTextColor(foregroundColor);
        label6.setTextColor(foregroundColor);
        label5.setTextColor(foregroundColor);
        label7.setTextColor(foregroundColor);
        label8.setTextColor(foregroundColor);
    }
}
