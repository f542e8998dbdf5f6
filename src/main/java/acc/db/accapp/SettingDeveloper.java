/*
 * Developer settings and maintenance screen. onCreate finds the controls and fills them through
 * loadSettings, and onSettingsReady copies the edited values back into the inherited fields and
 * SettingsStore.isUseProcedures, so the two methods must stay paired control for control. The
 * click handlers work directly on AppContext.getDb(). They rewrite material offers with a
 * percentage discount, reapply update scripts from an entered version number, delete customers,
 * assemble operations or everything dated before a chosen day, and remove imported bills. Every
 * handler catches its own exceptions and logs them with ArbGlobal.addError instead of passing them
 * on.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

public class SettingDeveloper extends AccountSelection {

    /**
     * Cutoff for clickDeleteAll: rows in the date-filtered tables are deleted when their Date is
     * before this value.
     */
    public CalendarEdit dateEdit;
    /**
     * The three edits map to maxActBalance, maxActDay and lastActDay, in that order, in both
     * loadSettings and onSettingsReady.
     */
    public ArbDBEditText priceEdit;
    public ArbDBEditText countEdit;
    public ArbDBEditText digitsEdit;
    public CheckBox firstCheck;
    public CheckBox secondCheck;

    /**
     * activity methods
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.setting_developer);

        try {
            ImageView imgBack = (ImageView) findViewById(R.id.imageHeaderButton);
            imgBack.setOnClickListener(new ActionClickListener(this, 2));

            TextView txtHeader = (TextView) findViewById(R.id.textHeader);
            txtHeader.setText(R.string.Title_DeveloperSetting);
            txtHeader.setOnClickListener(new NavClickListener(5));
            txtHeader.setOnLongClickListener(new LongClickHandler2(this, 1));
            setLayoutColorAndLang();

            dateEdit = (CalendarEdit) findViewById(R.id.DateEdit);
            // This runs before the getDate call below, so the one-day increment starts from the
            // date the control was set to here.
            dateEdit.setDataAndRefresh(this);
            // default to the day after the calendar's current date
            dateEdit.setDate(ArbDateTime.incDay(dateEdit.getDate(), 1));
            priceEdit = (ArbDBEditText) findViewById(R.id.priceEdit);
            countEdit = (ArbDBEditText) findViewById(R.id.countEdit);
            digitsEdit = (ArbDBEditText) findViewById(R.id.digitsEdit);
            firstCheck = findViewById(R.id.firstCheck);
            secondCheck = findViewById(R.id.secondCheck);
            // This must come after all five controls are assigned, because loadSettings writes
            // into each of them.
            loadSettings();

            // The null check comes first, so a missing activation state hides the row rather than
            // throwing. The row stays in its layout state unless activation is confirmed.
            if((LicenseHelper.activationState != null) && LicenseHelper.activationState.activated) {
                findViewById(R.id.previousToDate).setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            // Any failure while building the screen is logged and the screen is closed rather than
            // left half set up.
            errorSettingClose();
        }
    }

    @Override
    public final void onSettingsReady() {
        try {

            // Each read is the reverse of a write in loadSettings, for example
            // priceEdit.setDouble2(maxActBalance) there and priceEdit.getDouble() here.
            maxActBalance = priceEdit.getDouble();
            maxActDay = countEdit.getInt();
            lastActDay = digitsEdit.getInt();
            isActHideTransfer = firstCheck.isChecked();
            SettingsStore.isUseProcedures = secondCheck.isChecked();

        } catch (Exception ex) {
            // Fields assigned before a failing read keep their new values. If countEdit.getInt
            // throws, maxActBalance is already updated but the rest are not.
            ArbGlobal.addError("Acc330", ex);
        }
    }

    //SubProcs
    // Sets each material's offer to its consumer price reduced by the entered percentage.
    public final void applyDiscount(boolean asInteger){
        try {

            ArbDBEditText edit = (ArbDBEditText)findViewById(R.id.PartEdit);
            double discountPart = edit.getDouble();

            // A zero or negative percentage leaves every offer untouched.
            if(discountPart <= 0)
                return;

            ArbDbSQL sql = AppContext.getDb();

            // No filter: every material row is visited, and its Offer is recomputed from Consumer
            // rather than from the current Offer.
            ArbDbCursor cursor = AppContext.getDb().rawQuery("select GUID, Code, Name, Consumer from Materials ");

            cursor.moveToFirst();

            while (cursor.isAfterLast() == false) {

                String guid = cursor.getGuid("GUID");
                double cons = cursor.getDouble("Consumer");
                // Worked example: Consumer 250 with 10 percent gives 250 - 250*10/100 = 225.
                cons -= (cons * discountPart / 100);

                // The message shows only for an exact zero, for example a 100 percent discount.
                // The update below still writes the zero.
                if (cons == 0)
                    AppContext.showMessage(cursor.getStr("Code") + "-" + cursor.getStr("Name") + ": 0");

                // The int cast truncates toward zero, so 225.75 is stored as 225. The other branch
                // keeps the fraction as formatted by formatAmountDigits.
                if (asInteger)
                    sql.execSQL("update Materials set Offer = " + Integer.toString(
                            (int) cons) + " where GUID = '" + guid + "'");
                else {
                    String price = AccountUtils.formatAmountDigits(cons, true);
                    sql.execSQL("update Materials set Offer = " + price + " where GUID = '" + guid + "'");
                }

                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc661", ex);
        }
    }

    public final void loadSettings() {
        // Pushes the current field values into the controls. It assumes the controls were already
        // found in onCreate.
        priceEdit.setDouble2(maxActBalance);
        countEdit.setInt(maxActDay);
        digitsEdit.setInt(lastActDay);
        firstCheck.setChecked(isActHideTransfer);
        secondCheck.setChecked(SettingsStore.isUseProcedures);
    }

    //Clicks
    public void clickTest(View view) {
        try {
            // Processor counters are reset before the test insert, and showProcessorMes is called
            // after it succeeds.
            ArbDbProcessorActivity.resetCounters();
            ArbGlobal.addMes("-----------------------Test");

            String newGuid = null;

            String dateTime = AppContext.getDateTimeNow();
            String userGuid = AppContext.userGuid;
            int count = AppContext.getMaxNumber("NotesCancel", "");
            // The new Number is the current maximum plus one, so a maximum of 41 gives 42.
            count++;
            newGuid = ArbSQLGlobal.newGuid();

            ArbGlobal.addMes("Number: " + Integer.toString(count));
            ArbGlobal.addMes("GUID: " + newGuid);
            ArbGlobal.addMes("Code: Code");
            ArbGlobal.addMes("Name: مرحبا");
            ArbGlobal.addMes("LatinName: LatinName");
            ArbGlobal.addMes("Notes: Notes");
            ArbGlobal.addMes("ModifiedDate: " + dateTime);
            ArbGlobal.addMes("UserGUID: " + userGuid);

            // Every column except Number, GUID, ModifiedDate and UserGUID is a fixed literal, with
            // Ord 100 and Color and IsView both 0.
            String sql = " insert into NotesCancel " +
                    " (Number, GUID, Code, Name, LatinName, MaterialGUID, GroupGUID, Notes, " +
                    "Ord, Color, IsView, ModifiedDate, UserGUID)"+
                    " values " +
                    " (" + Integer.toString(count) +
                    ", '" + newGuid +
                    "', '" + "Code" +
                    "', '" + "مرحبا" +
                    "', '" + "LatinName" +
                    "', '" + "00000000-0000-0000-0000-000000000000" +
                    "', '" + "00000000-0000-0000-0000-000000000000" +
                    "', '" + "Notes" +
                    "', " + Integer.toString(100) +
                    ", " + Integer.toString(0) +
                    ", " + Integer.toString(0) +
                    ", '" + dateTime +
                    "', '" + userGuid +
                    "')";

            ArbGlobal.addMes("------------");
            ArbGlobal.addMes(sql);
            ArbGlobal.addMes("------------");

            // The statement text is already logged above, so on failure the log holds both the SQL
            // and the "Error" line.
            AppContext.getDb().execSQL(sql);

            ArbGlobal.addMes("Success");
            AppContext.showMessage(R.string.Msg_Done);

            showProcessorMes();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc661", ex);
            ArbGlobal.addMes("Error");
            AppContext.showMessage(R.string.Msg_NotDone);
        }
    }

    public void clickFixDatabase(View view) {
        try {
            // MssqlToSqlite is the default, so a typeSQL matched by none of the branches below
            // keeps it.
            ArbSQLClass.ConvertFile file = ArbSQLClass.ConvertFile.MssqlToSqlite;
            ArbDBEditText edit = (ArbDBEditText) findViewById(R.id.version_edit);
            // The entered number is passed as the version to every updateFile call.
            int number = edit.getInt();

            if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.SQLite2 ||
                    AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
                file = ArbSQLClass.ConvertFile.MssqlToSqlite;
            else if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MySQL || AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.Web)
                file = ArbSQLClass.ConvertFile.MssqlToMySQL;
            else if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                file = ArbSQLClass.ConvertFile.None;

            // Version 210000 also reapplies the recovery script before the update script; every
            // other version reapplies only the update script. Both are raw scripts that
            // updateFile reads from their "//N" version markers on.
            if (number == 210000) {
                AppContext.getDb().updateFile(R.raw.recovery_2022, number, file, false);
            }
            AppContext.getDb().updateFile(R.raw.update_mssql, number, file, false);

            // The second database, the offline copy, is only updated when there is one and it is
            // SQLite2, and then always with the SQLite conversion whatever the first database's type.
            if (AppContext.getSyncDb() != null && AppContext.getSyncDb().typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                file = ArbSQLClass.ConvertFile.MssqlToSqlite;

                if (number == 210000) {
                    AppContext.getSyncDb().updateFile(R.raw.recovery_2022, number, file, false);
                }
                AppContext.getSyncDb().updateFile(R.raw.update_mssql, number, file, false);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc663", ex);
        }
    }

    public void clickDeleteCustomers(View view) {
        // Every customer except the cached customer and staff GUIDs is deleted, together with the
        // account its AccountGUID points to.
        try {
            ArbDbCursor cursor = AppContext.getDb().rawQuery("select GUID, AccountGUID from Customers " +
                    "where GUID <> '" + SettingsStore.cachedCustomerGUID + "' and " +
                    "GUID <> '" + SettingsStore.cachedStaffGUID + "'");
            try {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    String guid = cursor.getGuid("GUID");
                    String accGuid = cursor.getGuid("AccountGUID");

                    // Each customer's Customers and Accounts rows are deleted while the cursor is
                    // still open over the Customers query.
                    AppContext.getDb().execSQL("delete from Customers where GUID = " + SqlLiterals.quoteGuid(guid));
                    AppContext.getDb().execSQL("delete from Accounts where GUID = " + SqlLiterals.quoteGuid(accGuid));
                    cursor.moveToNext();
                }
            } finally {
                // The finally block closes the cursor whether the loop ends or a delete throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc663", ex);
        }
    }

    public void clickDiscountCorrect(View view) {
        // True selects the whole-number offer path in applyDiscount. The materials button below
        // passes false for formatted amounts.
        applyDiscount(true);
    }

    public void clickDiscountMaterials(View view) {
        applyDiscount(false);
    }

    public void clickDeleteAssemble(View view) {
        try {
            // No filter: every assemble operation is removed, along with the in and out bills it
            // references.
            ArbDbCursor cursor = AppContext.getDb().rawQuery("select GUID, BillOutGUID, " +
                    "BillInGUID from AssembleOperation ");

            cursor.moveToFirst();

            while (cursor.isAfterLast() == false) {
                String guid = cursor.getGuid("GUID");

                String outGuid = cursor.getGuid("BillOutGUID");
                String inGuid = cursor.getGuid("BillInGUID");

                AppContext.getDb().execSQL("delete from AssembleOperation where GUID = '" + guid + "'");

                // The AssembleOperation row is deleted first, then both linked bills through
                // AccountUtils.deleteBill.
                AccountUtils.deleteBill(inGuid, "00000000-0000-0000-0000-000000000000", true);
                AccountUtils.deleteBill(outGuid, "00000000-0000-0000-0000-000000000000", true);

                cursor.moveToNext();
            }
            // This close runs only when the loop completes without an exception.
            cursor.close();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc663", ex);
        }
    }

    public void clickDeleteAll(View view) {
        try {
            // Either condition returns silently with no message. The purge runs only on an SQLite2
            // connection or when ArbDeveloper.isApp is set, and only with AccountUtils.allBranches
            // on.
            if (AppContext.connection.type != ArbSQLClass.TypeSQL.SQLite2 && !ArbDeveloper.isApp) return;
            if (!AccountUtils.allBranches) return;

            String dateStr = dateEdit.getDate();

            // Dates are compared as quoted strings with <, so rows on the chosen day itself are
            // kept.
            AppContext.getDb().execSQL("delete from TransferOperation where Date <" + SqlLiterals.quoteString(dateStr));
            AppContext.getDb().execSQL("delete from AssembleOperation where Date <" + SqlLiterals.quoteString(dateStr));

            // Child rows go first because their subqueries select parent GUIDs from Bills by date.
            // Deleting Bills first would leave those children unmatched and in place.
            AppContext.getDb().execSQL("delete from PaymentTerms where RefGUID in (select GUID from Bills where Date  <" + SqlLiterals.quoteString(dateStr) + ")");
            AppContext.getDb().execSQL("delete from BillExtra where ParentGUID in (select GUID from Bills where Date  <" + SqlLiterals.quoteString(dateStr) + ")");
            AppContext.getDb().execSQL("delete from BillItems where ParentGUID in (select GUID from Bills where Date  <" + SqlLiterals.quoteString(dateStr) + ")");
            AppContext.getDb().execSQL("delete from Bills where Date  <" + SqlLiterals.quoteString(dateStr));

            AppContext.getDb().execSQL("delete from EntryBondsItems where ParentGUID in (select GUID from EntryBonds where Date  <" + SqlLiterals.quoteString(dateStr) + ")");
            AppContext.getDb().execSQL("delete from EntryBonds where Date  <" + SqlLiterals.quoteString(dateStr));

            AppContext.getDb().execSQL("delete from Bonds where Date  <" + SqlLiterals.quoteString(dateStr));
            AppContext.getDb().execSQL("delete from Permanences where Date  <" + SqlLiterals.quoteString(dateStr));
            // These tables are emptied completely, with no date filter, unlike the date-bounded
            // deletes around them.
            AppContext.getDb().execSQL("delete from StoresInventory");
            AppContext.getDb().execSQL("delete from CurrencyBulletin");
            AppContext.getDb().execSQL("delete from Banknotes");

            AppContext.getDb().execSQL("delete from Reservations");

            // PosSeparate is cleared completely, while PosItems is trimmed by its parent Pos date
            // before Pos itself.
            AppContext.getDb().execSQL("delete from PosSeparate");
            AppContext.getDb().execSQL("delete from PosItems where ParentGUID in (select GUID from Pos where Date  <" + SqlLiterals.quoteString(dateStr) + ")");
            AppContext.getDb().execSQL("delete from Pos where Date  <" + SqlLiterals.quoteString(dateStr));
            AppContext.getDb().execSQL("delete from PosBonds where Date  <" + SqlLiterals.quoteString(dateStr));

            AppContext.getDb().execSQL("delete from OrdersWeb");
            AppContext.getDb().execSQL("delete from OrdersItemsWeb");
            AppContext.getDb().execSQL("delete from PaymentsWeb");

            // Quantities are zeroed for every material, not only those touched by the deleted
            // documents.
            AppContext.getDb().execSQL("update Materials set Qty = 0, QtyPos = 0");

            AppContext.getDb().execSQL("delete from UserStatus");
            AppContext.getDb().execSQL("delete from LocationUser");
            AppContext.getDb().execSQL("delete from Serial");
            AppContext.getDb().execSQL("delete from RoleSystem");

            // After the purge, control passes to the main activity's repair-database step with
            // this screen as context.
            AppContext.mainActivity.showRepairDatabase(this);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc662", ex);
        }
    }

    public void clickAds(View view) {
        // An empty adsUrl makes the click do nothing.
        if (!SettingsStore.adsUrl.equals("")) {
            AppContext.mainActivity.openAdsUrl(this, SettingsStore.adsUrl);
        }
    }

    public void clickReintegration(View view) {
        try {
            // Entry items and entries are removed first because both subqueries read EntryGUID
            // from the imported Bills that are deleted afterwards.
            AppContext.getDb().execSQL("delete from EntryBondsItems where ParentGUID in " +
                    "(select EntryGUID from Bills where IsImport = 1)");
            AppContext.getDb().execSQL("delete from EntryBonds where GUID in " +
                    "(select EntryGUID from Bills where IsImport = 1)");

            // Bill items are removed before their imported Bills for the same reason: the subquery
            // needs the Bills rows to still exist.
            AppContext.getDb().execSQL("delete from BillItems where ParentGUID in " +
                    "(select GUID from Bills where IsImport = 1)");
            AppContext.getDb().execSQL("delete from Bills where IsImport = 1 ");

            // These two updates reset every Pos row, not only rows tied to the removed imported
            // bills.
            AppContext.getDb().execSQL("update Pos set IsExport = 0, TaxID = 0");
            AppContext.getDb().execSQL("update Pos set ExportGUID = '00000000-0000-0000-0000-000000000000' ");
        } catch (Exception ex) {
            ArbGlobal.addError("Acc663", ex);
        }
    }
}
