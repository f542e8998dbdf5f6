package acc.db.accapp;

import acc.db.acclib.AccountsEdit;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Lists POS bonds in a date range, either active ones or recycle-bin ones, optionally filtered by
 * account and user.
 */
public class BondPosMovementReport extends ReportBaseActivity
{
	public boolean deleted = false;
	public AccountsEdit accountSelector;

	@Override
	public final void beforeLayout()
	{
		// Read before layout because getTitleResId and refreshCodes both depend on this flag.
		deleted = getExtrasBool("isDeletedBill");
	}

	@Override
	public final int getLayoutId()
	{
		prefix = "bond_movement_report_pos";
		return 2131558513;
	}

	@Override
	public final int getTitleResId()
	{
		if (deleted)
		{
			return 2131887079;
		}
		else
		{
			return 2131886774;
		}
	}

	@Override
	public final void loadReportData()
	{
		// Columns are added in the same order as the query's select list; the preview reads them
		// by index (6 Debit, 7 Credit, 8 VAT, 13, 14, 15 IsRecycleBin), so reordering either one
		// breaks it.
		addNoteItem("BondNumber");
		addItem(1.5, 2, 2131888780, "TypeName");
		addItem(1, 2, 2131888326, "NumRegester").visible = false;
		addDateItem(1);
		addItem(1, 2, 2131886169, "AccCode").visible = false;
		addItem(1.5, 2, 2131886166, "AccName");
		addSwitchItem(2131887038, "Debit");
		addSwitchItem(2131886996, "Credit");
		addItem(1, 5, 2131888854, "VAT").visible = false;
		addItem(1, 2, 2131886973, "ContraAccCode").visible = false;
		addItem(1.5, 2, 2131886972, "ContraAccName");
		addItem(2, 2, 2131887989, "NotesMain");
		addItem(1, 2, 2131888845, "UserName").visible = false;
		addNoteItem("BondGUID");
		addNoteItem("AccGUID");
		addNoteItem("IsRecycleBin");
	}

	@Override
	public final void refreshCodes(boolean alternativeLang)
	{
		// Read before super.refreshCodes runs, so the selection the user made is the one used.
		String accountGuid = accountSelector.getReportGUID();
		
		super.refreshCodes(alternativeLang);
		String sqlQuery = "";
		
		try
		{
			String langColumn = AppContext.getNameField();
			
			if (alternativeLang)
			{
				langColumn = AppContext.getAltNameField();
			}
			
			//Get date range
			dateFrom = fromDate.getDateBegin();
			dateTo = toDate.getDateEnd();

			//Get selected user guid
			String userGuid = usersEdit.getGUID();

			applyAccountFilter(null, accountSelector, null, null);

			sqlQuery = " select " +
						   " PosBonds.Number as BondNumber, " +
						   "PosBondsPatterns." + langColumn + " as TypeName, " +
						   " PosBonds.NumberRegester as NumRegester, " +
						   " PosBonds.Date as Date, " +
						   " Accounts.Code as AccCode, " +
						   " Accounts." + langColumn + " as AccName, " +
						   " PosBonds.Credit as Debit, " +
						   " PosBonds.Debit as Credit, " +
						   " PosBonds.VAT as VAT, " +
						   " ContraAcc.Code as ContraAccCode, " +
						   " ContraAcc." + langColumn + " as ContraAccName, " +
						   " PosBonds.Notes as NotesMain, " +
						   " Editor." + langColumn + " as EditorName, " +
						   " Users." + langColumn + " as UserName, " +
						   " PosBonds.GUID as BondGUID, " +
						   "  Accounts.GUID as AccGUID, " +
						   " ContraAcc.GUID as ContraAccGUID, " +
						   " PosBonds.IsRecycleBin " +
					   " from PosBonds " +
					   "   inner join Accounts on Accounts.GUID = PosBonds.ContraAccGUID " +
					   " inner join PosBondsPatterns on PosBondsPatterns.GUID = PosBonds.BondsPatternsGUID " +
					   " inner join Accounts as ContraAcc on ContraAcc.GUID = PosBonds.AccountGUID " +
					   " left join Users as Editor on Editor.GUID = PosBonds.EditorGUID " +
					   " left join Users on Users.GUID = PosBonds.UserGUID " +
					   "  ";

			String conds = " where PosBonds.Date >= '" + dateFrom + "' ";
			conds += " and PosBonds.Date <= '" + dateTo + "' ";
			
			conds += " and ((PosBonds.Debit <> 0) or (PosBonds.Credit <> 0)) ";

			if (deleted)
			{
				conds += " and (PosBonds.IsRecycleBin = 1) ";
			}
			else
			{
				conds += " and (PosBonds.IsRecycleBin = 0) ";
			}

			// The all-zero GUID means no account is selected, and the account filter is skipped.
			if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				// Matches the selected account and all its sub-accounts on either side of the
				// bond.
				conds += " and (PosBonds.AccountGUID in (" + AccountUtils2.collectSubAccountGuids(0, accountGuid, true) + ")" +
							 " or PosBonds.ContraAccGUID in (" + AccountUtils2.collectSubAccountGuids(0, accountGuid, true) + ")" +
							 " ) ";
			}

			if (!userGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				conds += " and (PosBonds.UserGUID = '" + userGuid + "' or PosBonds.EditorGUID = '" + userGuid + "') ";
			}
			
			// In this billing mode a user sees only bonds they created or edited, whatever the
			// user selector holds.
			if (AccountUtils.billingMode == 7)
			{
				conds += " and (PosBonds.UserGUID = '" + AppContext.userGuid + "' or PosBonds.EditorGUID = '" + AppContext.userGuid + "') ";
			}
			
			sqlQuery += conds;

			sqlQuery += " order by PosBonds.Date, PosBonds.Debit, PosBonds.Number ";

			reportType = deleted ? getLang(2131887079) : getLang(2131886774);

			Intent intent = new Intent(this, BondPosMovementPreview.class);

			intent.putExtra("isDeletedBill", deleted);
			intent.putExtra("sql", sqlQuery);

			putReportExtras(intent, alternativeLang);
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc239", ex);
		}
	}

	//---------------------------------------------------------------------------

	@Override
	public final void setEndHistory()
	{
		//Set base history
		super.setEndHistory();

		if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
		{
			//Set account guid
			accountSelector.setGUID(accountGuid);
		}
	}

	@Override
	public void startReport(View view)
	{
		super.startReport(view);

		//Account selector
		accountSelector = (AccountsEdit)view.findViewById(R.id.accountSelector);
		accountSelector.loadTypeOneAccounts(this);

		// The user selector is hidden because billingMode 7 forces the current user filter.
		if (AccountUtils.billingMode == 7)
		{
			//Hide users selector
			view.findViewById(R.id.layUsers).setVisibility(View.GONE);
		}
	}

	public void clickCancel(View view)
	{
		finish();
	}
}
