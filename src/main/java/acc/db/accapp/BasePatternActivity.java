/*
 * An abstract journal-voucher screen that stages entry lines typed into input fields, shows
 * running totals, validates the voucher and writes its header row to the database. Lines go from
 * addItemFromInputs through addItem into the fixed items array, and reloadItems hands that array
 * to itemsAdapter for display. validateForSave, saveRecord and onSaveNew then persist the header
 * and pass the line saving to the adapter. Two layouts share the code: simple mode without a main
 * account, and the regular mode with one. startSetting must finish before lines can be added,
 * because it sets settingsLoaded, which addItemFromInputs checks.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Subclasses supply the layout and the settings; this class fills the fields below from view ids
 * during startSetting.
 */
public abstract class BasePatternActivity extends BillEditActivity {

	/**
	 * Read only inside startSetting. When true and the settings name a defAccFaceGuid, the
	 * line-account picker is limited to children of that account, so it must be set before
	 * startSetting runs.
	 */
	public boolean filterByParent = false;

	/**
	 * Assigned only when the screen is not in simple mode, so code that reads it first checks
	 * isSimpleMode or withoutMainAccount.
	 */
	public AccountsEdit accountEdit;

	public AccountsEdit itemAccountEdit;
	public ArbDbEditButton registerButton;
	public CurrencySpinner currencySpinner;
	/**
	 * Exchange rate of the header currency; getRate and both save paths turn a zero here into 1.
	 */
	public ArbDBEditTotal rateTotal;
	public ArbDBEditText debitEdit;
	public ArbDBEditText creditEdit;
	/**
	 * The value typed here is stored in each staged row's discount field, and tertiaryEdit's value
	 * in its taxRate field.
	 */
	public ArbDBEditText secondaryEdit;
	public ArbDBEditText tertiaryEdit;
	public ArbDBEditTotal creditTotal;
	public ArbDBEditTotal debitTotal;
	public ArbDBEditTotal balanceTotal;
	public CurrencySpinner itemCurrencySpinner;
	public ArbDBEditTotal itemAmountTotal;
	public CostEdit costCenterEdit;
	public ArbDBEditText itemNotesEdit;
	public ArbDbButton addButton;
	public TextView entryNumberView;

	public boolean defaultRowSelected = true;

	/**
	 * Owns the rows shown in the list. Its depthLevel bounds every row loop here, and those loops
	 * count a row only when indexOfGuid of its title returns -1.
	 */
	public final JournalEntryAdapter itemsAdapter = new JournalEntryAdapter();

	public boolean settingsLoaded = false;

	/**
	 * Both indices stay -1 until resetCurrency copies the spinners' current positions into them.
	 */
	public int currencyIndex = -1;
	public int itemCurrencyIndex = -1;

	/**
	 * Slot of the last staged row in items, or -1 when none is staged. addItem pre-increments it,
	 * so the first row lands in slot 0, and reloadItems passes lastItemIndex + 1 as the row count.
	 */
	public int lastItemIndex = -1;

	/**
	 * Staging area for lines added on this screen. Adding past slot 999 throws inside addItem,
	 * whose catch logs it as Acc157.
	 */
	public final ItemRecord3[] items = new ItemRecord3[1000];

	@Override
	public final boolean validateForSave() {
		try {
			addItemFromInputs(false);

			String currencyGuid = this.currencySpinner.getGUID();

			double currencyValue = this.rateTotal.getDouble();

			PatternSettings s = this.settings;

			// 1- التحقق من التوازن في حركات القيد المفرد
			if (this.isSimpleMode || s.withoutMainAccount) {

				boolean diff = true;

				try {

					// runOnUiThread runs the action at once only when called on the UI thread;
					// otherwise it is queued, and the sums below are read without waiting for it.
					runOnUiThread(new DelayedAction(this, 0));
                    double sumCredit = itemsAdapter.sumCredit();
                    double sumDebit = itemsAdapter.sumDebit();
                    // Both sums are compared as formatted text, so differences smaller than what
                    // formatAmountDigits prints still count as balanced.
                    String formattedNumber1 = AccountUtils.formatAmountDigits(sumCredit, false);
                    String formattedNumber2 = AccountUtils.formatAmountDigits(sumDebit, false);
                    diff = formattedNumber1.equals(formattedNumber2);


				} catch (Exception ex) {
					ArbGlobal.addError("Acc536", ex);
					// A failure while summing counts as unbalanced, so the save is refused rather
					// than let through.
					diff = false;
				}

				if (!diff) {
					AppContext.showMessage(R.string.not_balance);
					return false;
				}
			}

			// 2- التحقق من وجود على الاقل قيد واحد
			int count = this.itemsAdapter.countUnmatched();

			if (count == 0) {
				AppContext.showMessage(R.string.one_line_required);
				return false;
			}

			// 3- التحقق من نموذج القيد المزدوج
			if (!this.isSimpleMode && !s.withoutMainAccount) {

				String registerNumber = this.registerButton.getStr();

				String lastAccuntGuid = this.accountEdit.getGUID();

				// The all-zero GUID is the "nothing selected" value across this class.
				if (lastAccuntGuid.equals("00000000-0000-0000-0000-000000000000")) {
					AppContext.showMessage(R.string.enter_account);
					return false;
				}

				// the main account must not appear among the lines
				boolean check1 = true;
				try {
					// Each row's unitName holds the account GUID that addItem copied from the
					// Accounts query. If the loop throws, the error is logged as Acc013 and check1
					// stays true, so validation goes on.
					for (int i = 0; i < this.itemsAdapter.depthLevel; i++) {
						if (this.itemsAdapter.indexOfGuid(this.itemsAdapter.items[i].title) == -1
								&& this.itemsAdapter.items[i].unitName.equals(lastAccuntGuid)) {
							check1 = false;
							break;
						}
					}
				} catch (Exception ex) {
					ArbGlobal.addError("Acc013", ex);
				}

				if (!check1) {
					AppContext.showMessage(R.string.enter_account);
					return false;
				}

				// check if register required
				if (s.isMandatoryNumberRegester && registerNumber.equals("")) {
					AppContext.showMessage(R.string.enter_register);
					return false;
				}
			}

			// Returns false here without showing any message of its own.
			if (!this.isDateInRange(this.dateEdit.getDateNoTime())) {
				return false;
			}

			// A zero rate is refused here, even though getRate would have saved it as 1.
			if (currencyValue == 0) {
				showMes(R.string.enter_currency_value);
				return false;
			}

			// the base currency must have a rate of 1
			if (currencyValue != 1
					&& currencyGuid.toUpperCase().equals(
					AppContext.defaultCurrency.guid.toUpperCase())) {
				showMes(R.string.enter_currency_value);
				return false;
			}

			return super.validateForSave();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc568", ex);
		}

		return false;
	}

