/*
 * Edits one row of the BondsPatterns table for the pattern kind given by the integer "Type" intent
 * extra. That value also becomes the where-filter and is written into each saved row. startSetting
 * builds the screen, hides field groups that do not apply to the kind, and wires the account, cost
 * and color widgets. The base class then drives the record cycle through registerFields,
 * loadValues, bindValues, validate and onReset. registerFields and bindValues list the same 29
 * columns in the same order, and the two colors are kept in stored form in color1 and color2.
 */
package acc.app.accapp;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.RecordRelations.TableRelation;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AccessLevel;
import d.AppContext;
import d.AppSettings;
import d.BaseEditActivity;

public class CardBondsPatterns extends BaseEditActivity {
	public AccountsEdit defAccEdit;
	public AccountsEdit defFaceEdit;
	public AccountsEdit defVatAccEdit;
	public CostEdit defCostEdit;

	public CheckBox checkFieldAccount;
	public CheckBox checkFieldDebit;
	public CheckBox checkFieldCredit;
	public CheckBox checkFieldVatValue;
	public CheckBox checkFieldVatRate;
	public CheckBox checkFieldNotes;
	public CheckBox checkFieldCurrency;
	public CheckBox checkFieldTie;
	public CheckBox checkFieldEquivalent;
	public CheckBox checkCostCenter;
	public CheckBox checkCostAccBoth;
	public CheckBox checkShowNumberRegister;
	public CheckBox checkCalVat;
	public CheckBox checkReadOnlyVat;
	public CheckBox checkMandatoryNumberRegister;
	public CheckBox checkEntryEachItem;
	public CheckBox checkAutoPostingAccounts;
	public CheckBox checkDeleteFinal;
	public CheckBox checkAllowModifiedDate;
	public CheckBox checkAllowModifiedTime;
	public CheckBox checkShowUserOnlyBonds;

	public ArbDBEditText printInfoEdit;
	public Button color1Button;
	public Button color2Button;

	/**
	 * Pattern kind read from the intent. Values 0 and 2 pick their own titles, 1 keeps the
	 * currency and register groups and 2 loses the VAT groups. The value is bound into the Type
	 * column on every save.
	 */
	public int patternType = 0;
	/**
	 * Both colors hold the form returned by AppContext.toStoredColor. startSetting and onReset
	 * overwrite them with white through setColor1 and setColor2.
	 */
	public int color1 = 0xFFFFFF;
	public int color2 = 0xFFFFFF;

