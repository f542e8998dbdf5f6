/*
 * A developer-only settings screen. onCreate binds the layout's widgets and fills them from
 * inherited setting fields, and saveSettings copies the edited values back into those fields. The
 * click handlers run maintenance SQL directly against AppContext's database: they purge records
 * dated before a chosen day, write a percentage discount into Materials.Offer, re-run update
 * scripts, undo imported bills, delete assemble operations and customers, and insert a test
 * NotesCancel row. Each handler catches its own exceptions and logs them through
 * ArbGlobal.addError with a fixed code, so a failed statement ends that handler without reaching
 * the caller.
 */
package acc.app.accapp;

import a.AppContext2;
import a.SqlUtils;

import acc.app.acclib.CalendarEdit;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbProcessorActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;

public class SettingDeveloper extends BaseSettingActivity{

    /**
     * Date picker whose value is the cutoff for clickDeleteAll; rows with Date strictly earlier
     * than it are removed.
     */
    public CalendarEdit dateDeleteAll ;
    public ArbDBEditText maxBalance;
    public ArbDBEditText maxDay;
    public ArbDBEditText lastDay;
    public CheckBox hideTransfer;

    /**
     * Deletes dated records older than the picked day and clears several tables completely, then
     * opens the database repair dialog. The statements run one by one, so if one throws, the catch
     * logs it and the statements after it are skipped.
     */
    public void clickDeleteAll(View view) {

        try {

            // On any database type other than SQLite2, the purge runs only in the developer build.
            // In every case it also needs SqlUtils.enabled.
            if (AppContext.sqlInfo.type != ArbSQLClass.TypeSQL.SQLite2)
                if (!ArbDeveloper.isDeveloperApp(this))
                    return;
            if (!SqlUtils.enabled)
                return;

            String date = dateDeleteAll.getDate();



            AppContext.getDatabase().execSQL("delete from TransferOperation where Date <" + SqlUtils.toSqlDate(date));
            AppContext.getDatabase().execSQL("delete from AssembleOperation where Date <" + SqlUtils.toSqlDate(date));


            // Rows that hang off Bills are deleted first because their subquery finds the parent
            // GUIDs in Bills. If Bills were deleted first, the subquery would return nothing and
            // these rows would be left behind.
            AppContext.getDatabase().execSQL("delete from PaymentTerms where RefGUID in (select GUID from Bills where Date  <" + SqlUtils.toSqlDate(date) + ")");
            AppContext.getDatabase().execSQL("delete from BillExtra where ParentGUID in (select GUID from Bills where Date  <" + SqlUtils.toSqlDate(date) + ")");
            AppContext.getDatabase().execSQL("delete from BillItems where ParentGUID in (select GUID from Bills where Date  <" + SqlUtils.toSqlDate(date) + ")");
            AppContext.getDatabase().execSQL("delete from Bills where Date  <" + SqlUtils.toSqlDate(date));

            // The same parent-last order applies here: entry items go before EntryBonds, and later
            // PosItems go before Pos.
            AppContext.getDatabase().execSQL("delete from EntryBondsItems where ParentGUID in (select GUID from EntryBonds where Date  <" + SqlUtils.toSqlDate(date) + ")");
            AppContext.getDatabase().execSQL("delete from EntryBonds where Date  <" + SqlUtils.toSqlDate(date));
            AppContext.getDatabase().execSQL("delete from Bonds where Date  <" + SqlUtils.toSqlDate(date));

            AppContext.getDatabase().execSQL("delete from Permanences where Date  <" + SqlUtils.toSqlDate(date));

            // These tables are emptied whatever the cutoff date is.
            AppContext.getDatabase().execSQL("delete from StoresInventory");

            AppContext.getDatabase().execSQL("delete from CurrencyBulletin");
            AppContext.getDatabase().execSQL("delete from Banknotes");
            AppContext.getDatabase().execSQL("delete from Reservations");

            AppContext.getDatabase().execSQL("delete from PosSeparate");
            AppContext.getDatabase().execSQL("delete from PosItems where ParentGUID in (select GUID from Pos where Date  <" + SqlUtils.toSqlDate(date) + ")");
            AppContext.getDatabase().execSQL("delete from Pos where Date  <" + SqlUtils.toSqlDate(date));
            AppContext.getDatabase().execSQL("delete from PosBonds where Date  <" + SqlUtils.toSqlDate(date));


            AppContext.getDatabase().execSQL("delete from OrdersWeb");
            AppContext.getDatabase().execSQL("delete from OrdersItemsWeb");
            AppContext.getDatabase().execSQL("delete from PaymentsWeb");

            // The stock quantities of every material are zeroed, not only those touched by the
            // deleted bills.
            AppContext.getDatabase().execSQL("update Materials set Qty = 0, QtyPos = 0");

            AppContext.getDatabase().execSQL("delete from UserStatus");

            AppContext.getDatabase().execSQL("delete from LocationUser");
            AppContext.getDatabase().execSQL("delete from Serial");

            AppContext.getDatabase().execSQL("delete from RoleSystem");

            // repair
            AppContext2.databaseTools.showRepairDatabase(this);

        } catch (Exception e) {
            ArbGlobal.addError("Acc662", e);
        }
    }

