/*
 * Lookup field over the Tables table. configure lists visible tables, narrowed by showroom or by
 * host. configureByPos keeps the same narrowing but also requires the table to appear in a Pos row
 * with IsRecycleBin = 0 and StateBill = 0. Both set singleRecord and call initialize last.
 * createLookupDialog builds a BillColorAdapter whose colorEnabled comes from keepFlag.
 */
package acc.db.acclib;

import acc.db.tasks.BillColorAdapter;

import acc.db.accapp.CardTables;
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

public class TablesEdit extends DbSearchEditText {

    /**
     * Read each time a lookup dialog is built, so a change affects only dialogs created
     * afterwards.
     */
    public boolean keepFlag = false;

    public TablesEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void configure(BaseActivity2 activity) {
        this.singleRecord = true;
        this.tableName = "Tables";
        this.nameField = AppContext.getNameField();
        this.nameFallbackField = AppContext.getAltNameField();
        this.showCode = false;
        applyOrder(true);
        this.extraWhere = "(IsView=1)";
        // When AccountSelection.showroomsDef differs from the all-zero GUID, a table is kept if
        // its ShowroomGUID equals showroomsDef, equals the all-zero GUID, or names a showroom
        // whose ParentGUID is showroomsDef. For example, showroom s gives "(IsView=1) and (
        // ShowroomGUID = 's' or ... )".
        if (!AccountSelection.showroomsDef.equals("00000000-0000-0000-0000-000000000000")) {
            this.extraWhere = this.extraWhere + " and (";
            this.extraWhere = this.extraWhere + " ShowroomGUID = '" + AccountSelection.showroomsDef + "'";
            this.extraWhere = this.extraWhere + " or ShowroomGUID = '00000000-0000-0000-0000-000000000000'";
            this.extraWhere = this.extraWhere + " or ShowroomGUID in (select sh.GUID from Showrooms as sh where sh.ParentGUID = '" + AccountSelection.showroomsDef + "')";
            this.extraWhere = this.extraWhere + " )";
        } else {
            // Host narrowing is used only when no showroom filter applies and billingMode is 2 or
            // 3. It keeps tables whose HostGUID is the all-zero GUID or equals
            // SettingsStore.hostGuid.
            if (AccountUtils.billingMode == 2
                    || AccountUtils.billingMode == 3) {
                this.extraWhere = this.extraWhere + " and  ((HostGUID = '00000000-0000-0000-0000-000000000000') or (HostGUID = '" + SettingsStore.hostGuid + "')) ";
            }
        }
        initialize(activity, AppContext.getDb());
    }

    /**
     * Builds the whole condition in a local string and assigns extraWhere once, replacing any
     * earlier value. The Pos subquery admits only tables referenced by a Pos row with IsRecycleBin
     * = 0 and StateBill = 0.
     */
    public final void configureByPos(BaseActivity2 activity) {
        this.singleRecord = true;
        String myrole = "(IsView=1) and (GUID in (select TableGUID from Pos where IsRecycleBin = 0 and StateBill = "
                + Integer.toString(0) + ")) ";
        // These showroom and host clauses repeat the ones in configure, so an edit to either copy
        // must be mirrored in the other to keep the two lookups consistent.
        if (!AccountSelection.showroomsDef.equals("00000000-0000-0000-0000-000000000000")) {
            myrole = myrole + " and (";
            myrole = myrole + " ShowroomGUID = '" + AccountSelection.showroomsDef + "'";
            myrole = myrole + " or ShowroomGUID = '00000000-0000-0000-0000-000000000000'";
            myrole = myrole + " or ShowroomGUID in (select sh.GUID from Showrooms as sh where sh.ParentGUID = '" + AccountSelection.showroomsDef + "')";
            myrole = myrole + " )";
        } else {
            if (AccountUtils.billingMode == 2
                    || AccountUtils.billingMode == 3) {
                myrole = myrole + " and  ((HostGUID = '00000000-0000-0000-0000-000000000000') or (HostGUID = '" + SettingsStore.hostGuid + "')) ";
            }
        }
        this.tableName = "Tables";
        this.nameField = AppContext.getNameField();
        this.nameFallbackField = AppContext.getAltNameField();
        this.showCode = false;
        applyOrder(true);
        this.extraWhere = myrole;
        initialize(activity, AppContext.getDb());
    }

    @Override
    public final ItemListAdapter4 createLookupDialog(Dialog items, ArbDbSQL mDb, String isFilterText) {
        ItemListAdapter4 adapter;
        adapter = new BillColorAdapter();
        BillColorAdapter colorAdapter = (BillColorAdapter) adapter;
        colorAdapter.colorEnabled = false;
        // This second assignment is the one that holds, so colorEnabled always ends up equal to
        // keepFlag.
        colorAdapter.colorEnabled = this.keepFlag;
        adapter.loadData(null, items, mDb, isFilterText, showCode, "", nameField, -1, SettingsStore.isVisible);
        return adapter;
    }

    @Override
    public String getCardText() {
        return AppContext.getLang(R.string.caption_tables);
    }

    @Override
    public final Class getAddClass() {
        // Read-only mode or billingMode 7 returns null first. Otherwise CardTables is offered only
        // with the "card_tables" view permission.
        if (AppContext.isReadOnlyMode() || AccountUtils.billingMode == 7) {
            return null;
        }
        if (AccountUtils.hasViewId("card_tables")) {
            return CardTables.class;
        }
        return null;
    }

}
