/*
 * Handles the search key of several text fields, using the action code given at construction to
 * decide what the target is cast to and what runs. Codes 0 and 1 show search results for the
 * field's text and hide the keyboard. Code 2 selects a matching list item, code 3 applies a
 * customer number, and any other code resolves a barcode and selects the matching material. Only
 * IME_ACTION_SEARCH is acted on, and every other action id returns false so the default editor
 * handling still runs.
 */
package acc.db.accapp;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

@SuppressWarnings({"all"})
public final class EditorDoneListener implements TextView.OnEditorActionListener {
    public final int action;
    public final Object target;

    public EditorDoneListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The target must match the class the action code expects; for every code except 3 the
        // cast is outside the try, so a mismatch is not caught here.
        switch (action) {
            case 0: {
                DbSearchEditText self = (DbSearchEditText) target;
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    try {
                        self.showResults(self.editText.getStr(), "");
                        self.hostActivity.hideKeyboard();
                        handled = true;
                    } catch (Exception ex) {
                        // A failure is logged and the method returns false, so the keyboard stays
                        // open.
                        ArbGlobal.addError("DB159", ex);
                    }
                }
                return handled;
            }
            case 1: {
                SearchDialog self = (SearchDialog) target;
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    try {
                        String query = self.searchField.getText().toString();
                        self.applySearch(query);
                        self.ownerActivity.hideKeyboard();
                        handled = true;
                    } catch (Exception ex) {
                        ArbGlobal.addError("DB159", ex);
                    }
                }
                return handled;
            }
            case 2: {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    BaseListActivity self = (BaseListActivity) target;
                    boolean matched = BaseListActivity.selectMatchingItem(self);
                    if (matched) {
                        self.hideKeyboard();
                    }
                    // Reports the key as handled even when nothing matched; in that case the
                    // keyboard stays open but the press is still consumed.
                    handled = true;
                }
                return handled;
            }
            case 3: {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    try {
                        FingerprintAuthHelper self = (FingerprintAuthHelper) target;
                        self.applyCustomerNumber(((ArbDBEditText) self.keyGenerator).getStr());
                        // Returns true right away on success; an exception falls through to the
                        // final return false.
                        return true;
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc298", ex);
                    }
                }
                return false;
            }
            default: {
                ListMaterials self = (ListMaterials) target;
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    try {
                        String textValue = self.barcodeEdit.getText().toString().trim();
                        ParsedCode resolvedBarcode = MaterialCostCalc.lookupBarcode(textValue);
                        // If the lookup yields an empty barcode, the trimmed typed text is used
                        // instead; for example, typing " 12 " with no resolved barcode selects by
                        // "12".
                        textValue = resolvedBarcode.barcode.equals("") ? textValue : resolvedBarcode.barcode;
                        self.materialLoader.selectMatching(textValue);
                        handled = true;
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc800", ex);
                    }
                }
                return handled;
            }
        }
    }
}
