/*
 * Builds the final-accounts report screen, turns its filters into a query and opens
 * FinalAccountsPreview with that query and the chosen options. startReport wires up the filter
 * widgets and ends by calling startPart, which loads bond and bill patterns into a selectable list
 * of sources. runPreview checks the price choices, clamps the detail level and sets which detail
 * columns show. It then builds either an EXECUTE proFinalAccounts call (when useMssql is set) or
 * an inline grouped query, and passes it through an Intent. Column names declared in defineColumns
 * match the aliases the inline query returns.
 */
package acc.app.accapp;

import a.ConcatHelper;
import a.SqlFormat;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.PricePolicySpinner;
import acc.app.acclib.PriceSpinner;
import acc.app.acclib.StoresEdit;
import acc.db.arbdatabase.ArbDBEditText;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;

/**
 * The public widget fields are assigned in startReport and read later in runPreview, so runPreview
 * depends on startReport having run first.
 */
public class FinalAccountsReport extends BaseReportActivity {

    public AccountsEdit accountsEdit;
    public StoresEdit storesEdit;
    public PriceSpinner priceSpinner;
    public PricePolicySpinner pricePolicySpinner;
    public CurrencySpinner currencySpinner;
    public CostEdit costEdit;

    public TextView pricePolicyText;
    public ArbDBEditText levelEdit;

    public CheckBox emptyAccountsCheck;
    public CheckBox negativeBalanceCheck;
    public CheckBox viewAccDetailsCheck;

    /**
     * Filled by startPart with one entry per visible pattern row; entries the user may not access
     * keep their slot but get empty guid and name.
     */
    public SourceEntry[] billsPatterns;
    public SourceEntry[] bondsPatterns;

