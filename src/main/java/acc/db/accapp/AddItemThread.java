/*
 * Runs one stock adjustment through ManualInventory.adjustStock on a background thread, then posts
 * UiTaskRunnable with code 21 to the inventory screen's UI thread. All eight values are captured
 * in final fields before start, so run never reads caller state that could change later.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class AddItemThread extends Thread {

    public final ManualInventory inventory;
    public final String text1;
    public final String text2;
    public final double amount;
    public final int count;
    public final double cost;
    public final String text3;
    public final String text4;

    public AddItemThread(ManualInventory invoice, String name, String guid, double price, int quantity,
            double rate, String hint, String details) {
        inventory = invoice;
        text1 = name;
        text2 = guid;
        amount = price;
        count = quantity;
        cost = rate;
        text3 = hint;
        text4 = details;
    }

    @Override
    public void run() {
        try {
            // A false result ends the thread quietly, so no UI update is posted for an adjustment
            // that did not go through.
            if (!ManualInventory.adjustStock(inventory, text1, text2, amount, count, cost, text3, text4)) {
                return;
            }
            inventory.runOnUiThread(new UiTaskRunnable(this, 21));
        } catch (Exception ex) {
            // Any exception, from the adjustment or from posting the UI task, is logged under
            // "Acc1182" and ends the thread.
            ArbGlobal.addError("Acc1182", ex);
        }
    }
}
