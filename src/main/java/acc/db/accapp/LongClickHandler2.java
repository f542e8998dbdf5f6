package acc.db.accapp;

import android.view.View;

/**
 * Long press on the frame of a screen: kind 0 (the back button) asks to force-close the window,
 * any other kind (the title) opens the SQL processor.
 */
public final class LongClickHandler2 implements View.OnLongClickListener {
    public final BaseActivity2 owner;
    public final int kind;

    public LongClickHandler2(BaseActivity2 owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                this.owner.showMessageCloseWindow();
                return true;
            default:
                this.owner.showProcessorMes();
                return true;
        }
    }
}
