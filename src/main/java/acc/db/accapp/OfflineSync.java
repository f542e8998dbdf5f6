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

public final class OfflineSync {

    // True when the offline database was last synced against the current master connection.
    public static boolean isSameMaster(OfflineSync offlineSync) {
        try {
            // With no main connection there is nothing to compare against, so the result is
            // "different master".
            if (AppContext.mainDb == null) {
                return false;
            }
            String connectionKey = getConnectionKey();
            String oldKey = getOfflineValue(AppContext.syncDb, "masterNameUser", "");
            ArbGlobal.addMes("masterNameUserNow: " + connectionKey);
            ArbGlobal.addMes("masterNameUserOld: " + oldKey);
            if (!connectionKey.equals(oldKey)) {
                return false;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB338", e);
        }
        // An exception while reading is only logged and the masters are then treated as the same.
        return true;
    }

    // Returns the next number as text, or for MSSQL the SQL expression that computes it.
    public static String getNewNumberSql(OfflineSync offlineSync, String table, String field, ArbDbCursor cursor) throws Exception {
        // For any engine other than MSSQL the number is worked out here and returned as plain
        // text. Most tables use the row count plus one, so 12 Bonds rows for a pattern give 13.
        if (AppContext.mainDb.typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
            int number;
            if (table.equals("Pos") && (field.equals("Number") || field.equals("NumberDay"))) {
                String guid = cursor.getGuid("PosPatternsGUID");
                // Without numbering per branch the all-zero GUID is passed as the branch.
                String branchGuid = SettingsStore.isSearchOpen
                        ? AppContext.syncDb.getValueGuid("PosPatterns", "BranchGUID", TextBuilder.concat3("GUID = '", guid, "'"))
                        : "00000000-0000-0000-0000-000000000000";
                // The Pos pattern and date decide both Number and NumberDay, and one lookup
                // supplies both values.
                PosBillInfo numbering = AccountUtils.getNextNumbers(guid, cursor.getDate("Date"), true, true, -1, branchGuid, false);
                if (field.equals("Number")) {
                    number = numbering.number;
                } else {
                    number = numbering.numberDay;
                }
            } else if (table.equals("PosBonds") && field.equals("Number")) {
                number = AppContext.getMaxNumber("PosBonds", "BondsPatternsGUID = '" + cursor.getGuid("BondsPatternsGUID") + "'") + 1;
            } else if (table.equals("EntryBonds") && field.equals("Number")) {
                number = AppContext.getMaxNumber("EntryBonds", "") + 1;
            } else if (table.equals("Bills") && field.equals("Number")) {
                number = AppContext.getNextBillNumber(cursor.getGuid("BillsPatternsGUID"));
            } else if (table.equals("Bonds") && field.equals("Number")) {
                number = AppContext.getMaxNumber("Bonds", "BondsPatternsGUID = '" + cursor.getGuid("BondsPatternsGUID") + "'") + 1;
            } else if (table.equals("TransferOperation") && field.equals("Number")) {
                number = AppContext.getMaxNumber("TransferOperation", "TransferPatternsGUID = '" + cursor.getGuid("TransferPatternsGUID") + "'") + 1;
            } else if (table.equals("AssembleOperation") && field.equals("Number")) {
                number = AppContext.getMaxNumber("AssembleOperation", "AssemblePatternsGUID = '" + cursor.getGuid("AssemblePatternsGUID") + "'") + 1;
            } else {
                // An empty result means the table and field pair has no numbering rule, on any
                // engine.
                return "";
            }
            return Integer.toString(number);
        }
        // For MSSQL an expression is returned instead of a value. The server evaluates the dbo
        // function when the insert runs, so the numbering happens inside the server.
        String str;
        if (table.equals("Pos") && field.equals("Number")) {
            str = TextBuilder.appendAndBuild(TextBuilder.newBuilder2(" (dbo.funGetNewNumberPos(" + SqlLiterals.quoteGuid(cursor.getGuid("PosPatternsGUID")), ", "), SettingsStore.isSyncReady);
            str = TextBuilder.appendAndBuild(TextBuilder.newBuilder2(str, ", "), SettingsStore.isLogOn);
            str = TextBuilder.appendInt(-1, TextBuilder.newBuilder2(str, ", "));
            str = TextBuilder.appendEncoded("00000000-0000-0000-0000-000000000000", TextBuilder.newBuilder2(str, ", "));
        } else if (table.equals("Pos") && field.equals("NumberDay")) {
            str = TextBuilder.newBuilder2(" (dbo.funGetNewNumberDay(" + SqlLiterals.quoteGuid(cursor.getGuid("PosPatternsGUID")), ", ").append(SqlLiterals.quoteUnicode(SettingsStore.closingTime)).toString();
            str = TextBuilder.newBuilder2(str, ", ").append(SqlLiterals.quoteString(cursor.getDateTime("DateTime"))).toString();
            str = TextBuilder.appendAndBuild(TextBuilder.newBuilder2(str, ", "), SettingsStore.isBarcodeOn);
            str = TextBuilder.appendAndBuild(TextBuilder.newBuilder2(str, ", "), SettingsStore.isLogOn);
            str = TextBuilder.appendInt(-1, TextBuilder.newBuilder2(str, ", "));
            str = TextBuilder.appendEncoded("00000000-0000-0000-0000-000000000000", TextBuilder.newBuilder2(str, ", "));
        } else if (table.equals("PosBonds") && field.equals("Number")) {
            return " (dbo.funGetNewNumberPosBond('" + cursor.getGuid("BondsPatternsGUID") + "')) ";
        } else if (table.equals("EntryBonds") && field.equals("Number")) {
            return " dbo.funGetNewNumberEntry(0) ";
        } else if (table.equals("Bills") && field.equals("Number")) {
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
            int valueMax = AppContext.syncDb.getValueMax( "Customers", "Number", "" );
            int iStrToInt = ArbConvert.StrToInt( getOfflineValue( AppContext.syncDb, "maxCardCustomerSync", Integer.toString( valueMax ) ) );
            ArbGlobal.addMes( "syncOfflineCust: " + Integer.toString( valueMax ) + "_" + Integer.toString( iStrToInt ) );
            // Only customers whose card number is above the last saved maximum are copied. The
            // saved value defaults to the current maximum, so a database without the marker copies
            // nothing.
            if (valueMax > iStrToInt) {
                syncCustomers( iStrToInt );
            }
        } catch (Exception e) {
            ArbGlobal.addError( "DB435", e );
        }
    }

    // Moves the documents stored in the offline database into the main database.
    public static void syncOfflineDocuments(OfflineSync offlineSync, TableSyncer tableSyncer) {
        RowCounts rowCountsCountLocalRecords;
        try {
            // Returns at once when every tracked table is empty, so no backup is made and no
            // transaction is opened.
            rowCountsCountLocalRecords = countLocalRecords();
            if (!rowCountsCountLocalRecords.hasAny()) {
                return;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB436", e);
            return;
        }

        try {
            if (SettingsStore.isShowReports) {
                AppContext.mainActivity.backupAutoTime(AppContext.syncDb);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB435", e);
        }

        // The flag is forced on so the sync database treats the whole move as one transaction; the
        // previous value is put back in the finally block whatever the outcome.
        boolean wasTransaction = AppContext.syncDb.IsTransaction;
        AppContext.syncDb.IsTransaction = true;
        // Both databases open a transaction before any export so that a failure rolls back the
        // main inserts and the local deletes together; committing only one side would either lose
        // documents or copy them twice.
        AppContext.syncDb.transactionBegin();
        AppContext.mainDb.transactionBegin();
        try {
            ValueHolder2[] valueHolder2Arr2 = rowCountsCountLocalRecords.countA > 0 ? syncPos(tableSyncer) : null;
            ValueHolder2[] valueHolder2Arr3 = rowCountsCountLocalRecords.countB > 0 ? tableSyncer.exportTable("PosBonds", "", "TaxID", false, true) : null;
            ValueHolder2[] valueHolder2Arr4 = rowCountsCountLocalRecords.countE > 0 ? syncEntryBonds(tableSyncer) : null;
            ValueHolder2[] valueHolder2Arr5 = rowCountsCountLocalRecords.countF > 0 ? syncBills(tableSyncer) : null;
            ValueHolder2[] valueHolder2Arr6 = rowCountsCountLocalRecords.countG > 0 ? tableSyncer.exportTable("Bonds", "", "", false, true) : null;
            ValueHolder2[] valueHolder2Arr7 = rowCountsCountLocalRecords.countH > 0 ? tableSyncer.exportTable("AssembleOperation", "", "", false, true) : null;
            ValueHolder2[] valueHolder2Arr8 = rowCountsCountLocalRecords.countI > 0 ? tableSyncer.exportTable("TransferOperation", "", "", false, true) : null;
            if (rowCountsCountLocalRecords.countD > 0) {
                // LocationUser is cleared in full after export, although the count only looked at
                // rows that carry a BillGUID.
                tableSyncer.exportTable("LocationUser", "", "", false, true);
                AppContext.syncDb.execSQL("delete from LocationUser");
            }
            if (rowCountsCountLocalRecords.countC > 0) {
                syncInventoryStore();
            }
            // i ends as the highest position among the exported Pos rows, which is the number of
            // TaxID groups to assign. With positions 1, 1, 2 and 3 it becomes 3, so three TaxIDs
            // are handed out.
            int i = 0;
            if (valueHolder2Arr2 != null) {
                int i2 = 0;
                for (int i3 = 0; i3 < valueHolder2Arr2.length; i3++) {
                    int i4 = valueHolder2Arr2[i3].position;
                    if (i4 > i2) {
                        i2 = i4;
                    }
                }
                i = i2;
            }
            // Each group of documents gets the next TaxID in the main database.
            int lastTaxID = AppContext.mainDb.getValueMax("Pos", "TaxID", "");
            for (int i5 = 1; i5 <= i; i5++) {
                int valueMax = lastTaxID + 1;
                String str = "";
                if (valueHolder2Arr2 != null) {
                    String str2 = "";
                    for (int i6 = 0; i6 < valueHolder2Arr2.length; i6++) {
                        if (valueHolder2Arr2[i6].position == i5) {
                            if (!str2.equals("")) {
                                str2 = str2 + ",";
                            }
                            str2 = str2 + SqlLiterals.quoteGuid((String) valueHolder2Arr2[i6].value);
                        }
                    }
                    str = str2;
                }
                if (!str.equals("")) {
                    // PosBonds rows in a group get the same TaxID as the Pos rows in that group. A
                    // group that has only PosBonds rows still takes its own TaxID.
                    AppContext.mainDb.execSQL("update Pos set TaxID = " + Integer.toString(valueMax) + " where GUID in (" + str + ")");
                }
                String str3 = "";
                if (valueHolder2Arr3 != null) {
                    String str4 = "";
                    for (int i7 = 0; i7 < valueHolder2Arr3.length; i7++) {
                        if (valueHolder2Arr3[i7].position == i5) {
                            if (!str4.equals("")) {
                                str4 = str4 + ",";
                            }
                            str4 = str4 + SqlLiterals.quoteGuid((String) valueHolder2Arr3[i7].value);
                        }
                    }
                    str3 = str4;
                }
                if (!str3.equals("")) {
                    AppContext.mainDb.execSQL("update PosBonds set TaxID = " + Integer.toString(valueMax) + " where GUID in (" + str3 + ")");
                }
                // a group with no rows takes no number
                if (!str.equals("") || !str3.equals("")) {
                    lastTaxID = valueMax;
                }
            }
            // The endSave routines run only against MSSQL. On other servers the numbers come from
            // counts in getNewNumberSql and no post-save step is made.
            if (AppContext.mainDb.typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                if (valueHolder2Arr2 != null) {
                    for (int i8 = 0; i8 < valueHolder2Arr2.length; i8++) {
                        AccountUtils.endSavePos(AppContext.mainActivity, (String) valueHolder2Arr2[i8].value, false, false, false, -1, -1);
                    }
                }
                if (valueHolder2Arr5 != null) {
                    for (int i9 = 0; i9 < valueHolder2Arr5.length; i9++) {
                        AccountUtils.endSaveBill(AppContext.mainActivity, (String) valueHolder2Arr5[i9].value, false, false, -1, -1, -1);
                    }
                }
            }
            // str4 is used only to test whether anything was exported at all; it gates the local
            // deletes and the entry generation.
            String str4 = "";
            if (valueHolder2Arr2 != null) {
                ValueHolder2[] valueHolder2Arr9 = valueHolder2Arr2;
                for (int i10 = 0; i10 < valueHolder2Arr9.length; i10++) {
                    if (!str4.equals("")) {
                        str4 = str4 + ",";
                    }
                    str4 = new StringBuilder().append(new StringBuilder().append(str4).append(SqlLiterals.quoteGuid((String) valueHolder2Arr9[i10].value)).toString()).toString();
                }
            }
            if (valueHolder2Arr3 != null) {
                ValueHolder2[] valueHolder2Arr10 = valueHolder2Arr3;
                for (int i11 = 0; i11 < valueHolder2Arr10.length; i11++) {
                    if (!str4.equals("")) {
                        str4 = str4 + ",";
                    }
                    str4 = new StringBuilder().append(new StringBuilder().append(str4).append(SqlLiterals.quoteGuid((String) valueHolder2Arr10[i11].value)).toString()).toString();
                }
            }
            if (valueHolder2Arr5 != null) {
                ValueHolder2[] valueHolder2Arr11 = valueHolder2Arr5;
                for (int i12 = 0; i12 < valueHolder2Arr11.length; i12++) {
                    if (!str4.equals("")) {
                        str4 = str4 + ",";
                    }
                    str4 = new StringBuilder().append(new StringBuilder().append(str4).append(SqlLiterals.quoteGuid((String) valueHolder2Arr11[i12].value)).toString()).toString();
                }
            }
            if (valueHolder2Arr6 != null) {
                ValueHolder2[] valueHolder2Arr12 = valueHolder2Arr6;
                for (int i13 = 0; i13 < valueHolder2Arr12.length; i13++) {
                    if (!str4.equals("")) {
                        str4 = str4 + ",";
                    }
                    str4 = new StringBuilder().append(new StringBuilder().append(str4).append(SqlLiterals.quoteGuid((String) valueHolder2Arr12[i13].value)).toString()).toString();
                }
            }
            if (valueHolder2Arr4 != null) {
                ValueHolder2[] valueHolder2Arr13 = valueHolder2Arr4;
                for (int i14 = 0; i14 < valueHolder2Arr13.length; i14++) {
                    if (!str4.equals("")) {
                        str4 = str4 + ",";
                    }
                    str4 = new StringBuilder().append(new StringBuilder().append(str4).append(SqlLiterals.quoteGuid((String) valueHolder2Arr13[i14].value)).toString()).toString();
                }
            }
            if (valueHolder2Arr8 != null) {
                ValueHolder2[] valueHolder2Arr14 = valueHolder2Arr8;
                for (int i15 = 0; i15 < valueHolder2Arr14.length; i15++) {
                    if (!str4.equals("")) {
                        str4 = str4 + ",";
                    }
                    str4 = new StringBuilder().append(new StringBuilder().append(str4).append(SqlLiterals.quoteGuid((String) valueHolder2Arr14[i15].value)).toString()).toString();
                }
            }
            if (valueHolder2Arr7 != null) {
                ValueHolder2[] valueHolder2Arr15 = valueHolder2Arr7;
                for (int i16 = 0; i16 < valueHolder2Arr15.length; i16++) {
                    if (!str4.equals("")) {
                        str4 = str4 + ",";
                    }
                    str4 = new StringBuilder().append(new StringBuilder().append(str4).append(SqlLiterals.quoteGuid((String) valueHolder2Arr15[i16].value)).toString()).toString();
                }
            }
            // Local rows are removed only after every export and TaxID update has succeeded inside
            // the open transactions, so a later failure rolls the deletes back too.
            if (!str4.equals("")) {
                tableSyncer.deleteRows("Pos", valueHolder2Arr2);
                tableSyncer.deleteRows("PosBonds", valueHolder2Arr3);
                tableSyncer.deleteRows("EntryBonds", valueHolder2Arr4);
                tableSyncer.deleteRows("Bonds", valueHolder2Arr6);
                tableSyncer.deleteRows("TransferOperation", valueHolder2Arr8);
                tableSyncer.deleteRows("AssembleOperation", valueHolder2Arr7);
                tableSyncer.deleteRows("Bills", valueHolder2Arr5);
                // Entries are generated after the Bills rows are already in main, because the
                // stored procedure works on the bill GUIDs sent to main.
                if (valueHolder2Arr5 != null) {
                    generateEntryBills(valueHolder2Arr5);
                }
            }
            // Main is committed before sync. If the sync commit then failed, the documents would
            // already be in main while still present locally.
            AppContext.mainDb.transactionSuccess();
            AppContext.syncDb.transactionSuccess();
        } catch (Exception e) {
            // On failure both transactions are rolled back and the local documents stay for the
            // next attempt. The reference check then reports any document that points to a missing
            // material or customer.
            ArbGlobal.addError("DB436", e);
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

    public static void saveSyncInfo(BaseActivity2 baseActivity2, ArbDbSQL arbDbSQL) {
        writeSyncMarkers( baseActivity2, arbDbSQL, true );
    }

    public static void loadReportFiles(OfflineSync offlineSync, String str) {
        try {
            String str2 = ("select Name, Data from Files") + " where Name like '" + str + "%' and Name like '%.rpg'";

            ArbDbCursor arbDbCursorRawQuery = null;

            try {
                arbDbCursorRawQuery = AppContext.getDb().rawQuery( str2 );

                arbDbCursorRawQuery.moveToFirst();

                while (!arbDbCursorRawQuery.isAfterLast()) {
                    String strStr = arbDbCursorRawQuery.getStr( "Name" );

                    byte[] blob = arbDbCursorRawQuery.getBlob( "Data" );

                    if (blob != null) {
                        AccountUtils.saveReport( blob, strStr );
                    }

                    arbDbCursorRawQuery.moveToNext();
                }
            } catch (Exception e) {
                    ArbGlobal.addError( "DB226", e );
            } finally {
                if (arbDbCursorRawQuery != null) {
                    arbDbCursorRawQuery.close();
                }
            }

        } catch (Exception e2) {
            ArbGlobal.addError( "DB203", e2 );
        }
    }

    // Reports documents in the offline database that refer to missing materials or customers.
    public static void checkMissingReferences() {
        try {
            // Waits five seconds before querying the sync database, which this method reads
            // without a transaction.
            ArbGlobal.sleepThread( 5000L );
            String str = "";
            ArbDbCursor arbDbCursorRawQuery = null;
            try {
                arbDbCursorRawQuery = AppContext.syncDb.rawQuery( " select PosPatterns.Name, Pos.Number, PosItems.MaterialGUID from Pos "
                        + " inner join PosItems on Pos.GUID = PosItems.ParentGUID "
                        + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
                        + " where PosItems.MaterialGUID not in (select GUID from Materials) " );
                arbDbCursorRawQuery.moveToFirst();
                while (!arbDbCursorRawQuery.isAfterLast()) {
                    String str2 = (str + "\n" + AppContext.getLang( R.string.POS )) + "\n" + AppContext.getLang( R.string.Materials );
                    str = (str2 + "\n" + arbDbCursorRawQuery.getStr( "Name" ) + ":" + arbDbCursorRawQuery.getStr( "Number" )) + "\nMaterialGUID: " + arbDbCursorRawQuery.getGuid( "MaterialGUID" );
                    ArbGlobal.addMes( arbDbCursorRawQuery.getStr( "Name" ) + ": " + arbDbCursorRawQuery.getStr( "Number" ) );
                    ArbGlobal.addMes( "MaterialGUID: " + arbDbCursorRawQuery.getGuid( "MaterialGUID" ) );
                    arbDbCursorRawQuery.moveToNext();
                }
            } finally {
                if (arbDbCursorRawQuery != null) {
                    arbDbCursorRawQuery.close();
                }
            }

            arbDbCursorRawQuery = null;
            try {
                arbDbCursorRawQuery = AppContext.syncDb.rawQuery( " select BillsPatterns.Name, Bills.Number, BillItems.MaterialGUID from Bills "
                        + " inner join BillItems on Bills.GUID = BillItems.ParentGUID "
                        + " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
                        + " where BillItems.MaterialGUID not in (select GUID from Materials) " );
                arbDbCursorRawQuery.moveToFirst();
                while (!arbDbCursorRawQuery.isAfterLast()) {
                    String str2 = (str + "\n" + AppContext.getLang( R.string.POS )) + "\n" + AppContext.getLang( R.string.Materials );
                    str = (str2 + "\n" + arbDbCursorRawQuery.getStr( "Name" ) + ": " + arbDbCursorRawQuery.getStr( "Number" )) + "\nMaterialGUID: " + arbDbCursorRawQuery.getGuid( "MaterialGUID" );
                    ArbGlobal.addMes( arbDbCursorRawQuery.getStr( "Name" ) + ": " + arbDbCursorRawQuery.getStr( "Number" ) );
                    ArbGlobal.addMes( "MaterialGUID: " + arbDbCursorRawQuery.getGuid( "MaterialGUID" ) );
                    arbDbCursorRawQuery.moveToNext();
                }
            } finally {
                if (arbDbCursorRawQuery != null) {
                    arbDbCursorRawQuery.close();
                }
            }
            arbDbCursorRawQuery = null;
            try {
                arbDbCursorRawQuery = AppContext.syncDb.rawQuery( " select Number, CustomerGUID from Pos "
                        + " where CustomerGUID not in (select GUID from Customers) " );
                arbDbCursorRawQuery.moveToFirst();
                while (!arbDbCursorRawQuery.isAfterLast()) {
                    // Unlike the two material queries, this one does not join the pattern table,
                    // so only the Pos number is reported.
                    String str2 = (str + "\n" + AppContext.getLang( R.string.POS )) + "\n" + AppContext.getLang( 2131887009 );
                    String str3 = str2 + "\n" + AppContext.getLang( 2131886749 ) + ":" + arbDbCursorRawQuery.getStr( "Number" );
                    str = str3 + "\nCustomerGUID: " + arbDbCursorRawQuery.getGuid( "CustomerGUID" );
                    ArbGlobal.addMes( "BillNumber: " + arbDbCursorRawQuery.getStr( "Number" ) );
                    ArbGlobal.addMes( "CustomerGUID: " + arbDbCursorRawQuery.getGuid( "CustomerGUID" ) );
                    arbDbCursorRawQuery.moveToNext();
                }
            } finally {
                if (arbDbCursorRawQuery != null) {
                    arbDbCursorRawQuery.close();
                }
            }

            // The report is shown twice, a second apart, with the status text cleared each time.
            if (!str.equals( "" )) {
                AppContext.statusText = "";
                AppContext.showMessage(str);
                ArbGlobal.sleepThread(1000L);
                AppContext.statusText = "";
                AppContext.showMessage(str);
            }
        } catch (Exception e) {
                ArbGlobal.addError( "DB437", e );
        }
    }

    public static void initOfflineSchema(BaseActivity2 baseActivity2, ArbDbSQL arbDbSQL) throws Exception {
        // The transaction state of the connection is set before any schema file runs.
        arbDbSQL.IsTransaction = AppContext.checkTransaction(arbDbSQL);
        String[] versionInfo = SettingsStore.getVersionInfo(arbDbSQL, "Offline");
        ArbGlobal.addMes("VersionSync: " + versionInfo[0]);
        ArbGlobal.addMes("VersionCodeSync: " + versionInfo[1]);
        String str = versionInfo[0];
        int iStrToInt = ArbConvert.StrToInt(versionInfo[1]);
        // Any marker other than "data" means the schema was never created. The full script is run,
        // the markers are written, and no upgrade step is taken.
        if (!str.equals("data")) {
            ArbGlobal.addMes("---------------------create Table: " + arbDbSQL.getDatabaseName());
            arbDbSQL.executeFile(R.raw.SyncMssql, ArbSQLClass.ConvertFile.MssqlToSqlite);
            writeSyncMarkers(baseActivity2, arbDbSQL, false);
            return;
        }
        // An upgrade runs only when the stored version code is below the app's own.
        if (iStrToInt >= ArbGlobal.getVersionCode(baseActivity2)) {
            return;
        }
        ArbGlobal.addMes("---------------setUpdateFileSync");
        // UpdateSync2 applies only to databases whose stored code is below 2400000. UpdateSync4
        // always runs, with the stored code passed as the starting point.
        if (iStrToInt < 2400000) {
            arbDbSQL.updateFile(R.raw.UpdateSync2, iStrToInt, ArbSQLClass.ConvertFile.MssqlToSqlite, true);
        }
        arbDbSQL.updateFile(R.raw.UpdateSync4, iStrToInt, ArbSQLClass.ConvertFile.MssqlToSqlite, true);
        writeSyncMarkers(baseActivity2, arbDbSQL, false);
        AppContext.mainActivity.uploadFileInfo();
    }

    public static boolean dropOfflineTables() {
        try {
            // Tables are dropped only when no local documents are waiting. Dropping them would
            // lose documents that were never synced.
            if (AppContext.syncDb != null && countLocalRecords().hasAny()) {
                return false;
            }
            // Relies on CodeGenerator.tableNames having at least 86 entries. The first DROP that
            // fails stops the loop, and false is returned.
            for (int i = 0; i < 86; i++) {
                String str = "DROP TABLE " + CodeGenerator.tableNames[i];
                AppContext.syncDb.execSQL(str);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final void showConfirmDialog(BaseActivity2 baseActivity2) {
        AlertDialog.Builder builder = new AlertDialog.Builder( baseActivity2 );
        builder.setMessage( baseActivity2.getLang( R.string.DisUseOffline ) );
        builder.setCancelable( false );
        builder.setPositiveButton( baseActivity2.getLang( R.string.Yes ), new ButtonClickHandler( this, baseActivity2, 1 ) );
        builder.setNegativeButton( baseActivity2.getLang( R.string.No ), new DialogClickListener4( 19 ) );
        builder.create().show();
    }

    // Runs proGenerateEntryBill for the given bills, in batches of about a hundred.
    public static void generateEntryBills(ValueHolder2[] valueHolder2Arr) throws Exception {
        String str = "";
        int count = 0;
        for (int i = 0; i < valueHolder2Arr.length; i++) {
            StringBuilder builder = TextBuilder.newBuilder2(str, " exec proGenerateEntryBill ");
            String sql = TextBuilder.appendEncoded((String) valueHolder2Arr[i].value, builder);
            sql = TextBuilder.newBuilder2(sql, ", ").append(Integer.toString(AppContext.getDeviceSave())).toString();
            sql = TextBuilder.appendAndBuild(TextBuilder.newBuilder2(sql, ", "), SettingsStore.entryProcOption);
            sql = TextBuilder.newBuilder2(sql, ", ").append(SqlLiterals.quoteUnicode(AppContext.getLang(2131887486))).toString();
            sql = TextBuilder.newBuilder2(sql, ", ").append(SqlLiterals.quoteUnicode(AppContext.getLang(2131887252))).toString();
            sql = TextBuilder.newBuilder2(sql, ", ").append(SqlLiterals.quoteUnicode(AppContext.getLang(2131886863))).toString();
            sql = TextBuilder.newBuilder2(sql, ", ").append(SqlLiterals.quoteUnicode(AppContext.getLang(2131886723))).toString();
            sql = TextBuilder.newBuilder2(sql, ", ").append(SqlLiterals.quoteUnicode(AppContext.getLang(2131888118))).toString();
            sql = TextBuilder.concat2(sql, ", 0");
            sql = TextBuilder.appendAndBuild(TextBuilder.newBuilder2(sql, ", "), SettingsStore.entryProcSetting);
            sql = TextBuilder.appendAndBuild(TextBuilder.newBuilder2(sql, ", "), SettingsStore.entryProcMode);
            sql = TextBuilder.appendAndBuild(TextBuilder.newBuilder2(sql, ", "), SettingsStore.entryProcValue);
            str = TextBuilder.newBuilder1(sql).append(ArbSQLConst.NewLineSQL).toString();
            // Statements are sent once more than 100 have been joined, so each call carries 101
            // execs; 250 bills run as 101, 101 and 48.
            if (++count > 100) {
                AppContext.mainDb.execSQL(str);
                str = "";
                count = 0;
            }
        }
        // Sends whatever is left after the last full batch; an empty array sends nothing.
        if (count > 0) {
            AppContext.mainDb.execSQL(str);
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
        rowCounts.countA = AppContext.syncDb.getCount("Pos");
        rowCounts.countB = AppContext.syncDb.getCount("PosBonds");
        rowCounts.countC = AppContext.syncDb.getCount("InventoryStore");
        rowCounts.countD = AppContext.syncDb.getCount("LocationUser", "BillGUID <> '00000000-0000-0000-0000-000000000000'");
        // The bills, bonds, entries, assemble and transfer tables are counted only in modes 1, 11
        // and 12. In other modes they stay zero and are not synced.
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
            String str = "";
            // Unless sync covers all users, the session user is appended. A change of user then
            // counts as a different master and so changes what isSameMaster returns.
            if (!SettingsStore.isSyncAllUsers) {
                str = "_" + AppContext.userGuid;
            }
            return AppContext.mainDb.connection.database + "_" + AppContext.mainDb.connection.server + str;
        } catch (Exception e) {
            ArbGlobal.addError( "DB401", e );
            return "";
        }
    }

    public static String getOfflineValue(ArbDbSQL db, String str, String str2) {
        try {
            ArbDbCursor arbDbCursorRawQuery = null;
            String strStr = str2;

            try {
                // Keys are stored with the all-zero user and an empty SystemID. setOfflineValue
                // writes the same pair, so both must stay in step.
                arbDbCursorRawQuery = db.rawQuery(" select Name from Offline  where KeyName = '" + str + "'" + " and UserGUID = '00000000-0000-0000-0000-000000000000' and SystemID = ''");

                arbDbCursorRawQuery.moveToFirst();
                if (!arbDbCursorRawQuery.isAfterLast()) {
                    strStr = arbDbCursorRawQuery.getStr("Name");
                }
            } finally {
                if (arbDbCursorRawQuery != null) {
                    arbDbCursorRawQuery.close();
                }
            }
            return strStr;
        } catch (Exception e) {
            ArbGlobal.addError("DB501", e);
        }
        // The default is returned when the key is missing or the read fails.
        return str2;
    }

    // Opens the offline database and creates or upgrades its tables.
    public static boolean initOfflineSync(BaseActivity2 baseActivity2) {
        try {
            if (AccountUtils.billingMode == 2) {
                ArbSQLClient.isBigSync = false;
            }
            String str = "sync_offline";
            // When more than one database is visible, each server database gets its own offline
            // file so their data stays apart.
            if (AppContext.connectionsDb.getCount("db", "IsView = 1") > 1) {
                str = "sync_offline_" + AppContext.connection.database;
            }
            ArbGlobal.addMes("*************" + str);
            AppContext.syncDb = new ArbDbSQL(baseActivity2, str, false);
            AppContext.isOffline = true;
            AppContext.syncCounter = 0;
            if (AppContext.syncDb.open()) {
                initOfflineSchema(baseActivity2, AppContext.syncDb);
                return true;
            }
            AppContext.showMessage(2131887564);
            return false;
        } catch (Exception e) {
            ArbGlobal.addError("DB199", e);
            return false;
        }
    }

    public static void fixCustomerReferences() throws Exception {
        // Orphaned Pos and Bills rows are pointed at the customer with the lowest number. With no
        // customers at all this is the all-zero GUID.
        String valueSQL = AppContext.syncDb.getValueSQL( "select GUID from Customers order by Number LIMIT 1", "GUID", "00000000-0000-0000-0000-000000000000" );
        String strNewBuilder3 = TextBuilder.newBuilder3( "update Pos set CustomerGUID = '", valueSQL, "', Notes = '" ).append( AppContext.getLang( "Repair" ) ).append( "' where CustomerGUID not in (select GUID from Customers) " ).toString();
        AppContext.syncDb.execSQL( strNewBuilder3 );
        AppContext.syncDb.execSQL( ("update Bills set CustGUID = '" + valueSQL + "', Notes = '" + AppContext.getLang( "Repair" ) + "'") + " where CustGUID not in (select GUID from Customers) " );
    }

    public static void setOfflineValue(ArbDbSQL arbDbSQL, String str, String str2) {
        try {
            // Delete-then-insert keeps a single row per key. It is not wrapped in a transaction
            // here, so if the insert fails the key is left missing.
            String str3 = (" delete from Offline  where KeyName = '" + str + "'") + " and UserGUID = '00000000-0000-0000-0000-000000000000' and SystemID = '' ";
            arbDbSQL.execSQL( str3 );
            ArbDbStatement statementCompileStatement = arbDbSQL.compileStatement( " insert into Offline  (GUID, KeyName, Name, UserGUID, SystemID) values  (?, ?, ?, ?, ?)" );
            statementCompileStatement.bindGuid( 1, ArbSQLGlobal.newGuid() );
            statementCompileStatement.bindStr( 2, str );
            statementCompileStatement.bindStr( 3, str2 );
            statementCompileStatement.bindGuid( 4, "00000000-0000-0000-0000-000000000000" );
            statementCompileStatement.bindStr( 5, "" );
            statementCompileStatement.executeInsert();
        } catch (Exception e) {
            ArbGlobal.addError( "DB156", e );
        }
    }

    /**
     * The Version marker "data" is what initOfflineSchema checks to decide whether the schema
     * exists.
     */
    public static void writeSyncMarkers(BaseActivity2 baseActivity2, ArbDbSQL arbDbSQL, boolean saveMaxCustomer) {
        setOfflineValue( arbDbSQL, "Version", "data" );
        setOfflineValue( arbDbSQL, "VersionCode", Integer.toString( ArbGlobal.getVersionCode( baseActivity2 ) ) );
        if (AppContext.mainDb != null) {
            setOfflineValue( arbDbSQL, "masterNameUser", getConnectionKey() );
        }
        if (saveMaxCustomer) {
            try {
                setOfflineValue( arbDbSQL, "maxCardCustomerSync", Integer.toString( arbDbSQL.getValueMax( "Customers", "Number", "" ) ) );
            } catch (Exception e) {
                ArbGlobal.addError( "DB199", e );
            }
        }
    }

    public static void loadImagesForGuid(String str) {
        loadImage("Images", str);
        if (SettingsStore.isMigrated) {
            loadImage( "Logo", str );
        }
    }

    public static void loadImage(String str, String str2) {
        // The all-zero GUID means "no record", so no query is made.
        if (str2.equals( "00000000-0000-0000-0000-000000000000" )) {
            return;
        }
        try {
            // An MSSQL image server keeps raw bitmaps per table. Other servers return a Base64
            // string, and only there is the Logo table saved as a logo.
            if (AppContext.connection.type == ArbSQLClass.TypeSQL.MSSQL) {
                String str3 = (("select Data from ") + str) + " where GUID = '" + str2 + "'";
                ArbDbCursor arbDbCursorRawQuery = null;
                try {
                    arbDbCursorRawQuery = AppContext.getDb().rawQuery( str3 );
                    arbDbCursorRawQuery.moveToFirst();
                    if (!arbDbCursorRawQuery.isAfterLast()) {
                        Bitmap bitmap = arbDbCursorRawQuery.getBitmap( "Data" );
                        if (bitmap != null) {
                            AccountUtils.saveImageLocal( bitmap, str2 );
                            ArbImage.freeBitmap( bitmap );
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError( "DB226", e );
                } finally {
                    if (arbDbCursorRawQuery != null) {
                        arbDbCursorRawQuery.close();
                    }
                }
                return;
            }
            String image = AppContext.getDb().getImage(str2);
            if (image != null && !image.equals("")) {
                byte[] bytes = Base64.decode(image, 0);
                Bitmap bitmapDecodeByteArray = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmapDecodeByteArray != null) {
                    if (str.equals("Logo")) {
                        AccountUtils.saveLogoLocal(bitmapDecodeByteArray, str2);
                    } else {
                        AccountUtils.saveImageLocal(bitmapDecodeByteArray, str2);
                    }
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB203", ex);
        }
    }

    // Loads the images of every visible row of a table and of its referenced GUID columns.
    public static boolean loadImagesForTable(String str, String str2, String str3, String str4, String str5) {
        try {
            String str6 = "select GUID ";
            if (!str2.equals( "" )) {
                str6 = str6 + ", " + str2;
            }
            if (!str3.equals( "" )) {
                str6 = str6 + ", " + str3;
            }
            if (!str4.equals( "" )) {
                str6 = str6 + ", " + str4;
            }
            if (!str5.equals( "" )) {
                str6 = str6 + ", " + str5;
            }
            String str7 = (str6 + " from ") + str;
            // Only rows with IsView=1 are walked. Each filled column is read as a GUID and passed
            // to loadImagesForGuid.
            String str8 = (str7 + " Where (IsView=1) ");
            ArbDbCursor arbDbCursorRawQuery = null;
            try {
                arbDbCursorRawQuery = AppContext.getSyncDb().rawQuery( str8 );
                arbDbCursorRawQuery.moveToFirst();
                while (!arbDbCursorRawQuery.isAfterLast()) {
                    loadImagesForGuid( arbDbCursorRawQuery.getGuid( "GUID" ) );
                    if (!str2.equals( "" )) {
                        loadImagesForGuid( arbDbCursorRawQuery.getGuid( str2 ) );
                    }
                    if (!str3.equals( "" )) {
                        loadImagesForGuid( arbDbCursorRawQuery.getGuid( str3 ) );
                    }
                    if (!str4.equals( "" )) {
                        loadImagesForGuid( arbDbCursorRawQuery.getGuid( str4 ) );
                    }
                    if (!str5.equals( "" )) {
                        loadImagesForGuid( arbDbCursorRawQuery.getGuid( str5 ) );
                    }
                    arbDbCursorRawQuery.moveToNext();
                }
            } catch (Exception e) {
                ArbGlobal.addError( "DB226", e );
                return false;
            } finally {
                if (arbDbCursorRawQuery != null) {
                    arbDbCursorRawQuery.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError( "DB217", e );
            return false;
        }
        return true;
    }

    public static ValueHolder2[] syncBills(TableSyncer tableSyncer) throws Exception {
        ValueHolder2[] valueHolder2Arr = tableSyncer.exportTable("Bills", "", "", false, true);
        // Child tables are exported after their parent. Only the parent GUID list is returned, and
        // it later drives TaxID, delete and entry steps.
        tableSyncer.exportTable("BillItems", "", "", true, false);
        tableSyncer.exportTable("BillExtra", "", "", true, false);
        return valueHolder2Arr;
    }

    // Copies customers added offline after the given card number into the main database.
    public static void syncCustomers(int i) {
        try {
            ArbDbCursor arbDbCursorRawQuery = AppContext.syncDb.rawQuery( " SELECT * from Customers  where Number > " + Integer.toString( i ) );
            try {
                arbDbCursorRawQuery.moveToFirst();
                while (!arbDbCursorRawQuery.isAfterLast()) {
                    String guid = arbDbCursorRawQuery.getGuid( "CostGUID" );
                    // A customer whose GUID already exists in main is skipped, so running the sync
                    // again does not create duplicates.
                    if (AppContext.mainDb.getCount( "Customers", "GUID = '" + arbDbCursorRawQuery.getGuid( "GUID" ) + "'" ) == 0) {
                        // The main number is the main row count plus one, not the offline number.
                        int i2 = AppContext.getMaxNumber( "Customers", "" ) + 1;

                        String strGenerateCode = CodeGenerator.generateCode( "Customers", "" );

                        String strStr = arbDbCursorRawQuery.getStr( "Name" );

                        String strStr2 = arbDbCursorRawQuery.getStr( "LatinName" );

                        String strInsertAccount = AccountUtils2.insertAccount( SettingsStore.defaultUserGUID, false, strStr, strStr2, arbDbCursorRawQuery.getGuid( "AccountGUID" ), 0 );

                        ArbDbStatement arbDbStatementCompileStatement = AppContext.mainDb.compileStatement( " insert into Customers  (Number, GUID , Code ,Name ,LatinName "
                                + ",Password ,Phone ,Mobile ,Address ,Address2 ,Email ,Latitude "
                                + ",Longitude ,Fingerprint, Notes , CostGUID, AccountGUID , DateJoin, IsWeb "
                                + ",IsViewPos ,IsView ,ModifiedDate ,UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " );
                        arbDbStatementCompileStatement.bindInt( 1, i2 );
                        arbDbStatementCompileStatement.bindGuid( 2, arbDbCursorRawQuery.getGuid( "GUID" ) );
                        arbDbStatementCompileStatement.bindStr( 3, strGenerateCode );
                        arbDbStatementCompileStatement.bindStr( 4, arbDbCursorRawQuery.getStr( "Name" ) );
                        arbDbStatementCompileStatement.bindStr( 5, arbDbCursorRawQuery.getStr( "LatinName" ) );
                        arbDbStatementCompileStatement.bindStr( 6, arbDbCursorRawQuery.getStr( "Password" ) );
                        arbDbStatementCompileStatement.bindStr( 7, arbDbCursorRawQuery.getStr( "Phone" ) );
                        arbDbStatementCompileStatement.bindStr( 8, arbDbCursorRawQuery.getStr( "Mobile" ) );
                        arbDbStatementCompileStatement.bindStr( 9, arbDbCursorRawQuery.getStr( "Address" ) );
                        arbDbStatementCompileStatement.bindStr( 10, arbDbCursorRawQuery.getStr( "Address2" ) );
                        arbDbStatementCompileStatement.bindStr( 11, arbDbCursorRawQuery.getStr( "Email" ) );
                        arbDbStatementCompileStatement.bindStr( 12, arbDbCursorRawQuery.getStr( "Latitude" ) );
                        arbDbStatementCompileStatement.bindStr( 13, arbDbCursorRawQuery.getStr( "Longitude" ) );
                        arbDbStatementCompileStatement.bindStr( 14, arbDbCursorRawQuery.getStr( "Fingerprint" ) );
                        arbDbStatementCompileStatement.bindStr( 15, arbDbCursorRawQuery.getStr( "Notes" ) );
                        arbDbStatementCompileStatement.bindGuid( 16, guid );
                        arbDbStatementCompileStatement.bindGuid( 17, strInsertAccount );
                        arbDbStatementCompileStatement.bindDate( 18, arbDbCursorRawQuery.getDate( "DateJoin" ) );
                        arbDbStatementCompileStatement.bindBool( 19, arbDbCursorRawQuery.getBool( "IsWeb" ) );
                        arbDbStatementCompileStatement.bindBool( 20, arbDbCursorRawQuery.getBool( "IsViewPos" ) );
                        arbDbStatementCompileStatement.bindBool( 21, arbDbCursorRawQuery.getBool( "IsView" ) );
                        arbDbStatementCompileStatement.bindDateTime( 22, arbDbCursorRawQuery.getDateTime( "ModifiedDate" ) );
                        arbDbStatementCompileStatement.bindGuid( 23, arbDbCursorRawQuery.getGuid( "UserGUID" ) );
                        try {
                            // The customer is inserted only when an account was created. Insert
                            // errors are logged per customer so the loop goes on.
                            if (!strInsertAccount.equals( "00000000-0000-0000-0000-000000000000" )) {
                                arbDbStatementCompileStatement.executeInsert();
                                if (SettingsStore.isForceCostCustAuto && !guid.equals( "00000000-0000-0000-0000-000000000000" )) {
                                    AppContext.mainDb.execSQL( ("update Accounts set " + " IsForceCostCenter = 1 ") + " , CostGUID = '" + guid + "'" + " where GUID = '" + strInsertAccount + "'" );
                                }
                            }
                        } catch (Exception e) {
                            ArbGlobal.addError( "DB275", e );
                        }
                    }
                    arbDbCursorRawQuery.moveToNext();
                }
            } finally {
                if (arbDbCursorRawQuery != null) {
                    arbDbCursorRawQuery.close();
                }
            }
        } catch (Exception e2) {
                ArbGlobal.addError( "DB188", e2 );

        }
    }

    public static ValueHolder2[] syncEntryBonds(TableSyncer tableSyncer) throws Exception {
        ValueHolder2[] valueHolder2Arr = tableSyncer.exportTable("EntryBonds", "", "", false, true);
        tableSyncer.exportTable("EntryBondsItems", "", "", true, false);
        return valueHolder2Arr;
    }

    // Adds offline inventory quantities to the main database, then clears them locally.
    public static void syncInventoryStore() throws Exception {
        ArbDbCursor arbDbCursorRawQuery = null;
        String str = "";
        try {
            arbDbCursorRawQuery = AppContext.syncDb.rawQuery( " SELECT * from InventoryStore" );
            arbDbCursorRawQuery.moveToFirst();
            while (!arbDbCursorRawQuery.isAfterLast()) {
                String str2 = ("MaterialGUID = '" + arbDbCursorRawQuery.getGuid( "MaterialGUID" ) + "' and Unity = " + arbDbCursorRawQuery.getInt( "Unity" )) + " and StoreGUID = '" + arbDbCursorRawQuery.getGuid( "StoreGUID" ) + "'";
                String str3 = (str2 + " and Size = " + quoteText( arbDbCursorRawQuery.getStr( "Size" ) )) + " and Color = " + quoteText( arbDbCursorRawQuery.getStr( "Color" ) );
                // Rows are matched on material, unit, store, size and color. A match adds the
                // quantity to the existing row; otherwise a new row with a fresh GUID is inserted.
                if (AppContext.mainDb.getCount( "InventoryStore", str3 ) > 0) {
                    AppContext.mainDb.execSQL( ("update InventoryStore set Qty = Qty + " + Double.toString( arbDbCursorRawQuery.getDouble( "Qty" ) )) + " where " + str3 );
                } else {
                    ArbDbStatement statementCompileStatement = AppContext.mainDb.compileStatement( " insert into InventoryStore  (MaterialGUID, Unity, Qty, Size, Color, CostGUID, StoreGUID, ModifiedDate, UserGUID, GUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " );
                    statementCompileStatement.bindGuid( 1, arbDbCursorRawQuery.getGuid( "MaterialGUID" ) );
                    statementCompileStatement.bindInt( 2, arbDbCursorRawQuery.getInt( "Unity" ) );
                    statementCompileStatement.bindDouble( 3, arbDbCursorRawQuery.getDouble( "Qty" ) );
                    statementCompileStatement.bindStr( 4, arbDbCursorRawQuery.getStr( "Size" ) );
                    statementCompileStatement.bindStr( 5, arbDbCursorRawQuery.getStr( "Color" ) );
                    statementCompileStatement.bindGuid( 6, arbDbCursorRawQuery.getGuid( "CostGUID" ) );
                    statementCompileStatement.bindGuid( 7, arbDbCursorRawQuery.getGuid( "StoreGUID" ) );
                    statementCompileStatement.bindDateTime( 8, arbDbCursorRawQuery.getDateTime( "ModifiedDate" ) );
                    statementCompileStatement.bindGuid( 9, arbDbCursorRawQuery.getGuid( "UserGUID" ) );
                    statementCompileStatement.bindGuid( 10, ArbSQLGlobal.newGuid() );
                    statementCompileStatement.executeInsert();
                }
                if (!str.equals( "" )) {
                    str = str + ",";
                }
                str = str + SqlLiterals.quoteGuid( arbDbCursorRawQuery.getGuid( "GUID" ) );
                arbDbCursorRawQuery.moveToNext();
            }
            // Only the rows read here are deleted.
            AppContext.syncDb.execSQL( "delete from InventoryStore where GUID in (" + str + ")" );
        } finally {
            if (arbDbCursorRawQuery != null) {
                arbDbCursorRawQuery.close();
            }
        }
    }

    private static String quoteText(String value) {
        // Doubles each single quote so that text values can be embedded in the SQL. A null becomes
        // the text "null".
        return "'" + String.valueOf( value ).replace( "'", "''" ) + "'";
    }

    public static ValueHolder2[] syncPos(TableSyncer tableSyncer) throws Exception {
        ValueHolder2[] valueHolder2Arr = tableSyncer.exportTable("Pos", "", "TaxID", false, true);
        String strJoinGuids = TableSyncer.joinGuids(valueHolder2Arr);
        // Items are exported only for the Pos rows just exported. An empty list skips the child
        // export.
        if (!strJoinGuids.equals("")) {
            tableSyncer.exportTable("PosItems", TextBuilder.concat3(" where ParentGUID in (", strJoinGuids, ") "), "", true, false);
        }
        return valueHolder2Arr;
    }
}
