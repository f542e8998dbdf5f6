/*
 * Post-processes the users report rows in place: it totals several numeric columns and reformats
 * the cells for display. It then shows the totals as numbered messages.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class UsersPreview extends ReportPreview {

    @Override
    public final void onSearchHelperSet(ReportData reportData) {
        // Column indexes line up with the select order in UsersReport: Name 0, GUID 1, Date 2,
        // Disc 3, Extra 4, Tax 5, Box 6, Bank 7, Futures 8, PayCash 9, PayBank 10, Qty 11, QtyGift
        // 12. So sum, sumDisc and qty actually hold the Box, Bank and Futures totals, and extra
        // and tax hold Qty and QtyGift.
        double sum = 0.0, qty = 0.0, sumDisc = 0.0, extra = 0.0, tax = 0.0;
        try {
            // The row count is taken from column 1. Each row's raw value is added to the totals
            // before the same cell is overwritten with formatted text, so the totals are parsed
            // from the unformatted strings.
            for (int i = 0; i < reportData.cells[1].length; i++) {
                sum += ArbConvert.StrToDouble(reportData.cells[6][i]);
                sumDisc += ArbConvert.StrToDouble(reportData.cells[7][i]);
                qty += ArbConvert.StrToDouble(reportData.cells[8][i]);
                extra += ArbConvert.StrToDouble(reportData.cells[11][i]);
                tax += ArbConvert.StrToDouble(reportData.cells[12][i]);

                reportData.cells[3][i] = AccountUtils.formatAmountFromString(reportData.cells[3][i]);
                reportData.cells[4][i] = AccountUtils.formatAmountFromString(reportData.cells[4][i]);
                reportData.cells[5][i] = AccountUtils.formatAmountFromString(reportData.cells[5][i]);
                reportData.cells[6][i] = AccountUtils.formatAmountFromString(reportData.cells[6][i]);
                reportData.cells[7][i] = AccountUtils.formatAmountFromString(reportData.cells[7][i]);
                reportData.cells[8][i] = AccountUtils.formatAmountFromString(reportData.cells[8][i]);
                reportData.cells[9][i] = AccountUtils.formatAmountFromString(reportData.cells[9][i]);
                reportData.cells[10][i] = AccountUtils.formatAmountFromString(reportData.cells[10][i]);
                // The two quantity columns use the price formatter, while columns 3–10 use the
                // amount formatter.
                reportData.cells[11][i] = AccountUtils.formatPriceFromString(reportData.cells[11][i]);
                reportData.cells[12][i] = AccountUtils.formatPriceFromString(reportData.cells[12][i]);
            }
            showMessageOnUi(0, AppContext.getLang(R.string.total_box) + ": " + AccountUtils.formatAmountDigits(sum, true));
            showMessageOnUi(1, AppContext.getLang(R.string.total_bank) + ": " + AccountUtils.formatAmountDigits(sumDisc, true));
            showMessageOnUi(2, AppContext.getLang(R.string.total_futures) + ": " + AccountUtils.formatAmountDigits(qty, true));
            // The quantity totals appear only when they are non-zero. An exception anywhere skips
            // every message after it and is logged as "Acc366".
            if (extra != 0.0) {
                showMessageOnUi(3, AppContext.getLang(R.string.Qty) + ": " + AccountUtils.formatPrice(extra, true));
            }
            if (tax != 0.0) {
                showMessageOnUi(4, AppContext.getLang(R.string.qty_gift) + ": " + AccountUtils.formatPrice(tax, true));
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc366", e);
        }
    }
}
