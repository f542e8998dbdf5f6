/*
 * Configures a list picker over the Employees table and decides whether its card screen may open.
 * setupEmployeeList sets the inherited table, column and filter fields before loadList, and
 * createProvider later reads filterEnabled and nameColumn from them. Names come from a fixed Name
 * column with no Latin name column, and inactive rows are shown.
 */
package acc.app.acclib;

import a.ArbIApp;

import acc.app.accapp.CardEmployees;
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

public class EmployeesEdit extends AccountsEditBase
{
    public EmployeesEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final void setupEmployeeList(AccBaseActivity g)
    {
        tableName = "Employees";

        nameColumn = "Name";

        latinNameColumn = "";

        filterEnabled = AppSettings.listFilter;
        whereClause = "(IsView=1)";

        setShowInactive(true);

        loadList(g, AppContext.getDatabase());
    }

    @Override
    public final ListCursorProvider createProvider(final Dialog dlg, final ArbDbSQL db, final String provider)
    {
        ListDialogFactory r = new ListDialogFactory(3);
        r.setup(null, dlg, db, provider, filterEnabled, "", nameColumn, -1, AppSettings.listDisplayMode);

        return r;
    }

    @Override
    public String getCardText()
    {
        return AppContext.getString(R.string.card_employees);
    }

    @Override
    public final Class<?> getCardClass()
    {
        if (AppContext.isRestricted())
            return null;

        // Business type 7 gets no employee card whatever its permissions; restricted mode is
        // checked before this.
        int busType = ArbIApp.businessType;

        if (busType == 7)
        {
            return null;
        }

        if (!ArbIApp.isAllowed("card_employees"))
            return null;

        return CardEmployees.class;
    }


}
