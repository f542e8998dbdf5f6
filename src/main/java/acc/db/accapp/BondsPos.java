/*
 * Edits pattern-based bond records stored in the PosBonds table. onCreate reads a pattern GUID
 * from the intent extras and copies that PosBondsPatterns row into settings. It then works out the
 * currency and parent-account options, wires buttons, totals and text watchers, and calls
 * startSetting to set the list filters and account pickers before the base class takes over.
 * reloadData derives the price and totals from the amount and VAT rate. onSaveNew inserts a row
 * and saveRecord updates one; both scale money by getCurrencyRate and bind parameters in column
 * order. Every print and preview action goes through printDocument, which can validate and save on
 * a background thread first.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CalendarEdit;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public class BondsPos extends BillEditActivity {
	public CalendarEdit dateEdit;
	public AccountsEdit accountEdit;
	public AccountsEdit contraAccountEdit;
	public TextView titleView;
	public ArbDBEditText amountEdit2;
	public ArbDBEditText priceEdit;
	public ArbDBEditText vatEdit;
	public ArbDBEditTotal debitTotal;
	public ArbDBEditTotal totalAmount;
	public ArbDBEditTotal vatTotal;
	public ArbDbEditButton registerButton;
	/**
	 * Rate returned by getCurrencyRate when the pattern uses a foreign currency. onCreate and
	 * clearForm take it from the pattern's rate, and loadRecordById takes it from the stored
	 * CurrencyVal.
	 */
	public double exchangeRate = 1.0;
	/**
	 * Value written to EditorGUID. It is reset to the current user in onCreate and clearForm, and
	 * forced to the current user on save when the pattern has IsShowEditor off.
	 */
	public String editorGuid = "00000000-0000-0000-0000-000000000000";
	/**
	 * Set by onCreate when the pattern's face account has at least one child account. startSetting
	 * then limits contra choices to those children, and clearForm leaves the contra account unset.
	 */
	public boolean usesParentAccount = false;
	public static final int DEFAULT_FLAG = 0;
	/**
	 * False while reloadData runs and until onCreate has attached the text watchers; reloadData's
	 * finally block always sets it back to true.
	 */
	public boolean totalsReady = false;
	
	@Override
	public final void startSetting() {
		useNumbering = true;
		numberColumn = "Number";
		orderField = "Date";
		dateField = "Date";
		// Scopes rows to the current pattern; onSaveNew uses it with getMaxNumber, so numbering
		// runs separately per pattern.
		secondaryFilter = "(BondsPatternsGUID = '" + defaultAccountGuid + "')";
		// Base WHERE text for the list query built by buildWhereClause; it also hides exported and
		// recycled rows.
		extraFilter = "(BondsPatternsGUID = '" + defaultAccountGuid +"')" +
				" and (IsExport = 0) and (IsRecycleBin = 0) ";
		// When billingMode is 7, or the pattern shows only the user's own bonds while allBranches
		// is off, the list keeps only rows whose EditorGUID is the current user.
		if (AccountUtils.billingMode == 7 || (settings.isShowUserOnlyBonds && !AccountUtils.allBranches)) {
			extraFilter += " and (PosBonds.EditorGUID = '" + AppContext.userGuid + "') ";
		}
		tableName = "PosBonds";
		loadPermissions(defaultAccountGuid, true,
				false);
		showFirstGroup = false;
		hasPhoto = false;
		hasColor = false;
		isFiltered = true;
		showSecondGroup = false;
		titleView = (TextView)this.findViewById(R.id.bonds_pos_title_tx);
		dateEdit = (CalendarEdit)this.findViewById(R.id.bonds_pos_date_ed);
		dateEdit.setDataAndRefresh(this);
		// The date stays editable only when the "allow_changes_date" view id is present.
		if(AccountUtils.hasViewId("allow_changes_date") == false) {
			dateEdit.setEnabled(false);
		}
		accountEdit = (AccountsEdit)this.findViewById(R.id.bonds_pos_account_ed);
		// Offers only visible accounts of type 1 or 4 that are not the parent of any other
		// account.
		accountEdit.loadAccountsWithFilter(this, 
				" (IsView = 1) and (Type = 1 or Type = 4) and (Accounts.GUID not in (select ParentGuid from Accounts)) ");
		contraAccountEdit = (AccountsEdit)this.findViewById(R.id.bonds_pos_contr_account_ed);
		contraAccountEdit.labelView = (TextView)findViewById(R.id.bonds_pos_contr_account_tx);
		contraAccountEdit.showSearchIcon = AccountSelection.isUseBarcodeCard;
		contraAccountEdit.loadLeafAccounts(this);
		// With a non-empty pattern default account and billingMode 7, that account is removed from
		// the contra choices.
		if(settings.defAccGuid.
				equals("00000000-0000-0000-0000-000000000000") == false
				&& AccountUtils.billingMode == 7
				) {
			contraAccountEdit.extraWhere += " and (GUID <> '"+
					settings.defAccGuid+"') ";
		}
		if (this.usesParentAccount &&
				settings.defAccFaceGuid.
				equals("00000000-0000-0000-0000-000000000000") == false
				) {
			// The " and " joiner is added only when earlier text exists, so the ParentGUID clause
			// can also stand alone.
			if (contraAccountEdit.extraWhere.equals("") == false) {
				contraAccountEdit.extraWhere += " and ";
			}
			contraAccountEdit.extraWhere += "(ParentGUID = '" +
					settings.defAccFaceGuid +
					"')";
		}
		
		TextView signTx = (TextView)findViewById(R.id.bonds_pos_totalamount_sign_tx);
		// The sign label shows the receipt text for debit-field patterns and the payment text
		// otherwise.
		if(settings.isFieldDebit) {
			signTx.setText(getLang(R.string.lang_REC));
		} else {
			signTx.setText(getLang(R.string.lang_PAY));
		}
		contraAccountEdit.setOnSetGuid(new CallbackDispatcher(this, 10));
		
		this.amountEdit2 = (ArbDBEditText)this.findViewById(R.id.bonds_pos_amount2_ed);
		this.priceEdit = (ArbDBEditText)this.findViewById(R.id.bonds_pos_price_ed);
		this.vatEdit = (ArbDBEditText)this.findViewById(R.id.bonds_pos_vatPercent_ed);
		// A read-only VAT pattern locks both the price field and the rate field.
		if (settings.isReadOnlyVat) {
			this.priceEdit.setReadOnly();
			this.vatEdit.setReadOnly();
		}
		if (settings.isNotChangeAccount) {
			this.accountEdit.setEnabled(false);
		}
		super.startSetting();
		refreshView();
		
	}
	
	/**
	 * Report title is the pattern name and the subtitle is the contra account's display name.
	 */
	public static PrintOptions buildReportParams(BondsPos currObj) {
		PrintOptions report = new PrintOptions(0);
		report.title = currObj.settings.name;
		report.subtitle = currObj.contraAccountEdit.getName();
		return report;
	}
	
	@Override
	public final boolean validateForSave() {
		try {
			String accGUID = accountEdit.getGUID();
			String contAccGUID = contraAccountEdit.getGUID();
			double amount = amountEdit2.getDouble();
			if (accGUID.equals("00000000-0000-0000-0000-000000000000")) {
				AppContext.showMessage(R.string.meg_check_account);
				return false;
			}
			if (contAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
				AppContext.showMessage(R.string.meg_check_account);
				return false;
			}
			if (contAccGUID.toUpperCase().equals(accGUID.toUpperCase())) {
				AppContext.showMessage(R.string.meg_check_account);
				return false;
			}
			if (amount == 0) {
				AppContext.showMessage(R.string.meg_check_amount);
				return false;
			}
			if (!isDateInRange(dateEdit.getDateNoTime())) {
				return false;
			}
			return super.validateForSave();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc568", ex);
			return false;
		}
	}
	
	@Override
	public final String buildWhereClause(String filter) {
		// The base result is discarded; only the query built here is returned.
		super.buildWhereClause(filter);
		String where = "";
		String baseFilter = extraFilter;
		try {
			String filterMain = "";
			if (!filter.equals("")) {
				// Quotes are doubled before the text is embedded; for example, A'1 becomes A''1.
				String safeFilter = filter.replace("'", "''");
				filterMain = " ((PosBonds.Notes LIKE '%" + safeFilter + "%') ";
				// MSSQL compares the number as varchar text; other engines compare the column to
				// the quoted text directly.
				if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
					filterMain += " or (CONVERT(varchar, PosBonds.Number) = '" +
							safeFilter + "') ";
				} else {
					filterMain += " or (PosBonds.Number = '" +
							safeFilter + "') ";
				}
				filterMain += ") ";
			}
			String hint = "";
			where = " select ";
			// The page limit is placed as "top N" after select on MSSQL and as a trailing "LIMIT
			// N" on other engines.
			if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				hint = Integer.toString(SettingsStore.pageLimit);
				where = " select  top " + hint;
			}
			where +=
					" PosBonds.Number, PosBonds.GUID, '' as Code, PosBonds.Number as Name, PosBonds.Date as Date, " +
					" coalesce(Accounts." + AppContext.getNameField()+ ", '') as Notes, " +
					" PosBonds.Notes as Notes2 from PosBonds " +
					" inner join Accounts on Accounts.GUID = PosBonds.AccountGUID ";
			// The search filter and the base filter are joined with "and"; each part is added only
			// when it is non-empty.
			if(filterMain.equals("") == false) {
				where += 
						" where "+filterMain;
				if(baseFilter.equals("") == false) {
					where += 
							" and "+baseFilter;
				}
			} else {
				if(baseFilter.equals("") == false) {
					where += 
							" where "+baseFilter;
				}
			}
			where +=
					" order by PosBonds.Date DESC, PosBonds.Number DESC";
			if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
				hint = Integer.toString(SettingsStore.pageLimit);
				where += " LIMIT " + hint;
			}
		} catch (Exception ex) {
			// On failure the error is logged and the partly built text is returned.
			ArbGlobal.addError("Acc259", ex, where);
		}
		return where;
	}
	
	@Override
	public final boolean saveRecord(boolean saveNew, boolean printAfterSave) throws Exception {
		// Updates the row identified by currentGuid with the current form values.
		super.saveRecord(saveNew, printAfterSave);
		String date = dateEdit.getDate();
		
		String notes = notesEdit.getStr();
		String accGUID = accountEdit.getGUID();
		String contAccGUID = contraAccountEdit.getGUID();
		// Amounts are stored in base terms; for example, 100 at a rate of 3.75 is stored as 375.
		double amount2 = amountEdit2.getDouble() *
				this.getCurrencyRate();
		double price = priceEdit.getDouble();
		price *= this.getCurrencyRate();
		double vatPercent = vatEdit.getDouble();
		String registerNumber = registerButton.getStr();
		double debit = 0;
		// Splits the signed price: 5 gives debit 5 and credit 0, while -5 gives debit 0 and credit
		// 5.
		if(price > 0) {
			debit = price;
		}
		double credit = 0;
		if(price < 0) {
			credit = -1 * price;
		}
		if (settings.isShowEditor == false) {
			this.editorGuid = AppContext.userGuid;
		}
		String q =
				" update " + this.tableName +
				" set  "+
				" Date = ?, " +
				" BondsPatternsGUID = ?, " +
				" NumberRegester = ?, " +
				" Notes = ? , " +
				" AccountGUID = ?, " +
				" ContraAccGUID = ?, " +
				" Debit = ?, " +
				" Credit = ?, " +
				" VAT = ?, " +
				" VATInclusive = ?, " +
				" VATExclusive = ?, " +
				" VATCelsius = ?, " +
				" IsExport = ?, " +
				" DeviceSave = ?, " +
				" DeviceID = ?, " +
				" ExportGUID = ?, " +
				" EditorGUID = ?, " +
				" CurrencyGUID = ?, " +
				" CurrencyVal = ?, " +
				" SecurityID = ?, " +
				" IsOffline = ?, " +
				" ModifiedDate = ?, " +
				" UserGUID = ? " +
				" where GUID = ? ";
		
		ArbDbStatement st = 
				AppContext.getDb().compileStatement(q);
		// Binding is positional; j advances once per placeholder, so each bind must match the
		// column order in q.
		int j = 1;
		st.bindDate(j++, date);
		st.bindGuid(j++, this.defaultAccountGuid);
		st.bindStr(j++, registerNumber);
		st.bindStr(j++, notes);
		st.bindGuid(j++, accGUID);
		st.bindGuid(j++, contAccGUID);
		// The amount goes into Debit when isFieldDebit is false and into Credit when it is true,
		// with 0 in the other column.
		if(settings.isFieldDebit == false) {
			st.bindDouble(j++, 
					amount2);
			st.bindDouble(j++, 0);
		} else {
			st.bindDouble(j++, 0);
			st.bindDouble(j++,
					amount2);
		}
		st.bindDouble(j++, 
				price);
		st.bindDouble(j++, credit);
		st.bindDouble(j++, debit);
		st.bindDouble(j++, vatPercent);
		st.bindBool(j++, false);
		st.bindInt(j++,
				AppContext.getDeviceSave());
		st.bindInt(j++,
				SettingsStore.activityID);
		// Each update sets IsExport to false and ExportGUID to the empty GUID.
		st.bindGuid(j++, "00000000-0000-0000-0000-000000000000");
		st.bindGuid(j++, editorGuid);
		st.bindGuid(j++, settings.defCurrencyGuid);
		st.bindDouble(j++, 
				this.getCurrencyRate());
		st.bindInt(j++, securityId);
		st.bindBool(j++,
				AppContext.isOffline);
		st.bindDateTime(j++, AppContext.getDateTimeNow());
		st.bindGuid(j++, AppContext.userGuid);
		st.bindGuid(j++, this.currentGuid);
		st.executeUpdate();
		// The update path passes 1 as the third argument here, where onSaveNew passes 0.
		insertUserStatus(currentPosition,
				currentGuid, 1, amount2,
				0);
		AppContext.showMessage(R.string.lang_editSucc);
		return true;
	}
	
	@Override
	public final boolean onSaveNew(boolean saveNew, boolean printAfterSave) throws Exception {
		super.onSaveNew(saveNew, printAfterSave);
		// The new number is one above the highest number in this pattern; for example, a current
		// maximum of 41 gives 42.
		int recordNumberNew = 1 + AppContext.getMaxNumber(tableName, secondaryFilter);
		String date = dateEdit.getDate();
		// The insert stores both the date and the full date-time, while updates rewrite only Date.
		String dateTime = dateEdit.getDateTime();
		String guid = ArbSQLGlobal.newGuid();
		
		String notes = notesEdit.getStr();
		String accGUID = accountEdit.getGUID();
		String contAccGUID = contraAccountEdit.getGUID();
		double amount2 = amountEdit2.getDouble() *
				this.getCurrencyRate();
		double price = priceEdit.getDouble();
		price *= this.getCurrencyRate();
		double vatPercent = vatEdit.getDouble();
		String registerNumber = registerButton.getStr();
		double debit = 0;
		if(price > 0) {
			debit = price;
		}
		double credit = 0;
		if(price < 0) {
			credit = -1 * price;
		}
		if (settings.isShowEditor == false) {
			this.editorGuid = AppContext.userGuid;
		}
		String q =
				" insert into " + this.tableName +
				" "+
				" (Number, GUID, Date, DateTime, " +
				" NumberRegester, " +
				" BondsPatternsGUID, " +
				" Notes, " +
				" AccountGUID, " +
				" ContraAccGUID, " +
				" Debit, " +
				" Credit, " +
				" VAT, " +
				" VATInclusive, " +
				" VATExclusive, " +
				" VATCelsius, " +
				" IsExport, " +
				" DeviceSave, " +
				" DeviceID, " +
				" ExportGUID, " +
				" EditorGUID, " +
				" CurrencyGUID, " +
				" CurrencyVal, " +
				" SecurityID, " +
				" IsOffline, " +
				" ModifiedDate, " +
				" UserGUID" +
				") " +
				" values " +
				" (?, ?, ?, ?, " +
				" ?, " +
				" ?, " +
				" ?, " +
				" ?, " +
				" ?, " +
				" ?, " +
				" ?, " +
				" ?, " +
				" ?, " +
				" ?, " +
				" ?, " +
				" ?, " +
				" ?, " +
				" ?, " +
				" ?, " +
				" ?, " +
				" ?, " +
				" ?, " +
				" ?, " +
				" ?, " +
				" ?, " +
				" ? " +
				") ";
		ArbDbStatement st = AppContext.getDb().compileStatement(q);
		int j = 1;
		st.bindInt(j++,
				recordNumberNew);
		st.bindGuid(j++, guid);
		st.bindDate(j++, date);
		st.bindDateTime(j++, dateTime);
		st.bindStr(j++, registerNumber);
		st.bindGuid(j++, this.defaultAccountGuid);
		st.bindStr(j++, notes);
		st.bindGuid(j++, accGUID);
		st.bindGuid(j++, contAccGUID);
		// Same Debit/Credit choice as in saveRecord, bound in the same column order.
		if(settings.isFieldDebit == false) {
			st.bindDouble(j++, 
					amount2);
			st.bindDouble(j++, 0);
		} else {
			st.bindDouble(j++, 0);
			st.bindDouble(j++,
					amount2);
		}
		st.bindDouble(j++, 
				price);
		st.bindDouble(j++, credit);
		st.bindDouble(j++, debit);
		st.bindDouble(j++, vatPercent);
		st.bindBool(j++, false);
		st.bindInt(j++,
				AppContext.getDeviceSave());
		st.bindInt(j++,
				SettingsStore.activityID);
		st.bindGuid(j++,
				"00000000-0000-0000-0000-000000000000");
		st.bindGuid(j++, 
				editorGuid);
		st.bindGuid(j++, settings.defCurrencyGuid);
		st.bindDouble(j++,
				getCurrencyRate());
		st.bindInt(j++, securityId);
		st.bindBool(j++,
				AppContext.isOffline);
		st.bindDateTime(j++, AppContext.getDateTimeNow());
		st.bindGuid(j++, AppContext.userGuid);
		st.executeInsert();
		AppContext.showMessage(R.string.lang_saveSucc);
		
		// The form adopts the new row when saveNew is false or printAfterSave is true, so a
		// following print finds the saved record.
		if (!saveNew || printAfterSave) {
			this.currentGuid = guid;
			this.currentPosition = recordNumberNew;
		}
		insertUserStatus(recordNumberNew, guid, 0, amount2, 0);
		this.refreshView();
		return true;
	}
	

	@Override
	public final void onDataChanged(final boolean saveNew, final boolean printAfterSave) {
		// The follow-up work is queued on the UI thread rather than run on the calling thread.
		this.runOnUiThread(new DeferredAction2(this, saveNew, printAfterSave, 3));
	}
	
	@Override
	public final void onPostSave(final boolean saveNew, final boolean printAfterSave) {
		this.runOnUiThread(new ActionRunnable(saveNew, 4, this));
	}
	
	@Override
	public final void setModesFromFlag(boolean setNewFlag) {
		// Mode 1 enables the delete button and mode 2 disables it.
		if(setNewFlag) {
			this.setAllModes(1);
		} else {
			this.setAllModes(2);
		}
		View deleteButton = this.findViewById(R.id.vatRcp_delete_button);
		deleteButton.setEnabled(setNewFlag);
	}
	
	@Override
	public final void clearForm() {
		PatternSettings patternSettings = settings;
		this.resetFields(true);
		try {
			exchangeRate = patternSettings.currencyRate;
			notesEdit.setText("");
			amountEdit2.setText("");
			priceEdit.setText("");
			vatEdit.setText("");
			registerButton.clear();
			editorGuid = AppContext.userGuid;
			// The account is chosen in fallback order: pattern default, then the helper's default
			// account, then clinicAccountBox.
			if(patternSettings.defAccGuid.
					equals("00000000-0000-0000-0000-000000000000") == false) {
				accountEdit.setGUID(patternSettings.defAccGuid);
			} 
			else if (AccountUtils.helper.defaultAccount.equals("00000000-0000-0000-0000-000000000000") == false) {
				accountEdit.setGUID(AccountUtils.helper.defaultAccount);
			} else {
				accountEdit.setGUID(AccountSelection.clinicAccountBox);
			}
			
			// With a parent face account the contra account stays blank, because the face account
			// is not itself a selectable child.
			if(this.usesParentAccount == false) {
				contraAccountEdit.setGUID(patternSettings.defAccFaceGuid);
			}
			changeBalance("00000000-0000-0000-0000-000000000000");
			
			this.setModesFromFlag(true);
			this.refreshView();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc166", ex);
		}
	}
	
	
	public final double getCurrencyRate() {
		double currencyRate = 1.0;
		// Returns 1 for base-currency patterns, so stored amounts equal the typed ones.
		if(settings.useCurrency == false) {
			currencyRate = 1.0;
		} else {
			currencyRate = exchangeRate;
		}
		return currencyRate;
	}
	
	@Override
	public final void reloadData() {
		this.totalsReady = false;
		try {
			double orgAmount = amountEdit2.getDouble();
			double vatPercent = vatEdit.getDouble();
			// When the rate is zero, the price field keeps whatever value was typed.
			if (vatPercent != 0) {
				double tax = vatPercent;
				// a negative rate selects the other calculation mode
				boolean addTax = true;
				if(tax < 0) {
					tax *= -1;
					addTax = false;
				}
				// The margin is computed on the absolute amount; a zero amount forces the price to
				// 0.
				double absAmount = orgAmount;
				if (absAmount < 0) {
					absAmount *= -1;
				}
				double finalPrice = 0;
				if (absAmount != 0 && tax != 0) {
					finalPrice = 
						MaterialCostCalc.applyPercentMargin(
							addTax?1:0, absAmount, tax);
				}
				priceEdit.setPrice(finalPrice);
			}
			
			double price = priceEdit.getDouble();
			// The total adds the price only when it is positive; for example, amount 100 with
			// price 15 shows 115, while price -15 leaves 100.
			double totalDebit = orgAmount;
			if (price > 0) {
				totalDebit = orgAmount + price;
			}
			totalAmount.setPrice(totalDebit);
			this.vatTotal.setPrice(price);
			// Debit-field patterns show the total in blue and the debit total in green; otherwise
			// both are shown in red.
			if(settings.isFieldDebit) {
				totalAmount.setTextColor(Color.BLUE);
				debitTotal.setTextColor(0xFF069006);
			} else {
				totalAmount.setTextColor(Color.RED);
				debitTotal.setTextColor(Color.RED);
			}
			updateTitleCurrency();
			
		} catch (Exception ex) {
			ArbGlobal.addError("Acc570", ex);
		} finally {
			this.totalsReady = true;
		}
	}
	
	public final void updateTitleCurrency() {
		PatternSettings patternSettings = settings;
		ArbGlobal.addMes("reloadTitleCurrency:00" + patternSettings.useCurrency);
		// The title is rewritten only for foreign currency, as "name / rate label:rate"; otherwise
		// it is left unchanged.
		if (patternSettings.useCurrency) {
			String title = patternSettings.name + " / " + getLang(R.string.currency_rate) + ":"
					+ AccountUtils.formatPrice(getCurrencyRate(), true);
			ArbGlobal.addMes("reloadTitleCurrency:01" + title);
			titleView.setText(title);
		}
	}
	
	public final void loadCustomerAccount(String custGUID) {
		try {
			// An empty GUID means the customer has no account, and the method then leaves the form
			// unchanged.
			String acctGUID = AppContext.getDb().getValueGuid("Customers", "AccountGUID", "GUID = '" + custGUID + "'");
			if(acctGUID.equals("00000000-0000-0000-0000-000000000000")) {
				return;
			}
			AccountsEdit accountsEdit = this.contraAccountEdit;
			// An open picker dialog is closed first; a failure here is logged on its own so the
			// account is still set.
			try {
				Dialog dialog = accountsEdit.dialog;
				if (dialog != null) {
					dialog.dismiss();
					accountsEdit.dialog = null;
				}
			} catch (Exception ex) {
				ArbGlobal.addError("DB200", ex);
			}
			this.contraAccountEdit.setGUID(acctGUID);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc1098", ex);
		}
		
	}
	
	@Override
	public final void deleteRecordRow() throws Exception {
		// A final-delete pattern removes the row outright; otherwise the row is moved to the
		// recycle bin. In both cases executeSql runs afterwards with an empty filter.
		if (settings.isDeleteFinal) {
			String q =
					"delete from PosBonds where GUID = '" +
							this.currentGuid + "'";
			AppContext.getDb().execSQL(q);
		} 
		else {
			CodeGenerator.moveToRecycleBin(this.tableName,
					this.currentGuid);
		}
		executeSql("");
	}
	
	
	@Override
	public final void loadRecordById(int recordPos, String guid) throws Exception {
		super.loadRecordById(recordPos, guid);
		
		String w;
		String q;
		w = " where GUID = '" + guid + "'";
		q = " select Number, Date, AccountGUID, ContraAccGUID, Debit, Credit, EditorGUID, NumberRegester, Notes, CurrencyVal, IsExport, " +
				" VAT, VATCelsius, SecurityID, " +
				" IsRecycleBin, ModifiedDate, UserGUID " +
				" from " + this.tableName + w;
		ArbDbCursor cursor = AppContext.getDb().rawQuery(q);
		cursor.moveToFirst();
		// CurrencyVal is read right after moveToFirst, ahead of the row-exists check below.
		if(settings.useCurrency) {
			exchangeRate = cursor.getDouble("CurrencyVal");
		} else {
			exchangeRate = 1;
		}
		// Form filling is queued on the UI thread, and the cursor stays open for that task.
		if (cursor.isAfterLast() == false) {
			readRecordInfo(cursor);
			
			this.runOnUiThread(new CursorUiTask(this, cursor, 15));
		}
	}
	
	@Override
	public final String getReportFile(boolean item) {
		// The report name comes from the selected report index, the "BondPos" base name and the A4
		// flag.
		return AccountUtils.appendReportSuffix(
						SettingsStore.getSelectedIndex(item),
				"BondPos", AppContext.isA4Print());
	}
		
	public final void printDocument(final View view,
			boolean printLatin,
			final boolean printPreview,
			final boolean printA4,
			final boolean doSave) {
		// In offline mode the Latin flag is inverted before it is used.
		if (SettingsStore.isOfflineMode) {
			printLatin = !printLatin;
		}
		final boolean pl = printLatin;
		
		// Saving happens only when requested and the record is editable; invalid input stops the
		// print without starting a thread.
		if (doSave && !isReadOnlyRecord()) {
			if (!validateForSave()) {
				return;
			}
			try {
				showDialogMessage(view,
						R.string.lang_loading, false);
				new BondsPosSaveThread(this, view, pl,
						printPreview,
						printA4
						).start();
			} catch (Exception ex) {
				ArbGlobal.addError("Acc899", ex);
			}
			return;
		}
		showDialogMessage(view,
				R.string.lang_loading, false);
		// The other thread overload, with the view passed last, is used when no save is requested.
		new BondsPosSaveThread(this,
				pl, printPreview,
				printA4, view).start();
	}

	
	/**
	 * Prints with the global preview choice and saves first.
	 */
	public void clickPrint(View target) {
		printDocument(target, false,
				AccountSelection.isPrintPreview, false, true);
	}
	
	@Override
	public void previewWithout(View target) {
		super.previewWithout(target);
		// Preview without saving.
		printDocument(target, false, true, false, false);
	}


	@Override
	public void previewA4(View target) {
		super.previewA4(target);
		// A4 preview that saves first.
		printDocument(target, false, true, true, true);
	}
	
	@Override
	public void previewLatin(View target) {
		super.previewLatin(target);
		printDocument(target, true, true, false, true);
	}

	@Override
	public void previewA4Latin(View target) {
		super.previewA4Latin(target);
		// Latin A4 preview that saves first.
		printDocument(target, true, true, true, true);
		
	}

	@Override
	public void previewBill(View target) {
		super.previewBill(target);
		printDocument(target, false, true, false, true);
	}

	@Override
	public void printingWithout(View target) {
		super.printingWithout(target);
		// Prints with the global preview choice but without saving.
		printDocument(target, false,
				AccountSelection.isPrintPreview,
				false, false);
	}
	

	@Override
	public void printingLatin(View target) {
		super.printingLatin(target);
		printDocument(target, true,
				AccountSelection.isPrintPreview,
				false, true);
	}
	
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		PatternSettings patternSettings = settings;
		// Cleared before the base onCreate so that loadExtras runs only at the end of this method,
		// after the widgets exist.
		this.loadExtrasOnStart = false;
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.vatrcp_edit);
		
		try {
			defaultAccountGuid = this.getExtrasGUID("PatternsGUID");
			// An invalid pattern GUID closes the screen.
			if (!ArbSQLGlobal.isValueGUID(defaultAccountGuid)) {
				errorSettingClose();
				return;
			}
			
			String q = " select * from PosBondsPatterns where IsView = 1 "
					+ " and GUID = '" + defaultAccountGuid + "' ";
					
			ArbDbCursor curPatterns = null;
			
			try {
				curPatterns = AppContext.getDb().rawQuery(q);
				curPatterns.moveToFirst();
				// A hidden or missing pattern also closes the screen; the cursor is closed in
				// finally on every path.
				if (curPatterns.isAfterLast()) {
					errorSettingClose();
					return;
				}
				{
					patternSettings.name = curPatterns.getStr(AppContext.getNameField());
					patternSettings.isFieldDebit = curPatterns
							.getInt("IsFieldDebit") == 1;
					patternSettings.defAccGuid = curPatterns
							.getGuid("DefAccGUID");
					patternSettings.defAccFaceGuid = curPatterns
							.getGuid("DefAccFaceGUID");
					patternSettings.isShowEditor = curPatterns
							.getBool("IsShowEditor");
					patternSettings.isFieldVatValue = curPatterns
							.getBool("IsFieldVATValue");
					patternSettings.isFieldVatRate = curPatterns
							.getBool("IsFieldVATRate");
					patternSettings.isCalVat = curPatterns
							.getBool("IsCalVAT");
					patternSettings.isReadOnlyVat = curPatterns
							.getBool("IsReadOnlyVAT");
					patternSettings.defVatAccGuid = 
							curPatterns.getGuid("DefVatAccGUID");
					patternSettings.isDeleteFinal = 
							curPatterns.getBool("IsDeleteFinal");
					patternSettings.isNotChangeAccount = 
							curPatterns.getBool("IsNotChangeAccount");
					patternSettings.isShowNumberRegester = 
							curPatterns.getBool("IsShowNumberRegester");
					patternSettings.isShowUserOnlyBonds = 
							curPatterns.getBool("IsShowUserOnlyBonds");
					patternSettings.defCurrencyGuid = 
							curPatterns.getGuid("DefCurrencyGUID");
					patternSettings.isPrintBalanceCust = AccountSelection.isPrintBalanceCust;
				}
			} finally {
				if (curPatterns != null) {
					curPatterns.close();
					curPatterns = null;
				}
			}
			// An empty currency falls back to the app default. Any non-base currency turns on
			// useCurrency using today's rate.
			if (patternSettings.defCurrencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
				patternSettings.defCurrencyGuid = AppContext.defaultCurrency.guid;
			}
			if(AppContext.isBaseCurrency(
						patternSettings.defCurrencyGuid) == false) {
				patternSettings.useCurrency = true;
				String currencyDate = AppContext.getDateNow();
				patternSettings.currencyRate = 
					AppContext.getCurrencyRate(patternSettings.defCurrencyGuid,
							currencyDate);
				AppContext.getDb().getValueStr("Currency", "Code",
						"GUID = '"+patternSettings.defCurrencyGuid+"'", "");
				exchangeRate = patternSettings.currencyRate;
			}
			if (patternSettings.defAccFaceGuid.equals("00000000-0000-0000-0000-000000000000") == false) {
				int cRecords = AppContext.getDb().getCount("Accounts", "ParentGuid = '" +
						patternSettings.defAccFaceGuid + "'");
				if (cRecords > 0) {
					usesParentAccount = true;
				}
			}
			titleText = patternSettings.name;
			// Final deletion stays on only when isPrintDemoAllowed returns true.
			if(SettingsStore.isPrintDemoAllowed() == false) {
				patternSettings.isDeleteFinal = false;
			}
			ArbDbButton btnAdd = (ArbDbButton)this.findViewById(R.id.vatRcp_add_button);
			btnAdd.setOnClickListener(new ClickHandler3(this, 0));
			btnAdd.setOnLongClickListener(new LongClickHandler4(this, 12));
			btnAdd.loadIcon(R.drawable.new_description_ab2);
			ArbDbButton btnDeleteRecord = (ArbDbButton)this.findViewById(R.id.vatRcp_delete_button);
			btnDeleteRecord.setOnClickListener(new ClickHandler3(this, 1));
			btnDeleteRecord.loadIcon(R.drawable.recyclebin);
			this.findViewById(R.id.vatRcp_preview_celsius_button).setVisibility(View.INVISIBLE);
			this.findViewById(R.id.vatRcp_print_celsius_button).setVisibility(View.INVISIBLE);			
			debitTotal = (ArbDBEditTotal)this.findViewById(R.id.bonds_pos_total_ed);
			this.totalAmount = (ArbDBEditTotal)this.findViewById(R.id.bonds_pos_totalamount_ed);
			vatTotal = (ArbDBEditTotal)this.findViewById(R.id.bonds_pos_price_total_ed);
			registerButton = (ArbDbEditButton)this.findViewById(R.id.bonds_pos_register_ed);
			
			totalAmount.setReadOnly();
			debitTotal.setReadOnly();
			vatTotal.setReadOnly();
			((TextView)findViewById(R.id.bonds_pos_price_tx)).setText(getLang(R.string.lang_adjustValue));
			
			// Price, rate and register-number fields are hidden when the pattern turns them off.
			if (patternSettings.isFieldVatValue == false) {
				findViewById(R.id.bonds_pos_lPrice).setVisibility(View.GONE);
				findViewById(R.id.bonds_pos_price_ed).setVisibility(View.GONE);
			}
			if (patternSettings.isFieldVatRate == false) {
				findViewById(R.id.bonds_pos_lvatPercent).setVisibility(View.GONE);
				findViewById(R.id.bonds_pos_vatPercent_ed).setVisibility(View.GONE);
			}
			
			if(patternSettings.isShowNumberRegester == false) {
				findViewById(R.id.bonds_pos_lRegisterNumber).setVisibility(View.GONE);
				findViewById(R.id.bonds_pos_register_ed).setVisibility(View.GONE);
			}
			
			findViewById(R.id.bonds_pos_lPayMode).setVisibility(View.GONE);
			editorGuid = AppContext.userGuid;
			deleteFinal = patternSettings.isDeleteFinal;
			// startSetting needs the totals and register button assigned above, and it runs before
			// the text watchers are attached.
			this.startSetting();
			
			refreshView();
			gravityLayoutView(R.id.action_col);
			// Access level 1 hides the footer layout.
			if(SettingsStore.getAccessLevel() == 1) {
				View view = findViewById(R.id.footer_lay);
				view.setVisibility(View.GONE);
			}
			amountEdit2.addTextChangedListener(new BondsPosTextWatcher(this, 0));
			priceEdit.addTextChangedListener(new BondsPosTextWatcher(this, 1));
			vatEdit.addTextChangedListener(new BondsPosTextWatcher(this, 2));
			totalsReady = true;
			loadExtras();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc163", ex);
			errorSettingClose();
		}
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// Request 10 returns a "SCAN_RESULT" extra. After trimming it must be a valid GUID, and it
		// is then looked up as a customer GUID.
		case 10:
			try {
				if (resultCode == RESULT_OK) {
					String custGUID = intent.getStringExtra("SCAN_RESULT").trim();
					if(ArbSQLGlobal.isValueGUID(custGUID)) {
						ArbGlobal.addMes("custGUID: " + custGUID);
						this.loadCustomerAccount(custGUID);
					}
				} else if (resultCode == RESULT_CANCELED) {
					// Handle cancel
					showMes(AppContext.getLang(R.string.lang_endScan));
				}

			} catch (Exception ex) {
				ArbGlobal.addError("Acc347", ex);
			}
			break;
		default:
			break;
		}
	}
}
