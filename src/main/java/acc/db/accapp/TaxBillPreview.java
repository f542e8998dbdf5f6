/*
 * Post-processes the cells of a tax bill report and shows three totals, following one of two paths
 * chosen by useStoredProc. fillSummary only formats the amount columns and sums columns 5 to 7.
 * fillDetailed runs sqlQuery2 into parallel arrays, matches each report row to one amount by name,
 * guid and deleted flag, derives profit, tax net and total from it, negates the amounts of copies
 * under option 1 or 2, and formats the cells. Both paths tag each row with column 25 and color
 * deleted rows red; only fillDetailed leaves deleted rows out of the totals.
 */
package acc.db.accapp;

import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Description: Report Of Tax Bills
 * <p/>
 */
public class TaxBillPreview extends ReportPreview {

    /**
     * Parallel arrays filled from sqlQuery2; the same index refers to one row's name, guid,
     * amount and recycle-bin flag.
     */
    public String[] accountNames;
    public String[] accountGuids;
    public double[] amounts;
    public boolean[] recycleFlags;
    /**
     * Set to true here but replaced from the isShowDaily extra on each fillDetailed call; it picks
     * the report name column and whether query names are truncated to a date.
     */
    public boolean showDaily;

    public TaxBillPreview() {
        showDaily = true;
    }

    /**
     * Formats the cells of the loaded report and shows the totals.
     *
     * @param report the report that holds the cells
     */
    @Override
    public final void onSearchHelperSet(ReportData report) {
        try {
            // The stored-procedure path expects columns 5 to 7 already computed; the other path
            // computes them here.
            if (useStoredProc)
                fillSummary(report);
            else
                fillDetailed(report);

        } catch (Exception e) {
            ArbGlobal.addError("Acc025", e);
        }
    }

