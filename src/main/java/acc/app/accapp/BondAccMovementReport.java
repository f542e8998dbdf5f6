/*
 * Builds the bond movement report over accounting entries and opens it in BondAccMovementPreview.
 * startReport wires the account, cost center and currency editors into the form.
 * buildAndOpenReport reads the date range and the account, user, cost and currency selections,
 * saves them to history, then builds either a stored-procedure call for SQL Server or a SELECT
 * that joins EntryBonds to its items, accounts, patterns, contra accounts, cost centers and users.
 * The SQL travels to the preview as the "sql" Intent extra. defineColumns declares 21 columns
 * whose names and order match the aliases of that SELECT.
 */
package acc.app.accapp;

import util.AppContext2;
import util.SqlFormat;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import global.AppContext;
import global.AppSettings;

public class BondAccMovementReport extends BaseReportActivity{

	public AccountsEdit accountsEdit;
	public CostEdit costEdit;
	public CurrencySpinner currencySpinner;

	@Override
	public final int getLayoutId() {
		// Sets reportKey as a side effect, so the key only holds a value once the layout id has
		// been requested.
		reportKey = "bond_movement_report_acc";
		return R.layout.bond_acc_movement_report;
	}

	@Override
	public final int getTitleId() {
		return R.string.bond_movement_report;
	}

	@Override
	public void startReport(View view){
		super.startReport(view);

		accountsEdit = view.findViewById(R.id.editAccounts);
		accountsEdit.init(this);

		costEdit = view.findViewById(R.id.editCost);
		costEdit.init(this);

		currencySpinner = view.findViewById(R.id.spinnerCurrency);
		// The currency row is shown only for multi-currency setups on SQL Server; only the
		// stored-procedure branch passes CurGUID on to the query.
		currencySpinner.init(this, false, false);
		if(AppSettings.isMultiCurrency && isSqlServer)view.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);

		// When cost centers are off, the cost layout stays hidden and the editor's tag is cleared.
		if(AppSettings.isCostCenterEnabled())view.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
		else costEdit.setTag(null);

