package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Saves one scanned stock-count line off the UI thread. On success UiTaskRunnable case 21 clears
 * the search field and reloads the list for that material (text2).
 */
public final class InventoryUpdateThread extends Thread {

    public final ManualInventory inventory;
    public final String storeGuid;
    /**
     * text2 holds the material GUID. Case 21 reloads the list for that material.
     */
    public final String text2;
    /**
     * All fields are final, so the thread saves exactly the values captured at construction even
     * if the screen changes meanwhile.
     */
    public final double qty;
    public final int unity;
    public final double unityFactor;
    public final String size;
    public final String color;

    public InventoryUpdateThread(final ManualInventory inventory, String storeGuid, String materialGuid,
                                 double qty, int unity, double unityFactor, String size, String color) {
        super();
        this.inventory = inventory;
        this.storeGuid = storeGuid;
        this.text2 = materialGuid;
        this.qty = qty;
        this.unity = unity;
        this.unityFactor = unityFactor;
        this.size = size;
        this.color = color;
    }

    @Override
    public void run() {
        try {
            // When the save fails, the field is left unchanged and no reload happens. The error
            // has already been shown by adjustStock.
            if (!ManualInventory.adjustStock(inventory, storeGuid, text2, qty, unity, unityFactor, size, color))
                return;

            // The field reset and the reload touch views, so they are posted to the UI thread.
            inventory.runOnUiThread(new UiTaskRunnable(this, 21));
        } catch (Exception e) {
            // Failures of the save or the post are only logged here, and the thread then simply
            // ends.
            ArbGlobal.addError("Acc346", e);
        }
    }
}
