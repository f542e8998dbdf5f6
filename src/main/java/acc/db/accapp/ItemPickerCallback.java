package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Mode 0 opens or closes a bill from a picked pattern. Any other mode adds a material and tops up
 * its quantity.
 */
public final class ItemPickerCallback implements ResultCallback3 {
    public final int mode;
    public final SearchDialog dialog;
    public final PosTouchBase base;

    public ItemPickerCallback(PosTouchBase base, SearchDialog dialog, int mode) {
        this.mode = mode;
        this.base = base;
        this.dialog = dialog;
    }

    @Override
    public final void onResult(ListItem m) {

        try {
            switch (mode) {
                case 0:
                    // The all-zero pattern GUID means no pattern, so the picked title is passed on
                    // instead.
                    if (!m.patternGUID.equals("00000000-0000-0000-0000-000000000000"))
                        base.onBillOpened(m.patternGUID);
                    else
                        base.onBillClosed(m.title);
                    dialog.dismissDialog();

                    break;
                default:
                    base.itemsTable.addMaterial(m.materialGUID);
                    BillItemsTable table = base.itemsTable;
                    double quantity = ArbConvert.StrToDouble(m.quantity);
                    // currentRow is -1 when no row is current. A quantity of 0 leaves the row as
                    // addMaterial set it.
                    int row = table.currentRow;
                    if (row != -1 && quantity != 0.0) {
                        try {
                            if (table.isValidRow(row)) {
                                BillRow item = table.rows[table.currentRow];
                                // The picked quantity is added to the row's existing quantity. For
                                // example, 1 already in the row plus 2 picked gives 3, and the
                                // totals are then recalculated.
                                item.quantity += quantity;
                                item.recalculate(table.roundDigits, table.roundMode);
                                table.refreshTotals();
                                table.refreshView();
                            }
                        } catch (Exception err) {
                            ArbGlobal.addError("Acc726", err);
                        }
                    }
                    dialog.dismissDialog();
                    break;
            }
        } catch (Exception err) {
            ArbGlobal.addError("Acc830", err);
        }
    }
}
