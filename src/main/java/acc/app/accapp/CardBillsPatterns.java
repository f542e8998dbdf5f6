/*
 * Edits one record of the BillsPatterns table, limited to rows whose Type matches the number
 * passed in the launching intent, through account pickers, spinners, numeric fields, checkboxes
 * and two color buttons. setupView inflates the layout and calls startSetting, which finds every
 * widget, fills the pickers, hides options that AppSettings turns off, and then hands over to the
 * base class. defineFields, bindValues and loadFromCursor cover the same 75 columns. bindValues
 * binds them by position in the order defineFields declares them, while loadFromCursor reads them
 * back by name. validateInput decides which accounts must be set when certain options are on, and
 * the two listener classes open a color picker that writes back through applyColor1 and
 * applyColor2.
 */
package acc.app.accapp;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.BillTypeSpinner;
import acc.app.acclib.CostEdit;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.PaymentSpinner;
import acc.app.acclib.PriceCostSpinner;
import acc.app.acclib.PriceSpinner;
import acc.app.acclib.StoresEdit;
import acc.app.acclib.UnitySpinner;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.DbRelations;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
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

import common.AccessLevel;
import common.AppContext;
import common.AppSettings;
import common.BaseEditActivity;

public class CardBillsPatterns extends BaseEditActivity {
	/**
	 * Free-text and numeric fields. The three numbers are bound as doubles and loaded with
	 * setPrice, and printInfo is saved as a string.
	 */
	public ArbDBEditText printInfo;
	public StoresEdit defStore;
	public GroupsEdit defGroup;
	public ArbDBEditText defTax;
	public ArbDBEditText defDisc;
	public ArbDBEditText defExtra;
	
	/**
	 * Account pickers for the pattern's default accounts. startSetting fills each with postable
	 * accounts, and each is saved as a GUID column.
	 */
	public AccountsEdit defBillAcc;
	public AccountsEdit defCashAcc;
	public AccountsEdit defBankAcc;
	public AccountsEdit defCreditCardAcc;
	public AccountsEdit defGiftCardAcc;
	public AccountsEdit defPaypalAcc;
	public AccountsEdit defDiscAcc;
	public AccountsEdit defExtraAcc;
	public AccountsEdit defTaxAcc;
	public AccountsEdit defVatAcc;
	public AccountsEdit defBonusAcc;
	public AccountsEdit defBonusContraAcc;
	/**
	 * Cost-center picker, saved to CostGUID and restored from it.
	 */
	public CostEdit cost;
	
	/**
	 * Spinners saved as integers. billType also decides the derived IsInput column in bindValues.
	 */
	public BillTypeSpinner billType;
	public PaymentSpinner payType;
	public PriceSpinner defPrice;
	public PriceCostSpinner defCostPrice;
	public PriceSpinner defBonusPrice;
	public UnitySpinner defUnit;

	/**
	 * One checkbox per Is* column. Each maps to the column of the same name in defineFields,
	 * except showPayFirstCashCheck, which maps to IsShowPayFirst.
	 */
	public CheckBox autoEntryCheck;
	public CheckBox notGenerateEntryCheck;
	public CheckBox affectCustPriceCheck;
	public CheckBox affectLastPriceCheck;
	public CheckBox affectCostPriceCheck;
	public CheckBox autoWarehousesCheck;
	public CheckBox notPostWarehousesCheck;
	public CheckBox costCenterCheck;
	public CheckBox forceCostCenterCheck;
	public CheckBox costBelongsItemsCheck;
	public CheckBox costBelongsCustomerCheck;
	public CheckBox costBelongsAccTotalCheck;
	public CheckBox costBelongsAccTotalContraCheck;
	public CheckBox showNumberRegesterCheck;
	public CheckBox mandatoryNumberRegesterCheck;
	public CheckBox allowRepeatNumberRegesterCheck;
	public CheckBox validationNumberRegesterCheck;
	public CheckBox unityCheck;
	public CheckBox priceCheck;
	public CheckBox vatCheck;
	public CheckBox vatRateCheck;
	public CheckBox calVatCheck;
	public CheckBox readOnlyVatCheck;
	public CheckBox fieldBonusQtyCheck;
	public CheckBox costCenterItemsCheck;
	public CheckBox fieldStoreCheck;
	public CheckBox deleteFinalCheck;
	public CheckBox extraValueCheck;
	public CheckBox extraRateCheck;
	public CheckBox discValueCheck;
	public CheckBox discRateCheck;
	public CheckBox useExtraRatioCheck;
	public CheckBox useTaxRatioCheck;
	public CheckBox useDiscRatioCheck;
	public CheckBox showDiscTableCheck;
	public CheckBox showExtraTableCheck;
	public CheckBox showDiscCheck;
	public CheckBox showTaxCheck;
	public CheckBox showExtraCheck;
	public CheckBox showPayFirstCashCheck;
	public CheckBox showPayFirstBankCheck;
	public CheckBox includeCustCashEntryCheck;
	public CheckBox allowModifiedDateCheck;
	public CheckBox allowModifiedTimeCheck;
	public CheckBox showUserOnlyBillsCheck;
	public CheckBox notesCheck;
	
	/**
	 * Buttons whose background shows the chosen colors. Clicking either one opens a picker through
	 * the listener classes at the end.
	 */
	public Button color1Button;
	public Button color2Button;

