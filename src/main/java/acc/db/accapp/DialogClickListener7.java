/*
 * Dialog button handler for a BaseActivity2 whose kind decides the action, whichever button fired.
 * Kind 0 opens the settings folder through AppContext.mainActivity and logs failures as DB396; any
 * other kind finishes the activity.
 */
package acc.db.accapp;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

public final class DialogClickListener7 implements DialogInterface.OnClickListener {
    public final BaseActivity2 target;
    public final int kind;

    public DialogClickListener7(BaseActivity2 target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                try {
                    AppContext.mainActivity.showSettingFolder(target);
                } catch (Exception ex) {
                    ArbGlobal.addError("DB396", ex);
                }
                break;
            default:
                target.finish();
                break;
        }
    }
}
