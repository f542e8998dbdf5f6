/*
 * Click handler for the Bonds screen. Kind 0 opens a search dialog over the PosBonds rows whose
 * ExportGUID matches the screen's currentGuid. Any other kind opens the bill-edit screen menu,
 * anchored to the clicked view. Failures on either path are logged, not thrown.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;
import acc.db.tasks.BillItemsLoader;

public final class BondsClickListener implements View.OnClickListener {

    public final int kind;
    public final Bonds bonds;

    public BondsClickListener(Bonds self, int aKind) {
        kind = aKind;
        bonds = self;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            try {
                // Number is repeated as Code and Hold, and DateTime is aliased to Name, which is
                // the column name passed to loadData.
                String sql = " select GUID, Number, Number as Code, Number as Hold, DateTime as Name, Notes as Notes from PosBonds  where ExportGUID = '"
                        + bonds.currentGuid + "'";
                SearchDialog picker = new SearchDialog(bonds);
                BillItemsLoader adapter = new BillItemsLoader(8);
                adapter.loadData(null, picker.dialog, AppContext.getDb(), sql, true, "", "Name", -1, SettingsStore.isVisible);
                picker.showWithAdapter(adapter, true);
                adapter.menu = new ActionHandler(bonds, picker);
            } catch (Exception e) {
                ArbGlobal.addError("Acc136", e);
            }
        } else {
            try {
                new ScreenMenu(0).showForBillEdit(bonds, v);
            } catch (Exception e) {
                ArbGlobal.addError("Acc955", e);

            }
        }

    }

}
