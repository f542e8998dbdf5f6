/*
 * Lookup field over the Stores table. configure builds the SQL filter, optionally narrows it to
 * one store group and its direct children, then calls initialize. getReportGUID returns the
 * selected store GUID for reports and substitutes the group GUID under the same lock conditions.
 * Both methods read AccountUtils.helper and AccountUtils.allBranches, so configure and
 * getReportGUID depend on the same state.
 */
package acc.db.acclib;

import acc.db.tasks.BillItemsLoader;

import acc.db.accapp.CardStores;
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

public class StoresEdit extends DbSearchEditText {

    public StoresEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void configure(BaseActivity2 activity) {
        this.tableName = "Stores";
        this.nameField = AppContext.getNameField();
        this.nameFallbackField = AppContext.getAltNameField();
        // Code-column visibility follows SettingsStore.isShowPrices instead of a fixed value.
        this.showCode = SettingsStore.isShowPrices;
        applyOrder(true);
        this.extraWhere = "(IsView=1)";
        String myrole = "";
        // Narrowing applies only when helper.isLocked is true, allBranches is false and groupGuid
        // differs from the all-zero GUID. It keeps rows whose GUID or ParentGUID equals groupGuid;
        // for example, group g yields "(IsView=1) and  (GUID = 'g' or ParentGUID = 'g')". The
        // clause begins with " and " so it can follow the IsView condition.
        if (AccountUtils.helper.isLocked && !AccountUtils.allBranches && !AccountUtils.helper.groupGuid.equals("00000000-0000-0000-0000-000000000000")) {
            myrole = " and  (GUID = '" + AccountUtils.helper.groupGuid + "' or ParentGUID = '" + AccountUtils.helper.groupGuid + "')";
        }
        // resetImage runs only when a group restriction was appended.
        if (!myrole.equals("")) {
            this.extraWhere = this.extraWhere + myrole;
            resetImage();
        }
        initialize(activity, AppContext.getDb());
    }

    @Override
    public final ItemListAdapter4 createLookupDialog(Dialog items, ArbDbSQL mDb, String isFilterText) {
        ItemListAdapter4 adapter;
        adapter = new BillItemsLoader(20);
        adapter.loadData(null, items, mDb, isFilterText, showCode, "", nameField, -1, SettingsStore.isVisible);
        return adapter;
    }

    @Override
    public String getCardText() {
        return AppContext.getLang(R.string.caption_store_s);
    }

    @Override
    public final Class getAddClass() {
        if (AppContext.isReadOnlyMode() || AccountUtils.billingMode == 7) {
            return null;
        }
        if (AccountUtils.hasViewId("card_stores")) {
            return CardStores.class;
        }
        return null;
    }

    /**
     * When the lock conditions from configure hold and getGUID returns the all-zero GUID, setGUID
     * writes groupGuid into the field. The change therefore persists beyond this call, and later
     * getGUID calls return the group GUID too.
     */
    public String getReportGUID() {
        String GUID = getGUID();
        if (AccountUtils.helper.isLocked && !AccountUtils.allBranches && GUID.equals("00000000-0000-0000-0000-000000000000") && !AccountUtils.helper.groupGuid.equals("00000000-0000-0000-0000-000000000000")) {
            setGUID(AccountUtils.helper.groupGuid);
            GUID = AccountUtils.helper.groupGuid;
        }
        return GUID;
    }

}
