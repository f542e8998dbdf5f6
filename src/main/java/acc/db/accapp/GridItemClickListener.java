/*
 * Handles taps on a DatabaseListAdapter row whose view tag holds its position. With actionType 0
 * it selects the row and tells the adapter's host; with any other value it highlights the row and
 * asks for confirmation before deleting it.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class GridItemClickListener implements android.view.View.OnClickListener
{
    public final int actionType;
    public final DatabaseListAdapter adapter;

    public GridItemClickListener(DatabaseListAdapter adapter, int actionType)
    {
        this.actionType = actionType;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view)
    {
        switch (actionType)
        {
            case 0:
                try {
                    int position = (Integer) view.getTag();
                    // Negative positions and empty slots are ignored; a position past the end of
                    // items, or a tag that is not an Integer, throws and is logged.
                    if (position >= 0 && adapter.items[position] != null) {
                        adapter.selectedPosition = position;
                        // Redraw failures are caught separately, so host.select and the list
                        // scroll still run.
                        try {
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            ArbGlobal.addError("DB166", e);
                        }
                        try {
                            adapter.host.select(position);
                            // selectedPosition is set again after host.select returns, so the
                            // tapped row stays selected whatever select changed.
                            adapter.selectedPosition = position;
                            adapter.listView.setSelection(position);
                        } catch (Exception e) {
                            ArbGlobal.addError("DB047", e);
                        }
                    }

                } catch (Exception e) {
                    ArbGlobal.addError("DB168", e);
                }
                return;

            default:
                try {
                    int position = (Integer) view.getTag();
                    if (position >= 0 && adapter.items[position] != null) {
                        adapter.selectedPosition = position;
                        try {
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            ArbGlobal.addError("DB166", e);
                        }
                        // The row is highlighted before confirmDelete asks about it.
                        adapter.confirmDelete(position);
                    }

                } catch (Exception e) {
                    ArbGlobal.addError("DB167", e);
                }
        }
    }
}
