/*
 * Edit card for appointment rows, each holding a date, start and end times, a state, a type, a
 * patient or customer and a price. Clinic mode shows the patient picker; other modes show the
 * customer picker and type, yet both modes store the chosen GUID in the PatientGUID column.
 * Editing the start time pushes the end time forward by a configured length through updateEndTime,
 * and checkBeforeSave rejects an end time not after the start. Closing with back finishes the card
 * and reloads the list screen held in the shared static appointmentsScreen field.
 */
package acc.app.accapp;

import common.AppConstants;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.PatientsEdit;
import acc.app.acclib.TimeEdit;
import acc.app.acclib.TypeAppointmentsEdit;
import acc.db.arbdatabase.ArbDBEditText;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.AppSettings;
import core.BaseEditActivity;

public class CardAppointments extends BaseEditActivity {

    public CalendarEdit dateEdit;
    public TimeEdit startTimeEdit;
    public TimeEdit endTimeEdit;
    public TypeAppointmentsEdit typeEdit;
    public Spinner stateSpinner;
    public ArbDBEditText priceEdit;
    public CustomersEdit customersEdit;
    public PatientsEdit patientsEdit;
    public String initialDate;

    /**
     * Static, so shared by every instance; when non-null its list is reloaded after back closes
     * the card.
     */
    public static Appointments appointmentsScreen;

    @Override
    public final void setCardLayout() {
        setContentView(R.layout.card_appointments);
        startSetting();
    }

    @Override
    public final void addFields() {
        // Kept in the same order as the values bindFields binds, from Date through Price.
        addField("Date", 10);
        addField("StartTime", 8);
        addField("EndTime", 8);
        addField("State", 3);
        addField("TypeGUID", 7);
        addField("PatientGUID", 7);
        addField("Price", 5);
    }

    @Override
    public final void onBackPressed() {
        finish();
        if (appointmentsScreen != null) {
            appointmentsScreen.reloadAppointments();
        }
    }

