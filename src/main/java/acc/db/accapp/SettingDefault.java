/*
 * Shows a settings screen of check boxes and text fields, fills them from shared settings values,
 * and copies the edited states back when onSettingsReady runs. onCreate binds each widget by id,
 * then setupViews attaches one shared text watcher to the seven barcode fields and hides or
 * disables widgets according to AccountUtils.billingMode and AccountUtils.allBranches, then
 * loadSettings writes the stored values into the widgets. refreshTripSummary parses the barcode
 * example with the entered positions and shows the parsed key, label and code in three TextViews.
 * Values live in static SettingsStore fields and in unqualified fields not declared in this class;
 * loadSettings and onSettingsReady pair the same widget with the same value in opposite
 * directions, so a setting added to one needs its counterpart in the other.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Extends AccountSelection; the onSettingsReady it overrides and the unqualified settings fields
 * such as isShowTotalNet come from that supertype chain, since no static imports are present.
 */
public class SettingDefault extends AccountSelection {
    /**
     * Marks an unset barcode position: refreshTripSummary stops when the code position equals it,
     * and passes it as the last two parseBarcode arguments.
     */
    public static final int NO_VALUE = 0;
    /**
     * Re-entrancy guard for refreshTripSummary; set on entry and cleared in its finally block, so
     * it is false again after every call, including the early return and the exception path.
     */
    public boolean isUpdatingSummary = false;
    /**
     * A single watcher instance, created with this activity, is shared by all seven barcode inputs
     * that setupViews registers it on.
     */
    public final TextChangeHandler textWatcher = new TextChangeHandler(this, 14);
    /**
     * Check boxes bound by id in onCreate; loadSettings sets each from a stored boolean and
     * onSettingsReady copies its isChecked state back to that same boolean.
     */
    public CheckBox printReceiptOnCheck;
    public CheckBox syncEnabledDefaultCheck;
    public CheckBox deleteAllowedCheck;
    public CheckBox showPricesCheck;
    public CheckBox showItemPricesCheck;
    public CheckBox showTotalsCheck;
    public CheckBox waitingServerCheck;
    public CheckBox showTaxesCheck;
    public CheckBox printEnabledDefaultCheck;
    public CheckBox printPendingCheck;
    public CheckBox collapsedCheck;
    public CheckBox searchEnabledCheck;
    public CheckBox reportEnabledCheck;
    public CheckBox showTotalNetCheck;
    public CheckBox printingCopiesCheck;
    public CheckBox offersDiscountBillCheck;
    public CheckBox accountSaveBillCheck;
    public CheckBox backupEnabledCheck;
    public CheckBox displayEnabledCheck;
    public CheckBox taxEnabledCheck;
    public CheckBox noteEnabledCheck;
    public CheckBox showAdditionalBillCheck;
    public CheckBox showAdditionalBondCheck;
    public CheckBox fingerprintEnabledCheck;
    public CheckBox remoteAccessCheck;
    public CheckBox allowCustNameRepeatCheck;
    public CheckBox showAdminCheck;
    public CheckBox autoUpdateCheck;
    public CheckBox deviceLinkedCheck;
    public CheckBox saveLocationCheck;
    public CheckBox changePriceTotalAccCheck;
    public CheckBox restrictedOptionCheck;
    public CheckBox promptEnabledCheck;
    public CheckBox showCustomerNameCheck;
    public CheckBox serverSyncCheck;
    public CheckBox demoPrintingCheck;
    public CheckBox demoSavingCheck;
    public CheckBox sqliteSupportedCheck;
    public CheckBox multiBranchCheck;
    public CheckBox roundingEnabledCheck;
    public CheckBox firstRunCheck;
    public CheckBox debugModeCheck;
    public CheckBox matWorthlessWarningCheck;
    public CheckBox recalculateCheck;
    public CheckBox syncLogsCheck;
    public CheckBox qrEnabledCheck;
    public CheckBox splitEnabledCheck;
    public CheckBox reportOpenCheck;
    public CheckBox giftEnabledCheck;
    public CheckBox allowPaymentHigherBillCheck;
    public CheckBox notifyEnabledCheck;
    /**
     * Text inputs bound in onCreate; most go through getInt and setInt, the barcode example and
     * begin values are strings, and limitAmountAlertInput alone uses getDouble and setPrice.
     */
    public ArbDBEditText bufferSizeInput;
    public ArbDBEditText barcodeExampleInput;
    public ArbDBEditText barcodeBeginInput;
    public ArbDBEditText barcodeCodeInput;
    public ArbDBEditText barcodeQtyInput;
    public ArbDBEditText barcodePriceInput;
    public ArbDBEditText barcodeProprtyInput;
    public ArbDBEditText barcodeProprtyColorInput;
    public ArbDBEditText decimalPlacesInput;
    public ArbDBEditText maxItemsInput;
    public ArbDBEditText defaultAccessLevelInput;
    public ArbDBEditText pageLimitInput;
    public ArbDBEditText qtyDefInput;
    public ArbDBEditText phoneLengthDefInput;
    public ArbDBEditText limitAmountAlertInput;
    public ArbDBEditText columnCountInput;
    public ArbDBEditText copyCountInput;

