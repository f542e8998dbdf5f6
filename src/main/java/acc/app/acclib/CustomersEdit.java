/*
 * Configures a list picker over the Customers table and decides which card and report screens the
 * selected customer may open. setupCustomerList fills the inherited table, column and where-clause
 * fields, then calls loadList, so those fields must be set before that call. createProvider later
 * reads the filterEnabled and nameColumn values set there. appendAccountFilter narrows whereClause
 * by the linked account. Each getCard/getReport method returns null instead of a class when that
 * action is not allowed, and hasSalesReport gates both the second report's label and its class.
 */
package acc.app.acclib;

import a.ArbIApp;

import acc.app.accapp.BaseSettingActivity;
import acc.app.accapp.CardCustomers;
import acc.app.accapp.CustomerAccountStatementReport;
import acc.app.accapp.SalesPosReport;
import acc.db.arbdatabase.AccountsEditBase;
import acc.db.arbdatabase.AccBaseActivity;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import b.ListDialogFactory;

import com.taldavik.admin.R;

import d.AppSettings;
import d.AppContext;
import d.ListCursorProvider;

public class CustomersEdit extends AccountsEditBase
{
    /**
     * Must be set to true before getReport2Text and getReportClass2 are called; while it is false
     * the second report gets an empty label and a null class.
     */
    public boolean hasSalesReport = false;

    /**
     * Appends to whatever whereClause already holds, so it only has an effect if it runs after
     * setupCustomerList, which overwrites the clause. Both branches keep only customers whose
     * account has TypeBalance 0 or 1 and IsView 1. With hasCurrency, the account must also have
     * UseCurrencyID 0 or 1 or a CurrencyGUID equal to currencyGuid.
     */
    public final void appendAccountFilter(boolean hasCurrency, String currencyGuid)
    {
        String v = "";

        // Added on every call, so calling the method twice repeats each condition in the clause.
        whereClause += " and (IsViewPos=1) ";

        if (hasCurrency)
        {
            v = "(TypeBalance = 0 or TypeBalance = 1) and (IsView = 1) and (UseCurrencyID = 0 or UseCurrencyID = 1 or CurrencyGUID = '" + currencyGuid + "' ) ";
            whereClause += " and (AccountGUID in (select GUID from Accounts where " + v + ")) ";
        }
        else
        {
            v = "(TypeBalance = 0 or TypeBalance = 1) and (IsView = 1) ";
            whereClause += " and (AccountGUID in (select GUID from Accounts where " + v + ")) ";
        }
    }

    public CustomersEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * The base class reads each field set here during loadList, so the loadList call must stay
     * last.
     */
    public final void setupCustomerList(AccBaseActivity g)
    {
        tableName = "Customers";

        nameColumn = AppContext.getNameField();
        latinNameColumn = AppContext.getLatinNameField();

        phoneColumn = "Phone";
        mobileColumn = "Mobile";

        // Filtering needs both global switches, and it is then also turned off when
        // BaseSettingActivity.allowAccountView is false.
        filterEnabled = AppSettings.listFilter && AppSettings.customerFilter;

        if (filterEnabled)
        {
            if (BaseSettingActivity.allowAccountView == false)
            {
                filterEnabled = false;
            }
        }


        // Replaces any earlier clause, including one built by appendAccountFilter.
        whereClause = "(IsView=1)";

        setShowInactive(false);

        boolean viewPos = BaseSettingActivity.viewPosFlag;

        // A non-empty result is concatenated directly after (IsView=1) with no connector added
        // here. appendWhereFilter runs only in that case.
        String sqlFilter = ArbIApp.getFilter();
        if (sqlFilter.equals("") == false)
        {
            whereClause += sqlFilter;

            appendWhereFilter();
        }

        loadList(g, AppContext.getDatabase());
    }

    @Override
    public final ListCursorProvider createProvider(final Dialog dlg, final ArbDbSQL db, final String provider)
    {
        // filterEnabled and nameColumn come from setupCustomerList, so they hold the customer
        // values only if that method ran first.
        ListDialogFactory r = new ListDialogFactory(2);
        r.setup(null, dlg, db, provider, filterEnabled, "", nameColumn, -1, AppSettings.listDisplayMode);

        return r;
    }

    @Override
    public String getCardText()
    {
        return AppContext.getString(R.string.card_customers_supplier);
    }

    /**
     * Checks restricted mode first, then the card_customers permission; either one yields null.
     */
    @Override
    public final Class<?> getCardClass()
    {
        if (AppContext.isRestricted())
            return null;

        if (!ArbIApp.isAllowed("card_customers"))
            return null;

        return CardCustomers.class;
    }

    @Override
    public String getReportText()
    {
        return AppContext.getString(R.string.account_statement);
    }


    // Title is "supplier" when the customer's account has TypeBalance 2
    public int getTitle()
    {
        int iTitle;

        // A GUID equal to the all-zero constant returns the customer title without querying the
        // database.
        iTitle = R.string.customer;

        try
        {
            String CustomerGUID = getGUID();

            if (CustomerGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                return R.string.customer;
            }

            ArbDbSQL database = AppContext.getDatabase();

            String TypeBalanceDefault = "TypeBalance";

            // Reads TypeBalance from the Accounts row that Customers.AccountGUID points to. Any
            // exception, including a null GUID failing on equals, leaves the customer title in
            // place.
            String TSQLFilter = "GUID in (select AccountGUID from Customers where GUID = '" + CustomerGUID + "') ";

            int TypeBalance = database.getValueInt("Accounts", TypeBalanceDefault, TSQLFilter, 0);

            if (TypeBalance == 2)
            {
                iTitle = R.string.supplier;
            }
        }
        catch (Exception ex)
        {
        }


        return iTitle;
    }

    @Override
    public final Class<?> getReportClass()
    {
        int busType = ArbIApp.businessType;

        // Only business types 1, 12, 15, 10 and 7 get the account statement. The permission check
        // runs after this test.
        if (!(busType == 1 || busType == 12 ||
                busType == 15 || busType == 10 ||
                busType == 7))
        {
            return null;
        }

        if (!ArbIApp.isAllowed("account_statement"))
        {
            return null;
        }

        return CustomerAccountStatementReport.class;
    }

    @Override
    public String getReport2Text()
    {
        if (!hasSalesReport)
        {
            return "";
        }
        return AppContext.getString(R.string.sales_report);
    }

    @Override
    public final Class<?> getReportClass2()
    {
        int busType = ArbIApp.businessType;

        // Uses the same business types as getReportClass plus type 11. It also needs
        // hasSalesReport and the sales_report permission.
        if (!(busType == 1 || busType == 12 ||
                busType == 15 || busType == 10 ||
                busType == 7 || busType == 11))
        {
            return null;
        }

        if (!hasSalesReport)
        {
            return null;
        }

        if (!ArbIApp.isAllowed("sales_report"))
        {
            return null;
        }

        return SalesPosReport.class;
    }

}
