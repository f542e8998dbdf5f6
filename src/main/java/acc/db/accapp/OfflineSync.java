/*
 * Keeps a local offline database in AppContext.syncDb and moves its contents into the main
 * database in AppContext.mainDb. initOfflineSync opens the local file and initOfflineSchema builds
 * or upgrades it. Key/value markers in the Offline table record the schema version, the master
 * connection key and the last synced customer number. syncOfflineDocuments counts pending rows,
 * exports them through a TableSyncer inside transactions on both databases, assigns TaxIDs,
 * finishes and deletes them locally. Other helpers merge customers and inventory, pull reports and
 * images, build document numbers, and report or repair dangling references.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbImage;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLClient;
import arb.mhm.arbsqlserver.ArbSQLConst;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Holds static helpers plus one instance method for the confirmation dialog; the database helpers
 * reach both databases through AppContext fields, so AppContext.syncDb and, for most methods,
 * AppContext.mainDb are expected to be open before calling.
 */
public final class OfflineSync {

    // True when the offline database was last synced against the current master connection.
    public static boolean isSameMaster(OfflineSync offlineSync) {
        try {
            // Without a main connection there is nothing to compare against, so the check reports
            // a different master.
            if (AppContext.mainDb == null) {
                return false;
            }
            // The current key is rebuilt from the live connection and compared with the
            // masterNameUser marker written by writeSyncMarkers; when no marker exists the default
            // empty text is compared instead.
            String connectionKey = getConnectionKey();
            String oldKey = getOfflineValue(AppContext.syncDb, "masterNameUser", "");
            ArbGlobal.addMes("masterNameUserNow: " + connectionKey);
            ArbGlobal.addMes("masterNameUserOld: " + oldKey);
            // Both keys are logged first so a mismatch can be traced in the message log; a
            // mismatch means the database name, the server or, when users are synced separately,
            // the user GUID differs.
            if (!connectionKey.equals(oldKey)) {
                return false;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB338", e);
        }
        return true;
    }

    // Returns the next number as text, or for MSSQL the SQL expression that computes it.
    public static String getNewNumberSql(OfflineSync offlineSync, String table, String field, ArbDbCursor cursor) throws Exception {
        // On anything but MSSQL the number is computed here through AppContext helpers and
        // returned as plain digits; for MSSQL an expression is returned so the server computes the
        // number itself. Example: Bonds whose highest Number for the cursor's pattern is 41 gives
        // "42".
        if (AppContext.mainDb.typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
            int number;
            if (table.equals("Pos") && (field.equals("Number") || field.equals("NumberDay"))) {
                String guid = cursor.getGuid("PosPatternsGUID");
                // Without numbering per branch the all-zero GUID is passed as the branch.
                String branchGuid = SettingsStore.isSearchOpen
                        ? AppContext.syncDb.getValueGuid("PosPatterns", "BranchGUID", TextBuilder.concat3("GUID = '", guid, "'"))
                        : "00000000-0000-0000-0000-000000000000";
                // getNextNumbers yields both the running number and the day number for the pattern
                // and the row's Date; only the value matching the requested field is kept.
                PosBillInfo numbering = AccountUtils.getNextNumbers(guid, cursor.getDate("Date"), true, true, -1, branchGuid, false);
                if (field.equals("Number")) {
                    number = numbering.number;
                } else {
                    number = numbering.numberDay;
                }
            } else if (table.equals("PosBonds") && field.equals("Number")) {
                // Pattern-based tables number per pattern: the highest Number among rows with the
                // same pattern GUID plus one, so each pattern keeps its own sequence; EntryBonds
                // has no filter and numbers across the whole table.
                number = AppContext.getMaxNumber("PosBonds", "BondsPatternsGUID = '" + cursor.getGuid("BondsPatternsGUID") + "'") + 1;
            } else if (table.equals("EntryBonds") && field.equals("Number")) {
                number = AppContext.getMaxNumber("EntryBonds", "") + 1;
            } else if (table.equals("Bills") && field.equals("Number")) {
                // Bills use getNextBillNumber with the bill pattern instead of the max-plus-one
                // rule.
                number = AppContext.getNextBillNumber(cursor.getGuid("BillsPatternsGUID"));
            } else if (table.equals("Bonds") && field.equals("Number")) {
                number = AppContext.getMaxNumber("Bonds", "BondsPatternsGUID = '" + cursor.getGuid("BondsPatternsGUID") + "'") + 1;
            } else if (table.equals("TransferOperation") && field.equals("Number")) {
                number = AppContext.getMaxNumber("TransferOperation", "TransferPatternsGUID = '" + cursor.getGuid("TransferPatternsGUID") + "'") + 1;
            } else if (table.equals("AssembleOperation") && field.equals("Number")) {
                number = AppContext.getMaxNumber("AssembleOperation", "AssemblePatternsGUID = '" + cursor.getGuid("AssemblePatternsGUID") + "'") + 1;
            } else {
                // An unsupported table/field pair returns empty text here and on the MSSQL path
                // alike.
                return "";
            }
            return Integer.toString(number);
        }
        String str;
        // The two Pos cases build only the opening of the function call and fall through to the
        // shared tail. For Number the arguments are: quoted pattern GUID, isSyncReady, isLogOn,
        // -1, the all-zero GUID, then isSearchOpen from the tail.
        if (table.equals("Pos") && field.equals("Number")) {
            str = TextBuilder.appendAndBuild(TextBuilder.newBuilder2(" (dbo.funGetNewNumberPos(" + SqlLiterals.quoteGuid(cursor.getGuid("PosPatternsGUID")), ", "), SettingsStore.isSyncReady);
            str = TextBuilder.appendAndBuild(TextBuilder.newBuilder2(str, ", "), SettingsStore.isLogOn);
            str = TextBuilder.appendInt(-1, TextBuilder.newBuilder2(str, ", "));
            str = TextBuilder.appendEncoded("00000000-0000-0000-0000-000000000000", TextBuilder.newBuilder2(str, ", "));
        } else if (table.equals("Pos") && field.equals("NumberDay")) {
            // NumberDay passes the pattern GUID, the closing time as a Unicode literal, the row's
            // DateTime as a quoted string, isBarcodeOn, isLogOn, -1 and the all-zero GUID before
            // the tail adds isSearchOpen.
            str = TextBuilder.newBuilder2(" (dbo.funGetNewNumberDay(" + SqlLiterals.quoteGuid(cursor.getGuid("PosPatternsGUID")), ", ").append(SqlLiterals.quoteUnicode(SettingsStore.closingTime)).toString();
            str = TextBuilder.newBuilder2(str, ", ").append(SqlLiterals.quoteString(cursor.getDateTime("DateTime"))).toString();
            str = TextBuilder.appendAndBuild(TextBuilder.newBuilder2(str, ", "), SettingsStore.isBarcodeOn);
            str = TextBuilder.appendAndBuild(TextBuilder.newBuilder2(str, ", "), SettingsStore.isLogOn);
            str = TextBuilder.appendInt(-1, TextBuilder.newBuilder2(str, ", "));
            str = TextBuilder.appendEncoded("00000000-0000-0000-0000-000000000000", TextBuilder.newBuilder2(str, ", "));
        } else if (table.equals("PosBonds") && field.equals("Number")) {
            // Each remaining case returns a finished, space-padded expression that can be
            // concatenated into surrounding SQL without extra spacing.
            return " (dbo.funGetNewNumberPosBond('" + cursor.getGuid("BondsPatternsGUID") + "')) ";
        } else if (table.equals("EntryBonds") && field.equals("Number")) {
            return " dbo.funGetNewNumberEntry(0) ";
        } else if (table.equals("Bills") && field.equals("Number")) {
            // The bill function takes the quoted pattern GUID and three settings converted to SQL
            // bit literals by toSqlBit.
            return " (dbo.funGetNewNumberBill(" + SqlLiterals.quoteGuid(cursor.getGuid("BillsPatternsGUID"))
                    + "," + SqlLiterals.toSqlBit(SettingsStore.isDisplayReady)
                    + "," + SqlLiterals.toSqlBit(SettingsStore.isTrialExpired)
                    + "," + SqlLiterals.toSqlBit(SettingsStore.isSearchOpen) + ")) ";
        } else if (table.equals("Bonds") && field.equals("Number")) {
            return " (dbo.funGetNewNumberBond('" + cursor.getGuid("BondsPatternsGUID") + "')) ";
        } else if (table.equals("TransferOperation") && field.equals("Number")) {
            return " (dbo.funGetNewNumberTransfer('" + cursor.getGuid("TransferPatternsGUID") + "')) ";
        } else if (table.equals("AssembleOperation") && field.equals("Number")) {
            return " (dbo.funGetNewNumberAssemble('" + cursor.getGuid("AssemblePatternsGUID") + "')) ";
        } else {
            return "";
        }
        // The shared tail adds the branch argument (isSearchOpen) and closes both the function call and the
        // parenthesis for the two Pos cases; the other branches have already returned.
        return TextBuilder.concat2(TextBuilder.appendAndBuild(TextBuilder.newBuilder2(str, ", "), SettingsStore.isSearchOpen), ")) ");
    }

    public static void syncOfflineCustomers(OfflineSync offlineSync) {
        try {
            // valueMax is the highest local card number. The saved marker defaults to that same
            // value, so a database with no marker copies nothing. Example: local max 57 and saved
            // 50 copy the customers numbered above 50.
            int valueMax = AppContext.syncDb.getValueMax( "Customers", "Number", "" );
            int savedMax = ArbConvert.StrToInt( getOfflineValue( AppContext.syncDb, "maxCardCustomerSync", Integer.toString( valueMax ) ) );
            ArbGlobal.addMes( "syncOfflineCust: " + Integer.toString( valueMax ) + "_" + Integer.toString( savedMax ) );
            // The marker is not advanced here; it moves only when writeSyncMarkers runs with
            // saveMaxCustomer set, as saveSyncInfo does. Until then the same customers are offered
            // again, and syncCustomers skips those whose GUID already exists in the main database.
            if (valueMax > savedMax) {
                syncCustomers( savedMax );
            }
        } catch (Exception e) {
            ArbGlobal.addError( "DB435", e );
        }
    }

    // Moves the documents stored in the offline database into the main database.
    public static void syncOfflineDocuments(OfflineSync offlineSync, TableSyncer tableSyncer) {
        RowCounts localCounts;
        try {
            // Nothing is backed up or locked when every pending count is zero; a failed count
            // aborts the whole sync.
            localCounts = countLocalRecords();
            if (!localCounts.hasAny()) {
                return;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB436", e);
            return;
        }

        try {
            // The automatic backup of the offline file runs before any row leaves it, and a backup
            // failure is logged without stopping the sync.
            if (SettingsStore.isShowReports) {
                AppContext.mainActivity.backupAutoTime(AppContext.syncDb);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB435", e);
        }

        // The flag is forced on for the whole run and restored in finally, whatever the outcome.
        // Both transactions open before any export, so a failure anywhere rolls back the main
        // inserts and the local deletes together.
        boolean wasTransaction = AppContext.syncDb.IsTransaction;
        AppContext.syncDb.IsTransaction = true;
        AppContext.syncDb.transactionBegin();
        AppContext.mainDb.transactionBegin();
        try {
            // Each table is exported only when countLocalRecords found rows; a skipped table
            // leaves its result null, and every later use checks for null first. Pos, EntryBonds
            // and Bills go through helpers that also export their item tables.
            ValueHolder2[] exportedPos = localCounts.countA > 0 ? syncPos(tableSyncer) : null;
            ValueHolder2[] exportedPosBonds = localCounts.countB > 0 ? tableSyncer.exportTable("PosBonds", "", "TaxID", false, true) : null;
            ValueHolder2[] exportedEntryBonds = localCounts.countE > 0 ? syncEntryBonds(tableSyncer) : null;
            ValueHolder2[] exportedBills = localCounts.countF > 0 ? syncBills(tableSyncer) : null;
            ValueHolder2[] exportedBonds = localCounts.countG > 0 ? tableSyncer.exportTable("Bonds", "", "", false, true) : null;
            ValueHolder2[] exportedAssembles = localCounts.countH > 0 ? tableSyncer.exportTable("AssembleOperation", "", "", false, true) : null;
            ValueHolder2[] exportedTransfers = localCounts.countI > 0 ? tableSyncer.exportTable("TransferOperation", "", "", false, true) : null;
            // LocationUser and InventoryStore produce no GUID lists: LocationUser is cleared
            // locally right after its export, and syncInventoryStore merges and deletes its own
            // rows.
            if (localCounts.countD > 0) {
                tableSyncer.exportTable("LocationUser", "", "", false, true);
                AppContext.syncDb.execSQL("delete from LocationUser");
            }
            if (localCounts.countC > 0) {
                syncInventoryStore();
            }
            // The number of TaxID groups is the highest position among the exported Pos rows;
            // without exported Pos rows the grouping loop does not run.
            int i = 0;
            if (exportedPos != null) {
                int maxPosition = 0;
                for (int j = 0; j < exportedPos.length; j++) {
                    int position = exportedPos[j].position;
                    if (position > maxPosition) {
                        maxPosition = position;
                    }
                }
                i = maxPosition;
            }
            // Each group of documents gets the next TaxID in the main database.
            int lastTaxID = AppContext.mainDb.getValueMax("Pos", "TaxID", "");
            for (int group = 1; group <= i; group++) {
                int nextTaxID = lastTaxID + 1;
                String posGuids = "";
                if (exportedPos != null) {
                    String guidList = "";
                    // Collects the quoted GUIDs of this group's Pos rows, comma separated, for the
                    // IN list of the update.
                    for (int j = 0; j < exportedPos.length; j++) {
                        if (exportedPos[j].position == group) {
                            if (!guidList.equals("")) {
                                guidList = guidList + ",";
                            }
                            guidList = guidList + SqlLiterals.quoteGuid((String) exportedPos[j].value);
                        }
                    }
                    posGuids = guidList;
                }
                if (!posGuids.equals("")) {
                    // PosBonds rows in a group get the same TaxID as the Pos rows in that group. A
                    // group that has only PosBonds rows still takes its own TaxID.
                    AppContext.mainDb.execSQL("update Pos set TaxID = " + Integer.toString(nextTaxID) + " where GUID in (" + posGuids + ")");
                }
                String posBondGuids = "";
                if (exportedPosBonds != null) {
                    String guidList = "";
                    for (int j = 0; j < exportedPosBonds.length; j++) {
                        if (exportedPosBonds[j].position == group) {
                            if (!guidList.equals("")) {
                                guidList = guidList + ",";
                            }
                            guidList = guidList + SqlLiterals.quoteGuid((String) exportedPosBonds[j].value);
                        }
                    }
                    posBondGuids = guidList;
                }
                if (!posBondGuids.equals("")) {
                    AppContext.mainDb.execSQL("update PosBonds set TaxID = " + Integer.toString(nextTaxID) + " where GUID in (" + posBondGuids + ")");
                }
                // a group with no rows takes no number
                if (!posGuids.equals("") || !posBondGuids.equals("")) {
                    lastTaxID = nextTaxID;
                }
            }
            // Only on MSSQL is each exported Pos and bill finished through endSavePos or
            // endSaveBill; this runs after its TaxID has been set.
            if (AppContext.mainDb.typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                if (exportedPos != null) {
                    for (int j = 0; j < exportedPos.length; j++) {
                        AccountUtils.endSavePos(AppContext.mainActivity, (String) exportedPos[j].value, false, false, false, -1, -1);
                    }
                }
                if (exportedBills != null) {
                    for (int j = 0; j < exportedBills.length; j++) {
                        AccountUtils.endSaveBill(AppContext.mainActivity, (String) exportedBills[j].value, false, false, -1, -1, -1);
                    }
                }
            }
            // exportedGuids is used only to test whether anything was exported at all; it gates the local
            // deletes and the entry generation.
            String exportedGuids = "";
            if (exportedPos != null) {
                for (int j = 0; j < exportedPos.length; j++) {
                    if (!exportedGuids.equals("")) {
                        exportedGuids = exportedGuids + ",";
                    }
                    exportedGuids = exportedGuids + SqlLiterals.quoteGuid((String) exportedPos[j].value);
                }
            }
            if (exportedPosBonds != null) {
                for (int j = 0; j < exportedPosBonds.length; j++) {
                    if (!exportedGuids.equals("")) {
                        exportedGuids = exportedGuids + ",";
                    }
                    exportedGuids = exportedGuids + SqlLiterals.quoteGuid((String) exportedPosBonds[j].value);
                }
            }
            if (exportedBills != null) {
                for (int j = 0; j < exportedBills.length; j++) {
                    if (!exportedGuids.equals("")) {
                        exportedGuids = exportedGuids + ",";
                    }
                    exportedGuids = exportedGuids + SqlLiterals.quoteGuid((String) exportedBills[j].value);
                }
            }
            if (exportedBonds != null) {
                for (int j = 0; j < exportedBonds.length; j++) {
                    if (!exportedGuids.equals("")) {
                        exportedGuids = exportedGuids + ",";
                    }
                    exportedGuids = exportedGuids + SqlLiterals.quoteGuid((String) exportedBonds[j].value);
                }
            }
            if (exportedEntryBonds != null) {
                for (int j = 0; j < exportedEntryBonds.length; j++) {
                    if (!exportedGuids.equals("")) {
                        exportedGuids = exportedGuids + ",";
                    }
                    exportedGuids = exportedGuids + SqlLiterals.quoteGuid((String) exportedEntryBonds[j].value);
                }
            }
            if (exportedTransfers != null) {
                for (int j = 0; j < exportedTransfers.length; j++) {
                    if (!exportedGuids.equals("")) {
                        exportedGuids = exportedGuids + ",";
                    }
                    exportedGuids = exportedGuids + SqlLiterals.quoteGuid((String) exportedTransfers[j].value);
                }
            }
            if (exportedAssembles != null) {
                for (int j = 0; j < exportedAssembles.length; j++) {
                    if (!exportedGuids.equals("")) {
                        exportedGuids = exportedGuids + ",";
                    }
                    exportedGuids = exportedGuids + SqlLiterals.quoteGuid((String) exportedAssembles[j].value);
                }
            }
            // deleteRows receives each exported array, including null ones for skipped tables.
            // Entries are generated for bills after the local copies are removed, still inside
            // both transactions.
            if (!exportedGuids.equals("")) {
                tableSyncer.deleteRows("Pos", exportedPos);
                tableSyncer.deleteRows("PosBonds", exportedPosBonds);
                tableSyncer.deleteRows("EntryBonds", exportedEntryBonds);
                tableSyncer.deleteRows("Bonds", exportedBonds);
                tableSyncer.deleteRows("TransferOperation", exportedTransfers);
                tableSyncer.deleteRows("AssembleOperation", exportedAssembles);
                tableSyncer.deleteRows("Bills", exportedBills);
                if (exportedBills != null) {
                    generateEntryBills(exportedBills);
                }
            }
            // The main database commits first, then the offline one.
            AppContext.mainDb.transactionSuccess();
            AppContext.syncDb.transactionSuccess();
        } catch (Exception e) {
            ArbGlobal.addError("DB436", e);
            // On any failure both sides roll back and the error text is shown between two
            // R.string.Del messages. checkMissingReferences then reports offline rows whose
            // materials or customers are missing.
            AppContext.mainDb.transactionRollback();
            AppContext.syncDb.transactionRollback();
            AppContext.showMessage(R.string.Del);
            AppContext.showMessage(e.getMessage());
            AppContext.showMessage(R.string.Del);
            checkMissingReferences();
        } finally {
            AppContext.syncDb.IsTransaction = wasTransaction;
        }
    }

    /**
     * Stamps the database with version, master key and the current highest customer number, so
     * syncOfflineCustomers later treats customers up to that number as already synced.
     */
    public static void saveSyncInfo(BaseActivity2 activity, ArbDbSQL arbDbSQL) {
        writeSyncMarkers( activity, arbDbSQL, true );
    }

    public static void loadReportFiles(OfflineSync offlineSync, String prefix) {
        try {
            // Rows of the Files table in AppContext.getDb() whose Name starts with the prefix and
            // ends in .rpg are written out by AccountUtils.saveReport under their stored name.
            String sql = ("select Name, Data from Files") + " where Name like '" + prefix + "%' and Name like '%.rpg'";

            ArbDbCursor cursor = null;

            try {
                cursor = AppContext.getDb().rawQuery( sql );

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String name = cursor.getStr( "Name" );

                    byte[] blob = cursor.getBlob( "Data" );

                    // Rows whose Data blob is null are passed over without stopping the loop.
                    if (blob != null) {
                        AccountUtils.saveReport( blob, name );
                    }

                    cursor.moveToNext();
                }
            } catch (Exception e) {
                    // A query or save failure ends the loop and is logged as DB226; the cursor is
                    // still closed in finally.
                    ArbGlobal.addError( "DB226", e );
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        } catch (Exception e) {
            ArbGlobal.addError( "DB203", e );
        }
    }

    // Reports documents in the offline database that refer to missing materials or customers.
    public static void checkMissingReferences() {
        try {
            // Pauses the calling thread through ArbGlobal.sleepThread(5000L) before the three
            // checks run.
            ArbGlobal.sleepThread( 5000L );
            String message = "";
            ArbDbCursor cursor = null;
            try {
                // First check: POS lines whose MaterialGUID has no Materials row. Each hit adds
                // the pattern name, the document number and the missing GUID to the message and to
                // the log.
                cursor = AppContext.syncDb.rawQuery( " select PosPatterns.Name, Pos.Number, PosItems.MaterialGUID from Pos "
                        + " inner join PosItems on Pos.GUID = PosItems.ParentGUID "
                        + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
                        + " where PosItems.MaterialGUID not in (select GUID from Materials) " );
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    message = (message + "\n" + AppContext.getLang( R.string.POS )) + "\n" + AppContext.getLang( R.string.Materials );
                    message = (message + "\n" + cursor.getStr( "Name" ) + ":" + cursor.getStr( "Number" )) + "\nMaterialGUID: " + cursor.getGuid( "MaterialGUID" );
                    ArbGlobal.addMes( cursor.getStr( "Name" ) + ": " + cursor.getStr( "Number" ) );
                    ArbGlobal.addMes( "MaterialGUID: " + cursor.getGuid( "MaterialGUID" ) );
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            cursor = null;
            try {
                // Second check: bill lines whose material is unknown, reported in the same format.
                cursor = AppContext.syncDb.rawQuery( " select BillsPatterns.Name, Bills.Number, BillItems.MaterialGUID from Bills "
                        + " inner join BillItems on Bills.GUID = BillItems.ParentGUID "
                        + " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
                        + " where BillItems.MaterialGUID not in (select GUID from Materials) " );
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    message = (message + "\n" + AppContext.getLang( R.string.POS )) + "\n" + AppContext.getLang( R.string.Materials );
                    message = (message + "\n" + cursor.getStr( "Name" ) + ": " + cursor.getStr( "Number" )) + "\nMaterialGUID: " + cursor.getGuid( "MaterialGUID" );
                    ArbGlobal.addMes( cursor.getStr( "Name" ) + ": " + cursor.getStr( "Number" ) );
                    ArbGlobal.addMes( "MaterialGUID: " + cursor.getGuid( "MaterialGUID" ) );
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            cursor = null;
            try {
                // Third check: POS documents whose CustomerGUID has no Customers row, reported
                // with the bill number. fixCustomerReferences reassigns rows that match this same
                // condition.
                cursor = AppContext.syncDb.rawQuery( " select Number, CustomerGUID from Pos "
                        + " where CustomerGUID not in (select GUID from Customers) " );
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    message = (message + "\n" + AppContext.getLang( R.string.POS )) + "\n" + AppContext.getLang( R.string.customer );
                    message = message + "\n" + AppContext.getLang( R.string.bill_number ) + ":" + cursor.getStr( "Number" );
                    message = message + "\nCustomerGUID: " + cursor.getGuid( "CustomerGUID" );
                    ArbGlobal.addMes( "BillNumber: " + cursor.getStr( "Number" ) );
                    ArbGlobal.addMes( "CustomerGUID: " + cursor.getGuid( "CustomerGUID" ) );
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Nothing is shown when every check came back empty; otherwise the message is shown
            // twice, one second apart, each time after clearing statusText.
            if (!message.equals( "" )) {
                AppContext.statusText = "";
                AppContext.showMessage(message);
                ArbGlobal.sleepThread(1000L);
                AppContext.statusText = "";
                AppContext.showMessage(message);
            }
        } catch (Exception e) {
                ArbGlobal.addError( "DB437", e );
        }
    }

    /**
     * initOfflineSync calls this right after opening the file; script failures are thrown to that
     * caller.
     */
    public static void initOfflineSchema(BaseActivity2 activity, ArbDbSQL arbDbSQL) throws Exception {
        // The transaction flag is taken from AppContext.checkTransaction before any script runs.
        arbDbSQL.IsTransaction = AppContext.checkTransaction(arbDbSQL);
        // getVersionInfo for "Offline" returns the marker text first and the version code second;
        // both are logged before deciding.
        String[] versionInfo = SettingsStore.getVersionInfo(arbDbSQL, "Offline");
        ArbGlobal.addMes("VersionSync: " + versionInfo[0]);
        ArbGlobal.addMes("VersionCodeSync: " + versionInfo[1]);
        String versionMarker = versionInfo[0];
        int versionCode = ArbConvert.StrToInt(versionInfo[1]);
        // writeSyncMarkers stores "data" as the Version marker, so any other value means the
        // schema was never built. In that case the full SyncMssql script runs, converted from
        // MSSQL to SQLite, and the markers are written without the customer maximum.
        if (!versionMarker.equals("data")) {
            ArbGlobal.addMes("---------------------create Table: " + arbDbSQL.getDatabaseName());
            arbDbSQL.executeFile(R.raw.SyncMssql, ArbSQLClass.ConvertFile.MssqlToSqlite);
            writeSyncMarkers(activity, arbDbSQL, false);
            return;
        }
        // A stored code at or above the app's version code means the schema is current and nothing
        // runs.
        if (versionCode >= ArbGlobal.getVersionCode(activity)) {
            return;
        }
        ArbGlobal.addMes("---------------setUpdateFileSync");
        // UpdateSync2 runs only when the stored code is below 2400000, and UpdateSync4 always
        // runs; both receive the stored code. Example: stored 2300000 with a newer app runs both
        // scripts, while stored 2450000 runs only UpdateSync4.
        if (versionCode < 2400000) {
            arbDbSQL.updateFile(R.raw.UpdateSync2, versionCode, ArbSQLClass.ConvertFile.MssqlToSqlite, true);
        }
        arbDbSQL.updateFile(R.raw.UpdateSync4, versionCode, ArbSQLClass.ConvertFile.MssqlToSqlite, true);
        // Rewriting VersionCode here makes the next start return at the version check, before
        // uploadFileInfo is triggered on the main activity.
        writeSyncMarkers(activity, arbDbSQL, false);
        AppContext.mainActivity.uploadFileInfo();
    }

    /**
     * Returns true only when every DROP in the loop succeeded.
     */
    public static boolean dropOfflineTables() {
        try {
            // Refuses to drop while countLocalRecords reports any pending row, so tables holding
            // unsynced rows are not dropped here.
            if (AppContext.syncDb != null && countLocalRecords().hasAny()) {
                return false;
            }
            // Drops the tables named in CodeGenerator.tableNames for indexes 0 to 85 in order. The
            // first exception ends the loop, leaving later tables in place, and the method returns
            // false.
            for (int i = 0; i < 86; i++) {
                AppContext.syncDb.execSQL("DROP TABLE " + CodeGenerator.tableNames[i]);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final void showConfirmDialog(BaseActivity2 activity) {
        // The dialog cannot be dismissed with the back key; the answer goes to ButtonClickHandler
        // for Yes and DialogClickListener4 for No.
        AlertDialog.Builder builder = new AlertDialog.Builder( activity );
        builder.setMessage( activity.getLang( R.string.DisUseOffline ) );
        builder.setCancelable( false );
        builder.setPositiveButton( activity.getLang( R.string.Yes ), new ButtonClickHandler( this, activity, 1 ) );
        builder.setNegativeButton( activity.getLang( R.string.No ), new DialogClickListener4( 19 ) );
        builder.create().show();
    }

    // Runs proGenerateEntryBill for the given bills, in batches of about a hundred.
    public static void generateEntryBills(ValueHolder2[] bills) throws Exception {
        // batch accumulates one exec statement per bill, each ended by ArbSQLConst.NewLineSQL.
        String batch = "";
        int count = 0;
        for (int i = 0; i < bills.length; i++) {
            StringBuilder builder = TextBuilder.newBuilder2(batch, " exec proGenerateEntryBill ");
            // Arguments per call: the bill GUID, the saving device number, entryProcOption, five
            // localized texts (bill, gift, cash payment, bank payment, cost), a literal 0, then
            // entryProcSetting, entryProcMode and entryProcValue.
            String sql = TextBuilder.appendEncoded((String) bills[i].value, builder);
            sql = TextBuilder.newBuilder2(sql, ", ").append(Integer.toString(AppContext.getDeviceSave())).toString();
            sql = TextBuilder.appendAndBuild(TextBuilder.newBuilder2(sql, ", "), SettingsStore.entryProcOption);
            sql = TextBuilder.newBuilder2(sql, ", ").append(SqlLiterals.quoteUnicode(AppContext.getLang(R.string.entry_text_bill))).toString();
            sql = TextBuilder.newBuilder2(sql, ", ").append(SqlLiterals.quoteUnicode(AppContext.getLang(R.string.entry_text_gift))).toString();
            sql = TextBuilder.newBuilder2(sql, ", ").append(SqlLiterals.quoteUnicode(AppContext.getLang(R.string.cash_payment))).toString();
            sql = TextBuilder.newBuilder2(sql, ", ").append(SqlLiterals.quoteUnicode(AppContext.getLang(R.string.bank_payment))).toString();
            sql = TextBuilder.newBuilder2(sql, ", ").append(SqlLiterals.quoteUnicode(AppContext.getLang(R.string.entry_text_cost))).toString();
            sql = TextBuilder.concat2(sql, ", 0");
            sql = TextBuilder.appendAndBuild(TextBuilder.newBuilder2(sql, ", "), SettingsStore.entryProcSetting);
            sql = TextBuilder.appendAndBuild(TextBuilder.newBuilder2(sql, ", "), SettingsStore.entryProcMode);
            sql = TextBuilder.appendAndBuild(TextBuilder.newBuilder2(sql, ", "), SettingsStore.entryProcValue);
            batch = TextBuilder.newBuilder1(sql).append(ArbSQLConst.NewLineSQL).toString();
            // count is incremented before the test, so a batch runs once it holds 101 calls and
            // then restarts empty. Example: 250 bills run as batches of 101, 101 and 48, the last
            // one after the loop.
            if (++count > 100) {
                AppContext.mainDb.execSQL(batch);
                batch = "";
                count = 0;
            }
        }
        // An empty array leaves count at 0, so nothing is executed.
        if (count > 0) {
            AppContext.mainDb.execSQL(batch);
        }
    }

    public static RowCounts countLocalRecords() throws Exception {
        RowCounts rowCounts = new RowCounts();
        rowCounts.countA = 0;
        rowCounts.countB = 0;
        rowCounts.countC = 0;
        rowCounts.countD = 0;
        rowCounts.countE = 0;
        rowCounts.countF = 0;
        rowCounts.countG = 0;
        rowCounts.countH = 0;
        rowCounts.countI = 0;
        // A counts Pos, B PosBonds and C InventoryStore. D counts only the LocationUser rows whose
        // BillGUID differs from the all-zero GUID.
        rowCounts.countA = AppContext.syncDb.getCount("Pos");
        rowCounts.countB = AppContext.syncDb.getCount("PosBonds");
        rowCounts.countC = AppContext.syncDb.getCount("InventoryStore");
        rowCounts.countD = AppContext.syncDb.getCount("LocationUser", "BillGUID <> '00000000-0000-0000-0000-000000000000'");
        // E to I (EntryBonds, Bills, Bonds, AssembleOperation, TransferOperation) are counted only
        // for billingMode 1, 11 or 12. In any other mode they stay 0, so syncOfflineDocuments
        // skips those tables and dropOfflineTables ignores their rows.
        switch (AccountUtils.billingMode) {
            case 1:
            case 11:
            case 12:
                rowCounts.countE = AppContext.syncDb.getCount("EntryBonds");
                rowCounts.countF = AppContext.syncDb.getCount("Bills");
                rowCounts.countG = AppContext.syncDb.getCount("Bonds");
                rowCounts.countH = AppContext.syncDb.getCount("AssembleOperation", "");
                rowCounts.countI = AppContext.syncDb.getCount("TransferOperation", "");
                break;
        }
        return rowCounts;
    }

    public static String getConnectionKey() {
        try {
            String userSuffix = "";
            // The key is database_server, with _userGuid appended unless
            // SettingsStore.isSyncAllUsers is set. Example: database Sales, server srv1 and user
            // g1 give Sales_srv1_g1.
            if (!SettingsStore.isSyncAllUsers) {
                userSuffix = "_" + AppContext.userGuid;
            }
            return AppContext.mainDb.connection.database + "_" + AppContext.mainDb.connection.server + userSuffix;
        } catch (Exception e) {
            // Any failure is logged and yields empty text.
            ArbGlobal.addError( "DB401", e );
            return "";
        }
    }

    public static String getOfflineValue(ArbDbSQL db, String keyName, String defaultValue) {
        try {
            ArbDbCursor cursor = null;
            String value = defaultValue;

            try {
                // Offline holds key/value rows, and only the row with the all-zero UserGUID and
                // empty SystemID is read, the same scope setOfflineValue writes.
                cursor = db.rawQuery(" select Name from Offline  where KeyName = '" + keyName + "'" + " and UserGUID = '00000000-0000-0000-0000-000000000000' and SystemID = ''");

                cursor.moveToFirst();
                // The first matching row's Name is returned; no row, or any error, gives the
                // default.
                if (!cursor.isAfterLast()) {
                    value = cursor.getStr("Name");
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return value;
        } catch (Exception e) {
            ArbGlobal.addError("DB501", e);
        }
        return defaultValue;
    }

    // Opens the offline database and creates or upgrades its tables.
    public static boolean initOfflineSync(BaseActivity2 activity) {
        try {
            // Billing mode 2 switches off ArbSQLClient.isBigSync before the database is opened.
            if (AccountUtils.billingMode == 2) {
                ArbSQLClient.isBigSync = false;
            }
            String databaseName = "sync_offline";
            // With more than one visible connection, the file name gets the current connection's
            // database name, so each such connection has its own offline file; otherwise all use
            // sync_offline.
            if (AppContext.connectionsDb.getCount("db", "IsView = 1") > 1) {
                databaseName = "sync_offline_" + AppContext.connection.database;
            }
            ArbGlobal.addMes("*************" + databaseName);
            // isOffline and syncCounter are set before open() is tried; a failed open shows a
            // message and returns false.
            AppContext.syncDb = new ArbDbSQL(activity, databaseName, false);
            AppContext.isOffline = true;
            AppContext.syncCounter = 0;
            if (AppContext.syncDb.open()) {
                // An exception while creating or upgrading the schema is logged as DB199 and the
                // method returns false.
                initOfflineSchema(activity, AppContext.syncDb);
                return true;
            }
            AppContext.showMessage(R.string.meg_error_creating_offline_database);
            return false;
        } catch (Exception e) {
            ArbGlobal.addError("DB199", e);
            return false;
        }
    }

    public static void fixCustomerReferences() throws Exception {
        // The customer with the lowest Number takes over every dangling reference; with no
        // customers at all the all-zero default is used.
        String firstCustomerGuid = AppContext.syncDb.getValueSQL( "select GUID from Customers order by Number LIMIT 1", "GUID", "00000000-0000-0000-0000-000000000000" );
        // Pos uses CustomerGUID while Bills uses CustGUID. Every affected row also has its Notes
        // replaced by the localized "Repair" text, so earlier notes on those rows are lost.
        AppContext.syncDb.execSQL( TextBuilder.newBuilder3( "update Pos set CustomerGUID = '", firstCustomerGuid, "', Notes = '" ).append( AppContext.getLang( "Repair" ) ).append( "' where CustomerGUID not in (select GUID from Customers) " ).toString() );
        AppContext.syncDb.execSQL( ("update Bills set CustGUID = '" + firstCustomerGuid + "', Notes = '" + AppContext.getLang( "Repair" ) + "'") + " where CustGUID not in (select GUID from Customers) " );
    }

    public static void setOfflineValue(ArbDbSQL arbDbSQL, String keyName, String value) {
        try {
            // Delete-then-insert keeps a single row per key in the shared scope, and each write
            // gets a fresh GUID. Values are bound as parameters, so the stored text needs no
            // quoting.
            arbDbSQL.execSQL( (" delete from Offline  where KeyName = '" + keyName + "'") + " and UserGUID = '00000000-0000-0000-0000-000000000000' and SystemID = '' " );
            ArbDbStatement stmt = arbDbSQL.compileStatement( " insert into Offline  (GUID, KeyName, Name, UserGUID, SystemID) values  (?, ?, ?, ?, ?)" );
            stmt.bindGuid( 1, ArbSQLGlobal.newGuid() );
            stmt.bindStr( 2, keyName );
            stmt.bindStr( 3, value );
            stmt.bindGuid( 4, "00000000-0000-0000-0000-000000000000" );
            stmt.bindStr( 5, "" );
            stmt.executeInsert();
        } catch (Exception e) {
            ArbGlobal.addError( "DB156", e );
        }
    }

    public static void writeSyncMarkers(BaseActivity2 activity, ArbDbSQL arbDbSQL, boolean saveMaxCustomer) {
        // Version "data" is the marker initOfflineSchema checks. VersionCode set to the running
        // app's code stops later upgrades until the app's code rises.
        setOfflineValue( arbDbSQL, "Version", "data" );
        setOfflineValue( arbDbSQL, "VersionCode", Integer.toString( ArbGlobal.getVersionCode( activity ) ) );
        // masterNameUser is written only when a main connection exists; isSameMaster compares
        // against it.
        if (AppContext.mainDb != null) {
            setOfflineValue( arbDbSQL, "masterNameUser", getConnectionKey() );
        }
        // Within this class only saveSyncInfo passes true; both initOfflineSchema paths pass
        // false, so the customer marker moves only after a sync.
        if (saveMaxCustomer) {
            try {
                setOfflineValue( arbDbSQL, "maxCardCustomerSync", Integer.toString( arbDbSQL.getValueMax( "Customers", "Number", "" ) ) );
            } catch (Exception e) {
                ArbGlobal.addError( "DB199", e );
            }
        }
    }

    public static void loadImagesForGuid(String guid) {
        // Every GUID is looked up in Images; the Logo table is also tried when
        // SettingsStore.isMigrated is set.
        loadImage("Images", guid);
        if (SettingsStore.isMigrated) {
            loadImage( "Logo", guid );
        }
    }

    public static void loadImage(String table, String guid) {
        // The all-zero GUID is skipped before any query.
        if (guid.equals( "00000000-0000-0000-0000-000000000000" )) {
            return;
        }
        try {
            // For an MSSQL connection the given table's Data column is read as a bitmap, saved
            // through saveImageLocal, then freed.
            if (AppContext.connection.type == ArbSQLClass.TypeSQL.MSSQL) {
                String sql = (("select Data from ") + table) + " where GUID = '" + guid + "'";
                ArbDbCursor cursor = null;
                try {
                    cursor = AppContext.getDb().rawQuery( sql );
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        Bitmap bitmap = cursor.getBitmap( "Data" );
                        if (bitmap != null) {
                            AccountUtils.saveImageLocal( bitmap, guid );
                            ArbImage.freeBitmap( bitmap );
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError( "DB226", e );
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return;
            }
            // Otherwise getImage returns Base64 text for the GUID, which is decoded with default
            // flags. Null or empty text, or bytes that BitmapFactory cannot decode, save nothing;
            // the table name only chooses between the logo store and the image store.
            String image = AppContext.getDb().getImage(guid);
            if (image != null && !image.equals("")) {
                byte[] bytes = Base64.decode(image, 0);
                Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (decoded != null) {
                    if (table.equals("Logo")) {
                        AccountUtils.saveLogoLocal(decoded, guid);
                    } else {
                        AccountUtils.saveImageLocal(decoded, guid);
                    }
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB203", ex);
        }
    }

    // Loads the images of every visible row of a table and of its referenced GUID columns.
    public static boolean loadImagesForTable(String table, String guidColumn1, String guidColumn2, String guidColumn3, String guidColumn4) {
        try {
            // Example: ("Materials", "GroupGUID", "", "", "") builds select GUID , GroupGUID from
            // Materials Where (IsView=1) and loads images for both GUIDs of each row. Empty column
            // arguments are left out of both the select and the loop.
            String sql = "select GUID ";
            if (!guidColumn1.equals( "" )) {
                sql = sql + ", " + guidColumn1;
            }
            if (!guidColumn2.equals( "" )) {
                sql = sql + ", " + guidColumn2;
            }
            if (!guidColumn3.equals( "" )) {
                sql = sql + ", " + guidColumn3;
            }
            if (!guidColumn4.equals( "" )) {
                sql = sql + ", " + guidColumn4;
            }
            sql = sql + " from " + table;
            sql = sql + " Where (IsView=1) ";
            ArbDbCursor cursor = null;
            try {
                // Rows come from the offline database through getSyncDb, while loadImage fetches
                // the pictures through AppContext.getDb().
                cursor = AppContext.getSyncDb().rawQuery( sql );
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    loadImagesForGuid( cursor.getGuid( "GUID" ) );
                    if (!guidColumn1.equals( "" )) {
                        loadImagesForGuid( cursor.getGuid( guidColumn1 ) );
                    }
                    if (!guidColumn2.equals( "" )) {
                        loadImagesForGuid( cursor.getGuid( guidColumn2 ) );
                    }
                    if (!guidColumn3.equals( "" )) {
                        loadImagesForGuid( cursor.getGuid( guidColumn3 ) );
                    }
                    if (!guidColumn4.equals( "" )) {
                        loadImagesForGuid( cursor.getGuid( guidColumn4 ) );
                    }
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                // A query or cursor failure is logged as DB226 and returns false; images already
                // saved stay saved.
                ArbGlobal.addError( "DB226", e );
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError( "DB217", e );
            return false;
        }
        return true;
    }

    public static ValueHolder2[] syncBills(TableSyncer tableSyncer) throws Exception {
        // Bills is exported first and only its result is returned, so only bill GUIDs reach the
        // TaxID, delete and entry steps. BillItems and BillExtra follow with the opposite flag
        // pair and no filter.
        ValueHolder2[] bills = tableSyncer.exportTable("Bills", "", "", false, true);
        tableSyncer.exportTable("BillItems", "", "", true, false);
        tableSyncer.exportTable("BillExtra", "", "", true, false);
        return bills;
    }

    // Copies customers added offline after the given card number into the main database.
    public static void syncCustomers(int i) {
        try {
            // Reads local customers numbered above i, the last synced card number passed in by
            // syncOfflineCustomers.
            ArbDbCursor cursor = AppContext.syncDb.rawQuery( " SELECT * from Customers  where Number > " + Integer.toString( i ) );
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String costGuid = cursor.getGuid( "CostGUID" );
                    // A customer whose GUID already exists in the main database is skipped, so
                    // repeated runs do not insert it twice.
                    if (AppContext.mainDb.getCount( "Customers", "GUID = '" + cursor.getGuid( "GUID" ) + "'" ) == 0) {
                        // The main copy gets a fresh Number (main maximum plus one) and a
                        // generated Code; the local Number and Code are not carried over.
                        int number = AppContext.getMaxNumber( "Customers", "" ) + 1;

                        String code = CodeGenerator.generateCode( "Customers", "" );

                        String name = cursor.getStr( "Name" );

                        String latinName = cursor.getStr( "LatinName" );

                        // An account is created for the customer under the default user from the
                        // name, Latin name and the local AccountGUID; the returned GUID is bound
                        // in place of the local account.
                        String accountGuid = AccountUtils2.insertAccount( SettingsStore.defaultUserGUID, false, name, latinName, cursor.getGuid( "AccountGUID" ), 0 );

                        ArbDbStatement stmt = AppContext.mainDb.compileStatement( " insert into Customers  (Number, GUID , Code ,Name ,LatinName "
                                + ",Password ,Phone ,Mobile ,Address ,Address2 ,Email ,Latitude "
                                + ",Longitude ,Fingerprint, Notes , CostGUID, AccountGUID , DateJoin, IsWeb "
                                + ",IsViewPos ,IsView ,ModifiedDate ,UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " );
                        stmt.bindInt( 1, number );
                        stmt.bindGuid( 2, cursor.getGuid( "GUID" ) );
                        stmt.bindStr( 3, code );
                        stmt.bindStr( 4, cursor.getStr( "Name" ) );
                        stmt.bindStr( 5, cursor.getStr( "LatinName" ) );
                        stmt.bindStr( 6, cursor.getStr( "Password" ) );
                        stmt.bindStr( 7, cursor.getStr( "Phone" ) );
                        stmt.bindStr( 8, cursor.getStr( "Mobile" ) );
                        stmt.bindStr( 9, cursor.getStr( "Address" ) );
                        stmt.bindStr( 10, cursor.getStr( "Address2" ) );
                        stmt.bindStr( 11, cursor.getStr( "Email" ) );
                        stmt.bindStr( 12, cursor.getStr( "Latitude" ) );
                        stmt.bindStr( 13, cursor.getStr( "Longitude" ) );
                        stmt.bindStr( 14, cursor.getStr( "Fingerprint" ) );
                        stmt.bindStr( 15, cursor.getStr( "Notes" ) );
                        stmt.bindGuid( 16, costGuid );
                        stmt.bindGuid( 17, accountGuid );
                        stmt.bindDate( 18, cursor.getDate( "DateJoin" ) );
                        stmt.bindBool( 19, cursor.getBool( "IsWeb" ) );
                        stmt.bindBool( 20, cursor.getBool( "IsViewPos" ) );
                        stmt.bindBool( 21, cursor.getBool( "IsView" ) );
                        stmt.bindDateTime( 22, cursor.getDateTime( "ModifiedDate" ) );
                        stmt.bindGuid( 23, cursor.getGuid( "UserGUID" ) );
                        try {
                            // The customer is inserted only when account creation returned a GUID
                            // other than the all-zero one. With isForceCostCustAuto set and a cost
                            // centre present, the new account is forced to that cost centre. A
                            // failure is logged as DB275 and the loop moves on to the next
                            // customer.
                            if (!accountGuid.equals( "00000000-0000-0000-0000-000000000000" )) {
                                stmt.executeInsert();
                                if (SettingsStore.isForceCostCustAuto && !costGuid.equals( "00000000-0000-0000-0000-000000000000" )) {
                                    AppContext.mainDb.execSQL( ("update Accounts set " + " IsForceCostCenter = 1 ") + " , CostGUID = '" + costGuid + "'" + " where GUID = '" + accountGuid + "'" );
                                }
                            }
                        } catch (Exception e) {
                            ArbGlobal.addError( "DB275", e );
                        }
                    }
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
                ArbGlobal.addError( "DB188", e );

        }
    }

    public static ValueHolder2[] syncEntryBonds(TableSyncer tableSyncer) throws Exception {
        // Same pattern as syncBills: parent rows first with their GUIDs returned, then
        // EntryBondsItems with no filter.
        ValueHolder2[] entryBonds = tableSyncer.exportTable("EntryBonds", "", "", false, true);
        tableSyncer.exportTable("EntryBondsItems", "", "", true, false);
        return entryBonds;
    }

    // Adds offline inventory quantities to the main database, then clears them locally.
    public static void syncInventoryStore() throws Exception {
        ArbDbCursor cursor = null;
        String guidList = "";
        try {
            cursor = AppContext.syncDb.rawQuery( " SELECT * from InventoryStore" );
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // A main row matches on MaterialGUID, Unity, StoreGUID, Size and Color, with Size
                // and Color quoted by quoteText. Example: a local Qty of 3 on a matching main row
                // that holds 10 leaves 13; without a match the local row is inserted under a new
                // GUID.
                String condition = ("MaterialGUID = '" + cursor.getGuid( "MaterialGUID" ) + "' and Unity = " + cursor.getInt( "Unity" )) + " and StoreGUID = '" + cursor.getGuid( "StoreGUID" ) + "'";
                condition = (condition + " and Size = " + quoteText( cursor.getStr( "Size" ) )) + " and Color = " + quoteText( cursor.getStr( "Color" ) );
                if (AppContext.mainDb.getCount( "InventoryStore", condition ) > 0) {
                    AppContext.mainDb.execSQL( ("update InventoryStore set Qty = Qty + " + Double.toString( cursor.getDouble( "Qty" ) )) + " where " + condition );
                } else {
                    ArbDbStatement stmt = AppContext.mainDb.compileStatement( " insert into InventoryStore  (MaterialGUID, Unity, Qty, Size, Color, CostGUID, StoreGUID, ModifiedDate, UserGUID, GUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " );
                    stmt.bindGuid( 1, cursor.getGuid( "MaterialGUID" ) );
                    stmt.bindInt( 2, cursor.getInt( "Unity" ) );
                    stmt.bindDouble( 3, cursor.getDouble( "Qty" ) );
                    stmt.bindStr( 4, cursor.getStr( "Size" ) );
                    stmt.bindStr( 5, cursor.getStr( "Color" ) );
                    stmt.bindGuid( 6, cursor.getGuid( "CostGUID" ) );
                    stmt.bindGuid( 7, cursor.getGuid( "StoreGUID" ) );
                    stmt.bindDateTime( 8, cursor.getDateTime( "ModifiedDate" ) );
                    stmt.bindGuid( 9, cursor.getGuid( "UserGUID" ) );
                    stmt.bindGuid( 10, ArbSQLGlobal.newGuid() );
                    stmt.executeInsert();
                }
                // Each processed local GUID is collected, and all of them are deleted after the
                // loop. An exception before that leaves the local rows in place, and the caller's
                // rollback undoes the main updates.
                if (!guidList.equals( "" )) {
                    guidList = guidList + ",";
                }
                guidList = guidList + SqlLiterals.quoteGuid( cursor.getGuid( "GUID" ) );
                cursor.moveToNext();
            }
            AppContext.syncDb.execSQL( "delete from InventoryStore where GUID in (" + guidList + ")" );
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Wraps text in single quotes and doubles embedded quotes: Bob's becomes 'Bob''s'.
     * String.valueOf turns null into the text null, so a null value becomes 'null'.
     */
    private static String quoteText(String value) {
        return "'" + String.valueOf( value ).replace( "'", "''" ) + "'";
    }

    public static ValueHolder2[] syncPos(TableSyncer tableSyncer) throws Exception {
        // Pos is exported with TaxID as the third argument, and its results carry the positions
        // syncOfflineDocuments uses to group TaxIDs.
        ValueHolder2[] posRows = tableSyncer.exportTable("Pos", "", "TaxID", false, true);
        String posGuids = TableSyncer.joinGuids(posRows);
        // PosItems are exported only for the Pos GUIDs just exported, through a where clause; when
        // no Pos row was exported the items step is skipped.
        if (!posGuids.equals("")) {
            tableSyncer.exportTable("PosItems", TextBuilder.concat3(" where ParentGUID in (", posGuids, ") "), "", true, false);
        }
        return posRows;
    }
}
