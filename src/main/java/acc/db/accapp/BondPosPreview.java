/*
 * Turns the rows of a single-account bond report into a ledger with a running balance. When the
 * isPreviousBalance extra is set, it reads a Balance and VAT pair from sqlQuery2. If that balance
 * is non-zero, it inserts a previous-balance row at the top of the grid. Each row then has
 * negative VAT folded into its amounts, gets the running balance written into column 5, and is
 * given its colours and GUIDs. Totals and the final balance are posted to four status slots.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class BondPosPreview extends ReportPreview
{
	@Override
	public final void onSearchHelperSet(ReportData searchHelper)
	{
		try
		{
			ArbDbCursor cursor = null;

			double balance = 0;
			double vat = 0;

			boolean usePrevious = getExtrasBool("isPreviousBalance");

			if (usePrevious)
			{
				// This first value is replaced by the cursor read below when the query returns a
				// row. It is kept if the cursor step throws.
				balance = AppContext.getDb().getDoubleSQL(sqlQuery2, "Balance", 0);

				//Read last balance
				try
				{
					try
					{
						cursor = AppContext.getDb().rawQuery(sqlQuery2);

						cursor.moveToFirst();

						if (!cursor.isAfterLast())
						{
							balance = cursor.getDouble("Balance");
							vat = cursor.getDouble("VAT");
						}
					}
					finally
					{
						if (cursor != null)
						{
							cursor.close();
						}
					}
				}
				catch (Exception ex)
				{
					ArbGlobal.addError("Acc554", ex);
				}

				//Add previous balance if exists
				if (balance != 0)
				{
					//Reverse the VAT
					if (vat < 0)
					{
						// A negative VAT pushes the balance further from zero: balance -100 with
						// VAT -10 gives -110, and balance 100 gives 110. The VAT is then shown as
						// 10.
						if (balance < 0)
						{
							balance += vat;
						}
						else
						{
							balance -= vat;
						}

						vat *= -1;
					}

					// Java arrays cannot grow, so a copy one row wider is built. Row 0 becomes the
					// previous-balance row, and every column of that row other than caption,
					// amount and VAT stays empty.
					String[][] tempCells = new String[searchHelper.cells.length][searchHelper.cells[0].length + 1];

					//Add empty row
					for (int i = 0; i < searchHelper.cells.length; i++)
					{
						tempCells[i][0] = "";
					}

					//Caption
					tempCells[1][0] = AppContext.getLang(R.string.previous_balance);

					//Debit or credit
					if (balance > 0)
					{
						// A positive balance goes in the debit column; a negative one goes in the
						// credit column as its absolute value.
						tempCells[2][0] = AccountUtils.formatAmountDigits(balance, false);
					}
					else
					{
						tempCells[3][0] = AccountUtils.formatAmountDigits(balance * -1, false);
					}

					tempCells[4][0] = AccountUtils.formatAmountDigits(vat, false);

					//Add existing rows
					for (int i = 0; i < searchHelper.cells[0].length; i++)
					{
						for (int j = 0; j < searchHelper.cells.length; j++)
						{
							tempCells[j][i + 1] = searchHelper.cells[j][i];
						}
					}

					// The widened data is copied element by element into fresh arrays, and
					// initRows then receives the new row count.
					searchHelper.cells = new String[tempCells.length][tempCells[0].length];

					for (int i = 0; i < searchHelper.cells[0].length; i++)
					{
						for (int j = 0; j < searchHelper.cells.length; j++)
						{
							searchHelper.cells[j][i] = tempCells[j][i];
						}
					}

					//Update rows
					searchHelper.initRows(tempCells[0].length);
				}
			}

			//Caption calculation
			double debit = 0;
			double credit = 0;

			double totalVAT = 0;
			double totalDebit = 0;
			double totalCredit = 0;

			//The previous balance is already a row, so the running balance starts from zero
			balance = 0;

	//------------------------------------------------------------------------------

			//Calculate bond balance
			for (int i = 0; i < searchHelper.cells[0].length; i++)
			{
				vat = ArbConvert.StrToDouble(searchHelper.cells[4][i]);

				debit = ArbConvert.StrToDouble(searchHelper.cells[2][i]);
				credit = ArbConvert.StrToDouble(searchHelper.cells[3][i]);

				// As in the movement preview, a negative VAT is folded into whichever amount is
				// positive and then shown as positive.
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

				// The running balance adds the debit and subtracts the credit, then moves the VAT
				// with the credit side. Starting from zero, credit 50 with VAT 5 gives -55, and
				// debit 50 with VAT 5 gives 55.
				balance = (balance + debit) - credit;

				totalVAT += vat;
				totalDebit += debit;
				totalCredit += credit;

				if (credit > 0)
				{
					balance -= vat;
				}
				else
				{
					balance += vat;
				}

				searchHelper.cells[2][i] = AccountUtils.formatAmountDigits(debit, false);
				searchHelper.cells[3][i] = AccountUtils.formatAmountDigits(credit, false);
				searchHelper.cells[4][i] = AccountUtils.formatAmountDigits(vat, false);
				searchHelper.cells[5][i] = AccountUtils.formatAmountDigits(balance, false);

				// Later checks override earlier ones, so the colour for an empty balance wins over
				// the credit and debit colours.
				if (searchHelper.cells[2][i].equals(""))
				{
					searchHelper.textColors[i] = 0xffe6e6e6;
				}

				if (searchHelper.cells[3][i].equals(""))
				{
					searchHelper.textColors[i] = 0xfffffffe;
				}

				if (searchHelper.cells[5][i].equals(""))
				{
					searchHelper.textColors[i] = 0xffcfe09b;
				}

				//Recycle
				if (searchHelper.cells[10][i].equals("1"))
				{
					searchHelper.backColors[i] = 0xffff0000;
				}

				// In BondPosReport's order, columns 8 and 9 hold PosBondsGUID and ContraAccGUID.
				// An inserted previous-balance row gets empty GUIDs.
				searchHelper.rows[i].guidH = searchHelper.cells[8][i];
				searchHelper.rows[i].guidB = searchHelper.cells[9][i];
			}

			//Totals
			showMessageOnUi(0, getLang(R.string.total_debtor) + ": " + AccountUtils.formatAmountDigits(totalDebit, true));
			showMessageOnUi(1, getLang(R.string.total_creditor) + ": " + AccountUtils.formatAmountDigits(totalCredit, true));

			if (totalVAT != 0)
			{
				showMessageOnUi(2, getLang(R.string.vat) + ": " + AccountUtils.formatAmountDigits(totalVAT, false));
			}

			// The final balance is the last row's running balance, which includes any
			// previous-balance row.
			showMessageOnUi(3, getLang(R.string.balance) + ": " + AccountUtils.formatAmountDigits(balance, true));
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc472", ex);
		}
	}
}
