/*
 * Configures a list picker over the Parts table using the localized name and Latin name columns,
 * with inactive rows hidden. getCardClass returns null when the app is restricted, for business
 * type 7, or without the card_parts permission. setupPartList must set the inherited fields before
 * loadList, and createProvider reads filterEnabled and nameColumn afterwards.
 */
package acc.app.acclib;

import a.ArbIApp;

import acc.app.accapp.CardParts;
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

public class PartsEdit extends AccountsEditBase
{
    public PartsEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final void setupPartList(AccBaseActivity g)
    {
        tableName = "Parts";

        nameColumn = AppContext.getNameField();

        latinNameColumn = AppContext.getLatinNameField();

        filterEnabled = AppSettings.listFilter;
        whereClause = "(IsView=1)";

        setShowInactive(false);

        loadList(g, AppContext.getDatabase());
    }

    @Override
    public final ListCursorProvider createProvider(final Dialog dlg, final ArbDbSQL db, final String provider)
    {
        // Uses the same provider setup as the other edit views apart from the constructor
        // argument, which is passed as it stands.
        ListDialogFactory r = new ListDialogFactory(6);
        r.setup(null, dlg, db, provider, filterEnabled, "", nameColumn, -1, AppSettings.listDisplayMode);

        return r;
    }

    @Override
    public String getCardText()
    {
        return AppContext.getString(R.string.card_parts);
    }

    @Override
    public final Class<?> getCardClass()
    {
        if (AppContext.isRestricted())
            return null;

        if (ArbIApp.businessType == 7)
            return null;

        if (!ArbIApp.isAllowed("card_parts"))
            return null;

        return CardParts.class;
    }

}
