/*
 * Handles taps in a sync dialog owned by a SyncDialogScreen. Depending on mode, it acts on a
 * button id read from the view's tag, opens e-mail, or opens WhatsApp.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

public final class DialogClickListener2 implements View.OnClickListener {

    // 0 = dialog buttons, 1 = e-mail, otherwise WhatsApp
    public final int mode;
    /**
     * Supplies the dialog, activity and pendingCount that the button branch reads and updates.
     */
    public final SyncDialogScreen owner;

    public DialogClickListener2(SyncDialogScreen owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        switch (mode) {
            case 0: {
                int id;
                try {
                    // A null tag, or one that is not an Integer, lands in the catch, is logged,
                    // and the tap is ignored.
                    id = (Integer) v.getTag();
                } catch (Exception e) {
                    ArbGlobal.addError("DB052", e);
                    return;
                }

                try {
                    Dialog dialog;
                    if (id == 16) {
                        AppContext.openAppSettings(AppContext.mainActivity, 14);
                        dialog = owner.dialog;
                    } else {
                        if (id == 1) {
                            SyncDialogScreen.saveEdits(owner);
                            // Without phone-state permission the first two taps only show a
                            // message, with pendingCount going from 0 to 1 to 2; the third tap
                            // refreshes anyway.
                            if (!owner.activity.permissionREAD_PHONE_STATE() && owner.pendingCount < 2) {
                                AppContext.showMessage(R.string.deviceSerialNotFound);
                                owner.pendingCount++;
                                return;
                            }
                            owner.refreshData(true);
                            return;
                        }
                        if (id == 12) {
                            AppContext.mainActivity.startDemoDB(AppContext.mainActivity);
                            return;
                        }
                        if (id == 15) {
                            SyncDialogScreen.openCustomerWeb(owner);
                            return;
                        }
                        if (id == 2) {
                            SyncDialogScreen.shareCustomer(owner);
                            return;
                        }
                        // Ids other than 16, 1, 12, 15 and 2 only close the dialog, while 12, 15
                        // and 2 return above without closing it.
                        dialog = owner.dialog;
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    ArbGlobal.addError("DB052", e);
                }
                return;
            }
            case 1:
                ArbInternet.sendEmail(owner.activity, "info@vendor.example");
                return;
            default:
                ArbInternet.openWhatsApp(owner.activity, "10000000000");
                return;
        }
    }

}
