/*
 * Builds a ledger or balance report for one account and hands it to LedgerPreview. The intent's
 * type extra picks the title, and startReport sets up the account, cost-centre and currency
 * pickers. runReport turns the chosen filters into SQL. Against SQL Server it builds a call to the
 * proLedgerReport procedure. Otherwise it builds a local query for the period's entry lines and a
 * second query for the opening balance before the start date. Both strings, the account GUID and
 * two display flags reach the preview as intent extras.
 */
package acc.app.accapp;

import a.AppContext2;
import a.SqlFormat;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;

public class LedgerReport extends BaseReportActivity
{
    public AccountsEdit accountsEdit;
    public CostEdit costEdit;
    public CurrencySpinner currencySpinner;
    public CheckBox previousBalanceCheck;
    public CheckBox reconciliationCheck;
    /**
     * Set by getTitleResId from the launching intent and reused in runReport for the preview
     * title.
     */
    public int reportType = 0;
    
    
    @Override
    public final int getTitleResId()
    {
        // Stores the type as a side effect; the intent must carry extras, because getExtras is
        // dereferenced directly.
        reportType = getIntent().getExtras().getInt("type");//balance=1, ledger=0
        return (reportType == 1) ? R.string.balance : R.string.report_ledger;
    }
    
    @Override
    public final void defineColumns()
    {
        // 18 matches the local query's select list, whose columns appear in the same order as they
        // are added or hidden below, from Date through TaxNumberCust.
        setColumnCount(18);
        addDateColumn(1, "Date", R.string.acc_date);
        addTextColumn(2, "Notes", R.string.notes);
        addNumberColumn(1, "Debit", R.string.debit);
        addNumberColumn(1, "Credit", R.string.credit);
        addNumberColumn(1, "Balance", R.string.balance);
        addTextColumn(1, "NumBonds", R.string.registration_number);
        addTextColumn(1, "NumRegester", R.string.reference_number).visible = false;
        addTextColumn(1, "TypeName", R.string.type);
        addTextColumn(1, "AccCode", R.string.account_code);
        addTextColumn(1.5, "AccName", R.string.account);
        // With cost centres on, CostName starts hidden. On SQL Server its visible flag is later
        // passed to the procedure.
        if (AppSettings.isCostEnabled())
        {
            addTextColumn(1, "CostName", R.string.cost_center).visible = false;
        }
        else
        {
            hideColumn("CostName");
        }
        hideColumn("BillNumber");//النموذج رقم فاتورة
        hideColumn("BillName");//نموذج اسم فاتورة
        hideColumn("BondNumber");//نموذج رقم سند
        hideColumn("BondName");//نموذج اسم سند
        hideColumn("EntryBondsGUID");
        hideColumn("ContraAccGUID");
        addTextColumn(1, "TaxNumberCust", R.string.tax_number).visible = false;
    }
    
    @Override
    public final void setEndHistory()
    {
        super.setEndHistory();
        // The account from history wins, then the last used one; if both are the all-zero GUID the
        // current selection stays.
        if (!historyGuid.equals("00000000-0000-0000-0000-000000000000")) accountsEdit.setGUID(historyGuid);
        else if (!lastGuid.equals("00000000-0000-0000-0000-000000000000")) accountsEdit.setGUID(lastGuid);
    }
    
    @Override
    public final int getLayoutResId()
    {
        // Sets reportKey as a side effect of supplying the layout.
        reportKey = "report_ledger";
        return R.layout.ledger_report;
    }
    
    @Override
    public void startReport(View view)
    {
        super.startReport(view);
        accountsEdit = view.findViewById(R.id.editAccounts);
        // Only postable accounts are offered, and the configured default account is preselected.
        accountsEdit.loadPostableAccounts(this);
        accountsEdit.setGUID(AppConfig.defaultAccountGuid);
        costEdit = view.findViewById(R.id.editCost);
        costEdit.loadCostCenters(this);
        previousBalanceCheck = view.findViewById(R.id.checkShowPreviousBalance);
        reconciliationCheck = view.findViewById(R.id.checkReconciliation);
        
        currencySpinner = view.findViewById(R.id.spinnerCurrency);
        currencySpinner.loadCurrencies(this, false, false);
        // The currency row is shown only when currencies are enabled and the report runs on SQL
        // Server, the only path that passes the currency.
        if (AppSettings.currencyEnabled && useMssql)
        {
            view.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
        }
        
        if (AppSettings.isCostEnabled())
        {
            view.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        }
        prepareReport("", true, true, true);
    }
    
    public void clickCancel(View view)
    {
        finish();
    }
    