	@Override
	public final boolean saveRecord(boolean clearAfterSave, boolean closeAfterSave)
			throws Exception {
		super.saveRecord(clearAfterSave, closeAfterSave);

		String date = this.dateEdit.getDate();

		String dateTime = this.dateEdit.getDateTime();

		String note = this.notesEdit.getStr();

		int itemsCount = this.itemsAdapter.countUnmatched();

		savedGuid = this.currentGuid;

		String registerNumber = "";

		String lastAccGuid = "00000000-0000-0000-0000-000000000000";

		if (isSimpleMode || settings.withoutMainAccount) {
			// نعدل القيد المفرد والعادي
		} else { // اذا كان النموذج عادي وليس مفرد
			lastAccGuid = this.accountEdit.getGUID();

			registerNumber = this.registerButton.getStr();
		}

		String sql = " update " + this.tableName + " set "
				+ " Date = ?, DateTime = ?, Notes = ?, CurrencyGUID = ?, CurrencyVal = ?, SecurityID = ?, IsOffline = ?, DeviceSave = ?, DeviceID = ?, ModifiedDate = ?, UserGUID = ? ";

		if (!isSimpleMode) { // العادي
			sql += " , BondsPatternsGUID = ?, NumberRegester = ?, AccountGUID = ? ";
		}

		sql += " where GUID = ? ";

		// Placeholders are numbered in the order the SET list is built, so the binds below must
		// follow that order exactly.
		ArbDbStatement stmt = AppContext.getDb()
				.compileStatement(sql);

		stmt.bindDate(1, date);

		stmt.bindDateTime(2, dateTime);

		stmt.bindStr(3, note);

		stmt.bindGuid(4, this.getCurrencyGuid());

		stmt.bindDouble(5, this.getRate());

		stmt.bindInt(6, this.securityId);

		stmt.bindBool(7, AppContext.isOffline);

		stmt.bindInt(8, AppContext.getDeviceSave());

		stmt.bindInt(9, SettingsStore.activityID);

		stmt.bindDateTime(10, AppContext.getDateTimeNow());

		stmt.bindGuid(11, AppContext.userGuid);

		// The WHERE GUID placeholder is the last one: position 15 with the three extra columns, or
		// 12 without them.
		if (!isSimpleMode) {
			stmt.bindGuid(12, this.defaultAccountGuid);

			stmt.bindStr(13, registerNumber);

			stmt.bindGuid(14, lastAccGuid);

			stmt.bindGuid(15, this.currentGuid);
		} else { // مفرد
			stmt.bindGuid(12, this.currentGuid);
		}

		stmt.executeUpdate();

		// save items

		String currencyGuid = this.currencySpinner.getGUID();

		double value = this.rateTotal.getDouble();

		// Same zero-to-one rule as getRate, applied to the rate passed with the lines.
		if (value == 0) {
			value = 1;
		}

        // Simple mode saves lines with only currency and rate. The regular mode also passes the
        // customer GUID, the main account and the security id.
        if (this.isSimpleMode) {

            itemsAdapter.buildEntries(currentGuid, currencyGuid, value, date, dateTime);

        } else { // اذا كان النموذج عادي

            itemsAdapter.postEntries(currentGuid, date, dateTime, defaultCustomerGuid, lastAccGuid, currencyGuid, value, securityId);

        }

		// The third argument is 1 here, where onSaveNew passes 0.
		this.insertUserStatus(this.currentPosition, this.currentGuid, 1, 0.0,
				itemsCount);

		this.runOnUiThread(new DelayedAction(this, 2));

		this.showMes(R.string.record_saved);

		return true;
	}

