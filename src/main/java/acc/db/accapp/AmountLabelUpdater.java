/*
 * Runs one posted UI update that writes "label: amount" into one of four message views of the
 * owner task's activity, with the amount formatted by AccountUtils.formatAmountDigits. The view is
 * hidden when the amount is exactly zero and shown otherwise. The mode fixed at construction picks
 * the view. Mode 0 also passes the amount to AccountSelection.saveSelections. Because it changes
 * views, it has to run on the Android main thread. Any failure is logged through
 * ArbGlobal.addError rather than thrown.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class AmountLabelUpdater implements Runnable {

    /**
     * Selects the target view: 0, 1 and 2 map to their own views, and every other value, including
     * negatives, falls to the salary-debit view in updateLabelD.
     */
    public final int mode;
    public final BackgroundTask3 owner;
    public final String label;
    public final double amount;

    public AmountLabelUpdater(BackgroundTask3 owner, String label, double amount, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.label = label;
        this.amount = amount;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.updateLabelA();
                break;
            case 1:
                this.updateLabelB();
                break;
            case 2:
                this.updateLabelC();
                break;
            default:
                this.updateLabelD();
                break;
        }
    }

    private final void updateLabelA() {
        double value = this.amount;
        try {
            // findViewById returns null when the current layout lacks this id; the
            // NullPointerException from setText then lands in the catch below and is only logged.
            TextView view = this.owner.activity.findViewById(R.id.top_progressMes);
            view.setText(this.label + ": " + AccountUtils.formatAmountDigits(value, false));
            // The exact comparison means only 0.0 (or -0.0, which compares equal) hides the view;
            // a rounding leftover such as 0.0001 keeps it visible.
            if (value == 0.0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            // Only mode 0 saves the amount, and it does so after the view update. If the lookup or
            // setText throws, the save is skipped.
            AccountSelection.saveSelections(value);
        } catch (Exception e) {
            ArbGlobal.addError("Acc683", e);
        }

    }

    private final void updateLabelB() {
        double value = this.amount;
        try {
            TextView view = this.owner.activity.findViewById(R.id.top_progressMes_request);
            view.setText(this.label + ": " + AccountUtils.formatAmountDigits(value, false));
            if (value == 0.0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc683", e);
        }

    }

    private final void updateLabelC() {
        double value = this.amount;
        try {
            TextView view = this.owner.activity.findViewById(R.id.top_progressMes_salary);
            view.setText(this.label + ": " + AccountUtils.formatAmountDigits(value, false));
            if (value == 0.0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc683", e);
        }

    }

    private final void updateLabelD() {
        double value = this.amount;
        try {
            TextView view = this.owner.activity.findViewById(R.id.top_progressMes_salary_debit);
            view.setText(this.label + ": " + AccountUtils.formatAmountDigits(value, false));
            if (value == 0.0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc683", e);
        }

    }
}
