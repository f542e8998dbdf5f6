/*
 * Builds the tax bond report: startReport binds and loads the filter widgets, setEndHistory picks
 * the starting account, and generateReport turns the chosen filters into SQL and opens
 * TaxBondPreview with it. initColumns declares 23 grid columns, 17 shown or toggleable and 6
 * hidden, whose field names match the aliases the SQL returns. With useMssql the query is a
 * stored-procedure call with positional arguments; otherwise a SELECT over entry bonds, their
 * items, accounts and bonds is assembled here, with one WHERE clause per active filter.
 */
package acc.app.accapp;

import common.AppContext2;
import common.SqlFormat;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.UsersEdit;
import acc.db.arbdatabase.ArbDbBarcodeEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import global.AppContext;
import global.AppSettings;

public class TaxBondReport extends BaseReportActivity {

    /**
     * Toggles the tax-date adjustment of the start date; its state is also passed to the preview
     * as isEffectTax.
     */
    public CheckBox effectTaxCheckBox;
    /**
     * When checked, rows flagged IsRecycleBin are kept in the result instead of being filtered
     * out.
     */
    public CheckBox recycleBinCheckBox;
    public CurrencySpinner currencySpinner;
    public AccountsEdit accountsEdit;
    public ArbDbBarcodeEdit bondNumEdit;
    public CostEdit costEdit;
    public UsersEdit editorEdit;

    @Override
    public final int getTitleId() {
        return R.string.bond_tax_report;
    }

    @Override
    public final int getLayoutId() {
        // Assigns reportKey as a side effect, so the key is set whenever the layout is requested.
        reportKey = "tax_bond_report";
        return R.layout.bond_tax_report;
    }

    @Override
    public final void initColumns() {
        // Base count for initGrid; 22 + 1 = 23 matches the 17 addColumn calls plus the 6 hidden
        // items below.
        int c = 22;
        initGrid(c + 1);
        addColumn(1.0, "Number", R.string.bond_number);
        addColumn(1.5, "TypeBond", R.string.type_bond).isShow = false;
        addColumnDate(1.0, "Date", R.string.acc_date);
        addColumn(2.0, "AccountName", R.string.account);
        addColumn(2.0, "CustomerName", R.string.customer).isShow = false;
        addColumn(1.5, "CustomerTax", R.string.tax_number).isShow = false;
        addColumnNum(1.0, "BeforeVAT", R.string.total_before_tax);
        addColumnNum(1.0, "TotalVAT", R.string.total_tax);
        addColumnNum(1.0, "AfterVAT", R.string.total_after_tax);
        addColumnNum(1.0, "Debit", R.string.debit).isShow = false;
        addColumnNum(1.0, "Credit", R.string.credit).isShow = false;
        addColumnNum(1.0, "VAT", R.string.vat).isShow = false;
        addColumn(1.0, "CostName", R.string.cost_center).isShow = false;
        addColumn(1.0, "NumberRegester", R.string.reference_number).isShow = false;
        addColumn(1.0, "Notes", R.string.notes).isShow = false;
        addColumn(1.0, "UserName", R.string.user).isShow = false;
        addColumn(1.0, "EditorName", R.string.editor).isShow = false;
        // The hidden items carry row identity and display data (bond and entry GUIDs, recycle
        // flag, bond number, colours) that the SELECT also returns.
        addHiddenItem("BondGUID");
        addHiddenItem("EntryBondGUID");
        addHiddenItem("IsRecycleBin");
        addHiddenItem("NumBond");
        addHiddenItem("BackColor");
        addHiddenItem("FontColor");
    }

    @Override
    public void startReport(View view) {
        super.startReport(view);
        // Each edit is looked up from the inflated view and then loaded or given this activity as
        // its listener or context, so the fields must be assigned here before setEndHistory or
        // generateReport use them.
        this.bondNumEdit = (ArbDbBarcodeEdit) view.findViewById(R.id.editBondNum);
        bondNumEdit.setBarcodeListener(this);
        this.accountsEdit = (AccountsEdit) view.findViewById(R.id.editAccounts);
        this.accountsEdit.loadPostableAccounts(this);
        this.editorEdit = (UsersEdit) view.findViewById(R.id.editEditor);
        editorEdit.setupUsersData(this);
        this.costEdit = (CostEdit) view.findViewById(R.id.editCost);
        costEdit.loadCostCenters(this);
        effectTaxCheckBox = (CheckBox) view.findViewById(R.id.checkEffectTax);
        recycleBinCheckBox = (CheckBox) view.findViewById(R.id.checkShowRecycleBin);
        currencySpinner = (CurrencySpinner) view.findViewById(R.id.spinnerCurrency);
        currencySpinner.loadCurrencies(this, false, false);
        // The currency row is shown only when both the setting and the MSSQL path are on; the
        // non-MSSQL SELECT never reads the currency spinner.
        if (AppSettings.showCurrency & useMssql) {
            view.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
        }
        if (AppSettings.useCostCenters()) {
            view.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        }
        // Runs last, after all edits are bound, so whatever history it restores has its widgets in
        // place.
        loadDefaultHistory("", false, true, false);
    }

