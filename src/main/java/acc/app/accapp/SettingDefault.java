/*
 * Presents an editable form of default settings, mapping each checkbox and number or text field to
 * a static setting on AppSettings or BaseSettingActivity. onCreate inflates the layout and looks
 * up every view. It then calls configureViews, which attaches the barcode watcher and hides or
 * disables views by SqlFormat.businessType and SqlFormat.isFullVersion. After that it calls
 * loadSettings to copy the stored values into the views. saveSettings copies the view state back
 * into the same static fields and clamps the unit count to 1..5, while edits to the barcode fields
 * run refreshBarcodePreview to show how a sample barcode splits.
 */
package acc.app.accapp;

import a.AppContext2;
import a.SqlFormat;

import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppSettings;
import d.BarcodeResult;

/**
 * Part of the settings this screen reads and writes are static fields reached through
 * BaseSettingActivity; the rest live on AppSettings.
 */
public class SettingDefault extends BaseSettingActivity {

    /**
     * Checkboxes bound one to one to boolean settings: each is looked up in onCreate, filled by
     * loadSettings and read back by saveSettings, so adding one needs a line in all three places.
     */
    public CheckBox showBalanceMainAccountCheck, showTotalNetCheck, bigScreenSearchCheck,
            offersDiscountBillCheck, accountSaveBillCheck, showArrowsMoveRecordsCheck, iconDeleteCheck,
            fileMangerOutCheck, autoSizeImageCheck, showAdditionalBillCheck, showAdditionalBondCheck,
            allowNamesRepeatCheck, allowPhoneRepeatCheck, allowCustNameRepeatCheck, userStatusCheck,
            usePartialTranslationsCheck, saveLocationCheck, changePriceTotalAccCheck,
            changeFactMatsCheck, newAfterAddCheck, newAfterPrintCheck, matWarehouseAutoCheck,
            matWarehouseWarningCheck, matWorthlessWarningCheck, matWarehouseHideAllCheck,
            matWarehouseHideAccCheck, matWarehouseHidePosCheck, defReportTodayCheck,
            showUnitySearchCheck, sortSearchNameCheck;


    /**
     * The barcode fields here, together with barcodeQtyEdit, all share barcodeWatcher, so typing
     * in any of them refreshes the preview.
     */
    public ArbDBEditText boxMaxEdit,
            barcodeExampleEdit, barcodeBeginEdit, barcodeCodeEdit,
            barcodePriceEdit, barcodeProprtySizeEdit, barcodeProprtyColorEdit,
            decimalNumberPriceEdit, decimalNumberQtyEdit, showUnityCountEdit, showMaxSearchEdit;

    public CheckBox useLatinNameCheck, formatNumSystemCheck, thousandsCommasCheck, showCodeSearchCheck,
            showLatinNameCheck, showCodeCardCheck, showCodeCustCheck;

    /**
     * limitAmountAlertEdit holds a double, written with setPrice and read with getDouble; the
     * other fields here hold ints.
     */
    public ArbDBEditText qtyDefEdit, phoneLengthDefEdit, limitAmountAlertEdit,
            countCodeAccountsEdit, countCodeMaterialsEdit;

    public ArbDBEditText barcodeQtyEdit;

    /**
     * Set while refreshBarcodePreview runs so that a nested call returns at once; cleared in that
     * method's finally block.
     */
    public boolean barcodeRefreshing = false;
    /**
     * A single watcher instance, registered on all seven barcode fields in configureViews.
     */
    public BarcodeTextWatcher barcodeWatcher = new BarcodeTextWatcher();

