/*
 * Renders the printable pages of one entry bond, identified by docGuid. It either calls the
 * proEntryPrint stored procedure or runs an inline join of the bond, its items, currencies and
 * accounts, ordered by item number. Only the inline result gets item numbers and a debit or credit
 * total added locally. The cursor then goes to ReportPrinter3 with the "EntryBonds" layout, and
 * printByMode chooses which pages to return; any failure is logged with the SQL text and yields
 * null.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.report.ReportPrinter3;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class EntryBondPrinter extends BasePrintJob {

    @Override
    public Bitmap[] renderPages(int pageIndex) {
        final String entryGuid = this.docGuid;

        String sql = "";
        ArbDbCursor cursor = null;

        try {
            ArbGlobal.addMes("EntryBondPrint: " + entryGuid);
            boolean isProcMode = this.usesProcedures;
            // In procedure mode the GUID, the latin flag as a bit and two localized captions are
            // passed as quoted SQL literals.
            if (isProcMode) {
                sql = String.format("exec proEntryPrint %s, %s, %s, %s",
                        SqlLiterals.quoteGuid(entryGuid), SqlLiterals.toSqlBit(this.latinMode),
                        SqlLiterals.quoteUnicode(this.localizeResOther(R.string.entry_bonds)),
                        SqlLiterals.quoteUnicode(this.localizeResOther(R.string.net)));

            } else {
                sql = " select  EntryBonds.GUID," +
                        "  EntryBonds.Number," +
                        "  '" + this.localizeResOther(R.string.entry_bonds) + "' as BondName," +
                        "  '" + this.localizeRes(R.string.entry_bonds) + "' as BonLatinName," +
                        "  Accounts.Code as AccountCode," +
                        "  Accounts." + this.primaryNameField() + " as AccountName," +
                        "  Accounts." + this.secondaryNameField() + " as AccountLatinName," +
                        "  AccContra.Code as ContraAccountItems," +
                        "  AccContra." + this.primaryNameField() + " as ContraAccountName," +
                        "  AccContra." + this.secondaryNameField() + " as ContraAccountLatinName," +
                        "  EntryBonds.Date," +
                        "  EntryBonds.DateTime," +
                        "  Currency.Code as CurrencyCode," +
                        "  Currency." + this.primaryNameField() + " as CurrencyName," +
                        "  EntryBondsItems.CurrencyVal," +
                        "  EntryBonds.Notes as NotesBond," +
                        "  EntryBondsItems.Debit as DebitItems," +
                        "  EntryBondsItems.Credit as CreditItems," +
                        "  EntryBondsItems.Notes as NotesItems" +
                        "  from EntryBonds" +
                        "  inner join EntryBondsItems on EntryBondsItems.ParentGUID = EntryBonds.GUID" +
                        "  inner join Currency on Currency.GUID = EntryBondsItems.CurrencyGUID" +
                        "  inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID" +
                        "  left join Accounts as AccContra on AccContra.GUID = EntryBondsItems.ContraAccGUID ";

                // Single quotes are doubled so the GUID stays one SQL string literal;
                // String.valueOf turns a null GUID into the text null rather than throwing.
                sql += " where EntryBonds.GUID = '" + String.valueOf(entryGuid).replace("'", "''") + "' ";
                sql += " order by EntryBondsItems.Number ";
            }

            cursor = AppContext.getDb().rawQuery(sql);
            cursor.moveToFirst();
            // No matching rows means nothing to print, so null is returned before any printer is
            // built; the finally block still closes the cursor.
            if (cursor.getCountRow() == 0) {
                return null;
            }

            if (!isProcMode) {
                this.addTotals(cursor);
            }

            return this.printByMode(new ReportPrinter3(cursor, "EntryBonds", this.latinMode, size, footer, this.config),
                    pageIndex, cursor);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1136", ex, sql);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ex) {
                ArbGlobal.addError("Acc1136", ex, sql);
            }
        }

        return null;
    }

    /**
     * Adds the NoItems, TotalValueBond and TotalTypeBond columns, numbers every row from 1 in
     * NoItems and sums DebitItems over all rows. The total and its caption are set after
     * rewinding, on the first row. Example: debits 100 and 50 give rows numbered 1 and 2,
     * TotalValueBond 150 and the debit caption; a sum of -30 gives 30 with the credit caption, and
     * a sum of 0 also takes the credit caption.
     */
    public void addTotals(ArbDbCursor cursor) {
        cursor.AddColumns(ArbSQLClass.TypeField.Integer, "NoItems");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "TotalValueBond");
        cursor.AddColumns(ArbSQLClass.TypeField.String, "TotalTypeBond");
        // Rewinds so the numbering loop walks every row from the first one.
        cursor.moveToFirst();

        double total = 0.0D;
        int count = 0;
        boolean isFirst = true;

        while (!cursor.isAfterLast()) {
            ++count;
            if (isFirst) {
                isFirst = false;
            }

            total += cursor.getDouble("DebitItems");

            cursor.SetValue("NoItems", count);
            cursor.moveToNext();
        }

        cursor.moveToFirst();

        String text;
        if (total > 0) {
            text = this.localizeResOther(R.string.debit);
        } else {
            text = this.localizeResOther(R.string.credit);
        }

        if (total < 0) {
            total *= -1;
        }

        cursor.SetValue("TotalValueBond", total);
        cursor.SetValue("TotalTypeBond", text);
    }
}