    @Override
    public final void setEndHistory() {
        super.setEndHistory();
        // A GUID from the saved history wins; the default GUID is applied only when the history
        // GUID is the zero value and the default is not.
        if (!historyGuid.equals("00000000-0000-0000-0000-000000000000")) {
            this.accountsEdit.setGUID(historyGuid);
        } else if (!defaultGuid.equals("00000000-0000-0000-0000-000000000000"))
            accountsEdit.setGUID(defaultGuid);
    }

    public void clickCancel(View v) {
        finish();
    }

    @Override
    public final void generateReport(boolean fontEnglish) {
        // Returns early while a previous report is still running, so no second query is built.
        if (isBusy()) return;
        super.generateReport(fontEnglish);
        try {
            int bondNum;
            String accountGuid;
            String editorGuid;
            String userGuid;
            String costGuid;
            String sql;

            accountGuid = accountsEdit.getGUID();
            this.dateBegin = dateBeginView.getDateBegin();
            this.dateEnd = dateEndView.getDateEnd();
            costGuid = this.costEdit.getReportGUID();
            userGuid = userEdit.getGUID();
            editorGuid = editorEdit.getGUID();
            bondNum = bondNumEdit.getInt();
            boolean effectTax = effectTaxCheckBox.isChecked();
            boolean isRecycleBin = recycleBinCheckBox.isChecked();
            // Passes the account, currency and cost widgets as the active filters; the first slot
            // is null.
            setFilterViews(null, accountsEdit, currencySpinner, this.costEdit);

            if (useMssql) {
                // Arguments are positional and must stay in this order: dates, bond number,
                // account, cost, currency, user, editor, patterns text, effect-tax flag, English
                // flag, recycle-bin flag, then the localized delete label.
                sql = "EXECUTE proTaxBondReport '" + this.dateBegin + "', '" + this.dateEnd + "' ";
                sql += ", " + Integer.toString(bondNum);
                sql += ", " + SqlFormat.quoteGuid(accountGuid);
                sql += ", " + SqlFormat.quoteGuid(costGuid);
                sql += ", " + SqlFormat.quoteGuid(currencySpinner.getGUID());
                sql += ", " + SqlFormat.quoteGuid(userGuid);
                sql += ", " + SqlFormat.quoteGuid(editorGuid);
                sql += ", " + SqlFormat.quoteText(getPatternsText());
                sql += ", " + SqlFormat.boolText(effectTax);
                sql += ", " + SqlFormat.boolText(fontEnglish);
                sql += " ," + SqlFormat.boolText(isRecycleBin);
                sql += ", " + SqlFormat.quoteText(getLang(R.string.delete));
            } else {
                // Comma-separated pattern GUIDs; an empty string means no pattern clause is added
                // further down.
                String fieldName = getPatternsGUIDs();
                String tbEntryBonds;
                // The same name column is used for every joined table, choosing the Latin name
                // when fontEnglish is true.
                if (fontEnglish) {
                    tbEntryBonds = AppContext.getLatinNameField();
                } else {
                    tbEntryBonds = AppContext.getNameField();
                }

                // begin date adjusted for the selected account
                if (effectTaxCheckBox.isChecked()) {
                    // Unlike the MSSQL path, the tax adjustment is done here: dateBegin is reread
                    // from the view and then moved by getTaxBeginDate for the selected account.
                    this.dateBegin = dateBeginView.getDate();
                    this.dateBegin = AppContext2.getTaxBeginDate(this.dateBegin, accountGuid);
                }

                sql = " select   ";
                sql += " EntryBonds.Number,  ";
                sql += " EntryBonds.Date,  ";
                sql += " BondsPatterns." + tbEntryBonds + " as TypeBond,  ";
                sql += " Accounts." + tbEntryBonds + " as AccountName,   ";
                sql += " Coalesce(Customers." + tbEntryBonds + ", '') as CustomerName,  ";
                sql += " Coalesce(Customers.TaxNumber, '') as CustomerTax,  ";
                // The three VAT totals are returned as 0 placeholders; the columns exist so the
                // grid fields are present in every row.
                sql += " 0 as BeforeVAT, 0 as TotalVAT, 0 as AfterVAT,   ";
                sql += " EntryBondsItems.Debit,  ";
                sql += " EntryBondsItems.Credit,  ";
                // Looks up the single item whose ParentVatGUID points at this item and returns its
                // debit minus credit as this line's VAT.
                sql += " (select It.Debit - It.Credit from EntryBondsItems as It where It.ParentVatGUID = EntryBondsItems.GUID) as VAT,  ";
                sql += " Cost." + tbEntryBonds + " as CostName,  ";
                sql += " Bonds.NumberRegester,  ";
                sql += " EntryBondsItems.Notes,  ";
                sql += " Coalesce(Users." + tbEntryBonds + ", '')  as UserName,    ";
                sql += " Coalesce(Editor." + tbEntryBonds + ", '')  as EditorName ,   ";
                sql += " Bonds.GUID as BondGUID,  ";
                sql += " EntryBonds.GUID as EntryBondGUID,  ";
                sql += " EntryBonds.IsRecycleBin,  ";
                sql += " Coalesce(Bonds.Number, 0) as NumBond,";
                sql += " 0 as BackColor,";
                sql += " 0 as FontColor ";

                sql += " from EntryBonds ";
                sql += " inner join EntryBondsItems on EntryBondsItems.ParentGUID = EntryBonds.GUID ";
                sql += " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
                sql += " inner join Bonds on EntryBonds.GUID = Bonds.EntryGUID ";
                sql += " inner join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID  ";
                sql += " left join Users on Users.Guid = Bonds.UserGUID  ";
                sql += " left join Users as Editor on Editor.Guid = Bonds.EditorGUID ";
                sql += " left join Customers on Customers.AccountGUID = Accounts.GUID ";
                sql += " left join Cost on EntryBondsItems.CostGUID = Cost.GUID ";

                // selection
                sql += " where EntryBonds.Date >= '" + this.dateBegin + "' ";
                sql += " and EntryBonds.Date <= '" + this.dateEnd + "' ";
                // Keeps only items that some other item names as ParentVatGUID, that is, lines
                // that carry VAT.
                sql += " and EntryBondsItems.GUID in (select ParentVatGUID from EntryBondsItems) ";
                sql += " and (EntryBonds.IsPosted = 1) ";
                if (!isRecycleBin) {
                    sql += " and (EntryBonds.IsRecycleBin = 0) ";
                }

                // Each filter below is appended only when its value differs from the zero GUID or,
                // for the bond number, from 0.
                if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and EntryBondsItems.AccountGUID = '" + accountGuid + "' ";
                }
                if (!userGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and EntryBonds.UserGUID = '" + userGuid + "' ";
                }
                if (!editorGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and Bonds.EditorGUID = '" + editorGuid + "' ";
                }

                if (bondNum != 0) {
                    sql += " and (EntryBonds.Number = " + Integer.toString(bondNum) + ")";
                }
                if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    // The chosen cost GUID is expanded by getCostGUIDs into a list for an IN
                    // clause rather than matched alone.
                    String costs = AppContext2.getCostGUIDs(costGuid, true);
                    sql += " and (EntryBondsItems.CostGUID in (" + costs + "))";
                }

                if (!fieldName.equals("")) {
                    sql += " and (BondsPatternsGUID in (" + fieldName + ") )";
                }

                // Rows come out by entry date, then entry number, then item number, so the items
                // of one bond stay together.
                sql += " order by EntryBonds.Date, EntryBonds.Number, EntryBondsItems.Number ";
            }

            title = getLang(R.string.bond_tax_report);
            // The preview receives the finished SQL text and the effect-tax flag; title is set
            // first so startPreview can use it.
            Intent intent = new Intent(this, TaxBondPreview.class);
            intent.putExtra("sql", sql);
            intent.putExtra("isEffectTax", effectTax);
            startPreview(intent, fontEnglish);
        } catch (Exception e) {
            ArbGlobal.addError("Acc239", e);
        }
    }

}
