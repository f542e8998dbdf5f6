/*
 * Routes row clicks to an ItemListAdapter4, reading the row position from the clicked view's
 * Integer tag. Mode 0 selects the item directly, redraws the list and passes the item to an
 * optional listener. Any other mode hands the position to adapter.selectPosition.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class ListItemClickListener implements View.OnClickListener {
    public final int mode;
    public final ItemListAdapter4 adapter;

    public ListItemClickListener(ItemListAdapter4 adapter, int mode) {
        this.mode = mode;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                try {
                    ItemListAdapter4 adapter = this.adapter;
                    int pos = (int) view.getTag();

                    // Negative or out-of-range positions and null entries are ignored without a
                    // message.
                    if (pos >= 0) {
                        try {
                            if (pos < adapter.items.length &&
                                    adapter.items[pos] != null) {
                                // selectedPos is set before onItemPressed and the redraw, so both
                                // see the new selection. The listener is told last.
                                adapter.selectedPos = pos;
                                adapter.onItemPressed(adapter.items[pos]);
                                adapter.notifyDataSetChanged();

                                ListItem selectedItem = adapter.items[pos];

                                if (adapter.listener != null) {
                                    adapter.listener.onResult(selectedItem);
                                }
                            }
                        } catch (Exception e) {
                            ArbGlobal.addError("DB109", e);
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("DB079", e);
                }
            }

            break;

            default: {
                try {
                    int pos = (int) view.getTag();
                    this.adapter.selectPosition(pos);
                } catch (Exception e) {
                    ArbGlobal.addError("DB079", e);
                }
            }
        }
    }
}
