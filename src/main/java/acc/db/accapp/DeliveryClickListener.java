/*
 * Click handler for a MapDelivery. Mode 0 starts a barcode scan with code 6; any other mode
 * reloads bills with progress argument 1.
 */
package acc.db.accapp;

import android.view.View;

public final class DeliveryClickListener implements View.OnClickListener
{
public final int mode;
public final MapDelivery delivery;

public DeliveryClickListener(MapDelivery delivery, int mode)
{
this.mode = mode;
this.delivery = delivery;
}

@Override
public final void onClick(View view)
{
MapDelivery delivery = this.delivery;
switch (mode) {
case 0: {
AppContext.startBarcodeScan(delivery, 6);
break;
}
default: {
int state = MapDelivery.NO_STATE;
delivery.reloadBillsWithProgress(1);
break;
}
}
}
}
