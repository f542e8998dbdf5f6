/*
 * Read-only screen for the Jobs table: add, edit and delete are turned off before
 * super.initLayout. startSetting sets the title, table and card name before handing over to the
 * base setup.
 */
package acc.app.accapp;

import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.BaseEditActivity;

public class CardJobs extends BaseEditActivity {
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
	        tv.setText(AppContext.getString(R.string.jobs_card));
	        
	        tableName = "Jobs";
	        setCardName("card_jobs", false, false);
		} catch (Exception e) {
			ArbGlobal.addError("Acc011", e);
		}
		super.startSetting();
	}
}
