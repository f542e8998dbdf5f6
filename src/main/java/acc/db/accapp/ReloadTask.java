/*
 * Worker thread that rebuilds the materials list. It marks the ListMaterials as loading, creates a
 * MaterialsListAdapter for the given guid, text, mode and extra, sets the adapter's onLoaded
 * callback, and posts a UI step to show the result.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class ReloadTask extends Thread {
    public final ListMaterials listMaterials;
    public final ProgressDialog dialog;
    public final String guid;
    public final String text;
    public final int mode;
    public final String extra;
    public final int count;

    public ReloadTask(ListMaterials parent, String guid, String text, int mode, String extra, int count, ProgressDialog dialog) {
        this.listMaterials=parent;
        this.guid=guid;
        this.text=text;
        this.mode=mode;
        this.extra=extra;
        this.count=count;
        this.dialog=dialog;
    }

    @Override
    public final void run() {
        try {
            listMaterials.loading = true;

            listMaterials.materialLoader = new MaterialsListAdapter(listMaterials, listMaterials.listView, guid, text, mode, extra);
            listMaterials.materialLoader.onLoaded = new CallbackDispatcher(this, 17);
            UiTaskRunnable runnable = new UiTaskRunnable(this, 12);
            listMaterials.runOnUiThread(runnable);

        } catch (Exception err) {
            ArbGlobal.addError("Acc1188", err);
        }
        finally {
            // Runs however run ends, even after an error: loading is cleared and the progress
            // dialog is cancelled as soon as the thread finishes, which may be before the posted
            // UI step has run.
            listMaterials.loading = false;
            dialog.cancel();
        }

    }
}
