/*
 * Gives six labels one background colour at once, so a table row can be highlighted or cleared in
 * a single call.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class SixColumnHighlighter {
    public TextView label1;
    public TextView label2;
    public TextView label3;
    public TextView label4;
    public TextView label5;
    public TextView label6;

    /**
     * All six labels must be assigned before this call, because each one is used without a null
     * check.
     */
    public final void setRowBackground(int color) {
        label1.setBackgroundColor(color);
        label2.setBackgroundColor(color);
        label3.setBackgroundColor(color);
        label4.setBackgroundColor(color);
        label5.setBackgroundColor(color);
        label6.setBackgroundColor(color);
    }
}
