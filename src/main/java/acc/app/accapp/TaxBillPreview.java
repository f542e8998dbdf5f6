/*
 * Recomputes the tax columns of a report before display. loadTaxRates first loads name, amount and
 * GUID triples from sql2. Each row's amount is then found by its key and GUID and added to the
 * tax, with before-tax and after-tax rebuilt around it. Amount columns are formatted, deleted rows
 * are labelled and coloured red, and three totals are summed in which returns count negative and
 * deleted rows are left out.
 */
package acc.app.accapp;

import a.SqlFormat;

import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;

public class TaxBillPreview extends ReportPreview {

	/**
	 * Read before loadTaxRates runs, because both the row keys here and the loaded names are
	 * shaped by it.
	 */
	public boolean showDaily = true;
	public String[] names, guids;
	public double[] amounts;

	@Override
    public final void onAdapterChanged(ReportData data) {
		try {
            /*-- Intent --*/
            showDaily = this.getIntent().getExtras().getBoolean("isShowDaily");

			// The row count is taken from column 0; every other column used must have at least as
			// many entries.
			double newVal, valBeforeTax, valTax, valAfterTax, totalBeforeBill, totalTax, totalAfterBill;
			boolean isReturn, isDeleted;
			loadTaxRates();
			String daily, daily2;
			totalBeforeBill = 0;
			totalTax = 0;
			totalAfterBill = 0;

			for (int i = 0; i < data.cells[0].length; i++ ) {
				// A daily row is keyed by its date and recycle-bin flag (column 21).
				if (showDaily) {
					// In daily mode this key has the same date/flag form that loadTaxRates builds;
					// otherwise column 25 is the key.
					daily = data.cells[1][i] + "/" + data.cells[21][i];
				} else {
					daily = data.cells[25][i];
				}

				daily2 = data.cells[26][i];
				newVal = 0;
				// Both the key and column 26 must match, ignoring case; the first match wins, and
				// no match leaves an amount of 0.
				for (int j = 0; j < names.length; j++) {
					if (names[j].toLowerCase().equals(daily.toLowerCase()) && guids[j].toLowerCase().equals(daily2.toLowerCase())) {
						newVal = amounts[j];
						break;
					}
				}

				if (newVal < 0) {
					newVal *= -1;
				}

				// Example: column 10 = 100, column 13 = 15 and amount 5 give before 95, tax 20 and
				// after 115. With column 13 = -15 and amount 0, the tax moves out of the base:
				// before 85, tax 15, after 100.
				valTax = ArbConvert.StrToDouble(data.cells[13][i]);
				valBeforeTax = ArbConvert.StrToDouble(data.cells[10][i]) - newVal;

				if (!(valTax > 0)) {
					valBeforeTax += valTax;
					valTax *= -1;
				}
				valTax += newVal;
				valAfterTax = valBeforeTax + valTax;

				// Column 9 holds the matched amount; it is formatted further down.
				data.cells[9][i] = Double.toString(newVal);

				isReturn = ArbConvert.StrToBool(data.cells[20][i]);
				isDeleted = ArbConvert.StrToBool(data.cells[21][i]);

				// A deleted row stays visible, labelled in column 2, but is excluded from the
				// totals below.
				if (isDeleted) {
					data.cells[2][i] = data.cells[2][i] + "/" + getLang(R.string.delete);
				}

				if (!isDeleted) {
					if (isReturn) {
						totalBeforeBill -= valBeforeTax;
						totalTax -= valTax;
						totalAfterBill -= valAfterTax;
					} else {
						totalBeforeBill += valBeforeTax;
						totalTax += valTax;
						totalAfterBill += valAfterTax;
					}
				}

				data.cells[5][i] = SqlFormat.formatAmount(valBeforeTax, false);
				data.cells[6][i] = SqlFormat.formatAmount(valTax, false);
				data.cells[7][i] = SqlFormat.formatAmount(valAfterTax, false);
				data.cells[8][i] = SqlFormat.formatAmountStr(data.cells[8][i]);
				data.cells[10][i] = SqlFormat.formatAmountStr(data.cells[10][i]);
				data.cells[11][i] = SqlFormat.formatAmountStr(data.cells[11][i]);
				data.cells[12][i] = SqlFormat.formatAmountStr(data.cells[12][i]);
				data.cells[13][i] = SqlFormat.formatAmountStr(data.cells[13][i]);
				data.cells[14][i] = SqlFormat.formatAmountStr(data.cells[14][i]);
				data.cells[15][i] = SqlFormat.formatAmountStr(data.cells[15][i]);
				data.cells[16][i] = SqlFormat.formatAmountStr(data.cells[16][i]);
				data.cells[17][i] = SqlFormat.formatAmountStr(data.cells[17][i]);
				data.cells[9][i] = SqlFormat.formatAmountStr(data.cells[9][i]); //-- Tax
				// The row key is set from column 25 after that column's value has been used as the
				// non-daily lookup key.
				data.setRowKey(i, data.cells[25][i]);

				if (isDeleted) {
					data.rowColors[i] = Color.RED;
				} else {
					data.rowColors[i] = Color.BLACK;
				}

			}

			// The totals are formatted with the flag set to true, while the row cells above use
			// false.
			setTotal(0, AppContext.getLangString(R.string.total_before_tax) + ": " + SqlFormat.formatAmount(totalBeforeBill, true));
			setTotal(1, AppContext.getLangString(R.string.total_tax) + ": " + SqlFormat.formatAmount(totalTax, true));
			setTotal(2, AppContext.getLangString(R.string.total_after_tax) + ": " + SqlFormat.formatAmount(totalAfterBill, true));

        } catch (Exception e) {
            ArbGlobal.addError("Acc025", e);
        }
    }
	
	/**
	 * Fills the parallel arrays names, amounts and guids from the query in sql2. The first three
	 * columns are read in order as name, amount and GUID; in daily mode the fourth, the
	 * recycle-bin flag, joins the name.
	 */
	public final void loadTaxRates () {

        ArbDbCursor cur = null;

        try {
            try {
                String sql;

                sql = sql2;

                cur = AppContext.getDB().rawQuery(sql);
                int countC = cur.getColumnCount();

                // This local array shadows the field and holds the column names, so the columns
                // are read by position through their names.
                String[] names = new String[countC];

                for (int c = 0; c < countC; c++) {
                    names[c] = cur.getColumnName(c);
                }

                // The arrays are replaced only after the query succeeds; if it fails, the previous
                // arrays, or null, remain for onAdapterChanged.
                this.names = new String[cur.getCountRow()];
                this.amounts = new double[cur.getCountRow()];
                this.guids = new String[cur.getCountRow()];

                int i = -1;

                cur.moveToFirst();
                while (!cur.isAfterLast()) {

                    i++;
                    this.names[i] = cur.getStr(names[0]);
                    if (showDaily) {
                        // Formats the name as a daily date and appends the fourth column, matching
                        // the date/flag key built for each row.
                        this.names[i] = SqlFormat.formatDaily(this.names[i]) + "/" + cur.getStr(names[3]);
                    }
                    this.amounts[i] = cur.getDouble(names[1]);
                    this.guids[i] = cur.getGuid(names[2]);
                    cur.moveToNext();
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        } catch (Exception e) {
			ArbGlobal.addError("Acc016", e);
			// Logs the query text next to the error so the failing statement can be seen.
			ArbGlobal.addMes(sql2);
        }

    }

}
