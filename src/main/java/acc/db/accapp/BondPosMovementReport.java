/*
 * Collects the filters for the POS bond movement report and builds the SQL that
 * BondPosMovementPreview displays. The isDeletedBill extra chooses between active bonds and
 * recycle-bin bonds. It is read in beforeLayout so that the title and the later query agree, and
 * it is passed on to the preview. loadReportData fixes the column order that the preview reads by
 * index. refreshCodes turns the date range, the account selector and the user selector into a
 * where clause, then hands the intent to putReportExtras. In billing mode 7 the user selector is
 * hidden and rows are limited to the current user.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public class BondPosMovementReport extends ReportBaseActivity
{
	/**
	 * Read from the launching intent in beforeLayout; false selects active bonds.
	 */
	public boolean deleted = false;
	public AccountsEdit accountSelector;

	@Override
	public final void beforeLayout()
	{
		deleted = getExtrasBool("isDeletedBill");
	}

	@Override
	public final int getLayoutId()
	{
		prefix = "bond_movement_report_pos";
		return R.layout.bond_pos_movement_report;
	}

	@Override
	public final int getTitleResId()
	{
		if (deleted)
		{
			return R.string.deleted_bonds_report;
		}
		else
		{
			return R.string.bond_movement_report;
		}
	}

	@Override
	public final void loadReportData()
	{
		// Item order sets the cell column indexes: Debit, Credit and VAT land on 6, 7 and 8,
		// BondGUID and AccGUID on 13 and 14, and IsRecycleBin on 15. BondPosMovementPreview reads
		// those indexes directly.
		addNoteItem("BondNumber");
		addItem(1.5, 2, R.string.type, "TypeName");
		addItem(1, 2, R.string.reference_number, "NumRegester").visible = false;
		addDateItem(1);
		addItem(1, 2, R.string.account_code, "AccCode").visible = false;
		addItem(1.5, 2, R.string.account, "AccName");
		addSwitchItem(R.string.debit, "Debit");
		addSwitchItem(R.string.credit, "Credit");
		addItem(1, 5, R.string.vat, "VAT").visible = false;
		addItem(1, 2, R.string.contra_code, "ContraAccCode").visible = false;
		addItem(1.5, 2, R.string.contra_account, "ContraAccName");
		addItem(2, 2, R.string.notes, "NotesMain");
		addItem(1, 2, R.string.user, "UserName").visible = false;
		addNoteItem("BondGUID");
		addNoteItem("AccGUID");
		addNoteItem("IsRecycleBin");
	}

	@Override
	public final void refreshCodes(boolean alternativeLang)
	{
		// The selection is read before super.refreshCodes runs. This local shadows the inherited
		// accountGuid field that setEndHistory uses.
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

			// The aliases cross over: the Debit column reads PosBonds.Credit and Credit reads
			// PosBonds.Debit. Accounts joins on ContraAccGUID, while ContraAcc joins on
			// AccountGUID. The inner joins drop bonds that have no matching account or pattern,
			// and the Users joins are left joins so bonds without a user remain.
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
			
			// Bonds whose debit and credit are both zero are left out.
			conds += " and ((PosBonds.Debit <> 0) or (PosBonds.Credit <> 0)) ";

			if (deleted)
			{
				conds += " and (PosBonds.IsRecycleBin = 1) ";
			}
			else
			{
				conds += " and (PosBonds.IsRecycleBin = 0) ";
			}

			// The all-zero GUID skips the account filter. Otherwise the GUID list from
			// collectSubAccountGuids is matched against either side of the bond.
			if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				conds += " and (PosBonds.AccountGUID in (" + AccountUtils2.collectSubAccountGuids(0, accountGuid, true) + ")" +
							 " or PosBonds.ContraAccGUID in (" + AccountUtils2.collectSubAccountGuids(0, accountGuid, true) + ")" +
							 " ) ";
			}

			if (!userGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				conds += " and (PosBonds.UserGUID = '" + userGuid + "' or PosBonds.EditorGUID = '" + userGuid + "') ";
			}
			
			// Billing mode 7 adds a current-user condition on top of any chosen user, which
			// matches startReport hiding the user selector.
			if (AccountUtils.billingMode == 7)
			{
				conds += " and (PosBonds.UserGUID = '" + AppContext.userGuid + "' or PosBonds.EditorGUID = '" + AppContext.userGuid + "') ";
			}
			
			sqlQuery += conds;

			// Rows on the same date are ordered by debit and then by bond number.
			sqlQuery += " order by PosBonds.Date, PosBonds.Debit, PosBonds.Number ";

			reportType = deleted ? getLang(R.string.deleted_bonds_report) : getLang(R.string.bond_movement_report);

			// The preview gets the same deleted flag, so it sets guidL only for the deleted view.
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

		// Here accountGuid is the inherited field restored by super.setEndHistory. The selector is
		// set only when that field is not the all-zero GUID.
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
		// The selector lists type-one accounts, whereas BondPosReport loads leaf accounts.
		accountSelector.loadTypeOneAccounts(this);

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
