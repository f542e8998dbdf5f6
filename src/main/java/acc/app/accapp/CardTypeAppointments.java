/*
 * Sets up a list-mode edit screen over the TypeApp table with only a title, table name and layout;
 * it overrides no field, bind or load methods.
 */
package acc.app.accapp;

import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.BaseEditActivity;

public class CardTypeAppointments extends BaseEditActivity
{ 
	@Override
	public final void startSetting()
	{
		try
		{
            ((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.types_appointments));
	        tableName = "TypeApp";
			setTable("card_type_appointments", false, false);
        	// listMode is set before super.startSetting runs, alongside useTable.
        	listMode = true;
        	useTable = true;
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc188", e);
		}
		super.startSetting();
	}
}
