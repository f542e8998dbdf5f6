/*
 * Handles clicks for a DbSearchEditText, choosing the action by a fixed mode. Mode 0 starts a
 * barcode scan with request code 10 on the host activity. Mode 1 resolves the typed text and shows
 * an option menu of linked screens, mode 2 opens a new record, and any other mode shows search
 * results and hides the keyboard. Modes 1 and 2 store recordGuid and currentText on the search
 * edit so that the menu or openCurrentRecord can read them.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Click handler for a search edit. The mode picks the action: open search, link menu, new record
 * from the typed text, or show results.
 */
public final class ClickListener implements View.OnClickListener {

    public final int mode;
    public final DbSearchEditText searchEdit;

    public ClickListener(DbSearchEditText searchEdit, int mode) {
        this.mode = mode;
        this.searchEdit = searchEdit;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                try {
                    AppContext.startBarcodeScan(searchEdit.hostActivity, 10);

                } catch (Exception e) {
                    ArbGlobal.addError("DB200", e);
                }
                break;
            case 1:
                try {
                    // Looked up first so that dbRow matches the current text before its guid is
                    // read.
                    searchEdit.lookupByText(false);
                    String guid = searchEdit.dbRow.guid;
                    String text = searchEdit.getText().toString();
                    try {
                        // The menu appears only when at least one of the four target classes is
                        // set. Each label stays empty unless its class is set, so unavailable
                        // entries get no text.
                        if (searchEdit.getAddClass() != null || searchEdit.getListClass() != null
                                || searchEdit.getEditClass() != null || searchEdit.getViewClass() != null) {
                            searchEdit.recordGuid = guid;
                            searchEdit.currentText = text;
                            OptionMenu menu = new OptionMenu();
                            menu.firstLabel = "";
                            menu.secondLabel = "";
                            menu.thirdLabel = "";
                            menu.fourthLabel = "";
                            if (searchEdit.getAddClass() != null)
                                menu.firstLabel = searchEdit.getCardText();
                            if (searchEdit.getListClass() != null)
                                menu.secondLabel = searchEdit.getReportText();
                            if (searchEdit.getEditClass() != null)
                                menu.thirdLabel = searchEdit.getReport2Text();
                            if (searchEdit.getViewClass() != null)
                                menu.fourthLabel = searchEdit.getReport3Text();
                            menu.showMenu(searchEdit.hostActivity, v, searchEdit);
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("DB140", e);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("DB387", e);
                }
                break;
            case 2:
                try {
                    // The all-zero GUID and the edit's current text are stored before
                    // openCurrentRecord reads them.
                    searchEdit.recordGuid = "00000000-0000-0000-0000-000000000000";
                    searchEdit.currentText = searchEdit.editText.getText().toString();
                    searchEdit.openCurrentRecord();
                } catch (Exception e) {
                    ArbGlobal.addError("DB389", e);
                }
                break;
            default:
                try {
                    // Searches with the edit's text and an empty second argument, then hides the
                    // keyboard on the host activity.
                    searchEdit.showResults(searchEdit.editText.getStr(), "");
                    searchEdit.hostActivity.hideKeyboard();
                } catch (Exception e) {
                    ArbGlobal.addError("DB159", e);
                }
        }
    }
}