	/**
	 * Pattern category read from the intent extra "Type". It filters the rows the screen works on
	 * and is written back to the Type column.
	 */
	public int patternType = 0;
	/**
	 * These hold the form returned by AppContext.toStoredColor, which is what bindValues writes.
	 * startSetting replaces the initial 0xFFFFFF through applyColor1 and applyColor2.
	 */
	public int color1 = 0xFFFFFF;
	public int color2 = 0xFFFFFF;

	/**
	 * Prepares the screen before the base setup runs, in this order: table name, row filter and
	 * related tables, then initScreen, then widget lookup and loading. An exception here is logged
	 * as Acc591 and leaves the later widgets unset, but super.startSetting() still runs
	 * afterwards.
	 */
	@Override
	public void startSetting() {
		String title;

		try {
			// Pattern type; 2 means standard bills
			Bundle extras = getIntent().getExtras();
			// Bundle.getInt returns 0 when the key is absent, so a launch without "Type" edits
			// type-0 patterns.
			patternType = extras.getInt("Type");

			title = AppContext.getString(R.string.bills_patterns);
			if (patternType == 2)
				title = AppContext.getString(R.string.standard_bills);

			TextView cap = (TextView) this.findViewById(R.id.textTitle);
			cap.setText(title);

			this.tableName = "BillsPatterns";
			// Restricts the rows to this pattern type. For example, patternType 2 gives the filter
			// "Type = 2".
			this.filter = "Type = " + Integer.toString(patternType);

			// Five slots, one for each setTable call below, each pairing a table with a column
			// name. TransferPatterns and AssemblePatterns each appear twice, once under
			// PatternsOutGUID and once under PatternsInGUID.
			this.tables = new DbRelations.TableRelation[5];
			this.setTable(0, "Bills", "BillsPatternsGUID");
			
			this.setTable(1, "TransferPatterns", "PatternsOutGUID");
			this.setTable(2, "TransferPatterns", "PatternsInGUID");
			
			this.setTable(3, "AssemblePatterns", "PatternsOutGUID");
			this.setTable(4, "AssemblePatterns", "PatternsInGUID");

			// initScreen is called only after tableName, filter and tables are assigned, and
			// multiTable is set once it returns.
			this.initScreen("bills_patterns", false, false);
			this.multiTable = true;

			// Each account picker gets its caption label and is then filled by
			// loadPostableAccounts. The same three steps repeat for every account below.
			this.defBillAcc = (AccountsEdit) this.findViewById(R.id.editDefBillAcc);
			this.defBillAcc.label = (TextView) this.findViewById(R.id.textDefBillAcc);
			this.defBillAcc.loadPostableAccounts(this);

			this.defCashAcc = (AccountsEdit) this.findViewById(R.id.editDefCashAcc);
			this.defCashAcc.label = (TextView) this.findViewById(R.id.textDefCashAcc);
			this.defCashAcc.loadPostableAccounts(this);

			this.defBankAcc = (AccountsEdit) this.findViewById(R.id.editDefBankAcc);
			this.defBankAcc.label = (TextView) this.findViewById(R.id.textDefBankAcc);
			this.defBankAcc.loadPostableAccounts(this);

			this.defCreditCardAcc = (AccountsEdit) this.findViewById(R.id.editDefCreditCardAcc);
			this.defCreditCardAcc.label = (TextView) this.findViewById(R.id.textDefCreditCardAcc);
			this.defCreditCardAcc.loadPostableAccounts(this);

			this.defGiftCardAcc = (AccountsEdit) this.findViewById(R.id.editDefGiftCardAcc);
			this.defGiftCardAcc.label = (TextView) this.findViewById(R.id.textDefGiftCardAcc);
			this.defGiftCardAcc.loadPostableAccounts(this);

			this.defPaypalAcc = (AccountsEdit) this.findViewById(R.id.editDefPaypalAcc);
			this.defPaypalAcc.label = (TextView) this.findViewById(R.id.textDefPaypalAcc);
			this.defPaypalAcc.loadPostableAccounts(this);

			this.defDiscAcc = (AccountsEdit) this.findViewById(R.id.editDefDiscAcc);
			this.defDiscAcc.label = (TextView) this.findViewById(R.id.textDefDiscAcc);
			this.defDiscAcc.loadPostableAccounts(this);

			this.defExtraAcc = (AccountsEdit) this.findViewById(R.id.editDefExtraAcc);
			this.defExtraAcc.label = (TextView) this.findViewById(R.id.textDefExtraAcc);
			this.defExtraAcc.loadPostableAccounts(this);

			this.defTaxAcc = (AccountsEdit) this.findViewById(R.id.editDefTaxAcc);
			this.defTaxAcc.label = (TextView) this.findViewById(R.id.textDefTaxAcc);
			this.defTaxAcc.loadPostableAccounts(this);

			this.defVatAcc = (AccountsEdit) this.findViewById(R.id.editDefVatAcc);
			this.defVatAcc.label = (TextView) this.findViewById(R.id.textDefVatAcc);
			this.defVatAcc.loadPostableAccounts(this);

			this.printInfo = (ArbDBEditText) this.findViewById(R.id.editPrintInfo);
			
			this.defBonusAcc = (AccountsEdit) this.findViewById(R.id.editDefBonusAccGUID);
			this.defBonusAcc.label = (TextView) this.findViewById(R.id.textDefBonusAccGUID);
			this.defBonusAcc.loadPostableAccounts(this);

			this.defBonusContraAcc = (AccountsEdit) this.findViewById(R.id.editDefBonusContraAccGUID);
			this.defBonusContraAcc.label = (TextView) this.findViewById(R.id.textDefBonusContraAccGUID);
			this.defBonusContraAcc.loadPostableAccounts(this);

			this.defStore = (StoresEdit) this.findViewById(R.id.editDefStore);
			this.defStore.label = (TextView) this.findViewById(R.id.textDefStore);
			this.defStore.initStoresEdit(this);

			this.defGroup = (GroupsEdit) this.findViewById(R.id.editDefGroup);
			this.defGroup.label = (TextView) this.findViewById(R.id.textDefGroup);
			this.defGroup.setupGroupList(this, false);

			this.billType = (BillTypeSpinner) this.findViewById(R.id.spinnerBillType);
			this.billType.loadBillTypes(this);

			this.defPrice = (PriceSpinner) this.findViewById(R.id.spinnerDefPrice);
			this.defPrice.loadPriceItems(this, false);

			this.defCostPrice = (PriceCostSpinner) this.findViewById(R.id.spinnerDefCostPrice);
			this.defCostPrice.loadPriceCosts(this);

			this.defUnit = (UnitySpinner) this.findViewById(R.id.spinnerDefUnit);
			this.defUnit.loadUnities(this);

			// Loaded the same way as defPrice. Any choice other than index 0 here makes
			// validateInput require both bonus accounts.
			this.defBonusPrice = (PriceSpinner) this.findViewById(R.id.spinnerDefBonusPrice);
			this.defBonusPrice.loadPriceItems(this, false);

			this.payType = (PaymentSpinner) this.findViewById(R.id.spinnerPayType);
			this.payType.loadPayments(this);

			this.cost = (CostEdit) this.findViewById(R.id.editCost);
			// Loads the cost-center choices. The picked GUID is what bindValues writes to
			// CostGUID.
			this.cost.loadCostCenters(this);

			this.defExtra = (ArbDBEditText) this.findViewById(R.id.editDefExtra);
			this.defDisc = (ArbDBEditText) this.findViewById(R.id.editDefDisc);
			this.defTax = (ArbDBEditText)this.findViewById(R.id.editDefTax);
			
			// Checkboxes need no setup beyond lookup. Their state comes from loadFromCursor and
			// goes out through bindValues.
			this.autoEntryCheck = (CheckBox) this.findViewById(R.id.checkAutoEntry);
			this.notGenerateEntryCheck = (CheckBox) this.findViewById(R.id.checkNotGenerateEntry);
			this.affectCustPriceCheck = (CheckBox) this.findViewById(R.id.checkAffectCustPrice);
			this.affectLastPriceCheck = (CheckBox) this.findViewById(R.id.checkAffectLastPrice);
			this.affectCostPriceCheck = (CheckBox) this.findViewById(R.id.checkAffectCostPrice);
			this.autoWarehousesCheck = (CheckBox) this.findViewById(R.id.checkAutoWarehouses);
			this.notPostWarehousesCheck = (CheckBox) this.findViewById(R.id.checkNotPostWarehouses);
			this.costCenterCheck = (CheckBox) this.findViewById(R.id.checkCostCenter);
			this.forceCostCenterCheck = (CheckBox) this.findViewById(R.id.checkForceCostCenter);
			this.costBelongsItemsCheck = (CheckBox) this.findViewById(R.id.checkCostBelongsItems);
			this.costBelongsCustomerCheck = (CheckBox) this.findViewById(R.id.checkCostBelongsCustomer);
			this.costBelongsAccTotalCheck = (CheckBox) this.findViewById(R.id.checkCostBelongsAccTotal);
			this.costBelongsAccTotalContraCheck = (CheckBox) this.findViewById(R.id.checkCostBelongsAccTotalContra);
			this.showNumberRegesterCheck = (CheckBox) this.findViewById(R.id.checkShowNumberRegester);
			this.mandatoryNumberRegesterCheck = (CheckBox) this.findViewById(R.id.checkMandatoryNumberRegester);
			this.allowRepeatNumberRegesterCheck = (CheckBox) this.findViewById(R.id.checkAllowRepeatNumberRegester);
			this.validationNumberRegesterCheck = (CheckBox) this.findViewById(R.id.checkValidationNumberRegester);
			this.unityCheck = (CheckBox) this.findViewById(R.id.checkUnity);
			this.priceCheck = (CheckBox) this.findViewById(R.id.checkPrice);
			this.vatCheck = (CheckBox) this.findViewById(R.id.checkVAT);
			this.vatRateCheck = (CheckBox) this.findViewById(R.id.checkVATRate);
			this.calVatCheck = (CheckBox) this.findViewById(R.id.checkCalVAT);
			this.readOnlyVatCheck = (CheckBox) this.findViewById(R.id.checkReadOnlyVAT);
			this.fieldBonusQtyCheck = (CheckBox) this.findViewById(R.id.checkFieldBonusQty);
			this.costCenterItemsCheck = (CheckBox) this.findViewById(R.id.checkCostCenterItems);
			this.fieldStoreCheck = (CheckBox) this.findViewById(R.id.checkFieldStore);
			this.deleteFinalCheck = (CheckBox) this.findViewById(R.id.checkDeleteFinal);
			this.extraValueCheck = (CheckBox) findViewById(R.id.checkExtraValue);
			this.extraRateCheck = (CheckBox) findViewById(R.id.checkExtraRate);
			this.discValueCheck = (CheckBox) findViewById(R.id.checkDiscValue);
			this.discRateCheck = (CheckBox) findViewById(R.id.checkDiscRate);
			this.useExtraRatioCheck = (CheckBox) findViewById(R.id.checkUseExtraRatio);
			this.useTaxRatioCheck = (CheckBox) findViewById(R.id.checkUseTaxRatio);
			this.useDiscRatioCheck = (CheckBox) findViewById(R.id.checkUseDiscRatio);
			this.showDiscTableCheck = (CheckBox) findViewById(R.id.checkShowDiscTable);
			this.showExtraTableCheck = (CheckBox) findViewById(R.id.checkShowExtraTable);
			this.showDiscCheck = (CheckBox) findViewById(R.id.checkShowDisc);
			this.showTaxCheck = (CheckBox) findViewById(R.id.checkShowTax);
			this.showExtraCheck = (CheckBox) findViewById(R.id.checkShowExtra);
			
			this.showPayFirstCashCheck = (CheckBox) this.findViewById(R.id.checkShowPayFirstCash);
			this.showPayFirstBankCheck = (CheckBox) this.findViewById(R.id.checkShowPayFirstBank);
			this.includeCustCashEntryCheck = (CheckBox) this.findViewById(R.id.checkIncludeCustCashEntry);
			this.allowModifiedDateCheck = (CheckBox) this.findViewById(R.id.checkAllowModifiedDate);
			this.allowModifiedTimeCheck = (CheckBox) this.findViewById(R.id.checkAllowModifiedTime);
			this.showUserOnlyBillsCheck = (CheckBox) this.findViewById(R.id.checkShowUserOnlyBills);
			
			this.color1Button = (Button) findViewById(R.id.buttontColor1);
			this.color1Button.setOnClickListener(new PickColor1Listener());
			// Paints the button white and stores the converted value in color1 before any record
			// is loaded. The same is done for color2 below.
			this.applyColor1(Color.WHITE);

			this.color2Button = (Button) findViewById(R.id.buttontColor2);
			this.color2Button.setOnClickListener(new PickColor2Listener());
			this.applyColor2(Color.WHITE);
			
			this.notesCheck = (CheckBox) this.findViewById(R.id.checkNotes);

			// Set ahead of the feature checks below, so a failure in those checks leaves the
			// screen marked initialized.
			this.initialized = true;

			// A disabled checkbox keeps whatever value loadFromCursor gave it, and bindValues
			// still writes that value back.
			if (!AppSettings.isDeleteFinalAllowed())
				this.deleteFinalCheck.setEnabled(false);

			// Hiding the credit card, gift card and PayPal rows affects display only. Their
			// pickers are still loaded and bound like the others.
			if (!AppSettings.creditCardEnabled)
				this.findViewById(R.id.layoutDefCreditCardAcc).setVisibility(View.GONE);

			if (!AppSettings.giftCardEnabled)
				this.findViewById(R.id.layoutDefGiftCardAcc).setVisibility(View.GONE);

			if (!AppSettings.paypalEnabled)
				this.findViewById(R.id.layoutDefPaypalAcc).setVisibility(View.GONE);
			
		} catch (Exception e) {
			ArbGlobal.addError("Acc591", e);
		}

		// Runs even when the setup block above failed partway.
		super.startSetting();

		// Heading alignment runs after the base setup, in its own try block. A failure here is
		// logged under the same Acc591 code as the first block, so the code alone does not tell
		// the two apart.
		try {
        	((TextView)this.findViewById(R.id.textTableFields)).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
        	((TextView)this.findViewById(R.id.textBillingProperties)).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
        	((TextView)this.findViewById(R.id.textCostCenterFields)).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
        	((TextView)this.findViewById(R.id.textTotalsFields)).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
        	((TextView)this.findViewById(R.id.textValidityOptions)).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
        } catch (Exception e) {
            ArbGlobal.addError("Acc591", e);
        }
	}

