/*
 * Builds the trial balance report. startReport binds and loads the filter views, runReport turns
 * their current values into SQL and passes it to TrialBalancePreview through an Intent, and
 * setupColumns declares the eleven columns the preview lays out. With useMssql the whole report is
 * a single EXECUTE of the proTrialBalance procedure. Otherwise two plain queries are composed: one
 * sums each account's credit and debit inside the period, the other sums them before the start
 * date. The dateFrom, dateTo and title fields written here are inherited state shared with the
 * base report activity.
 */
package acc.app.accapp;

import a.AppContext2;
import a.SqlUtils;
import a.Utils;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppSettings;

public class TrialBalanceReport extends BaseReportActivity {
    @Override
    public final int getTitleResId() {
        return R.string.trial_balance;
    }

    /**
     * Filter views assigned by startReport from the layout; runReport reads every one of them, so
     * it can only succeed after startReport has run.
     */
    public AccountsEdit accountsEdit;
    public CostEdit costEdit;
    public CurrencySpinner currencySpinner;
    /**
     * previousBalanceCheck and customersSuppliersCheck are read only in the MSSQL branch of
     * runReport, which is why startReport hides their layouts when useMssql is false.
     */
    public CheckBox previousBalanceCheck;
    public CheckBox customersSuppliersCheck;
    public CheckBox childAccountsCheck;
    public CheckBox mainAccountsCheck;
    public CheckBox emptyAccountsCheck;
    
