/*
 * Branch picker over the Branchs table. loadBranches lists visible rows flat and non-checkable
 * from the main database. Printing uses factory kind 22. The card screen is offered only when the
 * app is unlocked, the business type is not 7 and card_branchs is allowed.
 */
package acc.app.acclib;

import common.SqlFormat;

import acc.app.accapp.CardBranchs;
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

public class BranchsEdit extends AccountsEditBase
{
	public BranchsEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public final void loadBranches(AccBaseActivity context)
	{
		tableName = "Branchs";
		nameColumn = AppContext.getNameField();
	    codeColumn = AppContext.getCodeField();
	    // Clears the join so the query reads Branchs alone.
	    joinClause = "";

        showHierarchy = false;

        setCheckable(false);
		whereClause = "(IsView=1)";

        loadTree(context, AppContext.getDb());
	}


    @Override public final ListCursorProvider createPrintTask(Dialog pd,
                                                ArbDbSQL db, String where)
    {
        ListDialogFactory factory = new ListDialogFactory(22);

        factory.configure(null, pd, db, where,
                showHierarchy, "", nameColumn, -1,
                AppSettings.defaultPrinter);

        return factory;
    }


	@Override public String getCardText()
	{
		return AppContext.getText(com.taldavik.admin.R.string.card_company_branches);
	}


    @Override public final Class<?> getCardClass()
	{
		if(AppContext.isLocked() || (SqlFormat.businessType == 7))
			return null;
		else
			if(SqlFormat.isScreenAllowed("card_branchs"))
				return CardBranchs.class;
			else
				return null;
	}

}
