/*
 * Sets up the waiter version of the touch POS screen. onCreate hides cashier-only controls and
 * applies billingMode rules. onViewsReady reads the current host's row from Hosts to set
 * permissions and decide which bill, payment and close options appear. Host flags can only switch
 * off allowCancelOrder, isCloseAfterDrawer and isShowButtonPaid, never switch them on.
 * applyReadOnlyMode locks editing in mode 6, in mode 3 without allBranches, and in mode 3 whenever
 * an item with a non-empty GUID is selected.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public class PosWaiter extends PosTouchBase {

    @Override
    public void onViewsReady() {
        try {
            ArbDbCursor cursor = null;
            boolean isBill;
            boolean isClose;
            boolean isPayment;
            try {
                // Looks up the host by SettingsStore.hostGuid. With no row, all three bill flags
                // are false and the other settings stay unchanged.
                String sql = "select * from Hosts where GUID = '" + SettingsStore.hostGuid + "'";
                cursor = AppContext.getDb().rawQuery(sql);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    isBill = cursor.getBool("IsPrint"); // Get bill
                    isClose = cursor.getBool("IsClose"); // Get close after bill
                    isPayment = cursor.getBool("IsPayment"); // Get payment of bill
                    // Cancelling stays allowed only when both the settings and the host allow it.
                    if (settings.allowCancelOrder)
                        settings.allowCancelOrder = cursor.getBool("IsCancelOrder"); // Order cancellation
                    AccountSelection.isAllowModifyAfterPrinting = cursor.getBool("IsEdit"); // Modification after print enabled
                    settings.allowChangePrice = cursor.getBool("IsChangePrice"); // To change price
                    // Delivery hosts turn off isCompleteAmount and default the bill type to 3,
                    // which the spinner picks up below.
                    skipWaiterCheck = cursor.getBool("IsDelivery"); // Is delivery enabled
                    if (skipWaiterCheck) {
                        settings.isCompleteAmount = false;
                        settings.defaultTypeBill = 3; // set default payment
                    }

                    // Without close-after-bill on the host, close-after-drawer and the paid button
                    // are switched off globally.
                    if ((!isClose) && AccountSelection.isCloseAfterDrawer && AccountSelection.isShowOpenDrawer) {
                        AccountSelection.isCloseAfterDrawer = false;
                    }
                    if ((!isClose) && AccountSelection.isShowButtonPaid) {
                        AccountSelection.isShowButtonPaid = false;
                    }
                } else {
                    isBill = false;
                    isClose = false;
                    isPayment = false;
                }
            } catch (Throwable xt) {
                if (cursor != null) cursor.close();
                throw xt;
            }

            // Normal close after the host row has been read.
            cursor.close();

            if (!settings.allowCancelOrder) findViewById(R.id.cancelOrderButton).setVisibility(View.GONE);
            if (!AccountSelection.isShowButtonPaid)
                findViewById(R.id.billButton).setVisibility(View.GONE);
            // Hidden here as well as in onCreate, whatever the host flags are.
            findViewById(R.id.selectDeliveryButton).setVisibility(View.GONE);
            // Bill hosts get the close checkbox, the handy box when server sync is allowed, and
            // the payment layout. The printer check is always hidden for them.
            if (isBill) {

                if (isClose) {
                    findViewById(R.id.closeCheckBox).setVisibility(View.VISIBLE);
                }
                if (SettingsStore.isSyncServerAllowed()) {
                    View handyButton = findViewById(R.id.handyBox);
                    handyButton.setVisibility(View.VISIBLE);
                    handyButton.setOnClickListener(new PosClickListener(this, 8));
                }
                findViewById(R.id.checkPrinterLayout).setVisibility(View.GONE);

                if (isPayment) {
                    findViewById(R.id.paymentLayout).setVisibility(View.VISIBLE);
                }
                // Mirrors the host payment flag, false when payments are off.
                skipLoadFlag = isPayment;

            } else  // disable bill options --------------------------------------------------------------------------
                findViewById(R.id.handyBox).setVisibility(View.GONE);

            // The spinner can be absent. When present, it takes defaultTypeBill, which may be 3
            // from a delivery host.
            if (typeBillSpinner != null) {
                typeBillSpinner.setSelection(settings.defaultTypeBill);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1156", ex);
        } finally {
            // Runs on success and on failure, so the wait dialog always closes.
            closeDialogWait(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The plus/minus controls appear only in billingMode 3.
            if (AccountUtils.billingMode != 3) {
                findViewById(R.id.plusMinusLayout).setVisibility(View.GONE);
            }

            findViewById(R.id.checkBalancedLayout).setVisibility(View.GONE);
            findViewById(R.id.paymentLayout).setVisibility(View.GONE);
            findViewById(R.id.closeModeLayout).setVisibility(View.GONE);

            // Open Drawer
            findViewById(R.id.buttonOpenDrawer).setVisibility(View.GONE);
            findViewById(R.id.selectDeliveryButton).setVisibility(View.GONE);
            findViewById(R.id.buttonWeightButton).setVisibility(View.GONE);
            findViewById(R.id.buttonOfferPrce).setVisibility(View.GONE);
            findViewById(R.id.buttonPalette).setVisibility(View.GONE);
            findViewById(R.id.buttonNegativePrice).setVisibility(View.GONE);
            findViewById(R.id.buttonDraw).setVisibility(View.GONE);
            findViewById(R.id.turkButton).setVisibility(View.GONE);
            findViewById(R.id.sendList).setVisibility(View.GONE);
            findViewById(R.id.buttonDelote).setVisibility(View.GONE);
            findViewById(R.id.lodName).setVisibility(View.GONE);
            findViewById(R.id.buttonMore).setVisibility(View.GONE);
            findViewById(R.id.searchLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.boxDetial).setVisibility(View.GONE);
            findViewById(R.id.buttonCash).setVisibility(View.GONE);
            findViewById(R.id.buttonVisa).setVisibility(View.GONE);
            findViewById(R.id.dinleMaster).setVisibility(View.GONE);

            // The cash button without text is shown unless both add and edit permission equal 1.
            if (!((getAddPermission() == 1) && (getEditPermission() == 1))) {
                findViewById(R.id.buttonCashNotText).setVisibility(View.VISIBLE);
            }
            // Mode 2 turns partial payment and complete amount on; mode 3 turns both off.
            if (AccountUtils.billingMode == 2) {
                settings.isPartialPayment = true;
                settings.isCompleteAmount = true;
            }

            if (AccountUtils.billingMode == 3) {
                settings.isPartialPayment = false;
                settings.isCompleteAmount = false;
                // In mode 3, read-only applies immediately unless allBranches is set.
                if (!AccountUtils.allBranches) applyReadOnlyMode();
            }

            if (AccountUtils.billingMode == 6) {
                applyReadOnlyMode();
            }
            // spinner
            LinearLayout spinnerLayout = findViewById(R.id.spinner_lay);
            // Width 0 with weight 1 lets the spinner take the remaining width of its parent row.
            LinearLayout.LayoutParams linLayParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            linLayParam.weight = 1.0f;
            spinnerLayout.setLayoutParams(linLayParam);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc1038", ex);
        }
    }

    @Override
    public void onItemSelected(int index, String GUID) {
        super.onItemSelected(index, GUID);
        // In mode 3, selecting a non-empty item locks the screen even when allBranches kept it
        // editable at creation.
        if ((AccountUtils.billingMode == 3)
                && (!GUID.equals("00000000-0000-0000-0000-000000000000"))) applyReadOnlyMode();
    }

    // View mode
    public void applyReadOnlyMode() {
        try {
            // Turns off editing and price edits, sets all three permission fields to 1, hides the
            // header, host, group and search areas, and makes the customer and table fields
            // read-only. An exception partway keeps the steps already done.
            canEdit = false;
            addPermission = 1;
            modifyPermission = 1;
            deletePermission = 1;
            billTable.allowPriceEdit = false;
            findViewById(R.id.headzoneLayout).setVisibility(View.GONE);
            findViewById(R.id.hostLayout).setVisibility(View.GONE);
            findViewById(R.id.groupLayout).setVisibility(View.GONE);
            findViewById(R.id.searchButton).setVisibility(View.GONE);
            customerEdit.setReadOnly();
            tableEdit.setReadOnly();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc1037", ex);
        }
    }
}
