/*
 * Runs an update of the Pos table off the UI thread for MapDelivery and, when a target GUID is
 * given, starts a MapDeliveryThread as a follow-up. If AppContext.checkConnection fails, either
 * kind only shows a message. Both kinds cancel the progress dialog and refresh the delivery's
 * bills in finally, even after an error.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class PosUpdateThread extends Thread {
    public final int kind;
    public final MapDelivery delivery;
    public final String guid;
    public final String targetGuid;
    public final ProgressDialog progressDialog;

    public PosUpdateThread(MapDelivery delivery, String guid, String targetGuid, ProgressDialog dialog, int kind) {
        this.kind = kind;
        this.delivery = delivery;
        this.guid = guid;
        this.targetGuid = targetGuid;
        this.progressDialog = dialog;
    }

    @Override
    public final void run() {
        String guid = this.guid;
        MapDelivery delivery = this.delivery;
        ProgressDialog dialog = this.progressDialog;
        String dstGuid = this.targetGuid;
        switch (kind) {
            case 0: {
                try {
                    String sql;
                    if (AppContext.checkConnection(delivery)) {
                        // Kind 0 writes this host's GUID only into a Pos row whose HostGUID still
                        // holds the constant, so a row already carrying another host GUID is left
                        // unchanged.
                        sql = " update Pos set  HostGUID = '" + SettingsStore.hostGuid + "'  where GUID = '" + guid + "' and HostGUID = '00000000-0000-0000-0000-000000000000' ";
                        AppContext.getDb().execSQL(sql);
                        // A target GUID equal to the constant skips the follow-up; otherwise
                        // MapDeliveryThread kind 3 runs with the sent-to-driver message.
                        if (!dstGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            new MapDeliveryThread(delivery, dstGuid, 3, R.string.sent_to_driver).start();
                        }
                    } else {
                        AppContext.showMessage(R.string.the_edit_server_not_allowed);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc058", ex);
                } finally {
                    // Runs whether or not the update succeeded, so the progress dialog is closed
                    // on every path.
                    dialog.cancel();
                    delivery.refreshBills();
                }
            }
            break;
            default: {
                try {
                    String sql;
                    if (AppContext.checkConnection(delivery)) {
                        // الأعمدة
                        sql = " update Pos set  StateBill = " + Integer.toString(2) + " ";
                        sql = sql + " ,HostGUID = '" + SettingsStore.hostGuid + "' ";
                        sql = sql + ", EditorGUID = '" + AppContext.userGuid + "' ";
                        sql = sql + ", UserGUID = '" + AppContext.userGuid + "' ";
                        // شرط السجل المعدل
                        sql = sql + " where GUID = '" + guid + "' ";
                        AppContext.getDb().execSQL(sql);
                        if (!dstGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            // This follow-up uses MapDeliveryThread kind 4 with the order-delivery
                            // message.
                            new MapDeliveryThread(delivery, dstGuid, 4, R.string.order_delivery).start();
                        }
                    } else {
                        AppContext.showMessage(R.string.the_edit_server_not_allowed);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc058", ex);
                } finally {
                    dialog.cancel();
                    delivery.refreshBills();
                }
            }
            break;
        }
    }
}
