/*
 * Edits company-wide constants held in AppSettings: module switches, point-of-sale type, freeze
 * rules, fiscal dates, and payment and numbering options. onCreate finds the widgets, fills the
 * branch picker and freeze-policy spinner, and hides sections by SqlFormat.businessType. It then
 * loads current values and only afterwards attaches checkChangeListener to the module checkboxes
 * and POS radios. saveSettings writes every widget back and encodes each radio group as a small
 * integer. When SqlFormat.enabled is false, the module switches and POS type stay editable while
 * the other options are disabled, but they are still loaded and saved.
 */
package acc.app.accapp;

import core.SpinnerItems;
import core.SqlFormat;

import acc.app.acclib.BranchsEdit;
import acc.app.acclib.CalendarEdit;
import acc.app.acclib.FreezePolicySpinner;
import acc.db.arbdatabase.AccBaseActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import common.AppSettings;

public class SettingConstants extends BaseSettingActivity
{
	public BranchsEdit companyDef;
	public CheckBox partHR;
	public CheckBox partCurrency;
	public CheckBox partCostCenter;
	public CheckBox partEMR;
	public RadioButton radioFreezeNone;
	public RadioButton radioFreezeDate;
	public FreezePolicySpinner freezePolicy;
	public CheckBox consolidateNumberPOS;
	public CheckBox consolidateNumberAcc;
	public CheckBox consolidateNumDayPOS;
	public CheckBox consolidateTypePOS;
	public CheckBox consolidateTypeAcc;
	public CheckBox showPayCreditCard;
	public CheckBox showPayGiftCard;
	public CheckBox showPayPaypal;
	public CheckBox imposeTaxCardMaterial;
	public CalendarEdit beginningDate;
	public CalendarEdit closingDate;
	public CalendarEdit freezeDate;
	public CheckBox lockFiscalYear;
	public CheckBox deleteFinalDB;
	public CheckBox modifiedBillDB;
	public CheckBox partPos;
	public CheckBox partAppointments;
	public RadioButton radioPosSales;
	public RadioButton radioPosRestaurant;
	public RadioButton radioPosRooms;
	public RadioButton radioPosSaloon;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_constants);

		try
		{
			ImageView imageMenu = (ImageView)findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new MenuClickListener());
			TextView textTitle = (TextView)findViewById(R.id.textTitle);
			textTitle.setText(R.string.constants);
			textTitle.setOnClickListener(new AccBaseActivity.TitleClickListener());
			textTitle.setOnLongClickListener(new AccBaseActivity.TitleLongClickListener());
			setLayoutColorAndLang();
			consolidateNumberPOS = (CheckBox)findViewById(R.id.checkConsolidateNumberPOS);
			consolidateNumDayPOS = (CheckBox)findViewById(R.id.checkConsolidateNumDayPOS);
			consolidateTypePOS = (CheckBox)findViewById(R.id.checkConsolidateTypePOS);
			consolidateTypeAcc = (CheckBox)findViewById(R.id.checkConsolidateTypeAcc);
			showPayCreditCard = (CheckBox)findViewById(R.id.checkShowPayCreditCard);
			showPayGiftCard = (CheckBox)findViewById(R.id.checkShowPayGiftCard);
			showPayPaypal = (CheckBox)findViewById(R.id.checkShowPayPaypal);
			imposeTaxCardMaterial = (CheckBox)findViewById(R.id.checkImposeTaxCardMaterial);
			lockFiscalYear = (CheckBox)findViewById(R.id.checkLockFiscalYear);
			deleteFinalDB = (CheckBox)findViewById(R.id.checkDeleteFinalDB);
			modifiedBillDB = (CheckBox)findViewById(R.id.checkModifiedBillDB);
			consolidateNumberAcc = (CheckBox)findViewById(R.id.checkConsolidateNumberAcc);
			// These two boxes start enabled only as far as the licence allows. disableFields may
			// later turn them off regardless, but nothing here turns them back on.
			deleteFinalDB.setEnabled(SqlFormat.licence.deleteFinalAllowed);
			modifiedBillDB.setEnabled(SqlFormat.licence.modifiedBillAllowed);
			companyDef = (BranchsEdit)findViewById(R.id.editCompanyDef);
			companyDef.captionView = (TextView)findViewById(R.id.textCompanyDef);
			companyDef.loadBranches(this);
			freezePolicy = (FreezePolicySpinner)findViewById(R.id.spinnerFreezePolicy);
			// The spinner load has its own try. A failure here is logged under its own code and
			// onCreate carries on instead of closing the screen.
			try
			{
				freezePolicy.loadItems(this, null, SpinnerItems.freezePolicyItems);
			}
			catch (Exception ex)
			{
				ArbGlobal.addError("Acc229", ex);
			}
			partPos = (CheckBox)findViewById(R.id.checkPartPos);
			partCurrency = (CheckBox)findViewById(R.id.checkPartCurrency);
			partCostCenter = (CheckBox)findViewById(R.id.checkPartCostCenter);
			partHR = (CheckBox)findViewById(R.id.checkPartHR);
			partEMR = (CheckBox)findViewById(R.id.checkPartEMR);
			partAppointments = (CheckBox)findViewById(R.id.checkPartAppointments);
			radioPosSales = (RadioButton)findViewById(R.id.radioPosSales);
			radioPosRestaurant = (RadioButton)findViewById(R.id.radioPosRestaurant);
			radioPosRooms = (RadioButton)findViewById(R.id.radioPosRooms);
			radioPosSaloon = (RadioButton)findViewById(R.id.radioPosSaloon);
			radioFreezeNone = (RadioButton)findViewById(R.id.radioFreezeNone);
			radioFreezeDate = (RadioButton)findViewById(R.id.radioFreezeDate);
			beginningDate = (CalendarEdit)findViewById(R.id.editBeginningDate);
			beginningDate.setOwnerForm(this);
			closingDate = (CalendarEdit)findViewById(R.id.editClosingDate);
			closingDate.setOwnerForm(this);
			freezeDate = (CalendarEdit)findViewById(R.id.editFreezeDate);
			freezeDate.setOwnerForm(this);
			// applyVisibilityRules needs the checkbox fields found above, since it hides
			// consolidateNumberPOS, consolidateNumDayPOS and lockFiscalYear directly.
			applyVisibilityRules();
			loadSettings();
			// Listeners are attached only after loadSettings because Android's
			// OnCheckedChangeListener also fires for setChecked calls made in code. Attaching them
			// first would run checkChangeListener for every loaded value.
			partPos.setOnCheckedChangeListener(checkChangeListener);
			partCurrency.setOnCheckedChangeListener(checkChangeListener);
			partCostCenter.setOnCheckedChangeListener(checkChangeListener);
			partHR.setOnCheckedChangeListener(checkChangeListener);
			partEMR.setOnCheckedChangeListener(checkChangeListener);
			partAppointments.setOnCheckedChangeListener(checkChangeListener);
			radioPosSales.setOnCheckedChangeListener(checkChangeListener);
			radioPosRestaurant.setOnCheckedChangeListener(checkChangeListener);
			radioPosRooms.setOnCheckedChangeListener(checkChangeListener);
			radioPosSaloon.setOnCheckedChangeListener(checkChangeListener);
			// disableFields leaves the six module checkboxes and four POS radios editable.
			if (!SqlFormat.enabled)
			{
				disableFields();
			}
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
		// The writes run in order. An exception part way leaves earlier AppSettings values updated
		// and later ones untouched, because the catch only logs.
		try
		{
			AppSettings.companyDefGuid = companyDef.getGUID();
			AppSettings.lockFiscalYear = lockFiscalYear.isChecked();
			AppSettings.deleteFinalDb = deleteFinalDB.isChecked();
			AppSettings.modifiedBillDb = modifiedBillDB.isChecked();
			AppSettings.consolidateNumberAcc = consolidateNumberAcc.isChecked();
			AppSettings.partPos = partPos.isChecked();
			AppSettings.partAppointments = partAppointments.isChecked();
			// The POS radios map to posType 0 for sales, 1 for restaurant, 2 for rooms and 3 for
			// saloon. If none is checked, as after loading a posType outside 0 to 3, posType keeps
			// its previous value.
			if (radioPosSales.isChecked())
				AppSettings.posType = 0;
			else if (radioPosRestaurant.isChecked())
				AppSettings.posType = 1;
			else if (radioPosRooms.isChecked())
				AppSettings.posType = 2;
			else if (radioPosSaloon.isChecked())
				AppSettings.posType = 3;
			// Likewise, freezeType becomes 0 for none or 1 for date, and is left unchanged when
			// neither radio is checked.
			if (radioFreezeNone.isChecked())
				AppSettings.freezeType = 0;
			else if (radioFreezeDate.isChecked())
				AppSettings.freezeType = 1;
			AppSettings.freezePolicy = freezePolicy.getNumber();
			AppSettings.partCurrency = partCurrency.isChecked();
			AppSettings.partCostCenter = partCostCenter.isChecked();
			AppSettings.partHr = partHR.isChecked();
			AppSettings.partEmr = partEMR.isChecked();
			AppSettings.consolidateNumberPos = consolidateNumberPOS.isChecked();
			AppSettings.consolidateNumDayPos = consolidateNumDayPOS.isChecked();
			AppSettings.consolidateTypePos = consolidateTypePOS.isChecked();
			AppSettings.consolidateTypeAcc = consolidateTypeAcc.isChecked();
			AppSettings.showPayCreditCard = showPayCreditCard.isChecked();
			AppSettings.showPayGiftCard = showPayGiftCard.isChecked();
			AppSettings.showPayPaypal = showPayPaypal.isChecked();
			AppSettings.imposeTaxCardMaterial = imposeTaxCardMaterial.isChecked();
			AppSettings.beginningDate = beginningDate.getDateNoTime();
			AppSettings.closingDate = closingDate.getDateNoTime();
			AppSettings.freezeDate = freezeDate.getDateNoTime();
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc330", ex);
		}
	}

	/**
	 * Only the enabled state changes. Values stay as loaded and are still written back by
	 * saveSettings. The module checkboxes and POS radios are not touched.
	 */
	public final void disableFields()
	{
		consolidateNumberPOS.setEnabled(false);
		consolidateNumDayPOS.setEnabled(false);
		consolidateTypePOS.setEnabled(false);
		consolidateTypeAcc.setEnabled(false);
		showPayCreditCard.setEnabled(false);
		showPayGiftCard.setEnabled(false);
		showPayPaypal.setEnabled(false);
		imposeTaxCardMaterial.setEnabled(false);
		lockFiscalYear.setEnabled(false);
		deleteFinalDB.setEnabled(false);
		modifiedBillDB.setEnabled(false);
		beginningDate.setEnabled(false);
		closingDate.setEnabled(false);
		freezeDate.setEnabled(false);
		radioFreezeNone.setEnabled(false);
		radioFreezeDate.setEnabled(false);
		freezePolicy.setEnabled(false);
		consolidateNumberAcc.setEnabled(false);
		consolidateNumberPOS.setEnabled(false);
		consolidateNumDayPOS.setEnabled(false);
		showPayCreditCard.setEnabled(false);
		showPayGiftCard.setEnabled(false);
		showPayPaypal.setEnabled(false);
		imposeTaxCardMaterial.setEnabled(false);
		companyDef.setEnabled(false);
	}

	/**
	 * Each radio button is set to whether the stored integer equals its code. So posType 2 checks
	 * only radioPosRooms, and a value outside 0 to 3 leaves all four unchecked. freezeType works
	 * the same way with codes 0 and 1.
	 */
	public final void loadSettings()
	{
		companyDef.setGUID(AppSettings.companyDefGuid);
		lockFiscalYear.setChecked(AppSettings.lockFiscalYear);
		deleteFinalDB.setChecked(AppSettings.deleteFinalDb);
		modifiedBillDB.setChecked(AppSettings.modifiedBillDb);
		consolidateNumberAcc.setChecked(AppSettings.consolidateNumberAcc);
		partPos.setChecked(AppSettings.partPos);
		partAppointments.setChecked(AppSettings.partAppointments);
		radioPosSales.setChecked(AppSettings.posType == 0);
		radioPosRestaurant.setChecked(AppSettings.posType == 1);
		radioPosRooms.setChecked(AppSettings.posType == 2);
		radioPosSaloon.setChecked(AppSettings.posType == 3);
		radioFreezeNone.setChecked(AppSettings.freezeType == 0);
		radioFreezeDate.setChecked(AppSettings.freezeType == 1);
		freezePolicy.setNumber(AppSettings.freezePolicy);
		partHR.setChecked(AppSettings.partHr);
		partCurrency.setChecked(AppSettings.partCurrency);
		partCostCenter.setChecked(AppSettings.partCostCenter);
		partEMR.setChecked(AppSettings.partEmr);
		beginningDate.setDate(AppSettings.beginningDate);
		closingDate.setDate(AppSettings.closingDate);
		freezeDate.setDate(AppSettings.freezeDate);
		consolidateNumberPOS.setChecked(AppSettings.consolidateNumberPos);
		consolidateNumDayPOS.setChecked(AppSettings.consolidateNumDayPos);
		consolidateTypePOS.setChecked(AppSettings.consolidateTypePos);
		consolidateTypeAcc.setChecked(AppSettings.consolidateTypeAcc);
		showPayCreditCard.setChecked(AppSettings.showPayCreditCard);
		showPayGiftCard.setChecked(AppSettings.showPayGiftCard);
		showPayPaypal.setChecked(AppSettings.showPayPaypal);
		imposeTaxCardMaterial.setChecked(AppSettings.imposeTaxCardMaterial);
	}

	public final void applyVisibilityRules()
	{
		((TextView)findViewById(R.id.textPartApp00)).setOnLongClickListener(new PartHideLongClickListener());
		// The switch only hides things, and the if blocks below then hide more for single types.
		// For example, type 14 passes the switch but then loses the POS type rows, both part-app
		// layouts and the constants-app layout, and, being neither 1 nor 12, lockFiscalYear too.
		// Type 15 passes the switch, matches no later block and loses only lockFiscalYear.
		switch (SqlFormat.businessType)
		{
			case 1:
			case 12:
			case 15:
			case 11:
			case 14:
			case 13:
				break;
			// Any other type hides the tax, POS and part-app sections and the two POS numbering
			// boxes. Those boxes are still loaded and saved, so their values are kept.
			default:
				findViewById(R.id.layoutDepartmentsTax).setVisibility(View.GONE);
				findViewById(R.id.layoutTypePos).setVisibility(View.GONE);
				findViewById(R.id.radioTypePos).setVisibility(View.GONE);
				findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
				findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);
				consolidateNumberPOS.setVisibility(View.GONE);
				consolidateNumDayPOS.setVisibility(View.GONE);
		}
		// Type 11 keeps the POS rows but loses both part-app layouts.
		if (SqlFormat.businessType == 11)
		{
			findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
			findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);
		}
		if (SqlFormat.businessType == 14)
		{
			findViewById(R.id.layoutTypePos).setVisibility(View.GONE);
			findViewById(R.id.radioTypePos).setVisibility(View.GONE);
			findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
			findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);
			findViewById(R.id.layoutConstantsApp).setVisibility(View.GONE);
		}
		// Type 13 hides the EMR and HR module checkboxes. partEmr and partHr are still saved from
		// them, unchanged from what was loaded.
		if (SqlFormat.businessType == 13)
		{
			findViewById(R.id.checkPartEMR).setVisibility(View.GONE);
			findViewById(R.id.checkPartHR).setVisibility(View.GONE);
		}
		// Type 12 hides the POS module box and the POS type rows. Unlike type 14, it keeps the
		// part-app layouts and lockFiscalYear.
		if (SqlFormat.businessType == 12)
		{
			findViewById(R.id.checkPartPos).setVisibility(View.GONE);
			findViewById(R.id.layoutTypePos).setVisibility(View.GONE);
			findViewById(R.id.radioTypePos).setVisibility(View.GONE);
		}
		int businessType = SqlFormat.businessType;
		// lockFiscalYear stays visible only for types 1 and 12, including for types that reached
		// the default branch above.
		if (businessType != 1 && businessType != 12)
		{
			lockFiscalYear.setVisibility(View.GONE);
		}
	}

	// A long click on the parts title reveals the hidden parts section
	public final class PartHideLongClickListener implements View.OnLongClickListener
	{
		@Override
		public final boolean onLongClick(View view)
		{
			try
			{
				// This listener only ever shows the section and never hides it again, so repeated
				// long clicks have no further effect.
				findViewById(R.id.layoutPartHide).setVisibility(View.VISIBLE);
			}
			catch (Exception ex)
			{
				ArbGlobal.addError("Acc655", ex);
			}
			// Returning true marks the long click as consumed, so the view does not go on to treat
			// it as a normal click.
			return true;
		}
	}
}
