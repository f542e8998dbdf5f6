/*
 * Lookup field over the Taxes table, limited to IsView=1 rows. configure sets the table, name
 * column and filter, then calls initialize. createLookupDialog loads rows through a
 * BillItemsLoader built with 21, and getAddClass gates CardTaxes.
 */
package acc.db.acclib;

import acc.db.tasks.BillItemsLoader;

import acc.db.accapp.CardTaxes;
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

public class TaxesEdit extends DbSearchEditText {

    public TaxesEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void configure(BaseActivity2 activity) {
        this.tableName = "Taxes";
        // Only nameField is assigned here, so nameFallbackField keeps whatever value
        // DbSearchEditText already holds.
        this.nameField = AppContext.getNameField();
        this.showCode = false;
        this.extraWhere = "(IsView=1)";
        applyOrder(true);
        initialize(activity, AppContext.getDb());
    }

    @Override
    public final ItemListAdapter4 createLookupDialog(Dialog items, ArbDbSQL mDb, String isFilterText) {
        ItemListAdapter4 adapter;
        adapter = new BillItemsLoader(21);
        adapter.loadData(null, items, mDb, isFilterText, showCode, "", nameField, -1, SettingsStore.isVisible);
        return adapter;
    }

    @Override
    public String getCardText() {
        return AppContext.getLang(R.string.caption_taxes);
    }

    @Override
    public final Class getAddClass() {
        // Read-only mode or billingMode 7 returns null first. Otherwise the "card_taxes" view
        // permission decides.
        if (AppContext.isReadOnlyMode() || AccountUtils.billingMode == 7) {
            return null;
        }
        if (AccountUtils.hasViewId("card_taxes")) {
            return CardTaxes.class;
        }
        return null;
    }

}
