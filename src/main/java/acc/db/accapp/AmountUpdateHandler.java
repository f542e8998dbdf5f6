/*
 * Applies a value picked in a SearchDialog to the point-of-sale bill of its PosSalesBase owner,
 * and the mode given at construction picks the action. Mode 0 reads the item's name as a number
 * and writes it as the bill's price or total. Mode 1 writes that number as the selected row's
 * quantity. Any other mode stores the item's guid and posts two CursorUiTask runs on the owner's
 * UI thread, dismissing the dialog between them.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class AmountUpdateHandler implements ResultCallback3 {

    public final PosSalesBase owner;
    public final SearchDialog callback;
    public final int mode;

    public AmountUpdateHandler(PosSalesBase posSalesBase, SearchDialog searchDialog, int i) {
        this.mode = i;
        this.owner = posSalesBase;
        this.callback = searchDialog;
    }

    @Override
    public void onResult(ListItem item) {
        switch (this.mode) {
            case 0:
                try {
                    double usedValue = ArbConvert.StrToDouble(item.name);
                    PosSalesBase user = this.owner;
                    // With checkStock set, the value is negated, so "12.5" becomes -12.5 before it
                    // is written.
                    if (user.checkStock) {
                        usedValue *= -1.0d;
                    }
                    // AccountSelection.isQuickPriceTotal is a global flag read at call time: true
                    // sets the row total, false sets the unit price.
                    if (AccountSelection.isQuickPriceTotal) {
                        user.billTable.setTotal(usedValue);
                    } else {
                        user.billTable.setPrice(usedValue);
                    }
                    // The dialog closes only on success; a failed parse is logged and leaves the
                    // dialog open for another entry.
                    this.callback.dismissDialog();
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc118", e);
                    return;
                }
            case 1:
                String qty = item.name;
                // -1 means no row is selected. That case, empty text and a non-editable row all
                // leave quantities untouched, yet the dialog is dismissed in every case, even
                // after a logged failure.
                if (this.owner.billTable.selectedRowIndex != -1) {
                    try {
                        if (!qty.equals("") && this.owner.billTable.isEditable(this.owner.billTable.selectedRowIndex)) {
                            this.owner.billTable.rows[this.owner.billTable.selectedRowIndex].qty = ArbConvert.StrToDouble(qty);
                            this.owner.billTable.onRowsChanged();
                            this.owner.billTable.notifyTotalsChanged();
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc724", e);
                    }
                }
                this.callback.dismissDialog();
                return;
            default:
                PosSalesBase posActivity = this.owner;
                try {
                    posActivity.referenceGuid = item.guid;
                    posActivity.runOnUiThread(new CursorUiTask(posActivity, item.name, 27));
                    this.callback.dismissDialog();
                    posActivity.runOnUiThread(new CursorUiTask(this, item, 26));
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc149", e);
                    return;
                }
        }
    }
}
