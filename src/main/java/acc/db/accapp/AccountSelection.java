/*
 * Keeps a large set of static settings values and moves them between memory and the option store.
 * reloadSettingUser fills them for the current user after a login check, saveAllSettings writes
 * them back, and applyDefaults resets the per-user account, pattern and printer choices to cached
 * database defaults. The fields are static, here or inherited from SettingsStore, so every
 * instance and caller shares one copy. The load and save methods must use the same key string for
 * a field, and that key often differs from the field's name. saveLayoutValues stores tagged form
 * widgets under "<id>_<tag>" keys and posts restored values to the UI thread, while finish, quit
 * and exitWithSettingsChange control how the screen closes.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.TimeEdit;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import arb.mhm.arbstandard.ArbGlobal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Abstract base for a settings screen. Subclasses supply onSettingsReady, while the static fields
 * below hold process-wide settings that sit beside the inherited SettingsStore statics and are
 * read and written by the static methods here.
 */
public abstract class AccountSelection extends SettingsStore {
    /**
     * saveAllSettings writes this flag under the key spelled "isNumberRegesterMerge", not under
     * the field's spelling, so any reader of this option must use that exact string or it will not
     * find the stored value.
     */
    public static boolean isNumberRegisterMerge;
    /**
     * Written by saveAllSettings under the key "isGiftTaxtPrint", spelled as it is there; a reader
     * must match that string exactly.
     */
    public static boolean isGiftTaxPrint;
    /**
     * reloadSettingUser reloads this from the per-user "accountExpenses" option and passes the
     * field's own current value as the second argument. The box and bank accounts pass cached
     * database GUIDs there instead.
     */
    public static String accountExpenses = "00000000-0000-0000-0000-000000000000";
    public static boolean isRestartNumberDay;
    public static boolean isShowCustomerTablesMap;
    public static boolean isPrintLatinOrderDef;
    public static String accountRevenue = "00000000-0000-0000-0000-000000000000";
    /**
     * Written by saveAllSettings with saveOption and the all-zero GUID argument; reloadSettingUser
     * does not read it.
     */
    public static boolean isQuickPriceTotal = true;
    public static boolean isShowReturnsPayments;
    public static boolean isShowAdditionalBill;
    /**
     * Both openTableMaterials fields are written only by saveOptionGlobal in saveAllSettings;
     * nothing in this class reloads them.
     */
    public static String openTableMaterials1 = "00000000-0000-0000-0000-000000000000";
    public static boolean isNotShowGroups;
    public static boolean isSourcePosStatement;
    public static boolean isShowAdditionalBond;
    public static String openTableMaterials2 = "00000000-0000-0000-0000-000000000000";
    public static boolean isPrintLatinDefault;
    public static boolean isOpenEntryPreviousBalance;
    /**
     * Reloaded per user with its own value as the second argument. applyDefaults does not reset
     * it, so a user switch keeps whatever the last read produced.
     */
    public static String showroomsDef = "00000000-0000-0000-0000-000000000000";
    public static String posPatternsDef = "00000000-0000-0000-0000-000000000000";
    public static boolean isUsePosRequestsOnly;
    public static boolean isShowSimpleCustomers;
    /**
     * Despite the flag-like name this is a GUID string, loaded and saved per user under the
     * "allowCloseTable" key.
     */
    public static String allowCloseTable = "00000000-0000-0000-0000-000000000000";
    public static String assemblePosDef = "00000000-0000-0000-0000-000000000000";
    public static boolean isSaveLocation;
    public static boolean isShowLatinSearch = true;
    public static String groupsPosDef = "00000000-0000-0000-0000-000000000000";
    public static String disassemblyPosDef = "00000000-0000-0000-0000-000000000000";
    /**
     * Per-user integer under the key "updateTime"; it starts at 30 until reloadSettingUser
     * replaces it.
     */
    public static int updateTime = 30;
    public static boolean isAutoChangeCurrencyBill = true;
    public static boolean isAllowCustNameRepeat;
    public static String parentCustomerSupplierDef = "00000000-0000-0000-0000-000000000000";
    /**
     * The clinic and doctor strings are read with getStr and written with setStr, not with the
     * readOptionForUser/saveOptionForUser pair that the GUID fields use.
     */
    public static String clinicEmail = "";
    public static boolean isIncludePosInventory;
    public static boolean isCloseAfterDrawer;
    public static String parentSupplierDef = "00000000-0000-0000-0000-000000000000";
    public static String clinicMobile = "";
    /**
     * Per-user integer under "inventoryPeriod", starting at 3; it is read in the middle of the
     * permission-flag block.
     */
    public static int inventoryPeriod = 3;
    public static boolean isShowOpenDrawer;
    public static String parentEmployeeDef = "00000000-0000-0000-0000-000000000000";
    public static String clinicPhone = "";
    public static boolean isInvisibleInventory;
    public static boolean isShowButtonPaid;
    public static String partDef = "00000000-0000-0000-0000-000000000000";
    public static String specialization = "";
    public static boolean isEmptyMaterialsInventory;
    public static boolean isAllowNegativeStocks;
    public static String patternsReadyProductIn = "00000000-0000-0000-0000-000000000000";
    public static String clinicAddress = "";
    public static boolean isShowSalesOrderDistribution;
    public static boolean isBanningSaleZeroPrice = true;
    public static String patternsRawProductsOut = "00000000-0000-0000-0000-000000000000";
    public static String doctorName = "";
    public static boolean isActiveCallLog;
    public static boolean isChangePriceTotalAcc = true;
    public static String patternsStoreIn = "00000000-0000-0000-0000-000000000000";
    public static boolean isCustMapOnlyDistribution;
    public static boolean isSaveCallLog;
    public static boolean isChangePriceTotalPos;
    public static String patternsStoreOut = "00000000-0000-0000-0000-000000000000";
    public static boolean isSalesOrderDistribution;
    public static boolean isShowCallLog;
    public static boolean isEditTotalReadOnly;
    public static boolean isPrintBill = true;
    /**
     * Saved with saveDoubleOption and the all-zero GUID argument; no reload for it appears in
     * reloadSettingUser.
     */
    public static double locationSearchDistribution = 70.0;
    public static boolean isAllowPaymentHigherBill;
    public static boolean isAccumulationMaterial = true;
    public static boolean isSaveDatePrinting = true;
    public static boolean isManufacturedMaterial;
    public static int typeMatTaxSa25;
    public static boolean isAccumulationMaterialInPrinter;
    public static boolean isSavePrint;
    public static boolean isUseUnityOneSales = true;
    /**
     * maxActBalance, maxActDay and lastActDay are written together near the end of saveAllSettings
     * with the all-zero GUID argument and are not read in reloadSettingUser.
     */
    public static double maxActBalance = 2500.0;
    public static int defSearchMaterialPOS = 1;
    public static int timerScreenSaver = 10;
    public static boolean isMatWorthlessWarning;
    public static int maxActDay = 35;
    public static int startMonthBackup;
    public static boolean isTestPrintersStartup;
    public static int lastActDay = 350;
    public static String printerBarcodeGUID = "00000000-0000-0000-0000-000000000000";
    public static boolean isPrintBalanceCust = true;
    public static boolean isActHideTransfer;
    /**
     * Per-user integer under "qtyDef", starting at 1.
     */
    public static int qtyDef = 1;
    public static boolean isPrintBalanceAcc = true;
    public static boolean isUsePrinterEpsonOld;
    /**
     * Written with saveIntOption, whose argument order is value, key, GUID. That is the reverse of
     * saveIntOptionForUser's key-then-value order.
     */
    public static int phoneLengthDef;
    public static boolean isPrintBalanceOffline;
    public static boolean isUsePrinterSunmiOld;
    /**
     * groupCountMenu, groupCount, materialCountMenu and materialCount are per-user integers saved
     * and reloaded under keys that match their names.
     */
    public static int groupCountMenu = 5;
    public static boolean isUseBranchNumber;
    public static boolean isLegacyOption;
    public static int groupCount = 5;
    public static boolean isPrintRemoteSystem;
    public static boolean isShowNameReportSend = true;
    public static int materialCountMenu = 4;
    public static boolean isPrintOrdersDepartments;
    public static boolean isShowButtonSavePos = true;
    public static int screenCountOrder = 3;
    public static boolean isAllowModifyAfterPrinting;
    public static int typeMoveHR = 1;
    public static boolean isTaxPrintQr;
    public static boolean isAllowModifyAfterSave;
    public static boolean isTableTransferPrint;
    public static int materialCount = 4;
    public static boolean isShowTypeRole;
    public static boolean isUsePriceLastCardReport = true;
    /**
     * Per-user integer starting at 11, saved and reloaded under "maximumRoleSystem2".
     */
    public static int maximumRoleSystem2 = 11;
    public static boolean isShowPostedBillRole;
    public static boolean isUsePriceLastCardCost;
    public static int typeRoleSystem;
    public static boolean isShowTotalNet = true;
    public static boolean isPermanenceHR;
    /**
     * Stored under the key "tableCount", while the inherited tableCount field is stored under
     * "indexCustScreen". Swapping the two keys in either method would load each value into the
     * other field.
     */
    public static int tableCount2 = 5;
    public static boolean isSaveOrdersAdministrator = true;
    public static boolean isHiddenOption;
    public static int roteCount = 5;
    public static boolean isSaveOrdersPassword;
    public static boolean isCloseAfterDeliver;
    public static int priceCount = 4;
    public static boolean isChangeTables = true;
    public static boolean isShowCalculatorBank = true;
    public static int groupHeight = 10;
    public static boolean isUseBarcodeCard;
    public static boolean isShowPrice = true;
    public static int detailsWidth = 10;
    public static boolean isFieldCustomerPos = true;
    public static boolean isShowHost = true;
    public static int indexViewRest = 4;
    public static boolean isShowMergeTable = true;
    public static boolean isPrintPreview = true;
    public static int indexViewBill = 1;
    public static boolean isShowGiftPos = true;
    public static boolean isCodeSearchSearch;
    /**
     * reloadSettingUser raises any stored value of 0 or below to 1. A stored -2, for example,
     * becomes 1, so code that reads this after a reload sees at least one copy.
     */
    public static int countPrint = 1;
    public static boolean isAllowModifyAfterClosed = true;
    public static boolean isScreenServiceMat = true;
    /**
     * Receives the same clamp as countPrint, but the check runs later in reloadSettingUser, after
     * the print-resolution reads.
     */
    public static int countPrintOrder = 1;
    public static boolean isOffersDiscountItems;
    public static int colorGreen = 65280;
    /**
     * A double read and written with the current user GUID passed explicitly through
     * readDoubleOption/saveDoubleOption.
     */
    public static double numberAddQty = 1.0;
    public static boolean isOffersBonusPos;
    public static int colorBlue = 255;
    /**
     * saveAllSettings raises values below 25 to 25 and changes this field itself before writing
     * it, so the in-memory value is also changed by a save.
     */
    public static int maxDaily = 100;
    public static boolean isOffersDiscountBill;
    public static int colorLightGray = 16119285;
    public static int indexBackup;
    public static boolean isAccountSaveBill = true;
    public static int colorIndex;
    public static String barcodeExample = "";
    public static boolean isOffersMaterials;
    /**
     * Only written, as a double under the all-zero GUID argument, in saveAllSettings.
     */
    public static double limitAmountAlert2;
    public static String barcodeBegin = "";
    public static boolean isOffersTotalMaterials;
    public static boolean isShowClosePos;
    /**
     * barcodeCode, barcodeQty, barcodePrice, barcodeProprty and barcodeProprtyColor are per-user
     * integers. barcodeExample and barcodeBegin are strings that go through getStr/setStr.
     */
    public static int barcodeCode;
    public static boolean isOffersMoreMats;
    public static boolean isShowPosScreen = true;
    public static int barcodeQty;
    public static boolean isOffersShowUnity;
    public static boolean isAutoBackup2 = true;
    public static int barcodePrice;
    public static boolean isShowAddressCust;
    public static boolean isShowGroupsOneScreen;
    public static int barcodeProprty;
    public static boolean isShowCalculatorAfterPrinting;
    public static boolean isShowGroupsOneScreenMenu = true;
    public static int barcodeProprtyColor;
    public static boolean isShowCalculatorAfterMaterial;
    public static boolean isShowBalancesQuick = true;
    /**
     * Stored under the key "accountBox", not under the field name. Both reloadSettingUser and
     * applyDefaults fall back to cachedOutletGUID for it.
     */
    public static String clinicAccountBox = "00000000-0000-0000-0000-000000000000";
    public static boolean isShowPaymentPrint;
    /**
     * Starts at -1 and is replaced by the per-user "alertPurchaseID" integer on reload.
     */
    public static int alertPurchaseID = -1;
    public static boolean isShowManualInventory;
    /**
     * Falls back to cachedCategoryGUID in both reloadSettingUser and applyDefaults.
     */
    public static String accountBank = "00000000-0000-0000-0000-000000000000";
    public static boolean isShowTypeBillPrint;

