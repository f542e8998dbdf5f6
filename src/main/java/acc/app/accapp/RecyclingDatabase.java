/*
 * Builds a new accounting database from the open one. In rebuild mode it copies everything; in
 * recycle mode it starts a new fiscal year that carries forward master data plus opening stock and
 * account balances. onCreate reads the isRebuild extra and hides the widgets of the other mode,
 * and each mode's button starts a worker thread behind a progress dialog. Both paths register the
 * target in the main db table with insertDatabaseRecord, then call connectDatabase, which creates
 * the schema, before copyTable writes through the shared db field. Recycle mode then runs
 * recycleBills and insertOpeningBonds, reading the source database and writing through db with
 * beginningDate and the selected accounts.
 */
package acc.app.accapp;

import a.AppContext2;
import a.SqlFormat;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.BillsPatternsEdit;
import acc.app.acclib.CalendarEdit;
import acc.app.acclib.PricePolicySpinner;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.AccBaseActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConst;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;
import d.BarcodeParser;
import d.DatabaseIndexer;
import d.TableCopier;

/**
 * Form fields are public and are read from the worker threads started by the two click handlers,
 * so every widget must be bound in onCreate before either button can be pressed.
 */
public class RecyclingDatabase extends AccBaseActivity {
    public static final int defaultIndex = 0;

    /**
     * Dates as year-month-day strings: setDefaultDates fills them, clickRecyclingDatabase re-reads
     * them from the calendar editors, and they become the date of the opening bills and bonds and
     * the saved beginningDate and closingDate settings of the new database.
     */
    public String beginningDate, closingDate;
    public CalendarEdit beginningDateEdit, closingDateEdit;
    /**
     * Connection fields read by insertDatabaseRecord and connectDatabase; fillFromScanResult can
     * fill them from a scanned code, and updateFieldsEnabled disables all but nameEdit while
     * SQLite is chosen.
     */
    public ArbDBEditText nameEdit, serverEdit, databaseEdit, usernameEdit, passwordEdit;
    public ArbDBEditText portEdit;
    /**
     * Exactly one engine radio decides the Type code stored in the db record and the TypeSQL of
     * the new connection; webRadio is the only one that is not required to have server credentials
     * in insertDatabaseRecord.
     */
    public RadioButton sqliteRadio, mysqlRadio, mssqlRadio, webRadio;
    public BillsPatternsEdit billsPatternsEdit;
    public PricePolicySpinner pricePolicySpinner;
    /**
     * accountsFirstEdit receives the stock value line of the opening entry; accountsProfitEdit
     * receives the balancing line and, when it is empty, insertOpeningBonds carries every account
     * balance instead.
     */
    public AccountsEdit accountsFirstEdit, accountsProfitEdit;
    /**
     * All makes both opening bills and opening bonds, Materials makes only bills, and Accounts
     * makes only bonds, as checked in prepareRecycledDatabase.
     */
    public RadioButton typeAllRadio, typeMaterialsRadio, typeAccountsRadio;
    public CheckBox lockFiscalYearCheck;

    /**
     * Starts as the zero GUID; onCreate replaces it by lookups, and insertOpeningBonds uses it as
     * the FinalGUID filter when a profit account is chosen.
     */
    public String budgetGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * Target database opened by openDatabase; it stays null until connectDatabase succeeds, so
     * copyTable, recycleBills, getStoreBillGuid and insertOpeningBonds must only run after that.
     */
    public ArbDbSQL db;
    /**
     * Built fresh by each connectDatabase call and read again by openDatabase and by the Version
     * rewrite after copying.
     */
    public ArbSQLClass.TConnection connection;

