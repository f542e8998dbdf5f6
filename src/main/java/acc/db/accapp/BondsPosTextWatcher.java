/*
 * Reloads BondsPos data after an edit to a watched field, but only while the owner's totalsReady
 * flag is set; the before and during callbacks do nothing. The mode given at construction decides
 * whether anything happens before the reload.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

public final class BondsPosTextWatcher implements TextWatcher {
    public final BondsPos owner;
    public final int mode;

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (mode) {

        }
    }

    private final void onChangeStart(CharSequence s, int start, int before, int count) {
    }

    private final void onChangeEvent(CharSequence s, int start, int before, int count) {
    }

    private final void onBeforeChange(CharSequence s, int start, int count, int after) {
    }

    public final void afterTextChanged(Editable s) {
        switch (mode) {
            case 0:
                if (owner.totalsReady) owner.reloadData();
                break;
            case 1:
                // Mode 1 first empties vatEdit while totalsReady is cleared, so a watcher on that
                // field that checks the flag skips its own reload; it then restores the flag and
                // reloads once.
                if (owner.totalsReady) {
                    owner.totalsReady = false;
                    owner.vatEdit.setText("");
                    owner.totalsReady = true;
                    owner.reloadData();
                }
                break;

                // Any mode other than 0 and 1 reloads just as mode 0 does.
                default:
                    if (owner.totalsReady) {
                        owner.totalsReady = true;
                        owner.reloadData();
                    }
        }
    }

    public BondsPosTextWatcher(BondsPos owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    public final void beforeTextChanged(CharSequence s, int start, int before, int count) {
        switch (mode) {

        }
    }

    private final void onChangeFinish(CharSequence s, int start, int before, int count) {
    }

    private final void onChangeNoop(CharSequence s, int start, int before, int count) {
    }

    private final void onAfterChange(CharSequence s, int start, int before, int count) {
    }
}
