/*
 * A list loader for totals rows that also keeps the net total of the first row. loadData ignores
 * the dialog, closeable and sortCol it is given and always loads closeable, with no dialog, sorted
 * by Name. onBeforeLoad clears highlightSelected and takes the page width from
 * AccountSelection.tableCount2.
 */
package acc.db.tasks;

import acc.db.accapp.BaseActivity2;
import acc.db.accapp.AccountSelection;
import acc.db.accapp.ItemListAdapter4;
import acc.db.accapp.SettingsStore;

import android.app.Dialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import com.taldavik.admin.R;

public final class BillTotalsLoader extends ItemListAdapter4 {
    /**
     * Stays at 0, or at an earlier value, when stored procedures are not in use, since only that
     * path reads TotalNet.
     */
    public double totalNet;

    @Override
    public final void loadData(BaseActivity2 activity, Dialog dialog, ArbDbSQL db, String sql, boolean closeable,
                               String captionCol, String sortCol, int barMailScale, boolean fillGaps) {
        super.loadData(activity, null, db, sql, true,
                captionCol, "Name", -1, fillGaps);
        emptyImageRes = R.drawable.list_totals;
    }

    @Override
    public final void bindExtra(ArbDbCursor cursor, int index) {
        // The net total is read from the first row only
        if (index == 0 && SettingsStore.usesProcedures()) {
            totalNet = cursor.getDouble("TotalNet");
        }
    }

    @Override
    public final void onBeforeLoad() {
        highlightSelected = false;
        columnCount = AccountSelection.tableCount2;
    }
}
