/*
 * Builds the bond movement report query from account, cost, currency, user and pattern filters and
 * sends it to BondAccMovementPreview together with the currency GUID. startReport binds and loads
 * the widgets, and loadReportData registers 23 columns in the order the select returns them.
 * refreshCodes builds either a proBondMovementReport stored procedure call, when isSimpleReport is
 * set, or a select that lists posted entry lines between the two dates. setEndHistory puts a
 * stored account GUID back into the accounts widget.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public class BondAccMovementReport extends ReportBaseActivity {

	public AccountsEdit accountsEdit;
	public CostEdit costEdit;
	public CurrencySpinner currencySpinner;

	/**
	 * Reads the widgets, builds the SQL and passes it on with putReportExtras. Any exception is
	 * logged under Acc239, and the rest of the method is skipped.
	 */
	@Override
    public final void refreshCodes(boolean simplifiedScreenMode) {
	    super.refreshCodes(simplifiedScreenMode);
		try {
			String currencyGuid = currencySpinner.getGUID();
			// Stops when checkSelectionValid returns true for the chosen currency, so no query is
			// built.
			if (checkSelectionValid(currencyGuid)){
				return;
			}

			String accountGuid = accountsEdit.getReportGUID();
			
			String colName = AppContext.getNameField();
			if (simplifiedScreenMode) {
				colName = AppContext.getAltNameField();
			}

			dateFrom = fromDate.getDateBegin();
			dateTo = toDate.getDateEnd();
			
			String user  = usersEdit.getGUID();
			
			String costGuid = costEdit.getReportGUID();

            // This report has no customers widget, so null is passed in that slot.
            applyAccountFilter(null, accountsEdit, currencySpinner, costEdit);


			String sql;
			if (isSimpleReport){

				// The procedure takes its arguments by position: dates, account, user, cost,
				// currency, fixed values, checked patterns, mode bit, two -1 values, a 0, five
				// localized labels and a final 0.
				sql = "EXECUTE proBondMovementReport '" + dateFrom;
				sql += "', '" + dateTo + "' ";
				sql += ", " + SqlLiterals.quoteGuid(accountGuid);
				sql += ", " + SqlLiterals.quoteGuid(user);
				sql += ", " + SqlLiterals.quoteGuid(costGuid);
				sql += ", " + SqlLiterals.quoteGuid(currencyGuid);
				
				sql += ", 0";

				sql += " ,0";
				// The checked pattern GUIDs are passed as a unicode literal.
				sql += ", " + SqlLiterals.quoteUnicode(getCheckedGuids());
				sql += ", " + SqlLiterals.toSqlBit(simplifiedScreenMode);

				sql += ", " + Integer.toString(-1);
				sql += ", " + Integer.toString(-1);

				sql += ", 0";

				sql += ", " + SqlLiterals.quoteUnicode(getLang(R.string.deported));
				sql += ", " + SqlLiterals.quoteUnicode(getLang(R.string.not_deported));
				sql += ", " + SqlLiterals.quoteUnicode(getLang(R.string.text_date));
				sql += ", " + SqlLiterals.quoteUnicode(getLang(R.string.high));
				sql += ", " + SqlLiterals.quoteUnicode(getLang(R.string.low));
				sql += ", 0";

			} else {
				String Patterns = getCheckedNames();
				
				sql = " select    ";
				sql +=	"Coalesce(Bonds.Number, 0) as BondNumber,  "; 
				sql += "     Coalesce(BondsPatterns." + colName + ", '') as TypeName,  ";
				sql += " Coalesce(Bonds.NumberRegester , '') as NumberRegester,  ";
				sql += " EntryBonds.Date as Date,  ";	
				sql += " Coalesce(Accounts.Code, '') as AccCode,  ";
				sql += " Coalesce(Accounts." + colName + ", '') as AccName,  ";				
				sql += " EntryBondsItems.Debit as Debit,   ";
				sql += " EntryBondsItems.Credit as Credit,   ";
				
				// VAT is always 0 in this select, so the VAT total that formatRows sums stays 0
				// for these rows.
				sql += " 0 as VAT,  ";
				
				sql += " Coalesce(ContraAcc.Code, '') as ContraAccCode,  ";
				sql += " Coalesce(ContraAcc." + colName + ", '') as ContraAccName,  ";	
			
				sql += " Bonds.Notes as NotesMain,  ";
				sql += " EntryBondsItems.Notes as NotesItems,   ";
				sql += " Coalesce(Cost." + colName + ", '') as CostName,  ";	
				sql += " Coalesce(Users." + colName + " , '') as UserName,  ";
			
				sql += " EntryBonds.GUID as EntryBondsGUID,   ";
				// Coalesce gives the all-zero GUID when a bond, account or contra account GUID is
				// missing.
				sql += " Coalesce(Bonds.GUID, '00000000-0000-0000-0000-000000000000') as BondGUID,   ";
				sql += " Coalesce(Accounts.GUID, '00000000-0000-0000-0000-000000000000') as AccGUID ,  ";
				sql += " Coalesce(ContraAcc.GUID, '00000000-0000-0000-0000-000000000000') as ContraAccGUID  , ";
				
				// Columns 19 to 22 are the color and currency columns that the preview reads by
				// position.
				sql += "0 as BackColor, 0 as FontColor, EntryBondsItems.CurrencyGUID, EntryBondsItems.CurrencyVal ";
	
				sql += " from EntryBonds  ";
				// The inner joins keep only entries that have a bond, items, an account and a
				// pattern. The left joins keep lines that have no contra account, cost or user.
				sql += "  inner join Bonds on EntryBonds.GUID = Bonds.EntryGUID ";	
				sql += "  inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID  ";		
				sql += "  inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID   ";
	
				sql += "  inner join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID ";	
				
				sql += " left join Accounts as ContraAcc on ContraAcc.GUID = EntryBondsItems.ContraAccGUID  ";
				sql += " left join Cost on Cost.GUID = EntryBondsItems.CostGUID   ";
				sql += " left join Users on Users.GUID = EntryBonds.UserGUID ";
				
				String sqlSec = "";
				sqlSec += " where EntryBonds.Date >= '" + dateFrom + "' ";
				sqlSec += " and EntryBonds.Date <= '" + dateTo + "' ";
				// Lines where both debit and credit are zero are skipped.
				sqlSec += " and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0)) ";
				sqlSec += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";
				// Lines posted to the bond's own account are dropped, so only the other side of
				// each bond is listed.
				sqlSec += " and (Bonds.AccountGUID <> EntryBondsItems.AccountGUID) ";
				
				if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
					// The single account GUID is replaced by the list collectSubAccountGuids
					// builds for it, and that list is used in the IN condition.
					accountGuid= AccountUtils2.collectSubAccountGuids(0, accountGuid, true);
					sqlSec += " and (EntryBondsItems.AccountGUID in (" + accountGuid + ") ) ";
				}
				
				if (!user.equals("00000000-0000-0000-0000-000000000000")) 
					sqlSec += " and (EntryBonds.UserGUID = '" + user + "') ";
				
				if (!costGuid.equals("00000000-0000-0000-0000-000000000000")){
					// Matches the chosen cost or any cost whose ParentGUID is that cost, which
					// reaches only one level down.
					sqlSec += " and (EntryBondsItems.CostGUID = '" + costGuid + "'";
					sqlSec += " or EntryBondsItems.CostGUID in (select GUID from Cost where ";
					sqlSec += "ParentGUID = '" +  costGuid + "'))";	
				}
				
				// The pattern condition is added after the common conditions only when
				// getCheckedNames returns non-empty text.
				if (!Patterns .equals(""))
					sql += sqlSec + " and (BondsPatternsGUID in (" + Patterns + ") )";
				else
					sql += sqlSec;
				
				sql += " order by EntryBonds.Date, EntryBonds.Number, EntryBondsItems.Number ";
			
			}
			reportType = getLang(R.string.text_bonds_movement);
			Intent intent = new Intent(this, BondAccMovementPreview.class);
			intent.putExtra("sql", sql);
			// The currency GUID is passed separately because formatRows converts amounts with it.
			intent.putExtra("CurrencyGUID", currencyGuid);

			putReportExtras(intent, simplifiedScreenMode);
		}
		catch (Exception e){	
			ArbGlobal.addError("Acc239", e);	
		}
	}
	
	/**
	 * Registers the columns in the select's order. BondNumber is a note item because the preview
	 * joins it into the type text.
	 */
	@Override
	public final void loadReportData() {
		double intW = 2.0;
		double intClm = 1.0;
		
		addNoteItem("BondNumber");
		
		addItem(intW * 0.75, 2, R.string.type, "TypeName");	
		addItem(intClm, 2, R.string.reference_number, "NumberRegester").visible = false;
		addDateItem(intClm);
		addItem(intW * 0.5, 2, R.string.text_acc_code, "AccCode").visible = false;
		addItem(intW * 0.75, 2, R.string.text_account, "AccName");
		addSwitchItem(R.string.text_debit, "Debit");
		addSwitchItem(R.string.text_credit, "Credit");
		
		addItem(intClm, 5, R.string.text_balance, "VAT").visible = false;
		
		addItem(intW * 0.5, 2, R.string.contra_code, "ContraAccCode").visible = false;
		addItem(intW * 0.75, 2, R.string.contra_account, "ContraAccName");
		
		addItem(intW, 2, R.string.text_notes, "NotesMain");
		addItem(intW, 2, R.string.text_extra_notes, "NotesItems");
		
		addItem(intClm, 2, R.string.cost_center, "CostName").visible = false;
		addItem(intClm, 2, R.string.text_user, "UserName").visible = false;
	
		addNoteItem("EntryBondsGUID");
		addNoteItem("BondGUID");
		addNoteItem("AccGUID");
		addNoteItem("ContraAccGUID");
		addNoteItem("BackColor");
		addNoteItem("FontColor");
		addNoteItem("CurrencyGUID");
		addNoteItem("CurrencyVal");

	}
	
	@Override
	public final int getLayoutId(){
        prefix = "bond_movement_report_acc";
		return R.layout.bond_movement_report_acc;
	}

    @Override
    public final int getTitleResId() {
        return R.string.text_bonds_movement;
    }
	
	/**
	 * Binds and loads the widgets after super. Here the raw mode row depends only on demo mode,
	 * and the cost widget's tag is cleared when the business setting is off.
	 */
	@Override
	public void startReport(View layout_report){
		super.startReport(layout_report);

		accountsEdit = (AccountsEdit)layout_report.findViewById(R.id.accountsEdit);
		accountsEdit.loadTypeOneAccounts(this);
		
		costEdit = (CostEdit)layout_report.findViewById(R.id.costEdit);
		costEdit.loadCosts(this);

		currencySpinner = (CurrencySpinner) layout_report.findViewById(R.id.currencySpinner);
		currencySpinner.loadCurrencies(this, false, false);

		if (SettingsStore.isDemoMode)
			layout_report.findViewById(R.id.rayRawMode).setVisibility(View.VISIBLE);
		
		if (SettingsStore.isBusinessEnabled())
			layout_report.findViewById(R.id.rayFieldCost).setVisibility(View.VISIBLE);
		else 
			costEdit.setTag(null);
		
		// An empty filter puts no restriction on the patterns the picker offers.
		String filter = "";
		openPatternPicker(filter, false, true, false, false, false);
	}
	
	
	/**
	 * Closes the report screen.
	 */
	public void clickCancel(View view){
		
		finish();
	}

	/**
	 * Uses an accountGuid field that is not declared in this class, not the local of the same name
	 * in refreshCodes. The widget is set only when that field differs from the all-zero GUID.
	 */
	@Override
    public final void setEndHistory(){
	    super.setEndHistory();
		if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")){
			accountsEdit.setGUID(accountGuid);
		}
			
	}

}