	@Override
	public final boolean onSaveNew(boolean clearAfterSave, boolean closeAfterSave)
			throws Exception {
		super.onSaveNew(clearAfterSave, closeAfterSave);

		int number = AppContext.getMaxNumber(this.tableName, this.numberColumn) + 1;

		String date = this.dateEdit.getDate();

		String dateTime = this.dateEdit.getDateTime();

		String saveGuid = ArbSQLGlobal.newGuid();

		String note = this.notesEdit.getStr();

		int itemsCount = this.itemsAdapter.countUnmatched();

		String registerNumber = "";

		String lastAccGuid = "00000000-0000-0000-0000-000000000000";

		if (isSimpleMode || settings.withoutMainAccount) {
			// نضيف القيد المفرد والعادي
		} else { // اذا كان النموذج عادي وليس مفرد
			lastAccGuid = this.accountEdit.getGUID();

			registerNumber = this.registerButton.getStr();
		}

		this.savedGuid = saveGuid;

		// A zero defaultCustomerGuid is replaced with a new GUID. In the regular mode that value
		// is written as EntryGUID and passed to postEntries. onAfterAdd zeroes it again, so the
		// next voucher gets its own.
		if (defaultCustomerGuid.equals("00000000-0000-0000-0000-000000000000")) {
			defaultCustomerGuid = ArbSQLGlobal.newGuid();
		}

		// There are 13 base columns, plus 5 more outside simple mode, which gives the 18
		// placeholders below. The bind order follows this column list, so SecurityID sits at
		// position 10 here but at 6 in saveRecord.
		String sql = " insert into " + this.tableName + "  (Number, GUID, Date, DateTime, Notes,"
				+ " CurrencyGUID, CurrencyVal, DeviceSave, DeviceID, SecurityID, IsOffline,"
				+ " ModifiedDate, UserGUID ";

		if (!isSimpleMode) {
			sql += ", BondsPatternsGUID, NumberRegester, AccountGUID, EditorGUID, EntryGUID ";
		}

		sql += " ) values ";

		if (!isSimpleMode) {
			sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
		} else {
			sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
		}

		ArbDbStatement stmt = AppContext.getDb()
				.compileStatement(sql);

		stmt.bindInt(1, number);

		stmt.bindGuid(2, saveGuid);

		stmt.bindDate(3, date);

		stmt.bindDateTime(4, dateTime);

		stmt.bindStr(5, note);

		stmt.bindGuid(6, this.getCurrencyGuid());

		stmt.bindDouble(7, this.getRate());

		stmt.bindInt(8, AppContext.getDeviceSave());

		stmt.bindInt(9, SettingsStore.activityID);

		stmt.bindInt(10, this.securityId);

		stmt.bindBool(11, AppContext.isOffline);

		stmt.bindDateTime(12, AppContext.getDateTimeNow());

		stmt.bindGuid(13, AppContext.userGuid);

		if (!isSimpleMode) {
			stmt.bindGuid(14, this.defaultAccountGuid);

			stmt.bindStr(15, registerNumber);

			stmt.bindGuid(16, lastAccGuid);

			// EditorGUID is filled with the same current user GUID as UserGUID.
			stmt.bindGuid(17, AppContext.userGuid);

			stmt.bindGuid(18, this.defaultCustomerGuid);

		}

		stmt.executeInsert();

		// Save Items

		String currencyGuid = this.currencySpinner.getGUID();

		double value = this.rateTotal.getDouble();

		if (value == 0) {
			value = 1;
		}

        if (this.isSimpleMode) {

            itemsAdapter.buildEntries(saveGuid, currencyGuid, value, date,
                    dateTime);

        } else { // اذا كان النموذج عادي

            itemsAdapter.postEntries(saveGuid, date, dateTime, defaultCustomerGuid, lastAccGuid, currencyGuid, value, securityId);
        }

		this.currentGuid = saveGuid;

		// currentGuid is already set just above, so this branch only adds currentPosition. It is
		// updated when the form is kept open or closed, and left alone when clearing for the next
		// entry.
		if (!clearAfterSave || closeAfterSave) {
			this.currentGuid = saveGuid;
			currentPosition = number;
		}

		// Uses the freshly computed number and GUID, not currentPosition.
		this.insertUserStatus(number, saveGuid, 0, 0.0, itemsCount);

		this.runOnUiThread(new DelayedAction(this, 1));

		this.showMes(R.string.multi_voucher_saved);

		return true;
	}

	@Override
	public final void onDataChanged(boolean closeAfterSave, boolean isDeleted) {
		// Only queues the work on the UI thread; the mode value 2 is passed through unchanged.
		this.runOnUiThread(new DeferredAction2(this, closeAfterSave,
				isDeleted, 2));
	}

	@Override
	public final void onPostSave(boolean clearAfterSave, boolean closeAfterSave) {
		this.runOnUiThread(new ActionRunnable(clearAfterSave, 3, this));
	}

	@Override
	public void clearForm() {
		setModesFromFlag(true);
		try {
			this.lastItemIndex = -1;

			this.defaultRowSelected = true;

			notesEdit.setText("");

			this.itemAccountEdit.setGUID("00000000-0000-0000-0000-000000000000");

			this.currencySpinner.refreshSelection();

			this.itemCurrencySpinner.refreshSelection();

			this.itemAmountTotal.setText("");

			this.debitEdit.setText("");

			this.creditEdit.setText("");

			this.secondaryEdit.setText("");

			this.tertiaryEdit.setText("");

			this.itemNotesEdit.setText("");

			this.costCenterEdit.clear();

			this.registerButton.clear();

			this.updateButtonsState(false, false);

			this.reloadItems(true);

			reloadData();

			refreshView();

		} catch (Exception e) {
			ArbGlobal.addError("Acc1033", e);
		}
	}

