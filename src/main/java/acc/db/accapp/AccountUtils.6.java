package acc.db.accapp;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import app.report.ReportItem;
import app.report.ReportPrinter;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public abstract class AccountUtils {

    public static boolean allBranches = true;
    public static FilterSettings helper = new FilterSettings();
    public static boolean enabled = true;
    public static String bondsPatternGuids = "";
    public static String billsPatternGuids = "";
    public static int billingMode = 1;
    public static String billCaption = "";
    public static String[] assetReportNames = null;
    public static String[] folderNames;

    public static boolean cacheReady = false;

    // Maps known user names to their fixed GUIDs; any other name is returned unchanged.
    public static String getUserGuid(String userName) {

        if (userName.equals("Adam Brooks")) {
            return "C4C751DD-700C-43C1-B69C-F3B902E2EE1C";
        } else if (userName.equals("Brian Cole")) {
            return "82E6BEDC-F6BD-41C2-A08F-FB7B5007A295";
        } else if (userName.equals("Carl Dunn")) {
            return "13936A7E-FF11-4987-8307-D57D9FB8B7B5";
        } else if (userName.equals("David Ellis")) {
            return "55E482A9-9EF9-44F5-BF3B-A345DDF06390";
        } else if (userName.equals("Eric Foster")) {
            return "030EF173-2B4D-4774-A04D-3962149A2BA7";
        } else if (userName.equals("Frank Green")) {
            return "6D5C8790-119D-4307-A0B7-0ECCD62D1DD2";
        } else if (userName.equals("George Hall")) {
            return "1472883E-0BED-4B61-8172-237894CF9A08";
        } else if (userName.equals("Egypt")) {
            return "1BDB70E0-20DE-41BD-94E5-811358A48DA0";
        } else if (userName.equals("Henry")) {
            return "774FAD89-9666-456F-AA42-D762F5D4E96A";
        } else {
            return userName;
        }

    }

    public static String getLocalIpAddress(BaseActivity2 activity) {
        try {
            WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

            if (ip.equals("0.0.0.0") || ip.equals("")) {
                try {
                    for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = (NetworkInterface) en.nextElement();
                        for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()) {
                                if (inetAddress instanceof Inet4Address) {
                                    ip = inetAddress.getHostAddress();
                                    return ip;
                                }
                            }
                        }
                    }
                } catch (SocketException ex) {
                    return "127.0.0.1";
                }

                return "127.0.0.1";
            }

            return ip;
        } catch (Exception e) {
        }

        return "127.0.0.1";
    }

    /**
     * Returns true when the directory is writable, or when any non-empty permission string is
     * given even if the directory is not writable. A null directory returns false.
     */
    public static boolean isWritablePath(File dir, String permission) {
        if (dir == null)
            return false;

        try {
            if (dir.canWrite()) {
                return true;
            }

            if (!permission.equals("")) {
                return true;
            }

        } catch (Exception e) {
            ArbGlobal.addError("SD006", e);
        }

        return false;
    }

    /**
     * Returns the part after the last separator. The scan starts at the second-to-last character,
     * so a trailing separator is skipped and then removed: "a/b/" gives "b". The scan stops before
     * index 0, so a path like "/x" has its separator stripped instead of being split.
     */
    public static String getFileNameFromPath(String path) {
        try {
            int x = -1;
            for (int i = path.length() - 2; i > 0; i--) {
                if (path.substring(i, i + 1).equals(File.separator)) {
                    x = i;
                    break;
                }

            }

            if (x == -1)
                return path.replace(File.separator, "");
            else
                return path.substring(x + 1).replace(File.separator, "");
        } catch (Exception e) {
            ArbGlobal.addError("SD009", e);
        }

        return "";
    }

    public static boolean canWriteStorage() {
        try {
            return AccountUtils.getExternalDir().canWrite();
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Backups are grouped into one folder per month under the database folder, for example
     * backups/2024_03/. Locale.US keeps the folder name in ASCII digits.
     */
    public static String getBackupPath(Date entryDate, boolean forceCreation) {
        String res = TextBuilder.newBuilder1(AppConstants.getDatabaseFolder() + "backups" + File.separator)
                .append(new SimpleDateFormat("yyyy_MM", Locale.US).format(entryDate))
                .append(File.separator).toString();

        if (forceCreation)
            AccountUtils.ensureDirectories(res);

        return res;
    }

    public static void fillCostCenters(List<AccountRecord> entryList) throws Exception {
        String guids = "";

        ArbDbCursor cursor = null;

        try {


            // Collects a comma-separated, quoted list of distinct account GUIDs whose lines still
            // have the empty cost-center GUID. Only these lines can receive a forced cost center.
            // The duplicate test uses contains on the joined string, not an exact match against
            // each GUID.
            for (int i = 0; i < entryList.size(); i++) {
                if (!guids.contains(entryList.get(i).accountGuid) &&
                        entryList.get(i).costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    if (!guids.equals(""))
                        guids += ",";
                    guids += quoteText(entryList.get(i).accountGuid);
                }
            }

            // If no line needs a cost center, the method returns before any query, which also
            // avoids an empty IN () list.
            if (guids.equals("")) {
                return;
            }


            String query = " select GUID, CostGUID from Accounts " +
                    " where IsForceCostCenter = 1 and CostGUID <> '00000000-0000-0000-0000-000000000000' and GUID in (" + guids + ")";

            cursor = AppContext.getAccountsDb().rawQuery(query);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String account = cursor.getGuid("GUID");

                // One account can appear on several lines. Every matching line that still has no
                // cost center gets the account's forced CostGUID.
                for (int i = 0; i < entryList.size(); i++) {
                    if (entryList.get(i).accountGuid.equals(account) && entryList.get(i).costGuid.equals("00000000-0000-0000-0000-000000000000"))
                        entryList.get(i).costGuid = cursor.getGuid("CostGUID");
                }

                cursor.moveToNext();
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Wraps a value in single quotes and doubles any embedded quote, so O'Neil becomes 'O''Neil'.
     * A null value becomes the text 'null'.
     */
    private static String quoteText(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Returns the last line of a file under external storage, or "" if the file is missing or
     * empty. If the storage cannot be written to, the read is handed to readTextFile instead.
     */
    public static String readLastLine(String path) {
        String res = "";

        try {
            File sdCard = AccountUtils.getExternalDir();
            File file = new File(sdCard, path);

            if (!sdCard.canWrite()) {
                return readTextFile(AppContext.context, SettingsStore.documentExternal, AccountUtils.getExternalDir(), path);
            }

            if (file.exists()) {
                InputStream inputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                try {
                    String buffer = "";

                    // Reads all the way to the end and keeps only the final line. This takes time
                    // in proportion to the file size.
                    while ((buffer = bufferedReader.readLine()) != null) {
                        res = buffer;
                    }

                } finally {
                    inputStream.close();
                    bufferedReader.close();
                }
            }


        } catch (Exception ex) {
            ArbGlobal.addError("DB398", ex);
        }

        return res;
    }

    public static void endSaveBill(BaseActivity2 activity, String guid, boolean isProfit,
                                   boolean isStock, int QtyUnit1, int QtyUnit2, int QtyUnit3) throws Exception {

        if (SettingsStore.usesProcedures()) {

            int RecalcUnityMat = 0;

            // When all three unit arguments are -1, no unit was selected and the material unit
            // recalculation is skipped. Any other value asks for the recalculation and enables the
            // warning check after a successful call.
            if (QtyUnit1 == -1 && QtyUnit2 == -1 && QtyUnit3 == -1)
                RecalcUnityMat = 0;
            else
                RecalcUnityMat = 1;


            // Only real indexes are converted to codes. The value -1 is passed on unchanged as the
            // "no unit" marker.
            if (QtyUnit1 != -1)
                QtyUnit1 = MaterialCostCalc.unitIndexToCode(QtyUnit1);
            if (QtyUnit2 != -1)
                QtyUnit2 = MaterialCostCalc.unitIndexToCode(QtyUnit2);
            if (QtyUnit3 != -1)
                QtyUnit3 = MaterialCostCalc.unitIndexToCode(QtyUnit3);

            // In a restricted session without export, profit and stock processing is forced off
            // before the flags are written into the call.
            if (AppContext.session.restricted && (!SettingsStore.isExportEnabled)) {
                isProfit = false;
                isStock = false;
            }

            // Builds the stored-procedure call as one nested expression; the innermost call
            // produces the first argument, so the argument order runs from the inside out: bill
            // GUID, print flag, empty GUID, 0, 0, 1.0, profit-or-stock flag, then the remaining
            // flags and the three unit codes. Every argument after the first is preceded by ", ",
            // so adding or moving one means wrapping it at the matching depth.
            String query = TextBuilder.appendBool(TextBuilder.newBuilder2(TextBuilder.appendBool(TextBuilder.newBuilder2(TextBuilder.appendBool(TextBuilder.newBuilder2(TextBuilder.appendInt(0, TextBuilder.newBuilder2(TextBuilder.appendBool(TextBuilder.newBuilder2(TextBuilder.appendInt(QtyUnit3, TextBuilder.newBuilder2(TextBuilder.appendInt(QtyUnit2, TextBuilder.newBuilder2(TextBuilder.appendInt(QtyUnit1, TextBuilder.newBuilder2(TextBuilder.appendBool(TextBuilder.newBuilder2(TextBuilder.appendBool(TextBuilder.newBuilder2(TextBuilder.appendBool(TextBuilder.newBuilder2(TextBuilder.appendDouble(TextBuilder.newBuilder2(TextBuilder.concat2(TextBuilder.concat2(TextBuilder.appendEncoded("00000000-0000-0000-0000-000000000000", TextBuilder.newBuilder2(TextBuilder.appendBool(TextBuilder.newBuilder2(TextBuilder.appendEncoded(guid, new StringBuilder(" exec proEndSaveBill ")), ", "), SettingsStore.isPrintReceiptOn), ", ")), ", 0"), ", 0"), ", "), 1.0), ", "), isProfit || isStock), ", "), SettingsStore.isAutoRefresh), ", "), SettingsStore.isTestMode), ", ")), ", ")), ", ")), ", "), SettingsStore.isLoyaltyEnabled), ", ")), ", "), SettingsStore.isDisplayReady), ", "), SettingsStore.isTrialExpired), ", "), SettingsStore.isSearchOpen);

            ArbDbCursor arbCursor = AppContext.getDb().rawQuery(query);

            try {
                arbCursor.moveToFirst();

                // If the procedure returns no row, the call counts as success and no checks are
                // done.
                if (arbCursor.isAfterLast())
                    return;

                // State 1 means success. States 2 and 3 map to sum and numbering errors, and any
                // other state throws with an empty message. For proEndSavePos the codes differ: 2
                // is a sum error, 3 means no points, and 4 is a numbering error.
                int resultValue = arbCursor.getInt("State");
                if (resultValue == 1) {
                    if (isProfit || isStock || RecalcUnityMat != 0) {
                        MaterialCostCalc.checkMaterialWarnings(activity, arbCursor);
                    }
                } else if (resultValue == 3) {
                    throw new Exception("Error generating invoice number");
                } else if (resultValue == 2) {
                    throw new Exception("There is an error in the invoice sum");
                } else {
                    throw new Exception("");
                }
            } finally {
                if (arbCursor != null)
                    arbCursor.close();
            }

        } else {

            ArbDbCursor cursor = null;

            try {

                // Each item amount is converted to base units by dividing by the factor of the
                // chosen unit: Unity 1 to 4 use Unit2Fact to Unit5Fact, and any other value
                // divides by 1. For example, Qty 24 in a unit with factor 12 counts as 2. The left
                // joins keep a bill that has no items, and its item sums then come back NULL.
                String query = " select sum(   " +
                        "BillItems.Price *   " +
                        "BillItems.Qty    /   " +
                        "case BillItems.Unity        " +
                        "When 1 then Materials.Unit2Fact        " +
                        "When 2 then Materials.Unit3Fact        " +
                        "When 3 then Materials.Unit4Fact        " +
                        "When 4 then Materials.Unit5Fact        " +
                        "else 1     " +
                        "end   " +

                        "+ BillItems.Extra - BillItems.Disc) as res ,   " +
                        "sum(BillItems.VAT) as vat,   " +
                        "sum(    (BillItems.Qty + BillItems.BonusQty)     " +
                        "/     " +
                        "case BillItems.Unity           " +
                        "When 1 then Materials.Unit2Fact           " +
                        "When 2 then Materials.Unit3Fact           " +
                        "When 3 then Materials.Unit4Fact           " +
                        "When 4 then Materials.Unit5Fact          " +
                        "else 1       " +
                        "end   ) " +
                        "as QtyItemsTotal,   " +
                        "Bills.QtyItems as QtyItemsBill,   " +
                        "(Bills.Extra+Bills.Tax-Bills.Disc-Bills.PayCash-Bills.PayBank-Bills.PayPoints) as TotalHold,   " +
                        "Bills.TotalNet   " +
                        "from Bills   " +
                        "left join BillItems on BillItems.ParentGUID = Bills.GUID   " +
                        "left join Materials on Materials.GUID = BillItems.MaterialGUID    " +
                        "where Bills.GUID = " + quoteText(guid) + "   " +
                        "group by Bills.TotalNet, Bills.Extra, Bills.Tax, Bills.Disc, Bills.PayCash, Bills.PayBank, Bills.PayPoints, Bills.QtyItems ";

                cursor = AppContext.getDb().rawQuery(query);
                cursor.moveToFirst();

                if (cursor.isAfterLast())
                    throw new Exception(activity.getLang(R.string.msg_bill_no_saved));

                double totalNetItems = cursor.getDouble("res");
                double totalVatBill = cursor.getDouble("vat");
                double totalNetBill = cursor.getDouble("TotalNet");

                double qtyItemsTotal = cursor.getDouble("QtyItemsTotal");
                double qtyItemsBill = cursor.getDouble("QtyItemsBill");

                // VAT counts toward the items' total only when it has the same sign as the net
                if (totalVatBill > 0 && totalNetItems > 0 || totalVatBill < 0 && totalNetItems < 0) {
                    totalNetItems += totalVatBill;
                }

                double totalNetHold = cursor.getDouble("TotalHold");

                // A bill passes only if its stored TotalNet equals the item total plus the header
                // adjustments (extra + tax - disc - payments). For example, items 100, VAT 15 and
                // hold -115 give 0, which should match TotalNet 0. AppContext.isZero is used
                // instead of == so that floating-point rounding does not make a matching bill
                // fail.
                if (!AppContext.isZero(totalNetBill - (totalNetItems + totalNetHold))) {
                    String msg = AppContext.getLangText(R.string.msg_invalid_bill_sum);

                    throw new Exception(msg);
                }


                // A QtyItems value of 0 on the header turns off the quantity check. Otherwise, the
                // quantity of item plus bonus, converted to base units, must equal the header
                // count.
                if ((qtyItemsBill != 0) && !AppContext.isZero(qtyItemsTotal - qtyItemsBill)) {
                    String msg = AppContext.getLangText(R.string.msg_invalid_bill_sum);

                    throw new Exception(msg);
                }

            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    public static String getFileExtension(String fileLocation) {
        String ext = "";
        try {
            int x = -1;
            // This uses the same scan as the file name: the last character and index 0 are never
            // treated as the dot. So "name." and ".rc" both return "", while "a.txt" returns
            // "txt".
            for (int i = fileLocation.length() - 2; i > 0; i--) {
                if (fileLocation.substring(i, i + 1).equals(".")) {
                    x = i;
                    break;
                }

            }

            if (x == -1)
                return "";
            else
                return fileLocation.substring(x + 1);
        } catch (Exception e) {
            ArbGlobal.addError("SD010", e);
        }

        return ext;
    }

    public static void endSavePos(BaseActivity2 activity, String guid, boolean isProfit, boolean isStock,
                                  boolean isSalesInvoice, int QtyUnit1, int QtyUnit2) throws Exception {

        if (SettingsStore.usesProcedures()) {

            int recalcUnityMat = 0;

            // The sales-invoice account check runs only when retry-on-fail is enabled.
            if (SettingsStore.isRetryOnFail == false)
                isSalesInvoice = false;

            if (AppContext.session.restricted && (!SettingsStore.isExportEnabled)) {
                isStock = false;
                isProfit = false;
                isSalesInvoice = false;
            }

            if (QtyUnit1 == -1 && QtyUnit2 == -1)
                recalcUnityMat = 0;
            else
                recalcUnityMat = 1;

            if (QtyUnit1 != -1)
                QtyUnit1 = MaterialCostCalc.unitIndexToCode(QtyUnit1);
            if (QtyUnit2 != -1)
                QtyUnit2 = MaterialCostCalc.unitIndexToCode(QtyUnit2);

            // The argument order must match the parameters of proEndSavePos, because every value
            // is passed by position. The GUIDs are quoted and the booleans are sent as SQL bits.
            String query = "";
            query += " exec proEndSavePos ";
            query += SqlLiterals.quoteGuid(guid);
            query += ", " + SqlLiterals.toSqlBit(SettingsStore.isPrintReceiptOn);
            query += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
            query += ", 0";
            query += ", 0";
            query += ", " + Double.toString(1);
            query += ", " + SqlLiterals.toSqlBit((isProfit || isStock));
            query += ", " + SqlLiterals.toSqlBit(SettingsStore.isAutoRefresh);
            query += ", " + SqlLiterals.toSqlBit(isSalesInvoice);
            query += ", " + SqlLiterals.toSqlBit(SettingsStore.isTestMode);
            query += ", " + Integer.toString(QtyUnit1);
            query += ", " + Integer.toString(QtyUnit2);
            query += ", " + SqlLiterals.toSqlBit(SettingsStore.isLoyaltyEnabled);
            query += ", " + SqlLiterals.toSqlBit(SettingsStore.isCreditAllowed);
            query += ", " + Integer.toString(0);
            query += ", " + SqlLiterals.toSqlBit(SettingsStore.isSyncReady);
            query += ", " + SqlLiterals.toSqlBit(SettingsStore.isLogOn);
            query += ", " + Integer.toString(-1);
            query += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
            query += ", " + SqlLiterals.toSqlBit(SettingsStore.isSearchOpen);

            ArbDbCursor arbCursor = AppContext.getDb().rawQuery(query);

            try {
                arbCursor.moveToFirst();

                if (arbCursor.isAfterLast())
                    return;

                int resultValue = arbCursor.getInt("State");

                if (resultValue == 1) {
                    if (isProfit || isStock || recalcUnityMat != 0) {
                        MaterialCostCalc.checkMaterialWarnings(activity, arbCursor);
                    }

                    // Account limits are checked only for sales invoices, after the procedure has
                    // reported success.
                    if (isSalesInvoice) {
                        PosPoints.checkAccountLimits(activity, arbCursor);
                    }

                } else if (resultValue == 4) {
                    throw new Exception("Error generating invoice number");
                } else if (resultValue == 3) {
                    throw new Exception("No points balance available");
                } else if (resultValue == 2) {
                    throw new Exception("There is an error in the invoice sum");
                } else {
                    throw new Exception("");
                }

            } finally {
                if (arbCursor != null)
                    arbCursor.close();
            }

        } else {

            ArbDbCursor cursor = null;

            try {

                // This is the POS version of the bill check. It uses the same unit conversion and
                // header-hold formula, but VAT is split into inclusive and exclusive columns.
                String query = " select sum(   " +
                        "PosItems.Price *   " +
                        "PosItems.Qty    /   " +
                        "case PosItems.Unity        " +
                        "When 1 then Materials.Unit2Fact        " +
                        "When 2 then Materials.Unit3Fact        " +
                        "When 3 then Materials.Unit4Fact        " +
                        "When 4 then Materials.Unit5Fact        " +
                        "else 1     end   + PosItems.Extra - PosItems.Disc) as res ,   " +
                        "sum(PosItems.VATInclusive) as VATInclusive,   " +
                        "sum(PosItems.VATExclusive) as VATExclusive,   " +
                        "sum(    (PosItems.Qty + PosItems.BonusQty)     " +
                        "/     " +
                        "case PosItems.Unity           " +
                        "When 1 then Materials.Unit2Fact           " +
                        "When 2 then Materials.Unit3Fact           " +
                        "When 3 then Materials.Unit4Fact           " +
                        "When 4 then Materials.Unit5Fact          " +
                        "else 1       " +
                        "end   ) as QtyItemsTotal,   " +
                        "Pos.QtyItems as QtyItemsBill,   " +
                        "(Pos.Extra+Pos.Tax-Pos.Disc-Pos.PayCash-Pos.PayBank-Pos.PayPoints) as TotalHold,   " +
                        "Pos.TotalNet   from Pos   left join PosItems on PosItems.ParentGUID = Pos.GUID   " +
                        "left join Materials on Materials.GUID = PosItems.MaterialGUID    " +
                        "where Pos.GUID = " + quoteText(guid) + "   " +
                        "group by Pos.TotalNet, Pos.Extra, Pos.Tax, Pos.Disc, Pos.PayCash, Pos.PayBank, Pos.PayPoints, Pos.QtyItems ";

                cursor = AppContext.getDb().rawQuery(query);
                cursor.moveToFirst();

                if (cursor.isAfterLast())
                    throw new Exception(activity.getLang(R.string.msg_bill_no_saved));

                double totalNetItems = cursor.getDouble("res");
                cursor.getDouble("VATInclusive");
                double totalExclusive = cursor.getDouble("VATExclusive");

                double totalNetBill = cursor.getDouble("TotalNet");

                double qtyItemsTotal = cursor.getDouble("QtyItemsTotal");
                double qtyItemsBill = cursor.getDouble("QtyItemsBill");

                double totalNetHold = cursor.getDouble("TotalHold");

                // inclusive VAT is already part of the item prices
                totalNetItems += totalExclusive;

                totalNetItems += totalNetHold;

                if (!AppContext.isZero(totalNetBill - totalNetItems)) {
                    ArbGlobal.addMes("checkPos totalNetMain: " + Double.toString(totalNetBill));
                    ArbGlobal.addMes("checkPos totalHold: " + Double.toString(totalNetItems));

                    String msg = AppContext.getLangText(R.string.msg_invalid_bill_sum);

                    throw new Exception(msg);
                }


                if ((qtyItemsBill != 0) && !AppContext.isZero(qtyItemsTotal - qtyItemsBill)) {
                    ArbGlobal.addMes("checkPos qtyItemsTotal: " + Double.toString(qtyItemsTotal));
                    ArbGlobal.addMes("checkPos qtyItemsBill: " + Double.toString(qtyItemsBill));

                    String msg = AppContext.getLangText(R.string.msg_invalid_bill_sum);

                    throw new Exception(msg);
                }


            } finally {
                if (cursor != null)
                    cursor.close();
            }

        }
    }

    public static void importReport(Context activity, Intent data, String productName, boolean isArabic) {
        ArbGlobal.addMes("********importReport");
        try {

            File source = AccountUtils.getFileFromIntent(activity, data);

            if (source == null) {
                AppContext.showMessage(R.string.msg_open_file_error);
                return;
            }

            ArbGlobal.addMes("restoreDB: " + source.getPath());

            // Files smaller than 2024 bytes are rejected as not being a valid report.
            if (source.length() < 2024) {
                AppContext.showMessage(R.string.msg_open_file_error);
                return;
            }

            if (!source.exists()) {
                AppContext.showMessage(R.string.msg_open_file_error);
                return;
            }

            // The imported report always replaces the copy named after the product, under reports
            // in the app files directory.
            String fileNameDest = AppConstants.getDatabaseFolder() + "reports" + File.separator + productName + ".rpg";

            File dest = new File(AccountUtils.getFilesDirectory
                    (AppContext.context), fileNameDest);

            if (dest.exists()) {
                dest.delete();
            }

            ArbGlobal.addMes(source.getPath());
            ArbGlobal.addMes(dest.getPath());

            AccountUtils.copyFile(source, dest);

            ReportPrinter printer = new ReportPrinter();
            String reportPath = dest.getPath();
            // The loader fills a fixed array of 1000 items, so each one is created first. The
            // layout type is the tabStop value of the first item with visibility 2, and it
            // defaults to 1 when no such item exists or loading fails.
            ReportItem items[] = new ReportItem[1000];
            int type = 1;

            try {
                for (int i = 0; i < 1000; i++) {
                    items[i] = new ReportItem();
                }

                printer.loadReport(reportPath, items, true);
                for (int i = 0; i < 1000; i++) {
                    if (items[i].visibility == 2) {
                        type = items[i].tabStop;
                        break;
                    }
                }


            } catch (Exception e) {
                ArbGlobal.addError("DB480", e);
            }

            // the report's layout type has to match the selected language
            if (isArabic && (type != 1)) {
                String msg = AppContext.getLangText(R.string.msg_report_import_error);
                msg += "\n" + AppContext.getLangText(R.string.msg_report_column_count_ar);
                msg += "\n" + AppContext.getLangText(R.string.msg_continue_import_confirm);

                AppContext.showMessageText(msg);
            } else if (!isArabic && (type == 1)) {
                String msg = AppContext.getLangText(R.string.msg_report_import_error);
                msg += "\n" + AppContext.getLangText(R.string.msg_report_column_count_en);
                msg += "\n" + AppContext.getLangText(2131887195);

                AppContext.showMessageText(msg);
            } else {
                AppContext.showMessage(R.string.msg_report_import_finish);
                return;
            }

            if (dest.exists()) {
                dest.delete();
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB473", e);
        }
    }

    /**
     * Uses the report name with the prefix added when reports/<report+prefix>.rpg exists in the
     * assets, ignoring case. Otherwise it uses the plain name. The asset list is read once and
     * cached in assetReportNames.
     */
    public static String findReportAsset(String report, String prefix) {
        String res = TextBuilder.concat2(report, prefix);

        try {
            if (assetReportNames == null)
                assetReportNames = AppContext.context.getAssets().list("reports");


            boolean found = false;
            for (int i = 0; i < assetReportNames.length; i++) {
                if (assetReportNames[i].toLowerCase().equals(res.toLowerCase() + ".rpg")) {
                    found = true;
                    break;
                }
            }

            if (found) {
                return TextBuilder.concat2(report, prefix);
            } else {
                return report;
            }

        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard012", e);
            return report;
        }
    }

    public static void copyReportFile(InputStream inputStream, String productName) {

        try {
            if (inputStream == null) {
                AppContext.showMessage(R.string.msg_open_file_error);
                return;
            }

            String fileNameDest = AppConstants.getDatabaseFolder() + "reports" + File.separator + productName + ".rpg";

            File dest = new File(AccountUtils.getFilesDirectory
                    (AppContext.context), fileNameDest);

            if (dest.exists()) {
                dest.delete();
            }

            try {
                OutputStream outputStream = new FileOutputStream(dest);

                try {
                    byte[] buffer = new byte[4096];
                    int buffersize;

                    // read returns -1 at the end of the stream. A read of zero bytes writes
                    // nothing and the loop continues.
                    while ((buffersize = inputStream.read(buffer)) >= 0) {
                        outputStream.write(buffer, 0, buffersize);
                    }
                } finally {
                    outputStream.close();
                }

                if (dest.exists()) {

                }

            } catch (Exception e) {
                ArbGlobal.addError("SD007", e);
            }

            // The finish message is shown even when the copy failed, because that error is only
            // logged.
            AppContext.showMessage(R.string.msg_report_import_finish);

        } catch (Exception e) {
            ArbGlobal.addError("DB473", e);
        }
    }

    /**
     * Returns true when a discount is allowed. The check is skipped when allBranches is set, when
     * the limit is 100 percent, or when the allow_modife_disc view is absent.
     */
    public static boolean checkDiscount(double total, double disc, double discPer, String msg) {
        try {

            if (allBranches) {
                return true;
            }

            if (helper.percent == 100.0) {
                return true;
            }

            if (!hasViewId("allow_modife_disc")) {
                return true;
            }

            ArbGlobal.addMes("total: " + total);
            ArbGlobal.addMes("disc: " + disc);
            ArbGlobal.addMes("discCelsius: " + discPer);

            // A percentage discount is compared with the limit directly. An amount is first turned
            // into a percentage of the total: 15 off 200 is 7.5%. A zero total is always allowed,
            // which also avoids dividing by zero.
            if (discPer > 0) {
                if (discPer > helper.percent) {
                    String errorMessage = AppContext.getLangText(R.string.msg_invalid_discount);
                    errorMessage += "\n" + msg;

                    AppContext.showMessageText(errorMessage);

                    return false;
                }

            } else if (disc > 0) {
                if (total == 0) {
                    return true;
                }

                double discPercent = (disc * 100) / total;

                if (discPercent > helper.percent) {
                    String errorMessage = AppContext.getLangText(R.string.msg_invalid_discount);
                    errorMessage += "\n" + msg;

                    AppContext.showMessageText(errorMessage);

                    return false;
                }
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB162", e);
        }

        // Errors are logged and the discount is allowed.
        return true;
    }


}
