/*
 * Shows and stores backup options. onCreate finds six checkboxes and hides options that the device
 * or business type cannot use. loadSettings then copies two inherited flags and four AppSettings
 * statics into the boxes, and saveSettings copies them back in the same order.
 * applyVisibilityRules must run after the lookups because it uses offlineBackup. clickAutoBackup
 * starts an export with the server and one-backup choices as they are on screen, whether or not
 * they have been saved.
 */
package acc.app.accapp;

import core.ExportIntentBuilder;
import core.SqlFormat;

import acc.db.arbdatabase.AccBaseActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import common.AppContext;
import common.AppSettings;
import common.FileUtils;

public class SettingBackup extends BaseSettingActivity
{
	public CheckBox autoBackup;
	public CheckBox zipBackup;
	public CheckBox memoryBackup;
	public CheckBox serverBackup;
	public CheckBox oneBackup;
	public CheckBox offlineBackup;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_backup);

		try
		{
			ImageView imageMenu = (ImageView)findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new MenuClickListener());
			TextView textTitle = (TextView)findViewById(R.id.textTitle);
			textTitle.setText(R.string.backup_setting);
			textTitle.setOnClickListener(new AccBaseActivity.TitleClickListener());
			textTitle.setOnLongClickListener(new AccBaseActivity.TitleLongClickListener());
			setLayoutColorAndLang();
			autoBackup = (CheckBox)findViewById(R.id.checkAutoBackup);
			zipBackup = (CheckBox)findViewById(R.id.checkZipBackup);
			memoryBackup = (CheckBox)findViewById(R.id.checkMemoryBackup);
			serverBackup = (CheckBox)findViewById(R.id.checkServerBackup);
			oneBackup = (CheckBox)findViewById(R.id.checkOneBackup);
			offlineBackup = (CheckBox)findViewById(R.id.checkOfflineBackup);
			// Without an SD card path the memory option is hidden. loadSettings and saveSettings
			// still read and write AppSettings.memoryBackup, so its stored value passes through
			// unchanged.
			if (FileUtils.getSdCardPath() == null)
			{
				memoryBackup.setVisibility(View.GONE);
			}
			applyVisibilityRules();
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
		try
		{
			autoBackupEnabled = autoBackup.isChecked();
			zipBackupEnabled = zipBackup.isChecked();
			AppSettings.memoryBackup = memoryBackup.isChecked();
			AppSettings.serverBackup = serverBackup.isChecked();
			AppSettings.oneBackup = oneBackup.isChecked();
			AppSettings.offlineBackup = offlineBackup.isChecked();
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc330", ex);
		}
	}

	public final void loadSettings()
	{
		autoBackup.setChecked(autoBackupEnabled);
		zipBackup.setChecked(zipBackupEnabled);
		memoryBackup.setChecked(AppSettings.memoryBackup);
		serverBackup.setChecked(AppSettings.serverBackup);
		oneBackup.setChecked(AppSettings.oneBackup);
		offlineBackup.setChecked(AppSettings.offlineBackup);
	}

	public final void applyVisibilityRules()
	{
		// Backup options are only offered for these business types
		switch (SqlFormat.businessType)
		{
			case 1:
			case 12:
			case 11:
			case 14:
			case 13:
				break;
			// Any type not listed above, for example 15, lands here and hides both backup layouts
			// together. The checkbox values are still loaded and saved while hidden.
			default:
				findViewById(R.id.layoutTitleBackup).setVisibility(View.GONE);
				findViewById(R.id.layoutOptionBackup).setVisibility(View.GONE);
		}
		// This check does not depend on the business type. Even a listed type loses both backup
		// sections when getBackupFolder returns null.
		if (AppContext.getBackupFolder() == null)
		{
			findViewById(R.id.layoutTitleBackup).setVisibility(View.GONE);
			findViewById(R.id.layoutOptionBackup).setVisibility(View.GONE);
		}
		if (!SqlFormat.enabled)
		{
			offlineBackup.setEnabled(false);
		}
	}

	/**
	 * No Java code calls this method, hence the suppression. A public void method taking a single
	 * View is the form Android requires for a handler named in a layout onClick attribute.
	 */
	@SuppressWarnings("unused")
	public void clickAutoBackup(View view)
	{
		try
		{
			ExportIntentBuilder.startExport(this, AppContext.getBackupFolder(), serverBackup.isChecked(), oneBackup.isChecked(), true);
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc458", ex);
		}
	}
}
