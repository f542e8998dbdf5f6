/*
 * Builds the permanence report query for a date range, an employee and a user, then opens
 * PermanencePreview with the SQL and header values. startReport sets the from-date and loads the
 * employee picker, and refreshCodes later reads the pickers, so startReport must run first.
 * refreshCodes builds either a positional call to proPermanenceReport (simple report) or a joined
 * select with optional filters. loadReportData declares the report fields; in the non-simple
 * branch they are keyed by the select's column aliases, so both methods must change together.
 */
package acc.db.accapp;

import acc.db.acclib.EmployeesEdit;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.Calendar;

public class PermanenceReport extends ReportBaseActivity {
	
	/**
	 * Assigned only in startReport; refreshCodes calls getGUID on it, so it fails if the report
	 * has not been started.
	 */
	public EmployeesEdit employees;
	
	@Override
	public int getLayoutId() {
		// prefix is assigned here, so it is set as soon as the base class asks for the layout.
		prefix = "permanence_report";
		return R.layout.permanence_report;
	}
	
	@Override
	public int getTitleResId() {
		return R.string.permanence_report_title;
	}

	@Override
	public void startReport(View v) {
		super.startReport(v);
		
		// the report starts at the first day of the current month
		Calendar now = Calendar.getInstance();
		fromDate.setDateParts(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
		// The picker is looked up on the view passed to startReport, not on the activity's content
		// view.
		employees = (EmployeesEdit)v.findViewById(R.id.employees);
		employees.loadEmployees(this);
		
	}

	@Override
	public void refreshCodes(boolean withSummary) {
		super.refreshCodes(withSummary);

		try {
			
			// The lower bound comes from getDate and the upper from getDateEnd, and both are
			// quoted directly into either query.
			dateFrom = fromDate.getDate();
			dateTo = toDate.getDateEnd();
			String employeeCode = employees.getGUID();
			String userCode = usersEdit.getGUID();
			String employeeText;
			
			// Only a GUID other than the all-zero one yields a name, and a non-empty name gets a
			// prefix, so a name N reaches the preview as ": N" and the all-zero code as an empty
			// string.
			if (!employeeCode.equals("00000000-0000-0000-0000-000000000000"))
				employeeText = employees.getName();
			else
				employeeText = "";
			
			if (!employeeText.equals(""))
				employeeText = ": " + employeeText;
			
			String query;

			if (isSimpleReport)
			{
				// The procedure arguments are positional: dates, employee, user, hours label,
				// summary bit, a literal 0, three all-zero GUIDs, account, mobile, the typeMoveHR
				// number and department; inserting or reordering any of them shifts every later
				// argument.
				query = "EXECUTE proPermanenceReport '"+dateFrom+"', '"+dateTo+"' ";
				query += ", " + SqlLiterals.quoteGuid(employeeCode);				
				query += ", " + SqlLiterals.quoteGuid(userCode);
				query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.hours_label));
				query += ", " + SqlLiterals.toSqlBit(withSummary);
				query += ", " + "0";
				query += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");					
				query += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
				query += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
				query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.account));
				query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.mobile));
				query += ", " + Integer.toString(AccountSelection.typeMoveHR);
				query += ", " + SqlLiterals.quoteSqlString(getLang(R.string.department));
			}
			else
			{
			
				// TimeBegin, TimeEnd, Hours and Balance come back as empty strings; HoursMonth is
				// shift hours times 30, so an 8-hour shift gives 240, and Coalesce turns a null
				// into 0. The inner joins drop permanences lacking a matching employee, salary
				// system or shift.
				query = " select Employees.Name as Name, Permanences.Date, Permanences.DateTime, '' as TimeBegin, " +
						"'' as TimeEnd, '' as Hours, Coalesce(Shifts.NumberHours , 0) as HoursDay, '' as Balance, " +
						   "Coalesce(Shifts.NumberHours * 30 , 0) as HoursMonth, Coalesce(Shifts.IsSystem24Hours , 0) as IsSystem24Hours, " +
						   "Permanences.GUID as PermanenceGUID, EmployeeGUID, Employees.AccountGUID "+
						   "from Permanences "+
						   " inner join Employees on Employees.GUID = EmployeeGUID "+
						   " inner join SalarySystems on SalarySystems.GUID = SalarySystemGUID "+
						   " inner join Shifts on Shifts.GUID = ShiftGUID ";
	
				// Both date bounds are inclusive.
				String condition = " where Permanences.Date >= '"+ dateFrom +"' ";
				condition += " and Permanences.Date <= '"+dateTo+"' ";
	
				// An all-zero code adds no condition, so the employee and user filters are each
				// applied independently of the other.
				if (!employeeCode.equals("00000000-0000-0000-0000-000000000000"))
					condition += " and EmployeeGUID = '"+employeeCode+"' ";
	
				if (!userCode.equals("00000000-0000-0000-0000-000000000000"))
					condition += " and Permanences.UserGUID = '"+userCode+"' ";
	
				query += condition;
	
				// Sorting by name, then DateTime, keeps each employee's rows together in time
				// order.
				query += " order by Employees.Name, Permanences.DateTime ";
			}


			// The preview gets the finished SQL plus header values; currencyReport is always empty
			// here and typeReport is a fixed localized string.
			Intent intent = new Intent(this, PermanencePreview.class);
			intent.putExtra("typeReport", getLang(R.string.no_text0));
			intent.putExtra("dateFrom", dateFrom);
			intent.putExtra("dateTo", dateTo);
			intent.putExtra("currencyReport", "");
			intent.putExtra("searchReport", employeeText);
			intent.putExtra("sql", query);
			
			startActivity(intent);
			
		} catch (Exception ex) {
			// Any failure reading the pickers or building the query is logged under this code, and
			// no preview is started.
			ArbGlobal.addError("Acc239", ex);
		}
	}

	@Override
	public void loadReportData() {
		// Fields are registered in display order; addNoteItem takes only a field key, while
		// addItem also takes a width, a numeric kind and a caption. The non-simple keys match the
		// select's aliases one for one, including the three GUID columns.
		if (isSimpleReport)
		{
			
			addNoteItem("BackColor");
			addNoteItem("FontColor");
			addItem(1.5, 2, R.string.name, "Name");
			addItem(1, 11, R.string.day, "Day");
			addDateItem(1);
			addItem(1, 2, R.string.time_begin, "TimeBegin");
			addItem(1, 2, R.string.time_end, "TimeEnd");
			addItem(1, 12, R.string.hours, "WorkHours");
			addItem(1, 12, R.string.extra, "ExtraHours");
			addItem(1, 12, R.string.delay, "DelayHours");
			addItem(1, 12, R.string.absence, "AbsenceHours");
			addCheckItem(R.string.absence_day, "AbsenceDays");
			addItem(1, 2, R.string.state, "StateText");
		}
		else
		{
			addItem(1.5, 2, R.string.name, "Name");
			addNoteItem("Date");
			addNoteItem("DateTime");
			addItem(1.5, 8, R.string.timeFrom, "TimeBegin");
			addItem(1.5, 8, R.string.timeTo, "TimeEnd");
			addItem(1, 8, R.string.hours, "Hours");
			addItem(1, 8, R.string.shift_hours, "HoursDay");
			addItem(1, 2, R.string.balance, "Balance");
			addNoteItem("HoursMonth");
			addNoteItem("IsSystem24Hours");
			addNoteItem("PermanenceGUID");
			addNoteItem("EmployeeGUID");
			addNoteItem("AccountGUID");
		}
	}

}
