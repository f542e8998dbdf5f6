/*
 * Runs an Android screen for entering fund movements under one bond pattern. onCreate reads the
 * pattern row named by the "PatternsGUID" extra, and startSetting wires the widgets and then marks
 * the screen ready. addItems checks the typed debit, credit and accounts, then addItem appends a
 * row to the shared items array and rebuilds a BondEntryAdapter over it through loadAdapter.
 * updateTotals shows the net of the adapter's totals. Saving, printing, exporting and refreshing
 * start MovementTask, ServerSyncThread or FundMovementThread, so their work finishes after the
 * calling method returns.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CostEdit;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Calendar;

public class MovementFund extends BaseActivity {
	public CalendarEdit dateEdit;
	public AccountsEdit mainAccountEdit, counterAccountEdit;
	public CostEdit costEdit;
	public ArbDBEditTotal debitTotal, creditTotal;
	public ArbDBEditText debitEdit, creditEdit, noteEdit;

	/**
	 * Holds no adapter until loadAdapter first assigns one. Each later loadAdapter call replaces
	 * it, and addItem, updateTotals and exportMovements read whichever adapter was built last.
	 */
	public BondEntryAdapter adapter;

	public ListView listView;

	/**
	 * Filled from the BondsPatterns row in onCreate; startSetting later uses defaultAccountGuid as
	 * the initial main account.
	 */
	public String patternGuid = "", patternName = "",
			defaultAccountGuid = "";
	public boolean showCurrency = false;
	public int patternType = 0;
	/**
	 * onCreate forces deleteFinal to false unless print demo is allowed, and costCenter to false
	 * unless business mode is enabled, whatever the pattern row says.
	 */
	public boolean deleteFinal = false, loaded = false, costCenter = false;
	public boolean costAndAccount = false;

	/**
	 * Set in the finally block of startSetting, so it becomes true even if setup threw.
	 * loadAdapter and updateTotals return at once while it is false.
	 */
	public boolean ready = false;
	public boolean busy = false;
	public boolean settingApplied = false;

	/**
	 * Index of the last filled slot in items, so -1 means no rows. loadAdapter passes itemCount +
	 * 1 to the adapter as the row count.
	 */
	public int itemCount = -1;
	public final ItemRecord3[] items = new ItemRecord3[1000];

	/**
	 * Appends an entry row only if accountGuid matches an Accounts row; otherwise nothing is added
	 * and the totals are recomputed over the unchanged rows. The ItemRecord3 fields are reused for
	 * entry data: unitName holds the account GUID, price the debit, cost the credit, colorCode the
	 * note, imagePath the cost name and categoryGuid the cost GUID.
	 */
	public void addItem(String accountGuid, double debit, double credit,
			String note, String costName, String costGuid) {
		ItemRecord3[] ls = items;
		try {
			String sql = " select GUID, Code, "
					+ AppContext.getNameField() + " as Name"
					+ " from Accounts ";
			sql = sql + " where GUID = '" + accountGuid + "'";

			ArbDbCursor cursor = null;
			try{
				cursor = AppContext.getDb().rawQuery(sql);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					// Increments before writing so that itemCount points at the new slot;
					// sortOrder is one-based, so the first row (itemCount 0) gets sortOrder 1.
					itemCount++;
					ls[itemCount] = new ItemRecord3();
					ls[itemCount].sortOrder = itemCount + 1;
					// This new GUID is the key the loop below looks for in the rebuilt adapter.
					ls[itemCount].guid = ArbSQLGlobal.newGuid();
					ls[itemCount].unitName = cursor.getGuid("GUID");
					ls[itemCount].code = cursor.getStr("Code");
					ls[itemCount].name = cursor.getStr("Name");
					ls[itemCount].price = debit;
					ls[itemCount].cost = credit;
					ls[itemCount].colorCode = note;
					ls[itemCount].imagePath = costName;
					ls[itemCount].categoryGuid = costGuid;
					ls[itemCount].active = true;

					String parentAccountGuid = mainAccountEdit
							.getGUID(), entryDate = dateEdit.getDate();
					// Rebuilds the adapter with refresh false so the new row appears. If
					// loadAdapter returns early, the old adapter stays and the search below may
					// find nothing.
					loadAdapter(parentAccountGuid, entryDate,false);
					BondEntryAdapter ba = adapter;
					// Scans the first depthLevel adapter rows. j stays -1 when the new row is
					// absent, and in that case the selection is left unchanged.
					int j = -1, count = ba.depthLevel;
					String rowGuid = ls[itemCount].guid;
					for (int i = 0; i < count; i++) {
						if (ba.items[i].guid.equals(rowGuid)) {
							j = i;
							break;
						}
					}
					if (j >= 0) {
						ba.selectedPos = j;
						ba.listView.setSelection(j);
					}
				}
			}
			finally{
				if(cursor != null)
					cursor.close();
			}
			// Runs whether or not a row was added. The exception path reaches the call after the
			// catch instead.
			updateTotals();
		} catch (Exception e) {
			ArbGlobal.addError("Acc126", e);
		}
		updateTotals();
	}

	/**
	 * Returns true only when a row was appended. Each failed check shows a message and leaves the
	 * inputs untouched so the user can correct them.
	 */
	public boolean addItems() {
		boolean b = false;
		try {
			// Both the add and the modify permission for the pattern are required.
			if (AccountUtils.hasAddId(patternGuid)
					&& AccountUtils.hasModifiedId(patternGuid)) {
				double debit = debitEdit.getDouble(), credit = creditEdit
						.getDouble();
				String note = noteEdit.getStr(), uGuid = counterAccountEdit.getGUID();
				String costGuid = costEdit.getGUID();
				String costName = costEdit.getName();
				if (uGuid.equals("00000000-0000-0000-0000-000000000000")) {
					AppContext.showMessage(R.string.must_select_account);
					return b;
				}
				// Exactly one side must carry the amount. For example, debit 50 and credit 0
				// passes; 50 and 30 fails because both are positive; 0 and 0 fails because they
				// are equal.
				if (debit > 0 && credit > 0 || debit == credit) {
					AppContext.showMessage(R.string.invalid_debit_credit);
					return b;
				}
				// A line cannot post against the fund's own main account.
				if (uGuid.equals(mainAccountEdit
						.getGUID())) {
					AppContext.showMessage(R.string.invalid_fund_account);
					return b;
				}
				addItem(uGuid, debit, credit, note, costName, costGuid);
				// Clears the inputs so the same line cannot be added twice by pressing the button
				// again.
				counterAccountEdit.setGUID("00000000-0000-0000-0000-000000000000");
				debitEdit.setText("");
				creditEdit.setText("");
				noteEdit.setText("");
				updateTotals();
				return true;
			} else {
				showMes(R.string.record_not_permited);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc022", e);
		}
		return b;
	}

	/**
	 * When a counter account is still selected, the pending line is added first and a failed add
	 * stops the print. With no counter account, it goes straight to the task. It differs from
	 * saveMovements only in the final MovementTask argument and in not checking isSyncRunning.
	 */
	public void printMovements(boolean print) {
		if(counterAccountEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")){

		}
		else if (!addItems()) {
			return;
		}
		// Both ends of the range come from the one date field: its date and its date-time.
		String fromDate = dateEdit.getDate(), toDate = dateEdit.getDateTime();
		showMessageById(R.string.saving_movements);
		new MovementTask(this, fromDate, toDate, print, 0).start();
	}

	/**
	 * Builds a message joined by semicolons: pattern name, date text, main account name. The
	 * printer manager's owner is pointed at the current adapter before the sync thread starts.
	 * Only a failure to construct or start the thread is caught here.
	 */
	public void exportMovements(boolean print) {
		PrintOptions tag = new PrintOptions(0);
		tag.title = patternName;
		tag.subtitle = mainAccountEdit.getName();
		PrinterManager pw = AppContext.printerManager;
		pw.owner = adapter;
		String msg = patternName + ";" + dateEdit.getText() +
				';' + mainAccountEdit.getName() + ";",
				userGuid = AppContext.userGuid;

		boolean isDemo = AccountSelection.isPrintPreview;
		try {
			ServerSyncThread th = new ServerSyncThread(pw, this, msg, print,
					userGuid, isDemo, tag);
			th.start();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc881", ex);
		}
	}

	/**
	 * Reloads the rows for the selected main account and date on a background thread.
	 */
	public void refreshList() {
		String d = dateEdit.getDate(),
				accountGuid = mainAccountEdit.getGUID();
		showMessageById(R.string.load_adapter_select);
		new FundMovementThread(this, accountGuid, d, 0).start();
	}

	/**
	 * Does nothing until startSetting has set ready, or while the main account equals the zero
	 * GUID. The new adapter gets the items array and itemCount + 1, so pending rows are shown
	 * along with loaded ones. The wait dialog is closed in finally, even if construction throws.
	 */
	public void loadAdapter(String actGuid, String date, boolean refresh) {
		if (!ready)
			return;
		if (actGuid.equals("00000000-0000-0000-0000-000000000000"))
			return;
		busy = true;
		showDialogMessage(null, R.string.load_adapter_select, false);
		try {
			boolean multiEmp = false;
			// pattern type 5 loads the employees' accounts
			if (patternType == 5)
				multiEmp = true;
			adapter = new BondEntryAdapter(this, listView, items,
					itemCount + 1,
					actGuid, date,
					refresh, multiEmp, costCenter,
					costAndAccount);
			runOnUiThread(new UiTaskRunnable(this, 27));
		} catch (Exception e) {
			ArbGlobal.addError("Acc152", e);
		} finally {
			closeDialogWait(null);
		}
	}

	/**
	 * Shows only the net amount, on the larger side. For example, credit 300 and debit 120 give
	 * credit 180 and a blank debit. Equal totals take the else branch and show the zero difference
	 * as debit.
	 */
	public void updateTotals() {
		try {
			if (!ready)
				return;

			double total = adapter.getTotalCredit();
			double total2 = adapter.getTotalDebit();
			if (total > total2) {
				creditTotal.setText(AccountUtils.formatAmountDigits(total
						- total2, false));
				debitTotal.setText("");
			} else {
				creditTotal.setText("");
				debitTotal.setText(AccountUtils.formatAmountDigits(total2
						- total, false));
			}

			creditTotal.setTextColor(Color.rgb(27, 93, 27));
			debitTotal.setTextColor(Color.BLUE);

		} catch (Exception ex) {
			ArbGlobal.addError("Acc305", ex);
		}
	}

	/**
	 * Returns silently while a sync is running; otherwise the flow is the same as printMovements.
	 */
	public void saveMovements(boolean print) {
		if (SettingsStore.isSyncRunning)
			return;

		if(counterAccountEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")){

		}
		else if (!addItems()) {
			return;
		}

		String fromDate = dateEdit.getDate(), toDate = dateEdit.getDateTime();
		showMessageById(R.string.saving_movements);
		new MovementTask(this, fromDate, toDate, print, 1).start();
	}

	public void autoSave() {
		try {
			saveMovements(true);
		} catch (Exception e) {
			ArbGlobal.addError("Acc895", e);
		}
	}

	/**
	 * Picks the layout by orientation, loads the pattern, then applies settings and permissions. A
	 * missing pattern row or any exception closes the screen through errorSettingClose.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(isScreenLandscape() ? R.layout.bond_entry_land
				: R.layout.bond_entry);

		setupLayout(this);

		try {
			patternGuid = getExtrasGUID("PatternsGUID");
			String sql = " select * from BondsPatterns where GUID = '"
					+ patternGuid + "' ";
			ArbDbCursor cursor = null;
			try{
				cursor = AppContext.getDb().rawQuery(sql);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					patternName = cursor.getStr(AppContext.getNameField());
					cursor.getBool("IsFieldDebit");
					cursor.getBool("IsFieldCredit");
					costCenter = cursor.getBool("IsCostCenter");
					costAndAccount = cursor.getBool("IsCostAccBoth");
					showCurrency = cursor.getBool("IsFieldCurrency");
					cursor.getBool("IsFieldTie");
					cursor.getBool("IsFieldEquivalent");
					defaultAccountGuid = cursor.getGuid("DefAccGUID");
					patternType = cursor.getInt("Type");
					deleteFinal = cursor
							.getBool("IsDeleteFinal");
				}
				else{
					errorSettingClose();
					return;
				}
			}
			finally{
				if(cursor != null)
					cursor.close();
			}

			if (!SettingsStore.isPrintDemoAllowed()) {
				deleteFinal = false;
			}

			showCurrency = false;
			if (!SettingsStore.isBusinessEnabled()) {
				costCenter = false;
			}

			TextView textView = (TextView) findViewById(R.id.lblTitle);
			textView.setOnClickListener(new NavClickListener(5));
			textView.setOnLongClickListener(new LongClickHandler2(this, 1));
			textView.setText(patternName);

			ImageView img = (ImageView) findViewById(R.id.imgBack);
			img.setTag(0);
			img.setOnClickListener(new ClickHandler(this, 1));
			img.setOnLongClickListener(new LongClickHandler2(this, 0));

			// The bill checkbox is shown only for billing modes 1 and 12.
			int billMode = AccountUtils.billingMode;
			if (billMode == 1
					|| billMode == 12) {
				findViewById(R.id.chkBill).setVisibility(View.VISIBLE);
			}

			startSetting();
			setLayoutColorAndLang();

			gravityLayoutView(R.id.totals_layout);
			gravityLayoutView(R.id.total_debit_layout);

			// Add controls are hidden during a sync, without add or modify permission, or in
			// billing mode 10. addItems checks the permissions again itself.
			if(SettingsStore.isSyncRunning ||
			!AccountUtils.hasAddId(patternGuid) ||
			!AccountUtils.hasModifiedId(patternGuid) || AccountUtils.billingMode == 10
			) {
				{
					findViewById(R.id.imgPlus).setVisibility(View.GONE);
					findViewById(R.id.layoutAdd).setVisibility(View.GONE);
					findViewById(R.id.chkGroup).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc287", e);
			errorSettingClose();
		}
	}

	@Override
	public void startSetting() {
		try {
			settingApplied = true;
			listView = (ListView) findViewById(R.id.listItems);

			ImageView button = (ImageView) findViewById(R.id.imgNext);
			button.setImageResource(R.drawable.closenavbold);
			button.setOnClickListener(new ClickHandler(this, 2));

			ImageView imgButton = (ImageView) findViewById(R.id.imgOpen1);
			imgButton.setTag(1);
			imgButton.setOnClickListener(new ClickHandler(this, 1));

			imgButton = (ImageView) findViewById(R.id.imgOpen2);
			imgButton.setTag(2);
			imgButton.setOnClickListener(new ClickHandler(this, 1));

			mainAccountEdit = (AccountsEdit) findViewById(R.id.txtMainAccount);
			mainAccountEdit.labelView = (TextView) findViewById(R.id.lblMainAccount);
			// For pattern type 5, the main account list is limited to visible type 1 accounts that
			// are not the parent of any account and are linked to a visible employee. No default
			// account is set.
			if (patternType == 5) {
				StringBuilder sql = new StringBuilder();
				sql.append(" (IsView = 1) and (Type = 1)");
				sql.append(" and (Accounts.GUID not in (select ParentGuid from Accounts)) ");
				sql.append(" and (GUID in (select AccountGUID from Employees where");
				sql.append(" IsView = 1))");

				mainAccountEdit.loadAccountsWithFilter(this,sql.toString());
			} else {
				mainAccountEdit.loadLeafAccounts(this);
				mainAccountEdit.setGUID(defaultAccountGuid);
			}

			dateEdit = (CalendarEdit) findViewById(R.id.txtDate);
			dateEdit.setDataAndRefresh(this);
			// Pattern type 5 also starts the date at the first day of the current month.
			if (patternType == 5) {
				Calendar calendar = Calendar.getInstance();
				dateEdit.setDateParts(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH), 1);
			}

			counterAccountEdit = (AccountsEdit) findViewById(R.id.txtName);
			counterAccountEdit.labelView = (TextView) findViewById(R.id.lblCode);
			// Tells the counter account editor to carry the IsForceCostCenter and CostGUID columns
			// of the chosen account.
			counterAccountEdit.hold1Field = "IsForceCostCenter";
			counterAccountEdit.hold2Field = "CostGUID";
			counterAccountEdit.loadLeafAccounts(this);
			counterAccountEdit.setOnSetGuid(new AccountSelectListener(this, 0));

			costEdit = (CostEdit) findViewById(R.id.txtCost);
			costEdit.labelView = (TextView) findViewById(R.id.lblCost);
			costEdit.loadCosts(this);

			ArbDbButton btn = (ArbDbButton) findViewById(R.id.btnAdd);
			btn.setOnClickListener(new ClickHandler(this, 0));
			btn.setOnLongClickListener(new LongClickHandler4(this, 16));
			btn.loadIcon(R.drawable.plus_small_filled);

			btn = (ArbDbButton) findViewById(R.id.btnSave);
			btn.setOnClickListener(new ClickHandler(this, 3));
			btn.loadIcon(R.drawable.printsave);

			btn = (ArbDbButton) findViewById(R.id.btnFinalSave);
			btn.setOnClickListener(new ClickHandler(this, 6));
			btn.loadIcon(R.drawable.exportsave);

			btn = (ArbDbButton) findViewById(R.id.btnRefresh);
			btn.setOnClickListener(new ClickHandler(this, 4));
			btn.loadIcon(R.drawable.refresh);

			debitTotal = (ArbDBEditTotal) findViewById(R.id.txtDebitTotal);
			creditTotal = (ArbDBEditTotal) findViewById(R.id.txtCreditTotal);

			debitEdit = (ArbDBEditText) findViewById(R.id.txtDebit);
			creditEdit = (ArbDBEditText) findViewById(R.id.txtCredit);
			noteEdit = (ArbDBEditText) findViewById(R.id.txtNote);

			mainAccountEdit.setOnSetGuid(new AccountSelectListener(this, 1));
			dateEdit.addTextChangedListener(new FieldTextWatcher2(this, 0));
			debitEdit.addTextChangedListener(new FieldTextWatcher2(this, 1));
			creditEdit.addTextChangedListener(new FieldTextWatcher2(this, 2));

			if (!showCurrency) {
				findViewById(R.id.lblFirstCur).setVisibility(View.GONE);
				findViewById(R.id.chkCur).setVisibility(View.GONE);
				findViewById(R.id.txtFirstValue).setVisibility(View.GONE);
			}

			if (!costCenter) {
				findViewById(R.id.lblCost).setVisibility(View.GONE);
				findViewById(R.id.txtCost).setVisibility(View.GONE);
				findViewById(R.id.layoutCost).setVisibility(View.GONE);
			}

			{
				findViewById(R.id.chkTie).setVisibility(View.GONE);
				findViewById(R.id.lblDebitTieValue).setVisibility(View.GONE);
				findViewById(R.id.lblTie).setVisibility(View.GONE);
				findViewById(R.id.btnOrigin).setVisibility(View.GONE);
				findViewById(R.id.chkEquivalent).setVisibility(View.GONE);
				findViewById(R.id.lblCreditTieValue).setVisibility(View.GONE);
			}

			setLayoutColorAndLang();
			super.startSetting();
			// Resets the row count; slots already in items are not cleared, but rows past
			// itemCount + 1 are never passed to the adapter.
			itemCount = -1;
			loaded = true;

			gravityTextView(R.id.clmCost);

		} catch (Exception e) {
			ArbGlobal.addError("Acc152", e);
		} finally {
			ready = true;
			refreshList();
		}
	}

	/**
	 * The superclass result is discarded; the help title is always the pattern name.
	 */
	@Override
	public String getTitleHelp() {
		super.getTitleHelp();
		return patternName;
	}	
	
	public void clickOriginItems(View view) {

	}

	/**
	 * The click handlers map buttons to the methods above: add only appends a line, save passes
	 * print false, and print passes print false to printMovements.
	 */
	public void clickAddItems(View view) {
		addItems();
	}

	public void clickSave(View view) {
		saveMovements(false);
	}

	public void clickPrint(View view) {
		printMovements(false);
	}

	public void clickRefresh(View view) {
		refreshList();
	}
}
