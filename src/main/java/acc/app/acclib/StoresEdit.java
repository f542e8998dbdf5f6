/*
 * Sets up an edit field that picks rows from the Stores table in the main database. For a
 * restricted branch it limits the picker to the branch's store and that store's direct children.
 * getReportGUID gives report code a store GUID that falls back to the branch store. Both methods
 * read SqlFormat.branchInfo, so that state must be loaded first.
 */
package acc.app.acclib;

import a.SqlBuilder;
import a.SqlFormat;

import acc.app.accapp.CardStores;
import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.AccountsEditBase;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import b.ListDialogFactory;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;
import d.ListCursorProvider;

public class StoresEdit extends AccountsEditBase {

    public StoresEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The branch filter is merged into whereFilter before startEdit, so the edit opens with the
     * limited list already in place.
     */
    public final void initStoresEdit(AccBaseActivity inActivity) {
        tableName = "Stores";
        nameField = AppContext.getNameField();
        altNameField = AppContext.getAltNameField();
        isHierarchy = AppSettings.isShowHierarchy;
        setShowAll(true);
        whereFilter = "(IsView=1)";
        String filter = "";
        // The limit applies only for a restricted branch without full access whose storeGUID
        // differs from the all-zero GUID constant.
        if (SqlFormat.branchInfo.isRestricted && !SqlFormat.isFullAccess && !SqlFormat.branchInfo.storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
            // With storeGUID S, the added condition is "(GUID = 'S' or ParentGUID = 'S')". That
            // matches S and rows whose ParentGUID is S, but not deeper levels.
            filter = SqlBuilder.joinToBuilder(filter, " and ").append(" (GUID = '").append(SqlFormat.branchInfo.storeGUID).append("' or ParentGUID = '").append(SqlFormat.branchInfo.storeGUID).append("')").toString();
        }
        if (!filter.equals("")) {
            whereFilter = SqlBuilder.appendAndBuild(new StringBuilder(), whereFilter, filter);
            refreshFilter();
        }
        startEdit(inActivity, AppContext.getDb());
    }

    public String getReportGUID() {
        String guid = getGUID();
        // Applies only when the edit holds the all-zero GUID and the branch has its own store. In
        // that case the branch store is written back into the edit through setGUID and also
        // returned, so the field shows the store being reported on. In every other case the
        // current GUID is returned unchanged.
        if (SqlFormat.branchInfo.isRestricted && !SqlFormat.isFullAccess && guid.equals("00000000-0000-0000-0000-000000000000") && !SqlFormat.branchInfo.storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
            setGUID(SqlFormat.branchInfo.storeGUID);
            return SqlFormat.branchInfo.storeGUID;
        }
        return guid;
    }

    @Override
    public final ListCursorProvider createListDialog(Dialog inDialog, ArbDbSQL inDb, String inTableName) {
        // Uses factory constant 20. The hierarchy setting comes from initStoresEdit.
        ListDialogFactory sDialogFactory = new ListDialogFactory(20);
        sDialogFactory.setup(null, inDialog, inDb, inTableName, isHierarchy, "", nameField, -1, AppSettings.isShowCode);
        return sDialogFactory;
    }

    @Override
    public final Class<?> getCardClass() {
        // Returns null in restricted mode, for appType 7, or without "card_stores".
        if (!AppContext.isRestrictedMode() && SqlFormat.appType != 7 && SqlFormat.hasPermission("card_stores")) {
            return CardStores.class;
        }
        return null;
    }

    @Override
    public String getCardText() {
        return AppContext.getText(R.string.card_stores);
    }
}
