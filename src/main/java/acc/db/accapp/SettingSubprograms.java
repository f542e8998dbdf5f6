/*
 * Binds a settings screen's check boxes, spinners and edit fields to stored settings. Some of
 * those settings are statics on SettingsStore and others are inherited fields. onCreate inflates
 * the layout, fills the spinners, hides rows by AccountUtils.billingMode through
 * applyRoleVisibility, then copies the stored values into the widgets with loadFromSettings.
 * onSettingsReady runs the other way and writes every widget's value back. Both directions use the
 * same widget-to-setting pairs, so a setting added to one method must be added to the other.
 */
package acc.db.accapp;

import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.PartsEdit;
import acc.db.acclib.PriceSpinner;
import acc.db.acclib.ScreenSpinner;
import acc.db.acclib.ShowroomsEdit;
import acc.db.acclib.StoresEdit;
import acc.db.acclib.TypeBillSpinner;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

@SuppressWarnings("all")
public class SettingSubprograms extends AccountSelection {

    /**
     * Every widget field is assigned in onCreate and stays null until then. loadFromSettings and
     * onSettingsReady dereference them without null checks, so both need onCreate to have bound
     * them first.
     */
    public ScreenSpinner editTables;
    public CheckBox checkShowImage;
    public CheckBox checkNumbers;
    public CheckBox checkOrderByName;
    public CheckBox checkOrderByPrint;
    public ArbDBEditText editDefaultBill;

    public ArbDBEditText editScreenSaver;
    public ShowroomsEdit editAllowClose;
    public PriceSpinner editPages;
    public PriceSpinner editDecimalDigits;
    public CurrencySpinner editCurrency;

    public CheckBox checkChefScreen;
    public ArbDBEditText editMenuGroup;
    public ArbDBEditText editMenuMats;
    public ArbDBEditText editOrderScreen;

    public ArbDBEditText editCountMaxMat;
    public ArbDBEditText editRiseAmount;
    public TypeBillSpinner editPrintFinal;
    public CheckBox checkDirectPOS;

    public PartsEdit editDefaultMat;
    public CheckBox checkCloseScreen;
    public CheckBox checkBarcode;
    public ArbDBEditText editBarcodePage;

