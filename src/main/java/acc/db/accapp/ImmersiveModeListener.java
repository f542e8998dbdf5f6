package acc.db.accapp;

import android.view.View;

/**
 * Restores immersive mode for the given view when system UI becomes visible.
 */
public final class ImmersiveModeListener implements View.OnSystemUiVisibilityChangeListener {
    public final int mode;
    public final View view;

    public ImmersiveModeListener(View view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // Detect when we go out of immersive mode, and make the view immersive again.
        // 4 is SYSTEM_UI_FLAG_FULLSCREEN
        // 4096 is SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // 1024 is SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // 512 is SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        // 256 is SYSTEM_UI_FLAG_LAYOUT_STABLE
        // 2 is SYSTEM_UI_FLAG_HIDE_NAVIGATION
        if ((visibility & 4) == 0) {
            // Reapplies full immersive flags whenever the fullscreen bit gets cleared, for example
            // after the user swipes the bars in.
            view.setSystemUiVisibility(4096 | 1024 | 512 | 256 | 4 | 2);
        }
    }
}
