/*
 * Works out material cost prices from posted bill history by several methods, looks up stored
 * price levels, branch prices and barcodes, checks stock and price limits for a set of bill lines,
 * and adjusts stock counters on SQLite. Every query is a string built here, with single quotes
 * doubled by escapeLiteral; on MSSQL a single row is taken with "top 1", on other engines with
 * "LIMIT 1". getCostByMethod dispatches to the cost readers. The moving and period averages can
 * fall back to getLastPurchaseCost, as can the "LAST" price level. adjustStockFromBill drives
 * updateMaterialStock and updatePosStock. Readers log errors with ArbGlobal.addError and return 0,
 * while the stock methods throw.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Holds only static methods and no state, so every call works through AppContext.getDb() and the
 * global settings flags it reads at call time.
 */
public abstract class MaterialCostCalc {

    /**
     * Maps a unit index to a code by a fixed table. Indices 0 and 4 both give 8, and 5 and 6 both
     * give 13. Indices 7 to 13 give 1 to 7, so 7 gives 1 and 13 gives 7. Any other value,
     * including negatives and 14 or more, falls to the default of 9, the same code that index 1
     * gives.
     */
    public static int unitIndexToCode(final int unit) {
        switch (unit) {
            case 0:
                return 8;
            case 1:
                return 9;
            case 2:
                return 10;
            case 3:
                return 11;
            case 4:
                return 8;
            case 5:
                return 13;
            case 6:
                return 13;
            case 7:
                return 1;
            case 8:
                return 2;
            case 9:
                return 3;
            case 10:
                return 4;
            case 11:
                return 5;
            case 12:
                return 6;
            case 13:
                return 7;
            default:
                return 9;
        }
    }