    /**
     * The layout must be set before any findViewById call, and every widget must be bound before
     * setupViews and loadSettings, which dereference them without null checks.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_default);
        try {
            ImageView actionSave = (ImageView) findViewById(R.id.actionSave);
            actionSave.setOnClickListener(new ActionClickListener(this, 2));
            TextView pageTitle = (TextView) findViewById(R.id.pageTitle);
            pageTitle.setText(R.string.settingDefault);
            pageTitle.setOnClickListener(new NavClickListener(5));
            pageTitle.setOnLongClickListener(new LongClickHandler2(this, 1));
            setLayoutColorAndLang();
            printReceiptOnCheck = (CheckBox) findViewById(R.id.printReceiptOnCheck);
            syncEnabledDefaultCheck = (CheckBox) findViewById(R.id.syncEnabledDefaultCheck);
            deleteAllowedCheck = (CheckBox) findViewById(R.id.deleteAllowedCheck);
            showPricesCheck = (CheckBox) findViewById(R.id.showPricesCheck);
            showItemPricesCheck = (CheckBox) findViewById(R.id.showItemPricesCheck);
            showTotalsCheck = (CheckBox) findViewById(R.id.showTotalsCheck);
            waitingServerCheck = (CheckBox) findViewById(R.id.waitingServerCheck);
            showTaxesCheck = (CheckBox) findViewById(R.id.showTaxesCheck);
            printEnabledDefaultCheck = (CheckBox) findViewById(R.id.printEnabledDefaultCheck);
            printPendingCheck = (CheckBox) findViewById(R.id.printPendingCheck);
            collapsedCheck = (CheckBox) findViewById(R.id.collapsedCheck);
            searchEnabledCheck = (CheckBox) findViewById(R.id.searchEnabledCheck);
            reportEnabledCheck = (CheckBox) findViewById(R.id.reportEnabledCheck);
            showTotalNetCheck = (CheckBox) findViewById(R.id.showTotalNetCheck);
            printingCopiesCheck = (CheckBox) findViewById(R.id.printingCopiesCheck);
            offersDiscountBillCheck = (CheckBox) findViewById(R.id.offersDiscountBillCheck);
            accountSaveBillCheck = (CheckBox) findViewById(R.id.accountSaveBillCheck);
            backupEnabledCheck = (CheckBox) findViewById(R.id.backupEnabledCheck);
            displayEnabledCheck = (CheckBox) findViewById(R.id.displayEnabledCheck);
            taxEnabledCheck = (CheckBox) findViewById(R.id.taxEnabledCheck);
            noteEnabledCheck = (CheckBox) findViewById(R.id.noteEnabledCheck);
            showAdditionalBillCheck = (CheckBox) findViewById(R.id.showAdditionalBillCheck);
            showAdditionalBondCheck = (CheckBox) findViewById(R.id.showAdditionalBondCheck);
            fingerprintEnabledCheck = (CheckBox) findViewById(R.id.fingerprintEnabledCheck);
            remoteAccessCheck = (CheckBox) findViewById(R.id.remoteAccessCheck);
            allowCustNameRepeatCheck = (CheckBox) findViewById(R.id.allowCustNameRepeatCheck);
            saveLocationCheck = (CheckBox) findViewById(R.id.saveLocationCheck);
            changePriceTotalAccCheck = (CheckBox) findViewById(R.id.changePriceTotalAccCheck);
            restrictedOptionCheck = (CheckBox) findViewById(R.id.restrictedOptionCheck);
            showAdminCheck = (CheckBox) findViewById(R.id.showAdminCheck);
            autoUpdateCheck = (CheckBox) findViewById(R.id.autoUpdateCheck);
            deviceLinkedCheck = (CheckBox) findViewById(R.id.deviceLinkedCheck);
            // barcodeQtyInput is bound among the check boxes; binding order does not matter as
            // long as all lookups finish before setupViews.
            barcodeQtyInput = (ArbDBEditText) findViewById(R.id.barcodeQtyInput);
            serverSyncCheck = (CheckBox) findViewById(R.id.serverSyncCheck);
            demoPrintingCheck = (CheckBox) findViewById(R.id.demoPrintingCheck);
            demoSavingCheck = (CheckBox) findViewById(R.id.demoSavingCheck);
            sqliteSupportedCheck = (CheckBox) findViewById(R.id.sqliteSupportedCheck);
            multiBranchCheck = (CheckBox) findViewById(R.id.multiBranchCheck);
            roundingEnabledCheck = (CheckBox) findViewById(R.id.roundingEnabledCheck);
            firstRunCheck = (CheckBox) findViewById(R.id.firstRunCheck);
            debugModeCheck = (CheckBox) findViewById(R.id.debugModeCheck);
            matWorthlessWarningCheck = (CheckBox) findViewById(R.id.matWorthlessWarningCheck);
            recalculateCheck = (CheckBox) findViewById(R.id.recalculateCheck);
            syncLogsCheck = (CheckBox) findViewById(R.id.syncLogsCheck);
            qrEnabledCheck = (CheckBox) findViewById(R.id.qrEnabledCheck);
            splitEnabledCheck = (CheckBox) findViewById(R.id.splitEnabledCheck);
            reportOpenCheck = (CheckBox) findViewById(R.id.reportOpenCheck);
            giftEnabledCheck = (CheckBox) findViewById(R.id.giftEnabledCheck);
            allowPaymentHigherBillCheck = (CheckBox) findViewById(R.id.allowPaymentHigherBillCheck);
            notifyEnabledCheck = (CheckBox) findViewById(R.id.notifyEnabledCheck);
            promptEnabledCheck = (CheckBox) findViewById(R.id.promptEnabledCheck);
            showCustomerNameCheck = (CheckBox) findViewById(R.id.showCustomerNameCheck);
            bufferSizeInput = (ArbDBEditText) findViewById(R.id.bufferSizeInput);
            barcodeExampleInput = (ArbDBEditText) findViewById(R.id.barcodeExampleInput);
            barcodeBeginInput = (ArbDBEditText) findViewById(R.id.barcodeBeginInput);
            barcodeCodeInput = (ArbDBEditText) findViewById(R.id.barcodeCodeInput);
            barcodePriceInput = (ArbDBEditText) findViewById(R.id.barcodePriceInput);
            barcodeProprtyInput = (ArbDBEditText) findViewById(R.id.barcodeProprtyInput);
            barcodeProprtyColorInput = (ArbDBEditText) findViewById(R.id.barcodeProprtyColorInput);
            decimalPlacesInput = (ArbDBEditText) findViewById(R.id.decimalPlacesInput);
            maxItemsInput = (ArbDBEditText) findViewById(R.id.maxItemsInput);
            defaultAccessLevelInput = (ArbDBEditText) findViewById(R.id.defaultAccessLevelInput);
            pageLimitInput = (ArbDBEditText) findViewById(R.id.pageLimitInput);
            qtyDefInput = (ArbDBEditText) findViewById(R.id.qtyDefInput);
            phoneLengthDefInput = (ArbDBEditText) findViewById(R.id.phoneLengthDefInput);
            limitAmountAlertInput = (ArbDBEditText) findViewById(R.id.limitAmountAlertInput);
            columnCountInput = (ArbDBEditText) findViewById(R.id.columnCountInput);
            copyCountInput = (ArbDBEditText) findViewById(R.id.copyCountInput);
            // setupViews runs before loadSettings, so the shared watcher is already attached when
            // loadSettings writes the stored barcode values, and its own refreshTripSummary call
            // sees the fields as the layout left them.
            setupViews();
            loadSettings();
            // Attached only after loadSettings, so the setChecked call that restores
            // isSearchEnabled does not reach settingsHandler; only later changes to the box do.
            searchEnabledCheck.setOnCheckedChangeListener(settingsHandler);
            // Disabling comes after loadSettings, so the box still shows the stored value and
            // onSettingsReady still copies it back; the user just cannot change it when
            // allBranches is false.
            if (!AccountUtils.allBranches) {
                accountSaveBillCheck.setEnabled(false);
            }
        } catch (Exception err) {
            // Logs and then closes through errorSettingClose; any widget field after the failing
            // step stays null.
            ArbGlobal.addError("Acc330", err); errorSettingClose();
        }
    }

    /**
     * Copies every widget state back into the shared values, in the same order as loadSettings.
     * Widgets hidden with GONE or disabled are read too, so they return the value loadSettings
     * gave them.
     */
    @Override
    public final void onSettingsReady() {
        try {
            // Each line overwrites its shared value unconditionally; there is no change detection,
            // so an untouched box rewrites the value it was loaded with.
            SettingsStore.isPrintReceiptOn = printReceiptOnCheck.isChecked();
            SettingsStore.isSyncEnabledDefault = syncEnabledDefaultCheck.isChecked();
            SettingsStore.isDeleteAllowed = deleteAllowedCheck.isChecked();
            SettingsStore.isShowPrices = showPricesCheck.isChecked();
            SettingsStore.isSearchEnabled = searchEnabledCheck.isChecked();
            SettingsStore.isReportEnabled = reportEnabledCheck.isChecked();
            // Names without a SettingsStore prefix are the supertype fields that loadSettings
            // reads from for the same boxes.
            isShowTotalNet = showTotalNetCheck.isChecked();
            SettingsStore.isPrintingCopies = printingCopiesCheck.isChecked();
            isOffersDiscountBill = offersDiscountBillCheck.isChecked();
            isAccountSaveBill = accountSaveBillCheck.isChecked();
            SettingsStore.isBackupEnabled = backupEnabledCheck.isChecked();
            SettingsStore.isDisplayEnabled = displayEnabledCheck.isChecked();
            SettingsStore.isTaxEnabled = taxEnabledCheck.isChecked();
            SettingsStore.isPromptEnabled = promptEnabledCheck.isChecked();
            SettingsStore.isPrintEnabledDefault = printEnabledDefaultCheck.isChecked();
            SettingsStore.isShowCustomerName = showCustomerNameCheck.isChecked();
            SettingsStore.isPrintPending = printPendingCheck.isChecked();
            SettingsStore.isCollapsed = collapsedCheck.isChecked();
            SettingsStore.isShowAdmin = showAdminCheck.isChecked();
            SettingsStore.isAutoUpdate = autoUpdateCheck.isChecked();
            SettingsStore.isDeviceLinked = deviceLinkedCheck.isChecked();
            isSaveLocation = saveLocationCheck.isChecked();
            isChangePriceTotalAcc = changePriceTotalAccCheck.isChecked();
            // restrictedOptionCheck maps to isManufacturedMaterial, and further down
            // demoPrintingCheck and demoSavingCheck map to isUsePriceLastCardReport and
            // isUsePriceLastCardCost; loadSettings uses the same pairs.
            isManufacturedMaterial = restrictedOptionCheck.isChecked();
            SettingsStore.isNoteEnabled = noteEnabledCheck.isChecked();
            isShowAdditionalBill = showAdditionalBillCheck.isChecked();
            isShowAdditionalBond = showAdditionalBondCheck.isChecked();
            SettingsStore.isFingerprintEnabled = fingerprintEnabledCheck.isChecked();
            SettingsStore.isRemoteAccess = remoteAccessCheck.isChecked();
            isAllowCustNameRepeat = allowCustNameRepeatCheck.isChecked();
            SettingsStore.isSqliteSupported = sqliteSupportedCheck.isChecked();
            SettingsStore.isServerSync = serverSyncCheck.isChecked();
            isUsePriceLastCardReport = demoPrintingCheck.isChecked();
            isUsePriceLastCardCost = demoSavingCheck.isChecked();
            SettingsStore.isRecalculate = recalculateCheck.isChecked();
            SettingsStore.isSyncLogs = syncLogsCheck.isChecked();
            SettingsStore.isQrEnabled = qrEnabledCheck.isChecked();
            SettingsStore.isSplitEnabled = splitEnabledCheck.isChecked();
            SettingsStore.isReportOpen = reportOpenCheck.isChecked();
            SettingsStore.isGiftEnabled = giftEnabledCheck.isChecked();
            isAllowPaymentHigherBill = allowPaymentHigherBillCheck.isChecked();
            SettingsStore.isNotifyEnabled = notifyEnabledCheck.isChecked();
            SettingsStore.isMultiBranch = multiBranchCheck.isChecked();
            isMatWorthlessWarning = matWorthlessWarningCheck.isChecked();
            SettingsStore.isRoundingEnabled = roundingEnabledCheck.isChecked();
            SettingsStore.isFirstRun = firstRunCheck.isChecked();
            SettingsStore.isDebugMode = debugModeCheck.isChecked();
            // showItemPricesCheck is paired with isShowLatinName here and in loadSettings.
            SettingsStore.isShowLatinName = showItemPricesCheck.isChecked();
            SettingsStore.isShowTotals = showTotalsCheck.isChecked();
            SettingsStore.isWaitingServer = waitingServerCheck.isChecked();
            SettingsStore.isShowTaxes = showTaxesCheck.isChecked();
            //////////////// text input  ///////////////////////
            SettingsStore.bufferSize = bufferSizeInput.getInt();
            //// barcode
            barcodeExample = barcodeExampleInput.getStr();
            // barcodeBegin, like barcodeExample, is kept as a string; the code, quantity, price
            // and two proprty positions are ints, the same inputs refreshTripSummary reads for its
            // preview.
            barcodeBegin = barcodeBeginInput.getStr();
            barcodeCode = barcodeCodeInput.getInt();
            barcodeQty = barcodeQtyInput.getInt();
            barcodePrice = barcodePriceInput.getInt();
            barcodeProprty = barcodeProprtyInput.getInt();
            barcodeProprtyColor = barcodeProprtyColorInput.getInt();
            // decimalPlaces, maxItems and the later int settings are stored as entered with no
            // range check, unlike defaultAccessLevel below.
            SettingsStore.decimalPlaces = decimalPlacesInput.getInt();
            SettingsStore.maxItems = maxItemsInput.getInt();
            // keep the access level within 1..5
            SettingsStore.defaultAccessLevel = defaultAccessLevelInput.getInt();
            // The raw value is written to the shared field first and corrected in place: 7 becomes
            // 5, 0 or -2 becomes 1, and 3 stays 3.
            if (SettingsStore.defaultAccessLevel > 5) {
                SettingsStore.defaultAccessLevel = 5;
            }
            if (SettingsStore.defaultAccessLevel <= 0) {
                SettingsStore.defaultAccessLevel = 1;
            }
            qtyDef = qtyDefInput.getInt();
            phoneLengthDef = phoneLengthDefInput.getInt();
            // The alert limit is the only value read as a double, matching setPrice in
            // loadSettings.
            limitAmountAlert2 = limitAmountAlertInput.getDouble();
            SettingsStore.columnCount = columnCountInput.getInt();
            SettingsStore.copyCount = copyCountInput.getInt();
            SettingsStore.pageLimit = pageLimitInput.getInt();
        } catch (Exception err) {
            // Unlike onCreate, only logs: assignments before the failing line have already updated
            // the shared values and the rest keep their old ones.
            ArbGlobal.addError("Acc330", err);
        }
    }