	/**
	 * Binds the 75 column values in defineFields order, advancing pos before each bind. The first
	 * value therefore goes to pos + 1, and the returned pos is the last slot filled; for example,
	 * a caller passing 0 gets back 75. If a bind throws, the error is logged as Acc174 and the
	 * position reached so far is returned.
	 */
	@Override
	public int bindValues(ArbDbStatement stat, int pos) {
		try {
			pos = pos + 1;
			stat.bindGuid(pos, defBillAcc.getGUID());

			pos = pos + 1;
			stat.bindGuid(pos, defCashAcc.getGUID());

			pos = pos + 1;
			stat.bindGuid(pos, defBankAcc.getGUID());

			pos = pos + 1;
			stat.bindGuid(pos, defCreditCardAcc.getGUID());

			pos = pos + 1;
			stat.bindGuid(pos, defGiftCardAcc.getGUID());

			pos = pos + 1;
			stat.bindGuid(pos, defPaypalAcc.getGUID());

			pos = pos + 1;
			stat.bindGuid(pos, defDiscAcc.getGUID());

			pos = pos + 1;
			stat.bindGuid(pos, defExtraAcc.getGUID());

			pos = pos + 1;
			stat.bindGuid(pos, defTaxAcc.getGUID());

			pos = pos + 1;
			stat.bindGuid(pos, defVatAcc.getGUID());

			pos = pos + 1;
			stat.bindGuid(pos, defBonusAcc.getGUID());

			pos = pos + 1;
			stat.bindGuid(pos, defBonusContraAcc.getGUID());
			
			pos = pos + 1;
			stat.bindGuid(pos, defStore.getGUID());

			pos = pos + 1;
			stat.bindGuid(pos, defGroup.getGUID());

			pos = pos + 1;
			stat.bindGuid(pos, cost.getGUID());

			pos = pos + 1;
			// The three rate fields go out as doubles, and loadFromCursor puts them back with
			// setPrice.
			stat.bindDouble(pos, defTax.getDouble());

			pos = pos + 1;
			stat.bindDouble(pos, defDisc.getDouble());

			pos = pos + 1;
			stat.bindDouble(pos, defExtra.getDouble());

			pos = pos + 1;
			stat.bindStr(pos, printInfo.getStr());

			pos = pos + 1;
			// Spinners are saved by getIndex. loadFromCursor restores billType and the next four
			// spinners by passing the stored integer to setSelection.
			stat.bindInt(pos, billType.getIndex());

			pos = pos + 1;
			stat.bindInt(pos, defPrice.getIndex());

			pos = pos + 1;
			stat.bindInt(pos, defCostPrice.getIndex());

			pos = pos + 1;
			stat.bindInt(pos, defUnit.getIndex());
			
			pos = pos + 1;
			stat.bindInt(pos, defBonusPrice.getIndex());

			pos = pos + 1;
			// Booleans follow the exact order of the Is* entries in defineFields. A new checkbox
			// has to be added at the same spot in both methods, or every later column shifts by
			// one.
			stat.bindBool(pos, this.autoEntryCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.notGenerateEntryCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.affectCustPriceCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.affectLastPriceCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.affectCostPriceCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.autoWarehousesCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.notPostWarehousesCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.costCenterCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.forceCostCenterCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.costBelongsItemsCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.costBelongsCustomerCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.costBelongsAccTotalCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.costBelongsAccTotalContraCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.showNumberRegesterCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.mandatoryNumberRegesterCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.allowRepeatNumberRegesterCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.validationNumberRegesterCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.unityCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.priceCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.vatCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.vatRateCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.calVatCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.readOnlyVatCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.fieldBonusQtyCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.costCenterItemsCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.fieldStoreCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.deleteFinalCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.extraValueCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.extraRateCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.discValueCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.discRateCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.useExtraRatioCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.useTaxRatioCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.useDiscRatioCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.showDiscTableCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.showExtraTableCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.showDiscCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.showTaxCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.showExtraCheck.isChecked());
			
			pos = pos + 1;
			// showPayFirstCashCheck fills the IsShowPayFirst slot.
			stat.bindBool(pos, this.showPayFirstCashCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.showPayFirstBankCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.includeCustCashEntryCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.allowModifiedDateCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.allowModifiedTimeCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.showUserOnlyBillsCheck.isChecked());

			pos = pos + 1;
			stat.bindBool(pos, this.notesCheck.isChecked());

			pos = pos + 1;
			// IsInput is 1 for bill types 0, 3 and 4
			int bt = this.billType.getIndex();
			// For example, bill type 3 binds 1 and bill type 1 binds 0. IsInput has no checkbox
			// and is never read back, so it is recomputed every time bindValues runs.
			boolean input = (bt == 0 || bt == 3 || bt == 4);
			stat.bindInt(pos, input? 1 : 0);
		
			pos = pos + 1;
			// patternType comes from the intent rather than a widget, so a row saved here keeps
			// the type the screen was opened with.
			stat.bindInt(pos, this.patternType);
			
			pos = pos + 1;
			stat.bindInt(pos, this.payType.getIndex());

			pos = pos + 1;
			// Colors go out in the stored form that applyColor1 and applyColor2 keep.
			stat.bindInt(pos, this.color1);

			pos = pos + 1;
			stat.bindInt(pos, this.color2);
		} catch (Exception e) {
			ArbGlobal.addError("Acc174", e);
		}

		// The returned position tells the caller where binding stopped.
		return pos;
	}

