/*
 * Filters a SearchDialog as the user types: after every edit, if the dialog's database type is
 * SQLite2 or MSSQL, the search field's whole text goes to applySearch. Other database types get no
 * live filtering, and the other two callbacks ignore the text.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

import arb.mhm.arbsqlserver.ArbSQLClass;

public final class SearchTextWatcher2 implements TextWatcher {
    public final SearchDialog owner;

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        owner.getClass();
    }

    @Override
    public final void afterTextChanged(Editable s) {
        SearchDialog controller = owner;

        ArbSQLClass.TypeSQL sqlType = controller.database.typeSQL;
        if (sqlType == ArbSQLClass.TypeSQL.SQLite2 ||
                sqlType == ArbSQLClass.TypeSQL.MSSQL) {
            controller.applySearch(controller.searchField.getText().toString());
        }
    }

    public SearchTextWatcher2(SearchDialog controller) {
        this.owner = controller;
    }
}
