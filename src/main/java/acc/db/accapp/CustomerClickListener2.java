/*
 * Handles two buttons of a SearchDialog, picked by the mode fixed at construction. Mode 0 opens a
 * customer card prefilled with the typed search text. Every other mode runs the search on the
 * field's text and hides the keyboard. Each path catches its exceptions and logs them under its
 * own code.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.view.View;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class CustomerClickListener2 implements View.OnClickListener  {

    public final int mode;
    public final SearchDialog owner;

    public CustomerClickListener2(SearchDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }


    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0: {
                SearchDialog searchDialog = this.owner;
                try {
                    String text = searchDialog.searchField.getStr();
                    ActivationHelper ah = searchDialog.ownerHelper;
                    Class<CardCustomers> cls = null;
                    // The card opens only when the dialog has an ActivationHelper, the user is not
                    // limited and the session grants the card_customers view right; otherwise the
                    // click does nothing.
                    if (ah != null && !AppContext.isLimitedUser() && AccountUtils.hasViewId("card_customers")) {
                        cls = CardCustomers.class;
                    }
                    if (cls != null) {
                        try {
                            // On a SQLite2 database the card opens at once with the all-zero GUID.
                            // On any other database an indeterminate progress dialog is shown, and
                            // PosGuidCheckThread, given that dialog, continues the work off the UI
                            // thread.
                            if (searchDialog.database.typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                                searchDialog.openCard("00000000-0000-0000-0000-000000000000", text, cls);
                            } else {
                                ProgressDialog show = ProgressDialog.show(searchDialog.ownerActivity, "", AppContext.getLang(R.string.check_guid), true);
                                new PosGuidCheckThread(searchDialog, text, cls, show).start();
                            }
                        } catch (Exception e) {
                            ArbGlobal.addError("DB359", e);
                        }
                    }
                } catch (Exception e2) {
                    ArbGlobal.addError("DB389", e2);
                }
                break;
            }
            default: {
                SearchDialog searchDialog = this.owner;
                try {
                    searchDialog.applySearch(searchDialog.searchField.getText().toString());
                    searchDialog.ownerActivity.hideKeyboard();
                } catch (Exception e) {
                    ArbGlobal.addError("DB159", e);
                }
                break;
            }
        }
    }
}