	/**
	 * Passes true to the base class whatever all is. It then clears the print text, resets both
	 * color buttons to white and selects payment index 1. A failure after the base call is logged
	 * as Acc172.
	 */
	@Override
	public void setDefaults(boolean all) {
		super.setDefaults(true);

		try {
			this.printInfo.clear();
			this.applyColor1(Color.WHITE);
			this.applyColor2(Color.WHITE);
			this.payType.setIndex(1);
		} catch (Exception e) {
			ArbGlobal.addError("Acc172", e);
		}
	}

	/**
	 * Fills every widget from the current cursor row by column name, so the order of these reads
	 * does not matter. DefCardAccGUID feeds defCreditCardAcc and DefGiftAccGUID feeds
	 * defGiftCardAcc, and IsInput and Type are not read. An exception stops loading at that column
	 * and is logged as Acc171, leaving later widgets with their previous values.
	 */
	@Override
	public void loadFromCursor(ArbDbCursor cursor) {
		try {
			this.defBillAcc.setGUID(cursor.getGuid("DefBillAccGUID"));
			this.defCashAcc.setGUID(cursor.getGuid("DefCashAccGUID"));
			this.defBankAcc.setGUID(cursor.getGuid("DefBankAccGUID"));
			this.defCreditCardAcc.setGUID(cursor.getGuid("DefCardAccGUID"));
			this.defGiftCardAcc.setGUID(cursor.getGuid("DefGiftAccGUID"));
			this.defPaypalAcc.setGUID(cursor.getGuid("DefPaypalAccGUID"));
			this.defDiscAcc.setGUID(cursor.getGuid("DefDiscAccGUID"));
			this.defExtraAcc.setGUID(cursor.getGuid("DefExtraAccGUID"));
			this.defTaxAcc.setGUID(cursor.getGuid("DefTaxAccGUID"));
			this.defVatAcc.setGUID(cursor.getGuid("DefVatAccGUID"));
			this.defBonusAcc.setGUID(cursor.getGuid("DefBonusAccGUID"));
			this.defBonusContraAcc.setGUID(cursor.getGuid("DefBonusContraAccGUID"));
			this.defStore.setGUID(cursor.getGuid("DefStoreGUID"));
			this.defGroup.setGUID(cursor.getGuid("DefGroupGUID"));
			this.cost.setGUID(cursor.getGuid("CostGUID"));
			// setPrice pairs with the getDouble calls that bindValues uses for these three fields.
			this.defTax.setPrice(cursor.getDouble("DefTax"));
			this.defDisc.setPrice(cursor.getDouble("DefDisc"));
			this.defExtra.setPrice(cursor.getDouble("DefExtra"));
			this.printInfo.setStr(cursor.getStr("PrintInfo"));

			// The integer bindValues stored from getIndex is passed straight to setSelection.
			int billType = cursor.getInt("BillType");
			this.billType.setSelection(billType);

			int defPrice = cursor.getInt("DefPrice");
			this.defPrice.setSelection(defPrice);

			int defCostPrice = cursor.getInt("DefCostPrice");
			this.defCostPrice.setSelection(defCostPrice);

			int defUnit = cursor.getInt("DefUnit");
			this.defUnit.setSelection(defUnit);

			int defBonusPrice = cursor.getInt("DefBonusPrice");
			this.defBonusPrice.setSelection(defBonusPrice);

			this.autoEntryCheck.setChecked(cursor.getBool("IsAutoEntry"));

			this.notGenerateEntryCheck.setChecked(cursor.getBool("IsNotGenerateEntry"));

			this.affectCustPriceCheck.setChecked(cursor.getBool("IsAffectCustPrice"));

			this.affectLastPriceCheck.setChecked(cursor.getBool("IsAffectLastPrice"));

			this.affectCostPriceCheck.setChecked(cursor.getBool("IsAffectCostPrice"));

			this.autoWarehousesCheck.setChecked(cursor.getBool("IsAutoWarehouses"));

			this.notPostWarehousesCheck.setChecked(cursor.getBool("IsNotPostWarehouses"));

			this.costCenterCheck.setChecked(cursor.getBool("IsCostCenter"));

			this.forceCostCenterCheck.setChecked(cursor.getBool("IsForceCostCenter"));

			this.costBelongsItemsCheck.setChecked(cursor.getBool("IsCostBelongsItems"));

			this.costBelongsCustomerCheck.setChecked(cursor.getBool("IsCostBelongsCustomer"));

			this.costBelongsAccTotalCheck.setChecked(cursor.getBool("IsCostBelongsAccTotal"));

			this.costBelongsAccTotalContraCheck.setChecked(cursor.getBool("IsCostBelongsAccTotalContra"));

			this.showNumberRegesterCheck.setChecked(cursor.getBool("IsShowNumberRegester"));

			this.mandatoryNumberRegesterCheck.setChecked(cursor.getBool("IsMandatoryNumberRegester"));

			this.allowRepeatNumberRegesterCheck.setChecked(cursor.getBool("IsAllowRepeatNumberRegester"));

			this.validationNumberRegesterCheck.setChecked(cursor.getBool("IsValidationNumberRegester"));

			this.unityCheck.setChecked(cursor.getBool("IsUnity"));

			this.priceCheck.setChecked(cursor.getBool("IsPrice"));

			this.vatCheck.setChecked(cursor.getBool("IsVAT"));

			this.vatRateCheck.setChecked(cursor.getBool("IsVATRate"));

			this.calVatCheck.setChecked(cursor.getBool("IsCalVAT"));

			this.readOnlyVatCheck.setChecked(cursor.getBool("IsReadOnlyVAT"));

			this.fieldBonusQtyCheck.setChecked(cursor.getBool("IsFieldBonusQty"));

			this.costCenterItemsCheck.setChecked(cursor.getBool("IsCostCenterItems"));

			this.fieldStoreCheck.setChecked(cursor.getBool("IsFieldStore"));

			this.deleteFinalCheck.setChecked(cursor.getBool("IsDeleteFinal"));

			this.extraValueCheck.setChecked(cursor.getBool("IsExtraValue"));

			this.extraRateCheck.setChecked(cursor.getBool("IsExtraRate"));

			this.discValueCheck.setChecked(cursor.getBool("IsDiscValue"));

			this.discRateCheck.setChecked(cursor.getBool("IsDiscRate"));

			this.useExtraRatioCheck.setChecked(cursor.getBool("IsUseExtraRatio"));

			this.useTaxRatioCheck.setChecked(cursor.getBool("IsUseTaxRatio"));

			this.useDiscRatioCheck.setChecked(cursor.getBool("IsUseDiscRatio"));

			this.showDiscTableCheck.setChecked(cursor.getBool("IsShowDiscTable"));

			this.showExtraTableCheck.setChecked(cursor.getBool("IsShowExtraTable"));

			this.showDiscCheck.setChecked(cursor.getBool("IsShowDisc"));

			this.showTaxCheck.setChecked(cursor.getBool("IsShowTax"));

			this.showExtraCheck.setChecked(cursor.getBool("IsShowExtra"));

			// IsShowPayFirst is read into the cash variant of the two pay-first checkboxes.
			this.showPayFirstCashCheck.setChecked(cursor.getBool("IsShowPayFirst"));
			
			this.showPayFirstBankCheck.setChecked(cursor.getBool("IsShowPayFirstBank"));
			
			this.includeCustCashEntryCheck.setChecked(cursor.getBool("IsIncludeCustCashEntry"));

			this.allowModifiedDateCheck.setChecked(cursor.getBool("IsAllowModifiedDate"));

			this.allowModifiedTimeCheck.setChecked(cursor.getBool("IsAllowModifiedTime"));

			this.showUserOnlyBillsCheck.setChecked(cursor.getBool("IsShowUserOnlyBills"));

			this.notesCheck.setChecked(cursor.getBool("IsNotes"));

			// The payment type is restored with setIndex, unlike the spinners above, matching the
			// setIndex(1) default in setDefaults.
			int payType = cursor.getInt("DefPayType");
			this.payType.setIndex(payType);

			// The loaded value goes through applyColor1, which both keeps it in color1 and
			// repaints the button.
			int color1 = cursor.getColor("Color1");
			this.applyColor1(color1);
			
			int color2 = cursor.getColor("Color2");
			this.applyColor2(color2);
		} catch (Exception e) {
			ArbGlobal.addError("Acc171", e);
		}
	}

