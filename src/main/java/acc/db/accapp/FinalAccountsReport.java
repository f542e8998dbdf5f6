/*
 * Builds the final accounts report screen and the query behind it. startReport finds the filter
 * widgets in rootView, fills them, and loads the viewable bill and bond patterns into a
 * print-options list. refreshCodes then reads those widgets, clamps the level, hides the debit and
 * credit columns above it, builds either a stored procedure call or a grouped entry-bond query,
 * and puts it with the filter values into an Intent for FinalAccountsPreview. loadReportData
 * declares the columns under the same aliases the query returns. refreshCodes reads widgets that
 * startReport assigns, so startReport must run first.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.PricePolicySpinner;
import acc.db.acclib.PriceSpinner;
import acc.db.acclib.StoresEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public class FinalAccountsReport extends ReportBaseActivity {

    public TextView label;
    public AccountsEdit accountsEdit;
    public StoresEdit storesEdit;
    public CheckBox isEmptyAccounts;
    public CheckBox isNegativeBalance;
    public CheckBox isCost;
    public ArbDBEditText levelEdit;
    public CostEdit costEdit;
    public PriceSpinner priceSpinner;
    public PricePolicySpinner pricePolicySpinner;
    public CurrencySpinner currencySpinner;

    /**
     * Bill patterns from startReport: title holds the GUID and subtitle the name, both set to
     * empty strings when restrictPatterns is on and AccountUtils.hasViewId rejects the GUID.
     */
    public PrintOptions[] billPatterns;
    /**
     * Bond patterns, filled the same way as billPatterns.
     */
    public PrintOptions[] bondPatterns;

    @Override
    public final int getLayoutId() {
        // Asking for the layout also assigns prefix as a side effect.
        prefix = "final_accounts";
        return R.layout.final_accounts;
    }

    @Override
    public final int getTitleResId() {
        return R.string.final_accounts;
    }

    @Override
    public final void loadReportData() {
        // Keys follow the aliases and order of the non-simple query in refreshCodes, from
        // TotalDebit to FontColor; refreshCodes toggles Debit2 to Debit5 and Credit2 to Credit5 by
        // level.
        addSwitchItem(R.string.total_debit1, "TotalDebit");
        addSwitchItem(R.string.debit, "Debit1");
        addSwitchItem(R.string.debit2, "Debit2");
        addSwitchItem(R.string.debit3, "Debit3");
        addSwitchItem(R.string.debit4, "Debit4");
        addSwitchItem(R.string.debit5, "Debit5");
        addItem(2.0, 2, R.string.account_name, "AccName2");
        addSwitchItem(R.string.total_credit1, "TotalCredit");
        addSwitchItem(R.string.debit, "Credit1");
        addSwitchItem(R.string.debit2, "Credit2");
        addSwitchItem(R.string.debit3, "Credit3");
        addSwitchItem(R.string.debit4, "Credit4");
        addSwitchItem(R.string.debit5, "Credit5");
        addItem(2.0, 2, R.string.account_name, "AccName1");
        addNoteItem("AccGUID2");
        addNoteItem("AccGUID1");
        addNoteItem("BackColor");
        addNoteItem("FontColor");
    }

    @Override
    public void startReport(View rootView) {
        super.startReport(rootView);
        label = rootView.findViewById(R.id.label);
        accountsEdit = rootView.findViewById(R.id.accounts);
        // The account picker only offers rows whose Type is 2.
        String typeFilter = " (Type = 2) ";
        accountsEdit.loadAccountsWithFilter(this, typeFilter);
        // SettingsStore.cachedWaiterGUID is preselected as the account.
        accountsEdit.setGUID(SettingsStore.cachedWaiterGUID);
        storesEdit = (StoresEdit) rootView.findViewById(R.id.stores);
        storesEdit.configure(this);

        priceSpinner = rootView.findViewById(R.id.price);
        priceSpinner.populate(this, true);
        priceSpinner.setSelection(0);

        currencySpinner = rootView.findViewById(R.id.currencies);
        currencySpinner.loadCurrencies(this, false, false);

        costEdit = (CostEdit) rootView.findViewById(R.id.cost);
        costEdit.loadCosts(this);
        // The cost block is shown only in business mode; otherwise the cost edit's tag is cleared.
        if (SettingsStore.isBusinessEnabled()) {
            rootView.findViewById(R.id.cost_block).setVisibility(View.VISIBLE);
        } else {
            costEdit.setTag(null);
        }

        // accounts_com_block needs both demo mode and a simple report, while the two blocks below
        // need only a simple report.
        if (SettingsStore.isDemoMode && isSimpleReport) {
            rootView.findViewById(R.id.accounts_com_block).setVisibility(View.VISIBLE);
        }

        if (isSimpleReport) {
            ReportHelper.setViewsVisibility(rootView,
                    R.id.block_withuot_space,
                    View.VISIBLE,
                    R.id.block_rarefan,
                    View.VISIBLE);
        }

        priceSpinner.setOnItemSelectedListener(new SpinnerSelectionHandler(this, 11));
        pricePolicySpinner = rootView.findViewById(R.id.price_policy);
        pricePolicySpinner.populate(this);
        // Policy index 2 is the starting choice; refreshCodes only consults the policy when price
        // index 0 is selected.
        pricePolicySpinner.setSelection(2);

        isEmptyAccounts = rootView.findViewById(R.id.is_empty_accounts);
        isNegativeBalance = rootView.findViewById(R.id.is_negative_balance);
        isCost = rootView.findViewById(R.id.is_cost);

        levelEdit = (ArbDBEditText) rootView.findViewById(R.id.level);

        try {
            restartButtonMain();

            // The plain pattern block is hidden and the customised one shown; it receives the
            // option list built below.
            findViewById(R.id.print_with_pattern_block).setVisibility(View.GONE);
            LinearLayout PrintWithPatternBlock = findViewById(R.id.print_with_customized_pattern_block);
            PrintWithPatternBlock.setVisibility(View.VISIBLE);

            String sql;
            ArbDbCursor cursor = null;

            // Bill patterns with IsView 1 and IsNotPostWarehouses 0, sorted by Type, Ord, then the
            // name column from AppContext.getNameField.
            sql = " select GUID, " + AppContext.getNameField() + " as Name, Type from BillsPatterns ";
            sql += " where IsView = 1 ";
            sql += " and IsNotPostWarehouses = 0 ";
            sql += " order by Type, Ord, " + AppContext.getNameField();
            try {
                cursor = AppContext.getDb().rawQuery(sql);
                // The array is sized from getCountRow, and i starts at -1 and is raised before
                // each write, so row n lands at index n - 1.
                billPatterns = new PrintOptions[cursor.getCountRow()];
                cursor.moveToFirst();
                int i = -1;
                while (!cursor.isAfterLast()) {
                    i = i + 1;
                    billPatterns[i] = new PrintOptions(2);
                    billPatterns[i].title = cursor.getGuid("GUID");
                    billPatterns[i].subtitle = cursor.getStr("Name");
                    cursor.getInt("Type");
                    // A restricted pattern keeps its slot with empty title and subtitle, so the
                    // array length still equals the row count.
                    if (AccountUtils.helper.restrictPatterns && !AccountUtils.hasViewId(billPatterns[i].title)) {
                        billPatterns[i].title = "";
                        billPatterns[i].subtitle = "";
                    }
                    cursor.moveToNext();
                }
            } finally {
                // The finally closes the cursor even when a read throws.
                if (cursor != null) cursor.close();
            }

            sql = " select GUID, " + AppContext.getNameField() + " as Name, Type from BondsPatterns ";
            sql += " where IsView = 1 ";
            // Outside single-user mode, bond pattern types 3 and 5 are left out.
            if (!SettingsStore.isSingleUserMode()) {
                sql += " and Type <> " + Integer.toString(3);
                sql += " and Type <> " + Integer.toString(5);
            }
            sql += " order by Type, Ord, " + AppContext.getNameField();

            cursor = null;
            try {
                cursor = AppContext.getDb().rawQuery(sql);
                bondPatterns = new PrintOptions[cursor.getCountRow()];
                cursor.moveToFirst();
                int i = -1;
                while (!cursor.isAfterLast()) {
                    i = i + 1;
                    bondPatterns[i] = new PrintOptions(2);
                    bondPatterns[i].title = cursor.getGuid("GUID");
                    bondPatterns[i].subtitle = cursor.getStr("Name");
                    cursor.getInt("Type");
                    if (AccountUtils.helper.restrictPatterns && !AccountUtils.hasViewId(bondPatterns[i].title)) {
                        bondPatterns[i].title = "";
                        bondPatterns[i].subtitle = "";
                    }
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) cursor.close();
            }

            // One extra slot holds the leading entry-bonds choice: with 4 bond and 6 bill patterns
            // both arrays hold 11 entries, index 0 the entry_bonds item, 1 to 4 the bonds and 5 to
            // 10 the bills.
            String[] vals = new String[billPatterns.length + bondPatterns.length + 1];
            String[] keys = new String[billPatterns.length + bondPatterns.length + 1];
            int c = -1;
            c = c + 1;
            // vals carry GUIDs and keys the labels shown; the first value is a freshly generated
            // GUID rather than one read from the database.
            vals[c] = ArbSQLGlobal.newGuid();
            keys[c] = AppContext.getLang(R.string.entry_bonds);
            for (int i = 0; i < bondPatterns.length; i++) {
                c = c + 1;
                vals[c] = bondPatterns[i].title;
                keys[c] = bondPatterns[i].subtitle;
            }
            for (int i = 0; i < billPatterns.length; i++) {
                c = c + 1;
                vals[c] = billPatterns[i].title;
                keys[c] = billPatterns[i].subtitle;
            }
            for (int i = c + 1; i < vals.length; i++) {
                vals[i] = "";
                keys[i] = "";
            }
            // The options part is added only when checkPartMain accepts the values.
            if (checkPartMain(vals)) {
                PrintWithPatternBlock.addView(getPartMain(AppContext.getLang(R.string.print_options), vals, keys, false, false));
            }

        } catch (Exception e) {
            // A failure anywhere in the pattern setup is logged under Acc480 and the remaining
            // steps are skipped.
            ArbGlobal.addError("Acc480", e);
        }
    }

    @Override
    public final void refreshCodes(boolean isCalledByButton) {
        // After the base refresh, the report is built only if the price spinner, and for price
        // index 0 also the policy spinner, allows the current selection.
        super.refreshCodes(isCalledByButton);
        try {

            if (!priceSpinner.isSelectionAllowed()) return;

            if (priceSpinner.getIndex() == 0) {
                if (!pricePolicySpinner.isSelectionAllowed()) return;
            }

            // The level is clamped to 1..5 and written back: 0 becomes 1, 7 becomes 5, 3 stays 3.
            int level = levelEdit.getInt();
            ArbGlobal.addMes(Integer.toString(level));
            level = Math.max(level, 1);
            level = Math.min(level, 5);
            levelEdit.setInt(level);

            // With level 3, columns 2 and 3 are shown and 4 and 5 hidden; level 1 hides 2 through
            // 5. Debit1 and Credit1 are not touched here.
            for (int i = 2; i <= level; i++) {
                findItemByKey("Credit" + Integer.toString(i)).visible = true;
                findItemByKey("Debit" + Integer.toString(i)).visible = true;
            }

            for (int i = level + 1; i <= 5; i++) {
                findItemByKey("Credit" + Integer.toString(i)).visible = false;
                findItemByKey("Debit" + Integer.toString(i)).visible = false;
            }

            // The new column visibility reaches ReportPreview before the query is built.
            ReportPreview.setRowsFrom(reportItems);

            String sql;
            // guid is read before applyAccountFilter and feeds the non-simple cost filter and the
            // costGUID extra.
            String guid = costEdit.getReportGUID();
            boolean Cost;
            int indexCost;
            String fieldPrice;


            // The base fields dateFrom and dateTo take the start of the from day and the end of
            // the to day; both go into the SQL and the Intent.
            dateFrom = fromDate.getDateBegin();
            dateTo = toDate.getDateEnd();
            fieldPrice = priceSpinner.getGUID();
            indexCost = pricePolicySpinner.getIndex();
            // Cost stays true only for the PriceNull choice; any other price GUID g becomes the
            // column name Materials.g and sets Cost to false.
            Cost = true;
            if (!fieldPrice.equals("PriceNull")) {
                fieldPrice = "Materials." + fieldPrice;
                Cost = false;
            }

            applyAccountFilter(null, accountsEdit, currencySpinner, costEdit);

            // Simple mode calls proFinalAccounts with positional arguments, so the order of the
            // appended values must match its parameter list.
            if (isSimpleReport) {

                int typePrice = priceSpinner.getIndex();
                // Price index 0 is replaced by the spinner count plus the policy index: with 5
                // price entries and policy index 2, typePrice becomes 7.
                if (typePrice == 0) typePrice = typePrice + priceSpinner.getCount() + pricePolicySpinner.getIndex();
                ArbGlobal.addMes("typePrice: " + typePrice);
                sql = "EXECUTE proFinalAccounts '";
                sql += dateFrom + "', '" + dateTo + "' ";
                sql += ", " + SqlLiterals.quoteGuid(accountsEdit.getGUID());
                sql += ", " + SqlLiterals.quoteGuid(SettingsStore.defaultSystemGUID);
                sql += ", " + SqlLiterals.quoteGuid(SettingsStore.cachedCompanyGUID);
                sql += ", " + SqlLiterals.quoteGuid(storesEdit.getReportGUID());
                sql += ", " + Integer.toString(typePrice);
                // The procedure receives level + 1, so level 3 is sent as 4.
                sql += ", " + Integer.toString(level + 1);
                sql += ", " + SqlLiterals.quoteGuid(costEdit.getReportGUID());
                sql += ", " + SqlLiterals.quoteGuid(currencySpinner.getGUID());
                // toSqlBit turns the three checkboxes and isCalledByButton into bit literals.
                sql += ", " + SqlLiterals.toSqlBit(isCost.isChecked());
                sql += ", " + SqlLiterals.toSqlBit(isEmptyAccounts.isChecked());
                sql += ", " + SqlLiterals.toSqlBit(isNegativeBalance.isChecked());
                sql += ", " + Integer.toString(0);
                sql += ", " + SqlLiterals.toSqlBit(isCalledByButton);
                sql += ", " + Double.toString(0);
                sql += ", " + SqlLiterals.toSqlBit(AccountSelection.isUsePriceLastCardReport);

            } else {

                // Non-simple mode sums posted entry-bond items that are not in the recycle bin,
                // within the date range.
                String where = " where EntryBonds.Date >= '" + dateFrom + "' ";
                where += " and EntryBonds.Date <= '" + dateTo + "' ";
                where += " and (EntryBonds.IsRecycleBin = 0) ";
                where += " and (EntryBonds.IsPosted = 1) ";

                // Whenever guid differs from the all-zero GUID, items must carry that cost or a
                // cost whose ParentGUID is that cost, one level down only.
                if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                    where += " and (EntryBondsItems.CostGUID = '" + guid + "'";
                    where += " or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + guid + "')";
                    where += ")";
                }

                // Debit1 sums item Credit and Credit1 sums item Debit; the other money columns are
                // zero and AccName2 carries the account GUID.
                sql = " select" +
                        " 0 as TotalDebit," +
                        " sum(EntryBondsItems.Credit) as Debit1," +
                        " 0 as Debit2," +
                        " 0 as Debit3," +
                        " 0 as Debit4," +
                        " 0 as Debit5," +
                        " Accounts.GUID as AccName2," +
                        " 0 as TotalCredit," +
                        " sum(EntryBondsItems.Debit) as Credit1," +
                        " 0 as Credit2," +
                        " 0 as Credit3," +
                        " 0 as Credit4," +
                        " 0 as Credit5," +
                        " '' as AccName1," +
                        " '00000000-0000-0000-0000-000000000000' as AccGUID2," +
                        " '00000000-0000-0000-0000-000000000000' as AccGUID1," +
                        " 0 as BackColor," +
                        " 0 as FontColor" +
                        " from EntryBonds " +
                        " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                        " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID " +
                        where;

                // Grouping by Accounts.GUID gives one row per account.
                sql += " group by Accounts.GUID ";
            }

            reportType = getLang(R.string.final_report);
            // The preview receives the SQL plus the raw filter values; both totals start as their
            // label followed by 0.
            Intent intent = new Intent(this, FinalAccountsPreview.class);
            intent.putExtra("sql", sql);
            intent.putExtra("Total00", getLang(R.string.total_debit1) + ": 0");
            intent.putExtra("Total01", getLang(R.string.total_credit1) + ": 0");
            intent.putExtra("StartDate", dateFrom);
            intent.putExtra("EndDate", dateTo);
            intent.putExtra("level", level);
            intent.putExtra("isEmptyAccounts", isEmptyAccounts.isChecked());
            intent.putExtra("isNegativeBalance", isNegativeBalance.isChecked());
            intent.putExtra("isCost", Cost);
            intent.putExtra("indexCost", indexCost);
            intent.putExtra("fieldPrice", fieldPrice);
            intent.putExtra("costGUID", guid);

            // The Intent is then handed with isCalledByButton to putReportExtras.
            putReportExtras(intent, isCalledByButton);
        } catch (Exception e) {
            // Any failure while building the report is logged under Acc239.
            ArbGlobal.addError("Acc239", e);
        }
    }

}
