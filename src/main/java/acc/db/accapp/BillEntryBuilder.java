/*
 * Builds the accounting journal entry for a saved bill. generateEntries either calls the
 * proGenerateEntryBill stored procedure and turns its State result into an error, or does the work
 * itself. In that second path it reads the bill header, the bill pattern's default accounts and
 * options, and the bill items, then lets addItemEntries and addEntryLine turn them into paired
 * debit/credit lines in entryLines. It then adds perpetual-inventory cost lines, converts all
 * lines to AccountRecord rows and passes them to AccountUtils.saveEntryItems. The public fields
 * are shared state that generateEntries fills before addItemEntries reads them, and entryLines
 * only ever grows.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * One instance holds the state for one bill; reusing it keeps earlier lines in entryLines and any
 * field values a later read does not overwrite.
 */
public final class BillEntryBuilder {
	public final ArbDbSQL db;
	
	/**
	 * While this stays the zero GUID, addItemEntries returns without adding any lines.
	 */
	public String entryGuid = "00000000-0000-0000-0000-000000000000";
	
	/**
	 * Customer side of every customer pair; it can be swapped to the customer's own account before
	 * lines are built, with the old value kept in previousCustAccGuid.
	 */
	public String custAccGuid = "00000000-0000-0000-0000-000000000000";
	public String currencyGuid = "00000000-0000-0000-0000-000000000000";
	public double currencyVal = 1.0D;
	public String customerName = "";
	/**
	 * Value 1 blanks the customer name on the item sales line; values 0, 2, 3, 4 and 5 allow the
	 * customer cash transfer.
	 */
	public int payType = 0;
	public double discount = 0.0D;
	public double extra = 0.0D;
	public double tax = 0.0D;
	public double payCash = 0.0D;
	public double payBank = 0.0D;
	
	/**
	 * Set from the item query's row count; every loop in addItemEntries runs to this value, so the
	 * array passed there needs at least this many elements.
	 */
	public int itemCount = 0;
	/**
	 * Passed as isCredit for the customer side of item sales lines, so for an input bill the
	 * customer line is a credit and the bill account line is a debit; false flips every pair.
	 */
	public boolean isInput = true;
	
	public boolean isDetailsTaxEntry = false;
	public boolean isCostBelongsItems = false;
	public boolean isCostBelongsCustomer = false;
	public boolean isCostBelongsAccTotal = false;
	public boolean isCostBelongsAccTotalContra = false;
	public boolean isIncludeCustCashEntry = false;
	
	public String previousCustAccGuid = "00000000-0000-0000-0000-000000000000";
	/**
	 * Written only while it is still the zero GUID, so the first pattern read sticks for the life
	 * of the instance.
	 */
	public String defCashAccGuidFallback = "00000000-0000-0000-0000-000000000000";
	public String defCashAccGuid = "00000000-0000-0000-0000-000000000000";
	public String defBillAccGuid = "00000000-0000-0000-0000-000000000000";
	public String defDiscAccGuid = "00000000-0000-0000-0000-000000000000";
	public String defExtraAccGuid = "00000000-0000-0000-0000-000000000000";
	public String defDiscItemAccGuid = "00000000-0000-0000-0000-000000000000";
	public String defExtraItemAccGuid = "00000000-0000-0000-0000-000000000000";
	public String defTaxAccGuid = "00000000-0000-0000-0000-000000000000";
	public String defVatAccGuid = "00000000-0000-0000-0000-000000000000";
	public String defCostAccGuid = "00000000-0000-0000-0000-000000000000";
	public String defStoreAccGuid = "00000000-0000-0000-0000-000000000000";
	public String defBonusAccGuid = "00000000-0000-0000-0000-000000000000";
	public String defBonusContraAccGuid = "00000000-0000-0000-0000-000000000000";
	public String defBankAccGuid = "00000000-0000-0000-0000-000000000000";
	public String costGuid = "00000000-0000-0000-0000-000000000000";
	
	public boolean isPerpetualInventory = false;
	public boolean isGenerateContraAccount = true;
	public boolean isMergingEntry = false;
	public int defBonusPrice = 0;
	public int defCostPrice = 0;
	
	/**
	 * One JournalEntry per posted side; generateEntries converts these in order into the saved
	 * records.
	 */
	public final ArrayList<JournalEntry> entryLines = new ArrayList<>();
	
	public BillEntryBuilder(ArbDbSQL db) { this.db = db; }
	
