package acc.db.accapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLConst;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class AccountUtils {
    public static boolean enabled = true;
    public static String[] folderNames;
    public static String[] reportSuffixes;
    public static FilterSettings helper = new FilterSettings();
    public static ItemRecord[] entryItems;
    public static String basePath = "";
    public static String billCaption = "";
    public static String billsPatternGuids = "";
    public static String bondsPatternGuids = "";
    public static boolean allBranches = true;

    public static int getModuleId(String moduleKey, String moduleId) {
        int defaultId = 2;

        // When allBranches is set, every permission lookup gives 2 and entryItems is not read.
        if (allBranches) {
            return defaultId;
        }

        try {
            if (entryItems != null) {
                for (int index = 0; index < entryItems.length; ++index) {
                    // The first item with a matching moduleId wins. An unknown moduleKey keeps
                    // scanning and then falls through to the checks below.
                    if (entryItems[index].moduleId.equals(moduleId)) {
                        if (moduleKey.equals("ViewID")) {
                            return entryItems[index].viewId;
                        } else if (moduleKey.equals("AddID")) {
                            return entryItems[index].addId;
                        } else if (moduleKey.equals("ModifiedID")) {
                            return entryItems[index].modifiedId;
                        } else if (moduleKey.equals("DeleteID")) {
                            return entryItems[index].deleteId;
                        } else if (moduleKey.equals("BrowseID")) {
                            return entryItems[index].browseId;
                        }
                    }
                }
            }

            // These four reports default to 1 for ViewID, but only once entryItems has been
            // loaded.
            if (entryItems != null) {
                if (moduleKey.equals("ViewID")) {
                    if (moduleId.equals("bond_movement_report_acc")) {
                        return 1;
                    } else if (moduleId.equals("bond_movement_report_pos")) {
                        return 1;
                    } else if (moduleId.equals("recycle_bin_pos_report")) {
                        return 1;
                    } else if (moduleId.equals("visited_list")) {
                        return 1;
                    }
                }
            }

            return defaultId;
        } catch (Exception ex) {
            ArbGlobal.addError("DB429", ex);
            return defaultId;
        }
    }

    public static void savePosItems(String posGuid, ArrayList<ItemTotals> posItems, boolean deleteOld,
                                    boolean isUseQty, String posTable) throws Exception {
        String sqlCommand;
        // With deleteOld, one delete per item GUID is queued, each ended by NewLineSQL. Rows of
        // this bill whose GUID is not in the list are left in place.
        if (deleteOld) {
            sqlCommand = "";
            for (int index = 0; index < posItems.size(); ++index) {
                /*Delete*/
                sqlCommand = TextBuilder.newBuilder1(
                        TextBuilder.appendSep(sqlCommand, "delete from PosItems where GUID = ")
                                .append(SqlLiterals.quoteSqlString(posItems.get(index).guid)).toString())
                        .append(ArbSQLConst.NewLineSQL).toString();
            }
        } else {
            // The old bill's stock effect is reversed before its rows are deleted by ParentGUID.
            // Reversing it afterwards would find no rows to reverse.
            MaterialCostCalc.adjustStockFromBill("PosItems", posGuid, posTable, isUseQty, true);
            /*Delete*/
            sqlCommand = TextBuilder.newBuilder1(TextBuilder.concat2(
                    "delete from PosItems where ParentGUID = ", SqlLiterals.quoteSqlString(posGuid))).append(ArbSQLConst.NewLineSQL).toString();
        }
        // Without stored procedures the delete runs at once and the buffer is cleared. With
        // procedures it stays at the head of the buffer and goes out in the same batch as the
        // first inserts.
        if (!SettingsStore.usesProcedures()) {
            DbHelper.getConnection().execSQL(sqlCommand);
            sqlCommand = "";
        }
        int initBuilder = 1;
        int rowIndex = 0;
        int recordCount = 0;
        for (int index = 0; index < posItems.size(); ++index) {
            // Rows with both qty and bonusQty at zero are skipped entirely. They are not saved,
            // not numbered and do not touch stock.
            if (posItems.get(index).qty != 0.0 ||
                    posItems.get(index).bonusQty != 0.0) {
                // Sign rules: price is never negative. A positive qty needs every other amount to
                // be zero or above, and a negative (return) qty needs every other amount to be
                // zero or below. A row with qty 0 and only a bonus passes with only the price
                // check.
                if (posItems.get(index).price < 0.0) {
                    throw new Exception(TextBuilder.concatInt(index, "Error Items: "));
                } else if (posItems.get(index).qty > 0.0) {
                    if (posItems.get(index).bonusQty < 0.0 ||
                            posItems.get(index).disc < 0.0 ||
                            posItems.get(index).extra < 0.0 ||
                            posItems.get(index).vatInclusive < 0.0 ||
                            posItems.get(index).vatExclusive < 0.0) {
                        throw new Exception(TextBuilder.concatInt(index, "Error Items: "));
                    }
                } else if (posItems.get(index).qty < 0.0) {
                    if (posItems.get(index).bonusQty > 0.0 ||
                            posItems.get(index).disc > 0.0 ||
                            posItems.get(index).extra > 0.0 ||
                            posItems.get(index).vatInclusive > 0.0 ||
                            posItems.get(index).vatExclusive > 0.0) {
                        throw new Exception(TextBuilder.concatInt(index, "Error Items: "));
                    }
                }
                /*Insert*/
                if (initBuilder != 0 || sqlCommand.equals("")) {
                    sqlCommand = TextBuilder.concat2(sqlCommand, " insert into PosItems  (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, BonusQty, VAT, VATInclusive, VATExclusive, VatCelsius, VatGUID, IndexOffer, Notes, Size, Color, Printer, Unity, Disc, DiscCelsius, Extra, ExtraCelsius, Total, TotalFinal, ParentGUID) values ");
                    initBuilder = 0;
                }
                // The all-zero GUID marks a row not yet saved, so it gets a fresh GUID. The new
                // value is written back into the caller's item.
                if (posItems.get(index).guid.equals("00000000-0000-0000-0000-000000000000")) {
                    posItems.get(index).guid = ArbSQLGlobal.newGuid();
                }
                recordCount++;
                // Only a number of 0 is replaced. It takes the running count of saved rows, so
                // skipped zero-quantity rows leave no gap. Example: items with qty 3, 0, 2 get
                // numbers 1 and 2.
                if (posItems.get(index).number == 0) {
                    posItems.get(index).number = recordCount;
                }
                // Every row after the first in a batch is preceded by NewInsertSQL, so the rows
                // join into the one open insert statement.
                if (rowIndex > 0) {
                    sqlCommand = TextBuilder.newBuilder1(sqlCommand).append(ArbSQLConst.NewInsertSQL).toString();
                }
                StringBuilder row = TextBuilder.newBuilder1(TextBuilder.concat2(sqlCommand, " ("));
                row = TextBuilder.appendSep(TextBuilder.appendInt(posItems.get(index).number, row), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendInt(posItems.get(index).numberOrder, row), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendEncoded(posItems.get(index).guid, row), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendEncoded(posItems.get(index).materialGuid, row), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendDouble(row, posItems.get(index).price), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendDouble(row, posItems.get(index).qty), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendDouble(row, posItems.get(index).bonusQty), ", ");
                // The VAT column is stored as vatExclusive minus vatInclusive. Example: exclusive
                // 15 and inclusive 5 store 10.
                row = TextBuilder.appendSep(row.append(Double.toString(posItems.get(index).vatExclusive - posItems.get(index).vatInclusive)).toString(), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendDouble(row, posItems.get(index).vatInclusive), ", ");
                row = TextBuilder.appendSep(row.append(Double.toString(posItems.get(index).vatExclusive)).toString(), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendDouble(row, posItems.get(index).vatCelsius), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendEncoded(posItems.get(index).vatGuid, row), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendInt(posItems.get(index).indexOffer, row), ", ");
                row = TextBuilder.appendSep(row.append(SqlLiterals.quoteSqlString(posItems.get(index).notes)).toString(), ", ");
                row = TextBuilder.appendSep(row.append(SqlLiterals.quoteSqlString(posItems.get(index).size)).toString(), ", ");
                row = TextBuilder.appendSep(row.append(SqlLiterals.quoteSqlString(posItems.get(index).color)).toString(), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendInt(posItems.get(index).printer, row), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendInt(posItems.get(index).unity, row), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendDouble(row, posItems.get(index).disc), ", ");
                String rowText = row.append(Double.toString(posItems.get(index).discCelsius)).toString();
                row = new StringBuilder().append(rowText).append(", ");
                row = TextBuilder.appendSep(TextBuilder.appendDouble(row, posItems.get(index).extra), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendDouble(row, posItems.get(index).extraCelsius), ", ");
                row = TextBuilder.appendSep(row.append(Double.toString(posItems.get(index).getTotal())).toString(), ", ");
                row = TextBuilder.appendSep(row.append(Double.toString(posItems.get(index).getTotalFinal())).toString(), ", ");
                sqlCommand = TextBuilder.concat2(TextBuilder.appendEncoded(posGuid, row), " )");
                // The batch is sent once its 101st row is added (rowIndex goes 1..101). After that
                // the buffer starts empty, so the next row writes a new header.
                if (++rowIndex > 100) {
                    DbHelper.getConnection().execSQL(sqlCommand);
                    sqlCommand = "";
                    rowIndex = 0;
                }
                // Stock moves with the quantity sign when isUseQty is set and against it
                // otherwise. Both qty and bonusQty get the same factor.
                int stockFactor = 1;
                if (!isUseQty) {
                    stockFactor = -1;
                }
                double factor = stockFactor;
                MaterialCostCalc.updatePosStock(posItems.get(index).materialGuid, posTable, posItems.get(index).qty * factor, factor * posItems.get(index).bonusQty);
            }
        }
        // This sends the last partial batch. On the procedure path it also carries the delete when
        // no row was inserted.
        if (!sqlCommand.equals("")) {
            DbHelper.getConnection().execSQL(sqlCommand);
        }
    }

    public static File getFileFromIntent(Context context, Intent intent) {
        try {
            createPathDefaults(true);
            Uri fileUri = intent.getData();
            String filePath = fileUri.getPath();
            ArbGlobal.addMes("filePath01: " + filePath);
            File source = new File(filePath);
            // A file is accepted only when it is over 2024 bytes. Smaller or empty results fall
            // through to the next attempt.
            if (source.exists() && source.length() > 2024) {
                ArbGlobal.addMes("getFile01: OK");
                return source;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB474", ex);
        }
        // If the URI path cannot be opened directly, its content is copied through the content
        // resolver into the temp hold file. The method gives null when both attempts fail.
        try {
            Uri fileUri = intent.getData();
            ArbGlobal.addMes("fileUri: " + fileUri.toString());
            InputStream in = context.getContentResolver().openInputStream(fileUri);
            File source = getTempHoldFile();
            ArbFile.copyFileSystem(in, source);
            if (source.exists() && source.length() > 2024) {
                ArbGlobal.addMes("getFile02: OK");
                return source;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB473", ex);
        }
        return null;
    }

    public static void saveBillItems(String billGuid, ArrayList<ItemTotals> billItems, boolean deleteOld,
                                     boolean isUseQty, boolean saveSale) throws Exception {
        // The stock reversal for the stored bill happens only when the old bill is being replaced.
        // The zero GUID is passed in place of a POS table.
        if (deleteOld) {
            MaterialCostCalc.adjustStockFromBill("BillItems", billGuid, "00000000-0000-0000-0000-000000000000", saveSale, false);
        }
        /*Delete*/
        String sqlCommand = TextBuilder.newBuilder1(TextBuilder.concat2(
                "delete from BillItems where ParentGUID = ", SqlLiterals.quoteSqlString(billGuid))).append(ArbSQLConst.NewLineSQL).toString();
        if (!SettingsStore.usesProcedures()) {
            DbHelper.getConnection().execSQL(sqlCommand);
            sqlCommand = "";
        }
        int initBuilder = 1;
        int recordCount = 0;
        int rowIndex = 0;
        for (int index = 0; index < billItems.size(); ++index) {
            if (billItems.get(index).qty != 0.0 ||
                    billItems.get(index).bonusQty != 0.0) {
                // Bill rows must have every amount zero or above. Returns are not allowed here,
                // unlike POS rows.
                if ((billItems.get(index).qty < 0.0) ||
                        (billItems.get(index).bonusQty < 0.0) ||
                        (billItems.get(index).price < 0.0) ||
                        (billItems.get(index).disc < 0.0) ||
                        (billItems.get(index).extra < 0.0) ||
                        (billItems.get(index).vatInclusive < 0.0) ||
                        (billItems.get(index).vatExclusive < 0.0)) {
                    throw new Exception(TextBuilder.concatInt(index, "Error Items: "));
                }
                /*Insert*/
                if (initBuilder != 0 || sqlCommand.equals("")) {
                    sqlCommand = TextBuilder.concat2(sqlCommand, " insert into BillItems  (Number, GUID, MaterialGUID, Price, Qty, BonusQty, VAT, VATInclusive, VATExclusive, VatCelsius, VatGUID, Disc, DiscCelsius, Extra, ExtraCelsius, Total, TotalFinal, Unity, CostGUID, StoreGUID, Notes, Printer, Size, Color, ParentGUID)  values ");
                    initBuilder = 0;
                }
                if (billItems.get(index).guid.equals("00000000-0000-0000-0000-000000000000")) {
                    billItems.get(index).guid = ArbSQLGlobal.newGuid();
                }
                recordCount++;
                if (billItems.get(index).number == 0) {
                    billItems.get(index).number = recordCount;
                }
                if (rowIndex > 0) {
                    sqlCommand = TextBuilder.newBuilder1(sqlCommand).append(ArbSQLConst.NewInsertSQL).toString();
                }
                StringBuilder row = TextBuilder.newBuilder1(TextBuilder.concat2(sqlCommand, " ("));
                row = TextBuilder.appendSep(TextBuilder.appendInt(billItems.get(index).number, row), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendEncoded(billItems.get(index).guid, row), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendEncoded(billItems.get(index).materialGuid, row), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendDouble(row, billItems.get(index).price), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendDouble(row, billItems.get(index).qty), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendDouble(row, billItems.get(index).bonusQty), ", ");
                row = TextBuilder.appendSep(row.append(Double.toString(billItems.get(index).vatExclusive - billItems.get(index).vatInclusive)).toString(), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendDouble(row, billItems.get(index).vatInclusive), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendDouble(row, billItems.get(index).vatExclusive), ", ");
                row = TextBuilder.appendSep(row.append(Double.toString(billItems.get(index).vatCelsius)).toString(), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendEncoded(billItems.get(index).vatGuid, row), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendDouble(row, billItems.get(index).disc), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendDouble(row, billItems.get(index).discCelsius), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendDouble(row, billItems.get(index).extra), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendDouble(row, billItems.get(index).extraCelsius), ", ");
                row = TextBuilder.appendSep(row.append(Double.toString(billItems.get(index).getTotal())).toString(), ", ");
                row = TextBuilder.appendSep(row.append(Double.toString(billItems.get(index).getTotalFinal())).toString(), ", ");
                row = TextBuilder.appendSep(TextBuilder.appendInt(billItems.get(index).unity, row), ", ");
                row = TextBuilder.appendSep(row.append(SqlLiterals.quoteSqlString(billItems.get(index).costGuid)).toString(), ", ");
                row = TextBuilder.appendSep(row.append(SqlLiterals.quoteSqlString(billItems.get(index).storeGuid)).toString(), ", ");
                row = TextBuilder.appendSep(row.append(SqlLiterals.quoteSqlString(billItems.get(index).notes)).toString(), ", ");
                row = TextBuilder.appendSep(row.append(Integer.toString(billItems.get(index).printer)).toString(), ", ");
                row = TextBuilder.appendSep(row.append(SqlLiterals.quoteSqlString(billItems.get(index).size)).toString(), ", ");
                row = TextBuilder.appendSep(row.append(SqlLiterals.quoteSqlString(billItems.get(index).color)).toString(), ", ");
                sqlCommand = TextBuilder.concat2(TextBuilder.appendEncoded(billGuid, row), " )");
                if (++rowIndex > 100) {
                    DbHelper.getConnection().execSQL(sqlCommand);
                    sqlCommand = "";
                    rowIndex = 0;
                }
                // Stock is changed only when deleteOld is set, matching the reversal above. A new
                // bill saved with deleteOld false leaves stock unchanged.
                if (deleteOld) {
                    int stockSign = !saveSale ? -1 : 1;
                    // The unit cost is the price divided by unityFactor, and only for sales saved
                    // with isUseQty. Otherwise 0 is passed. Example: price 12 at unityFactor 6
                    // gives 2.
                    double unitPrice = isUseQty && saveSale ? billItems.get(index).price / billItems.get(index).unityFactor : 0.0;
                    MaterialCostCalc.updateMaterialStock(billItems.get(index).materialGuid, billItems.get(index).storeGuid, billItems.get(index).qty * stockSign, unitPrice);
                }
            }
        }
        if (!sqlCommand.equals("")) {
            DbHelper.getConnection().execSQL(sqlCommand);
        }
    }

    public static String getPosTableName(int reportIndex, int posType, int posFlag) {
        // Passing -1 as the report type means no suffix is applied, not even the A4 one.
        return buildPosTableName(reportIndex, posType, posFlag, -1, false);
    }

    public static BillTotals calculateTotals(NumericSnapshot numericSnapshot,
                                             ArbDBEditTotal totalPercent1, ArbDBEditTotal totalPercent2, ArbDBEditTotal totalPercent3,
                                             ArbDBEditTotal totalVal1, ArbDBEditTotal totalVal2, ArbDBEditTotal totalVal3,
                                             boolean circleTotal, boolean visaTotal, boolean exchangeTotal, double currency) {
        double currencyVal = numericSnapshot.total;
        BillTotals result = new BillTotals();
        result.discValue = 0;
        result.extraValue = 0;
        result.vatValue = 0;
        result.discPercent = 0;
        result.extraPercent = 0;
        result.vatPercent = 0;
        result.itemsVat = 0;
        result.itemsTotal = 0;
        result.cashPaid = 0;
        result.cardPaid = 0;
        result.otherPaid = 0;
        result.remaining = 0;
        result.netTotal = 0;
        result.totalQty = 0;
        result.totalBonusQty = 0;
        result.totalCost = 0;
        result.rowCount = 0;

        double disc = totalPercent1.getDouble();
        double extra = totalPercent2.getDouble();
        double vat = totalPercent3.getDouble();
        double discVal = totalVal1.getDouble();
        double extraVal = totalVal2.getDouble();
        double vatVal = totalVal3.getDouble();

        // Each flag decides whether the entered figure is a percent or an amount. The value fields
        // are read as the cash, card and other payments.
        if (circleTotal) {
            result.discPercent = disc;
        } else {
            result.discValue = disc;
        }

        if (visaTotal) {
            result.extraPercent = extra;
        } else {
            result.extraValue = extra;
        }

        if (exchangeTotal) {
            result.vatPercent = vat;
        } else {
            result.vatValue = vat;
        }

        result.cashPaid = discVal;
        result.cardPaid = extraVal;
        result.otherPaid = vatVal;
        result.itemsTotal = currencyVal;
        result.itemsVat = numericSnapshot.itemsVat;
        result.totalQty = numericSnapshot.totalQty;
        result.totalBonusQty = numericSnapshot.totalBonusQty;
        result.totalCost = numericSnapshot.totalCost;
        boolean vatInclusive = numericSnapshot.vatInclusive;
        result.rowCount = numericSnapshot.rowCount;

        result.netTotal = currencyVal;

        boolean isCalc = false;

        // The loop runs twice and alternates the two steps. With indexSetting 1 the discount is
        // worked out first and the extra is then taken on the net after discount. Any other
        // setting works out the extra first on the plain net.
        if (SettingsStore.indexSetting == 1) {
            isCalc = true;
        }

        // Discount and extra are computed alternately, so whichever comes first feeds into the other.
        for (int i = 0; i < 2; i++) {
            // Disc.
            if (isCalc) {
                if (circleTotal) {
                    if (SettingsStore.indexSetting == 2) {
                        // With indexSetting 2 the discount base includes the extra from the first
                        // pass. Example: net 100, extra 5, 10% discount gives 10.5.
                        result.discValue = ((result.netTotal + result.extraValue) * result.discPercent / 100);
                    } else {
                        result.discValue = ((result.netTotal) * result.discPercent / 100);
                    }
                } else {
                    // A fixed-value discount clears its percent, so only one of the two fields
                    // carries meaning.
                    result.discPercent = 0;
                }
            }

            // Extra.
            if (!isCalc) {
                if (visaTotal) {
                    if (SettingsStore.indexSetting == 1) {
                        // Example with indexSetting 1: net 100, 10% discount gives 10, then 5%
                        // extra on 90 gives 4.5, so the net becomes 94.5.
                        result.extraValue = ((result.netTotal - result.discValue) * result.extraPercent / 100);
                    } else {
                        result.extraValue = ((result.netTotal) * result.extraPercent / 100);
                    }
                } else {
                    result.extraPercent = 0;
                }
            }

            isCalc = !isCalc;
        }

        result.netTotal = ((result.netTotal - result.discValue) + result.extraValue);

        // VAT.
        if (exchangeTotal) {
            // VAT is worked out on the total after discount and extra. A fixed VAT value is added
            // unchanged.
            result.vatValue = (result.vatPercent * result.netTotal / 100);
        }
        result.netTotal = (result.netTotal + result.vatValue);

        // Remaining is the net minus all three payments. It goes negative when the customer
        // overpays.
        result.remaining = (result.netTotal - (result.cashPaid + result.cardPaid + result.otherPaid));


        // Money amounts are scaled by currency after every step. Percents, quantities, cost and
        // row count are left unscaled.
        if (currency != 1) {
            result.discValue = (result.discValue * currency);
            result.extraValue = (result.extraValue * currency);
            result.vatValue = (result.vatValue * currency);
            result.itemsTotal = (result.itemsTotal * currency);
            result.cashPaid = (result.cashPaid * currency);
            result.cardPaid = (result.cardPaid * currency);
            result.otherPaid = (result.otherPaid * currency);
            result.itemsVat = (result.itemsVat * currency);
            result.netTotal = (result.netTotal * currency);
            result.remaining = (result.remaining * currency);
        }

        return result;
    }

    /**
     * In compact mode the alternate settings win, but only when their name is not empty. The host
     * and version getters follow the same rule, with version 0 meaning unset.
     */
    public static String getDbName() {
        String dbName = DbHelper.mainSettings.dbName;
        if (SettingsStore.isCompactMode) {
            if (!DbHelper.alternateSettings.dbName.equals("")) {
                dbName = DbHelper.alternateSettings.dbName;
            }
        }
        return dbName;
    }

    public static String buildPosTableName(int reportIndex, int posType, int posFlag,
                                           int reportType, boolean isA4) {
        // Delivery applies only with flag 3, delivery enabled and single print mode.
        boolean isDelivery = posFlag == 3 && SettingsStore.isDeliveryEnabled &&
                SettingsStore.isPrintModeSingle();
        boolean isReturn = posType == 1;
        boolean isSalesOnly = reportIndex == 1 || !SettingsStore.isPrintModeSingle();

        String baseTable;
        // A return takes priority over sales and sales over delivery. Outside single print mode,
        // every non-return report uses the sales table.
        if (isReturn) {
            baseTable = "Pos_return";
        } else if (isSalesOnly) {
            baseTable = "Pos_sales";
        } else if (isDelivery) {
            baseTable = "Pos_delivery";
        } else {
            baseTable = "Pos";
        }

        return appendReportSuffix(reportType, baseTable, isA4);
    }

    public static String appendReportSuffix(int reportType, String tableName, boolean isA4) {
        // With -1, isA4 is ignored. Types other than 1, 3 and 4 get only the A4 suffix when isA4
        // is set.
        if (reportType != -1) {
            if (reportType == 1) {
                tableName = findReportAsset(tableName, "_ar");
            } else if (reportType == 4) {
                tableName = findReportAsset(tableName, "_tr");
            } else if (reportType == 3) {
                tableName = findReportAsset(tableName, "_de");
            }
            if (isA4) {
                tableName = findReportAsset(tableName, "_a4");
            }
        }
        return tableName;
    }

    public static String getDbHost() {
        String dbHost = DbHelper.mainSettings.dbHost;
        if (SettingsStore.isCompactMode) {
            if (!DbHelper.alternateSettings.dbHost.equals("")) {
                dbHost = DbHelper.alternateSettings.dbHost;
            }
        }
        return dbHost;
    }

    public static File getTempHoldFile() {
        File destFile = new File(getFilesDirectory(DbHelper.context), TextBuilder.appendTwo(new StringBuilder().append(AppConstants.getDatabaseFolder()).append("temp"), File.separator, "hold"));

        // Any earlier hold file is removed, so each copy starts from an empty file.
        if (destFile.exists()) {
            destFile.delete();
        }
        return destFile;
    }

    public static int getDbVersion() {
        int dbVersion = DbHelper.mainSettings.dbVersion;
        if (SettingsStore.isCompactMode) {
            if (DbHelper.alternateSettings.dbVersion != 0) {
                dbVersion = DbHelper.alternateSettings.dbVersion;
            }
        }
        return dbVersion;
    }

    public static PosBillInfo getNextNumbers(String guidPattern, String posDate, boolean needNumber,
                                             boolean needNumberDay, int kindMode, String guidBranch,
                                             boolean needCount) throws Exception {
        // A closing time that is not five characters after trimming is reset to midnight before
        // use on either path. The shared setting itself is overwritten.
        if (SettingsStore.closingTime.trim().length() != 5) {
            SettingsStore.closingTime = "00:00";
        }
        if (SettingsStore.usesProcedures()) {
            PosBillInfo result = new PosBillInfo();
            // The procedure takes its arguments by position, so their order must match its
            // parameter list. A null is passed between the closing time and needNumber.
            StringBuilder query = TextBuilder.appendSep(TextBuilder.appendEncoded("00000000-0000-0000-0000-000000000000",
                    new StringBuilder("exec proGetInfoBillPos")), ", ");
            query = TextBuilder.appendSep(TextBuilder.appendEncoded(guidPattern, query), ", ");
            query = TextBuilder.appendSep(TextBuilder.appendBoolean(query, SettingsStore.isSyncReady), ", ");
            String closingText = query.append(SqlLiterals.quoteUnicode(SettingsStore.closingTime)).toString();
            query = TextBuilder.appendSep(TextBuilder.concat2(closingText, ", null"), ", ");
            query = TextBuilder.appendSep(TextBuilder.appendBoolean(query, needNumber), ", ");
            query = TextBuilder.appendSep(TextBuilder.appendBoolean(query, needNumberDay), ", ");
            query = TextBuilder.appendSep(TextBuilder.appendBoolean(query, SettingsStore.isBarcodeOn), ", ");
            query = TextBuilder.appendSep(TextBuilder.appendBoolean(query, SettingsStore.isLogOn), ", ");
            query = TextBuilder.appendSep(TextBuilder.appendInt(kindMode, query), ", ");
            query = TextBuilder.appendSep(TextBuilder.appendEncoded(guidBranch, query), ", ");
            query = TextBuilder.appendSep(TextBuilder.appendBoolean(query, SettingsStore.isSearchOpen), ", ");
            String sqlText = TextBuilder.appendBoolean(query, needCount);
            ArbDbCursor cursor = DbHelper.getConnection().rawQuery(sqlText);
            try {
                cursor.moveToFirst();
                // With no result row, the fields keep their defaults. DateMigrate is read but not
                // stored.
                if (!cursor.isAfterLast()) {
                    result.number = cursor.getInt("Number");
                    result.numberDay = cursor.getInt("NumberDay");
                    result.date = cursor.getDate("Date", false);
                    result.dateTime = cursor.getDateTime("DateTime");
                    cursor.getDateTime("DateMigrate");
                    result.countRow = cursor.getInt("CountRow");
                }
            } finally {
                cursor.close();
            }
            return result;
        }

        PosBillInfo result = new PosBillInfo();
        result.date = DbHelper.getDateNow();
        result.dateTime = DbHelper.getDateTimeNow();

        String filter = "";
        // The all-zero branch GUID means all branches, so no branch filter is added.
        if (!guidBranch.equals("00000000-0000-0000-0000-000000000000")) {
            filter = TextBuilder.concatBuilder3(
                    " and (Pos.PosPatternsGUID in (select GUID from PosPatterns where BranchGUID = ", SqlLiterals.quoteSqlString(guidBranch), ")) ");
        }

        if (needNumber) {
            StringBuilder condition;
            // With sync ready, numbering is shared across patterns: all POS rows when the log is
            // on, otherwise all patterns with the same TypeMerge. The branch filter applies only
            // in this case.
            if (SettingsStore.isSyncReady) {
                if (SettingsStore.isLogOn) {
                    condition = new StringBuilder("(1 = 1)");
                } else {
                    int typeMerge;
                    // A kindMode of -1 reads TypeMerge from the pattern, and 0 is used when no
                    // value is found.
                    if (kindMode == -1) {
                        typeMerge = DbHelper.getMainConnection().getValueInt("PosPatterns", "TypeMerge",
                                TextBuilder.concat2("GUID = ", SqlLiterals.quoteSqlString(guidPattern)), 0);
                    } else {
                        typeMerge = kindMode;
                    }
                    condition = new StringBuilder(" PosPatternsGUID in (select GUID from PosPatterns where TypeMerge = ");
                    condition.append(typeMerge);
                    condition.append(") ");
                }
                condition.append(filter);
            } else {
                condition = new StringBuilder("PosPatternsGUID = ");
                condition.append(SqlLiterals.quoteSqlString(guidPattern));
            }
            // The next number is one more than the current highest.
            result.number = DbHelper.getMaxNumber("Pos", condition.toString()) + 1;
        }

        if (needNumberDay) {
            String dayValue = DbHelper.getDayStart(posDate);
            String today = DbHelper.getDateTimeNow();
            // A day start later than now means the business day began the day before, so it is
            // moved back one day.
            if (dayValue.compareTo(today) > 0) {
                dayValue = ArbDateTime.incDay(dayValue, -1);
            }
            String condition = TextBuilder.concat2("DateTime >= ", SqlLiterals.quoteSqlString(dayValue));
            // With barcodes on, the daily number is counted across all patterns.
            if (!SettingsStore.isBarcodeOn) {
                condition = TextBuilder.concatPlain4(condition,
                        " and PosPatternsGUID = ", SqlLiterals.quoteSqlString(guidPattern), "");
            }
            condition = TextBuilder.concat2(condition, filter);
            result.numberDay = DbHelper.getConnection().getValueMax("Pos", "NumberDay", condition) + 1;
        }

        if (needCount) {
            // The count leaves out rows in the recycle bin and rows already exported.
            String condition = TextBuilder.concat2(
                    "(IsRecycleBin = 0) and (IsExport = 0) and PosPatternsGUID = ", SqlLiterals.quoteSqlString(guidPattern));
            result.countRow = DbHelper.getConnection().getCount("Pos", condition);
        }
        return result;
    }

}
