package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

// Inventory click listener
// Handles click actions for inventory UI elements
public final class InventoryClickListener implements View.OnClickListener {

    public final int type;
    public final ManualInventory inventory;

    // Constructor
    public InventoryClickListener(ManualInventory inventory, int type) {
        this.type = type;
        this.inventory = inventory;
    }

    @Override
    public void onClick(View v) {
        int[] labelResIds;
        ActionMenu actionMenu;
        ManualInventory inventory;
        switch (type) {
            case 0:
                inventory = this.inventory;
                // Type 0 starts the barcode scanner (its result comes back as request 6); type 1
                // shows the menu; other values reload the list.
                AppContext.startBarcodeScan(inventory, 6);
                break;

            case 1:
                // Popup menu of report choices
                try {
                    labelResIds = new int[]{
                            R.string.rep_inventory,
                            R.string.inventory_with_places,
                            R.string.inv_rep_min,
                            R.string.inv_rep_quantity_color
                    };
                    actionMenu = new ActionMenu();
                    inventory = this.inventory;
                    // No icons, only labels, in this menu.
                    actionMenu.iconIds = null;
                    actionMenu.labelIds = labelResIds;
                    actionMenu.execute(inventory, v);
                    // The listener is set after execute, so the menu must not fire a choice before
                    // this line runs.
                    actionMenu.listener = new CallbackDispatcher(this, 19);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc955", ex);
                }
                break;

            default:
                inventory = this.inventory;
                // The all-zero GUID is passed as the previous store, as on the first load.
                inventory.refreshList("00000000-0000-0000-0000-000000000000", true);
                break;
        }
    }

}
