/*
 * Shows the bond movement rows built by BondPosMovementReport, and lets a listed bond be taken
 * back out of the recycle bin. onSearchHelperSet rewrites the grid in place: it prefixes captions
 * with bond numbers, folds negative VAT into the debit or credit amount, colours rows, copies row
 * GUIDs and sums totals for the status messages. onReportNameSet treats the report name as a bond
 * GUID. It clears that bond's IsRecycleBin flag inside a transaction and then drops the row from
 * the current search.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class BondPosMovementPreview extends ReportPreview
{
	@Override
	public final void onReportNameSet(String reportName)
	{
		// The lookup and the update share one transaction, and an exception in either one lands in
		// the catch, which rolls it back.
		AppContext.getDb().transactionBegin();
		try
		{
			boolean ok = false;

			// Single quotes are doubled so the GUID stays inside one SQL string literal.
			String patternSql = " select BondsPatternsGUID from PosBonds where GUID = '" + reportName.replace("'", "''") + "'";

			ArbDbCursor cursor = AppContext.getDb().rawQuery(patternSql);

			try
			{
				cursor.moveToFirst();

				// The update runs and ok is set only when the bond exists. Otherwise the
				// transaction still commits with no change, and no row is removed.
				if (!cursor.isAfterLast())
				{
					cursor.getGuid("BondsPatternsGUID");

					String updateSql = " update PosBonds set " +
										   " IsRecycleBin = ?, " +
										   " DeviceSave = ?, " +
										   " ModifiedDate = ?, " +
										   " UserGUID = ? " +
										   " where GUID = ? ";

					//Compile statement
					ArbDbStatement statement = AppContext.getDb().compileStatement(updateSql);

					//Bind values
					statement.bindBool(1, false);
					statement.bindInt(2, AppContext.getDeviceSave());
					statement.bindDateTime(3, AppContext.getDateTimeNow());
					statement.bindGuid(4, AppContext.userGuid);
					statement.bindGuid(5, reportName);

					statement.executeUpdate();

					ok = true;
				}

				AppContext.getDb().transactionSuccess();

				// The row leaves the on-screen search only after the transaction has been marked
				// successful.
				if (ok)
				{
					//Refresh
					reportSearch.removeRow(reportName);
				}
			}
			finally
			{
				cursor.close();
			}
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc020", ex);
			AppContext.getDb().transactionRollback();
		}
	}

	//-------------------------------------------------------------------------------------

	@Override
	public final void onSearchHelperSet(ReportData sh)
	{
		try
		{
			double totalDebit = 0;
			double totalCredit = 0;
			double totalVAT = 0;

			double debit = 0;
			double credit = 0;
			double vat = 0;

			boolean deleted = getExtrasBool("isDeletedBill");

			//Fill captions with numbers
			for (int i = 0; i < sh.cells[0].length; i++)
			{
				// cells is indexed [column][row]. Column 1 becomes the caption followed by the
				// number from column 0, so caption X with number 12 gives "X: 12".
				sh.cells[1][i] = sh.cells[1][i] + ": " + sh.cells[0][i];

				vat = ArbConvert.StrToDouble(sh.cells[8][i]);

				debit = ArbConvert.StrToDouble(sh.cells[6][i]);
				credit = ArbConvert.StrToDouble(sh.cells[7][i]);

				// A negative VAT is folded into the amount and then shown as positive: debit 100
				// with VAT -15 becomes debit 85 and VAT 15. After that flip the VAT is no longer
				// negative, so the credit branch below is skipped for the same row.
				if ((debit > 0) && (vat < 0))
				{
					debit += vat;
					vat *= -1;
				}

				if ((credit > 0) && (vat < 0))
				{
					credit += vat;
					vat *= -1;
				}

				totalVAT += vat;
				totalDebit += debit;
				totalCredit += credit;

				sh.cells[6][i] = AccountUtils.formatAmountDigits(debit, false);
				sh.cells[7][i] = AccountUtils.formatAmountDigits(credit, false);
				sh.cells[8][i] = AccountUtils.formatAmountDigits(vat, false);

				// When debit and credit both format as empty strings, the credit colour wins
				// because it is set second.
				if (sh.cells[6][i].equals(""))
				{
					sh.textColors[i] = 0xffe6e6e6;
				}

				if (sh.cells[7][i].equals(""))
				{
					sh.textColors[i] = 0xfffffffe;
				}

				if (sh.cells[15][i].equals("1"))
				{
					sh.backColors[i] = 0xffff0000;
				}

				sh.rows[i].guidH = sh.cells[13][i];
				sh.rows[i].guidB = sh.cells[14][i];

				// In the deleted-bonds view guidL mirrors guidH. An error here is logged and the
				// loop goes on to the next row.
				if (deleted)
				{
					try
					{
						if (sh.rows.length > i)
						{
							sh.rows[i].guidL = sh.rows[i].guidH;
						}
					}
					catch (Exception ex)
					{
						ArbGlobal.addError("Acc043", ex);
					}
				}
			}

			//Totals
			showMessageOnUi(0, getLang(R.string.total_debtor) + ": " + AccountUtils.formatAmountDigits(totalDebit, true));
			showMessageOnUi(1, getLang(R.string.total_creditor) + ": " + AccountUtils.formatAmountDigits(totalCredit, true));

			// The VAT line is shown only when the summed VAT is non-zero.
			if (totalVAT != 0)
			{
				showMessageOnUi(2, getLang(R.string.vat) + ": " + AccountUtils.formatAmountDigits(totalVAT, false));
			}
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc472", ex);
		}
	}
}
