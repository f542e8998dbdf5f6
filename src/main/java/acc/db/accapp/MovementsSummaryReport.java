/*
 * Options screen for a movements summary report. It binds account, cost-center, currency, price
 * and price-policy pickers plus tax and cash/futures checkboxes. onCodeScanned then turns these
 * choices into a SQL string and an Intent for MovementsSummaryPreview. The report has two
 * side-by-side column groups (name, amount, cash, futures) plus colour note columns. startReport
 * must run before onCodeScanned, because it assigns every picker field that onCodeScanned reads.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.PricePolicySpinner;
import acc.db.acclib.PriceSpinner;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public class MovementsSummaryReport extends ReportBaseActivity {
    /**
     * The price spinner selects this index at start. Index 0 is also the case in which the
     * price-policy index is folded into the procedure's price parameter.
     */
    public static final int DEFAULT_INDEX = 0;
    public AccountsEdit accountEdit;
    public AccountsEdit expensesEdit;
    public AccountsEdit revenueEdit;
    public AccountsEdit suppliersEdit;
    public AccountsEdit customersEdit;
    public CostEdit costEdit;
    public CurrencySpinner currencySpinner;
    public CheckBox includeTax, includeCashFutures;
    public TextView titleText;
    public PriceSpinner priceSpinner;
    public PricePolicySpinner pricePolicySpinner;
    @Override
    public final int getLayoutId(){prefix = "movements_summary_report"; return  R.layout.movements_summary_report; }
    @Override
    public final int getTitleResId(){return R.string.movements_summary_report_title;}

    @Override
    public final void loadReportData(){
        // Item keys such as "Name1" must match the column aliases of both queries built in
        // onCodeScanned.
        addItem(1.0, 2,R.string.operation,"Name1");
        addSwitchItem(R.string.amount,"Amount1");
        // The cash and futures columns start hidden, and onCodeScanned resets their visibility
        // from the checkbox on each run.
        addItem(1.0,5,R.string.cash,"Cash1").visible=false;
        addItem(1.0,5,R.string.futures,"Futures1").visible=false;
        addItem(1.0, 2,R.string.operation,"Name2");
        addSwitchItem(R.string.amount,"Amount2");
        addItem(1.0,5,R.string.cash,"Cash2").visible=false;
        addItem(1.0,5,R.string.futures,"Futures2").visible=false;
        addNoteItem("BackColor");
        addNoteItem("FontColor");
    }

    @Override
    public void startReport(View parentView) {
        super.startReport( parentView);
        // Every account editor is loaded with loadTypeOneAccounts, and onCodeScanned later reads
        // their report GUIDs.
        accountEdit=(AccountsEdit)parentView.findViewById(R.id.main_account_edit);accountEdit.loadTypeOneAccounts(this);
        expensesEdit=(AccountsEdit)parentView.findViewById(R.id.expenses_account_edit);expensesEdit.loadTypeOneAccounts(this);
        revenueEdit=(AccountsEdit)parentView.findViewById(R.id.revenue_account_edit);revenueEdit.loadTypeOneAccounts(this);
        suppliersEdit=(AccountsEdit)parentView.findViewById(R.id.suppliers_account_edit);suppliersEdit.loadTypeOneAccounts(this);
        customersEdit=(AccountsEdit)parentView.findViewById(R.id.customers_account_edit);customersEdit.loadTypeOneAccounts(this);
        costEdit=(CostEdit) parentView.findViewById(R.id.cost_center_edit);costEdit.loadCosts(this);
        currencySpinner=(CurrencySpinner) parentView.findViewById(R.id.currency_edit);currencySpinner.loadCurrencies(this,false,false);
        includeTax=(CheckBox) parentView.findViewById(R.id.isIncludeTax);
        includeCashFutures=(CheckBox) parentView.findViewById(R.id.isIncludeCashFutures);
        // The tax divider depends only on business mode, while the main divider needs both demo
        // mode and a simple report.
        if (SettingsStore.isBusinessEnabled()) parentView.findViewById(R.id.tax_divider).setVisibility(View.VISIBLE);
        if (SettingsStore.isDemoMode && isSimpleReport) parentView.findViewById(R.id.main_divider).setVisibility(View.VISIBLE);
        titleText=(TextView) parentView.findViewById(R.id.titleText);
        // The default index is set before the selection handler is attached.
        priceSpinner=(PriceSpinner) parentView.findViewById(R.id.unity_spinner);priceSpinner.populate(this,true);priceSpinner.setSelection(DEFAULT_INDEX);priceSpinner.setOnItemSelectedListener(new SpinnerSelectionHandler(this,15));
        // The policy spinner starts at index 2.
        pricePolicySpinner=(PricePolicySpinner) parentView.findViewById(R.id.price_policy_spinner);pricePolicySpinner.populate(this);pricePolicySpinner.setSelection(2);
        findViewById(R.id.actual_date_text).setVisibility(View.GONE);
        openPatternPicker("",true,true,false,false,true);
    }

    @Override
    public final void onCodeScanned(boolean isScan,EntityKey entityKey) {
        // This is read before super.onCodeScanned runs, so a GUID equal to the all-zero constant
        // stops with the check-account message and the base handling is skipped.
        String accountGUID = accountEdit.getGUID();
        if (accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
            showMes(R.string.meg_check_account); return;
        }
        super.onCodeScanned(isScan, entityKey);
        try{
            // Each run shows or hides all four cash/futures columns together, following the one
            // checkbox.
            findItemByKey("Cash1").visible = includeCashFutures.isChecked();
            findItemByKey("Futures1").visible = includeCashFutures.isChecked();
            findItemByKey("Cash2").visible = includeCashFutures.isChecked();
            findItemByKey("Futures2").visible = includeCashFutures.isChecked();
            // Visibility is set before the rows are handed to ReportPreview, so the preview sees
            // the current checkbox state.
            ReportPreview.setRowsFrom(reportItems);
            String currencyGUID = currencySpinner.getGUID();
            // A true result from checkSelectionValid ends the method without building a query.
            if (checkSelectionValid(currencyGUID)) return;
            if (!priceSpinner.isSelectionAllowed()) return;
            // The policy spinner is validated only when the price spinner is at index 0.
            if (priceSpinner.getIndex() == 0 && !pricePolicySpinner.isSelectionAllowed()) return;
            String patternsWhere = getCheckedNames();
            boolean priceLast = AccountSelection.isUsePriceLastCardReport;
            String unityGUID = priceSpinner.getGUID();
            int priceIndex = pricePolicySpinner.getIndex();
            boolean isIncludeTax=includeTax.isChecked();
            boolean isDefaut;
            // "PriceNull" sets isDefaut. Any other value is prefixed, so "X" is sent as fieldPrice
            // "Materials.X".
            if (unityGUID.equals("PriceNull")) {
                isDefaut = true;
            } else {
                unityGUID = "Materials." + unityGUID;
                isDefaut=false;
            }
            // These dates are stored in inherited fields, and the end date comes from getDateEnd.
            dateFrom = fromDate.getDate();
            dateTo = toDate.getDateEnd();
            String costcenterGUID = costEdit.getReportGUID();
            String expensesGUID = expensesEdit.getReportGUID();
            String revenueGUID = revenueEdit.getReportGUID();
            String suppliersGUID = suppliersEdit.getReportGUID();
            String customersGUID = customersEdit.getReportGUID();
            applyAccountFilter(null, accountEdit, currencySpinner, costEdit);
            String query;
            // isScan is passed to the procedure as its grouping bit.
            boolean groupResults = isScan;
            if (isSimpleReport) {
                // Worked example: price index 0, spinner count 5 and policy index 2 give 7, while
                // a price index of 3 stays 3.
                int query_spinner_set = priceSpinner.getIndex();
                if (query_spinner_set == 0) {
                    query_spinner_set += priceSpinner.getCount() + pricePolicySpinner.getIndex();
                }
                // The dates are inserted between single quotes in their string form, and every
                // later argument is positional, so the order of these appends must match the
                // procedure.
                query = "EXECUTE proMovementsSummaryReport '" + dateFrom + "', '" + dateTo + "' ";
                query += ", " + SqlLiterals.toSqlBit(groupResults);
                query += ", " + SqlLiterals.quoteGuid(costcenterGUID);
                query += ", " + SqlLiterals.quoteGuid(currencyGUID);
                query += ", " + SqlLiterals.quoteGuid(accountGUID);
                query += ", " + Integer.toString(query_spinner_set);
                query += ", " + "0";
                query += ", " + "0";
                query += ", " + SqlLiterals.toSqlBit(priceLast);
                // The localized row labels are quoted with quoteSqlString and passed in this fixed
                // order.
                query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.purchases));
                query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.sales));
                query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.purchases_returns));
                query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.sales_returns));
                query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.net_purchases));
                query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.net_sales));
                query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.payments));
                query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.receipts));
                query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.net_cash));
                query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.value_label));
                // The checked pattern GUIDs are passed through quoteGuidOrEmpty.
                query += ", " + SqlLiterals.quoteGuidOrEmpty(getCheckedGuids());
                // servers from this version on take the extra parameters
                if (AppContext.dbVersionCode>=2420200) {
                    query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.gross_profit));
                    query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.expenses));
                    query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.revenues));
                    query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.expenses_other));
                    query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.net_profit));
                    query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.supplies));
                    query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.customers_debts));
                    query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.customers_payments));
                    // These literal zeros fill positions that this screen always sends as 0.
                    query += ", 0";
                    query += ", " + SqlLiterals.toSqlBit(includeTax.isChecked());
                    query += ", 0";
                    query += ", " + SqlLiterals.quoteGuid(expensesGUID);
                    query += ", " + SqlLiterals.quoteGuid(revenueGUID);
                    query += ", " + SqlLiterals.quoteGuid(suppliersGUID);
                    query += ", " + SqlLiterals.quoteGuid(customersGUID);
                }
            } else {
                // MSSQL limits rows with TOP and other databases with a trailing LIMIT, giving 12
                // rows either way.
                query = AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL ? " select  Top 12 " : " select ";
                // Constant blank and zero columns read from Options, with aliases matching the
                // report item keys.
                query+=" '' as Name1, 0 as Amount1, 0 as Cash1, 0 as Futures1, '' as Name2, 0 as Amount2, 0 as Cash2, 0 as Futures2, 0 as BackColor, 0 as FontColor from Options ";
                if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                    query += " LIMIT 12 ";
                }
            }
            reportType=getLang(R.string.movements_summary_report_title);
            Intent intent = new Intent(this, MovementsSummaryPreview.class);
            // The preview receives the raw selections as well as the SQL string.
            intent.putExtra("isCost", isDefaut);
            intent.putExtra("indexCost", priceIndex);
            intent.putExtra("fieldPrice", unityGUID);
            intent.putExtra("costGUID", costcenterGUID);
            intent.putExtra("accountGUID", accountGUID);
            intent.putExtra("expensesGUID", expensesGUID);
            intent.putExtra("revenueGUID", revenueGUID);
            intent.putExtra("suppliersGUID", suppliersGUID);
            intent.putExtra("customersGUID", customersGUID);
            intent.putExtra("currencyGUID", currencyGUID);
            intent.putExtra("patternsWhere", patternsWhere);
            intent.putExtra("isIncludeTax", isIncludeTax);
            intent.putExtra("sql", query);
            // Called only after every extra has been put on the intent.
            putReportExtras(intent, isScan);
        }
        catch (Exception e) { ArbGlobal.addError("Acc307", e); }
    }

}
