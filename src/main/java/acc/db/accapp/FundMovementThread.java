/*
 * Background thread that reloads a MovementFund adapter for the startPar to endPar range and then
 * closes the wait dialog, whether loading succeeds or not.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class FundMovementThread extends Thread {

    public final int resourceId;
    public final MovementFund resources;
    public final String startPar;
    public final String endPar;

    public FundMovementThread(MovementFund resources, String startPar, String endPar, int resourceId) {

        super();
        this.resourceId = resourceId;
        this.resources = resources;
        this.startPar = startPar;
        this.endPar = endPar;
    }

    @Override
    public void run() {

        // Both branches do the same work and differ only in the error tag: Acc888 for id 0, Acc894
        // for any other id.
        switch (resourceId) {
            case 0:
                try {
                    // itemCount is reset to -1 before loadAdapter runs; a failure is logged
                    // instead of ending the thread, and the finally closes the dialog either way.
                    resources.itemCount = -1;
                    resources.loadAdapter(startPar, endPar, true);
                } catch (Exception err) {
                    ArbGlobal.addError("Acc888", err);
                } finally {
                    resources.closeDialogWait(null);
                }
                break;

            default:
                try {
                    resources.itemCount = -1;
                    resources.loadAdapter(startPar, endPar, true);
                } catch (Exception err) {
                    ArbGlobal.addError("Acc894", err);
                } finally {
                    resources.closeDialogWait(null);
                }
                break;
        }
    }
}
