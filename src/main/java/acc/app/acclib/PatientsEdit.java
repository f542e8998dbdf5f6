/*
 * Configures a list picker over the Patients table with inactive rows hidden, and returns its card
 * screen unless the app is restricted, the business type is 7, or the card_patients permission is
 * missing. setupPatientList sets the inherited fields before loadList, and createProvider later
 * reads filterEnabled and nameColumn from them.
 */
package acc.app.acclib;

import a.ArbIApp;

import acc.app.accapp.CardPatients;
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

public class PatientsEdit extends AccountsEditBase
{
    public PatientsEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final void setupPatientList(AccBaseActivity g)
    {
        tableName = "Patients";

        // Uses a fixed Name column and no Latin name column, unlike PartsEdit, which follows
        // AppContext.getNameField.
        nameColumn = "Name";

        latinNameColumn = "";

        filterEnabled = AppSettings.listFilter;
        whereClause = "(IsView=1)";

        setShowInactive(false);

        loadList(g, AppContext.getDatabase());
    }

    @Override
    public final ListCursorProvider createProvider(final Dialog dlg, final ArbDbSQL db, final String provider)
    {
        ListDialogFactory r = new ListDialogFactory(7);
        r.setup(null, dlg, db, provider, filterEnabled, "", nameColumn, -1, AppSettings.listDisplayMode);

        return r;
    }

    @Override
    public String getCardText()
    {
        return AppContext.getString(R.string.card_patients);
    }

    @Override
    public final Class<?> getCardClass()
    {
        if (AppContext.isRestricted())
            return null;

        if (ArbIApp.businessType == 7)
            return null;

        if (!ArbIApp.isAllowed("card_patients"))
            return null;

        return CardPatients.class;
    }
}
