/*
 * Builds the two queries behind a single-account POS bond report and opens BondPosPreview with
 * them. refreshCodes will not run without an account. It creates a rows query for active bonds in
 * the date range that touch the account on either side. It also creates an opening-balance query
 * that sums the earlier bonds. The check box value goes into the isPreviousBalance extra, which
 * tells the preview whether to prepend that opening balance. startReport wires up the account
 * selector and the check box. In billing mode 7 it hides the user selector, since both queries
 * then restrict rows to the current user.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

public class BondPosReport extends ReportBaseActivity
{
	public AccountsEdit accountSelector;

	/**
	 * Its state is copied into the isPreviousBalance extra when the report is refreshed.
	 */
	public CheckBox previousBalanceBox;

	@Override
	public final int getLayoutId()
	{
		prefix = "bond_report";
		return R.layout.bond_report;
	}

	@Override
	public final int getTitleResId()
	{
		return R.string.bonds_report;
	}

	@Override
	public final void loadReportData()
	{
		// Column order matches rowsQuery; BondPosPreview reads 2 to 5 as debit, credit, VAT and
		// balance, 8 and 9 as row text and 10 as IsRecycleBin.
		addDateItem(1);
		addItem(2, 2, R.string.notes, "Notes");
		addSwitchItem(R.string.debit, "Debit");
		addSwitchItem(R.string.credit, "Credit");
		addSwitchItem(R.string.vat, "VAT");
		addSwitchItem(R.string.balance, "Balance");
		addItem(1, 2, R.string.number_bonds, "NumBonds");
		addItem(1.5, 2, R.string.account, "AccName");
		addNoteItem("PosBondsGUID");
		addNoteItem("ContraAccGUID");
		addNoteItem("IsRecycleBin");
	}

	@Override
	public final void refreshCodes(boolean alternativeLang)
	{
		//Check for empty values
		String accountGuid = accountSelector.getReportGUID();

		// The all-zero GUID stops the refresh with a message before super.refreshCodes runs, so no
		// query is built.
		if (accountGuid.equals("00000000-0000-0000-0000-000000000000"))
		{
			AppContext.showMessage(R.string.meg_check_account);
			return;
		}

		super.refreshCodes(alternativeLang);
		
		String openingBalanceQuery = "";
		String rowsQuery = "";
		
		try
		{
			String alterLang = AppContext.getNameField();
			
			if (alternativeLang)
			{
				alterLang = AppContext.getAltNameField();
			}
			
			//Get date range
			dateFrom = fromDate.getDateBegin();
			dateTo = toDate.getDateEnd();

			//Get selected user guid
			String userGuid = usersEdit.getGUID();

			applyAccountFilter(null, accountSelector, null, null);

			// Balance is a literal 0 placeholder that BondPosPreview overwrites with the running
			// balance. AccName comes from sumFieldString applied to the contra code, a '-' literal
			// and the localized name. The left join with Coalesce keeps bonds that have no contra
			// account, giving them an empty AccName and the all-zero ContraAccGUID.
			rowsQuery = " select " +
					   "PosBonds.Date as Date, " +
					   "PosBonds.Notes as Notes, " +
					   "PosBonds.Debit as Debit, " +
					   "PosBonds.Credit as Credit, " +
					   "PosBonds.VAT as VAT, " +
					   "0 as Balance, " +
					   "PosBonds.Number as NumBonds, " +
					   "Coalesce(" + (AppContext.getDb().sumFieldString("ContraAcc.Code", "'-'", "ContraAcc." + alterLang)) + ", '') as AccName, " +
					   "PosBonds.GUID as PosBondsGUID, " +
					   "Coalesce(ContraAcc.GUID, '00000000-0000-0000-0000-000000000000') as ContraAccGUID, " +
					   "PosBonds.IsRecycleBin " +
					   "from PosBonds " +
					   " inner join Accounts on Accounts.GUID = PosBonds.AccountGUID " +
					   " left join Accounts as ContraAcc on ContraAcc.GUID = PosBonds.ContraAccGUID ";

			String conds = " where PosBonds.Date >= '" + dateFrom + "' ";
			conds += " and PosBonds.Date <= '" + dateTo + "' ";
			
			conds += " and ((PosBonds.Debit <> 0) or (PosBonds.Credit <> 0)) ";

			//Include only active
			conds += " and (PosBonds.IsRecycleBin = 0) ";

			//Filter by accounts and contra-accounts
			conds += " and (PosBonds.AccountGUID = '" + accountGuid + "'" +
						 " or PosBonds.ContraAccGUID = '" + accountGuid + "'" +
						 ") ";

			if (!userGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				conds += " and (PosBonds.UserGUID = '" + userGuid + "' or PosBonds.EditorGUID = '" + userGuid + "') ";
			}
			
			// Billing mode 7 adds a current-user condition on top of any chosen user.
			if (AccountUtils.billingMode == 7)
			{
				conds += " and (PosBonds.UserGUID = '" + AppContext.userGuid + "' or PosBonds.EditorGUID = '" + AppContext.userGuid + "') ";
			}
			
			rowsQuery += conds;

			// Date and then bond number give the order in which the preview accumulates the
			// running balance.
			rowsQuery += " order by PosBonds.Date, PosBonds.Number ";

			//Query2
	/****************************************************************/

			openingBalanceQuery = "select sum(PosBonds.Debit - PosBonds.Credit) as Balance, sum(PosBonds.VAT) as VAT from PosBonds ";
			// Only bonds dated strictly before the report start count. They are summed as Debit
			// minus Credit, with their VAT summed alongside. The user, billing-mode and
			// recycle-bin conditions repeat those of the rows query.
			openingBalanceQuery += " where PosBonds.Date < '" + dateFrom + "'";
			openingBalanceQuery += " and ((PosBonds.Debit <> 0) or (PosBonds.Credit <> 0))  ";
			// The list is computed once and used for both sides of the account condition.
			String subAccountGuids = AccountUtils2.collectSubAccountGuids(0, accountGuid, true);
			openingBalanceQuery += " and (PosBonds.AccountGUID in (" + subAccountGuids + ") or PosBonds.ContraAccGUID in (" + subAccountGuids + ")) ";

			if (!userGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				openingBalanceQuery += " and (PosBonds.UserGUID = '" + userGuid + "' or PosBonds.EditorGUID = '" + userGuid + "') ";
			}
			
			if (AccountUtils.billingMode == 7)
			{
				openingBalanceQuery += " and (PosBonds.UserGUID = '" + AppContext.userGuid + "' or PosBonds.EditorGUID = '" + AppContext.userGuid + "') ";
			}
			
			//Include only active
			openingBalanceQuery += " and (PosBonds.IsRecycleBin = 0) ";

	//----------------------------------------------------------------------

			reportType = getLang(R.string.bonds_preview);

			Intent intent = new Intent(this, BondPosPreview.class);

			intent.putExtra("sql", rowsQuery);
			intent.putExtra("sql2", openingBalanceQuery);
			// The check box state decides whether the preview prepends a previous-balance row.
			intent.putExtra("isPreviousBalance", previousBalanceBox.isChecked());

			putReportExtras(intent, alternativeLang);
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc239", ex);
		}
	}

	@Override
	public final void setEndHistory()
	{
		//Set base history
		super.setEndHistory();

		// accountGuid is the inherited field restored by super.setEndHistory, and the all-zero
		// GUID leaves the selector unchanged.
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
		// Only leaf accounts are offered, and the selector starts at
		// AccountSelection.clinicAccountBox.
		accountSelector.loadLeafAccounts(this);
		accountSelector.setGUID(AccountSelection.clinicAccountBox);
		
		previousBalanceBox = (CheckBox)view.findViewById(R.id.previousBalanceBox);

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
