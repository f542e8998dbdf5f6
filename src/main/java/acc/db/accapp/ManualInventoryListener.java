/*
 * Adapts two callback interfaces to a manual inventory screen: a picked list item selects a store,
 * and a received string value is scanned as a code.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class ManualInventoryListener implements SyncCallback, StringCallback {
    public final ManualInventory inventory;

    public ManualInventoryListener(ManualInventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public void onResult(ListItem item, String text) {
        // The selection uses only the picked store's GUID; text is ignored.
        this.inventory.selectStore(item.guid);
    }

    @Override
    public void onValue(String value) {
        try {
            ManualInventory target = this.inventory;
            // Scan errors are logged, not passed to the caller.
            target.scanCode(value);
        } catch (Exception e) {
            ArbGlobal.addError("Acc294", e);
        }

    }
}
