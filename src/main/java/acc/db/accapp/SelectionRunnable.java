/*
 * Runs one of two selection steps on a PosOrderAdapter, chosen by the mode given at construction.
 * Mode 0 makes the first order current: it stores its name in the static
 * PosOrderAdapter.emptyGuid, loads orders for it and selects row 0, or loads with the all-zeros
 * guid when the list is empty. Any other mode reads that shared static value back and reselects
 * the row whose name matches it.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class SelectionRunnable implements Runnable {
    public final int mode;
    public final PosOrderAdapter adapter;

    public SelectionRunnable(PosOrderAdapter adapter, int i) {
        this.mode = i;
        this.adapter = adapter;
    }

    @Override
    public final void run() {

        switch (this.mode) {
            case 0: {
                // select the first order, or the empty guid when the list is empty
                PosOrderAdapter adapter = this.adapter;
                try {
                    if (adapter.count == 0) {
                        adapter.activity.loadOrdersFor("00000000-0000-0000-0000-000000000000");
                    } else {
                        // The static field is shared by all adapters, so a later default-mode run
                        // on any of them reselects this order's name.
                        PosOrderAdapter.emptyGuid = adapter.orders[0].name;
                        adapter.activity.loadOrdersFor(PosOrderAdapter.emptyGuid);
                        adapter.selectedPosition = 0;
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    ArbGlobal.addError("Acc094", e);
                }
            }
            break;

            default: {
                // restore the selection of the stored guid
                PosOrderAdapter adapter = this.adapter;
                try {
                    // Only the first matching row is selected; when none matches, selectedPosition
                    // stays unchanged and no refresh is requested.
                    for (int i = 0; i < adapter.count; i++) {
                        if (adapter.orders[i].name.equals(PosOrderAdapter.emptyGuid)) {
                            adapter.selectedPosition = i;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }

                } catch (Exception e) {
                    ArbGlobal.addError("Acc094", e);
                }
            }
            break;
        }

    }

}
