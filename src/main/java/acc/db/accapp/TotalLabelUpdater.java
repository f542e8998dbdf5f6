package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Shows one of the logged-in user's two POS totals under the balances of the main menu
 * (BackgroundTask3, billing modes 1, 7 and 11): mode 0 his POS bills not yet exported (sales),
 * 1 his POS bonds (receipts). As with the balance labels, a zero total hides its label.
 */
public final class TotalLabelUpdater implements Runnable {

    public final BackgroundTask3 owner;
    public final double amount;
    public final int mode;

    public TotalLabelUpdater(BackgroundTask3 owner, double amount, int mode) {
        this.owner = owner;
        this.amount = amount;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            // Mode 0 picks the sales label; any other mode, not only 1, picks receipts.
            TextView view = this.owner.activity.findViewById(this.mode == 0 ? R.id.top_progressMes_sales : R.id.top_progressMes_receipts);
            String label = AppContext.getLang(this.mode == 0 ? R.string.sales : R.string.receipts);
            view.setText(label + ": " + AccountUtils.formatAmountDigits(this.amount, false));
            // An exact compare with 0.0: a rounding remainder such as 0.001 keeps the label
            // visible.
            if (this.amount == 0.0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // A missing view throws here and is only logged; the label keeps its old text.
            ArbGlobal.addError("Acc683", e);
        }
    }
}
