/*
 * Reformats report rows before display. Optionally, it prefixes column 4 with the code from column
 * 3. It then derives column 6 as total divided by quantity, formats the quantity and total
 * columns, and copies each row's GUID and parent GUID from columns 11 and 12. Finally it sums the
 * footer totals.
 */
package acc.app.accapp;

import a.AmountFormat;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;

public class PartsPreview extends ReportPreview{
	@Override
	public final void onAdapterChanged(ReportData adapterData) {
		try {
			int n =adapterData.cells[1].length;
			double qty = 0;
			double totalQty = 0;
			for(int i = 0; i < n; ++i){
				if (AppSettings.showCodeWithName){
					adapterData.cells[4][i] = adapterData.cells[3][i] +
							"-" + adapterData.cells[4][i];
				}
				double itemQty = ArbConvert.StrToDouble(adapterData.cells[5][i]);
				double itemTotal = ArbConvert.StrToDouble(adapterData.cells[7][i]);
				// A zero quantity gives a unit value of zero instead of dividing. For example, 4
				// and 10 give 2.5.
				if (itemQty == 0){
					adapterData.cells[6][i] = AmountFormat.formatAmount(0.0, false);
				}else{
					adapterData.cells[6][i] = AmountFormat.formatAmount(itemTotal / itemQty, false);
				}
				adapterData.cells[5][i] = AmountFormat.formatQty(itemQty, false);
				adapterData.cells[7][i] = AmountFormat.formatAmount(itemTotal, false);
				adapterData.rows[i].guid = adapterData.cells[11][i];
				adapterData.rows[i].parentGuid = adapterData.cells[12][i];

				// The sums re-read the already formatted strings in columns 7 and 5.
				qty += ArbConvert.StrToDouble(adapterData.cells[7][i]);
				totalQty += ArbConvert.StrToDouble(adapterData.cells[5][i]);
			}

			setTotal(0, AppContext.getResString(R.string.total) + ": " + AmountFormat.formatAmount(qty, false));
			setTotal(1, AppContext.getResString(R.string.qty) + ": " + AmountFormat.formatAmount(totalQty, false));

		}catch (Exception e){
			ArbGlobal.addError("Acc366", e);
		}
	}
}
