/*
 * Builds a customer balances report, either by tidying rows whose amounts the server query already
 * computed (when useMssql is set) or by computing the amounts on the device. loadData reads the
 * empty-account flag and the period query from the intent extras, and onAdapterChanged then picks
 * the path. The local path loads previousRows and periodRows, filters customers, offsets an
 * opposite-sign previous balance against period movements, rewrites the amount columns and sets
 * three totals. The four getters look up those arrays by GUID, ignoring case.
 */
package acc.app.accapp;

import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import common.SqlFormat;
import core.AppContext;
import core.BalanceRow;

/**
 * Report preview of customer balances, split into previous and period amounts.
 */
public class BalancesCustomersPreview extends ReportPreview{

	/**
	 * Read from the "sql3" extra; run in loadBalances to fill periodRows with PeriodDebit and
	 * PeriodCredit per GUID.
	 */
	public String periodSql = "";
	// balances before the period and within the period, per account GUID
	public BalanceRow[] previousRows = null;
	public BalanceRow[] periodRows = null;
	
	/**
	 * When true, customers whose previous and period net amounts are both zero stay in the report.
	 */
	public boolean showEmptyAccounts = false;
	
	@Override
	public final void onAdapterChanged(ReportData data) {
		try{
			// colorRows expects columns 1–9 to hold amounts already computed, while loadBalances
			// computes them from its own queries.
			if(useMssql)
				colorRows(data);
			else
				loadBalances(data);
		}
		catch(Exception ex)
		{
			ArbGlobal.addError("Acc037", ex);
		}
	}
	
 
	@Override
	public final void loadData() {
		try{
			// A missing "isEmptyAccounts" key gives false; an exception here is logged as Acc493
			// and the fields keep their current values.
			showEmptyAccounts = getIntent().getExtras().getBoolean("isEmptyAccounts");
			periodSql = getIntent().getExtras().getString("sql3");
			
		}
		catch(Exception ex)
		{
			ArbGlobal.addError("Acc493", ex);
		}
	}