    /**
     * Each screen instance builds one CheckChangeHandler, passing this screen and the code 3. The
     * field is final, so the reference stays fixed for the object's life.
     */
    public final CheckChangeHandler settingsHandler = new CheckChangeHandler(this, 3);

    /**
     * Hook that each concrete subclass must implement; no method in this class calls it.
     */
    public abstract void onSettingsReady();

    /**
     * True if either warehouse-hiding flag is set: isQrEnabled comes from "isMatWarehouseHidePos",
     * and isRecalculate is saved under "isMatWarehouseHide". With false and true it returns true,
     * and it returns false only when both are false.
     */
    public static boolean isMatWarehouseHidden() {
        return isQrEnabled || isRecalculate;
    }

    /**
     * Refreshes every per-user setting for getCurrentUserGUID(). It first syncs the store when the
     * login changed, then reads each field through ReportHelper.checkPermission, readIntForUser,
     * readOptionForUser, readDoubleOption or getStr, passing the field's current value or a cached
     * database GUID alongside the key.
     */
    public static void reloadSettingUser() {
        // The log line runs before the GUID check, so a trace is left even when the method returns
        // early.
        ArbGlobal.addMes("reloadSettingUser: " + getCurrentUserGUID());
        // When the current user GUID equals the all-zero GUID string, nothing below runs and every
        // field keeps its present value.
        if (getCurrentUserGUID().equals("00000000-0000-0000-0000-000000000000")) {
            return;
        }

        // When a different user has logged in, lastLoginUserGUID is updated first so it is already
        // current when saveSettings and reloadSettings run. A second call for the same user skips
        // this block.
        if (!lastLoginUserGUID.equals(getCurrentUserGUID())) {
            lastLoginUserGUID = getCurrentUserGUID();
            saveSettings();
            reloadSettings();
        }

        // The host session for the user is loaded before any per-user option read below.
        loadHostSession(getCurrentUserGUID());

        // appMode uses readOptionInt with the user GUID passed explicitly, unlike the
        // readIntForUser calls further down.
        appMode = readOptionInt(appMode, "styleIndex", getCurrentUserGUID());
        defaultIndex = readIntForUser(pendingCount, "indexLangUser");

        // Each flag from here is refreshed by giving ReportHelper.checkPermission a key and the
        // field's current value. The key text often differs from the field name, and
        // saveAllSettings must write the field under the same key for a later reload to see it.
        isPrintReceiptOn = ReportHelper.checkPermission("isUseLatinName", isPrintReceiptOn);
        // This depends on defaultIndex, which was read two statements earlier, so the two reads
        // must stay in this order. If defaultIndex comes back as 1, the second argument is true;
        // any other index gives false.
        isSearchRunning = ReportHelper.checkPermission("isUseRightLang", SettingsStore.defaultIndex == 1);
        isShowNotes = ReportHelper.checkPermission("isAlignRightAuto", isShowNotes);
        isShowLogos = ReportHelper.checkPermission("isReportCenter", isShowLogos);
        isSyncEnabledDefault = ReportHelper.checkPermission("isFormatNumSystem", isSyncEnabledDefault);
        isDeleteAllowed = ReportHelper.checkPermission("isThousandsCommas", isDeleteAllowed);

        isShowMap = ReportHelper.checkPermission("isUseWhatsappBusiness", isShowMap);
        isShowPrices = ReportHelper.checkPermission("isShowCode", isShowPrices);

        isPromptEnabled = ReportHelper.checkPermission("isNewAfterAdd", isPromptEnabled);
        isPrintEnabledDefault = ReportHelper.checkPermission("isNewAfterModified", isPrintEnabledDefault);
        isShowCustomerName = ReportHelper.checkPermission("isNewAfterPrint", isShowCustomerName);

        isPrintPending = ReportHelper.checkPermission("isShowProcesses", isPrintPending);

        isCollapsed = ReportHelper.checkPermission("isUsePriceDistribution", isCollapsed);

        isShowButtonSavePos = ReportHelper.checkPermission("isShowButtonSavePos", isShowButtonSavePos);

        isShowHeader = ReportHelper.checkPermission("isKeepScreen", isShowHeader);
        isSmsEnabled = ReportHelper.checkPermission("isSyncStartup2", isSmsEnabled);
        isCouponEnabled = ReportHelper.checkPermission("isSyncFast", isCouponEnabled);
        isSaveLocation = ReportHelper.checkPermission("isSaveLocation", isSaveLocation);
        // fontScale is a boolean flag here, refreshed from the "isPrintBoldFont" key like the
        // others.
        fontScale = ReportHelper.checkPermission("isPrintBoldFont", fontScale);
        isOfflineMode = ReportHelper.checkPermission("isUseLatinPrintAll", isOfflineMode);
        isGiftEnabled = ReportHelper.checkPermission("isSortSearchName", isGiftEnabled);
        isVersionChecked = ReportHelper.checkPermission("isQuestionCloseSearchWindow", isVersionChecked);
        isCloseAfterDeliver = ReportHelper.checkPermission("isCloseAfterDeliver", isCloseAfterDeliver);

        isShowPrice = ReportHelper.checkPermission("isShowPrice", isShowPrice);
        isNetworkAvailable = ReportHelper.checkPermission("isShowQty", isNetworkAvailable);
        isShowHost = ReportHelper.checkPermission("isShowHost", isShowHost);
        isPrintPreview = ReportHelper.checkPermission("isPrintPreview", isPrintPreview);

        isCodeSearchSearch = ReportHelper.checkPermission("isCodeSearchSearch", isCodeSearchSearch);
        isPrintBill = ReportHelper.checkPermission("isPrintBill", isPrintBill);
        isSaveDatePrinting = ReportHelper.checkPermission("isSaveDatePrinting", isSaveDatePrinting);
        isAccumulationMaterial = ReportHelper.checkPermission("isAccumulationMaterial", isAccumulationMaterial);
        isTestPrintersStartup = ReportHelper.checkPermission("isTestPrintersStartup", isTestPrintersStartup);

        isActiveCallLog = ReportHelper.checkPermission("isActiveCallLog", isActiveCallLog);
        isSaveCallLog = ReportHelper.checkPermission("isSaveCallLog", isSaveCallLog);
        isShowCallLog = ReportHelper.checkPermission("isShowCallLog", isShowCallLog);
        isNotifyEnabled = ReportHelper.checkPermission("isAutoHideKeyboard", isNotifyEnabled);

        // A GUID read in the middle of the flag block: cachedShopGUID comes from the per-user
        // "storeBalanceAllSearchGUID" option.
        cachedShopGUID = readOptionForUser("storeBalanceAllSearchGUID", cachedShopGUID);
        isPrintBalanceCust = ReportHelper.checkPermission("isPrintBalanceCust", isPrintBalanceCust);
        isPrintBalanceAcc = ReportHelper.checkPermission("isPrintBalanceAcc", isPrintBalanceAcc);
        isPrintBalanceOffline = ReportHelper.checkPermission("isPrintBalanceOffline", isPrintBalanceOffline);

        isTouchMode = ReportHelper.checkPermission("isPrintA5", isTouchMode);
        isPrintRemoteSystem = ReportHelper.checkPermission("isPrintRemoteSystem", isPrintRemoteSystem);
        isAllowModifyAfterPrinting = ReportHelper.checkPermission("isAllowModifyAfterPrinting", isAllowModifyAfterPrinting);
        isAllowModifyAfterSave = ReportHelper.checkPermission("isAllowModifyAfterSave", isAllowModifyAfterSave);

        isReportOpen = ReportHelper.checkPermission("isShowUnitySearch", isReportOpen);
        isShowTypeRole = ReportHelper.checkPermission("isShowTypeRole", isShowTypeRole);
        isSaveOrdersAdministrator = ReportHelper.checkPermission("isSaveOrdersAdministrator", isSaveOrdersAdministrator);
        isSaveOrdersPassword = ReportHelper.checkPermission("isSaveOrdersPassword", isSaveOrdersPassword);
        isChangeTables = ReportHelper.checkPermission("isChangeTables", isChangeTables);
        isUseBarcodeCard = ReportHelper.checkPermission("isUseBarcodeCard", isUseBarcodeCard);

        isFieldCustomerPos = ReportHelper.checkPermission("isFieldCustomerPos", isFieldCustomerPos);
        isShowMergeTable = ReportHelper.checkPermission("isShowMergeTable", isShowMergeTable);
        isShowGiftPos = ReportHelper.checkPermission("isShowGiftPos", isShowGiftPos);
        isBackupEnabled = ReportHelper.checkPermission("isShowArrowsMoveRecords", isBackupEnabled);

        // pageSizeDefault is stored under "delayMinuteRole"; the save side uses the same key.
        pageSizeDefault = readIntForUser(pageSizeDefault, "delayMinuteRole");

        isAllowModifyAfterClosed = ReportHelper.checkPermission("isAllowModifyAfterClosed", isAllowModifyAfterClosed);

        isOffersMaterials = ReportHelper.checkPermission("isOffersMaterials", isOffersMaterials);
        isOffersDiscountItems = ReportHelper.checkPermission("isOffersDiscount", isOffersDiscountItems);
        isOffersBonusPos = ReportHelper.checkPermission("isOffersBonusPos", isOffersBonusPos);

        isOffersDiscountBill = ReportHelper.checkPermission("isOffersDiscountBill", isOffersDiscountBill);
        isCloseAfterDrawer = ReportHelper.checkPermission("isCloseAfterDrawer", isCloseAfterDrawer);
        isShowOpenDrawer = ReportHelper.checkPermission("isShowOpenDrawer", isShowOpenDrawer);
        isShowButtonPaid = ReportHelper.checkPermission("isShowButtonPaid", isShowButtonPaid);
        isShowCustomerTablesMap = ReportHelper.checkPermission("isShowCustomerTablesMap", isShowCustomerTablesMap);
        isAllowNegativeStocks = ReportHelper.checkPermission("isAllowNegativeStocks", isAllowNegativeStocks);

        isBanningSaleZeroPrice = ReportHelper.checkPermission("isBanningSaleZeroPrice", isBanningSaleZeroPrice);
        isPrintingCopies = ReportHelper.checkPermission("isBigScreenSearch", isPrintingCopies);
        isOffersTotalMaterials = ReportHelper.checkPermission("isOffersTotalMaterials", isOffersTotalMaterials);
        isShowAddressCust = ReportHelper.checkPermission("isShowAddressCust", isShowAddressCust);
        isShowCalculatorAfterPrinting = ReportHelper.checkPermission("isShowCalculatorAfterPrinting", isShowCalculatorAfterPrinting);
        isShowCalculatorBank = ReportHelper.checkPermission("isShowCalculatorBank", isShowCalculatorBank);
        isShowCalculatorAfterMaterial = ReportHelper.checkPermission("isShowCalculatorAfterMaterial", isShowCalculatorAfterMaterial);
        isShowPaymentPrint = ReportHelper.checkPermission("isShowPaymentPrint", isShowPaymentPrint);
        isShowTypeBillPrint = ReportHelper.checkPermission("isShowTypeBillPrint", isShowTypeBillPrint);
        isIncludePosInventory = ReportHelper.checkPermission("isIncludePosInventory", isIncludePosInventory);
        inventoryPeriod = readIntForUser(inventoryPeriod, "inventoryPeriod");
        isInvisibleInventory = ReportHelper.checkPermission("isInvisibleInventory", isInvisibleInventory);
        isEmptyMaterialsInventory = ReportHelper.checkPermission("isEmptyMaterialsInventory", isEmptyMaterialsInventory);

        isKeyAllowed = ReportHelper.checkPermission("isPrintCustBranch", isKeyAllowed);
        isPrintLatinDefault = ReportHelper.checkPermission("isPrintLatinDefault", isPrintLatinDefault);

        isSendingLog = ReportHelper.checkPermission("isPrintBillServer", isSendingLog);
        isCloseOnExit = ReportHelper.checkPermission("isSignBillServer", isCloseOnExit);
        isPopupEnabled = ReportHelper.checkPermission("isPrintOrdersServer", isPopupEnabled);

        isScreenServiceMat = ReportHelper.checkPermission("isScreenServiceMat", isScreenServiceMat);
        isShowClosePos = ReportHelper.checkPermission("isShowClosePos", isShowClosePos);
        isShowPosScreen = ReportHelper.checkPermission("isShowPosScreen", isShowPosScreen);
        isShowBalancesQuick = ReportHelper.checkPermission("isShowBalancesQuick", isShowBalancesQuick);
        isShowManualInventory = ReportHelper.checkPermission("isShowManualInventory", isShowManualInventory);
        isPrintLatinOrderDef = ReportHelper.checkPermission("isPrintLatinOrderDef", isPrintLatinOrderDef);

        // The three screen indexes tableCount, decimalDigits and pageCount are stored under
        // "indexCustScreen", "indexPriceScreen" and "indexCostScreen".
        tableCount = readIntForUser(tableCount, "indexCustScreen");
        decimalDigits = readIntForUser(decimalDigits, "indexPriceScreen");
        pageCount = readIntForUser(pageCount, "indexCostScreen");
        countPrint = readIntForUser(countPrint, "countPrint");
        // Corrects zero or negative stored copy counts to 1. A stored 0 is replaced in memory
        // only; the store keeps 0 until saveAllSettings writes the corrected value.
        if (countPrint <= 0) {
            countPrint = 1;
        }
        countPrintOrder = readIntForUser(countPrintOrder, "countPrintOrder");

        // The print resolutions and defaultRate are doubles read with the current user GUID passed
        // explicitly; saveAllSettings writes them the same way.
        printResolutionA4 = readDoubleOption("printResolutionA4", getCurrentUserGUID(), printResolutionA4);
        printResolutionSticker = readDoubleOption("printResolutionSticker", getCurrentUserGUID(), printResolutionSticker);
        // rowsPerPage is stored under the key "printMaximumPages".
        rowsPerPage = readIntForUser(rowsPerPage, "printMaximumPages");
        defaultRate = readDoubleOption("resolutionFontPrint", getCurrentUserGUID(), defaultRate);

        // Same floor as countPrint. A stored -1 becomes 1 here, after the resolution reads, which
        // do not depend on it.
        if (countPrintOrder <= 0) {
            countPrintOrder = 1;
        }
        // isRoundingEnabled, isFirstRun and isDebugMode come from the three material-warning keys
        // named in each call.
        isRoundingEnabled = ReportHelper.checkPermission("isMatMinimumWarning", isRoundingEnabled);
        isFirstRun = ReportHelper.checkPermission("isMatMaximumWarning", isFirstRun);
        isDebugMode = ReportHelper.checkPermission("isMatOrderWarning", isDebugMode);
        groupCountMenu = readIntForUser(groupCountMenu, "groupCountMenu");
        materialCountMenu = readIntForUser(materialCountMenu, "materialCountMenu");
        screenCountOrder = readIntForUser(screenCountOrder, "screenCountOrder");
        isShowGroupsOneScreenMenu = ReportHelper.checkPermission("isShowGroupsOneScreenMenu", isShowGroupsOneScreenMenu);
        groupCount = readIntForUser(groupCount, "groupCount");
        materialCount = readIntForUser(materialCount, "materialCount");
        isShowGroupsOneScreen = ReportHelper.checkPermission("isShowGroupsOneScreen", isShowGroupsOneScreen);

        maximumRoleSystem2 = readIntForUser(maximumRoleSystem2, "maximumRoleSystem2");
        typeRoleSystem = readIntForUser(typeRoleSystem, "typeRoleSystem");
        // tableCount2 is read from "tableCount"; it must not be confused with the inherited
        // tableCount read above from "indexCustScreen".
        tableCount2 = readIntForUser(tableCount2, "tableCount");
        roteCount = readIntForUser(roteCount, "roteCount");
        priceCount = readIntForUser(priceCount, "priceCount");
        groupHeight = readIntForUser(groupHeight, "groupHeight");
        detailsWidth = readIntForUser(detailsWidth, "detailsWidth");

        // primaryBuildNumber and secondaryBuildNumber are integers kept under "portSQL" and
        // "portHosts".
        primaryBuildNumber = readIntForUser(primaryBuildNumber, "portSQL");
        secondaryBuildNumber = readIntForUser(secondaryBuildNumber, "portHosts");
        updateTime = readIntForUser(updateTime, "updateTime");
        // The six profile strings are read with getStr; none of these calls passes a user GUID.
        clinicEmail = getStr("clinicEmail", clinicEmail);
        clinicMobile = getStr("clinicMobile", clinicMobile);
        clinicPhone = getStr("clinicPhone", clinicPhone);
        specialization = getStr("specialization", specialization);
        clinicAddress = getStr("clinicAddress", clinicAddress);
        doctorName = getStr("doctorName", doctorName);

        // isSalesEnabled holds an integer here, read from "indexScreenFont" and saved back under
        // the same key.
        isSalesEnabled = readIntForUser(isSalesEnabled, "indexScreenFont");
        bufferSize = readIntForUser(bufferSize, "numberMaxBox");

        barcodeExample = getStr("barcodeExample", barcodeExample);
        barcodeBegin = getStr("barcodeBegin", barcodeBegin);
        barcodeCode = readIntForUser(barcodeCode, "barcodeCode");
        barcodeQty = readIntForUser(barcodeQty, "barcodeQty");
        barcodePrice = readIntForUser(barcodePrice, "barcodePrice");
        barcodeProprty = readIntForUser(barcodeProprty, "barcodeProprty");
        barcodeProprtyColor = readIntForUser(barcodeProprtyColor, "barcodeProprtyColor");
        // alertPurchaseID keeps -1 unless a per-user value has been stored.
        alertPurchaseID = readIntForUser(alertPurchaseID, "alertPurchaseID");

        isSyncEnabled = ReportHelper.checkPermission("isAutoTextSizePrint", isSyncEnabled);
        zoomScale = ReportHelper.checkPermission("isThermalLineDraw", zoomScale);
        // numberAddQty is read as a double with the user GUID, the same key and pattern that
        // saveAllSettings uses.
        numberAddQty = readDoubleOption("numberAddQty", getCurrentUserGUID(), numberAddQty);

        indexViewRest = readIntForUser(indexViewRest, "indexViewRest");
        indexViewBill = readIntForUser(indexViewBill, "indexViewBill");
        indexBackup = readIntForUser(indexBackup, "indexBackup");

        // The account, parent, pattern and printer GUIDs below pass the cached database defaults,
        // not their own values, as the second argument. A user with no stored choice therefore
        // gets the same GUIDs that applyDefaults assigns.
        clinicAccountBox = readOptionForUser("accountBox", cachedOutletGUID);
        accountBank = readOptionForUser("accountBank", cachedCategoryGUID);
        accountExpenses = readOptionForUser("accountExpenses", accountExpenses);
        accountRevenue = readOptionForUser("accountRevenue", accountRevenue);

        // partDef passes its own value instead of a cached default, so applyDefaults has no effect
        // on it.
        partDef = readOptionForUser("partDef", partDef);
        // parentCustomerSupplierDef and defaultUserGUID (key "parentCustomerDef") share
        // cachedItemGUID as their fallback.
        parentCustomerSupplierDef = readOptionForUser("parentCustomerSupplierDef", cachedItemGUID);
        defaultUserGUID = readOptionForUser("parentCustomerDef", cachedItemGUID);
        parentSupplierDef = readOptionForUser("parentSupplierDef", cachedReceiptGUID);
        parentEmployeeDef = readOptionForUser("parentEmployeeDef", cachedOptionsGUID);
        posPatternsDef = readOptionForUser("posPatternsDef", cachedBrandGUID);
        // The bills, Latin-bills and reports printers all fall back to cachedHostGUID. The orders
        // printer passes cachedDeviceGUID, the same field it assigns to.
        cachedUserGUID = readOptionForUser("printersDef", cachedHostGUID);
        cachedSystemGUID = readOptionForUser("printerLatinBillsDef", cachedHostGUID);
        cachedLoginGUID = readOptionForUser("printerReportsDef", cachedHostGUID);
        cachedDeviceGUID = readOptionForUser("printerOrdersDef", cachedDeviceGUID);

        // showroomsDef, allowCloseTable and groupsPosDef pass their own current values.
        showroomsDef = readOptionForUser("showroomsDef", showroomsDef);
        allowCloseTable = readOptionForUser("allowCloseTable", allowCloseTable);
        groupsPosDef = readOptionForUser("groupsPosDef", groupsPosDef);

        // The four pattern GUIDs fall back to cachedShiftGUID, cachedReportGUID, cachedSessionGUID
        // and cachedAccountGUID, matching applyDefaults.
        patternsStoreIn = readOptionForUser("patternsStoreIn", cachedShiftGUID);
        patternsStoreOut = readOptionForUser("patternsStoreOut", cachedReportGUID);

        patternsReadyProductIn = readOptionForUser("patternsReadyProductIn", cachedSessionGUID);
        patternsRawProductsOut = readOptionForUser("patternsRawProductsOut", cachedAccountGUID);

        // pageLimit is stored under "showMaxSearch".
        pageLimit = readIntForUser(pageLimit, "showMaxSearch");
        qtyDef = readIntForUser(qtyDef, "qtyDef");
        isCacheEnabled = ReportHelper.checkPermission("isShowImagePOS", isCacheEnabled);
        isVisible = ReportHelper.checkPermission("isShowImageCard", isVisible);

        isTaxEnabled = ReportHelper.checkPermission("isFileMangerOut9", isTaxEnabled);
        isShowAdditionalBill = ReportHelper.checkPermission("isShowAdditionalBill", isShowAdditionalBill);
        isShowAdditionalBond = ReportHelper.checkPermission("isShowAdditionalBond", isShowAdditionalBond);

        isSplitBill = ReportHelper.checkPermission("isReduceServerConnection", isSplitBill);
        isSplitEnabled = ReportHelper.checkPermission("isDefReportToday", isSplitEnabled);
        isNotShowGroups = ReportHelper.checkPermission("isNotShowGroups", isNotShowGroups);
        isUsePosRequestsOnly = ReportHelper.checkPermission("isUsePosRequestsOnly", isUsePosRequestsOnly);
        // cachedAppGUID is a per-user GUID under the key "currencyScreen".
        cachedAppGUID = readOptionForUser("currencyScreen", cachedAppGUID);

        isUseProcedures = ReportHelper.checkPermission("isUseDataServer", isUseProcedures);
        isReportEnabled = ReportHelper.checkPermission("isShowBalanceMainAccount", isReportEnabled);
        isBarcodeEnabled = ReportHelper.checkPermission("isShowPrivateBillOnlyDelivery", isBarcodeEnabled);
        isPrintOrdersDepartments = ReportHelper.checkPermission("isPrintOrdersDepartments", isPrintOrdersDepartments);

        // isQrEnabled, read here from "isMatWarehouseHidePos", is one of the two inputs to
        // isMatWarehouseHidden, so its value affects that method's result after this reload.
        isSyncLogs = ReportHelper.checkPermission("isMatWarehouseHideAcc", isSyncLogs);
        isQrEnabled = ReportHelper.checkPermission("isMatWarehouseHidePos", isQrEnabled);
        isServerSync = ReportHelper.checkPermission("isSpeedQtyMaterialsSearch", isServerSync);

        // printerBarcodeGUID passes its own value and is not touched by applyDefaults.
        printerBarcodeGUID = readOptionForUser("printerBarcodeGUID", printerBarcodeGUID);
        isSearchEnabled = ReportHelper.checkPermission("isShowIcon", isSearchEnabled);
        isDisplayEnabled = ReportHelper.checkPermission("isIconDelete", isDisplayEnabled);

        // selectedDbName is read with getStr from the "customerMes" key.
        selectedDbName = getStr("customerMes", selectedDbName);

        isPaymentEnabled = ReportHelper.checkPermission("isFavMain", isPaymentEnabled);

        // The last per-user read; saveAllSettings writes the same key near its start.
        defSearchMaterialPOS = readIntForUser(defSearchMaterialPOS, "defSearchMaterialPOS");
    }

