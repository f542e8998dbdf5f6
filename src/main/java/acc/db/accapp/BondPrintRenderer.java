/*
 * Turns one bond, found by docGuid, into page bitmaps for printing. renderPages builds either a
 * stored-procedure call or an inline select and runs it. When rows come back on the select path,
 * addTotals first appends computed total columns to the cursor. The cursor then goes to
 * ReportPrinter3 and printByMode. The cursor is closed on success and on failure. Any Exception is
 * logged with the query text and makes the method return null, and a query with no rows also
 * returns null.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;
import app.report.ReportPrinter3;

public final class BondPrintRenderer extends BasePrintJob {

    /**
     * Passed unchanged as the last argument to ReportPrinter3.
     */
    public boolean config;

    @Override
    public final Bitmap[] renderPages(int pageIndex) {
        String query = "";
        ArbDbCursor dbCursor = null;
        try {
            // Single quotes are doubled because the GUID is concatenated into SQL text; a null
            // docGuid becomes the text "null" and matches no row.
            String quotedGuid = String.valueOf(docGuid).replace("'", "''");
            boolean isProcedure = usesProcedures;
            Bitmap[] bitmaps = null;
            try {

                // The procedure arguments are positional, so their order must match the
                // procedure's parameter list. The debit, credit, receipt and paid labels come
                // first from localizeResOther. The receipt and paid labels are then sent again
                // from localizeRes, followed by the default currency code.
                if (isProcedure) {
                    query = "exec proPosBondPrint '" + quotedGuid + "'";
                    query += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.debit));
                    query += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.credit));
                    query += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.receipt_label));
                    query += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.paid_label));
                    query += ", " + SqlLiterals.toSqlBit(latinMode);
                    query += ", " + SqlLiterals.toSqlBit(SettingsStore.isReportEnabled);

                    query += ", " + SqlLiterals.quoteUnicode(localizeRes(R.string.receipt_label));
                    query += ", " + SqlLiterals.quoteUnicode(localizeRes(R.string.paid_label));
                    query += ", " + SqlLiterals.quoteUnicode((AppContext.defaultCurrency).code);

                    query += ", " + 1;
                    query += ", " + SqlLiterals.toSqlBit(SettingsStore.isAllowCredit);
                } else {
                    // The aliases DebitItems, CreditItems, VATItemsHold, CurrencyCode and
                    // AccountGUIDItems are read by name in addTotals, so renaming them here breaks
                    // the totals. Debit, credit and VAT are each divided by the row's CurrencyVal.
                    query = " select ";
                    query += " PosBonds.Debit / PosBonds.CurrencyVal as DebitItems, ";
                    query += " PosBonds.Credit / PosBonds.CurrencyVal as CreditItems, ";
                    query += " PosBonds.VAT / PosBonds.CurrencyVal as VATItemsHold, ";
                    query += " PosBonds.GUID, ";
                    query += " PosBonds.Number, ";
                    query += " PosBonds.Date, ";
                    query += " PosBonds.DateTime, ";
                    query += " PosBondsPatterns.Code as BondCode, ";
                    // primaryNameField and secondaryNameField supply column names that are
                    // concatenated as identifiers, so they must return plain column names.
                    query += " PosBondsPatterns." + primaryNameField() + " as BondName, ";
                    query += " PosBondsPatterns." + secondaryNameField() + " as BondLatinName, ";
                    query += " PosBonds.NumberRegester as NumberRegester, ";
                    query += " PosBondsPatterns.PrintInfo, ";
                    query += " Accounts.GUID as AccountGUID, ";
                    query += " Accounts.Code as AccountCode, ";
                    query += " Accounts." + primaryNameField() + " as AccountName, ";
                    query += " Accounts." + secondaryNameField() + " as AccountLatinName, ";
                    query += " AccItems.GUID as AccountGUIDItems, ";
                    query += " AccItems.Code as AccountCodeItems, ";
                    query += " AccItems." + primaryNameField() + " as AccountNameItems, ";
                    query += " AccItems." + secondaryNameField() + " as AccountLatinNameItems, ";
                    query += " PosBonds.Notes as NotesBond,";
                    query += " Currency.Code as CurrencyCode, ";
                    query += " Currency." + primaryNameField() + " as CurrencyName, ";
                    query += " Currency." + secondaryNameField() + " as CurrencyLatinName ";
                    query += " from PosBonds ";
                    // The inner joins drop any bond row that lacks a pattern, an account or a
                    // contra account. Currency is left-joined so a bond without a currency still
                    // returns a row, and addTotals then fills its currency fields from the default
                    // currency.
                    query += " inner join PosBondsPatterns on PosBondsPatterns.GUID = BondsPatternsGUID ";
                    query += " inner join Accounts on Accounts.GUID = PosBonds.AccountGUID ";
                    query += " inner join Accounts as AccItems on AccItems.GUID = PosBonds.ContraAccGUID ";
                    query += " left join Currency on Currency.GUID = PosBonds.CurrencyGUID ";
                    query += " where PosBonds.GUID = '" + quotedGuid + "' ";
                }

                dbCursor = AppContext.getDb().rawQuery(query);

                // The cursor is moved to the first row before the count check, so ReportPrinter3
                // receives it positioned at the start.
                dbCursor.moveToFirst();
                if (dbCursor.getCountRow() != 0) {
                    // Only the select path gets the computed columns. The procedure result is
                    // passed to the printer as returned.
                    if (!isProcedure) {
                        addTotals(dbCursor);
                    }
                    ReportPrinter3 printer = new ReportPrinter3(dbCursor, "BondPos", latinMode, size, footer, config);
                    bitmaps = printByMode(printer, pageIndex, dbCursor);
                }
            } catch (Throwable e) {
                if (dbCursor != null) {
                    dbCursor.close();
                }
                throw e;
            }
            // Closes the cursor on the success path; the catch above closes it before rethrowing
            // on failure.
            dbCursor.close();
            return bitmaps;
        } catch (Exception e) {
            // The query text is logged with the error, so a failed statement can be inspected.
            ArbGlobal.addError("Acc1134", e, query);
            return null;
        }
    }

    /**
     * Adds eleven columns, then walks every row once, summing amounts and writing each row's
     * absolute VAT into VATItems. It rewinds and writes the bond-level totals, labels and balances
     * into the first row only. Example with two rows: debit 100, VAT 15, then credit 40, VAT -5.
     * smartAmount goes 100, 60, 55. totalValue goes 100, 115, 75. vatTotal goes 15, then 20. The
     * result is TotalValueBond 75, SmartAmount 55 and VATTotal 20, with the receipt label and
     * credit type.
     */
    public final void addTotals(ArbDbCursor dbCursor) {
        ArbSQLClass.TypeField textField = ArbSQLClass.TypeField.String;
        dbCursor.AddColumns(textField, "SmartAcc");
        dbCursor.AddColumns(textField, "SmartAccLatin");
        dbCursor.AddColumns(textField, "TotalTypeBond");
        ArbSQLClass.TypeField numberField = ArbSQLClass.TypeField.Double;
        dbCursor.AddColumns(numberField, "TotalValueBond");
        dbCursor.AddColumns(numberField, "SmartAmount");
        dbCursor.AddColumns(numberField, "VATItems");
        dbCursor.AddColumns(numberField, "VATTotal");
        dbCursor.AddColumns(numberField, "BalanceAccount");
        dbCursor.AddColumns(numberField, "PreviousBalance");
        dbCursor.AddColumns(numberField, "BalanceAccountItems");
        dbCursor.AddColumns(numberField, "PreviousBalanceItems");
        dbCursor.moveToFirst();
        double vatTotal = 0;
        double totalValue = 0;
        boolean firstRow = true;
        double smartAmount = 0;
        while (!dbCursor.isAfterLast()) {
            if (firstRow) {
                firstRow = false;
            }
            double debit = dbCursor.getDouble("DebitItems");
            double credit = dbCursor.getDouble("CreditItems");
            double vatNumber = dbCursor.getDouble("VATItemsHold");
            smartAmount = smartAmount + debit - credit;
            totalValue = totalValue + debit - credit;
            // Negative VAT lowers only smartAmount and positive VAT raises only totalValue, so the
            // two totals differ by VAT direction. VATTotal sums VAT magnitudes regardless of sign.
            if (vatNumber < 0) smartAmount += vatNumber;
            if (vatNumber > 0) totalValue += vatNumber;
            if (vatNumber < 0) vatNumber *= -1;
            vatTotal += vatNumber;
            dbCursor.SetValue("VATItems", vatNumber);
            dbCursor.moveToNext();
        }
        // Rewinds so that the bond-level values below land on the first row.
        dbCursor.moveToFirst();
        String smartAccText;
        String smartAccLatinText;
        int totalTypeId;
        // A negative total selects the paid label with the debit type. Zero or a positive total
        // selects the receipt label with the credit type.
        if (totalValue < 0) {
            smartAccText = localizeResOther(R.string.paid_label);
            smartAccLatinText = localizeRes(R.string.paid_label);
            totalTypeId = R.string.debit;
        } else {
            smartAccText = localizeResOther(R.string.receipt_label);
            smartAccLatinText = localizeRes(R.string.receipt_label);
            totalTypeId = R.string.credit;
        }
        String totalTypeText = localizeResOther(totalTypeId);

        // The sign is carried by the labels above, so the stored amounts are magnitudes.
        double absTotalValue = totalValue < 0 ? totalValue * -1 : totalValue;
        double absSmartAmount = smartAmount < 0 ? smartAmount * -1 : smartAmount;
        dbCursor.SetValue("SmartAcc", smartAccText);
        dbCursor.SetValue("SmartAccLatin", smartAccLatinText);
        dbCursor.SetValue("TotalTypeBond", totalTypeText);
        dbCursor.SetValue("TotalValueBond", absTotalValue);
        dbCursor.SetValue("SmartAmount", absSmartAmount);
        dbCursor.SetValue("VATTotal", vatTotal);

        // In latinMode the default currency's name and latinName are written into swapped columns.
        // This matches how the name columns are used in that mode.
        if (dbCursor.getStr("CurrencyCode").equals("")) {
            dbCursor.SetValue("CurrencyCode", (AppContext.defaultCurrency).code);
            if (latinMode) {
                dbCursor.SetValue("CurrencyLatinName", (AppContext.defaultCurrency).name);
                dbCursor.SetValue("CurrencyName", (AppContext.defaultCurrency).latinName);
            } else {
                dbCursor.SetValue("CurrencyName", (AppContext.defaultCurrency).name);
                dbCursor.SetValue("CurrencyLatinName", (AppContext.defaultCurrency).latinName);
            }
        }
        // The contra account's balance pair fills BalanceAccountItems and PreviousBalanceItems
        // from result[0] and result[1]. BalanceAccount and PreviousBalance are added above but not
        // set in this method.
        if (AccountSelection.isPrintBalanceAcc) {
            double[] result = BasePrintJob.customerBalance(dbCursor.getGuid("AccountGUIDItems"), "00000000-0000-0000-0000-000000000000", 1.0);
            dbCursor.SetValue("BalanceAccountItems", result[0]);
            dbCursor.SetValue("PreviousBalanceItems", result[1]);
        }
    }
}