	public final void loadBalances(ReportData data)
	{
		try{
			ArbDbCursor cursor = null;
			try
			{
				// An empty sql2 skips previous balances, so previousRows stays null and every
				// previous lookup returns 0.
				if(!sql2.equals(""))
				{
					cursor = AppContext.getDatabase().rawQuery(sql2);
					if(cursor.getCountRow() > 0)
					{
						// Sized to the cursor's row count, and filled at indexes 0 to count-1 as
						// the cursor walks to past the last row.
						previousRows = new BalanceRow[cursor.getCountRow()];
						
						cursor.moveToFirst();
						for(int ro=0; !cursor.isAfterLast() ; ++ro)
						{
							previousRows[ro] = new BalanceRow();
							previousRows[ro].guid = cursor.getGuid("GUID");
							previousRows[ro].debit = cursor.getDouble("PreviousDebit");
							previousRows[ro].credit = cursor.getDouble("PreviousCredit");
							cursor.moveToNext();
						}
					}
				}
			}
			finally
			{
				if(cursor != null)
					cursor.close();
			}
			
			cursor = null;
			try{
				// Unlike sql2, periodSql is run without an empty check.
				cursor = AppContext.getDatabase().rawQuery(periodSql);
				if(cursor.getCountRow() > 0)
				{
					periodRows = new BalanceRow[cursor.getCountRow()];
					
					cursor.moveToFirst();
					for(int ro=0; !cursor.isAfterLast() ; ++ro)
					{
						periodRows[ro] = new BalanceRow();
						periodRows[ro].guid = cursor.getGuid("GUID");
						periodRows[ro].debit = cursor.getDouble("PeriodDebit");
						periodRows[ro].credit = cursor.getDouble("PeriodCredit");
						cursor.moveToNext();
					}
				}
			}
			finally {
				if(cursor != null)
					cursor.close();
			}
		}
		catch(Exception ex)
		{
			// A failure in either query is logged and the method carries on; amounts that were not
			// loaded read as 0 in the lookups.
			ArbGlobal.addError("Acc027", ex);
		}
		
		// Staging arrays sized to the full row count; only the first count+1 entries get filled,
		// and the rest stay null for the second loop to skip.
		String[] customerGuid = new String[data.columns[1].length];
		String[] customerName = new String[data.columns[1].length];
		String[] prevRelOrder = new String[data.columns[1].length];
		
		String[] customerCity = new String[data.columns[1].length];
		String[] customerAddress = new String[data.columns[1].length];
		String[] customerPhone = new String[data.columns[1].length];

		int count = -1;
		
		
		for (int i = 0; i < data.columns[1].length; i++) {

			// Column 13 holds the customer GUID, which is the key for all four lookups.
			double Previous = getPreviousDebit(data.columns[13][i])
					- getPreviousCredit(data.columns[13][i]);
			
			double period = getPeriodDebit(data.columns[13][i])
					- getPeriodCredit(data.columns[13][i]);
			
			// Example: previous net 0 and period net 0 drops the customer unless showEmptyAccounts
			// is set.
			if (showEmptyAccounts || !(AppContext.isZero(Previous) && AppContext.isZero(period))) {
				
				count++;
				
				customerGuid[count] = data.columns[13][i];
				customerName[count] = data.columns[14][i];
				prevRelOrder[count] = data.columns[0][i];
				
				customerCity[count] = data.columns[10][i];
				customerAddress[count] = data.columns[11][i];
				customerPhone[count] = data.columns[12][i];
				

			}
		}
		
		// Replaces every column with a fresh array of the kept length and discards the old values,
		// which is why the kept fields were staged first.
		data.columns = new String[data.columns.length][count+1];
		
		// create rows again for filtered rows count
		data.setRowCount(data.columns[1].length);

		// initialize variables
		double GrandRemPrvDebit = 0.0;
		double GrandRemPerDebit = 0.0;
		
		double arrears = 0.0;
		double financialdebit = 0.0;
		double balance = 0.0;
		
		count = -1;
		
		for (int i = 0; i < customerGuid.length; i++) {
		
			if(customerGuid[i] == null)
				continue;
			
			double PreviousDebit = getPreviousDebit(customerGuid[i]);
			double PreviousCredit = getPreviousCredit(customerGuid[i]);
			double PeriodAddDebit = getPeriodDebit(customerGuid[i]);
			double PeriodAddCredit = getPeriodCredit(customerGuid[i]);

			double Previous = PreviousDebit - PreviousCredit;
			double Period = PeriodAddDebit - PeriodAddCredit;

			// Period credits first pay off a previous debit balance. Example: previous debit 100,
			// credit 20 gives Previous 80. A period credit of 50 is below 80, so PreviousCredit
			// becomes 70 and PeriodAddCredit 0, leaving 30. A period credit of 120 instead gives
			// PreviousCredit 100 and PeriodAddCredit 40.
			if((Previous > 0) && (PeriodAddCredit > 0))
			{
				if(Previous <= PeriodAddCredit)
				{
					//move previous to current total
					PreviousCredit = PreviousCredit + Previous;
					
					//current total still remaining
					PeriodAddCredit = PeriodAddCredit - Previous;
				}
				else
				{
					//move current to previous total
					PreviousCredit = PreviousCredit + PeriodAddCredit;
					
					//current total zerize
					PeriodAddCredit = 0.0;
				}
			}
			else
			{
				// Mirror case: a previous credit balance is paid off by period debits in the same
				// way.
				double PreviousCr = PreviousCredit - PreviousDebit;
				if((PreviousCr > 0) && (PeriodAddDebit > 0))
				{
					if(PreviousCr <= PeriodAddDebit)
					{
						//move previous to current total
						PreviousDebit = PreviousDebit + PreviousCr;
						
						//current total still remaining
						PeriodAddDebit = PeriodAddDebit - PreviousCr;
					}
					else
					{
						//move current to previous total
						PreviousDebit = PreviousDebit + PeriodAddDebit;
						
						//current total zerize
						PeriodAddDebit = 0.0;
					}
				}					
			}

			// Remaining balances after settlement, split into debit and credit
			double RemPrvDebit = PreviousDebit - PreviousCredit;
			double RemPrvCredit = 0.0;
			if (RemPrvDebit < 0) {
				RemPrvCredit = RemPrvDebit * (-1);
				RemPrvDebit = 0.0;
			}

			double RemPerDebit = PeriodAddDebit - PeriodAddCredit;
			double RemPerCredit = 0.0;
			if (RemPerDebit < 0) {
				RemPerCredit = RemPerDebit * (-1);
				RemPerDebit = 0.0;
			}
			
			// After settlement these are the signed nets (debit positive, credit negative) shown
			// in columns 1 and 2.
			GrandRemPrvDebit = RemPrvDebit - RemPrvCredit;
			GrandRemPerDebit = RemPerDebit - RemPerCredit;

			// The debit/credit columns are rebuilt from the unsettled nets Previous and Period, so
			// columns 4–7 show each side's raw net, not the settled amounts.
			if (Previous < 0) {
				// Cr
				PreviousDebit = 0;
				PreviousCredit = Previous * (-1);
			} else {
				// Dr
				PreviousDebit = Previous;
				PreviousCredit = 0;
			}

			if (Period < 0) {
				// Cr
				PeriodAddDebit = 0;
				PeriodAddCredit = Period * (-1);
			} else {
				// Dr
				PeriodAddDebit = Period;
				PeriodAddCredit = 0;
			}
			
			// Uses an exact comparison with zero, unlike the isZero test in the first loop.
			if (Previous != 0 || Period != 0 || showEmptyAccounts) {

				count++;
				
				data.columns[13][count] = customerGuid[i];
				data.columns[14][count] = customerName[i];
				data.columns[0][count] = prevRelOrder[i];
				
				data.columns[10][count] = customerCity[i];
				data.columns[11][count] = customerAddress[i];
				data.columns[12][count] = customerPhone[i];
				

				data.columns[4][count] = SqlFormat.formatAmount(PreviousDebit, false);
				data.columns[5][count] = SqlFormat.formatAmount(PreviousCredit, false);
				data.columns[6][count] = SqlFormat.formatAmount(PeriodAddDebit, false);
				data.columns[7][count] = SqlFormat.formatAmount(PeriodAddCredit, false);
				// Columns 8 and 9 add the formatted strings of columns 4–7 after parsing them
				// back, so they sum the values as displayed.
				data.columns[8][count] = SqlFormat.formatAmount(ArbConvert.StrToDouble(data.columns[4][count]) + ArbConvert.StrToDouble(data.columns[6][count]), false);
				data.columns[9][count] = SqlFormat.formatAmount(ArbConvert.StrToDouble(data.columns[5][count]) + ArbConvert.StrToDouble(data.columns[7][count]), false);
				data.columns[1][count] = SqlFormat.formatAmount(GrandRemPrvDebit, false);
				data.columns[2][count] = SqlFormat.formatAmount(GrandRemPerDebit, false);
				// Column 3 is the combined net of previous and period.
				data.columns[3][count] = SqlFormat.formatAmount(PreviousDebit - PreviousCredit + PeriodAddDebit - PeriodAddCredit, false);
				
				// Totals likewise add the formatted column values after parsing them back, not the
				// raw doubles.
				arrears += ArbConvert.StrToDouble(data.columns[1][count]);
				financialdebit += ArbConvert.StrToDouble(data.columns[2][count]);
				balance += ArbConvert.StrToDouble(data.columns[3][count]);
				
				// data.rows was rebuilt by setRowCount, so count indexes the filtered rows.
				data.rows[count].guid = customerGuid[i];
				data.rows[count].name = customerName[i];
			
			}	
		} // end of loop
		
		setTotal(0, getLang(R.string.financial_arrears) + ": " + SqlFormat.formatAmount(arrears, true));
		setTotal(1, getLang(R.string.financial_debit) + ": " + SqlFormat.formatAmount(financialdebit, true));
		setTotal(2, getLang(R.string.current_balance) + ": " + SqlFormat.formatAmount(balance, true));
		
	}

