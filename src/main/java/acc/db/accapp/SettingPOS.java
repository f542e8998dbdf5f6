/*
 * Binds a point-of-sale settings screen to a large set of stored preference values, held in fields
 * inherited from AccountSelection and in SettingsStore statics. onCreate inflates the layout and
 * looks up all the checkboxes, radio buttons, number inputs and pickers into the public fields. It
 * then hides or disables options according to AccountUtils.billingMode and
 * AccountUtils.allBranches, and finally fills the widgets from the stored values. onSettingsReady
 * runs the other way, reading each widget back into the value it was filled from. loadSettings and
 * onSettingsReady must stay exact mirrors: a widget added to only one of them either shows a stale
 * value or is never saved.
 */
package acc.db.accapp;

import acc.db.acclib.AssemblePatternsEdit;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.PosPatternsEdit;
import acc.db.acclib.ShowroomsEdit;
import acc.db.acclib.TimeEdit;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Declares none of the stored values it edits; names such as isShowPrice or groupCount are
 * unqualified, and with no static imports they resolve to inherited fields.
 */
public class SettingPOS extends AccountSelection {
    /**
     * Field names do not always match the bound view id or the stored value. For example,
     * kitchenOrderCheck is bound to SettingPOSActivitySaveCallLog and carries isSaveCallLog, and
     * timeEdit is a CheckBox carrying isShowTypeBillPrint. To follow a setting, trace it through
     * onCreate, loadSettings and onSettingsReady rather than trusting the name.
     */
    public CheckBox cashDrawerCheck, tableModeCheck, kitchenOrderCheck, guestCountCheck, autoSaveCheck,
            showImagesCheck, roundTotalCheck, useTouchCheck, printLogoCheck, printFooterCheck,
            lockScreenCheck, soundCheck, multiCurrencyCheck, printOrdersDepartmentsCheck,
            vatIncludedCheck, serialNumberCheck, lowStockAlertCheck, expiryAlertCheck,
            autoPrintCheck, reprintCheck, couponCheck, negativeStockCheck, cashCheck,
            allowDiscountCheck, kitchenPrintCheck, barcodeCheck, scaleCheck, holdOrderCheck,
            splitBillCheck, printReceiptCheck, autoCloseCheck, dailyCloseCheck, debtCheck,
            creditLimitCheck, zeroCostCheck,taxReportCheck, waiterCheck, managerCheck, timeEdit,
            loyaltyCheck, showCustomerCheck, showTaxCheck, documentCheck, printEnabledCheck,
            cardPaymentCheck, creditPaymentCheck, bonusPointsCheck, priceRoundingCheck,
            serviceChargeCheck, taxInclusiveCheck, printLatinOrderCheck, printLatinDefaultCheck;
    /**
     * cashPaymentRadio carries isOffersMaterials and cashierRadio carries isOffersTotalMaterials;
     * both are read and written with isChecked and setChecked, like the checkboxes.
     */
    public RadioButton cashPaymentRadio, cashierRadio;
    public ShowroomsEdit showroomsEdit;
    public GroupsEdit groupsEdit;
    /**
     * Number inputs, read back with getInt except quantityDigitsInput, which uses getDouble. The
     * field named materialsEdit here is a number field feeding maxDaily, not a materials picker.
     */
    public ArbDBEditText materialsEdit, maxDiscountInput, maxItemsInput,returnDaysInput, minQuantityInput,
            decimalPlacesInput, priceDigitsInput, maxPriceInput,quantityDigitsInput;

    /**
     * Both pickers share one type; onCreate loads the first with false and the second with true.
     * The first feeds assemblePosDef and the second feeds disassemblyPosDef.
     */
    public AssemblePatternsEdit assemblePatternsEdit, secondAssemblePatternsEdit;
    /**
     * These two pickers store their selections as the GUIDs openTableMaterials1 and
     * openTableMaterials2.
     */
    public MaterialsEdit primaryMaterialsEdit, openTableMaterials2Edit;
    /**
     * Edits SettingsStore.closingTime as text; an empty value is saved as "00:00".
     */
    public TimeEdit closingTimeEdit;
    public PosPatternsEdit posPatternsEdit;

