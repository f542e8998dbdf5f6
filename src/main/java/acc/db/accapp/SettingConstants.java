/*
 * General configuration screen that binds checkboxes, two radio groups, a policy spinner, a branch
 * picker and three date pickers to static fields on SettingsStore. onCreate finds the views and
 * sets enable states from the license and database version. It fills the branch and spinner lists,
 * hides views by billing mode and populates every control. Only then does it attach
 * settingsHandler, so the setChecked calls made while populating do not reach it. onSettingsReady
 * writes every control back, encoding the two radio groups as small integers.
 */
package acc.db.accapp;

import acc.db.acclib.BranchsEdit;
import acc.db.acclib.CalendarEdit;
import acc.db.acclib.FreezePolicySpinner;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

/*
  General application settings.
 */
public class SettingConstants extends AccountSelection {

    /**
     * Three date pickers stored without a time part in serverAddress, lastCommand and lastQuery.
     */
    public CalendarEdit startDateEdit;
    public CalendarEdit endDateEdit;
    public CalendarEdit lastDateEdit;

    /**
     * Branch picker whose GUID is stored in SettingsStore.nullGUID.
     */
    public BranchsEdit branchEdit;

    /**
     * Its selected number is stored in SettingsStore.errorCount.
     */
    public FreezePolicySpinner freezePolicySpinner;

    public CheckBox showTotalsBox;
    public CheckBox showDiscountBox;
    public CheckBox showTaxBox;
    public CheckBox showNotesBox;
    public CheckBox showPrintBox;

    /**
     * Bound to the view with id showRoundBox; its state is stored in SettingsStore.isDemoMode.
     */
    public CheckBox roundBox;
    public CheckBox allowNegativeBox;
    public CheckBox allowEditBox;
    public CheckBox allowDeleteBox;
    public CheckBox allowFreeBox;

    /**
     * One group encoded as indexPrintMode: day-first is 0, month-first 1, year-first 2 and no-date
     * 3.
     */
    public RadioButton radioDayFirst;
    public RadioButton radioMonthFirst;
    public RadioButton radioYearFirst;
    public RadioButton radioNoDate;

    /**
     * Encoded as retryCount: left is 0 and right is 1.
     */
    public RadioButton radioLeftAlign;
    public RadioButton radioRightAlign;

