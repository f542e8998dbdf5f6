/*
 * Builds the registration dialog and holds the static helpers its controls and background tasks
 * call. The constructor does several things: it reloads security if the trial has expired, and
 * starts a background task with the progress text. It fills the name, phone and email fields from
 * SettingsStore and gives each control a DialogClickListener2 and an int tag. It then shows the
 * dialog and calls refreshData(false). The helpers take the screen as an argument and read its
 * fields. openCustomerWeb and shareCustomer need a nonzero customer id in idEdit. showActiveUsers
 * runs once per screen, guarded by firstLoad. saveEdits writes the three fields back to
 * SettingsStore.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLGlobal;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.ArbSecurity;
import arb.mhm.arbstandard.ArbSystem;
import arb.mhm.arbstandard.ArbWebView;
import arb.mhm.arbstandard.R;
import acc.db.tasks.BackgroundTaskRunner;
import acc.db.tasks.DialogDismissListener;

public final class SyncDialogScreen
{
	/**
	 * Host activity, used to build the dialogs and to post results to the UI thread.
	 */
	public final PermissionActivity activity;
	public int pendingCount = 0;
	public AlignedDialog dialog;
	/**
	 * Cleared by showActiveUsers before it queries, so a failed query is not retried on this
	 * screen.
	 */
	public boolean firstLoad = true;
	public ProgressDialog progressDialog;
	public ArbDBEditText idEdit;
	public ArbDBEditText nameEdit;
	public ArbDBEditText phoneEdit;
	public ArbDBEditText emailEdit;
	public TextView statusText;
	public boolean canLongClick = false;
	public ImageView logoView;
	public Button startButton;

	public SyncDialogScreen(final PermissionActivity activity)
	{
		this.activity = activity;
		try
		{
			String string = AppContext.getLang(R.string.activation_title) +
					": " + AppContext.getLang(R.string.app_name) + " " + ArbSystem.getVersionName(activity);
			// An expired trial makes the main activity reload its security state before the dialog
			// is built.
			if (LicenseHelper.isTrialExpired())
				AppContext.mainActivity.reloadSecurity();
			this.dialog = new AlignedDialog(activity, R.layout.sync_dialog_screen_dialog, 0);
			this.dialog.setTitleText(string);
			final TextView textView = (TextView) this.dialog.findViewById(R.id.sync_progress_text);
			this.statusText = (TextView) this.dialog.findViewById(R.id.status_text);
			BackgroundTaskRunner runner = new BackgroundTaskRunner(this, textView, 1);
			runner.start();
			this.idEdit = (ArbDBEditText) this.dialog.findViewById(R.id.sync_id_edit);
			this.idEdit.setText("");
			// The id field starts empty and read-only. The web and share helpers refuse to act
			// while it reads 0.
			this.idEdit.setReadOnly();
			this.idEdit.setTextColor(-16738752);
			this.statusText.setText(activity.getLang(R.string.mes_please_register));
			try
			{
				// A SecurityException from reading the serial is swallowed, so the dialog still
				// opens without that permission.
				ArbSecurity.getDiviceSerial(activity, false);
			}
			catch (SecurityException ignored)
			{
			}
			this.nameEdit = (ArbDBEditText) this.dialog.findViewById(R.id.name_edit);
			this.nameEdit.setText(SettingsStore.customerRegister);
			this.logoView = (ImageView) this.dialog.findViewById(R.id.sync_image);
			this.phoneEdit = (ArbDBEditText) this.dialog.findViewById(R.id.sync_phone_edit);
			this.phoneEdit.setText(SettingsStore.phoneRegister);
			this.emailEdit = (ArbDBEditText) this.dialog.findViewById(R.id.email_edit);
			this.emailEdit.setText(SettingsStore.emailRegister);
			this.startButton = (Button) this.dialog.findViewById(R.id.sync_register_button);
			this.startButton.setTag(1);
			this.startButton.setOnClickListener(new DialogClickListener2(this, 0));
			this.startButton.setOnLongClickListener(new LongClickHandler4(this, 2));
			View clickConfig = (Button) this.dialog.findViewById(R.id.buttonCancel);
			clickConfig.setTag(0);
			clickConfig.setOnClickListener(new DialogClickListener2(this, 0));
			clickConfig = (Button) this.dialog.findViewById(R.id.sync_demo_button);
			clickConfig.setTag(12);
			clickConfig.setOnClickListener(new DialogClickListener2(this, 0));
			clickConfig = (ImageView) this.dialog.findViewById(R.id.sync_share_image);
			clickConfig.setTag(2);
			clickConfig.setOnClickListener(new DialogClickListener2(this, 0));
			ImageView imageView2 = (ImageView) this.dialog.findViewById(R.id.sync_settings_image);
			imageView2.setTag(16);
			imageView2.setOnClickListener(new DialogClickListener2(this, 0));
			// The settings icon becomes visible when the IMEI contains "NotAll", or when reading
			// it throws, because bl then stays true. Otherwise the layout's own visibility
			// applies.
			boolean bl = true;
			try
			{
				bl = ArbSecurity.getIMEI(this.activity).contains("NotAll");
			}
			catch (SecurityException securityException)
			{
				ArbGlobal.addError("DB413", securityException);
			}
			if (bl)
				imageView2.setVisibility(View.VISIBLE);
			// Billing mode 4 hides the extra section.
			if (AccountUtils.billingMode == 4)
			{
				View view = this.dialog.findViewById(R.id.sync_extra_layout);
				view.setVisibility(View.GONE);
			}
			clickConfig = (Button) this.dialog.findViewById(R.id.sync_customer_page_button);
			clickConfig.setTag(15);
			clickConfig.setOnClickListener(new DialogClickListener2(this, 0));
			// The activation section is shown only when activation is enabled and the billing mode
			// is 1, 10, 11 or 12. For example, mode 4 keeps the layout default.
			if (LicenseHelper.activationState.enabled)
			{
				bl = false;
				if (AccountUtils.billingMode == 1)
					bl = true;
				else if (AccountUtils.billingMode == 11)
					bl = true;
				else if (AccountUtils.billingMode == 12)
					bl = true;
				else if (AccountUtils.billingMode == 10)
					bl = true;
				if (bl)
				{
					View view = this.dialog.findViewById(R.id.sync_activation_layout);
					view.setVisibility(View.VISIBLE);
				}
			}
			this.dialog.setCanceledOnTouchOutside(false);
			this.dialog.show();
			// With false, no progress dialog is shown; only BackgroundTask2 starts.
			this.refreshData(false);
			this.dialog.setOnDismissListener(new DismissAction(this, 0));

			TextView priceTextView = (TextView) this.dialog.findViewById(R.id.sync_whatsapp_text);
			ImageView priceImageView = (ImageView) this.dialog.findViewById(R.id.sync_whatsapp_image);
			// The WhatsApp text and image share listener mode 2, and the email pair shares mode 1,
			// so the label and the icon act alike.
			priceTextView.setOnClickListener(new DialogClickListener2(this, 2));
			priceImageView.setOnClickListener(new DialogClickListener2(this, 2));

			priceTextView = (TextView) this.dialog.findViewById(R.id.sync_email_text);
			priceImageView = (ImageView) this.dialog.findViewById(R.id.sync_email_image);
			priceTextView.setOnClickListener(new DialogClickListener2(this, 1));
			priceImageView.setOnClickListener(new DialogClickListener2(this, 1));


		}
		catch (Exception e)
		{
			ArbGlobal.addError("DB050", e);
		}
	}

	/**
	 * Opens the customer page in a web view, using a decrypted host and the query ty=cust&id=<id>.
	 * It appends hl=ar under automatic Arabic, and list=<ids> when buildActiveIdList returns
	 * anything; for example, ids 5 and 7 add list=5;7;. The back button dismisses the dialog.
	 */
	public static void openCustomerWeb(SyncDialogScreen screen)
	{
		PermissionActivity activity = screen.activity;
		try
		{
			int customerId = screen.idEdit.getInt();
			if (customerId == 0)
			{
				AppContext.showMessage(R.string.meg_please_check_connection);
				return;
			}
			AlignedDialog dialog;

			dialog = new AlignedDialog(activity, R.layout.sync_dialog_screen_dialog_2, R.string.arb_instruction, 0);
			dialog.setTitleText(AppContext.getLang(R.string.activation_customer) + ": " + Integer.toString(customerId));
			String url = "https://" + ArbSQLGlobal.decrypt("qEtBOK+TEpdsQiTcbD6j2R58u4MLm6CjKIT5jMJWEUc=") + "/" +
					"?ty=cust" + "&id=" + Integer.toString(customerId);
			String list = buildActiveIdList();
			if (ArbInfo.isAutoArabic(activity))
			{
				url += "&hl=ar";
			}
			if (!list.equals(""))
			{
				url += "&list=" + list;
			}
			final ArbWebView webGuide = (ArbWebView) dialog.findViewById(R.id.web_guide);
			// Long clicks are disabled on the web view, and haptic feedback is off.
			webGuide.setOnLongClickListener(new LongClickHandler(0));
			webGuide.setLongClickable(false);
			webGuide.setHapticFeedbackEnabled(false);
			webGuide.loadUrl(url);
			View backButton = (LinearLayout) dialog.findViewById(R.id.sync_back_button);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new DialogDismissListener(dialog, 1));
			dialog.show();

		}
		catch (Exception e)
		{
			ArbGlobal.addError("DB053", e);
		}
	}

	/**
	 * Shares a short text: the active label and the app name, a dashed line, and the customer id
	 * on its own line.
	 */
	public static void shareCustomer(SyncDialogScreen screen)
	{
		try
		{
			int customerId = screen.idEdit.getInt();
			if (customerId == 0)
			{
				AppContext.showMessage(R.string.meg_please_check_connection);
				return;
			}
			String string = AppContext.getLang(R.string.appt_active) +
					": " + AppContext.getLang(R.string.app_name);
			string = string + "\n-------------------------------";
			string += "\n" + customerId;
			ArbInternet.shareText(screen.activity, string, "");

		}
		catch (Exception e)
		{
			ArbGlobal.addError("DB053", e);
		}
	}

	/**
	 * Returns "" when there is no database, when the database is not SQL Server, or on error.
	 * Otherwise it joins every ActiveID with a trailing ';'; for example, rows 12 and 40 give
	 * "12;40;". The finally block closes the cursor on every path.
	 */
	public static String buildActiveIdList()
	{
		String string;
		if (AppContext.getDb() == null)
			return "";
		// only SQL Server provides the active id procedure
		if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
		{
			string = "";
			return string;
		}
		ArbDbCursor cursor = null;
		try
		{
			cursor = AppContext.getDb().rawQuery(" exec proListActiveID ");
			cursor.moveToFirst();
			string = "";
			while (!cursor.isAfterLast())
			{
				String string2 = cursor.getStr("ActiveID");
				string = string + string2 + ";";
				cursor.moveToNext();
			}
			return string;
		}
		catch (Exception e)
		{
			ArbGlobal.addError("DB011", e);
			return "";
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * On SQL Server this runs the procedure and adds SystemID and ModifiedDate for each row.
	 * Elsewhere it groups the UserLog rows whose ActiveID is nonzero. Each row becomes a block
	 * that starts with a dashed line.
	 */
	public static void showActiveUsers(SyncDialogScreen syncDialogScreen)
	{
		if (syncDialogScreen.firstLoad && AppContext.getDb() != null)
		{
			syncDialogScreen.firstLoad = false;
			try
			{
				boolean bl = AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL;
				String string = bl ? " exec proListActiveID " : " select ActiveID, DeviceID from UserLog where ActiveID <> 0 group by ActiveID, DeviceID order by DeviceID, ActiveID ";
				ArbDbCursor cursor = AppContext.getDb().rawQuery(string);
				try
				{
					cursor.moveToFirst();
					string = "";
					while (!cursor.isAfterLast())
					{
						string += "\n-----------------";
						string += "\n" + cursor.getStr("ActiveID");
						// DeviceID indexes AppConstants.appNames. An id outside that table throws,
						// and the catch logs the error.
						string += "\n" + AppContext.getLang(AppConstants.appNames[cursor.getInt("DeviceID")]);
						if (bl)
						{
							string += "\n" + cursor.getStr("SystemID");
							string += "\n" + cursor.getDate("ModifiedDate", false);
						}
						cursor.moveToNext();
					}
				}
				finally
				{
					cursor.close();
				}
				// Text is posted to the UI thread only when at least one row was read.
				if (!string.equals(""))
				{
					syncDialogScreen.activity.runOnUiThread(new CursorUiTask(syncDialogScreen, string, 0));
				}
			}
			catch (Exception e)
			{
				ArbGlobal.addError("DB055", e);
			}
		}
	}

	/**
	 * With true, a blocking progress dialog is kept in progressDialog before BackgroundTask2
	 * starts. With false, the task runs silently.
	 */
	public final void refreshData(boolean bl)
	{
		try
		{
			if (bl)
			{
				this.progressDialog = ProgressDialog.show(this.activity, "", 
					AppContext.getLang(R.string.meg_refreshing), true);
			}
			new BackgroundTask2(bl, 0, this).start();
		}
		catch (Exception e)
		{
			ArbGlobal.addError("DB055", e);
		}
	}

	/**
	 * Trims the three fields, stores them in SettingsStore and saves the settings. Any error is
	 * only logged.
	 */
	public static void saveEdits(SyncDialogScreen syncDialogScreen)
	{
		try
		{
			SettingsStore.customerRegister = syncDialogScreen.nameEdit.getText().toString().trim();
			SettingsStore.phoneRegister = syncDialogScreen.phoneEdit.getText().toString().trim();
			SettingsStore.emailRegister = syncDialogScreen.emailEdit.getText().toString().trim();
			SettingsStore.saveSettings();
		}
		catch (Exception e)
		{
			ArbGlobal.addError("DB051", e);
		}
	}
}
