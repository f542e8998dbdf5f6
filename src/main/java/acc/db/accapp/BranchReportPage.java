/*
 * Feeds a material list and reacts to its touch events: selection, press and long press all go to
 * selectItem, each with a different pair of flags. While rows are bound, a row's price can be
 * recomputed for a branch. selectItem either hands the chosen guid straight to the reportData
 * hooks or, while a print is pending and the app is online, shows a wait dialog and passes the
 * same arguments to a TransactionThread2.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class BranchReportPage extends ItemListAdapter4 {
    public BranchReportPage() {
        super();
    }

    @Override  // acc.db.accapp.ItemListAdapter4
    public void onItemSelected(ListItem item) {
        this.selectItem(item.guid, false, false);
    }

    @Override  // acc.db.accapp.ItemListAdapter4
    public void onItemPressed(ListItem item) {
        this.selectItem(item.guid, false, true);
    }

    @Override  // acc.db.accapp.ItemListAdapter4
    public void onItemLongPressed(ListItem item) {
        this.selectItem(item.guid, true, false);
    }

    @Override  // acc.db.accapp.ItemListAdapter4
    public boolean usesExtendedBinding() {
        return true;
    }

    @Override  // acc.db.accapp.ItemListAdapter4
    public void bindExtra(ArbDbCursor cursor, int rowIndex) {
        try {
            if(SettingsStore.isCollapsed && !AccountUtils.helper.defaultBranch.equals(
                    ("00000000-0000-0000-0000-000000000000"))) {
                ListItem item = this.items[rowIndex];
                String guid = item.guid;
                item.price = AccountUtils.formatAmountDigits(MaterialCostCalc.getBranchPrice(ArbConvert
                        .StrToDouble(item.price), 6, 0, guid), false);
            }
        }
        catch(Exception e) {
            ArbGlobal.addError("Acc254", e);
        }
    }

    @Override  // acc.db.accapp.ItemListAdapter4
    public ArbDbSQL getDatabase() {
        return AppContext.getDb();
    }

    @Override  // acc.db.accapp.ItemListAdapter4
    public void onBeforeLoad() {
        // Whatever titleRes holds when loading starts becomes the column count, so titleRes should
        // be set first; if it was never assigned, the count is 0.
        this.columnCount = this.titleRes;
        this.emptyImageRes = R.drawable.list_materials;
    }

    /**
     * alternate is passed unchanged to onItemChosen, and skipCheck bypasses isAllowed. Selection
     * calls this with (false, false), press with (false, true) and long press with (true, false).
     */
    public void selectItem(String guid, boolean alternate, boolean skipCheck) {
        if(!SettingsStore.isPrintPending || AppContext.isOffline) {
            try {
                PosMenuHooks hooks = this.reportData;
                if(hooks != null) {
                    if(skipCheck) {
                        hooks.onItemChosen(guid, alternate);
                    }
                    else if(hooks.isAllowed(guid)) {
                        return;
                    }
                    else {
                        this.reportData.onItemChosen(guid, alternate);
                    }
                    // This is reached only after onItemChosen has run. When reportData is null,
                    // nothing is chosen and selectedPos keeps its value.
                    this.selectedPos = -1;
                }
            }
            catch(Exception e) {
                ArbGlobal.addError("Acc254", e);
            }
        }
        else {
            // Reaching this branch means isPrintPending is true and the app is online. So the
            // dialog is shown every time, and is kept in progressDialog before the worker thread
            // starts.
            if(SettingsStore.isPrintPending) {
                this.progressDialog = ProgressDialog.show(this.activity, "", AppContext.getLang(R.string.wait_saving_record),
                        true);
            }

            new TransactionThread2(this, guid, alternate, skipCheck).start();
        }
    }

    public ProgressDialog progressDialog;
    public PosMenuHooks reportData;
    // Material grid options of the touch screens: fixed image size (a size is set) and the image
    // style of the simple (catalogue) style.
    public boolean fixedImageSize = false;
    public boolean imageMode = false;
    public int imageType = 0;
    public int titleRes;
}
