package acc.db.accapp;

import com.taldavik.start.FlavourStart;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import arb.mhm.arbsqlserver.ArbDbStatement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static acc.db.accapp.AccountingCardsTest.last;
import static acc.db.accapp.AccountingCardsTest.start;
import static acc.db.accapp.AccountingCardsTest.tap;
import static com.taldavik.start.FlavourStart.find;
import static com.taldavik.start.FlavourStart.rows;
import static com.taldavik.start.FlavourStart.text;
import static com.taldavik.start.FlavourStart.toasts;
import static com.taldavik.start.FlavourStart.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HR, clinic and appointments (group K) run from the start of a flavour. Without a licence key the
 * HR part stays out of the menu; the appointments calendar, its cards and the patient card are
 * opened from the menu (or the card that opens them), filled in and saved, and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class HrJobsTest {

    @Test
    public void hrPartIsRefusedInTheExpiredTrial() throws Exception {
        FlavourStart acc = start("account");
        // an employee bond pattern (type 3) next to the payment pattern
        String receipt = rows("select GUID from BondsPatterns where Name = 'Receipt'").get(0)[0];
        ArbDbStatement st = AppContext.getDb().compileStatement(" update BondsPatterns set Type = ? where GUID = ? ");
        st.bindInt(1, 3);
        st.bindGuid(2, receipt);
        st.executeUpdate();
        // Restart so that the menu is built again with the HR flags set and with the pattern type
        // changed just above.
        acc = AccountingCardsTest.restart(acc, "isPartHR", "isPermanenceHR");

        // the HR part is switched on, but without a licence key it is not shown
        assertTrue(SettingsStore.isSingleUser);
        assertFalse(SettingsStore.isSingleUserMode());
        List<String> ids = acc.menuIds();
        // The retyped receipt pattern must stay hidden along with the HR items. The untouched
        // payment pattern and the trial balance below show that the rest of the menu is still
        // built.
        for (String hr : new String[]{"card_employees", "card_permanences", "employee_permanence", "permanence_report", receipt})
            assertFalse(hr, ids.contains(hr));
        assertTrue(ids.contains(rows("select GUID from BondsPatterns where Name = 'Payment'").get(0)[0]));
        assertTrue(ids.contains("trial_balance"));
    }

    @Test
    public void appointmentsCalendarBooksAnAppointment() throws Exception {
        FlavourStart pos = start("pos", "isPartAppointments");
        Appointments calendar = (Appointments) pos.open("appointments");
        LinearLayout days = find(calendar, R.id.lnMainRows);
        // a block for each day of the month; its add button opens the card on that day
        View day = days.getChildAt(2);
        String date = text(day, R.id.txtDate);
        tap(day, R.id.imgAddRow);
        CardAppointments card = (CardAppointments) FlavourStart.started();
        pick(card, R.id.start_time_box, 10, 15);
        // the end follows the start by the default length of an appointment
        assertEquals("10:45:00", text(card, R.id.end_time_box));
        type(card, R.id.textPrice, "25");
        tap(card, R.id.first_button);
        assertEquals("The record was added.", last(toasts()));
        List<String[]> saved = rows("select Date, StartTime, EndTime, Price, State from Appointments");
        assertEquals(1, saved.size());
        // Only the start of Date is compared, since the column may carry more than the day.
        assertTrue(saved.get(0)[0].startsWith(date));
        assertEquals(date + " 10:15:00", saved.get(0)[1]);
        // The end is stored with 59 seconds while the field shows 10:45:00. The start keeps :00.
        assertEquals(date + " 10:45:59", saved.get(0)[2]);
        assertEquals(25, Double.parseDouble(saved.get(0)[3]), 0);
        // A new appointment is saved with State 0.
        assertEquals("0", saved.get(0)[4]);

        // back on the calendar the day shows the appointment
        card.onBackPressed();
        FlavourStart.quiet();
        assertTrue(FlavourStart.texts(calendar).contains("10:15 .. 10:45"));

        // the first tap on it selects it, the second opens its card to change it
        calendar.rows[0].container.performClick();
        calendar.rows[0].container.performClick();
        FlavourStart.quiet();
        card = (CardAppointments) FlavourStart.started();
        assertEquals(25, Double.parseDouble(text(card, R.id.textPrice)), 0);
        type(card, R.id.textPrice, "30");
        // The prev button saves changes to the record the card holds, so the price is updated in
        // place and no second row appears.
        tap(card, R.id.prev_button);
        assertEquals(30, Double.parseDouble(rows("select Price from Appointments").get(0)[0]), 0);

        // an end before the start is refused
        card.onBackPressed();
        FlavourStart.quiet();
        // the calendar starts now at the day of the first appointment
        day = days.getChildAt(0);
        assertEquals(date, text(day, R.id.txtDate));
        tap(day, R.id.imgAddRow);
        card = (CardAppointments) FlavourStart.started();
        pick(card, R.id.start_time_box, 11, 0);
        pick(card, R.id.end_time_box, 9, 30);
        tap(card, R.id.first_button);
        assertEquals("Enter a valid time.", last(toasts()));
        // The refused card adds nothing: there is still only the first appointment.
        assertEquals(1, rows("select GUID from Appointments").size());
    }

    @Test
    public void appointmentsCalendarPadsTheMonthOfTheLastAppointment() throws Exception {
        FlavourStart acc = start("account", "isPartAppointments");
        // an appointment on the 10th of next month, saved on its card
        Calendar next = Calendar.getInstance();
        // Calendar.MONTH is zero-based. It goes to the card as it is and gets +1 only in the date
        // text below.
        next.add(Calendar.MONTH, 1);
        CardAppointments card = (CardAppointments) acc.open("card_appointments");
        card.calendarEdit.setDateParts(next.get(Calendar.YEAR), next.get(Calendar.MONTH), 10);
        pick(card, R.id.start_time_box, 10, 15);
        tap(card, R.id.first_button);
        assertEquals(1, rows("select GUID from Appointments").size());
        card.finish();

        // the calendar lists that day, then the rest of that month
        Appointments calendar = (Appointments) acc.open("appointments");
        LinearLayout days = find(calendar, R.id.lnMainRows);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < days.getChildCount(); i++)
            shown.add(text(days.getChildAt(i), R.id.txtDate));
        List<String> expected = new ArrayList<>();
        // getActualMaximum gives the month's real length (28 to 31), so the expected list runs
        // from the 10th to that month's last day.
        for (int day = 10; day <= next.getActualMaximum(Calendar.DAY_OF_MONTH); day++)
            expected.add(String.format(Locale.US, "%04d-%02d-%02d", next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1, day));
        assertEquals(expected, shown);
    }

    @Test
    public void appointmentCardWithTypeAndPatientCards() throws Exception {
        FlavourStart acc = start("account", "isPartAppointments", "isPartEMR");
        CardTypeAppointments types = (CardTypeAppointments) acc.open("card_type_appointments");
        type(types, R.id.base_record_activity_name_edit, "Consultation");
        tap(types, R.id.first_button);
        String consultation = rows("select GUID from TypeApp where Name = 'Consultation'").get(0)[0];

        CardAppointments card = (CardAppointments) acc.open("card_appointments");
        // the patient label offers the patient card
        tap(card, R.id.patient_name);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 0 of the popup is taken as the patient card.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        FlavourStart.quiet();
        CardPatients patients = (CardPatients) FlavourStart.started();
        type(patients, R.id.base_record_activity_name_edit, "Rana Saleh");
        type(patients, R.id.patnt_mobile_edit, "0795555555");
        tap(patients, R.id.patnt_female_radio);
        tap(patients, R.id.first_button);
        List<String[]> patient = rows("select GUID, Mobile, Gender from Patients where Name = 'Rana Saleh'");
        assertEquals("0795555555", patient.get(0)[1]);
        // Gender 1 is what the female radio stores.
        assertEquals("1", patient.get(0)[2]);

        // The newline ends the typing so the field looks the name up; "Rana" alone finds the
        // patient saved above.
        type(card, R.id.patient_edit, "Rana\n");
        type(card, R.id.service_edit, "Consultation\n");
        FlavourStart.quiet();
        tap(card, R.id.first_button);
        List<String[]> saved = rows("select PatientGUID, TypeGUID from Appointments");
        assertEquals(patient.get(0)[0], saved.get(0)[0]);
        assertEquals(consultation, saved.get(0)[1]);
    }

    /** Opens the time picker of a time field and sets the time as the user does. */
    static void pick(Activity screen, int field, int hour, int minute) throws Exception {
        // the picker's icon sits at one end of the field
        NumberEditText edit = find(screen, field);
        // The touch lands one pixel inside the edge that holds the icon. A lone ACTION_UP is
        // enough to open the picker.
        float x = edit.iconOnLeft ? 1 : edit.getWidth() - 1;
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        FlavourStart.quiet();
        TimePickerDialog picker = (TimePickerDialog) FlavourStart.topDialog();
        // Set the time as the wheels would, then confirm with the positive button.
        picker.updateTime(hour, minute);
        FlavourStart.press(DialogInterface.BUTTON_POSITIVE);
    }
}
