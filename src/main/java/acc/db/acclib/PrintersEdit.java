/*
 * Lookup field over the Printers table. configure sets the table, the name columns and an empty
 * filter, then binds the field to the app database through initialize. createLookupDialog loads
 * rows through a BillItemsLoader built with 18. getAddClass offers CardPrinters only when the
 * "card_printers" view permission is present.
 */
package acc.db.acclib;

import acc.db.tasks.BillItemsLoader;

import acc.db.accapp.CardPrinters;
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

public class PrintersEdit extends DbSearchEditText {

    public PrintersEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every field is assigned before initialize receives the database from AppContext, so
     * configure has to run before the lookup is used.
     */
    public final void configure(BaseActivity2 activity) {
        this.tableName = "Printers";
        this.nameField = AppContext.getNameField();
        this.nameFallbackField = AppContext.getAltNameField();
        this.showCode = false;
        this.extraWhere = "";
        applyOrder(true);
        initialize(activity, AppContext.getDb());
    }

    @Override
    public final ItemListAdapter4 createLookupDialog(Dialog items, ArbDbSQL mDb, String isFilterText) {
        ItemListAdapter4 adapter;
        adapter = new BillItemsLoader(18);
        adapter.loadData(null, items, mDb, isFilterText, showCode, "", nameField, -1, SettingsStore.isVisible);
        return adapter;
    }

    @Override
    public String getCardText() {
        return AppContext.getLang(R.string.caption_printer);
    }

    @Override
    public final Class getAddClass() {
        // Only the view permission is checked here; unlike the other add gates in these files,
        // read-only mode and billingMode 7 are not tested.
        if (!AccountUtils.hasViewId("card_printers")) {
            return null;
        }
        return CardPrinters.class;
    }

}
