/*
 * Runs a balance update for a material list on a background thread inside one database
 * transaction. It commits on success and rolls back and logs on failure. It then cancels the
 * progress dialog and posts a refresh task to the UI thread.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class TransactionThread extends Thread {
    public final ListMaterials materials;
    public final double amount;
    public final MaterialItem model;
    public final int mode;
    public final double rate;
    public final ProgressDialog progress;
    /**
     * Always true; set once and never changed here.
     */
    public final boolean active;
    public final int index;

    public TransactionThread(ListMaterials owner, double amountValue, MaterialItem modelItem, int modeValue, double rateValue, ProgressDialog wait, int widgetIndex) {
        this.materials = owner;
        this.amount = amountValue;
        this.model = modelItem;
        this.mode = modeValue;
        this.rate = rateValue;
        this.progress = wait;
        this.active = true;
        this.index = widgetIndex;
    }

    @Override
    public void run() {
        boolean transactionStarted = AppContext.getDb().transactionBegin();
        // If no transaction could be started nothing runs, but the progress dialog is still
        // cancelled and followed by a refresh.
        if (!transactionStarted) {
            progress.cancel();
            materials.runOnUiThread(new UiTaskRunnable(this, 13));
            return;
        }
        try {
            // Any exception from the update skips the commit and goes to rollback.
            materials.setBalance(amount, model, mode, rate);
            AppContext.getDb().transactionSuccess();
        } catch (Exception ex) {
            AppContext.getDb().transactionRollback();
            ArbGlobal.addError("Acc134", ex);
        } finally {
            // The finally block cancels and refreshes on both the success and the rollback paths.
            progress.cancel();
            materials.runOnUiThread(new UiTaskRunnable(this, 13));
        }
    }
}
