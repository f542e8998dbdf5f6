/*
 * Lookup field over the Showrooms table, limited to rows with IsView=1. configure sets the table,
 * name columns and filter before calling initialize. createLookupDialog loads rows through a
 * BillItemsLoader built with 19, and getAddClass gates the CardShowrooms add screen.
 */
package acc.db.acclib;

import acc.db.tasks.BillItemsLoader;

import acc.db.accapp.CardShowrooms;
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

public class ShowroomsEdit extends DbSearchEditText {

    public ShowroomsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void configure(BaseActivity2 activity) {
        this.tableName = "Showrooms";
        this.nameField = AppContext.getNameField();
        this.nameFallbackField = AppContext.getAltNameField();
        this.showCode = false;
        // This string is a SQL condition applied to every lookup query, so only showrooms with
        // IsView=1 are listed.
        this.extraWhere = "(IsView=1)";
        // Passes false here, whereas the Printers, Stores, Tables, Taxes and Users lookups pass
        // true.
        applyOrder(false);
        initialize(activity, AppContext.getDb());
    }

    @Override
    public final ItemListAdapter4 createLookupDialog(Dialog items, ArbDbSQL mDb, String isFilterText) {
        ItemListAdapter4 adapter;
        adapter = new BillItemsLoader(19);
        adapter.loadData(null, items, mDb, isFilterText, showCode, "", nameField, -1, SettingsStore.isVisible);
        return adapter;
    }

    @Override
    public String getCardText() {
        return AppContext.getLang(R.string.caption_showrooms);
    }

    @Override
    public final Class getAddClass() {
        // Read-only mode or billingMode 7 returns null first. Otherwise the "card_showrooms" view
        // permission decides.
        if (AppContext.isReadOnlyMode() || AccountUtils.billingMode == 7) {
            return null;
        }
        if (AccountUtils.hasViewId("card_showrooms")) {
            return CardShowrooms.class;
        }
        return null;
    }

}
