/*
 * Formats the rows of the bond movement report and shows the debit, credit and balance totals.
 * onSearchHelperSet calls formatRowsRaw when useStoredProc is set and formatRows otherwise. Both
 * read cells by column position, matching the select in BondAccMovementReport: 6 for Debit, 7 for
 * Credit, 8 for VAT, 15 for the entry GUID and 17 for the account GUID.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class BondAccMovementPreview extends ReportPreview {

	@Override
	public final void onSearchHelperSet(ReportData data) {
		try {

			if (useStoredProc)
				formatRowsRaw(data);
			else 
				formatRows(data);
			
		} catch (Exception e){
			ArbGlobal.addError("Acc472", e);
		}
	}


	/**
	 * Converts amounts using the CurrencyGUID extra. Then, for each row, it prefixes the type name
	 * with the bond number, folds a negative VAT into the amount, reformats the three amount
	 * columns and adds them to the totals.
	 */
	public final void formatRows(ReportData data){
		String currencyID = getExtrasGUID("CurrencyGUID");
		int[] formatedCols = {8, 6, 7};
		convertAllRows(data.cells, currencyID, 2, 21, 22, formatedCols);

		double totalDebit = 0;
		double totalCredit = 0;
		double totalBalance = 0;

		double VatA = 0;

		for (int i = 0; i < data.cells[0].length; i++){
			// Column 1 gets the bond number appended, so a type text followed by number 12 becomes
			// "type: 12".
			data.cells[1][i] += ": " + data.cells[0][i];

			VatA = ArbConvert.StrToDouble(data.cells[8][i]);

			double debitA = ArbConvert.StrToDouble(data.cells[6][i]);
			double creditA = ArbConvert.StrToDouble(data.cells[7][i]);

			// a negative VAT is taken off the amount and then shown as positive
			if (debitA > 0 && VatA < 0){
				debitA += VatA;
				VatA = VatA * -1;
			}
			// This runs after the debit check has already made VAT positive, so it changes only
			// rows whose debit is not above 0: credit 100 with VAT -15 becomes credit 85 with VAT
			// 15.
			if (creditA > 0 && VatA < 0){
				creditA += VatA;
				VatA = VatA * -1;
			}

			totalBalance += VatA;
			totalDebit += debitA;
			totalCredit += creditA;

			data.cells[6][i] = AccountUtils.formatAmountDigits(debitA, false);
			data.cells[7][i] = AccountUtils.formatAmountDigits(creditA, false);
			data.cells[8][i] = AccountUtils.formatAmountDigits(VatA, false);

			// The credit check runs second, so when both cells are empty the credit color is the
			// one kept.
			if (data.cells[6][i].equals("")){
				data.textColors[i] = -1644826;
			}
			if (data.cells[7][i].equals("")){
				data.textColors[i] = -2;
			}

			// Each row keeps the entry GUID from column 15 and the account GUID from column 17.
			data.rows[i].guidD = data.cells[15][i];
			data.rows[i].guidB = data.cells[17][i];
		}
		
		showMessageOnUi(0, TextBuilder.appendFormattedDouble(totalDebit, true, new StringBuilder().append(getLang(R.string.total_debtor)).append(": ")));
		showMessageOnUi(1, TextBuilder.appendFormattedDouble(totalCredit, true, new StringBuilder().append(getLang(R.string.total_creditor)).append(": ")));
		// The balance line appears only when the summed VAT is not zero.
		if (totalBalance != 0)
			showMessageOnUi(2, TextBuilder.appendFormattedDouble(totalBalance, false, new StringBuilder().append(getLang(R.string.text_balance)).append(": ")));
	}


	/**
	 * Keeps the cell text as returned, takes row colors from columns 19 and 20, sets the row GUIDs
	 * and sums debit, credit and VAT. No negative-VAT folding is done here.
	 */
	public final void formatRowsRaw(ReportData data){
		data.applyColors(19, 20);

		double totalDebit = 0;
		double totalCredit = 0;
		double totalBalance = 0;

		double VatA = 0;

		for (int i = 0; i < data.cells[0].length; i++){
			VatA = ArbConvert.StrToDouble(data.cells[8][i]);

			double debitA = ArbConvert.StrToDouble(data.cells[6][i]);
			double creditA = ArbConvert.StrToDouble(data.cells[7][i]);

			data.rows[i].guidD = data.cells[15][i];
			data.rows[i].guidB = data.cells[17][i];

			totalBalance += VatA;
			totalDebit += debitA;
			totalCredit += creditA;
		}

		showMessageOnUi(0, TextBuilder.appendFormattedDouble(totalDebit, true, new StringBuilder().append(getLang(R.string.total_debtor)).append(": ")));
		showMessageOnUi(1, TextBuilder.appendFormattedDouble(totalCredit, true, new StringBuilder().append(getLang(R.string.total_creditor)).append(": ")));

		if (totalBalance != 0)
			showMessageOnUi(2, TextBuilder.appendFormattedDouble(totalBalance, false, new StringBuilder().append(getLang(R.string.text_balance)).append(": ")));
	}

}
