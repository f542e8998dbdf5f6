/*
 * Turns the filters chosen on a tax bond report screen into one SQL string and passes it, with the
 * effect-tax flag, to a TaxBondPreview intent. getLayoutId sets prefix, loadReportData declares
 * the report columns, and startReport binds and loads each filter widget from the inflated view.
 * refreshCodes reads those widgets back and builds either an EXECUTE of proTaxBondReport (when
 * isSimpleReport is set) or an inline select over entry bonds and their items. setEndHistory fills
 * the account filter from the inherited guid or accountGuid values.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.UsersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Relies on inherited state (fromDate, toDate, usersEdit, isSimpleReport, dateFrom, dateTo, guid,
 * accountGuid) and helpers of ReportBaseActivity; only the filter widgets below are its own.
 */
public class TaxBondReport extends ReportBaseActivity {

    /**
     * These widgets stay null until startReport assigns them, and refreshCodes and setEndHistory
     * dereference them, so both must run after startReport.
     */
    public ArbDbBarcodeEdit bondNumberEdit;
    public AccountsEdit accountsEdit;
    public UsersEdit usersEdit4;
    public CostEdit costEdit;
    public CheckBox effectTaxCheck;
    public CheckBox includeRecycleBinCheck;
    public CurrencySpinner currencySpinner;

    @Override
    public final int getLayoutId() {
        // Set as a side effect here so prefix is already assigned before the base class uses
        // the layout.
        prefix = "tax_bond_report";
        return R.layout.bond_tax_report;
    }

    @Override
    public final int getTitleResId() {
        return R.string.bond_tax_report;
    }

    @Override
    public final void loadReportData() {
        // Each field name here is also a column alias in the inline select in refreshCodes, in the
        // same order; items hidden with visible = false are still declared.
        addItem(1, 2, R.string.bond_number, "Number");
        addItem(1.5, 2, R.string.type_bond, "TypeBond").visible = false;
        addDateItem(1);
        addItem(2, 2, R.string.account, "AccountName");
        addItem(2, 2, R.string.customer, "CustomerName").visible = false;
        addItem(1.5, 2, R.string.tax_number, "CustomerTax").visible = false;
        // The inline select returns a constant 0 for BeforeVAT, TotalVAT and AfterVAT, so that
        // query itself supplies no amounts for these three switch columns.
        addSwitchItem(R.string.total_before_tax, "BeforeVAT");
        addSwitchItem(R.string.total_tax, "TotalVAT");
        addSwitchItem(R.string.total_after_tax, "AfterVAT");
        addItem(1, 5, R.string.debit, "Debit").visible = false;
        addItem(1, 5, R.string.credit, "Credit").visible = false;
        addItem(1, 5, R.string.vat, "VAT").visible = false;
        addItem(1, 2, R.string.cost_center, "CostName").visible = false;
        addItem(1, 2, R.string.reference_number, "NumberRegester").visible = false;
        addItem(1, 2, R.string.notes, "Notes").visible = false;
        addItem(1, 2, R.string.user, "UserName").visible = false;
        addItem(1, 2, R.string.editor, "EditorName").visible = false;
        // Note items carry the row identifiers and flags, and the inline select fixes BackColor
        // and FontColor at 0.
        addNoteItem("BondGUID");
        addNoteItem("EntryBondGUID");
        addNoteItem("IsRecycleBin");
        addNoteItem("NumBond");
        addNoteItem("BackColor");
        addNoteItem("FontColor");
    }

    @Override
    public void startReport(View v) {
        // The base setup runs first, and every lookup below searches the passed view v.
        super.startReport(v);
        bondNumberEdit = (ArbDbBarcodeEdit) v.findViewById(R.id.bondNumberEdit);
        bondNumberEdit.bindActivity(this);

        accountsEdit = (AccountsEdit) v.findViewById(R.id.accountsEdit);
        accountsEdit.loadLeafAccounts(this);

        usersEdit4 = (UsersEdit) v.findViewById(R.id.usersEdit4);
        usersEdit4.configure(this);

        costEdit = (CostEdit) v.findViewById(R.id.costEdit);
        costEdit.loadCosts(this);

        effectTaxCheck = (CheckBox) v.findViewById(R.id.effectTaxCheck);
        includeRecycleBinCheck = (CheckBox) v.findViewById(R.id.includeRecycleBinCheck);

        currencySpinner = (CurrencySpinner) v.findViewById(R.id.currencySpinner);
        currencySpinner.loadCurrencies(this, false, false);

        // Only the stored procedure takes the currency, so its layout stays hidden otherwise.
        if (SettingsStore.isDemoMode && isSimpleReport) {
            v.findViewById(R.id.chargeTaxLayout).setVisibility(View.VISIBLE);
        }

        // includeRecycleBinCheck is still read in refreshCodes even when this layout stays hidden.
        if (SettingsStore.isBusinessEnabled())
            v.findViewById(R.id.includeRecycleBinLayout).setVisibility(View.VISIBLE);

        openPatternPicker("", false, true, false, false, false);
    }