    @Override
    public final void runReport(boolean isPreview){
        // The base run comes first; if isRunning() then reports true, the method returns without
        // building a query or opening a preview.
        super.runReport(isPreview);
        if (isRunning())
            return;
        try {
            String sql1, sql2;
            
            {
                // The box is switched on at every run, so the procedure call below always receives
                // true for this flag, whatever was ticked before.
                customersSuppliersCheck.setChecked(true);
            }
            
            // Both bounds are kept in inherited fields and spliced into either query as quoted
            // literals; the plain queries compare with >= and <=, so both bounds are inclusive.
            dateFrom = dateFromPicker.getDateBegin();
            dateTo = dateToPicker.getDateEnd();
            
            String igc;

            // igc is passed to the procedure and to the preview as AccountGUID, and in the plain
            // branch it is expanded into a list of account GUIDs.
            igc = accountsEdit.getReportGUID();
            
            String costGUID = costEdit.getReportGUID();

            String currencyCode = currencySpinner.getGUID();
            
            prepareFilters(null, accountsEdit, currencySpinner, costEdit);
            
            if(useMssql) {
                String startDate = dateFromPicker.getStartTear();
                // fromDate is one day before dateFrom, via ArbDateTime.incDay with -1; it and
                // startDate are passed as string arguments of the procedure.
                String fromDate = ArbDateTime.incDay(dateFrom, -1);
                
                // Procedure arguments are positional, so the order of these appends is the call's
                // order: the two dates, the account, three account checkboxes, cost, currency, a
                // fixed all-zero GUID, the preview flag, startDate, fromDate, fixed false and
                // true, the two remaining checkboxes and the selected names, seventeen in all.
                sql1 = "EXECUTE proTrialBalance '" + dateFrom + "', '" + dateTo + "' ";
                sql1 += ", " + SqlUtils.quoteGuid(igc);
                sql1 += ", " + SqlUtils.boolToSql(childAccountsCheck.isChecked());
                sql1 += ", " + SqlUtils.boolToSql(mainAccountsCheck.isChecked());
                sql1 += ", " + SqlUtils.boolToSql(emptyAccountsCheck.isChecked());
                sql1 += ", " + SqlUtils.quoteGuid(costGUID);
                sql1 += ", " + SqlUtils.quoteGuid(currencyCode);
                sql1 += ", " + SqlUtils.quoteGuid("00000000-0000-0000-0000-000000000000");
                sql1 += ", " + SqlUtils.boolToSql(isPreview);
                sql1 += ", '" + startDate + "'";
                sql1 += ", '" + fromDate + "'";
                sql1 += ", " + SqlUtils.boolToSql(false);
                sql1 += ", " + SqlUtils.boolToSql(true);
                sql1 += ", " + SqlUtils.boolToSql(previousBalanceCheck.isChecked());
                sql1 += ", " + SqlUtils.boolToSql(customersSuppliersCheck.isChecked());
                sql1 += ", " + SqlUtils.listToSql(getSelectedNames());
                // The procedure returns the whole report, so no second query is sent and sql2
                // stays empty.
                sql2 = "";
            } else {
                String patterns;
                
                // patterns is spliced as-is into SQL IN (...) lists below; when it is empty no
                // pattern condition is added at all.
                patterns = getCodes();
                
                String txtFilter;
                // Period filter: entries with IsPosted = 1 and IsRecycleBin = 0 whose date lies
                // inside the inclusive range.
                txtFilter = " where EntryBonds.Date >= '" + dateFrom + "' ";
                txtFilter += " and EntryBonds.Date <= '" + dateTo + "' ";
                txtFilter += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";
                
                // For a cost GUID other than the all-zero one, items booked to that cost or to a
                // cost whose ParentGUID equals it are kept; the subquery looks down only one
                // level, so grandchildren of the cost are not matched.
                if(!costGUID.equals("00000000-0000-0000-0000-000000000000")){
                    txtFilter += " and (EntryBondsItems.CostGUID = '" + costGUID + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGUID + "'))";
                }
                
                String accGUIDs = "";
                // The account list is built only for a GUID other than the all-zero one; an empty
                // string from getAccountGuidsSql likewise leaves accounts unfiltered, as the check
                // below shows.
                if (!igc.equals("00000000-0000-0000-0000-000000000000")) {
                    accGUIDs = AppContext2.getAccountGuidsSql(igc);
                }

                if (!accGUIDs.equals("")) {
                    txtFilter += " and Accounts.GUID in (" + accGUIDs + ") ";
                }

                // isAllCheck is true when the pattern text contains the all-zero GUID; it is
                // written into the SQL as a literal, so in the where clause it becomes a constant
                // test.
                boolean isAllCheck=false;
                if(patterns.contains("00000000-0000-0000-0000-000000000000"))
                    isAllCheck=true;

                // Period query row, one per account: only the credit and debit sums are computed,
                // while the name, previous, last and styling columns are constant placeholders,
                // giving the same eleven names in the same order as setupColumns.
                String selectCols
                        = " select '' as AccName"
                        + ", 0 as PreviousDebit"
                        + ", 0 as PreviousCredit"
                        + ", sum(EntryBondsItems.Credit) as PeriodCredit"
                        + ", sum(EntryBondsItems.Debit) as PeriodDebit"
                        + ", 0 as LastDebit"
                        + ", 0 as LastCredit"
                        + ", Accounts.GUID as AccGUID"
                        + ", 0 as BackColor"
                        + ", 0 as FontColor"
                        + ", 0 as TypeRow"
                        ;
                
                String sqlFrom 
                        = " from EntryBonds " 
                        + " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID "
                        + " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID "
                        + " left join Bills on EntryBonds.GUID = Bills.EntryGUID "
                        + " left join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
                        + " left join Bonds on EntryBonds.GUID = Bonds.EntryGUID "
                        + " left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID "
                        ;
                
                String sqlWhere = "";
                // With a pattern list, an entry passes when the isAllCheck literal equals 1 and it
                // has neither a linked bond nor a linked bill, or when its bill or bond pattern is
                // in the list. The left joins leave those columns null for plain entries, which is
                // why Coalesce is needed.
                if(!patterns.equals("")){
                    sqlWhere = txtFilter;
                    sqlWhere += " and (" + ArbConvert.BoolToSql(isAllCheck) + " = 1 and (Coalesce(Bonds.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' and Coalesce(Bills.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') ";
                    sqlWhere += "or BillsPatternsGUID in (" + patterns + ") or BondsPatternsGUID in (" + patterns + ") )";
                } else {
                    sqlWhere = txtFilter;
                }

                String sqlGroup = " group by Accounts.GUID ";

                String sqlFrom1 
                        = "" 
                        + " from EntryBonds " 
                        + " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID "
                        + " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID "
                        + " left join Bills on EntryBonds.GUID = Bills.EntryGUID "
                        + " left join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
                        + " left join Bonds on EntryBonds.GUID = Bonds.EntryGUID "
                        + " left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID "
                        ;

                String sqlWhere1 = "";
                // Previous-balance filter: same posted and not-recycled rule, but strictly before
                // dateFrom, so no entry falls into both this query and the period query.
                String txtFilter1 = " where EntryBonds.Date < '" + dateFrom + "' ";
                txtFilter1 += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";

                if (!accGUIDs.equals("")) {
                    txtFilter1 += " and Accounts.GUID in (" + accGUIDs + ") ";
                }
                
                // Same one-level cost rule as the period filter, so both queries cover the same
                // cost centres.
                if(!costGUID.equals("00000000-0000-0000-0000-000000000000")){
                    txtFilter1 += " and (EntryBondsItems.CostGUID = '" + costGUID + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGUID + "'))";
                }
                
                if(!patterns.equals("")){
                    sqlWhere1 = txtFilter1;
                    sqlWhere1 += " and (" + ArbConvert.BoolToSql(isAllCheck) + " = 1 and (Coalesce(Bonds.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' and Coalesce(Bills.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') ";
                    sqlWhere1 += "or BillsPatternsGUID in (" + patterns + ") or BondsPatternsGUID in (" + patterns + ") )";
                } else {
                    sqlWhere1 = txtFilter1;
                }

                // Returns only the account GUID and the credit and debit sums before the period,
                // grouped by account like the period query.
                String selectCols1
                        = " select Accounts.GUID"
                        + ", sum(EntryBondsItems.Credit) as PreviousCredit"
                        + ", sum(EntryBondsItems.Debit) as PreviousDebit";
                String sqlGroup1 = " group by Accounts.GUID ";

                // Each where part starts with " where" and each group part with a space, so the
                // four pieces join without extra separators.
                sql1 = selectCols + sqlFrom + sqlWhere + sqlGroup;
                sql2 = selectCols1 + sqlFrom1 + sqlWhere1 + sqlGroup1;
            }
            
            title = getLang(R.string.trial_balance_preview);
                
            // The preview receives both queries, the three account checkbox states and the account
            // GUID as Intent extras, and openPreview is given isPreview as well.
            Intent intent = new Intent(this, TrialBalancePreview.class);
            intent.putExtra("sql", sql1);
            intent.putExtra("sql2", sql2);
            intent.putExtra("isChildAccounts", childAccountsCheck.isChecked());
            intent.putExtra("isMainAccounts", mainAccountsCheck.isChecked());
            intent.putExtra("isEmptyAccounts", emptyAccountsCheck.isChecked());
            intent.putExtra("AccountGUID", igc);
            openPreview(intent, isPreview);
        } catch (Exception ex) {
            // Any exception while reading the views or building SQL is logged under code Acc239,
            // and no preview is opened.
            ArbGlobal.addError("Acc239", ex);
        }
    }
    
