/*
 * Lets the user pick a date range, a patient and a user, then builds a SQL query over Reviews with
 * those filters and opens ReportPreview to show it. The base class calls startReport to wire up
 * the input controls, addColumns to define seven columns, and runReport to build the query and
 * start the preview with its intent extras.
 */
package acc.app.accapp;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.PatientsEdit;
import acc.app.acclib.UsersEdit;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import common.AppContext;
import common.AppSettings;

public class ReviewsReport extends BaseReportActivity {

    public CalendarEdit startDateEdit;
    public CalendarEdit endDateEdit;
    public PatientsEdit patientsEdit;
    public UsersEdit usersEdit;

    @Override
    public final int getTitleResId() {
        return R.string.reviews_report;
    }

    @Override
    public final int getLayoutResId() {
        // Sets reportKey as a side effect whenever the layout id is requested.
        reportKey = "revisions_report";
        return R.layout.reviews_report;
    }

    @Override
    public void startReport(View editForm) {
        // The base setup runs first, then the filter controls are found inside the given form.
        super.startReport(editForm);
        try {
            startDateEdit = (CalendarEdit) editForm.findViewById(R.id.editStartDate);
            startDateEdit.setOwnerForm(this);
            // The start date begins at AppSettings.defaultDate. The end date keeps whatever the
            // control sets by itself.
            startDateEdit.setDate(AppSettings.defaultDate);

            endDateEdit = (CalendarEdit) editForm.findViewById(R.id.editEndDate);
            endDateEdit.setOwnerForm(this);

            patientsEdit = (PatientsEdit) editForm.findViewById(R.id.editPatients);
            patientsEdit.setupPatientList(this);

            usersEdit = (UsersEdit) editForm.findViewById(R.id.editUsers);
            usersEdit.setupUsersData(this);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc155",ex);
        }
    }

    @Override
    public final void addColumns() {
        // Seven columns, matching the aliases selected in runReport's query.
        setColumnCount(7);
        addColumn(2, "PatientName", R.string.patient);
        addDateColumn(1, "Date", R.string.acc_date);
        addColumn(1, "Price", R.string.price);
        addColumn(1, "Malady", R.string.malady);
        addColumn(1, "Treatment", R.string.treatment);
        addColumn(1, "Drug", R.string.drug);
        addColumn(1, "UserName", R.string.user);
    }

    public void clickCancel(View view) {
        finish();
    }

    @Override
    public final void runReport(boolean isLatinName) {
        // The base runReport runs first. Then the name column is chosen by isLatinName for both
        // the patient and user joins.
        super.runReport(isLatinName);
        try {
            String nameColumn = AppContext.getNameColumn();
            if (isLatinName) nameColumn = AppContext.getLatinNameColumn();
            String sDateStart = startDateEdit.getDate();
            // The end comes from getDateEnd rather than getDate, and it is compared with <= below.
            String sDateEnd = endDateEdit.getDateEnd();

            String patientGuid = patientsEdit.getGUID();
            String userGuid = usersEdit.getGUID();

            // Both joins are left joins, so a review with no matching patient or user is still
            // listed. The user name falls back to "" through Coalesce.
            String sql = " select Patients." + nameColumn + " as PatientName" +
                    ", Reviews.Date" +
                    ", Reviews.Price" +
                    ", Reviews.Malady" +
                    ", Reviews.Treatment" +
                    ", Reviews.Drug" +
                    " " +
                    " , Coalesce(Users." + nameColumn + ", '') as UserName " +
                    " from Reviews " +
                    " left join Patients on Patients.Guid = Reviews.PatientGUID " +
                    " left join Users on Users.Guid = Reviews.UserGUID ";

            String sWhere = " where Reviews.Date >= '" + sDateStart + "' ";
            sWhere = sWhere + " and Reviews.Date <= '" + sDateEnd + "'";
            // The patient and user conditions are each added only when the chosen GUID differs
            // from the fixed value compared here. Otherwise all patients or users are included.
            if (!patientGuid.equals("00000000-0000-0000-0000-000000000000")) sWhere = sWhere + " and Reviews.PatientGUID = '" + patientGuid + "' ";
            if (!userGuid.equals("00000000-0000-0000-0000-000000000000")) sWhere = sWhere + " and Reviews.UserGUID = '" + userGuid + "' ";
            sql = sql + sWhere;
            sql = sql + " order by Reviews.Date ";
            // currencyReport and searchReport are sent as "", so the preview title shows no search
            // suffix.
            Intent i = new Intent(this, ReportPreview.class);
            i.putExtra("title", getLang(R.string.reviews_preview));
            i.putExtra("dateFrom", sDateStart);
            i.putExtra("dateTo", sDateEnd);
            i.putExtra("currencyReport", "");
            i.putExtra("searchReport", "");
            i.putExtra("sql", sql);
            startActivity(i);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc307", ex);
        }
    }
}
