/*
 * Handles the POS sales screen's buttons, with actionId choosing the action. Most ids copy the
 * value of getDefaultDiscount into one amount field and then call onBeforeSave, but only once
 * amountField holds non-blank text. Other ids open customer search or an action menu, print, or
 * save. Id 9 builds a payment-type dialog whose buttons get listeners with id 10, and id 10
 * applies the tapped button's tag and closes that dialog. The two ids therefore share
 * sales.customerPicker, and id 10 relies on id 9 having run.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.Button;

import arb.mhm.arbstandard.ArbGlobal;

public final class PosSalesClickListener implements View.OnClickListener {

    public final int actionId;
    public final PosSales sales;

    public PosSalesClickListener(PosSales o, int ix) {
        this.actionId = ix;
        this.sales = o;
    }

    @Override
    public void onClick(View view) {
        switch (actionId) {
            case 0:
                // Customer search opens with empty search text.
                String constructor = "";
                int defaultIndex = PosSales.defaultIndex;
                sales.showCustomerSearch(constructor);
                break;

            // Ids 1 to 4, 6 to 8 and any unlisted id share this pattern and differ only in the
            // field filled: discountValueEdit, discountEdit, extraValueEdit, extraEdit, bankEdit,
            // cashEdit, pointsEdit, and taxEdit for the rest.
            case 1:
                try {
                    // Whitespace-only text counts as blank, so nothing is set; onBeforeSave runs
                    // after setPrice so that it sees the new value.
                    if (!sales.amountField.getStr().trim().equals("")) {
                        double val = sales.getDefaultDiscount();
                        sales.discountValueEdit.setPrice(val);
                        sales.onBeforeSave();
                    }
                } catch (Exception ee) {
                    // Errors are logged under Acc281 and not rethrown; if onBeforeSave fails, the
                    // field keeps the value already set.
                    ArbGlobal.addError("Acc281", ee);
                }
                break;

            case 2:
                try {
                    if (!sales.amountField.getStr().trim().equals("")) {
                        double val = sales.getDefaultDiscount();
                        sales.discountEdit.setPrice(val);
                        sales.onBeforeSave();
                    }
                } catch (Exception ee) {
                    ArbGlobal.addError("Acc281", ee);
                }
                break;

            case 3:
                try {
                    if (!sales.amountField.getStr().trim().equals("")) {
                        double val = sales.getDefaultDiscount();
                        sales.extraValueEdit.setPrice(val);
                        sales.onBeforeSave();
                    }
                } catch (Exception ee) {
                    ArbGlobal.addError("Acc281", ee);
                }
                break;

            case 4:
                try {
                    if (!sales.amountField.getStr().trim().equals("")) {
                        double val = sales.getDefaultDiscount();
                        sales.extraEdit.setPrice(val);
                        sales.onBeforeSave();
                    }
                } catch (Exception ee) {
                    ArbGlobal.addError("Acc281", ee);
                }
                break;

            case 5:
                try {
                    PosActionMenu m = new PosActionMenu();
                    // The primary row is turned off before the menu is shown for this button.
                    m.showPrimaryRow = false;
                    m.showMenu(sales, view);
                } catch (Exception ee) {
                    ArbGlobal.addError("Acc955", ee);
                }
                break;

            case 6:
                try {
                    if (!sales.amountField.getStr().trim().equals("")) {
                        double val = sales.getDefaultDiscount();
                        sales.bankEdit.setPrice(val);
                        sales.onBeforeSave();
                    }
                } catch (Exception ee) {
                    ArbGlobal.addError("Acc281", ee);
                }
                break;

            case 7:
                try {
                    if (!sales.amountField.getStr().trim().equals("")) {
                        double val = sales.getDefaultDiscount();
                        sales.cashEdit.setPrice(val);
                        sales.onBeforeSave();
                    }
                } catch (Exception ee) {
                    ArbGlobal.addError("Acc281", ee);
                }
                break;

            case 8:
                try {
                    if (!sales.amountField.getStr().trim().equals("")) {
                        double val = sales.getDefaultDiscount();
                        sales.pointsEdit.setPrice(val);
                        sales.onBeforeSave();
                    }
                } catch (Exception ee) {
                    ArbGlobal.addError("Acc281", ee);
                }
                break;

            case 9:
                int PosDefaultIndex = PosSales.defaultIndex;
                PosSettings settings = sales.settings;
                // With typePickerEnabled false, the click does nothing.
                if (settings.typePickerEnabled) {
                    try {
                        // A new dialog replaces customerPicker on each click, and id 10 dismisses
                        // through this field, so it closes the latest one built.
                        sales.customerPicker = new AlignedDialog(sales, R.layout.pay_type, R.string.payment);
                        Button btn0 = sales.customerPicker.findViewById(R.id.button0);
                        // Tags 0 to 5 on these buttons become the type index that case 10 passes
                        // to setTypeLabel.
                        btn0.setTag(0);
                        btn0.setOnClickListener(new PosSalesClickListener(sales, 10));
                        Button btn1 = sales.customerPicker.findViewById(R.id.button1);
                        btn1.setTag(1);
                        btn1.setOnClickListener(new PosSalesClickListener(sales, 10));
                        Button btn2 = sales.customerPicker.findViewById(R.id.button2);
                        btn2.setTag(2);
                        btn2.setOnClickListener(new PosSalesClickListener(sales, 10));
                        Button btn3 = sales.customerPicker.findViewById(R.id.button3);
                        btn3.setTag(3);
                        btn3.setOnClickListener(new PosSalesClickListener(sales, 10));
                        // typeLabel4 to typeLabel6 are hidden when their settings are off; the
                        // buttons still get their listeners.
                        if (!settings.typeLabel4Enabled) {
                            sales.customerPicker.findViewById(R.id.typeLabel4).setVisibility(View.GONE);
                        }
                        Button btn4 = sales.customerPicker.findViewById(R.id.button4);
                        btn4.setTag(4);
                        btn4.setOnClickListener(new PosSalesClickListener(sales, 10));
                        if (!settings.typeLabel5Enabled) {
                            sales.customerPicker.findViewById(R.id.typeLabel5).setVisibility(View.GONE);
                        }
                        Button btn5 = sales.customerPicker.findViewById(R.id.button5);
                        btn5.setTag(5);
                        btn5.setOnClickListener(new PosSalesClickListener(sales, 10));
                        if (!settings.typeLabel6Enabled) {
                            sales.customerPicker.findViewById(R.id.typeLabel6).setVisibility(View.GONE);
                        }
                        Button btn6 = sales.customerPicker.findViewById(R.id.button11);
                        // Tag -1 marks the button that closes the dialog without choosing a type.
                        btn6.setTag(-1);
                        btn6.setOnClickListener(new PosSalesClickListener(sales, 10));
                        // Tapping outside also closes the dialog without a choice.
                        sales.customerPicker.setCanceledOnTouchOutside(true);
                        sales.customerPicker.show();
                    } catch (Exception ee) {
                        ArbGlobal.addError("Acc725", ee);
                    }
                }
                break;

            case 10:
                // The tag is unboxed as Integer, so only views tagged as in case 9 fit here.
                // Tapping button2 gives 2, calls setTypeLabel(2) and dismisses, while -1 only
                // dismisses.
                int val = (Integer) view.getTag();
                if (val != -1) {
                    sales.setTypeLabel(val);
                }
                // customerPicker is non-null only after case 9 has built it at least once.
                sales.customerPicker.dismiss();
                break;

            case 11:
                sales.clickPrint(view);
                break;

            case 12:
                sales.clickSave(view);
                break;

            // Reached by id 13 and above and by negative ids.
            default:
                try {
                    if (!sales.amountField.getStr().trim().equals("")) {
                        double discount = sales.getDefaultDiscount();
                        sales.taxEdit.setPrice(discount);
                        sales.onBeforeSave();
                    }
                } catch (Exception ee) {
                    ArbGlobal.addError("Acc281", ee);
                }
                break;
        }
    }
}
