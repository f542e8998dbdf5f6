/*
 * Runs one step on a MapDelivery screen: mode 0 calls reloadBillsWithProgress with 3, and any
 * other mode reattaches the list adapter. Both branches log failures under the same error code and
 * return without rethrowing.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/** Mode 0 reloads the delivery map screen; any other mode reattaches its list adapter. */
public final class MapDeliveryTask implements Runnable {

    public final int mode;
    public final MapDelivery delivery;

    public MapDeliveryTask(MapDelivery delivery, int mode) {
        this.mode = mode;
        this.delivery = delivery;
    }

    @Override
    public final void run() {
        MapDelivery activity = delivery;
        switch (mode) {
            case 0:
                try {
                    int TYPE_ORDER = MapDelivery.NO_STATE;
                    activity.reloadBillsWithProgress(3);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc464", ex);
                }
                return;
            default:
                try {
                    // Setting billLoader on billList again makes the list show the loader's
                    // current contents.
                    activity.billList.setAdapter(activity.billLoader);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc464", ex);
                }
                return;
        }
    }
}
