/*
 * Background thread that calls PosTouchBase.loadMaterials for the task's GUID and logs any
 * exception.
 */
package acc.app.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class PosTouchBaseLoadThread extends Thread {

    public final PosTouchBaseLoadTask loadTask;

    //========================================================================
    public PosTouchBaseLoadThread(PosTouchBaseLoadTask task) {
        this.loadTask = task;
    }

    //===========================================================================
    @Override
    public final void run() {
        try {
            loadTask.base.loadMaterials(loadTask.guid);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc713", ex);
        } finally {
            // Runs even when loading throws, so the wait display is always hidden and
            // loadingMaterials is reset to false.
            loadTask.base.hideWait(null, true);
            loadTask.base.loadingMaterials = false;
        }
    }


}
