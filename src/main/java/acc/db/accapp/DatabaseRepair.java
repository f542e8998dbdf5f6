/*
 * Rebuilds derived data in a local database and reconciles stored images. repairDatabase is the
 * entry point. Unless the connection is MSSQL, it runs a bundled fix script in its own
 * transaction. It then recomputes account totals, stock quantities and per-unit last purchase
 * prices, each in a separate transaction that rolls back and logs on failure. Finally it uploads
 * file info and, for non-manual runs, walks six tables repairing each row's image. Because each
 * recalculation catches its own errors, a failure in one does not stop the next.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbImage;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Holds one database connection that every instance method queries; the static repairImage uses
 * only AccountUtils state and can be called on its own.
 */
final public class DatabaseRepair {
    public final ArbDbSQL database;

    /**
     * Reconciles two stored copies of one image: the one from loadImage(guid) and the one loaded
     * with the false flag. First the latter is filled from the former when missing. Then, only if
     * the external directory is writable and the billing mode is one of the five listed values,
     * the former is filled back from the latter. An image already present is not overwritten, and
     * loaded bitmaps are freed after the check.
     */
    public static void repairImage(String guid) {

        // Faker
        {
            // Main
            try {
                Bitmap imageMain = AccountUtils.loadImage(guid);
                if (imageMain != null) {
                    {
                        Bitmap imageFaker = AccountUtils.loadImage(guid, false);
                        // A missing copy is created from the main image; a copy already present is
                        // only loaded to test for it and is then freed.
                        if (imageFaker == null)
                            AccountUtils.saveImageLocal(imageMain, guid);
                        else
                            ArbImage.freeBitmap(imageFaker);
                    }
                    ArbImage.freeBitmap(imageMain);
                }
            } catch (Exception error) {
                // Errors in the first direction are logged and do not prevent the copy-back step
                // from being tried.
                ArbGlobal.addError("DB450", error);
            }
        }

        // When the external directory is not writable, the copy-back step is skipped entirely.
        if (!AccountUtils.isWritablePath(AccountUtils.getExternalDir(), SettingsStore.documentExternal))
            return;

        // Only these billing modes copy the image back
        int billingMode = AccountUtils.billingMode;
        if (billingMode == 1
                || billingMode == 12
                || billingMode == 15
                || billingMode == 13
                || billingMode == 11) {

            // Faker
            {
                // Main
                try {
                    Bitmap imageFaker = AccountUtils.loadImage(guid, false);
                    if (imageFaker != null) {
                        {
                            Bitmap imageMain = AccountUtils.loadImage(guid);
                            if (imageMain == null)
                                AccountUtils.saveImage(imageFaker, guid);
                            else
                                ArbImage.freeBitmap(imageMain);
                        }
                        ArbImage.freeBitmap(imageFaker);
                    }
                } catch (Exception error) {
                    ArbGlobal.addError("DB447", error);
                }
            }
        }
    }

    public DatabaseRepair(ArbDbSQL database) {
        this.database = database;
    }