	/**
	 * Linear scan comparing upper-cased GUIDs; the first match wins, and no array or no match
	 * gives 0. A null guid argument throws.
	 */
	public final double getPreviousDebit(String guid)
	{
		if(previousRows == null)
			return 0.0;
		guid = guid.toUpperCase();
		for(int st=0; st<previousRows.length; ++st)
		{
			if(previousRows[st].guid.toUpperCase().equals(guid))
				return previousRows[st].debit;
		}
		return 0.0;
	}
	
	/**
	 * Same lookup as getPreviousDebit, returning the credit side.
	 */
	public final double getPreviousCredit(String guid)
	{
		if(previousRows == null)
			return 0.0;
		guid = guid.toUpperCase();
		for(int st=0; st<previousRows.length; ++st)
		{
			if(previousRows[st].guid.toUpperCase().equals(guid))
				return previousRows[st].credit;
		}
		return 0.0;
	}
	
	/**
	 * Same lookup against periodRows, returning the debit side.
	 */
	public final double getPeriodDebit(String guid)
	{
		if(periodRows == null)
			return 0.0;
		guid = guid.toUpperCase();
		for(int st=0; st<periodRows.length; ++st)
		{
			if(periodRows[st].guid.toUpperCase().equals(guid))
				return periodRows[st].debit;
		}
		return 0.0;
	}
	
