/*
 * Lookup edit field for picking a row from the Users table. setupUsersData must be called before
 * use: it sets the table, sort order and IsView filter, narrows the list to the current user and
 * branch when branch filtering applies, and then calls init with the app database.
 * createCursorProvider supplies a ListDialogFactory for the picker, and the card button opens the
 * users card only when allowed.
 */
package acc.app.acclib;

import a.SqlFormat;

import acc.app.accapp.CardUsers;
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

public class UsersEdit extends AccountsEditBase {

    public UsersEdit(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final void setupUsersData(AccBaseActivity source) {
        tableName = "Users";
        defaultSort = AppContext.getDefaultSort();
        defaultOrder = AppContext.getDefaultOrder();
        searchText = "";
        // The same allowEmpty flag is later handed to the list factory in createCursorProvider.
        allowEmpty = false;
        setUseView(true);
        whereClause = "(" + "IsView=1" + ")";
        // Limit the list to the current user and the users of the current branch
        if (!AppContext.branch.guid.equals("00000000-0000-0000-0000-000000000000") && SqlFormat.settings.branchFilter && !SqlFormat.enabled) {
            String branchWhere = " ";
            branchWhere += "(" + "IsView" + " = 1) and (" + "GUID" + " = '" + AppContext.userGuid + "' or " + "BranchGUID" + " = '";
            branchWhere += AppContext.branch.guid + "')";
            whereClause = branchWhere;
            applyFilter();
        }
        // init is called last, after every field above has its final value.
        init(source, AppContext.getDatabase());
    }

    @Override
    public final ListCursorProvider createCursorProvider(Dialog dialog, ArbDbSQL dbSQL, String tableName) {
        // Each dialog gets its own factory, built with this edit's allowEmpty and defaultSort and
        // the app's default row limit; the factory itself is the cursor provider.
        ListDialogFactory usersFactory = new ListDialogFactory(22);
        usersFactory.create(null, dialog, dbSQL, tableName, allowEmpty, "", defaultSort, -1, AppSettings.defaultLimit);
        return usersFactory;
    }

    @Override
    public String getCardText() {
        return AppContext.getString(R.string.card_users);
    }

    @Override
    public final Class<?> getCardClass() {
        // Trial mode or business type 7 hides the card; otherwise the card_users permission
        // decides.
        return (AppContext.isTrial() || SqlFormat.businessType == 7) ? null
                : (SqlFormat.hasPermission("card_users") ? CardUsers.class : null);
    }
}
