/*
 * Recalculates one invoice row when a selection event names that row. Amounts are rescaled from
 * the captured rate to the row's current rate, and then the adapter refreshes its totals.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class BalanceRecalcCallback implements OnStateChangeListener {
    public final InvoiceItemAdapter owner;
    public final int rowIndex;
    public final double price;
    public final double qty;
    public final double rate;
    public final double tax;

    public BalanceRecalcCallback(InvoiceItemAdapter owner, int rowIndex, double price, double qty,
                                 double rate, double tax) {
        this.owner = owner;
        this.rowIndex = rowIndex;
        this.price = price;
        this.qty = qty;
        this.rate = rate;
        this.tax = tax;
    }

    @Override
    public final void onStateChanged(boolean isSelected, int selectedIndex) {
        if (isSelected && selectedIndex == rowIndex) {
            try {
                ItemRecord2 item = owner.rows[rowIndex];
                item.tax = price;
                // Example: qty 10, captured rate 2 and row rate 4 give total 10*2/4 = 5. A zero
                // row rate yields infinity or NaN, not an exception.
                item.total = (qty * rate) / item.rate;
                item.stock = (tax * rate) / item.rate;
                owner.notifyTotalsChanged();
            } catch (Exception e) {
                ArbGlobal.addError("Acc1154", e);
            }
        }
    }
}
