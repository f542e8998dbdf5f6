/*
 * Empties one entry field of a BasePatternActivity whenever a watched field changes: mode 0 clears
 * creditEdit and any other mode clears debitEdit.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

public final class FieldClearWatcher implements TextWatcher {

    public final int mode;
    public final BasePatternActivity owner;

    public FieldClearWatcher(BasePatternActivity activity, int i) {
        this.mode = i;
        this.owner = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        switch (this.mode) {
            case 0:
                BasePatternActivity creditOwner = this.owner;
                // settingsLoaded acts as both an enable switch and a guard. Nothing is cleared
                // while it is false. Lowering it around setText stops any FieldClearWatcher fired
                // by that clearing from emptying a field in turn.
                if (creditOwner.settingsLoaded) {
                    creditOwner.settingsLoaded = false;
                    creditOwner.creditEdit.setText("");
                    creditOwner.settingsLoaded = true;
                    return;
                }
                return;
            default:
                BasePatternActivity debitOwner = this.owner;
                // The same guard as mode 0, applied to debitEdit.
                if (debitOwner.settingsLoaded) {
                    debitOwner.settingsLoaded = false;
                    debitOwner.debitEdit.setText("");
                    debitOwner.settingsLoaded = true;
                    return;
                }
                return;
        }
    }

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
}
