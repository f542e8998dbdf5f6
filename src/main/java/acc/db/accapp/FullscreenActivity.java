package acc.db.accapp;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Base of the screens that fill the whole display on a customer-facing device (customer display,
 * queue-number display). It keeps the screen on and hides the status and navigation bars; the
 * bars stay hidden when the user swipes them in. The screens show their data through PosScreen, so
 * they take the POS hooks.
 */
public abstract class FullscreenActivity extends PosMenuHooks {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // This runs after super.onCreate. If it fails, the error is logged and the screen
            // still opens, only without these flags.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1320", ex);
        }
    }

    /**
     * Hides the system bars in sticky immersive mode (flags 0x1706) and reapplies it whenever they
     * come back.
     */
    public final void hideSystemUi() {
        try {
            View decorView = getWindow().getDecorView();
            // 5894 is 0x1706: LAYOUT_STABLE 0x100 + LAYOUT_HIDE_NAVIGATION 0x200 +
            // LAYOUT_FULLSCREEN 0x400 + HIDE_NAVIGATION 0x2 + FULLSCREEN 0x4 + IMMERSIVE_STICKY
            // 0x1000.
            decorView.setSystemUiVisibility(5894);
            // The listener keeps the decor view so it can apply the flags again when the bars
            // return.
            decorView.setOnSystemUiVisibilityChangeListener(new ImmersiveModeListener(decorView, 1));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1321", ex);
        }
    }
}
