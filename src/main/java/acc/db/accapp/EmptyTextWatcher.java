/*
 * A TextWatcher whose methods, both the three interface callbacks and the private helpers, all
 * have empty bodies, so attaching it to a text field has no effect on edits.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

public final class EmptyTextWatcher implements TextWatcher {

    public final int index;
    public EmptyTextWatcher(int index) {
        this.index = index;
    }

    // region NotUsed Methods

    private void onAfterEdit(Editable editable) {

    }

    private void onTextChangeStart(CharSequence s, int start, int count, int after) {

    }

    private void onTextChangeBefore(CharSequence s, int start, int count, int after) {

    }

    private void onTextChangeCount(CharSequence s, int start, int before, int count) {

    }

    private void onTextChangeEnd(CharSequence s, int start, int deleted, int added) {

    }

    private void onEditDone(Editable editable) {

    }

    // endregion

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * Per the Android contract, count characters starting at start are about to be replaced by
     * after new ones.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
