/*
 * A filter form for the UserStatus change log. startReport sets up the date, operation and
 * bill-number filters. addColumns declares 23 columns, 7 visible and 16 hidden, in the order
 * RecordUsageStatusPreview reads by index. showReport builds the query from the filters and opens
 * the preview with the query in its sql extra. setEndHistory places a history GUID in the
 * bill-number box, and showReport then treats it as a GUID filter.
 */
package acc.app.accapp;

import common.AppConstants;

import acc.app.acclib.OperationSpinner;
import acc.db.arbdatabase.ArbDBEditText;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;

public class RecordUsageStatusReport extends BaseReportActivity {

	// Report Filter
	public OperationSpinner operationSpinner;
	public ArbDBEditText billNumText;

	@Override
	public void startReport(View mainView) {
		super.startReport(mainView);
		// Date
		dateFromEdit.init();

		// Operation
		operationSpinner = (OperationSpinner)mainView.findViewById(R.id.spinnerOperation);
		try {
			// If loading the operations fails, the error is logged under Acc229 and setup
			// continues with the spinner as it is.
			operationSpinner.load(this, null, AppConstants.USER_STATUS_OPERATIONS);
		} catch (Exception ee) {
			ArbGlobal.addError("Acc229", ee);
		}
		
		// Bill number
		billNumText = (ArbDBEditText)mainView.findViewById(R.id.editBillNum);
	}

    @Override
	public final int getLayoutId() {
		// Setting reportName here is a side effect of asking for the layout id.
		reportName = "record_usage_status";
		return (R.layout.record_usage_status_report);
	}
	
	@Override
	public final int getTitleId() {
		return (R.string.record_usage_status);
	}
	
	@Override
	public final void addColumns() {
		// Column count
		setColumnCount(23);
		
		// Number
		addColumn(1, "Number", R.string.number);

		// Operation
		addColumn(1, "TableID", R.string.operation);

		// Date and Time
		addDateColumn(1, "Date", R.string.acc_date);
		addTimeColumn(1, "Time", R.string.time);
		
		// State Name
		addColumn(1, "StateName", R.string.state_bill);
		
		// Notes
		addColumn(2, "Notes", R.string.notes);
		
		// User Name
		addColumn(1, "UserName", R.string.user);

		// fields for send to preview form
		addHiddenColumn("CardGUID");
		addHiddenColumn("UserGUID");
		addHiddenColumn("GUID");
		addHiddenColumn("State");

		// Pos, Pos Bonds, Bills and Bonds numbers and names
		addHiddenColumn("PosNumber");
		addHiddenColumn("PosName");
		addHiddenColumn("PosBondsNumber");
		addHiddenColumn("PosBondsName");
		addHiddenColumn("BillNumber");
		addHiddenColumn("BillName");
		addHiddenColumn("BondsNumber");
		addHiddenColumn("BondsName");

		// PosGUID - PosBondsGUID - BillGUID - BondsGUID
		addHiddenColumn("PosGUID");
		addHiddenColumn("PosBondsGUID");
		addHiddenColumn("BillGUID");
		addHiddenColumn("BondsGUID");
	}
	