	@Override
	public final void reloadData() {
		try {
            // Recalculated first so that the sums and the balance below read updated row values.
            itemsAdapter.recalculateDiffAmounts();
            double totalSecondary = itemsAdapter.sumCredit();
            double totalTertiary = itemsAdapter.sumDebit();
            double balance = 0.0;
            int i = 0;
            try {
                for (; i < itemsAdapter.depthLevel; i++) {
                    if (itemsAdapter.indexOfGuid(itemsAdapter.items[i].title) == -1) {
                        // The balance adds each counted row's discount converted by its row rate
                        // over the adapter's exchange rate. For example, a discount of 50 with a
                        // row rate of 2 and an exchange rate of 4 adds 25.
                        balance = itemsAdapter.items[i].discount * itemsAdapter.getRowRate(i) / itemsAdapter.exchangeRate + balance;
                    }
                }
            } catch (Exception ex) {
                // A failing row stops the loop but keeps the partial balance, and the totals are
                // still displayed.
                ArbGlobal.addError("Acc006", ex);
            }
            // debitTotal shows the credit sum and creditTotal the debit sum. startSetting binds
            // creditTotal to the txtTotalAmountDebit view, which matches this.
            debitTotal.setText(AccountUtils.formatAmountDigits(totalSecondary, false));
			creditTotal.setText(AccountUtils.formatAmountDigits(totalTertiary, false));

			balanceTotal.setText(AccountUtils.formatAmountDigits(balance, false));

			// Color
			if (AccountUtils.formatAmountDigits(totalSecondary, false).equals(AccountUtils.formatAmountDigits(totalTertiary, false))) {
				debitTotal.setTextColor(0xFF0000FF);
				creditTotal.setTextColor(0xFF069006);
			} else {
				debitTotal.setTextColor(0xFFFF0000);
				creditTotal.setTextColor(0xFFFF0000);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc570", e);
		}
	}

	/**
	 * Looks up the account and its optional tax by GUID, stages one row, refreshes the list and
	 * selects the new row. The account GUID is concatenated into the SQL text. When the query
	 * returns no row, nothing is staged, but reloadData still runs.
	 */
	public final void addItem(String accountGuid, double debit, double credit,
						   String notes, String currencyDescription, String currencyGuid,
						   double rate, String costCenterName, String costCenterGuid,
						   double secondaryAmount, double tertiaryAmount) {
		final ItemRecord3[] items = this.items;
		try {
			// Get Account Name
			String sql = " select Accounts.GUID, Accounts.Code, Accounts."
					+ AppContext.getNameField() + " as Name "
					+ "  , Accounts.Type as AccType "
					+ "  , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID "
					+ " , Coalesce(Taxes." + AppContext.getNameField() + ", '') as TaxName "
					+ " , Coalesce(Taxes.Price, 0) as TaxPrice "
					+ " , Coalesce(Taxes.Type, 0) as TaxType "
					+ " from Accounts "
					+ " left join Taxes on Taxes.GUID = TaxGUID "
					+ " where Accounts.GUID = '" + accountGuid + "'";

			ArbDbCursor c = null;

			try {
				c = AppContext.getDb()
						.rawQuery(sql);

				// On an empty result, isAfterLast is already true and the loop body never runs.
				c.moveToFirst();

				while (!c.isAfterLast()) {
					int index = ++lastItemIndex;

					items[index] = new ItemRecord3();
					items[index].sortOrder = index + 1;
					// A fresh GUID in title serves as the row's id, so the row can be found again
					// in the adapter after the reload below.
					items[index].title = ArbSQLGlobal.newGuid();

					// Set values
					items[lastItemIndex].unitName = c.getGuid("GUID");

					items[this.lastItemIndex].code = c.getStr("Code");

					items[this.lastItemIndex].name = c.getStr("Name");

					items[this.lastItemIndex].price = debit;

					items[this.lastItemIndex].cost = credit;

					items[this.lastItemIndex].discount = secondaryAmount;

					items[this.lastItemIndex].taxRate = tertiaryAmount;

					items[this.lastItemIndex].factor = rate;

					items[this.lastItemIndex].notes = currencyDescription;

					items[this.lastItemIndex].guid = currencyGuid;

					items[this.lastItemIndex].imagePath = costCenterName;

					items[this.lastItemIndex].categoryGuid = costCenterGuid;

					items[this.lastItemIndex].colorCode = notes;

					// حساب الضريبة
					if (settings.isCalVat) {
						items[this.lastItemIndex].branchGuid = c
								.getGuid("TaxGUID");

						items[this.lastItemIndex].taxName = c.getStr("TaxName");

						items[this.lastItemIndex].weight = (c.getDouble("TaxPrice"));

						items[this.lastItemIndex].rank = c.getInt("TaxType");

						double taxPrice = c.getDouble("TaxPrice");

						int taxType = c.getInt("TaxType");

						if (taxType == 0) { // نوع الضريبة نسبة اقتطاع
							items[lastItemIndex].taxRate = (-1 * taxPrice);
						} else { // نوع الضريبة نسبة اضافة
							items[this.lastItemIndex].taxRate = taxPrice;
						}
					}

					// The false argument takes the fillRows path, which copies lastItemIndex + 1
					// staged rows into the adapter before the search below.
					this.reloadItems(false);

					String rowGuid = items[this.lastItemIndex].title;
					for (int i = 0; i < this.itemsAdapter.depthLevel; i++) {
						if (this.itemsAdapter.items[i].title.equals(rowGuid)) {
							this.itemsAdapter.selectedPos = i;
							this.itemsAdapter.listView.setSelection(i);
							break;
						}
					}

					// Ends the loop after the first row, so at most one line is staged per call.
					break;
				}

			} finally {
				if (c != null)
					c.close();
			}

			// الحساب
			this.reloadData();

		} catch (Exception e) {
			ArbGlobal.addError("Acc157", e);
		}
	}

	@Override
	public void onAfterAdd() {
		updateButtonsState(false, false);

		defaultCustomerGuid = "00000000-0000-0000-0000-000000000000";

		// Arrange id's
		try {
			for (int i = 0; i < this.itemsAdapter.depthLevel; i++) {
				ItemRecord3 item = this.itemsAdapter.items[i];
				if (item != null) {
					item.title = ArbSQLGlobal.newGuid();
				}
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc309", ex);
		}

        reloadData();
	}

	@Override
	public void startSetting()
	{
		final PatternSettings s = this.settings;
		try{

            this.numberColumn = "Number";
            this.dateField = "Date";
            this.orderField = "Date";
            this.expandDate = true;
            isShowFooter = false;
            hasTax = false;
            this.hasEntryLines = true;
            this.isArbSys = true;
            this.isListScreen = false;

            // The additional section is shown only when the global flag is on and the screen is
            // not in simple mode.
            if (AccountSelection.isShowAdditionalBond && !isSimpleMode) {
                showAdditional = true;
            } else {
                showAdditional = false;
            }

            if (showAdditional) { // إظهار الإضافي  في الشاشة اذا كانت الوضع الخاص

                findViewById(R.id.LLAdditionalForReceipt).setVisibility(
                        View.VISIBLE);

            }

            dateEdit = (CalendarEdit) findViewById(R.id.txtDate);

            dateEdit.setDataAndRefresh(this);

            // The date is locked when the settings forbid changing it, or when
            // AccountUtils.hasViewId reports no allow_changes_date.
            if (!s.isAllowModifiedDate || !AccountUtils.hasViewId("allow_changes_date")) {

                dateEdit.setEnabled(false);
            }

            registerButton = (ArbDbEditButton) findViewById(R.id.etRegester);

            entryNumberView = (TextView) findViewById(R.id.txt_entry_number);

            registerButton.setHint(getLang(R.string.register));

            currencySpinner = (CurrencySpinner) findViewById(R.id.SPCurrency);

            currencySpinner.loadCurrencies(this, false, false);

            rateTotal = (ArbDBEditTotal) findViewById(R.id.txtRate);

            // الحساب الرئيسي
            if (!isSimpleMode) {
                accountEdit = (AccountsEdit) findViewById(R.id.etPatternGuid);

                accountEdit.labelView = (TextView) findViewById(R.id.etPatternName);

                accountEdit.loadLeafAccounts(this);

            } else {
                findViewById(R.id.etPatternName).setVisibility(View.GONE);
                findViewById(R.id.etPatternGuid).setVisibility(View.GONE);

            }

            // Hides the same views as simple mode does. accountEdit stays assigned here, but
            // validation and saving ignore it when withoutMainAccount is set.
            if (s.withoutMainAccount) {
                findViewById(R.id.etPatternName).setVisibility(View.GONE);
                findViewById(R.id.etPatternGuid).setVisibility(View.GONE);
            }

            ArbDbButton printButton = (ArbDbButton) findViewById(R.id.btnPrint);

            printButton.setOnClickListener(new ActionClickListener3(this, 2));

            printButton.setOnLongClickListener(new LongClickHandler4(this, 11));

            printButton.loadIcon(R.drawable.print);

            ArbDbButton deleteButton = (ArbDbButton) findViewById(R.id.btnDelete);

            deleteButton.setOnClickListener(new ActionClickListener3(this, 3));

            deleteButton.loadIcon(R.drawable.delete);

            ArbDbButton backButton = (ArbDbButton) findViewById(R.id.btnSide);

            backButton.setOnClickListener(new ActionClickListener3(this, 0));

            backButton.loadIcon(R.drawable.side_left);

			// Add new
			addButton = (ArbDbButton) findViewById(R.id.btnAdd);

			addButton.setOnClickListener(new ActionClickListener3(this, 1));

			addButton.loadIcon(R.drawable.add);

			this.itemAccountEdit = (AccountsEdit) findViewById(R.id.acEdit);

			this.itemAccountEdit.labelView = (TextView) findViewById(R.id.acName);

			this.itemAccountEdit.hold1Field = "IsForceCostCenter";

			this.itemAccountEdit.hold2Field = "CostGUID";

			// Offers only accounts with IsView = 1 and Type 1 or 4 that no other account names as
			// its parent.
			this.itemAccountEdit
					.loadAccountsWithFilter(
							this,
							" (IsView = 1) and (Type = 1 or Type = 4) and (Accounts.GUID not in (select ParentGuid from Accounts)) ");

			// The ParentGUID condition is joined with " and " when extraWhere already holds text,
			// and stands alone otherwise.
			if (this.filterByParent && !s.defAccFaceGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				if (!this.itemAccountEdit.extraWhere.equals("")) {
					this.itemAccountEdit.extraWhere += " and ";
				}

				this.itemAccountEdit.extraWhere += "(ParentGUID = '" + s.defAccFaceGuid + "')";
			}


			this.itemAccountEdit
					.setOnSetGuid(new CallbackDispatcher(this, 9));

			creditTotal = (ArbDBEditTotal) findViewById(R.id.txtTotalAmountDebit);

			debitTotal = (ArbDBEditTotal) findViewById(R.id.txtTotalAmount);

			balanceTotal = (ArbDBEditTotal) findViewById(R.id.txtTotalBalance);

			debitTotal.setReadOnly();

			creditTotal.setReadOnly();

			balanceTotal.setReadOnly();


            this.debitEdit = (ArbDBEditText) findViewById(R.id.etDebit);

            this.creditEdit = (ArbDBEditText) findViewById(R.id.etCredit);

            this.secondaryEdit = (ArbDBEditText) findViewById(R.id.etSecondary);

            this.tertiaryEdit = (ArbDBEditText) findViewById(R.id.etTertiary);

            this.itemNotesEdit = (ArbDBEditText) findViewById(R.id.etNotes);

            this.itemCurrencySpinner = (CurrencySpinner) findViewById(R.id.ItemCurrency);

            this.itemCurrencySpinner.loadCurrencies(this, false, true);

            itemAmountTotal = (ArbDBEditTotal) findViewById(R.id.txtItemRate);

            costCenterEdit = (CostEdit) findViewById(R.id.etCostGuuid);

            costCenterEdit.labelView = (TextView) findViewById(R.id.ItemCostName);
            costCenterEdit.loadCosts(this);
            costCenterEdit.extraWhere = "(IsView=1)";

            this.debitEdit.addTextChangedListener(new FieldClearWatcher(this, 0));

            this.creditEdit.addTextChangedListener(new FieldClearWatcher(this, 1));

            // Currency
            this.resetCurrency();

            this.currencySpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 0));

            this.itemCurrencySpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 1));