    /**
     * Previews the barcode layout by parsing the example text with the entered begin, code,
     * quantity and price settings. Called once from setupViews; the guard below makes any nested
     * call return at once while one is running.
     */
    public final void refreshTripSummary() {
        // the text watchers call back here, so skip re-entrant updates
        if(isUpdatingSummary) {
            return;
        }
        // Set before any field is read, so a nested call made while the fields are read or the
        // TextViews updated returns immediately; finally clears it.
        isUpdatingSummary = true;
        try {
            String example  = barcodeExampleInput.getStr();
            String begin = barcodeBeginInput.getStr();
            int code =  barcodeCodeInput.getInt();
            int qty =  barcodeQtyInput.getInt();
            int price =  barcodePriceInput.getInt();
            // A code position equal to NO_VALUE (0) means nothing to parse: the method returns,
            // the previous preview text stays, and finally still resets the guard.
            if (code == NO_VALUE) {
                return;
            }
            // An empty example also leaves the preview unchanged. Example: a non-empty example
            // with code 2 reaches parseBarcode with qty, begin and price as entered and NO_VALUE
            // for the last two arguments; the proprty and color inputs are not read here.
            if (!example.equals("")) {
                final AccountEntry entry = AppContext.parseBarcode(example,code,qty,begin,price,NO_VALUE,NO_VALUE);
                // The TextViews are looked up on every refresh rather than kept in fields; each
                // line is the localized caption from getLang followed by the parsed entry value.
                final TextView keyTxt = (TextView) findViewById(R.id.keyTxt);
                final TextView labelTxt = (TextView) findViewById(R.id.labelTxt);
                final TextView codeTxt = (TextView) findViewById(R.id.codeTxt);
                keyTxt.setText(getLang(R.string.code)+": "+entry.key);
                labelTxt.setText(getLang(R.string.label)+": "+(entry.label));
                codeTxt.setText(getLang(R.string.go)+": "+entry.code);
            }
        } catch (Exception err) {
            // Parse or lookup failures are logged under Acc107 and leave whatever the TextViews
            // showed before.
            ArbGlobal.addError("Acc107", err);
        } finally {
            isUpdatingSummary = false;
        }
    }

