/*
 * Builds the customer account statement: startReport binds the filter widgets, loadReportData
 * registers the report columns, and refreshCodes reads the filters into SQL and packs it into an
 * Intent for CustomerAccountStatementPreview. In simple mode one call to the
 * proCustomerAccountStatement procedure carries every filter and translated label. Otherwise two
 * queries are built, one listing posted bill items and one listing the accounts of posted entries
 * that no bill generated. An all-zero GUID means "no filter" on each selector, and refreshCodes
 * needs the widgets bound and the Qty, BonusQty, Price, VAT and Total items registered.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.OrderReportCustSpinner;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

public class CustomerAccountStatementReport extends ReportBaseActivity {

    /**
     * Index 0 of this spinner means order data; startReport preselects index 1.
     */
    public OrderReportCustSpinner customerOrderSpinner;
    public CostEdit costEdit;
    public AccountsEdit accountsEdit;
    public CustomersEdit customersEdit;
    public GroupsEdit groupsEdit;
    public MaterialsEdit materialsEdit;
    /**
     * Entries-only limits the entry query to customer accounts and, in the bill query, drops the
     * match on bills whose entry touches the chosen accounts.
     */
    public CheckBox entriesOnlyCheck;
    public CheckBox showDetailsCheck;
    public CheckBox showCustomerCheck;
    public CheckBox reconcileCheck;
    public CurrencySpinner currencySpinner;

    /**
     * Any exception while reading filters or building SQL is logged under Acc290, and the intent
     * is then not filled.
     */
    @Override
    public final void refreshCodes(boolean withLatinName) {
        super.refreshCodes(withLatinName);

        try {
            String currencyGUID = currencySpinner.getGUID();

            // When checkSelectionValid returns true for the chosen currency, the method stops
            // before reading any other filter.
            if (this.checkSelectionValid(currencyGUID)) return;

            boolean isOrderData = (customerOrderSpinner.getIndex() == 0);

            String customerGUID = customersEdit.getGUID();
            // Billing mode 7 hides the account selector in startReport, so a customer is required
            // here; the all-zero GUID means none was chosen and the user is told.
            if (AccountUtils.billingMode == 7) {

                if (customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    showMes(R.string.choose_customer);
                    return;
                }
            }

            boolean isDetails = showDetailsCheck.isChecked();

            // Without details the per-item columns are hidden and the preview's rows are reset
            // from reportItems.
            if (!isDetails) {
                findItemByKey("Qty").visible = false;
                findItemByKey("BonusQty").visible = false;
                findItemByKey("Price").visible = false;
                findItemByKey("VAT").visible = false;
                findItemByKey("Total").visible = false;
                ReportPreview.setRowsFrom(reportItems);
            }

            String sql;
            String sql2 = "";
            String patternsWhere;
            String costGUID;
            boolean isEntries;
            String ReconciliationGUID = "00000000-0000-0000-0000-000000000000", accountGUID,
                materialGUID, groupGUID, UserGUID, nameColumn, displayNameColumn;
            boolean isShowCustomerName;

            // Names are selected from the display column, which is the alternate-name field only
            // when withLatinName is set.
            nameColumn = AppContext.getNameField();
            displayNameColumn = withLatinName ? AppContext.getAltNameField(): nameColumn;
            
            // The range runs from the start of the first day to the end of the last, and both
            // queries compare with >= and <=, so both end days are included.
            dateFrom = fromDate.getDateBegin();
            dateTo = toDate.getDateEnd();
            accountGUID = accountsEdit.getReportGUID();
            groupGUID = groupsEdit.getReportGUID();
            materialGUID = materialsEdit.getGUID();
            UserGUID = usersEdit.getGUID();
            costGUID = costEdit.getReportGUID();
            isEntries = entriesOnlyCheck.isChecked();
            isShowCustomerName = showCustomerCheck.isChecked();
            boolean reconcile = reconcileCheck.isChecked();

            this.applyAccountFilter(customersEdit, accountsEdit, currencySpinner, costEdit);
            patternsWhere = getCheckedNames();

            // The procedure takes its arguments by position, so the appended values must follow
            // its parameter order; inserting or removing one shifts every later argument.
            if (isSimpleReport) {

                sql = "EXECUTE proCustomerAccountStatement '" + dateFrom + "', '" + dateTo + "' ";
                sql += ", " + SqlLiterals.quoteGuid(accountGUID);
                sql += ", " + SqlLiterals.quoteGuid(customerGUID);
                sql += ", " + SqlLiterals.quoteGuid(groupGUID);
                sql += ", " + SqlLiterals.quoteGuid(materialGUID);
                sql += ", " + SqlLiterals.quoteGuid(UserGUID);
                sql += ", " + SqlLiterals.toSqlBit(isShowCustomerName);
                sql += ", " + SqlLiterals.quoteGuid(currencyGUID);

                // Order data is passed as 1 and any other data as 2.
                if (isOrderData) sql += ", " + SqlLiterals.toIntText(1);
                else sql += ", " + SqlLiterals.toIntText(2);

                sql += ", " + SqlLiterals.toSqlBit(withLatinName);
                // Labels are passed already translated, as Unicode literals.
                sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.CustomerExtra));
                sql += ", " + SqlLiterals.quoteGuid(costGUID);
                sql += ", " + SqlLiterals.toSqlBit(reconcile);
                sql += ", " + SqlLiterals.toSqlBit(isDetails);
                sql += ", " + SqlLiterals.toSqlBit(isEntries);
                sql += ", " + SqlLiterals.quoteUnicode(getCheckedGuids());
                // These two positions get 0 and false in this report.
                sql += ", " + SqlLiterals.toIntText(0);
                sql += ", " + SqlLiterals.toSqlBit(false);
                sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.cash));
                sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.futures));
                sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.bank));
                sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.credit_card));
                sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.gift_card));
                sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.paypal));
                sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.bill_value));
                sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.total));
                sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.current_balance));
                sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.previous_balance));
                sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.disc));
                sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.extra));
                sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.tax));
                sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.cash_payment));
                sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.bank_payment));
                sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.supplier));
                sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.customer));
            } else {
                String CustomerAccountGUID;

                // With no account but a customer chosen, the customer's own account becomes the
                // reconciliation account; otherwise the chosen account is used, even when it is
                // the all-zero GUID.
                if (accountGUID.equals("00000000-0000-0000-0000-000000000000") && !customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    ReconciliationGUID = AppContext.getDb()
                        .getValueGuid("Customers", "AccountGUID", "GUID = '" + customerGUID + "'");
                } else {
                    ReconciliationGUID = accountGUID;
                }

                // With reconciliation on and an account known, dateFrom is replaced by what
                // getReconciliationDate returns for that account, and both queries below use the
                // new value.
                if (reconcileCheck.isChecked() && !ReconciliationGUID.equals("00000000-0000-0000-0000-000000000000")) {

                    dateFrom = AppContext.getReconciliationDate(fromDate.getDate(), ReconciliationGUID);
                }

                sql = " select  Bills.Date, Bills.Number, BillsPatternsGUID, BillsPatterns.IsInput as IsInput, Coalesce(BillsPatterns." + displayNameColumn + ", '') as BillName, ";
                sql += " Coalesce(Customers." + displayNameColumn + ", Accounts." + displayNameColumn + ") as CustomerName, ";
                sql += " '' as NumBound, ";
                // Patterns with IsInput 0 put the bill's TotalNet in Debit and those with IsInput
                // 1 put it in Credit; every item row of a bill repeats the whole bill's TotalNet.
                sql += " Case BillsPatterns.IsInput ";
                sql += "   When 0 then Bills.TotalNet ";
                sql += "   else 0 ";
                sql += " end as Debit, ";
                sql += " Case BillsPatterns.IsInput ";
                sql += "   When 1 then Bills.TotalNet ";
                sql += "   else 0 ";
                sql += " end as Credit, ";
                sql += " '' as Notes, ";
                sql += " Materials.Code, Materials." + displayNameColumn + " as Name ";
                // Stored quantities are divided by the factor of the unit the item was entered in:
                // Unity 1 to 4 pick Unit2Fact to Unit5Fact, and any other value divides by 1. For
                // example, 24 stored with Unity 1 and Unit2Fact 12 shows as 2.
                sql += " , BillItems.Qty / ";
                sql += "   Case BillItems.Unity ";
                sql += "     When 4 then Materials.Unit5Fact ";
                sql += "     When 3 then Materials.Unit4Fact ";
                sql += "     When 2 then Materials.Unit3Fact ";
                sql += "     When 1 then Materials.Unit2Fact ";
                sql += "     else 1 ";
                sql += "   end as Qty ";
                sql += " , BillItems.BonusQty / ";
                sql += "   Case BillItems.Unity ";
                sql += "     When 4 then Materials.Unit5Fact ";
                sql += "     When 3 then Materials.Unit4Fact ";
                sql += "     When 2 then Materials.Unit3Fact ";
                sql += "     When 1 then Materials.Unit2Fact ";
                sql += "     else 1 ";
                sql += "   end as BonusQty ";
                // The price gets the item's Extra minus Disc spread over the shown quantity, with
                // a zero unit factor treated as 1 and a zero quantity adding nothing. Example:
                // Price 10, Qty 24, Unity 1, Unit2Fact 12, Extra 0, Disc 4 gives 10 + (0 − 4) /
                // (24 / 12) = 8.
                sql += " , BillItems.Price + (" +
                    "    case BillItems.Qty" +
                    "      When 0 then 0" +
                    "      else (BillItems.Extra-BillItems.Disc)/" +
                    "      (BillItems.Qty/case BillItems.Unity" +
                    "        when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end" +
                    "       when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end" +
                    "       when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end" +
                    "       when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end" +
                    "       else 1" +
                    "      end)" +
                    "    end" +
                    "   ) as Price ";
                // Total is selected as a constant 0.
                sql += " , BillItems.VAT as VAT, 0 as Total, Bills.PayType as PayType ";
                // The unit name follows the same Unity mapping as the quantity and falls back to
                // the material's base Unity.
                sql += " , Case BillItems.Unity ";
                sql += "     When 4 then Materials.Unit5 ";
                sql += "     When 3 then Materials.Unit4 ";
                sql += "     When 2 then Materials.Unit3 ";
                sql += "     When 1 then Materials.Unit2 ";
                sql += "     else Materials.Unity ";
                sql += "   end as Unity ";
                sql += " , Bills.Notes as NotesBill ";
                sql += " , Coalesce(Users." + displayNameColumn + ", '') as UserName ";
                sql += " , Bills.NumberRegester as NumRegester ";
                // The customer's account is preferred, else the account on the bill.
                sql += " , Coalesce(CustAcc.Guid, Accounts.Guid) as AccountGUID ";
                sql += " , Bills.Guid as BillGUID ";
                sql += " , Materials.Guid as MaterialGUID ";
                sql += " , Coalesce(Customers.Guid, '00000000-0000-0000-0000-000000000000') as CustomerGUID ";
                sql += " , Bills.Disc as Disc ";
                sql += " , Bills.Extra as Extra ";
                sql += " , Bills.Tax as Tax ";
                sql += " , Bills.PayCash as PayCash ";
                sql += " , Bills.PayBank as PayBank ";
                sql += " , BillItems.Notes as NotesItems ";
                // These constants fill the EntryGUID, BackColor and FontColor keys registered in
                // loadReportData, which bill rows have no source for.
                sql += " , '00000000-0000-0000-0000-000000000000' as EntryGUID, 0 as BackColor, 0 as FontColor ";
                sql += " , Bills.CurrencyGUID, Bills.CurrencyVal ";
                // Inner joins drop items whose bill, pattern, material or bill account row is
                // missing; customer, customer account and user are left joins, so bills without
                // them still appear.
                sql += " from BillItems ";
                sql += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
                sql += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
                sql += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
                sql += " inner join Accounts on Accounts.Guid = Bills.CustAccGUID ";
                sql += " left join Customers on Customers.Guid = Bills.CustGUID ";
                sql += " left join Accounts as CustAcc on CustAcc.Guid = Customers.AccountGUID ";
                sql += " left join Users on Users.Guid = Bills.UserGUID ";
                sql += " where Bills.Date >= '" + dateFrom + "'";
                sql += " and Bills.Date <= '" + dateTo + "'";
                // Only posted bills that are not in the recycle bin are listed.
                sql += " and (Bills.IsRecycleBin = 0) ";
                sql += " and (Bills.IsPosted = 1) ";

                // buildAccountGuidList expands the chosen account into a GUID list, matched
                // through the customer's AccountGUID, the customer's account row or the bill's
                // account.
                if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    CustomerAccountGUID = AccountUtils2.buildAccountGuidList(accountGUID);

                    sql += " and ( ";
                    sql += " Customers.AccountGUID in (" + CustomerAccountGUID + ")";
                    sql += " or CustAcc.Guid in (" + CustomerAccountGUID + ")";
                    sql += " or Accounts.Guid in (" + CustomerAccountGUID + ") ";

                    // Unless entries-only is checked, bills whose entry has any line on those
                    // accounts also match.
                    if (!isEntries) {
                        sql += " or Bills.EntryGUID in (";
                        sql += "select EntryBondsItems.ParentGUID ";
                        sql += "from EntryBondsItems ";
                        sql += "where ";
                        sql += "EntryBondsItems.AccountGUID in (" + CustomerAccountGUID + ")";
                        sql += ") ";
                    }

                    sql += " ) ";
                }

                if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and Bills.CustGUID = '" + customerGUID + "'";
                }

                if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    // guidTree expands the group into a GUID list that the material's group must
                    // fall in.
                    sql += " and (Materials.GroupGUID in (" + AppContext.guidTree("Groups", groupGUID) + ")) ";
                }
                if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and BillItems.MaterialGUID = '" + materialGUID + "'";
                }

                if (!UserGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and Bills.UserGUID = '" + UserGUID + "'";
                }

                // The cost filter takes the chosen cost and the Cost rows whose ParentGUID is that
                // cost, which is one level down only.
                if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and (Bills.CostGUID = '" + costGUID + "'";
                    sql += " or Bills.CostGUID in (select GUID from Cost where ParentGUID = '" + costGUID + "')";
                    sql += ")";
                }

                // The getCheckedNames result is placed inside IN ( ); an empty string means no
                // pattern filter.
                if (!patternsWhere.equals("")) {
                    sql += " and BillsPatternsGUID in (" + patternsWhere + ")";
                }

                // Rows are grouped by customer, then date, with input bills before output bills on
                // the same date, then bill number and item number.
                sql += " order by Coalesce(Customers." + displayNameColumn + ", Accounts." + displayNameColumn + "), Bills.Date, BillsPatterns.IsInput DESC, Bills.Number, BillItems.Number ";

                // sql2 lists the accounts used by posted, non-recycled entries in the same date
                // range.
                sql2 = " select EntryBondsItems.AccountGUID ";
                sql2 += "from EntryBonds ";
                sql2 += " inner join EntryBondsItems on EntryBonds.Guid = EntryBondsItems.ParentGUID ";
                // entries only: keep just the accounts that belong to a customer
                if (isEntries) {
                    sql2 += " inner join Customers on Customers.AccountGUID = EntryBondsItems.AccountGUID ";
                } else {
                    // Without entries-only, the left join keeps entry lines on accounts that no
                    // customer owns.
                    sql2 += " left join Customers on Customers.AccountGUID = EntryBondsItems.AccountGUID ";
                }
                // This left join exists only for the check below on whether a bill generated the
                // entry.
                sql2 += " left join Bills on Bills.EntryGUID = EntryBonds.GUID ";

                sql2 += " where EntryBonds.Date >= '" + dateFrom + "' and EntryBonds.Date <= '" + dateTo + "'";
                sql2 += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";

                if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    CustomerAccountGUID = AccountUtils2.buildAccountGuidList(accountGUID);
                    sql2 += " and ( ";
                    sql2 += " Customers.AccountGUID in (" + CustomerAccountGUID + ")";
                    sql2 += " or EntryBondsItems.AccountGUID in (" + CustomerAccountGUID + ") ";
                    sql2 += " ) ";
                }
                // With a customer chosen the customer join must match, so even without
                // entries-only only lines on that customer's account remain.
                if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql2 += " and Customers.GUID = '" + customerGUID + "'";
                }
                // Entry does not have bill reference
                sql2 += " and (COALESCE(Bills.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') ";

                if (!UserGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql2 += " and EntryBonds.UserGUID = '" + UserGUID + "'";
                }
                if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql2 += " and (EntryBondsItems.CostGUID = '" + costGUID + "'";
                    sql2 += " or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGUID + "')";
                    sql2 += ")";
                }
                // Grouping leaves each account GUID once, however many entry lines it has.
                sql2 += " group by EntryBondsItems.AccountGUID ";
            }

            // The heading text depends only on the entries-only checkbox.
            reportType = isEntries ? translate(R.string.entries_only): translate(R.string.all_entries);

            Intent intent = new Intent(this, CustomerAccountStatementPreview.class);
            intent.putExtra("UserGUID", UserGUID);
            intent.putExtra("costGUID", costGUID);
            intent.putExtra("isDetails", isDetails);
            intent.putExtra("isOrderData", isOrderData);
            intent.putExtra("sql", sql);
            intent.putExtra("sql2", sql2);
            intent.putExtra("ReconciliationGUID", ReconciliationGUID);
            intent.putExtra("patternsWhere", patternsWhere);
            intent.putExtra("currentBalanceText", translate(R.string.current_balance));
            // This extra is true when no customer is chosen; the show-customer checkbox only feeds
            // the simple-mode procedure.
            intent.putExtra("isShowCustomerName",
                            customerGUID.equals("00000000-0000-0000-0000-000000000000"));
            intent.putExtra("CurrencyGUID", currencyGUID);
            // putReportExtras receives the intent after these report-specific extras, together
            // with withLatinName.
            this.putReportExtras(intent, withLatinName);
        } catch (Exception e) {
            ArbGlobal.addError("Acc290", e);
        }
    }

    /**
     * Besides returning the layout, this sets prefix to "account_statement".
     */
    @Override
    public final int getLayoutId() {
        prefix = "account_statement";
        return R.layout.customer_account_statement_report;
    }

    @Override
    public final int getTitleResId() {
        return R.string.customers_account_statement;
    }

    @Override
    public final void loadReportData() {

        // Simple mode registers Date as a plain item and otherwise uses addDateItem; the keys
        // below are the column names both query paths select.
        if (isSimpleReport) {
            addItem(2, 2, R.string.dateop, "Date");
        } else {
            addDateItem(2);
        }

        addNoteItem("Number");
        addNoteItem("BillsPatternsGUID");
        addNoteItem("IsInput");

        addItem(2, 2, R.string.type, "BillName");
        addNoteItem("CustomerName");
        addNoteItem("NumBound");
        addSwitchItem(R.string.debit, "Debit");
        addSwitchItem(R.string.credit, "Credit");
        addItem(3, 2, R.string.notes, "Notes");

        addNoteItem("Code");
        addNoteItem("Name");
        // Qty, BonusQty, Price, VAT and Total must stay registered under these keys, because
        // refreshCodes looks them up by key to hide them.
        addCheckItem(R.string.qty, "Qty");
        addItem(1, 4, R.string.bonus_short, "BonusQty")
            .visible = false;
        addSwitchItem(R.string.price, "Price");
        addItem(1, 5, R.string.tax, "VAT").visible = false;
        addSwitchItem(R.string.total, "Total");
        addNoteItem("PayType");

        // Below access level 2 the unit is only a note item; otherwise it is a column hidden by
        // default.
        if (SettingsStore.getAccessLevel() < 2)
            addNoteItem("Unity");
        else
            addItem(1.5, 2, R.string.unity, "Unity")
                .visible = false;

        addItem(2, 2, R.string.billing_notes, "NotesBill")
            .visible = false;
        addItem(1.5, 2, R.string.user, "UserName")
            .visible = false;
        addItem(1, 2, R.string.bill_register_number,
                "NumRegester").visible = false;
        addNoteItem("AccountGUID");
        addNoteItem("BillGUID");
        addNoteItem("MaterialGUID");
        addNoteItem("CustomerGUID");
        addNoteItem("Disc");
        addNoteItem("Extra");
        addNoteItem("Tax");
        addNoteItem("PayCash");
        addNoteItem("PayBank");
        // Simple mode registers NotesBill again here, while the detailed query supplies the
        // NotesItems column.
        addNoteItem(isSimpleReport ? "NotesBill" : "NotesItems");
        addNoteItem("EntryGUID");

        addNoteItem("BackColor");
        addNoteItem("FontColor");

        addNoteItem("CurrencyGUID");
        addNoteItem("CurrencyVal");
    }

    /**
     * super.startReport runs first, then each selector is bound and loaded with its data.
     */
    @Override
    public void startReport(View v) {
        super.startReport(v);

        accountsEdit = v.findViewById(R.id.AccountSpinner);
        accountsEdit.loadTypeOneAccounts(this);

        customersEdit = v.findViewById(R.id.CustomerSpinner);
        customersEdit.loadCustomers(this);

        groupsEdit = v.findViewById(R.id.GroupSpinner);
        groupsEdit.applyFilter(this, false);

        materialsEdit = v.findViewById(R.id.MaterialSpinner);
        materialsEdit.applyFilter(this, false);

        costEdit = v.findViewById(R.id.CostSpinner);
        costEdit.loadCosts(this);

        customerOrderSpinner = v.findViewById(R.id.CustomerOrderSpinner);
        try {
            customerOrderSpinner.setSimpleItems(this, null, LabelIdTables.labelIdsAd);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }
        // Index 1 makes non-order data the default, so isOrderData starts false.
        customerOrderSpinner.setIndex(1);

        entriesOnlyCheck = v.findViewById(R.id.entries_only_check);

        showDetailsCheck = v.findViewById(R.id.show_details_check);

        reconcileCheck = v.findViewById(R.id.reconcile_check);

        showCustomerCheck = v.findViewById(R.id.show_customer_check);

        currencySpinner = v.findViewById(R.id.currencySpinner);
        currencySpinner.loadCurrencies(this, false, false);

        // Billing mode 7 disables and hides the account selector, matching the customer
        // requirement in refreshCodes.
        if (AccountUtils.billingMode == 7) {
            accountsEdit.setEnabled(false);
            v.findViewById(R.id.account_layout).setVisibility(View.GONE);

        }

        if (isSimpleReport) {
            v.findViewById(R.id.historyLayout)
                .setVisibility(View.VISIBLE);
        }

        if (SettingsStore.isDemoMode) {
            v.findViewById(R.id.reconcile_entries_check_layout).
                setVisibility(View.VISIBLE);
        }

        // Without business features the cost editor's tag is cleared instead of showing the cost
        // layout.
        if (SettingsStore.isBusinessEnabled()) {
            v.findViewById(R.id.cost_layout).setVisibility(View.VISIBLE);

        } else {
            costEdit.setTag(null);
        }

        // Both POS-related arguments of openPatternPicker follow isSourcePosStatement.
        boolean sourcePOS =  AccountSelection.isSourcePosStatement;

        this.openPatternPicker("", true, true, sourcePOS, sourcePOS, true);
    }

    /**
     * After super.setEndHistory, the customer editor takes guid if it is set, else accountGuid;
     * with both all-zero it is left as it is.
     */
    @Override
    public final void setEndHistory() {
        super.setEndHistory();

        if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
            customersEdit.setGUID(guid);
        } else if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
            customersEdit.setGUID(accountGuid);
        }
    }
}