	/**
	 * The layout has to be set before startSetting, because every findViewById call there looks up
	 * views in it.
	 */
	@Override
	public void setupView() {
		this.setContentView(R.layout.card_billspatterns);
        this.startSetting();
	}

	/**
	 * Declares the columns in the order bindValues binds them, each with a type code. Columns that
	 * are bound the same way share a code; for example, every GUID column uses 7 and every Is*
	 * flag uses 6. A new column needs an entry here, one at the same position in bindValues, and a
	 * read in loadFromCursor.
	 */
	@Override
	public void defineFields() {
		this.addField("DefBillAccGUID", 7);
		this.addField("DefCashAccGUID", 7);
		this.addField("DefBankAccGUID", 7);
		this.addField("DefCardAccGUID", 7);
		this.addField("DefGiftAccGUID", 7);
		this.addField("DefPaypalAccGUID", 7);
		this.addField("DefDiscAccGUID", 7);
		this.addField("DefExtraAccGUID", 7);
		this.addField("DefTaxAccGUID", 7);
		this.addField("DefVatAccGUID", 7);
		this.addField("DefBonusAccGUID", 7);
		this.addField("DefBonusContraAccGUID", 7);
		this.addField("DefStoreGUID", 7);
		this.addField("DefGroupGUID", 7);
		this.addField("CostGUID", 7);
		this.addField("DefTax", 5);
		this.addField("DefDisc", 5);
		this.addField("DefExtra", 5);
		this.addField("PrintInfo", 2);
		this.addField("BillType", 3);
		this.addField("DefPrice", 3);
		this.addField("DefCostPrice", 3);
		this.addField("DefUnit", 3);
		this.addField("DefBonusPrice", 3);
		this.addField("IsAutoEntry", 6);
		this.addField("IsNotGenerateEntry", 6);
		this.addField("IsAffectCustPrice", 6);
		this.addField("IsAffectLastPrice", 6);
		this.addField("IsAffectCostPrice", 6);
		this.addField("IsAutoWarehouses", 6);
		this.addField("IsNotPostWarehouses", 6);
		this.addField("IsCostCenter", 6);
		this.addField("IsForceCostCenter", 6);
		this.addField("IsCostBelongsItems", 6);
		this.addField("IsCostBelongsCustomer", 6);
		this.addField("IsCostBelongsAccTotal", 6);
		this.addField("IsCostBelongsAccTotalContra", 6);
		this.addField("IsShowNumberRegester", 6);
		this.addField("IsMandatoryNumberRegester", 6);
		this.addField("IsAllowRepeatNumberRegester", 6);
		this.addField("IsValidationNumberRegester", 6);
		this.addField("IsUnity", 6);
		this.addField("IsPrice", 6);
		this.addField("IsVAT", 6);
		this.addField("IsVATRate", 6);
		this.addField("IsCalVAT", 6);
		this.addField("IsReadOnlyVAT", 6);
		this.addField("IsFieldBonusQty", 6);
		this.addField("IsCostCenterItems", 6);
		this.addField("IsFieldStore", 6);
		this.addField("IsDeleteFinal", 6);
		this.addField("IsExtraValue", 6);
		this.addField("IsExtraRate", 6);
		this.addField("IsDiscValue", 6);
		this.addField("IsDiscRate", 6);
		this.addField("IsUseExtraRatio", 6);
		this.addField("IsUseTaxRatio", 6);
		this.addField("IsUseDiscRatio", 6);
		this.addField("IsShowDiscTable", 6);
		this.addField("IsShowExtraTable", 6);
		this.addField("IsShowDisc", 6);
		this.addField("IsShowTax", 6);
		this.addField("IsShowExtra", 6);
		this.addField("IsShowPayFirst", 6);
		this.addField("IsShowPayFirstBank", 6);
		this.addField("IsIncludeCustCashEntry", 6);
		this.addField("IsAllowModifiedDate", 6);
		this.addField("IsAllowModifiedTime", 6);
		this.addField("IsShowUserOnlyBills", 6);
		this.addField("IsNotes", 6);
		// IsInput is declared with the flags but is derived from the bill type in bindValues, not
		// from a widget.
		this.addField("IsInput", 6);
		// Type is written from patternType, the same value used in the startSetting filter.
		this.addField("Type", 3);
		this.addField("DefPayType", 3);
		this.addField("Color1", 3);
		this.addField("Color2", 3);
	}

