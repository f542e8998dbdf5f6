/*
 * Renders a movement report to bitmaps. It loads an in-memory cursor sized by the adapter's
 * depthLevel, adds report columns, and fills one row per adapter item with debit, credit and a
 * running balance. The date and movement name come from the semicolon-separated docGuid, and the
 * cursor goes to ReportPrinter3 under the "MovementFund" layout.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;
import app.report.ReportPrinter3;

public final class MovementReportLoader extends BasePrintJob
{
	public BondEntryAdapter adapter;

	public final Bitmap[] renderPages(int qty)
	{
		ArbDbCursor reportCursor = null;
		AccountEditAdapter source = this.adapter;
		try
		{
			latinMode = latinMode;
			// A depth of zero means there is nothing to print, so null is returned before any
			// cursor is opened.
			if(source.depthLevel == 0)
				return null;
			reportCursor = AppContext.getDb().memoryQuery(
					source.depthLevel);
		}
		catch(Exception ex)
		{
			ArbGlobal.addError("Acc1026", ex);
			return null;
		}

		try
		{
			try
			{
				// docGuid must hold at least three semicolons: for "p; d ; n ;" the date is "D"
				// and the name "N". With fewer separators substring throws, and the method logs
				// the error and returns null.
				String header = docGuid;
				int separator = header.indexOf(";");
				// the first part of the header is not printed
				header.substring(0, separator).trim().toUpperCase();
				String rest = header.substring(separator + 1, header.length());
				int separator2 = rest.indexOf(";");
				String date = rest.substring(0, separator2).trim().toUpperCase();
				String rest2 = rest.substring(separator2 + 1, rest.length());
				String movementName = rest2.substring(0, rest2.indexOf(";")).trim().toUpperCase();
				int itemIndex = 0;
				double runningTotal = 0;
				reportCursor.AddColumns(ArbSQLClass.TypeField.Integer, "NoItems");
				reportCursor.AddColumns(ArbSQLClass.TypeField.String, "BondName");
				reportCursor.AddColumns(ArbSQLClass.TypeField.String, "AccountName");
				reportCursor.AddColumns(ArbSQLClass.TypeField.String, "AccountLatinName");
				reportCursor.AddColumns(ArbSQLClass.TypeField.DateTime, "Date");
				reportCursor.AddColumns(ArbSQLClass.TypeField.String, "AccountCodeItems");
				reportCursor.AddColumns(ArbSQLClass.TypeField.String, "AccountNameItems");
				reportCursor.AddColumns(ArbSQLClass.TypeField.String, "AccountLatinNameItems");
				reportCursor.AddColumns(ArbSQLClass.TypeField.Double, "DebitItems");
				reportCursor.AddColumns(ArbSQLClass.TypeField.Double, "CreditItems");
				reportCursor.AddColumns(ArbSQLClass.TypeField.Double, "BalanceItems");
				reportCursor.AddColumns(ArbSQLClass.TypeField.String, "NotesItems");
				reportCursor.AddColumns(ArbSQLClass.TypeField.Double, "TotalBalance");
				reportCursor.AddColumns(ArbSQLClass.TypeField.String, "TotalName");

				reportCursor.moveToFirst();
				while(!reportCursor.isAfterLast())
				{
					// Cursor row n is paired with adapter.items[n-1]; a null item leaves that row
					// with only its number set.
					itemIndex++;
					reportCursor.SetValue("NoItems", itemIndex);
					if(adapter.items[itemIndex - 1] != null)
					{
						// Each line adds price minus cost, so prices 100 and 0 with costs 30 and
						// 50 give balances of 70 and then 20.
						runningTotal += adapter.items[itemIndex - 1].price
								- adapter.items[itemIndex - 1].cost;
						reportCursor.SetValue("BondName", localizeResOther(R.string.movement_text));
						reportCursor.SetValue("AccountName", movementName);
						reportCursor.SetValue("AccountLatinName", movementName);
						reportCursor.SetValue("Date", date);
						reportCursor.SetValue("AccountCodeItems", adapter.items[itemIndex - 1].code);
						reportCursor.SetValue("AccountNameItems", adapter.items[itemIndex - 1].name);
						reportCursor.SetValue("AccountLatinNameItems", adapter.items[itemIndex - 1].name);
						reportCursor.SetValue("DebitItems", adapter.items[itemIndex - 1].price);
						reportCursor.SetValue("CreditItems", adapter.items[itemIndex - 1].cost);
						reportCursor.SetValue("BalanceItems", runningTotal);
						reportCursor.SetValue("NotesItems", adapter.items[itemIndex - 1].colorCode);
					}
					reportCursor.moveToNext();
				}
				// Rewinding means the totals set below are written on the first row only.
				reportCursor.moveToFirst();
				
				String balanceTitle = "";
				// The total is shown as a positive amount with its side named: -20 becomes 20
				// under the credit title, and 0 counts as debit.
				if(runningTotal >= 0)
					balanceTitle = AppContext.getLang(R.string.total_debit);
				else
				{
					runningTotal *= -1;
					balanceTitle = AppContext.getLang(R.string.total_credit);
				}
				
				reportCursor.SetValue("TotalBalance", runningTotal);
				reportCursor.SetValue("TotalName", balanceTitle);
				
				ReportPrinter3 reportPrinter = new ReportPrinter3(reportCursor,
						"MovementFund", latinMode, size, footer, config);
				return printByMode(reportPrinter, qty, reportCursor);
			}
			finally
			{
				// The cursor is closed whether printing succeeds or throws.
				reportCursor.close();
			}
		}
		catch(Exception ex)
		{
			ArbGlobal.addError("Acc1026", ex);
			return null;
		}
	}
}