            if (!s.isFieldDebit) {
                findViewById(R.id.LLitemDebit).setVisibility(View.GONE);
                findViewById(R.id.ItemDebit).setVisibility(View.GONE);
                findViewById(R.id.etDebit).setVisibility(View.GONE);
            }
            if (!s.isFieldCredit) {
                findViewById(R.id.LLitemCredit).setVisibility(View.GONE);
                findViewById(R.id.ItemCredit).setVisibility(View.GONE);
                findViewById(R.id.etCredit).setVisibility(View.GONE);
            }
            if (!s.isFieldVatValue) {
                findViewById(R.id.LLSecondary).setVisibility(View.GONE);
                findViewById(R.id.ItemSecondary).setVisibility(View.GONE);
                findViewById(R.id.etSecondary).setVisibility(View.GONE);
            }
            if (!s.isFieldVatRate) {
                findViewById(R.id.LLTertiary).setVisibility(View.GONE);
                findViewById(R.id.ItemTertiary).setVisibility(View.GONE);
                findViewById(R.id.etTertiary).setVisibility(View.GONE);
            }
            // Under calculated or read-only VAT, the two tax input fields are hidden; with
            // isCalVat, addItem takes the tax from the account.
            if (s.isCalVat || s.isReadOnlyVat)
            {
                findViewById(R.id.ItemSecondary).setVisibility(View.GONE);
                findViewById(R.id.etSecondary).setVisibility(View.GONE);

                findViewById(R.id.ItemTertiary).setVisibility(View.GONE);
                findViewById(R.id.etTertiary).setVisibility(View.GONE);
            }

