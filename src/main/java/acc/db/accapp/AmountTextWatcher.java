/*
 * Watches an amount field of a BillActivity and, after each edit, pushes the discount-table total
 * (kind 0) or the extra-table total (any other kind) into the item adapter and refreshes the bill
 * totals. Each path runs only while its table is shown in the owner's options, and a busy flag on
 * the owner for each path keeps a nested edit from running it again. The before-change and
 * on-change callbacks do nothing for either kind.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

import arb.mhm.arbstandard.ArbGlobal;

public final class AmountTextWatcher implements TextWatcher {
    /**
     * 0 selects the discount-table path; every other value selects the extra-table path.
     */
    public final int kind;
    public final BillActivity owner;

    public AmountTextWatcher(BillActivity owner, int kind){
        this.kind = kind;
        this.owner = owner;
    }

    private void emptyBeforeEditA(final CharSequence s, int start, int count, int after) {

    }

    private void emptyBeforeEditB(final CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void beforeTextChanged(final CharSequence s, int start, int count, int after) {
        switch (kind){
            default:
                emptyBeforeEditB(s, start, count, after);
                break;
            case 0:
                emptyBeforeEditA(s, start, count, after);
                break;
        }
    }

    private void emptyBeforeEditC(final CharSequence s, int start, int before, int count) {

    }

    private void emptyBeforeEditD(final CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (kind){
            default:
                emptyBeforeEditD(s, start, before, count);
                break;
            case 0:
                emptyBeforeEditC(s, start, before, count);
                break;
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch(kind) {
            default:
                // The flag blocks re-entry: any afterTextChanged on this path that arrives while
                // the path is still running returns at once instead of recursing.
                if (!owner.isSettingExtraPrice) {
                    owner.isSettingExtraPrice = true;
                    try {
                        if (owner.options.showExtraTable) {
                            // Without an item adapter only the totals are refreshed.
                            if (owner.itemAdapter != null)
                                owner.itemAdapter.setExtraPercent(owner.extraTableTotal.getDouble(), owner.extraTableEnabled);
                            owner.refreshTotals();
                        }
                    } catch (Exception ex) {
                        // Failures are logged under this code and not rethrown, so the edit itself
                        // is kept.
                        ArbGlobal.addError("Acc1011", ex);
                    } finally {
                        // Cleared in finally so that a thrown exception does not leave every later
                        // edit ignored.
                        owner.isSettingExtraPrice = false;
                    }
                }
                break;
            case 0:
                if (!owner.isSettingDiscountPrice) {
                    // Mirrors the extra-table path, using the discount flag, option, total and
                    // enabled state.
                    owner.isSettingDiscountPrice = true;
                    try {
                        if (owner.options.showDiscTable) {
                            if (owner.itemAdapter != null)
                                owner.itemAdapter.setDiscountPercent(owner.discountTableTotal.getDouble(), owner.discountTableEnabled);
                            owner.refreshTotals();
                        }
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc1011", ex);
                    } finally {
                        owner.isSettingDiscountPrice = false;
                    }
                }
                break;
        }
    }
}
