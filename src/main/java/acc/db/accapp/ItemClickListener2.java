/*
 * Handles taps on bill item rows. The row index comes from the view's tag, and only rows whose
 * GUID is neither empty nor all zeros react. Mode 0 selects the row and opens its edit dialog. Any
 * other mode toggles the row's GUID in the adapter's rowGuids list, then refreshes the totals and
 * calls onSaved.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Handles user clicks on items.
 */
public final class ItemClickListener2 implements View.OnClickListener {

    public final BillItemAdapter billItemAdapter;
    public final int mode;

    public ItemClickListener2(BillItemAdapter adapter, int mode) {
        this.billItemAdapter = adapter;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {

        switch(mode) {

            case 0:

                try {

                    // Clicks are ignored while the rows are read-only or the adapter has no activity.
                    if (billItemAdapter.isReadOnlyRows || billItemAdapter.activity == null) {
                        return;
                    }

                    // The tag must hold an Integer. A missing tag fails on unboxing, and an index
                    // past the rows array throws; both are logged as Acc219.
                    int itemIndex = (int) view.getTag();

                    if (
                            itemIndex >= 0 &&
                                    billItemAdapter.rows[itemIndex] != null &&
                                    !billItemAdapter.rows[itemIndex].guid.equals("") &&
                                    !billItemAdapter.rows[itemIndex].guid.equals(
                                            "00000000-0000-0000-0000-000000000000"
                                    )
                    ) {
                        // The index is stored first so that notifyTotalsChanged and showEditDialog
                        // both run with the new selection in place.
                        billItemAdapter.selectedRowIndex = itemIndex;

                        billItemAdapter.notifyTotalsChanged();

                        billItemAdapter.showEditDialog();
                    }

                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc219", e);
                }

                break;

            // Unlike mode 0, this mode does not check isReadOnlyRows or whether an activity is
            // present.
            default:

                String currentGuid;
                String[] guids;

                int foundIndex;

                try {

                    int itemIndex = (int) view.getTag();

                    if (
                            itemIndex >= 0 &&
                                    billItemAdapter.rows[itemIndex] != null &&
                                    !billItemAdapter.rows[itemIndex].guid.equals("") &&
                                    !billItemAdapter.rows[itemIndex].guid.equals(
                                            "00000000-0000-0000-0000-000000000000"
                                    )
                    ) {
                        currentGuid = billItemAdapter.rows[itemIndex].guid;

                        try {
                            // findRowIndex gives -1 for a GUID that is not yet listed. A listed
                            // GUID is cleared and an unlisted one is appended, so a second tap
                            // undoes the first. For example, with maxIndex 2 a new row lands in
                            // slot 3.
                            foundIndex = billItemAdapter.findRowIndex(currentGuid);

                            guids = billItemAdapter.rowGuids;

                            // Deselecting overwrites the slot with the all-zero GUID instead of
                            // removing it, so rowGuids keeps holes and maxIndex never
                            // shrinks.
                            if (foundIndex != -1) {
                                guids[foundIndex] = "00000000-0000-0000-0000-000000000000";
                            }
                            else {
                                // maxIndex is the last used slot, so it is advanced before the
                                // write.
                                billItemAdapter.maxIndex++;
                                // If the slot lies past the end of rowGuids the write throws and
                                // is logged as Acc221. The refresh and save below still run.
                                guids[billItemAdapter.maxIndex] = currentGuid;
                            }
                        }
                        catch (Exception e) {
                            ArbGlobal.addError("Acc221", e);
                        }

                        // The totals are refreshed and the state saved whether or not the toggle
                        // above succeeded.
                        billItemAdapter.notifyTotalsChanged();

                        billItemAdapter.onSaved();

                    }

                } catch (Exception e) {
                    ArbGlobal.addError("Acc217", e);
                }

                break;

        }

    }
}
