/*
 * Builds a customer or account statement by rebuilding the rows of a ReportData into a
 * column-by-row string grid with per-row colours and GUIDs. onSearchHelperSet either only formats
 * rows that are already computed (fillBalanceReport) or rebuilds them (fillReport). fillReport
 * walks the source rows in groups. For each group it emits a header, an opening balance, entry and
 * detail lines, then the bond and unlinked entries from loadBondEntries and loadUnlinkedEntries,
 * then total and end-balance rows. Accounts from loadAccountGuids that no group covered get their
 * own section. The filters fillReport reads from the extras (dates, user, cost centre, patterns)
 * are fields that getBalance and both loaders read, so fillReport must set them before calling
 * those methods. debitTotal and creditTotal are running totals shared by all of these methods.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class CustomerAccountStatementPreview extends ReportPreview {

	/**
	 * Filled by loadAccountGuids from the AccountGUID column of sqlQuery2. It stays as it was,
	 * null at first, when that query returns no rows.
	 */
	public String accountGUIDs[];
	public String guidCurrency;
	/**
	 * GUID of the entry shown on each output row, copied to guidD of the row's GuidSet.
	 */
	public String rowsGUIDs[];
	/**
	 * Accounts that already have a section, kept in slots 0..lastQueryRowNumber.
	 * loadUnlinkedEntries appends to it, and the closing loop of fillReport checks it so that no
	 * account is listed twice.
	 */
	public String accountGUIDs2[];
	/**
	 * Indexed as grid[column][row]. It has as many columns as the incoming cells and a fixed
	 * capacity of 100000 rows.
	 */
	public String grid[][];
	/**
	 * Sort keys per row. Slot 0 holds the 1-based row number, slot 1 the parent or date text, slot
	 * 2 the customer GUID and slot 3 the level code ("0" header, "1" opening balance, "10" entry,
	 * "100" total).
	 */
	public String rowLevel[][];
	/**
	 * Background colour of each row as an ARGB int, preset to -1.
	 */
	public int rowClasses[];
	/**
	 * Index of the last filled slot of accountGUIDs2. fillReport resets it to -1 so the first
	 * registration lands in slot 0.
	 */
	public int lastQueryRowNumber = 0;
	/**
	 * Running totals of the current group. The loaders and fillReport add to them, and fillReport
	 * resets them to 0 after writing each end-balance row.
	 */
	public double debitTotal = 0, creditTotal = 0;
	public String dateFrom2 = "", dateTo2 = "", userGUID = "", costGUID = "";
	public boolean isDetails = true, isOrderData = false;
	/**
	 * Inserted as-is inside an IN (...) list by loadBondEntries. An empty value adds no pattern
	 * condition.
	 */
	public String patternsFilter = "";
	/**
	 * Aliases of arrays that are local in fillReport, kept as fields so that sortRows can swap
	 * them together with the grid.
	 */
	private int rowTextColors[];
	private String rowParentGUIDs[], rowAccountGUIDs[], rowCustomerGUIDs[];
	
	@Override
	public final void onSearchHelperSet(ReportData re) {
		// useStoredProc comes from the base class. Any exception from either path is logged under
		// code Acc037 and not rethrown, so the report is left as far as it got.
		try {
			
			if (useStoredProc){
				
				fillBalanceReport(re);
				
			}else {
										
				fillReport(re);
				
			}
			
		} catch (Exception e) {
			
			ArbGlobal.addError("Acc037", e);
			
		}
	}

	/**
	 * Replaces re.cells with the rebuilt statement and sets re.rowCount, colours and row GUIDs. It
	 * shows the summary messages at the end. It expects the source rows to be ordered so that rows
	 * sharing the column 5 value are consecutive, since a group ends whenever that value changes.
	 */
	public final void fillReport(ReportData re) throws Exception{
		
		guidCurrency = getExtrasGUID("CurrencyGUID");
		
		// Converts the listed amount columns of every source row into the chosen currency. It
		// passes columns 0, 35 and 36, which the loaders fill with the date, currency GUID and
		// currency value.
		convertAllRows(re.cells, guidCurrency, 0, 35, 36, new int[] {14, 15, 16, 26, 27, 28, 29, 30, 7, 8 });
		
		
		int i = 0, lastPos = 0, j = 0, k = 0;
		boolean flagLocal;
		
		lastQueryRowNumber = -1;
		// Room for at most 1000 registered accounts.
		accountGUIDs2 = new String [1000];
		
		// Must run before the closing section loop, which reads accountGUIDs.
		loadAccountGuids();
		
		// These fields feed getBalance, loadBondEntries and loadUnlinkedEntries, so they must be
		// read before the row loop calls them.
		dateFrom2 = getExtrasStr("dateFrom");
		dateTo2 = getExtrasStr("dateTo");
		
		userGUID = getExtrasGUID("UserGUID");
		costGUID = getExtrasGUID("costGUID");
		
		isDetails = getExtrasBool("isDetails");
		isOrderData = getExtrasBool("isOrderData");
		
		String reconciliationGUID = getExtrasGUID("ReconciliationGUID");
				
		patternsFilter = getExtrasStr("patternsWhere");
		
		boolean isShowCustomerName = getExtrasBool("isShowCustomerName");
				
		// Output rows are written by index up to 99999. Going past that throws, and
		// onSearchHelperSet catches it.
		grid = new String[re.cells.length][1000 * 100];
		rowLevel = new String[4][1000 * 100];
		rowClasses = new int[1000 * 100];
		int textColors[] = rowTextColors = new int[1000 * 100];
		String isParentGUID[] = rowParentGUIDs = new String[1000 * 100];
		String fromGUIDs[] = new String[1000 * 100];
		String accountGUID[] = rowAccountGUIDs = new String[1000 * 100];

		rowsGUIDs = new String[1000 * 100];

		String customerGUID[] = rowCustomerGUIDs = new String[1000 * 100];

		// default colours and empty GUIDs for every row
		for (int iii = 0; iii < rowClasses.length; iii++) {
			rowClasses[iii] = -1;
			textColors[iii] = -723724;
			isParentGUID[iii] = "00000000-0000-0000-0000-000000000000";
			fromGUIDs[iii] = "00000000-0000-0000-0000-000000000000";
			rowsGUIDs[iii] = "00000000-0000-0000-0000-000000000000";
			accountGUID[iii] = "00000000-0000-0000-0000-000000000000";
			customerGUID[iii] = "00000000-0000-0000-0000-000000000000";

		}

		// Every cell starts as "" so that later equals("") checks and StrToDouble reads work on
		// untouched cells. The loop bound uses grid[1], so at least two columns are assumed.
		for (j = 0; j < grid[1].length; j++) {

			for (i = 0; i < grid.length; i++) {
				grid[i][j] = "";
			}

		}

		// Inside the inner loop slot 0 is rewritten on each pass, so after the last pass
		// rowLevel[0][j] holds j+1 (for example "1" for row 0) while slots 1 to 3 are "".
		for (j = 0; j < rowLevel[1].length; j++) {

			for (i = 0; i < rowLevel.length; i++) {
				rowLevel[0][j] = String.valueOf(j + 1);

				rowLevel[i][j] = "";
			}

		}

		// totalDebit and totalCredit sum every group's totals, and cc counts the total rows
		// written, which decides whether overall totals are shown.
		double totalDebit = 0, totalCredit = 0, cc = 0;
		String currAccGUID = "", currCustGUID = "";
		// pos is the index of the last written output row. Each new row pre-increments it, so -1
		// means nothing has been written yet.
		int pos = -1;

		// lastDebit and lastCredit hold the previous entry's amounts until the next entry or group
		// starts. They are then written as an Auto_Reconciliation row with the two columns
		// swapped.
		String lastDate = "", lastDebit = "", lastCredit = "", lastParent = "";
		String lastIsParentGUID = "";

		for (i = 0; i < re.cells[1].length; i++) {
			
			// A change in column 5 closes the current group and opens a new one.
			if (!lastDate.equals(re.cells[5][i])) {
				
				ArbGlobal.addMes("Cus: 00");
				
				// Flushes the pending reconciliation row. Its credit goes to column 7 and its
				// debit to column 8, so it offsets the entry. For example, an entry with debit 50
				// gives a row with 50 in column 8, and both running totals then carry 50, which
				// nets to zero.
				if (!lastIsParentGUID.equals("") && (!lastDebit.equals("") || !lastCredit.equals(""))) {
					
					pos++;
					
					rowLevel[3][pos] = "10";
					rowLevel[2][pos] = currCustGUID;
					rowLevel[1][pos] = lastParent;

					grid[7][pos] = lastCredit;
					grid[8][pos] = lastDebit;
					
					this.debitTotal = this.debitTotal + ArbConvert.StrToDouble(grid[7][pos]);
					this.creditTotal = this.creditTotal + ArbConvert.StrToDouble(grid[8][pos]);
					
					grid[9][pos] = getLang(R.string.Auto_Reconciliation);

					// "0" and "" both count as no amount. The row is red when a debit is pending,
					// otherwise green when a credit is pending, otherwise it keeps its default
					// colour.
					if (!lastDebit.equals("0") && !lastDebit.equals("")) 					{
						rowClasses[pos] = 0xffff0000;
					} else {
						if (!lastCredit.equals("0") && !lastCredit.equals("")){
							rowClasses[pos] = 0xff008000;							
						}
					}					
					
					lastDebit = "";
					lastCredit = "";
					lastIsParentGUID = "";
					lastParent = "";
				}
				
				ArbGlobal.addMes("Cus: 01");
				// Only skipped for the first group, when nothing is open yet. It appends bond
				// entries after pos, then unlinked entries after those; the latter also registers
				// the account in accountGUIDs2. The total row goes at lastPos+1 and the
				// end-balance row at lastPos+2.
				if (!lastDate.equals("")) {
					
					ArbGlobal.addMes("Cus: 25");
					lastPos = loadUnlinkedEntries(loadBondEntries(pos, currAccGUID, currCustGUID), currAccGUID, currCustGUID);
					
					pos = (lastPos + 1); 										
					rowLevel[3][pos] = "100";
					rowLevel[2][pos] = currCustGUID;
					rowLevel[1][pos] = "";

					grid[9][pos] = getLang(R.string.TotalV);
					grid[7][pos] = Double.toString(this.debitTotal);
					grid[8][pos] = Double.toString(this.creditTotal);

					totalDebit = totalDebit + this.debitTotal;
					totalCredit = totalCredit + this.creditTotal;
					cc++;					
					
					rowClasses[pos] = 0xffa80000;
					textColors[pos] = 0xffe7e5e5;					

					// pos is left on the end-balance row, so the next group starts right after it.
					pos = (lastPos + 2);
															
					rowLevel[3][pos] = "100";
					rowLevel[2][pos] = currCustGUID;
					rowLevel[1][pos] = "";

					grid[9][pos] = getLang(R.string.endBalance);
					// Only the larger side shows the difference. For example, debit 300 and credit
					// 120 give "180.0" in column 7. Equal totals fall to the else branch and give
					// "0.0" in column 8.
					if (this.debitTotal > this.creditTotal) {
						grid[7][pos] = Double.toString(this.debitTotal - this.creditTotal);
						grid[8][pos] = "";
					} else {
						grid[7][pos] = "";
						grid[8][pos] = Double.toString(this.creditTotal - this.debitTotal);
					}
					
					rowClasses[pos] = 0xffa80000;
					textColors[pos] = 0xffe7e5e5;					
					
					this.debitTotal = 0;
					this.creditTotal = 0;
				}
				ArbGlobal.addMes("Cus: 02");
				lastDate = re.cells[5][i];
				currAccGUID = re.cells[22][i];
				currCustGUID = re.cells[25][i];

				// The second colour pair overwrites the first, so the header ends up with the
				// 0xff2b36e3 background.
				if (isShowCustomerName) {
					
					pos++;
					
					rowLevel[3][pos] = "0";
					rowLevel[2][pos] = currCustGUID;
					rowLevel[1][pos] = "";

					grid[0][pos] = lastDate;
					accountGUID[pos] = currAccGUID;
					customerGUID[pos] = currCustGUID;
					
					rowClasses[pos] = 0xfffeffff;
					textColors[pos] = 0xff5edf7d;
										
					rowClasses[pos] = 0xff2b36e3;
					textColors[pos] = 0xffc5f4c5;
											
				}
				ArbGlobal.addMes("Cus: 03");
								
				// Passing an all-zero account GUID makes getBalance sum every account of the
				// customer dated before dateFrom2.
				double balanceStartPeriod = getBalance(currCustGUID,
						"00000000-0000-0000-0000-000000000000");

				if (balanceStartPeriod != 0) {
					
					pos++;
					
					rowLevel[3][pos] = "1";
					rowLevel[2][pos] = currCustGUID;
					rowLevel[1][pos] = "";

					grid[9][pos] = getLang(R.string.BeginBalance);

					// A positive balance goes to the debit column and a negative one to the credit
					// column with its sign flipped. For example, -75 is written as 75 in column 8.
					// A zero balance writes no row at all.
					if (balanceStartPeriod > 0) {
						grid[7][pos] = AccountUtils.formatAmount(balanceStartPeriod);
					} else {
						grid[8][pos] = AccountUtils.formatAmount(balanceStartPeriod * -1);
					}
					
					this.debitTotal = this.debitTotal + ArbConvert.StrToDouble(grid[7][pos]);
					this.creditTotal = this.creditTotal + ArbConvert.StrToDouble(grid[8][pos]);

					rowClasses[pos] = 0xff0000ff;															
				}

			}

			// Columns 0, 2 and 1 joined together identify one entry. A new key starts a new entry
			// row, after first flushing the previous entry's pending reconciliation row.
			if (!lastIsParentGUID.equals(re.cells[0][i] + re.cells[2][i] + re.cells[1][i])) {
				
				if (!lastIsParentGUID.equals("") && (!lastDebit.equals("") || !lastCredit.equals(""))) {
					
					pos++;
					rowLevel[3][pos] = "10";
					rowLevel[2][pos] = currCustGUID;
					rowLevel[1][pos] = lastParent;

					grid[7][pos] = lastCredit;
					grid[8][pos] = lastDebit;

					
					this.debitTotal = this.debitTotal
							+ ArbConvert.StrToDouble(grid[7][pos]);
					this.creditTotal = this.creditTotal
							+ ArbConvert.StrToDouble(grid[8][pos]);

					grid[9][pos] = getLang(R.string.Auto_Reconciliation);
					
					if (!lastDebit.equals("0") && !lastDebit.equals("")) {
						rowClasses[pos] = 0xffff0000;
					} else {
						if (!lastCredit.equals("0") && !lastCredit.equals(""))
							rowClasses[pos] = 0xff008000;

					}
				}
								
				lastIsParentGUID = re.cells[0][i] + re.cells[2][i] + re.cells[1][i];
				lastParent = re.cells[0][i];

				pos++;

				rowLevel[3][pos] = "10";
				rowLevel[2][pos] = currCustGUID;
				rowLevel[1][pos] = lastParent;

				// Only columns 0, 1, 2, 7 and 8 are copied to the entry row. Its debit and credit
				// are added to the running totals.
				for (k = 0; k < grid.length; k++) {

					if (1 == k || 2 == k || k == 0 || 7 == k || 8 == k) {
						grid[k][pos] = re.cells[k][i];
						if (7 == k) {
							this.debitTotal = this.debitTotal + ArbConvert.StrToDouble(grid[k][pos]);
						}

						if (8 == k) {
							this.creditTotal = this.creditTotal + ArbConvert.StrToDouble(grid[k][pos]);
						}
					}
				}				

				// The class picks the label in column 9. Class 1 also clears the pending amounts,
				// so no reconciliation row follows it. Classes 2 to 5 and any other value keep the
				// entry's debit and credit pending.
				int entryClass = ArbConvert.StrToInt(re.cells[17][i]);

				double incomeTax = ArbConvert.StrToDouble(re.cells[26][i]);
				double socialInsurance = ArbConvert.StrToDouble(re.cells[27][i]);
				double allowances = ArbConvert.StrToDouble(re.cells[28][i]);
				double prepaidTax = ArbConvert.StrToDouble(re.cells[29][i]);
				double guarantees = ArbConvert.StrToDouble(re.cells[30][i]);
				// Column 3 parsed with a default of true. True colours the entry row green and
				// false colours it red.
				boolean tSign = ArbConvert.StrToBool(re.cells[3][i],true);

				if (entryClass == 1) { // قيد إقفال
					grid[9][pos] = getLang(R.string.ClosingReview);
					
					if (!this.isDetails){
						grid[21][pos] = re.cells[21][i];
					}
					
					lastDebit = "";
					lastCredit = "";

				} else {

					if (entryClass == 5) {// مسير رواتب
						grid[9][pos] = getLang(R.string.SalaryPayroll);
					} else {
						if (entryClass == 4) // قيد تسوية
							grid[9][pos] = getLang(R.string.ReconciliationV);
						else {
							if (entryClass == 3)
								grid[9][pos] = getLang(R.string.FullConsumption);
							else {
								if (entryClass == 2) // قيد مرحلي
									grid[9][pos] = getLang(R.string.IntermediateEntryV);
								else {
									grid[9][pos] = getLang(R.string.valuations);
								}
							}
						}
					}

					lastDebit = re.cells[7][i];
					lastCredit = re.cells[8][i];
					
					if (!this.isDetails){
						grid[21][pos] = re.cells[21][i];
					}					
					
				}

				grid[19][pos] = re.cells[19][i];
				
				if (!this.isDetails){
					grid[4][pos] = re.cells[4][i];
				}

				if (tSign) {
					rowClasses[pos] = 0xff008000;
				} else {
					rowClasses[pos] = 0xffff0000;
				}

				// Each nonzero deduction gets its own row with the amount in column 16 only.
				// Columns 7 and 8 of that new row are still empty from initialisation.
				if (incomeTax != 0) {
					
					pos++;
					
					rowLevel[3][pos] = "10";
					rowLevel[2][pos] = currCustGUID;
					rowLevel[1][pos] = lastParent;
					
					grid[16][pos] = AccountUtils.formatAmount(incomeTax);
					grid[9][pos] = getLang(R.string.SalaryIncomesTaxes);
					
					this.debitTotal = this.debitTotal	+ ArbConvert.StrToDouble(grid[7][pos]);
					this.creditTotal = this.creditTotal	+ ArbConvert.StrToDouble(grid[8][pos]);
											
					rowClasses[pos] = 0xffa00057;
					
				}

				if (socialInsurance != 0) {
					
					pos++;
					rowLevel[3][pos] = "10";
					rowLevel[2][pos] = currCustGUID;
					rowLevel[1][pos] = lastParent;
					
					grid[16][pos] = AccountUtils.formatAmount(socialInsurance);
					grid[9][pos] = getLang(R.string.SocialInsurance);
					
					this.debitTotal = this.debitTotal	+ ArbConvert.StrToDouble(grid[7][pos]);
					this.creditTotal = this.creditTotal	+ ArbConvert.StrToDouble(grid[8][pos]);
											
					rowClasses[pos] = 0xffa00057;
					
				}
				
				if (allowances != 0) {
					
					pos++;
					
					rowLevel[3][pos] = "10";
					rowLevel[2][pos] = currCustGUID;
					rowLevel[1][pos] = lastParent;
					
					grid[16][pos] = AccountUtils.formatAmount(allowances);
					grid[9][pos] = getLang(R.string.IncentivesAllowances);
					
					this.debitTotal = this.debitTotal	+ ArbConvert.StrToDouble(grid[7][pos]);
					this.creditTotal = this.creditTotal	+ ArbConvert.StrToDouble(grid[8][pos]);
				
					rowClasses[pos] = 0xffa00057;
									
				}
				
				if (prepaidTax != 0) {
					
					pos++;
					
					rowLevel[3][pos] = "10";
					rowLevel[2][pos] = currCustGUID;
					rowLevel[1][pos] = lastParent;
					
					grid[16][pos] = AccountUtils.formatAmount(prepaidTax);
					grid[9][pos] = getLang(R.string.TaxPrepaid);

					this.debitTotal = this.debitTotal	+ ArbConvert.StrToDouble(grid[7][pos]);
					this.creditTotal = this.creditTotal	+ ArbConvert.StrToDouble(grid[8][pos]);
											
					rowClasses[pos] = 0xffa00057;
					
				}		
								
				if (guarantees != 0) {
					
					pos++;
					
					rowLevel[3][pos] = "10";
					rowLevel[2][pos] = currCustGUID;
					rowLevel[1][pos] = lastParent;
					
					grid[16][pos] = AccountUtils.formatAmount(guarantees);
					grid[9][pos] = getLang(R.string.BondsAndGuarantees);

					this.debitTotal = this.debitTotal	+ ArbConvert.StrToDouble(grid[7][pos]);
					this.creditTotal = this.creditTotal	+ ArbConvert.StrToDouble(grid[8][pos]);
											
					rowClasses[pos] = 0xffa00057;
					
				}
								
			}

			// With details on, every source row, not only a new entry, adds a detail row. On that
			// fresh row column 9 is still "", so it takes column 11, prefixed with column 10 and
			// "-" when prices are shown. All other columns except 0, 2, 7 and 8 are copied from
			// the source row.
			if (this.isDetails) {
				
				pos++;
				
				rowLevel[3][pos] = "10";
				rowLevel[2][pos] = currCustGUID;
				rowLevel[1][pos] = lastParent;
				for (k = 0; k < grid.length; k++) {
					if (9 == k) {
						if (grid[9][pos].equals("")) {
							grid[9][pos] = re.cells[11][i];

							if (SettingsStore.isShowPrices) {
								grid[9][pos] = re.cells[10][i] + "-"
										+ grid[9][pos];
							}
							
							// The value from column 24 ends up as guidA of this row.
							isParentGUID[pos] = re.cells[24][i];
						}
					} else {
						if (2 == k || k == 0 || 7 == k || 8 == k) {
							// القيم تم أخذها قبل
						} else {

							grid[k][pos] = re.cells[k][i];
						}
					}
				}

				// Columns 19 and 21 come from source columns 31 and 21, which overwrites what the
				// generic copy put there.
				grid[19][pos] = re.cells[31][i];
				grid[21][pos] = re.cells[21][i];

			}

		}

		// The loop ends without a change of column 5, so the last entry's pending reconciliation
		// row and the last group have to be closed here.
		if (!lastIsParentGUID.equals("") && (!lastDebit.equals("") || !lastCredit.equals(""))) {
			
			pos++;						
			rowLevel[3][pos] = "10";
			rowLevel[2][pos] = currCustGUID;
			rowLevel[1][pos] = lastParent;

			grid[7][pos] = lastCredit;
			grid[8][pos] = lastDebit;

			this.debitTotal = this.debitTotal + ArbConvert.StrToDouble(grid[7][pos]);
			this.creditTotal = this.creditTotal	+ ArbConvert.StrToDouble(grid[8][pos]);			
						
			grid[9][pos] = getLang(R.string.Auto_Reconciliation);

			if (!lastDebit.equals("0") && !lastDebit.equals("")) {
				rowClasses[pos] = 0xffff0000;
			} else {
				if (!lastCredit.equals("0") && !lastCredit.equals(""))
					rowClasses[pos] = 0xff008000;

			}
		}

		if (!lastDate.equals("")) {
			
			ArbGlobal.addMes("Cus: 50");
			lastPos = loadUnlinkedEntries(loadBondEntries(pos, currAccGUID, currCustGUID), currAccGUID, currCustGUID);
			pos = (lastPos + 1); 										
			rowLevel[3][pos] = "100";
			rowLevel[2][pos] = currCustGUID;
			rowLevel[1][pos] = "";

			grid[9][pos] = getLang(R.string.TotalV);
			grid[7][pos] = Double.toString(this.debitTotal);
			grid[8][pos] = Double.toString(this.creditTotal);

			totalDebit = totalDebit + this.debitTotal;
			totalCredit = totalCredit + this.creditTotal;
			cc++;					

			rowClasses[pos] = 0xffa80000;
			textColors[pos] = 0xffe7e5e5;					

			pos = (lastPos + 2);

			rowLevel[3][pos] = "100";
			rowLevel[2][pos] = currCustGUID;
			rowLevel[1][pos] = "";

			grid[9][pos] = getLang(R.string.endBalance);
			if (this.debitTotal > this.creditTotal) {
				grid[7][pos] = Double.toString(this.debitTotal - this.creditTotal);
				grid[8][pos] = "";
			} else {
				grid[7][pos] = "";
				grid[8][pos] = Double.toString(this.creditTotal - this.debitTotal);
			}

			rowClasses[pos] = 0xffa80000;
			textColors[pos] = 0xffe7e5e5;					

			this.debitTotal = 0;
			this.creditTotal = 0;
		}

		// Adds a section for each account from loadAccountGuids that has no section yet.
		// Duplicates in accountGUIDs are also skipped, because loadUnlinkedEntries registers the
		// first occurrence.
		if (this.accountGUIDs != null) {
			
			for (int accIdx = 0; accIdx < this.accountGUIDs.length; accIdx++) {
				String accGuid = this.accountGUIDs[accIdx];

				ArbGlobal.addMes("accountGUID: " + accGuid);

				flagLocal = true;
				for (j = 0; j <= lastQueryRowNumber; j++) {

					if (accountGUIDs2[j].equals(accGuid)) {
						
						flagLocal = false;
					}

				}

				if (flagLocal) {

					// Returns the customer's GUID and name when a customer is linked to the
					// account, otherwise the account's own. The same query runs twice, once per
					// column read.
					String sqlQuery = " select Coalesce(Customers.GUID, Accounts.GUID) as GUID, Coalesce(Customers."
							+ AppContext.getNameField()
							+ ", Accounts."
							+ AppContext.getNameField()
							+ ") as Name "
							+ "from Accounts "
							+ " left join Customers on Customers.AccountGUID = Accounts.Guid "
							+ " where Accounts.Guid = '" + accGuid + "' ";

					String custGuid = AppContext.getDb().getValueSQL(
							sqlQuery, "GUID",
							"00000000-0000-0000-0000-000000000000");

					// the rows of this account start after the current last row
					int basePos = pos;

					pos++;

					rowLevel[3][pos] = "0";
					rowLevel[2][pos] = custGuid;
					rowLevel[1][pos] = "";
					grid[0][pos] = AppContext.getDb().getValueSQL(sqlQuery,
							"Name", "");

					ArbGlobal.addMes(grid[0][pos]);

					accountGUID[pos] = accGuid;

					rowClasses[pos] = 0xfffeffff;
					textColors[pos] = 0xff5edf7d;

					rowClasses[pos] = 0xff2b36e3;
					textColors[pos] = 0xffc5f4c5;					

					ArbGlobal.addMes("Cus: 55");
					double balanceStartPeriod = 0;

					balanceStartPeriod = getBalance(
							"00000000-0000-0000-0000-000000000000",
							accGuid);

					if (balanceStartPeriod != 0) {

						pos++;
						rowLevel[3][pos] = "1";
						rowLevel[2][pos] = custGuid;
						rowLevel[1][pos] = "";

						grid[9][pos] = getLang(R.string.BeginBalance);

						if (balanceStartPeriod > 0) {
							grid[7][pos] = AccountUtils.formatAmount(balanceStartPeriod);
						} else {
							grid[8][pos] = AccountUtils.formatAmount(balanceStartPeriod * -1);
						}

						this.debitTotal = this.debitTotal	+ ArbConvert.StrToDouble(grid[7][pos]);
						this.creditTotal = this.creditTotal	+ ArbConvert.StrToDouble(grid[8][pos]);						

						rowClasses[pos] = 0xff0000ff;						
					}

					// In this loop unlinked entries come before bond entries, the reverse of the
					// order used when a group closes.
					lastPos = loadBondEntries(loadUnlinkedEntries(pos, accGuid, custGuid), accGuid, custGuid);							
					// The totals the loaders added are discarded and recomputed from the rows. For
					// example, with the header at 41, the opening balance at 42 and entries at 43
					// to 45, rows 42 to 45 are summed, the total row goes at 46 and the end
					// balance at 47.
					this.debitTotal = 0;
					this.creditTotal = 0;
					
					for (pos = basePos + 2; pos <= lastPos; pos++) {
						
						this.debitTotal = this.debitTotal	+ ArbConvert.StrToDouble(grid[7][pos]);
						this.creditTotal = this.creditTotal	+ ArbConvert.StrToDouble(grid[8][pos]);
												
					}
					
					pos = (lastPos + 1);										
					rowLevel[3][pos] = "100";
					rowLevel[2][pos] = custGuid;
					rowLevel[1][pos] = "";
					grid[9][pos] = getLang(R.string.TotalV);
					grid[7][pos] = Double.toString(this.debitTotal);
					grid[8][pos] = Double.toString(this.creditTotal);

					totalDebit = totalDebit + this.debitTotal;
					totalCredit = totalCredit + this.creditTotal;
					cc++;
															
					rowClasses[pos] = 0xffa80000;
					textColors[pos] = 0xffe7e5e5;
										
					pos = (lastPos + 2);										
					rowLevel[3][pos] = "100";
					rowLevel[2][pos] = custGuid;
					rowLevel[1][pos] = "";
					grid[9][pos] = getLang(R.string.endBalance);
					if (this.debitTotal > this.creditTotal) {
						grid[7][pos] = Double.toString(this.debitTotal - this.creditTotal);
						grid[8][pos] = "";
					} else {
						grid[7][pos] = "";
						grid[8][pos] = Double.toString(this.creditTotal - this.debitTotal);
					}
					
					rowClasses[pos] = 0xffa80000;
					textColors[pos] = 0xffe7e5e5;					

					this.debitTotal = 0;
					this.creditTotal = 0;										
					
				}

			}
		}
						
		// Three bubble-sort passes that swap only on strictly greater keys, so each keeps the
		// order of equal keys. The last key sorted, customer GUID, becomes primary; level code is
		// next and parent or date last. Levels compare as strings: "0" < "1" < "10" < "100".
		if (isOrderData) {
			int endPos = pos + 1;
			sortRows(1, endPos);
			sortRows(3, endPos);
			sortRows(2, endPos);
		}
		
		// Keeps only the pos+1 rows that were written. If nothing was written, pos is -1 and the
		// report has zero rows.
		re.cells = new String[grid.length][pos + 1];

		for (j = 0; j < re.cells[1].length; j++) {

			for (i = 0; i < re.cells.length; i++) {

				re.cells[i][j] = grid[i][j];
			}

		}

		double transCount = 0;
		
		for (i = 0; i < re.cells[1].length; i++) {
			
			// Column 16 is recomputed as column 14 times column 12, plus column 15 when that is
			// positive. For example, 3 × 2.5 + 1 gives 8.5.
			if (ArbConvert.StrToDouble(re.cells[14][i]) != 0) {
				double amount = ArbConvert.StrToDouble(re.cells[14][i]);
				amount = amount * ArbConvert.StrToDouble(re.cells[12][i]);

				if (ArbConvert.StrToDouble(re.cells[15][i]) > 0)
					amount = amount + ArbConvert.StrToDouble(re.cells[15][i]);

				re.cells[16][i] = AccountUtils.formatAmount(amount);
			}

			re.cells[12][i] = AccountUtils.formatAmountFromString(re.cells[12][i]); // سعر قطعة
			re.cells[14][i] = AccountUtils.formatPriceFromString(re.cells[14][i]); // المستلم
			re.cells[15][i] = AccountUtils.formatPriceFromString(re.cells[15][i]); // الإضافات
			re.cells[7][i] = AccountUtils.formatAmountFromString(re.cells[7][i]); // المدين
			re.cells[8][i] = AccountUtils.formatPriceFromString(re.cells[8][i]); // الدائن
			
			// transCount sums column 12 after it has been formatted, and fillReport shows it in
			// the Taxes message.
			transCount = transCount + ArbConvert.strToFloat(re.cells[12][i]);
			
		}

		for (i = 0; i < re.cells[1].length; i++) {

			// Rows with text in column 4 get ": " and their column 1 value appended. Only those
			// rows take a from-GUID, and only when column 23 is not empty.
			if (!re.cells[4][i].equals("")) {

				re.cells[4][i] = re.cells[4][i] + ": " + re.cells[1][i];

				if (!re.cells[23][i].equals(""))
					fromGUIDs[i] = re.cells[23][i];// FromGUID
			}

			for (j = 7; j <= 8; j++) {

				// A debit or credit of exactly "0" is shown as blank.
				if (re.cells[j][i].equals("0")) {
					re.cells[j][i] = "";
				}

			}

		}

		re.rowCount = re.cells[1].length;
		re.backColors = new int[re.rowCount];
		re.textColors = new int[re.rowCount];
		re.rows = new GuidSet[re.rowCount];

		// Each output row carries its own colours and GUIDs. reconciliationGUID is the same for
		// every row.
		for (i = 0; i < re.rowCount; i++) {
			re.backColors[i] = rowClasses[i];
			re.textColors[i] = textColors[i];
			
			re.rows[i] = new GuidSet();			
			re.rows[i].guidA = isParentGUID[i];
			re.rows[i].guidF = fromGUIDs[i];
			re.rows[i].guidD = rowsGUIDs[i];
			re.rows[i].guidB = accountGUID[i];
			re.rows[i].guidC = customerGUID[i];
			re.rows[i].guidK = reconciliationGUID;
		}
							
		// The overall debit and credit are shown only when more than one group or section was
		// totalled. The balance is always shown.
		if (cc > 1) {
			showMessageOnUi(0, getLang(R.string.totalDebit) + ": " + AccountUtils.formatAmountDigits(totalDebit, true));
			showMessageOnUi(1, getLang(R.string.totalCredit) + ": " + AccountUtils.formatAmountDigits(totalCredit, true));				
		}
		
		showMessageOnUi(3, getLang(R.string.balance) + ": " + AccountUtils.formatAmountDigits(totalDebit - totalCredit, true));
	
		if (this.isDetails) {
			showMessageOnUi(4, getLang(R.string.Taxes) + ": " + AccountUtils.formatAmountDigits(transCount, true));
		}

	}

	/**
	 * Works on rows that are already computed. It only translates, formats and copies GUIDs into
	 * the existing re.rows entries, which must already exist, one per row. Only rows whose raw
	 * column 9 equals currentBalanceText count toward the debit and credit totals.
	 */
	public final void fillBalanceReport(ReportData re) {
		
		double Tot2, Tot3, Tot5, Tot8, Tot10;
		
		int i = 0;

		Tot2 = 0;
		Tot3 = 0;
		Tot5 = 0;
		Tot8 = 0;
		Tot10 = 0;

		isDetails = getExtrasBool("isDetails");
		String txt = getExtrasStr("currentBalanceText");
				
		re.applyColors(33, 34);
		
		while (i < re.cells[0].length) {
			
			// The comparison must come before column 9 is replaced by its translation. Otherwise
			// it would compare against translated text.
			if (re.cells[9][i].equals(txt)) {
				Tot3 = Tot3 + ArbConvert.StrToDouble(re.cells[7][i]);
				Tot2 = Tot2 + ArbConvert.StrToDouble(re.cells[8][i]);
				Tot5 = Tot5 + 1;
			}

			re.cells[9][i] = getLang(re.cells[9][i]);
			re.cells[12][i] = AccountUtils.formatAmountFromString(re.cells[12][i]); // سعر قطعة
			re.cells[13][i] = AccountUtils.formatAmountFromString(re.cells[13][i]); // رصيد
			re.cells[14][i] = AccountUtils.formatPriceFromString(re.cells[14][i]); // المستلم
			re.cells[15][i] = AccountUtils.formatPriceFromString(re.cells[15][i]); // الإضافات
			re.cells[7][i] = AccountUtils.formatAmountFromString(re.cells[7][i]); // المدين
			re.cells[8][i] = AccountUtils.formatPriceFromString(re.cells[8][i]); // الدائن

			// Tot8 and Tot10 sum the formatted columns 12 and 13 of every row, not only the
			// matching ones.
			Tot8 = Tot8 + ArbConvert.strToFloat(re.cells[12][i]);
			Tot10 = Tot10 + ArbConvert.strToFloat(re.cells[13][i]);

			re.rows[i].guidA = re.cells[24][i];
			re.rows[i].guidF = re.cells[23][i];
			re.rows[i].guidD = re.cells[32][i];
			re.rows[i].guidB = re.cells[22][i];
			re.rows[i].guidC = re.cells[25][i];

			i = i + 1;
			
		}

		// Totals are shown only when more than one row matched. The balance is shown only when it
		// is nonzero, and the net value only with details on and a nonzero sum.
		if (Tot5 > 1) {
			showMessageOnUi(0, getLang(R.string.totalDebit) + ": " + AccountUtils.formatAmountDigits(Tot3, true));				
			showMessageOnUi(1, getLang(R.string.totalCredit) + ": " + AccountUtils.formatAmountDigits(Tot2, true));			
		}

		if ((Tot3 - Tot2) != 0) {
			showMessageOnUi(3, getLang(R.string.balance) + ": " + AccountUtils.formatAmountDigits(Tot3 - Tot2, true));						
		}

		if (isDetails) {									
			showMessageOnUi(4, getLang(R.string.Taxes) + ": " + AccountUtils.formatAmountDigits(Tot8, true));
		}


		if (isDetails && Tot10 != 0) {										
			showMessageOnUi(5, getLang(R.string.netT) + ": " + AccountUtils.formatAmountDigits(Tot10, true));
		}		
		
	}
	
	/**
	 * Sums debit minus credit of posted entries that are not in the recycle bin and are dated
	 * before dateFrom2. It returns 0 through Coalesce when none match. A non-zero account GUID
	 * filters on that account; otherwise it filters on every account of the customer. The user and
	 * cost-centre filters from fillReport apply, and the cost filter also accepts direct child
	 * cost centres.
	 */
	public final double getBalance(String customerGUID, String accountGUID) throws Exception {
			
		double balance = 0;
		
		String sqlQuery = "select Coalesce(sum(EntryBondsItems.Debit - "
				+ "EntryBondsItems.Credit), 0) as Balance from EntryBonds "
				+ " inner join EntryBondsItems on EntryBonds.GUID = "
				+ "EntryBondsItems.ParentGUID "
				+ " where EntryBonds.Date < '" + dateFrom2 + "'"
				+ " and ((EntryBondsItems.Debit <> 0) or "
				+ "(EntryBondsItems.Credit <> 0))  ";

		sqlQuery = sqlQuery + " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";

		if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {

			sqlQuery = sqlQuery + " and (EntryBondsItems.AccountGUID = '" + accountGUID + "' )";
		} else {

			sqlQuery = sqlQuery + " and (EntryBondsItems.AccountGUID in (select AccountGUID from Customers where GUID = '" + customerGUID + "') )";
		}

		if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
			sqlQuery = sqlQuery + " and EntryBonds.UserGUID = '" + userGUID
					+ "' ";
		}

		// مركز تكلفة
		if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
			sqlQuery = sqlQuery + " and (EntryBondsItems.CostGUID = '" + costGUID + "' or EntryBondsItems.CostGUID in "
					+ "(select GUID from Cost where ParentGUID = '" + costGUID + "'))";
		}
		
		balance = AppContext.getDb().getDoubleSQL(sqlQuery, "Balance", 0.0);
		
		return balance;
	}
		
	
	/**
	 * Repeats passes over the first rowCount rows until no swap happens, comparing rowLevel[index]
	 * as strings. Each swap moves the grid cells, all rowLevel slots and the six parallel row
	 * arrays together, so a row's data stays aligned.
	 */
	public final void sortRows(int index, int rowCount) {

		int i;
		String tt;
		boolean isChanged = true;

		while (isChanged) {

			isChanged = false;

			for (i = 0; i < rowCount - 1; i++) {

				if (rowLevel[index][i].compareTo(rowLevel[index][i + 1]) > 0) {

					// swap the two grid rows

					for (int j = 0; j < grid.length; j++) {
						tt = grid[j][i];
						grid[j][i] = grid[j][i + 1];
						grid[j][i + 1] = tt;

					}

					// swap the two level rows

					for (int j = 0; j < rowLevel.length; j++) {
						tt = rowLevel[j][i];
						rowLevel[j][i] = rowLevel[j][i + 1];
						rowLevel[j][i + 1] = tt;

					}

					// swap the colours and GUIDs of the two rows

					swapRow(rowClasses, i);
					swapRow(rowTextColors, i);
					swapRow(rowsGUIDs, i);
					swapRow(rowParentGUIDs, i);
					swapRow(rowAccountGUIDs, i);
					swapRow(rowCustomerGUIDs, i);

					isChanged = true;
				}
			}
		}

	}

	/**
	 * Swaps slots i and i+1, so i+1 must be within the array.
	 */
	private static void swapRow(int[] a, int i) {
		int t = a[i];
		a[i] = a[i + 1];
		a[i + 1] = t;
	}

	private static void swapRow(String[] a, int i) {
		String t = a[i];
		a[i] = a[i + 1];
		a[i + 1] = t;
	}

	/**
	 * Appends a row after pos for each voucher-linked entry line of the account within dateFrom2
	 * to dateTo2, ordered by entry number. It returns the new last index, or pos unchanged when
	 * there are none. Only the appended range is converted to the report currency and then added
	 * to debitTotal and creditTotal. The date text must be at least 10 characters long for the
	 * substring.
	 */
	public final int loadBondEntries(int pos, String currAccGUID, String currCustGUID) throws Exception{
		
		String accGuid = currAccGUID;
		String custGuid = currCustGUID;
		
		String sqlQuery = " select EntryBonds.GUID, Bonds.Number, Bonds.NumberRegester, " +					
				"EntryBonds.Date, EntryBondsItems.Debit, EntryBondsItems.Credit, " +
				"Coalesce(BondsPatterns." + AppContext.getNameField() + ", '') as BondName, " +
				"EntryBondsItems.Notes, Coalesce(Users." + AppContext.getNameField() + ", '') as UserName, " +
				"EntryBondsItems.CurrencyGUID, EntryBondsItems.CurrencyVal " +
				"from EntryBonds " +
				" inner join EntryBondsItems on EntryBonds.Guid = EntryBondsItems.ParentGUID " +
				" inner join Bonds on Bonds.EntryGUID = EntryBonds.GUID " +
				" inner join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID " +									
				" left join Users on Users.Guid = EntryBonds.UserGUID " +	
				" where EntryBonds.Date >= '" + dateFrom2 + "' and EntryBonds.Date <= '" + dateTo2 + "'";										
		
		sqlQuery = sqlQuery + " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";

		if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
			sqlQuery = sqlQuery + " and EntryBonds.UserGUID = '" + userGUID + "'";
		}
		
		// patternsFilter is placed inside the IN list as given, so it must already be a valid SQL
		// list.
		if (!this.patternsFilter.equals(""))
			sqlQuery = sqlQuery + " and BondsPatternsGUID in (" + this.patternsFilter + ")";
		
		// مركز تكلفة
		if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
			sqlQuery = sqlQuery + " and (EntryBondsItems.CostGUID = '" + costGUID + "' or EntryBondsItems.CostGUID in "
					+ "(select GUID from Cost where ParentGUID = '" + costGUID + "'))";
		}
		
		sqlQuery = sqlQuery + " and (EntryBondsItems.AccountGUID = '"	+ accGuid + "') ";
		
		sqlQuery = sqlQuery + " order by EntryBonds.Number ";
		
		ArbDbCursor cursor = null;
		
		int fromIndex = -1;
		int toIndex = -1;
		
		try {
					
		cursor = AppContext.getDb().rawQuery(sqlQuery);
		
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					
			pos++;
			
			if (fromIndex == -1) {
				fromIndex = pos;
			}
			
			toIndex = pos;																									
			
			rowLevel[3][pos] = "10";
			rowLevel[2][pos] = custGuid;
			rowLevel[1][pos] = cursor.getDate("Date").substring(0, 10);
							
			rowClasses[pos] = 0xff000000;
			
			grid[0][pos] = cursor.getDate("Date").substring(0, 10);							
			grid[4][pos] = cursor.getStr("BondName");																	
			grid[1][pos] = cursor.getStr("Number");							
						
			grid[7][pos] = cursor.getStr("Debit");
			grid[8][pos] = cursor.getStr("Credit");									
			grid[9][pos] = cursor.getStr("Notes");									
			grid[20][pos] = cursor.getStr("UserName");
			grid[21][pos] = cursor.getStr("NumberRegester");
			
			grid[35][pos] = cursor.getGuid("CurrencyGUID");
			grid[36][pos] = cursor.getStr("CurrencyVal");
			
			rowsGUIDs[pos] = cursor.getGuid("GUID");
			
		}
		
		} finally {
			
			// The cursor is closed even when reading a row throws.
			if (cursor != null) cursor.close();
			
		}
		
		if (fromIndex != -1 && toIndex != -1) {
			
			convertRowAmounts(grid, fromIndex, toIndex, guidCurrency, 0, 35, 36, new int[] {7, 8});
					
			for (int ii = fromIndex; ii <= toIndex; ii++) {
				
				debitTotal = debitTotal + ArbConvert.StrToDouble(grid[7][ii]);
				creditTotal = creditTotal + ArbConvert.StrToDouble(grid[8][ii]);
			}
		}
				
		return pos;

	}
	
	/**
	 * Like loadBondEntries, but it lists entry lines that no bill and no voucher is linked to.
	 * Both left joins yield no EntryGUID, which the Coalesce checks turn into the all-zero GUID.
	 * It registers the account in accountGUIDs2 before querying, even when no rows come back.
	 */
	public final int loadUnlinkedEntries(int pos, String currAccGUID, String currCustGUID) throws Exception{
		
		String accGuid = currAccGUID;
		String custGuid = currCustGUID;
		
		lastQueryRowNumber++;
		
		accountGUIDs2[lastQueryRowNumber] = accGuid;
		
		String sqlQuery = " select EntryBonds.GUID, EntryBonds.Number, "
				+ "EntryBonds.Date, EntryBondsItems.Debit, EntryBondsItems.Credit, "
				+ "EntryBondsItems.Notes , Coalesce(Users." + AppContext.getNameField() + ", '') as UserName, EntryBondsItems.CurrencyGUID, "
				+ "EntryBondsItems.CurrencyVal "
				+ "from EntryBonds "
				+ " inner join "
				+ "EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID "
				+ " left join Bills on Bills.EntryGUID ="
				+ " EntryBonds.GUID "
				+ " left join Bonds on Bonds.EntryGUID = EntryBonds.GUID "
				+ " left join Users on Users.Guid = EntryBonds.UserGUID "
				+ " where EntryBonds.Date >= '" + dateFrom2 + "'"
				+ " and EntryBonds.Date <= '" + dateTo2 + "'";

		
		sqlQuery = sqlQuery + " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";

		if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
			sqlQuery = sqlQuery + " and EntryBonds.UserGUID = '" + userGUID
					+ "'";
		}

		// مركز تكلفة
		if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
			sqlQuery = sqlQuery + " and (EntryBondsItems.CostGUID = '"
					+ costGUID + "' or EntryBondsItems.CostGUID in "
					+ "(select GUID from Cost where ParentGUID = '"
					+ costGUID + "'))";
		}

		sqlQuery = sqlQuery + " and (EntryBondsItems.AccountGUID = '"
				+ accGuid + "') ";


		sqlQuery = sqlQuery + " and (COALESCE(Bills.EntryGUID, '"
				+ "00000000-0000-0000-0000-000000000000" + "') = '"
				+ "00000000-0000-0000-0000-000000000000" + "') "
				+ " and (COALESCE(Bonds.EntryGUID, '" + "00000000-0000-0000-0000-000000000000" + "') = '"
				+ "00000000-0000-0000-0000-000000000000" + "') ";

		sqlQuery = sqlQuery + " order by EntryBonds.Number ";

		ArbDbCursor cursor = null;
		
		int fromIndex = -1;

		int toIndex = -1;		
		
		try {
		
		cursor = AppContext.getDb().rawQuery(sqlQuery);
		
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
						
			pos++;

			if (fromIndex == -1) {
				fromIndex = pos;
			}

			toIndex = pos;				
			
			rowLevel[3][pos] = "10";
			rowLevel[2][pos] = custGuid;
			rowLevel[1][pos] = cursor.getDate("Date").substring(0, 10);
			
			rowClasses[pos] = 0xff312783;

			grid[0][pos] = cursor.getDate("Date").substring(0, 10);
			// Unlinked rows carry a fixed label in column 4 and no registration number.
			grid[4][pos] = getLang(R.string.NonDisclosed);
			grid[1][pos] = cursor.getStr("Number");

			grid[7][pos] = cursor.getStr("Debit");
			grid[8][pos] = cursor.getStr("Credit");
			grid[9][pos] = cursor.getStr("Notes");
			grid[20][pos] = cursor.getStr("UserName");
		
			rowsGUIDs[pos] = cursor.getGuid("GUID");
			
			grid[35][pos] = cursor.getGuid("CurrencyGUID");
			grid[36][pos] = cursor.getStr("CurrencyVal");
			
		}

		} finally {

			if (cursor != null) cursor.close();
			
		}
		
		if (fromIndex != -1 && toIndex != -1) {
			
			convertRowAmounts(grid, fromIndex, toIndex, guidCurrency, 0, 35, 36, new int[] {7, 8});
					
			for (int ii = fromIndex; ii <= toIndex; ii++) {
				
				debitTotal = debitTotal + ArbConvert.StrToDouble(grid[7][ii]);
				creditTotal = creditTotal + ArbConvert.StrToDouble(grid[8][ii]);				
			}
		}
				
		return pos;
	}
	

	/**
	 * Runs sqlQuery2 from the base class and stores its AccountGUID column. Failures are logged
	 * with the query text, not rethrown, and leave accountGUIDs as it was.
	 */
	public final void loadAccountGuids() {
		
		try {
			
			ArbDbCursor cursor = null;

			try {
			
				cursor = AppContext.getDb().rawQuery(sqlQuery2);
				
				if (cursor.getCountRow() == 0) return;
				
				accountGUIDs = new String [cursor.getCountRow()];
				
				int cc = -1;
								
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
											
					cc++;				
					accountGUIDs[cc] = cursor.getStr("AccountGUID");								
																
				}							
				
			} finally {	if (cursor != null) cursor.close();

			}
			
		} catch (Exception e) {

			ArbGlobal.addError("Acc016", e);
			ArbGlobal.addMes(sqlQuery2);

		}
		
	}


}
