/*
 * Builds the rows of a customer account statement report in a ReportData table. onAdapterChanged
 * picks one of two paths: fillSummary formats a table that already holds its rows and sets the
 * footer totals, while loadStatement rebuilds the table. It groups source rows by customer and
 * inserts header, previous-balance, payment, entry, bond, total and balance rows, then adds
 * sections for listed accounts that no customer group reached. The builders share the cells and
 * rowInfo grids, the parallel per-row arrays, the running debitSum and creditSum, and the
 * visited-account list. loadBonds and loadEntries therefore take the last written row index and
 * return the new one.
 */
package acc.app.accapp;

import a.SqlFormat;

import android.graphics.Color;
import android.os.Bundle;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;

public class CustomerAccountStatementPreview extends ReportPreview {
	
	/**
	 * Read from the intent extras in loadStatement and placed in every query's date condition;
	 * previousBalance uses dateFrom2 as a strict upper bound, so rows on that date fall in the
	 * period, not in the opening balance.
	 */
	public String dateFrom2 = "";
	public String dateTo2 = "";
	/**
	 * Any value other than the all-zero GUID string adds a user or cost condition to the queries
	 * in previousBalance, loadEntries and loadBonds.
	 */
	public String userGuid = "";
	public String costGuid = "";
	/**
	 * When true, loadStatement adds one item row under each source row and fills the quantity
	 * footer; when false, columns 4 and 21 are copied onto the entry row instead.
	 */
	public boolean isDetails = true;
	/**
	 * When true, loadStatement sorts the built rows with sortRows before copying them into the
	 * table.
	 */
	public boolean isOrderData = false;
	/**
	 * Inserted as it stands inside an IN (...) list by loadBonds; an empty string adds no pattern
	 * condition.
	 */
	public String patternsWhere = "";
	
	/**
	 * Filled by loadAccountGuids from the AccountGUID column; left unchanged when the query
	 * returns no rows or fails, so it can stay null.
	 */
	public String[] accountGuids;
	/**
	 * Index of the last used slot in visitedAccountGuids, -1 meaning none; each loadEntries call
	 * appends the account it loaded, and loadStatement skips those accounts when it adds extra
	 * account sections.
	 */
	public int visitedCount = 0;
	public String[] visitedAccountGuids;

	/**
	 * Running sums for the section being built; the entry, previous-balance and bill-value rows
	 * and loadEntries/loadBonds all add to them, and they are reset to zero after each balance
	 * row.
	 */
	public double debitSum = 0;
	public double creditSum = 0;

	/**
	 * Column-major working grid, cells[column][row], with one column per table column and room for
	 * 100000 rows; copied back into the table once all rows are built.
	 */
	public String[][] cells; 
	/**
	 * Row type values written here are "0" for header, "1" for previous balance, "10" for detail
	 * rows and "100" for total and balance rows.
	 */
	public String[][] rowInfo; // 0: row number, 1: date, 2: customer GUID, 3: row type
	
