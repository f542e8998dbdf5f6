/*
 * Merges closed, unexported point-of-sale bills and bonds into accounting bills, journal entries
 * and bonds, then queues their printouts. A button listener checks preconditions in
 * startMigration, which hands the work to MigrateBillsThread. migrateBills runs inside one
 * database transaction. It groups closed bills by pattern, store, customer expression, pay type
 * and, unless users are merged, editor, and calls migrateBillsForDate for each day before running
 * migrateBonds, the optional cancellation and assembly steps, and tax ID stamping. The fields
 * exportGuids and bondExportGuids collect quoted GUIDs across these calls, and the later steps
 * filter on them. Print jobs collect in the pendingActions queue, which clearPending must fill
 * before any addPending because the array starts with null slots.
 */
package acc.app.accapp;

import a.AppContext2;
import a.BillValidator;
import a.CancelPrintThread;
import a.ExportResultRunnable;
import a.MigrateBillsThread;
import a.PopupMenuHelper;
import a.SqlFormat;
import a.TaxPrintThread;
import a.TotalsAdapter;

import acc.app.acclib.PrintersEdit;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbButton;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppActivityNavigator;
import d.AppContext;
import d.AppSettings;
import d.BalanceRow;
import d.BaseActivity;
import d.BillPreviewData;
import d.EntryBondsHelper;
import d.FileUtils;
import d.JournalLine;
import d.ReportColumn;

/**
 * Merges the closed POS bills and bonds into bills, entries and bonds.
 */
public class MigrateBilling extends BaseActivity {
	public static final int ZERO = 0;
	
	/**
	 * Handles the main merge button. It migrates every closed bill whatever its date (byDate
	 * false), for the users ticked in the list.
	 */
	public final class MigrateAllClickListener implements View.OnClickListener {
		@Override
        public final void onClick(View v) {

			// A locked app ignores the tap and gives no feedback.
			if (AppSettings.isLocked) {
				return;
			}

			// Emptying and reallocating the queue before migration lets addPending write into its
			// slots and keeps earlier jobs from printing again.
			MigrateBilling.this.clearPending();
			// The printer is read from the picker when the button is tapped; startMigration
			// rejects the zero GUID.
			MigrateBilling.this.printerGuid = MigrateBilling.this.printerEdit.getGUID();

			MigrateBilling.startMigration(
			        MigrateBilling.this, v, false, MigrateBilling.this.getSelectedUsers());
		}
	}

	/**
	 * A long press on the main merge button opens popup menu variant 0, anchored on the button.
	 */
	public final class MigrateAllLongClickListener implements View.OnLongClickListener {
		@Override
        public final boolean onLongClick(View v) {

			PopupMenuHelper popup = new PopupMenuHelper(0);
			popup.show(MigrateBilling.this, v);

			// Returning true consumes the long press, so the click listener does not also fire.
			return true;
		}
	}

	/**
	 * A long press on the tax report button opens popup menu variant 1.
	 */
	public final class PrintTaxLongClickListener implements View.OnLongClickListener {
		@Override
        public final boolean onLongClick(View v) {
			PopupMenuHelper popup = new PopupMenuHelper(1);
			popup.show(MigrateBilling.this, v);
			return true;
		}
	}

	/**
	 * Follows the same flow as MigrateAllClickListener, but passes byDate true, so only bills
	 * dated before today are merged.
	 */
	public final class MigrateWithoutClickListener implements View.OnClickListener {
		@Override
        public final void onClick(View v) {

			if (AppSettings.isLocked) {
				return;
			}

			MigrateBilling.this.clearPending();
			MigrateBilling.this.printerGuid = MigrateBilling.this.printerEdit.getGUID();

			MigrateBilling.startMigration(
			        MigrateBilling.this, v, true, MigrateBilling.this.getSelectedUsers());
		}
	}

	/**
	 * Asks for a tax ID, then queues and prints the tax report for that ID.
	 */
	public final class TaxPrintClickListener implements View.OnClickListener {
		@Override
        public final void onClick(View v) {

			AlertDialog.Builder alert = new AlertDialog.Builder(MigrateBilling.this);

			alert.setTitle(MigrateBilling.this.getLang(R.string.print_tax_report));
			alert.setMessage(MigrateBilling.this.getLang(R.string.tax_id));

			// The typed text is the only input. It is parsed only when OK is pressed.
			final EditText input = new EditText(MigrateBilling.this);
			alert.setView(input);

			alert.setPositiveButton(MigrateBilling.this.getLang(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public final void onClick(DialogInterface dialog, int whichButton) {

					try {

						// ArbConvert.StrToInt turns the text into the tax ID. queueTaxPrint
						// returns without queuing anything when no Pos row carries that ID.
						final int taxID = ArbConvert.StrToInt(input.getText().toString());

						// The queue is cleared, filled and processed in that order, so it holds
						// only this report plus its second copy when that box is ticked.
						MigrateBilling.this.clearPending();
						MigrateBilling.this.queueTaxPrint(taxID);
						MigrateBilling.this.processPendingActions();
					}
					catch (Exception e) {
						ArbGlobal.addError("Acc606", e);
					}

				}
			});

			// The cancel listener has an empty body, so Cancel only closes the dialog.
			alert.setNegativeButton(MigrateBilling.this.getLang(R.string.cancel),
					new TaxPrintCancelListener());

			alert.show();
		}
	}

	/** The printer edit. */
	public PrintersEdit printerEdit;

	/** The total close edit. */
	public ArbDBEditText totalCloseEdit;

	/** The total open edit. */
	public ArbDBEditText totalOpenEdit;

	/** The admin list. */
	public ListView adminList;

	/** The merge one cash check. */
	public CheckBox mergeOneCashCheck;

	/** The merge one bank check. */
	public CheckBox mergeOneBankCheck;

	/** The merge one users check. */
	public CheckBox mergeOneUsersCheck;

	/** The migrate bill check. */
	public CheckBox migrateBillCheck;

	/**
	 * When ticked, each print job is queued twice, the second time with its flag true.
	 * AppSettings.isReverseLatin inverts both flags in addPending.
	 */
	public CheckBox migrateBillLatinCheck;

	/** The cancellation materials check. */
	public CheckBox cancellationMaterialsCheck;

	/** The print tax check. */
	public CheckBox printTaxCheck;

	/** The back up check. */
	public CheckBox backupCheck;

	/** The assemble check. */
	public CheckBox assembleCheck;

	/** The merger price check. */
	public CheckBox mergePriceCheck;

	/** The quoted export GUIDs of the merged bills. */
	public String exportGuids;

	/** The quoted export GUIDs of the merged bonds. */
	public String bondExportGuids;

	/** The printer guid. */
	public String printerGuid = "00000000-0000-0000-0000-000000000000";

	/**
	 * Pending action types.
	 */
	private static final int TYPE_PRINT_BILL_PATTERN = 2;
	/**
	 * Type 2 prints a merged bill by its export GUID. Type 3 prints a merged bond by its bond
	 * GUID.
	 */
	private static final int TYPE_PRINT_BOND = 3;
	/**
	 * For type 4 (cancelled items), the guid field holds the whole quoted exportGuids list, not a
	 * single GUID.
	 */
	private static final int TYPE_PRINT_CANCEL = 4;
	/**
	 * For type 6, the guid field holds the tax ID as decimal text, which processPendingActions
	 * parses back.
	 */
	private static final int TYPE_PRINT_TAX_REPORT = 6;

	/** The pending index. */
	public int pendingIndex = -1;
	/**
	 * One queued print job. type selects the branch in processPendingActions, the meaning of guid
	 * depends on type, and flag is passed to the print helper.
	 */
	public final class PendingAction {
		/**
		 * Type 1 matches no branch in processPendingActions.
		 */
		public int type = 1;
		public String guid = "00000000-0000-0000-0000-000000000000";
		public boolean flag = false;
	}

	/** Pending action array. */
	public PendingAction[] pendingActions = new PendingAction[1000];

	/**
	 * The open failed.
	 */
	public boolean openFailed = false;

