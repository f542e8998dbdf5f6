/*
 * Builds the customer/account statement filter screen and turns its choices into query text for a
 * separate preview activity. getLayoutResource and defineColumns fix the report name and the
 * column layout, and startReport binds and configures the filter widgets. openPreview reads those
 * widgets and builds one of two outputs. Under MSSQL it builds a single EXECUTE call to a stored
 * procedure. Otherwise it builds an inline bill-items SELECT plus a grouped entry-bond account
 * query. The widget fields are set only in startReport, so it must run before openPreview or
 * setEndHistory; dateFrom and dateTo are shared state that openPreview overwrites.
 */
package acc.app.accapp;

import common.AppConstants;
import common.ReportUtils;
import common.SqlFormat;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.OrderReportCustSpinner;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.AppSettings;

public class CustomerAccountStatementReport extends BaseReportActivity {
    /**
     * Filter widgets, null until startReport binds them from the inflated view; openPreview and
     * setEndHistory read them afterwards.
     */
    public CheckBox showOnlyCustomers, showDetails, showReconciliation, showPreviousBalance;
    public CurrencySpinner currencySpinner;
    public OrderReportCustSpinner orderSpinner;
    public CostEdit costEdit;
    public AccountsEdit accountsEdit;
    public CustomersEdit customersEdit;
    public GroupsEdit groupsEdit;
    public MaterialsEdit materialsEdit;

    @Override
    public final int getTitleResource() {
        return R.string.account_statement;
    }

    @Override
    public final int getLayoutResource() {
        // reportName is assigned as a side effect here, so it is set whenever the base class asks
        // for the layout.
        reportName = "account_statement";
        return R.layout.customer_account_statement;
    }

    @Override
    public final void defineColumns() {
        // Column names and their order match, one for one, the aliases in the inline SELECT built
        // by openPreview (Date, Number, BillsPatternsGUID … FontColor), so adding or moving a
        // column means changing the query in step.
        initColumns(35);
        // The Date column is a text column under MSSQL and a date column otherwise.
        if (useMssql)
            addTextColumn(2.0, "Date", R.string.acc_date);
        else
            addDateColumn(2.0, "Date", R.string.acc_date);
        addHiddenColumn("Number");
        addHiddenColumn("BillsPatternsGUID");
        addHiddenColumn("IsInput");
        addTextColumn(2.0, "BillName", R.string.type_bill);
        addHiddenColumn("CustomerName");
        addHiddenColumn("NumBound");
        addMoneyColumn(1.0, "Debit", R.string.debit);
        addMoneyColumn(1.0, "Credit", R.string.credit);
        addTextColumn(3.0, "Notes", R.string.notes);
        addHiddenColumn("Code");
        addHiddenColumn("Name");
        addQtyColumn("Qty", R.string.qty);
        // Columns set to visible = false here still exist and can be shown later; openPreview
        // hides more of them when details are off.
        addQtyColumn("BonusQty", R.string.gift).visible = false;
        addMoneyColumn(1.0, "Price", R.string.price);
        addMoneyColumn(1.0, "VAT", R.string.vat).visible = false;
        addMoneyColumn(1.0, "Total", R.string.total);
        addHiddenColumn("PayType");
        // Unity is hidden when fewer than two units are configured; with two or more it becomes a
        // text column that starts hidden.
        if (AppSettings.getUnitCount() < 2)
            addHiddenColumn("Unity");
        else
            addTextColumn(1.5, "Unity", R.string.unity).visible = false;
        addTextColumn(2.0, "NotesBill", R.string.billing_notes).visible = false;
        addTextColumn(1.5, "UserName", R.string.user).visible = false;
        addTextColumn(1.0, "NumRegester", R.string.reference_number).visible = false;
        addHiddenColumn("AccountGUID");
        addHiddenColumn("BillGUID");
        addHiddenColumn("MaterialGUID");
        addHiddenColumn("CustomerGUID");

        addHiddenColumn("Disc");
        addHiddenColumn("Extra");
        addHiddenColumn("Tax");
        addHiddenColumn("PayCash");
        addHiddenColumn("PayBank");

        // The slot that holds the NotesItems alias in the inline query is named NotesBill when the
        // MSSQL procedure is used.
        if (useMssql)
            addHiddenColumn("NotesBill");
        else
            addHiddenColumn("NotesItems");
        addHiddenColumn("EntryGUID");
        addHiddenColumn("BackColor");
        addHiddenColumn("FontColor");
    }