	/**
	 * Adds one side of a pair, and callers pass the contra account as costParty. The fields are
	 * reused as follows: code is the account, name the contra, notes the cost center, date the
	 * bill currency and balance its rate. The parameter named currencyGuid carries descriptive
	 * text such as an item name and goes to userName.
	 */
	public void addEntryLine(String accountGuid, String costParty, double debitAmount, String costCenter, String currencyGuid, boolean isCredit) {
		int entrySide = 1;
		if (isCredit)
			entrySide = 2;
		double creditAmount = 0.0D;
		// Zero and negative amounts are dropped rather than moved to the other side, so a negative
		// bill discount, for example, posts nothing.
		if (debitAmount <= 0.0D)
			return;
		// Example: an amount of 50 with isCredit true gives debit 0 and credit 50.
		if (entrySide == 2)
		{
			creditAmount = debitAmount;
			debitAmount = 0.0D;
		}
		
		JournalEntry line = new JournalEntry();
		line.code = accountGuid;
		line.name = costParty;
		line.debit = debitAmount;
		line.credit = creditAmount;
		line.notes = costCenter;
		// The this prefix is needed because the parameter currencyGuid shadows the field, and the
		// line must carry the bill's currency.
		line.date = this.currencyGuid;
		line.balance = this.currencyVal;
		line.userName = currencyGuid;
		
		this.entryLines.add(line);
	}
	