	/**
	 * Keeps the toStoredColor form of the color in color1 for saving and paints the button with
	 * the toDisplayColor form of the same input. It is called at setup, by setDefaults, by
	 * loadFromCursor and by the picker callback, and errors are logged as Acc1105.
	 */
	public void applyColor1(int color) {
		try {
            this.color1 = AppContext.toStoredColor(color);
            this.color1Button.setBackgroundColor(AppContext.toDisplayColor(color));
		} catch (Exception e) {
			ArbGlobal.addError("Acc1105", e);
		}
	}

	/**
	 * Works like applyColor1 for the second color and button, logging Acc1106 on error.
	 */
	public void applyColor2(int color) {
		try {
            this.color2 = AppContext.toStoredColor(color);
            this.color2Button.setBackgroundColor(AppContext.toDisplayColor(color));
		} catch (Exception e) {
			ArbGlobal.addError("Acc1106", e);
		}
	}

	/**
	 * Runs the checks in order; the first rule that fails shows its message and returns false
	 * without checking the rest. Only when all of them pass does the base validation decide. An
	 * exception is logged as Acc1102 and also returns false.
	 */
	@Override
	public boolean validateInput() {
		try {
			// Turning off warehouse posting also clears automatic warehouses. This change to the
			// form stays even if a later check fails.
			if (this.notPostWarehousesCheck.isChecked())
				this.autoWarehousesCheck.setChecked(false);
			
			// Automatic entries require both defBillAcc and defCashAcc. The bill account is
			// checked first, so only its message shows when both are empty.
			if (this.autoEntryCheck.isChecked()) {
				if (this.defBillAcc.isEmpty()) {
					this.showMes(R.string.meg_check_materials_account);
					return false;
				}
				
				if (this.defCashAcc.isEmpty()) {
					this.showMes(R.string.meg_check_cash_account);
					return false;
				}
			}
			
			// Any bonus price other than index 0 requires both the bonus account and its contra
			// account.
			if (this.defBonusPrice.getIndex() != 0) {
				if (this.defBonusAcc.isEmpty()) {
					this.showMes(R.string.meg_please_sure_gifts_account);
					return false;
				}
	
				if (this.defBonusContraAcc.isEmpty()) {
					this.showMes(R.string.meg_please_make_gifts_account);
					return false;
				}
			}
	
			// Any of the three VAT options requires defTaxAcc. defVatAcc is not checked here.
			if (this.calVatCheck.isChecked() || this.vatCheck.isChecked() || this.vatRateCheck.isChecked()) {
				if (this.defTaxAcc.isEmpty()) {
					this.showMes(R.string.meg_please_sure_tax_account);
					return false;
				}
			}

            return super.validateInput();
		} catch (Exception e) {
			ArbGlobal.addError("Acc1102", e);
		}
		
		return false;
	}

