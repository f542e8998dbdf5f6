/*
 * Updates a bill's delivery state on a background thread. The on-screen message is shown only when
 * MapDelivery.updateBillState reports success, and any exception is logged under an error code
 * instead of escaping the thread.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class MapDeliveryThread extends Thread {
    public final MapDelivery delivery;
    public final String value;
    public final int deliveryType;
    public final int messageResId;

    public MapDeliveryThread(MapDelivery delivery, String value, int deliveryType, int messageResId) {
        this.delivery = delivery;
        this.value = value;
        this.deliveryType = deliveryType;
        this.messageResId = messageResId;
    }

    @Override 
    public final void run() {
        try {
            if (MapDelivery.updateBillState(delivery, value, deliveryType)) {
                AppContext.showMessage(messageResId);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc259", e);
        }
    }
}
