package acc.db.accapp;

import android.view.View;

/**
 * Re-runs the edit's set-up on each layout: the first real height is only known after layout,
 * so the button image is sized here (NumberEditText.init stops sizing once it had a height).
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final NumberEditText owner;

    public LayoutChangeListener(NumberEditText owner) {
        this.owner = owner;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // This is called on every layout pass, so init must be repeatable. It stops resizing once
        // a height is known.
        owner.init();
    }
}