    /**
     * Only afterTextChanged acts, so the preview is rebuilt once for each completed change to any
     * barcode field.
     */
    public class BarcodeTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                refreshBarcodePreview();
            } catch (Exception ex) {
                // A failure while the user types is logged under its own code instead of leaving
                // the text-change callback.
                ArbGlobal.addError("Acc655", ex);
            }
        }
    }

    /**
     * Declared apart from the other checkboxes but handled the same way in onCreate, loadSettings
     * and saveSettings.
     */
    public CheckBox showProcessesCheck;
    public CheckBox newAfterModifiedCheck;
    public CheckBox usePriceDistributionCheck;
    public CheckBox showIconCheck;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or the lookups find no views.
        setContentView(R.layout.setting_default);

        try {
            ImageView menuImage = (ImageView) findViewById(R.id.imageMenu);
            menuImage.setOnClickListener(new MenuClickListener());

            TextView titleText = (TextView) findViewById(R.id.textTitle);
            titleText.setText(R.string.default_setting);
            titleText.setOnClickListener(new AccBaseActivity.TitleClickListener());
            titleText.setOnLongClickListener(new AccBaseActivity.TitleLongClickListener());

            setLayoutColorAndLang();

            useLatinNameCheck = (CheckBox) findViewById(R.id.checkUseLatinName);
            formatNumSystemCheck = (CheckBox) findViewById(R.id.checkFormatNumSystem);
            thousandsCommasCheck = (CheckBox) findViewById(R.id.checkThousandsCommas);
            showCodeSearchCheck = (CheckBox) findViewById(R.id.checkShowCodeSearch);
            showLatinNameCheck = (CheckBox) findViewById(R.id.checkShowLatinName);
            showCodeCardCheck = (CheckBox) findViewById(R.id.checkShowCodeCard);
            showCodeCustCheck = (CheckBox) findViewById(R.id.checkShowCodeCust);
            newAfterModifiedCheck = (CheckBox) findViewById(R.id.checkNewAfterModified);
            showProcessesCheck = (CheckBox) findViewById(R.id.checkShowProcesses);
            usePriceDistributionCheck = (CheckBox) findViewById(R.id.checkUsePriceDistribution);
            showIconCheck = (CheckBox) findViewById(R.id.checkShowIcon);
            showBalanceMainAccountCheck = (CheckBox) findViewById(R.id.checkShowBalanceMainAccount);
            showTotalNetCheck = (CheckBox) findViewById(R.id.checkShowTotalNet);
            bigScreenSearchCheck = (CheckBox) findViewById(R.id.checkBigScreenSearch);
            offersDiscountBillCheck = (CheckBox) findViewById(R.id.checkOffersDiscountBill);
            accountSaveBillCheck = (CheckBox) findViewById(R.id.checkAccountSaveBill);
            showArrowsMoveRecordsCheck = (CheckBox) findViewById(R.id.checkShowArrowsMoveRecords);
            iconDeleteCheck = (CheckBox) findViewById(R.id.checkIconDelete);
            fileMangerOutCheck = (CheckBox) findViewById(R.id.checkFileMangerOut);
            autoSizeImageCheck = (CheckBox) findViewById(R.id.checkAutoSizeImage);
            showAdditionalBillCheck = (CheckBox) findViewById(R.id.checkShowAdditionalBill);
            showAdditionalBondCheck = (CheckBox) findViewById(R.id.checkShowAdditionalBond);

            allowNamesRepeatCheck = (CheckBox) findViewById(R.id.checkAllowNamesRepeat);
            allowPhoneRepeatCheck = (CheckBox) findViewById(R.id.checkAllowPhoneRepeat);
            allowCustNameRepeatCheck = (CheckBox) findViewById(R.id.checkAllowCustNameRepeat);

            saveLocationCheck = (CheckBox) findViewById(R.id.checkSaveLocation);
            changePriceTotalAccCheck = (CheckBox) findViewById(R.id.checkChangePriceTotalAcc);
            changeFactMatsCheck = (CheckBox) findViewById(R.id.checkChangeFactMats);

            userStatusCheck = (CheckBox) findViewById(R.id.checkUserStatus);
            usePartialTranslationsCheck = (CheckBox) findViewById(R.id.checkUsePartialTranslations);

            // Looked up here, away from the other barcode fields, but configureViews still
            // attaches barcodeWatcher to it.
            barcodeQtyEdit = (ArbDBEditText) findViewById(R.id.editBarcodeQty);

            matWarehouseAutoCheck = (CheckBox) findViewById(R.id.checkMatWarehouseAuto);
            matWarehouseWarningCheck = (CheckBox) findViewById(R.id.checkMatWarehouseWarning);
            matWorthlessWarningCheck = (CheckBox) findViewById(R.id.checkMatWorthlessWarning);
            matWarehouseHideAllCheck = (CheckBox) findViewById(R.id.checkMatWarehouseHideAll);
            matWarehouseHideAccCheck = (CheckBox) findViewById(R.id.checkMatWarehouseHideAcc);
            matWarehouseHidePosCheck = (CheckBox) findViewById(R.id.checkMatWarehouseHidePos);

            defReportTodayCheck = (CheckBox) findViewById(R.id.checkDefReportToday);
            showUnitySearchCheck = (CheckBox) findViewById(R.id.checkShowUnitySearch);
            sortSearchNameCheck = (CheckBox) findViewById(R.id.checkSortSearchName);
            newAfterAddCheck = (CheckBox) findViewById(R.id.checkNewAfterAdd);
            newAfterPrintCheck = (CheckBox) findViewById(R.id.checkNewAfterPrint);

            boxMaxEdit = (ArbDBEditText) findViewById(R.id.editBoxMax);

            barcodeExampleEdit = (ArbDBEditText) findViewById(R.id.editBarcodeExample);
            barcodeBeginEdit = (ArbDBEditText) findViewById(R.id.editBarcodeBegin);
            barcodeCodeEdit = (ArbDBEditText) findViewById(R.id.editBarcodeCode);

            barcodePriceEdit = (ArbDBEditText) findViewById(R.id.editBarcodePrice);
            barcodeProprtySizeEdit = (ArbDBEditText) findViewById(R.id.editBarcodeProprtySize);
            barcodeProprtyColorEdit = (ArbDBEditText) findViewById(R.id.editBarcodeProprtyColor);

            decimalNumberPriceEdit = (ArbDBEditText) findViewById(R.id.editDecimalNumberPrice);
            decimalNumberQtyEdit = (ArbDBEditText) findViewById(R.id.editDecimalNumberQty);
            showUnityCountEdit = (ArbDBEditText) findViewById(R.id.editShowUnityCount);
            showMaxSearchEdit = (ArbDBEditText) findViewById(R.id.editShowMaxSearch);

            qtyDefEdit = (ArbDBEditText) findViewById(R.id.editQtyDef);
            phoneLengthDefEdit = (ArbDBEditText) findViewById(R.id.editPhoneLengthDef);
            limitAmountAlertEdit = (ArbDBEditText) findViewById(R.id.editLimitAmountAlert);

            countCodeAccountsEdit = (ArbDBEditText) findViewById(R.id.editCountCodeAccounts);
            countCodeMaterialsEdit = (ArbDBEditText) findViewById(R.id.editCountCodeMaterials);

            // configureViews must run before loadSettings. It attaches barcodeWatcher, so the
            // barcode values loadSettings writes can refresh the preview. Its own first
            // refreshBarcodePreview call therefore sees the fields as the layout left them.
            configureViews();
            loadSettings();

            // Attached only after loadSettings, so putting the stored value into the box does not
            // fire checkedChangeListener.
            showIconCheck.setOnCheckedChangeListener(checkedChangeListener);

            // Disabled after loading, so outside the full version the stored value still shows but
            // cannot be changed here.
            if (!SqlFormat.isFullVersion) {
                accountSaveBillCheck.setEnabled(false);
            }

        } catch (Exception ex) {
            // Any failure while building the screen is logged and the screen is closed through
            // errorSettingClose instead of staying half set up.
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
    }

    /**
     * Copies each view back into its setting in order. If a read throws, settings assigned before
     * it keep their new values, later ones keep their old values, and the error is logged with the
     * same code as onCreate.
     */
    @Override
    public final void saveSettings() {
        try {
            AppSettings.useLatinName = useLatinNameCheck.isChecked();
            AppSettings.formatNumSystem = formatNumSystemCheck.isChecked();
            AppSettings.thousandsCommas = thousandsCommasCheck.isChecked();
            AppSettings.showCodeSearch = showCodeSearchCheck.isChecked();
            AppSettings.showIcon = showIconCheck.isChecked();
            AppSettings.showBalanceMainAccount = showBalanceMainAccountCheck.isChecked();
            // Some flags live on BaseSettingActivity rather than AppSettings; loadSettings reads
            // each one from the same place it is written here.
            BaseSettingActivity.showTotalNet = showTotalNetCheck.isChecked();
            AppSettings.bigScreenSearch = bigScreenSearchCheck.isChecked();
            BaseSettingActivity.offersDiscountBill = offersDiscountBillCheck.isChecked();
            BaseSettingActivity.accountSaveBill = accountSaveBillCheck.isChecked();
            AppSettings.showArrowsMoveRecords = showArrowsMoveRecordsCheck.isChecked();
            AppSettings.iconDelete = iconDeleteCheck.isChecked();
            AppSettings.fileMangerOut = fileMangerOutCheck.isChecked();
            AppSettings.newAfterAdd = newAfterAddCheck.isChecked();
            AppSettings.newAfterModified = newAfterModifiedCheck.isChecked();
            AppSettings.newAfterPrint = newAfterPrintCheck.isChecked();
            AppSettings.showProcesses = showProcessesCheck.isChecked();
            AppSettings.usePriceDistribution = usePriceDistributionCheck.isChecked();

            AppSettings.userStatus = userStatusCheck.isChecked();
            AppSettings.usePartialTranslations = usePartialTranslationsCheck.isChecked();

            BaseSettingActivity.saveLocation = saveLocationCheck.isChecked();
            BaseSettingActivity.changePriceTotalAcc = changePriceTotalAccCheck.isChecked();
            BaseSettingActivity.changeFactMats = changeFactMatsCheck.isChecked();

            AppSettings.autoSizeImage = autoSizeImageCheck.isChecked();

            BaseSettingActivity.showAdditionalBill = showAdditionalBillCheck.isChecked();
            BaseSettingActivity.showAdditionalBond = showAdditionalBondCheck.isChecked();

            AppSettings.allowNamesRepeat = allowNamesRepeatCheck.isChecked();
            AppSettings.allowPhoneRepeat = allowPhoneRepeatCheck.isChecked();
            BaseSettingActivity.allowCustNameRepeat = allowCustNameRepeatCheck.isChecked();

            AppSettings.matWarehouseAuto = matWarehouseAutoCheck.isChecked();
            AppSettings.matWarehouseHideAll = matWarehouseHideAllCheck.isChecked();
            AppSettings.matWarehouseHideAcc = matWarehouseHideAccCheck.isChecked();
            AppSettings.matWarehouseHidePos = matWarehouseHidePosCheck.isChecked();
            AppSettings.defReportToday = defReportTodayCheck.isChecked();
            AppSettings.showUnitySearch = showUnitySearchCheck.isChecked();
            AppSettings.sortSearchName = sortSearchNameCheck.isChecked();
            AppSettings.matWarehouseWarning = matWarehouseWarningCheck.isChecked();
            BaseSettingActivity.matWorthlessWarning = matWorthlessWarningCheck.isChecked();

            AppSettings.showLatinName = showLatinNameCheck.isChecked();
            AppSettings.showCodeCard = showCodeCardCheck.isChecked();
            AppSettings.showCodeCust = showCodeCustCheck.isChecked();

            // getInt results are stored as they are; of the numbers, only showUnityCount is
            // limited to a range below.
            AppSettings.boxMax = boxMaxEdit.getInt();

            // The sample barcode and its prefix are kept as strings; the digit counts for code,
            // quantity, price, size and color are ints.
            BaseSettingActivity.barcodeExample = barcodeExampleEdit.getStr();
            BaseSettingActivity.barcodeBegin = barcodeBeginEdit.getStr();
            BaseSettingActivity.barcodeCode = barcodeCodeEdit.getInt();
            BaseSettingActivity.barcodeQty = barcodeQtyEdit.getInt();
            BaseSettingActivity.barcodePrice = barcodePriceEdit.getInt();
            BaseSettingActivity.barcodeProprtySize = barcodeProprtySizeEdit.getInt();
            BaseSettingActivity.barcodeProprtyColor = barcodeProprtyColorEdit.getInt();

            AppSettings.decimalNumberPrice = decimalNumberPriceEdit.getInt();
            AppSettings.decimalNumberQty = decimalNumberQtyEdit.getInt();
            AppSettings.showUnityCount = showUnityCountEdit.getInt();
            // Clamp to 1..5: for example 7 becomes 5, 0 or -2 becomes 1, and 3 is kept.
            // loadSettings applies no clamp, so the field shows whatever value is stored.
            if (AppSettings.showUnityCount > 5) {
                AppSettings.showUnityCount = 5;
            }
            if (AppSettings.showUnityCount <= 0) {
                AppSettings.showUnityCount = 1;
            }

            BaseSettingActivity.qtyDef = qtyDefEdit.getInt();
            BaseSettingActivity.phoneLengthDef = phoneLengthDefEdit.getInt();
            // Read as a double, matching the setPrice call in loadSettings.
            BaseSettingActivity.limitAmountAlert = limitAmountAlertEdit.getDouble();

            AppSettings.countCodeAccounts = countCodeAccountsEdit.getInt();
            AppSettings.countCodeMaterials = countCodeMaterialsEdit.getInt();

            AppSettings.showMaxSearch = showMaxSearchEdit.getInt();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
        }
    }

    /**
     * Rebuilds the three preview labels from the current barcode fields. The sample, the prefix
     * and the code, quantity and price digit counts go to AppContext2.parseBarcode, with 0 for its
     * last two arguments. The size and color fields trigger a refresh but their values are not
     * passed in.
     */
    public final void refreshBarcodePreview() {
        // Guards against re-entry: while a refresh is in progress, further calls do nothing.
        if (barcodeRefreshing)
            return;

        barcodeRefreshing = true;

        // Every return below passes through finally, so the flag is reset even when the method
        // exits early or throws; otherwise one early return would block every later preview.
        try {
            String Example = barcodeExampleEdit.getStr();
            String Begin = barcodeBeginEdit.getStr();
            int CodeCount = barcodeCodeEdit.getInt();
            int aquntity = barcodeQtyEdit.getInt();
            int aprice = barcodePriceEdit.getInt();

            // With zero code digits or an empty sample there is nothing to split; the labels keep
            // their previous text.
            if (CodeCount == 0) {
                return;
            }

            if (Example.equals("")) {
                return;
            }

            // The result's code, quantity and price are cast to String when they are shown below.
            BarcodeResult result = AppContext2.parseBarcode(Example, Begin, CodeCount, aquntity, aprice, 0, 0);

            // The labels are looked up on each call rather than kept in fields.
            TextView barcodeCodeText = (TextView) findViewById(R.id.textBarcodeCode);
            TextView barcodeQtyText = (TextView) findViewById(R.id.textBarcodeQty);
            TextView barcodePriceText = (TextView) findViewById(R.id.textBarcodePrice);

            barcodeCodeText.setText(getLang(R.string.number_code_numbers) + ": " + (String) result.code);
            barcodeQtyText.setText(getLang(R.string.number_weight_numbers) + ": " + (String) result.quantity);
            barcodePriceText.setText(getLang(R.string.number_price_numbers) + ": " + (String) result.price);

        } catch (Exception ex) {
            // Logged under its own code; the finally block still clears the guard flag.
            ArbGlobal.addError("Acc107", ex);
        } finally {
            barcodeRefreshing = false;
        }
    }

    /**
     * Copies each stored setting into its view. Its order mirrors saveSettings, and each line
     * there should have a matching line here.
     */
    public final void loadSettings() {

        useLatinNameCheck.setChecked(AppSettings.useLatinName);
        formatNumSystemCheck.setChecked(AppSettings.formatNumSystem);
        thousandsCommasCheck.setChecked(AppSettings.thousandsCommas);
        showCodeSearchCheck.setChecked(AppSettings.showCodeSearch);
        showIconCheck.setChecked(AppSettings.showIcon);
        showBalanceMainAccountCheck.setChecked(AppSettings.showBalanceMainAccount);
        // Each checkbox reads from the same class, AppSettings or BaseSettingActivity, that
        // saveSettings writes to.
        showTotalNetCheck.setChecked(BaseSettingActivity.showTotalNet);
        bigScreenSearchCheck.setChecked(AppSettings.bigScreenSearch);
        offersDiscountBillCheck.setChecked(BaseSettingActivity.offersDiscountBill);
        accountSaveBillCheck.setChecked(BaseSettingActivity.accountSaveBill);
        showArrowsMoveRecordsCheck.setChecked(AppSettings.showArrowsMoveRecords);
        iconDeleteCheck.setChecked(AppSettings.iconDelete);
        fileMangerOutCheck.setChecked(AppSettings.fileMangerOut);
        newAfterAddCheck.setChecked(AppSettings.newAfterAdd);
        newAfterModifiedCheck.setChecked(AppSettings.newAfterModified);
        newAfterPrintCheck.setChecked(AppSettings.newAfterPrint);
        showProcessesCheck.setChecked(AppSettings.showProcesses);
        usePriceDistributionCheck.setChecked(AppSettings.usePriceDistribution);

        userStatusCheck.setChecked(AppSettings.userStatus);
        usePartialTranslationsCheck.setChecked(AppSettings.usePartialTranslations);

        saveLocationCheck.setChecked(BaseSettingActivity.saveLocation);
        changePriceTotalAccCheck.setChecked(BaseSettingActivity.changePriceTotalAcc);
        changeFactMatsCheck.setChecked(BaseSettingActivity.changeFactMats);
        autoSizeImageCheck.setChecked(AppSettings.autoSizeImage);

        showAdditionalBillCheck.setChecked(BaseSettingActivity.showAdditionalBill);
        showAdditionalBondCheck.setChecked(BaseSettingActivity.showAdditionalBond);

        allowNamesRepeatCheck.setChecked(AppSettings.allowNamesRepeat);
        allowPhoneRepeatCheck.setChecked(AppSettings.allowPhoneRepeat);
        allowCustNameRepeatCheck.setChecked(BaseSettingActivity.allowCustNameRepeat);

        matWarehouseAutoCheck.setChecked(AppSettings.matWarehouseAuto);
        matWarehouseHideAllCheck.setChecked(AppSettings.matWarehouseHideAll);
        matWarehouseHideAccCheck.setChecked(AppSettings.matWarehouseHideAcc);
        matWarehouseHidePosCheck.setChecked(AppSettings.matWarehouseHidePos);
        defReportTodayCheck.setChecked(AppSettings.defReportToday);
        showUnitySearchCheck.setChecked(AppSettings.showUnitySearch);
        sortSearchNameCheck.setChecked(AppSettings.sortSearchName);
        matWarehouseWarningCheck.setChecked(AppSettings.matWarehouseWarning);
        matWorthlessWarningCheck.setChecked(BaseSettingActivity.matWorthlessWarning);

        showLatinNameCheck.setChecked(AppSettings.showLatinName);
        showCodeCardCheck.setChecked(AppSettings.showCodeCard);
        showCodeCustCheck.setChecked(AppSettings.showCodeCust);

        // Integer settings go in through setInt, the counterpart of the getInt reads in
        // saveSettings.
        boxMaxEdit.setInt(AppSettings.boxMax);

        // The barcode sample and prefix go in with setText; the watcher is already attached, so
        // these writes can refresh the preview.
        barcodeExampleEdit.setText(BaseSettingActivity.barcodeExample);
        barcodeBeginEdit.setText(BaseSettingActivity.barcodeBegin);
        barcodeCodeEdit.setInt(BaseSettingActivity.barcodeCode);
        barcodeQtyEdit.setInt(BaseSettingActivity.barcodeQty);
        barcodePriceEdit.setInt(BaseSettingActivity.barcodePrice);
        barcodeProprtySizeEdit.setInt(BaseSettingActivity.barcodeProprtySize);
        barcodeProprtyColorEdit.setInt(BaseSettingActivity.barcodeProprtyColor);

        decimalNumberPriceEdit.setInt(AppSettings.decimalNumberPrice);
        decimalNumberQtyEdit.setInt(AppSettings.decimalNumberQty);
        showUnityCountEdit.setInt(AppSettings.showUnityCount);
        showMaxSearchEdit.setInt(AppSettings.showMaxSearch);

        qtyDefEdit.setInt(BaseSettingActivity.qtyDef);
        phoneLengthDefEdit.setInt(BaseSettingActivity.phoneLengthDef);
        limitAmountAlertEdit.setPrice(BaseSettingActivity.limitAmountAlert);

        countCodeAccountsEdit.setInt(AppSettings.countCodeAccounts);
        countCodeMaterialsEdit.setInt(AppSettings.countCodeMaterials);
    }

    /**
     * Attaches the barcode watcher, draws a first preview, then narrows the form by business type
     * and version. Hiding uses View.GONE, so the row takes no space; disabling keeps a view
     * visible but locked. Hidden or disabled views are still read by saveSettings, which writes
     * back the value loadSettings put in them.
     */
    public final void configureViews() {

        barcodeExampleEdit.addTextChangedListener(barcodeWatcher);
        barcodeBeginEdit.addTextChangedListener(barcodeWatcher);
        barcodeCodeEdit.addTextChangedListener(barcodeWatcher);
        barcodeQtyEdit.addTextChangedListener(barcodeWatcher);
        barcodePriceEdit.addTextChangedListener(barcodeWatcher);
        barcodeProprtySizeEdit.addTextChangedListener(barcodeWatcher);
        barcodeProprtyColorEdit.addTextChangedListener(barcodeWatcher);

        refreshBarcodePreview();

        // Outside the full version these two are locked; the last block of this method locks more
        // views under the same condition.
        if (!SqlFormat.isFullVersion) {
            matWarehouseHideAllCheck.setEnabled(false);
            limitAmountAlertEdit.setEnabled(false);
        }

        // The type checks below are separate if statements, so one type can match several of them
        // and the hidden sets add up.
        int businessType = SqlFormat.businessType;

        // Every type other than 1, 11, 12, 13 and 14 loses the decimal, unit count, code length,
        // barcode, amount alert, duplicate check and user status options. For example, type 2
        // matches here and also the group further down, so it loses both sets.
        if (businessType != 1
                && businessType != 12
                && businessType != 11
                && businessType != 14
                && businessType != 13) {

            findViewById(R.id.layoutDecimalNumberPrice).setVisibility(View.GONE);
            findViewById(R.id.layoutDecimalNumberQty).setVisibility(View.GONE);
            findViewById(R.id.layoutShowUnityCount).setVisibility(View.GONE);

            findViewById(R.id.layoutPhoneLengthDef).setVisibility(View.GONE);
            findViewById(R.id.layoutCountCodeAccounts).setVisibility(View.GONE);
            findViewById(R.id.layoutCountCodeMaterials).setVisibility(View.GONE);

            findViewById(R.id.layoutBarcodeAll).setVisibility(View.GONE);

            findViewById(R.id.layoutLimitAmountAlert).setVisibility(View.GONE);

            showCodeCardCheck.setVisibility(View.GONE);
            showCodeCustCheck.setVisibility(View.GONE);

            autoSizeImageCheck.setVisibility(View.GONE);

            allowNamesRepeatCheck.setVisibility(View.GONE);
            allowPhoneRepeatCheck.setVisibility(View.GONE);
            allowCustNameRepeatCheck.setVisibility(View.GONE);

            showAdditionalBillCheck.setVisibility(View.GONE);
            showAdditionalBondCheck.setVisibility(View.GONE);

            userStatusCheck.setVisibility(View.GONE);
        }

        // Type 11 passes the block above but still hides the additional bill and bond options.
        if (SqlFormat.businessType == 11) {
            showAdditionalBillCheck.setVisibility(View.GONE);
            showAdditionalBondCheck.setVisibility(View.GONE);
        }

        // Types 2, 3, 5, 6 and 8 hide a further set of general options. None of them is 1 or 11 to
        // 14, so the first block has already hidden its views for them too.
        if (businessType == 2
                || businessType == 5
                || businessType == 3
                || businessType == 8
                || businessType == 6) {

            fileMangerOutCheck.setVisibility(View.GONE);
            saveLocationCheck.setVisibility(View.GONE);
            usePriceDistributionCheck.setVisibility(View.GONE);

            newAfterAddCheck.setVisibility(View.GONE);
            newAfterModifiedCheck.setVisibility(View.GONE);

            showLatinNameCheck.setVisibility(View.GONE);
            changeFactMatsCheck.setVisibility(View.GONE);

            showBalanceMainAccountCheck.setVisibility(View.GONE);
            usePartialTranslationsCheck.setVisibility(View.GONE);
        }

        // Type 7 hides only the change-materials option here, on top of what the first block
        // hides.
        if (SqlFormat.businessType == 7) {
            changeFactMatsCheck.setVisibility(View.GONE);
        }

        // Type 10 hides most of the options the group above hides, but keeps the change-materials,
        // main-account balance and partial-translation options visible.
        if (SqlFormat.businessType == 10) {
            fileMangerOutCheck.setVisibility(View.GONE);
            saveLocationCheck.setVisibility(View.GONE);
            usePriceDistributionCheck.setVisibility(View.GONE);

            newAfterAddCheck.setVisibility(View.GONE);
            newAfterModifiedCheck.setVisibility(View.GONE);
            showLatinNameCheck.setVisibility(View.GONE);

            // Locked for type 10 even in the full version.
            limitAmountAlertEdit.setEnabled(false);
        }

        // Outside the full version the number format fields, the image option, the duplicate
        // options and the change-materials option are locked rather than hidden, so their loaded
        // values stay visible.
        if (!SqlFormat.isFullVersion) {
            phoneLengthDefEdit.setEnabled(false);
            limitAmountAlertEdit.setEnabled(false);

            showUnityCountEdit.setEnabled(false);
            decimalNumberPriceEdit.setEnabled(false);
            decimalNumberQtyEdit.setEnabled(false);
            showUnityCountEdit.setEnabled(false);

            autoSizeImageCheck.setEnabled(false);

            allowNamesRepeatCheck.setEnabled(false);
            allowPhoneRepeatCheck.setEnabled(false);
            allowCustNameRepeatCheck.setEnabled(false);

            changeFactMatsCheck.setEnabled(false);
        }
    }

}
