/*
 * Post-processes a materials profit report grid after its search runs. It reads the report options
 * from the extras and loads a previous-quantity lookup from the secondary query. It can then drop
 * rows whose balance is zero, after which it fills in or formats each row's amounts, picks a row
 * back color by the sign of its profit, and shows three totals. Grids are column-major,
 * cells[column][row], so cells[1].length is the row count. loadQueryRows must run before
 * getPreviousBalance for the lookup to hold data; otherwise balances fall back to 0.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class MaterialsProfitsPreview extends ReportPreview {

    /**
     * Scratch grid for the zero-balance filter, with the same column-major shape as data.cells;
     * only its first colIndex + 1 rows hold kept data.
     */
    public String[][] m_Rows;
    public boolean isCost = true;
    public int indexCost = 1;
    public String startDate = "";
    public String endDate = "";
    public boolean isIncludeTax = false;
    public boolean isEmptyMaterials = true;
    /**
     * Column-major lookup filled by loadQueryRows: index 0 holds the first query column, which is
     * matched against material codes, and index 1 holds the second column, whose value
     * getPreviousBalance returns.
     */
    public String[][] materialPreviousQuantity = null;

    @Override
    public final void onSearchHelperSet(ReportData data) {
        try {

            double profit = 0, sales = 0, cost = 0;

            // These fields are overwritten from the extras on every call, so their declared
            // defaults matter only before the first call.
            isCost = getExtrasBool("isCost");
            indexCost = getExtrasInt("indexCost");
            startDate = getExtrasStr("StartDate");
            endDate = getExtrasStr("EndDate");
            isIncludeTax = getExtrasBool("isIncludeTax");
            isEmptyMaterials = getExtrasBool("isEmptyMaterials");

            if (isCost) {
                ArbGlobal.addMes("indexCost: " + Integer.toString(indexCost));
            }

            // Runs before the filter below because that filter uses previous balances.
            loadQueryRows();

            if (!isEmptyMaterials && !useStoredProc) {

                // Sized like the full grid, which assumes at least two columns because cells[1]
                // supplies the row count.
                m_Rows = new String[data.cells.length][data.cells[1].length];

                // Keep only the entries whose balance, worked out as below, is not zero
                int colIndex = -1;
                for (int i = 0; i < data.cells[1].length; i++) {
                    if (ArbConvert.StrToDouble(data.cells[5][i]) - ArbConvert.StrToDouble(data.cells[6][i]) + getPreviousBalance(data.cells[12][i]) != 0) {
                        colIndex++;
                        for (int j = 0; j < data.cells.length; j++) {
                            m_Rows[j][colIndex] = data.cells[j][i];
                        }
                    }
                }

                // colIndex is the last kept row, so colIndex + 1 rows survive; when every row has
                // a zero balance the table is resized to zero rows.
                data.initRows(colIndex + 1);

                data.cells = new String[m_Rows.length][colIndex + 1];

                for (int i = 0; i < data.cells[1].length; i++) {
                    for (int j = 0; j < data.cells.length; j++) {
                        data.cells[j][i] = m_Rows[j][i];
                    }
                }
            }


            for (int i = 0; i < data.cells[1].length; i++) {

                // With a stored procedure, columns 5, 6, 9 and 10 arrive already computed, so this
                // branch only sums totals, formats the percent and colors the row.
                if (useStoredProc) {

                    sales += ArbConvert.StrToDouble(data.cells[5][i]);
                    cost += ArbConvert.StrToDouble(data.cells[6][i]);
                    profit += ArbConvert.StrToDouble(data.cells[9][i]);

                    double currentProfit = ArbConvert.StrToDouble(data.cells[9][i]);
                    double percentAmount = ArbConvert.StrToDouble(data.cells[10][i]);

                    // A zero percent is shown as an empty cell rather than as 0%.
                    if (percentAmount != 0) {
                        data.cells[10][i] = AccountUtils.formatAmountDigits(percentAmount, true) + "%";
                    } else {
                        data.cells[10][i] = "";
                    }

                    data.setRowSubtitle(i, data.cells[12][i]);

                    // One back color is used for zero profit, one for positive and one for
                    // negative.
                    if (currentProfit == 0) {
                        data.backColors[i] = 0xFF009640;
                    } else if (currentProfit > 0) {
                        data.backColors[i] = 0xFF000000;
                    } else {
                        data.backColors[i] = 0xFFFF0000;
                    }

                } else {

                    double salePrice = ArbConvert.StrToDouble(data.cells[5][i]);
                    double quantity = ArbConvert.StrToDouble(data.cells[6][i]);
                    double unitCost = ArbConvert.StrToDouble(data.cells[15][i]);

                    ArbGlobal.addMes("PreviousBalance: " + Double.toString(getPreviousBalance(data.cells[12][i])));
                    // Column 5 minus column 6 plus the previous balance, e.g. 30 - 12 + 5 = 23,
                    // which is later written to column 4.
                    double balanceChange = salePrice - quantity + getPreviousBalance(data.cells[12][i]);
                    // With isCost, the column 15 value is replaced by column 13 times the cost
                    // MaterialCostCalc gives for this material under the chosen method and date
                    // range.
                    if (isCost) {
                        unitCost = MaterialCostCalc.getCostByMethod(data.cells[12][i], indexCost, isIncludeTax, false, startDate, endDate);
                        unitCost = ArbConvert.StrToDouble(data.cells[13][i]) * unitCost;
                    }

                    double netAmount = ArbConvert.StrToDouble(data.cells[8][i]);
                    double netTaxAmount = ArbConvert.StrToDouble(data.cells[18][i]);

                    // Column 18 is added only when both values are positive with tax included, or
                    // when the net is positive and column 18 is negative with tax excluded.
                    if (isIncludeTax && netAmount > 0 && netTaxAmount > 0) {
                        netAmount += netTaxAmount;
                    }

                    if (!isIncludeTax && netAmount > 0 && netTaxAmount < 0) {
                        netAmount += netTaxAmount;
                    }

                    // A zero quantity leaves the average at 0 and avoids dividing by zero.
                    double avgPrice = 0;
                    if (quantity != 0) {
                        avgPrice = netAmount / quantity;
                    }

                    // E.g. a net of 120 over quantity 10 gives avgPrice 12; with unitCost 10 the
                    // profit is 120 - 100 = 20 and the percent is (12 - 10) * 100 / 10 = 20.
                    double materialProfit = (avgPrice * quantity) - (unitCost * quantity);
                    // Stays 100 when the unit cost is zero, but a zero quantity forces it to 0,
                    // which then shows as an empty cell.
                    double percentProfit = 100;

                    if (unitCost != 0) {
                        percentProfit = (avgPrice - unitCost) * 100 / unitCost;
                    }

                    if (quantity == 0) {
                        percentProfit = 0;
                    }

                    if (materialProfit == 0) {
                        data.backColors[i] = 0xFF009640;
                    } else if (materialProfit > 0) {
                        data.backColors[i] = 0xFF000000;
                    } else {
                        data.backColors[i] = 0xFFFF0000;
                    }

                    // The raw values were read above, before these cells are overwritten with
                    // formatted text.
                    data.cells[5][i] = AccountUtils.formatPrice(salePrice, false);
                    data.cells[6][i] = AccountUtils.formatPrice(quantity, false);
                    data.cells[4][i] = AccountUtils.formatAmountDigits(balanceChange, false);
                    data.cells[7][i] = AccountUtils.formatAmountDigits(unitCost, false);
                    data.cells[8][i] = AccountUtils.formatAmountDigits(avgPrice, false);
                    data.cells[9][i] = AccountUtils.formatAmountDigits(materialProfit, false);

                    if (percentProfit != 0) {
                        data.cells[10][i] = AccountUtils.formatAmountDigits(percentProfit, true) + "%";
                    } else {
                        data.cells[10][i] = "";
                    }

                    data.setRowSubtitle(i, data.cells[12][i]);

                    // The totals add the unformatted column 5 as sales and column 6 as
                    // consumption.
                    profit += materialProfit;
                    sales += salePrice;
                    cost += quantity;

                }


            }

            // Reached only if nothing above threw; an exception skips these totals and is logged
            // under Acc1024.
            showMessageOnUi(0, AppContext.getLang(R.string.total_profits) + ": " + AccountUtils.formatAmountDigits(profit, true));
            showMessageOnUi(1, AppContext.getLang(R.string.total_selling) + ": " + AccountUtils.formatAmountDigits(sales, true));
            showMessageOnUi(2, AppContext.getLang(R.string.total_consumption) + ": " + AccountUtils.formatAmountDigits(cost, true));

        } catch (Exception ex) {
            ArbGlobal.addError("Acc1024", ex);
        }
    }

    /**
     * Linear search of the code column; the first matching code wins. Returns 0 when the lookup is
     * null, when the code is absent, or when the search throws, in which case the error is logged.
     */
    public final double getPreviousBalance(String materialCode) {
        if (materialPreviousQuantity == null)
            return 0;

        try {
            for (int i = 0; i < materialPreviousQuantity[0].length; i++) {
                if (materialPreviousQuantity[0][i].equals(materialCode)) {
                    return ArbConvert.StrToDouble(materialPreviousQuantity[1][i]);
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc519", ex);
        }

        return 0;

    }

    public final void loadQueryRows() {

        // An empty secondary query leaves materialPreviousQuantity as it was, so it stays null
        // unless an earlier call filled it.
        if (sqlQuery2.equals("")) {
            return;
        }

        ArbDbCursor cur = null;

        try {
            try {

                cur = AppContext.getDb().rawQuery(sqlQuery2);

                int colCount = cur.getColumnCount();

                String[] colNames = new String[colCount];
                for (int j = 0; j < colCount; j++) {
                    colNames[j] = cur.getColumnName(j);
                }

                // One array per column, indexed by row
                materialPreviousQuantity = new String[colCount][cur.getCountRow()];

                // Rows are stored in cursor order, and the array width comes from getCountRow, so
                // row indexes stay in range only while that count matches the rows iterated.
                cur.moveToFirst();

                int rowNo = -1;

                while (!cur.isAfterLast()) {
                    rowNo += 1;

                    for (int col = 0; col < colCount; col++) {
                        materialPreviousQuantity[col][rowNo] = cur.getStr(colNames[col]);
                    }

                    cur.moveToNext();
                }
            } finally {
                // The finally closes the cursor even when reading fails; the outer catch then logs
                // Acc023 and leaves any partly filled lookup in place.
                if (cur != null) {
                    cur.close();
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc023", ex);
        }
    }
}
