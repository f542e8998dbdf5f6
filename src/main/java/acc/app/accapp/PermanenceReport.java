/*
 * Builds the permanence report screen. It declares fourteen grid columns and wires an employee
 * picker when the report starts. On preview it turns the chosen date range, employee and user into
 * a SQL query, which it hands to PermanencePreview along with heading text. The column names match
 * the aliases of the select built in openPreview, one to one and in order. startReport must run
 * before openPreview, because openPreview reads employeeEdit and only startReport assigns it.
 */
package acc.app.accapp;

import acc.app.acclib.EmployeesEdit;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

public class PermanenceReport extends BaseReportActivity {

    public EmployeesEdit employeeEdit;

    @Override
    public final int getLayoutResId() {
        // Besides returning the layout, this assigns the inherited reportKey each time it is
        // called.
        reportKey = "permanence_report";
        return R.layout.permanence_report;
    }

    @Override
    public final int getTitleResId() {
        return R.string.permanence_report;
    }

    @Override
    public final void defineColumns() {
        // The count must match the fourteen add calls below and the fourteen fields the select in
        // openPreview returns.
        setColumnCount(14);
        addColumn(1.0, "Number", R.string.number).enabled = false;
        addColumn(1.5, "Name", R.string.employee);
        addHiddenColumn("Date");
        addHiddenColumn("DateTime");
        addValueColumn(1.5, "TimeBegin", R.string.start_time);
        addValueColumn(1.5, "TimeEnd", R.string.end_time);
        addValueColumn(1.0, "Hours", R.string.working_hours);
        addValueColumn(1.0, "HoursDay", R.string.required);
        addColumn(1.0, "Balance", R.string.balance);
        addHiddenColumn("HoursMonth");
        addHiddenColumn("IsSystem24Hours");
        addHiddenColumn("PermanenceGUID");
        addHiddenColumn("EmployeeGUID");
        addHiddenColumn("AccountGUID");
    }

    @Override
    public void startReport(View parent) {
        super.startReport(parent);
        employeeEdit = (EmployeesEdit) parent.findViewById(R.id.editEmployees);
        employeeEdit.setupEmployeeList(this);
    }

    @Override
    public final void openPreview(boolean isSave) {
        super.openPreview(isSave);
        try {
            String dateFromStr = dateFrom.getDate();
            String dateToStr = dateTo.getDateEnd();
            String employeeGUID = employeeEdit.getGUID();
            String userGUID = userEdit.getGUID();

            String searchGroup = "";
            // searchGroup gets the employee name with ': ' in front only when the picked GUID
            // differs from the all-zero GUID. For an employee named X it becomes ': X'; otherwise
            // it stays empty and is passed on as is.
            if (!employeeGUID.equals("00000000-0000-0000-0000-000000000000"))
                searchGroup = employeeEdit.getName();
            if (!searchGroup.equals(""))
                searchGroup = ": " + searchGroup;

            // Only the where clause is built here. The statement below puts the select and joins
            // in front of it and may append the user filter after it, so the filters must be
            // assembled before the order by is added.
            String strSql = " where Permanences.Date >= '" + dateFromStr + "' ";
            strSql += " and Permanences.Date <= '" + dateToStr + "' ";

            if (!employeeGUID.equals("00000000-0000-0000-0000-000000000000"))
                strSql += " and EmployeeGUID = '" + employeeGUID + "' ";

            // The inner joins drop any permanence whose employee, salary system or shift row is
            // absent. Missing shift hours fall back to 0 through Coalesce, and HoursMonth is shift
            // hours times 30, so an 8-hour shift gives 240.
            strSql = " select Permanences.Number, Employees.Name as Name, Permanences.Date, Permanences.DateTime, '' as TimeBegin, '' as TimeEnd, '' as Hours, Coalesce(Shifts.NumberHours , 0) as HoursDay, '' as Balance, Coalesce(Shifts.NumberHours * 30 , 0) as HoursMonth, Coalesce(Shifts.IsSystem24Hours , 0) as IsSystem24Hours, Permanences.GUID as PermanenceGUID, EmployeeGUID, Employees.AccountGUID from Permanences " +
                    " inner join Employees on Employees.GUID = EmployeeGUID " +
                    " inner join SalarySystems on SalarySystems.GUID = SalarySystemGUID " +
                    " inner join Shifts on Shifts.GUID = ShiftGUID " +
                    (!userGUID.equals("00000000-0000-0000-0000-000000000000") ? strSql + " and Permanences.UserGUID = '" + userGUID + "' " : strSql);

            strSql += " order by Employees.Name, Permanences.DateTime ";

            Intent intent = new Intent(this, PermanencePreview.class);
            intent.putExtra("typeReport", getLang(R.string.permanence_preview));
            intent.putExtra("dateFrom", dateFromStr);
            intent.putExtra("dateTo", dateToStr);
            intent.putExtra("currencyReport", "");
            intent.putExtra("searchReport", searchGroup);
            intent.putExtra("sql", strSql);
            startActivity(intent);

        } catch (Exception ex) {
            // Any failure while reading the inputs or starting the preview is logged under this
            // code, and no preview opens.
            ArbGlobal.addError("Acc239", ex);
        }
    }

}
