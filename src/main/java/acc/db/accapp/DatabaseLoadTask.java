/*
 * Lists groups from the Groups table and reacts when one is chosen. onBeforeLoad counts the
 * visible groups for the current billing mode and caps the column count at limit. onItemSelected
 * either reports the choice at once through notifyResult or shows a wait dialog and hands the item
 * to a background task.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import acc.db.tasks.BackgroundTaskRunner;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

public final class DatabaseLoadTask extends ItemListAdapter4 {
    /**
     * Receives the chosen guid; when null, non-root choices are dropped.
     */
    public PosMenuHooks listener2;
    public boolean rootOnly;
    /**
     * Upper bound for columnCount: with 20 matching groups and limit 6, columnCount becomes 6;
     * with 4 groups it stays 4.
     */
    public int limit;
    public ProgressDialog progressDialog;

    @Override
    public final void onItemSelected(ListItem item) {
        try {
            // Takes the direct path when no print is pending, or when one is pending and server
            // sync is ready; an exception here falls through to the background path.
            if (!SettingsStore.isPrintPending || SettingsStore.isServerSyncReady()) {
                notifyResult(item);
                return;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc235", e);
        }
        // The wait dialog appears only while a print is pending, so a failed check with nothing
        // pending starts the task without one.
        if (SettingsStore.isPrintPending) {
            progressDialog = ProgressDialog.show(activity, "", AppContext.getLang(R.string.wait), true);
        }
        BackgroundTaskRunner bgTask = new BackgroundTaskRunner(this, item, 10);
        bgTask.start();
    }

    @Override
    public final ArbDbSQL getDatabase() {
        return AppContext.getDb();
    }

    @Override
    public final void onBeforeLoad() {
        try {
            String cs = "";
            // Billing mode 2 also requires IsViewWaiters, so it can count fewer groups.
            if (AccountUtils.billingMode == 2) {
                cs = " (IsView = 1) and (IsViewPos = 1)  and (IsViewWaiters = 1) ";
            } else {
                cs = " (IsView = 1) and (IsViewPos = 1) ";
            }
            int nCount = AppContext.getDb().getCount("Groups", cs);
            columnCount = nCount > limit ? limit : nCount;
            emptyImageRes = R.drawable.no_items;
        } catch (Exception e) {
            ArbGlobal.addError("Acc234", e);
        }
    }

    public final void notifyResult(ListItem item) {
        // The all-zero GUID marks a root item; in root-only mode it goes back to the top groups.
        if (rootOnly && item.guid.equals("00000000-0000-0000-0000-000000000000")) {
            listener2.onCodeEntered(item.guid);
            return;
        }
        // Non-root items open their materials only when a listener is set.
        if (listener2 != null) {
            listener2.onNameEntered(item.guid);
        }
    }
}