            if (!s.isFieldCurrency) {
                findViewById(R.id.LLitmeCurrency).setVisibility(View.GONE);
                findViewById(R.id.LLitemRate).setVisibility(View.GONE);
                findViewById(R.id.LLitemExchange).setVisibility(View.GONE);
            }
            if (!s.isCostCenter) {
                findViewById(R.id.ItemCostName).setVisibility(View.GONE);
                findViewById(R.id.etCostGuuid).setVisibility(View.GONE);
                findViewById(R.id.LLCostCenter).setVisibility(View.GONE);
            }

            if (!s.isFieldTie)
                findViewById(R.id.txtItemRate).setVisibility(View.GONE);
            if (!s.isFieldNotes) {
                findViewById(R.id.ItemNote).setVisibility(View.GONE);
                findViewById(R.id.etNotes).setVisibility(View.GONE);
                findViewById(R.id.LLNotes).setVisibility(View.GONE);
            }

            if (!SettingsStore.isDemoMode) {
                findViewById(R.id.tvBillsListNotes).setVisibility(View.GONE);
                findViewById(R.id.ivInfo).setVisibility(View.GONE);
            }

            if (s.isShowNumberRegester)
                findViewById(R.id.etRegester).setVisibility(View.VISIBLE);

            // The add-plus-tax button is hidden in simple mode, and whenever no VAT field is shown
            // and VAT is not calculated.
            if (isSimpleMode || (!s.isFieldVatValue && !s.isFieldVatRate && !s.isCalVat)) {
                findViewById(R.id.BtnAddPlusTax).setVisibility(View.GONE);
            }
            // accountEdit is assigned only outside simple mode, so it is locked only there.
            if (s.isNotChangeAccount && !isSimpleMode)
                this.accountEdit.setEnabled(false);

			// بدء الانشاء
			super.startSetting();

			// Load Items
			this.lastItemIndex = -1;
			this.reloadItems(true);

			this.settingsLoaded = true;

