/*
 * Lookup field for waiters, backed by the Hosts table. configure sets the name columns, a Phone
 * search column and the IsView=1 filter before calling initialize. createLookupDialog loads rows
 * through a BillItemsLoader built with 23, and getAddClass gates CardWaiters.
 */
package acc.db.acclib;

import acc.db.tasks.BillItemsLoader;

import acc.db.accapp.CardWaiters;
import acc.db.accapp.DbSearchEditText;
import acc.db.accapp.AccountUtils;
import acc.db.accapp.SettingsStore;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.AccountSelection;
import acc.db.accapp.ItemListAdapter4;
import acc.db.accapp.AppContext;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

public class WaitersEdit extends DbSearchEditText {

    public WaitersEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getCardText() {
        return AppContext.getLang(R.string.caption_waiters);
    }

    @Override
    public final Class getAddClass() {
        // Read-only mode or billingMode 7 returns null first. Otherwise CardWaiters is offered
        // only with the "card_waiters" view permission.
        if (AppContext.isReadOnlyMode() || AccountUtils.billingMode == 7) {
            return null;
        }
        if (AccountUtils.hasViewId("card_waiters")) {
            return CardWaiters.class;
        }
        return null;
    }

    public final void configure(BaseActivity2 activity) {
        this.tableName = "Hosts";
        this.nameField = AppContext.getNameField();
        this.nameFallbackField = AppContext.getAltNameField();
        // This is the only lookup in these files that sets searchField1, and it points it at the
        // Phone column.
        this.searchField1 = "Phone";
        this.extraWhere = "(IsView=1)";
        if (AccountSelection.alertPurchaseID != 0) {

        }
        // Passes false, as ShowroomsEdit does. showCode is set after this call but before
        // initialize, so initialize already sees it.
        applyOrder(false);
        this.showCode = false;
        initialize(activity, AppContext.getDb());
    }

    @Override
    public final ItemListAdapter4 createLookupDialog(Dialog items, ArbDbSQL mDb, String isFilterText) {
        ItemListAdapter4 adapter;
        adapter = new BillItemsLoader(23);
        adapter.loadData(null, items, mDb, isFilterText, showCode, "", nameField, -1, SettingsStore.isVisible);
        return adapter;
    }

}
