/*
 * Builds the POS bond movement report, or the deleted-bonds report, and opens it in
 * BondPosMovementPreview. readIntentFlags takes isDeletedBill from the launching Intent. That flag
 * drives the title, whether recycled or active bonds are selected, and what the preview does with
 * each row. buildAndOpenReport reads the date range, account and user, saves history, and builds a
 * SELECT over PosBonds joined to both accounts, the pattern and the creator and editor users. The
 * SQL and the flag are handed to the preview as Intent extras.
 */
package acc.app.accapp;

import util.AppContext2;
import util.SqlFormat;

import acc.app.acclib.AccountsEdit;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import global.AppContext;

public class BondPosMovementReport extends BaseReportActivity{

	public boolean isDeletedBill = false;
	public AccountsEdit accountsEdit;

	@Override
	public final int getLayoutId() {
		// reportKey is set here as a side effect of asking for the layout.
		reportKey = "bond_movement_report_pos";
		return R.layout.bond_pos_movement_report;
	}

	@Override
	public final int getTitleId() {
		// isDeletedBill must already be read by readIntentFlags for the right title to be chosen.
		if(isDeletedBill)return R.string.deleted_bonds_report;
		else return R.string.bond_movement_report;
	}

	@Override
	public final void readIntentFlags(){
		isDeletedBill = super.getIntent().getExtras().getBoolean("isDeletedBill");
	}

	@Override
	public final void setEndHistory() {
		super.setEndHistory();
		// A restored history GUID goes into the accounts editor unless it is the all-zero GUID.
		if(!historyGUID.equals("00000000-0000-0000-0000-000000000000"))this.accountsEdit.setGUID(this.historyGUID);
	}

	@Override
	public void startReport(View view){
		super.startReport(view);

		accountsEdit = view.findViewById(R.id.editAccounts);
		accountsEdit.init(this);

		if(SqlFormat.businessType == 7) view.findViewById(R.id.layoutUser).setVisibility(View.GONE);
	}

