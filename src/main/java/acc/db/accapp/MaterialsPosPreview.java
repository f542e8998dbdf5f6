/*
 * Post-processes preview rows before display. For each row it derives a per-unit value in cell 9
 * from cells 12 and 8, reformats the quantity and amount cells, copies cells 18 and 19 onto the
 * row's GUIDs, and accumulates a quantity total and an amount total that are shown as messages.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class MaterialsPosPreview extends ReportPreview {

    @Override
    public final void onSearchHelperSet(ReportData reportData) {
        double total = 0.0;
        double total2 = 0.0;
        try {
            for (int i = 0; i < reportData.cells[1].length; ++i) {
                double qty = ArbConvert.StrToDouble(reportData.cells[8][i]);
                double rowTotal = ArbConvert.StrToDouble(reportData.cells[12][i]);

                // Cell 9 is set only when the quantity is non-zero and uses the amount before it
                // is adjusted below; for example, 50 / 4 gives 12.5.
                if (qty != 0)
                    reportData.cells[9][i] = AccountUtils.formatAmountDigits((rowTotal / qty), false);

                reportData.cells[8][i] = AccountUtils.formatPriceFromString(reportData.cells[8][i]);
                // The amount is rewritten as cell 12 + cell 11 − cell 10, so cell 9 above still
                // reflects the unadjusted amount.
                reportData.cells[12][i] = AccountUtils.formatAmountDigits(ArbConvert.StrToDouble(reportData.cells[12][i]) + ArbConvert.StrToDouble(reportData.cells[11][i]) - ArbConvert.StrToDouble(reportData.cells[10][i]), false);

                reportData.rows[i].guidA = reportData.cells[18][i];
                reportData.rows[i].guidE = reportData.cells[19][i];

                reportData.cells[13][i] = AccountUtils.formatAmountFromString(reportData.cells[13][i]);
                reportData.cells[14][i] = AccountUtils.formatAmountFromString(reportData.cells[14][i]);

                total2 += ArbConvert.StrToDouble(reportData.cells[12][i]);
                // Re-parses the already formatted quantity, multiplies it by cell 20, and sums the
                // products; the amount total is shown only when showPrices is set.
                total += ArbConvert.StrToDouble(reportData.cells[8][i]) * ArbConvert.StrToDouble(reportData.cells[20][i]);
            }

            showMessageOnUi(1, getLang(R.string.qty) + ": " + AccountUtils.formatPrice(total, true));
            if (showPrices)
                showMessageOnUi(2, getLang(R.string.total) + ": " + AccountUtils.formatAmountDigits(total2, true));
        } catch (Exception e) {
            ArbGlobal.addError("Acc366", e);
        }
    }
}