    /**
     * Reads the amounts of the sql query and computes the cells and totals from them.
     */
    public final void fillDetailed(ReportData report) {

        showDaily = getExtrasBool("isShowDaily");
        // Only the values 1 and 2 matter below, where they turn on the sign flip for copied bills.
        int optID = getExtrasInt("optionID");



        ArbDbCursor cursor = null;
        try {
            try {
                cursor = AppContext.getDb().rawQuery(sqlQuery2);

                // Columns are read by position: the first is the name, the second the amount, the
                // third the account guid and the fourth the recycle-bin flag.
                int coluCount = cursor.getColumnCount();
                // Names are collected once so each getter can find a column by its position in the
                // query.
                String[] colunNames = new String[coluCount];
                for (int i = 0; i < coluCount; i++) {
                    colunNames[i] = cursor.getColumnName(i);
                }

                // Every array gets the row count as its length; counter starts at -1 and is raised
                // before each write, so the first row lands at index 0 and the last at count - 1.
                accountNames = new String[cursor.getCountRow()];
                amounts = new double[cursor.getCountRow()];
                accountGuids = new String[cursor.getCountRow()];
                recycleFlags = new boolean[cursor.getCountRow()];

                cursor.moveToFirst();
                int counter = -1;

                while (!cursor.isAfterLast()) {
                    counter++;
                    accountNames[counter] = cursor.getStr(colunNames[0]);
                    if (showDaily)
                        accountNames[counter] = AccountUtils.truncateToDate(accountNames[counter]);

                    amounts[counter] = cursor.getDouble(colunNames[1]);
                    accountGuids[counter] = cursor.getGuid(colunNames[2]);
                    recycleFlags[counter] = cursor.getBool(colunNames[3]);
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc016", e);
            // The SQL text is logged too, so the failing query can be seen next to the error.
            ArbGlobal.addMes(sqlQuery2);
        }

        double total1 = 0, total2 = 0, total3 = 0;

        // Cells are column-major: cells[c][i] is column c of row i, and column 0 gives the row
        // count.
        for (int i = 0; i < report.cells[0].length; i++) {

            String accName;
            // Daily mode matches against column 1, otherwise column 25; the guid is always taken
            // from column 26.
            if (showDaily)
                accName = report.cells[1][i];
            else
                accName = report.cells[25][i];
            
            String accGuid = report.cells[26][i];

            double tval = 0;
            for (int j = 0; j < accountNames.length; j++) {

                // A row matches only when the name and the guid agree, ignoring case, and so does
                // the recycle-bin flag; rows with no match keep an amount of zero.
                if (accountNames[j].toLowerCase().equals(accName.toLowerCase()) && accountGuids[j].toLowerCase().equals(accGuid.toLowerCase()) && recycleFlags[j] == ArbConvert.StrToBool(report.cells[21][i])) {
                    tval = amounts[j];
                    break;
                }
            }
            // Keeps the magnitude only, so an amount of -40 counts as 40.
            if (tval < 0)
                tval *= -1;

            // Example: column 10 = 1000, tval = 40, column 13 = 150 gives profit 960, taxNet 190,
            // totalTax 1150; with column 13 = -150 the branch runs, profit becomes 810, taxVal
            // 150, taxNet 190, totalTax 1000. A zero tax also enters the branch and changes
            // nothing.
            double taxVal = ArbConvert.StrToDouble(report.cells[13][i]);
            double profit = ArbConvert.StrToDouble(report.cells[10][i]) - tval;
            if (!(taxVal > 0)) {
                profit += taxVal;
                taxVal *= -1;
            }

            double taxNet = taxVal + tval;
            double totalTax = profit + taxNet;


            // Column 9 receives the matched amount here so it is parsed back as col9 below and
            // formatted with the other columns.
            report.cells[9][i] = Double.toString(tval);

            boolean IsCopy = ArbConvert.StrToBool(report.cells[20][i]);
            boolean isDeleted = ArbConvert.StrToBool(report.cells[21][i]);

            if (isDeleted) {
                // Appended to the text of column 2, separated by a slash.
                report.cells[2][i] += "/" + getLang(R.string.deleted);
            }


            double col8 = ArbConvert.StrToDouble(report.cells[8][i]);
            double col10 = ArbConvert.StrToDouble(report.cells[10][i]);
            double col11 = ArbConvert.StrToDouble(report.cells[11][i]);
            double col12 = ArbConvert.StrToDouble(report.cells[12][i]);
            double col13 = ArbConvert.StrToDouble(report.cells[13][i]);
            double col14 = ArbConvert.StrToDouble(report.cells[14][i]);
            double col17 = ArbConvert.StrToDouble(report.cells[17][i]);
            double col15 = ArbConvert.StrToDouble(report.cells[15][i]);
            double col16 = ArbConvert.StrToDouble(report.cells[16][i]);
            double col9 = ArbConvert.StrToDouble(report.cells[9][i]);


            // Same as IsCopy with optID 1 or 2; the three derived values and the amounts of
            // columns 8 to 17 are all negated, so a copy adds to the totals with the opposite
            // sign.
            if (IsCopy && optID == 1 || IsCopy && optID == 2) {

                profit *= -1;
                taxNet *= -1;
                totalTax *= -1;

                col8 *= -1;
                col10 *= -1;
                col11 *= -1;
                col12 *= -1;
                col13 *= -1;
                col14 *= -1;
                col17 *= -1;
                col15 *= -1;
                col16 *= -1;
                col9 *= -1;

            }
            // Deleted rows are still shown and formatted but add nothing to the totals.
            if (!isDeleted) {
                total1 += profit;
                total2 += taxNet;
                total3 += totalTax;
            }
            report.cells[5][i] = AccountUtils.formatAmountDigits(profit, false);
            report.cells[6][i] = AccountUtils.formatAmountDigits(taxNet, false);
            report.cells[7][i] = AccountUtils.formatAmountDigits(totalTax, false);

            report.cells[8][i] = AccountUtils.formatAmountDigits(col8, false);
            report.cells[10][i] = AccountUtils.formatAmountDigits(col10, false);
            report.cells[11][i] = AccountUtils.formatAmountDigits(col11, false);
            report.cells[12][i] = AccountUtils.formatAmountDigits(col12, false);
            report.cells[13][i] = AccountUtils.formatAmountDigits(col13, false);
            report.cells[14][i] = AccountUtils.formatAmountDigits(col14, false);
            report.cells[15][i] = AccountUtils.formatAmountDigits(col15, false);
            report.cells[16][i] = AccountUtils.formatAmountDigits(col16, false);
            report.cells[17][i] = AccountUtils.formatAmountDigits(col17, false);
            report.cells[9][i] = AccountUtils.formatAmountDigits(col9, false);

            // The row tag is the name from column 25 in both display modes.
            report.setRowTag(i, report.cells[25][i]);

            if (isDeleted)
                report.backColors[i] = Color.RED;
            else
                report.backColors[i] = Color.BLACK;
        }

        // Message slots 0, 1 and 2 hold the bill total, tax total and budget total.
        showMessageOnUi(0, getLang(R.string.totalBill) + ": " + AccountUtils.formatAmountDigits(total1, true));

        showMessageOnUi(1, getLang(R.string.totalTax) + ": " + AccountUtils.formatAmountDigits(total2, true));

        showMessageOnUi(2, getLang(R.string.budget) + ": " + AccountUtils.formatAmountDigits(total3, true));

    }

    /**
     * Trusts columns 5 to 7 as already computed; the totals are taken from the raw strings before
     * the same cells are overwritten with formatted text, so the sums must stay ahead of the
     * formatting. Deleted rows are counted here and only colored, and column 2 gets no deleted
     * marker.
     */
    public final void fillSummary(ReportData report) {
        double total1 = 0, total2 = 0, total3 = 0;

        for (int i = 0; i < report.cells[0].length; i++) {

            boolean isDeleted = ArbConvert.StrToBool(report.cells[21][i]);

            total1 += ArbConvert.StrToDouble(report.cells[5][i]);
            total2 += ArbConvert.StrToDouble(report.cells[6][i]);
            total3 += ArbConvert.StrToDouble(report.cells[7][i]);


            report.cells[5][i] = AccountUtils.formatAmountFromString(report.cells[5][i]);
            report.cells[6][i] = AccountUtils.formatAmountFromString(report.cells[6][i]);
            report.cells[7][i] = AccountUtils.formatAmountFromString(report.cells[7][i]);
            report.cells[8][i] = AccountUtils.formatAmountFromString(report.cells[8][i]);
            report.cells[10][i] = AccountUtils.formatAmountFromString(report.cells[10][i]);
            report.cells[11][i] = AccountUtils.formatAmountFromString(report.cells[11][i]);
            report.cells[12][i] = AccountUtils.formatAmountFromString(report.cells[12][i]);
            report.cells[13][i] = AccountUtils.formatAmountFromString(report.cells[13][i]);
            report.cells[14][i] = AccountUtils.formatAmountFromString(report.cells[14][i]);
            report.cells[15][i] = AccountUtils.formatAmountFromString(report.cells[15][i]);
            report.cells[16][i] = AccountUtils.formatAmountFromString(report.cells[16][i]);
            report.cells[17][i] = AccountUtils.formatAmountFromString(report.cells[17][i]);
            report.cells[9][i] = AccountUtils.formatAmountFromString(report.cells[9][i]);
            report.setRowTag(i, report.cells[25][i]);
            if (isDeleted)
                report.backColors[i] = Color.RED;
            else
                report.backColors[i] = Color.BLACK;


        }


        showMessageOnUi(0, getLang(R.string.totalBill) + ": " + AccountUtils.formatAmountDigits(total1, true));

        showMessageOnUi(1, getLang(R.string.totalTax) + ": " + AccountUtils.formatAmountDigits(total2, true));

        showMessageOnUi(2, getLang(R.string.budget) + ": " + AccountUtils.formatAmountDigits(total3, true));
    }
}