    /**
     * Walks the whole cursor and builds one text block per kind of warning, then throws for the
     * two blocking cases or shows a dialog for each non-empty warning block. The cursor must
     * expose the Mat*, limit, IsInput and price columns read below. It is rewound with
     * moveToFirst, so the caller's position is lost.
     */
    public static void checkMaterialWarnings(final BaseActivity2 activity, final ArbDbCursor cursor) throws Exception {
        // Only the first row seen for each MatGUID is checked; later rows for the same material
        // are skipped. The lookup is a linear contains on a list.
        final ArrayList<String> processed = new ArrayList<>();
        // The permission is read once before the loop, so a change made while the loop runs has no
        // effect on this call.
        final boolean allowSaleNoneMaterial = AccountUtils.hasViewId("allow_sale_none_material");
        cursor.moveToFirst();
        // Each accumulator starts empty and grows by blocks of "\n" + material name + "\n" +
        // details. After the loop an empty string means that kind of warning never fired.
        String banError = "";
        String lowBanError = "";
        String lowAlertMessage = "";
        String alertMessage = "";
        String averageBalance = "";
        String minLimitMessage = "";
        String maxLimitMessage = "";
        String orderLimitMessage = "";
        while (!cursor.isAfterLast()) {
            final String uuid = cursor.getGuid("MatGUID");
            if (!processed.contains(uuid)) {
                processed.add(uuid);
                final String matName = cursor.getStr("MatName");
                final double matBalance = cursor.getDouble("MatBalance");
                final double matQty = cursor.getDouble("MatQty");
                final int matType = cursor.getInt("MatType");
                final double minLimit = cursor.getDouble("MinLimit");
                final double maxLimit = cursor.getDouble("MaxLimit");
                final double orderLimit = cursor.getDouble("OrderLimit");
                final boolean isInput = cursor.getBool("IsInput");
                final double matPrice = cursor.getDouble("MatPrice");
                final double alertPrice = cursor.getDouble("AlertPrice");
                final double banPrice = cursor.getDouble("BanPrice");
                final double alertPurchase = cursor.getDouble("AlertPurchase");
                // Only rows with MatType 0 are checked; any other type adds nothing to any
                // message.
                if (matType == 0) {
                    // Outgoing lines with a negative balance go into averageBalance when the
                    // multi-branch flag is on. AppContext.isZero keeps values it treats as zero
                    // out of the list.
                    if (!isInput && SettingsStore.isMultiBranch && matBalance < 0.0 && !AppContext.isZero(matBalance)) {
                        averageBalance =
                                new StringBuilder().append(averageBalance).append("\n").append(matName).append("\n").append(activity.getLang(R.string.material_balance))
                                        .append(": ").append(AccountUtils.formatPrice(matBalance, false)).toString();
                    }
                    // Fires for outgoing lines whose balance is below a non-zero minimum while
                    // AccountSelection.isRoundingEnabled is set. For example, minLimit 10 with
                    // balance 4 adds the name, "balance: 4" and "min: 10".
                    if (!isInput && AccountSelection.isRoundingEnabled && matBalance < minLimit && minLimit != 0.0) {
                        minLimitMessage =
                                new StringBuilder().append(minLimitMessage).append("\n").append(matName).append("\n").append(activity.getLang(R.string.material_balance))
                                        .append(": ").append(AccountUtils.formatPrice(matBalance, false)).append("\n").append(activity.getLang(R.string.min_limit)).append(": ")
                                        .append(AccountUtils.formatPrice(minLimit, false)).toString();
                    }
                    // Tests the line quantity matQty against a positive maxLimit, for example qty
                    // 12 against max 10, while the text shows matBalance and maxLimit. It runs
                    // only when AccountSelection.isFirstRun is set.
                    if (!isInput && AccountSelection.isFirstRun && matQty > maxLimit && maxLimit > 0.0) {
                        maxLimitMessage =
                                new StringBuilder().append(maxLimitMessage).append("\n").append(matName).append("\n").append(activity.getLang(R.string.material_balance))
                                        .append(": ").append(AccountUtils.formatPrice(matBalance, false)).append("\n").append(activity.getLang(R.string.max_limit)).append(": ")
                                        .append(AccountUtils.formatPrice(maxLimit, false)).toString();
                    }
                    // Only incoming lines count here, and only with a quantity above zero but
                    // below a positive orderLimit, for example qty 3 against orderLimit 5. It is
                    // gated by AccountSelection.isDebugMode.
                    if (isInput && AccountSelection.isDebugMode && matQty > 0.0 && matQty < orderLimit && orderLimit > 0.0) {
                        orderLimitMessage =
                                new StringBuilder().append(orderLimitMessage).append("\n").append(matName).append("\n").append(activity.getLang(R.string.material_balance))
                                        .append(": ").append(AccountUtils.formatPrice(matBalance, false)).append("\n").append(activity.getLang(R.string.max_limit)).append(": ")
                                        .append(AccountUtils.formatPrice(orderLimit, false)).toString();
                    }
                    // Uses the same negative-balance test as averageBalance, but it is gated by
                    // the missing allow_sale_none_material permission. A hit here ends in the
                    // exception thrown after the loop.
                    if (!isInput && !allowSaleNoneMaterial && matBalance < 0.0 && !AppContext.isZero(matBalance)) {
                        banError =
                                new StringBuilder().append(banError).append("\n").append(matName).append("\n").append(activity.getLang(R.string.material_balance)).append(": ")
                                        .append(AccountUtils.formatPrice(matBalance, false)).toString();
                    }
                    // Fires for incoming and outgoing lines alike when a non-zero alert price is
                    // set and the line price is below it.
                    if (alertPrice != 0.0 && matPrice < alertPrice) {
                        // The inner appendFormattedDouble call gets the text ending in the
                        // alert-price label and alertPrice. The outer call gets the material-price
                        // label and matPrice, so each block reads name, alert price, then actual
                        // price.
                        lowAlertMessage = TextBuilder.appendFormattedDouble(matPrice, false,
                                new StringBuilder().append(TextBuilder.appendFormattedDouble(alertPrice, false,
                                        new StringBuilder().append(lowAlertMessage).append("\n").append(matName).append("\n").append(activity.getLang(R.string.alert_sale_price))
                                                .append(": ")).toString()).append("\n").append(activity.getLang(R.string.material_price)).append(": ")
                        ).toString();
                    }
                    // Built like the alert block, but this text feeds the exception thrown after
                    // the loop. Example: banPrice 50 with matPrice 45 adds an entry.
                    if (banPrice != 0.0 && matPrice < banPrice) {
                        lowBanError = TextBuilder.appendFormattedDouble(matPrice, false,
                                new StringBuilder().append(TextBuilder.appendFormattedDouble(banPrice, false,
                                        new StringBuilder().append(lowBanError).append("\n").append(matName).append("\n").append(activity.getLang(R.string.ban_sale_price))
                                                .append(": ")).toString()).append("\n").append(activity.getLang(R.string.material_price)).append(": ")
                        ).toString();
                    }
                    // This is the reverse test: it fires when the price is above a non-zero
                    // purchase alert price, for example 120 against 100.
                    if (alertPurchase != 0.0 && matPrice > alertPurchase) {
                        alertMessage = TextBuilder
                                .appendFormattedDouble(matPrice, false, new StringBuilder()
                                        .append(TextBuilder.appendFormattedDouble(alertPurchase, false, new StringBuilder().append(alertMessage).append("\n").append(matName).append("\n")
                                                .append(activity.getLang(R.string.alert_purchase_price)).append(": ")).toString()).append("\n").append(activity.getLang(R.string.material_price))
                                        .append(": "))
                                .toString();
                    }
                }
            }
            // The cursor advances for every row, skipped duplicates included; without this the
            // loop would never end.
            cursor.moveToNext();
        }
        // banError is tested first, so when both blocking lists are filled only the negative-stock
        // text is thrown. A throw also means none of the dialogs below are shown.
        if (!banError.equals("")) {
            throw new Exception(TextBuilder.concat3(AppContext.getLang("The amount of material in the warehouses has become negative"), "\n", banError));
        }
        if (!lowBanError.equals("")) {
            throw new Exception(TextBuilder.concat3(AppContext.getLang("You do not have the power to sell at less than the cost price"), "\n", lowBanError));
        }
        // Both price alerts use the msg_price_alert title and are shown as two separate dialogs
        // when both fire.
        if (!lowAlertMessage.equals("")) {
            activity.showMesDialog(R.string.msg_price_alert, lowAlertMessage);
        }
        if (!alertMessage.equals("")) {
            activity.showMesDialog(R.string.msg_price_alert, alertMessage);
        }
        if (!averageBalance.equals("")) {
            activity.showMesDialog(R.string.msg_negative_balance, averageBalance);
        }
        if (!minLimitMessage.equals("")) {
            activity.showMesDialog(R.string.msg_under_min_limit, minLimitMessage);
        }
        if (!maxLimitMessage.equals("")) {
            activity.showMesDialog(R.string.msg_over_max_limit, maxLimitMessage);
        }
        if (!orderLimitMessage.equals("")) {
            activity.showMesDialog(R.string.msg_under_order_limit, orderLimitMessage);
        }
    }

