/*
 * Lookup field for price groups. createLookupDialog fills the pick list through a BillItemsLoader
 * built with 17, and getCardText supplies the caption. getAddClass decides whether the CardPrices
 * screen is offered for adding.
 */
package acc.db.acclib;

import acc.db.tasks.BillItemsLoader;

import acc.db.accapp.CardPrices;
import acc.db.accapp.DbSearchEditText;
import acc.db.accapp.AccountUtils;
import acc.db.accapp.SettingsStore;
import acc.db.accapp.ItemListAdapter4;
import acc.db.accapp.AppContext;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

public class PricesEdit extends DbSearchEditText {

    public PricesEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final ItemListAdapter4 createLookupDialog(Dialog items, ArbDbSQL mDb, String isFilterText) {
        ItemListAdapter4 adapter;
        adapter = new BillItemsLoader(17);
        // Passes the field's current showCode and nameField, so whatever was set before the dialog
        // opens decides whether codes show and which name column is read.
        adapter.loadData(null, items, mDb, isFilterText, showCode, "", nameField, -1, SettingsStore.isVisible);
        return adapter;
    }

    @Override
    public String getCardText() {
        return AppContext.getLang(R.string.caption_prices_groups);
    }

    @Override
    public final Class getAddClass() {
        // Returns null in read-only mode or when billingMode is 7, ahead of the permission check.
        // Otherwise the "card_prices" view permission alone decides.
        if (AppContext.isReadOnlyMode() || AccountUtils.billingMode == 7) {
            return null;
        }
        if (AccountUtils.hasViewId("card_prices")) {
            return CardPrices.class;
        }
        return null;
    }
}
