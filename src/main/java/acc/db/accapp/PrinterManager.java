/*
 * Prints POS orders, bills, bonds and other documents, either by queuing a row in the Network
 * table (on MSSQL with the matching setting on) or by rendering locally and sending to a printer.
 * loadPrinterSettings turns a Printers row into a SettingsHolder, remapping the stored Company and
 * Contact codes. Each document type gets its own BasePrintJob. printWithSettings renders the job
 * and hands the bitmaps to a UI-thread task. Open printer objects are cached in a 25-slot array
 * until closeAll drops them. Order printing collects the GUIDs of printed items in a shared
 * one-element array and then bumps their Printer counter.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.printer.BasePrinter;
import app.printer.BixolonPrinter;
import app.printer.EpsonPrinter;
import app.printer.GoldenPrinter;
import app.printer.LegacyEpsonPrinter;
import app.printer.PrinterDiscovery;
import app.printer.SunmiPrinter;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class PrinterManager {
    /**
     * Cache of open printer objects, allocated lazily by getOrCreatePrinter with 25 slots.
     * closeAll sets it back to null so the next lookup starts with a fresh array.
     */
    public BasePrinter[] printers;
    /**
     * Passed as the adapter of MovementReportLoader, which printDocument uses for every document
     * type it has no dedicated job class for.
     */
    public BondEntryAdapter owner;

    /**
     * Returns a cached printer whose connection type, server label, model and company match the
     * settings, or builds one in the first free slot. It relies on loadPrinterSettings' mapping:
     * top is the connection code, label the server, width the model and left the company.
     */
    public static BasePrinter getOrCreatePrinter(PrinterManager manager, SettingsHolder table) {
        if (manager.printers == null)
            manager.printers = new BasePrinter[25];

        // reuse an open printer on the same connection; the last match wins
        int index = -1;
        // Connection code 3 (stored Contact 2) is matched without the server label; the other
        // codes also need printerName to equal the label. For example, top 3, width 80, left 4
        // matches any cached printer with portType 3, billCount 80 and pageIndex 4.
        if (table.top == 3) {
            for (int i = 0; i < manager.printers.length; i++) {
                BasePrinter printer = manager.printers[i];
                if (printer != null && printer.portType == 3 && printer.billCount == table.width && printer.pageIndex == table.left)
                    index = i;
            }
        } else {
            for (int i = 0; i < manager.printers.length; i++) {
                BasePrinter printer = manager.printers[i];
                if (printer != null && printer.printerName.equals(table.label) && printer.billCount == table.width && printer.pageIndex == table.left)
                    index = i;
            }
        }

        // No match: the scan takes the lowest empty slot, so slots freed by nothing but closeAll
        // are never reused individually.
        if (index == -1) {
            int slot = 0;
            while (manager.printers[slot] != null)
                slot++;

            ArbGlobal.addMes("--------------------------------CreateBase: " + Integer.toString(slot));
            ArbGlobal.addMes("--------Server: " + table.label + " model: " + Integer.toString(table.width));

            // The company name is used only for the log line below. It does not influence which
            // printer class is built.
            String companyName;
            if (table.left == 1)
                companyName = "General";
            else if (table.left == 2)
                companyName = "Golden";
            else if (table.left == 3)
                companyName = "Epson";
            else if (table.left == 4)
                companyName = "Bixolon";
            else if (table.left == 5)
                companyName = "Sunmi";
            else
                companyName = "null";
            ArbGlobal.addMes("--------company: " + companyName);

            // Company 3 picks the Epson or legacy Epson class by a global flag. Company 4 picks
            // Bixolon, and company 5 picks Sunmi or Golden. Companies 1, 2 and any other value
            // fall through to GoldenPrinter.
            int company = table.left;
            if (company == 3) {
                if (!AccountSelection.isUsePrinterEpsonOld)
                    manager.printers[slot] = new EpsonPrinter(AppContext.mainActivity, table.label, table.width, table.top, company);
                else
                    manager.printers[slot] = new LegacyEpsonPrinter(AppContext.mainActivity, table.label, table.width, table.top, company);
            } else if (company == 4) {
                manager.printers[slot] = new BixolonPrinter(AppContext.mainActivity, table.label, table.width, table.top, company);
            } else if (company == 5) {
                // In the older Sunmi mode the model number is converted through
                // SunmiPrinter.paperTypeOf before it reaches GoldenPrinter. table.left here always
                // equals company, which is 5.
                if (AccountSelection.isUsePrinterSunmiOld)
                    manager.printers[slot] = new GoldenPrinter(AppContext.mainActivity, table.label, SunmiPrinter.paperTypeOf(table.width), table.top, table.left);
                else
                    manager.printers[slot] = new SunmiPrinter(AppContext.mainActivity, table.label, table.width, table.top, company);
            } else {
                manager.printers[slot] = new GoldenPrinter(AppContext.mainActivity, table.label, table.width, table.top, company);
            }

            BasePrinter printer = manager.printers[slot];
            // These two flags come from the Printers columns IsOpenDrawer and IsBuzzer, via
            // table.visible and table.enabled. They are set only when the printer is first
            // created; a cached printer keeps its earlier values.
            printer.connected = table.visible;
            printer.pendingBills = table.enabled;
            BasePrinter.log("Base: open");
            index = slot;
        }
        return manager.printers[index];
    }

    /**
     * Hands all arguments to a new PrintThread and starts it, so the caller returns at once. The
     * constructor takes isAutomatic and isReport last, after options. Failures while building or
     * starting the thread are only logged as Acc886.
     */
    public void startDocumentThread(BaseActivity2 activity, final String printGuid, final String printers, final boolean isAutomatic,
                                     final boolean isDlg, final String title, final boolean isRemotePos, final boolean forceLocal, final boolean isCopy, final boolean isReport, final PrintOptions options) {
        try {

            (new PrintThread(this, activity, printGuid, printers, isDlg, title, isRemotePos, forceLocal, isCopy, options, isAutomatic, isReport)).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc886", e);
        }
    }

    /**
     * Starts an OrderPrintThread with the arguments reordered to that constructor's signature; the
     * automatic flag goes last. A failure to start is logged as Acc890.
     */
    public void startPrintThread(BaseActivity2 activity, final String printGuid, final String posGuid, final boolean isDlg, final String title,
                                  final boolean isRemotePos, final boolean isationomatic, final boolean forceLocal, final boolean isGroup, final PrintOptions options) {
        try {

            (new OrderPrintThread(this, isRemotePos, activity, printGuid, posGuid, isDlg, title, forceLocal, isGroup, options, isationomatic)).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc890", e);
        }
    }

    public void openCashDrawer(BaseActivity2 activity, final String userGuid) {
        try {

            // A user without an own printer falls back to SettingsStore.cachedUserGUID, because
            // forceLocal is false here.
            String printerGuid = getPrinterGuid(userGuid, false);


            // In networked MSSQL mode the drawer request is only queued. The printer GUID fills
            // both the print and printer columns, with a zero extra GUID.
            if (SettingsStore.isSendingLog && AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                insertNetworkPrint("cash_drawer", printerGuid, printerGuid, "00000000-0000-0000-0000-000000000000", false);
            } else {

                SettingsHolder table = loadPrinterSettings(printerGuid);

                try {
                    // Otherwise the printer settings are loaded on the calling thread, and the
                    // drawer command (task code 4) runs on the UI thread.
                    activity.runOnUiThread(new CursorUiTask(PrinterManager.this, table, 4));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1190", e);
                }
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc883", e);
        }
    }

    /**
     * Prints the unprinted items (Printer = 0) of one POS order. Queued items go to the device
     * printer first, then each product part prints on its configured printer. Afterwards every
     * item GUID the builders appended to checkedItemGuids is marked by incrementing Printer. In
     * MSSQL popup mode the order is queued to the Network table instead, and nothing prints
     * locally.
     */
    public static void printOrderParts(PrinterManager manager, BaseActivity2 activity, final String posGuid, final PosSalesBase salesInstance,
                                final boolean isAutomatic, final boolean isDlg, final boolean isGroup) {

        {
            try {
                ArbDbCursor cursor = null;
                // A one-element array so the order builders can append to the same string by
                // reference. It starts empty, which the final update treats as nothing to mark.
                String[] checkedItemGuids = new String[]{""};
                try {

                    if (SettingsStore.isPopupEnabled && AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                        PrinterManager.insertNetworkPrint("order", posGuid, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", isAutomatic);
                        // This early return still passes through the finally below; cursor is null
                        // at that point, so nothing is closed.
                        return;
                    }

                    // The flag flips which prints use the alternate-name field. With
                    // isPrintLatinOrderDef true, a manual print (isAutomatic false) is Latin. With
                    // it false, only automatic prints are Latin.
                    boolean isLatin = false;
                    if (AccountSelection.isPrintLatinOrderDef)
                        isLatin = !isAutomatic;
                    else
                        isLatin = isAutomatic;


                    // The device printer gets the queued items before the per-part loop. Both use
                    // the same checkedItemGuids.
                    manager.printQueuedItems(activity, posGuid, isLatin, checkedItemGuids, isDlg, isGroup);

                    String s_NamePart = AppContext.getNameField();
                    if (isLatin)
                        s_NamePart = AppContext.getAltNameField();

                    // One row per distinct part among this order's unprinted items, with the
                    // part's own printer and its name in the chosen language column.
                    String sql = " select Parts.GUID as PartGUID, Parts.PrinterGUID, Parts." + s_NamePart + " as PartName from PosItems ";
                    sql += " inner join Materials on Materials.GUID = PosItems.MaterialGUID ";
                    sql += " inner join Parts on Parts.GUID = Materials.PartGUID ";

                    sql += " where PosItems.ParentGUID = " + SqlLiterals.quoteGuid(posGuid);
                    sql += " and PosItems.Printer = 0 ";
                    sql += " group by Parts.GUID, Parts.PrinterGUID, Parts." + s_NamePart;

                    cursor = AppContext.getDb().rawQuery(sql);
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {

                        String partGuid = cursor.getGuid("PartGUID");
                        String partName = cursor.getStr("PartName");
                        String printerGuid = cursor.getGuid("PrinterGUID");

                        // A part that has child parts prints on its own printer when one is set.
                        // It then prints again on each child's printer, always passing the parent
                        // partGuid, so the same parent items reach every child printer.
                        if (AppContext.getDb().getCount("Parts", "ParentGUID = " + SqlLiterals.quoteGuid(partGuid)) > 0) {

                            if (!printerGuid.equals("00000000-0000-0000-0000-000000000000")) {
                                manager.printPartsToPrinter(activity, posGuid, isLatin, partGuid, printerGuid, checkedItemGuids, isDlg, isGroup);
                            }

                            String childSql = " select GUID as PartGUID, PrinterGUID, BranchGUID, " + s_NamePart + " as PartName from Parts ";
                            childSql += " where ParentGUID = " + SqlLiterals.quoteGuid(partGuid);

                            ArbDbCursor childCursor = null;
                            try {
                                childCursor = AppContext.getDb().rawQuery(childSql);
                                int childCount = childCursor.getCountRow();
                                childCursor.moveToFirst();

                                while (!childCursor.isAfterLast()) {

                                    String childGuid = childCursor.getGuid("PartGUID");
                                    String childName = childCursor.getStr("PartName");
                                    String childPrinterGuid = childCursor.getGuid("PrinterGUID");
                                    String branchGuid = childCursor.getGuid("BranchGUID");

                                    // Children print when their branch is the current branch, or
                                    // when the current branch GUID is the zero GUID; in that case
                                    // every child prints.
                                    if (AppContext.branch.guid.equals(branchGuid) || AppContext.branch.guid.equals("00000000-0000-0000-0000-000000000000")) {
                                        manager.printPartsToPrinter(activity, posGuid, isLatin, partGuid, childPrinterGuid, checkedItemGuids, isDlg, isGroup);
                                    }

                                    childCursor.moveToNext();
                                }
                            } finally {
                                if (childCursor != null)
                                    childCursor.close();
                            }
                        } else {
                            // A part without children prints only if it has a printer assigned. A
                            // zero PrinterGUID skips it silently.
                            if (!printerGuid.equals("00000000-0000-0000-0000-000000000000")) {
                                manager.printPartsToPrinter(activity, posGuid, isLatin, partGuid, printerGuid, checkedItemGuids, isDlg, isGroup);
                            }
                        }

                        cursor.moveToNext();
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

                // checkedItemGuids[0] is shared as itemGuids with every builder above. Wrapped in parentheses
                // it becomes an SQL IN list, so it must hold comma-separated quoted GUIDs.
                // Incrementing Printer keeps those items out of the next Printer = 0 queries.
                if (!checkedItemGuids[0].equals("")) {
                    checkedItemGuids[0] = "(" + checkedItemGuids[0] + ")";

                    String sql = " update PosItems set ";
                    sql += " Printer = Printer + 1 ";
                    sql += " where GUID in " + checkedItemGuids[0];
                    AppContext.getDb().execSQL(sql);
                }
            } catch (Exception e) {
                // Errors from the queries and from the final update share code Acc116 with
                // printPartsToPrinter.
                ArbGlobal.addError("Acc116", e);
            }
        }
    }

    /**
     * Runs the save-and-print flow on a DatabaseSaveThread so the caller does not block. A failure
     * to start it is logged as Acc879.
     */
    public void printInBackground(BaseActivity2 activity, final String posGuid, final PosSalesBase salesInstance,
                                  final boolean isAutomatic, final boolean isDlg, final boolean isGroup) {
        try {

            (new DatabaseSaveThread(this, activity, posGuid, salesInstance, isAutomatic, isDlg, isGroup)).start();

        } catch (Exception e) {
            ArbGlobal.addError("Acc879", e);
        }
    }

    /**
     * Closes every non-null printer port, then discards the whole array. If closePort throws, the
     * loop stops, the array stays set, and the error is logged as Acc893.
     */
    public void closeAll() {
        try {

            ArbGlobal.addMes("closeAll Printer");

            if (printers != null) {
                for (int i = 0; i < printers.length; i++) {
                    if (printers[i] != null)
                        printers[i].closePort();
                }
                printers = null;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc893", e);
        }
    }

    /**
     * Single-entry cache of the last user looked up and that user's PrinterGUID. It is only
     * replaced when getPrinterGuid sees a different user.
     */
    public String cachedUserGuid;
    public String cachedPrinterGuid;

    /**
     * Returns the user's own PrinterGUID when it is not the zero GUID. Otherwise, or when the
     * lookup throws, it returns SettingsStore.cachedSystemGUID if forceLocal is set and
     * SettingsStore.cachedUserGUID if not. A repeat call for the same user reads the cached value
     * instead of querying Users.
     */
    public String getPrinterGuid(String userGuid, boolean forceLocal) {
        String printerGuid = "";
        try {

            // A zero-GUID result is still cached, so later calls for that user go straight to the
            // fallback without querying again.
            if (cachedUserGuid == null || !cachedUserGuid.equals(userGuid)) {
                printerGuid = AppContext.getDb().getValueGuid("Users", "PrinterGUID", "GUID = " + SqlLiterals.quoteGuid(userGuid));
                cachedUserGuid = userGuid;
                cachedPrinterGuid = printerGuid;

                if (!printerGuid.equals("00000000-0000-0000-0000-000000000000"))
                    return printerGuid;
            } else {
                if (!cachedPrinterGuid.equals("00000000-0000-0000-0000-000000000000"))
                    return cachedPrinterGuid;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc734", e);
        }

        if (forceLocal)
            return SettingsStore.cachedSystemGUID;
        else
            return SettingsStore.cachedUserGUID;
    }

    /**
     * Records a print request in the Network table instead of printing. With stored procedures it
     * calls proAddNetwork with eight arguments: key, empty name, print GUID, printer GUID, branch,
     * extra GUID, the Latin bit and the isKeyAllowed bit. Otherwise it inserts the row directly.
     * Errors are only logged as Acc085.
     */
    public static void insertNetworkPrint(String keyName, String printGuid, String printerGuid, String extraGuid, boolean isLatin) {
        try {

            String branchGuid = AppContext.branch.guid;
            String sql = "";

            if (SettingsStore.usesProcedures()) {
                sql = "exec proAddNetwork " + SqlLiterals.quoteSqlString(keyName) + ", " + SqlLiterals.quoteSqlString("");
                sql += ", " + SqlLiterals.quoteGuid(printGuid);
                sql += ", " + SqlLiterals.quoteGuid(printerGuid);
                sql += ", " + SqlLiterals.quoteGuid(branchGuid);
                sql += ", " + SqlLiterals.quoteGuid(extraGuid);
                sql += ", " + SqlLiterals.toSqlBit(isLatin);
                sql += ", " + SqlLiterals.toSqlBit(SettingsStore.isKeyAllowed);
                AppContext.getDb().execSQL(sql);
            } else {

                // For order and pos requests with isKeyAllowed on, the branch is taken from the
                // customer's address. It uses the second address when AddressID is 1 and the first
                // address otherwise. A missing address yields the zero GUID, which keeps the
                // current branch.
                if (SettingsStore.isKeyAllowed && (keyName.equals("order") || keyName.equals("pos"))) {

                    sql = "select  case AddressID ";
                    sql += "   when 1 then Coalesce(Addy2.BranchGUID, '00000000-0000-0000-0000-000000000000') ";
                    sql += "  else Coalesce(Addy1.BranchGUID, '00000000-0000-0000-0000-000000000000') end as BranchGUID ";
                    sql += " from Pos ";
                    sql += " inner join Customers on Pos.CustomerGUID = Customers.GUID ";
                    sql += " left join Addy as Addy1 on Customers.AddyGUID = Addy1.GUID ";
                    sql += " left join Addy as Addy2 on Customers.Addy2GUID = Addy2.GUID ";
                    sql += " where Pos.GUID = " + SqlLiterals.quoteGuid(printGuid) + " ";

                    String addressBranchGuid = AppContext.getDb().getValueSQL(sql, "BranchGUID", "00000000-0000-0000-0000-000000000000");
                    if (!addressBranchGuid.equals("00000000-0000-0000-0000-000000000000"))
                        branchGuid = addressBranchGuid;
                }

                sql = " insert into Network ";
                sql += " (GUID, KeyName, Name, PrintGUID, PrinterGUID, BranchGUID, ExtraGUID, IsLatin, IsEnable, ModifiedDate) ";
                sql += " values ";
                // Each request gets a fresh GUID, an empty Name, IsEnable 1 and the current time
                // as ModifiedDate.
                sql += " ('" + ArbSQLGlobal.newGuid() + "', ";
                sql += " " + SqlLiterals.quoteSqlString(keyName) + ", '', ";
                sql += " " + SqlLiterals.quoteGuid(printGuid) + ", ";
                sql += " " + SqlLiterals.quoteGuid(printerGuid) + ",";
                sql += SqlLiterals.quoteGuid(branchGuid) + ",";
                sql += SqlLiterals.quoteGuid(extraGuid) + ", ";
                sql += ArbConvert.BoolToSql(isLatin) + ", 1, ";
                sql += " '" + AppContext.getDateTimeNow() + "') ";

                AppContext.getDb().execSQL(sql);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc085", e);
        }
    }

    public void printQueuedItems(BaseActivity2 activity, String posGuid, boolean isLatin, String[] checkedItemGuids, boolean isDlg, boolean isGroup) {

        try {

            // With no device printer configured, or no unprinted items for this order, nothing
            // prints and nothing is added to checkedItemGuids.
            if (SettingsStore.cachedDeviceGUID.equals("00000000-0000-0000-0000-000000000000"))
                return;

            int nCountQueue = AppContext.getDb().getCount("PosItems", "ParentGUID = " + SqlLiterals.quoteGuid(posGuid) + " and Printer = 0");
            if (nCountQueue == 0)
                return;

            String sPrinterGuid = SettingsStore.cachedDeviceGUID;

            // The printing message is shown before the printer settings are loaded.
            AppContext.showMessage(R.string.msg_printing);

            SettingsHolder table = loadPrinterSettings(sPrinterGuid);

            // Despite the local names, height holds the Printers.Size column and sortOrder the
            // Footer column; they feed the builder's size and footer.
            int width = table.height;
            int color = table.sortOrder;

            OrderBitmapBuilder xBitmap = new OrderBitmapBuilder();
            xBitmap.latinMode = (isLatin);
            xBitmap.parentGuid = (posGuid);
            xBitmap.size = (width);
            xBitmap.footer = (color);
            xBitmap.config = (isGroup);
            // The zero part GUID is what sets this device-printer job apart from the per-part jobs
            // built in printPartsToPrinter.
            xBitmap.partGuid = ("00000000-0000-0000-0000-000000000000");
            xBitmap.itemGuids = checkedItemGuids;

            // By Java precedence this reads (billingMode 12 and trial expired) or isDlg. Either
            // condition sends the job to a DelayedReportTask (mode 0) on the UI thread instead of
            // printing countPrintOrder copies directly.
            boolean useDelayed = AccountUtils.billingMode == 12 && LicenseHelper.isTrialExpired() || isDlg;
            if (useDelayed) {
                activity.runOnUiThread(new DelayedReportTask(activity, sPrinterGuid, xBitmap, isGroup, 0));
            } else {
                printWithSettings(activity, xBitmap, table, true, AccountSelection.countPrintOrder, false);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc311", e);
        }
    }

    /**
     * Builds the order job for one part and one target printer. It appends to the same shared
     * checkedItemGuids. The delayed path uses task mode 1; otherwise it prints countPrintOrder
     * copies.
     */
    public void printPartsToPrinter(BaseActivity2 activity, String posGuid, boolean isLatin, String partGuid, String printerGuid, String[] checkedItemGuids, boolean isDlg, boolean isGroup) {
        try {

            SettingsHolder table = loadPrinterSettings(printerGuid);

            int width = table.height;
            int color = table.sortOrder;

            OrderBitmapBuilder xBitmap = new OrderBitmapBuilder();
            xBitmap.latinMode = (isLatin);
            xBitmap.parentGuid = (posGuid);
            xBitmap.size = (width);
            xBitmap.footer = (color);
            xBitmap.config = (isGroup);
            xBitmap.partGuid = (partGuid);
            xBitmap.itemGuids = (checkedItemGuids);

            boolean useDelayed = AccountUtils.billingMode == 12 && LicenseHelper.isTrialExpired() || isDlg;
            if (useDelayed) {
                activity.runOnUiThread(new DelayedReportTask(activity, printerGuid, xBitmap, isGroup, 1));
            } else {
                printWithSettings(activity, xBitmap, table, true, AccountSelection.countPrintOrder, false);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc116", e);
        }
    }

    /**
     * Reads one Printers row into a SettingsHolder. If no row exists, the defaults below are
     * returned and a printer-not-defined message is shown. If the query fails, the defaults are
     * returned as well. Stored Company 1 to 4 becomes 2 to 5, and any other value becomes 1.
     * Contact 2 becomes 3, 1 becomes 2, and anything else becomes 1. For example, Company 3 with
     * Contact 2 gives left 4 (Bixolon) and top 3, the label-free match in getOrCreatePrinter.
     */
    public static SettingsHolder loadPrinterSettings(String guid) {
        SettingsHolder table = new SettingsHolder();
        table.left = (1);
        table.top = (2);
        table.label = ("");
        table.width = (0);
        table.height = (0);
        table.enabled = (false);
        table.visible = (true);
        table.sortOrder = (3);

        ArbDbCursor cursor = null;
        try {

            String sql = "select GUID, Company, Model, Server, Contact, IsBuzzer, IsOpenDrawer, Size, Footer from Printers";
            sql += " where GUID = " + SqlLiterals.quoteGuid(guid);

            cursor = AppContext.getDb().rawQuery(sql);
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                String printerGuid = cursor.getGuid("GUID");
                int company = cursor.getInt("Company");

                if (company == 1)
                    company = 2;
                else if (company == 2)
                    company = 3;
                else if (company == 3)
                    company = 4;
                else if (company == 4)
                    company = 5;
                else
                    company = 1;

                table.left = (company);
                table.width = (cursor.getInt("Model"));
                table.label = (cursor.getStr("Server"));

                int conntact = cursor.getInt("Contact");

                if (conntact == 2)
                    conntact = 3;
                else if (conntact == 1)
                    conntact = 2;
                else
                    conntact = 1;

                table.top = (conntact);
                table.enabled = (cursor.getBool("IsBuzzer"));
                table.visible = (cursor.getBool("IsOpenDrawer"));
                table.height = (cursor.getInt("Size"));
                table.sortOrder = (cursor.getInt("Footer"));

                // Company 1 always gets size -1, whatever the Size column holds.
                if (table.left == 1)
                    table.height = (-1);
            } else
                AppContext.showMessage(R.string.msg_printer_is_not_defined);

        } catch (Exception e) {
            ArbGlobal.addError("Acc1184", e);
        } finally {
            // A failure while closing is logged on its own, so the loaded settings are still
            // returned.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1184", e);
                }
            }
        }
        return table;
    }

    /**
     * Company 1 follows the A4 paths. With isStockEnabled on, it renders bitmap pages (mode 1) and
     * sends each through PrinterDiscovery. With it off, it calls renderPages(2) after setting the
     * activity and document name, and countPrint is not used. Every other company renders bitmaps
     * and posts a BitmapWriteTask on the UI thread, which receives the copy count and flags.
     */
    public void printWithSettings(BaseActivity2 activity, BasePrintJob printBill, SettingsHolder table, boolean isFooterColor, int countPrint, boolean isCopy) {

        try {
            if (table.left == 1) {
                if (SettingsStore.isStockEnabled) {
                    ArbGlobal.addMes("isPrintImageA4_00: " + (SettingsStore.isStockEnabled));
                    Bitmap[] bitmaps = printBill.renderPages(1);
                    if (bitmaps != null) {
                        PrinterDiscovery service = new PrinterDiscovery(activity);
                        try {
                            // Copies are collated: with countPrint 2 and three pages, pages go out
                            // 0, 1, 2, 0, 1, 2. Any failure stops all remaining pages and copies
                            // without logging.
                            for (int x = 0; x < countPrint; x++) {
                                for (int i = 0; i < bitmaps.length; i++) {
                                    service.printBitmapDocument("Page_" + Integer.toString(i), bitmaps[i]);
                                }
                            }
                        } catch (Exception er) {
                            // stop printing the remaining pages
                        }
                    }

                } else {
                    ArbGlobal.addMes("isPrintImageA4_01: " + (SettingsStore.isStockEnabled));
                    ArbGlobal.addMes("printA4");
                    printBill.activity = activity;
                    printBill.documentName = "Print";
                    printBill.renderPages(2);
                }

            } else {
                Bitmap[] bitmaps = printBill.renderPages(1);

                // Nothing is sent if rendering returned null or no pages.
                if (bitmaps == null)
                    return;

                if (bitmaps.length == 0)
                    return;

                // A single recycled bitmap cancels the whole job rather than printing the
                // remaining pages.
                for (int i = 0; i < bitmaps.length; i++)
                    if (bitmaps[i].isRecycled())
                        return;


                activity.runOnUiThread(new BitmapWriteTask(PrinterManager.this, bitmaps, table, isCopy, countPrint, isFooterColor));
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1185", e);
        }
    }

    /**
     * Prints one document of a numeric type, with a zero printGuid meaning the user's printer. In
     * networked MSSQL mode, not forced local and not type 11, it only queues a Network row.
     * Otherwise it builds the job class for the type, then either posts a ReportRunnable on the UI
     * thread or prints directly.
     */
    public static void printDocument(PrinterManager manager, BaseActivity2 activity, final String docGuid, String printGuid, final int type,
                               final boolean isLatin, String userGuid, final boolean isCopy, final boolean forceLocal, final boolean config,
                               final PrintOptions options, final int countPrint) {

        if (printGuid.equals("00000000-0000-0000-0000-000000000000"))
            printGuid = manager.getPrinterGuid(userGuid, isLatin);

        boolean isLocal = SettingsStore.isSendingLog;
        if (isLocal && forceLocal)
            isLocal = false;

        if (isLocal && (type != 11) && AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {

            String keyName = "pos";

            // Type 1 maps to remote, pos_and_remote or pos, depending on billing mode 5 and the
            // copy flag. Types 7, 11 and any unmapped value return here without printing anything.
            if (type == 1) {
                if (AccountUtils.billingMode == 5 && isCopy)
                    keyName = "remote";
                else if (isCopy)
                    keyName = "pos_and_remote";
                else
                    keyName = "pos";
            } else if (type == 2)
                keyName = "bill";
            else if (type == 6)
                keyName = "marge";
            else if (type == 3)
                keyName = "bond";
            else if (type == 4)
                keyName = "entrybond";
            else if (type == 8)
                keyName = "bondpos";
            else if (type == 5)
                keyName = "fund";
            else if (type == 9)
                keyName = "transfer";
            else if (type == 10)
                keyName = "taxID";
            else
                return;

            PrinterManager.insertNetworkPrint(keyName, docGuid, printGuid, "00000000-0000-0000-0000-000000000000", isLatin);
            return;
        }

        // Local printing also needs isPrintBill, unless the caller forces local printing.
        if (!AccountSelection.isPrintBill && !forceLocal)
            return;

        try {

            SettingsHolder table = loadPrinterSettings(printGuid);

            BasePrintJob printBill = null;

            // createPrintOptions returns null under billing mode 5.
            if (type == 1)
                printBill = createPrintOptions(table.height, isLatin, config, table.sortOrder, docGuid);
            else if (type == 4) {
                EntryBondPrinter report = new EntryBondPrinter();
                report.latinMode = isLatin;
                report.docGuid = docGuid;
                report.size = table.height;
                report.footer = table.sortOrder;
                report.config = config;
                printBill = report;
            } else if (type == 3) {
                BondPrinter report = new BondPrinter();
                report.latinMode = isLatin;
                report.docGuid = docGuid;
                report.size = table.height;
                report.footer = table.sortOrder;
                report.config = config;
                printBill = report;
            } else if (type == 8) {
                BondPrintRenderer report = new BondPrintRenderer();
                report.latinMode = isLatin;
                report.docGuid = docGuid;
                report.size = table.height;
                report.footer = table.sortOrder;
                report.config = config;
                printBill = report;
            } else if (type == 7) {
                MigrateCancelReport report = new MigrateCancelReport();
                report.latinMode = isLatin;
                report.docGuid = docGuid;
                report.size = table.height;
                report.footer = table.sortOrder;
                report.config = config;
                printBill = report;
            } else if (type == 10) {
                // For type 10 the docGuid argument carries a numeric id, parsed with StrToInt.
                int docId = ArbConvert.StrToInt(docGuid);
                TaxMigrationPrint report = new TaxMigrationPrint();
                report.latinMode = isLatin;
                report.docId = docId;
                report.size = table.height;
                report.footer = table.sortOrder;
                report.config = config;
                printBill = report;
            } else if (type == 11) {
                // The barcode job gets only language, document and size. Type 11 is also the only
                // case that passes isCopy true to printWithSettings.
                BarcodeBitmapLoader report = new BarcodeBitmapLoader();
                report.latinMode = isLatin;
                report.docGuid = docGuid;
                report.size = table.height;
                printBill = report;
            } else if (type == 2 || type == 6 || type == 9) {
                BillPrinter report = new BillPrinter();
                report.latinMode = isLatin;
                report.docGuid = docGuid;
                report.isTransfer = type == 9;
                report.size = table.height;
                report.footer = table.sortOrder;
                report.isMarge = type == 6;
                report.config = config;
                printBill = report;
            } else {
                // Every type not matched above, such as 5, uses MovementReportLoader with this
                // manager's owner adapter.
                BondEntryAdapter owner = manager.owner;
                MovementReportLoader report = new MovementReportLoader();
                report.latinMode = isLatin;
                report.docGuid = docGuid;
                report.adapter = owner;
                report.size = table.height;
                report.footer = table.sortOrder;
                report.config = config;
                printBill = report;
            }

            // Same precedence as in the order methods: an expired trial under billing mode 12, or
            // a forced local print, goes through the UI-thread ReportRunnable.
            boolean useTrial = AccountUtils.billingMode == 12 && LicenseHelper.isTrialExpired() || forceLocal;

            if (useTrial) {
                activity.runOnUiThread(new ReportRunnable(manager, activity, printGuid, printBill, options, config, type, isCopy, docGuid, table));
            } else {
                manager.printWithSettings(activity, printBill, table, true, countPrint, type == 11);

                // A copy of a type 1 document is followed by one extra PosBitmapLoader page. It
                // prints exactly once, with isFooterColor false.
                if (type == 1 && isCopy) {
                    int tmpW = table.height;
                    int tmpH = table.sortOrder;
                    PosBitmapLoader posBack = new PosBitmapLoader();
                    posBack.docGuid = docGuid;
                    posBack.size = tmpW;
                    posBack.footer = tmpH;
                    posBack.config = config;
                    manager.printWithSettings(activity, posBack, table, false, 1, false);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc365", e);
        }
    }

    /**
     * Returns null under billing mode 5. Otherwise it returns a PosBillPrinter with printType 0
     * and the given language, document, size, footer and config.
     */
    public static PosBillPrinter createPrintOptions(int size, boolean isLatin, boolean config, int footer, String guid) {
        if (AccountUtils.billingMode == 5)
            return null;

        PosBillPrinter printBill = new PosBillPrinter();
        printBill.printType = 0;
        printBill.latinMode = isLatin;
        printBill.docGuid = guid;
        printBill.size = size;
        printBill.footer = footer;
        printBill.config = config;

        return printBill;
    }

}