	/**
	 * Runs in two guarded stages. The first sets the table, filter, relations and widgets, logs
	 * any exception under its own code and still falls through to super.startSetting. The second
	 * only centers three section headings, and if that fails it closes the card with
	 * errorSettingClose. Every view is found by id here, so setContentView must already have run,
	 * as onCreateLayout ensures.
	 */
	@Override
	public final void startSetting() {
		try {
			// Bundle.getInt yields 0 when the key is absent, so a missing Type opens with the
			// smart input title. If getExtras() returns null, the exception skips the rest of this
			// stage.
			patternType = getIntent().getExtras().getInt("Type");

			String title = AppContext.getLangString(R.string.bonds_patterns);

			// The default title stays for every kind other than 0 and 2, e.g. 1 or 3.
			if (patternType == 0) {
				title = AppContext.getLangString(R.string.smart_input_patterns);
			} else if (patternType == 2) {
				title = AppContext.getLangString(R.string.movement_fund_patterns);
			}

			((TextView) findViewById(R.id.textTitle)).setText(title);

			tableName = "BondsPatterns";
			setupCard("bills_patterns", false, false);

			// Hides the six layouts below for every kind except 1, so kind 3 loses them too. Their
			// checkboxes are still loaded and bound, so values already in the row survive a save.
			if (patternType != 1) {
				findViewById(R.id.layoutFieldCurrency).setVisibility(View.GONE);
				findViewById(R.id.layoutFieldTie).setVisibility(View.GONE);
				findViewById(R.id.layoutFieldEquivalent).setVisibility(View.GONE);
				findViewById(R.id.layoutEntryEachItem).setVisibility(View.GONE);
				findViewById(R.id.layoutMandatoryNumberRegester).setVisibility(View.GONE);
				findViewById(R.id.layoutShowNumberRegester).setVisibility(View.GONE);
			}

			// Kind 2 also hides the four VAT layouts, but their checkboxes and the VAT account are
			// still loaded, bound and checked by validate.
			if (patternType == 2) {
				findViewById(R.id.layoutFieldVATValue).setVisibility(View.GONE);
				findViewById(R.id.layoutFieldVATRate).setVisibility(View.GONE);
				findViewById(R.id.layoutCalVAT).setVisibility(View.GONE);
				findViewById(R.id.layoutDefVatAcc).setVisibility(View.GONE);
			}

			// Built from the kind, e.g. patternType 2 gives "Type = 2".
			whereFilter = "Type = " + Integer.toString(patternType);
			// One relation slot is allocated and filled at index 0, linking Bonds rows to this
			// table through their BondsPatternsGUID column.
			relations = new TableRelation[1];
			addFieldRelation(0, "Bonds", "BondsPatternsGUID");
			useRelations = true;

			defAccEdit = ((AccountsEdit) findViewById(R.id.editDefAcc));
			defAccEdit.labelView = (TextView) findViewById(R.id.textDefAcc);
			defAccEdit.loadPostableAccounts(this);

			// Unlike the default and VAT account pickers, which load postable accounts, the face
			// account picker loads view accounts.
			defFaceEdit = ((AccountsEdit) findViewById(R.id.editDefFace));
			defFaceEdit.labelView = (TextView) findViewById(R.id.textDefFace);
			defFaceEdit.loadViewAccounts(this);

			defVatAccEdit = ((AccountsEdit) findViewById(R.id.editDefVatAcc));
			defVatAccEdit.labelView = (TextView) findViewById(R.id.textDefVatAcc);
			defVatAccEdit.loadPostableAccounts(this);

			defCostEdit = ((CostEdit) findViewById(R.id.editDefCost));
			defCostEdit.loadCostCenters(this);

			printInfoEdit = (ArbDBEditText) findViewById(R.id.editPrintInfo);

			checkFieldAccount = (CheckBox) findViewById(R.id.checkFieldAccount);
			checkFieldDebit = (CheckBox) findViewById(R.id.checkFieldDebit);
			checkFieldCredit = (CheckBox) findViewById(R.id.checkFieldCredit);
			checkFieldVatValue = (CheckBox) findViewById(R.id.checkFieldVATValue);
			checkFieldVatRate = (CheckBox) findViewById(R.id.checkFieldVATRate);
			checkFieldNotes = (CheckBox) findViewById(R.id.checkFieldNotes);
			checkFieldCurrency = (CheckBox) findViewById(R.id.checkFieldCurrency);
			checkFieldTie = (CheckBox) findViewById(R.id.checkFieldTie);
			checkFieldEquivalent = (CheckBox) findViewById(R.id.checkFieldEquivalent);
			checkCostCenter = (CheckBox) findViewById(R.id.checkCostCenter);
			checkCostAccBoth = (CheckBox) findViewById(R.id.checkCostAccBoth);
			checkShowNumberRegister = (CheckBox) findViewById(R.id.checkShowNumberRegester);
			checkAllowModifiedDate = (CheckBox) findViewById(R.id.checkAllowModifiedDate);
			checkAllowModifiedTime = (CheckBox) findViewById(R.id.checkAllowModifiedTime);
			checkShowUserOnlyBonds = (CheckBox) findViewById(R.id.checkShowUserOnlyBonds);

			checkCalVat = (CheckBox) findViewById(R.id.checkCalVAT);
			checkReadOnlyVat = (CheckBox) findViewById(R.id.checkReadOnlyVAT);
			checkMandatoryNumberRegister = (CheckBox) findViewById(R.id.checkMandatoryNumberRegester);
			checkEntryEachItem = (CheckBox) findViewById(R.id.checkEntryEachItem);
			checkAutoPostingAccounts = (CheckBox) findViewById(R.id.checkAutoPostingAccounts);
			checkDeleteFinal = (CheckBox) findViewById(R.id.checkDeleteFinal);

			color1Button = (Button) findViewById(R.id.buttontColor1);
			color1Button.setOnClickListener(new Color1ClickListener());
			// Both colors start at white, so a new record has a defined value before any row is
			// loaded.
			setColor1(Color.WHITE);

			color2Button = (Button) findViewById(R.id.buttontColor2);
			color2Button.setOnClickListener(new Color2ClickListener());
			setColor2(Color.WHITE);

			// settingDone is raised before the cost-center, entry-each-item and delete-final steps
			// that follow. An exception in those steps therefore still leaves the card marked as
			// set up.
			settingDone = true;

			// The two cost-center layouts are only ever made visible here, never hidden by this
			// method.
			if (AppSettings.isCostCentersEnabled()) {
				findViewById(R.id.layoutCostCenter).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutCostAccBoth).setVisibility(View.VISIBLE);
			}

			if (!(patternType == 1 || patternType == 3)) {
				findViewById(R.id.layoutEntryEachItem).setVisibility(View.GONE);
			}

			// When final deletion is not allowed, the checkbox is disabled but still bound, so its
			// loaded value is saved back unchanged.
			if (!AppSettings.isDeleteFinalAllowed()) {
				checkDeleteFinal.setEnabled(false);
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc614", ex);
		}

		super.startSetting();

		try {
			((TextView) findViewById(R.id.textTableFields)).setGravity(Gravity.CENTER);
			((TextView) findViewById(R.id.textBondProperties)).setGravity(Gravity.CENTER);
			((TextView) findViewById(R.id.textValidityOptions)).setGravity(Gravity.CENTER);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc591", ex);
			// A failure in this second stage ends the card, unlike a failure in the first stage.
			errorSettingClose();
		}
	}

