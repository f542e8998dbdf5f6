/*
 * Shows a month of appointments as one column per day, each column listing that day's appointments
 * as selectable boxes. onCreate connects the patient, customer and date editors so that every text
 * change calls reloadAppointments. reloadAppointments clears the day area and queries the distinct
 * appointment dates from the calendar's start month onward. It builds a column for each date
 * through createDayView, then pads the rest of the month with empty columns. createDayView queries
 * one day's rows and turns each into a box through createBox, storing it in the shared boxes array
 * at the running boxIndex. BoxClickListener finds a box by that index to highlight it, and a
 * second click on it, or the add button of a day, opens CardAppointments.
 */
package acc.app.accapp;

import common.AppConstants;
import common.AppContext2;
import common.SqlFormat;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.PatientsEdit;
import acc.db.arbdatabase.AccBaseActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import helper.AppContext;
import helper.AppSettings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Arrays;

public class Appointments extends AccBaseActivity {

    /**
     * Rebuilt on every reload with room for 1000 boxes, and grown when more are needed. The slot of a box equals the index stored
     * in its tag, which BoxClickListener uses to find it again.
     */
    public AppointmentBox[] boxes;
    /**
     * Holds one appointment's GUID and the views of its box, so a click can recolour every cell
     * and open the card for the right GUID.
     */
    public final class AppointmentBox
    {
        public String guid;
        public LinearLayout box;
        public TextView dateView;
        public TextView timeView;
        public TextView stateView;
        public TextView typeView;
        public TextView patientView;
        public TextView notesView;
        public LinearLayout addLayout;
    }
    public String title = "";

    /**
     * Slot of the last stored box. reloadAppointments sets it to -1 so the first box of a reload
     * lands in slot 0, and createDayView increments it before each store.
     */
    public int boxIndex = 0;
    /**
     * Slot of the highlighted box, or -1 when none is highlighted. It is reset on each reload
     * because the slots then point into a new array.
     */
    public int selectedIndex = -1;

