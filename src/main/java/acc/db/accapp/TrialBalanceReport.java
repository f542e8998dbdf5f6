/*
 * Collects trial-balance filters and prepares the queries for TrialBalancePreview. startReport
 * binds and loads the filter controls, loadReportData declares the output columns, and
 * refreshCodes reads the controls. When isSimpleReport is set it builds an EXECUTE of
 * proTrialBalance; otherwise it builds two grouped queries, one summing each account's items
 * inside the date range and one summing everything before it. The SQL text and the filter values
 * go into an Intent that putReportExtras completes, and setEndHistory puts a remembered account
 * back into the account filter.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;

public class TrialBalanceReport extends ReportBaseActivity
{

    /**
     * Bound in startReport; refreshCodes and setEndHistory read them, so they must not run before
     * it.
     */
    public AccountsEdit accountsEdit;
    public CheckBox includeBillsCheck;
    public CheckBox includeBondsCheck;
    public CheckBox childAccountsCheck;
    public CheckBox mainAccountsCheck;
    public CheckBox emptyAccountsCheck;
    public CurrencySpinner currencySpinner;
    public CostEdit costEdit;


    @Override
    public final void refreshCodes(boolean isNoView) {
        // The base refresh runs first, before any of this class's controls are read.
        super.refreshCodes(isNoView);
        try {
            String currencyGUID = currencySpinner.getGUID();
            // A true result from checkSelectionValid ends the refresh without building any query
            // or intent.
            if (checkSelectionValid(currencyGUID)) {
                return;
            }
            // The bonds box is forced on at each refresh, so includeBondsCheck.isChecked() is
            // always true when read below.
            includeBondsCheck.setChecked(true);
            dateFrom = fromDate.getDateBegin();
            dateTo = toDate.getDateEnd();
            String accountGUID = accountsEdit.getReportGUID();
            String costGUID = costEdit.getReportGUID();
            // The filter captions are taken before the SQL is built, so they are set even if
            // building the report fails later.
            applyAccountFilter(null, accountsEdit, currencySpinner, costEdit);
            // patternsWhere is spliced straight into SQL IN (...) lists below, so it must already
            // be a list of quoted values; empty means no pattern filter.
            String patternsWhere = getCheckedNames();
            // an empty GUID in the pattern list stands for entries that have neither a bill nor a bond
            boolean isEntryBond = patternsWhere.contains("00000000-0000-0000-0000-000000000000");
            String sql = "";
            String previousSql = "";
            // server databases run the stored procedure, otherwise both queries are built here
            if (isSimpleReport) {
                String dateTear = fromDate.getStartTear();
                // dayBefore is the day before dateFrom and goes to the procedure as its own argument.
                String dayBefore = ArbDateTime.incDay(dateFrom, -1);
                // Arguments are positional, so their order must match proTrialBalance's
                // parameters; the literal 0, 1 and 0 values and the all-zero GUID fill fixed
                // slots.
                sql = "EXECUTE proTrialBalance '" + dateFrom + "', '" + dateTo + "' ";
                sql += ", " + SqlLiterals.quoteGuid(accountGUID);
                sql += ", " + SqlLiterals.toSqlBit(childAccountsCheck.isChecked());
                sql += ", " + SqlLiterals.toSqlBit(mainAccountsCheck.isChecked());
                sql += ", " + SqlLiterals.toSqlBit(emptyAccountsCheck.isChecked());
                sql += ", " + SqlLiterals.quoteGuid(costGUID);
                sql += ", " + SqlLiterals.quoteGuid(currencyGUID);
                sql += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
                sql += ", " + SqlLiterals.toSqlBit(isNoView);
                sql += ", '" + dateTear + "'";
                sql += ", '" + dayBefore + "'";
                sql += ", 0";
                sql += ", 1";
                sql += ", " + SqlLiterals.toSqlBit(includeBillsCheck.isChecked());
                sql += ", " + SqlLiterals.toSqlBit(includeBondsCheck.isChecked());
                // Unlike patternsWhere, the checked GUID list travels as one quoted string
                // argument.
                sql += ", " + SqlLiterals.quoteString(getCheckedGuids());
                sql += ", 0";
                sql += ", " + Integer.toString(AccountSelection.priceCount);
                // The last argument is the cached supplier GUID only while
                // isOpenEntryPreviousBalance is set.
                sql += ", " + (AccountSelection.isOpenEntryPreviousBalance? SqlLiterals.quoteGuid(SettingsStore.cachedSupplierGUID): SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000"));
            } else {
                // Period query covers dateFrom through dateTo inclusive, counting only posted
                // entries that are not in the recycle bin.
                String where = " where EntryBonds.Date >= '" + dateFrom + "' ";
                where += " and EntryBonds.Date <= '" + dateTo + "' ";
                where += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";
                // The cost condition matches items on the chosen cost or on a cost whose
                // ParentGUID is it, so only one level of children is included.
                if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    where += " and (EntryBondsItems.CostGUID = '" + costGUID + "' ";
                    where += "or EntryBondsItems.CostGUID in ";
                    where += "(select GUID from Cost where ParentGUID = '" + costGUID + "'))";
                }
                String accountWhere = "";
                if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    // The collected list is spliced into IN (...); an empty result leaves the
                    // account condition out.
                    accountWhere = AccountUtils2.collectSubAccountGuids(0, accountGUID, true);
                }

                if (!accountWhere.equals("")) {
                    where += " and Accounts.GUID in (" + accountWhere + ") ";
                }
                // Each period row fills only the PeriodDebit and PeriodCredit columns. Previous
                // and last columns start at zero and are completed from previousSql by the preview.
                sql = " select '' as AccCode, '' as AccName, 0 as PreviousDebit, 0 as PreviousCredit,";
                sql += " sum(EntryBondsItems.Credit) as PeriodCredit,";
                sql += " sum(EntryBondsItems.Debit) as PeriodDebit,";
                sql += " 0 as LastDebit, 0 as LastCredit, Accounts.GUID as AccGUID, 0 as BackColor, 0 as FontColor, 0 as TypeRow from EntryBonds ";
                sql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                sql += " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
                // Left joins keep entries that have no bill or bond; their Bills and Bonds columns
                // come out null, which the Coalesce checks in the pattern filter rely on.
                sql += " left join Bills on EntryBonds.GUID = Bills.EntryGUID ";
                sql += " left join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID ";
                sql += " left join Bonds on EntryBonds.GUID = Bonds.EntryGUID ";
                sql += " left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID ";

                // With patterns chosen, a row passes when isEntryBond holds and the entry has
                // neither bond nor bill, or when its bill or bond pattern is in the list. The
                // whole alternative sits in one pair of parentheses so its ORs cannot loosen the
                // date, posted and cost conditions.
                if (patternsWhere.equals("")) {
                    sql += where;

                } else {
                    where += " and (" + ArbConvert.BoolToSql(isEntryBond) + " = 1 and (Coalesce(Bonds.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000";
                    where += "' and Coalesce(Bills.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') or ";
                    where += "BillsPatternsGUID in (" + patternsWhere + ") ";
                    where += "or BondsPatternsGUID in (" + patternsWhere + ") )";
                    sql += where;

                }

                // Grouping by account gives one row per account holding the sums of its matching
                // items.
                sql += " group by Accounts.GUID ";
                where = " where EntryBonds.Date < '" + dateFrom + "' ";
                where += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";
                // Account and cost conditions repeat the period query's, so both queries cover the
                // same accounts and costs.
                if (!accountWhere.equals("")) {
                    where += " and Accounts.GUID in (" + accountWhere + ") ";

                }

                if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    where += " and (EntryBondsItems.CostGUID = '" + costGUID + "' ";
                    where += "or EntryBondsItems.CostGUID in ";
                    where += "(select GUID from Cost where ParentGUID = '" + costGUID + "'))";
                }

                // The previous query has no lower date bound: an item dated the day before
                // dateFrom counts here, while one dated on dateFrom counts in the period query. An
                // account with entries only before dateFrom appears here but not in the period
                // result.
                previousSql = " select Accounts.GUID, sum(EntryBondsItems.Credit) as PreviousCredit, ";
                previousSql += "sum(EntryBondsItems.Debit) as PreviousDebit from EntryBonds ";
                previousSql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                previousSql += " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
                previousSql += " left join Bills on EntryBonds.GUID = Bills.EntryGUID ";
                previousSql += " left join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID ";
                previousSql += " left join Bonds on EntryBonds.GUID = Bonds.EntryGUID ";
                previousSql += " left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID ";

                // The pattern filter is appended to the previous-balance where, so it applies the
                // same pattern rules as the period query.
                if (patternsWhere.equals("")) {
                    previousSql += where;

                } else {
                    where += " and (" + ArbConvert.BoolToSql(isEntryBond) + " = 1 and (Coalesce(Bonds.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000";
                    where += "' and Coalesce(Bills.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') or ";
                    where += "BillsPatternsGUID in (" + patternsWhere + ") ";
                    where += "or BondsPatternsGUID in (" + patternsWhere + ") )";
                    previousSql += where;

                }

                previousSql += " group by Accounts.GUID ";
            }
            reportType = getLang(R.string.trial_balance_preview);
            Intent intent = new Intent(this, TrialBalancePreview.class);
            // On the server path previousSql stays empty, because the procedure returns the whole result.
            intent.putExtra("sql", sql);
            intent.putExtra("sql2", previousSql);
            // The checkbox states and filter values travel with the SQL, so the preview receives
            // the filters as well as the queries.
            intent.putExtra("isChildAccounts", childAccountsCheck.isChecked());
            intent.putExtra("isMainAccounts", mainAccountsCheck.isChecked());
            intent.putExtra("isEmptyAccounts", emptyAccountsCheck.isChecked());
            intent.putExtra("AccountGUID", accountGUID);
            intent.putExtra("CurrencyGUID", currencyGUID);
            intent.putExtra("CostGUID", costGUID);
            intent.putExtra("patternsWhere", patternsWhere);
            intent.putExtra("isEntryBond", isEntryBond);
            // The intent is not started here; putReportExtras receives it together with isNoView.
            putReportExtras(intent, isNoView);
        } catch (Exception e) {
            // Any exception, such as a control still null because startReport has not run, is
            // logged and ends the refresh.
            ArbGlobal.addError("Acc239", e);
        }
    }


    // #region override ReportBaseActivity
    @Override
    public final int getLayoutId() {
        // prefix is set as a side effect each time the layout id is asked for.
        prefix = "trial_balance";
        return R.layout.trial_balance;
    }

    @Override
    public final int getTitleResId() {
        return R.string.trial_balance_title;
    }

    @Override
    public final void loadReportData() {
        // Each field name must match a column alias selected in refreshCodes; AccCode is added but
        // hidden, and the four note items carry the GUID, color and row-type columns.
        addItem(1.0, 2, R.string.acc_code, "AccCode").visible = false;
        addItem(1.5, 2, R.string.acc_name, "AccName");
        addSwitchItem(R.string.previous_debit, "PreviousDebit");
        addSwitchItem(R.string.previous_credit, "PreviousCredit");
        addSwitchItem(R.string.period_credit, "PeriodCredit");
        addSwitchItem(R.string.period_debit, "PeriodDebit");
        addSwitchItem(R.string.last_debit, "LastDebit");
        addSwitchItem(R.string.last_credit, "LastCredit");
        addNoteItem("AccGUID");
        addNoteItem("BackColor");
        addNoteItem("FontColor");
        addNoteItem("TypeRow");
    }


    @Override
    public void startReport(View view) {
        // The base setup runs before any control here is looked up.
        super.startReport(view);

        accountsEdit = view.findViewById(R.id.accountsEdit);
        accountsEdit.loadTypeOneAccounts(this);
        includeBillsCheck = view.findViewById(R.id.includeBillsCheck);
        includeBondsCheck = view.findViewById(R.id.includeBondsCheck);
        childAccountsCheck = view.findViewById(R.id.childAccountsCheck);
        mainAccountsCheck = view.findViewById(R.id.mainAccountsCheck);
        emptyAccountsCheck = view.findViewById(R.id.emptyAccountsCheck);

        currencySpinner = view.findViewById(R.id.currencySpinner);
        currencySpinner.loadCurrencies(this, false, false);
        // The demo row is shown only in demo mode; otherwise its layout visibility stays as it is.
        if (SettingsStore.isDemoMode) {
            View demoView = view.findViewById(R.id.demoRow_);
            demoView.setVisibility(View.VISIBLE);
        }
        // Off the procedure path, both end separators are hidden.
        if (!isSimpleReport) {
            ReportHelper.setViewsVisibility(view, R.id.viewSeparatorEnd1, View.GONE, R.id.viewSeparatorEnd2, View.GONE);
        }
        costEdit = view.findViewById(R.id.costEdit);
        costEdit.loadCosts(this);
        // Without the business setting, costEdit's tag is cleared and its row keeps its layout
        // visibility; with it, the cost row is shown.
        if (!SettingsStore.isBusinessEnabled()) {
            costEdit.setTag(null);
        } else {
            view.findViewById(R.id.costRow).setVisibility(View.VISIBLE);
        }

        // The pattern picker is opened last, after every control is bound.
        openPatternPicker("", true, true, false, false, true);
    }

    @Override
    public final void setEndHistory() {
        super.setEndHistory();
        // After the base restore, a remembered account other than the all-zero GUID is put back
        // into the account filter.
        if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
            accountsEdit.setGUID(accountGuid);
        }
    }
    // #endregion
}
