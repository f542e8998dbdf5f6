/*
 * Base class for document editing screens. The constructor fills a PatternSettings object with
 * defaults, which subclasses and the methods here read. Subclasses supply reloadData and
 * getReportFile. buildWhereClause writes the list query over Bonds left-joined to Accounts,
 * combining the typed search with the inherited extraFilter and capping rows at
 * SettingsStore.pageLimit. Printing goes either to the StylePrint screen or through
 * PrinterManager, and a report chosen in another activity comes back through onActivityResult.
 * deleteRecordRow removes or recycles the current record, depending on settings.isDeleteFinal,
 * isSimpleMode and whether stored procedures are used, and then calls executeSql.
 */
package acc.db.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public abstract class BillEditActivity extends BaseDocumentActivity {

    /**
     * The reference is fixed, but its public members are set in the constructor and can still be
     * changed afterwards. isShowAccInfo and isDeleteFinal steer the methods below.
     */
    public final PatternSettings settings;
    public String defaultAccountGuid;
    public String defaultCustomerGuid;
    /**
     * Switches the bond code paths: simple mode leaves NumberRegester out of the search, passes 4
     * instead of 3 to PrinterManager, and hands currentGuid straight to AccountUtils when
     * deleting.
     */
    public boolean isSimpleMode;
    public boolean isLatin;

    public BillEditActivity()
    {
        defaultAccountGuid = "00000000-0000-0000-0000-000000000000";
        defaultCustomerGuid = "00000000-0000-0000-0000-000000000000";
        isSimpleMode = false;
        isLatin = false;

        this.settings = new PatternSettings();
        settings.tableName = "";
        settings.exchangeMaterialGuid = "00000000-0000-0000-0000-000000000000";
        settings.account1Guid = "00000000-0000-0000-0000-000000000000";
        settings.serialNumberGuid = "00000000-0000-0000-0000-000000000000";
        settings.isMaterialsMultiText = true;
        settings.isPriceView2 = true;
        settings.enabledDiscount = true;
        settings.isVatChangeMode = false;
        settings.isAppearPrintLatin = false;
        // On by default, so deleteRecordRow deletes rows outright rather than moving them to the
        // recycle bin.
        settings.isDeleteFinal = true;
        settings.enabledExtra = true;
        settings.onlyBills = false;
        settings.onlyReturns = false;
        settings.enabledNoItems = false;
        settings.enabledNoPrice = false;
        settings.enabledPaidAccount = true;
        settings.enabledNettoValue = false;
        settings.enabledReceivedValue = false;

        settings.typePayLines = false;

        settings.enabledVat = false;
        settings.vatInclusive = false;
        settings.vatIsDiscount = false;
        settings.vatIsExtra = false;
        // Off by default, so changeBalanceWithLabel returns at once until this is set true.
        settings.isShowAccInfo = false;
        settings.vatIsTotal = false;
        settings.vatIsNettoInclusive = false;

        settings.job1BillGuid = "00000000-0000-0000-0000-000000000000";
        settings.job1LineGuid = "00000000-0000-0000-0000-000000000000";
        settings.exchangeUnitID = 0;
        settings.expandData = false;
        settings.exchangePrice = 1.0;
        settings.transType = -1;
        settings.exchangeQuantity2 = -1;
    }

    /**
     * These preview and print handlers do nothing here; being non-final, subclasses can override
     * the ones they support.
     */
    public void previewBill(View v) {}
    public void previewA4Latin(View v) {}
    public void previewA4(View v) {}
    public void previewLatin(View v) {}
    public void previewWithout(View v) {}

    public void printingLatin(View v) {}
    public void printingWithout(View v) {}

    /**
     * Each concrete subclass must supply these. getReportFile's result is sent as the report file
     * both to StylePrint and to AccountUtils.importReport.
     */
    public abstract void reloadData();
    public abstract String getReportFile(boolean forPreview);

    @Override
    public void startSetting()
    {
        // The inherited setup runs before settingStarted is raised.
        super.startSetting();
        settingStarted = true;
    }

    public final void changeBalance(final String AccountGUID)
    {
        // Passing an empty label makes changeBalanceWithLabel fall back to the AccountBalance
        // string.
        changeBalanceWithLabel(AccountGUID, "");
    }

    public final void changeBalanceWithLabel(final String AccountGUID, String exLabel)
    {
        // The early exit keeps both the customer lookup and the balance task from running when
        // account info is hidden.
        if (!settings.isShowAccInfo) {return;}

        ArbGlobal.addMes("changeBalance");

        try
        {
            // The customer linked to the account is looked up before the all-zero check, so this
            // query runs for that value too. Its result is only used by the task below.
            final String PartnerGUID = AppContext.getDb().getValueGuid("Customers", "GUID", "AccountGUID = '" + AccountGUID + "'");
            final TextView exLabelAccount = (TextView) findViewById(R.id.exLabelAccount);
            if (AccountGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                exLabelAccount.setVisibility(View.INVISIBLE);
            }
            else
            {
                if (exLabel.equals("")) {exLabel = getLang(R.string.AccountBalance);}
                // The task is given both GUIDs, the label view, its caption and mode 2, and is
                // started with start(). This method does not touch the label again on this path.
                PosGuidCheckThread LoadBalanceTask = new PosGuidCheckThread(BillEditActivity.this, AccountGUID, PartnerGUID, exLabelAccount, exLabel, 2);
                LoadBalanceTask.start();
            }
        }
        catch (Exception ex1129)
        {
            // Any failure, including a missing label view, is only logged and leaves the label as
            // it was.
            ArbGlobal.addError("Acc1121", ex1129);
        }
    }

    public final void printBill(boolean isLatin)
    {
        // In offline mode the requested layout is inverted, and the flipped value is what goes to
        // getReportFile and to the isLatin extra.
        if (SettingsStore.isOfflineMode) {isLatin = !isLatin;}

        try
        {
            final Intent intent = new Intent(this, StylePrint.class);
            intent.putExtra("typeReport", "Bill");
            intent.putExtra("fileReport", getReportFile(isLatin));
            intent.putExtra("isLatin", isLatin);
            startActivity(intent);
        }
        catch (Exception ex259)
        {
            ArbGlobal.addError("Acc259", ex259);
        }
    }

    /**
     * Prints the current record on the printer chosen for printerGuid (the all-zero GUID picks the
     * user's printer): a journal entry in simple mode, a bond otherwise. preview shows the report
     * on this device first.
     */
    public final void printBond(boolean isLatin, String printerGuid, boolean preview, boolean isA4, PrintOptions options)
    {
        PrinterManager.printDocument(AppContext.printerManager, this, currentGuid, printerGuid, isSimpleMode ? 4 : 3,
                isLatin, AppContext.userGuid, false, preview, isA4, options, AccountSelection.countPrint);
    }

    @Override
    public String buildWhereClause(String search)
    {
        super.buildWhereClause(search);

        String sqlWhere2 = "";
        String sqlRun = "";
        try
        {
            sqlWhere2 = extraFilter;
            // Qualifies the column with the Bonds table so the filter names that table explicitly
            // once Accounts is joined.
            sqlWhere2 = sqlWhere2.replace("IsRecycleBin", "Bonds.IsRecycleBin");

            String sqlSearch = "";
            // An empty search adds no search clause. For example, the search a'b in non-simple
            // mode on MSSQL gives ((Bonds.Notes LIKE '%a''b%') or (Bonds.NumberRegester = 'a''b')
            // or (CONVERT(varchar, Bonds.Number) = 'a''b') ).
            if (!search.equals(""))
            {
                // quotes are doubled so the typed text stays inside the SQL literals
                String safeSearch = search.replace("'", "''");
                sqlSearch = " ((Bonds.Notes LIKE '%" + safeSearch + "%') ";
                if (!isSimpleMode) {sqlSearch += " or (Bonds.NumberRegester = '" + safeSearch + "') ";}
                if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                {
                    // On MSSQL, Number is converted to varchar before comparing with the text.
                    // Other engines compare the column with the literal directly.
                    sqlSearch += " or (CONVERT(varchar, Bonds.Number) = '" + safeSearch + "') ";
                }
                else
                {
                    sqlSearch += " or (Bonds.Number = '" + safeSearch + "') ";
                }
                sqlSearch += ") ";
            }

            // The row cap differs by engine: MSSQL takes TOP n right after select, while other
            // engines get LIMIT n appended at the end, both from SettingsStore.pageLimit. For
            // example, pageLimit 50 gives "select top 50 ..." or "... LIMIT 50".
            sqlRun = " select ";
            if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            {
                sqlRun = " select " + " top " + Integer.toString(SettingsStore.pageLimit);
            }
            // Columns are aliased to a fixed set of names: Code is blank, Name holds the bond
            // number, Notes holds the account name and Notes2 holds the bond notes. The left join
            // plus coalesce gives '' when no account matches.
            sqlRun += " Bonds.Number, Bonds.GUID, '' as Code, Bonds.Number as Name, Bonds.Date as Date, " +
                    " coalesce(Accounts." + AppContext.getNameField() + ", '') as Notes, " +
                    " Bonds.Notes as Notes2 from Bonds as Bonds ";
            sqlRun += " left join Accounts on Accounts.GUID = Bonds.AccountGUID ";
            // Search and extraFilter are joined with "and". Whichever exists alone becomes the
            // where clause, and with neither there is no where.
            if (!sqlSearch.equals(""))
            {
                sqlRun += " where " + sqlSearch;
                if (!sqlWhere2.equals(""))
                {
                    sqlRun += " and " + sqlWhere2;
                }
            }
            else
            {
                if (!sqlWhere2.equals(""))
                {
                    sqlRun += " where " + sqlWhere2;
                }
            }
            // Newest date first, with the higher number first on the same date.
            sqlRun += " order by Bonds.Date DESC, Bonds.Number DESC";

            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
            {
                sqlRun += " LIMIT " + Integer.toString(SettingsStore.pageLimit);
            }
        }
        catch (Exception ex259)
        {
            // On failure, the text built so far is logged and still returned.
            ArbGlobal.addError("Acc259", ex259);
            ArbGlobal.addMes(sqlRun);
        }

        return sqlRun;
    }

    @Override
    public final String extraWhere()
    {
        // Returns extraFilter unchanged, without the Bonds. qualification that buildWhereClause
        // applies.
        return extraFilter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 15 with RESULT_OK imports the returned report into the file named by
            // getReportFile for the current isLatin field. Other codes and cancelled results only
            // reach super.
            case 15:
                if (resultCode == RESULT_OK) {
                    try {
                        AccountUtils.importReport(this, data, getReportFile(isLatin), AppContext.isA4Print());
                    } catch (Exception ex527) {
                        ArbGlobal.addError("Acc527", ex527);
                    }
                }
                break;
        }
    }

    @Override
    public void deleteRecordRow() throws Exception
    {
        // When true, rows are removed for good. When false, the bond is kept in the recycle bin
        // and deleteEntryBonds is called instead of deleteEntryBond.
        if (settings.isDeleteFinal)
        {
            // In simple mode, currentGuid goes straight to AccountUtils with no Bonds lookup.
            if (isSimpleMode) {AccountUtils.deleteEntryBond(currentGuid);}
            else
            {
                String GUID = currentGuid;
                // With stored procedures, proDeleteBond gets the GUID and nothing else is deleted
                // here.
                if (SettingsStore.usesProcedures()) {AppContext.getDb().execSQL("exec proDeleteBond '" + GUID + "'");}
                else
                {
                    // EntryGUID must be read before the Bonds row is deleted, because the lookup
                    // reads that row.
                    String EntryGUID = AppContext.getDb().getValueGuid("Bonds", "EntryGUID", "GUID = '" + GUID + "'");
                    String SQLExec = "delete from Bonds where GUID = '" + GUID + "'";
                    AppContext.getDb().execSQL(SQLExec);
                    AccountUtils.deleteEntryBond(EntryGUID);
                }
            }
        }
        else
        {
            if (isSimpleMode) {AccountUtils.deleteEntryBonds(currentGuid);}
            else
            {
                String GUID = currentGuid;
                // The linked entry is handled here only without stored procedures. With them, only
                // the recycle-bin move below runs.
                if (!SettingsStore.usesProcedures())
                {
                    String EntryGUID = AppContext.getDb().getValueGuid("Bonds", "EntryGUID", "GUID = '" + GUID + "'");
                    AccountUtils.deleteEntryBonds(EntryGUID);
                }
                CodeGenerator.moveToRecycleBin("Bonds", GUID);
            }
        }
        // This runs after every branch. An exception from any delete step propagates to the caller
        // and skips it.
        executeSql("");
    }

    public final void incrementPrintCount(String GUID) throws Exception
    {
        // Uses the inherited tableName, not settings.tableName. Printer is raised by one inside
        // SQL, so no prior read is needed; failures are thrown to the caller.
        String SQLExec = " update " + tableName + " set " +
                " Printer = Printer + 1 " +
                " where GUID = '" + GUID + "'";
        AppContext.getDb().execSQL(SQLExec);
    }
}
