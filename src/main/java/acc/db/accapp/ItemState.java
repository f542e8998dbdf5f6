/*
 * Mutable holder tying a row view to its PosSalesBase screen and AlignedDialog, plus display flags
 * and a ratio.
 */
package acc.db.accapp;

import android.view.View;

public final class ItemState {
    public PosSalesBase parent;
    public View rowView;
    public AlignedDialog controller;
    public boolean visible;
    public boolean selected;
    public boolean checked;
    public boolean expanded;
    public boolean enabled;
    public double ratio;

    public ItemState() {
    }
}