    /**
     * isManual only decides whether the table image pass runs at the end; all recalculations run
     * either way.
     */
    public final void repairDatabase(boolean isManual) {

        // Nothing is done against an MSSQL connection, including the image repair.
        if (database.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            return;

        // Database
        {
            // The fix script has its own transaction, so a failure rolls back only the script and
            // the recalculations below still run.
            database.transactionBegin();
            try {
                ArbGlobal.addMes("RepairDatabase00");
                {
                    database.executeFile(R.raw.fixdatabase1, ArbSQLClass.ConvertFile.None);
                }
                ArbGlobal.addMes("RepairDatabase02");

                database.transactionSuccess();
            } catch (Exception error) {
                ArbGlobal.addError("DB441", error);
                database.transactionRollback();
            }
        }

        try {
            ArbGlobal.addMes("RepairDatabase04");
            {
                // Order is accounts, then stock, then material prices; each method commits or
                // rolls back on its own.
                recalculateAccounts();
            }

            ArbGlobal.addMes("RepairDatabase04");
            {
                recalculateStock();
            }

            ArbGlobal.addMes("RepairDatabase05");
            {
                recalculateMaterialFactors();
            }

            ArbGlobal.addMes("RepairDatabase08");
            {
                // An exception thrown here is caught below as DB482 and skips the table image
                // pass.
                AppContext.mainActivity.uploadFileInfo();
            }

            ArbGlobal.addMes("RepairDatabase15");
            if (!isManual) {
                repairTables();
            }
        } catch (Exception error) {
            ArbGlobal.addError("DB482", error);
        }
    }

    public final void repairTables() {

        try {
            // Branchs
            {
                // Each table is handled in its own call, and repairTableImages logs its own
                // errors, so a failing table does not stop the ones after it.
                repairTableImages("Branchs");
            }

            // Materials
            {
                repairTableImages("Materials");
            }

            // Groups
            {
                repairTableImages("Groups");
            }

            // Notes
            {
                repairTableImages("Notes");
            }

            // Customers
            {
                repairTableImages("Customers");
            }

            // NotesCancel
            {
                repairTableImages("NotesCancel");
            }

        } catch (Exception error) {
            ArbGlobal.addError("DB359", error);
        }

    }

    /**
     * Rebuilds Accounts.Debit and Credit from posted, non-recycled entry bond lines. All accounts
     * are zeroed first and only those with a positive sum are rewritten, so an account with no
     * qualifying lines ends at 0 and 0. For example, lines of debit 100 and 50 and credit 30 on
     * one account give Debit 150 and Credit 30.
     */
    public final void recalculateAccounts() {
        ArbDbSQL databaseSQL = database;

        databaseSQL.transactionBegin();
        {
            try {

                // Reset
                {
                    // The reset shares the transaction with the rewrite, so a failure restores the
                    // totals that were there before.
                    String sql = " update Accounts set Debit = 0, Credit = 0 ";
                    databaseSQL.execSQL(sql);
                }

                // Calc
                {
                    ArbDbCursor cursor = null;

                    try {

                        // Query
                        {
                            String sql = " select AccountGUID, sum(EntryBondsItems.Debit) as Debit, sum(EntryBondsItems.Credit) as Credit from EntryBonds "
                                    + " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID "
                                    + " where (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) "
                                    + " group by AccountGUID ";

                            // Open
                            {
                                cursor = databaseSQL.rawQuery(sql);
                            }

                            // On an empty result the cursor is already after the last row, so the
                            // loop body never runs and every account stays zeroed.
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                String accountGuid = cursor.getGuid("AccountGUID");
                                double debit = cursor.getDouble("Debit");
                                double credit = cursor.getDouble("Credit");

                                // Rows where both sums are zero or negative keep the reset value
                                // of zero.
                                if (debit > 0 || credit > 0) {
                                    String sqlAccounts = " update Accounts set "
                                            + " Debit = " + Double.toString(debit)
                                            + ", Credit = " + Double.toString(credit)
                                            + " where GUID = '" + accountGuid + "'";
                                    databaseSQL.execSQL(sqlAccounts);
                                }

                                cursor.moveToNext();
                            }

                        }

                    } finally {
                        // The finally block closes the cursor before the outer catch rolls back,
                        // and before commit on success.
                        if (cursor != null)
                            cursor.close();
                    }
                }

                databaseSQL.transactionSuccess();
            } catch (Exception error) {
                databaseSQL.transactionRollback();
                ArbGlobal.addError("DB439", error);
            }
        }
    }

