/*
 * Reworks the rows of a POS tax report before display: for each row it looks up a value by name in
 * a second query (sqlQuery2), splits the row amount into before-tax, tax and after-tax parts,
 * formats the money columns and sets a background colour. onSearchHelperSet reads the isShowDaily
 * extra before calling loadRates, since loadRates uses showDaily to shape the names it stores in
 * the parallel accountNames and accountRates arrays. Running totals of the three parts go to
 * message slots 0, 1 and 2.
 */
package acc.db.accapp;

import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class TaxPosPreview extends ReportPreview {

    /**
     * Parallel arrays: accountRates[k] belongs to accountNames[k], both filled only by loadRates.
     */
    public String[] accountNames;
    public double[] accountRates;
    public boolean showDaily = true;

    @Override
    public final void onSearchHelperSet(ReportData rs) {
        try {
            this.showDaily = this.getExtrasBool("isShowDaily");
            this.loadRates();

            double totalBefore = 0;
            double totalVat = 0;
            double totalAfter = 0;

            // Cells are indexed [column][row], so the row count comes from the length of column 0.
            for (int i = 0; i < rs.cells[0].length; i++) {
                // The lookup key depends on showDaily: column 2 with the state and recycle-bin
                // flag (columns 29 and 30), or column 28; loadRates builds names the same way in
                // the same mode so keys compare alike.
                String name = this.showDaily ? rs.cells[2][i] + "/" + rs.cells[29][i] + "/" + rs.cells[30][i] : rs.cells[28][i];

                double vatRate = 0;
                // Linear, case-insensitive search where the first match wins; with no match
                // vatRate stays 0, so subtotal equals column 11 and the tax equals column 14.
                for (int k = 0; k < this.accountNames.length; k++) {
                    if (this.accountNames[k].toLowerCase().equals(name.toLowerCase())) {
                        vatRate = this.accountRates[k];
                        break;
                    }
                }

                // Column 10 keeps the signed looked-up value, taken before the sign is dropped,
                // and is formatted later with the other amounts.
                rs.cells[10][i] = Double.toString(vatRate);
                if (vatRate < 0) // get Positive number
                    vatRate *= -1;

                // A negative column 11 flips the direction of the split. Example: column 11 = 100,
                // column 14 = 0, value 15 gives subtotal 85, tax 15, total 100; column 11 = -100
                // gives subtotal -85, tax -15, total -100.
                boolean credit = false;
                if (ArbConvert.StrToDouble(rs.cells[11][i]) < 0)
                    credit = true;

                double subtotal;
                double sumVat;
                if (credit) {
                    subtotal = ArbConvert.StrToDouble(rs.cells[11][i]) + vatRate;
                    sumVat = ArbConvert.StrToDouble(rs.cells[14][i]) - vatRate;
                } else {
                    subtotal = ArbConvert.StrToDouble(rs.cells[11][i]) - vatRate;
                    sumVat = ArbConvert.StrToDouble(rs.cells[14][i]) + vatRate;
                }
                double total = subtotal + sumVat;

                totalBefore += subtotal;
                totalVat += sumVat;
                totalAfter += total;

                rs.cells[3][i] = AccountUtils.extractTime(rs.cells[3][i]);

                rs.cells[6][i] = AccountUtils.formatAmountDigits(subtotal, false);
                rs.cells[7][i] = AccountUtils.formatAmountDigits(sumVat, false);
                rs.cells[8][i] = AccountUtils.formatAmountDigits(total, false);

                rs.cells[11][i] = AccountUtils.formatAmountFromString(rs.cells[11][i]);
                rs.cells[12][i] = AccountUtils.formatAmountFromString(rs.cells[12][i]);
                rs.cells[13][i] = AccountUtils.formatAmountFromString(rs.cells[13][i]);
                rs.cells[14][i] = AccountUtils.formatAmountFromString(rs.cells[14][i]);
                rs.cells[15][i] = AccountUtils.formatAmountFromString(rs.cells[15][i]);
                rs.cells[16][i] = AccountUtils.formatAmountFromString(rs.cells[16][i]);
                rs.cells[17][i] = AccountUtils.formatAmountFromString(rs.cells[17][i]);
                rs.cells[18][i] = AccountUtils.formatAmountFromString(rs.cells[18][i]);
                rs.cells[10][i] = AccountUtils.formatAmountFromString(rs.cells[10][i]);
                // When column 24 parses to 0 it takes the text of column 25 instead.
                if (ArbConvert.StrToInt(rs.cells[24][i]) == 0)
                    rs.cells[24][i] = rs.cells[25][i];
                // The row tag is always column 28, even in daily mode, where the lookup key is
                // built from columns 2, 29 and 30 instead.
                rs.setRowTagText(i, rs.cells[28][i]); //note

                ArbConvert.StrToInt(rs.cells[29][i]);
                // A true value in column 30 paints the row red, otherwise black.
                boolean postedValue = ArbConvert.StrToBool(rs.cells[30][i]);
                if (postedValue)
                    rs.backColors[i] = Color.RED;
                else {
                    rs.backColors[i] = Color.BLACK;
                }
            }

            // The totals are formatted with the true flag, while the cells above use false.
            showMessageOnUi(0, AppContext.getLang(R.string.total_before_tax) + ": " + AccountUtils.formatAmountDigits(totalBefore, true));
            showMessageOnUi(1, AppContext.getLang(R.string.total_tax) + ": " + AccountUtils.formatAmountDigits(totalVat, true));
            showMessageOnUi(2, AppContext.getLang(R.string.total_after_tax) + ": " + AccountUtils.formatAmountDigits(totalAfter, true));
        } catch (Exception er) {
            ArbGlobal.addError("Acc020", er);
        }


    }

    /**
     * Fills the parallel name and rate arrays from sqlQuery2: first column is the name, second the
     * rate, and in daily mode the third and fourth (state and recycle-bin flag) join the name;
     * both arrays are sized from the row count, so indexes line up.
     */
    public final void loadRates() {
        ArbDbCursor cursor = null;
        try {
            try {
                cursor = AppContext.getDb().rawQuery(this.sqlQuery2);
                int columnsCount = cursor.getColumnCount();
                String[] columnNames = new String[columnsCount];
                for (int i = 0; i < columnsCount; i++) {
                    columnNames[i] = cursor.getColumnName(i);
                }

                // Both arrays take their size from the cursor's row count, and the loop writes one
                // entry per row.
                this.accountNames = new String[cursor.getCountRow()];
                this.accountRates = new double[cursor.getCountRow()];

                int row = -1;
                // row starts at -1 so the first row is stored at index 0.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    row++;
                    this.accountNames[row] = cursor.getStr(columnNames[0]);
                    // In daily mode the name is truncated to its date and joined with the third
                    // and fourth columns, matching the key built in onSearchHelperSet.
                    if (this.showDaily)
                        this.accountNames[row] = AccountUtils.truncateToDate(this.accountNames[row]) + "/" + cursor.getStr(columnNames[2]) + "/" + cursor.getStr(columnNames[3]);
                    this.accountRates[row] = cursor.getDouble(columnNames[1]);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception er) {
            // Logs the failing query text with the error so the query can be inspected; the arrays
            // keep whatever they held before.
            ArbGlobal.addError("Acc016", er);
            ArbGlobal.addMes(this.sqlQuery2);
        }
    }
}
