/*
 * Marks the owner's text as edited around every change. After each change, for SQLite2 or MSSQL
 * databases, it refreshes the results by calling showResults with the current text and an empty
 * second argument.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

import arb.mhm.arbsqlserver.ArbSQLClass;

public final class SearchTextWatcher implements TextWatcher {

    public final DbSearchEditText owner;

    public SearchTextWatcher(DbSearchEditText o) {
        this.owner = o;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        owner.textEdited = true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean sqlite2 = false;
        owner.textEdited = true;
        ArbSQLClass.TypeSQL typeSQL = owner.sql.typeSQL;
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            sqlite2 = true;
        }
        // Other database types only get the textEdited flag.
        if (sqlite2 || typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            owner.showResults(owner.editText.getStr(), "");
        }
    }
}
