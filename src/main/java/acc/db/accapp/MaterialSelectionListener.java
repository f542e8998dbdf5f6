/*
 * Reacts to a material chosen from a list by resetting an InvoiceItemAdapter's entry fields for
 * that material. It acts only while the dialog is shown and only when the guid differs from the
 * current parentGuid, so picking the same material again keeps the user's edits. The new entry
 * gets a unit price, a quantity of 1 and a freshly loaded unit spinner.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

import acc.db.tasks.Labeled;

public final class MaterialSelectionListener implements SyncCallback, Labeled {

    public final InvoiceItemAdapter owner;

    public MaterialSelectionListener(InvoiceItemAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void onResult(ListItem item, String str) {
        InvoiceItemAdapter adapter = this.owner;
        if (!adapter.isDialogHidden && !adapter.parentGuid.equals(item.guid)) {
            adapter.parentGuid = item.guid;
            adapter.selectedUnitIndex = -1;
            double price = 0.0;
            try {
                // filterText names the Materials column that holds the price, and "0" skips the
                // lookup. A failed lookup is logged and leaves price at 0, while the fields below
                // are still reset.
                if (!adapter.filterText.equals("0")) {
                    price = AppContext.getDb().getValueDouble("Materials", adapter.filterText, "GUID = '" + adapter.parentGuid + "'", 0.0);
                }
            } catch (Exception exc) {
                ArbGlobal.addError("Acc491", exc);
            }
            try {
                adapter.unitPriceText.setText(AccountUtils.formatDecimalString(price / adapter.getTotalValue(), true));
                adapter.qtyText.setText(AccountUtils.formatRoundedNumber(1.0d));
                adapter.qtyText.setTag(1);
                adapter.loadUnitSpinner(adapter.parentGuid);
                // The unit whose description equals str is selected. With no match, the spinner
                // keeps whatever loadUnitSpinner set.
                if (adapter.showUnitSpinner && adapter.spinnerAdapter != null) {
                    for (int i = 0; i < adapter.spinnerAdapter.count; i++) {
                        if (adapter.spinnerAdapter.units[i].description.equals(str)) {
                            adapter.unitSpinner.setSelection(i);
                            return;
                        }
                    }
                }
            } catch (Exception exc2) {
                ArbGlobal.addError("Acc491", exc2);
            }
        }
    }

    @Override
    public String getTitle() {
        return this.owner.emptyGuid;
    }
}
