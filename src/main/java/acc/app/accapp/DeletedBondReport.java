/*
 * Builds the report of bonds that sit in the recycle bin. The screen collects filters (dates, bond
 * number, account, cost center, currency, creating user and editor), and generateReport turns them
 * into one SQL string that DeletedBondPreview receives through an Intent. On SQL Server that
 * string calls a stored procedure with positional arguments. Otherwise it is a full select over
 * EntryBonds joined to their items, bonds, bills, patterns, accounts and users. startReport must
 * run before generateReport, because it binds the edit fields that generateReport reads, and
 * defineColumns names the result columns the preview is given.
 */
package acc.app.accapp;

import a.AppContext2;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.UsersEdit;
import acc.db.arbdatabase.ArbDbBarcodeEdit;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;

public class DeletedBondReport extends BaseReportActivity
{
    /**
     * Filter widgets bound in startReport; until then they are null, and generateReport reads each
     * of them.
     */
    public ArbDbBarcodeEdit bondNumberEdit;
    public CostEdit costEdit;
    public AccountsEdit accountsEdit;
    public UsersEdit editorEdit;
    public CurrencySpinner currencySpinner;
    // *******************************************************************************************
    @Override
    public final int getLayoutResource() {
        // reportKey is assigned as a side effect of the layout lookup rather than in a
        // constructor.
        reportKey= "recycle_bin_report_bond";
        return R.layout.deleted_bonds_report; }
    // *******************************************************************************************
    @Override
    public void startReport(View rootView) {
        // Base setup runs first; each lookup below must match an id in the deleted_bonds_report
        // layout, otherwise findViewById returns null and the following call throws a
        // NullPointerException.
        super.startReport(rootView);

        bondNumberEdit = rootView.findViewById(R.id.editBondNum);
        // This activity is registered as the barcode listener of the bond number field.
        bondNumberEdit.setBarcodeListener(this);

        accountsEdit = rootView.findViewById(R.id.editAccounts);
        accountsEdit.loadPostableAccounts(this);

        editorEdit= rootView.findViewById(R.id.editEditor);
        editorEdit.setupUsersData(this);

        costEdit= rootView.findViewById(R.id.editCost);
        costEdit.loadCostCenters(this);

        currencySpinner= rootView.findViewById(R.id.spinnerCurrency);
        currencySpinner.loadCurrencies(this, false, false);

        // The currency row is shown only with currencies enabled on SQL Server, which matches the
        // query: only the stored procedure call receives the currency GUID.
        if(AppSettings.useCurrencies && isSqlServer) {
            rootView.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);}