    public PatientsEdit patientsEdit;
    public CustomersEdit customersEdit;
    public CalendarEdit calendarEdit;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointments);

        try
        {
            this.title = getString(R.string.appointments);

            // textTitle
            TextView t = findViewById(R.id.textTitle);
            t.setText(title);

            super.setLayoutColorAndLang();

            // menu
            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new MenuClickListener());

            // refresh
            ImageView imageRefresh = (ImageView) findViewById(R.id.imageRefresh);
            imageRefresh.setOnClickListener(new RefreshClickListener());

            // patients
            this.patientsEdit = (PatientsEdit) findViewById(R.id.editPatients);
            this.patientsEdit.setupPatientList(this);
            this.patientsEdit.setHint(super.getLang(R.string.patient));
            // Each change in this editor, and in the two below, runs a full reload, so editing any
            // filter rebuilds every day column.
            this.patientsEdit.addTextChangedListener(new TextWatcher()
            {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                public void afterTextChanged(Editable s)
                {
                    reloadAppointments();
                }
            });

            // customers
            this.customersEdit = (CustomersEdit) findViewById(R.id.editCustomers);
            this.customersEdit.setupCustomerList(this);
            this.customersEdit.setHint(super.getLang(R.string.customer));
            this.customersEdit.addTextChangedListener(new TextWatcher()
            {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                public void afterTextChanged(Editable s)
                {
                    reloadAppointments();
                }
            });

            // Only one of the two filter rows stays visible: patients mode hides the customer row,
            // and any other mode hides the patient row.
            View appointmentView;
            if ( AppSettings.isPatientsMode() ) appointmentView = findViewById(R.id.layoutCustomers);
            else appointmentView = findViewById(R.id.layoutPatients);
            appointmentView.setVisibility(View.GONE);

            // date
            this.calendarEdit = (CalendarEdit) findViewById(R.id.editDate);
            this.calendarEdit.setOwnerForm(this);
            this.calendarEdit.addTextChangedListener(new TextWatcher()
            {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                public void afterTextChanged(Editable s)
                {
                    reloadAppointments();
                }
            });

            // The first fill runs after the three listeners are attached, so later edits reload
            // too.
            reloadAppointments();
        }

        catch (Exception ex) { ArbGlobal.addError("Acc462", ex); }
    }

    /**
     * Builds the column for one day: header titles, the day name and number, then one box per
     * appointment on that date, optionally limited to one PatientGUID. date must start with
     * yyyy-MM-dd, because characters 0 to 9 are shown as the date and characters 8 and 9 as the
     * day number. It logs the error and returns null if anything throws.
     */
    public final LinearLayout createDayView(final String date, final String patientGUID)
    {
        try
        {
            LayoutInflater inflater = Appointments.this.getLayoutInflater();
            View dateView = inflater.inflate(R.layout.day_appointments, null);

            LinearLayout layoutCardColumn = dateView.findViewById(R.id.layoutDayAppointments);
            LinearLayout layoutList = dateView.findViewById(R.id.layoutList);

            TextView textDate = dateView.findViewById(R.id.textDate);
            TextView textTime = dateView.findViewById(R.id.textTime);
            TextView textState = dateView.findViewById(R.id.textState);
            TextView textType = dateView.findViewById(R.id.textType);
            TextView textPatient = dateView.findViewById(R.id.textPatient);
            TextView textNotes = dateView.findViewById(R.id.textNotes);
            ImageView buttonAdd = dateView.findViewById(R.id.imageAdd);
            // The add button carries the column's date as its tag, and AddClickListener reads that
            // tag back to pass the date on.
            buttonAdd.setTag(date);
            buttonAdd.setOnClickListener(new AddClickListener());

            AppContext.applyTextStyle(textDate);
            AppContext.applyTextStyle(textTime);
            AppContext.applyTextStyle(textState);
            AppContext.applyTextStyle(textType);
            AppContext.applyTextStyle(textPatient);
            AppContext.applyTextStyle(textNotes);

            AppContext2.applyHeaderStyle(textDate);
            AppContext2.applyHeaderStyle(textTime);
            AppContext2.applyHeaderStyle(textState);
            AppContext2.applyHeaderStyle(textType);
            AppContext2.applyHeaderStyle(textPatient);
            AppContext2.applyHeaderStyle(textNotes);

            // business types 1 and 7 list customers, 4 lists accounts; both hide the type column
            int businessType = SqlFormat.businessType;
            if (businessType == 1 || businessType == 7)
            {
                textPatient.setText(AppContext.getLang(R.string.customer));
                dateView.findViewById(R.id.layoutType).setVisibility(View.GONE);
            }
            else if (businessType == 4)
            {
                textPatient.setText(AppContext.getLang(R.string.account));
                dateView.findViewById(R.id.layoutType).setVisibility(View.GONE);
            }

            TextView textDateDay = dateView.findViewById(R.id.textDateDay);
            TextView textDay = dateView.findViewById(R.id.textDay);
            TextView textNum = dateView.findViewById(R.id.textNum);

            textDateDay.setText(date.subSequence(0, 10));
            textNum.setText(date.subSequence(8, 10));

            textDay.setText(AppContext.getDayName(date));

            String sq = "";

            // Selects the fields a box shows. Coalesce makes a row with no matching type or person
            // still yield empty text instead of a missing value.
            sq = sq + " select Appointments.GUID, Appointments.Date, Appointments.StartTime, " +
                    "Appointments.EndTime, Appointments.State, " +
                    "Coalesce(TypeApp." + AppContext.getNameField() + ", '') as Type ";

            // The name column and its join follow patients mode: Patients.Name, or the
            // language-dependent name field of Customers. Both join on Appointments.PatientGUID.
            if ( AppSettings.isPatientsMode() ) sq = sq + " , Coalesce(Patients.Name, '') as Name ";
            else sq = sq + " , Coalesce(Customers." + AppContext.getNameField() + ", '') as Name ";

            sq = sq + " , Appointments.Notes from Appointments ";

            if ( AppSettings.isPatientsMode() ) sq = sq + " Left join Patients on Patients.GUID = Appointments.PatientGUID ";
            else sq = sq + " Left join Customers on Customers.GUID = Appointments.PatientGUID ";

            sq = sq + " " +
                    " left join TypeApp on TypeApp.GUID = Appointments.TypeGUID ";

            // Single quotes are doubled before the value is placed inside the quoted SQL literal.
            sq = sq + " " +
                    " where Appointments.Date = '" + date.replace("'", "''") + "' ";

            // The PatientGUID condition is added only when the selected GUID differs from the
            // fixed one compared here.
            if (!patientGUID.equals("00000000-0000-0000-0000-000000000000")) sq = sq + " and PatientGUID = '" + patientGUID.replace("'", "''") + "' ";

            ArbDbCursor cursor = null;
            try
            {
                cursor = AppContext.getDatabase().rawQuery(sq);

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                {
                    String guid= cursor.getGuid("GUID");
                    String date2 = cursor.getDate("Date");

                    // Start time in blue and end time in green, as HTML that createBox renders
                    // with Html.fromHtml.
                    String time1 = "<font color='#0505c7'>" + AppContext2.formatTime(cursor.getDateTime("StartTime")) + "</font>";
                    String time2 = "<font color='#009640'>" + AppContext2.formatTime(cursor.getDateTime("EndTime")) + "</font>";
                    String time = time1 + " .. " + time2;

                    String state = "";
                    // An index outside stateNames throws and falls back to entry 0, so an unknown
                    // state still shows a name.
                    int stateIndex = cursor.getInt("State");
                    try { state = AppConstants.stateNames[stateIndex]; }
                    catch (Exception ex) { state = AppConstants.stateNames[0]; }

                    String type = cursor.getStr("Type");
                    String patient = cursor.getStr("Name");
                    String notes = cursor.getStr("Notes");

                    // After a reload boxIndex is -1, so the first row goes to slot 0. When the
                    // slot reaches the array length the array doubles. For example, the 1001st box
                    // (slot 1000) grows it from 1000 to 2000 slots. The slot is also the tag
                    // createBox puts on the box.
                    boxIndex++;
                    if (boxIndex >= boxes.length) boxes = Arrays.copyOf(boxes, boxes.length * 2);
                    boxes[boxIndex] = createBox(guid, date2, boxIndex, time, state, type, patient, notes);
                    layoutList.addView(boxes[boxIndex].box);
                }
            }
            catch (Throwable th) { throw th; }
            finally { if (cursor != null) cursor.close(); }

            return layoutCardColumn;
        }

        catch (Exception ex)
        {
            ArbGlobal.addError("Acc516", ex);
            return null;
        }
    }

    /**
     * The tag set in createBox is the box's slot in boxes, so boxes[i] is the clicked box. A first
     * click turns its cells yellow and returns the previous selection's cells to the white that
     * createBox set.
     */
    public final class BoxClickListener implements View.OnClickListener
    {
        public final void onClick(View v)
        {
            try
            {
                int i = (int) v.getTag();

                // a second click on the selected box opens it
                if (selectedIndex == i)
                {
                    Intent intent = new Intent(Appointments.this, CardAppointments.class);
                    // The screen is handed to CardAppointments through a static field before the
                    // activity starts.
                    CardAppointments.appointmentsScreen = Appointments.this;
                    intent.putExtra("GUID", boxes[i].guid);
                    startActivity(intent);
                    return;
                }

                if (selectedIndex != -1)
                {
                    boxes[selectedIndex].dateView.setBackgroundColor(Color.WHITE);
                    boxes[selectedIndex].timeView.setBackgroundColor(Color.WHITE);
                    boxes[selectedIndex].stateView.setBackgroundColor(Color.WHITE);
                    boxes[selectedIndex].typeView.setBackgroundColor(Color.WHITE);
                    boxes[selectedIndex].patientView.setBackgroundColor(Color.WHITE);
                    boxes[selectedIndex].notesView.setBackgroundColor(Color.WHITE);
                    boxes[selectedIndex].addLayout.setBackgroundColor(Color.WHITE);
                }

                boxes[i].dateView.setBackgroundColor(Color.YELLOW);
                boxes[i].timeView.setBackgroundColor(Color.YELLOW);
                boxes[i].stateView.setBackgroundColor(Color.YELLOW);
                boxes[i].typeView.setBackgroundColor(Color.YELLOW);
                boxes[i].patientView.setBackgroundColor(Color.YELLOW);
                boxes[i].notesView.setBackgroundColor(Color.YELLOW);
                boxes[i].addLayout.setBackgroundColor(Color.YELLOW);

                // The index is remembered so that the next click on the same box opens it, and a
                // click on another box clears this one.
                selectedIndex = i;
            }
            catch (Exception ex) { ArbGlobal.addError("Acc518", ex); }
        }
    }

    /**
     * Opens CardAppointments with a Date extra instead of a GUID, taking the date from the tag
     * that createDayView put on the day column's add button.
     */
    public final class AddClickListener implements View.OnClickListener
    {
        public final void onClick(View v)
        {
            try
            {
                CardAppointments.appointmentsScreen = Appointments.this;

                String date = (String) v.getTag();
                Intent intent = new Intent(Appointments.this, CardAppointments.class);
                intent.putExtra("Date", date);
                startActivity(intent);
            }
            catch (Exception ex) { ArbGlobal.addError("Acc517", ex); }
        }
    }

    /**
     * Inflates one box, tags it with its slot index for BoxClickListener and fills its cells. The
     * add image is hidden because adding is done from the day column header. Cells start as black
     * text on white, the same white that BoxClickListener restores when a box is deselected. It
     * logs the error and returns null on failure.
     */
    public final AppointmentBox createBox(String guid, String date, int index, String time, String state, String type, String patient, String notes)
    {
        try
        {
            AppointmentBox appointmentBox = new AppointmentBox();
            appointmentBox.guid = guid;

            LayoutInflater inflater = Appointments.this.getLayoutInflater();
            View boxView = inflater.inflate(R.layout.box_appointments, null);

            appointmentBox.box = boxView.findViewById(R.id.linearBox);
            appointmentBox.box.setTag(index);
            appointmentBox.box.setOnClickListener(new BoxClickListener());

            appointmentBox.dateView = (TextView) boxView.findViewById(R.id.textDate);
            appointmentBox.timeView = (TextView) boxView.findViewById(R.id.textTime);
            appointmentBox.stateView = (TextView) boxView.findViewById(R.id.textState);
            appointmentBox.typeView = (TextView) boxView.findViewById(R.id.textType);
            appointmentBox.patientView = (TextView) boxView.findViewById(R.id.textPatient);
            appointmentBox.notesView = (TextView) boxView.findViewById(R.id.textNotes);
            appointmentBox.addLayout = (LinearLayout) boxView.findViewById(R.id.layoutAdd);

            ImageView buttonAdd = (ImageView) boxView.findViewById(R.id.imageAdd);
            buttonAdd.setVisibility(View.GONE);

            AppContext.applyTextStyle(appointmentBox.dateView);
            AppContext.applyTextStyle(appointmentBox.timeView);
            AppContext.applyTextStyle(appointmentBox.stateView);
            AppContext.applyTextStyle(appointmentBox.typeView);
            AppContext.applyTextStyle(appointmentBox.patientView);
            AppContext.applyTextStyle(appointmentBox.notesView);

            // Here the type cell is hidden through AppContext.isTypeHidden, whereas createDayView
            // hides the header's type column by business type.
            if ( AppContext.isTypeHidden() ) boxView.findViewById(R.id.layoutType).setVisibility(View.GONE);

            appointmentBox.dateView.setBackgroundColor(Color.WHITE);
            appointmentBox.timeView.setBackgroundColor(Color.WHITE);
            appointmentBox.stateView.setBackgroundColor(Color.WHITE);
            appointmentBox.typeView.setBackgroundColor(Color.WHITE);
            appointmentBox.patientView.setBackgroundColor(Color.WHITE);
            appointmentBox.notesView.setBackgroundColor(Color.WHITE);
            appointmentBox.addLayout.setBackgroundColor(Color.WHITE);

            appointmentBox.dateView.setTextColor(Color.BLACK);
            appointmentBox.timeView.setTextColor(Color.BLACK);
            appointmentBox.stateView.setTextColor(Color.BLACK);
            appointmentBox.typeView.setTextColor(Color.BLACK);
            appointmentBox.patientView.setTextColor(Color.BLACK);
            appointmentBox.notesView.setTextColor(Color.BLACK);

            appointmentBox.dateView.setText(date);
            // time holds the font-colour HTML built in createDayView, so it is parsed rather than
            // set as plain text.
            appointmentBox.timeView.setText(Html.fromHtml(time, null, null));
            appointmentBox.stateView.setText(state);
            appointmentBox.typeView.setText(type);
            appointmentBox.patientView.setText(patient);
            appointmentBox.notesView.setText(notes);

            return appointmentBox;
        }

        catch (Exception ex)
        {
            ArbGlobal.addError("Acc517", ex);
            return null;
        }
    }

    public final class MenuClickListener implements View.OnClickListener
    {
        public final void onClick(View v)
        {
            // The menu image only closes this screen.
            finish();
        }
    }

    public final class RefreshClickListener implements View.OnClickListener
    {
        public final void onClick(View v) { reloadAppointments(); }
    }

    /**
     * Rebuilds the whole day area from the database using the current patient or customer and the
     * calendar's start month. Each call replaces all boxes, so any earlier box index becomes
     * meaningless.
     */
    public final void reloadAppointments()
    {
        try
        {
            // A fresh array drops all boxes of the old views, and both counters are reset with it
            // so that no index refers to a discarded box.
            boxes = new AppointmentBox[1000];
            boxIndex = -1;
            selectedIndex = -1;

            // business types 1, 7 and 4 filter by customer, the others by patient
            int businessType = SqlFormat.businessType;
            String patientGUID;
            // The GUID comes from the editor that matches the business type, independent of which
            // filter row onCreate left visible.
            if (businessType == 1 || businessType == 7 || businessType == 4) patientGUID = customersEdit.getGUID();
            else patientGUID = patientsEdit.getGUID();

            LinearLayout layoutDay = findViewById(R.id.layoutDay);
            // Old columns are removed before new ones are added, so a reload never duplicates
            // days.
            layoutDay.removeAllViews();

            ArbDbCursor cursor = null;

            String sq = "";
            sq = sq + " select Date from Appointments ";
            // Only dates on or after the calendar's start month are listed. They are grouped so
            // each date appears once and ordered so the last row is the latest date.
            sq = sq + " where Date >= '" + String.valueOf(calendarEdit.getStartMonth()).replace("'", "''") + "' ";
            if (!patientGUID.equals("00000000-0000-0000-0000-000000000000")) sq = sq + " and PatientGUID = '" + patientGUID.replace("'", "''") + "' ";
            sq = sq + " group by Date ";
            sq = sq + " order by Date ";

            String dateLast = "";

            try
            {
                cursor = AppContext.getDatabase().rawQuery(sq);

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                {
                    // After the loop dateLast holds the latest date, which the padding below
                    // starts from.
                    dateLast = cursor.getDate("Date");

                    LinearLayout columnView = createDayView(dateLast, patientGUID);
                    layoutDay.addView(columnView);
                }

                // fill the rest of the month with empty days
                if (dateLast.equals(""))
                {
                    // When no appointment dates are found, a column is built for every day of the
                    // current month. Setting DAY_OF_MONTH to its actual maximum makes cal.get
                    // return the month length, so a 30-day month gives days 1 to 30.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));

                    for (int day = 1; day <= cal.get(Calendar.DAY_OF_MONTH); day++)
                    {
                        String s2 = Integer.toString(day);
                        if (day <= 9) s2 = "0" + s2;

                        Date date = new Date();
                        // Digits are not pattern letters in SimpleDateFormat, so the padded day s2
                        // and the zero time are copied literally and only yyyy and MM come from
                        // the date. Day 7 yields a string ending in -07 00:00:00.
                        DateFormat df = new SimpleDateFormat("yyyy-MM-" + s2 + " 00:00:00", Locale.US);

                        LinearLayout columnView = createDayView(df.format(date), patientGUID);
                        layoutDay.addView(columnView);
                    }
                }

                else
                {
                    // Year, month and day are cut from the yyyy-MM-dd start of the latest date.
                    int year = ArbConvert.StrToInt(dateLast.substring(0, 4));
                    int month = ArbConvert.StrToInt(dateLast.substring(5, 7));
                    int day = ArbConvert.StrToInt(dateLast.substring(8, 10));

                    Calendar cal = Calendar.getInstance();
                    // Calendar months are zero based, hence month - 1. The day then moves to the
                    // month's last day, so the loop adds empty columns only after the last
                    // appointment day. For example, a last appointment on day 28 of a 30-day month
                    // adds columns for days 29 and 30, and none are added if it falls on the
                    // month's last day.
                    cal.set(year, month - 1, day);
                    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));

                    for (int i = day + 1; i <= cal.get(Calendar.DAY_OF_MONTH); i++)
                    {
                        String s2 = Integer.toString(i);
                        if (i <= 9) s2 = "0" + s2;

                        // cal.getTime() supplies the year and month of the last appointment's
                        // month, so the padding stays in that month rather than the current one.
                        Date date = cal.getTime();
                        DateFormat df = new SimpleDateFormat("yyyy-MM-" + s2 + " 00:00:00", Locale.US);

                        LinearLayout columnView = createDayView(df.format(date), patientGUID);
                        layoutDay.addView(columnView);
                    }
                }
            }
            catch (Throwable th) { throw th; }
            finally { if (cursor != null) cursor.close(); }
        }

        catch (Exception ex) { ArbGlobal.addError("Acc517", ex); }
    }
}
