/*
 * Refilters a search dialog's list while the user types: after each change the field's text is
 * read and passed to loadList. The other two callbacks are left empty because only the finished
 * text is needed.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

public final class EditTextWatcher implements TextWatcher {
    public final SearchDialogBase target;
    public final ArbDBEditText editText;

    public EditTextWatcher(SearchDialogBase target, ArbDBEditText editText) {
        this.target = target;
        this.editText = editText;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The text is read through the field's getStr rather than from the Editable argument.
        String searchText = editText.getStr();
        target.loadList(searchText);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