        // Visibility alone changes here; the cost filter is still read and applied in both query
        // branches.
        if(AppSettings.useCostCenters()) {
            rootView.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE); }
    }
    // *******************************************************************************************
    @Override
    public final int getTitleResource() { return R.string.deleted_bonds_report; }
    // *******************************************************************************************
    @Override
    public final void defineColumns() {
        // The count is 11: ten visible or toggleable columns plus the hidden EntryBondGUID; each
        // key matches an alias produced by the local select.
        setColumnCount(11);
        addTextColumn(1.0, "Number", R.string.bond_number);
        addTextColumn(1.5, "TypeBond", R.string.type_bond);
        addDateColumn(1.0, "Date", R.string.acc_date);
        addTextColumn(2.0,"AccountName", R.string.account);
        addAmountColumn(1, "Debit", R.string.debit);
        addAmountColumn(1, "Credit", R.string.credit);
        // These four columns exist in the results but start hidden.
        addTextColumn(1,"NumberRegester", R.string.reference_number).visible= false;
        addTextColumn(1,"Notes", R.string.notes).visible= false;
        addTextColumn(1,"UserName", R.string.user).visible= false;
        addTextColumn(1,"EditorName", R.string.editor).visible= false;
        // Carries each entry's GUID in the result rows without showing it.
        addHiddenColumn("EntryBondGUID");
    }
    // *******************************************************************************************
    public void clickCancel(View view) {
        finish(); }
    // ***************************************************************************************
    @Override
    public final void generateReport(boolean isPreview) {
        super.generateReport(isPreview);
        try {
            String accountGuid = accountsEdit.getGUID();
            String dateFrom = dateBeginEdit.getDateBegin();
            String dateTo = dateEndEdit.getDateEnd();
            String costCenterGuid = costEdit.getReportGUID();
            String userGuid = userEdit.getGUID();
            String editorGuid= editorEdit.getGUID();
            // A bond number of 0 disables that filter in the local query; the stored procedure
            // receives it unchanged.
            int bond_num= bondNumberEdit.getInt();

            String strSql = "";
            String currency = "";

            if(isSqlServer) {
                // The procedure arguments are positional: date from, date to, bond number,
                // account, cost center, currency, user, editor, preview flag, then two localized
                // labels. Their order must match the procedure's parameter list.
                strSql = "EXECUTE proDeletedBondReport '" + dateFrom + "', '" + dateTo + "' ";
                strSql = strSql + ", " + Integer.toString(bond_num);
                strSql = strSql + ", " + a.SqlFormat.toSqlGuid(accountGuid);
                strSql = strSql + ", " + a.SqlFormat.toSqlGuid(costCenterGuid);
                strSql = strSql + ", " + a.SqlFormat.toSqlGuid(currencySpinner.getGUID());

                strSql = strSql + ", " + a.SqlFormat.toSqlGuid(userGuid);
                strSql = strSql + ", " + a.SqlFormat.toSqlGuid(editorGuid);

                strSql = strSql + ", " + a.SqlFormat.toSqlBool(isPreview);
                strSql = strSql + ", " + a.SqlFormat.toSqlStr(getLang(R.string.delete));
                strSql = strSql + ", " + a.SqlFormat.toSqlStr(getLang(R.string.entry_bond));


                // Builds the header line for the preview, for example "Currency: X / Cost center:
                // Y" when a cost center name is present; in the local branch it stays empty.
                currency = getLang(R.string.currency) + ": " + currencySpinner.getName();

                if (!costEdit.getName().equals("")) {
                    currency = currency + " / " + getLang(R.string.cost_center) + ": " + costEdit.getName(); }

            } else {
                // lang is a column name spliced into every name lookup below; a preview run
                // switches to the report name field.
                String lang = AppContext.getNameField();
                if (isPreview)
                    lang = AppContext.getReportNameField();

                strSql = " select ";
                strSql = strSql + "   EntryBonds.Number, ";
                strSql = strSql + "  EntryBonds.Date, ";
                // TypeBond tries the bond pattern, then the bill pattern, then falls back to the
                // localized "entry bond" label as a literal.
                strSql = strSql + "  Coalesce(BondsPatterns." + lang + ", Coalesce(BillsPatterns." + lang + ", " + "'" + getLang(R.string.entry_bond) + "'" + ")) as TypeBond, ";
                // The account comes from the bond's own account or from the account of the bill's
                // customer, else an empty string.
                strSql = strSql + "  Coalesce(AccountsBond." + lang + ", Coalesce(AccountsBill." + lang + ", " + "'" + "'" + ")) as AccountName, ";
                // The inner join drops entries that have no items. Debit and Credit sum only the
                // items that pass the filters, so an account or cost filter narrows the totals as
                // well as the rows.
                strSql = strSql + "   sum(EntryBondsItems.Debit) as Debit, ";
                strSql = strSql + "  sum(EntryBondsItems.Credit) as Credit, ";
                strSql = strSql + "  Coalesce(Bonds.NumberRegester, Coalesce(Bills.NumberRegester, '')) as NumberRegester, ";
                strSql = strSql + "  Coalesce(Bonds.Notes, Coalesce(Bills.Notes, EntryBonds.Notes)) as Notes, ";
                strSql = strSql + "  Coalesce(Users." + lang + ", '')  as UserName, ";
                // With neither a bond editor nor a bill editor, the creating user's name is shown
                // as editor.
                strSql = strSql + "    Coalesce(EditorBond." + lang + ", Coalesce(EditorBill." + lang + ", Users." + lang + "))  as EditorName , ";
                strSql = strSql + "   EntryBonds.GUID as EntryBondGUID ";
                strSql = strSql + " from EntryBonds ";

                strSql = strSql + " inner join EntryBondsItems on EntryBondsItems.ParentGUID = EntryBonds.GUID ";

                strSql = strSql + " left join Bonds on EntryBonds.GUID = Bonds.EntryGUID ";
                strSql = strSql + " left join Bills on EntryBonds.GUID = Bills.EntryGUID ";
                // Customers is joined only to reach the bill's account for AccountName.
                strSql = strSql + " left join Customers on Customers.GUID = Bills.CustGUID ";

                strSql = strSql + " left join Accounts as AccountsBond on AccountsBond.GUID = Bonds.AccountGUID ";
                strSql = strSql + " left join Accounts as AccountsBill on AccountsBill.GUID = Customers.AccountGUID ";

                strSql= strSql + " left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID ";
                strSql= strSql + "  left join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID ";

                strSql= strSql + "   left join Users on Users.Guid = EntryBonds.UserGUID ";
                strSql= strSql + "  left join Users as EditorBond on EditorBond.Guid = Bonds.EditorGUID ";
                strSql= strSql + " left join Users as EditorBill on EditorBill.Guid = Bills.EditorGUID ";

                // Where *******************************************************************************
                strSql = strSql + " where EntryBonds.Date >= " + "'" + dateFrom + "' ";
                // Both date bounds are inclusive and are compared against the quoted date text.
                strSql = strSql + " and EntryBonds.Date <= " + "'" + dateTo + "' ";

                // Restricts results to entries flagged as in the recycle bin.
                strSql = strSql + " and (EntryBonds.IsRecycleBin = 1) ";

                // Each optional filter below is appended only when its GUID differs from the
                // constant compared; the account filter applies to item lines, not to the entry
                // header.
                if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
                { strSql = strSql + " and EntryBondsItems.AccountGUID = " + "'" + accountGuid + "' "; }

                if (!userGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    strSql = strSql + " and EntryBonds.UserGUID = " + "'" + userGuid + "' ";
                }
                if (!editorGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    strSql = strSql + " and EntryBonds.EditorGUID = " + "'" + editorGuid + "' ";
                }

                // The bond number filter is added only when it is nonzero.
                if (bond_num != 0) {
                    strSql = strSql + " and (EntryBonds.Number = "; strSql = strSql + Integer.toString(bond_num);
                    strSql = strSql + ")";
                }

                if (!costCenterGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    // The cost filter matches items against the list returned by
                    // AppContext2.getCostGuidList for the chosen center, not only the center
                    // itself.
                    strSql = strSql + " and (EntryBondsItems.CostGUID in (" + AppContext2.getCostGuidList(costCenterGuid, true) + "))"; }

                // group By ***********************************************************************
                strSql = strSql + " group by ";
                // Grouping folds item lines back into one row per entry. Both Name and LatinName
                // of each joined name source are listed, so whichever column lang selects is
                // covered.
                strSql = strSql + " EntryBonds.Number,";
                strSql = strSql + " EntryBonds.Date,";
                strSql = strSql + " BondsPatterns.Name,";
                strSql = strSql + " BondsPatterns.LatinName,";
                strSql = strSql + " Bonds.NumberRegester,";
                strSql = strSql + " Bills.NumberRegester,";
                strSql = strSql + " EntryBonds.Notes,";
                strSql = strSql + " Bonds.Notes, ";

                strSql = strSql + " Users.Name,";
                strSql = strSql + " Users.LatinName,";
                strSql = strSql + " EditorBond.LatinName,";
                strSql = strSql + " EditorBond.Name,";

                strSql = strSql + " EditorBill.LatinName,";
                strSql = strSql + " EditorBill.Name,";

                strSql = strSql + " Bonds.GUID,";
                strSql = strSql + " EntryBonds.GUID, ";

                strSql = strSql + " AccountsBond.Name,";
                strSql = strSql + " AccountsBond.LatinName,";
                strSql = strSql + " AccountsBill.Name,";
                strSql = strSql + " AccountsBill.LatinName,";
                strSql = strSql + " Bonds.AccountGUID, ";

                strSql = strSql + " BillsPatterns.Name,";
                strSql = strSql + " BillsPatterns.LatinName,";
                strSql = strSql + " Customers.Name,";
                strSql = strSql + " Customers.LatinName,";
                strSql = strSql + " Bills.Notes ";

                // orderBy **************************************************************************
                strSql = strSql + " order by EntryBonds.Date, EntryBonds.Number ";
            }

            // The search label is ": " plus the account name when an account filter is set, for
            // example ": Cash"; otherwise it is empty.
            String searchReport= "";
            if(!accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
                searchReport= accountsEdit.getName();
            }

            if(!searchReport.equals("")) {
                searchReport= ": " + searchReport; }

            // *****************************************************************************************
            Intent previewActivity = new Intent(DeletedBondReport.this, DeletedBondPreview.class);
            // These extra keys are what DeletedBondPreview receives; "sql" holds either the
            // procedure call or the select.
            previewActivity.putExtra("typeReport", getLang(R.string.deleted_bonds_report));
            previewActivity.putExtra("dateFrom", dateFrom);
            previewActivity.putExtra("dateTo", dateTo);
            previewActivity.putExtra("currencyReport", currency);
            previewActivity.putExtra("searchReport", searchReport);
            previewActivity.putExtra("sql", strSql);

            startActivity(previewActivity);
        } catch (Exception e) {
            // Any failure while building the string is logged under this code, and no preview is
            // started.
            ArbGlobal.addError("Acc239", e); }
    }
    // *******************************************************************************************
    @Override
    public final void setEndHistory() {
        // After the base restores its history, the account filter takes historyGuid, else
        // defaultGuid; if both equal the constant compared, the account field is left as it was.
        super.setEndHistory();
        if(!historyGuid.equals("00000000-0000-0000-0000-000000000000"))
        { accountsEdit.setGUID(historyGuid); }
        else if(!defaultGuid.equals("00000000-0000-0000-0000-000000000000"))
        { accountsEdit.setGUID(defaultGuid); }
    }
    // *****************************************************************************************
}