    /**
     * Runs a fixed order: layout, navigation, widget lookups, picker setup, visibility rules, then
     * loadSettings. Everything sits inside one try. A view id missing from the layout leaves its
     * field null, and the resulting exception surfaces later in updateViewVisibility or
     * loadSettings but is still caught here. Any such exception is logged under "Acc330" and
     * followed by errorSettingClose.
     */
    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_p_o_s);
        try {
            ((ImageView) findViewById(R.id.setting_p_o_s_activity_img_back)).setOnClickListener(new ActionClickListener(this, 2));
            TextView saveButton = findViewById(R.id.setting_p_o_s_activity_btn_save);
            saveButton.setText(R.string.settings_o_s);
            // Tap and long press on the save button go to separate handlers. Nothing in this class
            // calls onSettingsReady directly, so how saving is triggered depends on those handlers
            // and AccountSelection.
            saveButton.setOnClickListener(new NavClickListener(5));
            saveButton.setOnLongClickListener(new LongClickHandler2(this , 1));
            setLayoutColorAndLang();
            // Each lookup is assigned straight into a typed field. If a view's real class differs
            // from the field type, the assignment throws a cast exception, which the catch below
            // handles.
            cashDrawerCheck = findViewById(R.id.SettingPOSActivityShowCashDrawer);
            tableModeCheck = findViewById(R.id.SettingPOSActivityTableMode);
            kitchenOrderCheck = findViewById(R.id.SettingPOSActivitySaveCallLog);
            guestCountCheck = findViewById(R.id.SettingPOSActivityGuestCount);
            autoSaveCheck = findViewById(R.id.SettingPOSActivityAutoSave);
            showImagesCheck = findViewById(R.id.SettingPOSActivityShowImages);
            roundTotalCheck = findViewById(R.id.SettingPOSActivityRoundTotal);
            useTouchCheck = findViewById(R.id.SettingPOSActivityUseTouch);
            printLogoCheck = findViewById(R.id.SettingPOSActivityPrintLogo);
            printFooterCheck = findViewById(R.id.SettingPOSActivityPrintFooter);
            lockScreenCheck = findViewById(R.id.SettingPOSActivityLockScreen);
            soundCheck = findViewById(R.id.SettingPOSActivitySound);
            multiCurrencyCheck = findViewById(R.id.SettingPOSActivityMultiCurrency);
            printOrdersDepartmentsCheck = findViewById(R.id.SettingPOSActivityPrintOrdersDepartments);
            vatIncludedCheck = findViewById(R.id.SettingPOSActivityAllowModifyAfterSave);
            serialNumberCheck = findViewById(R.id.SettingPOSActivityAllowModifyAfterPrinting);
            lowStockAlertCheck = findViewById(R.id.SettingPOSActivityLowStockAlert);
            expiryAlertCheck = findViewById(R.id.SettingPOSActivityExpiryAlert);
            autoPrintCheck = findViewById(R.id.SettingPOSActivityAutoPrint);
            reprintCheck = findViewById(R.id.SettingPOSActivityReprint);
            couponCheck = findViewById(R.id.SettingPOSActivityCoupon);
            negativeStockCheck = findViewById(R.id.SettingPOSActivityNegativeStock);
            cashCheck = findViewById(R.id.SettingPOSActivityCashDrawer);
            allowDiscountCheck = findViewById(R.id.SettingPOSActivityAllowDiscount);
            kitchenPrintCheck = findViewById(R.id.SettingPOSActivityKitchenPrint);
            barcodeCheck = findViewById(R.id.SettingPOSActivityBarcodePOS);
            scaleCheck = findViewById(R.id.SettingPOSActivityShowButtonPaid);
            holdOrderCheck = findViewById(R.id.SettingPOSActivityAllowNegativeStocks);
            splitBillCheck = findViewById(R.id.SettingPOSActivityBanningSaleZeroPrice);
            cardPaymentCheck = findViewById(R.id.SettingPOSRadioButtonActivityCardPayment);
            creditPaymentCheck = findViewById(R.id.SettingPOSRadioButtonActivityCreditPayment);
            cashPaymentRadio = findViewById(R.id.SettingPOSRadioButtonActivityCash);
            cashierRadio = findViewById(R.id.SettingPOSRadioButtonActivityManager);
            waiterCheck = findViewById(R.id.SettingPOSRadioButtonActivityWaiter);
            managerCheck = findViewById(R.id.SettingPOSRadioButtonActivityShowUnity);
            printReceiptCheck = findViewById(R.id.SettingPOSActivityPrintReceipt);
            autoCloseCheck = findViewById(R.id.SettingPOSActivityAutoClose);
            dailyCloseCheck = findViewById(R.id.SettingPOSActivityDailyClose);
            debtCheck = findViewById(R.id.SettingPOSActivityDebtPrint);
            creditLimitCheck = findViewById(R.id.SettingPOSActivityCreditLimit);
            bonusPointsCheck = findViewById(R.id.SettingPOSActivityBonusPoints);
            priceRoundingCheck = findViewById(R.id.SettingPOSActivityPriceRounding);
            serviceChargeCheck = findViewById(R.id.SettingPOSActivityServiceCharge);
            taxInclusiveCheck = findViewById(R.id.SettingPOSActivityTaxInclusive);
            zeroCostCheck = findViewById(R.id.SettingPOSActivityZeroCost);
            timeEdit = findViewById(R.id.SettingPOSActivityTime);
            loyaltyCheck = findViewById(R.id.SettingPOSActivityLoyalty);
            printLatinOrderCheck = findViewById(R.id.SettingPOSActivityPrintLatinOrder);
            printLatinDefaultCheck = findViewById(R.id.SettingPOSActivityPrintLatinDefault);
            showCustomerCheck = findViewById(R.id.SettingPOSActivityShowCustomer);
            showTaxCheck = findViewById(R.id.SettingPOSActivityShowTax);
            documentCheck = findViewById(R.id.SettingPOSActivityDocument);
            printEnabledCheck = findViewById(R.id.SettingPOSActivityPrintEnabled);
            maxDiscountInput = findViewById(R.id.SettingPOSActivityMaxDiscount);
            maxItemsInput = findViewById(R.id.SettingPOSActivityMaxItems);
            decimalPlacesInput = findViewById(R.id.SettingPOSActivityDecimalPlaces);
            priceDigitsInput = findViewById(R.id.SettingPOSActivityPriceDigits);
            maxPriceInput = findViewById(R.id.SettingPOSActivityMaxPrice);
            minQuantityInput = findViewById(R.id.SettingPOSActivityMinQuantity);
            returnDaysInput = findViewById(R.id.SettingPOSActivityReturnDays);
            quantityDigitsInput = findViewById(R.id.SettingPOSActivityQuantityDigits);
            materialsEdit = findViewById(R.id.SettingPOSActivityMaterialsDataEdit);

            // Each picker is bound and then initialised with this activity before loadSettings
            // calls setGUID on it. Keep that order when adding a picker.
            posPatternsEdit = findViewById(R.id.SettingPOSActivityPosPatternsEdit);
            posPatternsEdit.applyFilter(this);
            assemblePatternsEdit = findViewById(R.id.SettingPOSActivityPosRequestsEdit);
            // The two assemble-pattern pickers differ only in the boolean passed to loadPatterns;
            // the value loaded into each comes from a separate stored GUID.
            assemblePatternsEdit.loadPatterns(this, false);
            secondAssemblePatternsEdit = findViewById(R.id.SettingPOSActivitySecondPosRequestsEdit);
            secondAssemblePatternsEdit.loadPatterns(this, true);
            primaryMaterialsEdit = findViewById(R.id.SettingPOSActivityMaterialsEdit);
            primaryMaterialsEdit.applyFilter(this, false);
            openTableMaterials2Edit = findViewById(R.id.SettingPOSActivitySecondMaterialsEdit);
            openTableMaterials2Edit.applyFilter(this, false);
            closingTimeEdit = findViewById(R.id.SettingPOSActivityClosingTimeEdit);
            closingTimeEdit.attachOwner(this) ;
            // The closing time can only be edited in modes 1, 11 and 14
            if(AccountUtils.billingMode != 1 && AccountUtils.billingMode != 11 && AccountUtils.billingMode != 14) {
                // The picker is disabled before loadSettings runs, so in other modes the stored
                // closing time is still placed into it by setTime and still read back by
                // onSettingsReady.
                closingTimeEdit.setEnabled(false);
            }
            showroomsEdit = findViewById(R.id.SettingPOSActivityShowroomsEdit);
            showroomsEdit.configure(this);
            groupsEdit = findViewById(R.id.SettingPOSActivityGroupsEdit);
            groupsEdit.applyFilter(this , false);
            // Bound before updateViewVisibility on purpose: that method hides this checkbox in
            // most modes and would throw on a null field.
            taxReportCheck = findViewById(R.id.SettingPOSActivityTaxReport);
            // Visibility is applied before values are loaded. Hiding a widget stops neither
            // loadSettings from filling it nor onSettingsReady from reading it, so options hidden
            // in the current mode keep their stored value through a save.
            updateViewVisibility();
            loadSettings();
        }catch (Exception e){
            ArbGlobal.addError("Acc330", e);
            errorSettingClose();
        }
    }

    /**
     * Copies widget states back into the stored values, the reverse of loadSettings. Steps run in
     * order inside one try, so if any read throws, values assigned before it are already updated
     * and those after it keep their old contents. The error is only logged, and errorSettingClose
     * is not called, unlike in onCreate.
     */
    @Override
    public final void onSettingsReady(){
        try {
            // maxDiscountInput feeds groupCount and maxItemsInput feeds materialCount;
            // loadSettings writes them back the same way.
            groupCount = maxDiscountInput.getInt();
            materialCount = maxItemsInput.getInt();
            SettingsStore.isAutoBackup = autoSaveCheck.isChecked();
            isShowBalancesQuick = showImagesCheck.isChecked();
            isShowPrice = roundTotalCheck.isChecked();
            SettingsStore.isNetworkAvailable = useTouchCheck.isChecked();
            SettingsStore.isNetworkAvailable = useTouchCheck.isChecked();
            isPrintBill = printLogoCheck.isChecked();
            isSaveDatePrinting = printFooterCheck.isChecked();
            isAccumulationMaterial = lockScreenCheck.isChecked();
            isAccumulationMaterialInPrinter = soundCheck.isChecked();
            isPrintRemoteSystem = multiCurrencyCheck.isChecked();
            isPrintOrdersDepartments = printOrdersDepartmentsCheck.isChecked();
            // serialNumberCheck carries isAllowModifyAfterSave and vatIncludedCheck carries
            // isAllowModifyAfterPrinting, even though vatIncludedCheck is bound to the
            // AllowModifyAfterSave id. loadSettings uses the same pairing, so the round trip stays
            // consistent; change both places together.
            isAllowModifyAfterSave = serialNumberCheck.isChecked();
            isAllowModifyAfterPrinting = vatIncludedCheck.isChecked();
            isChangeTables = lowStockAlertCheck.isChecked();
            isUseBarcodeCard = expiryAlertCheck.isChecked();
            isFieldCustomerPos = autoPrintCheck.isChecked();
            isShowMergeTable = reprintCheck.isChecked();
            isShowGiftPos = couponCheck.isChecked();
            isShowCalculatorAfterMaterial = negativeStockCheck.isChecked();
            isShowButtonSavePos = cashCheck.isChecked();
            isAllowModifyAfterClosed = allowDiscountCheck.isChecked();
            // Radio buttons and the payment and role fields are read with isChecked like the other
            // toggles, so each stores an independent boolean.
            isOffersMaterials = cashPaymentRadio.isChecked();
            isOffersDiscountItems = cardPaymentCheck.isChecked();
            isOffersBonusPos = creditPaymentCheck.isChecked();
            isCloseAfterDrawer = kitchenPrintCheck.isChecked();
            isShowOpenDrawer = barcodeCheck.isChecked();
            isShowButtonPaid = scaleCheck.isChecked();
            isAllowNegativeStocks = holdOrderCheck.isChecked();
            isBanningSaleZeroPrice = splitBillCheck.isChecked();
            isOffersTotalMaterials = cashierRadio.isChecked();
            isOffersMoreMats = waiterCheck.isChecked();
            isOffersShowUnity = managerCheck.isChecked();
            isShowAddressCust = printReceiptCheck.isChecked();
            SettingsStore.isCacheEnabled = autoCloseCheck.isChecked();
            SettingsStore.isVisible = dailyCloseCheck.isChecked();
            isRestartNumberDay = debtCheck.isChecked();
            isQuickPriceTotal = creditLimitCheck.isChecked();
            isNotShowGroups = bonusPointsCheck.isChecked();
            isUsePosRequestsOnly = priceRoundingCheck.isChecked();
            isShowCalculatorAfterPrinting = serviceChargeCheck.isChecked();
            isShowCalculatorBank = taxInclusiveCheck.isChecked();
            isShowPaymentPrint = zeroCostCheck.isChecked();
            isShowTypeBillPrint = timeEdit.isChecked();
            isChangePriceTotalPos = showCustomerCheck.isChecked();
            isEditTotalReadOnly = showTaxCheck.isChecked();
            SettingsStore.isDocumentEnabled = documentCheck.isChecked();
            SettingsStore.isPrintEnabled = printEnabledCheck.isChecked();
            isUseUnityOneSales = taxReportCheck.isChecked();
            isShowGroupsOneScreen = loyaltyCheck.isChecked();
            isPrintLatinOrderDef =  printLatinOrderCheck.isChecked();
            isPrintLatinDefault =  printLatinDefaultCheck.isChecked();

            // Numeric pairs mirror loadSettings: decimalPlacesInput to tableCount2,
            // priceDigitsInput to priceCount, maxPriceInput to groupHeight, and minQuantityInput
            // to detailsWidth.
            tableCount2 = decimalPlacesInput.getInt();
            priceCount = priceDigitsInput.getInt();
            groupHeight = maxPriceInput.getInt();
            detailsWidth = minQuantityInput.getInt();
            updateTime = returnDaysInput.getInt();
            // A value below 1 falls back to 30. For example, 0 or -5 typed into returnDaysInput is
            // stored as 30, while 1 is kept as 1.
            if (updateTime < 1) {
                updateTime = 30 ;
            }
            // This is the only setting read as a double; loadSettings writes it back with
            // setDouble2.
            numberAddQty = quantityDigitsInput.getDouble();
            maxDaily = materialsEdit.getInt();
            // These four checkboxes are read last but loaded early in loadSettings. Order within
            // this method matters only for which values survive a failure part way through.
            isShowHost = cashDrawerCheck.isChecked();
            isActiveCallLog = tableModeCheck.isChecked();
            isSaveCallLog = kitchenOrderCheck.isChecked();
            isShowCallLog = guestCountCheck.isChecked();

            // Picker selections are saved as GUIDs, one stored field per picker, and restored
            // through setGUID.
            posPatternsDef = posPatternsEdit.getGUID();
            assemblePosDef = assemblePatternsEdit.getGUID();
            disassemblyPosDef = secondAssemblePatternsEdit.getGUID();
            openTableMaterials1 = primaryMaterialsEdit.getGUID();
            openTableMaterials2 = openTableMaterials2Edit.getGUID();
            SettingsStore.closingTime = closingTimeEdit.getTime() ;
            // An empty closing time is normalised to "00:00", so a completed save never leaves
            // SettingsStore.closingTime as the empty string.
            if(SettingsStore.closingTime.equals("")){
                SettingsStore.closingTime ="00:00";
            }
            showroomsDef = showroomsEdit.getGUID();
            groupsPosDef = groupsEdit.getGUID();

        }catch(Exception e){
            ArbGlobal.addError("Acc330", e);
        }
    }

    /**
     * Fills each widget from its stored value. onCreate calls it once, after updateViewVisibility.
     * It has no try of its own, so exceptions propagate to the caller. Because it is public,
     * calling it again resets every widget to the stored values and discards unsaved edits.
     */
    public final void loadSettings(){
        autoSaveCheck.setChecked(SettingsStore.isAutoBackup);
        showImagesCheck.setChecked(isShowBalancesQuick);
        roundTotalCheck.setChecked(isShowPrice);
        useTouchCheck.setChecked(SettingsStore.isNetworkAvailable);
        printLogoCheck.setChecked(isPrintBill);
        printFooterCheck.setChecked(isSaveDatePrinting);
        lockScreenCheck.setChecked(isAccumulationMaterial);
        soundCheck.setChecked(isAccumulationMaterialInPrinter);
        multiCurrencyCheck.setChecked(isPrintRemoteSystem);
        printOrdersDepartmentsCheck.setChecked(isPrintOrdersDepartments);
        // Uses the same pairing as onSettingsReady: vatIncludedCheck shows
        // isAllowModifyAfterPrinting and serialNumberCheck shows isAllowModifyAfterSave.
        vatIncludedCheck.setChecked(isAllowModifyAfterPrinting);
        serialNumberCheck.setChecked(isAllowModifyAfterSave);
        lowStockAlertCheck.setChecked(isChangeTables);
        cashDrawerCheck.setChecked(isShowHost);
        tableModeCheck.setChecked(isActiveCallLog);
        kitchenOrderCheck.setChecked(isSaveCallLog);
        guestCountCheck.setChecked(isShowCallLog);
        expiryAlertCheck.setChecked(isUseBarcodeCard);
        autoPrintCheck.setChecked(isFieldCustomerPos);
        reprintCheck.setChecked(isShowMergeTable);
        couponCheck.setChecked(isShowGiftPos);
        negativeStockCheck.setChecked(isShowCalculatorAfterMaterial);
        cashCheck.setChecked(isShowButtonSavePos);
        allowDiscountCheck.setChecked(isAllowModifyAfterClosed);
        cashPaymentRadio.setChecked(isOffersMaterials);
        cardPaymentCheck.setChecked(isOffersDiscountItems);
        creditPaymentCheck.setChecked(isOffersBonusPos);
        kitchenPrintCheck.setChecked(isCloseAfterDrawer);
        barcodeCheck.setChecked(isShowOpenDrawer);
        scaleCheck.setChecked(isShowButtonPaid);
        holdOrderCheck.setChecked(isAllowNegativeStocks);
        splitBillCheck.setChecked(isBanningSaleZeroPrice);
        cashierRadio.setChecked(isOffersTotalMaterials);
        waiterCheck.setChecked(isOffersMoreMats);
        managerCheck.setChecked(isOffersShowUnity);
        printReceiptCheck.setChecked(isShowAddressCust);
        autoCloseCheck.setChecked(SettingsStore.isCacheEnabled);
        dailyCloseCheck.setChecked(SettingsStore.isVisible);
        debtCheck.setChecked(isRestartNumberDay);
        creditLimitCheck.setChecked(isQuickPriceTotal);
        bonusPointsCheck.setChecked(isNotShowGroups);
        priceRoundingCheck.setChecked(isUsePosRequestsOnly);
        serviceChargeCheck.setChecked(isShowCalculatorAfterPrinting);
        taxInclusiveCheck.setChecked(isShowCalculatorBank);
        zeroCostCheck.setChecked(isShowPaymentPrint);
        timeEdit.setChecked(isShowTypeBillPrint);
        showTaxCheck.setChecked(isEditTotalReadOnly);
        showCustomerCheck.setChecked(isChangePriceTotalPos);
        documentCheck.setChecked(SettingsStore.isDocumentEnabled);
        printEnabledCheck.setChecked(SettingsStore.isPrintEnabled);
        loyaltyCheck.setChecked(isShowGroupsOneScreen);
        printLatinOrderCheck.setChecked(isPrintLatinOrderDef);
        printLatinDefaultCheck.setChecked(isPrintLatinDefault);
        // Number inputs are filled from the same fields onSettingsReady writes, so each input
        // shows exactly what was last saved.
        maxDiscountInput.setInt(groupCount);
        maxItemsInput.setInt(materialCount);
        decimalPlacesInput.setInt(tableCount2);
        priceDigitsInput.setInt(priceCount);
        maxPriceInput.setInt(groupHeight);
        minQuantityInput.setInt(detailsWidth);
        taxReportCheck.setChecked(isUseUnityOneSales);

        // updateTime is shown as stored. A stored value below 1 appears as-is until the next save
        // turns it into 30.
        returnDaysInput.setInt(updateTime);
        quantityDigitsInput.setDouble2(numberAddQty);
        materialsEdit.setInt(maxDaily);

        // setGUID runs on pickers already initialised in onCreate; a GUID not matching any entry
        // is left to the picker to handle.
        posPatternsEdit.setGUID(posPatternsDef);
        assemblePatternsEdit.setGUID(assemblePosDef);
        secondAssemblePatternsEdit.setGUID(disassemblyPosDef);
        primaryMaterialsEdit.setGUID(openTableMaterials1);
        openTableMaterials2Edit.setGUID(openTableMaterials2);
        // Runs even when the closing-time picker was disabled for the current mode.
        closingTimeEdit.setTime(SettingsStore.closingTime);
        showroomsEdit.setGUID(showroomsDef);
        groupsEdit.setGUID(groupsPosDef);
    }

    // Hides or disables the options that do not apply to the current program mode
    public final void updateViewVisibility(){
        // Modes 1, 11, 12, 13 and 14 keep the tax report, zero cost, debt and credit limit
        // options; every other mode hides them. Those other modes also hide
        // printOrdersDepartmentsCheck, except mode 6. For example, mode 6 enters this block but
        // keeps department printing visible.
        if (AccountUtils.billingMode != 1
                && AccountUtils.billingMode != 12
                && AccountUtils.billingMode != 11
                && AccountUtils.billingMode != 14
                && AccountUtils.billingMode != 13) {
            findViewById(R.id.SettingPOSActivityTaxReportLayout).setVisibility(View.GONE);
            findViewById(R.id.SettingPOSActivityZeroCostLayout).setVisibility(View.GONE);
            debtCheck.setVisibility(View.GONE);
            creditLimitCheck.setVisibility(View.GONE);
            taxReportCheck.setVisibility(View.GONE);
            if(AccountUtils.billingMode != 6) {
                printOrdersDepartmentsCheck.setVisibility(View.GONE);
            }
        }
        // Price rounding stays only in modes 1 and 11. The id hidden here is the same one bound to
        // priceRoundingCheck.
        if(AccountUtils.billingMode != 1 && AccountUtils.billingMode != 11) {
            findViewById(R.id.SettingPOSActivityPriceRounding).setVisibility(View.GONE);
        }
        // Outside modes 1 and 12, the layout with id SettingPOSActivityLayoutx is hidden and
        // showImagesCheck is forced visible. The mode block further down can hide it again, so
        // order matters: mode 6 ends with showImagesCheck hidden, while mode 7 ends with it
        // visible.
        if(AccountUtils.billingMode != 1 && AccountUtils.billingMode != 12) {
            findViewById(R.id.SettingPOSActivityLayoutx).setVisibility(View.GONE);
            showImagesCheck.setVisibility(View.VISIBLE);
        }
        // Mode 7 hides several checkboxes and option layouts on top of the earlier rules. Its
        // hidden set overlaps mode 14's, for example the max discount and show-button-paid
        // layouts.
        if(AccountUtils.billingMode == 7) {
            lowStockAlertCheck.setVisibility(View.GONE);
            reprintCheck.setVisibility(View.GONE);
            cashDrawerCheck.setVisibility(View.GONE);
            barcodeCheck.setVisibility(View.GONE);
            negativeStockCheck.setVisibility(View.GONE);
            multiCurrencyCheck.setVisibility(View.GONE);
            kitchenPrintCheck.setVisibility(View.GONE);
            printLatinOrderCheck.setVisibility(View.GONE);
            findViewById(R.id.SettingPOSActivityAutoPrintLayout).setVisibility(View.GONE);
            findViewById(R.id.SettingPOSActivityMaxDiscountLayout).setVisibility(View.GONE);
            findViewById(R.id.SettingPOSActivityShowUnityLayout).setVisibility(View.GONE);
            findViewById(R.id.SettingPOSActivityShowButtonPaidLayout).setVisibility(View.GONE);
            findViewById(R.id.SettingPOSActivityMaterialsLayout).setVisibility(View.GONE);
        }
        // Mode 14, which also keeps the closing time editable, hides these option layouts by id in
        // addition to the first rule's results.
        if(AccountUtils.billingMode == 14) {
            findViewById(R.id.SettingPOSActivityUseUnityLayout).setVisibility(View.GONE);
            findViewById(R.id.SettingPOSActivityShowButtonPaidLayout).setVisibility(View.GONE);
            findViewById(R.id.SettingPOSActivityShowUnityLayout).setVisibility(View.GONE);
            findViewById(R.id.SettingPOSActivityReprintLayout).setVisibility(View.GONE);
            findViewById(R.id.SettingPOSActivityMaxDiscountLayout).setVisibility(View.GONE);
            findViewById(R.id.SettingPOSActivityCreditLimitLayout).setVisibility(View.GONE);
            findViewById(R.id.SettingPOSActivityBonusPointsLayout).setVisibility(View.GONE);
            findViewById(R.id.SettingPOSActivityServiceChargeLayout).setVisibility(View.GONE);
            findViewById(R.id.SettingPOSActivityAutoPrintLayout).setVisibility(View.GONE);
        }

        // Modes 2, 3, 5, 6 and 8 hide these options. Mode 6 also went through the first block, so
        // it loses both sets except department printing.
        if(AccountUtils.billingMode == 2 || AccountUtils.billingMode == 5 || AccountUtils.billingMode == 3 || AccountUtils.billingMode == 8 || AccountUtils.billingMode == 6) {
            expiryAlertCheck.setVisibility(View.GONE);
            multiCurrencyCheck.setVisibility(View.GONE);
            showImagesCheck.setVisibility(View.GONE);
            cashDrawerCheck.setVisibility(View.GONE);
            barcodeCheck.setVisibility(View.GONE);
            kitchenPrintCheck.setVisibility(View.GONE);
            findViewById(R.id.SettingPOSActivityMaterialsLayout).setVisibility(View.GONE);
        }
        // Without all-branches access, the sound option, both material pickers and the first
        // assemble-pattern picker are disabled. The second assemble-pattern picker stays enabled.
        // Disabled widgets are still filled by loadSettings and read by onSettingsReady.
        if(!AccountUtils.allBranches) {
            soundCheck.setEnabled(false);
            primaryMaterialsEdit.setEnabled(false);
            openTableMaterials2Edit.setEnabled(false);
            assemblePatternsEdit.setEnabled(false);
        }
    }
}
