/*
 * Configures a list picker over the Groups table, optionally limited to POS-visible groups and to
 * the current branch, and supplies its card screen and a report GUID. setupGroupList builds
 * whereClause from scratch and then calls loadList; setupGroupListDefault is the non-POS call.
 * getReportGUID reads the selected GUID and, under branch conditions, writes the branch GUID back
 * into the view.
 */
package acc.app.acclib;

import a.ArbIApp;
import a.AppContext2;

import acc.app.accapp.CardGroups;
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

public class GroupsEdit extends AccountsEditBase
{
    public GroupsEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public final void setupGroupList(AccBaseActivity g, boolean posPanel)
    {
        tableName = "Groups";

        nameColumn = AppContext.getNameField();

        filterEnabled = AppSettings.listFilter;

        setShowInactive(true);

        whereClause = "(IsView=1)";

        // The POS form replaces the default clause rather than appending to it.
        if (posPanel)
        {
            whereClause = "(IsView = 1) and (IsViewPos = 1) ";
        }

        // Branch limiting applies only when branches are active, the user is not an admin, and the
        // branch GUID differs from the all-zero constant. The list is then restricted to the GUIDs
        // that AppContext2.toGuidList builds from the branch GUID.
        if (ArbIApp.branch.active && !ArbIApp.isAdmin && !ArbIApp.branch.guid.equals("00000000-0000-0000-0000-000000000000"))
        {
            whereClause += " and ";

            whereClause += " (GUID in (" + AppContext2.toGuidList(ArbIApp.branch.guid) + ") )";

            appendWhereFilter();
        }

        loadList(g, AppContext.getDatabase());
    }

    public final void setupGroupListDefault(AccBaseActivity g)
    {
        setupGroupList(g, false);
    }

    @Override
    public final ListCursorProvider createProvider(final Dialog dlg, final ArbDbSQL db, final String provider)
    {
        ListDialogFactory r = new ListDialogFactory(4);
        r.setup(null, dlg, db, provider, filterEnabled, "", nameColumn, -1, AppSettings.listDisplayMode);

        return r;
    }

    @Override
    public String getCardText()
    {
        return AppContext.getString(R.string.card_groups);
    }

    @Override
    public final Class<?> getCardClass()
    {
        if (AppContext.isRestricted())
            return null;

        if (ArbIApp.businessType == 7)
            return null;

        if (!ArbIApp.isAllowed("card_groups"))
            return null;

        return CardGroups.class;
    }

    public String getReportGUID()
    {
        String guid = getGUID();

        // Side effect: under the same branch conditions, a current GUID equal to the all-zero
        // constant is replaced in the view by the branch GUID before it is returned.
        if (ArbIApp.branch.active && !ArbIApp.isAdmin && guid.equals("00000000-0000-0000-0000-000000000000") && !ArbIApp.branch.guid.equals("00000000-0000-0000-0000-000000000000"))
        {
            setGUID(ArbIApp.branch.guid);
            guid = ArbIApp.branch.guid;
        }

        return guid;
    }

}
