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

        // Mode 0 opens the clicked item; every other mode toggles the item's GUID in the selection
        // list.
        switch(mode) {

            case 0:

                try {

                    // Clicks are ignored while the adapter is not clickable or has no activity.
                    if (!billItemAdapter.clickable || billItemAdapter.activity == null) {
                        return;
                    }

                    // The row tag must hold the item's Integer index; another tag type throws and
                    // is logged as Acc219.
                    int itemIndex = (int) view.getTag();

                    // Only rows with a real GUID react; empty and all-zero GUIDs mark blank rows.
                    if (
                            itemIndex >= 0 &&
                                    billItemAdapter.items[itemIndex] != null &&
                                    !billItemAdapter.items[itemIndex].guid.equals("") &&
                                    !billItemAdapter.items[itemIndex].guid.equals(
                                            "00000000-0000-0000-0000-000000000000"
                                    )
                    ) {
                        billItemAdapter.selectedPosition = itemIndex;

                        billItemAdapter.notifyTotalsChanged();

                        billItemAdapter.openItem(
                                billItemAdapter.activity,
                                billItemAdapter.items[itemIndex]
                        );
                    }

                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc219", e);
                }

                break;

            default:

                String currentGuid;
                String[] guids;

                int foundIndex;

                try {

                    int itemIndex = (int) view.getTag();

                    if (
                            itemIndex >= 0 &&
                                    billItemAdapter.items[itemIndex] != null &&
                                    !billItemAdapter.items[itemIndex].guid.equals("") &&
                                    !billItemAdapter.items[itemIndex].guid.equals(
                                            "00000000-0000-0000-0000-000000000000"
                                    )
                    ) {
                        currentGuid = billItemAdapter.items[itemIndex].guid;

                        try {
                            foundIndex = billItemAdapter.indexOfGuid(currentGuid);

                            guids = billItemAdapter.selectedGuids;

                            // Deselecting overwrites the slot with the all-zero GUID instead of
                            // removing it, so selectedGuids keeps holes and selectedCount never
                            // shrinks.
                            if (foundIndex != -1) {
                                guids[foundIndex] = "00000000-0000-0000-0000-000000000000";
                            }
                            else {
                                // The count is incremented before the write, so slot 0 is never
                                // filled by this path and the array must hold selectedCount+1
                                // entries.
                                billItemAdapter.selectedCount++;
                                guids[billItemAdapter.selectedCount] = currentGuid;
                            }
                        }
                        catch (Exception e) {
                            ArbGlobal.addError("Acc221", e);
                        }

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