	/**
	 * Declares the 29 columns in the exact order bindValues binds them. Each name is paired with a
	 * numeric code that repeats for columns of one kind: 7 for the four GUID columns, 6 for the 21
	 * checkbox flags and 3 for the three int columns.
	 */
	@Override
	public final void registerFields() {
		addField("DefAccGUID", 7);
		addField("DefAccFaceGUID", 7);
		addField("DefVatAccGUID", 7);
		addField("DefCostGUID", 7);

		addField("PrintInfo", 2);

		addField("IsFieldAccount", 6);
		addField("IsFieldDebit", 6);
		addField("IsFieldCredit", 6);
		addField("IsFieldVATValue", 6);
		addField("IsFieldVATRate", 6);
		addField("IsFieldNotes", 6);
		addField("IsFieldCurrency", 6);
		addField("IsFieldTie", 6);
		addField("IsFieldEquivalent", 6);
		addField("IsCostCenter", 6);
		addField("IsCostAccBoth", 6);
		addField("IsShowNumberRegester", 6);
		addField("IsAllowModifiedDate", 6);
		addField("IsAllowModifiedTime", 6);
		addField("IsShowUserOnlyBonds", 6);

		addField("IsCalVAT", 6);
		addField("IsReadOnlyVAT", 6);
		addField("IsMandatoryNumberRegester", 6);
		addField("IsEntryEachItem", 6);
		addField("IsAutoPostingAccounts", 6);
		addField("IsDeleteFinal", 6);

		addField("Type", 3);
		addField("Color1", 3);
		addField("Color2", 3);
	}

	@Override
	public final void onDelete() {
		// The built-in pattern cannot be deleted
		if (recordGuid.toUpperCase().equals("8DD7CE8C-6299-6CD1-B2DD-99FD4D713CF2")) {
			// Shows the cannot-delete message and returns before super.onDelete, so this record
			// never reaches the base delete.
			AppContext.showMessage(R.string.meg_record_cannot_deleted);
			return;
		}

		super.onDelete();
	}

	/**
	 * The base reset always gets true, whatever noReloadConfig holds. The print info is then
	 * cleared and both colors go back to white. An exception is logged and skips the steps after
	 * it.
	 */
	@Override
	public final void onReset(boolean noReloadConfig) {
		super.onReset(true);

		try {
			printInfoEdit.clear();
			setColor1(Color.WHITE);
			setColor2(Color.WHITE);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc172", ex);
		}
	}

