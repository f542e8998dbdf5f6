/*
 * Post-processes ledger report rows before display: it may insert a previous-balance row at the
 * top, then formats debit and credit cells, fills a running balance, tints rows, attaches row
 * GUIDs and sets debit, credit and balance totals. Cells are indexed column first, as
 * cells[column][row], with fixed column positions. Options come from intent extras, while sql2 and
 * useMssql come from ReportPreview.
 */
package acc.app.accapp;

import a.SqlFormat;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;

public class LedgerPreview extends ReportPreview {
	@Override
	public final void onAdapterChanged(ReportData data) {
		try {
			String reconciliationGuid = getIntent().getExtras().getString("ReconciliationGUID");
			boolean isPreviousBalance = getIntent().getExtras().getBoolean("isPreviousBalance");
			boolean isShowTaxNumber = getIntent().getExtras().getBoolean("isShowTaxNumber");

			double previousBalance = 0;
			if (isPreviousBalance && !sql2.equals("") && !useMssql) {
				previousBalance = AppContext.getDatabase().getDoubleSQL(sql2, "Balance", 0.0);
			}
			// The new row goes at index 0 of every column, shifting the report down by one: the
			// label in column 1, a positive amount in debit column 2, a negative one sign-flipped
			// in credit column 3. Example: -50 puts 50 in column 3, and the loop below then starts
			// the running balance at -50.
			if (previousBalance != 0) {
				String[][] temp = data.cells;
				String[][] cells = new String[temp.length][temp[0].length + 1];
				for (int i = 0; i < temp.length; i++) {
					cells[i][0] = "";
				}
				cells[1][0] = AppContext.translate(R.string.previous_balance);
				if (previousBalance > 0) {
					cells[2][0] = SqlFormat.formatMoney(previousBalance, false);
				} else {
					cells[3][0] = SqlFormat.formatMoney(previousBalance * -1, false);
				}
				for (int i = 0; i < temp[0].length; i++) {
					for (int j = 0; j < temp.length; j++) {
						cells[j][i + 1] = temp[j][i];
					}
				}
				data.cells = cells;
				data.setColumns(data.cells[0].length);
			}

			double totalDebit = 0;
			double totalCredit = 0;
			double balanceDebit = 0;
			for (int i = 0; i < data.cells[0].length; i++) {
				// The running balance is read from the raw cells before they are formatted; a
				// debit of 100 followed by a credit of 30 gives 100, then 70.
				balanceDebit = balanceDebit + ArbConvert.StrToDouble(data.cells[2][i]) - ArbConvert.StrToDouble(data.cells[3][i]);
				data.cells[2][i] = SqlFormat.formatValue(data.cells[2][i]);
				data.cells[3][i] = SqlFormat.formatValue(data.cells[3][i]);
				if (!useMssql) {
					data.cells[4][i] = SqlFormat.formatMoney(balanceDebit, false);
				} else {
					data.cells[4][i] = SqlFormat.formatValue(data.cells[4][i]);
				}
				totalDebit += ArbConvert.StrToDouble(data.cells[2][i]);
				totalCredit += ArbConvert.StrToDouble(data.cells[3][i]);
				if (data.cells[2][i].equals("")) {
					data.rowColors[i] = 0xFFE6E6E6;
				}
				if (data.cells[3][i].equals("")) {
					data.rowColors[i] = 0xFFFFFFFE;
				}
				// Later checks override earlier ones, so an empty balance cell decides the row
				// color.
				if (data.cells[4][i].equals("")) {
					data.rowColors[i] = 0xFFCFE09B;
				}
				data.rowInfos[i].guid = data.cells[15][i];
				data.rowInfos[i].accountGuid = data.cells[16][i];
				data.rowInfos[i].reconciliationGuid = reconciliationGuid;
				if (!data.cells[12][i].equals("")) {
					data.cells[7][i] = data.cells[12][i] + ":" + data.cells[11][i];
				} else if (!data.cells[14][i].equals("")) {
					data.cells[7][i] = data.cells[14][i] + ":" + data.cells[13][i];
				}
				if (isShowTaxNumber) {
					data.cells[17][i] = AppContext.getOtherDatabase().getValueStr("Customers", "TaxNumber", "AccountGUID = '" + data.cells[16][i] + "'", "");
				}
			}

			setTotal(0, getLang(R.string.total_debtor) + ": " + SqlFormat.formatMoney(totalDebit, true));
			setTotal(1, getLang(R.string.total_creditor) + ": " + SqlFormat.formatMoney(totalCredit, true));
			// A zero balance shows no side; otherwise the absolute amount is labelled debit when
			// positive and credit when negative.
			if (balanceDebit == 0) {
				setTotal(3, getLang(R.string.balance) + ": " + SqlFormat.formatMoney(balanceDebit, true));
			} else if (balanceDebit > 0) {
				setTotal(3, getLang(R.string.balance) + ": " + SqlFormat.formatMoney(balanceDebit, true) + " " + getLang(R.string.debit));
			} else if (balanceDebit < 0) {
				setTotal(3, getLang(R.string.balance) + ": " + SqlFormat.formatMoney(balanceDebit * -1, true) + " " + getLang(R.string.credit));
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc472", ex);
		}
	}
}