    @Override
    public final void runReport(boolean arabic)
    {
        if (hasValidationError()) return;
        String accountGuid = accountsEdit.getGUID();
        // An account is required; without one a message is shown and no query is built.
        if (accountGuid.equals("00000000-0000-0000-0000-000000000000"))
        {
            showMes(R.string.meg_check_account);
            return;
        }
        super.runReport(arabic);
        try
        {
            dateBegin = dateBeginEdit.getDateBegin();
            dateEnd = dateEndEdit.getDateEnd();
            // The all-zero GUID from these pickers means no cost-centre or user filter.
            String costGuid = costEdit.getReportGUID();
            String userGuid = userEdit.getGUID();
            
            String sql = "";
            String sql2 = "";
            boolean isShowTaxNumber = false;
            
            prepareSelection(null, accountsEdit, currencySpinner, costEdit);
            // The procedure takes its arguments by position, so the order of every appended value
            // must match its parameter list.
            if (useMssql)
            {
                sql = "EXECUTE proLedgerReport '" + dateBegin + "', '" + dateEnd + "' ";
                sql += (", " + SqlFormat.quoteGuid(accountGuid));
                sql += (", " + SqlFormat.quoteGuid(userGuid));
                sql += (", " + SqlFormat.boolToSql(false));
                sql += (", " + SqlFormat.boolToSql(previousBalanceCheck.isChecked()));
                sql += (", " + SqlFormat.quoteText(getLang(R.string.previous_balance)));
                sql += (", " + SqlFormat.quoteGuid(costGuid));
                sql += (", " + SqlFormat.quoteGuid(currencySpinner.getGUID()));
                sql += (", " + SqlFormat.quoteGuid("00000000-0000-0000-0000-000000000000"));
                sql += (", " + SqlFormat.boolToSql(true));
                sql += (", " + SqlFormat.boolToSql(true));
                sql += (", " + SqlFormat.boolToSql(true));
                sql += (", " + SqlFormat.boolToSql(arabic));
                sql += (", " + SqlFormat.boolToSql(true));
                sql += (", " + SqlFormat.boolToSql(reconciliationCheck.isChecked()));
                // Passes whether the cost-centre column is currently visible.
                sql += (" ," + SqlFormat.boolToSql(findColumn("CostName").visible));
                // getSelectedGuids is quoted as one text argument.
                sql += (", " + SqlFormat.quoteText(getSelectedGuids()));
                sql += (", " + SqlFormat.boolToSql(false));
                sql += (" ," + SqlFormat.boolToSql(false));
                sql += (", " + Integer.toString(-1));
                sql += (", " + Integer.toString(-1));
                sql += (", " + SqlFormat.quoteText(getLang(R.string.deported)));
                sql += (", " + SqlFormat.quoteText(getLang(R.string.not_deported)));
                sql += (", " + SqlFormat.quoteText(getLang(R.string.medium)));
                sql += (", " + SqlFormat.quoteText(getLang(R.string.high)));
                sql += (", " + SqlFormat.quoteText(getLang(R.string.low)));
                sql += (", " + SqlFormat.boolToSql(false));
                sql += (", " + SqlFormat.quoteText(getLang(R.string.entry_bonds)));
            }
            else
            {
                // An empty pattern list adds no pattern filter at all.
                String patternGuids = getPatternGuids();
                isShowTaxNumber = findColumn("TaxNumberCust").visible;
                String accountNameTitle = AppContext.getNameColumn();
                // When arabic is true, the Latin name column is used for the account, cost-centre
                // and pattern names.
                if (arabic) accountNameTitle = AppContext.getLatinNameColumn();
                
                // With reconciliation on, the start date comes from AppContext2.getBalanceDate for
                // this account, based on getDate rather than getDateBegin. The opening-balance
                // query below then uses the same moved date.
                if (reconciliationCheck.isChecked())
                {
                    dateBegin = dateBeginEdit.getDate();
                    dateBegin = AppContext2.getBalanceDate(dateBegin, accountGuid);
                }

                // Balance is selected as 0 and TypeName and TaxNumberCust as empty text, so this
                // query fills none of them. Lines come from posted entries outside the recycle bin
                // and are joined to their bill or bond and pattern, if any.
                sql += " select EntryBonds.Date as Date, EntryBondsItems.Notes as Notes, EntryBondsItems.Debit as Debit, EntryBondsItems.Credit as Credit, 0 as Balance, " +
                        "EntryBonds.Number as NumBonds, Coalesce(Bills.NumberRegester, Coalesce(Bonds.NumberRegester, '')) as NumRegester, '' as TypeName,  " +
                        "Coalesce(ContraAcc.Code, '') as AccCode, Coalesce(ContraAcc." + accountNameTitle + ", '') as AccName,  " +
                        "Coalesce(Cost."+accountNameTitle +", '') as CostName,  Coalesce(Bills.Number, 0) as BillNumber,  " +
                        "Coalesce(BillsPatterns." + accountNameTitle + ", '') as BillName,  Coalesce(Bonds.Number, 0) as BondNumber,  "+
                        "Coalesce(BondsPatterns." + accountNameTitle + ", '') as BondName,  EntryBonds.GUID as EntryBondsGUID, Coalesce(ContraAcc.GUID, '00000000-0000-0000-0000-000000000000') as ContraAccGUID, '' as TaxNumberCust  "+
                        "from EntryBonds  inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID  " +
                        "inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID  left join Accounts as ContraAcc on ContraAcc.GUID = EntryBondsItems.ContraAccGUID  " +
                        "left join Cost on Cost.GUID = EntryBondsItems.CostGUID  " +
                        "left join Bills on EntryBonds.GUID = Bills.EntryGUID  " +
                        "left join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID  " +
                        "left join Bonds on EntryBonds.GUID = Bonds.EntryGUID  left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID ";
                // Both ends are inclusive and compared as text, so dateBegin and dateEnd must use
                // the stored date format.
                sql += (" where EntryBonds.Date >= '" + dateBegin + "' ");
                sql += (" and EntryBonds.Date <= '" + dateEnd + "' ");
                sql += (" and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ");
                // Lines with zero debit and zero credit are dropped.
                sql += (" and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0)) ");
                if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
                {
                    sql += (" and EntryBondsItems.AccountGUID = '" + accountGuid + "' ");
                }
                if (!userGuid.equals("00000000-0000-0000-0000-000000000000")) sql += (" and EntryBonds.UserGUID = '" + userGuid + "' ");
                // The chosen cost centre matches together with the GUIDs returned by
                // getCostTreeGuids for it.
                if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) sql += (" and (EntryBondsItems.CostGUID in (" + AppContext2.getCostTreeGuids(costGuid, true) + "))");
                // an empty pattern GUID in the list also selects entries without a bill or bond
                boolean patternNull = patternGuids.contains("00000000-0000-0000-0000-000000000000");
                // AND binds tighter than OR, so a row passes when it has neither a bill nor a bond
                // and the list holds the all-zero GUID, or when its bill or bond pattern is in the
                // list.
                if (!patternGuids.equals("")) sql += (" and (" + ArbConvert.BoolToSql(patternNull) + " = 1 and (Coalesce(Bonds.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' and Coalesce(Bills.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') or BillsPatternsGUID in (" + patternGuids + ") or BondsPatternsGUID in (" + patternGuids + ") )");
                // Sorting by date, then entry number, then line number gives the lines a fixed
                // chronological order.
                sql += " order by EntryBonds.Date, EntryBonds.Number, EntryBondsItems.Number ";

                //Balance
                if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
                {
                    // Opening balance is debit minus credit over all earlier posted lines, and 0
                    // when there are none. Example: earlier debits of 100 and credits of 40 give
                    // 60.
                    sql2 = "select Coalesce(sum(EntryBondsItems.Debit - EntryBondsItems.Credit), 0) as Balance from EntryBonds  " +
                            "inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID  " +
                            "where EntryBonds.Date < '" + dateBegin + "' and (EntryBonds.IsRecycleBin = 0) " +
                            "and (EntryBonds.IsPosted = 1) and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0))  ";
                    // Unlike the line query, the opening-balance query has no pattern filter.
                    sql2 += (" and EntryBondsItems.AccountGUID = '" + accountGuid + "' ");
                    if (!userGuid.equals("00000000-0000-0000-0000-000000000000")) sql2 += (" and EntryBonds.UserGUID = '" + userGuid + "' ");
                    // As in the line query, the whole cost tree below the chosen centre is
                    // counted.
                    if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) sql2 += (" and (EntryBondsItems.CostGUID in (" + AppContext2.getCostTreeGuids(costGuid, true) + "))");
                }
            }//not use mssql
            reportTitle = getLang(reportType == 1 ? R.string.balance : R.string.ledger);
                
            // On SQL Server, sql2 stays empty and isShowTaxNumber stays false.
            Intent intent = new Intent(this, LedgerPreview.class);
            intent.putExtra("sql", sql);
            intent.putExtra("sql2", sql2);
            
            // The report's account GUID is sent under the ReconciliationGUID key.
            intent.putExtra("ReconciliationGUID", accountGuid);
            intent.putExtra("isPreviousBalance", previousBalanceCheck.isChecked());
            intent.putExtra("isShowTaxNumber", isShowTaxNumber);

            openPreview(intent, arabic);
        }
        catch (Exception e)
        {
            // Errors from building the query or opening the preview are logged under Acc239 rather
            // than rethrown.
            ArbGlobal.addError("Acc239", e);
        }
    }
    
}
