/*
 * Builds the customer-balances report screen and turns its filters into SQL for
 * BalancesCustomersPreview. startReport finds the filter widgets in the layout, loads their lists
 * and shows or hides sections according to settings and SqlFormat.businessType; runReport reads
 * those widgets, so startReport must run first. runReport picks one of three query paths. When
 * AppContext.useAccountTotals is set, it builds a customer list plus one query summing stored
 * account totals. Otherwise, on SQL Server it builds a single stored-procedure call, and elsewhere
 * a customer list plus previous-period and current-period sums over posted entry bonds. The
 * resulting strings travel to the preview as Intent extras.
 */
package acc.app.accapp;

import a.AppContext2;
import a.SqlFormat;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.CustomersEdit;
import acc.db.arbdatabase.ArbDBEditText;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;

public class BalancesCustomersReport
  extends BaseReportActivity
{
  /**
   * These widget fields are all assigned in startReport from the inflated view, so they are null
   * before it runs; runReport and setEndHistory dereference them without checks.
   */
  public CostEdit costEdit;
  public ArbDBEditText daysDelayEdit;
  public CheckBox emptyAccounts;
  public CheckBox showSuppliers;
  public CheckBox reconciliation;
  public CurrencySpinner currencySpinner;
  public AccountsEdit accountsEdit;
  public CustomersEdit customersEdit;
  public static final int defaultIndex = 0;
  
  @Override
  public final int getLayoutResource()
  {
    // reportName is set here as a side effect, so it is in place as soon as the base class asks
    // for the layout.
    this.reportName = "balances_customers";
    return R.layout.balances_customers_report;
  }
  
  @Override
  public final int getTitleResource()
  {
    return R.string.balances_customers;
  }
  
  @Override
  public void startReport(View paramView)
  {
    super.startReport(paramView);
    
    this.daysDelayEdit = ((ArbDBEditText)paramView.findViewById(R.id.editDaysDelay));
    
    this.accountsEdit = ((AccountsEdit)paramView.findViewById(R.id.editAccounts));
    this.accountsEdit.loadViewAccounts(this);
    this.customersEdit = ((CustomersEdit)paramView.findViewById(R.id.editCustomers));
    this.customersEdit.setupCustomerList(this);
    this.emptyAccounts = ((CheckBox)paramView.findViewById(R.id.checkEmptyAccounts));
    this.showSuppliers = ((CheckBox)paramView.findViewById(R.id.checkShowSuppliers));
    this.reconciliation = ((CheckBox)paramView.findViewById(R.id.checkReconciliation));
    
    this.costEdit = ((CostEdit)paramView.findViewById(R.id.editCost));
    this.costEdit.loadCostCenters(this);
    
    this.currencySpinner = ((CurrencySpinner)paramView.findViewById(R.id.spinnerCurrency));
    this.currencySpinner.loadCurrencies(this, false, false);
    // With businessType 7 the account picker is disabled and the user section removed; runReport
    // then insists on a customer or account and adds per-user account and cost restrictions to
    // every query.
    if (SqlFormat.businessType == 7)
    {
      this.accountsEdit.setEnabled(false);
      
      paramView.findViewById(R.id.layoutUser).setVisibility(View.GONE);
    }
    // The currency section is shown only when currencies are enabled and the database is SQL
    // Server; otherwise the spinner's tag is cleared instead. Visibility 0 is View.VISIBLE.
    boolean bool = ((AppSettings.useCurrencies)) && (isSqlServer);
    if (bool) {
      paramView.findViewById(R.id.layoutCurrency).setVisibility(0);
    } else {
      this.currencySpinner.setTag(null);
    }
    // Cost centres follow the same pattern: show the section when enabled, otherwise clear the
    // edit's tag.
    if (AppSettings.useCostCenters()) {
      paramView.findViewById(R.id.layoutCost).setVisibility(0);
    } else {
      this.costEdit.setTag(null);
    }
    this.startPart();
    
    // Moves the start date back from the end date by the entered number of days
    this.daysDelayEdit.addTextChangedListener(new TextWatcher()
    {
      public void onTextChanged(CharSequence s, int start, int before, int count) {}
      
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      
      public void afterTextChanged(Editable s)
      {
        try
        {
          int daysDelay = BalancesCustomersReport.this.daysDelayEdit.getInt();
          // A zero entry leaves the start date alone. Example: entering 10 sets the start date to
          // the end date, then subtracts 10 days; a negative entry moves it later. A parse failure
          // inside getInt is caught and logged as Acc464 rather than reaching the UI.
          if (daysDelay != 0L) {
            BalancesCustomersReport.this.dateFromEdit.setDate(BalancesCustomersReport.this.dateToEdit.getDate());
            BalancesCustomersReport.this.dateFromEdit.addDays(daysDelay * -1);
          }
        }
        catch (Exception ex)
        {
          ArbGlobal.addError("Acc464", ex);
        }
      }
    }
            
            );
  }
   
  @Override
  public final void addColumns()
  {
    // Exactly 15 columns follow: one name, three leading amounts, six hidden balance amounts,
    // three hidden contact fields and two hidden keys. Each field name must match an alias
    // produced by the SQL built in runReport.
    this.setColumnsCount(15);
    this.addTextColumn(1.5D, "AccName", R.string.customer);
    this.addNumberColumn(1.0D, "FinancialArrears", R.string.financial_arrears);
    this.addNumberColumn(1.0D, "FinancialDebit", R.string.financial_debit);
    this.addNumberColumn(1.0D, "CurrentBalance", R.string.current_balance);
    
    // These six balance columns exist in the grid but start hidden.
    this.addNumberColumn(1.0D, "PreviousDebit", R.string.previous_balance_debtor).visible = false;
    this.addNumberColumn(1.0D, "PreviousCredit", R.string.previous_balance_creditor).visible = false;
    this.addNumberColumn(1.0D, "PeriodCredit", R.string.period_balance_debtor).visible = false;
    this.addNumberColumn(1.0D, "PeriodDebit", R.string.period_balance_creditor).visible = false;
    this.addNumberColumn(1.0D, "LastDebit", R.string.last_balance_debtor).visible = false;
    this.addNumberColumn(1.0D, "LastCredit", R.string.last_balance_creditor).visible = false;
    
    this.addTextColumn(1.0D, "PhoneCust", R.string.phone).visible = false;
    this.addTextColumn(1.0D, "MobileCust", R.string.mobile).visible = false;
    this.addTextColumn(1.0D, "AddressCust", R.string.address).visible = false;
    
    // The hidden columns receive the AccGUID and CustGUID aliases that the customer-list query
    // selects, so each row keeps its account and customer keys.
    this.addHiddenColumn("AccGUID");
    this.addHiddenColumn("CustGUID");
  }
  
  @Override
  public final void runReport(boolean https)
  {
    final String sqlString;
    final String sqlString2;
    final String sqlString3;
    super.runReport(https);
    try
    {
      // dateBegin and dateEnd are fields, read again below when the SQL strings are built.
      this.dateBegin = this.dateFromEdit.getDateBegin();
      this.dateEnd = this.dateToEdit.getDateEnd();
      String currAccount = this.accountsEdit.getReportGUID();
      String currCost = this.costEdit.getReportGUID();
      String currCustomer = this.customersEdit.getGUID();
      boolean isShowSuppliers = this.showSuppliers.isChecked();
      // With businessType 7, the report stops with a message unless either a customer or an
      // account differs from the zero GUID.
      if ((SqlFormat.businessType == 7) &&
        (currCustomer.equals("00000000-0000-0000-0000-000000000000")) &&
        (currAccount.equals("00000000-0000-0000-0000-000000000000"))) {
        AppContext.showMessage(R.string.meg_check_customer);
        return;
      }
      setReportFilters(this.customersEdit, this.accountsEdit, this.currencySpinner, this.costEdit);
      // This flag chooses between summing the stored totals on Accounts and the per-database paths
      // in the else branch.
      boolean useAccountTotals = AppContext.useAccountTotals;
      String str12 = " where (1 = 1) ";
      if (useAccountTotals) {
        String accountsIn;
        // accountsIn is inserted verbatim inside an SQL in (...) list, so an empty string means no
        // account filter is added.
        if (!currAccount.equals("00000000-0000-0000-0000-000000000000")) {
          accountsIn = AppContext2.getAccountsIn(currAccount);
        } else {
          accountsIn = "";
        }
        // When only a customer is chosen, its AccountGUID is looked up so the reconciliation check
        // below has an account to use. Later filters still use accountsIn, which was computed
        // before this lookup.
        if (currAccount.equals("00000000-0000-0000-0000-000000000000")
                && !currCustomer.equals("00000000-0000-0000-0000-000000000000")) {
          currAccount = AppContext.getDatabase().getValueGuid("Customers", "AccountGUID", "GUID = '" + currCustomer + "'");
        }
        if (this.reconciliation.isChecked() && !currAccount.equals("00000000-0000-0000-0000-000000000000")) {
          // The inner assignment first resets dateBegin to the from-date's plain date, then
          // replaces it with the reconciliation date for that account.
          this.dateBegin = AppContext2.getReconciliationDate(this.dateBegin = this.dateFromEdit.getDate(), currAccount);
        }
        // Every amount is selected as a constant 0; only names, contacts and the two keys come
        // from the tables. The sum queries passed alongside carry the figures per account GUID.
        String str4 = " select Customers." + AppContext.getNameField() + " as AccName, 0 as FinancialArrears, 0 as FinancialDebit, 0 as CurrentBalance, 0 as PreviousDebit, 0 as PreviousCredit, 0 as PeriodCredit, 0 as PeriodDebit, 0 as LastDebit, 0 as LastCredit, Customers.Phone as PhoneCust, Customers.Mobile as MobileCust, Customers.Address as AddressCust, Accounts.GUID as AccGUID, Customers.GUID as CustGUID from Customers  inner join Accounts on Accounts.GUID = Customers.AccountGUID ";
        str4 += " where (1 = 1) ";
        if (!currCustomer.equals("00000000-0000-0000-0000-000000000000")) {
          str4 += " and Customers.GUID = '" + currCustomer + "' ";
        }
        if (!accountsIn.equals("")) {
          str4 += " and Accounts.GUID in (" + accountsIn + ") ";
        }
        if (!isShowSuppliers) {
          // When the suppliers box is unchecked, only customers whose account has TypeBalance 0 or
          // 1 are kept.
          str4 += " and Customers.AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";
        }
        if (SqlFormat.businessType == 7)
        {
          if (SqlFormat.currentUser.limitAccounts) {
            str4 = str4 + " and Accounts.GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + AppContext.userGUID + "') ";
          }
          // Cost restriction: the account's cost equals the user's cost, is the zero GUID, or is a
          // direct child of it. The restriction covers one ParentGUID level only.
          if (!SqlFormat.currentUser.costGUID.equals("00000000-0000-0000-0000-000000000000")) {
            str4 = str4 + " and (Accounts.CostGUID = '" + SqlFormat.currentUser.costGUID + "' or Accounts.CostGUID = '00000000-0000-0000-0000-000000000000'" +
                    " or Accounts.CostGUID in (select GUID from Cost where ParentGUID = '" + SqlFormat.currentUser.costGUID + "')) ";
          }
        }
        sqlString = str4 + " order by Customers." + AppContext.getNameField();
        // str12 is rebuilt from scratch here; with no customer chosen it keeps its initial " where
        // (1 = 1) ".
        if (!currCustomer.equals("00000000-0000-0000-0000-000000000000")) {
          str12 = " where (1 = 1) " + " and Customers.GUID = '" + currCustomer + "' ";
        }
        if (!isShowSuppliers) {
          str12 += " and Customers.AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";
        }
        if (SqlFormat.businessType == 7)
        {
          if (SqlFormat.currentUser.limitAccounts) {
            str12 += " and Accounts.GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + AppContext.userGUID + "') ";
          }
          if (!SqlFormat.currentUser.costGUID.equals("00000000-0000-0000-0000-000000000000")) {
            str12 += " and (Accounts.CostGUID = '" + SqlFormat.currentUser.costGUID + "' or Accounts.CostGUID = '00000000-0000-0000-0000-000000000000'" +
                    " or Accounts.CostGUID in (select GUID from Cost where ParentGUID = '" + SqlFormat.currentUser.costGUID + "')) ";
          }
        }
        // This sums the Credit and Debit already stored on Accounts, aliased as period figures.
        // The date range and cost-centre filter are not applied on this path.
        String str15 = " select Accounts.GUID as GUID, sum(Accounts.Credit) as PeriodCredit, sum(Accounts.Debit) as PeriodDebit from Accounts  inner join Customers on Customers.AccountGUID = Accounts.GUID "
                + (!accountsIn.equals("") ? str12 + " and Accounts.GUID in (" + accountsIn + ") " : str12);
        sqlString3 = str15 + " group by Accounts.GUID ";
        // No previous-balance query exists on this path, so sql2 is passed as an empty string.
        sqlString2 = "";
      } else {
        if (isSqlServer) {
          // Arguments are positional and must keep this order: begin, end, account, customer, a
          // literal true, empty accounts, currency, user, https, cost, reconciliation, suppliers,
          // then a user GUID and a cost GUID. The account argument uses getGUID rather than the
          // getReportGUID value read earlier.
          String str9 = "EXECUTE proBalancesCustomersReport '" + (this.dateBegin + "', '" + this.dateEnd + "' ");
          String str10 = str9 + ", " + SqlFormat.formatGuid(this.accountsEdit.getGUID());
          String str11 = str10 + ", " + SqlFormat.formatGuid(this.customersEdit.getGUID());
          String str16 = str11 + ", " + SqlFormat.formatBool(true);
          String str17 = str16 + ", " + SqlFormat.formatBool(this.emptyAccounts.isChecked());
          String str18 = str17 + ", " + SqlFormat.formatGuid(this.currencySpinner.getGUID());
          String str19 = str18 + ", " + SqlFormat.formatGuid(userEdit.getGUID());
          String str22 = str19 + ", " + SqlFormat.formatBool(https);
          String str24 = str22 + ", " + SqlFormat.formatGuid(currCost);
          String str26 = str24 + ", " + SqlFormat.formatBool(this.reconciliation.isChecked());

          String str26_1 = str26 + ", " + SqlFormat.formatBool(this.showSuppliers.isChecked());

          String str23;
          if (SqlFormat.businessType == 7)
          {
            // The user GUID is passed only when limitAccounts is set; otherwise the zero GUID is
            // passed.
            String str24_1 = !((SqlFormat.currentUser.limitAccounts))?(str26_1 + ", " + SqlFormat.formatGuid("00000000-0000-0000-0000-000000000000")):(str26_1 + ", " + SqlFormat.formatGuid(AppContext.userGUID));
            str23 = str24_1 + ", " + SqlFormat.formatGuid(SqlFormat.currentUser.costGUID);
          }else
            str23 = str26_1 + ", " + SqlFormat.formatGuid("00000000-0000-0000-0000-000000000000") + ", " + SqlFormat.formatGuid("00000000-0000-0000-0000-000000000000");
          sqlString = str23;
          // The procedure returns the whole result, so sql2 and sql3 are empty on SQL Server.
          sqlString2 = "";
          sqlString3 = "";
        } else {
          String accountsIn;
          if (!currAccount.equals("00000000-0000-0000-0000-000000000000")) {
            accountsIn = AppContext2.getAccountsIn(currAccount);
          } else {
            accountsIn = "";
          }
          if (currAccount.equals("00000000-0000-0000-0000-000000000000")
                  && !currCustomer.equals("00000000-0000-0000-0000-000000000000")) {
            currAccount = AppContext.getDatabase().getValueGuid("Customers", "AccountGUID", "GUID = '" + currCustomer + "'");
          }
          if (this.reconciliation.isChecked() && !currAccount.equals("00000000-0000-0000-0000-000000000000")) {
            this.dateBegin = AppContext2.getReconciliationDate(this.dateBegin = this.dateFromEdit.getDate(), currAccount);
          }
          // This customer list is built the same way as the account-totals path above.
          String str4 = " select Customers." + AppContext.getNameField() + " as AccName, 0 as FinancialArrears, 0 as FinancialDebit, 0 as CurrentBalance, 0 as PreviousDebit, 0 as PreviousCredit, 0 as PeriodCredit, 0 as PeriodDebit, 0 as LastDebit, 0 as LastCredit, Customers.Phone as PhoneCust, Customers.Mobile as MobileCust, Customers.Address as AddressCust, Accounts.GUID as AccGUID, Customers.GUID as CustGUID from Customers  inner join Accounts on Accounts.GUID = Customers.AccountGUID ";
          str4 += " where (1 = 1) ";
          if (!currCustomer.equals("00000000-0000-0000-0000-000000000000")) {
            str4 += " and Customers.GUID = '" + currCustomer + "' ";
          }
          if (!accountsIn.equals("")) {
            str4 += " and Accounts.GUID in (" + accountsIn + ") ";
          }
          if (!isShowSuppliers) {
            str4 += " and Customers.AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";
          }
          if (SqlFormat.businessType == 7)
          {
            if (SqlFormat.currentUser.limitAccounts) {
              str4 = str4 + " and Accounts.GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + AppContext.userGUID + "') ";
            }
            if (!SqlFormat.currentUser.costGUID.equals("00000000-0000-0000-0000-000000000000")) {
              str4 = str4 + " and (Accounts.CostGUID = '" + SqlFormat.currentUser.costGUID + "' or Accounts.CostGUID = '00000000-0000-0000-0000-000000000000'" +
                      " or Accounts.CostGUID in (select GUID from Cost where ParentGUID = '" + SqlFormat.currentUser.costGUID + "')) ";
            }
          }
          sqlString = str4 + " order by Customers." + AppContext.getNameField();

          // Period bounds are inclusive on both ends, and only posted bonds outside the recycle
          // bin count.
          String str15 = " where EntryBonds.Date >= '" + this.dateBegin + "' ";
          str15 += " and EntryBonds.Date <= '" + this.dateEnd + "' ";
          str15 += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";
          if (!currCustomer.equals("00000000-0000-0000-0000-000000000000")) {
            str15 += " and Customers.GUID = '" + currCustomer + "' ";
          }
          // Cost filtering works at item level and accepts the chosen cost or any direct child of
          // it.
          if (!currCost.equals("00000000-0000-0000-0000-000000000000")) {
            str15 += " and (EntryBondsItems.CostGUID = '" + currCost + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + currCost + "'))";
          }
          if (!isShowSuppliers) {
            str15 += " and Customers.AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";
          }
          if (SqlFormat.businessType == 7)
          {
            if (SqlFormat.currentUser.limitAccounts) {
              str15 += " and Accounts.GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + AppContext.userGUID + "') ";
            }
            if (!SqlFormat.currentUser.costGUID.equals("00000000-0000-0000-0000-000000000000")) {
              str15 += " and (Accounts.CostGUID = '" + SqlFormat.currentUser.costGUID + "' or Accounts.CostGUID = '00000000-0000-0000-0000-000000000000'" +
                      " or Accounts.CostGUID in (select GUID from Cost where ParentGUID = '" + SqlFormat.currentUser.costGUID + "')) ";
            }
          }
          // Period sums come from entry items joined through to the customer's account, grouped
          // per account GUID so they can be matched to AccGUID rows.
          String str16 = " select Accounts.GUID as GUID, sum(EntryBondsItems.Credit) as PeriodCredit, sum(EntryBondsItems.Debit) as PeriodDebit from EntryBonds  inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID  inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID  inner join Customers on Customers.AccountGUID = Accounts.GUID "
                  + (!accountsIn.equals("") ? str15 + " and Accounts.GUID in (" + accountsIn + ") " : str15);
          sqlString3 = str16 + " group by Accounts.GUID ";

          // The previous balance uses a strict less-than on dateBegin. A bond dated exactly on
          // dateBegin therefore counts in the period sums only, never in both. When reconciliation
          // moved dateBegin, both boundaries move with it.
          String str27 = " where EntryBonds.Date < '" + this.dateBegin + "' ";
          if (!currCustomer.equals("00000000-0000-0000-0000-000000000000"))
            str27 = (str27 + " and Customers.GUID = '" + currCustomer + "' ");

          str27 += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";
          // Here the account filter is appended directly rather than through the ternary used for
          // the period query.
          if (!accountsIn.equals("")) {
            str27 += " and Accounts.GUID in (" + accountsIn + ") ";
          }
          if (!currCost.equals("00000000-0000-0000-0000-000000000000")) {
            str27 += " and (EntryBondsItems.CostGUID = '" + currCost + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + currCost + "'))";
          }
          if (!isShowSuppliers) {
            str27 += " and Customers.AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";
          }
          if (SqlFormat.businessType == 7) {
            if ((SqlFormat.currentUser.limitAccounts))
              str27 += " and Accounts.GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + AppContext.userGUID + "') ";
            if (!SqlFormat.currentUser.costGUID.equals("00000000-0000-0000-0000-000000000000"))
              str27 += " and (Accounts.CostGUID = '" + SqlFormat.currentUser.costGUID + "' or Accounts.CostGUID = '00000000-0000-0000-0000-000000000000'" +
                      " or Accounts.CostGUID in (select GUID from Cost where ParentGUID = '" + SqlFormat.currentUser.costGUID + "')) ";
          }
          String str28 = " select Accounts.GUID, sum(EntryBondsItems.Credit) as PreviousCredit, sum(EntryBondsItems.Debit) as PreviousDebit from EntryBonds  inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID  inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID  inner join Customers on Customers.AccountGUID = Accounts.GUID "
                  + str27;
          sqlString2 = str28 + " group by Accounts.GUID ";
        }
      }
      this.reportTitle = getTitleText(R.string.balances_customers);

      // The three SQL strings go to the preview as extras sql, sql2 and sql3; any that the chosen
      // path does not use is an empty string.
      Intent intent = new Intent(this, BalancesCustomersPreview.class);
      intent.putExtra("sql", sqlString);
      intent.putExtra("sql2", sqlString2);
      intent.putExtra("sql3", sqlString3);

      // The empty-accounts choice is passed separately as a boolean. Outside SQL Server it is not
      // part of any query string.
      intent.putExtra("isEmptyAccounts", this.emptyAccounts.isChecked());
      this.startPreview(intent, https);
    }
    catch (Exception ex)
    {
      // Any failure while building the strings is logged as Acc239, and the preview is not
      // started.
      ArbGlobal.addError("Acc239", ex);
    }
  }
  
  @Override
  public final void setEndHistory()
  {
    super.setEndHistory();
    
    // A stored history GUID other than the zero GUID is loaded back into the account picker; the
    // zero GUID leaves the picker unchanged.
    if (!this.historyGUID.equals("00000000-0000-0000-0000-000000000000")) {
      this.accountsEdit.setGUID(this.historyGUID);
    }
  }
}
