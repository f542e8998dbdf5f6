/*
 * Shows the admin screen, hides the help, sync and license sections according to SettingsStore
 * flags, and starts background task kind 17 behind a progress dialog to load the items. onCreate
 * sets the layout before startSetting because startSetting looks views up by id; a failure there
 * is logged and errorSettingClose is called. The title and back image get navigation click and
 * long-click handlers.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import acc.db.tasks.BackgroundTaskRunner;

public class PosAdmin extends BaseActivity2 {

	public static final int DEFAULT_MODE = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.pos_admin);
			startSetting();
			
			setLayoutColorAndLang();
			loadAdminItems();
			
			TextView title = (TextView)findViewById(R.id.title);
			title.setOnClickListener(new NavClickListener(5));
			title.setOnLongClickListener(new LongClickHandler2(this, 1));
			ImageView backImage = (ImageView)findViewById(R.id.back_image);
			backImage.setOnClickListener(new BackOrRunClickListener(this, 0));
			
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc334", ex);
			errorSettingClose();
		}
		
	}
	
	public void loadAdminItems()
	{
		try {
			// The indeterminate dialog is handed to the runner rather than dismissed here; if
			// creating it or the runner throws, the error is only logged.
			final ProgressDialog progress = ProgressDialog.show(this, "", getLang(R.string.loading), true);
			new BackgroundTaskRunner(this, progress, 17).start();
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc1211", ex);
		}
	}
	
	@Override
	public void startSetting()
	{
		super.startSetting();
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(AppContext.getLang(R.string.balance));
	
		// Each section stays visible only while its flag is true; note that the sync section
		// follows isReadonly.
		if (!SettingsStore.isHelpActive)
			findViewById(R.id.helpLayout).setVisibility(View.GONE);
		
		if (!SettingsStore.isReadonly)
			findViewById(R.id.syncLayout).setVisibility(View.GONE);
			
		if (!SettingsStore.isLicensed)
			findViewById(R.id.licenseLayout).setVisibility(View.GONE);
		
		ImageView backImage = (ImageView)findViewById(R.id.back_image2);
		backImage.setOnClickListener(new ViewClickHandler(this, 29));
		
		// Every call to startSetting also restarts item loading.
		loadAdminItems();
		
	}

}
