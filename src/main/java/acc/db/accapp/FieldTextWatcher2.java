/*
 * Reacts to edits on a fund movement screen according to its action code. Code 0 refreshes the
 * list, code 1 empties the credit field, and any other code empties the debit field, so typing in
 * one amount field can clear the other.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

@SuppressWarnings({"all"})
public final class FieldTextWatcher2 implements TextWatcher {
    public final int action;
    public final MovementFund fund;

    public FieldTextWatcher2(MovementFund fund, int action) {
        this.action = action;
        this.fund = fund;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        switch (action) {
            case 0:
                fund.refreshList();
                break;
            case 1: {
                // loaded is cleared around setText so the watcher on the other field, which checks
                // the same flag, skips its own clearing. Without this, the two fields would keep
                // emptying each other, and nothing is cleared while loaded is already false.
                if (fund.loaded) {
                    fund.loaded = false;
                    fund.creditEdit.setText("");
                    fund.loaded = true;
                }
                break;
            }
            default: {
                if (fund.loaded) {
                    fund.loaded = false;
                    fund.debitEdit.setText("");
                    fund.loaded = true;
                }
                break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
