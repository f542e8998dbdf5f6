/*
 * Builds the customer balances report and sends its SQL to BalancesCustomersPreview. startReport
 * binds the filter widgets, loadReportData declares the result columns, and refreshCodes reads the
 * widgets and puts up to three SQL strings into an Intent. refreshCodes builds one of three query
 * sets. With AppContext.useAccountTotals it builds a customer list plus per-account sums of the
 * Accounts table's Credit and Debit. Otherwise, with isSimpleReport, it builds one EXECUTE of
 * proBalancesCustomersReport carrying every filter. Otherwise it builds a customer list plus
 * period and previous-period sums over posted EntryBonds items. startReport must run before
 * refreshCodes, because refreshCodes reads the widget fields that startReport assigns.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.CustomersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

public class BalancesCustomersReport extends ReportBaseActivity
{
    /**
     * Bound in startReport to R.id.searchTableEdit; its only use here is the text-change listener
     * added at the end of startReport.
     */
    public ArbDBEditText searchEdit;
    public AccountsEdit accountsEdit;
    /**
     * Its checked state goes to the stored procedure's empty-accounts parameter and is also sent
     * as the isEmptyAccounts extra.
     */
    public CheckBox emptyAccountsCheck;
    public CostEdit costEdit;
    public CurrencySpinner currencySpinner;
    public CustomersEdit customersEdit;
    /**
     * When unchecked, every query keeps only customers whose account has TypeBalance 0 or 1; when
     * checked, that condition is left out.
     */
    public CheckBox filterCheck;
    /**
     * Bound to R.id.resetBalanceCheck. When checked and an account GUID is known, the report's
     * start date is replaced by that account's reconciliation date; in the procedure branch its
     * state is passed as a bit instead.
     */
    public CheckBox dateCheck;

    @Override
    public final void loadReportData()
    {
        // Each item's string key matches a column alias selected in refreshCodes, so renaming an
        // alias there requires renaming the key here.
        addItem(1.5, 2, R.string.name, "AccName");
        addSwitchItem(R.string.financial_arrears, "FinancialArrears");
        addSwitchItem(R.string.financial_with_arrears, "FinancialDebit");
        addSwitchItem(R.string.current_balance, "CurrentBalance");

        // The six amount and date columns start hidden. Their keys match the aliases in the
        // customer query, and the sum queries in sql2 and sql3 use the same names.
        addItem(1,5, R.string.previous_debit,"PreviousDebit").visible = false;
        addItem(1,5, R.string.previous_credit,"PreviousCredit").visible = false;
        addItem(1,5, R.string.debit_turnover,"PeriodCredit").visible = false;
        addItem(1,5, R.string.credit_turnover,"PeriodDebit").visible = false;
        addItem(1,5, R.string.last_debit_date,"LastDebit").visible = false;
        addItem(1,5, R.string.last_credit_date,"LastCredit").visible = false;

        // The contact columns also start hidden; they are filled from Customers.Phone, Mobile and
        // Address in the customer query.
        addItem(1, 2, R.string.phone, "PhoneCust").visible = false;
        addItem(1, 2, R.string.mobile, "MobileCust").visible = false;
        addItem(1, 2, R.string.address, "AddressCust").visible = false;

        // The two GUID aliases selected by the customer query are added as note items rather than
        // as display columns.
        addNoteItem("AccGUID");
        addNoteItem("CustGUID");
    }

    @Override
    public final void refreshCodes(boolean showPreview)
    {
        super.refreshCodes(showPreview);
        // Cleared only by the currency check below. A currency GUID other than the all-zero one is
        // allowed after the trial has expired only if it is the base currency; otherwise a dialog
        // is shown and the method returns before any SQL is built.
        boolean validCodes = true;
        try {
            String currencyGUID = currencySpinner.getGUID();
            if (!currencyGUID.equals("00000000-0000-0000-0000-000000000000")) {
                if (LicenseHelper.isTrialExpired()) {
                    if (!AppContext.isBaseCurrency(currencyGUID)) {
                        validCodes = false;
                        showMesDialog(R.string.currency_not_allowed);
                    }
                }
            }
            if (!validCodes) return;
            // dateFrom and dateTo are fields: the start of the from-day and the end of the to-day.
            // The account-based branches may replace dateFrom with a reconciliation date.
            dateFrom = fromDate.getDateBegin();
            dateTo = toDate.getDateEnd();
            // The account and cost GUIDs come from getReportGUID, while the customer GUID comes
            // from getGUID.
            String accountGUID = accountsEdit.getReportGUID();
            String costGUID = costEdit.getReportGUID();
            String customerGUID = customersEdit.getGUID();
            String sql = "";
            String sql2 = "";
            String sql3 = "";
            boolean filterFinancial = filterCheck.isChecked();
            // In billing mode 7 the report refuses to run unless a customer or an account is
            // chosen. startReport hides and disables the account picker in this mode.
            if ((AccountUtils.billingMode == 7)
                    && (customerGUID.equals("00000000-0000-0000-0000-000000000000"))
                    && (accountGUID.equals("00000000-0000-0000-0000-000000000000"))) {
                    AppContext.showMessage(R.string.choose_account);
                    return;
            }
            applyAccountFilter(customersEdit,accountsEdit, currencySpinner,costEdit);

            // The branches below are checked in this order: useAccountTotals first, then
            // isSimpleReport, then the EntryBonds queries.
            if (AppContext.useAccountTotals) {
                String accountList = "";
                if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    // The returned text is placed inside SQL "in (...)" clauses. It stays empty
                    // when the account is the all-zero GUID, and then no account condition is
                    // added.
                    accountList = AccountUtils2.buildAccountGuidList(accountGUID);
                }
                // This lookup runs after accountList is built. The customer's own account
                // therefore feeds only the reconciliation-date step and never the account filter;
                // the customer condition already narrows the rows.
                if ((accountGUID.equals("00000000-0000-0000-0000-000000000000")) && (!customerGUID.equals("00000000-0000-0000-0000-000000000000"))) {
                    accountGUID = AppContext.getDb().getValueGuid("Customers", "AccountGUID", "GUID = " + "'" + customerGUID + "'");
                }

                // getDate is read first and then passed with the account to getReconciliationDate,
                // which produces the new start date.
                if ((dateCheck.isChecked()) && (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))) {
                    dateFrom = fromDate.getDate();
                    dateFrom = AppContext.getReconciliationDate(dateFrom, accountGUID);
                }

                // The customer query selects a literal 0 for every amount and date column. Each
                // customer appears once per row of its account join.
                sql =  " select Customers.";
                    sql+= AppContext.getNameField()+ " as AccName,";
                    sql+= " 0 as FinancialArrears,";
                    sql+= " 0 as FinancialDebit,";
                    sql+= " 0 as CurrentBalance,";
                    sql+= " 0 as PreviousDebit,";
                    sql+= " 0 as PreviousCredit,";
                    sql+= " 0 as PeriodCredit,";
                    sql+= " 0 as PeriodDebit,";
                    sql+= " 0 as LastDebit,";
                    sql+= " 0 as LastCredit,";

                    sql+= " Customers.Phone as PhoneCust,";
                    sql+= " Customers.Mobile as MobileCust,";
                    sql+= " Customers.Address as AddressCust,";

                    sql+= " Accounts.GUID as AccGUID,";
                    sql+= " Customers.GUID as CustGUID";
                sql+= " from Customers ";
                sql+= " inner join Accounts on Accounts.GUID = Customers.AccountGUID ";
                // "(1 = 1)" lets every later filter be appended with " and ..." no matter which
                // filters apply.
                sql+= " where (1 = 1) ";
                if (!customerGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql += " and Customers.GUID = '" + customerGUID + "' ";
                if (!accountList.equals(""))
                    sql += " and Accounts.GUID in (" + accountList + ") ";
                if (!filterFinancial)
                    sql += " and Customers.AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";
                // Mode 7 adds two limits. When the helper is active, only accounts linked to the
                // current user in UserAcc are kept. When a default cost centre is set, only
                // accounts whose CostGUID is that centre, the all-zero GUID, or a direct child of
                // it (one ParentGUID level) are kept.
                if (AccountUtils.billingMode == 7) {
                    if (AccountUtils.helper.isActive) {
                        sql+= " and Accounts.GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + AppContext.userGuid + "') ";
                    }
                    if (!AccountUtils.helper.defaultCostCenter.equals("00000000-0000-0000-0000-000000000000")) {
                        sql+= " and (Accounts.CostGUID = '" + AccountUtils.helper.defaultCostCenter + "' or Accounts.CostGUID = '" + "00000000-0000-0000-0000-000000000000" + "'";
                        sql+= " or Accounts.CostGUID in (select GUID from Cost where ParentGUID = '" + AccountUtils.helper.defaultCostCenter + "')) ";
                    }
                }
                    // Sorts by the same name field that is selected as AccName.
                    sql+= " order by Customers."+AppContext.getNameField();


                // This clause repeats the customer query's filters for sql3. The account-list
                // condition is added separately below to form periodWhere.
                String where = "";
                if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    where += " where (1 = 1) ";
                    where += " and Customers.GUID = '" + customerGUID + "' ";
                } else {
                    where += " where (1 = 1) ";
                }
                if (!filterFinancial)
                    where += " and Customers.AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";
                if (AccountUtils.billingMode == 7) {
                    if (AccountUtils.helper.isActive) {
                        where += " and Accounts.GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + AppContext.userGuid + "') ";
                    }
                    if (!AccountUtils.helper.defaultCostCenter.equals("00000000-0000-0000-0000-000000000000")) {
                        where += " and (Accounts.CostGUID = '" + AccountUtils.helper.defaultCostCenter + "' or Accounts.CostGUID = '" + "00000000-0000-0000-0000-000000000000" + "'";
                        where += " or Accounts.CostGUID in (select GUID from Cost where ParentGUID = '" + AccountUtils.helper.defaultCostCenter + "')) ";
                    }
                }

                String periodWhere = "";
                if (!accountList.equals("")) {
                    periodWhere = where + " and Accounts.GUID in (" + accountList + ") ";
                } else {
                    periodWhere = where;
                }
                // sql3 sums Credit and Debit from the Accounts table, grouped by account GUID. The
                // join with Customers is what lets the customer filters apply.
                sql3 = " select Accounts.GUID as GUID,";
                sql3+= " sum(Accounts.Credit) as PeriodCredit,";
                sql3+= " sum(Accounts.Debit) as PeriodDebit";
                sql3+= " from Accounts ";
                sql3+= " inner join Customers on Customers.AccountGUID = Accounts.GUID ";
                sql3 += periodWhere;
                sql3 += " group by Accounts.GUID ";
            } else { //useAccountTotals
                if (isSimpleReport) {
                    // The argument order must match the procedure's parameter list. It runs:
                    // dateFrom, dateTo, account, customer, a constant true bit, empty accounts,
                    // currency, user, showPreview, cost, dateCheck, filterCheck, then two GUIDs.
                    // Here dateFrom is never replaced by a reconciliation date; the dateCheck
                    // state is passed instead.
                    sql = "EXECUTE proBalancesCustomersReport '" +dateFrom + "', '" + dateTo +"' , ";
                    // The account comes from getGUID here, not from the getReportGUID value read
                    // earlier.
                    String accGUID = accountsEdit.getGUID();
                    sql += SqlLiterals.quoteGuid(accGUID) + ", ";
                    sql+= SqlLiterals.quoteGuid(customersEdit.getGUID()) + ", ";
                    sql+= SqlLiterals.toSqlBit(true) + ", ";
                    sql+= SqlLiterals.toSqlBit(emptyAccountsCheck.isChecked()) + ", ";
                    sql+= SqlLiterals.quoteGuid(currencyGUID) + ", ";
                    sql+= SqlLiterals.quoteGuid(usersEdit.getGUID()) + ", ";
                    sql+= SqlLiterals.toSqlBit(showPreview) + ", ";
                    sql+= SqlLiterals.quoteGuid(costGUID) + ", ";
                    sql+= SqlLiterals.toSqlBit(dateCheck.isChecked()) + ", ";
                    sql += SqlLiterals.toSqlBit(filterCheck.isChecked());
                    // In mode 7 the last two arguments are the user GUID (or the all-zero GUID
                    // when the helper is inactive) and the default cost centre. In any other mode
                    // both are the all-zero GUID.
                    if (AccountUtils.billingMode == 7) {
                        if (AccountUtils.helper.isActive) {
                            sql += ", " + SqlLiterals.quoteGuid(AppContext.userGuid);
                        } else {
                            sql += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
                        }
                        sql += ", " + SqlLiterals.quoteGuid(AccountUtils.helper.defaultCostCenter);
                    } else {
                        sql += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
                        sql += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
                    }
                } else {
                    // Same account list and reconciliation-date steps as in the useAccountTotals
                    // branch; the customer query that follows is identical too.
                    String accountList = "";
                    if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        accountList = AccountUtils2.buildAccountGuidList(accountGUID);
                    }

                    if ((accountGUID.equals("00000000-0000-0000-0000-000000000000")) && (!customerGUID.equals("00000000-0000-0000-0000-000000000000"))) {
                        accountGUID = AppContext.getDb().getValueGuid("Customers", "AccountGUID", "GUID = " + "'" + customerGUID + "'");
                    }

                    if ((dateCheck.isChecked()) && (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))) {
                        dateFrom = fromDate.getDate();
                        dateFrom = AppContext.getReconciliationDate(dateFrom, accountGUID);
                    }

                    sql = " select Customers.";
                    sql += AppContext.getNameField() + " as AccName,";
                    sql += " 0 as FinancialArrears,";
                    sql += " 0 as FinancialDebit,";
                    sql += " 0 as CurrentBalance,";
                    sql += " 0 as PreviousDebit,";
                    sql += " 0 as PreviousCredit,";
                    sql += " 0 as PeriodCredit,";
                    sql += " 0 as PeriodDebit,";
                    sql += " 0 as LastDebit,";
                    sql += " 0 as LastCredit,";

                    sql += " Customers.Phone as PhoneCust,";
                    sql += " Customers.Mobile as MobileCust,";
                    sql += " Customers.Address as AddressCust,";

                    sql += " Accounts.GUID as AccGUID,";
                    sql += " Customers.GUID as CustGUID";
                    sql += " from Customers ";
                    sql += " inner join Accounts on Accounts.GUID = Customers.AccountGUID ";
                    sql += " where (1 = 1) ";
                    if (!customerGUID.equals("00000000-0000-0000-0000-000000000000"))
                        sql += " and Customers.GUID = '" + customerGUID + "' ";
                    if (!accountList.equals(""))
                        sql += " and Accounts.GUID in (" + accountList + ") ";
                    if (!filterFinancial)
                        sql += " and Customers.AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";
                    if (AccountUtils.billingMode == 7) {
                        if (AccountUtils.helper.isActive) {
                            sql += " and Accounts.GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + AppContext.userGuid + "') ";
                        }
                        if (!AccountUtils.helper.defaultCostCenter.equals("00000000-0000-0000-0000-000000000000")) {
                            sql += " and (Accounts.CostGUID = '" + AccountUtils.helper.defaultCostCenter + "' or Accounts.CostGUID = '" + "00000000-0000-0000-0000-000000000000" + "'";
                            sql += " or Accounts.CostGUID in (select GUID from Cost where ParentGUID = '" + AccountUtils.helper.defaultCostCenter + "')) ";
                        }
                    }
                    sql += " order by Customers." + AppContext.getNameField();


                    // sql2 first holds only the period WHERE clause. periodWhere copies it, and
                    // only after that is sql2 overwritten with the previous-balance query. Moving
                    // that rewrite earlier would leave sql3 without its filters.
                    sql2 = "";
                    // Both ends are inclusive. Only posted entries that are not in the recycle bin
                    // count.
                    sql2 +=" where EntryBonds.Date >= '"+dateFrom +"' ";
                    sql2 +=" and EntryBonds.Date <= '"+dateTo +"' ";
                    sql2 +=" and (EntryBonds.IsRecycleBin = 0) ";
                    sql2 +=" and (EntryBonds.IsPosted = 1) ";
                    if (!customerGUID.equals("00000000-0000-0000-0000-000000000000"))
                        sql2 += " and Customers.GUID = '" + customerGUID + "' ";
                    // The cost filter applies to each entry item: the chosen cost centre or its
                    // direct children.
                    if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
                        sql2 += " and (EntryBondsItems.CostGUID = '" + costGUID + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGUID + "'))";
                    if (!filterFinancial)
                        sql2 += " and Customers.AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";
                    if (AccountUtils.billingMode == 7) {
                        if (AccountUtils.helper.isActive) {
                            sql2 += " and Accounts.GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + AppContext.userGuid + "') ";
                        }
                        if (!AccountUtils.helper.defaultCostCenter.equals("00000000-0000-0000-0000-000000000000")) {
                            sql2 += " and (Accounts.CostGUID = '" + AccountUtils.helper.defaultCostCenter + "' or Accounts.CostGUID = '" + "00000000-0000-0000-0000-000000000000" + "'";
                            sql2 += " or Accounts.CostGUID in (select GUID from Cost where ParentGUID = '" + AccountUtils.helper.defaultCostCenter + "')) ";
                        }
                    }
                    String periodWhere = "";
                    if (!accountList.equals("")) {
                        periodWhere = sql2 + " and Accounts.GUID in (" + accountList + ") ";
                    } else {
                        periodWhere = sql2;
                    }
                    // Period sums come from entry items, grouped by account GUID, so a customer's
                    // turnover is the total over its account's items between dateFrom and dateTo.
                    sql3 = " select Accounts.GUID as GUID";
                    sql3+= ", sum(EntryBondsItems.Credit) as PeriodCredit";
                    sql3+= ", sum(EntryBondsItems.Debit) as PeriodDebit";
                    sql3+= " from EntryBonds ";
                    sql3+= " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                    sql3+= " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
                    sql3+= " inner join Customers on Customers.AccountGUID = Accounts.GUID ";
                    sql3 += periodWhere;
                    sql3 += " group by Accounts.GUID ";


                    // The previous balance covers entries dated strictly before dateFrom. When the
                    // start date has moved to the reconciliation date, earlier entries count here
                    // and later ones count in the period sums. The filters match the period ones,
                    // with the account list added inline.
                    String previousWhere = " where EntryBonds.Date < '" + dateFrom + "' ";
                    if (!customerGUID.equals("00000000-0000-0000-0000-000000000000"))
                        previousWhere += " and Customers.GUID = '" + customerGUID + "' ";
                    previousWhere +=" and (EntryBonds.IsRecycleBin = 0) ";
                    previousWhere +=" and (EntryBonds.IsPosted = 1) ";
                    if (!accountList.equals(""))
                        previousWhere += " and Accounts.GUID in (" + accountList + ") ";
                    if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
                        previousWhere += " and (EntryBondsItems.CostGUID = '" + costGUID + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGUID + "'))";
                    if (!filterFinancial)
                        previousWhere += " and Customers.AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";
                    if (AccountUtils.billingMode == 7) {
                        if (AccountUtils.helper.isActive) {
                            previousWhere += " and Accounts.GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + AppContext.userGuid + "') ";
                        }
                        if (!AccountUtils.helper.defaultCostCenter.equals("00000000-0000-0000-0000-000000000000")) {
                            previousWhere += " and (Accounts.CostGUID = '" + AccountUtils.helper.defaultCostCenter + "' or Accounts.CostGUID = '" + "00000000-0000-0000-0000-000000000000" + "'";
                            previousWhere += " or Accounts.CostGUID in (select GUID from Cost where ParentGUID = '" + AccountUtils.helper.defaultCostCenter + "')) ";
                        }
                    }
                    // This column is not aliased, unlike sql3's "GUID" alias.
                    sql2 = " select Accounts.GUID";
                    sql2+= ", sum(EntryBondsItems.Credit) as PreviousCredit";
                    sql2+= ", sum(EntryBondsItems.Debit) as PreviousDebit";
                    sql2+= " from EntryBonds ";
                    sql2+= " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                    sql2+= " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
                    sql2 += " inner join Customers on Customers.AccountGUID = Accounts.GUID ";
                    sql2 += previousWhere;
                    sql2 += " group by Accounts.GUID ";
                }
            } //use sql
            reportType = translate(R.string.balances_customers_report);
            final Intent viewer = new Intent(this, BalancesCustomersPreview.class);

            // In the procedure branch sql2 and sql3 stay empty. In the useAccountTotals branch
            // sql2 stays empty.
            viewer.putExtra("sql", sql);
            viewer.putExtra("sql2", sql2);
            viewer.putExtra("sql3", sql3);
            viewer.putExtra("isEmptyAccounts", emptyAccountsCheck.isChecked());
            viewer.putExtra("CurrencyGUID", currencyGUID);
            viewer.putExtra("CostGUID", costGUID);
            putReportExtras(viewer, showPreview);
        } catch (Exception ex)
        {
            // Any exception during building is caught and passed to ArbGlobal.addError with this
            // code; the method then returns normally.
            ArbGlobal.addError("Acc239", ex);
        }
    }

    @Override
    public final void setEndHistory(){
        super.setEndHistory();
        // After the base restore, a non-zero inherited accountGuid is copied into the account
        // picker.
        if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
            accountsEdit.setGUID(accountGuid);
    }

    @Override
    public final int getLayoutId(){
        // prefix is set as a side effect of the layout lookup.
        prefix = "balances_customers";
        return R.layout.report_balances_customers;
    }

    @Override
    public final int getTitleResId(){
        return R.string.balances_customers_report;
    }

    /**
     * Assigns the widget fields that refreshCodes reads. The account, customer, cost and currency
     * pickers each load their data here.
     */
    @Override
    public void startReport(View view) {
        super.startReport(view);
        searchEdit = (ArbDBEditText) view.findViewById(R.id.searchTableEdit);
        accountsEdit = (AccountsEdit) view.findViewById(R.id.accountsEdit);
        accountsEdit.loadTypeOneAccounts(this);
        customersEdit = (CustomersEdit) view.findViewById(R.id.customerEdit);
        customersEdit.loadCustomers(this);
        emptyAccountsCheck = (CheckBox) view.findViewById(R.id.emptyAccountsCheck);
        filterCheck = (CheckBox) view.findViewById(R.id.filterCheck);

        dateCheck = (CheckBox) view.findViewById(R.id.resetBalanceCheck);
        costEdit = (CostEdit) view.findViewById(R.id.costEdit);
        costEdit.loadCosts(this);

        currencySpinner = (CurrencySpinner) view.findViewById(R.id.currencySpinner);
        currencySpinner.loadCurrencies(this, false, false);
        // Mode 7 disables the account picker and hides its group, which is why refreshCodes then
        // requires a customer or an account.
        if (AccountUtils.billingMode == 7) {
            accountsEdit.setEnabled(false);
            View viewAcc = view.findViewById(R.id.accountGroup);
            viewAcc.setVisibility(View.GONE);
         }

        // The currency row is made visible only in demo mode, and the cost row only when business
        // features are enabled. Otherwise the widget's tag is set to null.
        if (SettingsStore.isDemoMode) {
            View currencyLayout = view.findViewById(R.id.currencyLayout);
            currencyLayout.setVisibility(View.VISIBLE);
        } else {
            currencySpinner.setTag(null);
        }
        if (SettingsStore.isBusinessEnabled()) {
            View costLayout = view.findViewById(R.id.costLayout);
            costLayout.setVisibility(View.VISIBLE);
        } else {
            costEdit.setTag(null);
        }
        searchEdit.addTextChangedListener(new TextChangeHandler(this, 5));
    }
}
