package acc.db.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * The receive / deliver button of the delivery bill dialog. A bill with no host yet is received
 * by this host (PosUpdateThread kind 0); a bill of a host is delivered and closed (kind 1), which
 * needs the host's close right. The web order of the bill is told its new state by the thread.
 */
public final class DeliveryConfirmListener implements View.OnClickListener {
    public final MapDelivery delivery;
    public final String hostGuid;
    public final String billGuid;
    public final String webGuid;
    public final Dialog dialog;

    public DeliveryConfirmListener(MapDelivery delivery, String hostGuid, String billGuid, String webGuid, Dialog dialog) {
        this.delivery = delivery;
        this.hostGuid = hostGuid;
        this.billGuid = billGuid;
        this.webGuid = webGuid;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        try {
            // A host GUID of all zeros means no host has the bill yet, so this is a receive (kind
            // 0).
            boolean receive = hostGuid.equals("00000000-0000-0000-0000-000000000000");
            // Receiving needs no right; delivering another host's bill needs delivery.closed.
            if (!receive && !delivery.closed) {
                delivery.showMes(R.string.no_permission_access);
            } else if (delivery.deliveryEnabled) {
                ProgressDialog progress = ProgressDialog.show(delivery, "", delivery.getLang(R.string.loading_please_wait), true);
                new PosUpdateThread(delivery, billGuid, webGuid, progress, receive ? 0 : 1).start();
            }
            // the dialog closes even when nothing was started
            dialog.dismiss();
        } catch (Exception e) {
            // A null hostGuid ends here, and the dialog stays open.
            ArbGlobal.addError("Acc754", e);
        }
    }
}
