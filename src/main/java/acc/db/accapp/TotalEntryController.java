/*
 * Coordinates a payment split dialog built from two entry totals, a source total and a result
 * total; recalcResult sets result to first plus second minus source. applyTotalChange fills an
 * empty entry with the remainder and keeps the dialog open. When both entries are set and nothing
 * is negative, it writes the amounts into the PosSalesBase editor, calls onPaymentTypeChanged with
 * the four use flags and dismisses the dialog. When highlightEnabled and reversed are both true,
 * the second total takes the active role in place of the first.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class TotalEntryController {
    public AlignedDialog dialog;
    public ArbDBEditTotal firstTotal;
    public boolean useFirst;
    public ArbDBEditTotal resultTotal;
    public boolean reversed;
    public ArbDBEditTotal secondTotal;
    public ArbDBEditTotal sourceTotal;
    public boolean useSecond;
    public View anchorView;
    public boolean useThird;
    public boolean useFourth;
    public PosSalesBase editor;

    public final void recalcResult() {
        try {
            double sourceValue = sourceTotal.getDouble();
            double firstValue = firstTotal.getDouble();
            double secondValue = secondTotal.getDouble();
            // Example: source 100, first 60 and second 50 give a result of 10.
            resultTotal.setPrice(firstValue + secondValue - sourceValue);
        } catch (Exception e) { ArbGlobal.addError("Acc641", e); }
    }

    public boolean highlightEnabled;

    public final void updateHighlight() {
        if (!this.highlightEnabled) return;
        // The total that getActiveTotal returns gets 0xFFFFA07A and the other gets 0xFFDCDCDC.
        // Nothing changes when highlightEnabled is false.
        if (this.reversed) {
            this.firstTotal.setBackgroundColor(0xFFDCDCDC);
            this.secondTotal.setBackgroundColor(0xFFFFA07A);
        } else {
            this.firstTotal.setBackgroundColor(0xFFFFA07A);
            this.secondTotal.setBackgroundColor(0xFFDCDCDC);
        }
    }

    public static void applyTotalChange(TotalEntryController controller) {
        ArbDBEditTotal secondTotal = controller.secondTotal;
        ArbDBEditTotal firstTotal = controller.firstTotal;
        try {
            double firstValue = firstTotal.getDouble();
            double secondValue = secondTotal.getDouble();
            try {
                ArbDBEditTotal sourceTotal = controller.sourceTotal;
                boolean highlight = controller.highlightEnabled;
                // Example, not reversed: source 100, first 0, second 30 sets first to 70 and
                // result to 0, and the dialog stays open. A second call with 70 and 30 passes the
                // check below and sets paidAmount to 70.
                if (highlight && controller.reversed) {
                    if (secondValue == 0.0) {
                        secondTotal.setPrice(sourceTotal.getDouble() - firstValue);
                        controller.recalcResult();
                        return;
                    }
                } else if (firstValue == 0.0) {
                    firstTotal.setPrice(sourceTotal.getDouble() - secondValue);
                    controller.recalcResult();
                    return;
                }
                // Any negative entry or result shows a message and leaves the dialog open.
                if (firstValue < 0.0 || secondValue < 0.0 || controller.resultTotal.getDouble() < 0.0) {
                    AppContext.showMessage(R.string.acc_but_acceptence_not_done);
                    return;
                }
                PosSalesBase posSalesBase = controller.editor;
                posSalesBase.paidAmount = firstValue;
                if (highlight && secondValue != 0.0) {
                    posSalesBase.cashEdit.setPrice(secondValue);
                }
                controller.editor.onPaymentTypeChanged(controller.anchorView, controller.useFirst, controller.useSecond, controller.useThird, controller.useFourth, true);
                controller.dialog.dismiss();
            } catch (Exception e) { ArbGlobal.addError("Acc638", e); }
        } catch (Exception e) { ArbGlobal.addError("Acc638", e); }
    }

    public static ArbDBEditTotal getActiveTotal(TotalEntryController controller) {
        if (!controller.highlightEnabled) return controller.firstTotal;
        if (!controller.reversed) return controller.firstTotal;
        return controller.secondTotal;
    }
}