	/**
	 * Opens a color picker seeded with color1 and applies the chosen color through applyColor1.
	 * The click is ignored only when both the access level and the lock level are Block; if just
	 * one of them is Block, the picker still opens.
	 */
	public final class PickColor1Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				if (CardBillsPatterns.this.getAccessLevel() == AccessLevel.Block && CardBillsPatterns.this.getLockLevel() == AccessLevel.Block) {
					return;
				}

				// The dialog receives the stored form held in color1 as its starting color, and
				// the anonymous listener routes the selection back into this activity.
				Dialog dialog = new ArbColorPickerDialog(
						CardBillsPatterns.this,
						CardBillsPatterns.this.color1,
						new ArbColorPickerDialog.OnColorSelectedListener() {
							@Override
							public void colorSelected(Integer color) {
								CardBillsPatterns.this.applyColor1(color);
							}
						});

				dialog.setTitle(CardBillsPatterns.this.getLang(R.string.pick_color));
				dialog.show();
			} catch (Exception e) {
				ArbGlobal.addError("Acc1104", e);
			}
		}
	}

	/**
	 * Follows the same flow as PickColor1Listener for color2 and its button, with the same Block
	 * check, logging Acc1103 on error.
	 */
	public final class PickColor2Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				if (CardBillsPatterns.this.getAccessLevel() == AccessLevel.Block && CardBillsPatterns.this.getLockLevel() == AccessLevel.Block) {
					return;
				}

				// Seeded with color2, and the selection is sent to applyColor2.
				Dialog dialog = new ArbColorPickerDialog(
						CardBillsPatterns.this,
						CardBillsPatterns.this.color2,
						new ArbColorPickerDialog.OnColorSelectedListener() {
							@Override
							public void colorSelected(Integer color) {
								CardBillsPatterns.this.applyColor2(color);
							}
						});

				dialog.setTitle(CardBillsPatterns.this.getLang(R.string.pick_color));
				dialog.show();
			} catch (Exception e) {
				ArbGlobal.addError("Acc1103", e);
			}
		}
	}
}
