/*
 * Groups four text views so they can be recoloured together.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class TextViewQuad {
    public TextView thirdView;
    public TextView fourthView;
    public TextView secondView;
    public TextView firstView;

    /**
     * All four views must be set first; each gets the same background colour.
     */
    public final void setAllBackgrounds(int color) {
        this.firstView.setBackgroundColor(color);
        this.secondView.setBackgroundColor(color);
        this.thirdView.setBackgroundColor(color);
        this.fourthView.setBackgroundColor(color);
    }
}
