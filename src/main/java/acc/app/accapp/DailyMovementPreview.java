/*
 * Reworks the daily movement report's rows once the adapter has loaded them, then fills the footer
 * totals. Each row is coloured by its input flag, its quantity and amount cells are reformatted,
 * and its code and name labels are set from two hidden GUID columns. When the data does not come
 * from SQL Server, the row's line total is computed here from price, quantity, extra, discount and
 * VAT, and the price can first be scaled by the bill's net-to-gross ratio. Column indices follow
 * the 25-column order in DailyMovementReport.defineColumns and its SELECT.
 */
package acc.app.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import util.SqlFormat;

public class DailyMovementPreview extends ReportPreview {

    /**
     * Walks every row once, rewriting cells in place, then writes footer slots 0 to 3. titleIndex
     * is the row index in the loop and is reused later as the slot number. Any exception is logged
     * under Acc362, and rows already processed keep their changes.
     */
    @Override
    public final void onAdapterChanged(ReportData data) {
        int titleIndex;
        // Accumulators: total sums Qty (col 9), strToDouble1 sums QtyIn (10), strToDouble2 sums
        // QtyOut (11), strToDouble3 sums Total (17), total2 sums Total over input rows, and
        // strToDouble4 sums Total over output rows.
        double strToDouble1 = 0.0d;
        double strToDouble2 = 0.0d;
        double total = 0.0d;
        double strToDouble3 = 0.0d;
        double total2 = 0.0d;
        double strToDouble4 = 0.0d;

        try {
            // Read from the isEffectPrice extra, which DailyMovementReport.runReport sets from its
            // checkbox.
            boolean intend = this.getIntent().getExtras().getBoolean("isEffectPrice");

            for (titleIndex = 0; titleIndex < data.columns[1].length; ++titleIndex) {
                // input rows are drawn black, output rows blue
                if (ArbConvert.StrToBool(data.columns[2][titleIndex], true)) {
                    data.rowColors[titleIndex] = -16777216;
                } else {
                    data.rowColors[titleIndex] = -13026817;
                }

                if (!this.useMssql) {
                    // Puts the bill number after the bill type name, so a type "Sale" and number
                    // 15 become "Sale: 15".
                    data.columns[3][titleIndex] = data.columns[3][titleIndex] + ": " + data.columns[0][titleIndex];

                    double f = ArbConvert.StrToDouble(data.columns[23][titleIndex]);

                    // scale the price by the ratio of the net bill total to the bill total
                    if (f!=0.0d && intend){
                        // f becomes BillTotalNet (col 24) as a percentage of BillTotal (col 23).
                        // For example, 200 and 180 give 90, and a price of 10 becomes 10 * 90 /
                        // 100 = 9. The step is skipped when BillTotal is 0, which avoids dividing
                        // by zero.
                        f = ((ArbConvert.StrToDouble(data.columns[24][titleIndex]) * 100d) / f);
                         data.columns[12][titleIndex] = Double.toString((ArbConvert.StrToDouble(data.columns[12][titleIndex]) * f) / 100d);
                    }
                    if (ArbConvert.StrToDouble(data.columns[12][titleIndex]) != 0.0d) {
                        // Line total = price * Qty + Extra - Disc, computed only for a nonzero
                        // price; rows priced 0 keep the query's Total text. For example, price 9,
                        // Qty 3, extra 2 and discount 1 give 28.
                        f = ((ArbConvert.StrToDouble(data.columns[12][titleIndex]) * ArbConvert.StrToDouble(data.columns[9][titleIndex])) + ArbConvert.StrToDouble(data.columns[14][titleIndex])) - ArbConvert.StrToDouble(data.columns[13][titleIndex]);

                        double g = ArbConvert.StrToDouble(data.columns[15][titleIndex]);

                        // VAT (col 15) is added only when both it and the line total are positive,
                        // so 28 with VAT 4 becomes 32, while a negative total gets no VAT.
                        if (g > 0.0d && f > 0.0d) {
                            f += g;
                        }
                        data.columns[17][titleIndex] = SqlFormat.formatMoney(f, false);
                    }
                }
                data.columns[9][titleIndex] = SqlFormat.formatQty(data.columns[9][titleIndex]);
                data.columns[10][titleIndex] = SqlFormat.formatQty(data.columns[10][titleIndex]);
                data.columns[11][titleIndex] = SqlFormat.formatQty(data.columns[11][titleIndex]);
                data.columns[12][titleIndex] = SqlFormat.formatAmount(data.columns[12][titleIndex]);
                data.columns[13][titleIndex] = SqlFormat.formatAmount(data.columns[13][titleIndex]);
                data.columns[14][titleIndex] = SqlFormat.formatAmount(data.columns[14][titleIndex]);
                data.columns[15][titleIndex] = SqlFormat.formatAmount(data.columns[15][titleIndex]);
                data.columns[16][titleIndex] = SqlFormat.formatAmount(data.columns[16][titleIndex]);
                data.rows[titleIndex].codeLabel = data.columns[21][titleIndex];
                data.rows[titleIndex].nameLabel = data.columns[22][titleIndex];
                // These sums parse cells that were just reformatted, so columns 9 to 11 are read
                // back after formatQty rather than as raw query text.
                total = ArbConvert.StrToDouble(data.columns[9][titleIndex]) + total;
                strToDouble1 += ArbConvert.StrToDouble(data.columns[10][titleIndex]);
                strToDouble2 += ArbConvert.StrToDouble(data.columns[11][titleIndex]);
                strToDouble3 += ArbConvert.StrToDouble(data.columns[17][titleIndex]);
                // The query fills QtyIn or QtyOut according to the bill's input flag, so total2
                // collects the Totals of input rows and strToDouble4 those of output rows.
                total2 = (ArbConvert.StrToDouble(data.columns[10][titleIndex]) != 0.0d ? total2 + ArbConvert.StrToDouble(data.columns[17][titleIndex]) : total2);

                if (ArbConvert.StrToDouble(data.columns[11][titleIndex]) != 0.0d) {
                    strToDouble4 += ArbConvert.StrToDouble(data.columns[17][titleIndex]);
                }

            }
            // On SQL Server only the overall quantity (slot 0) and the summed Total (slot 3) are
            // written; slots 1 and 2 are left as they are.
            if (this.useMssql) {
                StringBuilder sb;
                titleIndex = 0;
                this.setTotal(titleIndex, AppContext.getText(R.string.qty) + ": " + SqlFormat.formatQuantity(total, false));
                sb = new StringBuilder();
                sb.append(AppContext.getText(R.string.total));
                sb.append(": ");
                sb.append(SqlFormat.formatMoney(strToDouble3, false));
                this.setTotal(3, sb.toString());
            } else {
                StringBuilder sb;
                // Net quantity is inflow minus outflow, so 50 in and 20 out shows 30; slot 0 is
                // not written when the two cancel to zero.
                total = strToDouble1 - strToDouble2;

                if (total != 0.0d) {
                    titleIndex = 0;
                    this.setTotal(titleIndex, AppContext.getText(R.string.qty) + ": " + SqlFormat.formatQuantity(total, false));
                }

                titleIndex = 1;
                this.setTotal(titleIndex, AppContext.getText(R.string.qty_in) + ": " + SqlFormat.formatQuantity(strToDouble1, true));
                titleIndex = 2;
                this.setTotal(titleIndex, AppContext.getText(R.string.qty_out) + ": " + SqlFormat.formatQuantity(strToDouble2, true));
                // The money total is input-row totals minus output-row totals, for example 500 -
                // 300 = 200. It is shown only when it is nonzero and showPrices is set.
                total = total2 - strToDouble4;

                if (total != 0.0d && this.showPrices) {

                    sb = new StringBuilder();
                    sb.append(AppContext.getText(R.string.total));
                    sb.append(": ");
                    sb.append(SqlFormat.formatMoney(total, false));
                    this.setTotal(3, sb.toString());
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc362", e);
        }
    }
}
