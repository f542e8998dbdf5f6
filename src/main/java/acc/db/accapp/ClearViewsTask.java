package acc.db.accapp;

import android.widget.LinearLayout;

/**
 * Empties a layout of the main menu before its section is built again. The mode only tells which
 * builder posted it; every builder clears its layout the same way.
 */
public final class ClearViewsTask implements Runnable {

    public final LinearLayout layout;
    public final int mode;

    public ClearViewsTask(LinearLayout layout, int mode) {
        this.layout = layout;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // A null layout is skipped, and mode plays no part in how the layout is cleared.
        if (layout != null)
            layout.removeAllViews();
    }
}