	/**
	 * Per-row arrays indexed like the rows of cells; sortRows must swap every one of them with the
	 * row so colours and GUIDs stay with their row.
	 */
	public int[] rowColors;
	public String[] rowGuids;
	private int[] rowBackColors;
	private String[] sourceGuids;
	private String[] rowAccountGuids;
	private String[] rowCustomerGuids;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

//	----------------------------------------------------------------------------
	@Override public final void onAdapterChanged(ReportData ud) {
		try{
			// Any exception from either path, including a row index past the 100000-row buffers,
			// is caught here and logged as Acc037.
			if (useMssql)
				fillSummary(ud);
			else loadStatement(ud);
		} catch (Exception exc) {
			ArbGlobal.addError("Acc037", exc);
		}
	}
//	----------------------------------------------------------------------------
	public final void fillSummary(ReportData ud){
		isDetails = getIntent().getExtras().getBoolean("isDetails");
		String currentBalanceText = getIntent().getExtras().getString("currentBalanceText");
		
		ud.prepareColumns(33, 34);
		
		// Counts only rows whose column 9 equals the current balance text; the footer needs more
		// than one such row before it shows the debit and credit totals.
		double rowsCount = 0;
		double debit = 0;
		double credit = 0;

		double qtyTotal_T = 0;
		double giftTotal_T = 0;

		for (int j = 0; j < ud.table[0].length; j++) {
			
			// This check must run before column 9 is replaced with its localised text below, or no
			// row would match.
			if (ud.table[9][j].equals(currentBalanceText)){
				debit += ArbConvert.StrToDouble(ud.table[7][j]);
				credit += ArbConvert.StrToDouble(ud.table[8][j]);
				rowsCount += 1;
			}
			
			ud.table[9][j] = getLang(ud.table[9][j]);
			
			ud.table[12][j] = SqlFormat.formatMoneyText(ud.table[12][j]);
			ud.table[13][j] = SqlFormat.formatMoneyText(ud.table[13][j]);
			
			
			ud.table[14][j] = SqlFormat.formatAmount(ud.table[14][j]);
			ud.table[15][j] = SqlFormat.formatAmount(ud.table[15][j]);
			ud.table[7][j] = SqlFormat.formatMoneyText(ud.table[7][j]);
			ud.table[8][j] = SqlFormat.formatAmount(ud.table[8][j]);

			// The quantity total is summed from column 12 and the gift total from column 13,
			// reading back the text formatted just above.
			qtyTotal_T += ArbConvert.strToFloat(ud.table[12][j]);
			giftTotal_T += ArbConvert.strToFloat(ud.table[13][j]);
			

			// Copies GUIDs from the table's trailing columns into the row objects: 24 source, 23
			// note, 32 row, 22 account, 25 customer.
			ud.rowObjects[j].sourceGuid = ud.table[24][j];
			ud.rowObjects[j].note = ud.table[23][j];
			ud.rowObjects[j].rowGuid = ud.table[32][j];
			
			ud.rowObjects[j].accountGuid = ud.table[22][j];
			ud.rowObjects[j].customerGuid = ud.table[25][j];
			
		}

		// With two matching rows of 300 debit and 100 credit, slots 0 and 1 show 300 and 100 and
		// slot 3 shows the balance 200.
		if (rowsCount > 1){
			setTotal(0, getLang(R.string.total_debtor) + ": " + SqlFormat.formatMoneySigned(debit, true));
			setTotal(1, getLang(R.string.total_creditor) + ": " + SqlFormat.formatMoneySigned(credit, true));
		}

		double balance = debit - credit;
		// The balance slot is left unset when debit and credit cancel exactly.
		if (balance != 0)
			setTotal(3, getLang(R.string.balance) + ": " + SqlFormat.formatMoneySigned(balance, true));

		if (isDetails)
			setTotal(4, getLang(R.string.qty) + ": " + SqlFormat.formatQuantity(qtyTotal_T, true));

		if (isDetails && giftTotal_T != 0)
			setTotal(5, getLang(R.string.gift) + ": " + SqlFormat.formatQuantity(giftTotal_T, true));

	}
	//	----------------------------------------------------------------------------
	public final void loadStatement(ReportData ud) throws Exception {
		
		// Resets the visited list before any loadEntries call; its 1000 slots cap how many
		// accounts one statement can load before loadEntries fails.
		visitedCount = -1;
		visitedAccountGuids = new String[1000];
		
		// Must run before the main loop ends, because the extra account sections below walk
		// accountGuids.
		loadAccountGuids();
		
		dateFrom2 = getIntent().getExtras().getString("dateFrom");
		dateTo2 = getIntent().getExtras().getString("dateTo");
		userGuid = getIntent().getExtras().getString("UserGUID");
		costGuid = getIntent().getExtras().getString("costGUID");
		isDetails = getIntent().getExtras().getBoolean("isDetails");
		isOrderData = getIntent().getExtras().getBoolean("isOrderData");
		
		
		
		// Not used while building rows; it is copied into every row object at the end.
		String reconciliationGUID = getIntent().getExtras().getString("ReconciliationGUID");
		
		patternsWhere = getIntent().getExtras().getString("patternsWhere");
		
		boolean isShowCustomerName = getIntent().getExtras().getBoolean("isShowCustomerName");

		// Fixed buffers of 100000 rows; once more rows are built, the index runs past them and the
		// exception ends the load through onAdapterChanged.
		cells = new String[ud.table.length][100000]; 
		rowInfo = new String[4][100000];
		
		rowColors = new int[100000];
		rowBackColors = new int[100000];
		sourceGuids = new String[100000];
		// Local, and not swapped by sortRows; it needs no swap because notes are filled from
		// column 23 only after sorting.
		String[] notes = new String[100000];
		rowGuids = new String[100000];
		rowAccountGuids = new String[100000];
		rowCustomerGuids = new String[100000];
		
		

		// Defaults for rows that never set them: white text, a fixed background, and the all-zero
		// GUID string for every id.
		for (int i2 = 0; i2 < rowColors.length; i2++) {
			rowColors[i2] = Color.WHITE;
			rowBackColors[i2] = 0xFFF4F4F4;
			sourceGuids[i2] = "00000000-0000-0000-0000-000000000000";
			notes[i2] = "00000000-0000-0000-0000-000000000000";
			rowGuids[i2] = "00000000-0000-0000-0000-000000000000";
			rowAccountGuids[i2] = "00000000-0000-0000-0000-000000000000";
			rowCustomerGuids[i2] = "00000000-0000-0000-0000-000000000000";
		}
		
		// Every cell starts as an empty string, so the equals("") tests and the sum parsing below
		// never meet null.
		for (int j2 = 0; j2 < cells[1].length; j2++)
			for (int i2 = 0; i2 < cells.length; i2++)
				cells[i2][j2] = "";

		for (int j2 = 0; j2 < rowInfo[1].length; j2++)
			for (int i2 = 0; i2 < rowInfo.length; i2++){
				rowInfo[0][j2] = Integer.toString(j2+1);
				
				
				rowInfo[i2][j2] = "";
			}

		// State carried across source rows: the current customer key, its account and customer
		// GUIDs, the current entry key and date, and the pending debit and credit of that entry's
		// bill-value row.
		String customerKey = "";
		String customerGUID = "";
		
		String accountGUID = "";

		String entryKey = "";
		String date = "";
		
		String debit = "";
		String credit = "";

		// Index of the last written row, -1 when none; every append increments it first and then
		// writes at the new index.
		int i2 = -1;
		
		// debit and credit columns
		int debitColumn = 7;
		int creditColumn = 8;
		
		// Totals over all sections, feeding the footer; rowsCount_T counts the sections closed.
		double debitSum_T = 0;
		double creditSum_T = 0;
		double rowsCount_T = 0;
		

		// Expects source rows grouped by customer key in column 5 and, within a customer, by
		// entry; a key change closes the previous group, so rows of one customer that are not
		// contiguous produce separate sections.
		for (int j = 0; j < ud.table[1].length; j++) {

			if (!customerKey.equals(ud.table[5][j])) {
				ArbGlobal.addMes("Cus: 00");
				

                // Before a customer is closed, the pending bill-value row of its last entry is
                // written so it lands in that customer's section and sums.
                if (!entryKey.equals("")){
                    if (!credit.equals("") || !debit.equals("")) {
                        i2++;
                        rowInfo[3][i2] = "10";
                        rowInfo[2][i2] = customerGUID;
                        rowInfo[1][i2] = date;

                        cells[debitColumn][i2] = debit;
                        cells[creditColumn][i2] = credit;

                        debitSum += ArbConvert.StrToDouble(cells[debitColumn][i2]);
                        creditSum += ArbConvert.StrToDouble(cells[creditColumn][i2]);
                        
                        cells[9][i2] = getLang(R.string.bill_value);

                        // Text colour follows the side: a non-zero credit gives red, otherwise a
                        // non-zero debit gives the other colour; with credit "150" and debit "0"
                        // the row is red.
                        if (!credit.equals("0") && !credit.equals(""))
                            rowColors[i2] = Color.RED;
                        else if (!debit.equals("0") && !debit.equals(""))
                            rowColors[i2] = 0xFF008000;

                        entryKey = "";
                        credit = "";
                        debit = "";
                        date = "";
                    } 
                }
				
				
				ArbGlobal.addMes("Cus: 01");

				// Skipped on the first source row, when customerKey is still empty; otherwise the
				// previous customer's bonds and entries follow its bill rows, then its total and
				// balance rows.
				if (!customerKey.equals("")) {
					ArbGlobal.addMes("Cus: 25");
					i2 = loadBonds(i2, accountGUID, customerGUID);
					i2 = loadEntries(i2, accountGUID, customerGUID);

					// Total
					i2++;

					rowInfo[3][i2] = "100";
					rowInfo[2][i2] = customerGUID;
					rowInfo[1][i2] = "";

					cells[9][i2] = getLang(R.string.total);
					cells[debitColumn][i2] = Double.toString(debitSum);
					cells[creditColumn][i2] = Double.toString(creditSum);
					
					// The section's sums go into the grand totals before the reset below.
					debitSum_T += debitSum;
					creditSum_T += creditSum;
					rowsCount_T += 1;

					rowColors[i2] = 0xFFA80000;
					rowBackColors[i2] = 0xFFE7E5E5;

					// Balance
					i2++;

					rowInfo[3][i2] = "100";
					rowInfo[2][i2] = customerGUID;
					rowInfo[1][i2] = "";

					cells[9][i2] = getLang(R.string.current_balance);

					// With debitSum 500 and creditSum 200 the balance row holds "300.0" in the
					// debit column and leaves credit empty; equal sums put "0.0" in the credit
					// column.
					if (debitSum > creditSum) {
						cells[debitColumn][i2] = Double.toString(debitSum - creditSum);
						cells[creditColumn][i2] = "";
					} else {
						cells[debitColumn][i2] = "";
						cells[creditColumn][i2] = Double.toString(creditSum - debitSum);
					}

					rowColors[i2] = 0xFFA80000;
					rowBackColors[i2] = 0xFFE7E5E5;

					debitSum = 0;
					creditSum = 0;
				}


				ArbGlobal.addMes("Cus: 02");

				// Starts the new group from the current row: key from column 5, account from
				// column 22, customer from column 25.
				customerKey = ud.table[5][j];
				accountGUID = ud.table[22][j];
				customerGUID = ud.table[25][j];
				
				// The header row carries the account and customer GUIDs in its row objects, and
				// its name sits in column 0.
				if (isShowCustomerName){
					i2++;

					rowInfo[3][i2] = "0";
					rowInfo[2][i2] = customerGUID;
					rowInfo[1][i2] = "";
					cells[0][i2] = customerKey;
					rowAccountGuids[i2] = accountGUID;
					rowCustomerGuids[i2] = customerGUID;
					
					rowColors[i2] = 0xFFFEFFFF;
					rowBackColors[i2] = 0xFF5EDF7D;
					rowColors[i2] = 0xFF2B36E3;
					rowBackColors[i2] = 0xFFC5F4C5;
					
				}

				ArbGlobal.addMes("Cus: 03");

				// Passing the all-zero account makes previousBalance match every account linked to
				// this customer.
				double previousBalance = previousBalance(customerGUID, "00000000-0000-0000-0000-000000000000");

				// A previous balance of 600 goes to the debit column; -250 goes to the credit
				// column as 250. The formatted text is parsed back into the sums below.
				if (previousBalance != 0) {
					i2++;

					rowInfo[3][i2] = "1";
					rowInfo[2][i2] = customerGUID;
					rowInfo[1][i2] = "";

					cells[9][i2] = getLang(R.string.previous_balance);

					if (previousBalance > 0)
						cells[debitColumn][i2] = SqlFormat.formatMoney(previousBalance);
					else
						cells[creditColumn][i2] = SqlFormat.formatMoney(previousBalance * -1);

					debitSum += ArbConvert.StrToDouble(cells[debitColumn][i2]);
					creditSum += ArbConvert.StrToDouble(cells[creditColumn][i2]);

					rowColors[i2] = Color.BLUE;
				}

			}
			
			// An entry is identified by columns 0, 2 and 1 joined as text; each new combination
			// starts a new entry row.
			if (!entryKey.equals(
					ud.table[0][j] + 
					ud.table[2][j] + 
					ud.table[1][j]
					)) {
				
				// Flushes the pending bill-value row of the entry just finished before the new
				// entry replaces the pending values.
				if (!entryKey.equals("")){
					if (!credit.equals("") || !debit.equals("")) {
						i2++;
						rowInfo[3][i2] = "10";
						rowInfo[2][i2] = customerGUID;
						rowInfo[1][i2] = date;

						cells[debitColumn][i2] = debit;
						cells[creditColumn][i2] = credit;

						debitSum += ArbConvert.StrToDouble(cells[debitColumn][i2]);
						creditSum += ArbConvert.StrToDouble(cells[creditColumn][i2]);
						
						cells[9][i2] = getLang(R.string.bill_value);

						if (!credit.equals("0") && !credit.equals(""))
							rowColors[i2] = Color.RED;
						else if (!debit.equals("0") && !debit.equals(""))
							rowColors[i2] = 0xFF008000;
						
					} 
				}


				entryKey = ud.table[0][j] + 
						ud.table[2][j] + 
						ud.table[1][j]
						;
				date = ud.table[0][j];
				
				
				// The entry row copies columns 0, 1, 2, 7 and 8 from the source row and adds
				// columns 7 and 8 to the running sums.
				i2++;
				rowInfo[3][i2] = "10";
				rowInfo[2][i2] = customerGUID;
				rowInfo[1][i2] = date;
				
				for (int j2 = 0; j2 < cells.length; j2++) {
					if (
						(1 == j2) || 
						(2 == j2) || 
						(0 == j2) || 
						(7 == j2) ||
						(8 == j2)
						) {
						cells[j2][i2] = ud.table[j2][j];
						
						if (debitColumn == j2)
							debitSum += ArbConvert.StrToDouble(cells[debitColumn][i2]);
						if (creditColumn == j2)
							creditSum += ArbConvert.StrToDouble(cells[creditColumn][i2]);
						
					}
					
				}
				

				// Payment details are parsed from columns 17 and 26 to 30, and column 3 gives the
				// income flag, read as true when it cannot be parsed.
				int payType = ArbConvert.StrToInt(ud.table[17][j]);
				double discount = ArbConvert.StrToDouble(ud.table[26][j]);
				double extra = ArbConvert.StrToDouble(ud.table[27][j]);
				double tax = ArbConvert.StrToDouble(ud.table[28][j]);
				double cashPayment = ArbConvert.StrToDouble(ud.table[29][j]);
				double bankPayment = ArbConvert.StrToDouble(ud.table[30][j]);
				boolean isIncome = ArbConvert.StrToBool(ud.table[3][j], true);

				// Pay type 1 clears the pending values, so no bill-value row follows such an
				// entry; pay types 2 to 5 get their own labels and any other value is labelled
				// cash.
				if (payType == 1) {
					cells[9][i2] = getLang(R.string.futures);

					if (!isDetails)
						cells[21][i2] = ud.table[21][j];
					
					
					credit = "";
					debit = "";
				} else {

					if (payType == 5)
						cells[9][i2] = getLang(R.string.paypal);
					else if (payType == 4)
						cells[9][i2] = getLang(R.string.gift_card);
					else if (payType == 3)
						cells[9][i2] = getLang(R.string.credit_card);
					else if (payType == 2)
						cells[9][i2] = getLang(R.string.bank);
					else
						cells[9][i2] = getLang(R.string.cash);

					// The pending credit is taken from column 7 and the pending debit from column
					// 8, and the bill-value row later writes them as they stand.
					credit = ud.table[7][j];
					debit = ud.table[8][j];
					
					if (!isDetails)
						cells[21][i2] = ud.table[21][j];
				}
				
				
				cells[19][i2] = ud.table[19][j];
				
				if (!isDetails)
					cells[4][i2] = ud.table[4][j];
				
				if (isIncome)
					rowColors[i2] = 0xFF008000;
				else
					rowColors[i2] = Color.RED;
				


				// Each non-zero adjustment adds its own row, with the amount shown in column 16
				// rather than the debit or credit columns.
				if (discount != 0) {
					i2++;

					rowInfo[3][i2] = "10";
					rowInfo[2][i2] = customerGUID;
					rowInfo[1][i2] = date;

					cells[16][i2] = SqlFormat.formatMoney(discount);
					cells[9][i2] = getLang(R.string.discount1);
					
					debitSum += ArbConvert.StrToDouble(cells[debitColumn][i2]);
					creditSum += ArbConvert.StrToDouble(cells[creditColumn][i2]);

					rowColors[i2] = 0xFFA00057;
				}

				if (extra != 0) {
					i2++;

					rowInfo[3][i2] = "10";
					rowInfo[2][i2] = customerGUID;
					rowInfo[1][i2] = date;

					cells[16][i2] = SqlFormat.formatMoney(extra);
					cells[9][i2] = getLang(R.string.acc_extra);

					debitSum += ArbConvert.StrToDouble(cells[debitColumn][i2]);
					creditSum += ArbConvert.StrToDouble(cells[creditColumn][i2]);
					
					rowColors[i2] = 0xFFA00057;
				}

				if (tax != 0) {
					i2++;

					rowInfo[3][i2] = "10";
					rowInfo[2][i2] = customerGUID;
					rowInfo[1][i2] = date;

					cells[16][i2] = SqlFormat.formatMoney(tax);
					cells[9][i2] = getLang(R.string.tax);

					debitSum += ArbConvert.StrToDouble(cells[debitColumn][i2]);
					creditSum += ArbConvert.StrToDouble(cells[creditColumn][i2]);
					
					rowColors[i2] = 0xFFA00057;
				}

				if (cashPayment != 0) {
					i2++;

					rowInfo[3][i2] = "10";
					rowInfo[2][i2] = customerGUID;
					rowInfo[1][i2] = date;

					cells[16][i2] = SqlFormat.formatMoney(cashPayment);
					cells[9][i2] = getLang(R.string.cash_payment);

					debitSum += ArbConvert.StrToDouble(cells[debitColumn][i2]);
					creditSum += ArbConvert.StrToDouble(cells[creditColumn][i2]);
					
					rowColors[i2] = 0xFFA00057;
				}

				if (bankPayment != 0) {
					i2++;

					rowInfo[3][i2] = "10";
					rowInfo[2][i2] = customerGUID;
					rowInfo[1][i2] = date;

					cells[16][i2] = SqlFormat.formatMoney(bankPayment);
					cells[9][i2] = getLang(R.string.bank_payment);

					debitSum += ArbConvert.StrToDouble(cells[debitColumn][i2]);
					creditSum += ArbConvert.StrToDouble(cells[creditColumn][i2]);
					
					rowColors[i2] = 0xFFA00057;
				}

			}



			// In detail mode every source row, not only the first row of an entry, adds an item
			// row below the entry's rows.
			if (isDetails) {

				i2++;

				rowInfo[3][i2] = "10";
				rowInfo[2][i2] = customerGUID;
				rowInfo[1][i2] = date;

				for (int j2 = 0; j2 < cells.length; j2++){
					if (9 == j2){
	
						if (cells[9][i2].equals("")) {
	
							// The item label is the name from column 11, prefixed with the code
							// from column 10 when codes are shown: code 12 and name Rice give
							// "12-Rice". The source GUID from column 24 goes with it.
							String show = ud.table[11][j];
	
							if (AppSettings.isShowCode)
								show = ud.table[10][j] + "-" + show;
	
						    cells[9][i2] = show;
	
							sourceGuids[i2] = ud.table[24][j];
						}
	
					} else if (
							(2 != j2) && 
							(0 != j2) && 
							(7 != j2) &&
							(8 != j2)
							)
						cells[j2][i2] = ud.table[j2][j];
					
				}
				
				// Column 19 of the item row takes column 31 of the source, overwriting what the
				// copy loop put there.
				cells[19][i2] = ud.table[31][j];
				cells[21][i2] = ud.table[21][j];

			}

		}


		// The last entry has no following key change, so its pending bill-value row is written
		// here.
		if (!entryKey.equals("")){
			if (!credit.equals("") || !debit.equals("")) {
				i2++;
				rowInfo[3][i2] = "10";
				rowInfo[2][i2] = customerGUID;
				rowInfo[1][i2] = date;

				cells[debitColumn][i2] = debit;
				cells[creditColumn][i2] = credit;

				debitSum += ArbConvert.StrToDouble(cells[debitColumn][i2]);
				creditSum += ArbConvert.StrToDouble(cells[creditColumn][i2]);
				
				cells[9][i2] = getLang(R.string.bill_value);

				if (!credit.equals("0") && !credit.equals(""))
					rowColors[i2] = Color.RED;
				else if (!debit.equals("0") && !debit.equals(""))
					rowColors[i2] = 0xFF008000;
				
			} 
		}
		

		// Closes the last customer in the same way as a customer change does inside the loop.
		if (!customerKey.equals("")) {
			ArbGlobal.addMes("Cus: 50");
			i2 = loadBonds(i2, accountGUID, customerGUID);
			i2 = loadEntries(i2, accountGUID, customerGUID);

			// Total
			i2++;

			rowInfo[3][i2] = "100";
			rowInfo[2][i2] = customerGUID;
			rowInfo[1][i2] = "";

			cells[9][i2] = getLang(R.string.total);
			cells[debitColumn][i2] = Double.toString(debitSum);
			cells[creditColumn][i2] = Double.toString(creditSum);
			
			debitSum_T += debitSum;
			creditSum_T += creditSum;
			rowsCount_T += 1;

			rowColors[i2] = 0xFFA80000;
			rowBackColors[i2] = 0xFFE7E5E5;

			// Balance
			i2++;

			rowInfo[3][i2] = "100";
			rowInfo[2][i2] = customerGUID;
			rowInfo[1][i2] = "";

			cells[9][i2] = getLang(R.string.current_balance);

			if (debitSum > creditSum) {
				cells[debitColumn][i2] = Double.toString(debitSum - creditSum);
				cells[creditColumn][i2] = "";
			} else {
				cells[debitColumn][i2] = "";
				cells[creditColumn][i2] = Double.toString(creditSum - debitSum);
			}

			rowColors[i2] = 0xFFA80000;
			rowBackColors[i2] = 0xFFE7E5E5;

			debitSum = 0;
			creditSum = 0;
		}
		
		// Adds a section for each account from loadAccountGuids that no loadEntries call has
		// recorded, using a linear search of the visited list.
		if (accountGuids != null)
			for (int x = 0; x < accountGuids.length; x++) {
				String accountGUID_current = accountGuids[x];
				
				ArbGlobal.addMes("accountGUID: " + accountGUID_current);
				
				boolean tourShowed = false;
				
				for (int y = 0; y <= visitedCount; y++)
					if(visitedAccountGuids[y].equals(accountGUID_current))
						tourShowed = true;
				

				if (tourShowed == false){

					// Gives the linked customer's GUID and name when the account has one,
					// otherwise the account's own GUID and name; the same query runs twice, once
					// per column.
					String getCustomerSql =" select Coalesce(Customers.GUID, Accounts.GUID) as GUID, Coalesce(Customers." + AppContext.getNameColumn() + ", Accounts." + AppContext.getNameColumn() + ") as Name from Accounts " +
							" left join Customers on Customers.AccountGUID = Accounts.Guid " +
							" where Accounts.Guid = '" + accountGUID_current + "' ";

					customerGUID = AppContext.getDatabase().getValueSQL(getCustomerSql, "GUID", "00000000-0000-0000-0000-000000000000");

					i2++;

					rowInfo[3][i2] = "0";
					rowInfo[2][i2] = customerGUID;
					rowInfo[1][i2] = "";
					cells[0][i2] = AppContext.getDatabase().getValueSQL(getCustomerSql, "Name", "");
					
					ArbGlobal.addMes(cells[0][i2]);
					
					rowAccountGuids[i2] = accountGUID_current;

					rowColors[i2] = 0xFFFEFFFF;
					rowBackColors[i2] = 0xFF5EDF7D;
					rowColors[i2] = 0xFF2B36E3;
					rowBackColors[i2] = 0xFFC5F4C5;
					

					// Balance
					ArbGlobal.addMes("Cus: 55");
					
					// Passing the all-zero customer makes previousBalance filter on this account
					// alone.
					double previousBalance = previousBalance("00000000-0000-0000-0000-000000000000", accountGUID_current);

					// rowIndex tracks the last row of this section, starting at the header; the
					// previous-balance row, entries and bonds follow it.
					int rowIndex = i2;
					if (previousBalance != 0) {
						rowIndex = i2 + 1;

						rowInfo[3][rowIndex] = "1";
						rowInfo[2][rowIndex] = customerGUID;
						rowInfo[1][rowIndex] = "";

						cells[9][rowIndex] = getLang(R.string.previous_balance);

						if (previousBalance > 0)
							cells[debitColumn][rowIndex] = SqlFormat.formatMoney(previousBalance);
						else
							cells[creditColumn][rowIndex] = SqlFormat.formatMoney(previousBalance * -1);

						debitSum += ArbConvert.StrToDouble(cells[debitColumn][rowIndex]);
						creditSum += ArbConvert.StrToDouble(cells[creditColumn][rowIndex]);

						rowColors[rowIndex] = Color.BLUE;
					}
					
					
					rowIndex = loadEntries(rowIndex, accountGUID_current, customerGUID);
					rowIndex = loadBonds(rowIndex, accountGUID_current, customerGUID);
					

					// recount the sums over all rows after the account header
					debitSum = 0;
					creditSum = 0;
					
					// With the header at row 40, a previous balance at 41 and three entries at 42
					// to 44, rowIndex is 44 and this loop sums rows 41 to 44; i2 ends at 45, so it
					// is set back to 44.
					while (++i2 <= rowIndex) {
						debitSum += ArbConvert.StrToDouble(cells[debitColumn][i2]);
						creditSum += ArbConvert.StrToDouble(cells[creditColumn][i2]);
					}
					i2 = rowIndex;
					

					// Total
					i2++;

					rowInfo[3][i2] = "100";
					rowInfo[2][i2] = customerGUID;
					rowInfo[1][i2] = "";

					cells[9][i2] = getLang(R.string.total);
					cells[debitColumn][i2] = Double.toString(debitSum);
					cells[creditColumn][i2] = Double.toString(creditSum);
					
					debitSum_T += debitSum;
					creditSum_T += creditSum;
					rowsCount_T += 1;

					rowColors[i2] = 0xFFA80000;
					rowBackColors[i2] = 0xFFE7E5E5;

					// Balance
					i2++;

					rowInfo[3][i2] = "100";
					rowInfo[2][i2] = customerGUID;
					rowInfo[1][i2] = "";

					cells[9][i2] = getLang(R.string.current_balance);

					if (debitSum > creditSum) {
						cells[debitColumn][i2] = Double.toString(debitSum - creditSum);
						cells[creditColumn][i2] = "";
					} else {
						cells[debitColumn][i2] = "";
						cells[creditColumn][i2] = Double.toString(creditSum - debitSum);
					}

					rowColors[i2] = 0xFFA80000;
					rowBackColors[i2] = 0xFFE7E5E5;

					debitSum = 0;
					creditSum = 0;
				}
			}
		
			
		
		// Bubble-sort passes only swap on a strictly greater key, so the order of equal keys is
		// kept and the last key wins: rows end ordered by customer GUID, then row type, then date.
		// Row types compare as text: "0" < "1" < "10" < "100".
		if (isOrderData){
			sortRows(1, i2 + 1);
			sortRows(3, i2 + 1);
			sortRows(2, i2 + 1);
		}
		
		
		// Shrinks the table to the i2 + 1 rows built; i2 is then reused as the column index, so
		// the row count below comes from the table itself.
		ud.table = new String[cells.length][i2 + 1];
		
		for (int j = 0; j < ud.table[1].length; j++) {
			for (i2 = 0; i2 < ud.table.length; i2++) 
				ud.table[i2][j] = cells[i2][j];
		}
		
		
		double qtyTotal_T = 0;
		
		for (int j = 0; j < ud.table[1].length; j++) {
			
			if (
					(ArbConvert.StrToDouble(ud.table[14][j]) != 0) 
					) {
				// Column 16 becomes quantity times price, plus column 15 when positive: quantity
				// 3, price 2.5 and 1 in column 15 give 8.5.
				double qty = ArbConvert.StrToDouble(ud.table[14][j]);
				double price = ArbConvert.StrToDouble(ud.table[12][j]);
				
				double money = price * qty;
				
				if (ArbConvert.StrToDouble(ud.table[15][j]) > 0)
					money += ArbConvert.StrToDouble(ud.table[15][j]);
				
				ud.table[16][j] = SqlFormat.formatMoney(money);
			}
			
			
			ud.table[12][j] = SqlFormat.formatMoneyText(ud.table[12][j]);
			
			ud.table[14][j] = SqlFormat.formatAmount(ud.table[14][j]);
			ud.table[15][j] = SqlFormat.formatAmount(ud.table[15][j]);
			ud.table[7][j] = SqlFormat.formatMoneyText(ud.table[7][j]);
			ud.table[8][j] = SqlFormat.formatAmount(ud.table[8][j]);

			// The quantity footer total is summed from column 12, read back after it is formatted
			// above.
			qtyTotal_T += ArbConvert.strToFloat(ud.table[12][j]);
			

		}
		
		for (int j = 0; j < ud.table[1].length; j++) {
			
			// A non-empty column 4 is joined with the number in column 1, as "label: number", and
			// only those rows take their note from column 23.
			if (!ud.table[4][j].equals("")) {
				ud.table[4][j] = ud.table[4][j] + ": " + ud.table[1][j];
				
				if (!ud.table[23][j].equals(""))
					notes[j] = ud.table[23][j];
			}
			
			// A debit or credit cell holding exactly "0" is shown empty.
			for (int x = 7; x <= 8; x ++)
				if (ud.table[x][j].equals("0"))
					ud.table[x][j] = "";

		}
		
		// Moves the per-row arrays and GUIDs into the table's own arrays, cut to the final row
		// count.
		int rowCount = ud.table[1].length;
		ud.rowCount = rowCount;
		ud.rowColors = new int[rowCount];
		ud.rowBackColors = new int[rowCount];
		ud.rowObjects = new ReportData.RowObject[rowCount];
		
		for (int j = 0; j < ud.rowCount; j++) {
			ud.rowColors[j] = rowColors[j];
			ud.rowBackColors[j] = rowBackColors[j];
			
			ud.rowObjects[j] = new ReportData.RowObject();
			ud.rowObjects[j].sourceGuid = sourceGuids[j];
			ud.rowObjects[j].note = notes[j];
			ud.rowObjects[j].rowGuid = rowGuids[j];
			ud.rowObjects[j].accountGuid = rowAccountGuids[j];
			ud.rowObjects[j].customerGuid = rowCustomerGuids[j];
			ud.rowObjects[j].reconciliationGuid = reconciliationGUID;
		}
		
		// Unlike fillSummary, the balance slot is always set here, even when it is zero.
		if (rowsCount_T > 1){
			setTotal(0, getLang(R.string.total_debtor) + ": " + SqlFormat.formatMoneySigned(debitSum_T, true));
			setTotal(1, getLang(R.string.total_creditor) + ": " + SqlFormat.formatMoneySigned(creditSum_T, true));
		}

		double balance_T = debitSum_T - creditSum_T;
		
		setTotal(3, getLang(R.string.balance) + ": " + SqlFormat.formatMoneySigned(balance_T, true));
		
		
		if (isDetails)
			setTotal(4, getLang(R.string.qty) + ": " + SqlFormat.formatQuantity(qtyTotal_T, true));

	}
//	----------------------------------------------------------------------------
	public final void sortRows(int col, int count){
	     // Repeats passes over the first count rows until one pass makes no swap, moving each
	     // row's cells, rowInfo and parallel arrays together; the cost grows with the square of
	     // the row count.
	     boolean flag = true; 
		 
		 while (flag) {
	          flag = false;    
	          // Keys compare as text, so "100" sorts before "9".
	          for (int i = 0; i < count - 1; i++)
	              if (rowInfo[col][i].compareTo(rowInfo[col][i + 1]) > 0) {   
	            	  
	            	  for (int j2 = 0; j2 < cells.length; j2++) {
	            		  String buf = cells[j2][i];        
	            		  cells[j2][i] = cells[j2][i+1];   
	            		  cells[j2][i+1] = buf; 
	            	  }
	            	  
	            	  for (int j2 = 0; j2 < rowInfo.length; j2++) {
	            		  String buf = rowInfo[j2][i];        
	            		  rowInfo[j2][i] = rowInfo[j2][i+1];   
	            		  rowInfo[j2][i+1] = buf; 
	            	  }
	            	  
	            	  // Every per-row array swaps with the row, so colours and GUIDs stay aligned
	            	  // with the moved cells.
	            	  swapRow(rowColors, i);
	            	  swapRow(rowBackColors, i);
	            	  swapRow(rowGuids, i);
	            	  swapRow(sourceGuids, i);
	            	  swapRow(rowAccountGuids, i);
	            	  swapRow(rowCustomerGuids, i);


	                  flag = true;              
	              }
	         }
	}
//	----------------------------------------------------------------------------
	private static void swapRow(int[] values, int i) {
		// Exchanges entries i and i + 1; the caller keeps i + 1 inside the array.
		int buf = values[i];
		values[i] = values[i + 1];
		values[i + 1] = buf;
	}
//	----------------------------------------------------------------------------
	private static void swapRow(String[] values, int i) {
		// Same exchange for per-row GUID arrays.
		String buf = values[i];
		values[i] = values[i + 1];
		values[i + 1] = buf;
	}
//	----------------------------------------------------------------------------
	public final double previousBalance(String customerGUID, String accountGuid) throws Exception {
		
		// Sums debit minus credit of items dated strictly before dateFrom2; a positive result is a
		// debit balance, and Coalesce turns no matching items into 0.
		String sql = "select Coalesce(sum(EntryBondsItems.Debit - EntryBondsItems.Credit), 0) as Balance " +
					 "from EntryBonds " +
					 " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
					 " where EntryBonds.Date < '" + dateFrom2 + "' and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0)) " +
					 " ";

		// Only posted entries outside the recycle bin count, the same condition the row loaders
		// use.
		sql += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";


		// A real account GUID filters on that account; otherwise the condition takes every account
		// linked to the given customer.
		if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
			sql += " and (EntryBondsItems.AccountGUID = '" + accountGuid + "' )";
		else
			sql += " and (EntryBondsItems.AccountGUID in (select AccountGUID from Customers where GUID = '" + customerGUID + "') )";
		
		if (!userGuid.equals("00000000-0000-0000-0000-000000000000"))
			sql += " and EntryBonds.UserGUID = '" + userGuid + "' ";
		
		// The cost filter matches the cost itself and its direct children only, one level down.
		if (!costGuid.equals("00000000-0000-0000-0000-000000000000"))
			sql += " and (EntryBondsItems.CostGUID = '" + costGuid + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGuid + "'))";

		// The default 0 is returned when the query gives no value.
		double balance = AppContext.getDatabase().getDoubleSQL(sql, "Balance", 0);
		
		return balance;
	}
//	----------------------------------------------------------------------------
	public final void loadAccountGuids(){
		// Runs the query held in sql2 and collects its AccountGUID column; failures are logged as
		// Acc016 along with the SQL text, and accountGuids keeps its previous value.
		try {
			ArbDbCursor cursor = null;
			try {
				cursor = AppContext.getDatabase().rawQuery(sql2);

				if (cursor.getCountRow() == 0)
					return;

				// Sized from the row count, so the index below always stays inside the array.
				accountGuids = new String[cursor.getCountRow()];
				int index = -1;

				cursor.moveToFirst();

				while (true) {

					if (cursor.isAfterLast())
						break;

					index++;

					accountGuids[index] = cursor.getStr("AccountGUID");

					cursor.moveToNext();
				}
			}
			finally {
				// The finally block closes the cursor whether the loop finishes, returns early or
				// throws.
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception exc) {
			ArbGlobal.addError("Acc016", exc);
			ArbGlobal.addMes(sql2);
		}
	}
//	----------------------------------------------------------------------------
	public final int loadEntries(int startIndex, String accountGUID, String customerGUID) {
		// Appends the account's plain journal rows after startIndex, adds them to debitSum and
		// creditSum, and returns the index of the last row written, or startIndex when there are
		// none.
		int index = startIndex;
		
		try {
			String sql = "";
			
			// Records the account as visited before the query, so it counts as visited even when
			// the query fails; a call past 1000 slots throws here, is logged as Acc007 and returns
			// startIndex.
			visitedCount = visitedCount + 1;
			visitedAccountGuids[visitedCount] = accountGUID;
			
			sql = " select EntryBonds.GUID, EntryBonds.Number, EntryBonds.Date, EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.Notes" +
						" , Coalesce(Users." + AppContext.getNameColumn() + ", '') as UserName " +
						"from EntryBonds " +
						" inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
						" left join Bills on Bills.EntryGUID = EntryBonds.GUID " +
						" left join Bonds on Bonds.EntryGUID = EntryBonds.GUID " +
						" left join Users on Users.Guid = EntryBonds.UserGUID " +
						" where EntryBonds.Date >= '" + dateFrom2 + "' and EntryBonds.Date <= '" + dateTo2 + "'";

			sql += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";

			if (!userGuid.equals("00000000-0000-0000-0000-000000000000"))
				sql += " and EntryBonds.UserGUID = '" + userGuid + "'";

			
			if (!costGuid.equals("00000000-0000-0000-0000-000000000000"))
				sql += " and (EntryBondsItems.CostGUID = '" + costGuid + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGuid + "'))";
			
			sql += " and (EntryBondsItems.AccountGUID = '" + accountGUID + "') ";
			
			// These two conditions keep only entries linked to no bill and no bond; bond entries
			// come from loadBonds.
			sql += " and (COALESCE(Bills.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') ";
			
			sql += " and (COALESCE(Bonds.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') ";

			sql += " order by EntryBonds.Number ";

			
			ArbDbCursor cursor = null;
			try{
				cursor = AppContext.getDatabase().rawQuery(sql);

				cursor.moveToFirst();
			
				while (true) {
	
					if (cursor.isAfterLast())
						break;
	
					index++;
	
					rowInfo[3][index] = "10";
					rowInfo[2][index] = customerGUID;
					// The first ten characters of the date give both the sort key and the date
					// cell.
					rowInfo[1][index] = cursor.getDate("Date").substring(0, 10);
	
					rowColors[index] = 0xFF312783;
	
					cells[0][index] = cursor.getDate("Date").substring(0, 10);
					cells[4][index] = getLang(R.string.entry_bonds);
					cells[1][index] = cursor.getStr("Number");
					cells[7][index] = cursor.getStr("Debit");
					cells[8][index] = cursor.getStr("Credit");
					cells[9][index] = cursor.getStr("Notes");
					cells[20][index] = cursor.getStr("UserName");
	
					rowGuids[index] = cursor.getGuid("GUID");
	
					debitSum += ArbConvert.StrToDouble(cells[7][index]);
					creditSum += ArbConvert.StrToDouble(cells[8][index]);
					
					cursor.moveToNext();
				}
			}
            finally {
                
            	if (cursor != null)
            		cursor.close();
            }
				
		} catch (Exception exc) {
			// On failure the rows written so far stay, and the returned index covers them.
			ArbGlobal.addError("Acc007", exc);
		}

		return index;
	}
//	----------------------------------------------------------------------------
	public final int loadBonds(int startIndex, String accountGUID, String customerGUID) {
		// Appends the bond rows for one account in the same shape as loadEntries, but with the
		// bond number, its pattern name in column 4 and the register number in column 21; it does
		// not record the account as visited.
		int index = startIndex;
		
		try {

			String sql = " select EntryBonds.GUID, Bonds.Number, Bonds.NumberRegester, EntryBonds.Date, EntryBondsItems.Debit, EntryBondsItems.Credit, Coalesce(BondsPatterns." + AppContext.getNameColumn() + ", '') as BondName, EntryBondsItems.Notes" +
						", Coalesce(Users." + AppContext.getNameColumn() + ", '') as UserName " +
						"from EntryBonds " +
						" inner join EntryBondsItems on EntryBonds.Guid = EntryBondsItems.ParentGUID " +
						" inner join Bonds on Bonds.EntryGUID = EntryBonds.GUID " +
						" inner join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID " +
						" left join Users on Users.Guid = EntryBonds.UserGUID " +
						" where EntryBonds.Date >= '" + dateFrom2 + "' and EntryBonds.Date <= '" + dateTo2 + "'";
			
			sql += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";

			if (!userGuid.equals("00000000-0000-0000-0000-000000000000"))
				sql += " and EntryBonds.UserGUID = '" + userGuid + "'";

			// Only bonds whose pattern GUID is in patternsWhere are kept when it is not empty.
			if (!patternsWhere.equals(""))
				sql += " and BondsPatternsGUID in (" + patternsWhere + ")";

			if (!costGuid.equals("00000000-0000-0000-0000-000000000000"))
				sql += " and (EntryBondsItems.CostGUID = '" + costGuid + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGuid + "'))";
			
			sql += " and (EntryBondsItems.AccountGUID = '" + accountGUID + "') ";
			
			sql += " order by EntryBonds.Number ";
			
			ArbDbCursor cursor = null;
			try{
				cursor = AppContext.getDatabase().rawQuery(sql);
	
				cursor.moveToFirst();
	
				while (true) {
	
					if (cursor.isAfterLast())
						break;
	
					index++;
	
					rowInfo[3][index] = "10";
					rowInfo[2][index] = customerGUID;
					rowInfo[1][index] = cursor.getDate("Date").substring(0, 10);
	
					// Bond rows get black text, set apart from the colour loadEntries gives plain
					// entries.
					rowColors[index] = Color.BLACK;
	
					cells[0][index] = cursor.getDate("Date").substring(0, 10);
					cells[4][index] = cursor.getStr("BondName");
					cells[1][index] = cursor.getStr("Number");
					cells[7][index] = cursor.getStr("Debit");
					cells[8][index] = cursor.getStr("Credit");
					cells[9][index] = cursor.getStr("Notes");
					cells[20][index] = cursor.getStr("UserName");
					cells[21][index] = cursor.getStr("NumberRegester");
	
					rowGuids[index] = cursor.getGuid("GUID");
					
					debitSum += ArbConvert.StrToDouble(cells[7][index]);
					creditSum += ArbConvert.StrToDouble(cells[8][index]);

					cursor.moveToNext();
				}
			}
            finally {
                
            	if (cursor != null)
            		cursor.close();
            }
				
		} catch (Exception exc) {
			ArbGlobal.addError("Acc017", exc);
		}

		// Returns the last row written, or startIndex when the query returns nothing or fails
		// before any row.
		return index;
	}
//	----------------------------------------------------------------------------
}
