/*
 * Groups eight text cells so that one call recolors the background or the text of all of them
 * together.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class TextCellGroup {
    public TextView labelA;
    public TextView labelB;
    public TextView labelC;
    public TextView labelD;
    public TextView labelE;
    public TextView labelF;
    public TextView labelG;
    public TextView labelH;

    /**
     * All eight labels must be assigned first. A null label throws NullPointerException partway
     * through, and the labels before it keep the new color.
     */
    public final void tintBackground(int color) {
        labelA.setBackgroundColor(color);
        labelB.setBackgroundColor(color);
        labelC.setBackgroundColor(color);
        labelD.setBackgroundColor(color);
        labelE.setBackgroundColor(color);
        labelF.setBackgroundColor(color);
        labelG.setBackgroundColor(color);
        labelH.setBackgroundColor(color);
    }

    public final void tintText(int color) {
        labelA.setTextColor(color);
        labelB.setTextColor(color);
        labelC.setTextColor(color);
        labelD.setTextColor(color);
        labelE.setTextColor(color);
        labelF.setTextColor(color);
        labelG.setTextColor(color);
        labelH.setTextColor(color);
    }
}
