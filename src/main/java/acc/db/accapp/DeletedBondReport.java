/*
 * Builds the deleted-bonds report. loadReportData defines the result columns, startReport binds
 * and loads the filter widgets, and refreshCodes reads those filters into SQL that it passes to
 * DeletedBondPreview through intent extras. In the simple form the SQL calls the
 * proDeletedBondReport procedure with positional arguments; otherwise it is a built select over
 * EntryBonds joined to bonds, bills, accounts, patterns and users, limited to rows flagged
 * IsRecycleBin. setEndHistory preselects the account from the guid or accountGuid held by the base
 * class.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.UsersEdit;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public class DeletedBondReport extends ReportBaseActivity {

    public CurrencySpinner currencySpinner;
    public ArbDbBarcodeEdit numberEdit;
    public AccountsEdit accountEdit;
    public UsersEdit editorEdit;
    /**
     * Named like its type. Where the name is ambiguous Java chooses the field, so
     * CostEdit.getName() calls this instance, while the cast in startReport still names the type.
     */
    public CostEdit CostEdit;

    @Override
    public final void loadReportData() {
        // Each alias must match a column the SQL returns: Number, TypeBond, AccountName, Debit,
        // Credit, NumberRegester, Notes, UserName, EditorName and EntryBondGUID. The four items
        // marked visible=false are hidden by default.
        addItem(1, 2, R.string.bond_number, "Number");
        addItem(1.5, 2, R.string.bond_type, "TypeBond");
        addDateItem(1);
        addItem(2, 2, R.string.account_name, "AccountName");
        addSwitchItem(R.string.debtor, "Debit");
        addSwitchItem(R.string.creditor, "Credit");
        addItem(1, 2, R.string.card_design, "NumberRegester").visible=false;
        addItem(1, 2, R.string.notes, "Notes").visible=false;
        addItem(1, 2, R.string.by, "UserName").visible=false;
        addItem(1, 2, R.string.editor, "EditorName").visible=false;
        addNoteItem("EntryBondGUID");
    }

    @Override
    public final int getTitleResId() {
        return R.string.deleted_bonds_report;
    }

    @Override
    public final int getLayoutId()
    {
        // Set here because the base class reads prefix when it fetches the layout id.
        prefix = "recycle_bin_report_bond";
        return R.layout.recycle_bin_report_bond;
    }

    @Override
    public final void refreshCodes(boolean isFilterApply) {
        super.refreshCodes(isFilterApply);

        try {
            String accountGUID = accountEdit.getGUID();
            String fromDateStr = fromDate.getDateBegin();
            String toDateStr = toDate.getDateEnd();
            String costGUIDStr = CostEdit.getReportGUID();
            String userGUID = usersEdit.getGUID();
            String editorGUID = editorEdit.getGUID();
            // In the select form, 0 adds no number filter; the procedure form passes the value
            // unchanged.
            int numInt = numberEdit.getInt();

            String reportName = "";
            String compareStr = "";

            if (isSimpleReport) {
                compareStr = "EXECUTE proDeletedBondReport ";

                // The argument order must match the procedure's parameters: the two dates, the
                // number, then the account, cost, currency, user and editor GUIDs, isFilterApply
                // as a bit, and two Unicode texts.
                compareStr += "'" + fromDateStr + "', '" + toDateStr + "' ";
                compareStr += ", " + Integer.toString(numInt);
                compareStr += ", " + SqlLiterals.quoteGuid(accountGUID);
                compareStr += ", " + SqlLiterals.quoteGuid(costGUIDStr);
                compareStr += ", " + SqlLiterals.quoteGuid(currencySpinner.getGUID());
                compareStr += ", " + SqlLiterals.quoteGuid(userGUID);
                compareStr += ", " + SqlLiterals.quoteGuid(editorGUID);
                compareStr += ", " + SqlLiterals.toSqlBit(isFilterApply);
                compareStr += ", " + SqlLiterals.quoteUnicode(getLang(R.string.bond_report_hint));
                compareStr += ", " + SqlLiterals.quoteUnicode(getLang(R.string.cash_bill_type));
                // Only the procedure form builds this header with the currency and, when a cost
                // centre name is set, the cost centre; the select form leaves it empty.
                reportName = getLang(R.string.currency) + ": " + currencySpinner.getName();
                if(!CostEdit.getName().equals(""))
                    reportName = reportName + " / " + getLang(R.string.cost_center)+ ": "+CostEdit.getName();
            }else {


                // Chosen once and spliced into every Coalesce below: getNameField normally,
                // getAltNameField when isFilterApply is true. In this form the flag switches the
                // name column rather than adding a filter.
                String latin = AppContext.getNameField();

                if (isFilterApply)
                    latin = AppContext.getAltNameField();

                // Each Coalesce prefers the bond's value and then the bill's. TypeBond falls back
                // to the localized cash bill text, Notes to the entry's own notes, and EditorName
                // to the creating user. Debit and Credit are summed over the entry's item lines.
                compareStr = " select " +
                        "   EntryBonds.Number, " +
                        "  EntryBonds.Date, " +
                        "  Coalesce(BondsPatterns." + latin + ", Coalesce(BillsPatterns." + latin + ", '" + getLang(R.string.cash_bill_type) + "')) as TypeBond, " +
                        "  Coalesce(AccountsBond." + latin + ", Coalesce(AccountsBill." + latin + ", '')) as AccountName, " +
                        "   sum(EntryBondsItems.Debit) as Debit, " +
                        "  sum(EntryBondsItems.Credit) as Credit, " +
                        "  Coalesce(Bonds.NumberRegester, Coalesce(Bills.NumberRegester, '')) as NumberRegester, " +
                        "  Coalesce(Bonds.Notes, Coalesce(Bills.Notes, EntryBonds.Notes)) as Notes, " +
                        "  Coalesce(Users." + latin + ", '') " + " as UserName, " +
                        "    Coalesce(EditorBond." + latin + ", Coalesce(EditorBill." + latin + ", Users." + latin + ")) " + " as EditorName ," +
                        "    EntryBonds.GUID as EntryBondGUID " +
                        " from EntryBonds " +
                        " inner join EntryBondsItems on EntryBondsItems.ParentGUID = EntryBonds.GUID " +
                        " left join Bonds on EntryBonds.GUID = Bonds.EntryGUID " +
                        " left join Bills on EntryBonds.GUID = Bills.EntryGUID " +
                        " left join Customers on Customers.GUID = Bills.CustGUID " +
                        " left join Accounts as AccountsBond on AccountsBond.GUID = Bonds.AccountGUID " +
                        " left join Accounts as AccountsBill on AccountsBill.GUID = Customers.AccountGUID " +
                        " left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID  " +
                        " left join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID   " +
                        " left join Users on Users.Guid = EntryBonds.UserGUID  " +
                        " left join Users as EditorBond on EditorBond.Guid = Bonds.EditorGUID " +
                        " left join Users as EditorBill on EditorBill.Guid = Bills.EditorGUID ";



                // Both date bounds are inclusive and come from getDateBegin and getDateEnd.
                String cls = " where EntryBonds.Date >= '" + fromDateStr + "' ";
                cls += " and EntryBonds.Date <= '" + toDateStr + "' ";
                cls += " and (EntryBonds.IsRecycleBin = 1) ";

                // The account test applies to item lines before grouping, so an entry is listed if
                // any line posts to the account, and its Debit and Credit sums then cover only
                // those lines.
                if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
                    cls += " and EntryBondsItems.AccountGUID = '" + accountGUID + "' ";

                if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
                    cls += " and EntryBonds.UserGUID = '" + userGUID + "' ";

                if (!editorGUID.equals("00000000-0000-0000-0000-000000000000"))
                    cls += " and EntryBonds.EditorGUID = '" + editorGUID + "' ";
                if (numInt != 0)
                    cls += " and (EntryBonds.Number = " + Integer.toString(numInt) + ")";


                // A chosen cost centre is expanded by AppContext.guidTree into an IN list, so
                // postings on its children also match.
                if (!costGUIDStr.equals("00000000-0000-0000-0000-000000000000"))
                    cls += " and (EntryBondsItems.CostGUID in (" + AppContext.guidTree("Cost", costGUIDStr, true) + "))";


                compareStr += cls;
                // Every non-aggregated column the select can name must appear here; the list
                // covers both Name and LatinName of each joined table that the select uses.
                compareStr += " group by " +
                        " EntryBonds.Number, " +
                        "EntryBonds.Date, " +
                        "BondsPatterns.Name, " +
                        "BondsPatterns.LatinName," +
                        " Bonds.NumberRegester, " +
                        "Bills.NumberRegester," +
                        " EntryBonds.Notes, " +
                        "Bonds.Notes," +
                        "  Users.Name, " +
                        "Users.LatinName, " +
                        "EditorBond.LatinName, " +
                        "EditorBond.Name, " +
                        "EditorBill.LatinName, " +
                        "EditorBill.Name, " +
                        "Bonds.GUID, " +
                        "EntryBonds.GUID,  " +
                        "AccountsBond.Name, " +
                        "AccountsBond.LatinName, " +
                        "AccountsBill.Name, " +
                        "AccountsBill.LatinName, " +
                        "Bonds.AccountGUID,  " +
                        "BillsPatterns.Name, " +
                        "BillsPatterns.LatinName, " +
                        "Customers.Name, " +
                        "Customers.LatinName, " +
                        "Bills.Notes ";
                // Rows are sorted by date, then by number.
                compareStr += " order by EntryBonds.Date, EntryBonds.Number ";

                reportName = "";
            }

            String accountName = "";
            // The search header becomes ": name" only when an account is chosen and its name is
            // not empty.
            if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
                accountName = accountEdit.getName();
            if (!accountName.equals(""))
                accountName = ": " + accountName;

            // The preview receives the finished SQL in the sql extra together with the header
            // texts; no query runs in this method.
            Intent startIntent = new Intent(this, DeletedBondPreview.class);

            startIntent.putExtra("typeReport", getLang(R.string.deleted_bonds_report));
            startIntent.putExtra("dateFrom", fromDateStr);
            startIntent.putExtra("dateTo", toDateStr);
            startIntent.putExtra("currencyReport", reportName);
            startIntent.putExtra("searchReport", accountName);
            startIntent.putExtra("sql", compareStr);
            startActivity(startIntent);

        } catch (Exception e) {
            ArbGlobal.addError("Acc239", e);
        }
    }

    @Override
    public void startReport(View layout) {
        super.startReport(layout);
        numberEdit = (ArbDbBarcodeEdit)layout.findViewById(R.id.number_edit);
        numberEdit.bindActivity(this);

        accountEdit = (AccountsEdit) layout.findViewById(R.id.account_ref_edit);
        accountEdit.loadLeafAccounts(this);

        editorEdit = (UsersEdit) layout.findViewById(R.id.editor_edit);
        editorEdit.configure(this);

        CostEdit = (CostEdit)layout.findViewById(R.id.cost_ref_edit);
        CostEdit.loadCosts(this);

        currencySpinner = (CurrencySpinner) layout.findViewById(R.id.currency_spinner);
        currencySpinner.loadCurrencies(this, false, false);

        // The demo panel needs both demo mode and the simple report, while the business panel
        // depends only on the business setting.
        if (SettingsStore.isDemoMode)
            if (isSimpleReport)
                layout.findViewById(R.id.demo_mode_layout).setVisibility(View.VISIBLE);
        if (SettingsStore.isBusinessEnabled())
            layout.findViewById(R.id.business_layout).setVisibility(View.VISIBLE);
    }
	
    @Override
    public final void setEndHistory() {
        super.setEndHistory();
        // A passed guid takes priority over accountGuid; when both are the all-zero GUID, the
        // account edit keeps what it loaded.
        if (!guid.equals("00000000-0000-0000-0000-000000000000"))
            accountEdit.setGUID(guid);
        else
        {
            if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
                accountEdit.setGUID(accountGuid);
        }

    }

    public void clickCancel(View view) {

        finish();

    }
}