	/**
	 * Checks bills before migrate.
	 * 
	 * @param activity
	 *            the activity
	 * @return false if some bills are not valid, else true
	 */
	public static boolean checkBillsBeforeMigrate(MigrateBilling activity) {

		ArbDbCursor cursor = null;
		try {

			// Checks only closed bills (StateBill 2) that are neither exported nor in the recycle
			// bin. Number order makes the error list come out ascending.
			String sql = " select Number, GUID from Pos where (Pos.IsRecycleBin = 0) and IsExport = 0 and StateBill = 2 order by Number";

			cursor = AppContext.getData().rawQuery(sql);
			cursor.moveToFirst();

			// Invalid bill numbers accumulate one per line, so a single dialog lists them all.
			String strWrongNumber = "";
			while (!cursor.isAfterLast()) {

				final int Number = cursor.getInt("Number");
				final String GUID = cursor.getGuid("GUID");

				ArbGlobal.addMes("***checkBeforeBill: " + Number);
				// BillValidator decides validity for each bill GUID. The loop never stops early,
				// so every closed bill is checked.
				if (!BillValidator.isValid(GUID)) {
					strWrongNumber += "\n " + Number;

				}

				cursor.moveToNext();
			}

			// Any invalid bill shows the list and returns false, which blocks migration.
			if (!strWrongNumber.equals("")) {
				activity.showMesDialog(activity.getLang(R.string.mes_there_error_bill) + ": " + strWrongNumber);
				return false;
			} else {
				return true;
			}
		}
		catch (Exception e2) {
			ArbGlobal.addError("Acc621", e2);
			// A query failure is logged and reported as true, so it does not block migration.
			return true;
		}
		finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			}
			catch (Exception e2) {
				ArbGlobal.addError("Acc621", e2);
				// A failure while closing the cursor is logged and returns true. Because this
				// return sits in finally, it replaces whatever the try block returned.
				return true;
			}
		}
	}

	/**
	 * Start migration.
	 * 
	 * @param activity
	 *            the activity
	 * @param clickedView
	 *            the clicked view
	 * @param byDate
	 *            the by date
	 * @param users
	 *            the users
	 */
	public static void startMigration(MigrateBilling activity, View clickedView, boolean byDate, String users) {
		
		try {
			
			// An offline device may merge only with the allow_offline_merge permission.
			if (AppContext.isOffline && !SqlFormat.hasPermission("allow_offline_merge")) {
				activity.showMes(R.string.mes_you_not_have_permission_offline_merge);
				return;
			}

			// check the printer
			if (activity.printerGuid.equals("00000000-0000-0000-0000-000000000000")) {
				activity.showMes(R.string.mes_please_select_printer);
				return;
			}

			// Assembly requires the sales assembly pattern in AppConfig. Here only the sales GUID
			// is checked for the zero value.
			if (activity.assembleCheck.isChecked() && AppConfig.assembleSalesGuid.equals("00000000-0000-0000-0000-000000000000")) {
				activity.showMes(R.string.mes_please_make_sure_settings_assembly_materials);
				return;
			}

			// beginAction runs only after every check has passed.
			activity.beginAction();

			// Both export lists start empty on each run. migrateBillsForDate and
			// migrateBondsOfDate append to them, and the cancellation, assembly and tax steps
			// filter on their full contents.
			activity.exportGuids = "";
			activity.bondExportGuids = "";

			// The settings in R.id.layout_setting are synced under setting_key. The third flag is
			// true here, while onCreate passes false.
			AppConfig.syncSettings(activity, R.id.layout_setting, activity.setting_key, true, false);

			// The button is disabled and the view is passed to the thread along with the progress
			// dialog.
			if (clickedView != null) {
				clickedView.setEnabled(false);
			}
			ProgressDialog progress = ProgressDialog.show(activity, "", activity.getLang(R.string.loading_please_wait), true);

			// Migration continues off the UI thread in MigrateBillsThread, which receives the same
			// byDate flag, user list, progress dialog and clicked view.
			MigrateBillsThread thread = new MigrateBillsThread(activity, byDate, users, progress, clickedView);
			thread.start();
		}
		catch (Exception e2) {
			ArbGlobal.addError("Acc346", e2);
		}		
	}

	public void clickCancel(View view) {
		finish();
	}

	/**
	 * Click close all invoices.
	 * 
	 * @param view
	 *            the view
	 */
	public void clickCloseAllInvoices(View view) {

		// A locked app ignores the request.
		if (AppSettings.isLocked) {
			return;
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setMessage(this.getLang(R.string.mes_are_you_sure_close_all_invoices));
		// The dialog is not cancelable, so only its two buttons dismiss it.
		alert.setCancelable(false);

		// On Click Yes
		alert.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(DialogInterface dialog, int whatButton) {

				try {

					String strWrongNumber = "";
					// Selects open bills (StateBill 0) that are neither exported nor recycled.
					// Setting them to StateBill 2 makes them the closed bills that migration picks
					// up.
					String sql = "select Pos.GUID, Pos.Number from Pos "
							+ " where (Pos.IsRecycleBin = 0) and Pos.IsExport = 0 and Pos.StateBill = "
							+ Integer.toString(0);

					sql += " order by Pos.Number";

					ArbDbCursor cursor = AppContext.getData().rawQuery(sql);

					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						// Each valid bill is closed by its own update as soon as it is read.
						// Invalid bills stay open and their numbers are collected.
						if (BillValidator.isValid(cursor.getGuid("GUID"))) {
							String updateSql = " update Pos set "
									+ " StateBill = " + Integer.toString(2)
									+ " where GUID = '"
									+ cursor.getGuid("GUID") + "'";

							AppContext.getData().execSQL(updateSql);

						} else {
							strWrongNumber += "\n " + cursor.getInt("Number");
						}

						cursor.moveToNext();
					}

					// loadTotals recomputes the open and closed totals so they reflect the new
					// states.
					loadTotals();

					// Bills that could not be closed are reported together after the loop.
					if (!strWrongNumber.equals("")) {
						showMes(getLang(R.string.mes_invoices_cannot_closed_automatically) + ": " + strWrongNumber);
					}
				}
				catch (Exception e2) {
					// The nested try keeps a failure while logging from escaping the dialog
					// callback.
					try {
						ArbGlobal.addError("Acc401", e2);
					}
					catch (Exception e3) {
						ArbGlobal.addError("Acc334", e3);
					}
				}

			}
		});

		// On Click No
		alert.setNegativeButton(getLang(R.string.cancel),
				new CloseInvoicesCancelListener());

		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	/**
	 * Migrates the closed bills and the bonds, then queues the printing.
	 * 
	 * @param activity
	 *            the activity
	 * @param byDate
	 *            only the bills before today
	 * @param users
	 *            the users
	 */
	public static void migrateBills(final MigrateBilling activity, boolean byDate, String users) {

		// An empty user list means nothing is ticked, so no work is done. The string is used as
		// the body of an SQL IN list.
		if (users.equals("")) {
			AppContext.showMessage(R.string.meg_not_found_bills);
			return;
		}

		// The connection is checked before the transaction opens. Both early returns sit outside
		// the try, so ExportResultRunnable does not run after them.
		if (!AppContext.isConnected(activity)) {
			AppContext.showMessage(R.string.meg_error_connecting_database);
			return;
		}

		// Everything up to transactionSuccess is one transaction. Any exception rolls back all
		// bill, bond, assembly and tax ID writes together.
		AppContext.getData().transactionBegin();

		try {

			// prepareMerge runs inside the transaction, before any query.
			AppContext2.prepareMerge();

			// billExportCount counts the days that produced a bill. It passes through
			// migrateBillsForDate, which returns it increased by one for each bill written.
			int billExportCount = 0;
			final boolean mergeOneUsers = activity.mergeOneUsersCheck.isChecked();

			// Returns one row per merge group: bill pattern, store, default customer, customer
			// expression, pay type and, unless users are merged, editor.
			String sql = " select PosPatterns.TypeMerge, PosPatterns.BillsPatternsGUID, PosPatterns.StoreGUID, PosPatterns.DefCustGUID, "
					+ activity.customerGuidExpression() + " as CustomerGUID, Pos.PayType, "
					+ (activity.mergeOneUsersCheck.isChecked() ? "'00000000-0000-0000-0000-000000000000'" : "Pos.EditorGUID")
					+ " as EditorGUID"

					+ " from Pos  inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
					+ " where (Pos.IsRecycleBin = 0) and (Pos.IsExport = 0) and (Pos.StateBill = "
					+ Integer.toString(2)
					+ ") ";

			// The users check above makes this condition always true here. It limits the groups to
			// the ticked users.
			if (!users.equals("")) {
				sql += " and (Pos.EditorGUID in (" + users + ") )";
			}

			// byDate keeps only bills whose DateTime is before today's formatted date.
			if (byDate) {
				sql += " and (Pos.DateTime < '" + AppContext.formatDate(AppContext.getDateNow()) + "') ";
			}

			// The group by repeats the customer expression, so the CASE result forms the group
			// rather than the raw customer.
			sql += " group by PosPatterns.TypeMerge, PosPatterns.StoreGUID, PosPatterns.BillsPatternsGUID, PosPatterns.DefCustGUID, "
					+ activity.customerGuidExpression()
					+ ", Pos.PayType ";

			// Without mergeOneUsers, the editor also splits groups, which matches the EditorGUID
			// column selected above.
			if (!mergeOneUsers) {
				sql += " , Pos.EditorGUID ";
			}

            ArbDbCursor cursor = null;

			try {

				cursor = AppContext.getData().rawQuery(sql);
				cursor.moveToFirst();

				// These defaults are declared outside the loop. When a pattern lookup finds no
				// row, they keep the previous group's values.
				String cashAccGuid = "00000000-0000-0000-0000-000000000000";
				String bankAccGuid = "00000000-0000-0000-0000-000000000000";
				String cardAccGuid = "00000000-0000-0000-0000-000000000000";
				String giftAccGuid = "00000000-0000-0000-0000-000000000000";
				String PaypAccGuid = "00000000-0000-0000-0000-000000000000";
				boolean IsAutoEntry = true;
				boolean IsEntryMaterials = true;
				int DefBonusPrice = 0;
				while (!cursor.isAfterLast()) {

					final String PatternGUID = cursor.getGuid("BillsPatternsGUID");
					String StoreGUID = cursor.getGuid("StoreGUID");
					final String CustomerGUID = cursor.getGuid("CustomerGUID");
					final String EditorGUID = cursor.getGuid("EditorGUID");
					final String DefCustomerGUID = cursor.getGuid("DefCustGUID");
					final int PayType = cursor.getInt("PayType");
					cursor.getInt("TypeMerge");

					// sql_group rebuilds the group's WHERE clause on Pos. It uses the outer
					// filters and matches pattern, store and default customer through a
					// PosPatterns subquery.
					String sql_group = " where (Pos.IsRecycleBin = 0) and (Pos.IsExport = 0) and (Pos.StateBill = "
							+ Integer.toString(2)
							+ ")  and Pos.PosPatternsGUID in (select GUID from PosPatterns where BillsPatternsGUID = '"
							+ PatternGUID + "' and StoreGUID = '" + StoreGUID + "' and DefCustGUID = '" + DefCustomerGUID + "') ";

					// A zero customer applies no customer filter. This covers a blank customer and
					// one mapped to zero by customerGuidExpression, so all customers of that pay
					// type merge.
					if (!CustomerGUID.equals("00000000-0000-0000-0000-000000000000")) {

						sql_group += " and (Pos.CustomerGUID = '" + CustomerGUID + "') ";
					}

					// A zero editor, as produced by mergeOneUsers, applies no editor filter.
					if (!EditorGUID.equals("00000000-0000-0000-0000-000000000000")) {

						sql_group += " and (Pos.EditorGUID = '" + EditorGUID + "') ";

					}

					if (byDate) {
						sql_group += " and (DateTime < '" + AppContext.formatDate(AppContext.getDateNow()) + "') ";
					}

					// Pay type always filters, so bills of different pay types never share a
					// merged bill.
					sql_group += " and (Pos.PayType = " + Integer.toString(PayType) + ") ";

					// sql_date lists the group's distinct bill dates in ascending order. Each date
					// becomes one call to migrateBillsForDate.
					final String sql_date = " select Date from Pos " + sql_group + " group by Date "

							+ " order by Date ";

					String sql_pattern = " select DefStoreGUID, DefCashAccGUID, DefBankAccGUID, DefCardAccGUID, DefGiftAccGUID, DefPaypalAccGUID, IsAutoEntry, IsNotGenerateEntry, IsAutoWarehouses, IsNotPostWarehouses, DefBonusPrice from BillsPatterns "
							+ " where GUID = '" + PatternGUID + "'";

					ArbDbCursor cursor_pattern = null;
					try {
						cursor_pattern = AppContext.getData().rawQuery(sql_pattern);
						cursor_pattern.moveToFirst();
						if (!cursor_pattern.isAfterLast()) {
							// A group without a store falls back to the pattern's default store.
							if (StoreGUID.equals("00000000-0000-0000-0000-000000000000")) {
								StoreGUID = cursor_pattern.getGuid("DefStoreGUID");
							}
							cashAccGuid = cursor_pattern.getGuid("DefCashAccGUID");
							bankAccGuid = cursor_pattern.getGuid("DefBankAccGUID");
							cardAccGuid = cursor_pattern.getGuid("DefCardAccGUID");
							giftAccGuid = cursor_pattern.getGuid("DefGiftAccGUID");
							PaypAccGuid = cursor_pattern.getGuid("DefPaypalAccGUID");
							IsAutoEntry = cursor_pattern.getBool("IsAutoEntry");
							final boolean IsNotGenerateEntry = cursor_pattern.getBool("IsNotGenerateEntry");
							DefBonusPrice = cursor_pattern.getInt("DefBonusPrice");

							// Material postings are on only when auto warehouses is set and
							// not-post is clear. For example, IsAutoWarehouses 1 with
							// IsNotPostWarehouses 1 gives false.
							IsEntryMaterials = (cursor_pattern.getBool("IsAutoWarehouses") && !cursor_pattern.getBool("IsNotPostWarehouses"));

							// IsNotGenerateEntry overrides IsAutoEntry and turns automatic entries
							// off.
							if (IsNotGenerateEntry) {
								IsAutoEntry = false;
							}
						}

					}
					finally {
						if (cursor_pattern != null) {
							cursor_pattern.close();
						}
					}

					// A non-zero StoreGUID stored for the editor in Users takes precedence over
					// the group or pattern store.
					final String store_guid_user = AppContext.getMain().getValueGuid("Users", "StoreGUID", "GUID = '" + EditorGUID + "'");
					final String StoreGUID_1 = store_guid_user.equals("00000000-0000-0000-0000-000000000000") ? StoreGUID
							: store_guid_user;

					ArbDbCursor cursorGroup = null;
					try {

						cursorGroup = AppContext.getData().rawQuery(sql_date);
						cursorGroup.moveToFirst();

						boolean firstItem = true;
						while (!cursorGroup.isAfterLast()) {

							// Pay type -1 is treated as 0, so migrateBillsForDate posts it to the
							// cash account.
							final int PayType_1 = ((PayType == -1) ? 0 : PayType);
							// A zero customer falls back to the pattern's default customer. For
							// example, with merge-one-cash ticked, all cash bills go to
							// DefCustGUID.
							final String customerGuid = CustomerGUID.equals("00000000-0000-0000-0000-000000000000") ? DefCustomerGUID
									: CustomerGUID;
							final String billDate = cursorGroup.getDate("Date");

							// For the first date D of a group, migrateBillsForDate also runs for
							// the day before D. That call's window covers only that earlier day.
							if (firstItem) {

								// the day before the first date is merged too
								String previousDate = ArbDateTime.incDay(billDate, -1);

								billExportCount = activity.migrateBillsForDate(previousDate, sql_group, EditorGUID, PayType_1, customerGuid, cashAccGuid, bankAccGuid, cardAccGuid, giftAccGuid,
										PaypAccGuid, StoreGUID_1, IsAutoEntry, DefBonusPrice, billExportCount, PatternGUID,
										IsEntryMaterials);

								firstItem = false;
							}
							// Each date adds at most one merged bill, and only when it has item
							// lines with a quantity.
							billExportCount = activity.migrateBillsForDate(billDate, sql_group, EditorGUID, PayType_1, customerGuid, cashAccGuid, bankAccGuid, cardAccGuid, giftAccGuid,
									PaypAccGuid, StoreGUID_1, IsAutoEntry, DefBonusPrice, billExportCount, PatternGUID,
									IsEntryMaterials);

							cursorGroup.moveToNext();
						}

					}
					finally {
						if (cursorGroup != null) {
							cursorGroup.close();
						}
					}

					cursor.moveToNext();
				}

			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// Bonds are merged after the bills in the same transaction. Their count joins the bill
			// count for the success message.
			final int count_bond = activity.migrateBonds(byDate, users);

			if ((billExportCount + count_bond) > 0) {
				AppContext.showMessage(R.string.meg_export_success);
			} else {
				AppContext.showMessage(R.string.meg_not_found_bills);
			}

			// The cancellation and assembly steps read exportGuids filled by the bill loop, so
			// they must run after it.
			if (activity.cancellationMaterialsCheck.isChecked()) {

				activity.migrateCancellationMaterials();
			}

			if (activity.assembleCheck.isChecked()) {

				// Sales assembly uses type 1 and purchases assembly uses type 2, each with its own
				// pattern from AppConfig.
				activity.exportAssembly(AppConfig.assembleSalesGuid, 1);

				activity.exportAssembly(AppConfig.assemblePurchasesGuid, 2);
			}

			// A tax ID is stamped only when at least one merged bill was written in this run.
			if (!activity.exportGuids.equals("")) {

				// The new tax ID is the current maximum over Pos plus one; for example, 41 gives
				// 42. Only rows still at TaxID 0 among the bills just exported receive it.
				final int taxID = AppContext.getData().getValueMax("Pos", "TaxID", "") + 1;

				final String SQLstatement = "update Pos set TaxID = " + Integer.toString(taxID)
						+ " where (TaxID = 0) and (Pos.ExportGUID in (" + activity.exportGuids + ")) ";

				AppContext.getData().execSQL(SQLstatement);

				if (!activity.bondExportGuids.equals("")) {

					// The merged PosBonds receive the same tax ID, so one tax report covers both.
					final String SQLstatement_bond = "update PosBonds set TaxID = " + Integer.toString(taxID)
							+ " where (TaxID = 0) and (PosBonds.ExportGUID in (" + activity.bondExportGuids + ")) ";

					AppContext.getData().execSQL(SQLstatement_bond);

				}

				// queueTaxPrint checks the count and the printer again before queuing.
				if (activity.printTaxCheck.isChecked()) {

					activity.queueTaxPrint(taxID);
				}
			}

			// The commit happens before printing, so queued jobs are processed only on success and
			// are skipped on rollback.
			AppContext.getData().transactionSuccess();

			activity.processPendingActions();
		}
		catch (Exception e2) {
			// On failure, every write since transactionBegin is undone. The queued jobs stay in
			// the queue but are not processed here.
			AppContext.getData().transactionRollback();
			ArbGlobal.addError("Acc942", e2);
		}
		finally {
			// ExportResultRunnable is posted to the UI thread after success and after rollback
			// alike.
			activity.runOnUiThread(new ExportResultRunnable(activity));
		}

	}

	/**
	 * Migrates the bills of one day into one bill.
	 * 
	 * @param paramDate
	 *            the date
	 * @param dateCondition
	 *            the where condition of the bills
	 * @param editor_guid
	 *            the editor guid
	 * @param pay_type
	 *            the pay type
	 * @param def_customer_guid
	 *            the customer guid
	 * @param patternMergeStoreGuid
	 *            the store guid
	 * @param billExportCount
	 *            the bill export count
	 * @return the bill export count
	 * @throws Exception
	 *             the exception
	 */
	public final int migrateBillsForDate(String paramDate, String dateCondition,
			String editor_guid, int pay_type, String def_customer_guid, String cashAccGuid,
			String bankAccGuid, String cardAccGuid, String giftAccGuid, String paypAccGuid,
			String patternMergeStoreGuid, boolean isAutoEntry, int DefBonusPrice, int billExportCount,
			String billsPatternGuid, boolean IsEntryMaterials)
			throws Exception {

		// Without a connection, the count comes back unchanged and nothing is written.
		if (!AppContext.isConnected(this)) {
			AppContext.showMessage(R.string.meg_error_connecting_database);
			return billExportCount;
		}

		String sql;
		// The merged bill uses the app's current currency.
		final String symbolVal = AppContext.currency.guid;
		// The day's window is [dateStart, dateEnd), exactly one day long.
		String dateStart = AppContext.formatDate(paramDate);
		final String dateEnd = ArbDateTime.incDay(dateStart, 1);

		ArbGlobal.addMes("-------------migrateBillDate: " + paramDate);
		ArbGlobal.addMes("dateStart: " + dateStart);
		ArbGlobal.addMes("dateEnd: " + dateEnd);

		// Folds PayCash into TotalNet on cash-type bills; for example, TotalNet 80 with PayCash 20
		// becomes 100 and 0. It applies to every closed unexported bill, not only this group and
		// day, so later calls find nothing more to change.
		sql = " update Pos set "
				+ " TotalNet = TotalNet + PayCash , PayCash = 0 "
				+ " where (Pos.IsRecycleBin = 0) and"
				+ " IsExport = 0 and Pos.StateBill = 2 "
				+ " and PayCash <> 0"
				+ " and PayType = 0 ";
		AppContext.getData().execSQL(sql);

		// Does the same for bank-type bills (PayType 2) with PayBank.
		sql = " update Pos set "
				+ " TotalNet = TotalNet + PayBank , PayBank = 0  "
				+ " where (Pos.IsRecycleBin = 0) and"
				+ " IsExport = 0 and Pos.StateBill = 2 "
				+ " and PayBank <> 0"
				+ " and PayType = 2 ";
		AppContext.getData().execSQL(sql);

		// Totals of the group's bills for the day, computed after the fold above so that TotalNet
		// already includes the folded payments.
		sql = " select "
				+ " sum(Pos.Total) as Total, sum(Pos.Disc) as Disc, sum(Pos.Extra) as Extra, sum(Pos.Tax) as Tax, sum(Pos.PayCash) as PayCash"
				+ ", sum(Pos.PayBank) as PayBank, sum(Pos.TotalNet) as TotalNet "

				+ " from Pos as Pos "
				+ dateCondition
				+ " and (Pos.DateTime >= '" + dateStart + "') "
				+ " and (Pos.DateTime < '" + dateEnd + "') ";

		ArbDbCursor cursor_sum = null;
		double sum_Total = 0, sum_Disc = 0, sum_Extra = 0, sum_Tax = 0, sum_PayCash = 0, sum_PayBank = 0, sum_TotalNet = 0;
		try {
			cursor_sum = AppContext.getData().rawQuery(sql);
			cursor_sum.moveToFirst();
			// Only the first row is read, and the break leaves the loop after it. If the cursor is
			// empty, every sum stays 0.
			while (!cursor_sum.isAfterLast()) {

				sum_Total = cursor_sum.getDouble("Total");
				sum_Disc = cursor_sum.getDouble("Disc");
				sum_Extra = cursor_sum.getDouble("Extra");
				sum_Tax = cursor_sum.getDouble("Tax");
				sum_PayCash = cursor_sum.getDouble("PayCash");
				sum_PayBank = cursor_sum.getDouble("PayBank");
				sum_TotalNet = cursor_sum.getDouble("TotalNet");

				break;
			}

		}
		finally {
			if (cursor_sum != null) {
				cursor_sum.close();
			}
		}

		// One row per material, VAT code, unit and unit factors, and also per price unless merge
		// price is ticked. For example, 3 at 10 and 1 at 14 give two lines, or one line of
		// quantity 4 when merge price is ticked.
		sql = " select Materials." + AppContext.getDefaultNameField() + " as Name, MaterialGUID as MatGuid,"
				+ " sum(PosItems.Qty) as Qty, sum(PosItems.BonusQty) as BonusQty"
				+ " , sum(PosItems.Qty * PosItems.Price) as Total, sum(PosItems.VAT) as VAT, PosItems.VatGUID, PosItems.Unity as Unity"
				+ " , sum(PosItems.Disc) as Disc, sum(PosItems.Extra) as Extra "
				+ " ,Case PosItems.Unity "
				+ "   When 4 then Materials.Unit5Fact "
				+ "   When 3 then Materials.Unit4Fact "
				+ "   When 2 then Materials.Unit3Fact "
				+ "   When 1 then Materials.Unit2Fact "
				+ " else 1 "
				+ " end as Fact "

				+ " from Pos as Pos "
				+ " inner join PosItems on PosItems.ParentGUID = Pos.GUID "
				+ " inner join Materials on MaterialGUID = Materials.GUID "

				+ dateCondition
				+ " and (Pos.DateTime >= '" + dateStart + "') "
				+ " and (Pos.DateTime < '" + dateEnd + "') ";

		sql += " group by MaterialGUID, PosItems.VatGUID, PosItems.Unity"
				+ ", Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact"
				+ ", Materials." + AppContext.getDefaultNameField();

		if (!this.mergePriceCheck.isChecked()) {

			sql += " , PosItems.Price ";
		}

		sql += " order by Materials." + AppContext.getDefaultNameField();

		// With a single editor, the bill note ends with that user's name. With merged users it is
		// the plain text.
		String billNote = this.getLang(R.string.integrate_user_bills);

		if (!editor_guid.equals("00000000-0000-0000-0000-000000000000")) {

			billNote += ": " + AppContext.getData().getValueStr("Users", AppContext.getDefaultNameField(), " GUID = '" + editor_guid + "' ",
					"");
		}

		// The new GUID serves as the merged bill's GUID in insertBill and is stamped on the Pos
		// rows as ExportGUID. Later steps find both through it.
		String exportGuid = ArbSQLGlobal.newGuid();

		ArbDbCursor cursor = null;
		try {
			cursor = AppContext.getData().rawQuery(sql);

			cursor.moveToFirst();

			// The array is sized to the row count. Rows with zero quantity and zero bonus are
			// skipped, which leaves trailing null slots.
			final JournalLine items[] = new JournalLine[cursor.getCountRow()];
			int item_index = -1;

			while (!cursor.isAfterLast()) {

				if ((cursor.getDouble("Qty") != 0) || (cursor.getDouble("BonusQty") != 0)) {

					double FactQty = cursor.getDouble("Fact");
					// A zero factor becomes 1, so the unit conversion cannot zero out the
					// quantity.
					if (FactQty == 0) {
						FactQty = 1;
					}

					item_index += 1;
					items[item_index] = new JournalLine();
					items[item_index].materialGuid = cursor.getGuid("MatGuid");
					// The average price is Total divided by Qty; for example, 44 over 4 gives 11.
					// A bonus-only line with zero quantity gets price 0.
					items[item_index].price = (cursor.getDouble("Qty") != 0) ? cursor.getDouble("Total") / cursor.getDouble("Qty") : 0; // price

					items[item_index].qty = cursor.getDouble("Qty");
					items[item_index].bonusQty = cursor.getDouble("BonusQty");
					items[item_index].unity = cursor.getInt("Unity");
					items[item_index].unitFact = FactQty;

					items[item_index].vat = cursor.getDouble("VAT");
					items[item_index].vatGuid = cursor.getGuid("VatGUID");
					items[item_index].extra = cursor.getDouble("Extra");
					items[item_index].disc = cursor.getDouble("Disc");

					// free items become bonus quantity
					if (DefBonusPrice != 0) {

						if (items[item_index].qty > 0
								&& (items[item_index].price == 0
										&& items[item_index].bonusQty == 0)) {

							items[item_index].bonusQty = items[item_index].qty;
							items[item_index].qty = 0;
						}
					}

					// Stock of each material in the merge store is updated with the merged
					// quantity and bonus.
					AppContext.updateMaterialQty(items[item_index].materialGuid, patternMergeStoreGuid,
							items[item_index].qty,
							items[item_index].bonusQty);

				}

				cursor.moveToNext();
			}

			// account of the pay type
			final String accountGuid;
			// The pay type picks the account: 0 cash, 2 bank, 3 card, 4 gift, 5 PayPal.
			if (pay_type == 0) {
				accountGuid = cashAccGuid;
			} else if (pay_type == 2) {
				accountGuid = bankAccGuid;
			} else if (pay_type == 3) {
				accountGuid = cardAccGuid;
			} else if (pay_type == 4) {
				accountGuid = giftAccGuid;
			} else if (pay_type == 5) {
				accountGuid = paypAccGuid;
			} else {
				// Any other pay type, such as 1, uses the account of the resolved customer.
				accountGuid = AppContext.getData().getValueGuid("Customers", "AccountGUID", "GUID = '" + def_customer_guid + "'");
			}

			// A bill is written only when at least one item line was kept.
			if (item_index != -1) {

				billExportCount += 1;

				// Insert bill
				final String dateTime = AppContext.toDateTime(paramDate);
				new SqlFormat().insertBill(exportGuid, isAutoEntry, false, -1, false, billsPatternGuid, paramDate, dateTime, billNote,
						pay_type, def_customer_guid, accountGuid, patternMergeStoreGuid, sum_Total, sum_TotalNet, sum_Disc,
						sum_Extra, sum_Tax, sum_PayCash, sum_PayBank, true, editor_guid, symbolVal, items, IsEntryMaterials);

				// Builds a quoted, comma-separated list such as 'g1', 'g2', ready for SQL IN
				// clauses.
				if (!exportGuids.equals("")) {
					exportGuids += ", '" + exportGuid + "'";
				} else {
					exportGuids = "'" + exportGuid + "'";
				}
			}

			// Uses the same one-day window as the queries above.
			String pos_cond = dateCondition
					+ " and (Pos.DateTime >= '" + dateStart + "') "
					+ " and (Pos.DateTime < '" + dateEnd + "') ";

			// The day's bills are marked exported even when no bill was written, so they are not
			// picked up again. In that case their ExportGUID is missing from exportGuids.
			final String SQLstatement = " update Pos set "

					+ "  IsExport = 1 "

					+ " ,ExportGUID = '" + exportGuid + "' "
					+ pos_cond;

			AppContext.getData().execSQL(SQLstatement);

			// The count confirms that some bills carry this export GUID before a print is queued.
			final int export_count_date = AppContext.getData().getCount("Pos", " ExportGUID = '" + exportGuid + "'");

			// Queues the merged bill print, plus a second copy with flag true when its box is
			// ticked.
			if (this.migrateBillCheck.isChecked() && export_count_date > 0) {

				this.addPending(TYPE_PRINT_BILL_PATTERN, exportGuid, false);

				if (this.migrateBillLatinCheck.isChecked()) {

					this.addPending(TYPE_PRINT_BILL_PATTERN, exportGuid, true);
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return billExportCount;
	}

	/**
	 * Migrate bonds.
	 * 
	 * @param byDate
	 *            the by date
	 * @param users
	 *            the users
	 * @return the int
	 * @throws Exception
	 *             the exception
	 */
	public final int migrateBonds(boolean byDate, String users) throws Exception {

		int bondExportCount = 0;

		// Returns one group per date, editor, merge pattern and the pattern's IsView, and each
		// group becomes one entry and bond. The inner joins drop PosBonds that lack a POS pattern
		// or merge pattern.
		String sql = " select PosBonds.Date, PosBonds.EditorGUID, MergePatternsGUID, BondsPatterns.IsView from PosBonds "
				+ " inner join PosBondsPatterns on PosBondsPatterns.GUID = PosBonds.BondsPatternsGUID  "
				+ " inner join BondsPatterns on BondsPatterns.GUID = MergePatternsGUID  "

				+ " where (PosBonds.IsExport = 0) and (PosBonds.IsRecycleBin = 0) ";

		// Limits groups to the ticked users, using the same IN list as the bills.
		if (!users.equals("")) {

			sql += " and (PosBonds.EditorGUID in (" + users + ") )";

		}

		// byDate keeps only bond days before today's date.
		if (byDate) {
			sql += " and (PosBonds.Date < '" + AppContext.getDateNow() + "') ";
		}

		sql += " group by PosBonds.Date, PosBonds.EditorGUID, MergePatternsGUID, BondsPatterns.IsView ";

        ArbDbCursor cursor = null;
		try {
			cursor = AppContext.getData().rawQuery(sql);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				final String merge_patterns_guid = cursor.getGuid("MergePatternsGUID");
				final String editor_guid = cursor.getGuid("EditorGUID");
				final String date = cursor.getDate("Date");

				// Builds the per-group WHERE clause on PosBonds for unexported, non-recycled rows.
				String pos_cond = (" where (IsExport = 0) and (PosBonds.IsRecycleBin = 0) ");

				// A zero editor applies no editor filter.
				if (!editor_guid.equals("00000000-0000-0000-0000-000000000000")) {
					pos_cond = (" where (IsExport = 0) and (PosBonds.IsRecycleBin = 0) "
							+ " and (EditorGUID = '" + editor_guid + "') ");
				}

				// Bonds match the group by exact date rather than a time window.
				pos_cond += " and (Date = '" + date + "') ";

				// Adds the number of source rows with a non-zero total in this group.
				bondExportCount += this.migrateBondsOfDate(date, pos_cond, editor_guid, merge_patterns_guid);

				// Once the merge pattern has been used, it is made visible (IsView 1) and its
				// ModifiedDate is stamped.
				if (!cursor.getBool("IsView")) {
					final String sql_bond_pat = "update BondsPatterns set IsView = 1"
							+ ", ModifiedDate = '" + AppContext.getDateTimeNow()
							+ "' where IsView = 0 and GUID = '" + merge_patterns_guid + "'";

					AppContext.getData().execSQL(sql_bond_pat);
				}

				cursor.moveToNext();
			}

		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return bondExportCount;
	}

	/**
	 * Migrate bond of date
	 * @param date
	 *            the date
	 * @param where
	 *            the where
	 * @param usersGuid
	 *            the users guid
	 * @param patternGUID
	 *            the PosBondsPatterns.MergePatternsGUID
	 * @return the int
	 * @throws Exception
	 *             the exception
	 */
	public final int migrateBondsOfDate(String date, String where, String usersGuid, String patternGUID)
			throws Exception {

		final String symbolVal = AppContext.currency.guid;
		// Each source row with a non-zero total fills two slots, or three with VAT. The 1000 slots
		// therefore hold at most 333 rows that have VAT.
		final BalanceRow[] items_bond = new BalanceRow[1000];

		// Total is Debit minus Credit for each row. The join to Accounts uses the contra account,
		// whose name goes on the main row.
		String items_sql = " select Accounts.Name, PosBonds.Debit - PosBonds.Credit as Total, PosBonds.VAT, PosBonds.AccountGUID, PosBonds.ContraAccGUID, PosBonds.Notes, DefVatAccGUID, MergePatternsGUID from PosBonds "

				+ " inner join PosBondsPatterns on PosBondsPatterns.GUID = PosBonds.BondsPatternsGUID "

				+ "  inner join Accounts on Accounts.GUID = PosBonds.ContraAccGUID "

				+ where;

		// Keeps only rows whose POS bond pattern merges into patternGUID.
		items_sql += " and (MergePatternsGUID = '" + patternGUID + "') ";

		ArbDbCursor cursor = null;
		int index = -1;
		int count_bond_i = 0;
		try {
			cursor = AppContext.getData().rawQuery(items_sql);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				final String tagAccountGuid = cursor.getGuid("AccountGUID");
				final String accountGuid = cursor.getGuid("ContraAccGUID");
				final double total = cursor.getDouble("Total");
				double debit = 0, credit = 0;
				// The sign of total picks the side; for example, -100 gives credit 100 and debit
				// 0.
				if (total < 0) {
					credit = total * -1;
				} else {
					debit = total;
				}

				final double vat = cursor.getDouble("VAT");

				// Rows with a zero total are skipped, together with their VAT.
				if (total != 0) {

					// a positive VAT is added to the last row, a negative one to the first row
					double mainDebit = debit, mainCredit = credit;
					double contraDebit = debit, contraCredit = credit;
					// Positive VAT raises the contra side and negative VAT lowers the main side.
					// For example, total 100 with VAT 15 gives contra debit 115 and main 100.
					if (vat > 0) {
						if (debit != 0) {
							contraDebit = debit + vat;
						}
						if (credit != 0) {
							contraCredit = credit + vat;
						}
					} else if (vat < 0) {
						if (credit != 0) {
							mainCredit = credit + vat;
						}
						if (debit != 0) {
							mainDebit = debit + vat;
						}
					}

					// The main row is on the POS row's contra account. It gets a fresh GUID so the
					// VAT row can point to it.
					index += 1;
					items_bond[index] = new BalanceRow();
					items_bond[index].guid = ArbSQLGlobal.newGuid();
					items_bond[index].accountGuid = accountGuid;
					items_bond[index].accountName = cursor.getStr("Name");
					items_bond[index].contraAccGuid = tagAccountGuid;

					items_bond[index].notes = cursor.getStr("Notes");

					cursor.getDouble("VAT");
					// The main row's sides are reversed relative to the contra row: its credit
					// takes mainDebit and its debit takes mainCredit. For example, total 100 with
					// VAT 15 gives main credit 100, VAT credit 15 and contra debit 115, which
					// balance.
					items_bond[index].credit = mainDebit;
					items_bond[index].debit = mainCredit;

					// The VAT row goes to the pattern's DefVatAccGUID with the absolute VAT
					// amount.
					if (vat != 0) {

						final String X_VatAccountGUID = cursor.getGuid("DefVatAccGUID");

						double vat_cor = vat;
						if (vat_cor < 0) {
							vat_cor *= -1;
						}

						double old_debit = 0;
						double new_credit = 0;

						// The VAT row follows the main row's side. For example, total -100 with
						// VAT -15 gives main debit 85, VAT debit 15 and contra credit 100.
						if (mainCredit != 0) {
							new_credit = vat_cor;
						} else {
							old_debit = (mainDebit != 0) ? vat_cor : 0;
						}

						index += 1;
						items_bond[index] = new BalanceRow();
						items_bond[index].accountGuid = X_VatAccountGUID;
						items_bond[index].contraAccGuid = tagAccountGuid;

						items_bond[index].debit = new_credit;
						items_bond[index].credit = old_debit;

						// parentVatGuid links the VAT row to the main row, which always sits one
						// slot before it.
						items_bond[index].parentVatGuid = items_bond[index - 1].guid;

						items_bond[index].notes = this.getLang("VAT account") + ": "
								+ items_bond[index - 1].accountName;

					}

					// The contra row is on the POS row's own account and carries the VAT-adjusted
					// amounts.
					index += 1;
					items_bond[index] = new BalanceRow();
					items_bond[index].accountGuid = tagAccountGuid;
					items_bond[index].contraAccGuid = accountGuid;

					items_bond[index].notes = cursor.getStr("Notes");

					cursor.getDouble("VAT");
					items_bond[index].debit = contraDebit;
					items_bond[index].credit = contraCredit;

					// The count is of source rows, not of entry lines.
					count_bond_i += 1;
				}

				cursor.moveToNext();
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		String note_bond_new = this.getLang(R.string.integrate_user_bonds);

		if (!usersGuid.equals("00000000-0000-0000-0000-000000000000")) {

			// With a single editor, the note ends with that user's name.
			note_bond_new += ": " + AppContext.getMain().getValueStr("Users", AppContext.getDefaultNameField(), " GUID = '" + usersGuid + "' ", "");
		}

		// bond_GUID stays the zero GUID when no row had a non-zero total. It is still used below
		// for stamping and for the export list.
		String bond_GUID = "00000000-0000-0000-0000-000000000000";

		if (count_bond_i > 0) {

			final String DateTime_ = AppContext.toDateTime(date);

			final String NumberRegester = "";
			final String BondsTypeGUID = "00000000-0000-0000-0000-000000000000";

			final String symbolExch = symbolVal;
			final double currencyVal = 1.0;
			final int itemsCount = index + 1;
		   
			// The entry header is created first, and its GUID becomes the parent of every line.
			final String entry_GUID = SqlFormat.insertEntry(BondsTypeGUID, date, DateTime_, note_bond_new, AppContext.userGuid,
					symbolExch,
					currencyVal, 0);
			
			new EntryBondsHelper(AppContext.getData());

			// Every filled line gets the bond date and date-time that the inserts check for.
			for (int i = 0; i < itemsCount; i++) {
				if (items_bond[i] != null) {
					items_bond[i].date = date;
					items_bond[i].dateTime = DateTime_;
				}
			}

			// Any lines already under this entry GUID are removed before inserting.
			EntryBondsHelper.db.execSQL("delete from EntryBondsItems where ParentGUID = '" + entry_GUID + "'");

			int doc_item_id = 0;
			// Debit lines are inserted first, then credit lines, numbered consecutively from 1.
			// For example, main credit 100, VAT credit 15 and contra debit 115 give the contra
			// line number 1, then 2 and 3.
			for (int i = 0; i < itemsCount; i++) {
				if (items_bond[i].debit != 0) {

					// A missing date throws, which rolls back the whole migration in migrateBills.
					if (items_bond[i].date.equals("") || items_bond[i].dateTime.equals("")) {
						throw new Exception("Error Date Items");
					}

					doc_item_id += 1;

					String sql = " insert into EntryBondsItems "
							+ " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, CurrencyGUID, CurrencyVal, ParentVatGUID, Date, DateTime, Notes, ParentGUID, CostGUID) "
							+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

					ArbDbStatement stmt = EntryBondsHelper.db.compileStatement(sql);
					int ci = 1;
					stmt.bindInt(ci++, doc_item_id);
					// Rows still holding the zero GUID get a fresh GUID when inserted.
					stmt.bindGuid(ci++, (items_bond[i].guid.equals("00000000-0000-0000-0000-000000000000")) ? ArbSQLGlobal.newGuid() : items_bond[i].guid);
					stmt.bindGuid(ci++, items_bond[i].accountGuid);
					stmt.bindGuid(ci++, items_bond[i].contraAccGuid);
					stmt.bindDouble(ci++, items_bond[i].debit);
					stmt.bindDouble(ci++, items_bond[i].credit);
					stmt.bindGuid(ci++, symbolExch);
					stmt.bindDouble(ci++, currencyVal);
					stmt.bindGuid(ci++, items_bond[i].parentVatGuid);
					stmt.bindDate(ci++, items_bond[i].date);
					stmt.bindDateTime(ci++, items_bond[i].dateTime);
					stmt.bindStr(ci++, items_bond[i].notes);
					stmt.bindGuid(ci++, entry_GUID);
					// The cost center is looked up from each line's account.
					stmt.bindGuid(ci++, SqlFormat.getCostGuid(items_bond[i].accountGuid));

					stmt.executeInsert();
				}
			}

			for (int i = 0; i < itemsCount; i++) {
				if (items_bond[i].credit != 0) {

					if (items_bond[i].date.equals("") || items_bond[i].dateTime.equals("")) {
						throw new Exception("Error Date Items");
					}

					doc_item_id += 1;

					String sql = " insert into EntryBondsItems "
							+ " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, CurrencyGUID, CurrencyVal, ParentVatGUID, Date, DateTime, Notes, ParentGUID, CostGUID) "
							+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

					ArbDbStatement stmt = EntryBondsHelper.db.compileStatement(sql);
					int ci = 1;
					stmt.bindInt(ci++, doc_item_id);
					stmt.bindGuid(ci++, (items_bond[i].guid.equals("00000000-0000-0000-0000-000000000000")) ? ArbSQLGlobal.newGuid() : items_bond[i].guid);
					stmt.bindGuid(ci++, items_bond[i].accountGuid);
					stmt.bindGuid(ci++, items_bond[i].contraAccGuid);
					stmt.bindDouble(ci++, items_bond[i].debit);
					stmt.bindDouble(ci++, items_bond[i].credit);
					stmt.bindGuid(ci++, symbolExch);
					stmt.bindDouble(ci++, currencyVal);
					stmt.bindGuid(ci++, items_bond[i].parentVatGuid);
					stmt.bindDate(ci++, items_bond[i].date);
					stmt.bindDateTime(ci++, items_bond[i].dateTime);
					stmt.bindStr(ci++, items_bond[i].notes);
					stmt.bindGuid(ci++, entry_GUID);
					stmt.bindGuid(ci++, SqlFormat.getCostGuid(items_bond[i].accountGuid));

					stmt.executeInsert();
				}
			}

			// A bond header is written only when insertEntry returned a non-zero entry GUID.
			if (!entry_GUID.equals("00000000-0000-0000-0000-000000000000")) {

				int number = 0;
				bond_GUID = ArbSQLGlobal.newGuid();
				// The bond number is the pattern's maximum plus one, so numbering runs per merge
				// pattern.
				number = AppContext.getMaxNumber("Bonds", "BondsPatternsGUID = '"
						+ patternGUID + "'");
				number += 1;

				String sql_bond_insert = " insert into Bonds "
						+ " (Number, GUID, Date, DateTime, NumberRegester, Notes"
						+ ", BondsPatternsGUID, CurrencyGUID, CurrencyVal"
						+ ", IsImport, AccountGUID, EntryGUID, ModifiedDate, UserGUID) "
						+ " values "
						+ " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

				ArbDbStatement insertStmt = AppContext.getData().compileStatement(sql_bond_insert);
				int ci = 1;
				insertStmt.bindInt(ci++, number);
				insertStmt.bindGuid(ci++, bond_GUID);
				insertStmt.bindDate(ci++, date);
				insertStmt.bindDateTime(ci++, DateTime_);
				insertStmt.bindStr(ci++, NumberRegester);
				insertStmt.bindStr(ci++, note_bond_new);
				insertStmt.bindGuid(ci++, patternGUID);
				insertStmt.bindGuid(ci++, symbolExch);
				insertStmt.bindDouble(ci++, currencyVal);
				// The bond is flagged as imported, has no account of its own, and links to the
				// entry through EntryGUID.
				insertStmt.bindBool(ci++, true);
				insertStmt.bindGuid(ci++, "00000000-0000-0000-0000-000000000000");
				insertStmt.bindGuid(ci++, entry_GUID);
				insertStmt.bindDateTime(ci++,  AppContext.getDateTimeNow());
				insertStmt.bindGuid(ci++, AppContext.userGuid);

				insertStmt.executeInsert();

			}
		}

		// Stamps all PosBonds of this group with bond_GUID, including zero-total rows. The pattern
		// subquery matches the MergePatternsGUID filter used by the item query.
		final String SQLstatement = " update PosBonds set "
				+ "  IsExport = 1 "
				+ " ,ExportGUID = '" + bond_GUID + "' "
				+ where
				+ " and (PosBonds.BondsPatternsGUID in (select GUID from PosBondsPatterns where MergePatternsGUID = '" + patternGUID + "')) ";

		AppContext.getData().execSQL(SQLstatement);

		// The bond GUID is appended even when it is the zero GUID.
		if (this.bondExportGuids.equals("")) {
			this.bondExportGuids += "'" + bond_GUID + "'";
		} else {
			this.bondExportGuids += ", '" + bond_GUID + "'";
		}

		final int export_count_date = AppContext.getData().getCount("PosBonds",
				" ExportGUID = '" + bond_GUID + "'");

		// Queues the bond print, plus a second copy with flag true when its box is ticked.
		if (this.migrateBillCheck.isChecked() && export_count_date > 0) {

			this.addPending(TYPE_PRINT_BOND, bond_GUID, false);

			if (this.migrateBillLatinCheck.isChecked()) {

				this.addPending(TYPE_PRINT_BOND, bond_GUID, true);
			}
		}

		return count_bond_i;
	}

	/**
	 * Migrate cancellation materials.
	 * 
	 * @throws Exception
	 *             the exception
	 */
	public final void migrateCancellationMaterials() throws Exception {

		// Nothing was merged, so there are no cancelled items to print.
		if (exportGuids.equals("")) {
			return;
		}

		// Selects item lines with negative quantity among all bills merged in this run.
		final String sql = "(Qty < 0) and ParentGUID in (select GUID from Pos where ExportGUID in ("
				+ this.exportGuids + "))";

		final int count_materials = AppContext.getData().getCount("PosItems", sql);

		if (count_materials > 0) {

			// One job covers every merged bill; its guid is the whole quoted list.
			this.addPending(TYPE_PRINT_CANCEL, exportGuids, false);
			if (this.migrateBillLatinCheck.isChecked()) {

				this.addPending(TYPE_PRINT_CANCEL, exportGuids, true);
			}
		}

	}

	/**
	 * Creates the assembly operations of the assembled materials in the merged bills:
	 * an input bill and an output bill for each store and date.
	 * 
	 * @param assemblePatternGuid
	 *            the assemble pattern guid
	 * @param assembleType
	 *            1 for the sales bills, 2 for the input bills
	 * @throws Exception
	 *             the exception
	 */
	public final void exportAssembly(String assemblePatternGuid, int assembleType) throws Exception {

		// These addMes calls trace progress through the steps of the method.
		ArbGlobal.addMes("setAssemble: 00");
		if (exportGuids.equals("")) {
			return;
		}
		ArbGlobal.addMes("setAssemble: 01");

		// Type 2 works on input (purchase) bills; any other type works on sales bills.
		final boolean isInput = (assembleType == 2);

		// Counts assembly recipes whose parent material appears in merged bills of the chosen
		// direction. Merged bill GUIDs equal the exportGuids entries because migrateBillsForDate
		// passes the export GUID to insertBill.
		final String condition = "AssembleMaterial.ParentGUID in (  select BillItems.MaterialGUID from BillItems "
				+ " inner join Bills on Bills.GUID = BillItems.ParentGUID "
				+ " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
				+ " where BillsPatterns.IsInput = " + SqlFormat.boolToSql(isInput)
				+ " and BillItems.ParentGUID in (" + exportGuids + ")  )";

		if (AppContext.getData().getCount("AssembleMaterial", condition) <= 0) {
			return;
		}
		ArbGlobal.addMes("setAssemble: 02");

		// Reads the output bill pattern of the assembly pattern from the main database.
		final String sql_out = " select BillsPatterns.* from AssemblePatterns "
				+ " inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsOutGUID "
				+ " where AssemblePatterns.GUID = '" + assemblePatternGuid + "' ";

		String outPatternGuid;
		String outCashAccGuid;
		int costPrice;
		boolean isAutoEntry;
		boolean isEntryMaterials;

		ArbDbCursor cursor_out = AppContext.getMain().rawQuery(sql_out);
		try {
			cursor_out.moveToFirst();
			// A missing pattern ends the step with nothing written.
			if (cursor_out.isAfterLast()) {
				return;
			}
			outPatternGuid = cursor_out.getGuid("GUID");
			cursor_out.getGuid("DefBillAccGUID");
			cursor_out.getGuid("DefDiscAccGUID");
			outCashAccGuid = cursor_out.getGuid("DefCashAccGUID");
			cursor_out.getGuid("DefBankAccGUID");
			cursor_out.getGuid("DefStoreGUID");
			cursor_out.getGuid("DefExtraAccGUID");
			cursor_out.getGuid("DefTaxAccGUID");
			cursor_out.getGuid("CostGUID");
			// Cost price mode, auto entry and material posting come from the output pattern and
			// apply to both bills.
			costPrice = cursor_out.getInt("DefCostPrice");
			isAutoEntry = cursor_out.getBool("IsAutoEntry");
			final boolean isAutoWarehouses = cursor_out.getBool("IsAutoWarehouses");
			// Not-post forces false; otherwise the auto warehouses flag decides.
			isEntryMaterials = cursor_out.getBool("IsNotPostWarehouses") ? false : isAutoWarehouses;
		}
		finally {
			cursor_out.close();
		}
		ArbGlobal.addMes("setAssemble: 03");

		final String sql_in = " select BillsPatterns.* from AssemblePatterns "
				+ " inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsInGUID "
				+ " where AssemblePatterns.GUID = '" + assemblePatternGuid + "' ";

		String inPatternGuid;
		String inCashAccGuid;

		ArbDbCursor cursor_in = AppContext.getMain().rawQuery(sql_in);
		try {
			cursor_in.moveToFirst();
			if (cursor_in.isAfterLast()) {
				return;
			}
			inPatternGuid = cursor_in.getGuid("GUID");
			cursor_in.getGuid("DefBillAccGUID");
			cursor_in.getGuid("DefDiscAccGUID");
			inCashAccGuid = cursor_in.getGuid("DefCashAccGUID");
			cursor_in.getGuid("DefBankAccGUID");
			cursor_in.getGuid("DefStoreGUID");
			cursor_in.getGuid("DefExtraAccGUID");
			cursor_in.getGuid("DefTaxAccGUID");
			cursor_in.getGuid("CostGUID");
		}
		finally {
			cursor_in.close();
		}
		ArbGlobal.addMes("setAssemble: 04");

		// Sums assembled materials per store, date, material and unit. The ordering keeps each
		// store-and-date group contiguous, and the factor CASE matches the one in
		// migrateBillsForDate.
		final String sql_items = " select Bills.StoreGUID, Bills.Date, it.MaterialGUID as MatGuid, sum(it.Price*it.Qty) as Total, sum(it.Qty) as Qty, sum(it.BonusQty) as BonusQty "
				+ " ,it.Unity as Unity "
				+ " ,case it.Unity "
				+ "   When 1 then Materials.Unit2Fact "
				+ "   When 2 then Materials.Unit3Fact "
				+ "   When 3 then Materials.Unit4Fact "
				+ "   When 4 then Materials.Unit5Fact "
				+ "   else 1 "
				+ " end as Fact "
				+ " from BillItems as it "
				+ " inner join Bills on Bills.GUID = it.ParentGUID "
				+ " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
				+ " inner join Materials on Materials.GUID = MaterialGUID "
				+ " where it.ParentGUID in (" + exportGuids
				+ ") and MaterialGUID in (select ParentGUID from AssembleMaterial) and BillsPatterns.IsInput = "
				+ SqlFormat.boolToSql(isInput)
				+ " group by Bills.StoreGUID, Bills.Date, it.MaterialGUID, it.Unity, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact "
				+ " order by Bills.StoreGUID, Bills.Date, it.MaterialGUID, it.Unity ";

		ArbDbCursor cursor = AppContext.getData().rawQuery(sql_items);
		ArbGlobal.addMes("setAssemble: 05");
		try {
			// The items array is sized to all rows and reused for each group.
			final int countRow = cursor.getCountRow();
			final JournalLine[] items = new JournalLine[countRow];
			cursor.moveToFirst();
			int item_index = -1;
			while (!cursor.isAfterLast()) {
				final String storeGuid = cursor.getGuid("StoreGUID");
				final String date = cursor.getDate("Date", false);
				// Rows with zero quantity add no line but still take part in the group-end check.
				if (cursor.getDouble("Qty") != 0) {
					double FactQty = cursor.getDouble("Fact");
					if (FactQty == 0) {
						FactQty = 1;
					}
					item_index += 1;
					items[item_index] = new JournalLine();
					items[item_index].materialGuid = cursor.getGuid("MatGuid");
					// Price is 0 on every assembly line.
					items[item_index].price = 0;
					items[item_index].qty = cursor.getDouble("Qty");
					items[item_index].bonusQty = cursor.getDouble("BonusQty");
					items[item_index].unity = cursor.getInt("Unity");
					items[item_index].unitFact = FactQty;
				}
				// The group ends at the last row or when the next row's date or store differs.
				// Short-circuiting avoids reading past the end, and store GUIDs are compared
				// case-insensitively.
				cursor.moveToNext();

				// a new store or date closes the current operation
				final boolean groupEnd = cursor.isAfterLast()
						|| !date.equals(cursor.getDate("Date", false))
						|| !storeGuid.toUpperCase().equals(cursor.getGuid("StoreGUID").toUpperCase());

				if (groupEnd && item_index != -1) {
					// Nulls the slots after the last filled one, so items holds only this group's
					// lines. For example, a 3-line group followed by a 1-line group nulls slots 1
					// and 2.
					while (++item_index < countRow) {
						items[item_index] = null;
					}
					final String symbolVal = AppContext.currency.guid;
					// The operation number is the assembly pattern's maximum plus one.
					final int number = AppContext.getMaxNumber("AssembleOperation", "AssemblePatternsGUID = " + SqlFormat.quoteGuid(assemblePatternGuid)) + 1;
					final String operationGuid = ArbSQLGlobal.newGuid();
					final String billInGuid = ArbSQLGlobal.newGuid();
					final String billOutGuid = ArbSQLGlobal.newGuid();
					final String dateTime = AppContext.toDateTime(date);
					ArbGlobal.addMes("setAssemble: 07");
					final SqlFormat billFormat = new SqlFormat();
					// Type 1 writes the input-pattern bill first, with false and true as the third
					// and fifth arguments, then the output bill with true and false. Type 2 swaps
					// which pattern gets which flags, and both bills share the same items.
					if (assembleType == 1) {
						billFormat.insertBill(billInGuid, isAutoEntry, false, costPrice, true, inPatternGuid, date, dateTime, "", 0,
								"00000000-0000-0000-0000-000000000000", inCashAccGuid, storeGuid, 0.0, 0.0, 0.0, 0.0, 0.0,
								0.0, 0.0, false, AppContext.userGuid, symbolVal, items, isEntryMaterials);
						billFormat.insertBill(billOutGuid, isAutoEntry, true, costPrice, false, outPatternGuid, date, dateTime, "", 0,
								"00000000-0000-0000-0000-000000000000", outCashAccGuid, storeGuid, 0.0, 0.0, 0.0, 0.0, 0.0,
								0.0, 0.0, false, AppContext.userGuid, symbolVal, items, isEntryMaterials);
					} else {
						billFormat.insertBill(billOutGuid, isAutoEntry, false, costPrice, true, outPatternGuid, date, dateTime, "", 0,
								"00000000-0000-0000-0000-000000000000", outCashAccGuid, storeGuid, 0.0, 0.0, 0.0, 0.0, 0.0,
								0.0, 0.0, false, AppContext.userGuid, symbolVal, items, isEntryMaterials);
						billFormat.insertBill(billInGuid, isAutoEntry, true, costPrice, false, inPatternGuid, date, dateTime, "", 0,
								"00000000-0000-0000-0000-000000000000", inCashAccGuid, storeGuid, 0.0, 0.0, 0.0, 0.0, 0.0,
								0.0, 0.0, false, AppContext.userGuid, symbolVal, items, isEntryMaterials);
					}

					// The operation record links the two bills to the assembly pattern.
					final String sql_insert = " insert into AssembleOperation  (Number, GUID, Date, DateTime, Notes, BillInGUID, BillOutGUID, AssemblePatternsGUID, ModifiedDate, UserGUID)  values "
							+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

					ArbDbStatement stmt = AppContext.getData().compileStatement(sql_insert);
					stmt.bindInt(1, number);
					stmt.bindGuid(2, operationGuid);
					stmt.bindDate(3, date);
					stmt.bindDateTime(4, dateTime);
					stmt.bindStr(5, "");
					stmt.bindGuid(6, billInGuid);
					stmt.bindGuid(7, billOutGuid);
					stmt.bindGuid(8, assemblePatternGuid);
					stmt.bindDateTime(9, AppContext.getDateTimeNow());
					stmt.bindGuid(10, AppContext.userGuid);
					stmt.executeInsert();

					// Resetting the index starts the next group at slot 0.
					item_index = -1;
				}
			}
		}
		finally {
			cursor.close();
		}
	}

	/**
	 * Setup users.
	 */
	public final void setupUsers() {

		try {
			String sql = "";
			// Lists the visible users only.
			sql = " select GUID, " + AppContext.getDefaultNameField()
					+ " as Name from Users "
					+ " where IsView = 1 ";

			// Without the merge permission, or when appType is 7, only the current user is listed.
			if (!SqlFormat.hasPermission("merger_and_send_user_billing") || SqlFormat.appType == 7) {
				sql += " and GUID = '" + AppContext.userGuid + "'";
			}

			// With branches in use and a non-main branch, only users of the current branch are
			// listed.
			if (!AppContext.branch.guid.equals("00000000-0000-0000-0000-000000000000")
					&& SqlFormat.settings.useBranches
					&& !SqlFormat.isMainBranch) {

				sql += " and BranchGUID = '"
						+ AppContext.branch.guid + "'";
			}

			sql += " order by Ord, " + AppContext.getDefaultNameField();
			// loadCheckList fills the layoutUsers checklist and returns the item count.
			final int countList = loadCheckList(AppContext.getMain(), sql, "", false,
					R.id.layoutUsers, R.string.users
					);

			// With two or fewer items, the user box gets weight 0 and wraps its content, so it
			// takes no spare space.
			if (countList <= 2) {
				try {
					final LinearLayout boxUsersLayout = findViewById(R.id.layoutBoxUsers);
					final LinearLayout.LayoutParams paramsLayout2 =
							new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					paramsLayout2.weight = 0;
					boxUsersLayout.setLayoutParams(paramsLayout2);
				}
				catch (Exception e) {
					ArbGlobal.addError("Acc958", e);
				}
			}

			// The totals load after the list is built.
			loadTotals();

		}
		catch (Exception e) {
			ArbGlobal.addError("Acc334", e);
		}
	}

	@Override
    public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.migrate_billing);

		try {

			// setting_key must be set before syncSettings and before startMigration reads it.
			setting_key = "merger_and_send_billing";

			this.setLayoutMainLang();

			final TextView title = findViewById(R.id.textTitle);
			title.setText(this.getLang(R.string.merger_and_send_billing));

			findViewById(R.id.imageMenu).setOnClickListener(new acc.db.arbdatabase.ActivityListeners.MenuClickListener());

			final ArbDbButton migrateButton = findViewById(R.id.buttonMigrateAll);

			migrateButton.setIcon(R.drawable.but_merger);

			migrateButton.setOnClickListener(new MigrateAllClickListener());
			migrateButton.setOnLongClickListener(new MigrateAllLongClickListener());

			final ArbDbButton printTaxReportButton = findViewById(R.id.buttonPrintTax);
			printTaxReportButton.setIcon(R.drawable.but_taxes);
			printTaxReportButton.setOnClickListener(new TaxPrintClickListener());
			printTaxReportButton.setOnLongClickListener(new PrintTaxLongClickListener());

			final ArbDbButton mergeWithoutButton = findViewById(R.id.buttonMigrateWithout);
			mergeWithoutButton.setIcon(R.drawable.but_merger);
			mergeWithoutButton.setOnClickListener(new MigrateWithoutClickListener());

			this.totalCloseEdit = findViewById(R.id.editTotalClose);
			this.totalOpenEdit = findViewById(R.id.editTotalOpen);

			// The totals are read-only; loadTotals fills them.
			this.totalCloseEdit.setReadOnly();
			this.totalOpenEdit.setReadOnly();

			this.mergePriceCheck = findViewById(R.id.checkMergePrice);

			this.mergeOneCashCheck = findViewById(R.id.checkMergeOneCash);
			this.mergeOneBankCheck = findViewById(R.id.checkMergeOneBank);
			this.mergeOneUsersCheck = findViewById(R.id.checkMergeOneUsers);
			this.migrateBillCheck = findViewById(R.id.checkMigrateBill);
			this.migrateBillLatinCheck = findViewById(R.id.checkMigrateBillLatin);
			this.assembleCheck = findViewById(R.id.checkAssemble);
			this.cancellationMaterialsCheck = findViewById(R.id.checkCancellationMaterials);
			this.printTaxCheck = findViewById(R.id.checkPrintTax);

			final CheckBox detailsMaterialsCheck = findViewById(R.id.checkDetailsMaterials);
			this.backupCheck = findViewById(R.id.checkBackup);

			this.printerEdit = findViewById(R.id.editPrinter);

			this.printerEdit.initPrintersEdit(this);
			// The initial printer comes from AppSettings. The user may change it, and the
			// listeners read it when tapped.
			this.printerEdit.setGUID(AppSettings.printerGuid);

			this.adminList = findViewById(R.id.listAdmin);

			restartButtonMain();

			// setupUsers runs after every view is bound, because it calls loadTotals, which writes
			// adminList and the total edits.
			setupUsers();

			// Loads the saved settings with the third flag false, where startMigration passes
			// true.
			AppConfig.syncSettings(this, R.id.layout_setting, setting_key, false, false);

			this.setLayoutMainColor();
			this.gravityTextView(R.id.layout_setting);

			final View textTitle = findViewById(R.id.textTitle);
			textTitle.setOnClickListener(
	                new acc.db.arbdatabase.ActivityListeners.TitleClickListener());
			textTitle.setOnLongClickListener(new acc.db.arbdatabase.ActivityListeners.TitleLongClickListener());

			// appType 14 hides the extra payment, users, printer, merge-option and top-total
			// layouts. The printer from AppSettings still applies.
			if (SqlFormat.appType == 14) {
				// Hide the unused layouts for this edition
				findViewById(R.id.layoutPaypalPOS).setVisibility(View.GONE);
				findViewById(R.id.layoutGiftPOS).setVisibility(View.GONE);
				findViewById(R.id.layoutCardPOS).setVisibility(View.GONE);
				findViewById(R.id.layoutFuturesPOS).setVisibility(View.GONE);
				findViewById(R.id.layoutBondPOS).setVisibility(View.GONE);
				findViewById(R.id.layoutUsers).setVisibility(View.GONE);
				findViewById(R.id.layoutPrinter).setVisibility(View.GONE);
				findViewById(R.id.layoutMergeOneCash).setVisibility(View.GONE);
				findViewById(R.id.layoutMergeOneBank).setVisibility(View.GONE);
				findViewById(R.id.layoutMergeOneUsers).setVisibility(View.GONE);
				findViewById(R.id.layoutMigrateBillLatin).setVisibility(View.GONE);
				findViewById(R.id.layoutTotalTop).setVisibility(View.GONE);
			}

			// Card, gift and PayPal sections are shown only when that payment kind is enabled.
			if (!AppSettings.isCardPos) {

				findViewById(R.id.layoutCardPOS).setVisibility(View.GONE);
			}
			if (!AppSettings.isGiftPos) {

				findViewById(R.id.layoutGiftPOS).setVisibility(View.GONE);
			}
			if (!AppSettings.isPaypalPos) {

				findViewById(R.id.layoutPaypalPOS).setVisibility(View.GONE);
			}
		}
		catch (Exception e) {
			ArbGlobal.addError("Acc334", e);
		}

	}

	/**
	 * Load totals.
	 */
	public final void loadTotals() {

		try {
			// The progress dialog opens on the calling thread and is cancelled in the worker's
			// finally block.
			final ProgressDialog progress = ProgressDialog.show(this, "", this.getLang(R.string.loading_please_wait),
					true);

			Thread thread = new Thread() {
				@Override
                public final void run() {

					try {

						final AppActivityNavigator navigator = AppContext.navigator;

						// The open total is the net of unexported, non-recycled bills that are not
						// closed, with TypeMerge 1 counted negative. For example, 50 normal plus
						// 20 of type 1 gives 30.
						final String sqlTotal = " select sum(TotalNet * "
								+ " case PosPatterns.TypeMerge "
								+ "   when 1 then -1 "
								+ "   else 1 "
								+ " end) as TotalNet from Pos "
								+ " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
								+ " where IsExport = 0 and (Pos.IsRecycleBin = 0) and StateBill <> "
								+ Integer.toString(2)
								+ " ";

						final double total = AppContext.getData().getDoubleSQL(sqlTotal, "TotalNet", 0);

						// The closed figure comes from TotalsAdapter, built on the SqlFormat
						// columns; its getTotal fills the closed edit.
						final ReportColumn[] column_destination = new SqlFormat().getColumns();

						final TotalsAdapter adapter = new TotalsAdapter(MigrateBilling.this, column_destination);

						// View updates are posted to the UI thread because this code runs on the
						// worker.
						MigrateBilling.this.runOnUiThread(new Runnable() {

							@Override
                            public final void run() {
								try {
									adminList.setAdapter(adapter);

									SqlFormat tabStopFormat = null;
									totalCloseEdit.setText(tabStopFormat.formatNumber(adapter.getTotal(), false));
									totalOpenEdit.setText(tabStopFormat.formatNumber(total, false));

								}
								catch (Exception e) {
									ArbGlobal.addError("Acc526", e);
								}
							}

						});

					}
					catch (Exception e) {
						ArbGlobal.addError("Acc526", e);
					}
					finally {
						// The dialog is cancelled even when the query fails.
						progress.cancel();
					}
				}

			};

			thread.start();

		}
		catch (Exception e) {
			ArbGlobal.addError("Acc621", e);
		}
	}

	/**
	 * Customer guid expression.
	 * 
	 * @return the string
	 */
	public final String customerGuidExpression() {

		// With both boxes ticked, cash, bank and card (0, 2, 3) map to zero. Each such pay type
		// then forms one group that posts to DefCustGUID.
		if (this.mergeOneCashCheck.isChecked() && this.mergeOneBankCheck.isChecked()) {
			return " Case Pos.PayType "
					+ "   When 0 then '00000000-0000-0000-0000-000000000000' " // cash
					+ "   When 2 then '00000000-0000-0000-0000-000000000000' " // bank
					+ "   When 3 then '00000000-0000-0000-0000-000000000000' " // Card
					+ "   else Pos.CustomerGUID "
					+ " end ";
		} else if (this.mergeOneCashCheck.isChecked()) {
			// With only cash ticked, only cash bills lose their customer.
			return " Case Pos.PayType "
					+ "   When 0 then '00000000-0000-0000-0000-000000000000' " // cash
					+ "   else Pos.CustomerGUID "
					+ " end ";
		} else if (this.mergeOneBankCheck.isChecked()) {
			// With only bank ticked, only bank bills lose their customer.
			return " Case Pos.PayType "
					+ "   When 2 then '00000000-0000-0000-0000-000000000000' " // bank
					+ "   else Pos.CustomerGUID "
					+ " end ";
		} else {
			// With neither ticked, bills group by their real customer.
			return "Pos.CustomerGUID";
		}
	}

    @Override
    public final void onActivityResult(int requestCode, int responseCode, Intent intent) {

		super.onActivityResult(requestCode, responseCode, intent);
		
		String openFile;
		boolean openFolder;
		try {
			// Request 15 comes from openMigrateFile and request 17 from openMigrateTaxFile.
			if (requestCode == 15) {
				
				// A cancelled picker does nothing.
				if (responseCode != RESULT_OK) {
					return;
				}
				// The file name uses the Migrate prefix and a suffix chosen from openFailed and
				// the export option.
				openFile = FileUtils.buildFileName("Migrate", AppSettings.fileSuffix(
				        this.openFailed), AppContext.isExportOption());
				openFolder = AppContext.isExportOption();
			}
			else if (requestCode != 17 || responseCode != RESULT_OK) {
				return;
			} else {
				// Logs the tax file name before saving.
				this.addMes(FileUtils.buildFileName("MigrateTax",
						AppSettings.fileSuffix(this.openFailed),
						AppContext.isExportOption()));

				openFile = FileUtils.buildFileName("MigrateTax", AppSettings.fileSuffix(this.openFailed), AppContext.isExportOption());
				openFolder = AppContext.isExportOption();
			}

	        // Saves to the location returned in the intent, choosing between folder and file by
	        // the export option.
	        FileUtils.saveFile(this,
	                intent, openFile, openFolder);
	    } catch (Exception e) {
	        ArbGlobal.addError("Acc347", e);
	    }
	}

	/**
	 * Open migrate file.
	 * 
	 * @param openFailed_1
	 *            the open failed
	 */
	public final void openMigrateFile(boolean openFailed_1) {

		// isReverseLatin inverts the flag. The result is stored for the file suffix that
		// onActivityResult builds.
		this.openFailed = AppSettings.isReverseLatin ? !openFailed_1 : openFailed_1;
		FileUtils.setOpenFailedMessage(this, this.getLang(R.string.open_failed));
		// The picker result returns through onActivityResult with request code 15.
		AppContext.openFileDialog(this, 15);

	}

	/**
	 * Open migrate tax file.
	 * 
	 * @param openFailed_1
	 *            the open failed
	 */
	public final void openMigrateTaxFile(boolean openFailed_1) {

		this.openFailed = AppSettings.isReverseLatin ? !openFailed_1 : openFailed_1;
		FileUtils.setOpenFailedMessage(this, this.getLang(R.string.open_failed));
		// The picker result returns through onActivityResult with request code 17.
		AppContext.openFileDialog(this, 17);

	}

	/**
	 * Queue tax print.
	 * 
	 * @param taxID
	 *            the tax id
	 */
	public final void queueTaxPrint(int taxID) {

		try {

			// No Pos row with this tax ID means there is nothing to print.
			final int countTax = AppContext.getData().getCount("Pos", "TaxID = " + Integer.toString(taxID));
			if (countTax == 0) {
				return;
			}

			// The printer is read again here, because this method is also reached from the tax
			// dialog without a merge.
			this.printerGuid = this.printerEdit.getGUID();

			if (this.printerGuid.equals("00000000-0000-0000-0000-000000000000")) {
				this.showMes(R.string.mes_please_select_printer);
				return;
			}

			// The tax ID is stored as text in the guid field.
			this.addPending(TYPE_PRINT_TAX_REPORT, Integer.toString(taxID), false);
			if (this.migrateBillLatinCheck.isChecked()) {

				this.addPending(TYPE_PRINT_TAX_REPORT, Integer.toString(taxID), true);
			}
		}
		catch (Exception e) {
			ArbGlobal.addError("Acc606", e);
		}
	}

	/**
	 * Process pending actions.
	 */
	public final void processPendingActions() {

		// Runs the jobs in queue order, from slot 0 to pendingIndex. The queue is not cleared
		// here; callers run clearPending first.
		for (int i = 0; i <= this.pendingIndex; i++) {

			if (this.pendingActions[i].type == TYPE_PRINT_BILL_PATTERN) {

				// A bill prints directly on the calling thread, with the bill margins title.
				BillPreviewData previewData = new BillPreviewData(0);
				previewData.title = getLang(R.string.bill_margins);
				previewData.number = "";

				AppContext2.printHelper.printBill(this, this.pendingActions[i].guid,
						this.printerGuid, this.pendingActions[i].flag, AppContext.userGuid,
						true, false, AppConfig.isPrintPreview, false, previewData);

			} else if (this.pendingActions[i].type == TYPE_PRINT_CANCEL) {

				PrintHelper helper = AppContext2.printHelper;
				try {
					// Cancelled-item printing runs on its own thread; a failure to start it is
					// logged.
					new CancelPrintThread(helper, this, this.pendingActions[i].guid,
							this.printerGuid, this.pendingActions[i].flag,
							AppConfig.isPrintPreview).start();
				}
				catch (Exception e) {
					ArbGlobal.addError("Acc885", e);
				}
            } else if (this.pendingActions[i].type == TYPE_PRINT_BOND) {

                BillPreviewData previewData = new BillPreviewData(0);
                previewData.title = getLang(R.string.bond);
                previewData.number = "";

                // A bond prints directly on the calling thread, with the bond title.
                AppContext2.printHelper.printBond(this, this.pendingActions[i].guid,
                        this.printerGuid, this.pendingActions[i].flag,
                        AppContext.userGuid,
                        AppConfig.isPrintPreview, false, previewData);

            }
			else if (this.pendingActions[i].type == TYPE_PRINT_TAX_REPORT) {

				PrintHelper helper = AppContext2.printHelper;
				// Parses the tax ID back from its text form.
				int taxID = ArbConvert.StrToInt(this.pendingActions[i].guid);
				try {
					new TaxPrintThread(helper, this, taxID,
							this.printerGuid, this.pendingActions[i].flag,
							AppContext.userGuid,
							AppConfig.isPrintPreview).start();
				}
				catch (Exception e) {
					ArbGlobal.addError("Acc890", e);
				}
			}

		}

	}

	/**
	 * Adds the pending.
	 * 
	 * @param type
	 *            the type
	 * @param guid
	 *            the guid
	 * @param flag
	 *            the flag
	 */
	public final void addPending(int type, String guid, boolean flag) {

		// isReverseLatin inverts the flag, so the first copy is queued with true and the second
		// with false.
		if (AppSettings.isReverseLatin) {
			flag = !flag;
		}

		// a full queue is printed first
		if (this.pendingIndex >= (this.pendingActions.length - 1)) {
			this.processPendingActions();
			this.clearPending();
		}
		this.pendingIndex += 1;
		// Writes into the slot object that clearPending created.
		this.pendingActions[this.pendingIndex].type = type;
		this.pendingActions[this.pendingIndex].guid = guid;
		this.pendingActions[this.pendingIndex].flag = flag;
	}

	/**
	 * Clear pending.
	 */
	public final void clearPending() {

		// An index of -1 means the queue is empty. Every slot gets a new PendingAction, so
		// addPending never writes into a null slot.
		this.pendingIndex = -1;
		for (int i = 0; i < this.pendingActions.length; i++) {
			this.pendingActions[i] = new PendingAction();
		}

	}

}
