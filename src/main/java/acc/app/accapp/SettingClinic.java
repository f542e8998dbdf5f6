/*
 * Edits clinic contact details. onCreate finds six ArbDBEditText fields, and loadSettings fills
 * them from inherited clinic strings. saveSettings, the base-class override, copies each field's
 * getStr text back into the matching string.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

public class SettingClinic extends BaseSettingActivity
{
	public ArbDBEditText email;
	public ArbDBEditText mobile;
	public ArbDBEditText phone;
	public ArbDBEditText specialization;
	public ArbDBEditText address;
	public ArbDBEditText doctorName;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_clinic);

		try
		{
			ImageView imageMenu = (ImageView)findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new MenuClickListener());
			TextView textTitle = (TextView)findViewById(R.id.textTitle);
			textTitle.setText(R.string.clinic_setting);
			textTitle.setOnClickListener(new AccBaseActivity.TitleClickListener());
			textTitle.setOnLongClickListener(new AccBaseActivity.TitleLongClickListener());
			setLayoutColorAndLang();
			email = (ArbDBEditText)findViewById(R.id.editClinicEmail);
			mobile = (ArbDBEditText)findViewById(R.id.editClinicMobile);
			phone = (ArbDBEditText)findViewById(R.id.editClinicPhone);
			specialization = (ArbDBEditText)findViewById(R.id.editSpecialization);
			address = (ArbDBEditText)findViewById(R.id.editClinicAddress);
			doctorName = (ArbDBEditText)findViewById(R.id.editDoctorName);
			// loadSettings must follow the six lookups because it calls setText on each field. A
			// failure here is caught below, logged, and followed by errorSettingClose.
			loadSettings();
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc330", ex);
			errorSettingClose();
		}
	}

	@Override
	public final void saveSettings()
	{
		// Each text is copied as entered, with no trimming or checks here. If one getStr throws,
		// the strings already assigned keep their new values and the rest stay as they were.
		try
		{
			clinicEmail = email.getStr();
			clinicMobile = mobile.getStr();
			clinicPhone = phone.getStr();
			clinicSpecialization = specialization.getStr();
			clinicAddress = address.getStr();
			clinicDoctorName = doctorName.getStr();
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc330", ex);
		}
	}

	public final void loadSettings()
	{
		email.setText(clinicEmail);
		mobile.setText(clinicMobile);
		phone.setText(clinicPhone);
		specialization.setText(clinicSpecialization);
		address.setText(clinicAddress);
		doctorName.setText(clinicDoctorName);
	}
}
