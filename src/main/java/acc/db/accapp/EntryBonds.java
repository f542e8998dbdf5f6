/*
 * Edits and browses entries stored in EntryBonds, building on BasePatternActivity's record
 * handling. startSetting sets the table name, the recycle-bin filter and permissions before
 * handing over to the base class. buildWhereClause supplies the paged browse query, and
 * loadRecordById reads one entry together with its linked bill or bond and its debit/credit lines,
 * then passes the header cursor to the UI thread. clickOrigin opens the bill or bond an entry is
 * linked to, after checking view rights. onCreate picks the layout by orientation, adjusts
 * settings, runs startSetting, and loads the extras last.
 */
package acc.db.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import acc.db.tasks.BackgroundTaskRunner;

public class EntryBonds
        extends BasePatternActivity {

    /**
     * All three GUIDs start as the all-zero GUID. clickOrigin compares billGuid and bondGuid
     * against it to decide which screen, if any, to open.
     */
    public String billGuid = "00000000-0000-0000-0000-000000000000";
    public String bondGuid = "00000000-0000-0000-0000-000000000000";
    public String patternGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Read by clickOrigin: 0 and 3 open BondsSmart, 1 opens Bonds, and any other value opens
     * nothing.
     */
    public int bondType = 0;
    public Button billButton;

    @Override
    public final void startSetting() {
        tableName = "EntryBonds";
        isSimpleMode = true;
        hasEntryLines = true;
        secondaryFilter = " (1 = 1) ";
        // Hides rows with IsRecycleBin set; buildWhereClause joins this condition to the text
        // filter with and.
        extraFilter = " (IsRecycleBin = 0) ";

        loadPermissions("entry_bonds", true, false);

        // Demo mode switches on the currency and tie fields, whatever the other settings say.
        if (SettingsStore.isDemoMode) {
            this.settings.isFieldCurrency = true;
            this.settings.isFieldTie = true;
        }

        super.startSetting();
    }

    @Override
    public final void clearForm() {
        super.clearForm();
        // runOnUiThread makes this action run on the UI thread even when clearForm is called from
        // another thread. onAfterAdd posts the same action.
        runOnUiThread(new ActionRunnable(false, 8, this));
    }

    @Override
    public final void loadRecordById(int position, String guid) throws Exception {
        super.loadRecordById(position, guid);

        // Reset before the new record's lines are read, so an index from the previous record is
        // not carried over.
        this.lastItemIndex = -1;

        // The left joins keep the entry even when no bill or bond is linked, and Coalesce then
        // gives the all-zero GUID for BillGUID and BondGUID. When several bills or bonds share the
        // EntryGUID, one row comes back per combination, and only the first is read.
        String sql = " select EntryBonds.GUID, EntryBonds.Number, EntryBonds.Date, EntryBonds.CurrencyGUID, EntryBonds.CurrencyVal, EntryBonds.Notes, EntryBonds.SecurityID," +
                " EntryBonds.IsRecycleBin, EntryBonds.ModifiedDate, EntryBonds.UserGUID" +
                " , EntryBonds.IsPosted, " +
                " Coalesce(Bills.GUID, '00000000-0000-0000-0000-000000000000') as BillGUID, Bills.Number as BillNumber, BillsPatternsGUID, BillsPatterns.Name as BillName, " +
                " Coalesce(Bonds.GUID, '00000000-0000-0000-0000-000000000000') as BondGUID, Bonds.Number as BondNumber, BondsPatternsGUID, BondsPatterns.Name as BondName, BondsPatterns.Type as BondType " +
                " from EntryBonds " +
                " left join Bonds on Bonds.EntryGUID = EntryBonds.GUID " +
                " left join Bills on Bills.EntryGUID = EntryBonds.GUID " +
                " left join BillsPatterns on BillsPatterns.GUID = BillsPatternsGUID " +
                " left join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID " +
                " where EntryBonds.GUID = '" + guid + "' ";

        ArbDbCursor cursor = AppContext.getDb().rawQuery(sql);
        cursor.moveToFirst();
        // When no row matches, nothing is read and no UI task is posted.
        if (!cursor.isAfterLast()) {

            readRecordInfo(cursor);
            String entryGuid = cursor.getGuid("GUID");

            if (!entryGuid.equals("00000000-0000-0000-0000-000000000000")) {
                // Account, currency and cost names come from the column that
                // AppContext.getNameField() picks. Because the account and currency joins are
                // inner joins, a line whose account or currency row is missing is left out. Cost
                // code and name fall back to '' when a line has no cost. Lines are ordered by
                // Number.
                String itemsSql = " select it.Number as Number, it.GUID as GUID, it.AccountGUID as AccountGUID, Accounts.Code as AccountCode, Accounts."
                        + AppContext.getNameField() + " as AccountName, Accounts.Type as AccType, Currency.Code as CurrencyCode, Currency."
                        + AppContext.getNameField() + " as CurrencyName, Coalesce(Cost.Code, '') as CostCode, Coalesce(Cost." + AppContext.getNameField()
                        + ", '') as CostName, it.Debit as Debit, it.Credit as Credit, it.CostGUID, it.CurrencyGUID, it.CurrencyVal, it.Notes as Notes from EntryBondsItems as it "
                        + " inner join Accounts on Accounts.GUID = AccountGUID "
                        + " inner join Currency on Currency.GUID = it.CurrencyGUID "
                        + " left join Cost on Cost.GUID = it.CostGUID "
                        + " where it.ParentGUID = '" + entryGuid + "' order by it.Number ";
                // The adapter's cursor is replaced only for a non-zero entry GUID; otherwise it
                // keeps what it held before.
                this.itemsAdapter.cursor = AppContext.getDb().rawQuery(itemsSql);
            }

            AppContext.getDb().addMesSQL("getRecordEntry:02");

            // The header cursor is left open and handed to CursorUiTask with code 18 on the UI
            // thread.
            runOnUiThread(new CursorUiTask(this, cursor, 18));
        }


    }

    @Override
    public final String buildWhereClause(String filterText) {
        super.buildWhereClause(filterText);
        String filterSql = "";

        String sql = "";

        try {
            String tagFilterSql = this.extraFilter;

            if (filterText.equals("") == false) {
                // quotes doubled so the text stays inside the SQL literals
                String escapedText = filterText.replace("'", "''");
                filterSql = "";

                filterSql = filterSql + " ((Notes LIKE '%" + escapedText + "%') ";
                // On MSSQL, Number is converted to varchar before the comparison; other engines
                // compare it with the quoted text directly.
                if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                    filterSql = filterSql + " or (CONVERT(varchar, Number) = '" + escapedText + "') ";
                } else {
                    filterSql = filterSql + " or (Number = '" + escapedText + "') ";
                }
                filterSql = filterSql + ") ";

            }

            sql = " select ";
            // The page size goes in as TOP right after select on MSSQL, and as LIMIT at the very
            // end on other engines.
            if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                sql = sql + " top " + Integer.toString(SettingsStore.pageLimit);

            // Number is also returned as Name, and Code is an empty string.
            sql = sql + " Number, GUID, '' as Code, Number as Name, Date as Date, Notes as Notes from " + this.tableName;

            // These branches put where before the first condition and and before the second; with
            // no text and an empty extraFilter, no where clause is added.
            if (!filterSql.equals("")) {
                sql = sql + " where " + filterSql;

                if (!tagFilterSql.equals("")) {
                    sql = sql + " and " + tagFilterSql;
                }
            } else {
                if (!tagFilterSql.equals("")) {
                    sql = sql + " where " + tagFilterSql;
                }
            }

            // Example, not MSSQL, filter "12", pageLimit 50: select Number, GUID, '' as Code,
            // Number as Name, Date as Date, Notes as Notes from EntryBonds where ((Notes LIKE
            // '%12%') or (Number = '12')) and (IsRecycleBin = 0) order by Date DESC, Number DESC
            // LIMIT 50.
            sql = sql + " order by Date DESC, Number DESC";

            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
                sql = sql + " LIMIT " + Integer.toString(SettingsStore.pageLimit);

        } catch (Exception ex) {
            // On failure, both the error and the partly built statement are logged, and that
            // partial text is still returned.
            ArbGlobal.addError("Acc259", ex);
            ArbGlobal.addMes(sql);
        }
        return sql;
    }

    public void postBond(View v) {
        try {
            // The message dialog is shown first, then the runner starts with code 8 and the same
            // view.
            showDialogMessage(v, R.string._POST_BOND_MSG, false);
            new BackgroundTaskRunner(this, v, 8).start();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc799", ex);
        }
    }

    @Override
    public final PrintOptions getSummary() {
        PrintOptions rmd = new PrintOptions(0);
        rmd.title = getLang(R.string._ENTRY_BOND_MSG);
        return rmd;
    }

    @Override
    public final String getReportFile(boolean onPrintRemote) {
        // The selected report index depends on whether the print goes to a remote printer.
        // appendReportSuffix combines it with "EntryBonds" and the A4 flag to give the report file
        // name.
        int index = SettingsStore.getSelectedIndex(onPrintRemote);

        return AccountUtils.appendReportSuffix(index, "EntryBonds", AppContext.isA4Print());
    }


    @Override
    public final void onAfterAdd() {
        super.onAfterAdd();
        runOnUiThread(new ActionRunnable(false, 8, this));
    }

    @Override
    public void clickOrigin(View v) {
        // A linked bill takes priority over a linked bond. Both paths need view rights on
        // patternGuid; without them, a not-authorized message is shown and nothing opens.
        if (!this.billGuid.equals("00000000-0000-0000-0000-000000000000")) {

            if (!AccountUtils.hasViewId(this.patternGuid)) {
                AppContext.showMessage(R.string._NOT_AUTHORIZED);
                return;
            }

            Intent intent = new Intent(this, Bills.class);
            intent.putExtra("PatternsGUID", this.patternGuid);
            intent.putExtra("GUID", this.billGuid);
            startActivity(intent);
        } else if (!this.bondGuid.equals("00000000-0000-0000-0000-000000000000")) {

            if (!AccountUtils.hasViewId(this.patternGuid)) {
                AppContext.showMessage(R.string._NOT_AUTHORIZED);
                return;
            }

            // The three checks are separate, but bondType can match at most one of them.
            if (this.bondType == 0) {
                Intent intent = new Intent(this, BondsSmart.class);
                intent.putExtra("PatternsGUID", this.patternGuid);
                intent.putExtra("GUID", this.bondGuid);
                startActivity(intent);
            }

            if (this.bondType == 1) {
                Intent intent = new Intent(this, Bonds.class);
                intent.putExtra("PatternsGUID", this.patternGuid);
                intent.putExtra("GUID", this.bondGuid);
                startActivity(intent);
            }

            if (this.bondType == 3) {
                Intent intent = new Intent(this, BondsSmart.class);
                intent.putExtra("PatternsGUID", this.patternGuid);
                intent.putExtra("GUID", this.bondGuid);
                startActivity(intent);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Extras are instead loaded by the explicit loadExtras call at the end, once settings
            // and views are prepared.
            this.loadExtrasOnStart = false;

            if (isScreenLandscape()) {
                setContentView(R.layout.entry_edit);
            } else {
                setContentView(R.layout.entry_edit_p);
            }

            // When print demo is not allowed, final delete is switched off, and deleteFinal then
            // copies whatever the setting ends up as.
            if (!SettingsStore.isPrintDemoAllowed()) {
                this.settings.isDeleteFinal = false;
            }
            this.deleteFinal = this.settings.isDeleteFinal;

            this.titleText = getLang(R.string._ENTRY_BOND_MSG);
            this.settings.isCostCenter = SettingsStore.isBusinessEnabled();

            // Runs before refreshView and before any view below is looked up.
            startSetting();

            refreshView();
            this.billButton = (Button) findViewById(R.id.entry_edit_bill_button);
            this.gravityLayoutView(R.id.VRow);
            this.gravityLayoutView(R.id.ARow);

            ImageView arrowImage = (ImageView) findViewById(R.id.imageArrow);
            arrowImage.setImageResource(R.drawable.arrow_up_float);
            arrowImage.setOnClickListener(new ViewClickHandler(this, 18));

            // The delete row is hidden while a sync runs, when the user has neither add nor modify
            // rights for entry_bonds, or when billingMode is 10.
            if (SettingsStore.isSyncRunning || !(AccountUtils.hasAddId("entry_bonds") || AccountUtils.hasModifiedId("entry_bonds")) || (AccountUtils.billingMode == 10)) {
                findViewById(R.id.deleteRow).setVisibility(View.GONE);
            }

            loadExtras();
        } catch (Exception ex) {
            // Any setup failure is logged and the screen is closed through errorSettingClose.
            ArbGlobal.addError("Acc224", ex);
            errorSettingClose();
        }
    }

}