	@Override
	public final void buildAndOpenReport(boolean isShowOnly) {
		String accGUID = accountsEdit.getReportGUID();

		super.buildAndOpenReport(isShowOnly);

		String sql = "";
		try{
			String fieldName = AppContext.getNameField();
			if(isShowOnly)fieldName = AppContext.getOtherNameField();

			dateBegin = dateBeginEdit.getDateBegin();
			dateEnd = dateEndEdit.getDateEnd();

			String UserGUID = userSpinner.getGUID();

			// Only the accounts editor is saved; currency and cost are passed as null because this
			// report has neither.
			saveHistory(null, accountsEdit, null, null);

			// Sides are swapped against the stored columns. PosBonds.Credit is shown as Debit and
			// PosBonds.Debit as Credit, and the Accounts alias joins on ContraAccGUID while
			// ContraAcc joins on AccountGUID. There is no Coalesce, so a missing editor or user
			// comes through as NULL.
			String baseSql = " select  PosBonds.Number as BondNumber," +
					" PosBondsPatterns." + fieldName + " as TypeName, " +
					" PosBonds.NumberRegester as NumRegester, " +
					" PosBonds.Date as Date, " +
					" Accounts.Code as AccCode, " +
					" Accounts." + fieldName + " as AccName, " +
					" PosBonds.Credit as Debit, " +
					" PosBonds.Debit as Credit, " +
					" PosBonds.VAT as VAT, " +
					" ContraAcc.Code as ContraAccCode, " +
					" ContraAcc." + fieldName + " as ContraAccName, " +
					" PosBonds.Notes as NotesMain, " +
					" Editor." + fieldName + " as EditorName, " +
					" Users." + fieldName + " as UserName, " +
					" PosBonds.GUID as BondGUID,  " +
					" Accounts.GUID as AccGUID, " +
					" ContraAcc.GUID as ContraAccGUID, " +
					" PosBonds.IsRecycleBin ";

			// Both accounts and the pattern are inner joins, so a bond missing any of them is not
			// listed; editor and user are optional.
			baseSql += " from PosBonds " +
				"   inner join Accounts on Accounts.GUID = PosBonds.ContraAccGUID " +
				" inner join PosBondsPatterns on PosBondsPatterns.GUID = PosBonds.BondsPatternsGUID " +
				" inner join Accounts as ContraAcc on ContraAcc.GUID = PosBonds.AccountGUID " +
				" left join Users as Editor on Editor.GUID = PosBonds.EditorGUID " +
				" left join Users on Users.GUID = PosBonds.UserGUID ";
			baseSql += "  ";

			baseSql += " where PosBonds.Date >= '" + dateBegin + "' ";
			baseSql += " and PosBonds.Date <= '" + dateEnd + "' ";
			baseSql += " and ((PosBonds.Debit <> 0) or (PosBonds.Credit <> 0)) ";

			// Deleted mode selects only recycled bonds, and normal mode only active ones.
			if(this.isDeletedBill){
				baseSql += " and (PosBonds.IsRecycleBin = 1) ";
			}else{
				baseSql += " and (PosBonds.IsRecycleBin = 0) ";
			}

			// The account filter matches a bond on either of its two accounts.
			if(!accGUID.equals("00000000-0000-0000-0000-000000000000"))
				baseSql += " and (PosBonds.AccountGUID in (" + AppContext2.guidListToSql(accGUID) + ") or PosBonds.ContraAccGUID in ("
				+ AppContext2.guidListToSql(accGUID) + ") ) ";


			// The user filter matches bonds the user either created or edited.
			if(!UserGUID.equals("00000000-0000-0000-0000-000000000000"))
				baseSql += " and (PosBonds.UserGUID = '" + UserGUID + "' or PosBonds.EditorGUID = '" + UserGUID + "') ";


			if(SqlFormat.businessType == 7)
				baseSql += " and (PosBonds.UserGUID = '" + AppContext.userGUID + "' or PosBonds.EditorGUID = '" + AppContext.userGUID + "') ";

			sql = baseSql;
			// Rows are ordered by date, then by the stored Debit amount, then by bond number.
			sql += " order by PosBonds.Date, PosBonds.Debit, PosBonds.Number ";

			if(this.isDeletedBill)
				super.reportTitle = getLang(R.string.deleted_bonds_report);
			else
				super.reportTitle = getLang(R.string.bond_movement_report);

			Intent intent = new Intent(this, BondPosMovementPreview.class);
			// The flag goes along so the preview sets restoreGUID on each row in deleted mode.
			intent.putExtra("isDeletedBill", this.isDeletedBill);
			intent.putExtra("sql", sql);

			this.openPreview(intent, isShowOnly);

		}catch (Exception ex){
			ArbGlobal.addError("Acc239", ex);
		}
	}


	@Override
	public final void defineColumns(){
		// Must equal the number of add*Column calls below, which is 16.
		setColumnCount(16);

		//headers
		addHiddenColumn("BondNumber");
		addTextColumn(1.5, "TypeName", R.string.type);
		addTextColumn(1.0, "NumRegester", R.string.reference_number).visible = false;
		addDateColumn(1.0, "Date", R.string.acc_date);
		addTextColumn(1.0, "AccCode", R.string.account_code).visible = false;
		addTextColumn(1.5, "AccName", R.string.account);
		addNumberColumn(1.0, "Debit", R.string.debit);
		addNumberColumn(1.0, "Credit", R.string.credit);
		addNumberColumn(1.0, "VAT", R.string.vat).visible = false;
		addTextColumn(1.0, "ContraAccCode", R.string.contra_code).visible = false;
		addTextColumn(1.5, "ContraAccName", R.string.contra_account);
		addTextColumn(2.0, "NotesMain", R.string.notes);
		addTextColumn(1.0, "UserName", R.string.user).visible = false;

		addHiddenColumn("BondGUID");
		addHiddenColumn("AccGUID");
		addHiddenColumn("IsRecycleBin");
	}

	public void clickCancel(View view) {
		finish();
	}
}
