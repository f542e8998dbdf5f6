/*
 * Settings screen for the customer display screen, order menu counts, role system, POS closing and
 * search-window options. onCreate looks up the controls and fills the spinners and the parts
 * editor with their choices. It then hides sections according to SqlFormat.businessType through
 * applyVisibilityByType, and finally restores the stored values with loadSettings. saveSettings
 * reads the controls back, writing some values to AppSettings and others to static fields on
 * BaseSettingActivity. Each value is loaded from the same holder it is saved to, so moving a
 * setting means changing both methods together.
 */
package acc.app.accapp;

import common.AppConstants;
import common.SqlFormat;

import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.PartsEdit;
import acc.app.acclib.PriceSpinner;
import acc.app.acclib.ScreenSpinner;
import acc.app.acclib.TypeBillSpinner;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.TitleListeners.TitleClickListener;
import acc.db.arbdatabase.TitleListeners.TitleLongClickListener;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppSettings;

public class SettingSubprograms extends BaseSettingActivity {

    public ScreenSpinner screenSpinner;
    public CheckBox showLatinScreenCheck;
    public CheckBox screenServiceMatCheck;
    public ArbDBEditText customerMesEdit;
    public ArbDBEditText timerScreenSaverEdit;
    public PriceSpinner priceScreenSpinner;
    /**
     * Unlike the index-based spinners, this one is saved and restored by GUID through getGUID and
     * selectGUID, as partOrderEdit is.
     */
    public CurrencySpinner currencyScreenSpinner;
    public CheckBox showClosePosCheck;
    public CheckBox showGroupsOneScreenMenuCheck;
    public ArbDBEditText groupCountMenuEdit;
    public ArbDBEditText materialCountMenuEdit;
    public ArbDBEditText screenCountOrderEdit;
    public CheckBox showPrivateBillOnlyDeliveryCheck;
    public CheckBox showPosScreenCheck;
    public ArbDBEditText maximumRoleSystemEdit;
    public PartsEdit partOrderEdit;
    public TypeBillSpinner typeRoleSystemSpinner;
    public CheckBox saveOrdersAdministratorCheck;
    public CheckBox saveOrdersPasswordCheck;
    public CheckBox questionCloseSearchWindowCheck;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_subprograms);
        try {
            ImageView menuImage = (ImageView) findViewById(R.id.imageMenu);
            menuImage.setOnClickListener(new MenuClickListener());
            TextView titleText = (TextView) findViewById(R.id.textTitle);
            titleText.setText(R.string.subprograms);
            titleText.setOnClickListener(new TitleClickListener());
            titleText.setOnLongClickListener(new TitleLongClickListener());

            setLayoutColorAndLang();

            screenSpinner = (ScreenSpinner) findViewById(R.id.spinnerScreen);
            // Loading the screen spinner has its own try, so a failure here is logged under Acc229
            // and setup continues instead of reaching errorSettingClose. The spinner's index is
            // still read by saveSettings.
            try {
                screenSpinner.load(SettingSubprograms.this, null, AppConstants.screenFilter);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc229", ex);
            }
            screenServiceMatCheck = (CheckBox) findViewById(R.id.checkScreenServiceMat);
            showLatinScreenCheck = (CheckBox) findViewById(R.id.checkShowLatinScreen);
            customerMesEdit = (ArbDBEditText) findViewById(R.id.editCustomerMes);
            timerScreenSaverEdit = (ArbDBEditText) findViewById(R.id.editTimerScreenSaver);
            priceScreenSpinner = (PriceSpinner) findViewById(R.id.spinnerPriceScreen);
            // Every spinner and the parts editor gets its load call here, before loadSettings
            // later applies the stored selection to it.
            priceScreenSpinner.load(SettingSubprograms.this, false);
            currencyScreenSpinner = (CurrencySpinner) findViewById(R.id.spinnerCurrencyScreen);
            currencyScreenSpinner.load(SettingSubprograms.this, false, false);
            showPrivateBillOnlyDeliveryCheck = (CheckBox) findViewById(R.id.checkShowPrivateBillOnlyDelivery);
            showGroupsOneScreenMenuCheck = (CheckBox) findViewById(R.id.checkShowGroupsOneScreenMenu);
            groupCountMenuEdit = (ArbDBEditText) findViewById(R.id.editGroupCountMenu);
            materialCountMenuEdit = (ArbDBEditText) findViewById(R.id.editMaterialCountMenu);
            screenCountOrderEdit = (ArbDBEditText) findViewById(R.id.editScreenCountOrder);
            questionCloseSearchWindowCheck = (CheckBox) findViewById(R.id.checkQuestionCloseSearchWindow);
            partOrderEdit = (PartsEdit) findViewById(R.id.editPartOrder);
            partOrderEdit.load(this);
            showPosScreenCheck = (CheckBox) findViewById(R.id.checkShowPosScreen);
            maximumRoleSystemEdit = (ArbDBEditText) findViewById(R.id.editMaximumRoleSystem);
            typeRoleSystemSpinner = (TypeBillSpinner) findViewById(R.id.spinnerTypeRoleSystem);
            typeRoleSystemSpinner.load(SettingSubprograms.this, true);
            showClosePosCheck = (CheckBox) findViewById(R.id.checkShowClosePos);
            saveOrdersAdministratorCheck = (CheckBox) findViewById(R.id.checkSaveOrdersAdministrator);
            saveOrdersPasswordCheck = (CheckBox) findViewById(R.id.checkSaveOrdersPassword);
            // Visibility is applied before loadSettings, and neither method checks visibility.
            // Hidden sections are therefore still filled with values here and still written back
            // by saveSettings.
            applyVisibilityByType();
            loadSettings();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
    }

    @Override
    public final void saveSettings() {
        // All writes run in one try, so an exception partway leaves the earlier settings updated
        // and the later ones unchanged.
        try {
            AppSettings.showLatinScreen = showLatinScreenCheck.isChecked();
            // Settings are split between AppSettings and BaseSettingActivity's static fields. Each
            // one is read in loadSettings from the same holder it is written to here.
            BaseSettingActivity.screenServiceMat = screenServiceMatCheck.isChecked();
            AppSettings.customerMes = customerMesEdit.getStr();
            // The numeric edits are read with getInt, and the message text with getStr.
            BaseSettingActivity.timerScreenSaver = timerScreenSaverEdit.getInt();
            AppSettings.screenIndex = screenSpinner.getIndex();
            AppSettings.priceScreen = priceScreenSpinner.getIndex();
            AppSettings.currencyScreen = currencyScreenSpinner.getGUID();
            BaseSettingActivity.showGroupsOneScreenMenu = showGroupsOneScreenMenuCheck.isChecked();
            BaseSettingActivity.groupCountMenu = groupCountMenuEdit.getInt();
            BaseSettingActivity.materialCountMenu = materialCountMenuEdit.getInt();
            BaseSettingActivity.screenCountOrder = screenCountOrderEdit.getInt();
            AppSettings.showPrivateBillOnlyDelivery = showPrivateBillOnlyDeliveryCheck.isChecked();
            BaseSettingActivity.maximumRoleSystem = maximumRoleSystemEdit.getInt();
            BaseSettingActivity.typeRoleSystem = typeRoleSystemSpinner.getIndex();
            BaseSettingActivity.showPosScreen = showPosScreenCheck.isChecked();
            BaseSettingActivity.showClosePos = showClosePosCheck.isChecked();
            BaseSettingActivity.partOrder = partOrderEdit.getGUID();
            BaseSettingActivity.saveOrdersAdministrator = saveOrdersAdministratorCheck.isChecked();
            BaseSettingActivity.saveOrdersPassword = saveOrdersPasswordCheck.isChecked();
            AppSettings.questionCloseSearchWindow = questionCloseSearchWindowCheck.isChecked();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
        }
    }

    public final void loadSettings() {
        // There is no try here, so an exception from any setter propagates to the catch in
        // onCreate.
        screenSpinner.setSelection(AppSettings.screenIndex);
        showLatinScreenCheck.setChecked(AppSettings.showLatinScreen);
        screenServiceMatCheck.setChecked(BaseSettingActivity.screenServiceMat);
        customerMesEdit.setText(AppSettings.customerMes);
        timerScreenSaverEdit.setInt(BaseSettingActivity.timerScreenSaver);
        priceScreenSpinner.setIndex(AppSettings.priceScreen);
        currencyScreenSpinner.selectGUID(AppSettings.currencyScreen);
        // showClosePosCheck is made visible on every load, whatever the business type, before its
        // checked state is restored further down.
        showClosePosCheck.setVisibility(View.VISIBLE);
        showGroupsOneScreenMenuCheck.setChecked(BaseSettingActivity.showGroupsOneScreenMenu);
        groupCountMenuEdit.setInt(BaseSettingActivity.groupCountMenu);
        materialCountMenuEdit.setInt(BaseSettingActivity.materialCountMenu);
        screenCountOrderEdit.setInt(BaseSettingActivity.screenCountOrder);
        typeRoleSystemSpinner.setIndex(BaseSettingActivity.typeRoleSystem);
        showPosScreenCheck.setChecked(BaseSettingActivity.showPosScreen);
        maximumRoleSystemEdit.setInt(BaseSettingActivity.maximumRoleSystem);
        showClosePosCheck.setChecked(BaseSettingActivity.showClosePos);
        showPrivateBillOnlyDeliveryCheck.setChecked(AppSettings.showPrivateBillOnlyDelivery);
        partOrderEdit.setGUID(BaseSettingActivity.partOrder);
        saveOrdersAdministratorCheck.setChecked(BaseSettingActivity.saveOrdersAdministrator);
        saveOrdersPasswordCheck.setChecked(BaseSettingActivity.saveOrdersPassword);
        questionCloseSearchWindowCheck.setChecked(AppSettings.questionCloseSearchWindow);
    }

    // Hides the sections that do not apply to the current business type
    public final void applyVisibilityByType() {
        // Only business type 3 makes the private-bill checkbox visible. Every other type leaves it
        // as the layout declares it.
        if (SqlFormat.businessType == 3)
            showPrivateBillOnlyDeliveryCheck.setVisibility(View.VISIBLE);
        // The blocks are separate equality tests, so at most one of them runs. A type not listed,
        // such as 1, hides nothing.
        if (SqlFormat.businessType == 7) {
            findViewById(R.id.layoutFullOrder).setVisibility(View.GONE);
            findViewById(R.id.layoutDisplayScreen).setVisibility(View.GONE);
            findViewById(R.id.layoutRoleSystemMain).setVisibility(View.GONE);
            findViewById(R.id.layoutDeliveryMain).setVisibility(View.GONE);
        }
        // Type 2 hides the same four sections as types 5 and 7, plus the search-window section.
        if (SqlFormat.businessType == 2) {
            findViewById(R.id.layoutFullOrder).setVisibility(View.GONE);
            findViewById(R.id.layoutDisplayScreen).setVisibility(View.GONE);
            findViewById(R.id.layoutRoleSystemMain).setVisibility(View.GONE);
            findViewById(R.id.layoutDeliveryMain).setVisibility(View.GONE);
            findViewById(R.id.layoutSearchWindow).setVisibility(View.GONE);
        }
        // Type 3 keeps layoutDeliveryMain, alongside the private-bill checkbox shown above. It
        // hides the catalogue and search-window sections together with order, display screen and
        // role system.
        if (SqlFormat.businessType == 3) {
            findViewById(R.id.layoutFullOrder).setVisibility(View.GONE);
            findViewById(R.id.layoutDisplayScreen).setVisibility(View.GONE);
            findViewById(R.id.layoutRoleSystemMain).setVisibility(View.GONE);
            findViewById(R.id.layoutSearchWindow).setVisibility(View.GONE);
            findViewById(R.id.layoutFullCatalogue).setVisibility(View.GONE);
        }
        if (SqlFormat.businessType == 5) {
            findViewById(R.id.layoutFullOrder).setVisibility(View.GONE);
            findViewById(R.id.layoutDisplayScreen).setVisibility(View.GONE);
            findViewById(R.id.layoutRoleSystemMain).setVisibility(View.GONE);
            findViewById(R.id.layoutDeliveryMain).setVisibility(View.GONE);
        }
        // Type 6 keeps the order and role-system sections and hides the other four.
        if (SqlFormat.businessType == 6) {
            findViewById(R.id.layoutSearchWindow).setVisibility(View.GONE);
            findViewById(R.id.layoutFullCatalogue).setVisibility(View.GONE);
            findViewById(R.id.layoutDisplayScreen).setVisibility(View.GONE);
            findViewById(R.id.layoutDeliveryMain).setVisibility(View.GONE);
        }
        // Type 8 keeps the display-screen and role-system sections.
        if (SqlFormat.businessType == 8) {
            findViewById(R.id.layoutFullCatalogue).setVisibility(View.GONE);
            findViewById(R.id.layoutFullOrder).setVisibility(View.GONE);
            findViewById(R.id.layoutSearchWindow).setVisibility(View.GONE);
            findViewById(R.id.layoutDeliveryMain).setVisibility(View.GONE);
        }
    }
}
