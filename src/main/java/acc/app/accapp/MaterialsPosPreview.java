/*
 * Reworks each row of the preview data in place before it is shown: it derives a unit amount,
 * computes a net amount, copies row label and extra from their cells, and formats two dates. It
 * also adds up a weighted quantity and the net amounts for the totals row, showing the amount
 * total only when showPrices is set.
 */
package acc.app.accapp;

import common.SqlFormat;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

public class MaterialsPosPreview extends ReportPreview {

    @Override
    public final void onAdapterChanged(final ReportData reportData) {
        double qty, price, quantity, total;
        quantity = 0;
        total = 0;
        try {
            // Cell 9 is computed from cell 12 before cell 12 is overwritten, and only when cell 8
            // is not 0. For example, 4 and 20 give 5. Cell 12 then becomes cell 12 + cell 11 −
            // cell 10.
            for (int i = 0; i < reportData.cells[1].length; i++) {
                qty = ArbConvert.StrToDouble(reportData.cells[8][i]);
                price = ArbConvert.StrToDouble(reportData.cells[12][i]);
                if (qty != 0) {
                    reportData.cells[9][i] = SqlFormat.formatAmount(price / qty, false);
                }
                reportData.cells[8][i] = SqlFormat.formatString(reportData.cells[8][i]);
                reportData.cells[12][i] = SqlFormat.formatAmount(ArbConvert.StrToDouble(reportData.cells[12][i]) + ArbConvert.StrToDouble(reportData.cells[11][i]) - ArbConvert.StrToDouble(reportData.cells[10][i]), false);
                reportData.rows[i].label = reportData.cells[18][i];
                reportData.rows[i].extra = reportData.cells[19][i];
                reportData.cells[13][i] = SqlFormat.formatDate(reportData.cells[13][i]);
                reportData.cells[14][i] = SqlFormat.formatDate(reportData.cells[14][i]);
                total += ArbConvert.StrToDouble(reportData.cells[12][i]);
                // Cell 8 has already been reformatted as text at this point, so the quantity total
                // parses that formatted value back before weighting it by cell 20.
                quantity += ArbConvert.StrToDouble(reportData.cells[8][i]) * ArbConvert.StrToDouble(reportData.cells[20][i]);
            }
            setTotal(1, getLang(R.string.qty) + ": " + SqlFormat.formatQty(quantity, true)  );

            if(showPrices){
                setTotal(2, getLang(R.string.total) + ": " + SqlFormat.formatAmount(total, true) );
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc366", e);
        }
    }
}
