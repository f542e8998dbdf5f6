/*
 * Post-processes report cells, indexed column first and then row, before display. It reformats the
 * price and amount text, derives column 6, copies columns 11 and 12 into each row's GuidSet, and
 * shows two totals on the UI.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class PartsPreview extends ReportPreview {

	@Override
	public final void onSearchHelperSet(ReportData searchHelper) {

		try{
			double totalAmount = 0, totalTotal = 0;

			for(int i=0; i < searchHelper.cells[1].length; i++ ){

				if(SettingsStore.isShowPrices) searchHelper.cells[4][i] = searchHelper.cells[3][i] + "-" + searchHelper.cells[4][i];

				final double price = ArbConvert.StrToDouble(searchHelper.cells[5][i]),
						amount = ArbConvert.StrToDouble(searchHelper.cells[7][i]);

				// A zero price writes 0 in place of the infinity or NaN that amount/price would
				// give; otherwise, for example, amount 10 and price 4 give 2.5.
				if(price == 0) searchHelper.cells[6][i] = AccountUtils.formatAmountDigits(0.0, false);
				else searchHelper.cells[6][i] = AccountUtils.formatAmountDigits(amount/price, false);

				searchHelper.cells[5][i] = AccountUtils.formatPrice(price, false);
				searchHelper.cells[7][i] = AccountUtils.formatAmountDigits(amount, false);

				final GuidSet set = searchHelper.rows[i];
				set.guidA = searchHelper.cells[11][i];
				set.guidE = searchHelper.cells[12][i];

				// Both totals parse the cells again after they were reformatted, so they depend on
				// StrToDouble reading the formatted text.
				totalAmount += ArbConvert.StrToDouble(searchHelper.cells[7][i]);
				// Column 5 holds the quantity (Qty), so this total adds up the quantities.
				totalTotal += ArbConvert.StrToDouble(searchHelper.cells[5][i]);

			}

			showMessageOnUi(0, AppContext.getLang(R.string.rcsCountAmount) + ": " + AccountUtils.formatAmountDigits(totalAmount, false));
			showMessageOnUi(1,  AppContext.getLang(R.string.rcsDelTotal) + ": " + AccountUtils.formatAmountDigits(totalTotal, false));

		} catch(Exception ex){
			ArbGlobal.addError("Acc366", ex);
		}
	}
}
