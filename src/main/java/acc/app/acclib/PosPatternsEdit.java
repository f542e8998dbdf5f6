/*
 * Sets up an edit field that picks rows from the PosPatterns table in the POS database, showing
 * only rows with IsView=1. appendGuidFilter narrows that picker in place to the pattern GUIDs
 * allowed for a restricted branch. appendPatternFilter instead returns a condition for another
 * query to use. Both read the shared SqlFormat access state, so they only give the right result
 * after that state is loaded.
 */
package acc.app.acclib;

import a.SqlBuilder;
import a.SqlFormat;

import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.AccountsEditBase;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import b.ListDialogFactory;

import d.AppContext;
import d.AppSettings;
import d.ListCursorProvider;

public class PosPatternsEdit extends AccountsEditBase {

    public PosPatternsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void initPatternsEdit(AccBaseActivity inActivity) {
        // These fields must be set before startEdit, which opens the edit against the given
        // database.
        tableName = "PosPatterns";
        nameField = AppContext.getNameField();
        altNameField = AppContext.getAltNameField();
        isHierarchy = false;
        whereFilter = "(IsView=1)";
        setShowAll(true);
        startEdit(inActivity, AppContext.getPosDb());
    }

    @Override
    public final ListCursorProvider createListDialog(Dialog inDialog, ArbDbSQL inDb, String inTableName) {
        // Each edit class in this package passes its own constant to ListDialogFactory; this one
        // uses 13.
        ListDialogFactory sDialogFactory = new ListDialogFactory(13);
        sDialogFactory.setup(null, inDialog, inDb, inTableName, isHierarchy, "", nameField, -1, AppSettings.isShowCode);
        return sDialogFactory;
    }

    public final void appendGuidFilter() {
        String filter = "";
        // A filter is added only for a restricted branch without full access and with a non-empty
        // pattern list. In every other case whereFilter stays unchanged.
        if (SqlFormat.branchInfo.isRestricted && !SqlFormat.isFullAccess && !SqlFormat.posPatternsGUIDs.equals("")) {
            filter = SqlBuilder.joinToBuilder(filter, " and GUID in ").append(SqlFormat.posPatternsGUIDs).toString();
        }
        if (!filter.equals("")) {
            // refreshFilter is called only after the new whereFilter is stored, so the picker
            // reloads with the combined condition.
            whereFilter = SqlBuilder.appendAndBuild(new StringBuilder(), whereFilter, filter);
            refreshFilter();
        }
    }

    /**
     * Returns an empty string unless access is limited by patterns. Otherwise it returns an " and
     * ... in" clause on prefix.PosPatternsGUID; for example, prefix "p" yields p.PosPatternsGUID
     * in followed by the allowed GUID list.
     */
    public final String appendPatternFilter(String prefix) {
        String filter = "";
        if (!SqlFormat.isFullAccess && SqlFormat.branchInfo.isRestrictPatterns) {
            String guid = getGUID();
            // The clause is built only when getGUID returns the all-zero GUID constant and the
            // allowed list is non-empty.
            if (guid.equals("00000000-0000-0000-0000-000000000000")) {
                if (!SqlFormat.posPatternsGUIDs.equals("")) {
                    filter = SqlBuilder.joinToBuilder(filter, " and ").append(prefix).append(".PosPatternsGUID in ").append(SqlFormat.posPatternsGUIDs).toString();
                }
            }
        }
        return filter;
    }
}