    @Override
    public void startReport(View root){
        // Every filter field is assigned and loaded here; runReport dereferences all of them.
        super.startReport(root);
        accountsEdit = root.findViewById(R.id.editAccounts);
        accountsEdit.loadViewAccounts(this);
        previousBalanceCheck = root.findViewById(R.id.checkPreviousBalance);
        customersSuppliersCheck = root.findViewById(R.id.checkShowCustomersSuppliers);
        childAccountsCheck = root.findViewById(R.id.checkChildAccounts);
        mainAccountsCheck = root.findViewById(R.id.checkMainAccounts);
        emptyAccountsCheck = root.findViewById(R.id.checkEmptyAccounts);
        currencySpinner = root.findViewById(R.id.spinnerCurrency);
        currencySpinner.loadCurrencies(this, false, false);

        // The currency row is shown only when isCurrencyVisible() is true; otherwise its
        // visibility is left unchanged.
        if(isCurrencyVisible())
            root.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);


        // These two options feed only the procedure call, so they are hidden when the plain
        // queries are used.
        if(!useMssql){
            Utils.setLayoutsVisibility(root, R.id.layoutPreviousBalance, View.GONE, R.id.layoutShowCustomersSuppliers, View.GONE);
        } 
        
        costEdit = root.findViewById(R.id.editCost);
        costEdit.loadCostCenters(this);
        // With cost disabled, the cost layout is not made visible and the editor's tag is cleared
        // to null.
        if(AppSettings.isCostEnabled()){
            root.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        } else {
            costEdit.setTag(null);
        }

        startPart();
        initFilter("", true, true, true);
    }
    
    @Override
    public final void setupColumns() {
        // Seven visible columns plus four hidden by name give the eleven declared; the names match
        // the aliases the plain period query selects.
        setColumnCount(11);
        addTextColumn(1.5, "AccName", R.string.account);
        addNumberColumn(1.0, "PreviousDebit", R.string.previous_balance_debtor);
        addNumberColumn(1.0, "PreviousCredit", R.string.previous_balance_creditor);
        addNumberColumn(1.0, "PeriodCredit", R.string.period_balance_debtor);
        addNumberColumn(1.0, "PeriodDebit", R.string.period_balance_creditor);
        addNumberColumn(1.0, "LastDebit", R.string.last_balance_debtor);
        addNumberColumn(1.0, "LastCredit", R.string.last_balance_creditor);
        hideColumn("AccGUID");
        hideColumn("BackColor");
        hideColumn("FontColor");
        hideColumn("TypeRow");
    }
    
    @Override
    public final void setEndHistory(){
        super.setEndHistory();
        // After the base history handling, a launch GUID other than the all-zero one preselects
        // that account in accountsEdit.
        if(!onLaunchGUID.equals("00000000-0000-0000-0000-000000000000"))
            accountsEdit.setGUID(onLaunchGUID);
    }
    
    @Override
    public final int getLayout(){
        // Records layoutName as a side effect before returning the layout resource id.
        layoutName = "trial_balance";
        return R.layout.trial_balance_report;
    }
}