    /**
     * Gives the per-user account, parent, pattern and printer defaults the default records of the
     * open database, read just before from the *_Default_DB options. These are the same fallbacks
     * reloadSettingUser uses, so a user without stored choices keeps them after login.
     */
    public static void applyDefaults() {
        // Only these fields are reset. accountExpenses, accountRevenue, partDef, showroomsDef,
        // allowCloseTable, groupsPosDef, printerBarcodeGUID and cachedDeviceGUID keep their
        // current values.
        clinicAccountBox = cachedOutletGUID;
        accountBank = cachedCategoryGUID;
        parentCustomerSupplierDef = cachedItemGUID;
        defaultUserGUID = cachedItemGUID;
        parentSupplierDef = cachedReceiptGUID;
        parentEmployeeDef = cachedOptionsGUID;
        posPatternsDef = cachedBrandGUID;
        // Three printer fields take the same cachedHostGUID, while the orders printer
        // (cachedDeviceGUID) is not assigned here.
        cachedUserGUID = cachedHostGUID;
        cachedSystemGUID = cachedHostGUID;
        cachedLoginGUID = cachedHostGUID;
        patternsStoreIn = cachedShiftGUID;
        patternsStoreOut = cachedReportGUID;
        patternsReadyProductIn = cachedSessionGUID;
        patternsRawProductsOut = cachedAccountGUID;
    }

