/*
 * Fills a report grid that summarizes sales, purchases, entries, revenue and expenses, customer
 * and supplier balances, stock value and bill profit for the range dateFrom to dateTo.
 * onSearchHelperSet either only applies colors in stored-procedure mode or calls fillSummary.
 * fillSummary reads its filters from the intent extras, runs a grouped bill query, per-account
 * entry sums from queryBondTotals, balance and stock helpers, and a per-bill profit loop. It then
 * writes labels and formatted amounts into ad.cells. The cost filter read into costGuid is shared
 * with queryBondTotals through the field.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public class MovementsSummaryPreview extends ReportPreview {
	/**
	 * Set by fillSummary and read by queryBondTotals, so fillSummary must run before any call to
	 * queryBondTotals.
	 */
	public String costGuid;
	public boolean isIncludeTax = false, isCost = false;
	public int costIndex = 0;
	public String fieldPrice = "";
	
	@Override
	public void onSearchHelperSet(ReportData ad) {
		try {
			// In stored-procedure mode the grid is not filled here; only the color rows are
			// applied.
			if(useStoredProc) {
				ad.applyColors(8, 9);
				return;
			}
			fillSummary(ad);
		} catch (Exception e) {
			ArbGlobal.addError("Acc1067", e);
		}
	}

	public void fillSummary(ReportData ad) throws Exception {
		costGuid = getExtrasGUID("costGUID");
		String
				accountGuid = getExtrasGUID("accountGUID"),
			expensesGuid = getExtrasGUID("expensesGUID"),
		revenueGuid = getExtrasGUID("revenueGUID"),
		supplierGuid = getExtrasGUID("suppliersGUID"),
			customerGuid = getExtrasGUID("customersGUID"),
			currencyGuid = getExtrasGUID("currencyGUID");
		isIncludeTax = getExtrasBool("isIncludeTax");
		String patternsWhere = getExtrasStr("patternsWhere");
		isCost = getExtrasBool("isCost");
		costIndex = getExtrasInt("indexCost");
		fieldPrice = getExtrasStr("fieldPrice");
		double debit = 0, credit = 0, cost = 0, revenue = 0, 
				supplierInvoice = 0, customerInvoice = 0,
		supplierDebit = 0, supplierCredit = 0, customerDebit = 0, customerCredit = 0,
				totalSells = 0, totalSellReturn = 0,
				totalBuy = 0, totalBuysReturn = 0, totalSupplies = 0,
				stockValue = 0;

		// Sums TotalFinal per bill type for posted bills outside the recycle bin, using pattern
		// type 1 and bill types 0 to 3 only. There is at most one row per type, and a type with no
		// bills keeps its total of 0.
		StringBuilder sb = new StringBuilder();
		sb.append(" select  ");
		sb.append(" BillsPatterns.BillType,  ");
		sb.append(" sum(Bills.TotalFinal) as TotalFinal ");
		sb.append(" from Bills  ");
		sb.append(" inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID   ");

		sb.append(" where");
		sb.append(" (Bills.Date >= '").append(dateFrom).
				append("' and Bills.Date <= '").append(dateTo).append("') ");
		sb.append(" and (BillsPatterns.BillType = 0");
		sb.append(" or BillsPatterns.BillType = 1");
		sb.append(" or BillsPatterns.BillType = 2");
		sb.append(" or BillsPatterns.BillType = 3").append(") ");
		sb.append(" and (BillsPatterns.Type = 1) ");
		sb.append(" and (Bills.IsPosted = 1) ");
		sb.append(" and (Bills.IsRecycleBin = 0) ");
		// The cost filter takes in the cost and the whole subtree returned by guidTree.
		if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
			sb.append(" and (Bills.CostGUID in (").append(AppContext.guidTree("Cost",
					costGuid, true)).append(")) ");
		}
		// patternsWhere is inserted as a ready-made list inside in (...). An empty string means no
		// pattern filter.
		if(!patternsWhere.equals("")){
			sb.append(" and Bills.BillsPatternsGUID in (").
					append(patternsWhere).append(")");
		}
		sb.append(" group by BillsPatterns.BillType ");
		String sql = sb.toString();

		ArbDbCursor cursor = AppContext.getDb().rawQuery(sql);
		try{
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int type = cursor.getInt("BillType");
				double value = cursor.getDouble("TotalFinal");
				// bill types: 0 buy, 1 sell, 2 buy return, 3 sell return
				if (type == 0)
					totalBuy = value;
				else if (type == 1)
					totalSells = value;
				else if (type == 2)
					totalBuysReturn = value;
				else if (type == 3)
					totalSellReturn = value;
				cursor.moveToNext();
			}
		}
		finally{
			if(cursor != null)
				cursor.close();
		}
		// The account row keeps debit and credit apart. Expenses are netted as debit minus credit,
		// and revenue as credit minus debit. For example, expense debits of 500 and credits of 100
		// give a cost of 400.
		AmountPair ap = queryBondTotals(accountGuid, patternsWhere);
		debit += ap.amount;
		credit += ap.total;
		ap = queryBondTotals(expensesGuid, patternsWhere);
		cost += (ap.amount - ap.total);
		ap = queryBondTotals(revenueGuid, patternsWhere);
		revenue += (ap.total - ap.amount);

		// Balances use a fixed wide date range rather than dateFrom to dateTo. Supplier balance is
		// credit minus debit and customer balance is debit minus credit. For example, customer
		// debits of 1000 and credits of 400 give 600.
		ap = AccountUtils2.getAccountTotals("2000-01-01",
				"2050-01-01", supplierGuid, currencyGuid,
				costGuid,
				patternsWhere, true, true);
		supplierCredit += ap.total;
		supplierDebit += ap.amount;
		supplierInvoice += (supplierCredit - supplierDebit);

		ap = AccountUtils2.getAccountTotals("2000-01-01",
				"2050-01-01", customerGuid, currencyGuid,
				costGuid,
				patternsWhere, true, true);
		customerCredit += ap.total;
		customerDebit += ap.amount;
		customerInvoice += (customerDebit - customerCredit);

		// Lists every posted bill in range, with no bill-type or pattern-type filter. When tax is
		// included, the VAT column is a constant 0, so the bill value stays TotalFinal.
		sb = new StringBuilder();
		sb.append(isIncludeTax ? " select Bills.TotalFinal, BillsPatterns.IsInput, Bills.GUID, Bills.Date ," +
				" 0 as VAT "
				: " select Bills.TotalFinal, BillsPatterns.IsInput, Bills.GUID, Bills.Date ," +
				" (select sum(VATInclusive + VATExclusive) from BillItems where ParentGUID = Bills.GUID) as VAT ");
		sb.append(" from Bills ");
		sb.append(" inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID ");
		sb.append(" left join Customers on Customers.Guid = Bills.CustGUID ");
		sb.append(" left join Users on Users.Guid = Bills.UserGUID ");
		sb.append(" where Bills.Date >= '").append(dateFrom).append("' ");
		sb.append(" and Bills.Date <= '").append(dateTo).append("'");
		sb.append(" and (Bills.IsRecycleBin = 0) ");
		sb.append(" and (Bills.IsPosted = 1) ");
		if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
			sb.append(" and (Bills.CostGUID in (").append(AppContext.guidTree("Cost",
					costGuid, true)).append(")) ");
		}
		if(!patternsWhere.equals(""))
			sb.append(" and BillsPatternsGUID in (").
					append(patternsWhere).append(")");

		sql = sb.toString();
		cursor = AppContext.getDb().rawQuery(sql);
		try{
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				double value = cursor.getDouble("TotalFinal");
				if (!isIncludeTax)
					value -= cursor.getDouble("VAT");
				double itemsCost = AccountUtils.sumBillItemValue(cursor.getGuid("GUID"),
						cursor.getDate("Date"), fieldPrice, costIndex, isIncludeTax);
				boolean isInput = cursor.getBool("IsInput");
				// Profit is the bill value minus the item value from sumBillItemValue. Input bills
				// subtract it and all others add it. For example, a sale worth 200 with items
				// valued at 150 adds 50.
				double profit = value - itemsCost;
				if (isInput)
					totalSupplies -= profit;
				else
					totalSupplies += profit;
				cursor.moveToNext();
			}
		}
		finally{
			if(cursor != null)
				cursor.close();
		}

		stockValue = AccountUtils2.getStockValue(fieldPrice, isCost,
				dateFrom, dateTo, costGuid, costIndex);

		// costsRes = revenue - cost, and debitRes = customer balance - supplier balance.
		double costsRes = revenue - cost;
		double debitRes = customerInvoice - supplierInvoice;
		double formatAmount = 0;
		// The grid is addressed as cells[column][row]. Columns 0 and 4 hold labels and columns 1
		// and 5 hold the matching amounts, and textColors is set per row.
		ad.cells[0][0] = translate(R.string.totalSells);
		formatAmount = totalSells;
		ad.cells[1][0] = AccountUtils.formatAmountDigits(formatAmount, false);
		ad.cells[4][0] = translate(R.string.totalSellsReturn);
		formatAmount = totalSellReturn;
		ad.cells[5][0] = AccountUtils.formatAmountDigits(formatAmount, false);
		ad.textColors[0] = -2;
		ad.cells[0][1] = translate(R.string.toalSellsResult);
		formatAmount = totalSells - totalSellReturn;
		ad.cells[1][1] = AccountUtils.formatAmountDigits(formatAmount, false);
		ad.textColors[1] = -6888466;
		
		ad.cells[0][2] = translate(
			R.string.totalBuys);
		formatAmount = totalBuy;
		ad.cells[1][2] =  AccountUtils.formatAmountDigits(formatAmount, false);
		ad.cells[4][2] = translate(
			R.string.totalBuysReturn
		);
		formatAmount = totalBuysReturn;
		ad.cells[5][2] = AccountUtils.formatAmountDigits(formatAmount, false);
		
		ad.textColors[2] = -2;
		ad.cells[0][3] = translate(
			R.string.totalBuysResult);
		formatAmount = totalBuy - totalBuysReturn;
		ad.cells[1][3] = AccountUtils.formatAmountDigits(formatAmount, false); 
		ad.textColors[3] = -6888466;
		ad.cells[0][4] = translate(
				R.string.totalAccountDebit);
		formatAmount = debit;
		ad.cells[1][4] = AccountUtils.formatAmountDigits(formatAmount, false);
		ad.cells[4][4] = translate(
				R.string.totalAccountCredit);
		formatAmount = credit;
		ad.cells[5][4] = AccountUtils.formatAmountDigits(formatAmount, false);

		ad.textColors[4] = -2;
		ad.cells[0][5] = translate(
				R.string.totalsAccountResult);
		formatAmount = debit - credit;
		ad.cells[1][5] =  AccountUtils.formatAmountDigits(formatAmount, false);
		ad.textColors[5] = -3803963;
		ad.cells[0][6] = translate(
				R.string.totalsAccountsRevenue);
		formatAmount = revenue;
		ad.cells[1][6] = AccountUtils.formatAmountDigits(formatAmount, false);
		ad.cells[4][6] = translate(
				R.string.totalsAccountCost);
		formatAmount = cost;
		ad.cells[5][6] =  AccountUtils.formatAmountDigits(formatAmount, false);
		ad.textColors[6] = -2;
			ad.cells[0][7] = translate(
				R.string.costsRes);
		formatAmount = costsRes;
		ad.cells[1][7] =  AccountUtils.formatAmountDigits(formatAmount, false);
			ad.textColors[7] = -3803963;
		
			ad.cells[0][8] = translate(
				R.string.totalPayCustomer              
					);

		formatAmount = customerInvoice;
			ad.cells[1][8] = AccountUtils.formatAmountDigits(formatAmount, false);

			ad.cells[4][8] = translate(
				R.string.totalPaySuppliers) ;

		formatAmount = supplierInvoice;
		ad.cells[5][8] =  AccountUtils.formatAmountDigits(formatAmount, false);
			ad.textColors[8] = -2;
		ad.cells[0][9] = translate(
						R.string.debitRes

		);

		formatAmount = debitRes;
		ad.cells[1][9] = AccountUtils.formatAmountDigits(formatAmount, false);
		ad.textColors[9] = -3803963;
		
		ad.cells[0][10] = translate(R.string.stockValue);
		formatAmount = stockValue;
		ad.cells[1][10] = AccountUtils.formatAmountDigits(formatAmount, false);
		ad.textColors[10] = -2;
		ad.cells[4][10] = translate(
				R.string.stockSupplies);

		formatAmount =  totalSupplies;
		
		ad.cells[5][10] = AccountUtils.formatAmountDigits(formatAmount, false);
		
		ad.cells[0][11] = translate(R.string.totsAll);

		// The last row adds the revenue result and the bill profit. For example, revenue 1000,
		// cost 400 and profit 50 give 650.
		formatAmount = costsRes + totalSupplies;

		ad.cells[1][11] = AccountUtils.formatAmountDigits(formatAmount, false);
		ad.textColors[11] = -1579547;
	}
	
	/**
	 * Returns debit in amount and credit in total over posted entries that no bill generated, in
	 * dateFrom to dateTo. A non-zero accountGuid is expanded to itself plus its sub-accounts.
	 * Without a group by the query yields a single row, so the loop keeps that row.
	 */
	public AmountPair queryBondTotals(String accountGuid, String patterns) throws Exception {
		AmountPair ap = new AmountPair(0);
		ap.amount = 0;
		ap.total = 0;

		StringBuilder sb = new StringBuilder();
		sb.append(" select   ");
		sb.append(" sum(EntryBondsItems.Debit) as Debit,  ");
		sb.append(" sum(EntryBondsItems.Credit) as Credit ");

		sb.append(" from Bonds ");
		sb.append(" inner join EntryBonds on EntryBonds.GUID = Bonds.EntryGUID ");
		sb.append(" inner join EntryBondsItems on EntryBondsItems.ParentGUID = EntryBonds.GUID ");
		sb.append(" left join BondsPatterns on BondsPatterns.Guid = Bonds.BondsPatternsGUID ");
 
		sb.append(" where (EntryBonds.Date >= '").append(dateFrom).
				append("' and EntryBonds.Date <= '").append(dateTo).append("') ");
		sb.append(" and (Bonds.IsRecycleBin = 0) ");
		sb.append(" and (EntryBonds.IsPosted = 1) ");
		sb.append(" and EntryBonds.GUID not in (select EntryGUID from Bills) ");
		if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
			sb.append(" and (EntryBondsItems.CostGUID in (").append(AppContext.guidTree("Cost",
					costGuid, true)).append(")) ");
		}
		if(!accountGuid.equals("00000000-0000-0000-0000-000000000000")){
			accountGuid = AccountUtils2.collectSubAccountGuids(0,
					accountGuid, true);
			sb.append(" and EntryBondsItems.AccountGUID in (").
					append(accountGuid).append(") ");
		}

		// Coalesce maps entries with no bond pattern to the zero GUID, so they match only when
		// that GUID appears in the pattern list.
		if(!patterns.equals(""))
			sb.append(" and (Coalesce(Bonds.BondsPatternsGUID, '" + "00000000-0000-0000-0000-000000000000"
					+ "') in (").append(patterns).append(") )");

		String sql = sb.toString();
		ArbDbCursor cursor = AppContext.getDb().rawQuery(sql);
		try{
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ap.amount = cursor.getDouble("Debit");
				ap.total = cursor.getDouble("Credit");
				cursor.moveToNext();
			}
		}
		finally{
			if(cursor  != null)
				cursor.close();
		}
		return ap;
	}
}
