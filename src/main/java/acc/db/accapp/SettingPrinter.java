/*
 * Shows and edits the print settings: layout font, print toggles, numeric limits, up to four
 * printer selections and the language and QR spinners. onCreate binds each widget, chooses Arabic
 * or English preview fonts for the layout radios, hides or disables parts by billing mode and
 * license state, and then fills the widgets through loadSettings. onSettingsReady does the reverse
 * and copies widget state into SettingsStore and into inherited fields. A setting is paired with a
 * widget only by the code in those two methods, so a change to one pairing has to be made in both.
 */
package acc.db.accapp;

import acc.db.acclib.LanguageSpinner;
import acc.db.acclib.PrintersEdit;
import acc.db.acclib.QrPrintSpinner;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Unqualified names used below, such as isPrintPreview, countPrint and isTaxPrintQr, are not
 * declared here and there are no static imports, so they are inherited members.
 */
public class SettingPrinter extends AccountSelection {

    public LanguageSpinner primaryLanguageSpinner, secondaryLanguageSpinner;
    public QrPrintSpinner qrPrintSpinner;
    public RadioButton noneRadioButton, firstRadioButton, secondRadioButton, thirdRadioButton, fourthRadioButton;
    public CheckBox useDefaultCheckBox, showHeaderCheckBox, showDateCheckBox, showTotalCheckBox,
            showDiscountCheckBox, showTaxCheckBox, showLogoCheckBox, showItemCodeCheckBox,
            showItemNameCheckBox, showUnitCheckBox, showNotesCheckBox, showBarcodeCheckBox,
            showSignatureCheckBox, showFooterCheckBox, printOnSaveCheckBox, printDuplicateCheckBox,
            roundPricesCheckBox, autoCutCheckBox, openDrawerCheckBox, showPageNumberCheckBox,
            showCopyLabelCheckBox, showCustomerCheckBox, showVatCheckBox;
    public PrintersEdit printerOne, printerTwo, printerThree, printerFour;
    public ArbDBEditText scaleField, decimalsField, minCopiesField, maxCopiesField,
            quantityField, priceQuantityField;

    /**
     * Font index that means "no layout font". loadSettings compares against it, while
     * onSettingsReady writes the literal 0 for the same case.
     */
    public static final int DEFAULT_FLAG = 0;

