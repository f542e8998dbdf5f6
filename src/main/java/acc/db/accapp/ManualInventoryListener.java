package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Passes list picks and search text through to ManualInventory.
 */
public final class ManualInventoryListener implements SyncCallback, StringCallback {
    public final ManualInventory inventory;

    public ManualInventoryListener(ManualInventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public void onResult(ListItem item, String text) {
        // The selection uses only the item key; text is ignored.
        String key = item.key;
        this.inventory.selectItem(key);
    }

    @Override
    public void onValue(String value) {
        try {
            ManualInventory target = this.inventory;
            target.applySearch(value);
        } catch (Exception e) {
            ArbGlobal.addError("Acc294", e);
        }

    }
}