	/**
	 * Show Report
	 */
    @Override
	public final void showReport(boolean isConvert) {
		super.showReport(isConvert);
		try {
            
    		// Get user name field
    		String userNameField = AppContext.getNameField();
    		// When isConvert is true, the user name column reads the alternate name field.
    		if (isConvert == true) {
    			userNameField = AppContext.getAltNameField();
    		}
    		
    		// Get operation
    		int operationID = operationSpinner.getIndex() - 1;
    		
    		// Get BillNum
    		int billNum = billNumText.getInt();
    		
    		// Get date
    		String dateFrom = dateFromEdit.getDate();
    		String dateTo = dateToEdit.getDateEnd();
    		
    		// Get user
    		String userGUID = userEdit.getGUID();
    		
    		// Get Guid
    		String objectGUID = billNumText.getStr();
    		// The bill-number box takes either a number or a GUID. If the text is a valid GUID, it
    		// filters by GUID and billNum is reset to 0; otherwise the GUID filter stays empty and
    		// billNum keeps getInt's value.
    		if (ArbSQLGlobal.isValueGUID(objectGUID) == false) {
    			objectGUID = "";
    		} else {
    			billNum = 0;
    		}
    		
    		String a_SQL = "";

        	// Select fields
        	a_SQL = " select ";
        	
        	// Number
        	a_SQL += " '' as Number ";
        	
       	 	// Notes
        	a_SQL += " , UserStatus.Notes as Notes ";
        	
    		// Operation ID - Operation Name
        	a_SQL += " , UserStatus.State ";
        	a_SQL += "  , UserStatus.TableID ";
        	a_SQL += "  , UserStatus.CardGUID ";
        	a_SQL += "  , UserStatus.UserGUID ";
        	// ModifiedDate is selected three times so that the Date and Time columns and the raw
        	// field each read it under their own names.
        	a_SQL += " , UserStatus.ModifiedDate as Date ";
        	a_SQL += "  , UserStatus.ModifiedDate ";
        	a_SQL += " , UserStatus.ModifiedDate as Time ";
        	a_SQL += " , UserStatus.GUID  ";
        	
    		// State name
        	a_SQL += " , Case State ";
        	a_SQL += "      When " + Integer.toString(0) + " then '" + AppContext.getLangText(R.string.add) + "'";
        	a_SQL += "     When " + Integer.toString(1) + " then '" + AppContext.getLangText(R.string.modified) + "'";
        	a_SQL += "     When " + Integer.toString(2) + " then '" + AppContext.getLangText(R.string.delete) + "'";
        	a_SQL += "     else '' ";
        	a_SQL += "   end as StateName ";

        	// User Name
        	a_SQL += " , Users." + userNameField + " as UserName ";
        	
        	// Pos
        	a_SQL += " , Coalesce(Pos.Number, 0) as PosNumber  ";
        	a_SQL += " , Coalesce(PosPatterns.Name, '') as PosName  ";
        	
        	// Pos Bonds
           	a_SQL += " , Coalesce(PosBonds.Number, 0) as PosBondsNumber  ";
        	a_SQL += " , Coalesce(PosBondsPatterns.Name, '') as PosBondsName  ";
        	
        	// Bills
        	a_SQL += " , Coalesce(Bills.Number , 0) as BillNumber  ";
        	a_SQL += " , Coalesce(BillsPatterns.Name, '') as BillName  ";
        	
        	// Bonds
        	a_SQL += " , Coalesce(Bonds.Number, 0) as BondsNumber  ";
        	a_SQL += " , Coalesce(BondsPatterns.Name, '') as BondsName  ";
        	
        	// PosGUID - PosBondsGUID - BillGUID - BondsGUID
        	a_SQL += " , Coalesce(Pos.Guid, '00000000-0000-0000-0000-000000000000') as PosGUID  ";
        	a_SQL += " , Coalesce(PosBonds.Guid, '00000000-0000-0000-0000-000000000000') as PosBondsGUID  ";
        	a_SQL += " , Coalesce(Bills.Guid, '00000000-0000-0000-0000-000000000000') as BillGUID  ";
        	a_SQL += " , Coalesce(Bonds.Guid, '00000000-0000-0000-0000-000000000000') as BondsGUID ";

        	// From clause
        	a_SQL += " from UserStatus ";

        	// The inner join keeps only status rows whose user exists in Users.
        	a_SQL += " inner join Users on Users.Guid = UserStatus.UserGUID ";
        	
        	// Pos
        	a_SQL += " left join Pos on Pos.Guid = UserStatus.CardGUID ";
        	
        	// Pos Bonds
        	a_SQL += " left join PosBonds on PosBonds.Guid = UserStatus.CardGUID ";
        	
        	// Bills
        	a_SQL += " left join Bills on Bills.Guid = UserStatus.CardGUID ";
        	
        	// Bonds
        	a_SQL += " left join Bonds on Bonds.Guid = UserStatus.CardGUID ";

        	// Pos
        	a_SQL += " left join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID ";
        	
        	// Pos Bonds
        	a_SQL += " left join PosBondsPatterns on PosBondsPatterns.Guid = PosBonds.BondsPatternsGUID ";
        	
        	// Bills
        	a_SQL += " left join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID ";
        	
        	// Bonds
        	a_SQL += " left join BondsPatterns on BondsPatterns.Guid = Bonds.BondsPatternsGUID ";

        	// Date range
        	a_SQL += " where UserStatus.ModifiedDate >= '" + dateFrom + "' ";
        	a_SQL += " and UserStatus.ModifiedDate <= '" + dateTo + "' ";
        	
        	// The user filter is added only when a user other than the all-zero GUID is chosen.
        	if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
        		a_SQL += " and UserStatus.UserGUID = '" + userGUID + "' ";
        	}
        	
        	if (operationID != -1) {
        		a_SQL += " and UserStatus.State = " + Integer.toString(operationID) + " ";
        	}
        	
        	if (billNum != 0) {
        		// A bill number matches if it equals the number of any of the four document kinds.
        		// Example: 12 keeps rows whose Pos, PosBonds, Bonds or Bills number is 12.
        		a_SQL += " and ((Coalesce(Pos.Number, 0) = " + Integer.toString(billNum) + ") ";
        		a_SQL += " or (Coalesce(PosBonds.Number, 0) = " + Integer.toString(billNum) + ") ";
        		a_SQL += " or (Coalesce(Bonds.Number, 0) = " + Integer.toString(billNum) + ") ";
        		a_SQL += " or (Coalesce(Bills.Number, 0) = " + Integer.toString(billNum) + ")) ";
        	}

        	if (!objectGUID.equals("")) {
        		a_SQL += " and ((Pos.GUID = '" + objectGUID + "') ";
        		a_SQL += " or (PosBonds.GUID = '" + objectGUID + "') ";
        		a_SQL += " or (Bonds.GUID = '" + objectGUID + "') ";
        		a_SQL += " or (Bills.GUID = '" + objectGUID + "')) ";
        	}
        	
    		// Order by
        	a_SQL += " order by UserStatus.TableID, UserStatus.Number, UserStatus.ModifiedDate ";
        	
        	// send values to form
    		Intent pr = new Intent(RecordUsageStatusReport.this, RecordUsageStatusPreview.class);

    		// value for caption in report form
    		pr.putExtra("typeReport", getLang(R.string.record_usage_status));
    		
    		// date
    		pr.putExtra("dateFrom", dateFrom);
    		pr.putExtra("dateTo", dateTo);
    		
    		// Currency
    		pr.putExtra("currencyReport", "");
    		
    		// Search
    		pr.putExtra("searchReport", "");
    		
    		// sql
    		pr.putExtra("sql", a_SQL);
    		
    		// show form
    		startActivity(pr);
    		
    		
		} catch (Exception ee) {
			ArbGlobal.addError("Acc296", ee);
		}
	}
    
    /**
     * Closes the filter form.
     */
    public void clickCancel(View view) {
    	finish();
	}

	@Override
	public final void setEndHistory() {
		super.setEndHistory();
		if (!historyGUID.equals("00000000-0000-0000-0000-000000000000")) {
			billNumText.setText(historyGUID);
		}
	}


}