	/**
	 * Copies one cursor row into the widgets by column name, so the order of the reads does not
	 * matter. Colors pass through setColor1 and setColor2, which convert them to stored form and
	 * repaint the buttons. An exception stops loading at that column, and the remaining widgets
	 * keep their old values.
	 */
	@Override
	public final void loadValues(ArbDbCursor c) {
		try {
			defAccEdit.setGUID(c.getGuid("DefAccGUID"));
			defFaceEdit.setGUID(c.getGuid("DefAccFaceGUID"));
			defVatAccEdit.setGUID(c.getGuid("DefVatAccGUID"));
			defCostEdit.setGUID(c.getGuid("DefCostGUID"));

			printInfoEdit.setStr(c.getStr("PrintInfo"));

			checkFieldAccount.setChecked(c.getBool("IsFieldAccount"));
			checkFieldDebit.setChecked(c.getBool("IsFieldDebit"));
			checkFieldCredit.setChecked(c.getBool("IsFieldCredit"));
			checkFieldVatValue.setChecked(c.getBool("IsFieldVATValue"));
			checkFieldVatRate.setChecked(c.getBool("IsFieldVATRate"));
			checkFieldNotes.setChecked(c.getBool("IsFieldNotes"));
			checkFieldCurrency.setChecked(c.getBool("IsFieldCurrency"));
			checkFieldTie.setChecked(c.getBool("IsFieldTie"));
			checkFieldEquivalent.setChecked(c.getBool("IsFieldEquivalent"));
			checkCostCenter.setChecked(c.getBool("IsCostCenter"));
			checkCostAccBoth.setChecked(c.getBool("IsCostAccBoth"));
			checkShowNumberRegister.setChecked(c.getBool("IsShowNumberRegester"));
			checkAllowModifiedDate.setChecked(c.getBool("IsAllowModifiedDate"));
			checkAllowModifiedTime.setChecked(c.getBool("IsAllowModifiedTime"));
			checkShowUserOnlyBonds.setChecked(c.getBool("IsShowUserOnlyBonds"));

			checkCalVat.setChecked(c.getBool("IsCalVAT"));
			checkReadOnlyVat.setChecked(c.getBool("IsReadOnlyVAT"));
			checkMandatoryNumberRegister.setChecked(c.getBool("IsMandatoryNumberRegester"));
			checkEntryEachItem.setChecked(c.getBool("IsEntryEachItem"));
			checkAutoPostingAccounts.setChecked(c.getBool("IsAutoPostingAccounts"));
			checkDeleteFinal.setChecked(c.getBool("IsDeleteFinal"));

			setColor1(c.getColor("Color1"));
			setColor2(c.getColor("Color2"));
		} catch (Exception ex) {
			ArbGlobal.addError("Acc171", ex);
		}
	}

	/**
	 * Binds positionally, starting at index + 1 because each call pre-increments. With 29 columns,
	 * an entry value of 0 returns 29 for the caller to continue from. The order mirrors
	 * registerFields column for column, so a new column must go at the same position in both. If a
	 * bind throws, the error is logged and the index reached so far is returned.
	 */
	@Override
	public final int bindValues(ArbDbStatement stat, int index) {
		try {
			stat.bindGuid(++index, defAccEdit.getGUID());
			stat.bindGuid(++index, defFaceEdit.getGUID());
			stat.bindGuid(++index, defVatAccEdit.getGUID());
			stat.bindGuid(++index, defCostEdit.getGUID());

			stat.bindStr(++index, printInfoEdit.getStr());

			stat.bindBool(++index, checkFieldAccount.isChecked());
			stat.bindBool(++index, checkFieldDebit.isChecked());
			stat.bindBool(++index, checkFieldCredit.isChecked());
			stat.bindBool(++index, checkFieldVatValue.isChecked());
			stat.bindBool(++index, checkFieldVatRate.isChecked());
			stat.bindBool(++index, checkFieldNotes.isChecked());
			stat.bindBool(++index, checkFieldCurrency.isChecked());
			stat.bindBool(++index, checkFieldTie.isChecked());
			stat.bindBool(++index, checkFieldEquivalent.isChecked());

			stat.bindBool(++index, checkCostCenter.isChecked());
			stat.bindBool(++index, checkCostAccBoth.isChecked());
			stat.bindBool(++index, checkShowNumberRegister.isChecked());
			stat.bindBool(++index, checkAllowModifiedDate.isChecked());
			stat.bindBool(++index, checkAllowModifiedTime.isChecked());
			stat.bindBool(++index, checkShowUserOnlyBonds.isChecked());

			stat.bindBool(++index, checkCalVat.isChecked());
			stat.bindBool(++index, checkReadOnlyVat.isChecked());
			stat.bindBool(++index, checkMandatoryNumberRegister.isChecked());
			stat.bindBool(++index, checkEntryEachItem.isChecked());
			stat.bindBool(++index, checkAutoPostingAccounts.isChecked());
			stat.bindBool(++index, checkDeleteFinal.isChecked());

			// patternType comes from the intent, not a widget, so a saved row keeps the kind the
			// card was opened with.
			stat.bindInt(++index, patternType);
			stat.bindInt(++index, color1);
			stat.bindInt(++index, color2);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc174", ex);
		}

		return index;
	}