		setupOptions("", false, true, false);
	}

	@Override
	public final void setEndHistory() {
		super.setEndHistory();
		// A history GUID restored by the base class is pushed into the accounts editor, unless it
		// is the all-zero GUID.
		if(!historyGUID.equals("00000000-0000-0000-0000-000000000000"))this.accountsEdit.setGUID(this.historyGUID);
	}

	@Override
	public final void buildAndOpenReport(boolean isShowOnly) {
		// Returns before anything is read, saved or built when isBlocked reports true.
		if(isBlocked())return;

		super.buildAndOpenReport(isShowOnly);

		String sql = "";
		try{
			String accGUID = accountsEdit.getReportGUID();
			String fieldName = AppContext.getNameField();
			// Show-only mode takes names from the other name field, so every
			// Coalesce(...fieldName...) below reads the alternate name column.
			if(isShowOnly)
				fieldName = AppContext.getOtherNameField();

			dateBegin = dateBeginEdit.getDateBegin();
			dateEnd = dateEndEdit.getDateEnd();

			String CurGUID = currencySpinner.getGUID();
			String UserGUID = userSpinner.getGUID();
			String CostGUID = costEdit.getReportGUID();

			// History is saved before the SQL is built, so the selections are stored even if a
			// later step throws.
			saveHistory(null, accountsEdit, currencySpinner, costEdit);
			if(isSqlServer){

				// The SQL Server branch calls a stored procedure with positional arguments: dates,
				// account, user, cost, currency, fixed false flags, the filter text, the show-only
				// flag, two -1 values and localized labels. The order of these appends must stay
				// in step with the procedure's parameters.
				sql = "EXECUTE proBondMovementReport '" + dateBegin + "', '" + dateEnd + "' ";
				sql += ", " + SqlFormat.guidToSql(accGUID);
				sql += ", " + SqlFormat.guidToSql(UserGUID);
				sql += ", " + SqlFormat.guidToSql(CostGUID);
				sql += ", " + SqlFormat.guidToSql(CurGUID);
				sql += ", " + SqlFormat.boolToSql(false);
				sql += " ," + SqlFormat.boolToSql(false);
				sql += ", " + SqlFormat.strToSql(getFilterText());
				sql += ", " + SqlFormat.boolToSql(isShowOnly);
				sql += ", " + Integer.toString(-1);
				sql += ", " + Integer.toString(-1);
				sql += ", " + SqlFormat.boolToSql(false);
				sql += ", " + SqlFormat.strToSql(super.getLang(R.string.deported));
				sql += ", " + SqlFormat.strToSql(super.getLang(R.string.not_deported));

				sql += ", " + SqlFormat.strToSql(super.getLang(R.string.medium));
				sql += ", " + SqlFormat.strToSql(super.getLang(R.string.high));
				sql += ", " + SqlFormat.strToSql(super.getLang(R.string.low));
				sql += ", " + SqlFormat.boolToSql(false);
			}
			else
			{
				String sqlBase = getPatternsGUIDs();

				// Every text and GUID column is wrapped in Coalesce, so the preview gets '' or the
				// zero GUID instead of NULL. VAT, BackColor and FontColor are constant 0 in this
				// branch.
				sql += " select" +
					"    Coalesce(Bonds.Number, 0) as BondNumber," +
					"       Coalesce(BondsPatterns." + fieldName + ", '') as TypeName," +
					"   Coalesce(Bonds.NumberRegester " + ", '') as NumberRegester," +
					"   EntryBonds.Date as Date," +
					"   Coalesce(Accounts.Code, '') as AccCode," +
					"   Coalesce(Accounts." + fieldName + ", '') as AccName," +
					"   EntryBondsItems.Debit as Debit," +
					"    EntryBondsItems.Credit as Credit," +
					"    0 as VAT," +
					"   Coalesce(ContraAcc.Code, '') as ContraAccCode," +
					"   Coalesce(ContraAcc." + fieldName + ", '') as ContraAccName," +
					"   Bonds.Notes as NotesMain," +
					"   EntryBondsItems.Notes as NotesItems," +
					"    Coalesce(Cost." + fieldName + ", '') as CostName," +
					"   Coalesce(Users." + fieldName + " , '') as UserName," +
					"   EntryBonds.GUID as EntryBondsGUID," +
					"    Coalesce(Bonds.GUID, '00000000-0000-0000-0000-000000000000') as BondGUID," +
					"    Coalesce(Accounts.GUID, '00000000-0000-0000-0000-000000000000') as AccGUID ," +
					"   Coalesce(ContraAcc.GUID, '00000000-0000-0000-0000-000000000000') as ContraAccGUID " +
					" , 0 as BackColor, 0 as FontColor";

				// Inner joins drop entries that lack a bond, items, an account or a pattern. The
				// contra account, cost center and user are left joins, so a missing one leaves the
				// row in place.
				sql += " from EntryBonds " +
					"   inner join Bonds on EntryBonds.GUID = Bonds.EntryGUID " +
					"  inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
					"   inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID " +
					"    inner join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID " +
					" left join Accounts as ContraAcc on ContraAcc.GUID = EntryBondsItems.ContraAccGUID " +
					"  left join Cost on Cost.GUID = EntryBondsItems.CostGUID " +
					"   left join Users on Users.GUID = EntryBonds.UserGUID ";

				// Keeps posted, non-recycled entries in the date range with a nonzero debit or
				// credit. It also leaves out items posted to the bond's own account, so only the
				// other side of each bond is listed.
				sql += " where EntryBonds.Date >= '" + dateBegin + "' " +
					" and EntryBonds.Date <= '" + dateEnd + "' " +
					" and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0)) " +
					" and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) " +
					" and (Bonds.AccountGUID <> EntryBondsItems.AccountGUID) ";

				// accGUID can hold several accounts; guidListToSql turns it into the IN list.
				if (!accGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and (EntryBondsItems.AccountGUID in (" + AppContext2.guidListToSql(accGUID) + ") ) ";

				if (!UserGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and (EntryBonds.UserGUID = '" + UserGUID + "') ";

				// Matches the chosen cost center and its direct children only. Grandchildren are
				// not included, because the subquery goes down a single ParentGUID level.
				if (!CostGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and (EntryBondsItems.CostGUID = '" + CostGUID + "'" +
					" or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + CostGUID + "'))";

				if(!sqlBase.equals(""))
					sql += " and (BondsPatternsGUID in (" + sqlBase + ") )";

				// Sorting by entry date, entry number and then item number keeps each entry's
				// lines together and in order.
				sql += " order by EntryBonds.Date, EntryBonds.Number, EntryBondsItems.Number ";
			}

			super.reportTitle = getLang(R.string.bond_movement_report);
			Intent intent = new Intent(this, BondAccMovementPreview.class);
			intent.putExtra("sql", sql);

			this.openPreview(intent, isShowOnly);

		}catch (Exception ex){
			// Any exception is logged under this code, and no preview opens if it happens before
			// openPreview.
			ArbGlobal.addError("Acc239", ex);
		}
	}

	@Override
	public final void defineColumns(){
		// The count must equal the number of add*Column calls below, which is 21.
		setColumnCount(21);

		//headers
		addHiddenColumn("BondNumber");
		addTextColumn(1.5, "TypeName", R.string.type);
		addTextColumn(1.0, "NumberRegester", R.string.reference_number).visible = false;
		addDateColumn(1.0, "Date", R.string.acc_date);
		addTextColumn(1.0, "AccCode", R.string.account_code).visible = false;
		addTextColumn(1.5, "AccName", R.string.account);
		addNumberColumn(1.0, "Debit", R.string.debit);
		addNumberColumn(1.0, "Credit", R.string.credit);
		addNumberColumn(1.0, "VAT", R.string.vat).visible = false;
		addTextColumn(1.0, "ContraAccCode", R.string.contra_code).visible = false;
		addTextColumn(1.5, "ContraAccName", R.string.contra_account);
		addTextColumn(2.0, "NotesMain", R.string.notes);
		addTextColumn(2.0, "NotesItems", R.string.statement);
		addTextColumn(1.0, "CostName", R.string.cost_center).visible = false;
		addTextColumn(1.0, "UserName", R.string.user).visible = false;
		addHiddenColumn("EntryBondsGUID");

		addHiddenColumn("BondGUID");
		addHiddenColumn("AccGUID");
		addHiddenColumn("ContraAccGUID");
		addHiddenColumn("BackColor");
		addHiddenColumn("FontColor");
	}

	public void clickCancel(View view) {
		finish();
	}
}