    /**
     * Asks for confirmation before restoring the default state. The dialog cannot be cancelled, so
     * it closes only through one of its two buttons. The positive button hands the work to
     * DialogActionListener with code 12. Any failure while building the dialog is logged as Acc403
     * and the screen stays open.
     */
    public void clickRedesignDefaultState(View v) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getLang(R.string.redesign_default_state));
            builder.setCancelable(false);
            builder.setPositiveButton(getLang(R.string.acc_ok), new DialogActionListener(this, 12));
            builder.setNegativeButton(getLang(R.string.cancel), new DialogButtonListener(10));
            builder.create().show();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc403", ex);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // The super call and setContentView run outside the try, so a failure there is not caught
        // by errorSettingClose below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_printer);

        try {
            ImageView btnSave = findViewById(R.id.imgSave);
            btnSave.setOnClickListener(new ActionClickListener(this, 2));

            TextView txtHead = findViewById(R.id.txtHead);
            txtHead.setText(R.string.print_setting);
            txtHead.setOnClickListener(new NavClickListener(5));
            txtHead.setOnLongClickListener(new LongClickHandler2(this, 1));

            setLayoutColorAndLang();

            primaryLanguageSpinner = findViewById(R.id.spnLangImage);
            primaryLanguageSpinner.loadLanguages(this, true);

            secondaryLanguageSpinner = findViewById(R.id.spnLangPrint);
            secondaryLanguageSpinner.loadLanguages(this, false);

            qrPrintSpinner = findViewById(R.id.spnRetryPrint);
            // This nested try keeps a failure while filling the QR spinner to a logged Acc229
            // error, so the rest of the screen still loads.
            try {
                qrPrintSpinner.setSimpleItems(this, null, LabelIdTables.labelIdsAb);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc229", ex);
            }

            // Each field is bound to a view id here, and the field name and the id need not
            // describe the same thing. What a checkbox controls is decided by the setting it reads
            // in loadSettings and writes in onSettingsReady.
            showLogoCheckBox = findViewById(R.id.chkShowLogo);
            noneRadioButton = findViewById(R.id.chkLay0);
            firstRadioButton = findViewById(R.id.chkLay1);
            secondRadioButton = findViewById(R.id.chkLay2);
            thirdRadioButton = findViewById(R.id.chkLay3);
            fourthRadioButton = findViewById(R.id.chkLay4);
            useDefaultCheckBox = findViewById(R.id.chkDefLogo);
            showHeaderCheckBox = findViewById(R.id.chkShowHead);
            showItemCodeCheckBox = findViewById(R.id.chkShowBarcode);
            showItemNameCheckBox = findViewById(R.id.chkShowGroup);
            showUnitCheckBox = findViewById(R.id.chkShowMinValue);
            showBarcodeCheckBox = findViewById(R.id.chkShowBuy);
            showNotesCheckBox = findViewById(R.id.chkShowSell);
            showSignatureCheckBox = findViewById(R.id.chkShowUnit);
            showFooterCheckBox = findViewById(R.id.chkShowFooter);
            printOnSaveCheckBox = findViewById(R.id.chkCompactMode);
            printDuplicateCheckBox = findViewById(R.id.chkShowOnMap);
            showDateCheckBox = findViewById(R.id.show_date_check_box);
            showTotalCheckBox = findViewById(R.id.chkShowPrice);
            showDiscountCheckBox = findViewById(R.id.show_discount_check_box);
            showTaxCheckBox = findViewById(R.id.chkShowDrawer);
            roundPricesCheckBox = findViewById(R.id.chkSync);
            autoCutCheckBox = findViewById(R.id.chkKey);
            openDrawerCheckBox = findViewById(R.id.chkEnableTouch);
            showPageNumberCheckBox = findViewById(R.id.chkShowPage);
            showCopyLabelCheckBox = findViewById(R.id.chkShowTotal);
            showCustomerCheckBox = findViewById(R.id.chkShowCust);
            showVatCheckBox = findViewById(R.id.chkNotVat);
            scaleField = findViewById(R.id.edtScale);
            decimalsField = findViewById(R.id.edtDecimal);
            minCopiesField = findViewById(R.id.edtCartonMax);
            maxCopiesField = findViewById(R.id.edtCartonPrice);
            quantityField = findViewById(R.id.edtQty);
            priceQuantityField = findViewById(R.id.edtQtyPrice);
            printerOne = findViewById(R.id.edtPrinter1);
            // Only the first printer gets a label view, and it is assigned before configure is
            // called.
            printerOne.labelView = findViewById(R.id.lblPrinter1);
            printerOne.configure(this);
            printerTwo = findViewById(R.id.edtPrinter2);
            printerTwo.configure(this);
            // printerThree is bound to edtPrinter4 and printerFour to edtPrinter3. The GUID each
            // one stores is decided by the pairings in loadSettings and onSettingsReady.
            printerThree = findViewById(R.id.edtPrinter4);
            printerThree.configure(this);
            printerFour = findViewById(R.id.edtPrinter3);
            printerFour.configure(this);

            // SettingScreen writes defaultIndex from its language spinner. A value of 1 previews
            // the four layouts in the print_ar fonts and any other value uses print_en. The "none"
            // option always keeps the default typeface.
            if ((SettingsStore.defaultIndex == 1)) {
                noneRadioButton.setTypeface(Typeface.DEFAULT);
                firstRadioButton.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar1));
                secondRadioButton.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar2));
                thirdRadioButton.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar3));
                fourthRadioButton.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar4));
            } else {
                noneRadioButton.setTypeface(Typeface.DEFAULT);
                firstRadioButton.setTypeface(ResourcesCompat.getFont(this, R.font.print_en1));
                secondRadioButton.setTypeface(ResourcesCompat.getFont(this, R.font.print_en2));
                thirdRadioButton.setTypeface(ResourcesCompat.getFont(this, R.font.print_en3));
                fourthRadioButton.setTypeface(ResourcesCompat.getFont(this, R.font.print_en4));
            }

            // Views are hidden before loadSettings runs, but loadSettings still sets hidden
            // widgets. A hidden checkbox therefore keeps its stored value and writes it back
            // unchanged on save.
            hideUnusedViews();
            loadSettings();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
    }

    @Override
    public final void onSettingsReady() {
        try {
            SettingsStore.isShowLogos = useDefaultCheckBox.isChecked();
            isPrintPreview = showHeaderCheckBox.isChecked();
            isSavePrint = showItemCodeCheckBox.isChecked();
            isTestPrintersStartup = showItemNameCheckBox.isChecked();
            isPrintBalanceCust = showUnitCheckBox.isChecked();
            isPrintBalanceOffline = showBarcodeCheckBox.isChecked();
            isPrintBalanceAcc = showNotesCheckBox.isChecked();
            isUseBranchNumber = showSignatureCheckBox.isChecked();
            isGiftTaxPrint = showFooterCheckBox.isChecked();
            SettingsStore.isCompactMode = printOnSaveCheckBox.isChecked();
            SettingsStore.isShowMap = printDuplicateCheckBox.isChecked();
            isUsePrinterEpsonOld = showPageNumberCheckBox.isChecked();
            isUsePrinterSunmiOld = showCopyLabelCheckBox.isChecked();
            isShowNameReportSend = showCustomerCheckBox.isChecked();
            SettingsStore.isOfflineMode = showVatCheckBox.isChecked();
            SettingsStore.isKeyAllowed = openDrawerCheckBox.isChecked();

            SettingsStore.fontScale = showLogoCheckBox.isChecked();
            SettingsStore.rowsPerPage = decimalsField.getInt();
            // Only an upper bound is applied. For example 7.5 becomes 5 and 3.2 stays 3.2, and
            // zero or negative values pass through.
            SettingsStore.printResolutionA4 = scaleField.getDouble();
            if (SettingsStore.printResolutionA4 > 5)
                SettingsStore.printResolutionA4 = 5;

            // Both copy counts are forced to at least 1. For example 0 or -3 is saved as 1 and 2
            // stays 2.
            countPrint = minCopiesField.getInt();
            if (countPrint <= 0)
                countPrint = 1;
            countPrintOrder = maxCopiesField.getInt();
            if (countPrintOrder <= 0)
                countPrintOrder = 1;
            SettingsStore.minimumAmount = quantityField.getDouble();
            SettingsStore.defaultRate = priceQuantityField.getDouble();

            isTaxPrintQr = showDateCheckBox.isChecked();
            SettingsStore.isStockEnabled = showTotalCheckBox.isChecked();
            SettingsStore.isCashDrawer = showTaxCheckBox.isChecked();
            SettingsStore.zoomScale = showDiscountCheckBox.isChecked();
            SettingsStore.isSyncEnabled = roundPricesCheckBox.isChecked();
            SettingsStore.isTouchMode = autoCutCheckBox.isChecked();

            // The four printer edits map in order to the user, system, login and device GUID
            // slots. The same order is used by loadSettings.
            SettingsStore.cachedUserGUID = printerOne.getGUID();
            SettingsStore.cachedSystemGUID = printerTwo.getGUID();
            SettingsStore.cachedLoginGUID = printerThree.getGUID();
            SettingsStore.cachedDeviceGUID = printerFour.getGUID();

            SettingsStore.selectedIndex = primaryLanguageSpinner.getNumber();
            SettingsStore.lastIndex = secondaryLanguageSpinner.getNumber();
            // The QR spinner saves its position index, while the two language spinners save their
            // value through getNumber.
            SettingsStore.maxRetry = qrPrintSpinner.getIndex();

            // The first checked radio from 1 to 4 decides the index. If none is checked, including
            // when loadSettings left all of them unchecked, 0 is saved.
            if (firstRadioButton.isChecked())
                SettingsStore.indexPrintFont = 1;
            else if (secondRadioButton.isChecked())
                SettingsStore.indexPrintFont = 2;
            else if (thirdRadioButton.isChecked())
                SettingsStore.indexPrintFont = 3;
            else if (fourthRadioButton.isChecked())
                SettingsStore.indexPrintFont = 4;
            else
                SettingsStore.indexPrintFont = 0;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
        }
    }

    /**
     * Pushes the stored settings into the widgets. It is called from onCreate only after every
     * field is bound, because a field still unbound here would throw and close the screen through
     * errorSettingClose.
     */
    public final void loadSettings() {
        primaryLanguageSpinner.setNumber(SettingsStore.selectedIndex);
        secondaryLanguageSpinner.setNumber(SettingsStore.lastIndex);
        // A stored 4 is shown at spinner position 3, and every other value is used directly as the
        // position. For example 4 selects 3 and 2 selects 2.
        int maxRetryIndex = SettingsStore.maxRetry == 4 ? 3 : SettingsStore.maxRetry;

        qrPrintSpinner.setSelection(maxRetryIndex);
        // Each radio is set from its own comparison. For a stored index from 0 to 4 exactly one
        // radio is checked, and for any other value none is.
        noneRadioButton.setChecked(SettingsStore.indexPrintFont == DEFAULT_FLAG);
        firstRadioButton.setChecked(SettingsStore.indexPrintFont == 1);
        secondRadioButton.setChecked(SettingsStore.indexPrintFont == 2);
        thirdRadioButton.setChecked(SettingsStore.indexPrintFont == 3);
        fourthRadioButton.setChecked(SettingsStore.indexPrintFont == 4);
        useDefaultCheckBox.setChecked(SettingsStore.isShowLogos);
        showHeaderCheckBox.setChecked(isPrintPreview);
        showItemCodeCheckBox.setChecked(isSavePrint);
        showItemNameCheckBox.setChecked(isTestPrintersStartup);
        showUnitCheckBox.setChecked(isPrintBalanceCust);
        showBarcodeCheckBox.setChecked(isPrintBalanceOffline);
        showLogoCheckBox.setChecked(SettingsStore.fontScale);
        showNotesCheckBox.setChecked(isPrintBalanceAcc);
        showSignatureCheckBox.setChecked(isUseBranchNumber);
        showFooterCheckBox.setChecked(isGiftTaxPrint);
        printOnSaveCheckBox.setChecked(SettingsStore.isCompactMode);
        printDuplicateCheckBox.setChecked(SettingsStore.isShowMap);
        openDrawerCheckBox.setChecked(SettingsStore.isKeyAllowed);
        showPageNumberCheckBox.setChecked(isUsePrinterEpsonOld);
        showCopyLabelCheckBox.setChecked(isUsePrinterSunmiOld);
        showCustomerCheckBox.setChecked(isShowNameReportSend);
        showVatCheckBox.setChecked(SettingsStore.isOfflineMode);

        // setDouble2 is used for the scale, while the two quantity fields use setQty.
        scaleField.setDouble2(SettingsStore.printResolutionA4);
        decimalsField.setInt(SettingsStore.rowsPerPage);
        minCopiesField.setInt(countPrint);
        maxCopiesField.setInt(countPrintOrder);
        quantityField.setQty(SettingsStore.minimumAmount);
        priceQuantityField.setQty(SettingsStore.defaultRate);

        showDateCheckBox.setChecked(isTaxPrintQr);
        showTotalCheckBox.setChecked(SettingsStore.isStockEnabled);
        showDiscountCheckBox.setChecked(SettingsStore.zoomScale);
        showTaxCheckBox.setChecked(SettingsStore.isCashDrawer);
        roundPricesCheckBox.setChecked(SettingsStore.isSyncEnabled);
        autoCutCheckBox.setChecked(SettingsStore.isTouchMode);

        printerOne.setGUID(SettingsStore.cachedUserGUID);
        printerTwo.setGUID(SettingsStore.cachedSystemGUID);
        printerThree.setGUID(SettingsStore.cachedLoginGUID);
        printerFour.setGUID(SettingsStore.cachedDeviceGUID);
    }

    /**
     * Adjusts the screen for the current billing mode and license. Modes 2, 3 and 5 hide two print
     * panels and two checkboxes. Mode 12 hides the first print panel and the quantity panel, and
     * mode 7 hides only the first print panel. The checks are independent ifs, so when branches
     * are not restricted a disable also applies on top of any mode.
     */
    public final void hideUnusedViews() {
        if (AccountUtils.billingMode == 2 || AccountUtils.billingMode == 5
                || AccountUtils.billingMode == 3) {
            findViewById(R.id.pnlSettingPrint).setVisibility(View.GONE);
            findViewById(R.id.pnlSettingPrint2).setVisibility(View.GONE);
            showNotesCheckBox.setVisibility(View.GONE);
            useDefaultCheckBox.setVisibility(View.GONE);
        }
        if (AccountUtils.billingMode == 12) {
            findViewById(R.id.pnlSettingPrint1).setVisibility(View.GONE);
            findViewById(R.id.pnlSettingQty).setVisibility(View.GONE);
        }
        if (AccountUtils.billingMode == 7) {
            findViewById(R.id.pnlSettingPrint1).setVisibility(View.GONE);
        }
        // When allBranches is false, the spinners and showItemCodeCheckBox stay visible but cannot
        // be changed. Their loaded values are still saved back.
        if (!AccountUtils.allBranches) {
            qrPrintSpinner.setEnabled(false);
            showItemCodeCheckBox.setEnabled(false);
            primaryLanguageSpinner.setEnabled(false);
            secondaryLanguageSpinner.setEnabled(false);
            qrPrintSpinner.setEnabled(false);
        }
        // Only an expired trial in billing mode 12 locks the header checkbox.
        if (LicenseHelper.isTrialExpired() && AccountUtils.billingMode == 12){
            showHeaderCheckBox.setEnabled(false);
        }
    }
}