			if (!isSimpleMode && !s.withoutMainAccount) {
				// An all-zero defAccGuid in the settings falls back to the globally configured
				// AccountSelection.clinicAccountBox.
				if (!s.defAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
					this.accountEdit.setGUID(s.defAccGuid);
				} else {

					this.accountEdit.setGUID(AccountSelection.clinicAccountBox);
				}

			}

			this.refreshView();

		}catch(Exception ex)
		{
			ArbGlobal.addError("Acc1030", ex);
		}

	}


	/**
	 * Offline mode flips the requested language. When no record update is wanted, or the voucher
	 * is already saved, printing starts at once. Otherwise validateForSave, which also stages any
	 * pending line, must pass first. The two paths use TransactionSaveThread constructors that
	 * differ in argument order.
	 */
	public final void printDocument(View view, boolean isLatin, boolean previewMode, boolean isPrintA4, boolean updateRecord)
	{
		// offline mode swaps the print language
		if(SettingsStore.isOfflineMode)
			isLatin = !isLatin;

		if(!updateRecord || isSaved()) {
			showDialogMessage(view, R.string.printing, false);
			(new TransactionSaveThread(this, isLatin, previewMode, isPrintA4, view)).start();
		} else {
			if (validateForSave()) {
				try {
					showDialogMessage(view, R.string.printing, false);
					(new TransactionSaveThread(this, view,  isLatin, previewMode, isPrintA4)).start();
				}
				catch (Exception e) {
					ArbGlobal.addError("Acc898", e);
				}
			}
		}
	}

	/**
	 * Falls back to the default currency's GUID when the spinner throws, logging Acc463.
	 */
	public final String getCurrencyGuid() {
		try {
			return this.currencySpinner.getGUID();
		} catch (Exception e) {
			ArbGlobal.addError("Acc463", e);
		}
		return AppContext.defaultCurrency.guid;
	}
	/**
	 * Both a zero rate and a failure give 1.0. For example, an empty rate field that reads as 0
	 * yields 1.0.
	 */
	public final double getRate() {
		try {
			double rate = this.rateTotal.getDouble();

			if (rate == 0)
				rate = 1.0;

			return rate;
		} catch (Exception e) {
			ArbGlobal.addError("Acc463", e);
		}
		return 1.0;
	}

    /**
     * The subtitle is the account name of the single counted row when exactly one exists, and
     * empty otherwise.
     */
    public PrintOptions getSummary() {
        PrintOptions opt = new PrintOptions(0);
        opt.title = settings.name;
        String note = "";
        if(itemsAdapter.countUnmatched() == 1) {
            try {
                for(int i = 0; i < itemsAdapter.depthLevel; ++i) {
                    if(itemsAdapter.indexOfGuid(itemsAdapter.items[i].title) == -1) {
                        note = itemsAdapter.items[i].name;
                        break;
                    }
                }
            }
            catch(Exception ex) {
                ArbGlobal.addError("Acc687", ex);
            }
        }
        opt.subtitle = note;
        return opt;
    }

	/**
	 * The add button path shows messages, unlike the silent staging done by validateForSave.
	 */
	public void clickAddItems(View view) {

		this.addItemFromInputs(true);

	}

	public void clickOrigin(View v) {

	}

	public void clickPrint(View view) {
		printDocument(view, false, AccountSelection.isPrintPreview, false,true);
	}

    /**
     * Each print entry point calls its super handler, then printDocument with flags for language,
     * preview, A4 and whether to save first.
     */
    @Override
    public void previewA4(View view) {
        super.previewA4(view);
        printDocument(view, false, true, true, true);
    }

    @Override
    public void previewA4Latin(View view) {
        super.previewA4(view);
        printDocument(view, true, true, true, true);
    }

	@Override
	public void previewBill(View view) {
		super.previewBill(view);
		printDocument(view, false, true, false, true);
	}

    @Override
    public void previewLatin(View view) {
        super.previewLatin(view);
        printDocument(view, true, true, false, true);
    }

	/**
	 * The "without" variants pass updateRecord false, so they print without validating or saving.
	 */
	@Override
	public void previewWithout(View view) {
		super.previewWithout(view);
		printDocument(view, false, true, false, false);
	}

	@Override
	public void printingLatin(View view) {
		super.printingLatin(view);
		printDocument(view, true, AccountSelection.isPrintPreview, false, true);
	}

	@Override
	public void printingWithout(View view) {
		super.printingWithout(view);
		printDocument(view, false, AccountSelection.isPrintPreview, false, false);
	}



	/**
	 * Checks the input fields and stages one line from them. When showMessages is false, every
	 * check except the note length fails silently. The note-length check shows its message either
	 * way.
	 */
	public void addItemFromInputs(boolean showMessages)
	{
		try
		{
			if (!this.settingsLoaded) {

				if(showMessages)
					this.showMes(R.string.err_save_first);

				return;

			}

			PatternSettings s = this.settings;


			// True when no cost center is chosen; the settings' default is then applied. If that
			// default is also zero and cost centers are forced, the next check refuses the line.
			boolean forceCost = costCenterEdit.getGUID().equals("00000000-0000-0000-0000-000000000000");

			if (forceCost) {

				costCenterEdit.setGUID(s.defCostGuid);

			}

			// 1- Has unselected cost
			if (costCenterEdit.getGUID().equals("00000000-0000-0000-0000-000000000000") && s.isForceCostCenter) {

				if(showMessages)
					this.showMes(R.string.enter_cost);

				return;
			}

			double debit = this.debitEdit.getDouble();
			double credit = this.creditEdit.getDouble();
			double secondary = this.secondaryEdit.getDouble();
			double tertiary = this.tertiaryEdit.getDouble();


			final String notes = this.itemNotesEdit.getStr();

			String accountGuid = this.itemAccountEdit.getGUID();

			String costGuid = this.costCenterEdit.getGUID();

			String costName = this.costCenterEdit.getName();

			String currencyName = this.itemCurrencySpinner.getName();

			String currencyGuid = this.itemCurrencySpinner.getGUID();

			double rate = this.itemAmountTotal.getDouble();

			// Check zero currency
			if (currencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
				currencyName = this.currencySpinner.getName();

				currencyGuid = this.currencySpinner.getGUID();

				rate = this.rateTotal.getDouble();
			}

			// Check Account
			if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
				if(showMessages)
					AppContext.showMessage(R.string.enter_account);

				return;
			}

			// Exactly one side must carry the amount. For example, 0/0 and 5/5 are refused, while
			// 5/0 passes. So does -5/0, since only positive values on both sides and equal values
			// are caught.
			if ((debit > 0 && credit > 0) || debit == credit){
				// single side value
				if(showMessages)
					AppContext.showMessage(R.string.enter_debit_or_credit);

				return;
			}

			if (notes.length() > 255) {

				this.showMes(R.string.err_long_note);

				return;

			}


			// The currency name is passed in the currencyDescription slot, which addItem stores in
			// the row's notes field.
			this.addItem(accountGuid, debit, credit,  notes, currencyName, currencyGuid, rate, costName, costGuid, secondary, tertiary);

			// Reset
            this.itemAccountEdit.setGUID("00000000-0000-0000-0000-000000000000");

            this.debitEdit.setText("");

            this.creditEdit.setText("");

            this.secondaryEdit.setText("");

            this.tertiaryEdit.setText("");

            this.itemNotesEdit.setText("");

            this.costCenterEdit.setGUID("00000000-0000-0000-0000-000000000000");

            this.reloadData();

        }
        catch (Exception e) {

            ArbGlobal.addError("Acc162", e);
        }
    }

	/**
	 * With fillItems true, the adapter is fully bound. Simple mode passes currentGuid in the first
	 * GUID slot and zero in the second; the regular mode does the reverse. With false, only the
	 * staged rows are copied, up to lastItemIndex + 1, and the adapter's dirty flag follows
	 * editable.
	 */
	public final void reloadItems(boolean fillItems) throws Exception {

		ListView lv = (ListView) findViewById(R.id.lvItemRecord3s);
        PatternSettings s = this.settings;
		if (fillItems || itemsAdapter == null) {

            if (isSimpleMode)
            {
                this.itemsAdapter.bind(this, lv, items, currentGuid,
                        "00000000-0000-0000-0000-000000000000", this.dateEdit.getDate(), this.getCurrencyGuid(), this.getRate(),
                        s, isSimpleMode, fillItems, editable);
            }
            else
            {
                itemsAdapter.bind(this, lv, items, "00000000-0000-0000-0000-000000000000", currentGuid,
                        this.dateEdit.getDate(), this.getCurrencyGuid(), this.getRate(),
                        s, isSimpleMode, fillItems, editable);
            }

		} else {
            itemsAdapter.dirty = editable;
            itemsAdapter.fillRows(items, this.lastItemIndex + 1, "00000000-0000-0000-0000-000000000000", currentGuid,
                    this.getCurrencyGuid(), this.getRate(), fillItems);
		}

		// The adapter is reattached on both paths, so the list redraws with the new rows.
		lv.setAdapter(itemsAdapter);

		// Hide some parts

		if(!s.isFieldDebit)
			findViewById(R.id.LLitemDebit).setVisibility(View.GONE);

		if(!s.isFieldCredit)
			findViewById(R.id.LLitemCredit).setVisibility(View.GONE);

	}

	/**
	 * Restores both spinners and sets the header rate to 1. The line rate is emptied, so
	 * addItemFromInputs reads it as whatever an empty field gives.
	 */
	public final void resetCurrency() {
		try{

			this.currencySpinner.refreshSelection();

			this.itemCurrencySpinner.refreshSelection();

			this.currencyIndex = this.currencySpinner.getIndex();

			this.itemCurrencyIndex = this.itemCurrencySpinner.getIndex();

			this.rateTotal.setPrice(1);

			this.itemAmountTotal.setText("");
		}
		catch (Exception e) {
			ArbGlobal.addError("Acc1032", e);
		}
	}

	/**
	 * With areShown, btnAddPlus becomes visible outside simple mode. The delete button, held in
	 * btnAdd, is enabled only when areShown is false, which goes with add and edit mode 1;
	 * areShown true disables it and selects mode 2.
	 */
	public final void updateButtonsState(boolean areShown, boolean updateDocButton)
	{
		boolean areHidden = !areShown;

		// Add new
		if (areShown && !isSimpleMode)
			findViewById(R.id.btnAddPlus).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.btnAddPlus).setVisibility(View.GONE);


		View btnAdd = findViewById(R.id.btnDelete);

		if(areHidden) {
			btnAdd.setEnabled(true);
			setAddMode(1);
			setEditMode(1);
		}
		else {
			btnAdd.setEnabled(false);
			setAddMode(2);
			setEditMode(2);
		}
	}
}
