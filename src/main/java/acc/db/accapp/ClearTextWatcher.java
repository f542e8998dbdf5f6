/*
 * Watches text edits on an AccountEditAdapter field and, after each change, empties a companion
 * field. Mode 0 empties accountCodeEdit and any other mode empties parentCodeEdit. The adapter's
 * shown flag gates the clearing and is dropped while the clear is in progress. The before and
 * during callbacks have no effect.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

public final class ClearTextWatcher implements TextWatcher {

    public final int mode;
    public final AccountEditAdapter owner;

    public ClearTextWatcher(AccountEditAdapter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Both beforeTextChanged and onTextChanged route to methods with empty bodies, so every
        // mode ignores these two events.
        switch (this.mode) {
            case 0:
                this.ignoreChangeA(s, start, count, after);
                break;
            case 1:
                this.ignoreChangeB(s, start, count, after);
                break;
            case 2:
                this.ignoreChangeC(s, start, count, after);
                break;
            default:
                this.ignoreChangeD(s, start, count, after);
                break;
        }
    }

    private final void ignoreChangeA(CharSequence s, int start, int count, int after) {
    }

    private final void ignoreChangeB(CharSequence s, int start, int count, int after) {
    }

    private final void ignoreChangeC(CharSequence s, int start, int count, int after) {
    }

    private final void ignoreChangeD(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (this.mode) {
            case 0:
                this.ignoreChangeA(s, start, before, count);
                break;
            case 1:
                this.ignoreChangeB(s, start, before, count);
                break;
            case 2:
                this.ignoreChangeC(s, start, before, count);
                break;
            default:
                this.ignoreChangeD(s, start, before, count);
                break;
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (this.mode) {
            case 0:
                // A change clears the other field only while shown is true. Dropping it to false
                // around setText("") matters when the cleared field carries its own watcher that
                // checks the same flag: that watcher then sees false during this programmatic edit
                // and does not clear back, which stops the two fields from emptying each other in
                // a loop.
                if (this.owner.shown) {
                    this.owner.shown = false;
                    this.owner.accountCodeEdit.setText("");
                    this.owner.shown = true;
                }
                break;
            // Any mode other than 0, not just 1, clears parentCodeEdit.
            default:
                if (this.owner.shown) {
                    this.owner.shown = false;
                    this.owner.parentCodeEdit.setText("");
                    this.owner.shown = true;
                }
                break;
        }
    }
}
