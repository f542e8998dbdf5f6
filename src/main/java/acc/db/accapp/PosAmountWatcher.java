package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Watches the bill discount (kind 0) and extra (any other kind) table fields of a POS screen and
 * spreads the typed value over the lines. isMerged and isLoadingItems stop the re-entry while the
 * screen itself writes the field.
 */
public final class PosAmountWatcher implements TextWatcher {
    public final PosSalesBase owner;
    public final int kind;

    public PosAmountWatcher(PosSalesBase owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        try {
            // Kind 0 spreads the discount. Any other kind spreads the extra.
            if (kind == 0) {
                // isMerged is set before the spread and cleared in finally. Writes the spread
                // makes to the fields fire this watcher again and return at once. An exception
                // still clears the flag.
                if (!owner.isMerged && owner.billTable != null) {
                    owner.isMerged = true;
                    try {
                        owner.applyTableDiscount();
                    } finally {
                        owner.isMerged = false;
                    }
                }
            } else if (!owner.isLoadingItems && owner.billTable != null) {
                owner.isLoadingItems = true;
                try {
                    owner.applyTableExtra();
                } finally {
                    owner.isLoadingItems = false;
                }
            }
        } catch (Exception ex) {
            // Failures are logged and dropped, so an error never propagates out of the text
            // field's change callback.
            ArbGlobal.addError("Acc1011", ex);
        }
    }
}
