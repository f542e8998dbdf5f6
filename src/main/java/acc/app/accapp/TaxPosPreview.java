/*
 * Post-processes the rows of a tax point-of-sale preview: each row gets a rate looked up from the
 * result of sql2, and its debit, credit and VAT columns are rewritten from that rate before
 * formatting. onAdapterChanged must read isShowDaily before calling loadRates, because loadRates
 * builds its lookup keys differently in daily mode. The three totals end up in the footer.
 */
package acc.app.accapp;

import common.SqlFormat;

import android.graphics.Color;
import android.os.Bundle;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import global.AppContext;

public class TaxPosPreview extends ReportPreview {

	public boolean showDaily = true;
	public String[] labels;
	public double[] amounts;

	@Override
	public final void onAdapterChanged(ReportData adapter) {
		try {
			Bundle bndl = this.getIntent().getExtras();
			// Read first because loadRates, called next, decides from showDaily how to build its
			// labels.
			this.showDaily = bndl.getBoolean("isShowDaily");

			loadRates();
			double total1 = 0.0;
			double total2 = 0.0;
			double total3 = 0.0;
			// Walks every row; cells is indexed column first, so cells[0].length is the row count.
			for (int i = 0; i < adapter.cells[0].length; i++) {
				// Column 28 is the default lookup key; daily mode uses column 2 with the state and
				// recycle-bin flag (columns 29 and 30) instead.
				String _title = adapter.cells[28][i];
				if (showDaily) {
					_title = adapter.cells[2][i] + "/" + adapter.cells[29][i] + "/" + adapter.cells[30][i];
				}
				double rate = 0.0;
				// Case-insensitive linear search; a row whose key matches no label keeps rate 0.
				for (int j = 0 ; j < labels.length; j++) {
					if(labels[j].toLowerCase().equals(_title.toLowerCase())){
						rate = amounts[j];
						break;
					}
				}

				// Column 10 keeps the signed rate, and only the working copy below is made
				// positive.
				adapter.cells[10][i] = Double.toString(rate);
				if(rate < 0){
					rate *= (-1);
				}
				double debit = 0.0;
				double credit = 0.0;
				double vatAmount = 0.0;
				
				// The sign of column 11 decides the direction: with 100 in column 11, 50 in column
				// 14 and rate 10, debit is 90, credit 60 and VAT 150; with -100 instead, debit is
				// -90, credit 40 and VAT -50.
				if (ArbConvert.StrToDouble(adapter.cells[11][i])< 0) {
					debit = ArbConvert.StrToDouble(adapter.cells[11][i]) + rate ;
					credit = ArbConvert.StrToDouble(adapter.cells[14][i]) - rate ;
					vatAmount = debit + credit;
				} else { 
					debit = ArbConvert.StrToDouble(adapter.cells[11][i]) - rate;
					credit = ArbConvert.StrToDouble(adapter.cells[14][i]) + rate;
					vatAmount = debit + credit;
				}
				total1 += debit;
				total2 += credit;
				total3 += vatAmount;

				adapter.cells[3][i] = SqlFormat.formatValue(adapter.cells[3][i]);

				adapter.cells[6][i] = SqlFormat.formatAmount(debit, false);
				adapter.cells[7][i] = SqlFormat.formatAmount(credit, false);
				adapter.cells[8][i] = SqlFormat.formatAmount(vatAmount, false);

				adapter.cells[11][i] = SqlFormat.formatAmountText(adapter.cells[11][i]);
				adapter.cells[12][i] = SqlFormat.formatAmountText(adapter.cells[12][i]);
				adapter.cells[13][i] = SqlFormat.formatAmountText(adapter.cells[13][i]);
				adapter.cells[14][i] = SqlFormat.formatAmountText(adapter.cells[14][i]);

				adapter.cells[15][i] = SqlFormat.formatAmountText(adapter.cells[15][i]);
				adapter.cells[16][i] = SqlFormat.formatAmountText(adapter.cells[16][i]);
				adapter.cells[17][i] = SqlFormat.formatAmountText(adapter.cells[17][i]);

				adapter.cells[18][i] = SqlFormat.formatAmountText(adapter.cells[18][i]);
				adapter.cells[10][i] = SqlFormat.formatAmountText(adapter.cells[10][i]);

				// When column 24 parses to 0 it is replaced by the value of column 25.
				if (ArbConvert.StrToInt(adapter.cells[24][i]) == 0) {
					adapter.cells[24][i] = adapter.cells[25][i];
				}

				// The row key always comes from column 28, even when the lookup used the daily
				// key.
				adapter.setRowKey(i, adapter.cells[28][i]);

				ArbConvert.StrToInt(adapter.cells[29][i]);
				boolean isRework = ArbConvert.StrToBool(adapter.cells[30][i]);
				// reworked rows are shown in red
				if (isRework) {
					adapter.rowColors[i] = Color.RED;
				} else {
					adapter.rowColors[i] = Color.BLACK;
				}
			}
			// Footer slots 0 to 2 show the sums of the recomputed debit, credit and VAT columns.
			setFooterText(0, AppContext.getLangText(R.string.total_before_tax) + ": "+ SqlFormat.formatAmount(total1, true));
			setFooterText(1, AppContext.getLangText(R.string.total_tax) + ": "+ SqlFormat.formatAmount(total2, true));
			setFooterText(2, AppContext.getLangText(R.string.total_after_tax) + ": "+ SqlFormat.formatAmount(total3, true));
		} catch (Exception e) {
			ArbGlobal.addError("Acc020", e);
		}
	}
	
	public final void loadRates() {
		ArbDbCursor cursor = null;
		try {
			try {
				cursor = AppContext
						.getDb().rawQuery(sql2);

				// Column names are collected so the values can be read by name; positions 0 to 3
				// are taken as label, amount, and in daily mode the two extra key parts.
				int fieldsCount = cursor.getColumnCount();
				String[] strFields = new String[fieldsCount];
				for (int i = 0; i < fieldsCount; i++) {
					strFields[i] = cursor.getColumnName(i);
				}
				
				// Both arrays are sized to the row count; index starts at -1 and is incremented
				// before each write, so row n lands in slot n.
				this.labels = new String[cursor.getCountRow()];
				this.amounts = new double[cursor.getCountRow()];

				int index = -1;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					index++;
					this.labels[index] = cursor.getStr(strFields[0]);
					if (this.showDaily == true){
						// Labels are normalized only in daily mode and joined with the state and
						// recycle-bin flag, to match the daily keys taken from columns 2, 29 and 30.
						this.labels[index] = SqlFormat.normalizeLabel(this.labels[index]) + "/" + cursor.getStr(strFields[2]) + "/" + cursor.getStr(strFields[3]);
					}
					this.amounts[index] = cursor.getDouble(strFields[1]);
					cursor.moveToNext();
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception e) {
			// On failure the query text is logged too, next to the error.
			ArbGlobal.addError("Acc016", e);
			ArbGlobal.addMes(sql2);
		}
	}

}