    /**
     * Any failure while wiring the screen is logged and the screen is closed through
     * errorSettingClose.
     */
    @Override
    public final void onCreate(Bundle savedInstanzeState){
        super.onCreate(savedInstanzeState);
        setContentView(R.layout.setting_developer);

        try {

            ImageView imageMenu = findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new MenuClickListener());

            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(R.string.acc_setting);
            textTitle.setOnClickListener(new TitleClickListener());
            textTitle.setOnLongClickListener(new TitleLongClickListener());

            setLayoutColorAndLang();

            dateDeleteAll = findViewById(R.id.editDateDeleteAll);
            dateDeleteAll.setOwnerForm(this);
            // Moves the picker's date forward by one day. Because the comparison is a strict '<',
            // records on the day before the new value are still included in the purge.
            dateDeleteAll.addDays(1);

            maxBalance = findViewById(R.id.editMaxBalance);
            maxDay = findViewById(R.id.editMaxDay);
            lastDay = findViewById(R.id.editLastDay);
            hideTransfer = findViewById(R.id.checkActHideTransfer);

            // maxBalanceValue, maxDayValue, lastDayValue and hideTransferValue are not declared in
            // this class, so they come from the base settings class. saveSettings writes them
            // back.
            maxBalance.setDouble2(maxBalanceValue);
            maxDay.setInt(maxDayValue);
            lastDay.setInt(lastDayValue);

            hideTransfer.setChecked(hideTransferValue);

            // The activation section is shown only when activation info exists and reports
            // activated. Otherwise the layout's own visibility stays.
            if (AppContext2.activationInfo != null && AppContext2.activationInfo.activated)
                findViewById(R.id.layoutActivationMain).setVisibility(View.VISIBLE);

        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
            errorSettingClose();
        }
    }

    @Override
    public final void saveSettings(){
        try {
            maxBalanceValue = maxBalance.getDouble();
            maxDayValue = maxDay.getInt();
            lastDayValue = lastDay.getInt();
            hideTransferValue = hideTransfer.isChecked();
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
        }
    }

    /**
     * For every material, writes Consumer reduced by the percentage typed in editDiscountMaterials
     * into Offer. For example, Consumer 99.9 at 10% gives 99.9 - 9.99 = 89.91. With
     * discountCorrect true this is stored as 89, truncated by the int cast. Otherwise it is stored
     * as 89.91 through SqlUtils.toSqlNumber.
     */
    public final void applyDiscount(boolean discountCorrect) {
        try {
            ArbDBEditText editDiscountMaterials = findViewById(R.id.editDiscountMaterials);
            double discount = editDiscountMaterials.getDouble();
            // A zero or negative percentage leaves Materials unchanged.
            if (discount <= 0)
                return;

            String sql;
            ArbDbCursor curMaterial = AppContext.getDatabase().rawQuery("select GUID, Code, Name, Consumer from Materials ");
            curMaterial.moveToFirst();
            while (!curMaterial.isAfterLast()) {
                String materialGuid = curMaterial.getGuid("GUID");
                double consumer = curMaterial.getDouble("Consumer");
                double newConsumer = consumer - consumer * discount / 100;
                // A result of exactly 0, for instance from a 100% discount or a zero Consumer, is
                // reported by code and name, but the row is still updated.
                if (newConsumer == 0)
                    AppContext.showMessage(curMaterial.getStr("Code") + "-" + curMaterial.getStr("Name") + ": 0");
                if (discountCorrect)
                    sql = "update Materials set Offer = " + Integer.toString((int) (newConsumer)) + " where GUID = '" + materialGuid + "'";
                else
                    sql = "update Materials set Offer = " + SqlUtils.toSqlNumber(newConsumer, true) + " where GUID = '" + materialGuid + "'";
                AppContext.getDatabase().execSQL(sql);
                curMaterial.moveToNext();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc661", e);
        }
    }

    public void clickDiscountCorrect(View view) {
        applyDiscount(true);
    }

    public void clickDiscountMaterials(View view) {
        applyDiscount(false);
    }

    /**
     * Re-applies the bundled update script, for the version code typed on screen, to the main
     * database and, when it is SQLite2, to the second database.
     */
    public void clickFixDatabase(View view) {
        try {
            ArbSQLClass.ConvertFile convertFileMaster = ArbSQLClass.ConvertFile.MssqlToSqlite;
            ArbSQLClass.ConvertFile convertFileServer = ArbSQLClass.ConvertFile.MssqlToSqlite;

            ArbDBEditText versionCodeEdit = findViewById(R.id.editVersionCodeSetting);
            int versionCodeSetting = versionCodeEdit.getInt();

            // Picks the script conversion from the main database type: SQLite2 or ClientSQL
            // converts to SQLite, MySQL or Web converts to MySQL, and MSSQL uses the script as is.
            // Any other type keeps the initial MssqlToSqlite.
            if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.SQLite2 ||
                    AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
                convertFileMaster = ArbSQLClass.ConvertFile.MssqlToSqlite;
            } else if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MySQL ||
                    AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.Web) {
                convertFileMaster = ArbSQLClass.ConvertFile.MssqlToMySQL;
            } else if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                convertFileMaster = ArbSQLClass.ConvertFile.None;
            }

            boolean reinstall = false;
            // Only version code 210000 also applies the recovery script, and it does so before the
            // regular update script.
            if (versionCodeSetting == 210000) {
                AppContext.getDatabase().updateFile(R.raw.recovery_2022, versionCodeSetting, convertFileMaster, reinstall);
            }
            AppContext.getDatabase().updateFile(R.raw.update_mssql, versionCodeSetting, convertFileMaster, reinstall);

            // The second database is updated only when it is SQLite2, and always with the
            // MssqlToSqlite conversion.
            if (AppContext.getSecondDatabase().typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                if (versionCodeSetting == 210000) {
                    AppContext.getSecondDatabase().updateFile(R.raw.recovery_2022, versionCodeSetting, convertFileServer, reinstall);
                }
                AppContext.getSecondDatabase().updateFile(R.raw.update_mssql, versionCodeSetting, convertFileServer, reinstall);
            }
        } catch (Exception e) {
            try {
                ArbGlobal.addError("Acc663", e);
            } catch (Exception e2) {
                ArbGlobal.addError("Acc314", e2);
            }
        }
    }

    /**
     * Removes every imported bill with its items and its journal entry, then resets export data on
     * all Pos rows. This lets the data be exported again.
     */
    public void clickReintegration(View view) {
        try {

            // The entry tables are cleared first because both subqueries read EntryGUID from the
            // Bills rows that are deleted afterwards.
            AppContext.getDatabase().execSQL("delete from EntryBondsItems where ParentGUID in (select EntryGUID from Bills where IsImport = 1)");
            AppContext.getDatabase().execSQL("delete from EntryBonds where GUID in (select EntryGUID from Bills where IsImport = 1)");

            AppContext.getDatabase().execSQL("delete from BillItems where ParentGUID in (select GUID from Bills where IsImport = 1)");
            AppContext.getDatabase().execSQL("delete from Bills where IsImport = 1 ");

            // Applies to every Pos row, not only those linked to the deleted bills.
            AppContext.getDatabase().execSQL("update Pos set IsExport = 0, TaxID = 0");

            AppContext.getDatabase().execSQL("update Pos set ExportGUID = '00000000-0000-0000-0000-000000000000' ");

        } catch (Exception e) {
            ArbGlobal.addError("Acc663", e);
        }
    }

    /**
     * For each assemble operation, deletes the operation row and then both of its bills through
     * AppContext2.deleteBillByGuid.
     */
    public void clickDeleteAssemble(View view) {

        try {

            ArbDbCursor curAssemble = AppContext.getDatabase().rawQuery("select GUID, BillOutGUID, BillInGUID from AssembleOperation ");

            curAssemble.moveToFirst();
            while (!curAssemble.isAfterLast()) {

                String assembleGuid = curAssemble.getGuid("GUID");
                String billOutGuid = curAssemble.getGuid("BillOutGUID");
                String billInGuid = curAssemble.getGuid("BillInGUID");

                AppContext.getDatabase().execSQL("delete from AssembleOperation where GUID = '" + assembleGuid + "'");
                AppContext2.deleteBillByGuid(billInGuid);
                AppContext2.deleteBillByGuid(billOutGuid);

                curAssemble.moveToNext();
            }
            curAssemble.close();

        } catch (Exception e) {
            ArbGlobal.addError("Acc663", e);
        }
    }

    /**
     * Deletes every customer except the two GUIDs excluded in the query, along with each deleted
     * customer's linked account row.
     */
    public void clickDeleteCustomers(View view) {

        try {

            ArbDbCursor cur = AppContext.getDatabase().rawQuery("select GUID, AccountGUID from Customers where GUID <> 'E7F21F09-86BA-4784-BE31-7E13BB6A9492' and GUID <> 'E7F21F09-96BA-4784-BE91-9E13BB6A9499'");

            try {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {

                    String guid = cur.getGuid("GUID");
                    String accountGuid = cur.getGuid("AccountGUID");

                    AppContext.getDatabase().execSQL("delete from Customers where GUID = " + SqlUtils.toSqlGuid(guid));
                    AppContext.getDatabase().execSQL("delete from Accounts where GUID = " + SqlUtils.toSqlGuid(accountGuid));

                    cur.moveToNext();
                }
            } finally {
                // The cursor is closed even when a delete throws, and the exception then reaches
                // the outer catch.
                if (cur != null)
                    cur.close();
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc663", e);
        }

    }

    /**
     * Inserts one NotesCancel row built from fixed sample values and logs each value and the final
     * SQL through ArbGlobal.addMes. It then shows a success toast and the processor messages, or
     * an error toast on failure.
     */
    public void clickTest(View view) {
        try {

            ArbDbProcessorActivity.resetProcessorState();
            ArbGlobal.addMes("-----------------------Test");

            // Uses the next number after the current maximum; for example, a maximum of 41 gives
            // 42.
            int number = AppContext.getMaxNumber("NotesCancel") + 1;
            String guid = ArbSQLGlobal.newGuid();
            String code = "Code";
            String name = "مرحبا";
            String latinName = "LatinName";
            String notes= "Notes";
            String materialGuid = "00000000-0000-0000-0000-000000000000";
            String groupGuid = "00000000-0000-0000-0000-000000000000";
            int ord = 100;
            int color = 0;
            int viewing = 0;
            String modifiedDate = AppContext.getDateTimeNow();
            String userGuid = AppContext.userGuid;

            ArbGlobal.addMes("Number: " + Integer.toString(number));
            ArbGlobal.addMes("GUID: " + guid);
            ArbGlobal.addMes("Code: " + code);
            ArbGlobal.addMes("Name: " + name);
            ArbGlobal.addMes("LatinName: " + latinName);
            ArbGlobal.addMes("Notes: " + notes);
            ArbGlobal.addMes("ModifiedDate: " + modifiedDate);
            ArbGlobal.addMes("UserGUID: " + userGuid);

            String sql = " insert into NotesCancel " +
                    " (Number, GUID, Code, Name, LatinName, MaterialGUID, GroupGUID, Notes, Ord, Color, IsView, ModifiedDate, UserGUID) values " +
                    " (" + Integer.toString(number) + ", '" + guid + "', '" + code + "', '" + name + "', '" + latinName + "', '" + materialGuid + "', '" + groupGuid + "', '" + notes + "', " + Integer.toString(ord) + ", " + Integer.toString(color) + ", " + Integer.toString(viewing) + ", '" + modifiedDate + "', '" + userGuid + "')";

            ArbGlobal.addMes("------------");
            ArbGlobal.addMes(sql);
            ArbGlobal.addMes("------------");

            AppContext.getDatabase().execSQL(sql);

            ArbGlobal.addMes("Success");
            AppContext.showToast(R.string.success);

            showProcessorMes();

        } catch (Exception e) {
            ArbGlobal.addError("Acc661", e);
            ArbGlobal.addMes("Error");
            AppContext.showToast(R.string.acc_error);
        }
    }

}
