/*
 * Cost-center picker over the Cost table. loadCostCenters lists checkable rows with Type = 0 and,
 * in branch mode, narrows them to the branch's cost and its direct children. It loads from the
 * main database and then disables itself when costs are turned off. Printing uses factory kind 1,
 * and the card screen has the same lock, business-type and permission gate as the other pickers.
 * getReportGUID can substitute the branch cost when nothing is selected.
 */
package acc.app.acclib;

import common.SqlFormat;

import acc.app.accapp.CardCost;
import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.AccountsEditBase;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

import lists.ListDialogFactory;

import base.AppContext;
import base.AppSettings;
import base.BranchInfo;
import base.ListCursorProvider;

public class CostEdit extends AccountsEditBase
{
	public CostEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

	
    public final void loadCostCenters(AccBaseActivity context)
	{
		try
		{
			tableName = "Cost";
			nameColumn = AppContext.getNameField();
			codeColumn = AppContext.getCodeField();
            showHierarchy = AppSettings.treeEnabled;

            setCheckable(true);

            whereClause = "(IsView=1) and (Type = 0)";


            BranchInfo branchInfo = SqlFormat.branchInfo;
            // Applies only in branch mode with SqlFormat.enabled false and a cost GUID other than
            // the all-zero GUID. For example, cost C yields "and (GUID = 'C' or ParentGUID =
            // 'C')", which covers one level of children only.
            if(branchInfo.useBranches && !SqlFormat.enabled)
            {
                if(!branchInfo.costGuid.equals("00000000-0000-0000-0000-000000000000"))
                {
                    whereClause = whereClause + " and ";

                    whereClause += " (GUID = '" + SqlFormat.branchInfo.costGuid + "' or " +
                            "ParentGUID = '" + SqlFormat.branchInfo.costGuid + "')";
                    rebuildWhere();
                }
            }

            loadTree(context, AppContext.getDb());

			// The tree is loaded before this check, so the control is still filled when it is
			// disabled.
			if( !(AppSettings.isCostEnabled()) )
				setEnabled(false);
		}
		catch(Exception e)
		{
			// Any failure, including one from loadTree, is logged rather than thrown.
			ArbGlobal.addError("Acc229", e);
		}

	}


    @Override public final ListCursorProvider createPrintTask(Dialog pd,
                                                ArbDbSQL db, String where)
    {
        ListDialogFactory factory = new ListDialogFactory(1);

        factory.configure(null, pd, db, where,
                showHierarchy, "", nameColumn, -1,
                AppSettings.defaultPrinter);

        return factory;
    }

	
	@Override public String getCardText()
	{
		return AppContext.getText(com.taldavik.admin.R.string.card_cost);
	}


    @Override public final Class<?> getCardClass()
	{
		if(AppContext.isLocked() || (SqlFormat.businessType == 7))
			return null;
		else
			if(SqlFormat.isScreenAllowed("cost_center_card"))
				return CardCost.class;
			else
				return null;
	}

	
    /**
     * In branch mode, a selection equal to the all-zero GUID is replaced by the branch cost GUID
     * when one is set. That GUID is stored through setGUID and returned.
     */
    public String getReportGUID()
	{
		String guid = getGUID();
		BranchInfo branchInfo = SqlFormat.branchInfo;
		if(branchInfo.useBranches && !SqlFormat.enabled)
		{
			if(guid.equals("00000000-0000-0000-0000-000000000000"))
				if(!branchInfo.costGuid.equals("00000000-0000-0000-0000-000000000000"))
				{
					setGUID(branchInfo.costGuid);
					guid = branchInfo.costGuid;
				}
		}
		
		return guid;
	}

}
