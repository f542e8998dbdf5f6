package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Click on an order cell of PosOrderAdapter (the cell index is the view tag; padding cells carry
 * -1): the order's items are loaded and the cell is selected, as SelectionRunnable does for the
 * first order. Mode 1 is the cell's "new order" mark, which the click also clears.
 */
public final class SelectionClickListener implements View.OnClickListener {
    public final PosOrderAdapter adapter;
    public final int mode;

    public SelectionClickListener(PosOrderAdapter adapter, int mode) {
        this.adapter = adapter;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        try {
            // If the tag is not an Integer, the cast throws and the error is logged under Acc094.
            int index = (Integer) view.getTag();
            // Padding cells (-1) and empty slots do nothing. An index past the end of the array
            // throws and is logged.
            if (index < 0 || adapter.orders[index] == null)
                return;
            if (mode == 1)
                adapter.orders[index].enabled = false;
            // emptyGuid is static, so every adapter shares the selected order's name.
            PosOrderAdapter.emptyGuid = adapter.orders[index].name;
            adapter.activity.loadOrdersFor(PosOrderAdapter.emptyGuid);
            // The selection moves only after the items have loaded. If loading throws, the old
            // cell stays selected.
            adapter.selectedPosition = index;
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            ArbGlobal.addError("Acc094", e);
        }
    }
}
