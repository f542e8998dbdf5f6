/*
 * Builds one SQL query that joins the bill header with its lines, pattern, materials, groups and
 * customer. It also joins optional user, editor, currency, tax, address and store rows. It then
 * hands the open cursor to a ReportPrinter3 for the "Bill" report and returns the rendered page
 * bitmaps. The caller sets docGuid, isTransfer and isMarge before calling renderPages; the two
 * flags change the selected columns, joins, grouping and order. A failure or an empty result
 * returns null instead of pages, and failures are logged.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.report.ReportPrinter3;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Prints a bill of table Bills (docGuid) with its BillItems through the "Bill" report: printed as
 * entered, or with the lines of one material, unit and price summed for a merged bill (isMarge).
 * A transfer bill (isTransfer) also names the store of every line.
 */
public final class BillPrinter extends BasePrintJob {
    /**
     * When true, adds the store name columns, the Stores join and the matching group-by columns.
     */
    public boolean isTransfer;
    /**
     * When true, wraps the line amounts in sum() and adds a group by, so lines that share every
     * grouped column are merged.
     */
    public boolean isMarge;

    /**
     * SQL expression for the line's unit factor: BillItems.Unity 1 to 4 picks Unit2Fact to
     * Unit5Fact, and any other value gives 1. Quantities are divided by it, so Qty 24 with Unity 1
     * and Unit2Fact 12 prints as 2.
     */
    private static final String UNIT_FACT = " case BillItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end ";

