/*
 * Renders the tax migration report for one docId as page bitmaps through ReportPrinter3. With
 * usesProcedures, the stored procedure proMigrateTaxPrint supplies the rows directly. Otherwise an
 * inline query totals POS items per material and VAT rate, and buildPaymentSummary turns that
 * result into an in-memory cursor of group header rows, optional item rows and payment totals.
 * Both paths first read the same grouping option: the procedure receives it as a parameter, and
 * buildPaymentSummary uses it to decide whether item rows are emitted.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.report.ReportPrinter3;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Prints the tax migration report for one docId, either from a stored procedure or from an inline
 * query reshaped into group header and item rows.
 */
public final class TaxMigrationPrint extends BasePrintJob {

    /**
     * Returns null when the option cannot be read, when the query yields no rows, or when any step
     * throws; option and other failures are logged as Acc606. The query cursor is closed in the
     * outer finally and the built table in the inner one, both after printByMode has returned.
     */
    @Override
    public final Bitmap[] renderPages(int pageIndex) {
        Bitmap[] images;
        String sql;
        ArbDbCursor data = null;
        try {
            boolean grouping = false;
            try {
                // The option defaults to true, so without a stored value the item rows are
                // included.
                grouping = SettingsStore.readBoolOption("merger_and_send_billing_155", Boolean.TRUE);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc606", ex);
                return null;
            }

            if (this.usesProcedures) {
                // Arguments are positional: docId, the grouping bit, the Latin-mode bit, then
                // seven localized labels quoted as Unicode literals; their order has to match the
                // procedure's parameter list.
                sql = "exec proMigrateTaxPrint " + Integer.toString(docId);
                sql += ", " + SqlLiterals.toSqlBit(grouping);
                sql += ", " + SqlLiterals.toSqlBit(latinMode);
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.str_AreaParkingNumbersPrice));
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.str_TaxAuthNo));
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.str_TosSepnet));
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.str_Email));
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.str_KShort_Tax));
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.str_Tel));
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.str_BillIDPrice));
            } else {
                // Produces one row per material and VAT rate across every POS bill linked to docId
                // through Pos.TaxID. Quantities are converted by unit: Unity 1 to 4 divide by
                // Unit2Fact to Unit5Fact, anything else by 1, so Qty 24 with Unity 1 and Unit2Fact
                // 12 counts as 2. TotalItemsBeforeVAT is converted Qty times Price plus Extra
                // minus Disc, without BonusQty. buildPaymentSummary later reads GroupName,
                // MaterialName and MaterialLatinName, so groupColumns and materialColumns have to
                // provide those aliases.
                sql = " select " + groupColumns() + materialColumns() +
                    "   sum( " +
                    "    (PosItems.Qty + PosItems.BonusQty) " +
                    "    / " +
                    "    case PosItems.Unity " +
                    "     When 1 then Materials.Unit2Fact " +
                    "     When 2 then Materials.Unit3Fact " +
                    "     When 3 then Materials.Unit4Fact " +
                    "     When 4 then Materials.Unit5Fact " +
                    "     else 1 " +
                    "      end " +
                    "   ) as QtyItems, " +
                    "      sum( " +
                    "    (PosItems.Qty " +
                    "    / " +
                    "    case PosItems.Unity " +
                    "     When 1 then Materials.Unit2Fact " +
                    "     When 2 then Materials.Unit3Fact " +
                    "     When 3 then Materials.Unit4Fact " +
                    "     When 4 then Materials.Unit5Fact " +
                    "     else 1 " +
                    "       end) " +
                    "    * PosItems.Price " +
                    "    + PosItems.Extra " +
                    "    - PosItems.Disc " +
                    "   ) as TotalItemsBeforeVAT, " +
                    "    sum(PosItems.Vat) as VATValueItems, " +
                    "   PosItems.VATCelsius as VATRateItems " +
                    " from Pos " +
                    "  inner join PosItems on PosItems.ParentGUID = Pos.GUID " +
                    "    inner join Materials on Materials.GUID = PosItems.MaterialGUID " +
                    "  inner join Groups on Groups.GUID = Materials.GroupGUID " +
                    " where Pos.TaxID = " + Integer.toString(docId) + " " +
                    " group by " +
                    " Groups.Ord, " +
                    " Groups.Code, " +
                    " Groups.Name, " +
                    " Groups.LatinName, " + // 5
                    " Materials.GUID, " +
                    " Materials.Ord, " +
                    " Materials.Code, " +
                    " Materials.Name, " +
                    " Materials.LatinName, " + // 10
                    " Materials.Weigh, " +
                    " Materials.Size, " +
                    " Materials.Form, " +
                    " Materials.Unity, " +
                    " Materials.Notes, " + // 15
                    " PosItems.VATCelsius " + // 16
                    " order by Groups.Ord, Groups.Code, Materials.Ord, Materials.Name, Materials.LatinName ";
            }

            data = AppContext.getDb().rawQuery(sql);
            data.moveToFirst();
            // An empty result returns null before any printer is created.
            if (data.getCountRow() == 0) {
                return null;
            }

            // Procedure rows go to the printer as they are; inline rows are first reshaped into
            // header and item rows.
            if (this.usesProcedures) {
                ReportPrinter3 pr = new ReportPrinter3(data, "MigrateTax", latinMode, size, this.footer, this.config);
                images = printByMode(pr, pageIndex, data);
            } else {
                ArbDbCursor printTable = null;
                try {
                    // printTable is a separate in-memory cursor. It is closed right after
                    // printing, while data stays open until the outer finally.
                    printTable = buildPaymentSummary(data, docId, grouping);

                    ReportPrinter3 pr = new ReportPrinter3(printTable, "MigrateTax", latinMode, size, this.footer, this.config);
                    images = printByMode(pr, pageIndex, printTable);
                } finally {
                    if (printTable != null)
                        printTable.close();
                }
            }

            return images;

        } catch (Exception ex) {
            ArbGlobal.addError("Acc606", ex);

        } finally {
            if (data != null)
                data.close();
        }

        return null;
    }

    /**
     * Builds a memory cursor for the report from the per-material rows in data. It first totals
     * the payments for docId, then collects the distinct group names. For each group it writes a
     * header row (TypeRow 0) carrying the group's totals and, when grouping is set, one item row
     * (TypeRow 1) per material of that group. Every row repeats the payment totals, the grand
     * totals go on the first row only, and data is left at its first row.
     */
    public static ArbDbCursor buildPaymentSummary(ArbDbCursor data, int docId, boolean grouping) throws Exception {
        String sql;
        String dateFrom;
        String dateTo;
        double totalCash;
        double totalBank;
        double totalFutures;
        double totalCreditCard;
        double totalGiftCard;
        double totalPayPal;

        ArbDbCursor results = null;
        try {
            // Payment totals per PayType: 0 adds TotalNet to cash, 2 to bank, 1 to futures, 3 to
            // credit card, 4 to gift card and 5 to PayPal. PayCash and PayBank of every bill are
            // added to cash and bank whatever its type, so a type-3 bill with TotalNet 50 and
            // PayCash 20 adds 50 to credit card and 20 to cash.
            sql = " select ";
            sql += " Min(DateTime) as DateFrom, ";
            sql += " Max(DateTime) as DateTo, ";
            sql += " sum( ";
            sql += "    case Pos.PayType ";
            sql += "    When 0 then Pos.TotalNet ";
            sql += "    else 0 ";
            sql += "     end + Pos.PayCash ";
            sql += " ) as TotalCash, ";

            sql += " sum( ";
            sql += "    case Pos.PayType ";
            sql += "    When 2 then Pos.TotalNet ";
            sql += "    else 0 ";
            sql += "     end + Pos.PayBank ";
            sql += " ) as TotalBank, ";

            sql += " sum( ";
            sql += "    case Pos.PayType ";
            sql += "    When 1 then Pos.TotalNet ";
            sql += "    else 0 ";
            sql += "     end ";
            sql += " ) as TotalFutures, ";

            sql += " sum( ";
            sql += "    case Pos.PayType ";
            sql += "    When 3 then Pos.TotalNet ";
            sql += "    else 0 ";
            sql += "     end ";
            sql += " ) as TotalCreditCard, ";

            sql += " sum( ";
            sql += "    case Pos.PayType ";
            sql += "    When 4 then Pos.TotalNet ";
            sql += "    else 0 ";
            sql += "     end ";
            sql += " ) as TotalGiftCard, ";

            sql += " sum( ";
            sql += "    case Pos.PayType ";
            sql += "    When 5 then Pos.TotalNet ";
            sql += "    else 0 ";
            sql += "     end ";
            sql += " ) as TotalPayPal ";

            sql += " from Pos ";
            sql += " where Pos.TaxID = " + Integer.toString(docId);
            // The loop body runs once, and break only leaves it. When no row comes back, the dates
            // become empty and every total zero.
            do {
                results = AppContext.getDb().rawQuery(sql);
                results.moveToFirst();
                if (results.isAfterLast() == false)  {
                    dateFrom = results.getDateTime("DateFrom");
                    dateTo = results.getDateTime("DateTo");
                    totalCash = results.getDouble("TotalCash");
                    totalBank = results.getDouble("TotalBank");
                    totalFutures = results.getDouble("TotalFutures");
                    totalCreditCard = results.getDouble("TotalCreditCard");
                    totalGiftCard = results.getDouble("TotalGiftCard");
                    totalPayPal = results.getDouble("TotalPayPal");
                    break;
                } else {
                    dateFrom = "";
                    dateTo = "";
                    totalCash = 0;
                    totalBank = 0;
                    totalFutures = 0;
                    totalCreditCard = 0;
                    totalGiftCard = 0;
                    totalPayPal = 0;
                    break;
                }
            } while (false);

        } finally {
            if (results != null)
                results.close();
        }

        // "-/-" marks an unused slot
        String[] groupNames = new String[100];
        // The table has room for 100 distinct group names, and every slot is filled before the
        // search below compares against it.
        int i = 0;
        while (i < 100) {
            groupNames[i] = "-/-";
            ++i;
        }

        data.moveToFirst();
        int groupIndex = 0;
        String groupName = "";
        boolean skip = false;
        // Collects the distinct GroupName values in first-seen order, which follows the inline
        // query's ordering by group Ord and Code. Groups are matched by name, so two groups
        // sharing a name are merged. Setting k to 100 ends the search early.
        while (data.isAfterLast() == false) {
            groupName = data.getStr("GroupName");
            skip = false;
            for (int k = 0; k < 100; k++) {
                if (groupNames[k].equals(groupName)) {
                    skip = true;
                    k = 100;
                }
            }

            if (skip == false) {
                groupNames[groupIndex] = groupName;
                ++groupIndex;
                ArbGlobal.addMes("groupName: " + groupName);
            }

            data.moveToNext();
        }

        // One header row per group, plus one row per data row when grouping is set: 3 groups and
        // 10 material rows give 13 rows with grouping and 3 without.
        int rowCount = groupIndex;
        if (grouping) {
            rowCount += data.getCountRow();
        }

        // memoryQuery creates rowCount rows up front; the loops below fill them in order, moving
        // to the next row after each write.
        results = AppContext.getDb().memoryQuery(rowCount);

        data.moveToFirst();
        // Every source column is copied with its type, so rows can take data values by column
        // name; report-only columns are appended after them.
        for (int k = 0; k < data.getColumnCount(); k++) {
            String columnName = data.getColumnName(k);
            results.AddColumns(data.getFieldType(columnName), columnName);
        }

        results.AddColumns(ArbSQLClass.TypeField.Integer, "TypeRow");
        results.AddColumns(ArbSQLClass.TypeField.Integer, "TaxID");
        results.AddColumns(ArbSQLClass.TypeField.DateTime, "DateFrom");
        results.AddColumns(ArbSQLClass.TypeField.DateTime, "DateTo");
        results.AddColumns(ArbSQLClass.TypeField.String, "Name");
        results.AddColumns(ArbSQLClass.TypeField.String, "LatinName");

        results.AddColumns(ArbSQLClass.TypeField.Double, "TotalItemsAfterVAT");
        results.AddColumns(ArbSQLClass.TypeField.Double, "TotalItemsBeforeVATTotal");
        results.AddColumns(ArbSQLClass.TypeField.Double, "VATValueItemsTotal");
        results.AddColumns(ArbSQLClass.TypeField.Double, "TotalItemsAfterVATTotal");

        results.AddColumns(ArbSQLClass.TypeField.Double, "TotalCash");
        results.AddColumns(ArbSQLClass.TypeField.Double, "TotalBank");
        results.AddColumns(ArbSQLClass.TypeField.Double, "TotalFutures");
        results.AddColumns(ArbSQLClass.TypeField.Double, "TotalCreditCard");
        results.AddColumns(ArbSQLClass.TypeField.Double, "TotalGiftCard");
        results.AddColumns(ArbSQLClass.TypeField.Double, "TotalPayPal");

        results.moveToFirst();

        double totalItemsBeforeVATTotal = 0;
        double vatValueItemsTotal = 0;
        double totalItemsAfterVATTotal = 0;

        // Groups are processed in first-seen order, so each header is followed directly by its own
        // item rows. The whole data cursor is rescanned for each group.
        for (groupIndex = 0; groupIndex < 100; groupIndex++) {
            if (groupNames[groupIndex].equals("-/-")) {
                continue;
            }

            double totalItemsBeforeVAT = 0;
            double vatValueItems = 0;
            double totalItemsAfterVAT = 0;

            boolean newRow = true;
            int groupRowIndex = -1;

            data.moveToFirst();
            while (data.isAfterLast() == false) {
                // group header row (TypeRow 0)
                if (newRow) {
                    // The header is written on the first pass of the scan and takes its column
                    // values from data's first row, whichever group that row belongs to. Name,
                    // LatinName, QtyItems, TypeRow, TaxID, the dates and the payment totals are
                    // then overwritten, and TotalItemsBeforeVAT, VATValueItems and
                    // TotalItemsAfterVAT are replaced after the scan.
                    for (int k = 0; k < data.getColumnCount(); k++) {
                        String columnName = data.getColumnName(k);
                        results.SetValue(columnName, data.getStr(k));
                    }

                    results.SetValue("Name", groupNames[groupIndex]);
                    results.SetValue("LatinName", groupNames[groupIndex]);

                    results.SetValue("TypeRow", 0);
                    results.SetValue("TaxID", docId);

                    results.SetValue("DateFrom", dateFrom);
                    results.SetValue("DateTo", dateTo);
                    results.SetValue("QtyItems", 0);
                    results.SetValue("TotalCash", totalCash);
                    results.SetValue("TotalBank", totalBank);
                    results.SetValue("TotalFutures", totalFutures);
                    results.SetValue("TotalCreditCard", totalCreditCard);
                    results.SetValue("TotalGiftCard", totalGiftCard);
                    results.SetValue("TotalPayPal", totalPayPal);

                    // The header's position is remembered so the subtotals can be written back
                    // once the scan is done.
                    groupRowIndex = results.getIndexRow();

                    results.moveToNext();
                    newRow = false;
                }

                // Only rows of the current group add to its subtotal and to the grand totals.
                if (data.getStr("GroupName").equals(groupNames[groupIndex])) {
                    double t = data.getDouble("TotalItemsBeforeVAT");
                    double v = data.getDouble("VATValueItems");
                    double after = t;
                    double before = t;

                    // a negative VAT means the price already includes it
                    if (v < 0) {
                        // With VAT included, t is the gross amount: t 115 and v -15 give before
                        // 100 and after 115. With VAT on top, t 100 and v 15 give the same before
                        // 100 and after 115.
                        v = v * -1;
                        before = before - v;
                    } else {
                        after = before + v;
                    }

                    // Each amount feeds both the group subtotal and the report-wide grand total.
                    totalItemsBeforeVAT += before;
                    vatValueItems += v;
                    totalItemsAfterVAT += after;

                    totalItemsBeforeVATTotal += before;
                    vatValueItemsTotal += v;
                    totalItemsAfterVATTotal += after;

                    // item row (TypeRow 1)
                    if (grouping) {
                        // An item row starts as a copy of the data row and then gets the adjusted
                        // amounts, so the printed before and after values follow the VAT sign rule
                        // above rather than the raw query total.
                        for (int k = 0; k < data.getColumnCount(); k++) {
                            String columnName = data.getColumnName(k);
                            results.SetValue(columnName, data.getStr(k));
                        }

                        // A negative rate is stored as its absolute value; a positive rate keeps
                        // the copied value.
                        double vatRate = data.getDouble("VATRateItems");
                        if (vatRate < 0) {
                            results.SetValue("VATRateItems", vatRate * -1);
                        }

                        results.SetValue("Name", data.getStr("MaterialName"));
                        results.SetValue("LatinName", data.getStr("MaterialLatinName"));
                        results.SetValue("TypeRow", 1);
                        results.SetValue("TaxID", docId);

                        results.SetValue("TotalItemsBeforeVAT", before);
                        results.SetValue("VATValueItems", v);
                        results.SetValue("TotalItemsAfterVAT", after);

                        results.SetValue("TotalCash", totalCash);
                        results.SetValue("TotalBank", totalBank);
                        results.SetValue("TotalFutures", totalFutures);
                        results.SetValue("TotalCreditCard", totalCreditCard);
                        results.SetValue("TotalGiftCard", totalGiftCard);
                        results.SetValue("TotalPayPal", totalPayPal);

                        results.moveToNext();
                    }
                }

                data.moveToNext();
            }

            // Moves back to the header row, writes the group subtotals, then returns to the write
            // position so the next group continues after the last item row.
            if (groupRowIndex != -1) {
                int currentRow = results.getIndexRow();
                results.moveToIndex(groupRowIndex);

                results.SetValue("TotalItemsBeforeVAT", totalItemsBeforeVAT);
                results.SetValue("VATValueItems", vatValueItems);
                results.SetValue("TotalItemsAfterVAT", totalItemsAfterVAT);

                results.moveToIndex(currentRow);
            }
        }

        // The grand totals live only on the first row, which is the first group's header.
        results.moveToFirst();
        results.SetValue("TotalItemsBeforeVATTotal", totalItemsBeforeVATTotal);
        results.SetValue("VATValueItemsTotal", vatValueItemsTotal);
        results.SetValue("TotalItemsAfterVATTotal", totalItemsAfterVATTotal);

        // Rewinds data so the caller gets the cursor back at its first row.
        data.moveToFirst();

        return results;
    }
}
