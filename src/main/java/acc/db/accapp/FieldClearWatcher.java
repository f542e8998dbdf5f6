package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher that clears the opposite amount field when one field is edited; mode 0 clears
 * credit, any other mode clears debit.
 */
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
                BasePatternActivity context1 = this.owner;
                // settingsLoaded doubles as a re-entry guard: it is dropped while the other field
                // is cleared so that field's own watcher does nothing, then restored.
                if (context1.settingsLoaded) {
                    context1.settingsLoaded = false;
                    context1.creditEdit.setText("");
                    context1.settingsLoaded = true;
                    return;
                }
                return;
            default:
                BasePatternActivity context2 = this.owner;
                if (context2.settingsLoaded) {
                    context2.settingsLoaded = false;
                    context2.debitEdit.setText("");
                    context2.settingsLoaded = true;
                    return;
                }
                return;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Only afterTextChanged does work; this and onTextChanged do nothing in any mode.
        switch (this.mode) {
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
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
