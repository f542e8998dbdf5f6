/*
 * Post-processes the users report rows before they are shown. It sums the three money columns at
 * indexes 6 to 8 and the two quantity columns at 11 and 12, rewrites columns 3 to 12 as formatted
 * text, and publishes the sums through numbered setTotal slots.
 */
package acc.app.accapp;

import a.SqlUtils;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;

public class UsersPreview extends ReportPreview {
    @Override
    public final void onAdapterChanged(ReportData result){
        double boxTotal = 0.0D, bankTotal = 0.0D, futuresTotal = 0.0D, qtyTotal = 0.0D, giftQtyTotal = 0.0D;
        try {
            // cells is indexed by column, then row; the row count comes from column 1's length.
            // Sums are parsed before the formatting below, because formatting overwrites each cell
            // with display text.
            for (int i = 0; i < result.cells[1].length; ++i) {
                boxTotal += ArbConvert.StrToDouble(result.cells[6][i]);
                bankTotal += ArbConvert.StrToDouble(result.cells[7][i]);
                futuresTotal += ArbConvert.StrToDouble(result.cells[8][i]);
                qtyTotal += ArbConvert.StrToDouble(result.cells[11][i]);
                giftQtyTotal += ArbConvert.StrToDouble(result.cells[12][i]);

                result.cells[3][i] = SqlUtils.formatCell(result.cells[3][i]);
                result.cells[4][i] = SqlUtils.formatCell(result.cells[4][i]);
                result.cells[5][i] = SqlUtils.formatCell(result.cells[5][i]);
                result.cells[6][i] = SqlUtils.formatCell(result.cells[6][i]);
                result.cells[7][i] = SqlUtils.formatCell(result.cells[7][i]);
                result.cells[8][i] = SqlUtils.formatCell(result.cells[8][i]);
                result.cells[9][i] = SqlUtils.formatCell(result.cells[9][i]);
                result.cells[10][i] = SqlUtils.formatCell(result.cells[10][i]);
                // The two quantity columns use number formatting rather than the cell format given
                // to columns 3 to 10.
                result.cells[11][i] = SqlUtils.formatCellNumber(result.cells[11][i]);
                result.cells[12][i] = SqlUtils.formatCellNumber(result.cells[12][i]);
            }
            setTotal(0, AppContext.getLang(R.string.box) + ": " + SqlUtils.formatMoney(boxTotal, true));
            setTotal(1, AppContext.getLang(R.string.bank) + ": " + SqlUtils.formatMoney(bankTotal, true));
            setTotal(2, AppContext.getLang(R.string.futures) + ": " + SqlUtils.formatMoney(futuresTotal, true));
            // Slots 3 and 4 are set only for non-zero totals; for example, when every quantity
            // parses to 0, qtyTotal stays 0.0 and slot 3 is left untouched, while slots 0 to 2 are
            // set even at zero.
            if (qtyTotal != 0.0D)
                setTotal(3, AppContext.getLang(R.string.qty) + ": " + SqlUtils.formatQty(qtyTotal, true));
            if (giftQtyTotal != 0.0D)
                setTotal(4, AppContext.getLang(R.string.gift_qty) + ": " + SqlUtils.formatQty(giftQtyTotal, true));
        } catch (Exception ex) {
            // An exception stops the pass midway and is logged under Acc366; cells already
            // formatted keep their new text.
            ArbGlobal.addError("Acc366", ex);
        }
    }
}
