/*
 * Turns one point-of-sale bill, identified by docGuid, into page bitmaps, and reads a short header
 * for a referenced bill. renderPages builds either a stored-procedure call or a direct select with
 * the Pos, PosItems and related tables. It runs that query and checks the rows. On the select path
 * with material accumulation it drops zero-quantity lines through filterEmptyRows. The cursor then
 * goes to a ReportPrinter3 through printByMode. The typeMerge field is shared state set during
 * each render. getReferenceHeader runs its own small query and fills a SerialHolder from the first
 * row.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.report.ReportPrinter3;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class PosBillPrinter extends BasePrintJob {
    // Copies the rows into a memory cursor, leaving out rows whose quantity and bonus quantity are both zero.
    public static ArbDbCursor filterEmptyRows(ArbDbCursor rawCursor) throws Exception {
        // First pass: start from the total row count and subtract one for each row whose quantity
        // and bonus quantity are both zero. For example, 5 rows with 2 empty ones leave
        // visibleRows at 3.
        int visibleRows = rawCursor.getCountRow();
        rawCursor.moveToFirst();
        while (!rawCursor.isAfterLast()) {
            if (rawCursor.getDouble("QtyItems") == 0.0 && rawCursor.getDouble("BonusQtyItems") == 0.0) {
                visibleRows--;
            }
            rawCursor.moveToNext();
        }
        // When nothing was removed, the caller gets the same cursor back, rewound and still open,
        // and keeps ownership of it.
        if (visibleRows == rawCursor.getCountRow()) {
            rawCursor.moveToFirst();
            return rawCursor;
        }
        // The memory cursor is sized to exactly the number of rows that will be kept.
        ArbDbCursor filteredCursor = AppContext.getDb().memoryQuery(visibleRows);
        int columnCount = rawCursor.getColumnCount();
        rawCursor.moveToFirst();
        // Copies every column's name and field type in source order, so the result has the same
        // schema as the input.
        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            filteredCursor.AddColumns(rawCursor.getFieldType(rawCursor.getColumnName(columnIndex)), rawCursor.getColumnName(columnIndex));
        }
        // The filtered cursor's position acts as the write slot. It moves forward only after a
        // kept row has been written.
        filteredCursor.moveToFirst();
        rawCursor.moveToFirst();
        while (!rawCursor.isAfterLast()) {
            // This test is the exact negation of the counting test above, so exactly visibleRows
            // rows are written into the sized cursor.
            if (rawCursor.getDouble("QtyItems") != 0.0 || rawCursor.getDouble("BonusQtyItems") != 0.0) {
                for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                    // Each value is read as text by column index and stored under the same column
                    // name.
                    filteredCursor.SetValue(rawCursor.getColumnName(columnIndex), rawCursor.getStr(columnIndex));
                }
                filteredCursor.moveToNext();
            }
            rawCursor.moveToNext();
        }
        // Rewind so that readers start at the first kept row.
        filteredCursor.moveToFirst();
        // On this path the input cursor is closed here. Callers must use only the returned cursor
        // afterwards.
        rawCursor.close();
        return filteredCursor;
    }

    public int printType;
    /**
     * Taken from the TypeMerge column of the first result row in renderPages, so it only holds a
     * bill's value after a render has reached that step.
     */
    public int typeMerge;

    @Override
    public final Bitmap[] renderPages(int templateId) {
        // Starts empty so that the error log below always has a SQL value, even if building the
        // statement fails part way.
        String sql = "";
        ArbDbCursor cursor = null;
        try {
            if (usesProcedures) {
                // The procedure arguments are positional. Each appended value must stay in this
                // exact order, because inserting or removing one shifts every argument after it.
                sql = "exec proPosPrint " + SqlLiterals.quoteGuid(docGuid);
                sql += ", " + SqlLiterals.toSqlBit(AccountSelection.isAccumulationMaterialInPrinter);
                // Localized labels are sent as Unicode string literals, so the procedure returns
                // display text in the current language.
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.cash));
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.futures));
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.bank));
                // The four entries of billTypeLabelIds, at indices 0 to 3, are passed in index
                // order.
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(LabelIdTables.billTypeLabelIds[0]));
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(LabelIdTables.billTypeLabelIds[1]));
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(LabelIdTables.billTypeLabelIds[2]));
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(LabelIdTables.billTypeLabelIds[3]));
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.bill_label));
                sql += ", " + SqlLiterals.quoteUnicode("");
                // latinMode is passed as a bit and is also handed to the report printer later, so
                // the query text and the layout use the same language choice.
                sql += ", " + SqlLiterals.toSqlBit(latinMode);
                sql += ", " + SqlLiterals.toSqlBit(false);
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.free_label));
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.disc_label));
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.extra_label));
                sql += ", " + SqlLiterals.toSqlBit(false);
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.credit_card));
                sql += ", " + SqlLiterals.toSqlBit(AccountSelection.isRestartNumberDay);
                sql += ", " + SqlLiterals.toSqlBit(false);
                // The daily maximum setting is passed as integer text, next to the
                // restart-numbering flag.
                sql += ", " + SqlLiterals.toIntText(AccountSelection.maxDaily);
                sql += ", " + SqlLiterals.toSqlBit(false);
                String cachedHostGuid = SettingsStore.cachedHostGUID;
                sql += ", " + SqlLiterals.toSqlBit(true);
                sql += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
                sql += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.open));
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.hold));
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.close));
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.delete));
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.online_label));
                sql += ", " + SqlLiterals.toSqlBit(true);
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.terminal_label));
                // The credit and print settings from SettingsStore travel as bits, in the same
                // positions the procedure expects.
                sql += ", " + SqlLiterals.toSqlBit(SettingsStore.isAllowCredit);
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.gift_card));
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.paypal));
                sql += ", " + SqlLiterals.toSqlBit(SettingsStore.isPrintEnabled);
                sql += ", " + SqlLiterals.toSqlBit(false);
                sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.points_label));
                // The four tax-document labels are appended only when the database version code is
                // at least 2420200. With a lower code, the call ends after the points label.
                if (AppContext.dbVersionCode >= 2420200) {
                    sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.tax_invoice));
                    sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.simplified_tax_invoice));
                    sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.debit_note));
                    sql += ", " + SqlLiterals.quoteUnicode(localizeResOther(R.string.credit_note));
                }
            } else {
                // Accumulation mode merges the lines of the same material, unit and price into one
                // row with summed quantities and amounts.
                if (AccountSelection.isAccumulationMaterialInPrinter) {
                    // Quantities are divided by the factor of the line's unit: Unity 1 to 4 picks
                    // Unit2Fact to Unit5Fact, and anything else uses 1. For example, Qty 24 with
                    // Unity 1 and Unit2Fact 12 gives QtyItems 2. Money values are divided by
                    // Pos.CurrencyVal. Cash adds TotalNet when PayType is 0 to PayCash. Bank adds
                    // TotalNet when PayType is 2 to PayBank. PayTypes 3, 4 and 5 feed CreditCard,
                    // GiftCard and PayPal.
                    sql = " select  Pos.GUID as GUID,  Pos.Number,  Pos.NumberDay,  Pos.PayType as PayTypeID,  Pos.Date,  Pos.DateTime,  Pos.DeliveryDate,  Pos.Date as DueDate,  Pos.Persons,  Pos.Notes as Notes,  Pos.TypeBill,  Pos.StateBill,  Pos.AddressID,  Pos.NumberRegester,  Pos.ReferenceGUID,  PosPatterns.Code as BillCode,  PosPatterns." + primaryNameField() + " as BillNameHold,  PosPatterns." + secondaryNameField() + " as BillLatinNameHold,  PosPatterns.PrintInfo,  PosPatterns.TypeMerge,  PosPatterns.Type as TypePatterns,  '00000000-0000-0000-0000-000000000000' as EntryGUID,  case Pos.AddressID     When 1 then Customers.Address2      else Customers.Address     end as CustomerAddress,  case Pos.AddressID  \t When 1 then Customers.Address      else Customers.Address2  end as CustomerAddress2, " + typeBillCase() + payTypeCase("Pos") + customerColumns() + hostColumns() + groupColumns() + materialColumns() + userColumns() + editorColumns() + tableColumns() + taxColumns() + currencyColumns() + partColumns() + " sum(  PosItems.Qty /  case PosItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end  ) as QtyItems,  sum(  PosItems.BonusQty /  case PosItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end  ) as BonusQtyItems,  sum(PosItems.VAT / Pos.CurrencyVal) as VATValueItemsHold,  PosItems.VATCelsius as VATRateItemsHold,  sum(PosItems.Disc / Pos.CurrencyVal) as DiscValueItems,  PosItems.DiscCelsius as DiscRateItems,  sum(PosItems.Extra / Pos.CurrencyVal) as ExtraValueItems,  PosItems.ExtraCelsius as ExtraRateItems,  PosItems.Price / Pos.CurrencyVal as PriceItems,  sum( (PosItems.Qty * PosItems.Price /  case PosItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end) / Pos.CurrencyVal ) as TotalItems,  '' as NotesItems,  PosItems.Unity as UnityID,  case PosItems.Unity    When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as UnityName,  case PosItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as FactItems,  case PosItems.Unity    When 1 then Materials.Barcode2    When 2 then Materials.Barcode3    When 3 then Materials.Barcode4    When 4 then Materials.Barcode5    else Materials.Barcode  end as MaterialBarcode,  sum(PosItems.TotalFinal / Pos.CurrencyVal) as TotalFinalItems,  Pos.PayCash / Pos.CurrencyVal as PayCash,  Pos.PayBank / Pos.CurrencyVal as PayBank,  Pos.Total / Pos.CurrencyVal as TotalBill,  Pos.TotalFinal / Pos.CurrencyVal as TotalFinal,  Pos.TotalNet / Pos.CurrencyVal as TotalNet,  Pos.Paid / Pos.CurrencyVal as Paid,  Pos.Disc / Pos.CurrencyVal as DiscValue,  Pos.DiscCelsius as DiscRate,  Pos.Extra / Pos.CurrencyVal as ExtraValue,  Pos.ExtraCelsius as ExtraRate,  Pos.Tax / Pos.CurrencyVal as TaxValueBill,  Pos.TaxCelsius as TaxRateBill,  Pos.CurrencyVal,  Pos.QtyItems as QtyItemsBill, (case Pos.PayType    When 0 then Pos.TotalNet    else 0  end + Pos.PayCash) / Pos.CurrencyVal as Cash, (case Pos.PayType    When 2 then Pos.TotalNet    else 0  end + Pos.PayBank) / Pos.CurrencyVal as Bank,   case Pos.PayType    When 3 then Pos.TotalNet    else 0  end / Pos.CurrencyVal as CreditCard,  case Pos.PayType    When 4 then Pos.TotalNet    else 0  end / Pos.CurrencyVal as GiftCard,  case Pos.PayType    When 5 then Pos.TotalNet    else 0  end / Pos.CurrencyVal as PayPal,  Pos.Signatures,  (Pos.PayCash + Pos.PayBank) / Pos.CurrencyVal as Payment   from Pos  inner join PosItems on PosItems.ParentGUID = Pos.GUID  inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID  inner join Materials on Materials.GUID = PosItems.MaterialGUID  inner join Groups on Groups.GUID = Materials.GroupGUID  inner join Customers on Customers.GUID = Pos.CustomerGUID  left join Parts on Parts.GUID = Materials.PartGUID  left join Tables on Tables.GUID = Pos.TableGUID  left join Hosts on Hosts.GUID = Pos.HostGUID  left join Users on Users.GUID = Pos.UserGUID  left join Users as Editor on Editor.GUID = Pos.EditorGUID  left join Currency on Currency.GUID = Pos.CurrencyGUID  left join Taxes on Taxes.GUID = PosItems.VatGUID  left join Addy as Addy1 on Addy1.GUID = Customers.AddyGUID  left join Addy as Addy2 on Addy2.GUID = Customers.Addy2GUID ";
                    sql += " where Pos.GUID = " + SqlLiterals.quoteGuid(docGuid);
                    // Every non-aggregated selected column, including those produced by the column
                    // helper methods, must appear here for the grouped select to be valid. A
                    // column added to the select needs a matching entry.
                    sql += " group by  Pos.GUID,  Pos.Number,  Pos.Number,  Pos.NumberDay,  Pos.PayType,  Pos.Date,  Pos.DateTime,  Pos.DeliveryDate,  Pos.Date,  Pos.Persons,  Pos.Notes,  Pos.TypeBill,  Pos.StateBill,  Pos.AddressID,  Pos.NumberRegester,  Pos.ReferenceGUID,  PosPatterns.Code,  PosPatterns.Name,  PosPatterns.LatinName,  PosPatterns.PrintInfo,  PosPatterns.TypeMerge,  PosPatterns.Type,  Pos.TypeBill,  Pos.PayType,  Customers.GUID,  Customers.Name,  Customers.LatinName,  Customers.TaxNumber,  Customers.Phone,  Customers.Mobile,  Customers.Barcode,  Customers.Email,  Customers.Notes,  Customers.CustomizeField1,  Customers.CustomizeField2,  Customers.CustomizeField3,  Customers.Address,  Customers.Address2,  Customers.CommercialRegistry,  Addy1.Name,  Addy2.Name,  Hosts.Name,  Hosts.LatinName,  Hosts.Phone,  Groups.Code,  Groups.Name,  Groups.LatinName,  Materials.GUID,  Materials.Code,  Materials.Name,  Materials.LatinName,  Materials.Weigh,  Materials.Size,  Materials.Form,  Materials.Unity,  Materials.Notes,  Users.Name,  Users.LatinName,  Editor.Name,  Editor.LatinName,  Tables.Name,  Tables.LatinName,  Taxes.Name,  Taxes.LatinName,  Taxes.Price,  Taxes.GUID,  Currency.Code,  Currency.Name,  Currency.LatinName,  Parts.GUID,  Parts.Name,  Parts.LatinName,  PosItems.Unity,  PosItems.VATCelsius,  PosItems.DiscCelsius,  PosItems.ExtraCelsius,  PosItems.Price,  Materials.Unity,  Materials.Unit2,  Materials.Unit3,  Materials.Unit4,  Materials.Unit5,  Materials.Unit2Fact,  Materials.Unit3Fact,  Materials.Unit4Fact,  Materials.Unit5Fact,  Materials.Barcode,  Materials.Barcode2,  Materials.Barcode3,  Materials.Barcode4,  Materials.Barcode5,  Materials.Type,  Pos.CurrencyVal,  Pos.PayCash,  Pos.PayBank,  Pos.Total,  Pos.TotalFinal,  Pos.TotalNet,  Pos.Paid,  Pos.Disc,  Pos.DiscCelsius,  Pos.Extra,  Pos.ExtraCelsius,  Pos.Tax,  Pos.TaxCelsius,  Pos.Signatures,  Pos.QtyItems ";
                    // With isPrintEnabled, rows are ordered by group first and then by material
                    // type. Otherwise they are ordered by type first and then by group.
                    if (SettingsStore.isPrintEnabled) {
                        sql += " order by Groups.Name, Materials.Type, Materials.Name ";
                    } else {
                        sql += " order by Materials.Type, Groups.Name, Materials.Name";
                    }
                } else {
                    // Non-accumulated variant: one row per bill line, with the same column aliases
                    // as the grouped query. Here NotesItems comes from the line instead of an
                    // empty literal, so later steps can read either result the same way.
                    sql = " select  Pos.GUID as GUID,  Pos.Number,  Pos.NumberDay,  Pos.PayType as PayTypeID,  Pos.Date,  Pos.DateTime,  Pos.DeliveryDate,  Pos.Date as DueDate,  Pos.Persons,  Pos.Notes as Notes,  Pos.TypeBill,  Pos.StateBill,  Pos.AddressID,  Pos.NumberRegester,  Pos.ReferenceGUID,  PosPatterns.Code as BillCode,  PosPatterns." + primaryNameField() + " as BillNameHold,  PosPatterns." + secondaryNameField() + " as BillLatinNameHold,  PosPatterns.PrintInfo,  PosPatterns.TypeMerge,  PosPatterns.Type as TypePatterns,  '00000000-0000-0000-0000-000000000000' as EntryGUID,  case Pos.AddressID     When 1 then Customers.Address2      else Customers.Address     end as CustomerAddress,  case Pos.AddressID  \t When 1 then Customers.Address      else Customers.Address2  end as CustomerAddress2, " + typeBillCase() + payTypeCase("Pos") + customerColumns() + hostColumns() + groupColumns() + materialColumns() + userColumns() + editorColumns() + tableColumns() + taxColumns() + currencyColumns() + partColumns() + " PosItems.Qty /  case PosItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as QtyItems,  PosItems.BonusQty /  case PosItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as BonusQtyItems,  PosItems.VAT / Pos.CurrencyVal as VATValueItemsHold,  PosItems.VATCelsius as VATRateItemsHold,  PosItems.Disc / Pos.CurrencyVal as DiscValueItems,  PosItems.DiscCelsius as DiscRateItems,  PosItems.Extra / Pos.CurrencyVal as ExtraValueItems,  PosItems.ExtraCelsius as ExtraRateItems,  PosItems.Price / Pos.CurrencyVal as PriceItems, (PosItems.Qty * PosItems.Price /  case PosItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end) / Pos.CurrencyVal as TotalItems,  PosItems.Notes as NotesItems,  PosItems.Unity as UnityID,  case PosItems.Unity    When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as UnityName,  case PosItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as FactItems,  case PosItems.Unity    When 1 then Materials.Barcode2    When 2 then Materials.Barcode3    When 3 then Materials.Barcode4    When 4 then Materials.Barcode5    else Materials.Barcode  end as MaterialBarcode,  PosItems.TotalFinal / Pos.CurrencyVal as TotalFinalItems,  Pos.PayCash / Pos.CurrencyVal as PayCash,  Pos.PayBank / Pos.CurrencyVal as PayBank,  Pos.Total / Pos.CurrencyVal as TotalBill,  Pos.TotalFinal / Pos.CurrencyVal as TotalFinal,  Pos.TotalNet / Pos.CurrencyVal as TotalNet,  Pos.Paid / Pos.CurrencyVal as Paid,  Pos.Disc / Pos.CurrencyVal as DiscValue,  Pos.DiscCelsius as DiscRate,  Pos.Extra / Pos.CurrencyVal as ExtraValue,  Pos.ExtraCelsius as ExtraRate,  Pos.Tax / Pos.CurrencyVal as TaxValueBill,  Pos.TaxCelsius as TaxRateBill,  Pos.CurrencyVal,  Pos.QtyItems as QtyItemsBill, (case Pos.PayType    When 0 then Pos.TotalNet    else 0  end + Pos.PayCash) / Pos.CurrencyVal as Cash, (case Pos.PayType    When 2 then Pos.TotalNet    else 0  end + Pos.PayBank) / Pos.CurrencyVal as Bank,   case Pos.PayType    When 3 then Pos.TotalNet    else 0  end / Pos.CurrencyVal as CreditCard,  case Pos.PayType    When 4 then Pos.TotalNet    else 0  end / Pos.CurrencyVal as GiftCard,  case Pos.PayType    When 5 then Pos.TotalNet    else 0  end / Pos.CurrencyVal as PayPal,  Pos.Signatures,  (Pos.PayCash + Pos.PayBank) / Pos.CurrencyVal as Payment   from Pos  inner join PosItems on PosItems.ParentGUID = Pos.GUID  inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID  inner join Materials on Materials.GUID = PosItems.MaterialGUID  inner join Groups on Groups.GUID = Materials.GroupGUID  inner join Customers on Customers.GUID = Pos.CustomerGUID  left join Parts on Parts.GUID = Materials.PartGUID  left join Tables on Tables.GUID = Pos.TableGUID  left join Hosts on Hosts.GUID = Pos.HostGUID  left join Users on Users.GUID = Pos.UserGUID  left join Users as Editor on Editor.GUID = Pos.EditorGUID  left join Currency on Currency.GUID = Pos.CurrencyGUID  left join Taxes on Taxes.GUID = PosItems.VatGUID  left join Addy as Addy1 on Addy1.GUID = Customers.AddyGUID  left join Addy as Addy2 on Addy2.GUID = Customers.Addy2GUID ";
                    sql += " where Pos.GUID = " + SqlLiterals.quoteGuid(docGuid);
                    // Lines keep their entry order through PosItems.Number, and are grouped by
                    // group name first when isPrintEnabled is set.
                    if (SettingsStore.isPrintEnabled) {
                        sql += " order by Groups.Name, PosItems.Number ";
                    } else {
                        sql += " order by PosItems.Number";
                    }
                }
            }
            // The inner handler closes the cursor on any failure and rethrows. The outer handler
            // then logs the failure and returns null.
            try {
                cursor = AppContext.getDb().rawQuery(sql);
                cursor.moveToFirst();
                // An empty result means there is nothing to print, so the method returns null
                // instead of an empty page array.
                if (cursor.getCountRow() == 0) {
                    cursor.close();
                    return null;
                }
                // The bill check and buildBillColumns run only for the direct select. The
                // procedure's result set is used as it comes back.
                if (!usesProcedures) {
                    if (!BasePrintJob.checkBill(cursor)) {
                        cursor.close();
                        return null;
                    }
                    buildBillColumns(cursor, true);
                }
                // The signature check runs only when getDbVersion returns 2. A failed check
                // suppresses printing.
                if (AccountUtils.getDbVersion() == 2 && !BasePrintJob.checkSignature(cursor, "Pos", docGuid)) {
                    cursor.close();
                    return null;
                }
                // TypeBill, TypeMerge and TypePatterns are read from the first row and together
                // choose the report table name.
                int typeBill = cursor.getInt("TypeBill");
                typeMerge = cursor.getInt("TypeMerge");
                String tableName = AccountUtils.getPosTableName(cursor.getInt("TypePatterns"), typeBill, typeMerge);
                // Zero-quantity filtering applies only to the grouped select. The procedure path
                // and the per-line select are printed unfiltered.
                if (!usesProcedures && AccountSelection.isAccumulationMaterialInPrinter) {
                    // If any rows are removed, the original cursor is closed inside
                    // filterEmptyRows, and this variable then points to the new memory cursor. The
                    // catch block and the close below therefore act on whichever cursor is
                    // current.
                    cursor = filterEmptyRows(cursor);
                }
                ReportPrinter3 reportPrinter = new ReportPrinter3(cursor, tableName, latinMode, size, footer, config);
                reportPrinter.reportTitle = "MaterialGUID";
                // printByMode does the rendering with the chosen template. The cursor stays open
                // until it returns.
                Bitmap[] result = printByMode(reportPrinter, templateId, cursor);
                cursor.close();
                return result;
            } catch (Throwable t) {
                if (cursor != null) {
                    cursor.close();
                }
                throw t;
            }
        } catch (Exception ex) {
            // Logs the error under code Acc1127 together with the SQL text that was being built or
            // run.
            ArbGlobal.addError("Acc1127", ex, sql);
            return null;
        }
    }

    @Override
    public final SerialHolder getReferenceHeader(String guid) throws Exception {
        // The third concat3 argument is empty, so the statement ends with the quoted GUID.
        String sql = TextBuilder.concat3(" select     Pos.Number,     Pos.Date,    Pos.DateTime,     PosPatterns.Name,     PosPatterns.LatinName   from Pos   inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID   where Pos.GUID = ", SqlLiterals.quoteGuid(guid), "");
        ArbDbCursor cursor = null;
        SerialHolder header = new SerialHolder(0);
        try {
            cursor = AppContext.getDb().rawQuery(sql);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                // The bill number is stored in the kind slot, the name in slot1, the date in slot2
                // and the date-time in slot3.
                header.kind = cursor.getInt("Number");
                // The name column is chosen by primaryNameField(), which matches one of the two pattern
                // name columns selected above.
                header.slot1 = cursor.getStr(primaryNameField());
                header.slot2 = cursor.getDate("Date");
                header.slot3 = cursor.getDateTime("DateTime");
            }
            return header;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
