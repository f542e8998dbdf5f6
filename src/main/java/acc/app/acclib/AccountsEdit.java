/*
 * Account picker that fills its tree from the Accounts table using a caller-chosen filter, plus
 * branch restrictions taken from SqlFormat.branchInfo. The three load variants differ only in the
 * WHERE fragment they pass to loadAccounts. loadAccounts sets the base-class fields, appends any
 * branch condition and calls loadTree on the main database. The overrides supply the print factory
 * and the card and report screens offered for a chosen account. getReportGUID can substitute the
 * branch account when nothing is selected.
 */
package acc.app.acclib;

import common.SqlFormat;

import acc.app.accapp.CardAccounts;
import acc.app.accapp.LedgerReport;
import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.AccountsEditBase;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import lists.ListDialogFactory;

import base.AppContext;
import base.AppSettings;
import base.BranchInfo;
import base.ListCursorProvider;
import base.PriceTypes;

public class AccountsEdit extends AccountsEditBase
{
	public AccountsEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    /**
     * Lists rows with IsView = 1 and Type = 1, parent accounts included.
     */
    public final void loadViewAccounts(AccBaseActivity context)
    {
		loadAccounts(context, " (IsView = 1) and (Type = 1) ");
	}


	/**
	 * Same filter as loadViewAccounts, but drops every account that appears as some row's
	 * ParentGuid, leaving only leaf accounts.
	 */
	public final void loadPostableAccounts(AccBaseActivity context)
    {
        loadAccounts(context, " (IsView = 1) and (Type = 1) and " +
                "(Accounts.GUID not in (select ParentGuid from Accounts)) ");
	}


    /**
     * Like loadPostableAccounts, but also admits Type = 4 rows.
     */
    public final void loadSelectableAccounts(AccBaseActivity context)
    {
        loadAccounts(context, " (IsView = 1) and (Type = 1 or Type = 4) and " +
                "(Accounts.GUID not in (select ParentGuid from Accounts)) ");
    }


    /**
     * Sets the table, the name and code columns and the hierarchy flag before loadTree reads them.
     * A null where throws at the trim below.
     */
    public final void loadAccounts(AccBaseActivity context, String where)
	{
		tableName = "Accounts";
		nameColumn = AppContext.getNameField();
		codeColumn = AppContext.getCodeField();
		showHierarchy = AppSettings.treeEnabled;

		whereClause = where;

        setCheckable(false);

		// A blank or whitespace-only filter falls back to IsView = 1 alone.
		if(whereClause.trim().equals(""))
			whereClause = " (IsView = 1) ";
		
		BranchInfo branchInfo = SqlFormat.branchInfo;

		// Restrict the accounts to those of the user's branch
		String branchCondition = "";
		// Branch filtering applies only when branches are in use and SqlFormat.enabled is false.
		if(branchInfo.useBranches && !SqlFormat.enabled)
		{
			// When both primary branch accounts are the all-zero GUID, the filter comes from the
			// cost GUID instead. It admits rows whose CostGUID is that cost, the all-zero GUID, or
			// a direct child of that cost. If there is no cost GUID, a restricted user sees only
			// the accounts linked to them in UserAcc. Otherwise no condition is added.
			if(  (branchInfo.accountGuid.equals("00000000-0000-0000-0000-000000000000"))
				&& (branchInfo.accountGuid2.equals("00000000-0000-0000-0000-000000000000")) )
			{
				if( !(branchInfo.costGuid.equals("00000000-0000-0000-0000-000000000000")) )
					branchCondition =
							" and (CostGUID = '" + SqlFormat.branchInfo.costGuid + "' or " +
							"CostGUID = '" + "00000000-0000-0000-0000-000000000000" + "' or " +
							"CostGUID in (select GUID from Cost where ParentGUID = " +
							"'" + SqlFormat.branchInfo.costGuid + "')) ";
				else if(branchInfo.userRestricted)
					branchCondition =
                            " and GUID in (select UserAcc.AccountGUID from UserAcc where " +
                                    "UserGUID = '" + AppContext.userGuid + "') ";
			}
			else
			{
                // Starts with the false term 1=2 so every later piece can be appended as "or ...".
                // For example, with only accountGuid A set, the result is: and ((1=2) or GUID = A
                // or ParentGUID = A or GUID in (UserAcc...) ).
                branchCondition = " and ((1=2) ";


				if( !(branchInfo.accountGuid.equals("00000000-0000-0000-0000-000000000000")) )
					branchCondition += " or GUID = '" + SqlFormat.branchInfo.accountGuid + "' or " +
							"ParentGUID = '" + SqlFormat.branchInfo.accountGuid + "' ";

				if( !(branchInfo.accountGuid2.equals("00000000-0000-0000-0000-000000000000")) )
					branchCondition += " or GUID = '" + SqlFormat.branchInfo.accountGuid2 + "' or " +
							"ParentGUID = '" + SqlFormat.branchInfo.accountGuid2 + "' ";


				// In this path the user's UserAcc accounts are admitted in every case, whatever
				// branch accounts are configured.
				branchCondition += " or GUID in (select UserAcc.AccountGUID from UserAcc where " +
                        "UserGUID = '" + AppContext.userGuid + "') ";
					
				// Accounts 3 to 6 match by GUID only, without their children, unlike accounts 1
				// and 2.
				if( !(branchInfo.accountGuid3.equals("00000000-0000-0000-0000-000000000000")) )
					branchCondition += " or GUID = '" + SqlFormat.branchInfo.accountGuid3 + "' ";
				
				if( !(branchInfo.accountGuid4.equals("00000000-0000-0000-0000-000000000000")) )
					branchCondition += " or GUID = '" + SqlFormat.branchInfo.accountGuid4 + "' ";
				
				if( !(branchInfo.accountGuid5.equals("00000000-0000-0000-0000-000000000000")) )
					branchCondition += " or GUID = '" + SqlFormat.branchInfo.accountGuid5 + "' ";
				
				if( !(branchInfo.accountGuid6.equals("00000000-0000-0000-0000-000000000000")) )
					branchCondition += " or GUID = '" + SqlFormat.branchInfo.accountGuid6 + "' ";
				
				branchCondition += " ) ";
				
			}
		}

		// rebuildWhere runs only when a branch condition was appended, and only after whereClause
		// is complete.
		if( !(branchCondition.equals("")) )
        {
            whereClause += branchCondition;
            rebuildWhere();
        }

        loadTree(context, AppContext.getDb());
	}