    @Override
    public void startReport(View view) {
        super.startReport(view);
        accountsEdit = view.findViewById(R.id.editAccounts);
        accountsEdit.initAccounts(this);
        (customersEdit = view.findViewById(R.id.editCustomers)).initCustomers(this);
        (groupsEdit = view.findViewById(R.id.editGroups)).initGroups(this, false);
        (materialsEdit = view.findViewById(R.id.editMaterials)).initMaterials(this);
        (costEdit = view.findViewById(R.id.editCost)).initCost(this);
        orderSpinner = view.findViewById(R.id.spinnerOrder);
        // If initOrder throws, the error is logged and setIndex(1) still runs on the spinner.
        try {
            orderSpinner.initOrder(this, null, AppConstants.customerOrderTypes);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }
        // Index 1 is the default; openPreview treats only index 0 as order data, so the default is
        // the non-order statement.
        orderSpinner.setIndex(1);

        showOnlyCustomers = view.findViewById(R.id.checkOnlyCustomers);
        showDetails = view.findViewById(R.id.checkShowDetails);
        showReconciliation = view.findViewById(R.id.checkReconciliation);
        showPreviousBalance = view.findViewById(R.id.checkPreviousBalance);
        currencySpinner = view.findViewById(R.id.spinnerCurrency);
        currencySpinner.initCurrency(this, false, false);
        // With business type 7 the account filter is disabled and the user row is hidden;
        // openPreview then refuses to run without a customer.
        if (SqlFormat.businessType == 7) {
            accountsEdit.setEnabled(false);
            view.findViewById(R.id.layoutUser).setVisibility(View.GONE);
        }
        // Previous balance and currency are only offered under MSSQL because only the
        // stored-procedure call passes isPreviousBalance and currencyGUID; the inline query
        // ignores them.
        if (useMssql) {
            view.findViewById(R.id.layoutPreviousBalance).setVisibility(View.VISIBLE);
        }
        if (AppSettings.useCurrency && useMssql) {
            view.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
        }
        if (AppSettings.useCost())
            view.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        else
            costEdit.setTag(null);
        loadPatterns("", true, true, true);
    }