    // Stores the last fast balance only on screen mode 15 and when the session allows it.
    public static void saveSelections(double balance) {
        // Any billing mode other than 15 returns without changing lastAmount or the store.
        if (AccountUtils.billingMode != 15) {
            return;
        }
        // In read-only mode the balance is discarded, and even the in-memory lastAmount is not
        // updated.
        if (AppContext.isReadOnlyMode()) {
            return;
        }
        // lastAmount is set before the write, and saveAllSettings later writes the same
        // "lastFastBalance" key from lastAmount, so the two stay in agreement.
        lastAmount = balance;
        saveDoubleOption("lastFastBalance", "00000000-0000-0000-0000-000000000000", balance);
    }

    /**
     * Starts a DbUpdateThread with the given arguments and returns at once without waiting for it.
     * Only exceptions from creating or starting the thread are caught here; anything thrown inside
     * the thread's run does not reach this try block.
     */
    public static void startBackgroundJob(final BaseActivity2 activity, final int barcodeMode, final String orderId, final boolean showError, final boolean useSync) {
        try {
            Thread t = new DbUpdateThread(activity, barcodeMode, orderId, showError, useSync);
            t.start();
        } catch (Exception e) {
            // A failure to construct or start the thread is logged under "Acc323", and the caller
            // gets no other signal.
            ArbGlobal.addError("Acc323", e);
        }
    }