    /**
     * Pushes the stored values into the widgets; every widget must be bound first. Because
     * onCreate calls this after setupViews, setText and setInt on the barcode inputs run with the
     * shared watcher attached, while searchEnabledCheck has no listener yet. There is no try
     * block, so an exception propagates to the handler in onCreate.
     */
    public final void loadSettings() {
        printReceiptOnCheck.setChecked(SettingsStore.isPrintReceiptOn);
        syncEnabledDefaultCheck.setChecked(SettingsStore.isSyncEnabledDefault);
        deleteAllowedCheck.setChecked(SettingsStore.isDeleteAllowed);
        showPricesCheck.setChecked(SettingsStore.isShowPrices);
        searchEnabledCheck.setChecked(SettingsStore.isSearchEnabled);
        reportEnabledCheck.setChecked(SettingsStore.isReportEnabled);
        showTotalNetCheck.setChecked(isShowTotalNet);
        printingCopiesCheck.setChecked(SettingsStore.isPrintingCopies);
        offersDiscountBillCheck.setChecked(isOffersDiscountBill);
        accountSaveBillCheck.setChecked(isAccountSaveBill);
        backupEnabledCheck.setChecked(SettingsStore.isBackupEnabled);
        displayEnabledCheck.setChecked(SettingsStore.isDisplayEnabled);
        taxEnabledCheck.setChecked(SettingsStore.isTaxEnabled);
        promptEnabledCheck.setChecked(SettingsStore.isPromptEnabled);
        printEnabledDefaultCheck.setChecked(SettingsStore.isPrintEnabledDefault);
        showCustomerNameCheck.setChecked(SettingsStore.isShowCustomerName);
        printPendingCheck.setChecked(SettingsStore.isPrintPending);
        collapsedCheck.setChecked(SettingsStore.isCollapsed);
        showAdminCheck.setChecked(SettingsStore.isShowAdmin);
        autoUpdateCheck.setChecked(SettingsStore.isAutoUpdate);
        deviceLinkedCheck.setChecked(SettingsStore.isDeviceLinked);
        saveLocationCheck.setChecked(isSaveLocation);
        changePriceTotalAccCheck.setChecked(isChangePriceTotalAcc);
        restrictedOptionCheck.setChecked(isManufacturedMaterial);
        noteEnabledCheck.setChecked(SettingsStore.isNoteEnabled);
        showAdditionalBillCheck.setChecked(isShowAdditionalBill);
        showAdditionalBondCheck.setChecked(isShowAdditionalBond);
        fingerprintEnabledCheck.setChecked(SettingsStore.isFingerprintEnabled);
        remoteAccessCheck.setChecked(SettingsStore.isRemoteAccess);
        allowCustNameRepeatCheck.setChecked(isAllowCustNameRepeat);
        sqliteSupportedCheck.setChecked(SettingsStore.isSqliteSupported);
        serverSyncCheck.setChecked(SettingsStore.isServerSync);
        // demoPrintingCheck shows isUsePriceLastCardReport and demoSavingCheck shows
        // isUsePriceLastCardCost, the reverse of the assignments in onSettingsReady.
        demoPrintingCheck.setChecked(isUsePriceLastCardReport);
        demoSavingCheck.setChecked(isUsePriceLastCardCost);
        recalculateCheck.setChecked(SettingsStore.isRecalculate);
        syncLogsCheck.setChecked(SettingsStore.isSyncLogs);
        qrEnabledCheck.setChecked(SettingsStore.isQrEnabled);
        splitEnabledCheck.setChecked(SettingsStore.isSplitEnabled);
        reportOpenCheck.setChecked(SettingsStore.isReportOpen);
        giftEnabledCheck.setChecked(SettingsStore.isGiftEnabled);
        allowPaymentHigherBillCheck.setChecked(isAllowPaymentHigherBill);
        notifyEnabledCheck.setChecked(SettingsStore.isNotifyEnabled);
        roundingEnabledCheck.setChecked(SettingsStore.isRoundingEnabled);
        firstRunCheck.setChecked(SettingsStore.isFirstRun);
        debugModeCheck.setChecked(SettingsStore.isDebugMode);
        multiBranchCheck.setChecked(SettingsStore.isMultiBranch);
        matWorthlessWarningCheck.setChecked(isMatWorthlessWarning);
        showItemPricesCheck.setChecked(SettingsStore.isShowLatinName);
        showTotalsCheck.setChecked(SettingsStore.isShowTotals);
        waitingServerCheck.setChecked(SettingsStore.isWaitingServer);
        showTaxesCheck.setChecked(SettingsStore.isShowTaxes);
        //////////////// text input  ///////////////////////
        bufferSizeInput.setInt(SettingsStore.bufferSize);
        //// barcode
        barcodeExampleInput.setText(barcodeExample);
        barcodeBeginInput.setText(barcodeBegin);
        barcodeCodeInput.setInt(barcodeCode);
        barcodeQtyInput.setInt(barcodeQty);
        barcodePriceInput.setInt(barcodePrice);
        barcodeProprtyInput.setInt(barcodeProprty);
        barcodeProprtyColorInput.setInt(barcodeProprtyColor);
        decimalPlacesInput.setInt(SettingsStore.decimalPlaces);
        maxItemsInput.setInt(SettingsStore.maxItems);
        defaultAccessLevelInput.setInt(SettingsStore.defaultAccessLevel);
        pageLimitInput.setInt(SettingsStore.pageLimit);
        qtyDefInput.setInt(qtyDef);
        phoneLengthDefInput.setInt(phoneLengthDef);
        limitAmountAlertInput.setPrice(limitAmountAlert2);
        columnCountInput.setInt(SettingsStore.columnCount);
        copyCountInput.setInt(SettingsStore.copyCount);
    }

