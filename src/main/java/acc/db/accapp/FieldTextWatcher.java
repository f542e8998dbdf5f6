/*
 * Recomputes bill totals as watched fields change, with the field picked by mode: 0 refreshes
 * totals, 1 applies a discount percent to the item adapter, and any other mode applies an extra
 * percent. Only afterTextChanged acts; the other two callbacks do nothing. Each branch sets an
 * owner flag before working and clears it in finally, so a text change caused by the refresh
 * itself is ignored instead of recursing.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

import arb.mhm.arbstandard.ArbGlobal;

/** TextWatcher callbacks of the bill screen; mode selects the watched field */
    public final class FieldTextWatcher implements TextWatcher {
        public final int mode;
        public final BaseBillActivity owner;

        public FieldTextWatcher(BaseBillActivity owner, int mode) {
            this.mode = mode;
            this.owner = owner;
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            switch (mode) {
                case 0:
                default:
            }
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (mode) {
                case 0:
                case 1:
                default:
            }
        }

        @Override
        public final void afterTextChanged(Editable s) {
            switch (mode) {
                case 0:
                    // finally clears isDirty even when refreshTotals throws; that exception
                    // propagates, since mode 0 has no catch.
                    if (!owner.isDirty) {
                        owner.isDirty = true;
                        try {
                            owner.refreshTotals();
                        } finally {
                            owner.isDirty = false;
                        }
                    }
                    break;
                case 1:
                    if (!owner.isSettingDiscountPrice) {
                        owner.isSettingDiscountPrice = true;
                        try {
                            // With the discount table hidden, nothing is applied or refreshed,
                            // though the guard flag is still set and cleared.
                            if (owner.options.showDiscTable) {
                                InvoiceItemAdapter adapter = owner.itemAdapter;
                                if (adapter != null) {
                                    // Passes the table total as a double and the table's enabled
                                    // state; a null adapter skips only this step, and totals are
                                    // still refreshed.
                                    adapter.setDiscountPercent(owner.discountTableTotal.getDouble(), owner.discountTableEnabled);
                                }
                                owner.refreshTotals();
                            }
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc1017", e);
                        } finally {
                            owner.isSettingDiscountPrice = false;
                        }
                    }
                    break;
                default:
                    // Mirrors mode 1 for the extra-charge table, with its own guard flag so the
                    // two fields never block each other.
                    if (!owner.isSettingExtraPrice) {
                        owner.isSettingExtraPrice = true;
                        try {
                            if (owner.options.showExtraTable) {
                                InvoiceItemAdapter adapter = owner.itemAdapter;
                                if (adapter != null) {
                                    adapter.setExtraPercent(owner.extraTableTotal.getDouble(), owner.extraTableEnabled);
                                }
                                owner.refreshTotals();
                            }
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc1017", e);
                        } finally {
                            owner.isSettingExtraPrice = false;
                        }
                    }
                    break;
            }
        }
    }