    @Override
    public final void runPreview(boolean isLaunchPreview) {
        super.runPreview(isLaunchPreview);

        try
        {
            // Stops without building a query when the price choice is invalid; when price index 0
            // is chosen the price-policy spinner must also be valid.
            if (!priceSpinner.isValid())
                return;

            if (priceSpinner.getIndex() == 0 && !pricePolicySpinner.isValid())
                return;

            int level;
            level = levelEdit.getInt();
            ArbGlobal.addMes(Integer.toString(level));
            // Clamps the level to 1..5 and writes it back to the edit, so for example an input of
            // 0 becomes 1 and 7 becomes 5.
            if(level <= 1) level = 1;
            else if(level > 5) level = 5;
            levelEdit.setInt(level);

            // Hides Debit/Credit columns above the level and shows those from 2 up to it; for
            // level 3, columns 4 and 5 are hidden and 2 and 3 shown. Column 1 is never toggled
            // here.
            for(int i=level+1; i<=5; ++i)
            {
                findColumn("Debit" + Integer.toString(i)).visible = false;
                findColumn("Credit" + Integer.toString(i)).visible = false;
            }
            for(int i=2; i<=level; ++i)
            {
                findColumn("Debit" + Integer.toString(i)).visible = true;
                findColumn("Credit" + Integer.toString(i)).visible = true;
            }

            ReportPreview.setSharedRows(sharedRows);

            boolean isCost = true;

            String costGUID = costEdit.getReportGUID();
            startDate = dateBeginPicker.getDateBegin();
            endDate = dateEndPicker.getDateEnd();

            String fieldPrice = priceSpinner.getGUID();

            int indexCost = pricePolicySpinner.getIndex();

            // fieldPrice
            if(fieldPrice.equals("PriceNull"))
            {
                isCost = true;
            }
            else
            {
                isCost = false;
                fieldPrice = "Materials." + fieldPrice;
            }

            String sql = "";
            // Called before either query is built, so the filters reflect the current accounts,
            // currency and cost selections.
            prepareFilters(null, accountsEdit, currencySpinner, costEdit);

            if(useMssql)
            {
                int typePrice = priceSpinner.getIndex();
                // With price index 0, the procedure gets an index past the price list, offset by
                // the policy. For example, 6 price entries and policy index 2 give typePrice 8.
                if(typePrice == 0) typePrice += priceSpinner.getCount() + pricePolicySpinner.getIndex();
                ArbGlobal.addMes("typePrice: " + typePrice);

                // The procedure's arguments are positional, so the order of the appended values
                // must not change; note that the level is passed as level + 1.
                sql = "EXECUTE proFinalAccounts '" + startDate + "', '" + endDate + "' ";
                sql += ", " + SqlFormat.sqlGuid(accountsEdit.getGUID());
                sql += ", " + SqlFormat.sqlGuid(AppConfig.accLastTimeGoods);
                sql += ", " + SqlFormat.sqlGuid(AppConfig.accEndPeriodInventory);
                sql += ", " + SqlFormat.sqlGuid(storesEdit.getReportGUID());
                sql += ", " + Integer.toString(typePrice);
                sql += ", " + Integer.toString(level + 1);
                sql += ", " + SqlFormat.sqlGuid(costEdit.getReportGUID());
                sql += ", " + SqlFormat.sqlGuid(currencySpinner.getGUID());
                sql += ", " + SqlFormat.sqlBool(viewAccDetailsCheck.isChecked());
                sql += ", " + SqlFormat.sqlBool(emptyAccountsCheck.isChecked());
                sql += ", " + SqlFormat.sqlBool(negativeBalanceCheck.isChecked());
                sql += ", " + Integer.toString(0);
                sql += ", " + SqlFormat.sqlBool(isLaunchPreview);
                sql += ", " + Double.toString(0);
                sql += ", " + SqlFormat.sqlBool(AppConfig.finalAccountsOption);
            }
            else
            {
                // Final Accounts SQL Query
                sql = " select 0 as TotalDebit, sum(EntryBondsItems.Credit) as Debit1, 0 as Debit2, 0 as Debit3, 0 as Debit4, 0 as Debit5,  Accounts.GUID as AccName2, 0 as TotalCredit, sum(EntryBondsItems.Debit) as Credit1, 0 as Credit2, 0 as Credit3, 0 as Credit4, 0 as Credit5, '' as AccName1, '00000000-0000-0000-0000-000000000000' as AccGUID2, '00000000-0000-0000-0000-000000000000' as AccGUID1, 0 as BackColor, 0 as FontColor from EntryBonds ";

                sql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                sql += " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
                // Only posted entries outside the recycle bin, with dates between startDate and
                // endDate inclusive, are summed.
                sql += " where EntryBonds.Date >= '" + startDate + "' ";
                sql += " and EntryBonds.Date <= '" + endDate + "' ";
                sql += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";

                // Unless the cost GUID is the all-zero value, items must belong to that cost or to
                // a cost whose ParentGUID is it, which covers one level of children only.
                if(!costGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql += " and (EntryBondsItems.CostGUID = '" + costGUID + "'" +
                        " or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGUID + "'))";

                sql += " group by Accounts.GUID ";
            }

            title = getLang(R.string.final_accounts_preview);
            Intent i = new Intent(this, FinalAccountsPreview.class);
            i.putExtra("sql", sql);

            // The totals start as labelled zeros; the preview receives them as fixed text.
            i.putExtra("Total00", getLang(R.string.total_debit) + ": 0");
            i.putExtra("Total01", getLang(R.string.total_credit) + ": 0");

            i.putExtra("StartDate", startDate);
            i.putExtra("EndDate", endDate);
            // The preview gets the dates, the inventory account settings and the valuation options
            // as well as the SQL, so it can work with the same choices.
            i.putExtra("accLastTimeGoods", AppConfig.accLastTimeGoods);
            i.putExtra("accEndPeriodInventory", AppConfig.accEndPeriodInventory);

            i.putExtra("level", level);
            i.putExtra("isEmptyAccounts", emptyAccountsCheck.isChecked());
            i.putExtra("isNegativeBalance", negativeBalanceCheck.isChecked());
            i.putExtra("isCost", isCost);
            i.putExtra("indexCost", indexCost);
            i.putExtra("fieldPrice", fieldPrice);
            i.putExtra("costGUID", costGUID);

            // The isLaunchPreview flag from the caller is forwarded here, and the MSSQL path also
            // passes it into the procedure call.
            launchPreview(i, isLaunchPreview);
        }
        catch (Exception e) { ArbGlobal.addError("Acc239", e); }
    }

    @Override
    public final int getTitleResId() {
        return R.string.final_accounts;
    }

    @Override
    public final int getLayoutResId() {
        // Sets reportName as a side effect, so the name is known once the layout is requested.
        reportName = "final_accounts";
        return R.layout.final_accounts_report;
    }

    @Override
    public void startReport(View layout) {
        super.startReport(layout);
        pricePolicyText = (TextView)layout.findViewById(R.id.textPricePolicy);

        accountsEdit = (AccountsEdit)layout.findViewById(R.id.editAccounts);
        // Restricts the account picker to rows with Type = 2 and preselects a fixed account GUID.
        accountsEdit.initFiltered(this, " (Type = 2) ");
        accountsEdit.setGUID("57CD48F6-B213-4717-A425-90068E56EFCD");

        storesEdit = (StoresEdit)layout.findViewById(R.id.editStores);
        storesEdit.init(this);

        priceSpinner = (PriceSpinner)layout.findViewById(R.id.spinnerPrice);
        priceSpinner.init(this, true);
        priceSpinner.setSelection(0);

        // currencySpinner
        currencySpinner = (CurrencySpinner)layout.findViewById(R.id.spinnerCurrency);
        currencySpinner.init(this, false, false);

        // costEdit
        costEdit = (CostEdit)layout.findViewById(R.id.editCost);
        costEdit.init(this);

        // show cost option, or clear the cost edit's tag
        if(AppSettings.isCostEnabled()) layout.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        else costEdit.setTag(null);

        // show currency option
        if(hasCurrency()) layout.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);

        // prepare in mssql
        if(useMssql)
        {
            // Stores and account-details options are only shown under MSSQL, where they become
            // procedure arguments; the inline query ignores them.
            ConcatHelper.setVisibilities(layout, R.id.layoutStores, View.VISIBLE, R.id.layoutViewAccDetails, View.VISIBLE);
        }

        // Price index 0 enables the policy spinner and its label with black text; any other index
        // disables them and greys the text to 0xFFA0A0A0.
        priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if(priceSpinner.getIndex() == 0)
                {
                    pricePolicySpinner.setEnabled(true);
                    pricePolicyText.setEnabled(true);
                    pricePolicySpinner.adapter.setTextColor(Color.BLACK);
                }
                else
                {
                    pricePolicySpinner.setEnabled(false);
                    pricePolicyText.setEnabled(false);
                    pricePolicySpinner.adapter.setTextColor(0xFFA0A0A0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        pricePolicySpinner = (PricePolicySpinner)layout.findViewById(R.id.spinnerPricePolicy);
        pricePolicySpinner.init(this);
        // Starts with policy index 2, which also feeds the typePrice sum when price index 0 is
        // chosen.
        pricePolicySpinner.setSelection(2);

        emptyAccountsCheck = (CheckBox)layout.findViewById(R.id.checkEmptyAccounts);
        negativeBalanceCheck = (CheckBox)layout.findViewById(R.id.checkNegativeBalance);
        viewAccDetailsCheck = (CheckBox)layout.findViewById(R.id.checkViewAccDetails);
        levelEdit = (ArbDBEditText)layout.findViewById(R.id.editLevel);

        // Runs last, after every widget field is assigned, because it builds the sources panel.
        startPart();
    }

    @Override
    public final void defineColumns() {
        // 18 = six debit columns plus a name, six credit columns plus a name, and four hidden
        // columns; the names must match the query aliases.
        setColumnCount(18);

        addColumn(1, "TotalDebit", R.string.total_debit);
        addColumn(1, "Debit1", R.string.detailing_1);
        addColumn(1, "Debit2", R.string.detailing_2);
        addColumn(1, "Debit3", R.string.detailing_3);
        addColumn(1, "Debit4", R.string.detailing_4);
        addColumn(1, "Debit5", R.string.detailing_5);
        addNameColumn(2, "AccName2", R.string.accounts);

        addColumn(1, "TotalCredit", R.string.total_credit);
        addColumn(1, "Credit1", R.string.detailing_1);
        addColumn(1, "Credit2", R.string.detailing_2);
        addColumn(1, "Credit3", R.string.detailing_3);
        addColumn(1, "Credit4", R.string.detailing_4);
        addColumn(1, "Credit5", R.string.detailing_5);
        addNameColumn(2, "AccName1", R.string.accounts);

        // Hidden columns carry the account GUIDs and the row colours in each row without showing
        // them.
        addHiddenColumn("AccGUID2");
        addHiddenColumn("AccGUID1");
        addHiddenColumn("BackColor");
        addHiddenColumn("FontColor");
    }

    @Override
    public final void startPart()
    {
        try
        {
            // Replaces the standard options panel with the additional-options layout that receives
            // the sources panel below.
            restartButtonMain();
            findViewById(R.id.layout_options).setVisibility(View.GONE);
            LinearLayout layoutMain = (LinearLayout) findViewById(R.id.layout_options_add);
            layoutMain.setVisibility(View.VISIBLE);

            // Create bills patterns array
            String sql = " select GUID, " + AppContext.getNameField() +
                         " as Name, Type from BillsPatterns ";

            // Only viewable bill patterns with IsNotPostWarehouses = 0 are listed, ordered by
            // type, order and name.
            sql += " where IsView = 1 and IsNotPostWarehouses = 0 ";

            sql += " order by Type, Ord, " + AppContext.getNameField();

            ArbDbCursor cursor = null;

            try
            {
                cursor = AppContext.getDb().rawQuery(sql);
                // The array is sized from the row count, and one entry is created per cursor row,
                // so indices stay aligned with the rows.
                billsPatterns = new SourceEntry[cursor.getCountRow()];

                int iCursor = -1;
                for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                {
                    ++iCursor;
                    billsPatterns[iCursor] = new SourceEntry();
                    billsPatterns[iCursor].guid = cursor.getGuid("GUID");
                    billsPatterns[iCursor].name = cursor.getStr("Name");
                    cursor.getInt("Type");

                    // For users with limited access, a disallowed pattern is blanked rather than
                    // removed, keeping the array length equal to the row count.
                    if(SqlFormat.user.limitedAccess && SqlFormat.isPatternAllowed(billsPatterns[iCursor].guid) == false)
                    {
                        billsPatterns[iCursor].guid = "";
                        billsPatterns[iCursor].name = "";
                    }
                }
            }
            finally
            {
                // The finally block closes the cursor even if reading a row throws.
                if (cursor != null) cursor.close();
            }

            sql = " select GUID, " + AppContext.getNameField() +
                    " as Name, Type from BondsPatterns ";

            sql += " where IsView = 1 ";

            // Unless all bond types are shown, patterns of Type 3 and Type 5 are left out.
            if(AppSettings.showAllBondTypes() == false)
            {
                sql += " and Type <> " + Integer.toString(3);
                sql += " and Type <> " + Integer.toString(5);
            }

            sql += " order by Type, Ord, " + AppContext.getNameField();

            cursor = null;
            try
            {
                cursor = AppContext.getDb().rawQuery(sql);
                bondsPatterns = new SourceEntry[cursor.getCountRow()];

                int iCursor = -1;
                for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                {
                    ++iCursor;
                    bondsPatterns[iCursor] = new SourceEntry();
                    bondsPatterns[iCursor].guid = cursor.getGuid("GUID");
                    bondsPatterns[iCursor].name = cursor.getStr("Name");
                    cursor.getInt("Type");

                    if(SqlFormat.user.limitedAccess && SqlFormat.isPatternAllowed(bondsPatterns[iCursor].guid) == false)
                    {
                        bondsPatterns[iCursor].guid = "";
                        bondsPatterns[iCursor].name = "";
                    }
                }
            }
            finally
            {
                if (cursor != null) cursor.close();
            }

            // One extra slot is reserved at index 0 for the general entry-bonds source, which gets
            // a newly generated GUID.
            String[] arrayUuid = new String[billsPatterns.length + bondsPatterns.length + 1];
            String[] arrayTitle = new String[arrayUuid.length];

            // total sources
            int totalSources = arrayTitle.length;

            int iSource = 0;
            arrayUuid[0] = ArbSQLGlobal.newGuid();
            arrayTitle[0] = AppContext.getLang(R.string.entry_bonds);
            // Bond patterns fill the slots after index 0, and bill patterns follow them, in query
            // order.
            for(int i=0; i<bondsPatterns.length; ++i)
            {
                ++iSource;
                arrayUuid[iSource] = bondsPatterns[i].guid;
                arrayTitle[iSource] = bondsPatterns[i].name;
            }
            for(int i=0; i<billsPatterns.length; ++i)
            {
                ++iSource;
                arrayUuid[iSource] = billsPatterns[i].guid;
                arrayTitle[iSource] = billsPatterns[i].name;
            }

            // fill empties
            while(++iSource < totalSources)
            {
                arrayUuid[iSource] = "";
                arrayTitle[iSource] = "";
            }

            // The sources panel is added only when checkPartMain accepts the GUID array.
            if(checkPartMain(arrayUuid))
                layoutMain.addView(getPartMain(AppContext.getLang(R.string.billing_sources), arrayUuid, arrayTitle, false, false));
        }
        catch (Exception e) { ArbGlobal.addError("Acc480", e); }
    }

    /**
     * Holds one pattern's GUID and display name; both default to empty and are set back to empty
     * for disallowed patterns.
     */
    public final class SourceEntry
    {
        public String guid = "";
        public String name = "";
    }
}
