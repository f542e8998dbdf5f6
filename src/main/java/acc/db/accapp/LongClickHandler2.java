package acc.db.accapp;

import android.app.AlertDialog;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Long press on the frame of a screen: kind 0 (the favourites button) asks to remove all the
 * user's favourites (DialogActionListener 2 does it), any other kind (the title) opens the SQL
 * processor.
 */
public final class LongClickHandler2 implements View.OnLongClickListener {
    public final BaseActivity2 activity;
    public final int kind;

    public LongClickHandler2(BaseActivity2 activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                    builder.setMessage(this.activity.getLang(R.string.mes_remove_all_favorites));
                    // The dialog cannot be cancelled, so only OK or Cancel closes it.
                    builder.setCancelable(false);
                    // Favourites are removed only on OK, through DialogActionListener 2, which
                    // gets this handler.
                    builder.setPositiveButton(AppContext.getLang(R.string.acc_ok), new DialogActionListener(this, 2));
                    builder.setNeutralButton(AppContext.getLang(R.string.acc_cancel), new DialogClickListener4(0));
                    builder.create().show();
                } catch (Exception e) {
                    // If the question cannot be shown, the error is logged and the press still
                    // counts as handled.
                    ArbGlobal.addError("DB102", e);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            default:
                this.activity.showProcessorMes();
                return true;
        }
    }
}