	// =============================================
	// Generate Entries
	// =============================================
	public void generateEntries(BaseActivity2 context, String billGuid) throws java.lang.Exception {
		// Used only by the stored-procedure branch.
		String errorMessage = "";

		String cachedHostGUID = SettingsStore.cachedHostGUID;
		// The procedure path needs both an MSSQL connection and the procedures setting; any other
		// database builds the entry in Java.
		boolean usingProcedure = db.typeSQL == ArbSQLClass.TypeSQL.MSSQL && SettingsStore.isUseProcedures;

		if (!usingProcedure) {
			// The customer name comes from a subquery, so a bill with no matching customer still
			// returns its row.
			String billSql = TextBuilder.concat3(" select Date, DateTime, Number, CustGUID, CostGUID, EntryGUID, BillsPatternsGUID, CustAccGUID, PayType, Total, Disc, Extra, Tax, PayCash, PayBank, CurrencyGUID, CurrencyVal, (select Customers.Name from Customers where Customers.GUID = Bills.CustGUID) as CustomerName from Bills where GUID = '",
					billGuid, "' ");
			String billDate;
			String dateTime;
			String custGuid;
			String billPatternsGuid;
			ArbDbCursor cBill = null;
			try {
				cBill = this.db.rawQuery(billSql);
				cBill.moveToFirst();
				// With no bill row the locals get empty or zero-GUID defaults, while the fields
				// keep whatever they held before.
				if (!cBill.isAfterLast()) {
					billDate = cBill.getDate("Date");
					dateTime = cBill.getDateTime("DateTime");
					custGuid = cBill.getGuid("CustGUID");
					this.entryGuid = cBill.getGuid("EntryGUID");
					this.custAccGuid = cBill.getGuid("CustAccGUID");
					billPatternsGuid = cBill.getGuid("BillsPatternsGUID");
					this.payType = cBill.getInt("PayType");
					cBill.getDouble("Total");
					this.discount = cBill.getDouble("Disc");
					this.extra = cBill.getDouble("Extra");
					this.tax = cBill.getDouble("Tax");
					this.payCash = cBill.getDouble("PayCash");
					this.payBank = cBill.getDouble("PayBank");
					this.currencyGuid = cBill.getGuid("CurrencyGUID");
					this.currencyVal = cBill.getDouble("CurrencyVal");
					this.costGuid = cBill.getGuid("CostGUID");
					this.customerName = cBill.getStr("CustomerName");
				} else {
					billDate = "";
					dateTime = "";
					billPatternsGuid = "00000000-0000-0000-0000-000000000000";
					custGuid = "00000000-0000-0000-0000-000000000000";
				}
			} catch (java.lang.Exception e) {
				throw e;
			} finally {
				if (cBill != null) {
					cBill.close();
				}
			}

			try {
				ArbDbCursor cPatterns = null;
				try {
					String patternsQuery = " select * from BillsPatterns where GUID = '" + billPatternsGuid + "' ";
					// The pattern is read through AppContext.getDb() rather than this.db.
					cPatterns = AppContext.getDb().rawQuery(patternsQuery);
					cPatterns.moveToFirst();
					if (!cPatterns.isAfterLast()) {
						this.isInput = cPatterns.getBool("IsInput");
						cPatterns.getBool("IsAutoEntry");
						cPatterns.getBool("IsNotGenerateEntry");

						this.isCostBelongsItems = cPatterns.getBool("IsCostBelongsItems");
						this.isDetailsTaxEntry = cPatterns.getBool("IsDetailsTaxEntry");
						this.isCostBelongsCustomer = cPatterns.getBool("IsCostBelongsCustomer");
						this.isCostBelongsAccTotal = cPatterns.getBool("IsCostBelongsAccTotal");

						this.isCostBelongsAccTotalContra = cPatterns.getBool("IsCostBelongsAccTotalContra");

						if (this.defCashAccGuidFallback.equals("00000000-0000-0000-0000-000000000000")) {
							this.defCashAccGuidFallback = cPatterns.getGuid("DefCashAccGUID");
						}

						// Unlike the fallback above, this is overwritten on every pattern read.
						this.defCashAccGuid = cPatterns.getGuid("DefCashAccGUID");
						this.defBillAccGuid = cPatterns.getGuid("DefBillAccGUID");
						this.defDiscAccGuid = cPatterns.getGuid("DefDiscAccGUID");
						this.defExtraAccGuid = cPatterns.getGuid("DefExtraAccGUID");
						this.defDiscItemAccGuid = cPatterns.getGuid("DefDiscItemAccGUID");
						this.defExtraItemAccGuid = cPatterns.getGuid("DefExtraItemAccGUID");
						this.defTaxAccGuid = cPatterns.getGuid("DefTaxAccGUID");
						this.defVatAccGuid = cPatterns.getGuid("DefVatAccGUID");
						this.defStoreAccGuid = cPatterns.getGuid("DefStoreAccGUID");
						this.defCostAccGuid = cPatterns.getGuid("DefCostAccGUID");
						cPatterns.getGuid("DefStoreGUID");
						this.defBonusAccGuid = cPatterns.getGuid("DefBonusAccGUID");
						this.defBankAccGuid = cPatterns.getGuid("DefBankAccGUID");
						cPatterns.getGuid("DefCardAccGUID");
						cPatterns.getGuid("DefGiftAccGUID");
						cPatterns.getGuid("DefPaypalAccGUID");

						this.isPerpetualInventory = cPatterns.getBool("IsPerpetualInventory");
						this.isGenerateContraAccount = cPatterns.getBool("IsGenerateContraAccount");
						this.isMergingEntry = cPatterns.getBool("IsMergingEntry");

						this.defBonusContraAccGuid = cPatterns.getGuid("DefBonusContraAccGUID");
						cPatterns.getInt("Type");
						this.defBonusPrice = cPatterns.getInt("DefBonusPrice");
						this.defCostPrice = cPatterns.getInt("DefCostPrice");

						this.isIncludeCustCashEntry = cPatterns.getBool("IsIncludeCustCashEntry");
					}
				} finally {
					if (cPatterns != null)
						cPatterns.close();
				}

				// item discount/extra accounts fall back to the bill-level ones
				if (this.defDiscItemAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
					this.defDiscItemAccGuid = this.defDiscAccGuid;
				}
				if (this.defExtraItemAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
					this.defExtraItemAccGuid = this.defExtraAccGuid;
				}
			} catch (java.lang.Exception e) {
				// The error is logged under DB145 and then rethrown, so the caller still sees the
				// failure.
				ArbGlobal.addError("DB145", e);
				throw e;
			}

			// When this applies, every customer line built later uses the customer's own
			// AccountGUID. The final block of addItemEntries then moves the net balance back to
			// the account the bill named. Otherwise the flag is cleared, so that final block
			// cannot run.
			if (this.isIncludeCustCashEntry && (this.payType == 0 || this.payType == 2 || this.payType == 3 || this.payType == 4 || this.payType == 5) && !custGuid.equals("00000000-0000-0000-0000-000000000000")) {
				this.previousCustAccGuid = this.custAccGuid;
				this.custAccGuid = AppContext.getDb().getValueGuid("Customers", "AccountGUID", TextBuilder.concat3("GUID = '", custGuid, "'"));
			} else {
				this.isIncludeCustCashEntry = false;
			}

			StringBuilder sb = new StringBuilder();
			// Item query: a Unity of 1 to 4 selects Unit2 to Unit5 and their factors, and any
			// other value gives the base unit with factor 1. The left join on Taxes keeps untaxed
			// items, with the tax columns coalesced to zero or empty.
			sb.append(" select it.Number as Number, it.CostGUID, it.Printer, it.BonusQty, it.Disc, it.Extra, it.GUID as GUID");
			sb.append(", it.MaterialGUID as MaterialGUID");
			sb.append(", Materials.").append(AppContext.getNameField())
					.append(" as MaterialName, it.Price as Price, it.Qty as Qty, it.VATInclusive, it.VATExclusive, it.Notes as Notes ");
			sb.append(" ,it.Unity as UnityID ");
			sb.append(" ,case it.Unity ");
			sb.append("   When 1 then Materials.Unit2 ");
			sb.append("   When 2 then Materials.Unit3 ");
			sb.append("   When 3 then Materials.Unit4 ");
			sb.append("   When 4 then Materials.Unit5 ");
			sb.append("   else Materials.Unity ");
			sb.append(" end as UnityName ");
			sb.append(" ,case it.Unity ");
			sb.append("   When 1 then Materials.Unit2Fact ");
			sb.append("   When 2 then Materials.Unit3Fact ");
			sb.append("   When 3 then Materials.Unit4Fact ");
			sb.append("   When 4 then Materials.Unit5Fact ");
			sb.append("   else 1 ");
			sb.append(" end as Fact ");
			sb.append(" , Coalesce(Taxes.").append(AppContext.getNameField()).append(", '') as TaxName ");
			sb.append(" , Coalesce(Taxes.Price, 0) as TaxPrice ");
			sb.append(" , Coalesce(Taxes.Type, 0) as TaxType ");
			sb.append(" from BillItems as it ");
			sb.append(" inner join Materials on Materials.GUID = MaterialGUID ");
			sb.append(" left join Taxes on Taxes.GUID = TaxGUID ");
			sb.append(" where it.ParentGUID = '").append(billGuid).append("' ");
			sb.append(" order by it.Number ");
			ItemRecord2[] items;
			ArbDbCursor cItems = null;
			try {
				cItems = this.db.rawQuery(sb.toString());
				// The array size and itemCount come from the same row count, so the loops in
				// addItemEntries match the array.
				items = new ItemRecord2[this.itemCount = cItems.getCountRow()];

				cItems.moveToFirst();
				// Starts at -1 because the loop increments before each use.
				int index = -1;
				while (!cItems.isAfterLast()) {
					index++;
					items[index] = new ItemRecord2();
					items[index].rate = cItems.getDouble("Fact");
					items[index].qty = cItems.getDouble("Qty");
					// The price is stored in tax, so qty * tax is the line value in later steps.
					items[index].tax = cItems.getDouble("Price");
					// Example: a Qty of 24 with a Fact of 12 becomes qty 2. A zero factor leaves
					// qty unchanged instead of dividing by zero.
					if (items[index].rate != 0.0) {
						items[index].qty = items[index].qty / items[index].rate;
					}
					items[index].name = cItems.getStr("MaterialName");
					cItems.getStr("TaxName");
					// From here on, margin holds TaxPrice, level TaxType, total the item Disc,
					// stock Extra, discount BonusQty, min VATInclusive, max VATExclusive, note
					// MaterialGUID, sequence UnityID and customerId the item CostGUID.
					items[index].margin = cItems.getDouble("TaxPrice");
					items[index].level = cItems.getInt("TaxType");
					items[index].total = cItems.getDouble("Disc");
					items[index].stock = cItems.getDouble("Extra");
					items[index].discount = cItems.getDouble("BonusQty");
					items[index].min = cItems.getDouble("VATInclusive");
					items[index].max = cItems.getDouble("VATExclusive");
					items[index].note = cItems.getGuid("MaterialGUID");
					items[index].sequence = cItems.getInt("UnityID");
					items[index].customerId = cItems.getGuid("CostGUID");

					// A bonus is valued only when there is a bonus quantity, the pattern sets a
					// bonus price level and both bonus accounts exist. The quantity is converted
					// by the unit factor, and min_stock gets that unit's price at the chosen
					// level; otherwise min_stock keeps its ItemRecord2 starting value.
					if ((items[index].discount != 0.0) && (defBonusPrice != 0) && !defBonusAccGuid.equals("00000000-0000-0000-0000-000000000000") && !defBonusContraAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
						if (items[index].rate != 0.0) {
							items[index].discount = items[index].discount / items[index].rate;
						}
						items[index].min_stock = MaterialCostCalc.getMaterialPriceLevel(defBonusPrice, items[index].sequence, items[index].note);
					}

					cItems.moveToNext();
				}
			} catch (java.lang.Exception e) {
				throw e;
			} finally {
				if (cItems != null) {
					cItems.close();
				}
			}
			// Sales, bonus, discount, VAT, total and payment lines come first, and inventory cost
			// lines are appended after them.
			addItemEntries(items);
			if (isPerpetualInventory) {
				// Perpetual inventory needs both the store and cost accounts, and throws before
				// any cost line is added.
				if (defStoreAccGuid.equals("00000000-0000-0000-0000-000000000000") || defCostAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
					throw new java.lang.Exception(AppContext.getLang(R.string.msg_no_store_cost_accounts));
				}
				for (int i = 0; i < itemCount; i++) {
					if (items[i].qty * items[i].tax != 0.0) {
						// Cost per base unit by method defCostPrice for dates from 2000-01-01 up
						// to the bill date, scaled to the bill unit. Example: a cost of 2, a rate
						// of 12 and a qty of 3 post 72 on each side.
						double unitCost = MaterialCostCalc.getCostByMethod(items[i].note, defCostPrice, false, false, "2000-01-01", billDate);
						unitCost = unitCost * items[i].rate;

						// The cost center is the item's own CostGUID if set, else the bill's cost
						// center when isCostBelongsItems, else the zero GUID. For an input bill
						// the store line is a debit and the cost line a credit.
						addEntryLine(defStoreAccGuid, defCostAccGuid, items[i].qty * unitCost, (items[i].customerId.equals("00000000-0000-0000-0000-000000000000") ? (isCostBelongsItems ? costGuid : "00000000-0000-0000-0000-000000000000") : items[i].customerId), items[i].name, !isInput);

						addEntryLine(defCostAccGuid, defStoreAccGuid, items[i].qty * unitCost, (items[i].customerId.equals("00000000-0000-0000-0000-000000000000") ? (isCostBelongsItems ? costGuid : "00000000-0000-0000-0000-000000000000") : items[i].customerId), items[i].name, isInput);
					}
				}
			}

			ArrayList<AccountRecord> entries = new ArrayList<>();
			int j;
			// Each kept line gets a new document GUID. parentGuid takes the account, costGuid the
			// contra and debitCurrencyGuid the cost center. creditCurrencyGuid takes the currency,
			// note the text, and totalText and costText the bill date and time.
			for (j = 0; j < entryLines.size(); j++) {
				if ((entryLines.get(j).debit > 0.0) || (entryLines.get(j).credit > 0.0)) {
					AccountRecord record = new AccountRecord();
					record.documentGuid = ArbSQLGlobal.newGuid();

					record.parentGuid = entryLines.get(j).code;
					record.costGuid = entryLines.get(j).name;
					record.debitAmount = entryLines.get(j).debit;
					record.creditAmount = entryLines.get(j).credit;
					record.creditCurrencyGuid = entryLines.get(j).date;
					record.exchangeRate = entryLines.get(j).balance;
					record.totalText = billDate;
					record.costText = dateTime;
					record.note = entryLines.get(j).userName;
					record.debitCurrencyGuid = entryLines.get(j).notes;

					entries.add(record);
				}
			}
			
			boolean isReplaceEntry = true;
			boolean isIndus = false;
			// entry mode depends on the pattern's contra-account and merging options
			int entryMode = 3;
			// No contra with merging gives 2, merging alone 4 and no contra alone 5; contra with
			// no merging keeps 3.
			if ((!isGenerateContraAccount) && (isMergingEntry))
				entryMode = 2;
			else if (isMergingEntry) {
				entryMode = 4;
			} else if (!isGenerateContraAccount) {
				entryMode = 5;
			}
			// isReplaceEntry is true, and the records are saved under the bill's EntryGUID.
			AccountUtils.saveEntryItems(context, this.entryGuid, entries, isReplaceEntry, isIndus, entryMode);
		} else {
			// The same flag is sent to the procedure and decides whether account limits are
			// checked after success.
			boolean isStrict = AccountUtils2.hasAccountWarnings();
			ArbDbCursor cResult = null;
			try {
				// The nesting builds the argument list in this order: bill GUID, device save value
				// and entryProcOption. Next come the localized bill, gift, cash payment, bank
				// payment and cost texts. Last are the strict flag, entryProcSetting,
				// entryProcMode and entryProcValue as a bit.
				cResult = db.rawQuery(TextBuilder.newBuilder2(TextBuilder.appendAndBuild(TextBuilder.newBuilder2(TextBuilder.appendAndBuild(
						TextBuilder.newBuilder2(TextBuilder.appendAndBuild(TextBuilder.newBuilder2(TextBuilder.newBuilder2(TextBuilder.newBuilder2(
						TextBuilder.newBuilder2(TextBuilder.newBuilder2(TextBuilder.newBuilder2(TextBuilder.appendAndBuild(TextBuilder.newBuilder2(
						TextBuilder.newBuilder2(TextBuilder.appendEncoded(billGuid,
						new StringBuilder(" exec proGenerateEntryBill ")), ", ").append(Integer.toString(AppContext.getDeviceSave())).toString(),
						", "), SettingsStore.entryProcOption), ", ").append(SqlLiterals.quoteUnicode(AppContext.getLang(R.string.entry_text_bill))).toString(), ", ")
						.append(SqlLiterals.quoteUnicode(AppContext.getLang(R.string.entry_text_gift))).toString(), ", ")
						.append(SqlLiterals.quoteUnicode(AppContext.getLang(R.string.cash_payment))).toString(), ", ")
						.append(SqlLiterals.quoteUnicode(AppContext.getLang(R.string.bank_payment))).toString(), ", ")
						.append(SqlLiterals.quoteUnicode(AppContext.getLang(R.string.entry_text_cost))).toString(), ", "), isStrict), ", "),
						SettingsStore.entryProcSetting), ", "), SettingsStore.entryProcMode), ", ")
						.append(SqlLiterals.toSqlBit(SettingsStore.entryProcValue)).toString());
				cResult.moveToFirst();
				// If the procedure returns no row, nothing is checked and no error is raised.
				if (!cResult.isAfterLast()) {
					int state = cResult.getInt("State");

					// State 1 is success, and any other state throws. A state not listed leaves
					// errorMessage empty and still throws.
					if (state == 1) {
						if (isStrict) {
							AccountUtils2.checkAccountLimits(context, cResult);
						}
					} else {
						switch (state) {
							case 2:
								errorMessage = "Warning Therewas an error";
								break;
							case 3:
								errorMessage = "Please confirm the cash account";
								break;
							case 4:
								errorMessage = "Please confirm the bank account";
								break;
							case 5:
								errorMessage = "Please confirm the credit card account";
								break;
							case 6:
								errorMessage = "Please confirm the gift card account";
								break;
							case 7:
								errorMessage = "Please confirm the paypal account";
								break;
							case 8:
								errorMessage = "Please confirm the points account";
								break;
							case 9:
								errorMessage = "Please confirm the disc account";
								break;
							case 13:
								errorMessage = AppContext.getLang("There was an error generating the entry bond") + "\n" + AppContext.getLang("Indus unbalanced");
								break;
							case 11:
								errorMessage = "Please confirm the tax account";
								break;
							case 12:
								errorMessage = "Please confirm the vat account";
								break;
							case 10:
								errorMessage = "Please confirm the extra account";
								break;
							case 14:
								// The text is localized and the returned Name appended here, and
								// the throw below passes the whole string through getLang again.
								errorMessage = "The main account cannot be used";
								errorMessage = AppContext.getLang(errorMessage) + "\n" + cResult.getStr("Name");
						}

						throw new java.lang.Exception(AppContext.getLang(errorMessage));
					}
				}
			} catch (java.lang.Exception e) {
				throw e;
			} finally {
				if (cResult != null)
					cResult.close();
			}
		}
	}
	
