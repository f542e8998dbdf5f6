/*
 * Read-only screen for the HrParts table: initLayout turns off add, edit and delete before the
 * base layout runs. startSetting sets the title, table and card name before the base setup runs.
 */
package acc.app.accapp;

import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.BaseEditActivity;

public class CardHrParts extends BaseEditActivity {
    @Override
	public final void initLayout() {
		allowAdd = false;
		allowEdit = false;
		allowDelete = false;
		super.initLayout();
	}
    
    @Override
	public final void startSetting() {
		try {
	        TextView tv = (TextView)findViewById(R.id.textTitle);
	        tv.setText(AppContext.getString(R.string.employees_departments));
	        
	        tableName = "HrParts";
	        setCardName("card_parts_hr", false, false);
		} catch (Exception e) {
			ArbGlobal.addError("Acc011", e);
		}
		super.startSetting();
	}
}
