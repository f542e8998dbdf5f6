package arb.mhm.arbstandard;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * Base of the library's list adapters. Each getView ends with refreshSystem, which puts a
 * full-screen activity back into immersive mode when binding rows (or the keyboard) brought the
 * system bars back.
 */
public abstract class ArbBaseAdapter extends BaseAdapter {

    public void refreshSystem(Activity activity) {
        try {
            if (activity == null) {
                return;
            }
            View decorView = activity.getWindow().getDecorView();
            // The full immersive set; the window's current flags are compared against it.
            int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            int current = decorView.getSystemUiVisibility();
            // Only windows already in sticky immersive mode are changed, and only when some flag
            // differs, so screens that show their bars keep them.
            if ((current & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0 && current != flags) {
                decorView.setSystemUiVisibility(flags);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard060", ex);
        }
    }
}
