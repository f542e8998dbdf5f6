/*
 * Shows appointments as day blocks, each holding one row per appointment on that date. onCreate
 * sets up the patient, customer and date filter controls, then calls loadAppointments.
 * loadAppointments reads the distinct appointment dates from the calendar's start month onward and
 * builds a block for each through createDayRow, then pads with blocks for the remaining days of a
 * month. createDayRow queries that day's appointments and builds each row with
 * createAppointmentRow. It appends every row to whatever rows and rowCount hold, so
 * loadAppointments resets both before building any block.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.PatientsEdit;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Appointments extends BaseActivity2
{
    /**
     * Assigned in onCreate; loadAppointments reads the selected GUID from patientsEdit or
     * customersEdit and the start month from calendarEdit, so all three must be set before it
     * runs.
     */
    public PatientsEdit patientsEdit;
    public CustomersEdit customersEdit;
    public CalendarEdit calendarEdit;
    public String  title = "";
    /**
     * Filled from index 0 upward by createDayRow; rowCount is the last used index, so -1 means
     * empty. It starts with room for 1000 rows per load and grows when more are needed.
     */
    public ItemViews[] rows;
    public int     rowCount = 0;
    /**
     * Reset to -1 together with rowCount at the start of each loadAppointments call.
     */
    public int     lastIndex = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_appointment);

        // Any failure during setup is logged under Acc462 and the remaining steps are skipped, so
        // a failure before loadAppointments leaves the list unbuilt.
        try {
            title = getString(R.string.title_appointments);
            TextView tmpText= (TextView) findViewById(R.id.txtTitle);
            tmpText.setText(title);
            setLayoutColorAndLang();

            ImageView imgUp = (ImageView) findViewById(R.id.imgUp);
            // Both arrows use AppointmentClickListener, with modes 1 and 2; the add image of a day
            // block uses mode 0 and each appointment row uses mode 3.
            imgUp.setOnClickListener(new AppointmentClickListener(this, 1));

            ImageView imgDown = (ImageView) findViewById(R.id.imgDown);
            imgDown.setOnClickListener(new AppointmentClickListener(this, 2));

            patientsEdit = (PatientsEdit) findViewById(R.id.edPatients);
            patientsEdit.applyFilter(this);
            patientsEdit.setHint(getLang(R.string.title_customer));
            // Each filter control gets the same watcher class with its own mode: 0 for patients, 1
            // for customers, 2 for the date.
            patientsEdit.addTextChangedListener(new AppointmentsTextWatcher(this, 0));

            customersEdit = (CustomersEdit) findViewById(R.id.edCustomers);
            customersEdit.loadCustomers(this);
            customersEdit.setHint(getLang(R.string.title_client));
            customersEdit.addTextChangedListener(new AppointmentsTextWatcher(this, 1));

            View frPatient;
            // With delivery enabled the frPatient frame is hidden, otherwise frCustomer; only one
            // of the two frames is hidden here.
            if (SettingsStore.isDeliveryEnabled())
            {
                frPatient = findViewById(R.id.frPatient);
            }
            else
            {
                frPatient = findViewById(R.id.frCustomer);
            }
            frPatient.setVisibility(View.GONE);

            calendarEdit = (CalendarEdit) findViewById(R.id.dtDate);
            calendarEdit.setDataAndRefresh(this);
            calendarEdit.addTextChangedListener(new AppointmentsTextWatcher(this, 2));

            // Runs last because it reads the GUIDs and the start month of the three controls set
            // up above.
            loadAppointments();


        } catch (Exception e) {
            ArbGlobal.addError("Acc462", e);
        }

    }

    /**
     * Builds one day block for date, a string starting with yyyy-MM-dd, and fills it with that
     * date's appointments, optionally narrowed to patGUID. Returns the outer lnContainer, while
     * the appointment rows go into lnAddRow inside it and are also stored at the next rows index.
     * On any exception the error is logged under Acc516 and null is returned.
     */
    public final LinearLayout createDayRow(String date, String patGUID)
    {
        try
        {
            View vLine = getLayoutInflater().inflate(R.layout.reporttable_row3_ar, null);
            LinearLayout lnContainer = (LinearLayout) vLine.findViewById(R.id.lnContainer);
            LinearLayout lnAddRow = (LinearLayout) vLine.findViewById(R.id.lnAddRow);
            TextView txtOpenTime = (TextView) vLine.findViewById(R.id.txtOpenTime);
            TextView txtEmptyText = (TextView) vLine.findViewById(R.id.txtEmptyText);
            TextView txtText = (TextView) vLine.findViewById(R.id.txtText);
            TextView txtMiniText = (TextView) vLine.findViewById(R.id.txtMiniText);
            TextView txtTotal = (TextView) vLine.findViewById(R.id.txtTotal);
            TextView txtDiscount = (TextView) vLine.findViewById(R.id.txtDiscount);
            ImageView imgAddRow = (ImageView) vLine.findViewById(R.id.imgAddRow);
            // The day's date string becomes the tag of the add image, whose click listener uses
            // mode 0.
            imgAddRow.setTag(date);
            imgAddRow.setOnClickListener(new AppointmentClickListener(this, 0));

            AppContext.applyTextSize(txtOpenTime);
            AppContext.applyTextSize(txtEmptyText);
            AppContext.applyTextSize(txtText);
            AppContext.applyTextSize(txtMiniText);
            AppContext.applyTextSize(txtTotal);
            AppContext.applyTextSize(txtDiscount);

            AppContext.applyTextSize(txtOpenTime);
            AppContext.applyTextSize(txtEmptyText);
            AppContext.applyTextSize(txtText);
            AppContext.applyTextSize(txtMiniText);
            AppContext.applyTextSize(txtTotal);
            AppContext.applyTextSize(txtDiscount);


            // Billing modes 1 and 7 relabel the total column with the client title, and mode 4
            // with the customer-app title; both branches hide frPatient2, and other modes keep the
            // layout as inflated.
            if ((AccountUtils.billingMode == 1) || (AccountUtils.billingMode == 7))
            {
                txtTotal.setText(AppContext.getLang(R.string.title_client));

                View frPatient2;
                frPatient2 = vLine.findViewById(R.id.frPatient2);
                frPatient2.setVisibility(View.GONE);

            }
            else if (AccountUtils.billingMode == 4)
            {
                txtTotal.setText(AppContext.getLang(R.string.title_customerApp));

                View frPatient2;
                frPatient2 = vLine.findViewById(R.id.frPatient2);
                frPatient2.setVisibility(View.GONE);
            }


            TextView txtDate = (TextView) vLine.findViewById(R.id.txtDate);
            TextView txtDayName = (TextView) vLine.findViewById(R.id.txtDayName);
            TextView txtDay = (TextView) vLine.findViewById(R.id.txtDay);
            // For a value shaped yyyy-MM-dd hh:mm:ss, characters 0 to 9 give yyyy-MM-dd and 8 to 9
            // give dd; a shorter string throws and ends in the Acc516 handler.
            txtDate.setText(date.subSequence(0, 10));
            txtDay.setText(date.subSequence(8, 10));
            txtDayName.setText(AccountUtils.getWeekdayName(date));

            // Selects each appointment's GUID, date, start and end times, state, type name and
            // person name. Coalesce turns a missing join match into an empty string. The name
            // comes from Patients when delivery is enabled and from Customers otherwise, matched
            // on PatientGUID in both cases, and AppContext.getNameField picks the name column of
            // TypeApp and Customers.
            String sql = " select Appointments.GUID, Appointments.Date, Appointments.StartTime, Appointments.EndTime, Appointments.State, Coalesce(TypeApp."+AppContext.getNameField()+", '') as Type ";

            if (SettingsStore.isDeliveryEnabled())
            {
                sql += " , Coalesce(Patients.Name, '') as Name ";
            }
            else
            {
                sql += " , Coalesce(Customers."+AppContext.getNameField()+", '') as Name ";
            }
            sql += " , Appointments.Notes";
            sql += " from Appointments ";

            if (SettingsStore.isDeliveryEnabled())
            {
                sql += " Left join Patients on Patients.GUID = Appointments.PatientGUID ";
            }
            else
            {
                sql += " Left join Customers on Customers.GUID = Appointments.PatientGUID ";
            }
            sql += "  left join TypeApp on TypeApp.GUID = Appointments.TypeGUID ";
            // Values are embedded through quoteText, so a single quote inside them is doubled
            // within the SQL literal.
            sql += "  where Appointments.Date = '"+quoteText(date)+"' ";

            // Any patGUID other than the all-zero GUID adds a PatientGUID condition; the all-zero
            // one leaves every appointment of the day in the result.
            if (!patGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                sql += " and PatientGUID = '"+quoteText(patGUID)+"' ";

            }

            ArbDbCursor cursor = null;
            String rowGUID;
            String rowDate;
            String rowStartTime;
            String rowEndTime;
            String rowState;
            String rowType;
            String rowName;
            String rowNotes;
            int rowActStatus;

            String strText;
            try
            {
                cursor = AppContext.getDb().rawQuery(sql);
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    rowGUID = cursor.getGuid("GUID");
                    rowDate = cursor.getDate("Date");
                    rowStartTime = AccountUtils.extractTime(cursor.getDateTime("StartTime"));
                    rowEndTime = AccountUtils.extractTime(cursor.getDateTime("EndTime"));

                    // Start and end times are wrapped in font tags so createAppointmentRow can
                    // render them in two colours through Html.fromHtml.
                    strText = "<font color='#0505c7'>" + rowStartTime +
                            "</font> .. <font color='#009640'>" + rowEndTime + "</font>";

                    rowActStatus = cursor.getInt("State");
                    try
                    {
                        rowState = LabelIdTables.labelTexts[rowActStatus];
                    }
                    catch (Exception ex)
                    {
                        // unknown state index falls back to the first label
                        rowState = LabelIdTables.labelTexts[0];
                    }
                    rowType = cursor.getStr("Type");
                    rowName = cursor.getStr("Name");
                    rowNotes = cursor.getStr("Notes");

                    // Incremented before the store, so the first row lands at index 0 after the
                    // reset to -1.
                    rowCount++;
                    // When the index reaches capacity the array doubles: with rowCount 1000 and
                    // length 1000, rows grows to 2000 before the store at index 1000.
                    if (rowCount >= rows.length)
                    {
                        rows = Arrays.copyOf(rows, rows.length * 2);
                    }
                    // Arguments land as GUID to the tag, date to titleView, time HTML to
                    // subtitleView, state to valueView, type to countView, name to actionView and
                    // notes to divider; rowCount becomes the container's tag.
                    rows[rowCount] = createAppointmentRow(rowGUID, rowDate, rowCount, strText, rowState, rowType, rowName, rowNotes);

                    lnAddRow.addView(rows[rowCount].container);
                    cursor.moveToNext();
                }
            }
            finally
            {
                // The cursor is closed even when building a row throws.
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            return lnContainer;
        } catch (Exception e) {
            ArbGlobal.addError("Acc516", e);
            return null;
        }

    }

    /**
     * Doubles every single quote so the value can sit inside a quoted SQL literal, e.g. a'b
     * becomes a''b; null gives an empty string.
     */
    private static String quoteText(String value)
    {
        if (value == null)
        {
            return "";
        }
        return value.replace("'", "''");
    }

    /**
     * The parameters fill the views in a shifted order: date goes to titleView, openTime (HTML) to
     * subtitleView, miniText to valueView, total to countView, text to actionView and discount to
     * divider.
     */
    public final ItemViews createAppointmentRow(String tag, String date, int id, String openTime, String miniText, String total, String text, String discount)
    {
        try
        {
            ItemViews irv = new ItemViews();
            irv.tag = tag;
            View v = getLayoutInflater().inflate(R.layout.reportitem_ar, null);
            irv.container = (LinearLayout) v.findViewById(R.id.lnRow);
            // The container's tag is the row's index in rows, and mode 3 of the click listener is
            // attached to it.
            irv.container.setTag(id);
            irv.container.setOnClickListener(new AppointmentClickListener(this, 3));

            irv.titleView = (TextView) v.findViewById(R.id.txtOpenTime);
            irv.subtitleView = (TextView) v.findViewById(R.id.txtEmptyText);
            irv.valueView = (TextView) v.findViewById(R.id.txtText);
            irv.countView = (TextView) v.findViewById(R.id.txtMiniText);
            irv.actionView = (TextView) v.findViewById(R.id.txtTotal);
            irv.divider = (TextView) v.findViewById(R.id.txtDiscount);
            irv.footerLayout = (LinearLayout) v.findViewById(R.id.lnFooter);

            ImageView img = (ImageView) v.findViewById(R.id.imgAddRow);
            img.setVisibility(View.GONE);

            AppContext.applyTextSize(irv.titleView);
            AppContext.applyTextSize(irv.subtitleView);
            AppContext.applyTextSize(irv.valueView);
            AppContext.applyTextSize(irv.countView);
            AppContext.applyTextSize((TextView) irv.actionView);
            AppContext.applyTextSize((TextView) irv.divider);

            // The type is hidden in the same billing modes that hide it on the day block.
            if ((AccountUtils.billingMode == 1) || (AccountUtils.billingMode == 7) || (AccountUtils.billingMode == 4))
            {
                View frPatient2 = v.findViewById(R.id.frPatient2);
                frPatient2.setVisibility(View.GONE);
            }

            irv.titleView.setBackgroundColor(Color.WHITE);
            irv.subtitleView.setBackgroundColor(Color.WHITE);
            irv.valueView.setBackgroundColor(Color.WHITE);
            irv.countView.setBackgroundColor(Color.WHITE);
            ((TextView) irv.actionView).setBackgroundColor(Color.WHITE);
            ((TextView) irv.divider).setBackgroundColor(Color.WHITE);
            irv.footerLayout.setBackgroundColor(Color.WHITE);

            irv.titleView.setTextColor(Color.BLACK);
            irv.subtitleView.setTextColor(Color.BLACK);
            irv.valueView.setTextColor(Color.BLACK);
            irv.countView.setTextColor(Color.BLACK);
            ((TextView) irv.actionView).setTextColor(Color.BLACK);
            ((TextView) irv.divider).setTextColor(Color.BLACK);


            irv.titleView.setText(date);
            // openTime holds the font-tagged time range built in createDayRow; fromHtml, with no
            // image getter or tag handler, turns the font tags into coloured spans.
            irv.subtitleView.setText(Html.fromHtml(openTime,null, null));
            irv.valueView.setText(miniText);
            irv.countView.setText(total);
            ((TextView) irv.actionView).setText(text);
            ((TextView) irv.divider).setText(discount);

        return irv;
        } catch (Exception e) {
            ArbGlobal.addError("Acc517", e);
            // Returns null after logging under Acc517 when inflating or filling the row throws.
            return null;
        }

    }

    public final void loadAppointments()
    {
        try
        {
            // Each load starts a fresh 1000-slot array and sets rowCount to -1, so rows from an
            // earlier load are dropped and the first new row goes to index 0.
            rows = new ItemViews[1000];
            rowCount = -1;
            lastIndex = -1;

            String sql = "";
            LinearLayout lnMainRows = null;
            String strDate = "";
            String patGUID = "";


            // Billing modes 1, 7 and 4 filter by the customer control's GUID; every other mode
            // filters by the patient control's GUID.
            if ((AccountUtils.billingMode == 1) || (AccountUtils.billingMode == 7))
            {
                patGUID = customersEdit.getGUID();
            }
            else if (AccountUtils.billingMode == 4)
            {
                patGUID = customersEdit.getGUID();
            }
            else
            {
                patGUID = patientsEdit.getGUID();
            }

            lnMainRows = (LinearLayout) findViewById(R.id.lnMainRows);
            // Old day blocks are removed before new ones are added, so repeated loads do not
            // stack.
            lnMainRows.removeAllViews();

            // Group by Date yields each appointment date once, in ascending order, from the
            // calendar's start month onward; after the loop strDate holds the latest of them.
            sql = " select Date from Appointments ";
            sql += " where Date >= '" + quoteText(String.valueOf(calendarEdit.getStartMonth())) + "' ";
            if (!patGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                sql += " and PatientGUID = '"+quoteText(patGUID)+"' ";
            }
            sql += " group by Date ";
            sql += " order by Date ";

            ArbDbCursor cursor = null;

            try
            {
                int lastDay;
                cursor = AppContext.getDb().rawQuery(sql);
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    strDate = cursor.getDate("Date");
                    lnMainRows.addView(createDayRow(strDate, patGUID));
                    cursor.moveToNext();
                }
                // An empty strDate after the loop means no date was read by the query.
                if (strDate.equals(""))
                {
                    // No appointments: add a row for every day of the current month
                    Calendar cal = Calendar.getInstance();
                    // Moving to the actual maximum day gives the month length, e.g. 30 for a
                    // 30-day month, so the loop adds that many blocks.
                    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    lastDay = cal.get(Calendar.DAY_OF_MONTH);
                    for (int i = 1; i <= lastDay; i++)
                    {
                        String dayText = Integer.toString(i);
                        if (i <= 9)
                        {
                            dayText = "0" + dayText;
                        }
                        Date date = new Date();
                        // Digits are not pattern letters in SimpleDateFormat, so the day text
                        // stays literal: for day 7 the pattern yyyy-MM-07 00:00:00 formats the
                        // current year and month with day 07.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-"+ dayText + " 00:00:00", Locale.US);
                        strDate = dateFormat.format(date);
                        lnMainRows.addView(createDayRow(strDate, patGUID));
                    }

                }
                else
                {
                    // Add rows for the days after the last appointment date up to the month end
                    int nYear = ArbConvert.StrToInt(strDate.substring(0, 4));
                    int nMonth = ArbConvert.StrToInt(strDate.substring(5, 7));
                    int nDay = ArbConvert.StrToInt(strDate.substring(8, 10));
                    int day;
                    Calendar cal = Calendar.getInstance();
                    // Calendar months are 0-based, hence nMonth - 1; moving the day to its maximum
                    // then gives the length of the last appointment date's month.
                    cal.set(nYear, nMonth - 1, nDay);
                    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    lastDay = cal.get(Calendar.DAY_OF_MONTH);
                    // Padding begins the day after the last appointment: with the last date on day
                    // 28 of a 30-day month, blocks for days 29 and 30 are added, and a date on the
                    // month's last day adds none.
                    nDay += 1;
                    for (day = nDay; day <= lastDay; day++)
                    {
                        String dayText = Integer.toString(day);
                        if (day <= 9)
                        {
                            dayText = "0" + dayText;
                        }
                        Date date = cal.getTime();
                        // Year and month come from the last appointment date, so padding stays in
                        // that date's month.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-"+ dayText + " 00:00:00", Locale.US);
                        strDate = dateFormat.format(date);
                        lnMainRows.addView(createDayRow(strDate, patGUID));
                    }
                }
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc517", e);
        }

    }
}
