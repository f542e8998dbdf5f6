/*
 * Finishes rows loaded for the POS bond movement report and restores deleted bonds.
 * onAdapterChanged appends the bond number to the type text and folds negative VAT into the debit
 * or credit amount. It also reformats amounts, colors rows, attaches GUIDs to each row and writes
 * debtor, creditor and VAT totals. onSearchText takes a bond GUID, clears that bond's recycle-bin
 * flag inside a transaction and drops the row from the adapter.
 */
package acc.app.accapp;

import util.SqlFormat;

import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import global.AppContext;

public class BondPosMovementPreview extends ReportPreview{

	@Override
	public final void onAdapterChanged(ReportData result){
		try {
			boolean isDeletedBill = super.getIntent().getExtras().getBoolean("isDeletedBill");

			double totalDebtor = 0;
			double totalCreditor = 0;
			double total_vat = 0;
			double debit = 0, credit = 0, vat = 0;
			for(int h = 0; h < result.cells[0].length; h++){
				// Column 1 becomes "type: number", for example "Receipt" and 12 give "Receipt:
				// 12".
				result.cells[1][h] += ": " + result.cells[0][h];

				vat = ArbConvert.StrToDouble(result.cells[8][h]);
				credit = ArbConvert.StrToDouble(result.cells[6][h]);
				debit = ArbConvert.StrToDouble(result.cells[7][h]);

				// Negative VAT is netted into whichever amount is positive and then shown as
				// positive. Example: 100 with VAT -15 becomes 85 with VAT 15. The second test then
				// fails, because VAT is no longer negative.
				if(credit > 0 && vat < 0){
					credit += vat;
					vat *= -1;
				}

				if(debit > 0 && vat < 0){
					debit += vat;
					vat *= -1;
				}

				total_vat += vat;
				// Column 6 adds up into totalDebtor and column 7 into totalCreditor, taken after
				// the VAT fold.
				totalDebtor += credit;
				totalCreditor += debit;

				result.cells[6][h] = SqlFormat.formatNumber(credit, false);
				result.cells[7][h] = SqlFormat.formatNumber(debit, false);
				result.cells[8][h] = SqlFormat.formatNumber(vat, false);

				// An empty formatted column 6 gives a grey background. An empty column 7 then
				// overrides it with -2, and a recycle-bin flag of "1" in column 15 turns the text
				// red.
				if (result.cells[6][h].equals(""))result.backColors[h] = Color.rgb(230, 230, 230);
				if (result.cells[7][h].equals(""))result.backColors[h] = -2;
				if (result.cells[15][h].equals("1"))result.fontColors[h] = Color.RED;

				// Columns 13 and 14 become the row's guid and accGUID, which removeRow and the row
				// actions use.
				result.rows[h].guid = result.cells[13][h];
				result.rows[h].accGUID = result.cells[14][h];

				// restoreGUID is set only in deleted-bonds mode, so only those rows carry a bond
				// to restore.
				if(isDeletedBill){
					String bondGUID = result.cells[13][h];
					try {
						if(result.rows.length > h){
							result.rows[h].restoreGUID = bondGUID;
						}
					}catch(Exception ex2){
						ArbGlobal.addError("Acc043", ex2);
					}
				}

			}

			setTotal(0, getLang(R.string.total_debtor) + ": " + SqlFormat.formatNumber(totalDebtor, true));
			setTotal(1, getLang(R.string.total_creditor) + ": " + SqlFormat.formatNumber(totalCreditor, true));
			if (total_vat != 0) setTotal(2, getLang(R.string.vat) + ": " + SqlFormat.formatNumber(total_vat, false));

		} catch (Exception ex) {
			ArbGlobal.addError("Acc472", ex);
		}
	}


	@Override
	public final void onSearchText(String text){
		// The transaction opens before the try block, so the catch can roll it back on any
		// failure.
		AppContext.getDb().transactionBegin();
		try{
			String sql = " select BondsPatternsGUID from PosBonds where GUID = " + SqlFormat.strToSql(text);
			ArbDbCursor q = AppContext.getDb().rawQuery(sql);
			try{
				boolean ok = true;
				q.moveToFirst();
				if(!q.isAfterLast()) {
					q.getGuid("BondsPatternsGUID");

					// Restores the bond by clearing IsRecycleBin and stamping the device number,
					// the current time and the current user.
					String sql2 = " update PosBonds set " +
							" IsRecycleBin = ?, " +
							" DeviceSave = ?, " +
							" ModifiedDate = ?, " +
							" UserGUID = ? " +
							" where GUID = ? ";
					ArbDbStatement st2 = AppContext.getDb().compileStatement(sql2);
					st2.bindBool(1, false);
					st2.bindInt(2, AppContext.getDeviceNumber());
					st2.bindDateTime(	3, AppContext.getDateTimeNow());
					st2.bindGuid(	4, AppContext.userGUID);
					st2.bindGuid(	5, text);
					st2.executeUpdate();

				}else{
					ok = false;
				}


				// The transaction is committed even when no bond matched; the row is removed only
				// when the update ran.
				AppContext.getDb().transactionSuccess();
				if(ok){
					super.reportAdapter.removeRow(text);
				}

			}finally{
				q.close();
			}
		}catch(Exception ex){
			ArbGlobal.addError("Acc020", ex);
			AppContext.getDb().transactionRollback();
		}
	}

}
