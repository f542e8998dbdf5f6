/*
 * Waiter version of the touch POS screen, built on PosTouchBase. onCreate trims the inherited
 * screen to a small set of controls and sets the customer and bill-type options by businessType.
 * For businessType 3, a non-manager is put into a read-only blocked state at once, and so is
 * anyone who later selects a customer with a non-zero GUID. loadHostSettings reads the Hosts row
 * of the current host and from it sets the cancel, edit, price-change, delivery, payment and print
 * rights and the matching layouts. onOrderReset and updateBillNumber do nothing in this class.
 */
package acc.app.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AccessLevel;
import d.AppContext;
import d.AppSettings;

//========================================================================
public class PosWaiter extends PosTouchBase {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first so the inherited layouts and posOptions exist. Afterwards
        // the bill navigation, totals, save, print and similar layouts are hidden, and only the
        // net total stays shown.
        super.onCreate(savedInstanceState);

        try {
            // Bill view 05 stays visible only for businessType 3.
            if (a.SqlFormat.businessType != 3) {
                findViewById(R.id.layoutViewBill05).setVisibility(View.GONE);
            }
            findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);
            findViewById(R.id.layoutViewBill02).setVisibility(View.GONE);
            findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);
            findViewById(R.id.layoutPosGift).setVisibility(View.GONE);
            findViewById(R.id.layoutOpenDrawer).setVisibility(View.GONE);
            findViewById(R.id.layoutDelivery).setVisibility(View.GONE);
            findViewById(R.id.layoutGrid).setVisibility(View.GONE);
            findViewById(R.id.layoutNumber).setVisibility(View.GONE);
            findViewById(R.id.layoutNext).setVisibility(View.GONE);
            findViewById(R.id.layoutLast).setVisibility(View.GONE);
            findViewById(R.id.layoutPrior).setVisibility(View.GONE);
            findViewById(R.id.layoutFirst).setVisibility(View.GONE);
            findViewById(R.id.layoutTax).setVisibility(View.GONE);
            findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
            findViewById(R.id.layoutExtra).setVisibility(View.GONE);
            findViewById(R.id.layoutNet).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutFirstPaymentBank).setVisibility(View.GONE);
            findViewById(R.id.layoutBillTotal).setVisibility(View.GONE);
            findViewById(R.id.layoutSave).setVisibility(View.GONE);
            findViewById(R.id.layoutPrint).setVisibility(View.GONE);

            // Print orders is shown when either print access or order access is anything other
            // than Block.
            if (getPrintAccess() != AccessLevel.Block || getOrderAccess() != AccessLevel.Block) {
                findViewById(R.id.layoutPrintOrders).setVisibility(View.VISIBLE);
            }

            // Type 2 lets the waiter see customers and change the bill type. Type 3 forbids both
            // and blocks non-managers right away.
            if (a.SqlFormat.businessType == 2) {
                posOptions.isViewCustomer = true;
                posOptions.isChangeTypeBill = true;
            }
            if (a.SqlFormat.businessType == 3) {
                posOptions.isViewCustomer = false;
                posOptions.isChangeTypeBill = false;
                if (!AppContext.isManager) {
                    applyBlockedState();
                }
            }

            // Width 0 with weight 1 makes the total-tax block take its weighted share of the
            // parent row's free width instead of its content width.
            LinearLayout layoutTotalTax = (LinearLayout) findViewById(R.id.layout_total_tax);
            LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.FILL_PARENT);
            lparam.weight = 1;
            layoutTotalTax.setLayoutParams(lparam);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc1038", ex);
        }

    }

    //==============================================================================
    @Override
    public final void onOrderReset() {
    }

    //==========================================================================
    @Override
    public final void updateBillNumber() {
    }

    //========================================================================
    @Override
    public final void onGuidSelected(String customerGuid) {
        // After the base handling, businessType 3 blocks editing once a customer with a non-zero
        // GUID is chosen. Unlike onCreate, this is not limited to non-managers.
        super.onGuidSelected(customerGuid);
        if (a.SqlFormat.businessType == 3 &&
                !customerGuid.equals("00000000-0000-0000-0000-000000000000")) {
            applyBlockedState();
        }
    }

    //========================================================================
    public final void applyBlockedState() {
        // Makes the order read-only: editing is turned off and add, edit, delete and price access
        // are all set to Block. The notes, totals, right panel and new-order layouts are hidden,
        // and the customer and table fields become read-only. Nothing in this class restores the
        // earlier state.
        try {
            canEdit = false;
            addAccess = AccessLevel.Block;
            editAccess = AccessLevel.Block;
            deleteAccess = AccessLevel.Block;
            priceAccess = AccessLevel.Block;
            findViewById(R.id.layoutDetailsNotes).setVisibility(View.GONE);
            findViewById(R.id.layoutTotalPos).setVisibility(View.GONE);
            findViewById(R.id.layoutRightPos).setVisibility(View.GONE);
            findViewById(R.id.layoutNew).setVisibility(View.GONE);
            customersEdit.setReadOnly();
            tableEdit.setReadOnly();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1037", ex);
        }
    }

    //========================================================================
    @Override
    public final void loadHostSettings() {
        // When no Hosts row matches AppContext.hostGuid, isPrint, isClose and isPayment stay
        // false, and the posOptions and BaseSettingActivity values keep what they had. Errors are
        // logged, and the finally block closes the wait dialog in every case.
        try {
            ArbDbCursor c = null;
            boolean isPrint = false;
            boolean isClose = false;
            boolean isPayment = false;
            try {
                String str = "select * from Hosts where GUID = '" + AppContext.hostGuid + "'";
                c = AppContext.getDb().rawQuery(str);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    isPrint = c.getBool("IsPrint");
                    isClose = c.getBool("IsClose");
                    isPayment = c.getBool("IsPayment");
                    // canCancelOrder can only be narrowed: the host column is read only while it
                    // is still true, so a false from earlier settings is kept.
                    if (posOptions.canCancelOrder) {
                        posOptions.canCancelOrder = c.getBool("IsCancelOrder");
                    }
                    // The edit and price-change rights are replaced outright by the host's
                    // columns.
                    BaseSettingActivity.isEditAllowed = c.getBool("IsEdit");
                    posOptions.canChangePrice = c.getBool("IsChangePrice");
                    isDeliveryHost = c.getBool("IsDelivery");
                    // A delivery host fixes the bill type to 3 and locks it, overriding the
                    // businessType choice made in onCreate.
                    if (isDeliveryHost) {
                        posOptions.isChangeTypeBill = false;
                        posOptions.typeBill = 3;
                    }
                    // A host without the close right cannot auto-close when close-on-print is also
                    // set, and it loses the pay button.
                    if (!isClose) {
                        if (BaseSettingActivity.isAutoClose && BaseSettingActivity.isCloseOnPrint) {
                            BaseSettingActivity.isAutoClose = false;
                        }
                        if (BaseSettingActivity.isPayVisible) {
                            BaseSettingActivity.isPayVisible = false;
                        }
                    }
                }
            } finally {
                if (c != null) c.close();
            }

            // These layouts follow the values settled above. The open-drawer layout is hidden
            // whatever the host allows.
            if (!posOptions.canCancelOrder) {
                findViewById(R.id.layoutPosDelete).setVisibility(View.GONE);
            }
            if (!BaseSettingActivity.isPayVisible) {
                findViewById(R.id.layoutPosPaid).setVisibility(View.GONE);
            }
            findViewById(R.id.layoutOpenDrawer).setVisibility(View.GONE);
            // With the print right, the waiter print button also needs the close right. The print
            // title appears only when AppSettings allows it, the bill-type picker is hidden, and
            // payment follows IsPayment. Without the print right, only the print title is hidden
            // and allowPayment is left unchanged.
            if (isPrint) {
                if (isClose) {
                    findViewById(R.id.layoutPrintWaiter).setVisibility(View.VISIBLE);
                }
                if (AppSettings.showPrintTitle()) {
                    LinearLayout layoutPrintTitle = (LinearLayout) findViewById(R.id.layoutPrintTitle);
                    layoutPrintTitle.setVisibility(View.VISIBLE);
                    layoutPrintTitle.setOnClickListener(new PrintTitleClickListener());
                }
                findViewById(R.id.layoutTypeBill).setVisibility(View.GONE);
                if (isPayment) {
                    findViewById(R.id.layoutViewBill02).setVisibility(View.VISIBLE);
                }
                allowPayment = isPayment;
            } else {
                findViewById(R.id.layoutPrintTitle).setVisibility(View.GONE);
            }
            // The spinner may be absent. When present, it is moved to posOptions.typeBill, so a
            // delivery host's forced type 3 is shown.
            if (typeBillSpinner != null) {
                typeBillSpinner.setSelection(posOptions.typeBill);
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc1156", ex);
        } finally {
            closeDialogWait(null);
        }
    }


}