    // Walks the layout recursively; tagged views are saved, restored or deleted under "<accountId>_<tag>".
    public static void saveLayoutValues(final BaseActivity2 activity, final LinearLayout layout, final String accountId, final boolean isSaving, final boolean shouldDelete) {
        try {
            // The child count is read once before the loop, so views added or removed during the
            // walk are not picked up at this level.
            int childCount = layout.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = layout.getChildAt(i);

                // A nested LinearLayout is always descended into and never saved itself, even if
                // it has a tag. An exception inside the nested call is caught by that call's own
                // try, so this level continues with its next child.
                if (child instanceof LinearLayout) {
                    saveLayoutValues(activity, (LinearLayout) child, accountId, isSaving, shouldDelete);
                    continue;
                }
                // Views without a tag carry no key and are skipped in every mode, delete included.
                if (child.getTag() == null) {
                    continue;
                }

                // The tag is cast to String, so a non-String tag throws ClassCastException and the
                // catch below ends the walk of this layout level. For example, accountId "A1" and
                // tag "fromDate" give the key "A1_fromDate".
                String key = accountId + "_" + (String) child.getTag();

                // Delete is checked before the type branches, so a tagged view of any type, even
                // one with no branch below, has its key removed.
                if (shouldDelete) {
                    ArbGlobal.addMes("Delete Reg: " + key);
                    deleteOption(key);
                    continue;
                }

                // The instanceof branches are tested in order and the first match wins, so a view
                // that matches more than one type is handled by the earliest branch.
                if (child instanceof CalendarEdit) {
                    CalendarEdit t = (CalendarEdit) child;

                    // When saving, the widget's value is written at once. When loading, the stored
                    // value is read here with the widget's present value passed alongside, and the
                    // widget update is posted.
                    if (isSaving) {
                        setStr(key, t.getDateTime());
                    } else {
                        String s = getStr(key, t.getDateTime());

                        // runOnUiThread is used for the view update because the walk may run on a
                        // worker thread; the store read happens now, but the view changes only
                        // when the UI thread runs the task.
                        activity.runOnUiThread(new UiUpdateTask3(t, s, 8));
                    }
                } else if (child instanceof TimeEdit) {
                    TimeEdit t = (TimeEdit) child;

                    if (isSaving) {
                        setStr(key, t.getTime());
                    } else {
                        String s = getStr(key, t.getTime());

                        activity.runOnUiThread(new UiUpdateTask3(t, s, 9));
                    }
                } else if (child instanceof CodedSpinner) {
                    final CodedSpinner t = (CodedSpinner) child;

                    if (isSaving) {
                        // Spinners are stored by their integer index through the per-user int
                        // helpers, not as text.
                        saveIntOptionForUser(key, t.getIndex());
                    } else {
                        final int index = readIntForUser(t.getIndex(), key);

                        activity.runOnUiThread(new UiUpdateRunnable(t, index, 4));
                    }
                } else if (child instanceof DbSearchEditText) {
                    DbSearchEditText t = (DbSearchEditText) child;
                    // A search field with showImage false is skipped for save and load, although
                    // it was still deleted above when shouldDelete is set.
                    if (!t.showImage) {
                        continue;
                    }

                    if (isSaving) {
                        setStr(key, t.getGUID());
                    } else {
                        String s = getStr(key, t.getGUID());

                        activity.runOnUiThread(new UiActionRunnable(t, s, 2));
                    }
                } else if (child instanceof ArbDBEditText) {
                    final ArbDBEditText t = (ArbDBEditText) child;

                    if (isSaving) {
                        setStr(key, t.getStr());
                    } else {
                        String s = getStr(key, t.getStr());

                        activity.runOnUiThread(new UiUpdateTask3(t, s, 10));
                    }
                } else if (child instanceof CheckBox) {
                    // Check boxes and radio buttons are stored as booleans through
                    // saveBooleanOption/readBoolOption, and each posts an ActionRunnable with its
                    // own code (12 or 11).
                    final CompoundButton t = (CheckBox) child;

                    if (isSaving) {
                        saveBooleanOption(key, t.isChecked());
                    } else {
                        boolean b = readBoolOption(key, t.isChecked());

                        activity.runOnUiThread(new ActionRunnable(b, 12, t));
                    }
                } else if (child instanceof RadioButton) {
                    final CompoundButton t = (RadioButton) child;

                    if (isSaving) {
                        saveBooleanOption(key, t.isChecked());
                    } else {
                        boolean b = readBoolOption(key, t.isChecked());

                        activity.runOnUiThread(new ActionRunnable(b, 11, t));
                    }
                }
            }
        } catch (Exception e) {
            // An exception at this level stops the remaining children of this layout and is logged
            // under "Acc458"; outer levels continue.
            ArbGlobal.addError("Acc458", e);
        }
    }

    /**
     * Finds the layout by resource ID, runs saveLayoutValues over it, and then posts an
     * EndHistoryTask with code 1 to the UI thread.
     */
    public static void saveLayoutValuesById(final BaseActivity2 activity, final int layoutResId, final String accountId, final boolean isSaving, final boolean shouldDelete) {
        try {
            // If the view found is not a LinearLayout, the cast throws, the catch below logs
            // "Acc323", and no EndHistoryTask is posted. If findViewById returns null,
            // saveLayoutValues catches the resulting exception itself and this method continues.
            LinearLayout layout = (LinearLayout) activity.findViewById(layoutResId);

            saveLayoutValues(activity, layout, accountId, isSaving, shouldDelete);

            // Posted after the walk has returned. The view updates it queued were posted earlier,
            // so on the UI thread they run before this task.
            activity.runOnUiThread(new EndHistoryTask(activity, 1));
        } catch (Exception e) {
            ArbGlobal.addError("Acc323", e);
        }
    }


    /**
     * Builds and shows the language-restart dialog on the given screen. OK goes to
     * LanguageChoiceListener with shouldExit, and Cancel goes to DialogButtonListener3 with code
     * 0.
     */
    public static void showConfirmDialog(final AccountSelection activity, final boolean shouldExit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(activity.getLang(R.string.msg_restart_for_language));
        // Not cancelable, so the dialog can only be left through one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getLang(R.string.acc_ok), new LanguageChoiceListener(activity, shouldExit));
        builder.setNegativeButton(activity.getLang(R.string.cancel), new DialogButtonListener3(activity, 0));
        builder.create().show();
    }

    @Override
    public final boolean quit() {
        // Calls the superclass finish directly, which skips this class's finish override and its
        // confirmation dialog, and always reports true.
        super.finish();

        return true;
    }

    /**
     * Writes every setting back and then calls saveSettings. The first part mirrors
     * reloadSettingUser key by key, and a later block writes options under the all-zero GUID
     * argument that reloadSettingUser does not read. Renaming a key on one side only would stop
     * the value from round-tripping.
     */
    public static void saveAllSettings() {
        // styleIndex and indexLangUser are written first with saveIntOptionForUser, whose
        // arguments are key then value.
        saveIntOptionForUser("styleIndex", appMode);
        saveIntOptionForUser("indexLangUser", defaultIndex);

        // Each flag read through ReportHelper.checkPermission on load is written here with
        // saveBooleanOption under the same key string.
        saveBooleanOption("isUseLatinName", isPrintReceiptOn);
        saveBooleanOption("isUseRightLang", isSearchRunning);

        saveBooleanOption("isAlignRightAuto", isShowNotes);

        saveBooleanOption("isReportCenter", isShowLogos);

        saveBooleanOption("isFormatNumSystem", isSyncEnabledDefault);
        saveBooleanOption("isThousandsCommas", isDeleteAllowed);


        saveBooleanOption("isUseWhatsappBusiness", isShowMap);
        saveBooleanOption("isShowCode", isShowPrices);

        saveBooleanOption("isNewAfterAdd", isPromptEnabled);
        saveBooleanOption("isNewAfterModified", isPrintEnabledDefault);
        saveBooleanOption("isNewAfterPrint", isShowCustomerName);

        saveBooleanOption("isShowProcesses", isPrintPending);
        saveBooleanOption("isUsePriceDistribution", isCollapsed);

        saveBooleanOption("isShowButtonSavePos", isShowButtonSavePos);

        saveBooleanOption("isKeepScreen", isShowHeader);
        saveBooleanOption("isSyncStartup2", isSmsEnabled);
        saveBooleanOption("isSyncFast", isCouponEnabled);
        saveBooleanOption("isSaveLocation", isSaveLocation);
        saveBooleanOption("isCloseAfterDeliver", isCloseAfterDeliver);
        saveBooleanOption("isPrintBoldFont", fontScale);
        saveBooleanOption("isUseLatinPrintAll", isOfflineMode);
        saveBooleanOption("isSortSearchName", isGiftEnabled);
        saveBooleanOption("isQuestionCloseSearchWindow", isVersionChecked);
        saveIntOptionForUser("defSearchMaterialPOS", defSearchMaterialPOS);

        saveBooleanOption("isShowPrice", isShowPrice);
        saveBooleanOption("isShowQty", isNetworkAvailable);
        saveBooleanOption("isShowHost", isShowHost);
        saveBooleanOption("isPrintPreview", isPrintPreview);

        saveBooleanOption("isCodeSearchSearch", isCodeSearchSearch);
        saveBooleanOption("isPrintBill", isPrintBill);
        saveBooleanOption("isSaveDatePrinting", isSaveDatePrinting);
        saveBooleanOption("isAccumulationMaterial", isAccumulationMaterial);
        saveBooleanOption("isTestPrintersStartup", isTestPrintersStartup);

        saveBooleanOption("isActiveCallLog", isActiveCallLog);
        saveBooleanOption("isSaveCallLog", isSaveCallLog);
        saveBooleanOption("isShowCallLog", isShowCallLog);
        saveBooleanOption("isAutoHideKeyboard", isNotifyEnabled);

        saveOptionForUser("storeBalanceAllSearchGUID", cachedShopGUID);
        saveBooleanOption("isPrintBalanceCust", isPrintBalanceCust);
        saveBooleanOption("isPrintBalanceAcc", isPrintBalanceAcc);
        saveBooleanOption("isPrintBalanceOffline", isPrintBalanceOffline);

        saveBooleanOption("isPrintA5", isTouchMode);
        saveBooleanOption("isPrintRemoteSystem", isPrintRemoteSystem);
        saveBooleanOption("isAllowModifyAfterPrinting", isAllowModifyAfterPrinting);
        saveBooleanOption("isAllowModifyAfterSave", isAllowModifyAfterSave);

        saveBooleanOption("isShowUnitySearch", isReportOpen);
        saveBooleanOption("isShowTypeRole", isShowTypeRole);
        saveBooleanOption("isSaveOrdersAdministrator", isSaveOrdersAdministrator);
        saveBooleanOption("isSaveOrdersPassword", isSaveOrdersPassword);
        saveBooleanOption("isChangeTables", isChangeTables);
        saveBooleanOption("isUseBarcodeCard", isUseBarcodeCard);

        saveBooleanOption("isFieldCustomerPos", isFieldCustomerPos);
        saveBooleanOption("isShowMergeTable", isShowMergeTable);
        saveBooleanOption("isShowGiftPos", isShowGiftPos);
        saveBooleanOption("isShowArrowsMoveRecords", isBackupEnabled);

        // pageSizeDefault goes back under "delayMinuteRole", matching its read.
        saveIntOptionForUser("delayMinuteRole", pageSizeDefault);

        saveBooleanOption("isAllowModifyAfterClosed", isAllowModifyAfterClosed);

        saveBooleanOption("isOffersMaterials", isOffersMaterials);
        saveBooleanOption("isOffersDiscount", isOffersDiscountItems);
        saveBooleanOption("isOffersBonusPos", isOffersBonusPos);

        saveBooleanOption("isOffersDiscountBill", isOffersDiscountBill);
        saveBooleanOption("isCloseAfterDrawer", isCloseAfterDrawer);
        saveBooleanOption("isShowOpenDrawer", isShowOpenDrawer);

        saveBooleanOption("isShowButtonPaid", isShowButtonPaid);
        saveBooleanOption("isShowCustomerTablesMap", isShowCustomerTablesMap);
        saveBooleanOption("isAllowNegativeStocks", isAllowNegativeStocks);
        saveBooleanOption("isBanningSaleZeroPrice", isBanningSaleZeroPrice);

        saveBooleanOption("isBigScreenSearch", isPrintingCopies);
        saveBooleanOption("isQuestionCloseSearchWindow", isVersionChecked);
        saveBooleanOption("isOffersTotalMaterials", isOffersTotalMaterials);

        saveBooleanOption("isShowAddressCust", isShowAddressCust);
        saveBooleanOption("isShowCalculatorAfterPrinting", isShowCalculatorAfterPrinting);
        saveBooleanOption("isShowCalculatorBank", isShowCalculatorBank);
        saveBooleanOption("isShowCalculatorAfterMaterial", isShowCalculatorAfterMaterial);
        saveBooleanOption("isShowPaymentPrint", isShowPaymentPrint);
        saveBooleanOption("isShowTypeBillPrint", isShowTypeBillPrint);

        saveBooleanOption("isPrintCustBranch", isKeyAllowed);
        saveBooleanOption("isPrintLatinDefault", isPrintLatinDefault);

        saveBooleanOption("isIncludePosInventory", isIncludePosInventory);
        saveIntOptionForUser("inventoryPeriod", inventoryPeriod);
        saveBooleanOption("isInvisibleInventory", isInvisibleInventory);
        saveBooleanOption("isEmptyMaterialsInventory", isEmptyMaterialsInventory);

        saveBooleanOption("isSignBillServer", isCloseOnExit);
        saveBooleanOption("isPrintBillServer", isSendingLog);
        saveBooleanOption("isPrintOrdersServer", isPopupEnabled);

        saveBooleanOption("isMatMinimumWarning", isRoundingEnabled);
        saveBooleanOption("isMatMaximumWarning", isFirstRun);
        saveBooleanOption("isMatOrderWarning", isDebugMode);

        saveBooleanOption("isScreenServiceMat", isScreenServiceMat);
        saveBooleanOption("isShowClosePos", isShowClosePos);
        saveBooleanOption("isShowPosScreen", isShowPosScreen);
        saveBooleanOption("isShowGroupsOneScreen", isShowGroupsOneScreen);
        saveBooleanOption("isShowGroupsOneScreenMenu", isShowGroupsOneScreenMenu);
        saveBooleanOption("isShowBalancesQuick", isShowBalancesQuick);
        saveBooleanOption("isShowManualInventory", isShowManualInventory);
        saveBooleanOption("isPrintLatinOrderDef", isPrintLatinOrderDef);

        saveIntOptionForUser("indexCustScreen", tableCount);
        saveIntOptionForUser("indexPriceScreen", decimalDigits);
        saveIntOptionForUser("indexCostScreen", pageCount);
        saveIntOptionForUser("countPrint", countPrint);
        saveIntOptionForUser("countPrintOrder", countPrintOrder);

        // Doubles take key, GUID and value in that order. Here the GUID is the current user's,
        // while the later doubles pass the all-zero GUID.
        saveDoubleOption("printResolutionA4", getCurrentUserGUID(), printResolutionA4);
        saveDoubleOption("printResolutionSticker", getCurrentUserGUID(), printResolutionSticker);
        saveIntOptionForUser("printMaximumPages", rowsPerPage);
        saveDoubleOption("resolutionFontPrint", getCurrentUserGUID(), defaultRate);

        saveIntOptionForUser("groupCount", groupCount);
        saveIntOptionForUser("materialCount", materialCount);
        saveIntOptionForUser("groupCountMenu", groupCountMenu);
        saveIntOptionForUser("materialCountMenu", materialCountMenu);
        saveIntOptionForUser("screenCountOrder", screenCountOrder);

        saveIntOptionForUser("maximumRoleSystem2", maximumRoleSystem2);
        saveIntOptionForUser("typeRoleSystem", typeRoleSystem);
        saveIntOptionForUser("tableCount", tableCount2);
        saveIntOptionForUser("roteCount", roteCount);
        saveIntOptionForUser("priceCount", priceCount);
        saveIntOptionForUser("groupHeight", groupHeight);
        saveIntOptionForUser("detailsWidth", detailsWidth);

        saveIntOptionForUser("portSQL", primaryBuildNumber);
        saveIntOptionForUser("portHosts", secondaryBuildNumber);
        saveIntOptionForUser("updateTime", updateTime);

        // setStr pairs with the getStr reads for the profile strings; neither side passes a user
        // GUID.
        setStr("clinicEmail", clinicEmail);
        setStr("clinicMobile", clinicMobile);
        setStr("clinicPhone", clinicPhone);
        setStr("specialization", specialization);
        setStr("clinicAddress", clinicAddress);
        setStr("doctorName", doctorName);

        saveIntOptionForUser("indexScreenFont", isSalesEnabled);
        saveIntOptionForUser("numberMaxBox", bufferSize);
        saveDoubleOption("numberAddQty", getCurrentUserGUID(), numberAddQty);

        saveBooleanOption("isThermalLineDraw", zoomScale);
        saveBooleanOption("isAutoTextSizePrint", isSyncEnabled);

        setStr("barcodeExample", barcodeExample);
        setStr("barcodeBegin", barcodeBegin);
        saveIntOptionForUser("barcodeCode", barcodeCode);
        saveIntOptionForUser("barcodeQty", barcodeQty);
        saveIntOptionForUser("barcodePrice", barcodePrice);
        saveIntOptionForUser("barcodeProprty", barcodeProprty);
        saveIntOptionForUser("barcodeProprtyColor", barcodeProprtyColor);
        saveIntOptionForUser("alertPurchaseID", alertPurchaseID);

        // The account, parent, printer and pattern GUIDs are written per user under the same keys
        // reloadSettingUser reads, including "accountBox" for clinicAccountBox and
        // "parentCustomerDef" for defaultUserGUID.
        saveOptionForUser("accountBox", clinicAccountBox);
        saveOptionForUser("accountBank", accountBank);
        saveOptionForUser("accountExpenses", accountExpenses);
        saveOptionForUser("accountRevenue", accountRevenue);

        saveOptionForUser("partDef", partDef);
        saveOptionForUser("parentCustomerSupplierDef", parentCustomerSupplierDef);
        saveOptionForUser("parentCustomerDef", defaultUserGUID);
        saveOptionForUser("parentSupplierDef", parentSupplierDef);
        saveOptionForUser("parentEmployeeDef", parentEmployeeDef);
        saveOptionForUser("posPatternsDef", posPatternsDef);
        saveOptionForUser("printersDef", cachedUserGUID);
        saveOptionForUser("printerLatinBillsDef", cachedSystemGUID);
        saveOptionForUser("printerReportsDef", cachedLoginGUID);
        saveOptionForUser("printerOrdersDef", cachedDeviceGUID);

        saveOptionForUser("showroomsDef", showroomsDef);
        saveOptionForUser("allowCloseTable", allowCloseTable);
        saveOptionForUser("groupsPosDef", groupsPosDef);

        saveOptionForUser("patternsStoreIn", patternsStoreIn);
        saveOptionForUser("patternsStoreOut", patternsStoreOut);

        saveOptionForUser("patternsReadyProductIn", patternsReadyProductIn);
        saveOptionForUser("patternsRawProductsOut", patternsRawProductsOut);

        saveIntOptionForUser("showMaxSearch", pageLimit);
        saveIntOptionForUser("qtyDef", qtyDef);

        saveBooleanOption("isShowImagePOS", isCacheEnabled);
        saveBooleanOption("isShowImageCard", isVisible);
        saveBooleanOption("isFileMangerOut9", isTaxEnabled);

        saveBooleanOption("isShowAdditionalBill", isShowAdditionalBill);
        saveBooleanOption("isShowAdditionalBond", isShowAdditionalBond);

        saveBooleanOption("isReduceServerConnection", isSplitBill);
        saveBooleanOption("isDefReportToday", isSplitEnabled);
        saveBooleanOption("isNotShowGroups", isNotShowGroups);
        saveBooleanOption("isUsePosRequestsOnly", isUsePosRequestsOnly);

        saveBooleanOption("isUseDataServer", isUseProcedures);
        saveBooleanOption("isShowBalanceMainAccount", isReportEnabled);
        saveBooleanOption("isShowPrivateBillOnlyDelivery", isBarcodeEnabled);

        setStr("customerMes", selectedDbName);
        saveBooleanOption("isFavMain", isPaymentEnabled);

        // From here, saveOption stores booleans as the text Boolean.toString produces, "true" or
        // "false", with the all-zero GUID as the third argument. None of these keys is read back
        // in reloadSettingUser.
        saveOption("isLockFiscalYear", Boolean.toString(isSyncRunning), "00000000-0000-0000-0000-000000000000");
        saveOption("isChangePriceTotalAcc", Boolean.toString(isChangePriceTotalAcc), "00000000-0000-0000-0000-000000000000");
        saveOption("isChangePriceTotalPos", Boolean.toString(isChangePriceTotalPos), "00000000-0000-0000-0000-000000000000");
        saveOption("isEditTotalReadOnly", Boolean.toString(isEditTotalReadOnly), "00000000-0000-0000-0000-000000000000");

        saveOption("isUseMarginsPrintAndroid", Boolean.toString(isCashDrawer), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowBillNumber", Boolean.toString(isAutoBackup), "00000000-0000-0000-0000-000000000000");
        saveOption("isNumberRegesterMerge", Boolean.toString(isNumberRegisterMerge), "00000000-0000-0000-0000-000000000000");

        saveOption("isOffersMoreMats", Boolean.toString(isOffersMoreMats), "00000000-0000-0000-0000-000000000000");
        saveOption("isOffersShowUnity", Boolean.toString(isOffersShowUnity), "00000000-0000-0000-0000-000000000000");

        // saveIntOption takes value, key, GUID, the reverse of saveIntOptionForUser. Swapping the
        // first two arguments here would not compile, because the key is a String and the value an
        // int.
        saveIntOption(startMonthBackup, "startMonthBackup", "00000000-0000-0000-0000-000000000000");

        saveIntOption(columnCount, "countAdditionalCode", "00000000-0000-0000-0000-000000000000");
        saveIntOption(copyCount, "countCodeMaterials", "00000000-0000-0000-0000-000000000000");

        saveIntOption(maxRetry, "indexPrintQrType", "00000000-0000-0000-0000-000000000000");
        saveIntOption(phoneLengthDef, "phoneLengthDef", "00000000-0000-0000-0000-000000000000");

        saveOption("isQuickPriceTotal", Boolean.toString(isQuickPriceTotal), "00000000-0000-0000-0000-000000000000");

        saveOption("isUseBranchNamePrint", Boolean.toString(isCompactMode), "00000000-0000-0000-0000-000000000000");


        saveIntOption(selectedIndex, "indexLangPrint", "00000000-0000-0000-0000-000000000000");
        saveIntOption(lastIndex, "indexLangPrinter", "00000000-0000-0000-0000-000000000000");

        saveOption("isAutoBackup", Boolean.toString(isAutoBackup2), "00000000-0000-0000-0000-000000000000");
        saveOption("isZipBackup", Boolean.toString(isCustomerEnabled), "00000000-0000-0000-0000-000000000000");
        saveOption("isMemoryBackup", Boolean.toString(isFirstLaunch), "00000000-0000-0000-0000-000000000000");


        saveOption("isExchangeMaterialsPOS", Boolean.toString(isConfirmEnabled), "00000000-0000-0000-0000-000000000000");
        saveOption("isIncludeQtyBalancePOS", Boolean.toString(isAutoRefresh), "00000000-0000-0000-0000-000000000000");

        saveOption("isAccumulationMaterialInPrinter", Boolean.toString(isAccumulationMaterialInPrinter), "00000000-0000-0000-0000-000000000000");

        saveOption("isUsePriceLastCardReport", Boolean.toString(isUsePriceLastCardReport), "00000000-0000-0000-0000-000000000000");
        saveOption("isUsePriceLastCardCost", Boolean.toString(isUsePriceLastCardCost), "00000000-0000-0000-0000-000000000000");
        saveOption("isTableTransferPrint", Boolean.toString(isTableTransferPrint), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowAlertAccPos", Boolean.toString(isRetryOnFail), "00000000-0000-0000-0000-000000000000");

        saveOption("isAllowPaymentHigherBill", Boolean.toString(isAllowPaymentHigherBill), "00000000-0000-0000-0000-000000000000");
        saveOption("isUseBranchNumber", Boolean.toString(isUseBranchNumber), "00000000-0000-0000-0000-000000000000");

        saveOption("isPartSizeProperties", Boolean.toString(isReceiptEnabled), "00000000-0000-0000-0000-000000000000");
        saveOption("isPartColorProperties", Boolean.toString(isTableEnabled), "00000000-0000-0000-0000-000000000000");

        saveOption("isShowReturnsPayments", Boolean.toString(isShowReturnsPayments), "00000000-0000-0000-0000-000000000000");
        saveOption("isSourcePosStatement", Boolean.toString(isSourcePosStatement), "00000000-0000-0000-0000-000000000000");
        saveOption("isOpenEntryPreviousBalance", Boolean.toString(isOpenEntryPreviousBalance), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowSimpleCustomers", Boolean.toString(isShowSimpleCustomers), "00000000-0000-0000-0000-000000000000");

        saveOption("isShowLatinSearch", Boolean.toString(isShowLatinSearch), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowPostedBillRole", Boolean.toString(isShowPostedBillRole), "00000000-0000-0000-0000-000000000000");
        saveOption("isDriveBackup", Boolean.toString(isLocked), "00000000-0000-0000-0000-000000000000");
        saveOption("isOneBackup", Boolean.toString(isBackupRunning), "00000000-0000-0000-0000-000000000000");
        saveOption("isOfflineBackup", Boolean.toString(isShowReports), "00000000-0000-0000-0000-000000000000");

        // This per-user flag sits among the all-zero GUID writes; its key matches the
        // checkPermission read for isServerSync.
        saveBooleanOption("isSpeedQtyMaterialsSearch", isServerSync);
        saveOption("isMatWarehouseAuto2", Boolean.toString(isSqliteSupported), "00000000-0000-0000-0000-000000000000");

        // isRecalculate and isQrEnabled, saved here and two statements below, are the two inputs
        // of isMatWarehouseHidden.
        saveOption("isMatWarehouseHide", Boolean.toString(isRecalculate), "00000000-0000-0000-0000-000000000000");
        saveBooleanOption("isMatWarehouseHideAcc", isSyncLogs);
        saveBooleanOption("isMatWarehouseHidePos", isQrEnabled);

        // Decimal and unit-count integers are written with the all-zero GUID argument.
        saveIntOption(decimalPlaces, "decimalNumberPrice", "00000000-0000-0000-0000-000000000000");
        saveIntOption(maxItems, "decimalNumberQty", "00000000-0000-0000-0000-000000000000");
        saveIntOption(defaultAccessLevel, "showUnityCount", "00000000-0000-0000-0000-000000000000");

        // The open-table, assembly and disassembly GUIDs go through saveOptionGlobal, which takes
        // only key and value.
        saveOptionGlobal("openTableMaterials1", openTableMaterials1);
        saveOptionGlobal("openTableMaterials2", openTableMaterials2);

        saveOptionGlobal("assemblePosDef", assemblePosDef);
        saveOptionGlobal("disassemblyPosDef", disassemblyPosDef);

        saveIntOption(indexPrintFont, "indexPrintFont", "00000000-0000-0000-0000-000000000000");

        saveIntOption(timerScreenSaver, "timerScreenSaver", "00000000-0000-0000-0000-000000000000");

        // limitAmountAlert2 is written as a double with the all-zero GUID argument.
        saveDoubleOption("limitAmountAlert2", "00000000-0000-0000-0000-000000000000", limitAmountAlert2);

        saveOptionForUser("printerBarcodeGUID", printerBarcodeGUID);
        saveBooleanOption("isShowIcon", isSearchEnabled);
        saveBooleanOption("isIconDelete", isDisplayEnabled);

        saveOptionForUser("currencyScreen", cachedAppGUID);

        saveOption("isUseSpecialDesignDeliveryBill", Boolean.toString(isDocumentEnabled), "00000000-0000-0000-0000-000000000000");
        saveOption("isPrintBillByGroupsPos", Boolean.toString(isPrintEnabled), "00000000-0000-0000-0000-000000000000");
        saveOption("isAutoChangeCurrencyBill", Boolean.toString(isAutoChangeCurrencyBill), "00000000-0000-0000-0000-000000000000");
        saveOption("isSavePrint", Boolean.toString(isSavePrint), "00000000-0000-0000-0000-000000000000");

        // The three string fields are written as they are, with no formatting, under the keys
        // named in each call.
        saveOption("beginningDate", serverAddress, "00000000-0000-0000-0000-000000000000");
        saveOption("closingDate", lastCommand, "00000000-0000-0000-0000-000000000000");
        saveOption("freezeDate", lastQuery, "00000000-0000-0000-0000-000000000000");
        saveIntOption(retryCount, "typeFreeze", "00000000-0000-0000-0000-000000000000");
        saveIntOption(errorCount, "policyFreeze", "00000000-0000-0000-0000-000000000000");

        saveOption("isShowLatinName", Boolean.toString(isShowLatinName), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowLatinScreen", Boolean.toString(isShowImages), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowCodeCard", Boolean.toString(isShowTotals), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowLatinCard", Boolean.toString(isWaitingServer), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowCodeCust", Boolean.toString(isShowTaxes), "00000000-0000-0000-0000-000000000000");

        saveIntOption(typeMoveHR, "typeMoveHR", "00000000-0000-0000-0000-000000000000");

        saveOption("isTaxPrintQr", Boolean.toString(isTaxPrintQr), "00000000-0000-0000-0000-000000000000");

        saveOption("isPrintImageA4", Boolean.toString(isStockEnabled), "00000000-0000-0000-0000-000000000000");

        saveOption("isAccountSaveBill", Boolean.toString(isAccountSaveBill), "00000000-0000-0000-0000-000000000000");

        saveOption("isSaveImageMSSQL", Boolean.toString(isDemoLogged), "00000000-0000-0000-0000-000000000000");
        saveOption("isAutoSizeImage", Boolean.toString(isNoteEnabled), "00000000-0000-0000-0000-000000000000");

        saveOption("isShowSalesOrderDistribution", Boolean.toString(isShowSalesOrderDistribution), "00000000-0000-0000-0000-000000000000");

        saveOption("isConsolidateNumberPOS", Boolean.toString(isSyncReady), "00000000-0000-0000-0000-000000000000");
        saveOption("isConsolidateNumDayPOS", Boolean.toString(isBarcodeOn), "00000000-0000-0000-0000-000000000000");
        saveOption("isConsolidateTypePOS", Boolean.toString(isLogOn), "00000000-0000-0000-0000-000000000000");
        saveOption("isConsolidateTypeAcc", Boolean.toString(isDisplayReady), "00000000-0000-0000-0000-000000000000");

        saveOption("isMatWarehouseWarning", Boolean.toString(isMultiBranch), "00000000-0000-0000-0000-000000000000");

        saveOption("isShowPayBank", Boolean.toString(isShowSplash), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowPayCreditCard", Boolean.toString(isHelpActive), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowPayGiftCard", Boolean.toString(isReadonly), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowPayPaypal", Boolean.toString(isLicensed), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowConfidentiality", Boolean.toString(isAutoPrint), "00000000-0000-0000-0000-000000000000");

        saveOption("isImposeTaxCardMaterial", Boolean.toString(isRestricted), "00000000-0000-0000-0000-000000000000");
        saveOption("isMatWorthlessWarning", Boolean.toString(isMatWorthlessWarning), "00000000-0000-0000-0000-000000000000");

        saveIntOption(typeMatTaxSa25, "typeMatTaxSa25", "00000000-0000-0000-0000-000000000000");

        saveOption("isPartPos", Boolean.toString(isAccountEnabled), "00000000-0000-0000-0000-000000000000");
        // Two options derive from indexPrintMode. "isPartRestaurant" stores whether it equals 1,
        // so index 1 gives "true" and 2 gives "false", and "partPosType" stores the index itself.
        saveOption("isPartRestaurant", Boolean.toString(indexPrintMode == 1), "00000000-0000-0000-0000-000000000000");
        saveIntOption(indexPrintMode, "partPosType", "00000000-0000-0000-0000-000000000000");
        saveOption("isPartCurrency", Boolean.toString(isDemoMode), "00000000-0000-0000-0000-000000000000");
        saveOption("isPartCostCenter", Boolean.toString(isBusinessFeature), "00000000-0000-0000-0000-000000000000");
        saveOption("isPartHR", Boolean.toString(isSingleUser), "00000000-0000-0000-0000-000000000000");
        saveOption("isPartEMR", Boolean.toString(isDeliveryFeature), "00000000-0000-0000-0000-000000000000");
        saveOption("isPartAppointments", Boolean.toString(isPosFeature), "00000000-0000-0000-0000-000000000000");


        saveOption("isGiftTaxtPrint", Boolean.toString(isGiftTaxPrint), "00000000-0000-0000-0000-000000000000");

        saveOption("isUserStatus", Boolean.toString(isShowAdmin), "00000000-0000-0000-0000-000000000000");

        saveOption("isUsePrintTranslations", Boolean.toString(isDeviceLinked), "00000000-0000-0000-0000-000000000000");
        saveOption("isUsePartialTranslations", Boolean.toString(isAutoUpdate), "00000000-0000-0000-0000-000000000000");


        saveOption("isShowTotalNet", Boolean.toString(isShowTotalNet), "00000000-0000-0000-0000-000000000000");
        saveOption("isRestartNumberDay", Boolean.toString(isRestartNumberDay), "00000000-0000-0000-0000-000000000000");

        saveBooleanOption("isPrintOrdersDepartments", isPrintOrdersDepartments);
        saveDoubleOption("roundPrint", "00000000-0000-0000-0000-000000000000", minimumAmount);

        saveIntOption(demoPrintLimit, "indexManufactureCast", "00000000-0000-0000-0000-000000000000");
        saveOption("isManufacturedMaterial", Boolean.toString(isManufacturedMaterial), "00000000-0000-0000-0000-000000000000");


        saveOption("isUseUnityOneSales", Boolean.toString(isUseUnityOneSales), "00000000-0000-0000-0000-000000000000");
        saveOption("isCustMapOnlyDistribution", Boolean.toString(isCustMapOnlyDistribution), "00000000-0000-0000-0000-000000000000");
        saveOption("isSalesOrderDistribution", Boolean.toString(isSalesOrderDistribution), "00000000-0000-0000-0000-000000000000");

        saveDoubleOption("locationSearchDistribution", "00000000-0000-0000-0000-000000000000", locationSearchDistribution);

        // These three GUIDs are written through saveOptionGlobal.
        saveOptionGlobal("companyInfoGUID", nullGUID);
        saveOptionGlobal("accEndPeriodInventory", defaultSystemGUID);
        saveOptionGlobal("accLastTimeGoods", cachedCompanyGUID);

        saveOption("isAllowNamesRepeat", Boolean.toString(isFingerprintEnabled), "00000000-0000-0000-0000-000000000000");
        saveOption("isAllowPhoneRepeat", Boolean.toString(isRemoteAccess), "00000000-0000-0000-0000-000000000000");
        saveOption("isAllowCustNameRepeat", Boolean.toString(isAllowCustNameRepeat), "00000000-0000-0000-0000-000000000000");
        saveOption("isPermanenceHR", Boolean.toString(isPermanenceHR), "00000000-0000-0000-0000-000000000000");

        saveOption("isUploadLogoImagesDB", Boolean.toString(isMigrated), "00000000-0000-0000-0000-000000000000");
        saveOption("isUsePrinterEpsonOld", Boolean.toString(isUsePrinterEpsonOld), "00000000-0000-0000-0000-000000000000");
        saveOption("isUsePrinterSunmiOld", Boolean.toString(isUsePrinterSunmiOld), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowNameReportSend", Boolean.toString(isShowNameReportSend), "00000000-0000-0000-0000-000000000000");

        saveOption("isConsolidateNumberAcc", Boolean.toString(isTrialExpired), "00000000-0000-0000-0000-000000000000");
        saveOption("isConsolidateNumberBranch", Boolean.toString(isSearchOpen), "00000000-0000-0000-0000-000000000000");

        saveOption("isDeleteFinalDB", Boolean.toString(isPrintDemoEnabled), "00000000-0000-0000-0000-000000000000");
        saveOption("isModifiedBillDB", Boolean.toString(isModifiedBillDB), "00000000-0000-0000-0000-000000000000");

        // indexViewRest and indexViewBill are per user, matching their reads; indexBackup is read
        // in reloadSettingUser but not written in this method.
        saveIntOptionForUser("indexViewRest", indexViewRest);
        saveIntOptionForUser("indexViewBill", indexViewBill);

        saveDoubleOption("roundPriceMaterialPos", "00000000-0000-0000-0000-000000000000", lastTotal);
        saveDoubleOption("roundPriceMaterialOtherCurrencyPos", "00000000-0000-0000-0000-000000000000", lastDiscount);
        // Persists the same lastAmount that saveSelections updates, so a full save keeps the
        // latest fast balance.
        saveDoubleOption("lastFastBalance", "00000000-0000-0000-0000-000000000000", lastAmount);

        saveDoubleOption("maxActBalance", "00000000-0000-0000-0000-000000000000", maxActBalance);
        saveIntOption(maxActDay, "maxActDay", "00000000-0000-0000-0000-000000000000");
        saveIntOption(lastActDay, "lastActDay", "00000000-0000-0000-0000-000000000000");
        saveOption("isActHideTransfer", Boolean.toString(isActHideTransfer), "00000000-0000-0000-0000-000000000000");

        // closingTime is stored under the key "mergeTime".
        saveOption("mergeTime", closingTime, "00000000-0000-0000-0000-000000000000");

        // The floor of 25 is applied to the field before it is saved. A value of 10, for example,
        // becomes 25 in memory as well as in the store.
        if (maxDaily < 25) {
            maxDaily = 25;
        }

        saveIntOption(maxDaily, "maxDaily", "00000000-0000-0000-0000-000000000000");

        // saveSettings is called after every option write above, and the confirmation message is
        // shown only once it returns.
        saveSettings();
        AppContext.showMessage(R.string.msg_settings_saved);
    }

    @Override
    public final void finish() {
        // Without a main screen to apply the settings to, the screen closes at once; otherwise the
        // user picks among three dialog buttons, two of them routed to this activity.
        if (AppContext.mainActivity == null) {
            // The superclass finish is called directly here, so this override does not recurse
            // into itself.
            super.finish();

            return;
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(getLang(R.string.msg_finish));
            // Not cancelable, so the screen stays open until one of the three buttons is pressed.
            builder.setCancelable(false);
            builder.setPositiveButton(getLang(R.string.acc_ok), new DialogButtonListener3(this, 1));
            // The neutral button's listener receives only the code 9 and no reference to this
            // screen.
            builder.setNeutralButton(getLang(R.string.cancel), new DialogButtonListener(9));
            builder.setNegativeButton(getLang(R.string.acc_no), new DialogButtonListener3(this, 2));
            builder.create().show();
        } catch (Exception e) {
            // If building or showing the dialog throws, the error is logged under "Acc458" and the
            // screen stays open, because super.finish is not reached.
            ArbGlobal.addError("Acc458", e);
        }
    }

    /**
     * Tells the main screen to apply the changed settings and then closes through the superclass
     * finish, bypassing the dialog. Unlike finish, it does not check AppContext.mainActivity for
     * null, so it must only run while that field is set.
     */
    public final void exitWithSettingsChange() {
        // changeSetting runs before the screen closes, so the main screen is updated while this
        // one still exists.
        AppContext.mainActivity.changeSetting();
        super.finish();
    }


    /**
     * Returns the first day of the current year as text. A year Y gives "Y-01-01", with the digits
     * written by the US locale.
     */
    public static String getYearStart() {
        try {
            Date now = new Date();

            // In the pattern, "yyyy" is the only pattern letters; the "-01-01" part is digits and
            // dashes, which SimpleDateFormat copies unchanged, so month and day are fixed.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-01-01", Locale.US);

            return formatter.format(now);
        } catch (Exception e) {
            // A formatting failure is logged under "Acc326", and the method then returns the fixed
            // fallback string below instead of the current year.
            ArbGlobal.addError("Acc326", e);
        }

        return "2021-01-01";
    }
}