    // ===== onCreate =====
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycling_database);
        // Any failure during setup is logged and the activity stays open with whatever widgets
        // were wired up to that point.
        try {
            Bundle bundle = getIntent().getExtras();
            // Bundle.getBoolean returns false for a missing key, so an intent without isRebuild
            // opens recycle mode.
            boolean isRebuildDb = bundle.getBoolean("isRebuild");
            // Rebuild mode keeps only the database connection section; every recycling-only option
            // (dates, accounts, price policy, bills pattern, lock and type choice) is hidden.
            if (isRebuildDb) {
                ((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.rebuild_database));
                findViewById(R.id.layoutRecyclingDatabase).setVisibility(View.GONE);
                findViewById(R.id.layoutAccountsProfit).setVisibility(View.GONE);
                findViewById(R.id.layoutPricePolicy).setVisibility(View.GONE);
                findViewById(R.id.layoutAccount).setVisibility(View.GONE);
                findViewById(R.id.layoutBillsPatterns).setVisibility(View.GONE);
                findViewById(R.id.layoutLockFiscalYear).setVisibility(View.GONE);
                findViewById(R.id.layoutTypeRotation00).setVisibility(View.GONE);
                findViewById(R.id.layoutTypeRotation01).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.recycle_balances));
                findViewById(R.id.layoutRebuildDatabase).setVisibility(View.GONE);
            }
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setOnClickListener(new TitleClickListener());
            textTitle.setOnLongClickListener(new TitleLongClickListener());
            setLayoutColorAndLang();

            // getValueGuid yields the zero GUID when nothing matches, which is what the next test
            // relies on to trigger the fallback lookup.
            budgetGuid = AppContext.getSettingsDatabase().getValueGuid("Accounts", "GUID",
                "GUID = '57CD48F6-B213-4717-A425-90068E56EFCD'");
            ArbGlobal.addMes("accBudget: " + budgetGuid);
            if (budgetGuid.equals("00000000-0000-0000-0000-000000000000")) {
                // Fallback picks an account with no parent, no final account and Type = 2, as
                // written in the filter.
                budgetGuid = AppContext.getSettingsDatabase().getValueGuid("Accounts", "GUID",
                    "ParentGUID = '00000000-0000-0000-0000-000000000000' and " +
                    "FinalGUID = '00000000-0000-0000-0000-000000000000' and Type = 2");
            }
            ArbGlobal.addMes("accBudget: " + budgetGuid);

            nameEdit = (ArbDBEditText) findViewById(R.id.editName);
            serverEdit = (ArbDBEditText) findViewById(R.id.editServer);
            databaseEdit = (ArbDBEditText) findViewById(R.id.editDatabase);
            usernameEdit = (ArbDBEditText) findViewById(R.id.editUsername);
            passwordEdit = (ArbDBEditText) findViewById(R.id.editPassword);
            portEdit = (ArbDBEditText) findViewById(R.id.editPort);

            sqliteRadio = (RadioButton) findViewById(R.id.radioSqlite);
            // The client engine radio is hidden, leaving SQLite, MySQL, MSSQL and web as the
            // choices.
            findViewById(R.id.radioClient).setVisibility(View.GONE);
            mysqlRadio = (RadioButton) findViewById(R.id.radioMysql);
            mssqlRadio = (RadioButton) findViewById(R.id.radioMSSQL);
            webRadio = (RadioButton) findViewById(R.id.radioWeb);
            lockFiscalYearCheck = (CheckBox) findViewById(R.id.checkLockFiscalYear);
            typeAllRadio = (RadioButton) findViewById(R.id.radioTypeAll);
            typeMaterialsRadio = (RadioButton) findViewById(R.id.radioTypeMaterials);
            typeAccountsRadio = (RadioButton) findViewById(R.id.radioTypeAccounts);
            RadioButton typeCardRadio = (RadioButton) findViewById(R.id.radioTypeCard);

            billsPatternsEdit = (BillsPatternsEdit) findViewById(R.id.editBillsPatterns);
            // Patterns must be loaded before setGUID so the preset pattern can be selected;
            // recycleBills later reads that pattern's DefCashAccGUID.
            billsPatternsEdit.loadBillsPatterns(this);
            billsPatternsEdit.setGUID("8DC7CE8C-5275-5CD9-B2DD-89FD4D713CF2");

            pricePolicySpinner = (PricePolicySpinner) findViewById(R.id.spinnerPricePolicy);
            pricePolicySpinner.setOwnerActivity(this);
            // The spinner index chosen here is what recycleBills passes to
            // BarcodeParser.getMaterialPrice to price each stock line.
            pricePolicySpinner.setSelection(1);

            accountsFirstEdit = (AccountsEdit) findViewById(R.id.editAccountsFirst);
            accountsFirstEdit.loadPostableAccounts(this);
            // When the preset cannot be resolved getGUID stays the zero GUID, and the same GUID is
            // retried in lower case so a database storing it that way still gets the default.
            accountsFirstEdit.setGUID("7A6A6172-8912-405D-92A5-7059E5464F4F");
            if (accountsFirstEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                accountsFirstEdit.setGUID("7A6A6172-8912-405D-92A5-7059E5464F4F".toLowerCase());
            }

            accountsProfitEdit = (AccountsEdit) findViewById(R.id.editAccountsProfit);
            // profitTextView is assigned before loadPostableAccounts so the editor has its label
            // available while loading.
            accountsProfitEdit.profitTextView = (TextView) findViewById(R.id.textAccountsProfit);
            accountsProfitEdit.loadPostableAccounts(this);

            // Both calendar editors must be bound and owned before setDefaultDates runs, because
            // it writes into them.
            beginningDateEdit = (CalendarEdit) findViewById(R.id.editBeginningDate);
            beginningDateEdit.setOwnerForm(this);
            closingDateEdit = (CalendarEdit) findViewById(R.id.editClosingDate);
            closingDateEdit.setOwnerForm(this);

            // Set default dates
            setDefaultDates();

            // Radio listeners
            sqliteRadio.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                    // Checking one radio unchecks another, so each switch fires this listener more
                    // than once; recomputing the enabled state is idempotent, so that is harmless.
                    updateFieldsEnabled();
                }
            });
            mysqlRadio.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                    updateFieldsEnabled();
                }
            });
            mssqlRadio.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                    updateFieldsEnabled();
                }
            });

            // Buttons
            ((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new CloseClickListener());
            ((ImageView) findViewById(R.id.imageBarcode)).setOnClickListener(new BarcodeClickListener());

            // The default name is the localized word for database plus the current year;
            // generateUniqueDbName then appends a counter if that name is already registered.
            nameEdit.setText(getLang(R.string.database) + " " + AppContext.getYear());
            generateUniqueDbName();
            // Listeners only fire on change, so the initial enabled state for the connection
            // fields is set here explicitly.
            updateFieldsEnabled();
            gravityLayoutView(R.id.layoutTitleMain1);
            gravityLayoutView(R.id.layoutTitleMain2);
            ((TextView) findViewById(R.id.textOption1)).setGravity(Gravity.CENTER);
            ((TextView) findViewById(R.id.textOption2)).setGravity(Gravity.CENTER);
            ((TextView) findViewById(R.id.textTitleType)).setGravity(Gravity.CENTER);

            // Tabs are set up last, after the content views they point to have been configured.
            setupTabs(isRebuildDb);
        } catch (Exception e) {
            ArbGlobal.addError("Acc334", e);
        }
    }

    // ===== setDefaultDates =====
    public final void setDefaultDates() {
        // Month 12 moves the new period to the following year: with year Y and month 12 the
        // defaults become Y+1-01-01 to Y+1-12-31, while any other month gives Y-01-01 to Y-12-31.
        int year = AppContext.getYear();
        int month = AppContext.getMonth();
        if (month == 12) {
            year++;
        }
        beginningDate = year + "-" + "01" + "-01";
        closingDate = year + "-" + "12" + "-31";
        ArbGlobal.addMes("beginningDate: " + beginningDate);
        ArbGlobal.addMes("closingDate: " + closingDate);
        beginningDateEdit.setDate(beginningDate);
        closingDateEdit.setDate(closingDate);
    }

    // ===== clickRecyclingDatabase =====
    public void clickRecyclingDatabase(View v) {
        // The guard shows its own message, so returning here is all the handler needs to do when
        // an employee record is incomplete.
        if (hasIncompleteEmployees()) {
            return;
        }
        try {
            // When no profit account is chosen, one named Net profit with the year is created
            // under a fixed parent, but only if that parent exists exactly once; any failure is
            // logged and recycling still goes on.
            if (accountsProfitEdit.isGuidEmpty()) {
                String accGuid = ArbSQLGlobal.newGuid();
                String nameA = getLang("Net profit") + " " + AppContext.getYear();
                String nameE = "Net profit" + " " + AppContext.getYear();
                if (AppContext.getDatabase().getCount("Accounts", "GUID = 'F82E60AD-62EF-4069-9E28-9E576CCD9AC9'") == 1) {
                    SqlFormat sqlFormat = new SqlFormat();
                    sqlFormat.createAccount("F82E60AD-62EF-4069-9E28-9E576CCD9AC9", nameA, nameE, 0, accGuid, true);
                    accountsProfitEdit.setGUID(accGuid);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc133", e);
        }

        // Dates are taken from the editors on the UI thread before the worker starts, because
        // getStoreBillGuid, insertOpeningBonds and the saved settings all read these fields.
        beginningDate = beginningDateEdit.getDate();
        closingDate = closingDateEdit.getDate();

        // Indeterminate dialog; the finally block of the worker cancels it whether the work
        // succeeds, stops early or throws.
        final ProgressDialog progressBar = ProgressDialog.show(this, "", getLang(R.string.sync_please_wait), true);
        new Thread() {
            public void run() {
                try {
                    sleep(1000);
                    // Negative stock in the source blocks recycling; if prepareRecycledDatabase
                    // returns false nothing else happens, the dialog closes and the form stays
                    // open for another try.
                    if (checkNegativeBalances(RecyclingDatabase.this)) {
                        if (prepareRecycledDatabase(RecyclingDatabase.this)) {
                            // Set on the worker thread and read inside the Runnable posted to the
                            // UI thread just below.
                            exportSucceeded = true;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        if (ArbDeveloper.isApp) {
                                            ArbGlobal.addMes("RecyclingDatabase: Start------------------------------------------------------");
                                            ArbGlobal.addMes(db.mesSQL);
                                            ArbGlobal.addMes("RecyclingDatabase: End------------------------------------------------------");
                                        }
                                        // The lock setting is saved only when the checkbox is
                                        // ticked; it is written through AppSettings after the
                                        // target has been built.
                                        if (exportSucceeded && lockFiscalYearCheck.isChecked()) {
                                            AppSettings.saveSetting("isLockFiscalYear", Boolean.TRUE, "00000000-0000-0000-0000-000000000000");
                                        }
                                        // The current database is closed before the management
                                        // screen opens with the success or error text, and then
                                        // this activity finishes.
                                        AppContext2.navigator.closeDB();
                                        AppContext2.navigator.showDatabaseManagement(false, getResultMessage(RecyclingDatabase.this, exportSucceeded));
                                        finish();
                                    } catch (Exception e) {
                                        ArbGlobal.addError("Acc351", e);
                                    }
                                }
                            });
                        }
                    } else {
                        AppContext.showMessage(R.string.mes_balances_materials_negative);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc351", e);
                } finally {
                    progressBar.cancel();
                }
            }
        }.start();
    }

    // ===== exportDatabase =====
    public static boolean exportDatabase(RecyclingDatabase form) {
        // Full copy used by rebuild mode: it registers and opens the target, copies the first 86
        // tables of SqlFormat.tableNames, compares row counts, rewrites the Version option,
        // removes item rows without a header, and rebuilds indexes. It returns false on a missing
        // database record, a failed connection or any exception outside the per-table loop.
        boolean ok = true;
        try {
            String databaseName = form.generateUniqueDbName();
            int newDbIndex = form.insertDatabaseRecord(databaseName);
            // insertDatabaseRecord returns -1 when MySQL or MSSQL lacks a server, database, user
            // or password, or when its insert fails.
            if (newDbIndex == -1) {
                return false;
            }
            if (!form.connectDatabase(databaseName, newDbIndex)) {
                ArbGlobal.addMes("Error Export Database");
                return false;
            }

            ArbGlobal.addMes("Start Export Database");
            // Pending changes of the current session are saved before any table is read, so the
            // copy works from the saved state.
            AppContext2.saveChanges();
            // The bound of 86 is fixed, so SqlFormat.tableNames must hold at least 86 names or the
            // index access throws inside the per-table try and is logged for each missing entry.
            for (int i = 0; i < 86; i++) {
                try {
                    AppContext.showProgressMessage(SqlFormat.tableNames[i] + "_" + Integer.toString(i + 1) + "/" + Integer.toString(86));
                    // These fifteen tables are copied with isNewGuid true and every other table
                    // with false; the flag is passed unchanged to TableCopier.
                    if (SqlFormat.tableNames[i].equals("Serial") || SqlFormat.tableNames[i].equals("Network") ||
                        SqlFormat.tableNames[i].equals("StoresInventory") || SqlFormat.tableNames[i].equals("StoresPos") ||
                        SqlFormat.tableNames[i].equals("UserAcc") || SqlFormat.tableNames[i].equals("Options") ||
                        SqlFormat.tableNames[i].equals("CurrencyBulletin") || SqlFormat.tableNames[i].equals("LocationUser") ||
                        SqlFormat.tableNames[i].equals("PosSeparate") || SqlFormat.tableNames[i].equals("BarcodeMat") ||
                        SqlFormat.tableNames[i].equals("Banknotes") || SqlFormat.tableNames[i].equals("BalanceReconciliation") ||
                        SqlFormat.tableNames[i].equals("RoleSystem") || SqlFormat.tableNames[i].equals("PaymentTerms") ||
                        SqlFormat.tableNames[i].equals("InventoryStore")) {
                        form.copyTable(SqlFormat.tableNames[i], true);
                    } else {
                        form.copyTable(SqlFormat.tableNames[i], false);
                    }
                } catch (Exception e3) {
                    ArbGlobal.addError("Acc623", e3);
                }
            }

            // count sums source rows and count2 sums target rows over the same 86 tables; each
            // table logs OK or an error marker along with both counts.
            int count = 0;
            int count2 = 0;
            for (int i = 0; i < 86; i++) {
                String tableName = SqlFormat.tableNames[i];
                int count1 = AppContext.getDatabase().getCount(tableName);
                int count3 = form.db.getCount(tableName);
                count += count1;
                count2 += count3;
                ArbGlobal.addMes((count1 == count3) ? "OK" : "---------------------------ERROR");
                ArbGlobal.addMes(tableName + "_" + Integer.toString(count1) + "_" + Integer.toString(count3));
            }

            // connectDatabase never sets connection.database for SQLite, so SQLite keeps the
            // TConnection value, while the server engines write the trimmed Database field into
            // the Version option.
            String newDBName = form.connection.database;
            if (form.db.typeSQL == ArbSQLClass.TypeSQL.MySQL || form.db.typeSQL == ArbSQLClass.TypeSQL.MSSQL || form.db.typeSQL == ArbSQLClass.TypeSQL.Web) {
                newDBName = form.databaseEdit.getStr().trim();
                ArbGlobal.addMes("db:_____0_____" + newDBName);
            }
            ArbGlobal.addMes("db:_____1_____" + newDBName);
            // quoteLiteral escapes the name for the target engine before it is inlined into the
            // statement.
            String sql1 = "update Options set Name = '" + quoteLiteral(form.db, newDBName) + "' where KeyName = 'Version'";
            form.db.execSQL(sql1);

            // Item rows whose parent header did not reach the target are deleted, so no
            // EntryBondsItems, BillItems or PosItems row points at a missing header.
            form.db.execSQL("delete from EntryBondsItems where ParentGUID not in (select GUID from EntryBonds)");
            form.db.execSQL("delete from BillItems where ParentGUID not in (select GUID from Bills)");
            form.db.execSQL("delete from PosItems where ParentGUID not in (select GUID from Pos)");

            // Indexes are rebuilt only after every insert and delete has run.
            DatabaseIndexer databaseIndexer = new DatabaseIndexer(form.db);
            databaseIndexer.rebuild(false);

            // Success is decided only when the source had rows: for example 1200 source rows
            // against 1199 target rows gives false. With zero source rows the flag keeps the false
            // set by clickRebuildDatabase.
            if (count != 0) {
                form.exportSucceeded = count == count2;
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc178", e);
            return false;
        }
        return ok;
    }

    // ===== checkNegativeBalances =====
    public static boolean checkNegativeBalances(RecyclingDatabase form) {
        try {
            String sqlBalance =
                " select  " +
                "Materials.Code, " +
                "Materials.Name, " +
                "Materials.Guid as MaterialGUID,  " +
                "sum(  " +
                    "Case BillsPatterns.IsInput    When 0 then BillItems.Qty * -1    else BillItems.Qty " +
                    " end  / " +
                    "Case Materials.DefUnit   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    " +
                    "else 1  end ) as Qty,Case Materials.DefUnit   " +
                    "When 1 then Materials.Unit2    " +
                    "When 2 then Materials.Unit3    " +
                    "When 3 then Materials.Unit4    " +
                    "When 4 then Materials.Unit5    " +
                    "else Materials.Unity  end as Unity " +
                ",Case " +
                "Materials.DefUnit   " +
                "When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact   " +
                " else 1  end as UnitFact" +
                " , Bills.StoreGUID ";
            // UnityID carries the default unit index; this query does not read it, but
            // recycleBills uses the same column to set each line's unit.
            sqlBalance = sqlBalance + " , " + "Materials.DefUnit" + " as UnityID ";
            sqlBalance = sqlBalance +
                " from BillItems  " +
                "inner join Bills on Bills.Guid = BillItems.ParentGUID  " +
                "inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID  " +
                "inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
            // Only materials of Type 0 on posted bills that are not in the recycle bin count
            // toward the balance.
            sqlBalance = sqlBalance + " where (Materials.Type = 0) and (Bills.IsRecycleBin = 0) ";
            sqlBalance = sqlBalance + " and (Bills.IsPosted = 1) ";
            // Grouping by store means a surplus in one store never offsets a shortage of the same
            // material in another store.
            sqlBalance = sqlBalance + " group by Bills.StoreGUID, ";
            sqlBalance = sqlBalance + 
                " Materials.Guid, " +
                "Materials.Code, " +
                "Materials.Name, " +
                "Materials.DefUnit, " +
                "Materials.Unity, " +
                "Materials.Unit2, " +
                "Materials.Unit3, " +
                "Materials.Unit4, " +
                "Materials.Unit5, " +
                "Materials.Unit2Fact, " +
                "Materials.Unit3Fact, " +
                "Materials.Unit4Fact, " +
                "Materials.Unit5Fact";
            sqlBalance = sqlBalance + " order by Materials.Code ";
            ArbDbCursor cursorBalance = AppContext.getDatabase().rawQuery(sqlBalance);
            try {
                cursorBalance.moveToFirst();
                double unitFact = 1;
                double newQty = 0.0;
                double balanceQty = 0;
                while (!cursorBalance.isAfterLast()) {
                    unitFact = cursorBalance.getDouble("UnitFact");
                    // A zero factor is replaced by 1 so the product still returns the summed
                    // quantity instead of zero.
                    unitFact = unitFact != 0 ? unitFact : 1;
                    newQty = cursorBalance.getDouble("Qty") * unitFact;
                    balanceQty = newQty;
                    if (balanceQty < 0.0) {
                        // Negatives that format to an empty string or that AppContext.isZeroAmount
                        // treats as zero are skipped, so tiny residues do not block recycling.
                        if (SqlFormat.formatValue(balanceQty, false).equals("")) {
                        } else if (AppContext.isZeroAmount(balanceQty)) {
                        } else {
                            ArbGlobal.addMes(cursorBalance.getGuid("MaterialGUID") + ": " + cursorBalance.getGuid("Name") + ": " + SqlFormat.formatValue(balanceQty, false));
                            AppContext.showMessage(R.string.mes_balances_materials_negative);
                            String showMes =
                                        cursorBalance.getStr("Code") + "-" +
                                        cursorBalance.getStr("Name") + "\n" +
                                        SqlFormat.formatValue(balanceQty, false);
                            AppContext.showProgressMessage(showMes);
                            // The first offending row ends the check; the finally block closes the
                            // cursor on this path too.
                            return false;
                        }
                    }
                    cursorBalance.moveToNext();
                }
            } finally {
                try {
                    cursorBalance.close();
                } catch (Exception e3) {
                }
            }
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("Acc207", e);
        }
        // An exception also returns false, and the caller then shows the same negative-balances
        // message.
        return false;
    }

    /**
     * Shared between the worker threads and their UI runnables; clickRebuildDatabase resets it,
     * and exportDatabase or the recycle path sets it.
     */
    public boolean exportSucceeded = false;

    // ===== getResultMessage =====
    public static String getResultMessage(RecyclingDatabase form, boolean exportSucceeded) {
        // The rebuild title is returned only if building the message throws; otherwise the result
        // is a newline followed by the success or error text.
        String result = form.getLang(R.string.rebuild_database);
        try {
            result = "\n" + (exportSucceeded ?
                form.getLang(R.string.meg_export_success) :
                form.getLang(R.string.meg_export_error));
        } catch (Exception e) {
            ArbGlobal.addError("Acc351", e);
        }
        return result;
    }

    // ===== clickRebuildDatabase =====
    public void clickRebuildDatabase(View v) {
        if (hasIncompleteEmployees()) {
            return;
        }
        // Reset before each run so a true left over from an earlier run cannot be reported.
        exportSucceeded = false;
        final ProgressDialog progressBar = ProgressDialog.show(this, "", getLang(R.string.sync_please_wait), true);
        new Thread() {
            public void run() {
                try {
                    // The global ArbConst.maxMessage value is raised before the export, which logs
                    // two lines for each table.
                    ArbConst.maxMessage = 500000;
                    // When the export returns false no navigation happens; the dialog closes and
                    // the form stays open.
                    if (exportDatabase(RecyclingDatabase.this)) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    ArbGlobal.addMes("ExportDatabase: Start------------------------------------------------------");
                                    ArbGlobal.addMes("ExportDatabase: End------------------------------------------------------");
                                    AppContext2.navigator.closeDB();
                                    // Unlike the recycle path, this calls
                                    // showDatabaseManagementTime with the result message.
                                    AppContext2.navigator.showDatabaseManagementTime(false, getResultMessage(RecyclingDatabase.this, exportSucceeded));
                                    finish();
                                } catch (Exception e) {
                                    ArbGlobal.addError("Acc351", e);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc351", e);
                } finally {
                    progressBar.cancel();
                }
            }
        }.start();
    }

    // ===== updateFieldsEnabled =====
    public final void updateFieldsEnabled() {
        try {
            // Only SQLite disables the server fields; any other engine, or none checked, enables
            // them.
            boolean isEnabled = !sqliteRadio.isChecked();
            serverEdit.setEnabled(isEnabled);
            databaseEdit.setEnabled(isEnabled);
            usernameEdit.setEnabled(isEnabled);
            passwordEdit.setEnabled(isEnabled);
            portEdit.setEnabled(isEnabled);
        } catch (Exception e) {
            ArbGlobal.addError("Acc653", e);
        }
    }

    // ===== generateUniqueDbName =====
    public final String generateUniqueDbName() {
        try {
            final String baseName = nameEdit.getStr().trim();
            // A one-element array lets the anonymous Runnable read the final variable while the
            // loop keeps updating its content.
            final String[] name = new String[]{baseName};
            int version = 0;
            // Single quotes in the name are doubled so the filter string stays a valid SQL
            // literal.
            while (AppContext.dbMain.getCount("db", "Text = '" + name[0].replace("'", "''") + "'") > 0) {
                version++;
                name[0] = baseName + "(" + Integer.toString(version) + ")";
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    nameEdit.setText(name[0]);
                }
            });
            return name[0];
        } catch (Exception e) {
            ArbGlobal.addError("Acc629", e);
        }
        return ArbSQLGlobal.newGuid();
    }

    // ===== insertDatabaseRecord =====
    public final int insertDatabaseRecord(String databaseName) {
        try {
            String server = serverEdit.getStr().trim();
            String database = databaseEdit.getStr().trim();
            String user = usernameEdit.getStr().trim();
            String password = passwordEdit.getStr().trim();
            int port = ArbConvert.StrToInt(portEdit.getStr().trim());

            // The web engine and SQLite are not checked here, so they are registered even with
            // empty server fields.
            if (mysqlRadio.isChecked() || mssqlRadio.isChecked()) {
                if (server.equals("") || database.equals("") || user.equals("") || password.equals("")) {
                    return -1;
                }
            }
            int newDbIndex = AppContext.dbMain.getValueMax("db", "Number", "") + 1;
            ArbDbStatement sqlStatement = AppContext.dbMain.compileStatement(
                " insert into db " +
                " (Number, Text, Server, [Database], Username, Password, Date, Type, Port, IsView, GUID) " +
                "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
            sqlStatement.bindInt(1, newDbIndex);
            sqlStatement.bindStr(2, databaseName);
            sqlStatement.bindStr(3, server);
            sqlStatement.bindStr(4, database);
            sqlStatement.bindStr(5, user);
            sqlStatement.bindStr(6, AppContext.encrypt(password));
            sqlStatement.bindStr(7, AppContext.getDateNow());
            // Type codes are 1 for MySQL, 2 for MSSQL, 3 for web and 0 for anything else;
            // fillFromScanResult reads the same codes 1 and 3 back from a scan.
            if (mysqlRadio.isChecked()) {
                sqlStatement.bindInt(8, 1);
            } else if (mssqlRadio.isChecked()) {
                sqlStatement.bindInt(8, 2);
            } else if (webRadio.isChecked()) {
                sqlStatement.bindInt(8, 3);
            } else {
                sqlStatement.bindInt(8, 0);
            }
            sqlStatement.bindInt(9, port);
            sqlStatement.bindInt(10, 1);
            sqlStatement.bindStr(11, ArbSQLGlobal.newGuid());
            sqlStatement.executeInsert();
            return newDbIndex;
        } catch (Exception e) {
            ArbGlobal.addError("Acc173", e);
        }
        return -1;
    }

    // ===== hasIncompleteEmployees =====
    public final boolean hasIncompleteEmployees() {
        // Reports true when any employee still has the zero GUID for salary system, HR part, shift
        // or job, after showing a message. An exception returns false, so the caller goes on.
        try {
            String sql =
                "SalarySystemGUID = '00000000-0000-0000-0000-000000000000' " +
                " or HrPartGUID = '00000000-0000-0000-0000-000000000000' ";
            sql += " or ShiftGUID = '00000000-0000-0000-0000-000000000000' ";
            sql += " or JobGUID = '00000000-0000-0000-0000-000000000000' ";
            if (AppContext.getDatabase().getCount("Employees", sql) > 0) {
                showMes(R.string.mes_please_check_employee_records);
                return true;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc351", e);
        }
        return false;
    }

    // ===== openDatabase =====
    public final boolean openDatabase() {
        // Opens db on the current connection and runs the bundled table script, converted to the
        // dialect of the engine. SQLite2 and ClientSQL use MssqlToSqlite, MySQL and web use
        // MssqlToMySQL, and MSSQL runs the script unchanged. On a failed open the driver message
        // in db.mesSQL is logged and false returned; db keeps the unopened instance.
        try {
            db = new ArbDbSQL(this, connection, false);
            if (db.open()) {
                // IsTransaction is set on the new handle before the schema script and all later
                // copies run through it.
                db.IsTransaction = true;
                AppContext.showMessage(arb.mhm.arbbarcode.R.string.arb_open_database);
                if (connection.type == ArbSQLClass.TypeSQL.SQLite2 || connection.type == ArbSQLClass.TypeSQL.ClientSQL) {
                    db.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToSqlite);
                } else if (connection.type == ArbSQLClass.TypeSQL.MySQL) {
                    db.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToMySQL);
                } else if (connection.type == ArbSQLClass.TypeSQL.MSSQL) {
                    db.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.None);
                } else if (connection.type == ArbSQLClass.TypeSQL.Web) {
                    db.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToMySQL);
                }
            } else {
                ArbGlobal.addMes("openConnectionDB: Error");
                ArbGlobal.addMes(db.mesSQL);
                ArbGlobal.addMes("openConnectionDB: Error------------------------------------------------------");
                return false;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc628", e);
            return false;
        }
        return true;
    }

    // ===== connectDatabase =====
    public final boolean connectDatabase(String databaseName, int newDbIndex) {
        // Builds a TConnection from the form and opens it. The index is the db record Number minus
        // one, so Number 5 gives index 4. With no engine radio checked, the type keeps its
        // TConnection default. MSSQL gets one extra open attempt when the first fails.
        try {
            String server = serverEdit.getStr().trim();
            String database = databaseEdit.getStr().trim();
            String user = usernameEdit.getStr().trim();
            String password = passwordEdit.getStr().trim();
            int port = portEdit.getInt();
            connection = new ArbSQLClass.TConnection(newDbIndex - 1);
            if (sqliteRadio.isChecked()) {
                connection.type = ArbSQLClass.TypeSQL.SQLite2;
            } else if (mysqlRadio.isChecked()) {
                connection.type = ArbSQLClass.TypeSQL.MySQL;
            } else if (mssqlRadio.isChecked()) {
                connection.type = ArbSQLClass.TypeSQL.MSSQL;
            } else if (webRadio.isChecked()) {
                connection.type = ArbSQLClass.TypeSQL.Web;
            }
            connection.server = server;
            connection.username = user;
            // The password is encrypted the same way as in insertDatabaseRecord before being
            // handed to the connection.
            connection.password = AppContext.encrypt(password);
            connection.port = port;
            // For SQLite the Database field is ignored and the connection keeps its default
            // database value; connection.text carries the unique name chosen earlier.
            if (!sqliteRadio.isChecked()) {
                connection.database = database;
            }
            connection.text = databaseName;
            boolean ok = openDatabase();
            if (!ok && connection.type == ArbSQLClass.TypeSQL.MSSQL) {
                ok = openDatabase();
            }
            return ok;
        } catch (Exception e) {
            ArbGlobal.addError("Acc627", e);
        }
        return false;
    }

    // ===== onActivityResult =====
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 6 is the one passed to AppContext.startBarcodeScanner in
        // BarcodeClickListener.
        if (requestCode == 6) {
            try {
                if (resultCode == RESULT_OK) {
                    fillFromScanResult(intent.getStringExtra("SCAN_RESULT"));
                } else if (resultCode == RESULT_CANCELED) {
                    showMes(getLang(R.string.cancel_barcode));
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc631", e);
            }
        }
    }

    // ===== fillFromScanResult =====
    public final void fillFromScanResult(String result) {
        // Fills the connection form from a scanned text of newline-separated fields in the order
        // name, server, database, user, password, port and engine type. Engine 1 selects MySQL, 3
        // selects web and any other value selects MSSQL, so a scan never selects SQLite. For
        // example N, S, D, U, P, 1433, 2 on separate lines fills six fields in the loop; the
        // trailing 2 becomes field 6 and selects MSSQL.
        try {
            // The port is cleared first, so a scan that stops before the port field leaves it
            // empty instead of keeping an older value.
            portEdit.setText("");
            if (result.equals("")) {
                return;
            }
            String str = "";
            int id = -1;
            int pos;
            // The loop only continues while a newline sits after position zero, so an empty line
            // stops field assignment and the rest is treated as the trailing segment.
            while (result.indexOf("\n") > 0) {
                pos = result.indexOf("\n");
                str = result.substring(0, pos);
                result = result.substring(pos + 1, result.length());
                if (str.equals("")) {
                    continue;
                }
                id++;
                if (id == 0) {
                    nameEdit.setText(str);
                } else if (id == 1) {
                    serverEdit.setText(str);
                } else if (id == 2) {
                    databaseEdit.setText(str);
                } else if (id == 3) {
                    usernameEdit.setText(str);
                } else if (id == 4) {
                    passwordEdit.setText(str);
                } else if (id == 5) {
                    portEdit.setText(str);
                } else if (id == 6) {
                    if (ArbConvert.StrToInt(str) == 1) {
                        sqliteRadio.setChecked(false);
                        mssqlRadio.setChecked(false);
                        mysqlRadio.setChecked(true);
                        webRadio.setChecked(false);
                    } else if (ArbConvert.StrToInt(str) == 3) {
                        sqliteRadio.setChecked(false);
                        mssqlRadio.setChecked(false);
                        mysqlRadio.setChecked(false);
                        webRadio.setChecked(true);
                    } else {
                        sqliteRadio.setChecked(false);
                        mysqlRadio.setChecked(false);
                        mssqlRadio.setChecked(true);
                        webRadio.setChecked(false);
                    }
                }
            }
            // Text after the last newline is used only when it lands on the engine field; a
            // trailing value for any earlier field is dropped.
            if (!result.equals("")) {
                id++;
                if (id == 6) {
                    if (ArbConvert.StrToInt(result) == 1) {
                        sqliteRadio.setChecked(false);
                        mssqlRadio.setChecked(false);
                        mysqlRadio.setChecked(true);
                        webRadio.setChecked(false);
                    } else if (ArbConvert.StrToInt(result) == 3) {
                        sqliteRadio.setChecked(false);
                        mssqlRadio.setChecked(false);
                        mysqlRadio.setChecked(false);
                        webRadio.setChecked(true);
                    } else {
                        sqliteRadio.setChecked(false);
                        mysqlRadio.setChecked(false);
                        mssqlRadio.setChecked(true);
                        webRadio.setChecked(false);
                    }
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc630", e);
        }
    }

    // ===== Named classes =====

    public final class BarcodeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                AppContext.startBarcodeScanner(RecyclingDatabase.this, 6);
            } catch (Exception e) {
                ArbGlobal.addError("Acc632", e);
            }
        }
    }

    /**
     * Leaves the screen without touching either database.
     */
    public final class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    // Returns the opening bill of the given store, inserting it on first use.
    public final String getStoreBillGuid(String[] newBillGuid, String[] newBillStoreGuid, String billsPatternGuid,
            String accountGuid, String storeGuid) throws Exception {
        for (int i = 0; i < newBillGuid.length; i++) {
            if (newBillStoreGuid[i].equals(storeGuid)) {
                return newBillGuid[i];
            }
        }
        for (int i = 0; i < newBillGuid.length; i++) {
            if (newBillStoreGuid[i].equals("00000000-0000-0000-0000-000000000000")) {
                // The Number is counted within the chosen bills pattern in the target database, so
                // the opening bills of successive stores get consecutive numbers.
                int number = db.getValueMax("Bills", "Number", "BillsPatternsGUID = '" + billsPatternGuid + "'");
                number = number + 1;

                String billGuid = ArbSQLGlobal.newGuid();
                String insertBill = " insert into Bills  (Number, Date, DateTime, DeliveryDate, IsPosted, Notes, BillsPatternsGUID, PayType, CustGUID, CustAccGUID, StoreGUID, Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, IsImport, CurrencyGUID, CurrencyVal, Color, EntryGUID, GUID, ModifiedDate, UserGUID)  values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                ArbDbStatement statementInsertBills = db.compileStatement(insertBill);
                statementInsertBills.bindInt(1, number);
                statementInsertBills.bindDate(2, beginningDate);
                statementInsertBills.bindDateTime(3, beginningDate);
                statementInsertBills.bindDate(4, beginningDate);
                statementInsertBills.bindInt(5, 1);
                statementInsertBills.bindStr(6, "");
                statementInsertBills.bindGuid(7, billsPatternGuid);
                statementInsertBills.bindInt(8, 0);
                statementInsertBills.bindGuid(9, "00000000-0000-0000-0000-000000000000");
                // The pattern's default cash account read by recycleBills becomes the bill's
                // customer account, while the customer itself stays the zero GUID.
                statementInsertBills.bindGuid(10, accountGuid);
                statementInsertBills.bindGuid(11, storeGuid);//StoreGUID
                statementInsertBills.bindDouble(12, 0.0);
                statementInsertBills.bindDouble(13, 0.0);
                statementInsertBills.bindDouble(14, 0.0);
                statementInsertBills.bindDouble(15, 0.0);
                statementInsertBills.bindDouble(16, 0.0);
                statementInsertBills.bindDouble(17, 0.0);
                statementInsertBills.bindDouble(18, 0.0);
                statementInsertBills.bindDouble(19, 0.0);
                statementInsertBills.bindBool(20, false);
                statementInsertBills.bindGuid(21, AppContext.currencyInfo.guid);
                statementInsertBills.bindDouble(22, 1);
                statementInsertBills.bindInt(23, 0x00FFFFFF);
                statementInsertBills.bindGuid(24, "00000000-0000-0000-0000-000000000000");
                statementInsertBills.bindGuid(25, billGuid);//GUID
                statementInsertBills.bindDateTime(26, AppContext.getDateTimeNow());
                statementInsertBills.bindGuid(27, AppContext.userGuid);
                statementInsertBills.executeInsert();
                // Recording the pair in the slot makes later rows of the same store reuse this
                // bill in the first pass.
                newBillGuid[i] = billGuid;
                newBillStoreGuid[i] = storeGuid;
                return newBillGuid[i];
            }
        }
        return "00000000-0000-0000-0000-000000000000";
    }

    /**
     * Values the closing stock of the source and, when createBill is true, writes it into the
     * target as one opening bill per store, with up to 100 stores tracked in the slot arrays. Each
     * row gives the quantity of one material in one store, priced by the selected policy. Only
     * positive, non-zero quantities make a bill line and add to the returned value. For example 24
     * pieces with factor 12 and a policy price of 2 per piece give a unit price of 24, a line
     * total of 24 × 24 / 12 = 48, and 48 added to the result.
     */
    public final double recycleBills(boolean createBill) throws Exception {
        String[] newBillGuid = new String[100];
        String[] newBillStoreGuid = new String[100];
        for (int i = 0; i < newBillGuid.length; i++) {
            newBillGuid[i] = "00000000-0000-0000-0000-000000000000";
            newBillStoreGuid[i] = "00000000-0000-0000-0000-000000000000";
        }
        String sqlBillsPatterns = "";
        String billsPatternGuid = billsPatternsEdit.getGUID();
        String accountGuid = "00000000-0000-0000-0000-000000000000";
        ArbDbCursor cursor = null;
        try {
            // If the selected pattern is not found, accountGuid stays the zero GUID and the bills
            // are still written with it.
            sqlBillsPatterns = " select DefStoreGUID, DefCashAccGUID, IsAutoEntry from BillsPatterns ";
            sqlBillsPatterns = sqlBillsPatterns + " where GUID = '" + billsPatternGuid + "'";
            cursor = AppContext.getDatabase().rawQuery(sqlBillsPatterns);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                accountGuid = cursor.getGuid("DefCashAccGUID");
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e3) {
            }
        }

        String sql = "";
        String materialGuid = "";
        String storeGuid = "";
        double unitFact = 1;
        double qty = 0;
        int unityID = 0;
        double totalFinal = 0;
        double balanceQty = 0;

        String sqlInsert = " insert into BillItems " +
                           " (Number, GUID, MaterialGUID, StoreGUID, Price, Qty, Unity, VAT, Notes, Printer, TotalFinal, ParentGUID) " +
                           " values " +
                           " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
        ArbDbStatement sqlStatement = db.compileStatement(sqlInsert);
        try {
            int number = 0;
            sql = " select ";
            // Same signed per-store quantity aggregate as checkNegativeBalances, without the
            // material name.
            sql = sql + " Materials.Code, Materials.Guid as MaterialGUID,  sum(  Case " + "BillsPatterns.IsInput" + "    When 0 then " + "BillItems.Qty" + " * -1    else " + "BillItems.Qty" + " " + " end  / " +
                  "Case Materials.DefUnit   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    " +
                  "else 1 " + " end ) as Qty,Case Materials.DefUnit   " + "When 1 then Materials.Unit2    " + "When 2 then Materials.Unit3    " + "When 3 then Materials.Unit4    " + "When 4 then Materials.Unit5    " +
                  "else Materials.Unity " + " end as Unity " + ",Case " + "Materials.DefUnit   " + "When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact   " +
                  " else 1 " + " end as UnitFact" + " , Bills.StoreGUID ";
            sql = sql + " , " + "Materials.DefUnit" + " as UnityID ";
            sql = sql + " from BillItems  ";
            sql = sql + "inner join Bills on Bills.Guid = BillItems.ParentGUID  ";
            sql = sql + "inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID  ";
            sql = sql + "inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
            sql = sql + " where (Materials.Type = 0) and (Bills.IsRecycleBin = 0) ";
            sql = sql + " and (Bills.IsPosted = 1) ";
            sql = sql + " group by Bills.StoreGUID, ";
            sql = sql + " Materials.Guid, " + "Materials.Code, " + "Materials.DefUnit, " + "Materials.Unity, " + "Materials.Unit2, " + "Materials.Unit3, " +
                        "Materials.Unit4, " + "Materials.Unit5, " + "Materials.Unit2Fact, " + "Materials.Unit3Fact, " + "Materials.Unit4Fact, " + "Materials.Unit5Fact";
            sql = sql + " order by Materials.Code ";
            cursor = AppContext.getDatabase().rawQuery(sql);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                materialGuid = cursor.getGuid("MaterialGUID");
                unitFact = cursor.getDouble("UnitFact");
                unitFact = unitFact != 0 ? unitFact : 1;
                storeGuid = cursor.getGuid("StoreGUID");
                qty = cursor.getDouble("Qty") * unitFact;
                unityID = cursor.getInt("UnityID");

                // The policy price is scaled by the raw UnitFact column, giving a price per
                // default unit that matches the Unity stored on the line.
                double totalAmount = BarcodeParser.getMaterialPrice(materialGuid, pricePolicySpinner.getIndex(), false, false, "", "");
                totalAmount = totalAmount * cursor.getDouble("UnitFact");

                if (createBill) {
                    // The store's bill is fetched or created before the quantity test, so a store
                    // whose rows are all zero or negative still gets an empty bill with zero
                    // totals.
                    String billGuid = getStoreBillGuid(newBillGuid, newBillStoreGuid, billsPatternGuid, accountGuid, storeGuid);
                    if (qty > 0 && !AppContext.isZeroAmount(qty)) {
                        number++;
                        sqlStatement.bindInt(1, number);
                        sqlStatement.bindGuid(2, ArbSQLGlobal.newGuid());
                        sqlStatement.bindGuid(3, materialGuid);
                        sqlStatement.bindGuid(4, storeGuid);
                        sqlStatement.bindDouble(5, totalAmount);
                        sqlStatement.bindDouble(6, qty);
                        sqlStatement.bindInt(7, unityID);
                        sqlStatement.bindDouble(8, 0.0);
                        sqlStatement.bindStr(9, "");
                        sqlStatement.bindInt(10, 0);
                        // Dividing by unitFact turns the per-unit price back into a per-piece
                        // amount before multiplying by the quantity, so TotalFinal equals quantity
                        // times the policy price.
                        sqlStatement.bindDouble(11, totalAmount * qty / unitFact);
                        sqlStatement.bindGuid(12, billGuid);
                        sqlStatement.executeInsert();
                    }
                }
                // The running value grows even when no bill is written, so Accounts-only recycling
                // still gets the stock value for the opening bond.
                if (qty > 0 && !AppContext.isZeroAmount(qty)) {
                    balanceQty = balanceQty + (qty * totalAmount / unitFact);
                }
                cursor.moveToNext();
            }
            // In the recycle flow BillItems is not among the copied tables, so these sums cover
            // only the lines inserted above; each total is written to all four total columns of
            // its bill.
            if (createBill) {
                cursor = db.rawQuery(" select sum(TotalFinal) as TotalFinal, ParentGUID from BillItems  group by ParentGUID ");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    totalFinal = cursor.getDouble("TotalFinal");
                    String parentGUID = cursor.getGuid("ParentGUID");

                    db.execSQL("update Bills set Total = " + totalFinal + ", TotalMats = " + totalFinal +  ", TotalFinal = " +
                        totalFinal + ", TotalNet = " + totalFinal + " where GUID = '" + parentGUID + "'");
                    cursor.moveToNext();
                }
            }
            return balanceQty;
        } finally {
            try {
                cursor.close();
            } catch (Exception e3) {
            }
        }
    }

    /**
     * Recycle mode: registers and opens the target, copies users, options and master data but no
     * documents, then adds opening bills and bonds according to the type radios. Users, UserPower
     * and Options are copied before the Version rewrite, which needs the Options rows in place.
     * copyTable throws on the first failed table, which aborts the rest and returns false after
     * logging.
     */
    public static boolean prepareRecycledDatabase(RecyclingDatabase form) {
        try {
            String databaseName = form.generateUniqueDbName();
            int newDbIndex = form.insertDatabaseRecord(databaseName);
            if (newDbIndex == -1) {
                return false;
            }
            if (!form.connectDatabase(databaseName, newDbIndex)) {
                return false;
            }

            form.copyTable("Users", false);
            form.copyTable("UserPower", false);
            form.copyTable("Options", true);
            // Here the Version option always takes connection.database, even for the server
            // engines, unlike exportDatabase, which uses the Database field there.
            String newDBName = form.connection.database;
            String sql = "update Options set Name = '" + quoteLiteral(form.db, newDBName) + "' where KeyName = 'Version'";
            form.db.execSQL(sql);

            form.copyTable("Accounts", false);
            form.copyTable("Currency", false);
            form.copyTable("Parts", false);
            form.copyTable("Groups", false);
            form.copyTable("Materials", false);
            form.copyTable("Customers", false);
            form.copyTable("Hosts", false);
            form.copyTable("Tables", false);
            form.copyTable("Stores", false);
            form.copyTable("Notes", false);
            form.copyTable("Printers", false);
            form.copyTable("Taxes", false);
            form.copyTable("Prices", false);
            form.copyTable("Gallery", false);
            form.copyTable("Property", false);
            form.copyTable("Cost", false);
            form.copyTable("SalarySystems", false);
            form.copyTable("HrParts", false);
            form.copyTable("Shifts", false);
            form.copyTable("Jobs", false);
            form.copyTable("Employees", false);
            form.copyTable("PosPatterns", false);
            form.copyTable("PosBondsPatterns", false);
            form.copyTable("BillsPatterns", false);
            form.copyTable("TransferPatterns", false);
            form.copyTable("AssemblePatterns", false);
            form.copyTable("BondsPatterns", false);
            form.copyTable("AssembleMaterial", false);
            form.copyTable("Fav", false);
            form.copyTable("CostItems", false);
            form.copyTable("GroupItems", false);
            form.copyTable("PartItems", false);
            form.copyTable("PropertyItems", false);
            form.copyTable("AccountItems", false);
            double amountBalance = 0.0;
            // recycleBills runs even in Accounts-only mode, with createBill false, so the stock
            // value is still computed for insertOpeningBonds.
            boolean createBill = false;
            if (form.typeAllRadio.isChecked() || form.typeMaterialsRadio.isChecked()) {
                createBill = true;
            }
            amountBalance = form.recycleBills(createBill);
            if (form.typeAllRadio.isChecked() || form.typeAccountsRadio.isChecked()) {
                form.insertOpeningBonds(amountBalance);
            }
            // The isConsolidateTypePOS option is deleted before it is inserted, so the copied
            // Options leave exactly one row for this key, set to false.
            form.db.execSQL("delete from Options where KeyName = 'isConsolidateTypePOS'");
            form.db.execSQL("insert into Options (GUID, KeyName, Name, UserGUID, SystemID) values " +
                    "('3DD5CF8C-6376-7FD3-B4DD-89FD4D713CF6', 'isConsolidateTypePOS', 'false', '00000000-0000-0000-0000-000000000000', '')");
            // The period dates are stored as settings in the new database itself through
            // AppSettings.saveSettingRecord.
            AppSettings.saveSettingRecord(form.db, "beginningDate", form.beginningDate, "00000000-0000-0000-0000-000000000000");
            AppSettings.saveSettingRecord(form.db, "closingDate", form.closingDate, "00000000-0000-0000-0000-000000000000");
            DatabaseIndexer databaseIndexer = new DatabaseIndexer(form.db);
            databaseIndexer.rebuild(false);
        } catch (Exception e) {
            ArbGlobal.addError("Acc133", e);
            return false;
        }
        return true;
    }

    /**
     * Prepares a value for inlining inside single quotes: null becomes empty, MySQL and web also
     * double backslashes, and single quotes are always doubled. For example a'b\c becomes a''b\\c
     * for MySQL and a''b\c for the other engines.
     */
    private static String quoteLiteral(ArbDbSQL targetDb, String value) {
        String result = (value == null) ? "" : value;
        if (targetDb.typeSQL == ArbSQLClass.TypeSQL.MySQL || targetDb.typeSQL == ArbSQLClass.TypeSQL.Web) {
            result = result.replace("\\", "\\\\");
        }
        return result.replace("'", "''");
    }

    /**
     * Copies one table from the current database into db through TableCopier, forwarding
     * isNewGuid, and turns a false result into an exception naming the table.
     */
    public final void copyTable(String tableName, boolean isNewGuid) throws Exception {
        TableCopier tableCopier = new TableCopier();
        boolean isCopy = tableCopier.copy(db, tableName, isNewGuid, false, true, "");
        if (!isCopy) {
            throw new Exception("Error " + tableName);
        }
    }

    /**
     * Writes one opening entry into the target: a Bonds header and an EntryBonds header sharing
     * bondGUID, then one item per account balance, a stock line and, when a profit account is
     * chosen, a balancing line. Positive balances go to Debit and negative ones to Credit. Example
     * with a profit account: carried balances +500 and -200 give amountDebit 300; adding a stock
     * value of 100 gives 400, credited to the profit account. Debits 500 + 100 then equal credits
     * 200 + 400.
     */
    public final void insertOpeningBonds(double amountBalance) throws Exception {
        ArbDbCursor cursor = null;
        try {
            String sql = "";
            String sqlFilter = "";
            String accountGuid = "";
            double balanceQty = 0;
            double amountDebit = 0;

            // isProfit is true when the profit editor holds the zero GUID; then every account
            // balance is carried and no balancing line is written.
            boolean isProfit = accountsProfitEdit.getGUID().equals("00000000-0000-0000-0000-000000000000");
            String bondGUID = ArbSQLGlobal.newGuid();

            String currencyGuid = AppContext.currencyInfo.guid;

            String sqlBond = "";
            // The Bonds header points to the entry through EntryGUID = bondGUID, and that same
            // GUID is the EntryBonds key and the ParentGUID of every item.
            sqlBond = " insert into Bonds " +
            " (Number, Date, DateTime, Notes, BondsPatternsGUID, AccountGUID, EntryGUID, CurrencyGUID, CurrencyVal, GUID, ModifiedDate, EditorGUID, UserGUID) " +
            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            ArbDbStatement statementBond = db.compileStatement(sqlBond);
            statementBond.bindInt(1, 1);
            statementBond.bindDate(2, beginningDate);
            statementBond.bindDateTime(3, beginningDate);
            
            statementBond.bindStr(4, getLang(R.string.open_entry_bond));
            statementBond.bindGuid(5, "8DD7CE8C-6299-6CD1-B2DD-99FD4D713CF2");
            statementBond.bindGuid(6, "00000000-0000-0000-0000-000000000000");
            statementBond.bindGuid(7, bondGUID);
            statementBond.bindGuid(8, currencyGuid);
            statementBond.bindDouble(9, 1);
            statementBond.bindGuid(10, ArbSQLGlobal.newGuid());
            statementBond.bindDateTime(11, AppContext.getDateTimeNow());
            statementBond.bindGuid(12, AppContext.userGuid);
            statementBond.bindGuid(13, AppContext.userGuid);
            statementBond.executeInsert();
            String sqlEntryBond = "";
            sqlEntryBond = " insert into EntryBonds " +
            " (Number, Date, DateTime, Notes, CurrencyGUID, CurrencyVal, GUID, ModifiedDate, UserGUID) " +
            " values " +
            " (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            ArbDbStatement statementEntryBond = db.compileStatement(sqlEntryBond);
            statementEntryBond.bindInt(1, 1);
            statementEntryBond.bindDate(2, beginningDate);
            statementEntryBond.bindDateTime(3, beginningDate);
            
            statementEntryBond.bindStr(4, getLang(R.string.open_entry_bond));
            statementEntryBond.bindGuid(5, currencyGuid);
            statementEntryBond.bindDouble(6, 0);
            statementEntryBond.bindGuid(7, bondGUID);
            statementEntryBond.bindDateTime(8, AppContext.getDateTimeNow());
            statementEntryBond.bindGuid(9, AppContext.userGuid);
            statementEntryBond.executeInsert();
            String insertBond = "";
            insertBond = " insert into EntryBondsItems " +
            " (Number, AccountGUID, ContraAccGUID, Debit, Credit, Notes, CurrencyGUID, CurrencyVal, CostGUID, ParentGUID, GUID)  " +
            "values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            ArbDbStatement statementBonds = db.compileStatement(insertBond);
            int number = 0;
            sql = "";
            sqlFilter = "";
            if (isProfit) {
                sql = " select sum(EntryBondsItems.Debit - EntryBondsItems.Credit) as Balance, EntryBondsItems.AccountGUID ";
                sql = sql + "from EntryBondsItems  ";
                sql = sql + "inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID  ";
                sql = sql + "inner join EntryBonds on EntryBonds.GUID = EntryBondsItems.ParentGUID  ";
                sqlFilter = "where (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";
            } else {
                sql = " select sum(EntryBondsItems.Debit - EntryBondsItems.Credit) as Balance, EntryBondsItems.AccountGUID ";
                sql = sql + "from EntryBondsItems  ";
                sql = sql + "inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID  ";
                sql = sql + "inner join EntryBonds on EntryBonds.GUID = EntryBondsItems.ParentGUID  ";
                // With a profit account chosen, only accounts whose FinalGUID equals budgetGuid
                // are carried forward, and their net is balanced into the profit account further
                // down.
                sqlFilter = "where (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) " +
                " and (Accounts.FinalGUID = '" + budgetGuid + "')";
            }
            sql = sql + sqlFilter;
            sql = sql + " group by EntryBondsItems.AccountGUID ";
            // Balances are read from the source database, limited to posted entries that are not
            // in the recycle bin, one row per account.
            cursor = AppContext.getDatabase().rawQuery(sql);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                accountGuid = cursor.getStr("AccountGUID");

                String costGuid = SqlFormat.getCostGuid(accountGuid);
                balanceQty = cursor.getDouble("Balance");
                ArbGlobal.addMes("-------------acc: " + accountGuid);
                ArbGlobal.addMes("Balance: " + Double.toString(balanceQty));
                // Zero balances, and those that SqlFormat.formatAmount renders as an empty string,
                // are skipped and do not count toward amountDebit.
                if (balanceQty == 0) {
                } else if (SqlFormat.formatAmount(balanceQty, false).equals("")) {
                } else {
                    number++;
                    statementBonds.bindInt(1, number);
                    statementBonds.bindGuid(2, accountGuid);
                    statementBonds.bindGuid(3, "00000000-0000-0000-0000-000000000000");
                    if (balanceQty > 0) {
                        statementBonds.bindDouble(4, balanceQty);
                        statementBonds.bindDouble(5, 0.0);
                    } else {
                        statementBonds.bindDouble(4, 0.0);
                        statementBonds.bindDouble(5, balanceQty * -1.0);
                    }
                    statementBonds.bindStr(6, getLang(R.string.opening_balance));
                    statementBonds.bindGuid(7, AppContext.currencyInfo.guid);
                    statementBonds.bindDouble(8, 1);
                    statementBonds.bindGuid(9, costGuid);
                    statementBonds.bindGuid(10, bondGUID);
                    statementBonds.bindGuid(11, ArbSQLGlobal.newGuid());
                    statementBonds.executeInsert();

                    // amountDebit is the signed sum of the carried balances, so credits reduce it.
                    amountDebit += balanceQty;
                }
                cursor.moveToNext();
            }
            // The stock value from recycleBills is posted to accountsFirstEdit's account; it is
            // zero when no quantity was positive.
            if (amountBalance == 0) {
            } else if (SqlFormat.formatAmount(amountBalance, false).equals("")) {
            } else {
                String costGuid = SqlFormat.getCostGuid(accountsFirstEdit.getGUID());
                number++;
                statementBonds.bindInt(1, number);
                statementBonds.bindGuid(2, accountsFirstEdit.getGUID());
                statementBonds.bindGuid(3, "00000000-0000-0000-0000-000000000000");
                if (amountBalance > 0) {
                    statementBonds.bindDouble(4, amountBalance);
                    statementBonds.bindDouble(5, 0.0);
                } else {
                    statementBonds.bindDouble(4, 0.0);
                    statementBonds.bindDouble(5, amountBalance * -1.0);
                }
                statementBonds.bindStr(6, getLang(R.string.opening_balance));
                statementBonds.bindGuid(7, AppContext.currencyInfo.guid);
                statementBonds.bindDouble(8, 1);
                statementBonds.bindGuid(9, costGuid);
                statementBonds.bindGuid(10, bondGUID);
                statementBonds.bindGuid(11, ArbSQLGlobal.newGuid());
                statementBonds.executeInsert();
            }
            if (!isProfit) {
                // The balancing line has the opposite sign to the sum of carried balances plus
                // stock value, which makes the whole entry's debits and credits equal.
                balanceQty = amountDebit + amountBalance;
                if (balanceQty != 0) {
                    if (SqlFormat.formatAmount(balanceQty, false).equals("")) {
                    } else {
                        String costGuid = SqlFormat.getCostGuid(accountsProfitEdit.getGUID());
                        number++;
                        statementBonds.bindInt(1, number);
                        statementBonds.bindGuid(2, accountsProfitEdit.getGUID());
                        statementBonds.bindGuid(3, "00000000-0000-0000-0000-000000000000");
                        if (balanceQty > 0) {
                            statementBonds.bindDouble(4, 0.0);
                            statementBonds.bindDouble(5, balanceQty);
                        } else {
                            statementBonds.bindDouble(4, balanceQty * -1.0);
                            statementBonds.bindDouble(5, 0.0);
                        }
                        statementBonds.bindStr(6, getLang(R.string.opening_balance));
                        statementBonds.bindGuid(7, AppContext.currencyInfo.guid);
                        statementBonds.bindDouble(8, 1);
                        statementBonds.bindGuid(9, costGuid);
                        statementBonds.bindGuid(10, bondGUID);
                        statementBonds.bindGuid(11, ArbSQLGlobal.newGuid());
                        statementBonds.executeInsert();
                    }
                }
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e3) {
            }
        }
    }

    /**
     * The general tab is added only in recycle mode, and the database tab always. setCurrentTab(0)
     * therefore opens the general tab in recycle mode and the database tab in rebuild mode.
     */
    public final void setupTabs(boolean isRebuild) {
        try {
            TabHost host = (TabHost) findViewById(R.id.tab_host);
            // TabHost.setup must run before addTab when the host is found by id outside a
            // TabActivity.
            host.setup();

            TabHost.TabSpec spec = host.newTabSpec("tabGeneral");
            spec.setIndicator(getLang(R.string.general));
            spec.setContent(R.id.tabGeneral);
            if (!isRebuild) {
                host.addTab(spec);
            }

            TabHost.TabSpec specEntry = host.newTabSpec("tabInfo");
            specEntry.setIndicator(getLang(R.string.database));
            specEntry.setContent(R.id.tabInfo);
            host.addTab(specEntry);

            host.setCurrentTab(0);
        } catch (Exception e1) {
            ArbGlobal.addError("Acc196", e1);
        }
    }

}
