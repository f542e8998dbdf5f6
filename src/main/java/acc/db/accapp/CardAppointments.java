/*
 * Edits one appointment row: its date, start and end times, state, service type, price, and either
 * a patient or a customer. SettingsStore.isDeliveryEnabled decides which editor is shown in
 * startSetting, and which one supplies and receives the PatientGUID column in nextBindIndex and
 * readExtraFields. The end time follows the start time through a text watcher that calls
 * updateEndTime. A date passed in the "Date" extra is used only for the first reset. Pressing back
 * closes the card and asks the static instance, when it is set, to reload its appointments.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.PatientsEdit;
import acc.db.acclib.TimeEdit;
import acc.db.acclib.TypeAppointmentsEdit;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardAppointments extends EditableRecordActivity
{
	public CustomersEdit customerEdit;
	public PatientsEdit patientEdit;
	public CalendarEdit calendarEdit;
	public Spinner stateSpinner;
	public TimeEdit startTimeEdit;
	public TimeEdit endTimeEdit;
	public TypeAppointmentsEdit typeEdit;
	public ArbDBEditText priceEdit;
	/**
	 * Date handed in by the caller. resetFields uses it once and then empties it, so later resets
	 * fall back to the current date.
	 */
	public String initialDate = "";
	/**
	 * When set, it is told to reload its appointments after this card closes.
	 */
	public static Appointments instance = null;

	public CardAppointments()
	{
		super();
	}

	@Override
	public final void initLayout()
	{
		setContentView(R.layout.card_appointments);

		startSetting();
	}

	@Override
	public final boolean validateForSave()
	{
		// The text in the main field also becomes the name and the Latin name.
		nameEdit.setText(mainEdit.getStr());

		latinNameEdit.setText(mainEdit.getStr());

		// The start must be strictly earlier than the end: 10:30 to 10:30 is rejected, and 10:30
		// to 10:45 is accepted.
		if ((startTimeEdit.getHour() > endTimeEdit.getHour()) ||
			((startTimeEdit.getHour() == endTimeEdit.getHour()) && (startTimeEdit.getMinute() >= endTimeEdit.getMinute())))
		{
			AppContext.showMessage(R.string.meg_check_time);

			return false;
		}

		return super.validateForSave();
	}

	@Override
	public final void beforeLayout()
	{
		addExtraField("Date");
		addExtraField("StartTime");
		addExtraField("EndTime");
		addExtraField("State");
		addExtraField("TypeGUID");
		addExtraField("PatientGUID");
		addExtraField("Price");
	}

	@Override
	public final void startSetting()
	{
		titleText = AppContext.getLang(R.string.card_appointments);

		tableName = "Appointments";

		loadPermissions("card_appointments", false, false);
		nameRequired = false;
		copyNameToLatin = false;

		customerEdit = (CustomersEdit) findViewById(R.id.doctor_edit);
		customerEdit.labelView = (TextView) findViewById(R.id.doctor_name);
		customerEdit.loadCustomers(this);

		patientEdit = (PatientsEdit) findViewById(R.id.patient_edit);
		patientEdit.labelView = (TextView) findViewById(R.id.patient_name);
		patientEdit.applyFilter(this);

		int hiddenLayout;

		// With delivery on, the customer section is hidden and patients stay visible. Otherwise
		// the patient and price sections are hidden and the type section is shown.
		if (SettingsStore.isDeliveryEnabled())
			hiddenLayout = R.id.layoutCustomers;
		else
		{
			hiddenLayout = R.id.layoutPatients;
			findViewById(R.id.layoutPatients).setVisibility(View.GONE);
			findViewById(R.id.layoutType).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutPrice).setVisibility(View.GONE);
		}

		findViewById(hiddenLayout).setVisibility(View.GONE);

		stateSpinner = (Spinner) findViewById(R.id.state_spinner);

		try
		{
			// The spinner lists LabelIdTables.labelTexts in array order, so a spinner position
			// equals an index into that array.
			ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, LabelIdTables.labelTexts);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			stateSpinner.setAdapter(adapter);
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc229", ex);
		}

		priceEdit = (ArbDBEditText) findViewById(R.id.textPrice);

		calendarEdit = (CalendarEdit) findViewById(R.id.calendar_edit);
		calendarEdit.setDataAndRefresh(this);

		startTimeEdit = (TimeEdit) findViewById(R.id.start_time_box);
		startTimeEdit.attachOwner(this);
		endTimeEdit = (TimeEdit) findViewById(R.id.end_time_box);
		endTimeEdit.attachOwner(this);

		typeEdit = (TypeAppointmentsEdit) findViewById(R.id.service_edit);
		typeEdit.labelView = (TextView) findViewById(R.id.service_name);
		typeEdit.tableName = "TypeApp";
		typeEdit.nameField = AppContext.getNameField();
		typeEdit.codeField = "Code";
		typeEdit.showCode = SettingsStore.isShowPrices;
		typeEdit.applyOrder(false);
		typeEdit.initialize(this, AppContext.getDb());

		// Every edit of the start time moves the end time along with it.
		startTimeEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				updateEndTime();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		});

		initialDate = getExtrasStr("Date");

		super.startSetting();

		// Refreshes the toolbar once the base setup has loaded or cleared the record.
		refreshControls();
	}

	@Override
	public final void resetFields(boolean refresh)
	{
		super.resetFields(true);

		try
		{
			if (!initialDate.equals(""))
			{
				calendarEdit.setDate(initialDate);
				initialDate = "";
			}
			else
			{
				calendarEdit.setToNow();
			}

			// After the start is set to now, the end time is recomputed from it.
			startTimeEdit.resetToNow();
			updateEndTime();

			customerEdit.clear();
			patientEdit.clear();

			typeEdit.setText("");
			priceEdit.setText("");

			stateSpinner.setSelection(0);
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc183", ex);
		}
	}

	@Override
	public final int nextBindIndex(ArbDbStatement statement, int index) throws SQLException
	{
		statement.bindStr(++index, calendarEdit.getDate());

		statement.bindDateTime(++index, startTimeEdit.formatDateTime(calendarEdit.getDate()));

		statement.bindDateTime(++index, endTimeEdit.formatDateTimeEnd(calendarEdit.getDate()));

		// Position of the selected state in the state list, -1 when not found
		int stateIndex = -1;

		try
		{
			// The selected text is searched for in labelTexts. Any failure, including no
			// selection, leaves stateIndex at -1.
			String state = stateSpinner.getSelectedItem().toString();

			for (int k = 0; k < LabelIdTables.labelTexts.length; k++)
			{
				if (LabelIdTables.labelTexts[k].equals(state))
				{
					stateIndex = k;
					break;
				}
			}
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc230", ex);
		}

		statement.bindInt(++index, stateIndex);

		statement.bindGuid(++index, typeEdit.getGUID());

		// The same column takes the patient or the customer depending on the delivery setting,
		// matching readExtraFields.
		statement.bindGuid(++index, (SettingsStore.isDeliveryEnabled() ? patientEdit : customerEdit).getGUID());

		statement.bindDouble(++index, priceEdit.getDouble());

		return index;
	}

	@Override
	public final void readExtraFields(ArbDbCursor cur) throws Exception
	{
		calendarEdit.setDate(cur.getDate("Date"));

		startTimeEdit.setDate(cur.getDateTime("StartTime"));
		endTimeEdit.setDate(cur.getDateTime("EndTime"));

		(SettingsStore.isDeliveryEnabled() ? patientEdit : customerEdit).setGUID(cur.getGuid("PatientGUID"));

		typeEdit.setGUID(cur.getGuid("TypeGUID"));

		// The stored state is used directly as the spinner position, which lines up because the
		// spinner was filled from labelTexts.
		stateSpinner.setSelection(cur.getInt("State"));

		priceEdit.setText(cur.getStr("Price"));
	}

	public final void updateEndTime()
	{
		int hour = startTimeEdit.getHour();
		// Adds AccountSelection.updateTime minutes to the start and carries whole hours; with 30
		// minutes, 9:50 becomes 10:20.
		int minute = startTimeEdit.getMinute() + AccountSelection.updateTime;

		while (minute >= 60)
		{
			minute -= 60;
			hour += 1;
		}

		// Past the last hour the end is clamped to 23:59 so it stays on the same day; with 30
		// minutes, 23:40 gives 23:59.
		if (hour > 23)
		{
			hour = 23;
			minute = 59;
		}

		endTimeEdit.setHourMinute(hour, minute);
	}

	@Override
	public final void onBackPressed()
	{
		// The card is finished first, and then the list instance, if any, is asked to reload.
		finish();

		if (instance != null)
			instance.loadAppointments();
	}
}
