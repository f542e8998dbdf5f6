/*
 * Region picker over the Addy table. loadRegions lists every row with IsView = 1 as a flat,
 * non-checkable list from the main database. Printing uses factory kind 17 with no price type. The
 * card screen is offered only when the app is unlocked, the business type is not 7 and
 * card_address is allowed.
 */
package acc.app.acclib;

import common.SqlFormat;

import acc.app.accapp.CardAddy;
import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.AccountsEditBase;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import lists.ListDialogFactory;

import base.AppContext;
import base.AppSettings;
import base.ListCursorProvider;

public class AddyEdit extends AccountsEditBase
{

	public AddyEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    /**
     * The fields are set before loadTree reads them. codeColumn is not set here, so it keeps
     * whatever value the base class holds.
     */
    public final void loadRegions(AccBaseActivity context)
	{
		tableName = "Addy";
		nameColumn = AppContext.getNameField();
		whereClause = "(IsView=1)";

		setCheckable(false);
        showHierarchy = false;

        loadTree(context, AppContext.getDb());
    }


    @Override public final ListCursorProvider createPrintTask(Dialog pd,
                                                ArbDbSQL db, String where)
    {
        ListDialogFactory factory = new ListDialogFactory(17);

        factory.configure(null, pd, db, where,
                showHierarchy, "", nameColumn, -1,
                AppSettings.defaultPrinter);

        return factory;
    }


    @Override public String getCardText()
	{
		return AppContext.getText(com.taldavik.admin.R.string.card_regions);
	}


    @Override public final Class<?> getCardClass()
	{
		if(AppContext.isLocked() || (SqlFormat.businessType == 7))
			return null;
		else
			if(SqlFormat.isScreenAllowed("card_address"))
				return CardAddy.class;
			else
				return null;
	}


}
