/*
 * Keeps the quantity, unit price and total fields of an InvoiceItemAdapter consistent as the user
 * types, with the mode fixed at construction. Modes 0 and 1 both recompute total = unit price ×
 * quantity. Any other mode works backwards from the total, solving for the unit price when
 * allowExtraEdit is set and for the quantity otherwise. Every mode shares the adapter's isSaving
 * flag as a guard and does nothing while isDialogHidden is set.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

public final class CalculationWatcher implements TextWatcher {

    public final int mode;
    public final InvoiceItemAdapter owner;

    public CalculationWatcher(InvoiceItemAdapter adapter, int mode) {
        this.mode = mode;
        this.owner = adapter;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        switch (this.mode) {
            case 0: {
                InvoiceItemAdapter adapter = this.owner;
                // isSaving is raised before setText because writing a field can fire that field's
                // own watcher; without the guard the fields could keep rewriting each other.
                if (!adapter.isDialogHidden && !adapter.isSaving) {
                    adapter.isSaving = true;
                    double qty = adapter.qtyText.getDouble();
                    // Example: quantity 3 and unit price 2.5 give a total of 7.5, which
                    // formatDecimalString turns into text.
                    double totalValue = adapter.unitPriceText.getDouble() * qty;
                    adapter.totalText.setText(AccountUtils.formatDecimalString(totalValue, true));
                    adapter.isSaving = false;
                    return;
                }
                return;
            }
            case 1: {
                InvoiceItemAdapter adapter = this.owner;
                if (!adapter.isDialogHidden && !adapter.isSaving) {
                    adapter.isSaving = true;
                    double qty = adapter.qtyText.getDouble();
                    double totalValue = adapter.unitPriceText.getDouble() * qty;
                    adapter.totalText.setText(AccountUtils.formatDecimalString(totalValue, true));
                    adapter.isSaving = false;
                    return;
                }
                return;
            }
            default: {
                InvoiceItemAdapter adapter = this.owner;
                if (!adapter.isDialogHidden && !adapter.isSaving) {
                    adapter.isSaving = true;
                    // allowExtraEdit decides which field yields. When set, total 50 and quantity 4
                    // give unit price 12.5; when clear, total 50 and unit price 12.5 give quantity
                    // 4.
                    if (adapter.allowExtraEdit) {
                        double qty = adapter.qtyText.getDouble();
                        double totalAmount = adapter.totalText.getDouble();
                        // A zero divisor leaves the target field unchanged instead of writing an
                        // infinite or NaN value.
                        if (qty != 0.0d) {
                            adapter.unitPriceText.setText(AccountUtils.formatDecimalString(totalAmount / qty, true));
                        }
                    } else {
                        double unitPrice = adapter.unitPriceText.getDouble();
                        double totalAmount = adapter.totalText.getDouble();
                        if (unitPrice != 0.0d) {
                            adapter.qtyText.setText(AccountUtils.formatDecimalString(totalAmount / unitPrice, true));
                        }
                    }
                    adapter.isSaving = false;
                    return;
                }
                return;
            }
        }
    }

    /**
     * Only afterTextChanged does work; the before and on-change hooks are empty for every mode.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        switch (this.mode) {
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (this.mode) {
        }
    }

    private void skipEdit1(CharSequence charSequence, int i, int i2, int i3) {
    }

    private void skipEdit2(CharSequence charSequence, int i, int i2, int i3) {
    }

    private void skipEdit3(CharSequence charSequence, int i, int i2, int i3) {
    }

    private void skipEdit4(CharSequence charSequence, int i, int i2, int i3) {
    }

    private void skipEdit5(CharSequence charSequence, int i, int i2, int i3) {
    }

    private void skipEdit6(CharSequence charSequence, int i, int i2, int i3) {
    }
}