    public CheckBox checkVersionCheck;
    public CheckBox checkAutoSearch;
    public StoresEdit editShop;
    public CheckBox checkEndBillLocal;
    public CheckBox checkServiceBill;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_screens);
        // Any exception from here to the end of setup is logged as Acc330 and errorSettingClose is
        // called. A single missing view id therefore ends the screen rather than leaving it half
        // bound.
        try {
            ImageView imgHome = findViewById(R.id.imgHome);
            imgHome.setOnClickListener(
                    new ActionClickListener(SettingSubprograms.this, 2));

            TextView txtActionNoImage = findViewById(R.id.action_name);
            txtActionNoImage.setText(R.string.screens);
            txtActionNoImage.setOnClickListener(
                    new NavClickListener(5));
            txtActionNoImage.setOnLongClickListener(
                    new LongClickHandler2(SettingSubprograms.this, 1));
            setLayoutColorAndLang();

            editTables = findViewById(R.id.editTables);
            // Kept in its own try so that a failure filling the tables spinner is only logged as
            // Acc229. The rest of the screen is still bound and shown, whereas the outer catch
            // would close it.
            try {
                editTables.setSimpleItems(SettingSubprograms.this,
                        null, LabelIdTables.labelIdsY);
            } catch (Exception e) {
                ArbGlobal.addError("Acc229", e);
            }
            checkNumbers = findViewById(R.id.checkNumbers);
            checkShowImage = findViewById(R.id.checkShowImage);
            editDefaultBill = findViewById(R.id.editDefaultBill);
            editCountMaxMat = findViewById(R.id.editCountMaxMat);
            editDecimalDigits = findViewById(R.id.editDecimalDigits);
            editDecimalDigits.populate(SettingSubprograms.this,
                    false);
            editAllowClose = findViewById(R.id.editAllowClose);
            editAllowClose.configure(SettingSubprograms.this);
            editPages = findViewById(R.id.editPages);
            editPages.populate(SettingSubprograms.this,
                    false);
            editCurrency = findViewById(R.id.editCurrency);
            editCurrency.loadCurrencies(SettingSubprograms.this,
                    false, false);
            checkBarcode = findViewById(R.id.checkBarcode);
            checkVersionCheck = findViewById(R.id.checkVersionCheck);
            editScreenSaver = findViewById(R.id.editScreenSaver);
            editMenuGroup = findViewById(R.id.editMenuGroup);
            editRiseAmount = findViewById(R.id.editRiseAmount);
            editPrintFinal = findViewById(R.id.editPrintFinal);
            editPrintFinal.populate(SettingSubprograms.this,
                    true);
            checkEndBillLocal = findViewById(R.id.checkEndBillLocal);
            editBarcodePage = findViewById(R.id.editBarcodePage);
            checkDirectPOS = findViewById(R.id.checkDirectPOS);
            editMenuMats = findViewById(R.id.editMenuMats);
            editDefaultMat = findViewById(R.id.editDefaultMat);
            editDefaultMat.applyFilter(SettingSubprograms.this);
            checkAutoSearch = findViewById(R.id.checkAutoSearch);
            editOrderScreen = findViewById(R.id.editOrderScreen);
            editShop = findViewById(R.id.editShop);
            editShop.configure(SettingSubprograms.this);
            checkServiceBill = findViewById(R.id.checkServiceBill);
            checkChefScreen = findViewById(R.id.checkChefScreen);
            checkCloseScreen = findViewById(R.id.checkCloseScreen);
            checkOrderByPrint = findViewById(R.id.checkOrderByPrint);
            checkOrderByName = findViewById(R.id.checkOrderByName);
            // These run last because both calls touch widgets found above. Visibility is applied
            // before values are loaded, and loading also sets hidden widgets, so hidden settings
            // keep their stored values when onSettingsReady reads them back.
            applyRoleVisibility();
            loadFromSettings();
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
            errorSettingClose();
        }
    }

    @Override
    public final void onSettingsReady() {
        // One try covers all assignments. If one widget throws, the settings before it are already
        // written and those after it keep their old values; the error is logged as Acc330 and not
        // rethrown.
        try {
            SettingsStore.isShowImages
                    = checkShowImage.isChecked();
            isScreenServiceMat
                    = checkNumbers.isChecked();
            SettingsStore.selectedDbName
                    = editDefaultBill.getStr();
            timerScreenSaver
                    = editScreenSaver.getInt();
            // The table setting is stored as a spinner position. loadFromSettings restores it with
            // setSelection, so the number is an index into LabelIdTables.labelIdsY.
            SettingsStore.tableCount
                    = editTables.getIndex();
            // GUID-based pickers (allow-close, currency, default material, shop) store the
            // selected record's GUID, and loadFromSettings reselects the record by that GUID.
            allowCloseTable
                    = editAllowClose.getGUID();
            SettingsStore.pageCount
                    = editPages.getIndex();
            SettingsStore.decimalDigits
                    = editDecimalDigits.getIndex();
            SettingsStore.cachedAppGUID
                    = editCurrency.getGUID();
            isShowGroupsOneScreenMenu
                    = checkChefScreen.isChecked();
            groupCountMenu
                    = editMenuGroup.getInt();
            materialCountMenu
                    = editMenuMats.getInt();
            screenCountOrder
                    = editOrderScreen.getInt();
            SettingsStore.isBarcodeEnabled
                    = checkBarcode.isChecked();
            SettingsStore.pageSizeDefault
                    = editBarcodePage.getInt();
            roteCount
                    = editRiseAmount.getInt();
            maximumRoleSystem2
                    = editCountMaxMat.getInt();
            typeRoleSystem
                    = editPrintFinal.getIndex();
            isShowPosScreen
                    = checkDirectPOS.isChecked();
            isShowClosePos
                    = checkCloseScreen.isChecked();
            partDef
                    = editDefaultMat.getGUID();
            isSaveOrdersAdministrator
                    = checkOrderByName.isChecked();
            isSaveOrdersPassword
                    = checkOrderByPrint.isChecked();
            SettingsStore.isVersionChecked
                    = checkVersionCheck.isChecked();
            isCodeSearchSearch
                    = checkAutoSearch.isChecked();
            SettingsStore.cachedShopGUID
                    = editShop.getGUID();
            isShowPostedBillRole
                    = checkEndBillLocal.isChecked();
            isShowTypeRole
                    = checkServiceBill.isChecked();
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
        }
    }

    /**
     * Mirror of onSettingsReady that reads each stored value into its widget. It has no try of its
     * own, so an exception here propagates to onCreate's catch and closes the screen.
     */
    public final void loadFromSettings() {
        editTables.setSelection(SettingsStore.tableCount);
        checkShowImage.setChecked(SettingsStore.isShowImages);
        checkNumbers.setChecked(isScreenServiceMat);
        editDefaultBill.setText(SettingsStore.selectedDbName);
        editScreenSaver.setInt(timerScreenSaver);
        editDecimalDigits.setIndex(SettingsStore.decimalDigits);
        editPages.setIndex(SettingsStore.pageCount);
        editAllowClose.setGUID(allowCloseTable);
        editCurrency.setGUID(SettingsStore.cachedAppGUID);
        // Forces the close-screen box visible on every load, after applyRoleVisibility has run,
        // whatever the layout sets for it.
        checkCloseScreen.setVisibility(View.VISIBLE);
        checkChefScreen.setChecked(isShowGroupsOneScreenMenu);
        editMenuGroup.setInt(groupCountMenu);
        editMenuMats.setInt(materialCountMenu);
        editOrderScreen.setInt(screenCountOrder);
        editPrintFinal.setIndex(typeRoleSystem);
        checkDirectPOS.setChecked(isShowPosScreen);
        editCountMaxMat.setInt(maximumRoleSystem2);
        editBarcodePage.setInt(SettingsStore.pageSizeDefault);
        editRiseAmount.setInt(roteCount);
        checkCloseScreen.setChecked(isShowClosePos);
        checkBarcode.setChecked(SettingsStore.isBarcodeEnabled);
        editDefaultMat.setGUID(partDef);
        checkOrderByName.setChecked(isSaveOrdersAdministrator);
        checkOrderByPrint.setChecked(isSaveOrdersPassword);
        checkVersionCheck.setChecked(SettingsStore.isVersionChecked);
        checkAutoSearch.setChecked(isCodeSearchSearch);
        editShop.setGUID(SettingsStore.cachedShopGUID);
        checkEndBillLocal.setChecked(isShowPostedBillRole);
        checkServiceBill.setChecked(isShowTypeRole);
    }

    /**
     * Hides layout rows with GONE, so they take no space, according to AccountUtils.billingMode.
     * The checks are separate ifs, so one mode can match several of them. For mode 3, checkBarcode
     * is made visible, l29 is hidden by the != 2 test, and l40, l44, l38, l25 and l23 are hidden
     * by its own block. Mode 2 keeps l29 but hides l40, l44, l38, l36 and l25. A mode with no
     * block of its own, such as 4, only loses l29.
     */
    public final void applyRoleVisibility() {
        if (AccountUtils.billingMode == 3)
            checkBarcode.setVisibility(View.VISIBLE);
        if (AccountUtils.billingMode != 2)
            findViewById(R.id.l29).setVisibility(View.GONE);
        // Modes 7 and 5 hide the same four rows; mode 2 hides these plus l25.
        if (AccountUtils.billingMode == 7) {
            findViewById(R.id.l40).setVisibility(View.GONE);
            findViewById(R.id.l44).setVisibility(View.GONE);
            findViewById(R.id.l38).setVisibility(View.GONE);
            findViewById(R.id.l36).setVisibility(View.GONE);
        }
        if (AccountUtils.billingMode == 2) {
            findViewById(R.id.l40).setVisibility(View.GONE);
            findViewById(R.id.l44).setVisibility(View.GONE);
            findViewById(R.id.l38).setVisibility(View.GONE);
            findViewById(R.id.l36).setVisibility(View.GONE);
            findViewById(R.id.l25).setVisibility(View.GONE);
        }
        if (AccountUtils.billingMode == 3) {
            findViewById(R.id.l40).setVisibility(View.GONE);
            findViewById(R.id.l44).setVisibility(View.GONE);
            findViewById(R.id.l38).setVisibility(View.GONE);
            findViewById(R.id.l25).setVisibility(View.GONE);
            findViewById(R.id.l23).setVisibility(View.GONE);
        }
        if (AccountUtils.billingMode == 5) {
            findViewById(R.id.l40).setVisibility(View.GONE);
            findViewById(R.id.l44).setVisibility(View.GONE);
            findViewById(R.id.l38).setVisibility(View.GONE);
            findViewById(R.id.l36).setVisibility(View.GONE);
        }
        if (AccountUtils.billingMode == 6) {
            findViewById(R.id.l25).setVisibility(View.GONE);
            findViewById(R.id.l23).setVisibility(View.GONE);
            findViewById(R.id.l44).setVisibility(View.GONE);
            findViewById(R.id.l36).setVisibility(View.GONE);
        }
        if (AccountUtils.billingMode == 8) {
            findViewById(R.id.l23).setVisibility(View.GONE);
            findViewById(R.id.l40).setVisibility(View.GONE);
            findViewById(R.id.l25).setVisibility(View.GONE);
            findViewById(R.id.l36).setVisibility(View.GONE);
        }
    }
}
