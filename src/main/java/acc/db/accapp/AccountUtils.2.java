package acc.db.accapp;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import acc.db.tasks.ButtonClickListener;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public abstract class AccountUtils {

    public static boolean cacheReady;

    public static FilterSettings helper = new FilterSettings();
    public static String basePath = "";

    public static String billsPatternGuids = "";
    public static String bondsPatternGuids = "";

    public static void expandCostItems(ArrayList<AccountRecord> recs) throws Exception {
        ArbDbCursor cursor = null;
        String guids = "";
        // Builds a comma-separated list of quoted cost GUIDs for an IN clause, skipping the
        // all-zero GUID and any GUID already in the list. The duplicate check is a substring
        // search on the list built so far.
        for (int n = 0 ; n < recs.size() ; n++) {
            if (!recs.get(n).costGuid.equals("00000000-0000-0000-0000-000000000000") &&
                    !guids.contains(recs.get(n).costGuid)) {
                if (!guids.equals(""))
                    guids += ",";
                guids += SqlUtil.quoteGuid(recs.get(n).costGuid);
            }
        }
        // No costs to look up: recs is left unchanged.
        if (guids.equals(""))
            return;
        try {
            String sql;
            sql =
                    " select GUID from Cost" +
                            " where Type = 2" +
                            " and GUID in (" + guids + ")";

            // Only costs of Type 2 are expanded. Records whose cost is of any other type keep
            // their values.
            cursor = AppGlobal.getMainDb().rawQuery(sql);
            if (cursor.getCountRow() == 0)
                return;

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String costGuid = cursor.getGuid("GUID");

                sql =
                        " select CostItems.CostGUID, CostItems.Rate" +
                        " from Cost " +
                        " inner join CostItems on CostItems.ParentGUID = Cost.GUID " +
                        " where Type = 2" +
                        " and Cost.GUID = " + SqlUtil.quoteGuid(costGuid) +
                        " order by CostItems.Number ";
                ArbDbCursor cursor2 = AppGlobal.getMainDb().rawQuery(sql);
                try {
                    // recs grows inside this loop because split items are appended, and
                    // recs.size() is read on every pass. The appended items are therefore scanned
                    // too, but they are only split again if their own cost GUID equals costGuid.
                    for (int n = 0 ; n < recs.size() ; n++) {
                        // Records with both debit and credit at zero are not split, so they
                        // produce no zero-value items.
                        if (recs.get(n).costGuid.equals(costGuid) &&
                            (recs.get(n).debit != 0 || recs.get(n).credit != 0)) {
                            cursor2.moveToFirst();
                            while (!cursor2.isAfterLast()) {
                                String itemCostGuid = cursor2.getGuid("CostGUID");
                                // Each rate is a percentage of the parent amount. For example,
                                // debit 200 with rates 60 and 40 gives items of 120 and 80.
                                double debit = recs.get(n).debit * cursor2.getDouble("Rate") / 100;
                                double credit = recs.get(n).credit * cursor2.getDouble("Rate") / 100;
                                double equivalent = recs.get(n).equivalent * cursor2.getDouble("Rate") / 100;

                                AccountRecord item = new AccountRecord();
                                item.accountGuid = recs.get(n).accountGuid;
                                item.currencyGuid = recs.get(n).currencyGuid;
                                item.debit = debit;
                                item.credit = credit;
                                item.equivalent = equivalent;
                                item.costGuid = itemCostGuid;
                                item.notes = recs.get(n).notes;
                                item.currencyVal = recs.get(n).currencyVal;
                                item.branchGuid = recs.get(n).branchGuid;
                                item.number = recs.get(n).number;
                                item.typeGuid = recs.get(n).typeGuid;
                                item.contraAccGuid = recs.get(n).contraAccGuid;
                                recs.add(item);

                                cursor2.moveToNext();
                            }
                            // Clears the parent's debit and credit and sets its account to the
                            // all-zero GUID, so its amounts are not counted again next to the
                            // split items. Its equivalent is left as it was.
                            recs.get(n).debit = 0d;
                            recs.get(n).credit = 0d;
                            recs.get(n).accountGuid = "00000000-0000-0000-0000-000000000000";
                        }
                    }
                } finally {
                    cursor2.close();
                }

                // Goes to the next Type 2 cost. The rows for it come from a new per-cost query.
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Empty or all-zero ids are ignored, so no file is written for an unassigned record.
     */
    public static void saveImage(Bitmap imgBitmap, String id) {
        if (id.equals("") || id.equals("00000000-0000-0000-0000-000000000000"))
            return;

        String imgName = PathUtil.getDataFolder() + "images" + File.separator + id;
        saveBitmap(AppGlobal.app, Setting.storagePath, getStorageDir(), imgBitmap, imgName);
    }

    public static void showImageDialog(BaseActivity2 activity, Bitmap imgBitmap) {
        try {
            if (imgBitmap == null)
                return;

            AlignedDialog customDialog = new AlignedDialog(activity, R.layout.custom_image, R.style.BottomDownDialog);
            TextView lblTitle = customDialog.findViewById(R.id.LblTitle);
            lblTitle.setText("ID: " + Setting.deviceId);

            ImageView imgLogo = customDialog.findViewById(R.id.imgLogo);
            imgLogo.setImageBitmap(imgBitmap);

            Button btnVoidOk = customDialog.findViewById(R.id.VoidOk);
            btnVoidOk.setOnClickListener(new ButtonClickListener(customDialog, 3));

            customDialog.show();
        } catch (Exception e) {
            ArbGlobal.addError("DB331", e);
        }
    }

    /**
     * Same as saveImage, but writes to the local app directory instead of the configured storage
     * path.
     */
    public static void saveImageLocal(Bitmap imgBitmap, String id) {
        if (id.equals("") || id.equals("00000000-0000-0000-0000-000000000000"))
            return;

        String imgName = PathUtil.getDataFolder() + "images" + File.separator + id;
        saveBitmap(AppGlobal.app, "", getLocalDir(AppGlobal.app), imgBitmap, imgName);
    }

    @SuppressWarnings("ConstantConditions")
    public static void generateAssembleOperations(MigrateBilling migBilling, String billsGuids, String patGuid, int billType) throws Exception {
        ArbGlobal.addMes("setAssemble: 00");

        if (billsGuids.equals(""))
            return;

        ArbGlobal.addMes("setAssemble: 01");
        //check materials assemble
        String condition = "AssembleMaterial.ParentGUID in (" +
                "  select BillItems.MaterialGUID from BillItems " +
                " inner join Bills on Bills.GUID = BillItems.ParentGUID " +
                " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " +
                " where BillsPatterns.IsInput = " + SqlUtil.toBool(billType == 2) + " and BillItems.ParentGUID in (" + billsGuids + ") " +
                " )";

        // Stops when none of the bills' materials are assemble parents for this input/output
        // direction.
        if (AppGlobal.getDb().getCount("AssembleMaterial", condition) <= 0)
            return;

        ArbGlobal.addMes("setAssemble: 02");
        String patNewGuid = "";
        String patOldGuid = "";
        String accountCash = "";
        String accountCashIn = "";
        int costPrice = 1;
        boolean autoWarehouses = false;
        // The PatternsOutGUID pattern supplies the old pattern, the cash account, the cost price
        // mode and the warehouse posting flag.
        String sql =
                " select BillsPatterns.* from AssemblePatterns " +
                        " inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsOutGUID " +
                        " where AssemblePatterns.GUID = " + SqlUtil.quoteGuid(patGuid) + " ";
        ArbDbCursor cursor = AppGlobal.getMainDb().rawQuery(sql);
        try {
            cursor.moveToFirst();
            if (cursor.isAfterLast())
                return;
            patOldGuid = cursor.getGuid("GUID");
            cursor.getGuid("DefBillAccGUID");
            cursor.getGuid("DefDiscAccGUID");
            accountCash = cursor.getGuid("DefCashAccGUID");
            cursor.getGuid("DefBankAccGUID");
            cursor.getGuid("DefStoreGUID");
            cursor.getGuid("DefExtraAccGUID");
            cursor.getGuid("DefTaxAccGUID");
            cursor.getGuid("CostGUID");
            costPrice = cursor.getInt("DefCostPrice");
            cursor.getBool("IsAutoEntry");
            boolean isAutoWarehouses = cursor.getBool("IsAutoWarehouses");
            // IsNotPostWarehouses overrides IsAutoWarehouses. Automatic warehouse posting is used
            // only when the pattern allows posting.
            autoWarehouses = cursor.getBool("IsNotPostWarehouses") ? false : isAutoWarehouses;
        } finally {
            cursor.close();
        }

        ArbGlobal.addMes("setAssemble: 03");
        // The PatternsInGUID pattern supplies the new pattern and the cash-in account.
        sql =
                " select BillsPatterns.* from AssemblePatterns " +
                        " inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsInGUID " +
                        " where AssemblePatterns.GUID = " + SqlUtil.quoteGuid(patGuid) + " ";
        ArbDbCursor cursor2 = AppGlobal.getMainDb().rawQuery(sql);
        try {
            cursor2.moveToFirst();
            if (cursor2.isAfterLast())
                return;
            patNewGuid = cursor2.getGuid("GUID");
            cursor2.getGuid("DefBillAccGUID");
            cursor2.getGuid("DefDiscAccGUID");
            accountCashIn = cursor2.getGuid("DefCashAccGUID");
            cursor2.getGuid("DefBankAccGUID");
            cursor2.getGuid("DefStoreGUID");
            cursor2.getGuid("DefExtraAccGUID");
            cursor2.getGuid("DefTaxAccGUID");
            cursor2.getGuid("CostGUID");
        } finally {
            cursor2.close();
        }

        ArbGlobal.addMes("setAssemble: 04");
        // Totals are grouped per store, date, material and unit. Fact maps the unit index (1 to 4)
        // to the material's unit factor, and any other index gives 1.
        sql =
                " select Bills.StoreGUID, Bills.Date, it.MaterialGUID as MatGuid, sum(it.Price*it.Qty) as Total, sum(it.Qty) as Qty, sum(it.BonusQty) as BonusQty " +
                " ,it.Unity as Unity " +
                " ,case it.Unity " +
                "   When 1 then Materials.Unit2Fact " +
                "   When 2 then Materials.Unit3Fact " +
                "   When 3 then Materials.Unit4Fact " +
                "   When 4 then Materials.Unit5Fact " +
                "   else 1 " +
                " end as Fact " +
                " from BillItems as it " +
                " inner join Bills on Bills.GUID = it.ParentGUID " +
                " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " +
                " inner join Materials on Materials.GUID = MaterialGUID " +
                " where it.ParentGUID in (" + billsGuids + ") and MaterialGUID in (select ParentGUID from AssembleMaterial) and BillsPatterns.IsInput = " + SqlUtil.toBool(billType == 2) +
                " group by Bills.StoreGUID, Bills.Date, it.MaterialGUID, it.Unity, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact ";
        // The ordering by store and date is what lets the loop below treat consecutive rows as one
        // group.
        sql += " order by Bills.StoreGUID, Bills.Date, it.MaterialGUID, it.Unity ";

        cursor2 = AppGlobal.getDb().rawQuery(sql);
        ArbGlobal.addMes("setAssemble: 05");
        try {
            ArrayList<ItemTotals> items = new ArrayList<>();
            cursor2.moveToFirst();
            while (!cursor2.isAfterLast()) {
                String storeGuid = cursor2.getGuid("StoreGUID");

                String date = cursor2.getDate("Date", false);
                // Rows whose total quantity is zero are skipped and add no item.
                if (cursor2.getDouble("Qty") != 0) {
                    double mFact = cursor2.getDouble("Fact");
                    // A factor of zero is treated as 1 so it cannot zero out later quantities.
                    if (mFact == 0) mFact = 1;
                    ItemTotals item = new ItemTotals();
                    item.materialGuid = cursor2.getGuid("MatGuid");
                    item.price = 0;
                    item.qty = cursor2.getDouble("Qty");
                    item.bonusQty = cursor2.getDouble("BonusQty");
                    item.unity = cursor2.getInt("Unity");
                    item.unitFact = mFact;
                    items.add(item);
                }

                cursor2.moveToNext();
                // keep collecting while the next row has the same store and date
                if (!cursor2.isAfterLast() && (
                        date.equals(cursor2.getDate("Date", false)) &&
                                storeGuid.toUpperCase().equals(cursor2.getGuid("StoreGUID").toUpperCase()) )
                        || items.size() <= 0)
                    continue;

                String billCurrencyGuid = AppGlobal.currency.guid;
                // The new number is one above the highest number used so far for this assemble
                // pattern.
                int newNumber = AppGlobal.getMaxNumber("AssembleOperation", "AssemblePatternsGUID = " + SqlUtil.quoteGuid(patGuid)) + 1;
                String operationGuid = ArbSQLGlobal.newGuid();
                String newGuid2 = ArbSQLGlobal.newGuid();
                String newGuid = ArbSQLGlobal.newGuid();
                String dateTime = AppGlobal.toDateTime(date);
                ArbGlobal.addMes("setAssemble: 07");

                // Cost prices are set on items before the components are derived, because
                // getAssembleComponents receives the same items list.
                setCostPrices(costPrice, date, items);
                ArrayList<ItemTotals> items2 = getAssembleComponents(costPrice, date, items);

                // For billType 1 the new pattern bill holds the assembled items and the old
                // pattern bill holds the components. For other types the two roles are swapped.
                // The GUIDs stay tied to their patterns either way, so BillInGUID is always
                // newGuid2 and BillOutGUID is always newGuid.
                if (billType == 1) {
                    saveBill(migBilling, newGuid2, patNewGuid, date, dateTime, "", 0, "00000000-0000-0000-0000-000000000000", accountCashIn, storeGuid, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, false, AppGlobal.userGuid, billCurrencyGuid, 1.0d, items, autoWarehouses);
                    saveBill(migBilling, newGuid, patOldGuid, date, dateTime, "", 0, "00000000-0000-0000-0000-000000000000", accountCash, storeGuid, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, false, AppGlobal.userGuid, billCurrencyGuid, 1.0d, items2, autoWarehouses);
                } else {
                    saveBill(migBilling, newGuid, patOldGuid, date, dateTime, "", 0, "00000000-0000-0000-0000-000000000000", accountCash, storeGuid, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, false, AppGlobal.userGuid, billCurrencyGuid, 1.0d, items, autoWarehouses);
                    saveBill(migBilling, newGuid2, patNewGuid, date, dateTime, "", 0, "00000000-0000-0000-0000-000000000000", accountCashIn, storeGuid, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, false, AppGlobal.userGuid, billCurrencyGuid, 1.0d, items2, autoWarehouses);
                }

                // Assemble Operation
                sql =
                        " insert into AssembleOperation " +
                                " (Number, GUID, Date, DateTime, Notes, BillInGUID, BillOutGUID, AssemblePatternsGUID, ModifiedDate, UserGUID) " +
                                " values " +
                                "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                ArbDbStatement statement = AppGlobal.getDb().compileStatement(sql);
                statement.bindInt(1, newNumber);
                statement.bindGuid(2, operationGuid);
                statement.bindDate(3, date);
                statement.bindDateTime(4, dateTime);
                statement.bindStr(5, "");
                statement.bindGuid(6, newGuid2);
                statement.bindGuid(7, newGuid);
                statement.bindGuid(8, patGuid);
                statement.bindDateTime(9, AppGlobal.getDateTimeNow());
                statement.bindGuid(10, AppGlobal.userGuid);
                statement.executeInsert();

                // Clears the group so the next store and date start empty.
                items.clear();
            }
        } finally {
            cursor2.close();
        }
    }

    public static void saveLogo(Bitmap imgBitmap, String id) {
        if (id.equals("") || id.equals("00000000-0000-0000-0000-000000000000"))
            return;

        String imgName = PathUtil.getDataFolder() + "logo" + File.separator + id;
        saveBitmap(AppGlobal.app, Setting.storagePath, getStorageDir(), imgBitmap, imgName);
    }

    /**
     * Drops a trailing ".0". For example, 5.0 becomes "5" and 5.25 stays "5.25". Scientific forms
     * such as "1.0E10" keep their text because ".0" is not at the end.
     */
    public static String formatNumber(double n) {
        String d = Double.toString(n);
        if (d.indexOf(".0") == d.length() - 2) {
            return d.substring(0, d.indexOf(".0"));
        }
        return d;
    }

    public static void saveLogoLocal(Bitmap imgBitmap, String id) {
        if (id.equals("") || id.equals("00000000-0000-0000-0000-000000000000"))
            return;

        String imgName = PathUtil.getDataFolder() + "logo" + File.separator + id;
        saveBitmap(AppGlobal.app, "", getLocalDir(AppGlobal.app), imgBitmap, imgName);
    }

    public static ArrayList<ItemTotals> getAssembleMaterials(int billMode, String items, String storeGuid, String accountGuid, String costCenterGuid) throws Exception {
        ArrayList<ItemTotals> output = new ArrayList<>();

        // On SQL Server the stored procedure expands the assemble. Turning off grouping by store
        // or by account sends the all-zero GUID for that argument.
        if (Setting.isSqlServer()) {
            if (!Setting.isAssembleByStore)
                storeGuid = "00000000-0000-0000-0000-000000000000";
            if (!Setting.isAssembleByAccount)
                accountGuid = "00000000-0000-0000-0000-000000000000";
            String sqls =
                    " exec proAssembleMaterial " + items +
                    " , " + Setting.isNestedAssemble +
                    " , " + Integer.toString(BillUtil.getPriceMode(billMode)) +
                    " , " + SqlUtil.quoteStr(storeGuid) +
                    " , " + SqlUtil.quoteStr(accountGuid) +
                    " , " + AppGlobal.currency.guid +
                    " , " + SqlUtil.quoteStr(costCenterGuid);
            ArbDbCursor cursor = AppGlobal.getDb().rawQuery(sqls);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String matGuid = cursor.getGuid("MaterialGUID");
                double mFact = cursor.getDouble("Fact");
                ItemTotals item = new ItemTotals();
                item.materialGuid = matGuid;
                item.qty = cursor.getDouble("Qty");
                item.price = cursor.getDouble("Price");
                item.unity = cursor.getInt("Unity");
                item.unitFact = mFact;
                output.add(item);

                cursor.moveToNext();
            }
        } else {
            // In the local path, items is used as the parent material GUID, with a starting factor
            // of 1.
            fillAssembleMaterials(output, items, costCenterGuid, 1, billMode);
        }

        return output;
    }


    public static void saveReport(byte[] reportData, String fileName) {
        if (fileName.equals(""))
            return;

        String reportName = PathUtil.getDataFolder() + "reports" + File.separator + fileName;
        File extStoreDir = getLocalDir(AppGlobal.app);
        FileOutputStream fos;
        File repFile;
        try {
            if (extStoreDir.canWrite()) {
                repFile = new File(extStoreDir, reportName);
                // Any existing report with this name is replaced. Nothing is written when the
                // directory cannot be written to.
                if (repFile.exists())
                    repFile.delete();

                repFile.createNewFile();
                fos = new FileOutputStream(repFile);
                fos.write(reportData);
                fos.close();

                repFile.getPath();
            }
        } catch (Exception e) {
            ArbGlobal.addError("SD015", e);
        }
    }

    /**
     * Appends the components of parentGuid to items, multiplying each quantity by fact. With
     * nested assembly, a component that has its own components is replaced by them, scaled by its
     * quantity. For example, 2 of a sub-assembly made of 3 parts gives 6 parts.
     */
    public static void fillAssembleMaterials(ArrayList<ItemTotals> items, String parentGuid, String costGuid, double fact, int billMode) throws Exception {
        String sql;
        sql = " select it.MaterialGUID as MaterialGUID, 0 as Price, it.Qty as Qty " +
                " ,it.Unity as Unity, MatMain.IsPriceFromDetail " +
                " ,case it.Unity " +
                "   When 1 then Materials.Unit2Fact " +
                "   When 2 then Materials.Unit3Fact " +
                "   When 3 then Materials.Unit4Fact " +
                "   When 4 then Materials.Unit5Fact " +
                "   else 1 " +
                " end as Fact " +
                " from AssembleMaterial as it " +
                " inner join Materials on Materials.GUID = it.MaterialGUID " +
                " inner join Materials as MatMain on MatMain.GUID = it.ParentGUID " +
                " where it.ParentGUID = " + SqlUtil.quoteGuid(parentGuid) + " and MatMain.IsAssemble = 1 " +
                " Order by it.Number ";
        ArbDbCursor cursor = null;
        try {
            cursor = AppGlobal.getDb().rawQuery(sql);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                double mfact = cursor.getDouble("Fact");
                if (mfact == 0)
                    mfact = 1;

                // If the recursive call added nothing, the material is a leaf and is added itself.
                int beforeSize = items.size();
                if (Setting.isNestedAssemble)
                    fillAssembleMaterials(items, cursor.getGuid("MaterialGUID"), costGuid, cursor.getDouble("Qty"), billMode);
                if (beforeSize == items.size()) {
                    ItemTotals item = new ItemTotals();
                    item.materialGuid = cursor.getGuid("MaterialGUID");
                    item.qty = cursor.getDouble("Qty") * fact;
                    item.price = cursor.getDouble("Price");
                    item.unity = cursor.getInt("Unity");
                    item.unitFact = mfact;
                    boolean isPriceFromDetail = cursor.getBool("IsPriceFromDetail");
                    // A billMode of -1 keeps the price at 0. Otherwise, a parent flagged
                    // IsPriceFromDetail takes the material's price scaled by its unit factor.
                    if (billMode != -1 && isPriceFromDetail) {
                        item.price = BillUtil.getPrice(item.materialGuid, billMode, false, false, "", costGuid) * mfact;
                    }
                    items.add(item);
                }

                cursor.moveToNext();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public static void deleteBill2(String billGuid, String entryGuid, boolean deletePos) throws Exception {
        // Items and entry bonds are removed here only for the local database. On SQL Server only
        // the Bills record is deleted here.
        if (!Setting.isSqlServer()) {
            BillUtil.deleteItems("BillItems", billGuid, entryGuid, deletePos, false);

            // The entry GUID is read from the bill before the bill record is deleted, because it
            // can no longer be read afterwards.
            String eGuid = AppGlobal.getDb().getValueGuid("Bills", "EntryGUID", "GUID = " + SqlUtil.quoteGuid(billGuid));
            deleteEntryBonds(eGuid);
        }

        RecordUtil.deleteRecord("Bills", billGuid);
    }

}
