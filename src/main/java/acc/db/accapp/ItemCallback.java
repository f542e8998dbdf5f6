/*
 * Receives the item picked in a search dialog and adds it as a material line to a BillActivity.
 * The quantity is the item's qty divided by its fact, then scaled by factor; for example qty "10",
 * fact "5" and factor 2 give 4. Which constructor was used sets mode, and mode decides whether the
 * code cell is set and the order of closing the dialog and selecting the row.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class ItemCallback implements ResultCallback3 {
    public final int costCenter;
    public final double factor;
    public final BillActivity screen;
    public final SearchDialog listener;
    public final int position;

    /**
     * Set to 1 by the constructor taking listener before position and to 0 by the one taking
     * position first; onResult treats any value other than 1 like 0.
     */
    public final int mode;

    public ItemCallback(BillActivity p, double factor, int costCenter, SearchDialog listener, int position) {
        this.mode = 1;

        this.screen = p;
        this.factor = factor;
        this.costCenter = costCenter;
        this.listener = listener;
        this.position = position;
    }

    public ItemCallback(BillActivity p, double factor, int costCenter, int position, SearchDialog listener) {
        this.mode = 0;

        this.screen = p;
        this.factor = factor;
        this.costCenter = costCenter;
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onResult(ListItem item) {
        switch (this.mode) {
            case 1:
                try {
                    double quantity = ArbConvert.StrToDouble(item.qty) / ArbConvert.StrToDouble(item.fact);

                    this.screen.insertMaterialLine(item.guid, quantity * factor, ArbConvert.StrToDouble(item.price),
                            ArbConvert.StrToInt(item.unityId), item.unityName, "", ArbConvert.StrToDouble(item.fact),
                            "", "", true, false, this.costCenter, 0.0D, 0.0D);

                    // Mode 1 closes the dialog before selecting the target row and never sets the
                    // code cell.
                    this.listener.dismissDialog();
                    this.screen.billTable.selectRow(position);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc717", ex);
                }
                break;

            default: {
                BillActivity p = this.screen;

                try {
                    // The code cell is set before the line is inserted. With the offers-unity
                    // option on, the menu action then runs on the table's current row after
                    // insertion.
                    p.billTable.setCode(item.code);

                    double quantity = ArbConvert.StrToDouble(item.qty) / ArbConvert.StrToDouble(item.fact);
                    quantity *= this.factor;

                    p.insertMaterialLine(item.guid, quantity, ArbConvert.StrToDouble(item.price),
                            ArbConvert.StrToInt(item.unityId), item.unityName, "", ArbConvert.StrToDouble(item.fact),
                            "", "", true, false, this.costCenter, 0.0D, 0.0D);

                    if (AccountSelection.isOffersShowUnity) {
                        p.handleMenuAction(null, item.guid, 1.0D, p.billTable.currentRow);
                    }

                    p.billTable.selectRow(this.position);
                    this.listener.dismissDialog();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc719", ex);
                }

                break;
            }
        }
    }
}
