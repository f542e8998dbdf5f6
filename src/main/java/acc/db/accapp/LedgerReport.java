/*
 * Screen where the user picks an account, currency, cost, patterns and dates for a ledger; it
 * builds the SQL and passes it with the filter values to LedgerPreview through an Intent.
 * getTitleResId reads the type extra into reportType, startReport binds the filter views, and
 * refreshCodes reads those views, so refreshCodes depends on startReport having run. There are two
 * query paths: a call to the proLedgerReport procedure, or an inline select plus a separate
 * opening-balance query. The column order set up in loadReportData matches the select's column
 * order, which LedgerPreview relies on when it addresses columns by index.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class LedgerReport extends ReportBaseActivity {
    public AccountsEdit accountsEdit;
    public CurrencySpinner currencySpinner;
    public CostEdit costEdit;
    public CheckBox chkPreviousBalance;
    public CheckBox useDate;
    /**
     * Set from the type extra in getTitleResId. A value of 1 picks the balance title and caption;
     * any other value picks the ledger title and entries caption.
     */
    public int reportType = 0;

    @Override
    public final int getTitleResId() {
        // The title is taken from the "type" extra, and this call also sets reportType, which
        // later picks the caption put in super.reportType.
        reportType = getExtrasInt("type");
        if (reportType == 1) {
            return R.string.balance;
        }
        return R.string.ledgerReport;
    }

    @Override
    public final int getLayoutId() {
        prefix = "report_ledger";
        return R.layout.report_ledger;
    }

    /**
     * Registers the columns in the order the inline select returns them, from Date through
     * CurrencyVal. This lets the preview address Debit as 3, Credit as 4, Balance as 5 and the
     * currency pair as 19 and 20. Adding or moving an item here needs the same change in the
     * select and in the preview's indexes.
     */
    @Override
    public final void loadReportData() {
        addDateItem(1);
        addItem(1, 8, R.string.dateTime, "DateTime").visible = false;
        addItem(2, 2, R.string.msgNote, "Notes");
        addSwitchItem(R.string.debit_b, "Debit");
        addSwitchItem(R.string.credt_b, "Credit");
        addSwitchItem(R.string.balance, "Balance");
        addItem(1, 2, R.string.entryCode, "NumBonds");
        addItem(1, 2, R.string.numRegester, "NumRegester").visible = false;
        addItem(1, 2, R.string.columnType, "TypeName");
        addItem(1, 2, R.string.accountCode, "AccCode");
        addItem(1.5, 2, R.string.accountName, "AccName");
        // CostName becomes a hidden column when business features are on and a note item
        // otherwise. On the procedure path its visible flag is passed as a bit parameter.
        if (SettingsStore.isBusinessEnabled()) {
            addItem(1, 2, R.string.cost, "CostName").visible = false;
        } else {
            addNoteItem("CostName");
        }
        addNoteItem("BillNumber");
        addNoteItem("BillName");
        addNoteItem("BondNumber");
        addNoteItem("BondName");
        addNoteItem("EntryBondsGUID");
        addNoteItem("ContraAccGUID");
        // Starts out hidden. On the non-simple path its visible state decides whether the
        // preview looks up tax numbers, one query per record.
        DisplayOptions item = addItem(1, 2, R.string.taxNumberCust, "TaxNumberCust");
        item.visible = false;
        addNoteItem("CurrencyGUID");
        addNoteItem("CurrencyVal");
    }

    @Override
    public void startReport(View v) {
        // The base setup runs first, then the filter views are looked up from v. refreshCodes and
        // setEndHistory use these fields, so they must be bound here.
        super.startReport(v);
        accountsEdit = v.findViewById(R.id.editAccountCode);
        accountsEdit.loadLeafAccounts(this);
        // The account box starts on AccountSelection.clinicAccountBox.
        accountsEdit.setGUID(AccountSelection.clinicAccountBox);
        costEdit = v.findViewById(R.id.costEdit);
        costEdit.loadCosts(this);
        chkPreviousBalance = v.findViewById(R.id.chkPreviousBalance);
        useDate = v.findViewById(R.id.useDate);
        currencySpinner = v.findViewById(R.id.currencySpinner);
        currencySpinner.loadCurrencies(this, false, false);
        // The warning layout is shown only in demo mode, and the cost layout only when business
        // features are on.
        if (SettingsStore.isDemoMode) {
            View layout = v.findViewById(R.id.layoutWarining);
            layout.setVisibility(View.VISIBLE);
        }
        if (SettingsStore.isBusinessEnabled()) {
            View layoutCost = v.findViewById(R.id.layoutCost);
            layoutCost.setVisibility(View.VISIBLE);
        }
        openPatternPicker("", true, true, false, false, true);
    }

    public void clickCancel(View v) {
        finish();
    }

    @Override
    public final void refreshCodes(boolean isEnglish) {
        String accountGUID = accountsEdit.getGUID();
        // When the account box returns the all-zero GUID, a message is shown and nothing else
        // runs, not even super.refreshCodes.
        if (accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
            showMes(R.string.must_chose_account_box);
            return;
        }
        super.refreshCodes(isEnglish);
        try {
            String currencyGUID = currencySpinner.getGUID();
            // A true result from checkSelectionValid stops the method before any query is built.
            if (checkSelectionValid(currencyGUID)) {
                return;
            }
            // The range runs from the start of the from-day to the end of the to-day.
            dateFrom = fromDate.getDateBegin();
            dateTo = toDate.getDateEnd();
            boolean showTaxNumber = false;
            String userGUID = usersEdit.getGUID();
            final String costGUID = costEdit.getReportGUID();
            applyAccountFilter(null, accountsEdit, currencySpinner, costEdit);
            final String sqlQuery;
            // Starts empty and is filled only on the inline path when an account is chosen. It is
            // sent as the sql2 extra in every case.
            String openingBalanceQuery = "";
            // Here the arguments are positional parameters of proLedgerReport, so their count and
            // order must match the procedure exactly. openingBalanceQuery stays empty on this path, so the
            // preview does no separate previous-balance lookup.
            if (isSimpleReport) {
                String sql = "EXECUTE proLedgerReport '" + dateFrom + "', '" + dateTo + "' ";
                sql += ", " + SqlLiterals.quoteGuid(accountGUID);
                sql += ", " + SqlLiterals.quoteGuid(userGUID);
                sql += ", 0";
                sql += ", " + SqlLiterals.toSqlBit(chkPreviousBalance.isChecked());
                sql += ", " + SqlLiterals.quoteUnicode(getLang(R.string.previous_balance));
                sql += ", " + SqlLiterals.quoteGuid(costGUID);
                sql += ", " + SqlLiterals.quoteGuid(currencyGUID);
                sql += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
                sql += ", 1";
                sql += ", 1";
                sql += ", 1";
                sql += ", " + SqlLiterals.toSqlBit(isEnglish);
                sql += ", 1";
                sql += ", " + SqlLiterals.toSqlBit(useDate.isChecked());
                sql += " ," + SqlLiterals.toSqlBit(findItemByKey("CostName").visible);
                // The checked GUIDs go to the procedure as one quoted Unicode string, not spliced
                // in as a list the way the inline path does it.
                sql += ", " + SqlLiterals.quoteUnicode(getCheckedGuids());
                sql += ", 0";
                sql += " ,0";
                sql += ", " + Integer.toString(-1);
                sql += ", " + Integer.toString(-1);
                // type names
                sql += ", " + SqlLiterals.quoteUnicode(getLang(R.string.materials));
                sql += ", " + SqlLiterals.quoteUnicode(getLang(R.string.expences));
                sql += ", " + SqlLiterals.quoteUnicode(getLang(R.string.income));
                sql += ", " + SqlLiterals.quoteUnicode(getLang(R.string.bonds));
                sql += ", " + SqlLiterals.quoteUnicode(getLang(R.string.bills));
                sql += ", 0";
                sql += ", " + SqlLiterals.quoteUnicode(getLang(R.string.notes));
                sqlQuery = sql;
            } else {
                // This text is spliced directly into the IN (...) lists below, so it has to
                // already be a comma-separated list of values valid there.
                final String patternGUIDs = getCheckedNames();
                final String fieldName;
                // Build SQL query
                showTaxNumber = findItemByKey("TaxNumberCust").visible;
                fieldName = AppContext.getNameField();
                // English mode picks the alternate name column, which is then used for the contra
                // account, cost and pattern names.
                final String nameColumn = isEnglish ? AppContext.getAltNameField()
                        : fieldName;
                // With useDate ticked, the start becomes the reconciliation date that AppContext
                // returns for the chosen day and account, replacing the getDateBegin value. The
                // opening-balance query then sums entries before that date.
                if (useDate.isChecked()) {
                    dateFrom = fromDate.getDate();
                    dateFrom = AppContext.getReconciliationDate(dateFrom,
                            accountGUID);
                }
                // Returns one row per entry item with 21 columns, in the order registered by
                // loadReportData. Balance, TypeName and TaxNumberCust are placeholders that the
                // preview fills.
                String sql = " select EntryBonds.Date as Date, EntryBonds.DateTime as DateTime, EntryBondsItems.Notes as Notes, EntryBondsItems.Debit as Debit, EntryBondsItems.Credit as Credit, 0 as Balance, EntryBonds.Number as NumBonds, Coalesce(Bills.NumberRegester, Coalesce(Bonds.NumberRegester, '')) as NumRegester, '' as TypeName, ";
                sql += " Coalesce(ContraAcc.Code, '') as AccCode, Coalesce(ContraAcc."
                        + nameColumn
                        + ", '') as AccName, ";
                sql += " Coalesce(Cost." + nameColumn + ", '') as CostName, ";
                sql += " Coalesce(Bills.Number, 0) as BillNumber, ";
                sql += " Coalesce(BillsPatterns." + nameColumn
                        + ", '') as BillName, ";
                sql += " Coalesce(Bonds.Number, 0) as BondNumber, ";
                sql += " Coalesce(BondsPatterns." + nameColumn
                        + ", '') as BondName, ";
                sql += " EntryBonds.GUID as EntryBondsGUID, Coalesce(ContraAcc.GUID, '"
                        + "00000000-0000-0000-0000-000000000000" + "') as ContraAccGUID, '' as TaxNumberCust, ";
                sql += " EntryBondsItems.CurrencyGUID, EntryBondsItems.CurrencyVal ";
                sql += " from EntryBonds ";
                // The inner joins keep only items with an existing parent entry and account. The
                // left joins keep items that have no contra account, cost, bill or bond, and
                // Coalesce turns those gaps into empty or zero values.
                sql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                sql += " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
                sql += " left join Accounts as ContraAcc on ContraAcc.GUID = EntryBondsItems.ContraAccGUID ";
                sql += " left join Cost on Cost.GUID = EntryBondsItems.CostGUID ";
                sql += " left join Bills on EntryBonds.GUID = Bills.EntryGUID ";
                sql += " left join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID ";
                sql += " left join Bonds on EntryBonds.GUID = Bonds.EntryGUID ";
                sql += " left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID ";
                // filter from date
                sql += " where EntryBonds.Date >= '" + dateFrom + "' ";
                // filter To date
                sql += " and EntryBonds.Date <= '" + dateTo + "' ";
                // Only posted entries outside the recycle bin are listed, and only items with a
                // nonzero debit or credit.
                sql += " and (EntryBonds.IsRecycleBin = 0) ";
                sql += " and (EntryBonds.IsPosted = 1) ";
                sql += " and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0)) ";
                if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and EntryBondsItems.AccountGUID = '" + accountGUID
                            + "' ";
                }
                if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and EntryBonds.UserGUID = '" + userGUID + "' ";
                }
                if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and (EntryBondsItems.CostGUID in ("
                            + AppContext.guidTree("Cost", costGUID, true) + "))";
                }
                // The first branch compares BoolToSql(isEmptyCode) with 1 and then admits entries
                // with no matching bond and no matching bill. The other two branches keep entries
                // whose bill or bond pattern is in the list.
                if (!patternGUIDs.equals("")) {
                    boolean isEmptyCode = patternGUIDs
                            .contains("00000000-0000-0000-0000-000000000000");
                    sql += " and ("
                            + ArbConvert.BoolToSql(isEmptyCode)
                            + " = 1 and (Coalesce(Bonds.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' and Coalesce(Bills.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') ";
                    sql += " or BillsPatternsGUID in (" + patternGUIDs + ") ";
                    sql += " or BondsPatternsGUID in (" + patternGUIDs + ") ";
                    sql += " )";
                }
                // This order fixes the running balance the preview builds record by record.
                // Entries on one date are ordered by time, then entry number, then item number.
                sql += " order by EntryBondsItems.Date, EntryBondsItems.DateTime, EntryBonds.Number, EntryBondsItems.Number  ";
                sqlQuery = sql;
                // Built only when an account is chosen. It sums debit minus credit for entries
                // dated strictly before dateFrom, so debits of 100 and credits of 30 before that
                // date give 70, and no matching items give 0.
                if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    // Balance before the start date
                    sql = "select Coalesce(sum(EntryBondsItems.Debit - EntryBondsItems.Credit), 0) as Balance from EntryBonds ";
                    sql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                    sql += " where EntryBonds.Date < '" + dateFrom + "' ";
                    sql += " and (EntryBonds.IsRecycleBin = 0) ";
                    sql += " and (EntryBonds.IsPosted = 1) ";
                    sql += " and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0))  ";
                    sql += " and EntryBondsItems.AccountGUID = '"
                            + accountGUID + "' ";
                    if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        sql += " and EntryBonds.UserGUID = '" + userGUID + "' ";
                    }
                    // Matches the cost and its whole subtree, the same as the main query.
                    if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        sql += " and (EntryBondsItems.CostGUID in ("
                                + AppContext.guidTree("Cost", costGUID, true) + "))";
                    }
                    openingBalanceQuery = sql;
                }
            }
            // The caption follows the reportType read in getTitleResId.
            super.reportType = reportType == 1 ? getLang(R.string.balance) : getLang(R.string.entries);
            final Intent launch = new Intent(this,
                    LedgerPreview.class);
            launch.putExtra("sql", sqlQuery);
            launch.putExtra("sql2", openingBalanceQuery);
            // These extra keys match the ones LedgerPreview reads; the account GUID travels as
            // ReconciliationGUID.
            launch.putExtra("ReconciliationGUID", accountGUID);
            launch.putExtra("CurrencyGUID", currencyGUID);
            launch.putExtra("isPreviousBalance",
                    chkPreviousBalance.isChecked());
            // showTaxNumber stays false on the procedure path, so the preview does no tax lookups
            // there.
            launch.putExtra("isShowTaxNumber", showTaxNumber);
            putReportExtras(launch, isEnglish);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc239", ex);
        }
    }

    @Override
    public final void setEndHistory() {
        super.setEndHistory();
        if (!this.guid.equals("00000000-0000-0000-0000-000000000000")) {
            accountsEdit.setGUID(guid);
        } else if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
            accountsEdit.setGUID(accountGuid);
        }
    }
}