    /**
     * Registers the barcode watcher, draws an initial preview, then hides or disables widgets by
     * billing mode and branch scope. Hiding uses GONE and disabling uses setEnabled(false);
     * neither stops onSettingsReady from reading the widget back, so hidden or disabled settings
     * are saved with their loaded values.
     */
    public final void setupViews() {
        // All seven barcode inputs share one watcher instance, including the two proprty inputs
        // that refreshTripSummary does not read.
        barcodeExampleInput.addTextChangedListener(textWatcher);
        barcodeBeginInput.addTextChangedListener(textWatcher);
        barcodeCodeInput.addTextChangedListener(textWatcher);
        barcodeQtyInput.addTextChangedListener(textWatcher);
        barcodePriceInput.addTextChangedListener(textWatcher);
        barcodeProprtyInput.addTextChangedListener(textWatcher);
        barcodeProprtyColorInput.addTextChangedListener(textWatcher);
        // Runs before loadSettings, so it parses whatever the layout put in the fields; if the
        // code field yields NO_VALUE it returns without touching the preview.
        refreshTripSummary();
        // When allBranches is false the recalculate box and the alert limit become read-only,
        // alongside the wider set disabled at the end of this method.
        if (!AccountUtils.allBranches) {
            recalculateCheck.setEnabled(false);
            limitAmountAlertInput.setEnabled(false);
        }
        // Any billingMode other than 1, 11, 12, 13 and 14 hides eight layout rows and ten check
        // boxes. Example: mode 12 skips this block and, matching no later test either, keeps every
        // widget visible; mode 2 enters this block and also the block after next.
        if (AccountUtils.billingMode != 1 && AccountUtils.billingMode != 12 && AccountUtils.billingMode != 11 && AccountUtils.billingMode != 14 && AccountUtils.billingMode != 13) {
            findViewById(R.id.row35).setVisibility(View.GONE);
            findViewById(R.id.row32).setVisibility(View.GONE);
            findViewById(R.id.row28).setVisibility(View.GONE);
            findViewById(R.id.row40).setVisibility(View.GONE);
            findViewById(R.id.row30).setVisibility(View.GONE);
            findViewById(R.id.row31).setVisibility(View.GONE);
            findViewById(R.id.row2).setVisibility(View.GONE);
            findViewById(R.id.row9).setVisibility(View.GONE);
            waitingServerCheck.setVisibility(View.GONE);
            showTotalsCheck.setVisibility(View.GONE);
            showTaxesCheck.setVisibility(View.GONE);
            noteEnabledCheck.setVisibility(View.GONE);
            fingerprintEnabledCheck.setVisibility(View.GONE);
            remoteAccessCheck.setVisibility(View.GONE);
            allowCustNameRepeatCheck.setVisibility(View.GONE);
            showAdditionalBillCheck.setVisibility(View.GONE);
            showAdditionalBondCheck.setVisibility(View.GONE);
            showAdminCheck.setVisibility(View.GONE);
        }
        // Mode 11 passes the test above, so the additional bill and bond boxes are hidden here on
        // their own; for modes outside the first list this repeats hiding already done.
        if (AccountUtils.billingMode == 11) {
            showAdditionalBillCheck.setVisibility(View.GONE);
            showAdditionalBondCheck.setVisibility(View.GONE);
        }
        // Modes 2, 3, 5, 6 and 8 also fall in the first block, so they lose both groups; this
        // block removes nine more boxes, among them tax, save location, report and auto update.
        if (AccountUtils.billingMode == 2 || AccountUtils.billingMode == 5 || AccountUtils.billingMode == 3 || AccountUtils.billingMode == 8 || AccountUtils.billingMode == 6) {
            taxEnabledCheck.setVisibility(View.GONE);
            saveLocationCheck.setVisibility(View.GONE);
            collapsedCheck.setVisibility(View.GONE);
            promptEnabledCheck.setVisibility(View.GONE);
            printEnabledDefaultCheck.setVisibility(View.GONE);
            showItemPricesCheck.setVisibility(View.GONE);
            restrictedOptionCheck.setVisibility(View.GONE);
            reportEnabledCheck.setVisibility(View.GONE);
            autoUpdateCheck.setVisibility(View.GONE);
        }
        // Mode 7 hides only restrictedOptionCheck beyond what the first block hides.
        if (AccountUtils.billingMode == 7) {
            restrictedOptionCheck.setVisibility(View.GONE);
        }
        // Mode 10 hides six of the nine boxes the 2/3/5/6/8 group hides, keeping restrictedOption,
        // report and auto update visible, and makes the alert limit read-only whatever allBranches
        // is.
        if (AccountUtils.billingMode == 10) {
            taxEnabledCheck.setVisibility(View.GONE);
            saveLocationCheck.setVisibility(View.GONE);
            collapsedCheck.setVisibility(View.GONE);
            promptEnabledCheck.setVisibility(View.GONE);
            printEnabledDefaultCheck.setVisibility(View.GONE);
            showItemPricesCheck.setVisibility(View.GONE);
            limitAmountAlertInput.setEnabled(false);
        }
        // Without allBranches these numeric inputs and option boxes stay visible with their loaded
        // values but cannot be edited; onCreate also disables accountSaveBillCheck under the same
        // condition.
        if (!AccountUtils.allBranches) {
            phoneLengthDefInput.setEnabled(false);
            limitAmountAlertInput.setEnabled(false);
            defaultAccessLevelInput.setEnabled(false);
            decimalPlacesInput.setEnabled(false);
            maxItemsInput.setEnabled(false);
            defaultAccessLevelInput.setEnabled(false);
            noteEnabledCheck.setEnabled(false);
            fingerprintEnabledCheck.setEnabled(false);
            remoteAccessCheck.setEnabled(false);
            allowCustNameRepeatCheck.setEnabled(false);
            restrictedOptionCheck.setEnabled(false);
        }
    }
}
