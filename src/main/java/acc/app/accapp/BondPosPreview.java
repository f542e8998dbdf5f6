/*
 * Finishes rows of a POS bond report that carries a running balance. When the "isPreviousBalance"
 * extra is set, it runs the sql2 query for an opening balance and VAT. If that balance is nonzero,
 * it puts an extra first row in front of the loaded cells holding that balance. A second pass then
 * folds negative VAT into the amounts and keeps a running balance in column 5. It also colors
 * rows, attaches GUIDs and writes the debtor, creditor, VAT and balance totals.
 */
package acc.app.accapp;

import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import util.SqlFormat;

import global.AppContext;

public class BondPosPreview extends ReportPreview{

	@Override
	public final void onAdapterChanged(ReportData result){
		try{
			boolean isPreviousBalance = super.getIntent().getExtras().getBoolean("isPreviousBalance");
			if(isPreviousBalance){
				double balance;
				double vat;

				ArbDbCursor q = null;
				// The balance is first read with a default of 0. If the cursor finds a row it is
				// replaced together with the VAT; if the cursor fails, this value stays and VAT
				// stays 0.
				balance = AppContext.getDb().getDoubleSQL(sql2, "Balance", 0);

				vat = 0d;
				try{
					q = AppContext.getDb().rawQuery(sql2);
					try{
						q.moveToFirst();
						if(!q.isAfterLast()){
							balance = q.getDouble("Balance");
							vat = q.getDouble("VAT");
						}
					}finally{
						q.close();
					}
				}catch (Exception ex){
					ArbGlobal.addError("Acc554", ex);
				}

				// The opening row is added only when the previous balance is nonzero.
				if(balance != 0){
					// Negative VAT moves the balance further from zero and is then shown as
					// positive. Example: -200 with VAT -10 becomes -210 and 10, and 200 with VAT
					// -10 becomes 210 and 10.
					if(vat < 0){
						if(balance < 0)
							balance += vat;
						else
							balance -= vat;

						vat *= -1;
					}

					// extra first row holding the previous balance
					String[][] resultCopy = new String[result.cells.length][result.cells[0].length + 1];
					// Every column of the new first row starts as "", so only the label, amount
					// and VAT columns show text.
					for (int h = 0; h < result.cells.length; h++){
						resultCopy[h][0] = "";
					}

					resultCopy[1][0] = AppContext.getLang(R.string.previous_balance);
					// A positive balance goes in column 2; a negative one goes in column 3 as its
					// absolute value, so -210 shows as "210".
					if(balance > 0){
						resultCopy[2][0] = SqlFormat.formatNumber(balance, false);
					}else{
						resultCopy[3][0] = SqlFormat.formatNumber(balance * -1, false);
					}
					resultCopy[4][0] = SqlFormat.formatNumber(vat, false);

					// Each loaded row moves down one place to make room for the opening row at
					// index 0.
					for(int h = 0; h < result.cells[0].length; h++){
						for (int i = 0; i < result.cells.length; i++){
							resultCopy[i][h+1] = result.cells[i][h];
						}
					}

					result.cells = new String[resultCopy.length][resultCopy[0].length];
					for(int h = 0; h < result.cells[0].length; h++){
						for (int i = 0; i < result.cells.length; i++){
							result.cells[i][h] = resultCopy[i][h];
						}
					}

					// The row count becomes the original count plus one, to match the enlarged
					// cells.
					result.setRowCount(resultCopy[0].length);
				}
			}
		}catch (Exception ex){ArbGlobal.addError("Acc472", ex); return;}

		try{
			double totalDebtor = 0;
			double totalCreditor = 0;
			double total_vat = 0;
			double balance = 0;
			double debit = 0, credit = 0, vat = 0;
			for(int h = 0; h < result.cells[0].length; h++){

				vat = ArbConvert.StrToDouble(result.cells[4][h]);
				credit = ArbConvert.StrToDouble(result.cells[2][h]);
				debit = ArbConvert.StrToDouble(result.cells[3][h]);

				// Negative VAT is folded into the positive amount and shown as positive. For
				// example, 50 with VAT -5 gives 45 and 5.
				if(credit > 0 && vat < 0){
					credit += vat;
					vat *= -1;
				}

				if(debit > 0 && vat < 0){
					debit += vat;
					vat *= -1;
				}

				// Column 2 raises the running balance and column 3 lowers it. VAT is then
				// subtracted on debit rows and added otherwise. Example: an opening row with 210
				// in column 2 and VAT 10 leaves the balance at 220.
				balance += credit;
				balance -= debit;

				total_vat += vat;
				totalDebtor += credit;
				totalCreditor += debit;

				if(debit > 0){
					balance -= vat;
				}else{
					balance += vat;
				}

				result.cells[2][h] = SqlFormat.formatNumber(credit, false);
				result.cells[3][h] = SqlFormat.formatNumber(debit, false);
				result.cells[4][h] = SqlFormat.formatNumber(vat, false);
				result.cells[5][h] = SqlFormat.formatNumber(balance, false);

				// Later tests override earlier ones. An empty column 2 gives grey, an empty column
				// 3 gives -2, an empty balance gives green, and a "1" in column 10 gives red text.
				if (result.cells[2][h].equals(""))result.backColors[h] = Color.rgb(230, 230, 230);
				if (result.cells[3][h].equals(""))result.backColors[h] = -2;
				if (result.cells[5][h].equals(""))result.backColors[h] = Color.rgb(207, 224, 155);
				if (result.cells[10][h].equals("1"))result.fontColors[h] = Color.RED;

				// Columns 8 and 9 become the row's guid and accGUID.
				result.rows[h].guid = result.cells[8][h];
				result.rows[h].accGUID = result.cells[9][h];
			}

			setTotal(0, getLang(R.string.total_debtor) + ": " + SqlFormat.formatNumber(totalDebtor, true));
			setTotal(1, getLang(R.string.total_creditor) + ": " + SqlFormat.formatNumber(totalCreditor, true));
			if (total_vat != 0) setTotal(2, getLang(R.string.vat) + ": " + SqlFormat.formatNumber(total_vat, false));
			// The balance total is the running balance after the last row.
			setTotal(3, getLang(R.string.balance) + ": " + SqlFormat.formatNumber(balance, true));

		} catch (Exception ex) {
			ArbGlobal.addError("Acc472", ex);
		}
	}
}