	/**
	 * A default VAT account is required whenever VAT calculation, the VAT rate field or the VAT
	 * value field is checked. For example, only checkFieldVatRate ticked with an empty account
	 * shows the tax-account message and returns false. Otherwise the base validation decides, and
	 * any exception yields false.
	 */
	@Override
	public final boolean validate() {
		try {
			if ((checkCalVat.isChecked() || checkFieldVatRate.isChecked() || checkFieldVatValue.isChecked()) && defVatAccEdit.isEmpty()) {
				showMes(R.string.meg_please_sure_tax_account);
				return false;
			} else {
				return super.validate();
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc1111", ex);
		}

		return false;
	}

	/**
	 * setContentView comes first because startSetting finds every view by id in this layout.
	 */
	@Override
	public final void onCreateLayout() {
		setContentView(R.layout.card_bondspatterns);
		startSetting();
	}

	/**
	 * From the same input c, stores the stored form in color1 and paints the button with the
	 * display form. Errors are logged instead of thrown.
	 */
	public final void setColor1(int c) {
		try {
			color1 = AppContext.toStoredColor(c);
			color1Button.setBackgroundColor(AppContext.toDisplayColor(c));
		} catch (Exception ex) {
			ArbGlobal.addError("Acc1109", ex);
		}
	}

	/**
	 * Same steps as setColor1, applied to color2 and color2Button.
	 */
	public final void setColor2(int c) {
		try {
			color2 = AppContext.toStoredColor(c);
			color2Button.setBackgroundColor(AppContext.toDisplayColor(c));
		} catch (Exception ex) {
			ArbGlobal.addError("Acc1110", ex);
		}
	}

	/**
	 * Opens a color picker seeded with color1 and writes the chosen color back through setColor1.
	 * The picker is skipped only when both edit and add access are Block, so either permission
	 * alone lets the user change the color.
	 */
	public final class Color1ClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			try {
				if (getEditAccess() == AccessLevel.Block && getAddAccess() == AccessLevel.Block) {
					return;
				}

				final Dialog colorPickerDialog = new ArbColorPickerDialog(CardBondsPatterns.this, color1, new ArbColorPickerDialog.OnColorSelectedListener() {
					@Override
					public final void colorSelected(Integer color) {
						setColor1(color);
					}
				});

				colorPickerDialog.setTitle(getLang(R.string.pick_color));
				colorPickerDialog.show();
			} catch (Exception ex) {
				ArbGlobal.addError("Acc1107", ex);
			}
		}
	}

	/**
	 * Mirrors Color1ClickListener for color2, with its own error code.
	 */
	public final class Color2ClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			try {
				if (getEditAccess() == AccessLevel.Block && getAddAccess() == AccessLevel.Block) {
					return;
				}

				final Dialog colorPickerDialog = new ArbColorPickerDialog(CardBondsPatterns.this, color2, new ArbColorPickerDialog.OnColorSelectedListener() {
					@Override
					public final void colorSelected(Integer color) {
						setColor2(color);
					}
				});

				colorPickerDialog.setTitle(getLang(R.string.pick_color));
				colorPickerDialog.show();
			} catch (Exception ex) {
				ArbGlobal.addError("Acc1108", ex);
			}
		}
	}
}
