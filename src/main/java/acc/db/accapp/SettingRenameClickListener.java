/*
 * Handles the buttons of the rename settings screen. Mode 0 only reloads the rename list. Any
 * other mode stores the name and code from the two edit boxes as one row of the Translation table,
 * after deleting any row with that name, so each name keeps a single value. Either way the boxes
 * are then cleared and the list reloaded.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public final class SettingRenameClickListener implements View.OnClickListener {
    public final int mode;
    public final SettingRename settingRename;

    public SettingRenameClickListener(SettingRename rename, int mode) {

        this.mode = mode;
        this.settingRename = rename;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                settingRename.loadRenames();
                break;
            default:
                try {

                    String name = settingRename.nameEditText.getStr();
                    String code = settingRename.codeEditText.getStr();

                    // Nothing is written unless both fields are non-empty, but the boxes are still
                    // cleared and the list reloaded.
                    if (!name.equals("") && !code.equals("")) {
                        // Single quotes are doubled so a name containing an apostrophe stays
                        // inside the SQL string literal.
                        AppContext.getDb().execSQL("delete from Translation where Name = '" + name.replace("'", "''") + "'");

                        // The new row takes the next number after the current maximum, for example
                        // 8 when the highest is 7.
                        int maxNumber = AppContext.getMaxNumber("Translation", "") + 1;

                        String sqlInsert = " insert into Translation " +
                                " (Number, GUID, Name, Value," +
                                "ModifiedDate, UserGUID) " +
                                " values " +
                                " (?, ?, ?, ?, ?, ?) ";
                        ArbDbStatement insertStmt = AppContext.getDb().compileStatement(sqlInsert);

                        insertStmt.bindInt(1, maxNumber);
                        insertStmt.bindGuid(2, ArbSQLGlobal.newGuid());
                        insertStmt.bindStr(3, name);
                        insertStmt.bindStr(4, code);
                        insertStmt.bindDateTime(5, AppContext.getDateTimeNow());
                        insertStmt.bindGuid(6, AppContext.userGuid);

                        insertStmt.executeInsert();
                    }

                    settingRename.nameEditText.clear();
                    settingRename.codeEditText.clear();

                    settingRename.loadRenames();

                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1176", ex);
                }
                break;
        }
    }
}
