/*
 * Turns one bond record, found by docGuid, into report page bitmaps. renderPages either calls a
 * stored procedure or runs an inline select over the bond, its pattern, its currency and its entry
 * item lines. For the inline query, addSummaryColumns then adds per-item amounts with VAT folded
 * in, plus bond totals. The cursor goes to ReportPrinter3 through printByMode. docGuid,
 * usesProcedures, latinMode, size, footer and config are inherited fields read here.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.report.ReportPrinter3;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class BondPrinter extends BasePrintJob {

	/**
	 * Returns the bitmaps that printByMode produces for pageNo. Returns null when the query finds
	 * no rows or when anything throws, and the inner finally closes the cursor in each of these
	 * cases.
	 */
	@Override
	public final Bitmap[] renderPages(int pageNo) {
		final String entryGuid = docGuid;
		Bitmap[] r = null;
		String sql = "";
		ArbGlobal.addMes("BondPrint: " + entryGuid);
		ArbDbCursor c = null;
		try {
			try {
				if (usesProcedures) {

					// The arguments are positional, so their order must match the procedure: the
					// GUID, four localizeResOther labels, the latinMode bit, debit and credit
					// labels from localizeRes, the report-enabled bit, a constant 1, then the
					// allow-credit bit.
					sql = "exec proBondPrint " + SqlLiterals.quoteGuid(entryGuid);
					sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.rcsMandoobName));
					sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.rcsAgentName));
					sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.rcsDebitName));
					sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.rcsCreditName));

					sql += ", " + SqlLiterals.toSqlBit(latinMode);

					sql += ", " + SqlLiterals.quoteUnicode(localizeRes(R.string.rcsDebitName));
					sql += ", " + SqlLiterals.quoteUnicode(localizeRes(R.string.rcsCreditName));
					sql += ", " + SqlLiterals.toSqlBit(SettingsStore.isReportEnabled);
					sql += ", 1";
					sql += ", " + SqlLiterals.toSqlBit(SettingsStore.isAllowCredit);


				} else {
					// Each item line's account columns get an Items suffix and fall back to the
					// constant GUID or an empty string when null. The fragment ends with a comma
					// because Bonds.Date follows it.
					final String nameColumn = primaryNameField(),
							latinNameColumn = secondaryNameField(),
							extraColumns = accountColumns(),
							accountNameSql = " coalesce(AccItems.GUID, '00000000-0000-0000-0000-000000000000') as AccountGUIDItems, "
									+ " coalesce(AccItems.Code, '') as AccountCodeItems, "
									+ " coalesce(AccItems." + primaryNameField() + ", '') as AccountNameItems, "
									+ " coalesce(AccItems." + secondaryNameField() + ", '') as AccountLatinNameItems, "
									+ " coalesce(AccItems.TaxNumber, '') as AccountTaxNumberItems, ";

					// Yields one row per item line of the bond's entry. Debit and credit are
					// divided by Bonds.CurrencyVal, and VATItemsHold sums Debit minus Credit over
					// lines whose ParentVatGUID is this item. For example, Debit 300 at
					// CurrencyVal 3 gives DebitItemsHold 100.
					sql = " select  Bonds.GUID, "
							+ " Bonds.Number, "
							+ " BondsPatterns.Code as BondCode, "
							+ " BondsPatterns." + nameColumn + " as BondName, "
							+ " BondsPatterns." + latinNameColumn + " as BonLatinName, "

							+ extraColumns + accountNameSql
							+ " Bonds.Date, "
							+ " Bonds.DateTime, "
							+ " Currency.Code as CurrencyCode, "
							+ " Currency." + primaryNameField() + " as CurrencyName, "
							+ " Bonds.CurrencyVal, "
							+ " Bonds.EntryGUID, "
							+ " Bonds.Notes as NotesBond, "
							+ " Bonds.NumberRegester as NumberRegester, "
							+ " EntryBondsItems.Debit / Bonds.CurrencyVal as DebitItemsHold, "
							+ " EntryBondsItems.Credit / Bonds.CurrencyVal as CreditItemsHold, "
							+ " (select sum(it.Debit - it.Credit) from EntryBondsItems as it "
							+ "where it.ParentVatGUID = EntryBondsItems.GUID) / Bonds.CurrencyVal as VATItemsHold, "
							+ " EntryBondsItems.Notes as NotesItems "
							+ " from Bonds "
							+ " inner join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID "
							+ " inner join Currency on Currency.GUID = Bonds.CurrencyGUID "
							+ " inner join EntryBondsItems on EntryBondsItems.ParentGUID = Bonds.EntryGUID "
							+ " left join Accounts on Accounts.GUID = Bonds.AccountGUID "
							+ " inner join Accounts as AccItems on AccItems.GUID = EntryBondsItems.AccountGUID ";

					// Single quotes in the GUID are doubled so it stays one SQL string literal.
					// Lines on the bond's own account are dropped, and only lines with the
					// constant ParentVatGUID remain, because the VAT lines are summed into
					// VATItemsHold instead.
					sql += " where Bonds.GUID = '" + String.valueOf(entryGuid).replace("'", "''") + "' "
							+ " and EntryBondsItems.AccountGUID <> Bonds.AccountGUID "
							+ " and EntryBondsItems.ParentVatGUID = '00000000-0000-0000-0000-000000000000'";

					sql += " order by EntryBondsItems.Number ";
				}

				c = AppContext.getDb().rawQuery(sql);

				c.moveToFirst();
				// When there are no rows, r is still null, so callers get null both for an empty
				// bond and for an error.
				if (c.getCountRow() == 0) return r;

				// Computed columns are added only for the inline query, so the procedure's cursor
				// reaches the printer as returned.
				if (!usesProcedures) addSummaryColumns(c);

				String thTitleTip;
				if (c.getCountRow() == 1) thTitleTip = "BondSmart";
				else thTitleTip = "Bond";

				ReportPrinter3 ReportPreview = new ReportPrinter3(c, thTitleTip,
						latinMode,
						size,
						footer,
						config);

				r = printByMode(ReportPreview, pageNo, c);

			} finally {
				if (c != null) c.close();
			}
		} catch(Exception ex){
			ArbGlobal.addError("Acc1135", ex, sql);
			return null;
		}

		return r;
	}

	// Adds computed per-item columns; the bond totals are written to the first row.
	public final void addSummaryColumns(ArbDbCursor c){
		c.AddColumns( ArbSQLClass.TypeField.Integer, "NoItems");

		c.AddColumns( ArbSQLClass.TypeField.String, "SmartAcc");
		c.AddColumns( ArbSQLClass.TypeField.String, "SmartAccLatin");

		c.AddColumns(ArbSQLClass.TypeField.String, "TotalTypeBond");

		c.AddColumns(ArbSQLClass.TypeField.Double, "TotalValueBond");
		c.AddColumns(ArbSQLClass.TypeField.Double, "TotalBondWithoutVAT");
		c.AddColumns(ArbSQLClass.TypeField.Double, "SmartAmount");

		c.AddColumns( ArbSQLClass.TypeField.Double, "DebitItems");
		c.AddColumns( ArbSQLClass.TypeField.Double, "CreditItems");
		c.AddColumns( ArbSQLClass.TypeField.Double, "VATItems");

		c.AddColumns(ArbSQLClass.TypeField.Double, "VATTotal");

		c.AddColumns(ArbSQLClass.TypeField.Double, "BalanceAccount");
		c.AddColumns(ArbSQLClass.TypeField.Double, "PreviousBalance");

		c.AddColumns(ArbSQLClass.TypeField.Double, "BalanceAccountItems");
		c.AddColumns(ArbSQLClass.TypeField.Double, "PreviousBalanceItems");

		c.moveToFirst();
		double totalVat = 0, entryTotal = 0, totalCreditItems = 0, tempVat;
		int r = 0;

		boolean isFirst = true;
		while (!c.isAfterLast()) {
			r++;

			if(isFirst) {
				isFirst = false;
			}

			double ItemDebitHold = c.getDouble("DebitItemsHold");
			double ItemCreditHold = c.getDouble("CreditItemsHold");
			tempVat = c.getDouble("VATItemsHold");

			// VAT is taken as a magnitude, because Debit minus Credit from the subquery is
			// negative for VAT booked as credit.
			if (tempVat < 0) {
				tempVat *= -1;
			}

			// VAT joins whichever side is positive. For example, DebitItemsHold 100 with
			// VATItemsHold -15 gives DebitItems 115 and CreditItems 0.
			if(ItemDebitHold > 0){
				ItemDebitHold += tempVat;
			}
			if(ItemCreditHold > 0){
				ItemCreditHold += tempVat;
			}

			// entryTotal nets the gross amounts, while totalCreditItems removes VAT again. A debit
			// item of 115 with VAT 15 adds 115 and 100; a credit item of 60 with VAT 10 adds -60
			// and -50.
			entryTotal = entryTotal + ItemDebitHold - ItemCreditHold;
			totalCreditItems = totalCreditItems + ItemDebitHold - ItemCreditHold + (ItemCreditHold > 0 ? tempVat : -tempVat);
			totalVat = totalVat + tempVat;

			c.SetValue("NoItems", r);

			c.SetValue("DebitItems", ItemDebitHold);
			c.SetValue("CreditItems", ItemCreditHold);
			c.SetValue("VATItems", tempVat);

			// Passes the item's account, the entry and CurrencyVal to customerBalance; index 0
			// fills BalanceAccountItems and index 1 fills PreviousBalanceItems.
			if(AccountSelection.isPrintBalanceAcc) {

				final double[] accBalance = BasePrintJob.customerBalance(c.getGuid("AccountGUIDItems"),
						c.getGuid("EntryGUID"),
						c.getDouble("CurrencyVal"));

				c.SetValue("BalanceAccountItems", accBalance[0]);
				c.SetValue("PreviousBalanceItems", accBalance[1]);
			}

			c.moveToNext();
		}


		c.moveToFirst();

		String smartAccType, smartAccTypeLatin, totalText;
		// A positive net means item debits exceed credits, which picks the credit labels and the
		// rcsMandoobName total text. Zero or a negative net picks the debit labels and
		// rcsAgentName.
		if (entryTotal > 0) {

			smartAccType = localizeResOther(R.string.rcsCreditName);
			smartAccTypeLatin = localizeRes(R.string.rcsCreditName);
			totalText = localizeResOther(R.string.rcsMandoobName);

		} else {

			smartAccType = localizeResOther(R.string.rcsDebitName);
			smartAccTypeLatin = localizeRes(R.string.rcsDebitName);
			totalText = localizeResOther(R.string.rcsAgentName);

		}

		// Totals are stored as magnitudes. For example, entryTotal -65 with totalVat 15 gives
		// TotalValueBond 65 and TotalBondWithoutVAT 50.
		final double totalValue = entryTotal < 0 ? entryTotal * -1 : entryTotal;
		final double totalTaxable = totalValue - totalVat;
		final double smartAmount = totalCreditItems < 0 ? totalCreditItems * -1 : totalCreditItems;

		c.SetValue("SmartAcc", smartAccType);
		c.SetValue("SmartAccLatin", smartAccTypeLatin);

		c.SetValue("TotalTypeBond", totalText);
		c.SetValue("TotalValueBond", totalValue);
		c.SetValue("TotalBondWithoutVAT", totalTaxable);
		c.SetValue("SmartAmount", smartAmount);

		c.SetValue("VATTotal", totalVat);
	}

}
