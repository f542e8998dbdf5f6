/*
 * Lookup field over the Users table. configure clears the code column, filters to IsView=1, and
 * may narrow the list to the current user plus one branch before calling initialize.
 * createLookupDialog loads rows through a BillItemsLoader built with 22, and getAddClass gates
 * CardUsers.
 */
package acc.db.acclib;

import acc.db.tasks.BillItemsLoader;

import acc.db.accapp.CardUsers;
import acc.db.accapp.DbSearchEditText;
import acc.db.accapp.AccountUtils;
import acc.db.accapp.SettingsStore;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.ItemListAdapter4;
import acc.db.accapp.AppContext;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

public class UsersEdit extends DbSearchEditText {

    public UsersEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void configure(BaseActivity2 activity) {
        this.tableName = "Users";
        this.nameField = AppContext.getNameField();
        this.nameFallbackField = AppContext.getAltNameField();
        this.codeField = "";
        this.showCode = false;
        applyOrder(true);
        this.extraWhere = "(IsView=1)";
        // Narrowing needs AppContext.branch.groupGuid to differ from the all-zero GUID,
        // helper.isNew to be true and allBranches to be false. The filter is then replaced, not
        // appended, and keeps the current user's row plus users of that branch; for example, user
        // u and branch b give " (IsView = 1) and (GUID = 'u' or BranchGUID = 'b')".
        if (!AppContext.branch.groupGuid.equals("00000000-0000-0000-0000-000000000000")
                && AccountUtils.helper.isNew && !AccountUtils.allBranches) {
            this.extraWhere = " (IsView = 1) and (GUID = '" + AppContext.userGuid + "' or BranchGUID = '"
                    + AppContext.branch.groupGuid + "')";
            // resetImage runs only in the narrowed case.
            resetImage();
        }
        initialize(activity, AppContext.getDb());
    }

    @Override
    public final ItemListAdapter4 createLookupDialog(Dialog items, ArbDbSQL mDb, String isFilterText) {
        ItemListAdapter4 adapter;
        adapter = new BillItemsLoader(22);
        adapter.loadData(null, items, mDb, isFilterText, showCode, "", nameField, -1, SettingsStore.isVisible);
        return adapter;
    }

    @Override
    public String getCardText() {
        return AppContext.getLang(R.string.Users);
    }

    @Override
    public final Class getAddClass() {
        // Read-only mode or billingMode 7 returns null first. Otherwise CardUsers is offered only
        // with the "card_users" view permission.
        if (AppContext.isReadOnlyMode() || AccountUtils.billingMode == 7) {
            return null;
        }
        if (AccountUtils.hasViewId("card_users")) {
            return CardUsers.class;
        }
        return null;
    }

}