    /**
     * Replays the lines of one bill from tableName into stock counters, with mode true reversing
     * the sign. POS bills go to updatePosStock with the given storeGuid. Other bills go to
     * updateMaterialStock with each line's own StoreGUID. It exits at once unless SQLite is
     * supported and the connection type is SQLite2.
     */
    public static void adjustStockFromBill(final String tableName, final String parentGuid, final String storeGuid, final boolean mode, final boolean isPos) throws Exception {
        if (!SettingsStore.isSqliteSupported) {
            return;
        }
        if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.SQLite2) {
            return;
        }
        String query;
        // The POS query leaves out StoreGUID because the caller's storeGuid is used for every line
        // instead.
        if (!isPos) {
            query = " select MaterialGUID, Qty, BonusQty  ,StoreGUID ";
        } else {
            query = " select MaterialGUID, Qty, BonusQty ";
        }
        // The nested builders produce " select ... from <tableName> where ParentGUID =
        // '<parentGuid>' ". tableName goes in as is; only parentGuid has its quotes doubled.
        query = new StringBuilder().append((new StringBuilder()).append((new StringBuilder()).append((new StringBuilder()).append(query).append(" from ").toString()))
                .append(tableName).append(" where ParentGUID = '").toString()).append(escapeLiteral(parentGuid)).append("' ").toString();
        ArbDbCursor cursor = null;
        try {
            cursor = AppContext.getDb().rawQuery(query);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final String invMat = cursor.getGuid("MaterialGUID");
                double invQty = cursor.getDouble("Qty");
                final double invBonus = cursor.getDouble("BonusQty");
                // In mode true a line of Qty 3 is applied as -3. The same flag flips BonusQty on
                // the POS path.
                if (mode) {
                    invQty *= -1.0;
                }
                // On the POS path quantity and bonus are added together by updatePosStock. The
                // other path passes price 0, so the Last price columns stay unchanged and BonusQty
                // is not applied.
                if (isPos) {
                    updatePosStock(invMat, storeGuid, invQty, mode ? -invBonus : invBonus);
                } else {
                    updateMaterialStock(invMat, cursor.getGuid("StoreGUID"), invQty, 0.0);
                }
                cursor.moveToNext();
            }
        } finally {
            // The cursor is closed even when an update throws; the exception still goes on to the
            // caller.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks up a scanned barcode in BarcodeMat and returns the material's barcode for that entry's
     * default unit, plus size and color. Any failure gives an empty ParsedCode, and so does a
     * barcode with no match.
     */
    public static ParsedCode lookupBarcode(final String barcode) {
        ParsedCode result = new ParsedCode();
        try {
            // Quotes are doubled so the value stays inside the SQL literal. A null barcode becomes
            // the text "null" once it is concatenated.
            final String safeBarcode = barcode == null ? null : barcode.replace("'", "''");
            // DefUnit 0 to 4 picks Barcode to Barcode5. Any other value gives '', and so does a
            // missing DefUnit, which Coalesce turns into -1. Only the first matching row is used.
            final String query = "select   case Coalesce(BarcodeMat.DefUnit, -1)    when 0 then Materials.Barcode    when 1 then Materials.Barcode2    when 2 then Materials.Barcode3    when 3 then Materials.Barcode4    when 4 then Materials.Barcode5    else ''   end as Barcode , BarcodeMat.Size, BarcodeMat.Color  from BarcodeMat   inner join Materials on Materials.GUID = BarcodeMat.MaterialGUID  where BarcodeMat.Barcode = '" + safeBarcode + "'";
            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDb().rawQuery(query);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    result.barcode = cursor.getStr("Barcode");
                    // Size and Color are copied only when the cursor reports those columns, so
                    // otherwise the ParsedCode defaults remain.
                    if (cursor.isFieldFound("Size")) {
                        result.size = cursor.getStr("Size");
                    }
                    if (cursor.isFieldFound("Color")) {
                        result.color = cursor.getStr("Color");
                    }
                }
            } catch (final Exception ex) {
                // A query failure is logged as DB287 and the partly filled result is still
                // returned; only failures outside this block reach the DB278 handler.
                ArbGlobal.addError("DB287", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB278", e);
            return new ParsedCode();
        }
        return result;
    }

    /**
     * Turns a signed percent into a direction for applyPercentMargin. A positive percent adds
     * base*p/100; a negative one takes the VAT-inclusive share and makes it negative. Example:
     * (100, 10) gives 10, and (110, -10) gives -10.
     */
    public static double percentAmountSigned(double base, double percent) {
        int mode = 1;
        if (percent < 0.0) {
            percent *= -1.0;
            mode = 0;
        }
        return applyPercentMargin(mode, base, percent);
    }

    /**
     * A percent of exactly 0 returns 0. Direction 0 gives -(base - base/(1+p/100)), so base 110
     * and p 10 give -(110-100) = -10. Any other direction gives base*p/100, so 100 and 10 give 10.
     */
    public static double applyPercentMargin(final int direction, final double base, final double percent) {
        if (percent == 0.0) {
            return 0.0;
        }
        double result = (direction == 0) ? (base - base / (percent / 100.0 + 1.0)) * -1.0 : (base * percent / 100.0);
        // The result is rounded by formatting it with the amount-digit setting and parsing it
        // back, so callers get the displayed precision.
        return ArbConvert.StrToDouble(AccountUtils.formatAmountDigits(result, false));
    }

    /**
     * Chooses a cost method by code. Codes 0 and 4 give the highest purchase price, 1 the period
     * average, 2 the last purchase, 3 the last purchase scaled by bill discount, and 5 and 6 the
     * moving average. Codes 7 to 13 give stored price columns 1 to 7 for unit 0.
     */
    public static double getCostByMethod(final String matGuid, final int costType, final boolean addVat, final boolean mode, final String fromDate, final String toDate) {
        try {
            if (costType == 0) {
                return getHighestPurchaseCost(matGuid, fromDate, toDate, addVat, mode);
            }
            if (costType == 1) {
                return getPeriodAverageCost(matGuid, fromDate, toDate, addVat, mode);
            }
            if (costType == 2) {
                return getLastPurchaseCost(matGuid, toDate, addVat, mode);
            }
            if (costType == 3) {
                return getLastCostAfterDiscount(matGuid, toDate, addVat, mode);
            }
            if (costType == 4) {
                return getHighestPurchaseCost(matGuid, fromDate, toDate, addVat, mode);
            }
            if (costType == 5) {
                return getMovingAverageCost(matGuid, fromDate, toDate, addVat, mode);
            }
            if (costType == 6) {
                return getMovingAverageCost(matGuid, fromDate, toDate, addVat, mode);
            }
            if (costType == 7) {
                return getMaterialPriceLevel(1, 0, matGuid);
            }
            if (costType == 8) {
                return getMaterialPriceLevel(2, 0, matGuid);
            }
            if (costType == 9) {
                return getMaterialPriceLevel(3, 0, matGuid);
            }
            if (costType == 10) {
                return getMaterialPriceLevel(4, 0, matGuid);
            }
            if (costType == 11) {
                return getMaterialPriceLevel(5, 0, matGuid);
            }
            if (costType == 12) {
                return getMaterialPriceLevel(6, 0, matGuid);
            }
            if (costType == 13) {
                return getMaterialPriceLevel(7, 0, matGuid);
            }
            // Any other code, negative ones included, falls back to the last purchase cost.
            return getLastPurchaseCost(matGuid, toDate, addVat, mode);
        } catch (Exception ex) {
            ArbGlobal.addError("DB288", ex);
            return 0.0;
        }
    }

    /**
     * Replays every posted, non-recycled bill line of the material between fromDate and toDate in
     * date and number order, keeping a running weighted average cost. If the result ends at 0, the
     * last purchase cost is used instead. Any error gives 0.
     */
    public static double getMovingAverageCost(final String matGuid, final String fromDate, final String toDate, final boolean addVat, final boolean mode) {
        double result = 0.0;
        double totalQty = 0.0;
        ArbDbCursor cursor = null;
        try {
            // Price is divided by the factor of the line's unit (a factor of 0 counts as 1) to get
            // a base-unit price. The row also carries the line and bill totals, the direction and
            // the pattern flag needed below.
            final String query = " select " +
                    " (" +
                    "BillItems.Price" +
                    ")" +
                    " / " +
                    " case BillItems.Unity " +
                    " when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end " +
                    " when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end " +
                    " when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end " +
                    " when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end " +
                    " else 1 " +
                    " end as Price " +
                    "" +
                    "" +
                    " , " +
                    " case BillItems.Unity " +
                    "     when 1 then (BillItems.Qty) / case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end " +
                    "     when 2 then (BillItems.Qty) / case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end " +
                    "     when 3 then (BillItems.Qty) / case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end " +
                    "     when 4 then (BillItems.Qty) / case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end " +
                    " else (BillItems.Qty) " +
                    " end " +
                    " * " +
                    " case BillItems.Unity " +
                    "     when 1 then Materials.Unit2Fact " +
                    "     when 2 then Materials.Unit3Fact " +
                    "     when 3 then Materials.Unit4Fact " +
                    "     when 4 then Materials.Unit5Fact " +
                    " else 1 " +
                    " end as Qty " +
                    "     , BillItems.Extra " +
                    "     , BillItems.Disc " +
                    "     , BillItems.VAT " +
                    "     , (Bills.Total) as TotalBill " +
                    "     , (Bills.Disc) as TotalDisc " +
                    "     , (Bills.Extra) as TotalExtra " +
                    "     , IsInput " +
                    "     , BillType " +
                    "     , IsAffectCostPrice " +
                    "     from Bills " +
                    "     inner join BillItems on BillItems.ParentGUID = Bills.GUID " +
                    "     inner join Materials on BillItems.MaterialGUID = Materials.GUID " +
                    "     INNER JOIN BillsPatterns ON Bills.BillsPatternsGUID = BillsPatterns.GUID " +
                    "     where (Bills.Date >= '" + escapeLiteral(fromDate) + "' and Bills.Date <= '" + escapeLiteral(toDate) + "') " +
                    "     and (MaterialGUID = '" + escapeLiteral(matGuid) + "') " +
                    "     and (Bills.IsPosted = 1) " +
                    "     and (Bills.IsRecycleBin = 0) " +
                    "     order by Bills.Date, Bills.Number ";
            cursor = AppContext.getDb().rawQuery(query);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final int billType = cursor.getInt("BillType");
                final double amount = cursor.getDouble("Price");
                final double qty = cursor.getDouble("Qty");
                final double extra = cursor.getDouble("Extra");
                final double disc = cursor.getDouble("Disc");
                final double vat = cursor.getDouble("VAT");
                final boolean input = cursor.getBool("IsInput");
                final double totalBill = cursor.getDouble("TotalBill");
                final double totalExtra = cursor.getDouble("TotalExtra");
                final double totalDisc = cursor.getDouble("TotalDisc");
                final boolean isAffectCostPrice = cursor.getBool("IsAffectCostPrice");
                // Only bill types 0, 4 and 2 with a non-zero quantity are priced. Every row, these
                // included, still moves totalQty below.
                if ((billType == 0 || billType == 4 || billType == 2) && qty != 0.0) {
                    // Line extra and discount are spread per unit. Example: price 10, qty 4, extra
                    // 8 and disc 4 give 10 + 2 - 1 = 11.
                    double unitCost = amount;
                    if (extra != 0.0) {
                        unitCost = unitCost + extra / qty;
                    }
                    if (disc != 0.0) {
                        unitCost -= disc / qty;
                    }
                    // Per-unit VAT is added only when mode is false, addVat is set, and both the
                    // VAT and the cost so far are positive.
                    if (!mode && vat > 0.0 && unitCost > 0.0 && addVat) {
                        unitCost += vat / qty;
                    }
                    // Bill-level extra and discount are shared by line value, which reduces to
                    // amount*totalExtra/totalBill. Example: amount 10, bill extra 50 and bill
                    // total 500 add 1.
                    if (totalExtra != 0.0 && totalBill != 0.0) {
                        unitCost += amount * qty * totalExtra / totalBill / qty;
                    }
                    if (totalDisc != 0.0 && totalBill != 0.0) {
                        unitCost -= amount * qty * totalDisc / totalBill / qty;
                    }
                    // Only patterns flagged IsAffectCostPrice change the average; other priced
                    // rows only change totalQty.
                    if (isAffectCostPrice) {
                        if ((billType == 0 || billType == 4) && qty != 0.0) {
                            if (totalQty > 0.0) {
                                // Types 0 and 4 blend the new cost with the running one by
                                // quantity. Example: 10 units at 5 on hand plus 10 at 7 give
                                // (70+50)/20 = 6. With no positive stock the row's cost replaces
                                // the average.
                                result = (unitCost * qty + result * totalQty) / (qty + totalQty);
                            } else {
                                result = unitCost;
                            }
                        } else if (billType == 2 && totalQty > 0.0) {
                            final double remainingQty = totalQty - qty;
                            if (remainingQty != 0.0) {
                                result = (result * totalQty - unitCost * qty) / remainingQty;
                            }
                        }
                    }
                }
                // The running quantity is updated after the cost step, so the weighting above uses
                // the stock held before this row. Direction comes from IsInput, whatever the bill
                // type.
                if (input) {
                    totalQty += qty;
                } else {
                    totalQty -= qty;
                }
                cursor.moveToNext();
            }
            // A zero average, meaning no qualifying rows or a cost that came out at 0, defers to
            // getLastPurchaseCost with the same toDate and VAT options.
            if (result == 0.0) {
                result = getLastPurchaseCost(matGuid, toDate, addVat, mode);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB287", ex);
            return 0.0;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (final Exception ex) {

                }
            }
        }
        return result;
    }

    /**
     * Returns the per-base-unit price of the most recent posted incoming line that affects cost,
     * with the line's extra minus discount spread per unit. Ties on date are broken by the highest
     * bill number. With no such line it reads Materials.Last.
     */
    public static double getLastPurchaseCost(final String matGuid, final String toDate, final boolean addVat, final boolean mode) {
        try {
            // VAT is divided by quantity in SQL so that it can be added per unit; the Qty <> 0
            // filter keeps both divisions defined.
            String query = (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL ? " select  top 1 " : " select ") + (
                    " (BillItems.VAT / BillItems.Qty) as VAT,") +
                    " BillItems.Price" +
                    " / " +
                    " Case BillItems.Unity " +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   else 1 " +
                    " end" +
                    " + " +
                    "((BillItems.Extra-BillItems.Disc)/BillItems.Qty)" +
                    " as Amount " +
                    " from BillItems " +
                    " inner join Bills on Bills.GUID = BillItems.ParentGUID " +
                    " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " +
                    " inner join Materials on Materials.GUID = BillItems.MaterialGUID " +
                    " where (BillItems.MaterialGUID = '" + escapeLiteral(matGuid) + "') " +
                    " and (BillItems.Qty <> 0) " +
                    " and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1) " +
                    " and (Bills.IsPosted = 1) " +
                    " and (Bills.IsRecycleBin = 0) ";
            // An empty toDate leaves the date open. A null toDate throws here, which is logged as
            // DB284 and gives 0.
            if (!toDate.equals("")) {
                query = query + " and (Bills.Date <= '" + escapeLiteral(toDate) + "') ";
            }
            query = query + " order by Bills.Date DESC, Bills.Number DESC ";
            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                query = query + " LIMIT 1 ";
            }
            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDb().rawQuery(query);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    double result = cursor.getDouble("Amount");
                    // When mode is false, a positive VAT is added only with addVat, and a negative
                    // VAT is added only without it. Both cases require a positive amount. Example:
                    // amount 10 with VAT 1.5 and addVat gives 11.5.
                    if (!mode) {
                        final double vat = cursor.getDouble("VAT");
                        if (result > 0.0 && vat > 0.0 && addVat) {
                            result += vat;
                        }
                        if (result > 0.0 && vat < 0.0 && !addVat) {
                            result += vat;
                        }
                    }
                    return result;
                }
                // With no qualifying bill line, the material's stored Last value is returned,
                // defaulting to 0.
                return AppContext.getDb().getValueDouble("Materials", "Last", "GUID = '" + escapeLiteral(matGuid) + "'", 0.0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB284", e);
            return 0.0;
        }
    }

    /**
     * Same selection as getLastPurchaseCost, but the cost is scaled by the bill's TotalFinal over
     * its Total. There is no fallback to Materials.Last: a missing row or an error gives 0.
     */
    public static double getLastCostAfterDiscount(final String matGuid, final String toDate, final boolean addVat, final boolean mode) {
        try {
            String query = (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL ? " select  top 1 " : " select ") + (
                    " (BillItems.VAT / BillItems.Qty) as VAT, ") +
                    " BillItems.Price" +
                    " / " +
                    " Case BillItems.Unity " +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   else 1 " +
                    " end" +
                    " + " +
                    "((BillItems.Extra-BillItems.Disc)/BillItems.Qty)" +
                    " as Amount, Bills.Total as BillTotal, Bills.TotalFinal as BillTotalFinal " +
                    " from BillItems " +
                    " inner join Bills on Bills.GUID = BillItems.ParentGUID " +
                    " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " +
                    " inner join Materials on Materials.GUID = BillItems.MaterialGUID " +
                    " where BillItems.MaterialGUID = '" + escapeLiteral(matGuid) + "' " +
                    " and (BillItems.Qty <> 0) " +
                    " and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1) " +
                    " and (Bills.IsPosted = 1) " +
                    " and (Bills.IsRecycleBin = 0) ";
            if (!toDate.equals("")) {
                query = query + " and (Bills.Date <= '" + escapeLiteral(toDate) + "') ";
            }
            query = query + " order by Bills.Date DESC, Bills.Number DESC ";
            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                query = query + " LIMIT 1 ";
            }
            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDb().rawQuery(query);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    double amount = cursor.getDouble("Amount");
                    final double billTotal = cursor.getDouble("BillTotal");
                    final double billTotalFinal = cursor.getDouble("BillTotalFinal");
                    if (!mode) {
                        final double vat = cursor.getDouble("VAT");
                        if (amount > 0.0 && vat > 0.0 && addVat) {
                            amount += vat;
                        }
                        if (amount > 0.0 && vat < 0.0 && !addVat) {
                            amount += vat;
                        }
                    }
                    // Example: amount 10 on a bill with Total 200 and TotalFinal 180 gives
                    // 180*100/200 = 90, then 90*10/100 = 9. A zero Total skips the scaling.
                    if (billTotal != 0.0) {
                        return billTotalFinal * 100.0 / billTotal * amount / 100.0;
                    }
                    return amount;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB280", e);
        }
        return 0.0;
    }

    /**
     * Returns the highest per-base-unit price among qualifying incoming lines in the optional date
     * range. Line extra and discount are not included, and the VAT rules are the same as for the
     * last purchase cost. With no line, the result is 0.
     */
    public static double getHighestPurchaseCost(final String matGuid, final String fromDate, final String toDate, final boolean addVat, final boolean mode) {
        try {
            String query = (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL ? " select  top 1 " : " select ") + (
                    " (BillItems.VAT / BillItems.Qty) as VAT," +
                    " ( " +
                    " BillItems.Price" +
                    " / " +
                    " Case BillItems.Unity " +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   else 1 " +
                    " end " +
                    " ) " +
                    " as Amount " +
                    " from BillItems " +
                    " inner join Bills on Bills.GUID = BillItems.ParentGUID " +
                    " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " +
                    " inner join Materials on Materials.GUID = BillItems.MaterialGUID " +
                    " where BillItems.MaterialGUID = '" + escapeLiteral(matGuid) + "' " +
                    " and (BillItems.Qty <> 0) " +
                    " and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1) " +
                    " and (Bills.IsPosted = 1) " +
                    " and (Bills.IsRecycleBin = 0) ");
            if (!fromDate.equals("")) {
                query = query + " and (Bills.Date >= '" + escapeLiteral(fromDate) + "') ";
            }
            if (!toDate.equals("")) {
                query = query + " and (Bills.Date <= '" + escapeLiteral(toDate) + "') ";
            }
            // The ORDER BY repeats the Amount expression so the ranking does not depend on
            // referring to the column alias.
            query = query + " order by " +
                    " ( " +
                    " BillItems.Price" +
                    " / " +
                    " Case BillItems.Unity " +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   else 1 " +
                    " end" +
                    " ) " +
                    " DESC ";
            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                query = query + " LIMIT 1 ";
            }
            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDb().rawQuery(query);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    double amount = cursor.getDouble("Amount");
                    if (!mode) {
                        final double vat = cursor.getDouble("VAT");
                        if (amount > 0.0 && vat > 0.0 && addVat) {
                            amount += vat;
                        }
                        if (amount > 0.0 && vat < 0.0 && !addVat) {
                            amount += vat;
                        }
                    }
                    return amount;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB285", e);
        }
        return 0.0;
    }

    /**
     * Averages cost over all qualifying incoming lines in the optional date range: the sum of
     * (price*qty + extra - disc) divided by the unit factor, over the sum of qty plus bonus. Bonus
     * units therefore lower the average.
     */
    public static double getPeriodAverageCost(final String matGuid, final String fromDate, final String toDate, final boolean addVat, final boolean mode) {
        try {
            // The VAT is summed over all lines, so when mode is false the VAT adjustment applies
            // to the total before dividing. Example: amount 100, VAT 10 and qty 20 with addVat
            // give 110/20 = 5.5.
            String query = " select  sum(BillItems.VAT) as VAT, " +
                    " sum(BillItems.Qty + BillItems.BonusQty) as Qty, " +
                    " sum( " +
                    " (BillItems.Price * BillItems.Qty + BillItems.Extra - BillItems.Disc) " +
                    " /" +
                    "Case BillItems.Unity " +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   else 1 " +
                    " end " +
                    " ) " +
                    " as Amount " +
                    " from BillItems " +
                    " inner join Bills on Bills.GUID = BillItems.ParentGUID " +
                    " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " +
                    " inner join Materials on Materials.GUID = BillItems.MaterialGUID " +
                    " where BillItems.MaterialGUID = '" + escapeLiteral(matGuid) + "' " +
                    " and (BillItems.Qty <> 0) " +
                    " and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1) " +
                    " and (Bills.IsPosted = 1) " +
                    " and (Bills.IsRecycleBin = 0) ";
            if (!fromDate.equals("")) {
                query = query + " and (Bills.Date >= '" + escapeLiteral(fromDate) + "') ";
            }
            if (!toDate.equals("")) {
                query = query + " and (Bills.Date <= '" + escapeLiteral(toDate) + "') ";
            }
            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDb().rawQuery(query);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    double amount = cursor.getDouble("Amount");
                    if (!mode) {
                        final double vat = cursor.getDouble("VAT");
                        if (amount > 0.0 && vat > 0.0 && addVat) {
                            amount += vat;
                        }
                        if (amount > 0.0 && vat < 0.0 && !addVat) {
                            amount += vat;
                        }
                    }
                    final double qty = cursor.getDouble("Qty");
                    // A zero total quantity falls back to getLastPurchaseCost for the same toDate
                    // rather than dividing by zero.
                    if (qty != 0.0) {
                        return amount / qty;
                    }
                    return getLastPurchaseCost(matGuid, toDate, addVat, mode);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB286", e);
        }
        return 0.0;
    }

    /**
     * Returns the price of the most recent posted sale line (IsInput = 0, pattern flagged
     * IsAffectCustPrice) for this material and unit. The default result is 0.
     */
    public static double getCustomerLastPrice(final int unity, final String matGuid, final String customer) {
        try {
            String query = (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL ? " select  top 1 " : " select ") + (
                    " " +
                    " BillItems.Price" +
                    " as Price from BillItems " +
                    " inner join Bills on Bills.GUID = BillItems.ParentGUID " +
                    " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " +
                    " inner join Materials on Materials.GUID = BillItems.MaterialGUID " +
                    " where BillItems.MaterialGUID = '" + escapeLiteral(matGuid) + "' " +
                    " and (IsInput = 0) and (BillsPatterns.IsAffectCustPrice = 1) " +
                    " and (Bills.IsPosted = 1) " +
                    " and (Bills.IsRecycleBin = 0) " +
                    " and (BillItems.Unity = " + Integer.toString(unity) + ") ");
            // The customer filter is added unless customer equals the all-zeros GUID literal, in
            // which case any customer's sale counts. A null customer throws and is logged as
            // DB279.
            if (!customer.equals("00000000-0000-0000-0000-000000000000")) {
                query = query + " and (Bills.CustGUID = '" + escapeLiteral(customer) + "') ";
            }
            // Only the bill number orders the rows, so the pick is the highest-numbered bill,
            // whatever its date.
            query = query + " order by Bills.Number DESC ";
            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                query = query + " LIMIT 1 ";
            }
            return AppContext.getDb().getDoubleSQL(query, "Price", 0.0);
        } catch (Exception e) {
            ArbGlobal.addError("DB279", e);
            return 0.0;
        }
    }

    /**
     * Derives a sale price from the purchase price. A purchase price of 0 returns pricePerUnit,
     * and pricePerUnit equal to firstPrice returns their difference from the purchase price.
     * Otherwise the percent comes from addVatPercent (its absolute value), or, if that is 0, from
     * purchasePrice*100/(firstPrice-purchasePrice).
     */
    public static double calcSalePriceFromMargin(final double purchasePrice, double addVatPercent, final double pricePerUnit, final double firstPrice) {
        double result = 0.0;
        if (purchasePrice == 0.0) {
            result = pricePerUnit;
        } else if (pricePerUnit == firstPrice) {
            result = pricePerUnit - purchasePrice;
        } else {
            final double diff = firstPrice - purchasePrice;
            if (diff == 0.0) {
                result = pricePerUnit;
            } else {
                if (addVatPercent == 0.0) {
                    // Example: purchase 80, firstPrice 100 and pricePerUnit 120 give percent
                    // 80*100/20 = 400. The direction-0 margin is -(120 - 120/5) = -96, so the
                    // result is 24.
                    addVatPercent = purchasePrice * 100.0 / diff;
                } else if (addVatPercent < 0.0) {
                    addVatPercent *= -1.0;
                }
                final double marginAmount = applyPercentMargin(0, pricePerUnit, addVatPercent);
                result = pricePerUnit + marginAmount;
            }
        }
        return result;
    }

    /**
     * Reads one price column family for a material and returns the value for unitIndex 0..4, where
     * any other index gives unit 1. The column name comes from AppConstants.priceLevels and is
     * spliced into the SQL as is; "PriceNull" selects zeros. Errors or a missing material return 0.
     */
    public static double getMaterialPriceLevel(final int priceColumn, final int unitIndex, final String matGuid) {
        // An index outside AppConstants.priceLevels throws here, before the try, so the exception
        // reaches the caller.
        String rawPriceField = AppConstants.priceLevels[priceColumn];
        final boolean isLastPrice = rawPriceField.equals("PriceNull");
        String query = "";
        if (isLastPrice) {
            query = (query + " select Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, ");
            query = query + " 0 as Price1, 0 as Price2, 0 as Price3, 0 as Price4, 0 as Price5 ";
        } else {
            query = (query + " select Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, ");
            // The other unit columns are named by adding the suffixes 2 to 5 to the base field
            // name.
            query = query + rawPriceField + " as Price1, ";
            query = query + rawPriceField + "2 as Price2, ";
            query = query + rawPriceField + "3 as Price3, ";
            query = query + rawPriceField + "4 as Price4, ";
            query = query + rawPriceField + "5 as Price5 ";
        }
        query = query + " from Materials ";
        query = query + " where GUID = '" + escapeLiteral(matGuid) + "' ";
        ArbDbCursor cursor = null;
        try {
            cursor = AppContext.getDb().rawQuery(query);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                double price1 = cursor.getDouble("Price1");
                double price2 = cursor.getDouble("Price2");
                double price3 = cursor.getDouble("Price3");
                double price4 = cursor.getDouble("Price4");
                double price5 = cursor.getDouble("Price5");
                double WFact2 = cursor.getDouble("Unit2Fact");
                double WFact3 = cursor.getDouble("Unit3Fact");
                double WFact4 = cursor.getDouble("Unit4Fact");
                double WFact5 = cursor.getDouble("Unit5Fact");
                // The chosen field name is logged through ArbGlobal.addMes on every call that
                // finds the material.
                ArbGlobal.addMes("priceField: " + rawPriceField);
                // For a "LAST" field in any letter case, the stored columns are replaced by the
                // last purchase cost without VAT and with no date bound, multiplied by each unit
                // factor. Example: cost 4 with Unit2Fact 12 gives price2 48.
                if (rawPriceField.toUpperCase().equals("LAST")) {
                    price1 = getLastPurchaseCost(matGuid, "", false, false);
                    price2 = price1 * WFact2;
                    price3 = price1 * WFact3;
                    price4 = price1 * WFact4;
                    price5 = price1 * WFact5;
                }
                // unitIndex 1 to 4 picks price2 to price5; 0 and any other value pick price1.
                if (unitIndex == 1) {
                    return price2;
                }
                if (unitIndex == 2) {
                    return price3;
                }
                if (unitIndex == 3) {
                    return price4;
                }
                if (unitIndex == 4) {
                    return price5;
                }
                return price1;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB287", ex);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (final Exception ex) {

                }
            }
        }
        return 0.0;
    }

    /**
     * Reads a branch-specific price from PriceBranch for the default branch, price period and
     * material. priceLevel 1 to 4 picks PriceUnit2 to PriceUnit5, and anything else picks
     * PriceUnit1. defaultVal is handed to getDoubleSQL as the fallback and is returned directly on
     * an exception.
     */
    public static double getBranchPrice(final double defaultVal, final int pricePeriod, final int priceLevel, final String matGuid) {
        try {
            String query = (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL ? " select  top 1 " : " select ") + (
                    " case " + Integer.toString(priceLevel) +
                    "   When 1 then PriceUnit2 " +
                    "   When 2 then PriceUnit3 " +
                    "   When 3 then PriceUnit4 " +
                    "   When 4 then PriceUnit5 " +
                    "   else PriceUnit1 " +
                    " end as Price " +
                    " from PriceBranch " +
                    " where PriceBranch.PriceID = " + Integer.toString(pricePeriod) + " " +
                    " and PriceBranch.BranchGUID = '" + escapeLiteral(AccountUtils.helper.defaultBranch) + "' " +
                    " and PriceBranch.MaterialGUID = '" + escapeLiteral(matGuid) + "'");
            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                query = query + " LIMIT 1 ";
            }
            return AppContext.getDb().getDoubleSQL(query, "Price", defaultVal);
        } catch (Exception e) {
            ArbGlobal.addError("DB278", e);
            return defaultVal;
        }
    }

    /**
     * Adds qty to the material's total stock and, unless the store GUID is the all-zeros literal,
     * to its row in StoresInventory. Nothing is done unless SQLite is supported and the connection
     * is SQLite2. A negative qty subtracts.
     */
    public static void updateMaterialStock(final String matGuid, final String storeGuid, final double qty, final double price) throws Exception {
        if (!SettingsStore.isSqliteSupported) {
            return;
        }
        if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.SQLite2) {
            return;
        }
        // The quantity goes in as text through Double.toString and the timestamp as a quoted
        // literal, both inside the statement text rather than as bound values.
        String query = " update Materials set " +
                " Qty = Qty + " + Double.toString(qty) + ", " +
                "ModifiedDate = '" + AppContext.getDateTimeNow() + "' ";
        // A positive price also resets the last-purchase columns for every unit. Example: price 5
        // with Unit2Fact 12 sets Last2 to 60. A price of 0 or below leaves them as they are.
        if (price > 0.0) {
            query = query + ", Last = " + price + ", Last2 = Unit2Fact * " + price + ", Last3 = Unit3Fact * " + price + ", Last4 = Unit4Fact * " + price + ", Last5 = Unit5Fact * " + price + "";
        }
        query = query + " where GUID = '" + escapeLiteral(matGuid) + "'";
        AppContext.getDb().execSQL(query);
        if (storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
            return;
        }
        query = "MaterialGUID = '" + escapeLiteral(matGuid) + "' and StoreGUID = '" + escapeLiteral(storeGuid) + "'";
        // The row count decides between adding to the existing StoresInventory row and inserting a
        // new one that starts at qty.
        int count = AppContext.getDb().getCount("StoresInventory", query);
        if (count > 0) {
            query = " update StoresInventory set " +
                    " Qty = Qty + ? , " +
                    "ModifiedDate = ? " +
                    " where MaterialGUID = ? and StoreGUID = ? ";
            final ArbDbStatement dbStatement = AppContext.getDb().compileStatement(query);
            dbStatement.bindDouble(1, qty);
            dbStatement.bindDateTime(2, AppContext.getDateTimeNow());
            dbStatement.bindGuid(3, matGuid);
            dbStatement.bindGuid(4, storeGuid);
            dbStatement.executeUpdate();
        } else {
            query = " insert into StoresInventory " +
                    " (GUID, MaterialGUID, StoreGUID, Qty, ModifiedDate) " +
                    " values " +
                    " (?, ?, ?, ?, ?) ";
            final ArbDbStatement dbStat = AppContext.getDb().compileStatement(query);
            // Each new per-store row gets a fresh GUID from ArbSQLGlobal.newGuid.
            dbStat.bindGuid(1, ArbSQLGlobal.newGuid());
            dbStat.bindGuid(2, matGuid);
            dbStat.bindGuid(3, storeGuid);
            dbStat.bindDouble(4, qty);
            dbStat.bindDateTime(5, AppContext.getDateTimeNow());
            dbStat.executeInsert();
        }
    }

    /**
     * Works like updateMaterialStock, but it applies qty plus bonus to Materials.QtyPos and to
     * StoresPos, and it never touches the Last price columns.
     */
    public static void updatePosStock(final String matGuid, final String storeGuid, final double qty, final double bonus) throws Exception {
        if (!SettingsStore.isSqliteSupported) {
            return;
        }
        if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.SQLite2) {
            return;
        }
        // The quantity and the bonus are applied as one sum. Example: qty -3 with bonus -1 reduces
        // QtyPos by 4.
        String query = " update Materials set " +
                " QtyPos = QtyPos + " + Double.toString(qty + bonus) + ", " +
                "ModifiedDate = '" + AppContext.getDateTimeNow() + "' " +
                " where GUID = '" + escapeLiteral(matGuid) + "'";
        AppContext.getDb().execSQL(query);
        if (storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
            return;
        }
        query = "MaterialGUID = '" + escapeLiteral(matGuid) + "' and StoreGUID = '" + escapeLiteral(storeGuid) + "'";
        final int count = AppContext.getDb().getCount("StoresPos", query);
        if (count > 0) {
            query = " update StoresPos set " +
                    " Qty = Qty + ? , " +
                    "ModifiedDate = ? " +
                    " where MaterialGUID = ? and StoreGUID = ? ";
            final ArbDbStatement dbStatement = AppContext.getDb().compileStatement(query);
            dbStatement.bindDouble(1, qty + bonus);
            dbStatement.bindDateTime(2, AppContext.getDateTimeNow());
            dbStatement.bindGuid(3, matGuid);
            dbStatement.bindGuid(4, storeGuid);
            dbStatement.executeUpdate();
        } else {
            query = " insert into StoresPos " +
                    " (GUID, MaterialGUID, StoreGUID, Qty, ModifiedDate) " +
                    " values " +
                    " (?, ?, ?, ?, ?) ";
            final ArbDbStatement dbCompiledStatement = AppContext.getDb().compileStatement(query);
            dbCompiledStatement.bindGuid(1, ArbSQLGlobal.newGuid());
            dbCompiledStatement.bindGuid(2, matGuid);
            dbCompiledStatement.bindGuid(3, storeGuid);
            dbCompiledStatement.bindDouble(4, qty + bonus);
            dbCompiledStatement.bindDateTime(5, AppContext.getDateTimeNow());
            dbCompiledStatement.executeInsert();
        }
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, for example a'b
     * becomes a''b. Null stays null, which turns into the text "null" when concatenated.
     */
    private static String escapeLiteral(final String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