    @Override
    public final Bitmap[] renderPages(int mode) {
        String sql = "";
        ArbDbCursor cursor = null;
        try {
            String qty = " BillItems.Qty / " + UNIT_FACT;
            String bonusQty = " BillItems.BonusQty / " + UNIT_FACT;
            // Money columns are divided by Bills.CurrencyVal. With VAT 15 and CurrencyVal 2, the
            // line prints VAT 7.5.
            String vat = " BillItems.VAT / Bills.CurrencyVal";
            String disc = " BillItems.Disc / Bills.CurrencyVal";
            String extra = " BillItems.Extra / Bills.CurrencyVal";
            // Line total before discount, extra and VAT. For example, Qty 24, Price 5, factor 12
            // and CurrencyVal 1 give 24 * 5 / 12 = 10.
            String total = " (BillItems.Qty * BillItems.Price / " + UNIT_FACT + ") / Bills.CurrencyVal";
            String totalFinal = " BillItems.TotalFinal / Bills.CurrencyVal";
            // In merged mode these seven are the only aggregated columns, so every other selected
            // column must appear in the group by below.
            if (isMarge) {
                qty = " sum(" + qty + ")";
                bonusQty = " sum(" + bonusQty + ")";
                vat = " sum(" + vat + ")";
                disc = " sum(" + disc + ")";
                extra = " sum(" + extra + ")";
                total = " sum(" + total + ")";
                totalFinal = " sum(" + totalFinal + ")";
            }
            // Payment columns follow PayType: 0 adds TotalNet to Cash, 2 adds it to Bank, and 3, 4
            // and 5 fill CreditCard, GiftCard and PayPal. For example, with PayType 2, TotalNet
            // 100, PayCash 20, PayBank 0 and CurrencyVal 1, Cash is 20, Bank is 100 and Payment is
            // 20. The inner joins drop any line whose material, group, customer or pattern row is
            // missing. Users, editor, currency, taxes, addresses and stores are left joins and may
            // come back null.
            sql = " select  Bills.GUID as GUID,  Bills.Number,  Bills.PayType as PayTypeID,  Bills.Date,  Bills.DateTime,  Bills.DeliveryDate,  Bills.Date as DueDate,"
                    + "  Bills.Notes as Notes,  Bills.NumberRegester,  '00000000-0000-0000-0000-000000000000' as ReferenceGUID,  Bills.EntryGUID,"
                    + "  BillsPatterns.Code as BillCode,  BillsPatterns." + primaryNameField() + " as BillNameHold,  BillsPatterns." + secondaryNameField() + " as BillLatinNameHold,"
                    + "  '' as PrintInfo,  BillsPatterns.BillType as PatternBillType,  "
                    + (isTransfer ? " coalesce(Stores." + primaryNameField() + ", '') as StoreName,  coalesce(Stores." + secondaryNameField() + ", '') as StoreLatinName, " : "")
                    + payTypeCase("Bills") + customerColumns() + groupColumns() + materialColumns() + userColumns() + editorColumns() + taxColumns() + currencyColumns()
                    + qty + " as QtyItems, " + bonusQty + " as BonusQtyItems, "
                    + vat + " as VATValueItemsHold,  BillItems.VATCelsius as VATRateItemsHold, "
                    + disc + " as DiscValueItems,  BillItems.DiscCelsius as DiscRateItems, "
                    + extra + " as ExtraValueItems,  BillItems.ExtraCelsius as ExtraRateItems, "
                    + " BillItems.Price / Bills.CurrencyVal as PriceItems, "
                    + total + " as TotalItems, "
                    + (isMarge ? " '' as NotesItems, " : " BillItems.Notes as NotesItems, ")
                    + " BillItems.Unity as UnityID,  case BillItems.Unity    When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as UnityName, "
                    + UNIT_FACT + " as FactItems, "
                    + " case BillItems.Unity    When 1 then Materials.Barcode2    When 2 then Materials.Barcode3    When 3 then Materials.Barcode4    When 4 then Materials.Barcode5    else Materials.Barcode  end as MaterialBarcode, "
                    + totalFinal + " as TotalFinalItems, "
                    + " Bills.PayCash / Bills.CurrencyVal as PayCash,  Bills.PayBank / Bills.CurrencyVal as PayBank,  Bills.Total / Bills.CurrencyVal as TotalBill, "
                    + " Bills.TotalFinal / Bills.CurrencyVal as TotalFinal,  Bills.TotalNet / Bills.CurrencyVal as TotalNet,  0 as Paid, "
                    + " Bills.Disc / Bills.CurrencyVal as DiscValue,  Bills.DiscCelsius as DiscRate,  Bills.Extra / Bills.CurrencyVal as ExtraValue,  Bills.ExtraCelsius as ExtraRate, "
                    + " Bills.Tax / Bills.CurrencyVal as TaxValueBill,  Bills.TaxCelsius as TaxRateBill,  Bills.CurrencyVal,  Bills.QtyItems as QtyItemsBill, "
                    + " (case Bills.PayType    When 0 then Bills.TotalNet    else 0  end + Bills.PayCash) / Bills.CurrencyVal as Cash, "
                    + " (case Bills.PayType    When 2 then Bills.TotalNet    else 0  end + Bills.PayBank) / Bills.CurrencyVal as Bank, "
                    + " case Bills.PayType    When 3 then Bills.TotalNet    else 0  end / Bills.CurrencyVal as CreditCard, "
                    + " case Bills.PayType    When 4 then Bills.TotalNet    else 0  end / Bills.CurrencyVal as GiftCard, "
                    + " case Bills.PayType    When 5 then Bills.TotalNet    else 0  end / Bills.CurrencyVal as PayPal, "
                    + " (Bills.PayCash + Bills.PayBank) / Bills.CurrencyVal as Payment "
                    + " from Bills  inner join BillItems on BillItems.ParentGUID = Bills.GUID  inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
                    + " inner join Materials on Materials.GUID = BillItems.MaterialGUID  inner join Groups on Groups.GUID = Materials.GroupGUID "
                    + " inner join Customers on Customers.GUID = Bills.CustGUID  left join Users on Users.GUID = Bills.UserGUID  left join Users as Editor on Editor.GUID = Bills.EditorGUID "
                    + " left join Currency on Currency.GUID = Bills.CurrencyGUID  left join Taxes on Taxes.GUID = BillItems.VatGUID "
                    + " left join Addy as Addy1 on Addy1.GUID = Customers.AddyGUID  left join Addy as Addy2 on Addy2.GUID = Customers.Addy2GUID "
                    + (isTransfer ? " left join Stores on Stores.GUID = BillItems.StoreGUID " : "");
            // Limits the query to the one bill. docGuid goes into the SQL text through
            // SqlLiterals.quoteGuid rather than as a bound parameter.
            sql += " where Bills.GUID = " + SqlLiterals.quoteGuid(docGuid);
            if (isMarge) {
                // Every column that is not summed is grouped on, so one material, unit and price
                // prints as one line.
                sql += " group by  Bills.GUID, Bills.Number, Bills.PayType, Bills.Date, Bills.DateTime, Bills.DeliveryDate, Bills.Notes, Bills.NumberRegester, Bills.EntryGUID,"
                        + " BillsPatterns.Code, BillsPatterns.Name, BillsPatterns.LatinName, BillsPatterns.BillType,"
                        + " Customers.GUID, Customers.Name, Customers.LatinName, Customers.TaxNumber, Customers.CommercialRegistry, Customers.Phone, Customers.Mobile,"
                        + " Customers.Barcode, Customers.Email, Customers.Notes, Customers.CustomizeField1, Customers.CustomizeField2, Customers.CustomizeField3,"
                        + " Customers.StreetName, Customers.City, Customers.CountryCode, Customers.Postbox, Customers.BuildingNumber, Addy1.Name, Addy2.Name,"
                        + " Groups.Code, Groups.Name, Groups.LatinName, Materials.GUID, Materials.Code, Materials.Name, Materials.LatinName, Materials.Weigh,"
                        + " Materials.Size, Materials.Form, Materials.Unity, Materials.Notes, Users.Name, Users.LatinName, Editor.Name, Editor.LatinName,"
                        + " Taxes.Name, Taxes.LatinName, Taxes.Price, Taxes.GUID, Currency.Code, Currency.Name, Currency.LatinName,"
                        + " BillItems.Unity, BillItems.VATCelsius, BillItems.DiscCelsius, BillItems.ExtraCelsius, BillItems.Price,"
                        + " Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact,"
                        + " Materials.Barcode, Materials.Barcode2, Materials.Barcode3, Materials.Barcode4, Materials.Barcode5,"
                        + " Bills.CurrencyVal, Bills.PayCash, Bills.PayBank, Bills.Total, Bills.TotalFinal, Bills.TotalNet, Bills.Disc, Bills.DiscCelsius,"
                        + " Bills.Extra, Bills.ExtraCelsius, Bills.Tax, Bills.TaxCelsius, Bills.QtyItems "
                        + (isTransfer ? ", Stores." + primaryNameField() + ", Stores." + secondaryNameField() + " " : "")
                        + " order by Groups.Name, Materials.Name ";
            } else {
                // Unmerged lines print in their stored BillItems.Number order. Merged lines are
                // ordered by group name and then by material name.
                sql += " order by BillItems.Number ";
            }
            try {
                // The cursor is moved to the first row before it is given to checkBill and
                // buildBillColumns.
                cursor = AppContext.getDb().rawQuery(sql);
                cursor.moveToFirst();
                // An empty result, such as a bill with no lines or with a missing inner-joined
                // row, returns null with nothing printed. A false result from checkBill does the
                // same. In both cases the cursor is closed first.
                if (cursor.getCountRow() == 0 || !checkBill(cursor)) {
                    cursor.close();
                    return null;
                }
                buildBillColumns(cursor, true);
                // The printer gets the open cursor along with the job's latinMode, size, footer
                // and config. The cursor stays open until printByMode has returned the pages.
                ReportPrinter3 reportPrinter = new ReportPrinter3(cursor, "Bill", latinMode, size, footer, config);
                reportPrinter.reportTitle = "MaterialGUID";
                Bitmap[] result = printByMode(reportPrinter, mode, cursor);
                cursor.close();
                return result;
            } catch (Throwable t) {
                if (cursor != null) {
                    cursor.close();
                }
                throw t;
            }
        } catch (Exception ex) {
            // Logs the error with the full SQL text and returns null, which is the same result as
            // an empty bill.
            ArbGlobal.addError("Acc1128", ex, sql);
            return null;
        }
    }
}
