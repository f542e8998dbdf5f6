/*
 * Post-processes a bills profit report: for each row it finds cost and profit, reformats the
 * amount columns for display and sums totals that are shown as messages. The price field, price
 * policy and tax flag come from intent extras. With useStoredProc, columns 14 to 16 already hold
 * cost, profit and percentage and are only summed and formatted; otherwise cost is computed per
 * row through AccountUtils.sumBillItemValue and profit from the net columns. Totals are taken from
 * the raw strings before each cell is replaced by its formatted text.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class BillsProfitsPreview extends ReportPreview {


    /**
     * Read from the extras in onSearchHelperSet and passed to sumBillItemValue for each row's
     * cost.
     */
    public String priceField;
    public int pricePolicyIndex;
    public boolean includeTax;


    @Override
    public final void onSearchHelperSet(ReportData reportData) {

        try {

            priceField = getExtrasStr("fieldPrice");
            pricePolicyIndex = getExtrasInt("indexPricePolicy");
            includeTax = getExtrasBool("isIncludeTax");

            // Each flag decides whether one summary message is shown; cost, profit and profit
            // percentage are always shown.
            boolean isShowTotal = getExtrasBool("isShowTotal");
            boolean isShowDisc = getExtrasBool("isShowDisc");
            boolean isShowExtra = getExtrasBool("isShowExtra");
            boolean isShowTax = getExtrasBool("isShowTax");
            boolean isShowFinal = getExtrasBool("isShowFinal");
            boolean isShowTotalNet = getExtrasBool("isShowTotalNet");

            double total = 0;
            double final_ = 0;
            double discount = 0;
            double extra = 0;
            double tax = 0;
            double totalNet = 0;
            double totalcost = 0;
            double profit = 0;

            // Rows are counted from column 0, and every column index used below must exist for
            // each row.
            for (int i = 0; i < reportData.cells[0].length; ++i) {

                if (useStoredProc) {

                    // Stored-procedure rows carry cost in column 14 and profit in 15; column 16 is
                    // only reformatted.
                    totalcost += ArbConvert.StrToDouble(reportData.cells[14][i]);
                    profit += ArbConvert.StrToDouble(reportData.cells[15][i]);
                    reportData.cells[14][i] =
                            AccountUtils.formatAmountFromString(reportData.cells[14][i]);
                    reportData.cells[16][i] =
                            AccountUtils.formatAmountFromString(reportData.cells[16][i]);
                    reportData.cells[15][i] =
                            AccountUtils.formatAmountFromString(reportData.cells[15][i]);

                } else {

                    // Cost comes from the column 21 and column 2 values, priced by the chosen
                    // field, policy and tax option.
                    double cost = AccountUtils.sumBillItemValue(reportData.cells[21][i],
                            reportData.cells[2][i], priceField, pricePolicyIndex, includeTax);

                    double netTotal = ArbConvert.StrToDouble(reportData.cells[12][i]);
                    double netTax = ArbConvert.StrToDouble(reportData.cells[22][i]);
                    double netDiscount = ArbConvert.StrToDouble(reportData.cells[10][i]);
                    double netExtra = ArbConvert.StrToDouble(reportData.cells[11][i]);
                    double netFinal = ArbConvert.StrToDouble(reportData.cells[8][i]);

                    // Without tax, the tax amount's size is removed from a positive net total: 100
                    // with tax 15 or with tax -15 becomes 85.
                    if (!includeTax && netTotal > 0 && netTax > 0) {
                        netTotal -= netTax;
                    }
                    if (!includeTax && netTotal > 0 && netTax < 0) {
                        netTotal += netTax;
                    }

                    // Net adds the discount and extra columns to the net total; with tax included,
                    // the column 8 amount is then subtracted.
                    double net = netTotal + netDiscount + netExtra;
                    if (includeTax) {
                        net -= netFinal;
                    }

                    double profitRow = net - cost;
                    double profitPercent = 0;
                    // The percentage is relative to cost and stays 0 when cost is 0: net 120 and
                    // cost 100 give profit 20 and 20%.
                    if (cost != 0) {
                        profitPercent = (100 * profitRow) / cost;
                    }

                    totalcost += cost;
                    profit += profitRow;
                    reportData.cells[14][i] = AccountUtils.formatAmountDigits(cost, false);
                    reportData.cells[16][i] = (AccountUtils.formatAmountDigits(profitPercent, false) + "%");
                    reportData.cells[15][i] = AccountUtils.formatAmountDigits(profitRow, false);
                }

                final_ += ArbConvert.StrToDouble(reportData.cells[9][i]);
                total += ArbConvert.StrToDouble(reportData.cells[5][i]);
                discount += ArbConvert.StrToDouble(reportData.cells[6][i]);
                extra += ArbConvert.StrToDouble(reportData.cells[7][i]);
                tax += ArbConvert.StrToDouble(reportData.cells[8][i]);
                totalNet += ArbConvert.StrToDouble(reportData.cells[12][i]);
                // Cost and profit are summed in each branch above, before columns 14 and 15 are
                // formatted.

                reportData.cells[9][i] = AccountUtils.formatAmountFromString(reportData.cells[9][i]);
                reportData.cells[4][i] = AccountUtils.formatAmountFromString(reportData.cells[4][i]);
                reportData.cells[5][i] = AccountUtils.formatAmountFromString(reportData.cells[5][i]);
                reportData.cells[6][i] = AccountUtils.formatAmountFromString(reportData.cells[6][i]);
                reportData.cells[7][i] = AccountUtils.formatAmountFromString(reportData.cells[7][i]);
                reportData.cells[8][i] = AccountUtils.formatAmountFromString(reportData.cells[8][i]);
                reportData.cells[10][i] = AccountUtils.formatAmountFromString(reportData.cells[10][i]);
                reportData.cells[11][i] = AccountUtils.formatAmountFromString(reportData.cells[11][i]);
                reportData.cells[12][i] = AccountUtils.formatAmountFromString(reportData.cells[12][i]);

                // Each row is tagged with its column 21 value, the same key passed to
                // sumBillItemValue.
                reportData.setRowTag(i, reportData.cells[21][i]);
            }

            double totalProfitPercent = 0;
            // The overall percentage is summed profit over summed cost, not an average of row
            // percentages: rows 20 over 100 and 0 over 300 give 5%.
            if (totalcost != 0) {
                totalProfitPercent = (100 * profit) / totalcost;
            }

            // Message slots 0 to 5 are optional; slots 6 to 8 are always filled.
            if (isShowTotal) {
                showMessageOnUi(0, getLang(R.string.Acc2115) + ": "
                        + AccountUtils.formatAmountDigits(total, true));
            }
            if (isShowDisc) {
                showMessageOnUi(1, getLang(R.string.Acc0544) + ": "
                        + AccountUtils.formatAmountDigits(discount, true));
            }
            if (isShowExtra) {
                showMessageOnUi(2, getLang(R.string.Acc0020) + ": "
                        + AccountUtils.formatAmountDigits(extra, true));
            }
            if (isShowTax) {
                showMessageOnUi(3, getLang(R.string.Acc2148) + ": "
                        + AccountUtils.formatAmountDigits(tax, true));
            }
            if (isShowFinal) {
                showMessageOnUi(4, getLang(R.string.Acc1529) + ": "
                        + AccountUtils.formatAmountDigits(final_, true));
            }
            if (isShowTotalNet) {
                showMessageOnUi(5, getLang(R.string.Acc0021) + ": "
                        + AccountUtils.formatAmountDigits(totalNet, true));
            }
            showMessageOnUi(6, getLang(R.string.Acc1093) + ": "
                    + AccountUtils.formatAmountDigits(totalcost, true));
            showMessageOnUi(7, getLang(R.string.Acc2183) + ": "
                    + AccountUtils.formatAmountDigits(profit, true));
            showMessageOnUi(8, getLang(R.string.Acc2184) + ": "
                    + AccountUtils.formatAmountDigits(totalProfitPercent, true) + "%");

        } catch (Exception ex) {
            // Any exception is logged and the remaining rows and messages are skipped, so some
            // cells may be left unformatted.
            ArbGlobal.addError("Acc025", ex);
        }
    }


}