	/**
	 * Same lookup against periodRows, returning the credit side.
	 */
	public final double getPeriodCredit(String guid)
	{
		if(periodRows == null)
			return 0.0;
		guid = guid.toUpperCase();
		for(int st=0; st<periodRows.length; ++st)
		{
			if(periodRows[st].guid.toUpperCase().equals(guid))
				return periodRows[st].credit;
		}
		return 0.0;
	}
	
	/**
	 * Server-computed path: normalizes amount columns 1–9, sums columns 1–3 into the totals,
	 * copies GUID and name onto each row, and colors each row by the sign of column 4 minus column
	 * 5.
	 */
	public final void colorRows(ReportData data) {
		
		double arrears = 0.0;
		double financialdebit = 0.0;
		double balance = 0.0;
		
		int red = AppContext.getDefaultColor();

		for (int i = 0; i < data.columns[0].length; i++) {

			// Format Columns

			data.columns[1][i] = SqlFormat.normalizeNumber(data.columns[1][i]);
			data.columns[2][i] = SqlFormat.normalizeNumber(data.columns[2][i]);
			data.columns[3][i] = SqlFormat.normalizeNumber(data.columns[3][i]);
			data.columns[4][i] = SqlFormat.normalizeNumber(data.columns[4][i]);
			data.columns[5][i] = SqlFormat.normalizeNumber(data.columns[5][i]);
			data.columns[6][i] = SqlFormat.normalizeNumber(data.columns[6][i]);
			data.columns[7][i] = SqlFormat.normalizeNumber(data.columns[7][i]);
			data.columns[8][i] = SqlFormat.normalizeNumber(data.columns[8][i]);
			data.columns[9][i] = SqlFormat.normalizeNumber(data.columns[9][i]);

			// Calculate Total
			arrears += ArbConvert.StrToDouble(data.columns[1][i]);
			financialdebit += ArbConvert.StrToDouble(data.columns[2][i]);
			balance += ArbConvert.StrToDouble(data.columns[3][i]);
									
			data.rows[i].guid = data.columns[13][i];
			data.rows[i].name = data.columns[14][i];

			// Every row starts white, so a zero net keeps the white background and its existing
			// text color.
			data.colors[i] = Color.WHITE;

			double value = ArbConvert.StrToDouble(data.columns[4][i])
					- ArbConvert.StrToDouble(data.columns[5][i]);
			
			if (value < 0) {
				// credit balance
				data.textColors[i] = red;
				data.colors[i] = 0xFF008001;
			} else if (value > 0) {
				// debit balance
				data.textColors[i] = -2;
				data.colors[i] = Color.RED;
			}
		}
		
		// Same three labelled totals as the local path, built from columns 1, 2 and 3.
		setTotal(0, getLang(R.string.financial_arrears) + ": " + SqlFormat.formatAmount(arrears, true));
		setTotal(1, getLang(R.string.financial_debit) + ": " + SqlFormat.formatAmount(financialdebit, true));
		setTotal(2, getLang(R.string.current_balance) + ": " + SqlFormat.formatAmount(balance, true));
		
	}

}