    public void clickCancel(View view) {
        finish();
    }

    /**
     * Reads every filter, builds the SQL and adds it to a TaxBondPreview intent as the "sql"
     * extra; any exception is logged under Acc239, and putReportExtras is then skipped.
     */
    @Override
    public final void refreshCodes(boolean useAltName) {
        super.refreshCodes(useAltName);
        try {
            String CurrencyGUID = currencySpinner.getGUID();
            if(checkSelectionValid(CurrencyGUID))return;
            String accountGUID = accountsEdit.getGUID();

            // These assign the inherited dateFrom and dateTo fields; the inline branch may replace
            // dateFrom again when effect-tax is checked.
            dateFrom = fromDate.getDateBegin();
            dateTo = toDate.getDateEnd();

            String costGUID = costEdit.getReportGUID();
            String userGUID = usersEdit.getGUID();
            String editorGUID = usersEdit4.getGUID();
            int number = bondNumberEdit.getInt();
            boolean effectTax = effectTaxCheck.isChecked();
            boolean includeRecycleBin = includeRecycleBinCheck.isChecked();
            String sql;

            applyAccountFilter(null, accountsEdit,currencySpinner,costEdit);

            if (isSimpleReport) {
                String str;

                // Procedure arguments are positional, so their order must match its parameter
                // list: two dates, the bond number, five quoted GUIDs (account, cost, currency,
                // user, editor), the checked pattern GUIDs, three bits and the localized delete
                // word. A bond number of 0 is passed through as ", 0".
                str = "EXECUTE proTaxBondReport '" + dateFrom + "', '" + dateTo + "' ";

                str += ", " + Integer.toString(number);

                str += ", " + SqlLiterals.quoteGuid(accountGUID);
                str += ", " + SqlLiterals.quoteGuid(costGUID);
                str += ", " + SqlLiterals.quoteGuid(CurrencyGUID);
                str += ", " + SqlLiterals.quoteGuid(userGUID);
                str += ", " + SqlLiterals.quoteGuid(editorGUID);

                str += ", " + SqlLiterals.quoteUnicode(getCheckedGuids());

                str += ", " + SqlLiterals.toSqlBit(effectTax);
                str += ", " + SqlLiterals.toSqlBit(useAltName);
                str += " ," + SqlLiterals.toSqlBit(includeRecycleBin);
                str += ", " + SqlLiterals.quoteUnicode(getLang(R.string.delete));
                sql = str;
            } else {
                String bondPatterns, str;
                // bondPatterns is spliced straight into IN (...) below, so getCheckedNames must
                // return a ready SQL list; an empty string drops the pattern filter.
                bondPatterns = getCheckedNames();

                // charge names the column used for every display name in the select; useAltName
                // switches all of them to the alternate column at once.
                String charge = AppContext.getNameField();
                if (useAltName)
                    charge = AppContext.getAltNameField();

                // With effect-tax checked, dateFrom becomes the plain fromDate value passed
                // through getReconciliationDate for the chosen account, so it can differ from the
                // getDateBegin value read above.
                if (effectTaxCheck.isChecked()) {
                    dateFrom = fromDate.getDate();
                    dateFrom = AppContext.getReconciliationDate(dateFrom, accountGUID);
                }
                // VAT is a scalar subquery (Debit minus Credit of the item whose ParentVatGUID
                // points at this row), so each row is expected to have at most one such child
                // item.
                str = " select " +
                        "   EntryBonds.Number," +
                        "   EntryBonds.Date," +
                        "   BondsPatterns." + charge + " as TypeBond," +
                        "   Accounts." + charge + " as AccountName," +
                        "    Coalesce(Customers." + charge + ", '') as CustomerName," +
                        "   Coalesce(Customers.TaxNumber, '') as CustomerTax," +
                        "   0 as BeforeVAT, 0 as TotalVAT, 0 as AfterVAT," +
                        "    EntryBondsItems.Debit," +
                        "   EntryBondsItems.Credit," +
                        "   (select It.Debit - It.Credit from EntryBondsItems as It where It.ParentVatGUID = EntryBondsItems.GUID) as VAT," +
                        "   Cost." + charge + " as CostName," +
                        "   Bonds.NumberRegester," +
                        "   EntryBondsItems.Notes," +
                        "   Coalesce(Users." + charge + ", '')  as UserName," +
                        "  " +
                        "   Coalesce(Editor." + charge + ", '')  as EditorName ," +
                        " " +
                        "   Bonds.GUID as BondGUID," +
                        "   EntryBonds.GUID as EntryBondGUID," +
                        "   EntryBonds.IsRecycleBin," +
                        "   Coalesce(Bonds.Number, 0) as NumBond," +
                        " 0 as BackColor," +
                        " 0 as FontColor " +
                        " from EntryBonds " +
                        " inner join EntryBondsItems on EntryBondsItems.ParentGUID = EntryBonds.GUID " +
                        " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID " +
                        " inner join Bonds on EntryBonds.GUID = Bonds.EntryGUID " +
                        " inner join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID " +
                        "  left join Users on Users.Guid = Bonds.UserGUID " +
                        "  left join Users as Editor on Editor.Guid = Bonds.EditorGUID " +
                        " left join Customers on Customers.AccountGUID = Accounts.GUID " +
                        " left join Cost on EntryBondsItems.CostGUID = Cost.GUID ";
                str += " where EntryBonds.Date >= '" + dateFrom + "' ";
                str += " and EntryBonds.Date <= '" + dateTo + "' ";
                // Keeps only items that another item names as its ParentVatGUID, which are the
                // rows the VAT subquery finds a value for, and only posted bonds.
                str += " and EntryBondsItems.GUID in (select ParentVatGUID from EntryBondsItems) ";
                str += " and (EntryBonds.IsPosted = 1) ";
                if (!includeRecycleBin)
                    str += " and (EntryBonds.IsRecycleBin = 0) ";

                if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
                    str += " and EntryBondsItems.AccountGUID = '" + accountGUID + "' ";
                if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
                    str += " and EntryBonds.UserGUID = '" + userGUID + "' ";
                if (!editorGUID.equals("00000000-0000-0000-0000-000000000000"))
                    str += " and Bonds.EditorGUID = '" + editorGUID + "' ";

                // Here a bond number of 0 adds no number filter at all, unlike the procedure
                // branch, which passes the 0 on.
                if (number != 0)
                    str += " and (EntryBonds.Number = " + Integer.toString(number) + ")";

                if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
                    str += " and (EntryBondsItems.CostGUID in (" + AppContext.guidTree("Cost", costGUID, true) + "))";

                if (!bondPatterns.equals(""))
                    str += " and (BondsPatternsGUID in (" + bondPatterns + ") )";

                // Sorting by date, then bond number, then item number keeps each bond's items
                // together and in item order.
                str += " order by EntryBonds.Date, EntryBonds.Number, EntryBondsItems.Number ";

                sql = str;
            }

            reportType = getLang(R.string.bond_tax_report);
            Intent intent = new Intent(this, TaxBondPreview.class);
            intent.putExtra("sql", sql);
            // isEffectTax carries the checkbox state read at the start, the same value that picked
            // the effect-tax bit or the reconciliation date above.
            intent.putExtra("isEffectTax", effectTax);
            putReportExtras(intent, useAltName);
        } catch (Exception er) {
            ArbGlobal.addError("Acc239", er);
        }
    }

    @Override
    public final void setEndHistory() {
        super.setEndHistory();
        // The GUID extra takes precedence over the AccountGUID extra; all-zero values leave the
        // account box as it is.
        if (!guid.equals("00000000-0000-0000-0000-000000000000"))
            accountsEdit.setGUID(guid);
        else if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
            accountsEdit.setGUID(accountGuid);
    }
}