    public final void repairTableImages(String tableName) {
        ArbDbSQL databaseSQL = database;

        try {
            ArbGlobal.addMes("repairImages: " + tableName);

            // Query
            {
                // The table name is concatenated as given; repairTables passes fixed names.
                String sql = "select GUID from " + tableName;

                ArbDbCursor cursor = null;
                try {

                    // Open
                    {
                        cursor = databaseSQL.rawQuery(sql);
                    }

                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        String guid = cursor.getGuid("GUID");

                        // repairImage catches its own errors, so one bad image does not stop the
                        // loop; a cursor error ends this table and is logged as DB498.
                        repairImage(guid);
                    }
                } catch (Exception error) {
                    ArbGlobal.addError("DB498", error);
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        } catch (Exception error) {
            ArbGlobal.addError("DB446", error);
        }
    }

    /**
     * Runs the same first-direction step as repairImage, but for logos: for each material, a logo
     * from loadLogo is saved locally when loadLocalLogo finds none. There is no copy-back step and
     * no billing-mode or path check.
     */
    public final void repairMaterialImages() {
        try {
            // Query
            {
                String sql = "select GUID from Materials";

                // Open
                ArbDbCursor cursor = null;
                try {

                    {
                        cursor = database.rawQuery(sql);
                    }

					for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        String guid = cursor.getGuid("GUID");

                        // Faker
                        {
                            // Main
                            {
                                try {
                                    Bitmap imageMain = AccountUtils.loadLogo(guid);
                                    if (imageMain != null) {
                                        {
                                            Bitmap imageFaker = AccountUtils.loadLocalLogo(guid);
                                            if (imageFaker == null)
                                                AccountUtils.saveLogoLocal(imageMain, guid);
                                            else
                                                ArbImage.freeBitmap(imageFaker);
                                        }
                                        ArbImage.freeBitmap(imageMain);
                                    }
                                } catch (Exception error) {
                                    ArbGlobal.addError("DB450", error);
                                }
                            }
                        }
                    }

                } catch (Exception error) {
                    ArbGlobal.addError("DB497", error);
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        } catch (Exception error) {
            ArbGlobal.addError("DB446", error);
        }
    }

    /**
     * Rewrites Last and Last2 to Last5 for each material from its last purchase cost, scaled by
     * each unit factor. With a cost of 2.5 and Unit2Fact 12, Last becomes 2.5 and Last2 becomes
     * 30.
     */
    public final void recalculateMaterialFactors() {
        ArbDbSQL databaseSQL = database;


        databaseSQL.transactionBegin();
        {
            try {

                // Calc
                {
                    ArbDbCursor cursor = null;

                    try {

                        // Query
                        {
                            String sql = " select GUID, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact from Materials ";

                            // Open
                            {
                                cursor = databaseSQL.rawQuery(sql);
                            }

                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                String materialGuid = cursor.getGuid("GUID");

                                // The price is read through MaterialCostCalc while the transaction is
                                // open. The empty string and the two false flags are passed
                                // exactly as shown.
                                double buyPrice = MaterialCostCalc.getLastPurchaseCost(materialGuid, ""
                                        , false, false);
                                // A zero cost skips the row, so that material keeps its current
                                // Last values instead of being zeroed.
                                if(buyPrice != 0) {

                                    double unit2Fact = cursor.getDouble("Unit2Fact");
                                    double unit3Fact = cursor.getDouble("Unit3Fact");
                                    double unit4Fact = cursor.getDouble("Unit4Fact");
                                    double unit5Fact = cursor.getDouble("Unit5Fact");

                                    String sqlAccounts = " update Materials set  "
                                            + " Last = " + Double.toString(buyPrice)
                                            + " ,Last2 = " + Double.toString(buyPrice * unit2Fact)
                                            + " ,Last3 = " + Double.toString(buyPrice * unit3Fact)
                                            + " ,Last4 = " + Double.toString(buyPrice * unit4Fact)
                                            + " ,Last5 = " + Double.toString(buyPrice * unit5Fact)

                                            + " where GUID = '" + materialGuid + "'";
                                    databaseSQL.execSQL(sqlAccounts);
                                }

                                cursor.moveToNext();
                            }

                        }

                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }

                databaseSQL.transactionSuccess();
            } catch (Exception error) {
                databaseSQL.transactionRollback();
                ArbGlobal.addError("DB442", error);
            }
        }
    }

    /**
     * Rebuilds stock figures in one transaction. It zeroes Materials.Qty and QtyPos and empties
     * StoresInventory and StoresPos. It then refills them in four passes: bill totals per
     * material, point-of-sale totals per material, bill totals per material and store, and
     * point-of-sale totals per material and resolved store. Any exception rolls everything back,
     * including the resets.
     */
    public final void recalculateStock() {
        ArbDbSQL databaseSQL = database;

        databaseSQL.transactionBegin();
        {
            try {

                // Reset
                {
                    String sql = " update Materials set Qty = 0, QtyPos = 0 ";
                    databaseSQL.execSQL(sql);
                }

                // Reset
                {
                    String sql = " delete from StoresInventory ";
                    databaseSQL.execSQL(sql);
                }

                // Reset
                {
                    String sql = " delete from StoresPos ";
                    databaseSQL.execSQL(sql);
                }

                // Bill
                {
                    ArbDbCursor cursor = null;

                    try {

                        // Query
                        {
                            StringBuilder sql = new StringBuilder();

                            // Bill lines add stock when the pattern's IsInput is not 0 and
                            // subtract it when it is 0, bonus included. For example, 10 bought
                            // with 2 bonus and 5 sold gives 12 - 5 = 7. Only posted, non-recycled
                            // bills count.
                            sql.append(" select ").append(" MaterialGUID, ").append(" sum( ").append(" Case BillsPatterns.IsInput ").append("   When 0 then (BillItems.Qty + BillItems.BonusQty) * -1 ").append("   else BillItems.Qty + BillItems.BonusQty ").append(" end").append(") as Qty");
                            sql.append(" from BillItems ").append(" inner join Bills on Bills.Guid = BillItems.ParentGUID ").append(" inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ");

                            sql.append(" where (Bills.IsRecycleBin = 0) ");
                            sql.append(" and (Bills.IsPosted = 1) ");

                            sql.append(" group by MaterialGUID ");

                            // Open
                            {
                                cursor = databaseSQL.rawQuery(sql.toString());
                            }

                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                String materialGuid = cursor.getGuid("MaterialGUID");
                                double qty = cursor.getDouble("Qty");

                                // Materials with no posted bill lines get no row here and keep the
                                // reset Qty of 0.
                                String sqlAccounts = " update Materials set " + " Qty = " + Double.toString(qty)

                                        + " where GUID = '" + materialGuid + "'";
                                databaseSQL.execSQL(sqlAccounts);

                                cursor.moveToNext();
                            }
                        }

                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }

                    try {
                        // Query
                        {
                            StringBuilder sql = new StringBuilder();

                            // Uses the same sign rule, keyed on TypeMerge. Only non-recycled sales
                            // with IsExport 0 count, and there is no posted filter.
                            sql.append(" select ").append(" PosItems.MaterialGUID, ").append(" sum(").append(" Case PosPatterns.TypeMerge ").append("   When 0 then (PosItems.Qty + PosItems.BonusQty) * -1 ").append("   else (PosItems.Qty + PosItems.BonusQty) ").append(" end ").append(" ) as Qty ");
                            sql.append(" from PosItems ").append(" inner join Pos on Pos.Guid = PosItems.ParentGUID ").append(" inner join PosPatterns on PosPatterns.Guid = PosPatternsGUID ");
                            sql.append(" where (Pos.IsExport = 0)");

                            sql.append(" and (Pos.IsRecycleBin = 0) ");

                            sql.append(" group by PosItems.MaterialGUID ");

                            // Open
                            {
                                cursor = databaseSQL.rawQuery(sql.toString());
                            }

                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                String materialGuid = cursor.getGuid("MaterialGUID");
                                double qty = cursor.getDouble("Qty");

                                // The point-of-sale total goes to QtyPos, kept apart from the Qty
                                // written by the bill pass.
                                String sqlAccounts = " update Materials set " + " QtyPos = " + Double.toString(qty)

                                        + " where GUID = '" + materialGuid + "'";
                                databaseSQL.execSQL(sqlAccounts);

                                cursor.moveToNext();
                            }
                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }

                    try {
                        // Query
                        {
                            StringBuilder sql = new StringBuilder();

                            // Per-store version of the bill pass; each material and store pair
                            // yields one StoresInventory row with a fresh GUID.
                            sql.append(" select ").append(" MaterialGUID, ").append(" BillItems.StoreGUID, ").append(" sum( ").append(" Case BillsPatterns.IsInput ").append("   When 0 then (BillItems.Qty + BillItems.BonusQty) * -1 ").append("   else BillItems.Qty + BillItems.BonusQty ").append(" end").append(") as Qty ");
                            sql.append(" from BillItems ").append(" inner join Bills on Bills.Guid = BillItems.ParentGUID ").append(" inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ");

                            sql.append(" where (Bills.IsRecycleBin = 0) ");
                            sql.append(" and (Bills.IsPosted = 1) ");

                            sql.append(" group by MaterialGUID, BillItems.StoreGUID  ");

                            // Open
                            {
                                cursor = databaseSQL.rawQuery(sql.toString());
                            }

                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                String materialGuid = cursor.getGuid("MaterialGUID");
                                String storeGuid = cursor.getGuid("StoreGUID");
                                double qty = cursor.getDouble("Qty");

                                // Insert
                                {
                                    String sqlInsert = " insert into StoresInventory "
                                            + " (GUID, MaterialGUID, StoreGUID, Qty, ModifiedDate) "
                                            + " values "
                                            + " (?, ?, ?, ?, ?) ";

                                    ArbDbStatement statement = databaseSQL.compileStatement(sqlInsert);
                                    {
                                        int bindIndex = 1;
                                        statement.bindGuid(bindIndex++, ArbSQLGlobal.newGuid());
                                        statement.bindGuid(bindIndex++, materialGuid);
                                        statement.bindGuid(bindIndex++, storeGuid);
                                        statement.bindDouble(bindIndex++, qty);
                                        statement.bindDateTime(bindIndex++, AppContext.getDateTimeNow());
                                    }
                                    statement.executeInsert();
                                }

                                cursor.moveToNext();
                            }
                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }

                    try {
                        // Query
                        {
                            StringBuilder sql = new StringBuilder();

                            // The store is the editing user's StoreGUID, unless it equals the
                            // constant GUID shown, in which case the pattern's StoreGUID is used.
                            // The same expression is repeated in group by, so totals are per
                            // resolved store.
                            sql.append(" select ").append(" PosItems.MaterialGUID, ").append(" case Users.StoreGUID ").append("   when '00000000-0000-0000-0000-000000000000' then PosPatterns.StoreGUID ").append("   else Users.StoreGUID ").append(" end as StoreGUID, ").append(" sum(").append(" Case PosPatterns.TypeMerge ").append("   When 0 then (PosItems.Qty + PosItems.BonusQty) * -1 ").append("   else (PosItems.Qty + PosItems.BonusQty) ").append(" end ").append(" ) as Qty ");
                            sql.append(" from PosItems ").append(" inner join Pos on Pos.Guid = PosItems.ParentGUID ").append(" inner join PosPatterns on PosPatterns.Guid = PosPatternsGUID ");

                            // With an inner join, sales whose EditorGUID matches no user are left
                            // out of this pass.
                            sql.append(" inner join Users on Users.GUID = Pos.EditorGUID");

                            sql.append(" where (IsExport = 0)");

                            sql.append(" and (Pos.IsRecycleBin = 0) ");

                            sql.append(" group by PosItems.MaterialGUID, ");
                            sql.append(" case Users.StoreGUID ");
                            sql.append("   when '00000000-0000-0000-0000-000000000000' then PosPatterns.StoreGUID ");
                            sql.append("   else Users.StoreGUID ");
                            sql.append(" end ");

                            // Open
                            {
                                cursor = databaseSQL.rawQuery(sql.toString());
                            }

                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                String materialGuid = cursor.getGuid("MaterialGUID");
                                String storeGuid = cursor.getGuid("StoreGUID");
                                double qty = cursor.getDouble("Qty");

                                // Rows whose resolved store still equals that constant GUID are
                                // not written.
                                if(!storeGuid.equals("00000000-0000-0000-0000-000000000000")) {

                                    // Inserts only when no StoresPos row exists yet for this
                                    // material and store.
                                    if(databaseSQL.getCount("StoresPos", "MaterialGUID = '" + materialGuid + "' and StoreGUID = '" + storeGuid + "'") == 0) {

                                        // Insert
                                        {
                                            String sqlInsert = " insert into StoresPos "
                                                    + " (GUID, MaterialGUID, StoreGUID, Qty, ModifiedDate) "
                                                    + " values "
                                                    + " (?, ?, ?, ?, ?) ";

                                            ArbDbStatement statement = databaseSQL.compileStatement(sqlInsert);
                                            {
                                                int bindIndex = 1;
                                                statement.bindGuid(bindIndex++, ArbSQLGlobal.newGuid());
                                                statement.bindGuid(bindIndex++, materialGuid);
                                                statement.bindGuid(bindIndex++, storeGuid);
                                                statement.bindDouble(bindIndex++, qty);
                                                statement.bindDateTime(bindIndex++, AppContext.getDateTimeNow());
                                            }
                                            statement.executeInsert();
                                        }
                                    }
                                }

                                cursor.moveToNext();
                            }
                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }

                }

                // The commit happens only after all four passes succeed.
                databaseSQL.transactionSuccess();
            } catch (Exception error) {
                databaseSQL.transactionRollback();
                ArbGlobal.addError("DB439", error);
            }
        }
    }
}