    @Override
    public final void startSetting() {
        try {

            TextView title = findViewById(R.id.textTitle);
            title.setText(AppContext.getLangText(R.string.card_appointments));

            TABLE_NAME = "Appointments";
            initCard("card_appointments", false, false);
            isCodeVisible = false;
            isNameVisible = false;

            customersEdit = findViewById(R.id.editCustomers);
            customersEdit.nameText = (TextView) findViewById(R.id.textCustomers);
            customersEdit.setupCustomerList(this);

            patientsEdit = findViewById(R.id.editPatients);
            patientsEdit.nameText = (TextView) findViewById(R.id.textPatients);
            patientsEdit.setupPatientList(this);

            // Clinic mode hides only the customer picker; other modes hide patients and price and
            // force the type row visible.
            if (AppSettings.isClinic()) {
                findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
            }
            else {
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
                findViewById(R.id.layoutType).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutPrice).setVisibility(View.GONE);
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
            }

            stateSpinner = findViewById(R.id.spinnerState);
            try {
                // Spinner positions follow AppConstants.appointmentStates, so the stored State is
                // a position in that array and reordering it changes the meaning of saved rows.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item, AppConstants.appointmentStates);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                stateSpinner.setAdapter(adapter);
            } catch (Exception e) {
                ArbGlobal.addError("Acc229", e);
            }

            priceEdit = findViewById(R.id.editPrice);

            dateEdit = findViewById(R.id.editDate);
            dateEdit.setOwnerForm(this);

            startTimeEdit = findViewById(R.id.editStartTime);
            startTimeEdit.setSource(this);

            endTimeEdit = findViewById(R.id.editEndTime);
            endTimeEdit.setSource(this);

            typeEdit = findViewById(R.id.editType);
            typeEdit.nameText = (TextView) findViewById(R.id.textType);
            typeEdit.billType = "TypeApp";
            typeEdit.isInList = AppContext.isListMode();
            typeEdit.listFilter = AppContext.getListFilter();
            typeEdit.addEnabled = AppSettings.canAddRecords;
            typeEdit.setRequired(false);
            typeEdit.init(this, AppContext.getDatabase());

            // Every edit of the start time recomputes the end time, so a manually entered end time
            // is overwritten whenever the start changes.
            startTimeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateEndTime();
                }
            });

            // A date passed by the caller is kept here and applied once by clearFields.
            if (getIntent().getExtras() != null) {
                initialDate = getIntent().getExtras().getString("Date");
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc001", e);
        }

        super.startSetting();
        refreshCard();
    }

    @Override
    public final int bindFields(ArbDbStatement statement, int index) {
        try {
            // Starts from the last bound position and returns the last one it used, so the seven
            // values fill index+1 through index+7.
            index++;
            statement.bindStr(index, dateEdit.getDate());
            index++;
            // Both times are built from the card's date string and each time editor's own value.
            statement.bindDateTime(index, startTimeEdit.getStartDateTime(dateEdit.getDate()));
            index++;
            statement.bindDateTime(index, endTimeEdit.getEndDateTime(dateEdit.getDate()));
            index++;
            statement.bindInt(index, getSpinnerValue(stateSpinner, AppConstants.appointmentStates));
            index++;
            statement.bindGuid(index, typeEdit.getGUID());
            index++;
            // The same column takes the patient in clinic mode and the customer otherwise;
            // loadFields reads it back into the matching picker.
            statement.bindGuid(index,
                    AppSettings.isClinic() ?
                            patientsEdit.getGUID() :
                            customersEdit.getGUID());
            index++;
            statement.bindDouble(index, priceEdit.getDouble());
        } catch (Exception e) {
            ArbGlobal.addError("Acc576", e);
        }

        return index;
    }

    @Override
    public final boolean checkBeforeSave() {
        // Code and name fields are hidden on this card, so both are filled from the number before
        // the base check runs.
        codeEdit.setText(numberEdit.getStr());
        nameEdit.setText(numberEdit.getStr());
        long startTime = startTimeEdit.getHour() * 60 * 60 +
                startTimeEdit.getMinute();
        long endTime = endTimeEdit.getHour() * 60 * 60 +
                endTimeEdit.getMinute();

        // the end time must be after the start time
        if (endTime <= startTime) {
            AppContext.showMessage(R.string.meg_check_time);
            return false;
        } else
            return super.checkBeforeSave();
    }

    @Override
    public final void loadFields(ArbDbCursor c) {
        try {
            dateEdit.setDate(c.getDate("Date"));
            startTimeEdit.setDate(c.getDateTime("StartTime"));
            endTimeEdit.setDate(c.getDateTime("EndTime"));
            if (AppSettings.isClinic()) {
                patientsEdit.setGUID(c.getGuid("PatientGUID"));
            }
            else {
                customersEdit.setGUID(c.getGuid("PatientGUID"));
            }
            typeEdit.setGUID(c.getGuid("TypeGUID"));
            // The stored State is used directly as the spinner position, matching how
            // getSpinnerValue saved it.
            stateSpinner.setSelection(c.getInt("State"));
            priceEdit.setText(c.getStr("Price"));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1042", e);
        }
    }

    @Override
    public final void clearFields(boolean exceptionDefaultGUID) {
        super.clearFields(true);
        try {
            // The caller's date is used once and then dropped, so later blank records start on the
            // current date.
            if (initialDate != null) {
                dateEdit.setDate(initialDate);
                initialDate = null;
            }
            else {
                dateEdit.setCurrentDate();
            }
            startTimeEdit.setCurrentTime();
            // Called explicitly so the end time matches the new start time straight away.
            updateEndTime();
            customersEdit.clearValue();
            patientsEdit.clearValue();
            typeEdit.setText("");
            priceEdit.setText("");
            // Position 0 is the first entry of AppConstants.appointmentStates.
            stateSpinner.setSelection(0);
        } catch (Exception e) {
            ArbGlobal.addError("Acc183", e);
        }
    }

    // Sets the end time to the start time plus the default appointment length.
    public final void updateEndTime() {
        int hours = startTimeEdit.getHour();
        int minutes = startTimeEdit.getMinute()
                + AppConfig.appointmentDuration;
        // Carries whole hours out of the minute total: with a 30-minute length and a 10:45 start,
        // minutes reach 75 and become 15, and hours go to 11, giving 11:15.
        while (minutes >= 60) {
            minutes -= 60;
            hours++;
        }
        if (hours > 24) {
            hours = 23;
            minutes = 59;
        }

        endTimeEdit.setTime(hours, minutes);
    }

    // Position of the spinner's selected text in values, or -1.
    private static int getSpinnerValue(Spinner spinner, String[] values) {
        // getSelectedItem gives null when nothing is selected; the resulting exception is logged
        // and -1 is returned, the same as for text matching no entry.
        try {
            String selected = spinner.getSelectedItem().toString();
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(selected)) {
                    // The first matching entry wins if values holds duplicates.
                    return i;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc230", e);
        }
        return -1;
    }
}