    public CheckBox showLogoBox;
    public CheckBox showAddressBox;
    public CheckBox showPhoneBox;
    public CheckBox showEmailBox;
    public CheckBox showWebBox;
    public CheckBox showFaxBox;
    public CheckBox showBankBox;
    public CheckBox showCardBox;
    public CheckBox showSignBox;
    public CheckBox showStampBox;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_constants);

        try {

            ImageView backButton = findViewById(R.id.backButton);
            backButton.setOnClickListener(new ActionClickListener(this, 2));

            TextView titleText = findViewById(R.id.title_text);
            titleText.setText(R.string.application_configuration);
            titleText.setOnClickListener(new NavClickListener(5));
            titleText.setOnLongClickListener(new LongClickHandler2(this, 1));

            setLayoutColorAndLang();

            // Show items checkbox views.
            showLogoBox = findViewById(R.id.showLogoBox);
            showAddressBox = findViewById(R.id.showAddressBox);
            showPhoneBox = findViewById(R.id.showPhoneBox);
            showEmailBox = findViewById(R.id.showEmailBox);
            showWebBox = findViewById(R.id.showWebBox);
            showFaxBox = findViewById(R.id.showFaxBox);
            showBankBox = findViewById(R.id.showBankBox);
            showCardBox = findViewById(R.id.showCardBox);
            showSignBox = findViewById(R.id.showSignBox);
            showStampBox = findViewById(R.id.showStampBox);

            showTotalsBox = findViewById(R.id.showTotalsBox);
            showDiscountBox = findViewById(R.id.showDiscountBox);
            showTaxBox = findViewById(R.id.showTaxBox);
            showNotesBox = findViewById(R.id.showNotesBox);

            // The discount option is locked on database versions 1 and 2; on any other version it
            // follows LicenseHelper.activationState.activated.
            showDiscountBox.setEnabled(AccountUtils.getDbVersion() != 1 &&
                                       AccountUtils.getDbVersion() != 2 ? LicenseHelper.activationState.activated : false);

            // The tax box can be edited only when hasPrivilegeFlag returns true.
            // disableAllControls may still turn it off later.
            showTaxBox.setEnabled(LicenseHelper.hasPrivilegeFlag());

            // The label view is attached before loadBranches runs.
            branchEdit = findViewById(R.id.gl2);
            branchEdit.labelView = findViewById(R.id.mode2);
            branchEdit.loadBranches(this);

            freezePolicySpinner = findViewById(R.id.policySpinner);

            // A failure while filling the spinner is logged under Acc229 only, so the rest of
            // onCreate still runs.
            try {
                freezePolicySpinner.setSimpleItems(this,
                        null,
                        LabelIdTables.labelIdsAi);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc229", ex);
            }

            showPrintBox = findViewById(R.id.showPrintBox);
            roundBox = findViewById(R.id.showRoundBox);
            allowNegativeBox = findViewById(R.id.allowNegativeBox);
            allowEditBox = findViewById(R.id.allowEditBox);
            allowDeleteBox = findViewById(R.id.allowDeleteBox);
            allowFreeBox = findViewById(R.id.allowFreeBox);

            radioDayFirst = findViewById(R.id.radioDayFirst);
            radioMonthFirst = findViewById(R.id.radioMonthFirst);
            radioYearFirst = findViewById(R.id.radioYearFirst);
            radioNoDate = findViewById(R.id.radioNoDate);

            radioLeftAlign = findViewById(R.id.radioLeftAlign);
            radioRightAlign = findViewById(R.id.radioRightAlign);

            startDateEdit = findViewById(R.id.startDate);
            // Each date picker is set up here before populateViews assigns its date.
            startDateEdit.setDataAndRefresh(this);

            endDateEdit = findViewById(R.id.endDate);
            endDateEdit.setDataAndRefresh(this);

            lastDateEdit = findViewById(R.id.lastDate);
            lastDateEdit.setDataAndRefresh(this);

            // Views hidden here are still filled by populateViews and still written back by
            // onSettingsReady.
            hideViewsByRole();
            populateViews();

            // Only these ten controls get settingsHandler. The show* boxes, spinner, branch picker
            // and date pickers do not.
            showPrintBox.setOnCheckedChangeListener(settingsHandler);
            roundBox.setOnCheckedChangeListener(settingsHandler);
            allowNegativeBox.setOnCheckedChangeListener(settingsHandler);
            allowEditBox.setOnCheckedChangeListener(settingsHandler);
            allowDeleteBox.setOnCheckedChangeListener(settingsHandler);
            allowFreeBox.setOnCheckedChangeListener(settingsHandler);
            radioDayFirst.setOnCheckedChangeListener(settingsHandler);
            radioMonthFirst.setOnCheckedChangeListener(settingsHandler);
            radioYearFirst.setOnCheckedChangeListener(settingsHandler);
            radioNoDate.setOnCheckedChangeListener(settingsHandler);

            // Runs after populateViews, so locked controls keep showing their stored values.
            if (!AccountUtils.allBranches) {
                disableAllControls();
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
    }

    /**
     * Writes back in the same pairings that populateViews reads. If a line throws, the fields
     * before it keep their new values, the rest are skipped, and the error is logged without
     * closing the screen.
     */
    @Override
    public final void onSettingsReady() {

        try {

            SettingsStore.nullGUID = branchEdit.getGUID();

            SettingsStore.isSyncRunning = showTotalsBox.isChecked();
            SettingsStore.isPrintDemoEnabled = showDiscountBox.isChecked();
            SettingsStore.isModifiedBillDB = showTaxBox.isChecked();
            SettingsStore.isTrialExpired = showNotesBox.isChecked();
            SettingsStore.isAccountEnabled = showPrintBox.isChecked();
            SettingsStore.isPosFeature = allowFreeBox.isChecked();

            // Example: with radioYearFirst checked, indexPrintMode becomes 2. If no radio in the
            // group is checked, the stored value is left as it was.
            if (radioDayFirst.isChecked()) {
                SettingsStore.indexPrintMode = 0;
            } else if (radioMonthFirst.isChecked()) {
                SettingsStore.indexPrintMode = 1;
            } else if (radioYearFirst.isChecked()) {
                SettingsStore.indexPrintMode = 2;
            } else if (radioNoDate.isChecked()) {
                SettingsStore.indexPrintMode = 3;
            }

            // Left sets 0 and right sets 1. If neither is checked, retryCount keeps its previous
            // value.
            if (radioLeftAlign.isChecked()) {
                SettingsStore.retryCount = 0;
            } else if (radioRightAlign.isChecked()) {
                SettingsStore.retryCount = 1;
            }

            SettingsStore.errorCount = freezePolicySpinner.getNumber();
            SettingsStore.isDemoMode = roundBox.isChecked();
            SettingsStore.isBusinessFeature = allowNegativeBox.isChecked();
            SettingsStore.isSingleUser = allowEditBox.isChecked();
            SettingsStore.isDeliveryFeature = allowDeleteBox.isChecked();

            SettingsStore.isSyncReady = showLogoBox.isChecked();
            SettingsStore.isBarcodeOn = showAddressBox.isChecked();
            SettingsStore.isLogOn = showPhoneBox.isChecked();
            SettingsStore.isDisplayReady = showEmailBox.isChecked();
            SettingsStore.isShowSplash = showWebBox.isChecked();
            SettingsStore.isHelpActive = showFaxBox.isChecked();
            SettingsStore.isReadonly = showBankBox.isChecked();
            SettingsStore.isLicensed = showCardBox.isChecked();
            SettingsStore.isAutoPrint = showSignBox.isChecked();
            SettingsStore.isRestricted = showStampBox.isChecked();

            // getDateNoTime drops the time part, so only the calendar date is kept.
            SettingsStore.serverAddress = startDateEdit.getDateNoTime();
            SettingsStore.lastCommand = endDateEdit.getDateNoTime();
            SettingsStore.lastQuery = lastDateEdit.getDateNoTime();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
        }
    }

    /**
     * Sets enabled to false on the listed controls. Controls not listed here, such as the print
     * box, the allow boxes and the date-order radios, stay enabled.
     */
    public final void disableAllControls() {

        showLogoBox.setEnabled(false);
        showAddressBox.setEnabled(false);
        showPhoneBox.setEnabled(false);
        showEmailBox.setEnabled(false);
        showFaxBox.setEnabled(false);
        showBankBox.setEnabled(false);
        showCardBox.setEnabled(false);
        showSignBox.setEnabled(false);
        showStampBox.setEnabled(false);

        showTotalsBox.setEnabled(false);
        showDiscountBox.setEnabled(false);
        showTaxBox.setEnabled(false);

        startDateEdit.setEnabled(false);
        endDateEdit.setEnabled(false);
        lastDateEdit.setEnabled(false);

        radioLeftAlign.setEnabled(false);
        radioRightAlign.setEnabled(false);
        freezePolicySpinner.setEnabled(false);
        showNotesBox.setEnabled(false);

        showLogoBox.setEnabled(false);
        showAddressBox.setEnabled(false);
        showFaxBox.setEnabled(false);
        showBankBox.setEnabled(false);
        showCardBox.setEnabled(false);
        showSignBox.setEnabled(false);
        showStampBox.setEnabled(false);

        branchEdit.setEnabled(false);
    }

    /**
     * Counterpart of onSettingsReady. It dereferences every control field, so it must run after
     * all of them are assigned in onCreate.
     */
    public final void populateViews() {

        branchEdit.setGUID(SettingsStore.nullGUID);

        showTotalsBox.setChecked(SettingsStore.isSyncRunning);
        showDiscountBox.setChecked(SettingsStore.isPrintDemoEnabled);
        showTaxBox.setChecked(SettingsStore.isModifiedBillDB);
        showNotesBox.setChecked(SettingsStore.isTrialExpired);
        showPrintBox.setChecked(SettingsStore.isAccountEnabled);
        allowFreeBox.setChecked(SettingsStore.isPosFeature);

        // Each radio is checked only when the value equals its code. For example, indexPrintMode 5
        // leaves all four unchecked, and onSettingsReady then leaves 5 in place.
        radioDayFirst.setChecked(SettingsStore.indexPrintMode == 0);
        radioMonthFirst.setChecked(SettingsStore.indexPrintMode == 1);
        radioYearFirst.setChecked(SettingsStore.indexPrintMode == 2);
        radioNoDate.setChecked(SettingsStore.indexPrintMode == 3);

        // A retryCount other than 0 or 1 leaves both alignment radios unchecked.
        radioLeftAlign.setChecked(SettingsStore.retryCount == 0);
        radioRightAlign.setChecked(SettingsStore.retryCount == 1);
        freezePolicySpinner.setNumber(SettingsStore.errorCount);

        allowEditBox.setChecked(SettingsStore.isSingleUser);
        roundBox.setChecked(SettingsStore.isDemoMode);
        allowNegativeBox.setChecked(SettingsStore.isBusinessFeature);
        allowDeleteBox.setChecked(SettingsStore.isDeliveryFeature);

        startDateEdit.setDate(SettingsStore.serverAddress);
        endDateEdit.setDate(SettingsStore.lastCommand);
        lastDateEdit.setDate(SettingsStore.lastQuery);

        showLogoBox.setChecked(SettingsStore.isSyncReady);
        showAddressBox.setChecked(SettingsStore.isBarcodeOn);
        showPhoneBox.setChecked(SettingsStore.isLogOn);
        showEmailBox.setChecked(SettingsStore.isDisplayReady);
        showWebBox.setChecked(SettingsStore.isShowSplash);
        showFaxBox.setChecked(SettingsStore.isHelpActive);
        showBankBox.setChecked(SettingsStore.isReadonly);
        showCardBox.setChecked(SettingsStore.isLicensed);
        showSignBox.setChecked(SettingsStore.isAutoPrint);
        showStampBox.setChecked(SettingsStore.isRestricted);
    }

    /**
     * Sets a long-click handler on the general mode label, then hides views in stages by
     * AccountUtils.billingMode. The checks are independent, so several can apply to one mode.
     * Hidden controls are still populated and saved.
     */
    public final void hideViewsByRole() {

        final TextView general_mode_text = findViewById(R.id.general_mode_text);

        general_mode_text.setOnLongClickListener(new LongClickHandler4(this, 21));

        // Modes 1 and 11 to 15 keep this block's views. Any other mode hides the policy group, q1,
        // textView2, textView5, textView8 and the logo and address boxes.
        if (AccountUtils.billingMode != 1 &&
            AccountUtils.billingMode != 12 &&
            AccountUtils.billingMode != 15 &&
            AccountUtils.billingMode != 11 &&
            AccountUtils.billingMode != 14 &&
            AccountUtils.billingMode != 13) {

            findViewById(R.id.policyGroup).setVisibility(View.GONE);
            findViewById(R.id.q1).setVisibility(View.GONE);
            findViewById(R.id.textView2).setVisibility(View.GONE);

            findViewById(R.id.textView5).setVisibility(View.GONE);
            findViewById(R.id.textView8).setVisibility(View.GONE);

            showLogoBox.setVisibility(View.GONE);
            showAddressBox.setVisibility(View.GONE);
        }

        // Mode 11 passes the first check but still loses textView5 and textView8.
        if (AccountUtils.billingMode == 11) {

            findViewById(R.id.textView5).setVisibility(View.GONE);
            findViewById(R.id.textView8).setVisibility(View.GONE);
        }

        // Example: mode 14 skips the first block, then hides q1, textView2, textView5, textView8
        // and startGroup here. It also loses the totals box in the last check.
        if (AccountUtils.billingMode == 14) {

            findViewById(R.id.q1).setVisibility(View.GONE);
            findViewById(R.id.textView2).setVisibility(View.GONE);
            findViewById(R.id.textView5).setVisibility(View.GONE);
            findViewById(R.id.textView8).setVisibility(View.GONE);
            findViewById(R.id.startGroup).setVisibility(View.GONE);
        }

        // In mode 13 the delete and edit boxes are hidden, but onSettingsReady still saves their
        // checked state.
        if (AccountUtils.billingMode == 13) {
            findViewById(R.id.allowDeleteBox).setVisibility(View.GONE);
            findViewById(R.id.allowEditBox).setVisibility(View.GONE);
        }

        // Mode 12 hides the print box, q1 and textView2, and keeps the totals box.
        if (AccountUtils.billingMode == 12) {
            findViewById(R.id.showPrintBox).setVisibility(View.GONE);
            findViewById(R.id.q1).setVisibility(View.GONE);
            findViewById(R.id.textView2).setVisibility(View.GONE);
        }

        // The totals box is shown only for modes 1 and 12. For example, mode 15 keeps the first
        // block's views but hides the totals box here.
        if (AccountUtils.billingMode != 1 &&
            AccountUtils.billingMode != 12) {
            showTotalsBox.setVisibility(View.GONE);
        }
    }

}
