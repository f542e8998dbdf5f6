/*
 * Builds a report of patient reviews within a date range, optionally narrowed to one patient and
 * one user, and opens it in ReportPreview. startReport binds the date, patient and user pickers
 * from the view; refreshCodes reads them, assembles the SQL and passes it with the dates as intent
 * extras. loadReportData declares seven columns in the same order the query selects them.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.PatientsEdit;
import acc.db.acclib.UsersEdit;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public class ReviewsReport extends ReportBaseActivity
{

    public CalendarEdit dateFromPicker;
    public CalendarEdit dateToPicker;

    public PatientsEdit patientPicker;

    public UsersEdit userPicker;


    @Override
    public final int getTitleResId()
    {
        return R.string.ReviewsReport_TextViewHeader;
    }

    @Override
    public final int getLayoutId()
    {
        // Sets prefix as a side effect each time the layout id is asked for.
        prefix = "revisions_report";
        return R.layout.revisions_report;
    }

    @Override
    public final void loadReportData()
    {
        // The patient name column gets weight 2.0, twice that of each other column.
        addItem(2.0, 2, R.string.PatientsReport_TableRowTextViewPatientNameHeader, "PatientName");
        addDateItem(1.0);
        addItem(1.0, 2, R.string.ListPatternsActivity_TableRowTextViewPriceBillHeader, "Price");
        addItem(1.0, 2, R.string.Patient_ListViewMalady, "Malady");
        addItem(1.0, 2, R.string.Patient_ListViewTreatment, "Treatment");
        addItem(1.0, 2, R.string.Patient_ListViewDrug, "Drug");
        addItem(1.0, 2, R.string.ReviewsReport_TableRowTextViewUserHeader, "UserName");
    }

    @Override
    public final void refreshCodes(boolean isLatin)
    {
        super.refreshCodes(isLatin);
        try
        {

            // Latin mode switches both the patient and the user name to the alternate name field.
            String columnName = AppContext.getNameField();
            if (isLatin)
                columnName = AppContext.getAltNameField();
            String dateFrom = dateFromPicker.getDate();
            String dateTo = dateToPicker.getDateEnd();
            String patientGUID = patientPicker.getGUID();
            String userGUID = userPicker.getGUID();

            // Left joins keep reviews with no matching patient or user; a missing user name comes
            // out as an empty string.
            String sql = " select Patients." + columnName + " as PatientName"
                    + ", Reviews.Date"
                    + ", Reviews.Price"
                    + ", Reviews.Malady"
                    + ", Reviews.Treatment"
                    + ", Reviews.Drug " + " "
                    + ", Coalesce(Users." + columnName + ", '') as UserName "
                    + " from Reviews "
                    + " left join Patients on Patients.Guid = Reviews.PatientGUID "
                    + " left join Users on Users.Guid = Reviews.UserGUID ";

            sql += " where Reviews.Date >= '" + dateFrom + "' ";
            sql += " and Reviews.Date <= '" + dateTo + "'";

            // Each filter is added only when its picker returns a GUID other than the all-zero
            // one.
            if (!patientGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                sql += " and Reviews.PatientGUID = '" + patientGUID + "' ";
            }
            if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                sql += " and Reviews.UserGUID = '" + userGUID + "' ";
            }

            sql += " order by Reviews.Date ";
            // The currency and search extras are sent empty; the query and the picked dates travel
            // as extras.
            Intent intent = new Intent(this, ReportPreview.class);
            intent.putExtra("title", getLang(R.string.ReviewsReport_ClickButtonStartRevisionsReport));
            intent.putExtra("dateFrom", dateFrom);
            intent.putExtra("dateTo", dateTo);
            intent.putExtra("currencyReport", "");
            intent.putExtra("searchReport", "");
            intent.putExtra("sql", sql);
            startActivity(intent);
        } catch (Exception e)
        {
            ArbGlobal.addError("Acc307", e);
        }
    }

    @Override
    public void startReport(View view)
    {
        super.startReport(view);
        try
        {
            // refreshCodes reads these four pickers, so they have to be bound here before it runs.
            dateFromPicker = (CalendarEdit) view.findViewById(R.id.RevisionsReport_EditTextFrom);
            dateFromPicker.setDataAndRefresh(this);
            dateFromPicker.setDate(SettingsStore.serverAddress);
            dateToPicker = (CalendarEdit) view.findViewById(R.id.RevisionsReport_EditTextTo);
            dateToPicker.setDataAndRefresh(this);
            patientPicker = (PatientsEdit) view.findViewById(R.id.RevisionsReport_EditTextPatient);
            patientPicker.applyFilter(this);
            userPicker = (UsersEdit) view.findViewById(R.id.RevisionsReport_EditTextUser);
            userPicker.configure(this);
        } catch (Exception e)
        {
            ArbGlobal.addError("Acc155", e);
        }
    }

    public void clickCancel(View view)
    {
        finish();
    }

}