	/**
	 * Appends pairs in a fixed order: item sales, bonuses, item discounts, item extras, VAT, then
	 * bill discount, extra, tax, cash, bank and finally the customer cash transfer. It throws when
	 * a required account is the zero GUID, and lines added before the throw stay in entryLines.
	 */
	public void addItemEntries(ItemRecord2[] accTranItems) throws java.lang.Exception {
		if (this.entryGuid.equals("00000000-0000-0000-0000-000000000000"))
			return;
		for (int i = 0; i < this.itemCount; i++) {
			if (accTranItems[i].qty * accTranItems[i].tax != 0.0D) {
				// The sales amount excludes inclusive VAT, which is posted in the VAT loop.
				// Example: qty 2, price 55 and VATInclusive 10 post 100 here. The customer line
				// takes the bill cost center only when isCostBelongsCustomer is set.
				addEntryLine(this.custAccGuid, this.defBillAccGuid, accTranItems[i].qty * accTranItems[i].tax - accTranItems[i].min, this.isCostBelongsCustomer ? costGuid : "00000000-0000-0000-0000-000000000000", this.payType == 1 ? "" : this.customerName, this.isInput);

				addEntryLine(this.defBillAccGuid, this.custAccGuid, accTranItems[i].qty * accTranItems[i].tax - accTranItems[i].min, (accTranItems[i].customerId.equals("00000000-0000-0000-0000-000000000000") ? (isCostBelongsItems ? costGuid : "00000000-0000-0000-0000-000000000000") : accTranItems[i].customerId), accTranItems[i].name, !this.isInput);
			}
		}
		for (int i = 0; i < this.itemCount; i++) {
			// The bonus amount is price times bonus quantity; for example, price 3 and 4 bonus
			// units post 12. The contra line is labeled Gifts, and the bonus account line carries
			// the item name plus the gift text.
			if ((accTranItems[i].discount != 0.0D) && (accTranItems[i].min_stock != 0.0D)) {
				addEntryLine(this.defBonusContraAccGuid, this.defBonusAccGuid, accTranItems[i].min_stock * accTranItems[i].discount, (accTranItems[i].customerId.equals("00000000-0000-0000-0000-000000000000") ? (isCostBelongsItems ? costGuid : "00000000-0000-0000-0000-000000000000") : accTranItems[i].customerId), AppContext.getLang("Gifts"), this.isInput);

				addEntryLine(this.defBonusAccGuid, this.defBonusContraAccGuid, accTranItems[i].discount * accTranItems[i].min_stock, (accTranItems[i].customerId.equals("00000000-0000-0000-0000-000000000000") ? (isCostBelongsItems ? costGuid : "00000000-0000-0000-0000-000000000000") : accTranItems[i].customerId), accTranItems[i].name + " (" + AppContext.getLang(R.string.entry_text_gift) + ")", !this.isInput);
			}
		}
		for (int i = 0; i < this.itemCount; i++) {
			// Item discounts take the opposite sides to sales: for an input bill the customer line
			// is a debit.
			if (accTranItems[i].total != 0.0D) {
				if (this.defDiscItemAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
					throw new java.lang.Exception(AppContext.getLang(R.string.msg_no_discount_account));
				}
				addEntryLine(this.custAccGuid, this.defDiscItemAccGuid, accTranItems[i].total, this.isCostBelongsCustomer ? costGuid : "00000000-0000-0000-0000-000000000000", "", !this.isInput);

				addEntryLine(this.defDiscItemAccGuid, this.custAccGuid, accTranItems[i].total, (accTranItems[i].customerId.equals("00000000-0000-0000-0000-000000000000") ? (isCostBelongsItems ? costGuid : "00000000-0000-0000-0000-000000000000") : accTranItems[i].customerId), accTranItems[i].name, this.isInput);
			}
		}

		for (int i = 0; i < this.itemCount; i++) {
			if (accTranItems[i].stock != 0.0D) {
				if (this.defExtraItemAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
					throw new java.lang.Exception(AppContext.getLang(R.string.msg_no_extra_account));
				}
				addEntryLine(this.custAccGuid, this.defExtraItemAccGuid, accTranItems[i].stock, this.isCostBelongsCustomer ? costGuid : "00000000-0000-0000-0000-000000000000", "", this.isInput);

				addEntryLine(this.defExtraItemAccGuid, this.custAccGuid, accTranItems[i].stock, (accTranItems[i].customerId.equals("00000000-0000-0000-0000-000000000000") ? (isCostBelongsItems ? costGuid : "00000000-0000-0000-0000-000000000000") : accTranItems[i].customerId), accTranItems[i].name, !this.isInput);
			}
		}

		for (int i = 0; i < this.itemCount; i++) {
			// The VAT amount is exclusive plus inclusive VAT. The tax-account line carries the
			// item name only when isDetailsTaxEntry is set.
			if (accTranItems[i].max + accTranItems[i].min != 0.0D) {
				if (this.defVatAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
					throw new java.lang.Exception(AppContext.getLang(R.string.msg_no_vat_account));
				}
				addEntryLine(this.custAccGuid, this.defVatAccGuid, accTranItems[i].max + accTranItems[i].min, this.isCostBelongsCustomer ? costGuid : "00000000-0000-0000-0000-000000000000", "", this.isInput);

				addEntryLine(this.defVatAccGuid, this.custAccGuid, accTranItems[i].max + accTranItems[i].min, (accTranItems[i].customerId.equals("00000000-0000-0000-0000-000000000000") ? (isCostBelongsItems ? costGuid : "00000000-0000-0000-0000-000000000000") : accTranItems[i].customerId), this.isDetailsTaxEntry ? accTranItems[i].name : "", !this.isInput);
			}
		}

		// For bill-level amounts, the customer line takes the cost center when
		// isCostBelongsCustomer or isCostBelongsAccTotalContra is set, and the other line only
		// when isCostBelongsAccTotal is set.
		if (this.discount != 0.0D) {
			if (this.defDiscAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
				throw new java.lang.Exception(AppContext.getLang(R.string.msg_no_discount_account));
			}
			addEntryLine(this.custAccGuid, this.defDiscAccGuid, this.discount, (this.isCostBelongsCustomer) || (this.isCostBelongsAccTotalContra) ? costGuid : "00000000-0000-0000-0000-000000000000", "", !this.isInput);

			addEntryLine(this.defDiscAccGuid, this.custAccGuid, this.discount, (this.isCostBelongsAccTotal) ? costGuid : "00000000-0000-0000-0000-000000000000", "", this.isInput);
		}

		if (this.extra != 0.0D) {
			if (this.defExtraAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
				throw new java.lang.Exception(AppContext.getLang(R.string.msg_no_extra_account));
			}
			addEntryLine(this.custAccGuid, this.defExtraAccGuid, this.extra, (this.isCostBelongsCustomer) || (this.isCostBelongsAccTotalContra) ? costGuid : "00000000-0000-0000-0000-000000000000", "", this.isInput);

			addEntryLine(this.defExtraAccGuid, this.custAccGuid, this.extra, (this.isCostBelongsAccTotal) ? costGuid : "00000000-0000-0000-0000-000000000000", "", !this.isInput);
		}

		if (this.tax != 0.0D) {
			if (this.defTaxAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
				throw new java.lang.Exception(AppContext.getLang(R.string.msg_no_tax_account));
			}
			addEntryLine(this.custAccGuid, this.defTaxAccGuid, this.tax, (this.isCostBelongsCustomer) || (this.isCostBelongsAccTotalContra) ? costGuid : "00000000-0000-0000-0000-000000000000", "", this.isInput);

			addEntryLine(this.defTaxAccGuid, this.custAccGuid, this.tax, (this.isCostBelongsAccTotal) ? costGuid : "00000000-0000-0000-0000-000000000000", "", !this.isInput);
		}

		// Cash and bank are skipped without error when their account is the zero GUID, whereas a
		// missing discount, extra or tax account throws.
		if ((this.payCash != 0.0D) && (!this.defCashAccGuid.equals("00000000-0000-0000-0000-000000000000"))) {
			addEntryLine(this.custAccGuid, this.defCashAccGuid, this.payCash, (this.isCostBelongsCustomer) || (this.isCostBelongsAccTotalContra) ? costGuid : "00000000-0000-0000-0000-000000000000", AppContext.getLang(R.string.cash_payment), !this.isInput);

			addEntryLine(this.defCashAccGuid, this.custAccGuid, this.payCash, (this.isCostBelongsAccTotal) ? costGuid : "00000000-0000-0000-0000-000000000000", AppContext.getLang(R.string.cash_payment), this.isInput);
		}

		if ((this.payBank != 0.0D) && (!this.defBankAccGuid.equals("00000000-0000-0000-0000-000000000000"))) {
			addEntryLine(this.custAccGuid, this.defBankAccGuid, this.payBank, (this.isCostBelongsCustomer) || (this.isCostBelongsAccTotalContra) ? costGuid : "00000000-0000-0000-0000-000000000000", AppContext.getLang(R.string.bank_payment), !this.isInput);

			addEntryLine(this.defBankAccGuid, this.custAccGuid, this.payBank, (this.isCostBelongsAccTotal) ? costGuid : "00000000-0000-0000-0000-000000000000", AppContext.getLang(R.string.bank_payment), this.isInput);
		}

		// move the customer's balance between the cash-customer account and the customer's own account
		if ((this.isIncludeCustCashEntry) && (!this.previousCustAccGuid.equals("00000000-0000-0000-0000-000000000000")) && (!this.previousCustAccGuid.equals(this.custAccGuid))) {
			// Nets debit minus credit over every line already posted to the current customer
			// account, inventory lines excluded because they are added later.
			double total = 0.0D;
			for (int i = 0; i < this.entryLines.size(); i++) {
				if (this.entryLines.get(i).code.equals(this.custAccGuid)) {
					total = this.entryLines.get(i).debit - this.entryLines.get(i).credit + total;
				}
			}
			boolean firstSide;
			double firstAmount;
			// Example for an input bill: credit 100 and debit 30 give a total of -70. The
			// customer's own account is then debited 70, which brings its net to zero, and
			// previousCustAccGuid is credited 70. A non-input bill reaches the same two lines by
			// swapping both accounts and sides.
			if (total > 0.0D) {
				firstSide = this.isInput;
				firstAmount = total;
			} else {
				firstSide = !this.isInput;
				firstAmount = total * -1.0D;
			}
			String firstAccGuid;
			String firstContraGuid;
			if (this.isInput) {
				firstAccGuid = this.custAccGuid;
				firstContraGuid = this.previousCustAccGuid;
			} else {
				firstAccGuid = this.previousCustAccGuid;
				firstContraGuid = this.custAccGuid;
			}
			addEntryLine(firstAccGuid, firstContraGuid, firstAmount, (this.isCostBelongsCustomer) ? costGuid : "00000000-0000-0000-0000-000000000000", "", firstSide);
			boolean secondSide;
			if (total > 0.0D) {
				secondSide = !this.isInput;
			} else {
				// The sign is flipped only now, so the first pair above still sees the original
				// total. A total of zero makes addEntryLine drop both lines.
				total *= -1.0D;
				secondSide = this.isInput;
			}
			String secondAccGuid;
			String secondContraGuid;
			if (this.isInput) {
				secondAccGuid = this.previousCustAccGuid;
				secondContraGuid = this.custAccGuid;
			} else {
				secondAccGuid = this.custAccGuid;
				secondContraGuid = this.previousCustAccGuid;
			}
			addEntryLine(secondAccGuid, secondContraGuid, total, (this.isCostBelongsCustomer) ? costGuid : "00000000-0000-0000-0000-000000000000", "", secondSide);
		}
	}
}