    /**
     * The print list uses factory kind 0, the default price type and the hierarchy flag from the
     * last load.
     */
    @Override public final ListCursorProvider createPrintTask(Dialog pd,
                                                ArbDbSQL db, String where)
    {
        ListDialogFactory factory = new ListDialogFactory(0);

        factory.configure(null, pd, db, where,
                showHierarchy, PriceTypes.getDefaultType(), nameColumn, -1,
                AppSettings.defaultPrinter);

        return factory;
    }


	@Override public String getCardText()
	{
		return AppContext.getText(com.taldavik.admin.R.string.card_accounts);
	}
	
	
    /**
     * Returns the selected GUID. In branch mode, if the selection is the all-zero GUID and the
     * branch has a primary account, that account is stored through setGUID and returned, so later
     * getGUID calls see it too.
     */
    public String getReportGUID()
	{
		String guid = getGUID();
		BranchInfo branchInfo = SqlFormat.branchInfo;
		if(branchInfo.useBranches && !SqlFormat.enabled)
		{
			if(guid.equals("00000000-0000-0000-0000-000000000000") &&
					!branchInfo.accountGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				setGUID(branchInfo.accountGuid);
				guid = branchInfo.accountGuid;
			}
		}
		
		return guid;
	}

	
	/**
	 * No card is offered when the app is locked, when the business type is 7, or when the
	 * card_accounts screen is not allowed.
	 */
	@Override public final Class<?> getCardClass()
	{
		if(AppContext.isLocked() || (SqlFormat.businessType == 7))
			return null;
		else
			if(SqlFormat.isScreenAllowed("card_accounts"))
				return CardAccounts.class;
			else
				return null;
	}
	

	@Override public String getReportText()
	{
		return AppContext.getText(com.taldavik.admin.R.string.report_ledger);
	}


	/**
	 * Cases 1, 12 and 15 fall through to case 10's check, so the ledger report is offered only for
	 * those four types and only if report_ledger is allowed.
	 */
	@Override public final Class<?> getReportClass()
	{
		switch (SqlFormat.businessType)
		{
			case 1:
			case 12:
			case 15:
			case 10:
			if(SqlFormat.isScreenAllowed("report_ledger"))
				return LedgerReport.class;
			else
				return null;
			default:
				return null;
		}
	}
}
