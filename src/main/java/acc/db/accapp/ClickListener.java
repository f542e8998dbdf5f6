package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Click handler for a search edit. The mode picks the action: open search, link menu, new search,
 * or show results.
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
                    searchEdit.setEditing(false);
                    String guid = searchEdit.selectedItem.guid;
                    String text = searchEdit.getText().toString();
                    try {
                        // The links menu opens only when at least one action is set. Entries for
                        // actions that are not set stay as empty text.
                        if (searchEdit.getCardAction() != null || searchEdit.getReportAction() != null
                                || searchEdit.getReport2Action() != null || searchEdit.getReport3Action() != null) {
                            searchEdit.searchGUID = guid;
                            searchEdit.searchText = text;
                            ReportLinksMenu menu = new ReportLinksMenu();
                            menu.cardText = "";
                            menu.reportText = "";
                            menu.report2Text = "";
                            menu.report3Text = "";
                            if (searchEdit.getCardAction() != null)
                                menu.cardText = searchEdit.getCardText();
                            if (searchEdit.getReportAction() != null)
                                menu.reportText = searchEdit.getReportText();
                            if (searchEdit.getReport2Action() != null)
                                menu.report2Text = searchEdit.getReport2Text();
                            if (searchEdit.getReport3Action() != null)
                                menu.report3Text = searchEdit.getReport3Text();
                            menu.show(searchEdit.hostActivity, v, searchEdit);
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
                    // The all-zero GUID clears the previous selection, so the search runs on the
                    // text alone.
                    searchEdit.searchGUID = "00000000-0000-0000-0000-000000000000";
                    searchEdit.searchText = searchEdit.searchEditText.getText().toString();
                    searchEdit.startSearch();
                } catch (Exception e) {
                    ArbGlobal.addError("DB389", e);
                }
                break;
            default:
                try {
                    searchEdit.showResults(searchEdit.searchEditText.getStr(), "");
                    searchEdit.hostActivity.hideKeyboard();
                } catch (Exception e) {
                    ArbGlobal.addError("DB159", e);
                }
        }
    }
}