    @Override
    public final void openPreview(boolean isLatin) {
        super.openPreview(isLatin);
        try {
            // Returns before any query is built when the base class reports the report as blocked;
            // exceptions below are logged under their own code rather than thrown.
            if (isReportBlocked())
                return;
            // Index 0 means order data; this becomes the value 1 (orders) or 2 (otherwise) passed
            // to the procedure and the isOrderData extra.
            boolean isOrderData = orderSpinner.getIndex() == 0;
            String customerGUID = customersEdit.getGUID();
            // A customer GUID equal to the zero GUID stops the preview with a message when
            // business type is 7.
            if (SqlFormat.businessType == 7 && customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                showMes(R.string.meg_check_customer);
                return;
            }
            boolean isDetails = showDetails.isChecked();
            // Without details the item-level columns are hidden and the changed column set is
            // handed to ReportPreview before the preview starts.
            if (!isDetails) {
                getColumn("Qty").visible = false;
                getColumn("BonusQty").visible = false;
                getColumn("Price").visible = false;
                getColumn("VAT").visible = false;
                getColumn("Total").visible = false;
                ReportPreview.setSharedRows(columns);
            }

            // The chosen name column is pasted into the SQL for bill pattern, customer, account,
            // material and user names and into the ORDER BY.
            String nameColumn = AppContext.getNameField();
            if (isLatin)
                nameColumn = AppContext.getLatinNameField();
            // getDateBegin and getDateEnd give the bounds used by the inclusive date comparisons
            // in both queries.
            dateFrom = dateFromPicker.getDateBegin();
            dateTo = dateToPicker.getDateEnd();

            String accountGUID = accountsEdit.getReportGUID();
            String groupGUID = groupsEdit.getReportGUID();
            String materialGUID = materialsEdit.getGUID();

            String userGUID = userEdit.getGUID();
            String costGUID = costEdit.getReportGUID();
            String currencyGUID = currencySpinner.getGUID();
            boolean isOnlyCustomers = showOnlyCustomers.isChecked();
            boolean isPreviousBalance = showPreviousBalance.isChecked();
            boolean isReconciliation = showReconciliation.isChecked();
            saveFilterHistory(customersEdit, accountsEdit, currencySpinner, costEdit);

            String patternsWhere = getPatternsWhere();
            String sqlSelect, sqlEntries, reconciliationGUID;

            if (useMssql) {
                // The procedure takes its arguments by position: dates, five GUID filters, flags,
                // order type, language, then localized label texts. Inserting or removing one
                // shifts every later argument, so this list must stay in the procedure's parameter
                // order.
                sqlSelect = "EXECUTE proCustomerAccountStatement '" + dateFrom + "', '" + dateTo + "' ";
                sqlSelect += ", " + SqlFormat.formatGuid(accountGUID);
                sqlSelect += ", " + SqlFormat.formatGuid(customerGUID);
                sqlSelect += ", " + SqlFormat.formatGuid(groupGUID);
                sqlSelect += ", " + SqlFormat.formatGuid(materialGUID);
                sqlSelect += ", " + SqlFormat.formatGuid(userGUID);
                sqlSelect += ", " + SqlFormat.formatBool(isPreviousBalance);
                sqlSelect += ", " + SqlFormat.formatGuid(currencyGUID);
                if (isOrderData)
                    sqlSelect += ", " + SqlFormat.formatInt(1);
                else
                    sqlSelect += ", " + SqlFormat.formatInt(2);
                sqlSelect += ", " + SqlFormat.formatBool(isLatin);
                // The label texts are passed in the current language so the procedure can put them
                // in its rows as text.
                sqlSelect += ", " + SqlFormat.formatText(getLangText(R.string.entry_bond));

                sqlSelect += ", " + SqlFormat.formatGuid(costGUID);
                sqlSelect += ", " + SqlFormat.formatBool(isReconciliation);
                sqlSelect += ", " + SqlFormat.formatBool(isDetails);
                sqlSelect += ", " + SqlFormat.formatBool(isOnlyCustomers);

                sqlSelect += ", " + SqlFormat.formatText(getFilterDescription());

                sqlSelect += ", " + SqlFormat.formatInt(0);
                sqlSelect += ", " + SqlFormat.formatBool(false);
                sqlSelect += ", " + SqlFormat.formatText(getLangText(R.string.cash));
                sqlSelect += ", " + SqlFormat.formatText(getLangText(R.string.futures));
                sqlSelect += ", " + SqlFormat.formatText(getLangText(R.string.bank));
                sqlSelect += ", " + SqlFormat.formatText(getLangText(R.string.credit_card));
                sqlSelect += ", " + SqlFormat.formatText(getLangText(R.string.gift_card));
                sqlSelect += ", " + SqlFormat.formatText(getLangText(R.string.paypal));
                sqlSelect += ", " + SqlFormat.formatText(getLangText(R.string.bill_value));
                sqlSelect += ", " + SqlFormat.formatText(getLangText(R.string.total));

                sqlSelect += ", " + SqlFormat.formatText(getLangText(R.string.current_balance));

                sqlSelect += ", " + SqlFormat.formatText(getLangText(R.string.previous_balance));
                sqlSelect += ", " + SqlFormat.formatText(getLangText(R.string.disc));
                sqlSelect += ", " + SqlFormat.formatText(getLangText(R.string.extra));
                sqlSelect += ", " + SqlFormat.formatText(getLangText(R.string.tax));
                sqlSelect += ", " + SqlFormat.formatText(getLangText(R.string.cash_payment));
                sqlSelect += ", " + SqlFormat.formatText(getLangText(R.string.bank_payment));
                sqlSelect += ", " + SqlFormat.formatText(getLangText(R.string.supplier));
                sqlSelect += ", " + SqlFormat.formatText(getLangText(R.string.customer));

                // The MSSQL path sends an empty second query and the zero GUID as reconciliation
                // account.
                sqlEntries = "";
                reconciliationGUID = "00000000-0000-0000-0000-000000000000";
            } else {
                // Picks the account for reconciliation. When the account filter is the zero GUID
                // and a customer is chosen, it uses that customer's AccountGUID from Customers;
                // otherwise it uses the account filter itself.
                if (accountGUID.equals("00000000-0000-0000-0000-000000000000") && !customerGUID.equals("00000000-0000-0000-0000-000000000000"))
                    reconciliationGUID = AppContext.getDatabase().getValueGuid("Customers", "AccountGUID", "GUID = '" + customerGUID + "'");
                else
                    reconciliationGUID = accountGUID;
                // With reconciliation on, dateFrom is replaced by
                // ReportUtils.getReconciliationDate on the picker's plain date. Because dateFrom
                // is reused below, the new start date applies to both queries.
                if (showReconciliation.isChecked() && !reconciliationGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    dateFrom = dateFromPicker.getDate();
                    dateFrom = ReportUtils.getReconciliationDate(dateFrom, reconciliationGUID);
                }
                sqlSelect = " select  Bills.Date, Bills.Number, BillsPatternsGUID, BillsPatterns.IsInput as IsInput, Coalesce(BillsPatterns." + nameColumn + ", '') as BillName, ";
                sqlSelect += " Coalesce(Customers." + nameColumn + ", Accounts." + nameColumn + ") as CustomerName, ";
                sqlSelect += " '' as NumBound, ";
                // Debit and Credit split Bills.TotalNet by pattern direction. For example, a bill
                // with IsInput 0 and TotalNet 150 gives Debit 150 and Credit 0; IsInput 1 gives
                // the reverse, and any other value gives 0 in both. Each item row of a bill
                // carries the same TotalNet.
                sqlSelect += " Case BillsPatterns.IsInput ";
                sqlSelect += "   When 0 then Bills.TotalNet ";
                sqlSelect += "   else 0 ";
                sqlSelect += " end as Debit, ";
                sqlSelect += " Case BillsPatterns.IsInput ";
                sqlSelect += "   When 1 then Bills.TotalNet ";
                sqlSelect += "   else 0 ";
                sqlSelect += " end as Credit, ";
                sqlSelect += " '' as Notes, ";
                sqlSelect += " Materials.Code, Materials." + nameColumn + " as Name ";
                // Converts the stored quantity into the item's chosen unit. Unity 1 to 4 picks
                // Unit2Fact to Unit5Fact, and anything else divides by 1. For example, Qty 24 with
                // Unity 1 and Unit2Fact 12 gives 2.
                sqlSelect += " , BillItems.Qty / ";
                sqlSelect += "   Case BillItems.Unity ";
                sqlSelect += "     When 4 then Materials.Unit5Fact ";
                sqlSelect += "     When 3 then Materials.Unit4Fact ";
                sqlSelect += "     When 2 then Materials.Unit3Fact ";
                sqlSelect += "     When 1 then Materials.Unit2Fact ";
                sqlSelect += "     else 1 ";
                sqlSelect += "   end as Qty ";
                sqlSelect += " , BillItems.BonusQty / ";
                sqlSelect += "   Case BillItems.Unity ";
                sqlSelect += "     When 4 then Materials.Unit5Fact ";
                sqlSelect += "     When 3 then Materials.Unit4Fact ";
                sqlSelect += "     When 2 then Materials.Unit3Fact ";
                sqlSelect += "     When 1 then Materials.Unit2Fact ";
                sqlSelect += "     else 1 ";
                sqlSelect += "   end as BonusQty ";
                // Adds the item's per-unit share of (Extra - Disc) to Price, with a zero factor
                // treated as 1 and zero Qty adding nothing. For example, Price 10, Disc 6, Extra
                // 0, Qty 24, Unity 1 and Unit2Fact 12 give 10 + (-6 / 2) = 7.
                sqlSelect += " , BillItems.Price + (    case BillItems.Qty " +
                        "     When 0 then 0" +
                        "      else (BillItems.Extra-BillItems.Disc)/" +
                        "      (BillItems.Qty/case BillItems.Unity " +
                        "       when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end" +
                        "       when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end" +
                        "       when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end" +
                        "       when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end" +
                        "       else 1" +
                        "      end)" +
                        "    end" +
                        "   ) as Price ";
                // Total is a constant 0 in this query.
                sqlSelect += " , BillItems.VAT as VAT, 0 as Total, Bills.PayType as PayType ";
                // The unit name is chosen by the same Unity index as the quantity factor.
                sqlSelect += " , Case BillItems.Unity ";
                sqlSelect += "     When 4 then Materials.Unit5 ";
                sqlSelect += "     When 3 then Materials.Unit4 ";
                sqlSelect += "     When 2 then Materials.Unit3 ";
                sqlSelect += "     When 1 then Materials.Unit2 ";
                sqlSelect += "     else Materials.Unity ";
                sqlSelect += "   end as Unity ";
                sqlSelect += " , Bills.Notes as NotesBill ";
                sqlSelect += " , Coalesce(Users." + nameColumn + ", '') as UserName ";
                sqlSelect += " , Bills.NumberRegester as NumRegester ";
                // A bill's customer's own account is preferred over the bill's CustAccGUID
                // account.
                sqlSelect += " , Coalesce(CustAcc.Guid, Accounts.Guid) as AccountGUID ";
                sqlSelect += " , Bills.Guid as BillGUID ";
                sqlSelect += " , Materials.Guid as MaterialGUID ";
                sqlSelect += " , Coalesce(Customers.Guid, '00000000-0000-0000-0000-000000000000') as CustomerGUID ";
                sqlSelect += " , Bills.Disc as Disc ";
                sqlSelect += " , Bills.Extra as Extra ";
                sqlSelect += " , Bills.Tax as Tax ";
                sqlSelect += " , Bills.PayCash as PayCash ";
                sqlSelect += " , Bills.PayBank as PayBank ";
                sqlSelect += " , BillItems.Notes as NotesItems ";
                // Constant filler values keep the column count and order aligned with
                // defineColumns.
                sqlSelect += " , '00000000-0000-0000-0000-000000000000' as EntryGUID, 0 as BackColor, 0 as FontColor ";
                // The inner joins drop item rows whose bill, pattern, material or bill account row
                // is absent. The left joins keep bills with no customer, no customer account or no
                // user.
                sqlSelect += " from BillItems ";
                sqlSelect += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
                sqlSelect += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
                sqlSelect += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
                sqlSelect += " inner join Accounts on Accounts.Guid = Bills.CustAccGUID ";
                sqlSelect += " left join Customers on Customers.Guid = Bills.CustGUID ";
                sqlSelect += " left join Accounts as CustAcc on CustAcc.Guid = Customers.AccountGUID ";
                sqlSelect += " left join Users on Users.Guid = Bills.UserGUID ";

                // Only posted bills outside the recycle bin are kept, within an inclusive date
                // range.
                sqlSelect += " where Bills.Date >= '" + dateFrom + "'";
                sqlSelect += " and Bills.Date <= '" + dateTo + "'";
                sqlSelect += " and (Bills.IsRecycleBin = 0) ";
                sqlSelect += " and (Bills.IsPosted = 1) ";

                // getAccountGuids expands the account into an IN list. A bill matches through its
                // customer's account or its bill account. Unless only customers are shown, a bill
                // also matches when its posted entry has any item on those accounts.
                if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    String guids = ReportUtils.getAccountGuids(accountGUID);
                    sqlSelect += " and ( ";
                    sqlSelect += " Customers.AccountGUID in (" + guids + ") or CustAcc.Guid in (" + guids + ") or Accounts.Guid in (" + guids + ") ";
                    if (!isOnlyCustomers)
                        sqlSelect += " or Bills.EntryGUID in (select EntryBondsItems.ParentGUID from EntryBondsItems where EntryBondsItems.AccountGUID in (" + guids + ")) ";
                    sqlSelect += " ) ";
                }

                // Each filter below is added only when its GUID differs from the zero GUID.
                if (!customerGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sqlSelect += " and Bills.CustGUID = '" + customerGUID + "'";

                if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sqlSelect += " and (Materials.GroupGUID in (" + ReportUtils.getGroupGuids(groupGUID) + ")) ";

                if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sqlSelect += " and BillItems.MaterialGUID = '" + materialGUID + "'";

                if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sqlSelect += " and Bills.UserGUID = '" + userGUID + "'";

                // Cost matches the chosen cost centre or its direct children only, one level down.
                if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sqlSelect += " and (Bills.CostGUID = '" + costGUID + "' or Bills.CostGUID in (select GUID from Cost where ParentGUID = '" + costGUID + "'))";

                // When patternsWhere is not empty, its text is placed inside IN (...) exactly as
                // it is.
                if (!patternsWhere.equals(""))
                    sqlSelect += " and BillsPatternsGUID in (" + patternsWhere + ")";

                // Rows are grouped by customer or account name, then by date. Within a date, input
                // bills come before output bills (IsInput DESC), then rows follow bill number and
                // item number.
                sqlSelect += " order by Coalesce(Customers." + nameColumn + ", Accounts." + nameColumn + "), Bills.Date, BillsPatterns.IsInput DESC, Bills.Number, BillItems.Number ";

                //EntryBonds vouchers
                sqlEntries = isOnlyCustomers ? " select EntryBondsItems.AccountGUID from EntryBonds " : " select EntryBondsItems.AccountGUID from EntryBonds ";
                // This query returns one row per account that has posted entry-bond items in the
                // range.
                sqlEntries += " inner join EntryBondsItems on EntryBonds.Guid = EntryBondsItems.ParentGUID ";
                // With only customers shown, the inner join keeps just accounts linked to a
                // customer; otherwise the left join keeps all accounts.
                sqlEntries += isOnlyCustomers ? " inner join Customers on Customers.AccountGUID = EntryBondsItems.AccountGUID " : " left join Customers on Customers.AccountGUID = EntryBondsItems.AccountGUID ";
                // This left join, together with the COALESCE test below, excludes entries that a
                // bill points to through EntryGUID. Those bills already appear in the first query.
                sqlEntries += " left join Bills on Bills.EntryGUID = EntryBonds.GUID ";

                sqlEntries += " where EntryBonds.Date >= '" + dateFrom + "' and EntryBonds.Date <= '" + dateTo + "'";
                sqlEntries += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";

                // Unlike the bill query, the account filter here has no entry subquery. It matches
                // a customer's account or the entry item's own account.
                if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    String guids = ReportUtils.getAccountGuids(accountGUID);
                    sqlEntries += " and ( ";
                    sqlEntries += " Customers.AccountGUID in (" + guids + ") or EntryBondsItems.AccountGUID in (" + guids + ") ";
                    sqlEntries += " ) ";
                }
                // Filtering on Customers.GUID also drops entry items with no linked customer, even
                // when the left join is used.
                if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sqlEntries += " and Customers.GUID = '" + customerGUID + "'";
                }
                sqlEntries += " and (COALESCE(Bills.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') ";

                if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sqlEntries += " and EntryBonds.UserGUID = '" + userGUID + "'";
                }
                if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sqlEntries += " and (EntryBondsItems.CostGUID = '" + costGUID + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGUID + "'))";
                // The GROUP BY makes each account appear once, however many entries it has.
                sqlEntries += " group by EntryBondsItems.AccountGUID ";
            }
            // The title depends only on the only-customers option.
            title = isOnlyCustomers ? getLangText(R.string.customer_account_statement_preview) : getLangText(R.string.account_statement_preview);
            Intent intent = new Intent(this, acc.app.accapp.CustomerAccountStatementPreview.class);
            // These extra keys are the interface with CustomerAccountStatementPreview, which
            // receives both query texts, the filters and the reconciliation account.
            intent.putExtra("UserGUID", userGUID);
            intent.putExtra("costGUID", costGUID);
            intent.putExtra("isDetails", isDetails);
            intent.putExtra("isOrderData", isOrderData);
            intent.putExtra("sql", sqlSelect);
            intent.putExtra("sql2", sqlEntries);
            intent.putExtra("ReconciliationGUID", reconciliationGUID);
            intent.putExtra("patternsWhere", patternsWhere);
            intent.putExtra("currentBalanceText", getLangText(R.string.current_balance));
            // The customer name column is requested only when the customer GUID equals the zero
            // GUID.
            intent.putExtra("isShowCustomerName", customerGUID.equals("00000000-0000-0000-0000-000000000000"));
            startPreview(intent, isLatin);
        } catch (Exception e) {
            ArbGlobal.addError("Acc290", e);
        }
    }

    @Override
    public final void setEndHistory() {
        super.setEndHistory();
        // After the base history handling, selectedGuid is restored into the customer filter first
        // and fallbackGuid second. Neither is applied when both equal the zero GUID.
        if (!selectedGuid.equals("00000000-0000-0000-0000-000000000000"))
            customersEdit.setGUID(selectedGuid);
        else if (!fallbackGuid.equals("00000000-0000-0000-0000-000000000000"))
            customersEdit.setGUID(fallbackGuid);
    }
}
