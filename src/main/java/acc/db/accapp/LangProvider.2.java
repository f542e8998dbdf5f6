package acc.db.accapp;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base activity that rebuilds the application-wide settings held as static fields in SettingsStore
 * and BaseSettingsActivity, so every screen reads the same values after a reload.
 */
public abstract class LangProvider extends SocketBaseActivity {
	
	@Override
	public void reloadLanguageDB() throws Exception {
		
		// Logs the reload and the name of the settings set being used, to help trace which
		// settings were applied.
		ArbGlobal.addMes("reloadLanguageDB");
		ArbGlobal.addMes("reloadSetting: " + SettingsStore.getSettingsName());
		
		// значения по умолчанию
		SettingsStore.indexStartScreen = 1;
		if (AccountUtils.appType == 14) {
			SettingsStore.indexStartScreen = 0;
		}
		SettingsStore.countRecentItems = 10;
		SettingsStore.isShowLatinBill = false;
		SettingsStore.isShowLatinName = false;
		SettingsStore.isShowLatinScreen = true;
		SettingsStore.isShowCodeCard = true;
		SettingsStore.isShowCodeCust = true;
		SettingsStore.isShowCodeBill = false;
		SettingsStore.isShowCodeMaterial = true;
		SettingsStore.isShowCodeAccount = true;
		SettingsStore.isShowCodeStore = true;
		SettingsStore.isShowCodeBranch = true;
		SettingsStore.isShowCodeCostCenter = true;
		SettingsStore.isRemoteDatabase = false;
		SettingsStore.isShowCodeUser = false;
		SettingsStore.isLargeScreen = true;
		
		SettingsStore.isShowImages = true;
		
		SettingsStore.isPrintLogo = false;
		SettingsStore.isModifiedBillPos = false;
		SettingsStore.isConfirmSave = true;
		
		SettingsStore.isConfirmDelete = true;
		SettingsStore.isConfirmExit = true;
		SettingsStore.isConfirmPrint = true;
		
		SettingsStore.isUserStatus = false;
		
		BaseSettingsActivity.isShowPostedBillRole = false;
		BaseSettingsActivity.isShowPostedBill = false;
		BaseSettingsActivity.isPostedBillReadOnly = false;
		
		SettingsStore.isPartManufacture = false;
		BaseSettingsActivity.isChangePriceTotalAcc = true;
		BaseSettingsActivity.isChangePriceTotalPos = false;
		BaseSettingsActivity.isEditTotalReadOnly = false;
		SettingsStore.isAutoSizeImage = true;
		BaseSettingsActivity.isChangePriceBill = false;
		BaseSettingsActivity.isChangeDiscountBill = false;
		SettingsStore.isAllowNamesRepeat = false;
		SettingsStore.isAllowPhoneRepeat = false;
		BaseSettingsActivity.isAllowCustNameRepeat = false;
		
		SettingsStore.isShowBillNumber = true;
		SettingsStore.isDeleteFinalDB = false;
		SettingsStore.isModifiedBillDB = false;
		
		SettingsStore.isCostByWarehouse = false;
		SettingsStore.isShowLatinReport = false;
		
		SettingsStore.isCostByCostCenter = true;
		SettingsStore.isCostByBranch = true;
		
		BaseSettingsActivity.isAutoChangeCurrencyBill = true;
		BaseSettingsActivity.isAutoChangeCurrencyEntry = false;
		// Defaults below are overwritten later by stored keys wherever a matching read exists.
		// Fields with no read keep these values for the whole session.
		BaseSettingsActivity.currencyDecimalCount = 3;
		BaseSettingsActivity.isShowSalesOrder = false;
		BaseSettingsActivity.isShowPurchaseOrder = false;
		BaseSettingsActivity.isShowSalesOrderDistribution = false;
		
		SettingsStore.isCostByUser = false;
		BaseSettingsActivity.isTaxPrintQr = false;
		
		SettingsStore.isPrintImageA4 = false;
		SettingsStore.isPrintImageSmall = false;
		
		SettingsStore.isEditPostedBill = true;
		SettingsStore.isEditPostedEntry = false;
		
		SettingsStore.isSaveImageMSSQL = false;
		
		SettingsStore.isShowStartGuide = true;
		
		// The list of data folders is separated by semicolons and ends with one.
		SettingsStore.listDataFolders = "Data;";
		
		SettingsStore.defaultBranchGUID = "00000000-0000-0000-0000-000000000000";
		
		BaseSettingsActivity.exchangeRateDefault = 1.0;
		BaseSettingsActivity.typeMoveHR = 1;
		BaseSettingsActivity.maxDaily = 100;
		
		SettingsStore.typeCalDiscExtra = 0;
		
		SettingsStore.isPartSizeProperties = false;
		SettingsStore.isPartColorProperties = false;
		SettingsStore.isIncludeVATCostEntry = false;
		SettingsStore.isIncludeAccBalancePOS = true;
		SettingsStore.isShowAlertAccPos = false;
		
		SettingsStore.isIncludeVATCostReport = false;
		
		SettingsStore.isCheckBalanceOffline = false;
		
		SettingsStore.isBalanceMatDate = false;
		
		BaseSettingsActivity.openTableMaterials1 = "00000000-0000-0000-0000-000000000000";
		BaseSettingsActivity.openTableMaterials2 = "00000000-0000-0000-0000-000000000000";
		
		SettingsStore.isShowBillAlert = true;
		
		SettingsStore.isConsolidateNumberAcc = false;
		
		SettingsStore.isConsolidateNumberBranch = false;
		
		SettingsStore.isPostByTurnover = false;
		
		BaseSettingsActivity.isUsePrinterEpsonOld = false;
		
		BaseSettingsActivity.isUsePrinterSunmiOld = false;
		
		BaseSettingsActivity.isShowNameReportSend = true;
		BaseSettingsActivity.isShowNameReportPrint = true;
		
		SettingsStore.isBalanceAccDate = false;
		SettingsStore.isPartDelivery = false;
		
		SettingsStore.isUseTranslations = false;
		SettingsStore.isUseMarginsPrintAndroid = false;
		
		BaseSettingsActivity.isPermanenceHR = false;
		
		BaseSettingsActivity.isUsePrinterGenericOld = false;
		
		SettingsStore.isUploadLogoImagesDB = false;
		SettingsStore.isShowLogo = true;
		
		BaseSettingsActivity.isActivationOptions = false;
		
		BaseSettingsActivity.isSaveMaterialsEachTime = false;
		
		SettingsStore.isForceCostCustAuto = false;
		
		SettingsStore.isUseBranchNamePrint = false;
		
		SettingsStore.isShowImageSearch = false;
		
		BaseSettingsActivity.isExecuteBill = true;
		
		SettingsStore.isUserBranchOnly = false;
		
		BaseSettingsActivity.isProgrammedPosting = true;
		
		BaseSettingsActivity.isFullEdition = true;
		BaseSettingsActivity.isPrintPlace = false;
		
		BaseSettingsActivity.isClassicReceipt = true;
		
		BaseSettingsActivity.isReportPrintOnly = false;

		BaseSettingsActivity.colorScreenLCD = 0xff00;
		BaseSettingsActivity.colorAlarmLCD = 0xff;
		BaseSettingsActivity.colorGeneralLCD = 0xf5f5f5;

		BaseSettingsActivity.soundRoleSystem = 0;

		BaseSettingsActivity.limitAmountAlert = 0.0;

		BaseSettingsActivity.isShowLCD = true;
		BaseSettingsActivity.isAutoBackup = true;

		SettingsStore.isZipBackup    = false;
		SettingsStore.isBackupOnExit = false;
		SettingsStore.isMemoryBackup = false;
		
		SettingsStore.isDriveBackup  = false;
		
		SettingsStore.isOneBackup    = false;
		
		SettingsStore.isOfflineBackup = false;
		
		SettingsStore.isMatWarehouseAuto = true;
		SettingsStore.isMatWarehouseAutoAll = true;
		
		SettingsStore.isMatWarehouseHide = false;
		
		SettingsStore.isMapDarkMode = false;
		
		SettingsStore.isMapSatellite = false;
		
		SettingsStore.isMatWarehouseWarning = false;
		
		SettingsStore.isMapTraffic = false;
		SettingsStore.isMapBuildings = false;
		SettingsStore.isMapCompass = false;
		
		BaseSettingsActivity.isPrintMainMaterials = true;
		
		BaseSettingsActivity.isAccumulationMaterialInPrinter = false;
		
		BaseSettingsActivity.isCheckTotalSecondPrinter = false;
		
		BaseSettingsActivity.isTableAutoTransfer = true;
		
		BaseSettingsActivity.isSaveTableExtended = true;
		
		BaseSettingsActivity.isShowReservedQty = false;
		
		SettingsStore.isLockFiscalYear = false;
		
		BaseSettingsActivity.isGiftTaxPrint = false;
		BaseSettingsActivity.isGiftPrint = false;
		
		BaseSettingsActivity.isManufacturedMaterial = false;
		 
		BaseSettingsActivity.isUseUnityOneSales = true;
		
		BaseSettingsActivity.isCustMapOnlyDistribution = false;
		
		BaseSettingsActivity.isSalesOrderDistribution = false;
		
		BaseSettingsActivity.locationSearchDistribution = 70.0;
		
		SettingsStore.accEndPeriodInventory = "00000000-0000-0000-0000-000000000000";
		SettingsStore.accLastTimeGoods = "00000000-0000-0000-0000-000000000000";
		
		SettingsStore.decimalSeparatorIndex = 0;
		
		SettingsStore.groupSeparatorIndex = 0;
		
		SettingsStore.dateFormatLength = 6;
		
		// Beginning and freeze dates default to today. The stored beginYear, beginningDate and
		// freezeDate keys read later override them.
		SettingsStore.beginningDate = BaseSettingsActivity.getCurrentDate();
		
		// конец текущего года
		String closingDate;
		// The pattern contains the literal text "12-31", so only the year comes from the current
		// date; for example, any day in 2024 gives "2024-12-31". If formatting throws, the error
		// is logged under "Acc326" and a fixed date is used.
		try {
			Date date = new Date();
			closingDate = new SimpleDateFormat("yyyy-12-31", Locale.US).format(date);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc326", ex);
			closingDate = "2021-12-31";
		}
		
		SettingsStore.closingDate = closingDate;
		
		SettingsStore.freezeDate = BaseSettingsActivity.getCurrentDate();
		
		SettingsStore.typeFreeze = 0;
		SettingsStore.policyFreeze = 0;
		
		SettingsStore.isMultiAssemblingMaterial = true;
		
		SettingsStore.versionCodeCurrent = 3309;
		SettingsStore.versionCodeMinimum = 2528;
		
		// -1 is the default index for manufacture cast. A stored value replaces it.
		SettingsStore.indexManufactureCast = -1;

		BaseSettingsActivity.countColumnsPos    = 5;
		BaseSettingsActivity.countRowsPos    = 4;

		BaseSettingsActivity.countColumnsGroups = 3;
		
		BaseSettingsActivity.countRowsGroups = 3;
		
		BaseSettingsActivity.countColumnsTables = 2;

		BaseSettingsActivity.sizeImageSearch = 11;
		
		BaseSettingsActivity.indexSearchLatin = 0;

		BaseSettingsActivity.sizeLogo = 5;
		
		BaseSettingsActivity.sizeLogoPrint = 5;
		
		BaseSettingsActivity.countColumnsMaterials = 4;
		
		BaseSettingsActivity.countMaterialsPage = 10;
		
		BaseSettingsActivity.countGroupsPage = 10;
		
		SettingsStore.roundPriceMaterialPos = 0.0;
		
		SettingsStore.roundPriceMaterialOtherCurrencyPos = 0.0;
		
		SettingsStore.lastFastBalance = 0.0;
		
		BaseSettingsActivity.maxActBalance = 2500.0;
		
		BaseSettingsActivity.maxActDay = 35;
		
		BaseSettingsActivity.lastActDay = 0;
		
		BaseSettingsActivity.isActHideTransfer = false;
		
		BaseSettingsActivity.decimalNumberCalc = 4;
		
		BaseSettingsActivity.roundIntegerMode = 1;
		
		SettingsStore.decimalNumberPrice = 2;
		
		SettingsStore.decimalNumberQty = 3;
		
		SettingsStore.showUnityCount = 3;
		
		SettingsStore.maxTableCount = 100;
		
		BaseSettingsActivity.phoneCountryIndex = 1;
		BaseSettingsActivity.phoneLengthDef = 0;
		
		BaseSettingsActivity.periodMonthBackup = 1;
		BaseSettingsActivity.startMonthBackup = 0;
		
		BaseSettingsActivity.defaultBackupGUID = "00000000-0000-0000-0000-000000000000";
		
		SettingsStore.countAdditionalCode = 2;
		SettingsStore.countCodeMaterials = 2;
		
		SettingsStore.isExportMySQL = false;
		
		SettingsStore.indexPrintQrType = 3;
		
		BaseSettingsActivity.copiesPrintBill = 1;
		BaseSettingsActivity.copiesPrintKitchen = 1;
		
		SettingsStore.printScaleSmall = 1.5;
		SettingsStore.printScaleLarge = 2.0;
		SettingsStore.printMarginSize = 10;
		
		SettingsStore.printScale = 1.0;
		SettingsStore.roundPrint = 0.0;
		
		BaseSettingsActivity.defaultCustomerPosGUID = "00000000-0000-0000-0000-000000000000";
		BaseSettingsActivity.defaultSupplierPosGUID = "00000000-0000-0000-0000-000000000000";
		BaseSettingsActivity.defaultStorePosGUID = "00000000-0000-0000-0000-000000000000";
		BaseSettingsActivity.defaultCostCenterPosGUID = "00000000-0000-0000-0000-000000000000";
		
		BaseSettingsActivity.defaultCurrencyPosGUID = "00000000-0000-0000-0000-000000000000";
		BaseSettingsActivity.assemblePosDef = "00000000-0000-0000-0000-000000000000";
		BaseSettingsActivity.disassemblyPosDef = "00000000-0000-0000-0000-000000000000";
		
		SettingsStore.defaultCustomerGUID = "00000000-0000-0000-0000-000000000000";
		SettingsStore.defaultSupplierGUID = "00000000-0000-0000-0000-000000000000";
		SettingsStore.defaultEmployeeGUID = "00000000-0000-0000-0000-000000000000";
		SettingsStore.defaultDelegateGUID = "00000000-0000-0000-0000-000000000000";
		
		BaseSettingsActivity.defaultDriverGUID = "00000000-0000-0000-0000-000000000000";
		BaseSettingsActivity.defaultVehicleGUID = "00000000-0000-0000-0000-000000000000";
		BaseSettingsActivity.defaultRouteGUID = "00000000-0000-0000-0000-000000000000";
		
		BaseSettingsActivity.defaultBranchPosGUID = "00000000-0000-0000-0000-000000000000";
		
		SettingsStore.defaultCostCenterGUID = "00000000-0000-0000-0000-000000000000";
		
		BaseSettingsActivity.defaultTaxGUID = "00000000-0000-0000-0000-000000000000";
		
		BaseSettingsActivity.defaultTax2GUID = "00000000-0000-0000-0000-000000000000";
		
		SettingsStore.companyInfoGUID = "00000000-0000-0000-0000-000000000000";
		
		BaseSettingsActivity.defaultBoxPosGUID = "00000000-0000-0000-0000-000000000000";
		BaseSettingsActivity.defaultBankPosGUID = "00000000-0000-0000-0000-000000000000";
		BaseSettingsActivity.defaultCardPosGUID = "00000000-0000-0000-0000-000000000000";
		BaseSettingsActivity.defaultGiftPosGUID = "00000000-0000-0000-0000-000000000000";
		BaseSettingsActivity.defaultPaypalPosGUID = "00000000-0000-0000-0000-000000000000";
		
		BaseSettingsActivity.isPrintKitchen = true;
		
		BaseSettingsActivity.isPrintCashier = true;
		
		BaseSettingsActivity.isSavePrint = false;
		
		SettingsStore.isUseSpecialDesignDeliveryBill = true;
		
		SettingsStore.isExchangeMaterialsPOS = false;
		
		SettingsStore.isIncludeQtyBalancePOS = true;
		
		SettingsStore.indexPrintFont = 0;
		SettingsStore.indexPrintFontSize = 0;
		
		BaseSettingsActivity.timerScreenSaver = 10;
		
		BaseSettingsActivity.isShowCustomerBill = false;
		BaseSettingsActivity.isShowSupplierBill = false;
		BaseSettingsActivity.isShowEmployeeBill = false;
		
		SettingsStore.isPrintOnSave = true;
		
		SettingsStore.defaultPatternGUID = "00000000-0000-0000-0000-000000000000";
		
		BaseSettingsActivity.isAllowPaymentHigherBill = false;
		
		BaseSettingsActivity.typeMatTaxSa25 = 0;
		
		BaseSettingsActivity.isAutoSubEmployee = false;
		
		BaseSettingsActivity.isSaveStoreOperations = true;

		BaseSettingsActivity.isSaveFromStart = false;
		
		BaseSettingsActivity.isUseDropDownLists = true;
		
		BaseSettingsActivity.isUseBranchNumber = false;
		
		BaseSettingsActivity.isManualPosting = false;
		
		BaseSettingsActivity.isAutoPosting = false;
		BaseSettingsActivity.isSelectBaseList = false;
		
		BaseSettingsActivity.isPrintRecipe = false;

		BaseSettingsActivity.isShowTotalNet = true;
		SettingsStore.isAssignUser = false;
		
		BaseSettingsActivity.isCheckManufactureOrder = true;
		BaseSettingsActivity.isAlertManufactureOrder = false;
		
		BaseSettingsActivity.isManufactureRefuse = true;
		BaseSettingsActivity.isManufactureExchange = false;
		
		BaseSettingsActivity.isChangePriceManufacture = true;
		BaseSettingsActivity.isChangePriceService = true;
		BaseSettingsActivity.isChangePriceProduction = true;
		BaseSettingsActivity.isChangePriceManufactureBill = true;
		
		BaseSettingsActivity.isSaveManufactureResult = false;
		BaseSettingsActivity.isAutoAddRawMaterials = false;
		
		BaseSettingsActivity.isManufactureStage = false;
		
		BaseSettingsActivity.isManufactureWaste = false;
		
		BaseSettingsActivity.isManufactureQuality = false;
		
		BaseSettingsActivity.isAccountSaveBill = true;
		
		BaseSettingsActivity.isShowMaterialNote = false;
		
		BaseSettingsActivity.isShowBillNote = false;

		BaseSettingsActivity.isUseFunctionKeysHR = false;
		
		BaseSettingsActivity.isNumberRegisterMerge = false;
		
		BaseSettingsActivity.isShowReturnsPayments = false;
		
		BaseSettingsActivity.isSourcePosStatement = false;
		
		BaseSettingsActivity.isOpenEntryPreviousBalance = false;
		
		BaseSettingsActivity.isShowBranchAll = false;
		
		BaseSettingsActivity.isShowSimpleCustomers = false;
		
		BaseSettingsActivity.isShowLatinSearch = true;
		
		BaseSettingsActivity.isLatinMostly = false;
		
		BaseSettingsActivity.isHidePackageList = false;

		BaseSettingsActivity.isOffersMoreMats = false;
		
		BaseSettingsActivity.isOffersShowUnity = false;
		
		BaseSettingsActivity.isLimitSinglePayment = false;
		
		SettingsStore.isConsolidateNumberPOS = true;
		SettingsStore.isConsolidateNumDayPOS = true;
		SettingsStore.isConsolidateTypePOS = true;
		SettingsStore.isConsolidateTypeAcc = false;
		SettingsStore.isShowPayCreditCard = false;
		SettingsStore.isShowPayBank = true;
		SettingsStore.isShowPayGiftCard = false;
		SettingsStore.isShowPayPaypal = false;
		SettingsStore.isShowConfidentiality = true;
		SettingsStore.isImposeTaxCardMaterial = false;
		
		BaseSettingsActivity.isMatWorthlessWarning = false;
		
		SettingsStore.isShowTips = true;
		SettingsStore.isShowHints = true;
		
		BaseSettingsActivity.isRestartNumberDay = false;
		BaseSettingsActivity.isQuickPriceTotal = true;
		BaseSettingsActivity.isShowQuickQty = false;
		BaseSettingsActivity.isShowQuickDiscount = false;
		
		BaseSettingsActivity.isSmallSpacing = false;
		
		BaseSettingsActivity.isAutoCloseExecution = false;
		
		BaseSettingsActivity.isPrintWithoutReasons = false;
		
		BaseSettingsActivity.isResetLoyaltyCards = false;
		
		BaseSettingsActivity.isLoyaltyCards = false;
		
		SettingsStore.isShowNotes = true;
		SettingsStore.isShowNotesPrint = false;
		
		SettingsStore.isRequireNotes = false;
		
		BaseSettingsActivity.isSelectBonusCardFirst = false;
		
		BaseSettingsActivity.isUsePriceLastCardReport = true;
		
		BaseSettingsActivity.isUsePriceLastCardCost = false;
		
		BaseSettingsActivity.isTableTransferPrint = false;
		
		SettingsStore.isSqlServerFeatures = true;
		
		SettingsStore.isAccNatureWarning = false;
		SettingsStore.isAccBalancesWarning = false;
		
		SettingsStore.isPartPos = true;
		SettingsStore.partPosType = 1;
		
		SettingsStore.isPartCurrency = false;
		SettingsStore.isPartCostCenter = false;
		
		SettingsStore.isPartHR = false;
		SettingsStore.isPartEMR = false;
		
		SettingsStore.isPartAppointments = false;
		
		SettingsStore.isPartPointSystem = false;
		
		BaseSettingsActivity.countDaysReminder = 30;
		BaseSettingsActivity.printHeader = "";
		BaseSettingsActivity.printFooter = "";
		BaseSettingsActivity.printTitle = "";
		BaseSettingsActivity.printNote = "";
		BaseSettingsActivity.printAddress = "";
		BaseSettingsActivity.printSlogan = "";
		
		SettingsStore.defaultNote  = "";

		BaseSettingsActivity.indexQuickPeriod = 0;
		
		SettingsStore.mergeTime   = "00:00";
		
		BaseSettingsActivity.recipeInstruction = "";
		
		BaseSettingsActivity.recipeNote = "";
		
		BaseSettingsActivity.recipeDescriptionMode = 0;
		
		BaseSettingsActivity.lastBillNumber = 0;
		
		BaseSettingsActivity.lastEntryNumber = 0;

		BaseSettingsActivity.lastOrderNumber = 0;
		
		BaseSettingsActivity.lastReceiptNumber = 0;
		
		// -1 is kept as the initial value for the repeat-warning count.
		BaseSettingsActivity.countRepeatWarnings = -1;
		
		SettingsStore.isUsePartialTranslations = false;
		SettingsStore.isUsePrintTranslations = false;
		
		// For region type 3, the alert limit becomes 1E06 (1,000,000) and tax on card materials is
		// imposed by default. All other regions instead default isModifiedBillDB to true. These
		// are still only defaults; the stored keys read later override them.
		if (AccountUtils.getRegionType(false) == 3){
			BaseSettingsActivity.limitAmountAlert = 1E06;
			
			SettingsStore.isImposeTaxCardMaterial = true;
		} else {
			SettingsStore.isModifiedBillDB = true;
		}
			
		// Replaces the fixed true set earlier with the device's actual screen size. The appType 6
		// branch below then forces it back to true.
		SettingsStore.isLargeScreen = AppContext.isLargeScreen();

		// Auto backup defaults to on only for a SQLite2 connection. The isAutoBackup key read
		// later can change that.
		BaseSettingsActivity.isAutoBackup = false;
		
		if (AppContext.connection.type == ArbSQLClass.TypeSQL.SQLite2){
			BaseSettingsActivity.isAutoBackup = true;
		}
		// Every connection type except SQLite2 is treated as a remote database.
		SettingsStore.isRemoteDatabase = true;
		if (AppContext.connection.type == ArbSQLClass.TypeSQL.SQLite2){
			SettingsStore.isRemoteDatabase = false;
		}
		
		// настройки в зависимости от редакции
		BaseSettingsActivity.isFullEdition = true;
		if (AccountUtils.appType == 2){
			BaseSettingsActivity.isFullEdition = false;
		}
		if (AccountUtils.appType == 3){
			BaseSettingsActivity.isFullEdition = false;
		}
		if (AccountUtils.appType == 5){
			BaseSettingsActivity.isFullEdition = false;
		}
		if (AccountUtils.appType == 14){
			BaseSettingsActivity.isFullEdition = false;
		}
		
		// appType 12 and 13 keep whatever partPosType is current, and every other type is set to
		// 1. The two types that keep their value are set to 0 a few lines below.
		if (AccountUtils.appType == 12){
		} else if (AccountUtils.appType == 13){
		} else{
			SettingsStore.partPosType = 1;
		}
		
		// appType 11, 13 and 14 show one unit by default instead of 3.
		if (AccountUtils.appType == 13){
			SettingsStore.showUnityCount = 1;
		}
		if (AccountUtils.appType == 11){
			SettingsStore.showUnityCount = 1;
		}
		if (AccountUtils.appType == 14){
			SettingsStore.showUnityCount = 1;
		}
		
		// SQL Server features stay on unless the connection is SQLite2, MySQL or Web.
		SettingsStore.isSqlServerFeatures = true;
		if (AppContext.connection.type == ArbSQLClass.TypeSQL.SQLite2){
			SettingsStore.isSqlServerFeatures = false;
		}
		if (AppContext.connection.type == ArbSQLClass.TypeSQL.MySQL){
			SettingsStore.isSqlServerFeatures = false;
		}
		if (AppContext.connection.type == ArbSQLClass.TypeSQL.Web){
			SettingsStore.isSqlServerFeatures = false;
		}
		
		// Edition limits by appType: 12, 13 and 14 get 0; 4 gets 25; 2, 3 and 5 get 50. Other
		// types keep the value editionLimit already held, since this method never sets it for
		// them.
		if (AccountUtils.appType == 12){
			SettingsStore.isPartPos = false;
			SettingsStore.partPosType = 0;
			SettingsStore.editionLimit = 0;
		}
		if (AccountUtils.appType == 13){
			SettingsStore.isPartPos = false;
			SettingsStore.partPosType = 0;
			SettingsStore.editionLimit = 0;
		}
		// appType 14 also switches off the card code and the start guide and uses small spacing.
		// It leaves partPosType at the value set earlier.
		if (AccountUtils.appType == 14){
			SettingsStore.isPartPos = false;
			SettingsStore.editionLimit = 0;
			
			BaseSettingsActivity.isSmallSpacing = true;
			
			SettingsStore.isShowCodeCard = false;
			SettingsStore.isShowStartGuide = false;
		}
		if (AccountUtils.appType == 4){
			SettingsStore.editionLimit = 25;
			SettingsStore.isShowStartGuide = false;
		}
		if (AccountUtils.appType == 5){
			SettingsStore.editionLimit = 50;
		}
		if (AccountUtils.appType == 2){
			SettingsStore.editionLimit = 50;
		}
		if (AccountUtils.appType == 3){
			SettingsStore.editionLimit = 50;
		}
		// appType 6 uses 3 POS columns instead of 5 and always a large screen. This overrides the
		// device check above.
		if (AccountUtils.appType == 6){
			BaseSettingsActivity.isExecuteBill = true;
			
			BaseSettingsActivity.countColumnsPos    = 3;
			
			SettingsStore.isLargeScreen = true;
		}
		if (AccountUtils.appType == 9){
			BaseSettingsActivity.isExecuteBill = true;
		}
		if (AccountUtils.appType == 10){
			BaseSettingsActivity.isExecuteBill = true;
		}
		// For an MSSQL connection, saving store operations and drop-down lists default to off.
		if (AppContext.connection.type == ArbSQLClass.TypeSQL.MSSQL){
			BaseSettingsActivity.isSaveStoreOperations = false;
			BaseSettingsActivity.isUseDropDownLists = false;
		}
		
		// Local and shared settings must be loaded before any readGuid, readInt, readDouble,
		// readString or parseBool call below, because those calls look values up in what is loaded
		// here.
		SettingsStore.loadSettingsLocal();
		
		SettingsStore.loadSettingsShared();
		
		// чтение сохранённых настроек
		SettingsStore.printerDefault = SettingsStore.readGuid("printer_Default_DB", "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2");
		SettingsStore.readGuid("store_Default_DB", "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2");
		SettingsStore.companyDefault = SettingsStore.readGuid("company_Default_DB", "8A17E273-2DB1-44A6-BEB7-66318D4F9A39");
		SettingsStore.currencyDefault = SettingsStore.readGuid("currency_Default_DB", "9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9");
		SettingsStore.userAdminDefault = SettingsStore.readGuid("userAdmin_Default_DB", "8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2");
		SettingsStore.customerCashDefault = SettingsStore.readGuid("customerCash_Default_DB", "E7F21F09-86BA-4784-BE31-7E13BB6A9492");
		SettingsStore.supplierCashDefault = SettingsStore.readGuid("supplierCash_Default_DB", "E7F21F09-96BA-4784-BE91-9E13BB6A9499");
		SettingsStore.accountBudgetDefault = SettingsStore.readGuid("accountBudget_Default_DB", "57CD48F6-B213-4717-A425-90068E56EFCD");
		SettingsStore.readGuid("accountProfit_Default_DB", "318BF0B0-8266-4F6E-8C9D-D75E3F42C0B2");
		SettingsStore.readGuid("accountTrading_Default_DB", "ACA3EDF2-6F7E-4573-A308-ECA595338520");
		SettingsStore.accountBoxDefault = SettingsStore.readGuid("accountBox_Default_DB", "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C");
		SettingsStore.accountBankDefault = SettingsStore.readGuid("accountBank_Default_DB", "35FEBB40-3C8C-4128-B25F-57DA55DB125A");
		SettingsStore.accEndPeriodInventoryDefault = SettingsStore.readGuid("accEndPeriodInventory_Default_DB", "95124C29-8EF8-462B-8A56-5540646CA31F");
		SettingsStore.accLastTimeGoodsDefault = SettingsStore.readGuid("accLastTimeGoods_Default_DB", "280C65EE-D462-45F1-A169-5F4AD3ED9210");
		SettingsStore.accountCurrentLiabilitiesDefault = SettingsStore.readGuid("accountCurrentLiabilities_Default_DB", "F82E60AD-62EF-4069-9E28-9E576CCD9AC9");
		SettingsStore.accountMerchandiseFirstTermDefault = SettingsStore.readGuid("accountMerchandiseFirstTerm_Default_DB", "7A6A6172-8912-405D-92A5-7059E5464F4F");
		SettingsStore.parentCustomerDefault = SettingsStore.readGuid("parentCustomer_Default_DB", "EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38");
		SettingsStore.parentSupplierDefault = SettingsStore.readGuid("parentSupplier_Default_DB", "1A1C59D1-7CED-409A-87F6-FA7580CADADB");
		SettingsStore.parentEmployeeDefault = SettingsStore.readGuid("parentEmployee_Default_DB", "EFBA7AFC-7FAC-47DA-8AEC-4A2FD5489C48");
		SettingsStore.patternPosDefault = SettingsStore.readGuid("patternPos_Default_DB", "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2");
		SettingsStore.readGuid("patternDisabilityPos_Default_DB", "3DD5CE8C-6376-7CD3-B4DD-89FD4D713CF6");
		SettingsStore.readGuid("patternSurplusPos_Default_DB", "2DD5CE8C-6375-7CD2-B3DD-89FD4D713CF5");
		SettingsStore.readGuid("patternFirstPeriodInventory_Default_DB", "8DC7CE8C-5275-5CD9-B2DD-89FD4D713CF2");
		SettingsStore.patternStoreOutDefault = SettingsStore.readGuid("patternStoreOut_Default_DB", "8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2");
		SettingsStore.patternStoreInDefault = SettingsStore.readGuid("patternStoreIn_Default_DB", "8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2");
		SettingsStore.patternReadyProductInDefault = SettingsStore.readGuid("patternReadyProductIn_Default_DB", "8DC7CE8C-5279-5CD9-B2DD-89FD4D713CF2");
		SettingsStore.patternRawProductsOutDefault = SettingsStore.readGuid("patternRawProductsOut_Default_DB", "8DC7CE8C-527A-5CD9-B2DD-89FD4D713CF2");
		SettingsStore.patternAssembleDefault = SettingsStore.readGuid("patternAssemble_Default_DB", "9DC8CE8C-9277-9CD9-B2DD-88FD4D813CF2");
		SettingsStore.patternDisassemblyDefault = SettingsStore.readGuid("patternDisassembly_Default_DB", "9DC8CE8C-9377-9CD9-B2DD-88FD3D813CF3");
		SettingsStore.readGuid("patternPurchase_Default_DB", "8DC7CE8C-5271-5CD9-B2DD-89FD4D713CF2");
		SettingsStore.patternSalesDefault = SettingsStore.readGuid("patternSales_Default_DB", "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2");
		SettingsStore.patternOpeningDefault = SettingsStore.readGuid("patternOpening_Default_DB", "8DD7CE8C-6299-6CD1-B2DD-99FD4D713CF2");
		SettingsStore.readGuid("patternReceipt_Default_DB", "8DD7CE8C-6271-6CD1-B2DD-89FD4D713CF2");
		SettingsStore.patternPaymentDefault = SettingsStore.readGuid("patternPayment_Default_DB", "8DD7CE8C-6272-6CD1-B2DD-89FD4D713CF2");
		
		// Runs after the default GUIDs are read, so it sees the stored or fallback GUIDs rather
		// than the earlier assignments.
		BaseSettingsActivity.applyDefaults();
		
		SettingsStore.isMultiAssemblingMaterial = SettingsParser.parseBool("isMultiAssemblingMaterial", "00000000-0000-0000-0000-000000000000", SettingsStore.isMultiAssemblingMaterial);
		
		BaseSettingsActivity.isAccumulationMaterialInPrinter = SettingsParser.parseBool("isAccumulationMaterialInPrinter", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isAccumulationMaterialInPrinter);
		
		SettingsStore.isModifiedBillDB = SettingsParser.parseBool("isModifiedBillDB", "00000000-0000-0000-0000-000000000000", SettingsStore.isModifiedBillDB);

		// readInt takes the fallback first and the key second; readDouble and readString take the
		// key first. Keep the argument order when adding reads.
		SettingsStore.indexPrintQrType = SettingsStore.readInt(SettingsStore.indexPrintQrType, "indexPrintQrType", "00000000-0000-0000-0000-000000000000");
		
		SettingsStore.isCostByWarehouse = SettingsParser.parseBool("isCostByWarehouse", "00000000-0000-0000-0000-000000000000", SettingsStore.isCostByWarehouse);
		
		SettingsStore.isCostByCostCenter = SettingsParser.parseBool("isCostByCostCenter", "00000000-0000-0000-0000-000000000000", SettingsStore.isCostByCostCenter);
		
		BaseSettingsActivity.colorScreenLCD = SettingsStore.readInt(BaseSettingsActivity.colorScreenLCD, "colorScreenLCD", "00000000-0000-0000-0000-000000000000");
		
		BaseSettingsActivity.colorAlarmLCD = SettingsStore.readInt(BaseSettingsActivity.colorAlarmLCD, "colorAlarmLCD", "00000000-0000-0000-0000-000000000000");
		
		BaseSettingsActivity.colorGeneralLCD = SettingsStore.readInt(BaseSettingsActivity.colorGeneralLCD, "colorGeneralLCD", "00000000-0000-0000-0000-000000000000");
		
		BaseSettingsActivity.soundRoleSystem = SettingsStore.readInt(BaseSettingsActivity.soundRoleSystem, "soundRoleSystem", "00000000-0000-0000-0000-000000000000");
		
		// The stored key is "limitAmountAlert2", not the field name. Keys are matched exactly as
		// written, so renaming one stops existing stored values from being found.
		BaseSettingsActivity.limitAmountAlert = SettingsStore.readDouble("limitAmountAlert2", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.limitAmountAlert);
		
		SettingsStore.indexLangPrint = SettingsStore.readInt(SettingsStore.indexLangPrint, "indexLangPrint", "00000000-0000-0000-0000-000000000000");
		
		SettingsStore.indexLangPrinter = SettingsStore.readInt(SettingsStore.indexLangPrinter, "indexLangPrinter", "00000000-0000-0000-0000-000000000000");
		
		// Unlike the other reads, this falls back to 0 rather than to the current field value, so
		// a missing key resets the database language index.
		SettingsStore.indexLangDB = SettingsStore.readInt(0, "indexLangDB", "00000000-0000-0000-0000-000000000000");
		
		// Falls back to true whenever the key is absent.
		SettingsStore.startLangDB = SettingsParser.parseBool("startLangDB", "00000000-0000-0000-0000-000000000000", true);
		
		BaseSettingsActivity.isAccountSaveBill = SettingsParser.parseBool("isAccountSaveBill", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isAccountSaveBill);
		
		SettingsStore.isSaveImageMSSQL = SettingsParser.parseBool("isSaveImageMSSQL", "00000000-0000-0000-0000-000000000000", SettingsStore.isSaveImageMSSQL);
		
		SettingsStore.isAccNatureWarning = SettingsParser.parseBool("isAccNatureWarning", "00000000-0000-0000-0000-000000000000", SettingsStore.isAccNatureWarning);
		
		SettingsStore.isAccBalancesWarning = SettingsParser.parseBool("isAccBalancesWarning", "00000000-0000-0000-0000-000000000000", SettingsStore.isAccBalancesWarning);
		
		SettingsStore.isBalanceAccDate = SettingsParser.parseBool("isBalanceAccDate", "00000000-0000-0000-0000-000000000000", SettingsStore.isBalanceAccDate);
		
		SettingsStore.roundPriceMaterialPos = SettingsStore.readDouble("roundPriceMaterialPos", "00000000-0000-0000-0000-000000000000", SettingsStore.roundPriceMaterialPos);
		
		SettingsStore.roundPriceMaterialOtherCurrencyPos = SettingsStore.readDouble("roundPriceMaterialOtherCurrencyPos", "00000000-0000-0000-0000-000000000000", SettingsStore.roundPriceMaterialOtherCurrencyPos);
		
		SettingsStore.lastFastBalance = SettingsStore.readDouble("lastFastBalance", "00000000-0000-0000-0000-000000000000", SettingsStore.lastFastBalance);
		
		BaseSettingsActivity.maxActBalance = SettingsStore.readDouble("maxActBalance", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.maxActBalance); 
				
		BaseSettingsActivity.maxActDay = SettingsStore.readInt(BaseSettingsActivity.maxActDay, "maxActDay", "00000000-0000-0000-0000-000000000000");

		BaseSettingsActivity.lastActDay = SettingsStore.readInt(BaseSettingsActivity.lastActDay, "lastActDay", "00000000-0000-0000-0000-000000000000");
		
		BaseSettingsActivity.isActHideTransfer = SettingsParser.parseBool("isActHideTransfer", "00000000-0000-0000-0000-000000000000",  BaseSettingsActivity.isActHideTransfer);
		
		SettingsStore.decimalNumberPrice = SettingsStore.readInt(SettingsStore.decimalNumberPrice, "decimalNumberPrice", "00000000-0000-0000-0000-000000000000");
		
		// With no stored value, the current field value is kept.
		BaseSettingsActivity.openTableMaterials1 = SettingsStore.readGuid("openTableMaterials1", BaseSettingsActivity.openTableMaterials1);
		
		BaseSettingsActivity.openTableMaterials2 = SettingsStore.readGuid("openTableMaterials2", BaseSettingsActivity.openTableMaterials2);
		
		SettingsStore.decimalNumberQty = SettingsStore.readInt(SettingsStore.decimalNumberQty, "decimalNumberQty", "00000000-0000-0000-0000-000000000000");

		// Reads over the edition-specific value set above, so a stored count wins for every
		// appType.
		SettingsStore.showUnityCount = SettingsStore.readInt(SettingsStore.showUnityCount, "showUnityCount", "00000000-0000-0000-0000-000000000000");
		
		BaseSettingsActivity.isSavePrint = SettingsParser.parseBool("isSavePrint", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isSavePrint);
		
		SettingsStore.isUseSpecialDesignDeliveryBill = SettingsParser.parseBool("isUseSpecialDesignDeliveryBill", "00000000-0000-0000-0000-000000000000", SettingsStore.isUseSpecialDesignDeliveryBill);
		
		SettingsStore.isPrintBillByGroupsPos = SettingsParser.parseBool("isPrintBillByGroupsPos", "00000000-0000-0000-0000-000000000000", SettingsStore.isPrintBillByGroupsPos);
		
		BaseSettingsActivity.typeMoveHR = SettingsStore.readInt(BaseSettingsActivity.typeMoveHR, "typeMoveHR", "00000000-0000-0000-0000-000000000000");
		
		BaseSettingsActivity.isTaxPrintQr = SettingsParser.parseBool("isTaxPrintQr", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isTaxPrintQr);
		
		SettingsStore.isPrintImageA4 = SettingsParser.parseBool("isPrintImageA4", "00000000-0000-0000-0000-000000000000", SettingsStore.isPrintImageA4);
		
		SettingsStore.isExchangeMaterialsPOS = SettingsParser.parseBool("isExchangeMaterialsPOS", "00000000-0000-0000-0000-000000000000", SettingsStore.isExchangeMaterialsPOS);
		
		SettingsStore.isIncludeQtyBalancePOS = SettingsParser.parseBool("isIncludeQtyBalancePOS", "00000000-0000-0000-0000-000000000000", SettingsStore.isIncludeQtyBalancePOS);
		
		// Falls back to patternAssembleDefault, so it must stay after that field is read above.
		// Otherwise the fallback would be a stale or unset value.
		BaseSettingsActivity.assemblePosDef = SettingsStore.readGuid("assemblePosDef", SettingsStore.patternAssembleDefault);
		
		// Depends on patternDisassemblyDefault being read first, for the same reason as the line
		// above.
		BaseSettingsActivity.disassemblyPosDef = SettingsStore.readGuid("disassemblyPosDef", SettingsStore.patternDisassemblyDefault);
		
		// A set isPatternsCodePrint flag turns branch numbering on only as a fallback. A stored
		// isUseBranchNumber still has the last word.
		if (SettingsStore.readFlag("isPatternsCodePrint", false)){
			BaseSettingsActivity.isUseBranchNumber = true;
		}
		
		BaseSettingsActivity.isUseBranchNumber = SettingsParser.parseBool("isUseBranchNumber", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isUseBranchNumber);
		
		SettingsStore.isPartSizeProperties = SettingsParser.parseBool("isPartSizeProperties", "00000000-0000-0000-0000-000000000000", SettingsStore.isPartSizeProperties);
		
		SettingsStore.isPartColorProperties = SettingsParser.parseBool("isPartColorProperties", "00000000-0000-0000-0000-000000000000", SettingsStore.isPartColorProperties);
		
		SettingsStore.isIncludeAccBalancePOS = SettingsParser.parseBool("isIncludeAccBalancePOS", "00000000-0000-0000-0000-000000000000", SettingsStore.isIncludeAccBalancePOS);
		
		// The key text differs from the field name. It must stay exactly as written to keep
		// matching values already stored.
		SettingsStore.isIncludeVATCostEntry = SettingsParser.parseBool("isInclidVATCostEntry", "00000000-0000-0000-0000-000000000000", SettingsStore.isIncludeVATCostEntry);
		
		BaseSettingsActivity.isAllowPaymentHigherBill = SettingsParser.parseBool("isAllowPaymentHigherBill", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isAllowPaymentHigherBill);
		
		BaseSettingsActivity.isUsePriceLastCardReport = SettingsParser.parseBool("isUsePriceLastCardReport", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isUsePriceLastCardReport);
		
		BaseSettingsActivity.isUsePriceLastCardCost = SettingsParser.parseBool("isUsePriceLastCardCost", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isUsePriceLastCardCost);
		
		BaseSettingsActivity.isTableTransferPrint = SettingsParser.parseBool("isTableTransferPrint", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isTableTransferPrint);
		
		SettingsStore.isShowAlertAccPos = SettingsParser.parseBool("isShowAlertAccPos", "00000000-0000-0000-0000-000000000000", SettingsStore.isShowAlertAccPos);
		
		// The key text must stay as written to match stored values.
		SettingsStore.isIncludeVATCostReport = SettingsParser.parseBool("isInclidVATCostReport", "00000000-0000-0000-0000-000000000000", SettingsStore.isIncludeVATCostReport);
		
		SettingsStore.isCheckBalanceOffline = SettingsParser.parseBool("isCheckBalanceOffline", "00000000-0000-0000-0000-000000000000", SettingsStore.isCheckBalanceOffline);
		
		SettingsStore.isBalanceMatDate = SettingsParser.parseBool("isBalanceMatDate", "00000000-0000-0000-0000-000000000000", SettingsStore.isBalanceMatDate);
		
		SettingsStore.indexPrintFont = SettingsStore.readInt(SettingsStore.indexPrintFont, "indexPrintFont", "00000000-0000-0000-0000-000000000000");
		
		BaseSettingsActivity.timerScreenSaver = SettingsStore.readInt(BaseSettingsActivity.timerScreenSaver, "timerScreenSaver", "00000000-0000-0000-0000-000000000000");
		
		BaseSettingsActivity.isMatWorthlessWarning = SettingsParser.parseBool("isMatWorthlessWarning", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isMatWorthlessWarning);
		
		BaseSettingsActivity.typeMatTaxSa25 = SettingsStore.readInt(BaseSettingsActivity.typeMatTaxSa25, "typeMatTaxSa25", "00000000-0000-0000-0000-000000000000");
		
		SettingsStore.isShowBillNumber = SettingsParser.parseBool("isShowBillNumber", "00000000-0000-0000-0000-000000000000", SettingsStore.isShowBillNumber);
		
		SettingsStore.isUseMarginsPrintAndroid = SettingsParser.parseBool("isUseMarginsPrintAndroid", "00000000-0000-0000-0000-000000000000", SettingsStore.isUseMarginsPrintAndroid);
		
		// The key text must stay as written to match stored values.
		BaseSettingsActivity.isNumberRegisterMerge = SettingsParser.parseBool("isNumberRegesterMerge", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isNumberRegisterMerge);
		
		BaseSettingsActivity.isOffersMoreMats = SettingsParser.parseBool("isOffersMoreMats", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isOffersMoreMats);
		
		BaseSettingsActivity.isOffersShowUnity = SettingsParser.parseBool("isOffersShowUnity", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isOffersShowUnity);
		
		BaseSettingsActivity.startMonthBackup = SettingsStore.readInt(BaseSettingsActivity.startMonthBackup, "startMonthBackup", "00000000-0000-0000-0000-000000000000");
		
		SettingsStore.typeCalDiscExtra = SettingsStore.readInt(SettingsStore.typeCalDiscExtra, "typeCalDiscExtra", "00000000-0000-0000-0000-000000000000");
		
		// A stored beginYear of 0, or no stored value, keeps the current date as the beginning
		// date. Any other year becomes the first day of that year; for example, 2023 gives
		// "2023-01-01".
		int yearInt = SettingsStore.readInt(0, "beginYear", "00000000-0000-0000-0000-000000000000");
		if (yearInt != 0){
			SettingsStore.beginningDate = yearInt + "-01-01";
		}
		
		// An explicitly stored beginningDate overrides both the current date and the beginYear
		// value.
		SettingsStore.beginningDate = SettingsStore.readString("beginningDate", SettingsStore.beginningDate,  "00000000-0000-0000-0000-000000000000");
		SettingsStore.closingDate = SettingsStore.readString("closingDate", SettingsStore.closingDate,  "00000000-0000-0000-0000-000000000000");
		SettingsStore.freezeDate = SettingsStore.readString("freezeDate", SettingsStore.freezeDate,  "00000000-0000-0000-0000-000000000000");
		
		SettingsStore.typeFreeze = SettingsStore.readInt(SettingsStore.typeFreeze, "typeFreeze", "00000000-0000-0000-0000-000000000000");
		SettingsStore.policyFreeze = SettingsStore.readInt(SettingsStore.policyFreeze, "policyFreeze", "00000000-0000-0000-0000-000000000000");
		
		BaseSettingsActivity.isAutoChangeCurrencyBill = SettingsParser.parseBool("isAutoChangeCurrencyBill", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isAutoChangeCurrencyBill);
		
		BaseSettingsActivity.isShowReturnsPayments = SettingsParser.parseBool("isShowReturnsPayments", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isShowReturnsPayments);
		
		BaseSettingsActivity.isSourcePosStatement = SettingsParser.parseBool("isSourcePosStatement", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isSourcePosStatement);
		
		BaseSettingsActivity.isOpenEntryPreviousBalance = SettingsParser.parseBool("isOpenEntryPreviousBalance", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isOpenEntryPreviousBalance);
		
		BaseSettingsActivity.isShowSimpleCustomers = SettingsParser.parseBool("isShowSimpleCustomers", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isShowSimpleCustomers);
		
		BaseSettingsActivity.isShowLatinSearch = SettingsParser.parseBool("isShowLatinSearch", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isShowLatinSearch);
		
		SettingsStore.isShowLatinScreen = SettingsParser.parseBool("isShowLatinScreen", "00000000-0000-0000-0000-000000000000", SettingsStore.isShowLatinScreen);
		SettingsStore.isShowLatinName = SettingsParser.parseBool("isShowLatinName", "00000000-0000-0000-0000-000000000000", SettingsStore.isShowLatinName);
		SettingsStore.isShowCodeCard = SettingsParser.parseBool("isShowCodeCard", "00000000-0000-0000-0000-000000000000", SettingsStore.isShowCodeCard);
		
		SettingsStore.isShowLatinCard = SettingsParser.parseBool("isShowLatinCard", "00000000-0000-0000-0000-000000000000", SettingsStore.isShowLatinCard);
		SettingsStore.isShowCodeCust = SettingsParser.parseBool("isShowCodeCust", "00000000-0000-0000-0000-000000000000", SettingsStore.isShowCodeCust);
		
		BaseSettingsActivity.isAutoBackup = SettingsParser.parseBool("isAutoBackup", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isAutoBackup);
		
		SettingsStore.isZipBackup = SettingsParser.parseBool("isZipBackup", "00000000-0000-0000-0000-000000000000", SettingsStore.isZipBackup);
		
		SettingsStore.isMemoryBackup = SettingsParser.parseBool("isMemoryBackup", "00000000-0000-0000-0000-000000000000", SettingsStore.isMemoryBackup);
		SettingsStore.isDriveBackup = SettingsParser.parseBool("isDriveBackup",  "00000000-0000-0000-0000-000000000000", SettingsStore.isDriveBackup);
		
		BaseSettingsActivity.isShowPostedBillRole = SettingsParser.parseBool("isShowPostedBillRole", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isShowPostedBillRole);
		
		SettingsStore.isOneBackup = SettingsParser.parseBool("isOneBackup",  "00000000-0000-0000-0000-000000000000", SettingsStore.isOneBackup);
		
		SettingsStore.isOfflineBackup = SettingsParser.parseBool("isOfflineBackup",  "00000000-0000-0000-0000-000000000000", SettingsStore.isOfflineBackup);
		
		SettingsStore.isLockFiscalYear = SettingsParser.parseBool("isLockFiscalYear",  "00000000-0000-0000-0000-000000000000", SettingsStore.isLockFiscalYear);
		
		// The key "isMatWarehouseAuto2" differs from the field name. Keep it as written so stored
		// values still match.
		SettingsStore.isMatWarehouseAuto = SettingsParser.parseBool("isMatWarehouseAuto2",  "00000000-0000-0000-0000-000000000000", SettingsStore.isMatWarehouseAuto);
		
		SettingsStore.isMatWarehouseHide = SettingsParser.parseBool("isMatWarehouseHide",  "00000000-0000-0000-0000-000000000000", SettingsStore.isMatWarehouseHide);
		
		BaseSettingsActivity.isChangePriceTotalAcc = SettingsParser.parseBool("isChangePriceTotalAcc",   "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isChangePriceTotalAcc);
		
		BaseSettingsActivity.isChangePriceTotalPos = SettingsParser.parseBool("isChangePriceTotalPos",   "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isChangePriceTotalPos);
		
		BaseSettingsActivity.isEditTotalReadOnly = SettingsParser.parseBool("isEditTotalReadOnly",  "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isEditTotalReadOnly);
		
		// Falls back to the account defaults read in the GUID block, so these two lines must
		// follow that block.
		SettingsStore.accEndPeriodInventory = SettingsStore.readGuid("accEndPeriodInventory",  SettingsStore.accEndPeriodInventoryDefault);
		SettingsStore.accLastTimeGoods = SettingsStore.readGuid("accLastTimeGoods",       SettingsStore.accLastTimeGoodsDefault);
		
		SettingsStore.isAutoSizeImage = SettingsParser.parseBool("isAutoSizeImage",   "00000000-0000-0000-0000-000000000000", SettingsStore.isAutoSizeImage);
		
		BaseSettingsActivity.isShowSalesOrderDistribution = SettingsParser.parseBool("isShowSalesOrderDistribution",   "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isShowSalesOrderDistribution);
		
		// Reads over the edition-specific isPartPos set above, so a stored value re-enables POS
		// even on appType 12, 13 and 14.
		SettingsStore.isPartPos = SettingsParser.parseBool("isPartPos",   "00000000-0000-0000-0000-000000000000", SettingsStore.isPartPos);
		
		// The older isPartRestaurant flag sets partPosType: true, or absent, gives 1 and false
		// gives 0. A stored partPosType then overrides that mapping.
		if (SettingsParser.parseBool("isPartRestaurant", "00000000-0000-0000-0000-000000000000", true)) {
			SettingsStore.partPosType = 1;
		} else {
			SettingsStore.partPosType = 0;
		}
		SettingsStore.partPosType = SettingsStore.readInt(SettingsStore.partPosType, "partPosType",   "00000000-0000-0000-0000-000000000000");
		
		SettingsStore.isPartCurrency = SettingsParser.parseBool("isPartCurrency",   "00000000-0000-0000-0000-000000000000", SettingsStore.isPartCurrency);
		
		SettingsStore.isPartCostCenter = SettingsParser.parseBool("isPartCostCenter",   "00000000-0000-0000-0000-000000000000", SettingsStore.isPartCostCenter);
		
		SettingsStore.isPartHR = SettingsParser.parseBool("isPartHR",   "00000000-0000-0000-0000-000000000000", SettingsStore.isPartHR);
		
		SettingsStore.isPartEMR = SettingsParser.parseBool("isPartEMR",   "00000000-0000-0000-0000-000000000000", SettingsStore.isPartEMR);
		
		SettingsStore.isPartAppointments = SettingsParser.parseBool("isPartAppointments",   "00000000-0000-0000-0000-000000000000", SettingsStore.isPartAppointments);
		
		SettingsStore.isPartPointSystem = SettingsParser.parseBool("isPartPointSystem",   "00000000-0000-0000-0000-000000000000", SettingsStore.isPartPointSystem);

		// The key text must stay as written to match stored values.
		BaseSettingsActivity.isGiftTaxPrint = SettingsParser.parseBool("isGiftTaxtPrint",   "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isGiftTaxPrint);
		
		SettingsStore.isUsePartialTranslations = SettingsParser.parseBool("isUsePartialTranslations",   "00000000-0000-0000-0000-000000000000", SettingsStore.isUsePartialTranslations);
					
		SettingsStore.isUsePrintTranslations = SettingsParser.parseBool("isUsePrintTranslations",   "00000000-0000-0000-0000-000000000000", SettingsStore.isUsePrintTranslations);
		
		BaseSettingsActivity.isShowTotalNet = SettingsParser.parseBool("isShowTotalNet",   "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isShowTotalNet);
		
		SettingsStore.isConsolidateNumberPOS = SettingsParser.parseBool("isConsolidateNumberPOS",   "00000000-0000-0000-0000-000000000000", SettingsStore.isConsolidateNumberPOS);
		
		SettingsStore.isConsolidateNumDayPOS = SettingsParser.parseBool("isConsolidateNumDayPOS",   "00000000-0000-0000-0000-000000000000", SettingsStore.isConsolidateNumDayPOS);
		
		SettingsStore.isConsolidateTypePOS = SettingsParser.parseBool("isConsolidateTypePOS",   "00000000-0000-0000-0000-000000000000", SettingsStore.isConsolidateTypePOS);
		
		SettingsStore.isConsolidateTypeAcc = SettingsParser.parseBool("isConsolidateTypeAcc",   "00000000-0000-0000-0000-000000000000", SettingsStore.isConsolidateTypeAcc);
		
		SettingsStore.isShowPayBank = SettingsParser.parseBool("isShowPayBank",   "00000000-0000-0000-0000-000000000000", SettingsStore.isShowPayBank);
		
		SettingsStore.isShowPayCreditCard = SettingsParser.parseBool("isShowPayCreditCard",   "00000000-0000-0000-0000-000000000000", SettingsStore.isShowPayCreditCard);
		
		// Read as text and converted with ArbConvert.StrToBool, not with parseBool. The fallback
		// is the boolean written out as "true" or "false".
		String strIsShowPayGiftCard = SettingsStore.readString("isShowPayGiftCard", Boolean.toString(SettingsStore.isShowPayGiftCard), "00000000-0000-0000-0000-000000000000");
		SettingsStore.isShowPayGiftCard = ArbConvert.StrToBool(strIsShowPayGiftCard);
		
		SettingsStore.isShowPayPaypal = SettingsParser.parseBool("isShowPayPaypal",   "00000000-0000-0000-0000-000000000000", SettingsStore.isShowPayPaypal);
		
		SettingsStore.isShowConfidentiality = SettingsParser.parseBool("isShowConfidentiality",   "00000000-0000-0000-0000-000000000000", SettingsStore.isShowConfidentiality);
		
		SettingsStore.isImposeTaxCardMaterial = SettingsParser.parseBool("isImposeTaxCardMaterial",   "00000000-0000-0000-0000-000000000000", SettingsStore.isImposeTaxCardMaterial);
		
		BaseSettingsActivity.isRestartNumberDay = SettingsParser.parseBool("isRestartNumberDay",   "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isRestartNumberDay);
		
		SettingsStore.roundPrint = SettingsStore.readDouble("roundPrint", "00000000-0000-0000-0000-000000000000", SettingsStore.roundPrint);
		
		BaseSettingsActivity.isQuickPriceTotal = SettingsParser.parseBool("isQuickPriceTotal",   "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isQuickPriceTotal);
		
		SettingsStore.isMatWarehouseWarning = SettingsParser.parseBool("isMatWarehouseWarning",   "00000000-0000-0000-0000-000000000000", SettingsStore.isMatWarehouseWarning);
		
		SettingsStore.isAllowNamesRepeat = SettingsParser.parseBool("isAllowNamesRepeat",   "00000000-0000-0000-0000-000000000000", SettingsStore.isAllowNamesRepeat);
		
		SettingsStore.isAllowPhoneRepeat = SettingsParser.parseBool("isAllowPhoneRepeat",   "00000000-0000-0000-0000-000000000000", SettingsStore.isAllowPhoneRepeat);
		
		BaseSettingsActivity.isAllowCustNameRepeat = SettingsParser.parseBool("isAllowCustNameRepeat",   "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isAllowCustNameRepeat);
		
		SettingsStore.indexManufactureCast = SettingsStore.readInt(SettingsStore.indexManufactureCast, "indexManufactureCast", "00000000-0000-0000-0000-000000000000");
		
		BaseSettingsActivity.isManufacturedMaterial = SettingsParser.parseBool("isManufacturedMaterial",   "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isManufacturedMaterial);
		
		BaseSettingsActivity.isUseUnityOneSales = SettingsParser.parseBool("isUseUnityOneSales",   "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isUseUnityOneSales);
		
		// Falls back to companyDefault, which is read in the GUID block above.
		SettingsStore.companyInfoGUID = SettingsStore.readGuid("companyInfoGUID", SettingsStore.companyDefault);
		
		BaseSettingsActivity.isCustMapOnlyDistribution = SettingsParser.parseBool("isCustMapOnlyDistribution",   "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isCustMapOnlyDistribution);
		
		BaseSettingsActivity.isSalesOrderDistribution = SettingsParser.parseBool("isSalesOrderDistribution",   "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isSalesOrderDistribution);
		
		BaseSettingsActivity.locationSearchDistribution = SettingsStore.readDouble("locationSearchDistribution", "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.locationSearchDistribution);
		
		BaseSettingsActivity.phoneLengthDef = SettingsStore.readInt(BaseSettingsActivity.phoneLengthDef, "phoneLengthDef", "00000000-0000-0000-0000-000000000000");
		
		SettingsStore.countAdditionalCode = SettingsStore.readInt(SettingsStore.countAdditionalCode, "countAdditionalCode", "00000000-0000-0000-0000-000000000000");
		
		SettingsStore.countCodeMaterials = SettingsStore.readInt(SettingsStore.countCodeMaterials, "countCodeMaterials", "00000000-0000-0000-0000-000000000000");
		
		// Same text-then-convert path as isShowPayGiftCard.
		String strIsForceCostCustAuto = SettingsStore.readString("isForceCostCustAuto", Boolean.toString(SettingsStore.isForceCostCustAuto), "00000000-0000-0000-0000-000000000000");
		SettingsStore.isForceCostCustAuto = ArbConvert.StrToBool(strIsForceCostCustAuto);
		
		SettingsStore.isUseBranchNamePrint = SettingsParser.parseBool("isUseBranchNamePrint",   "00000000-0000-0000-0000-000000000000", SettingsStore.isUseBranchNamePrint);
		
		SettingsStore.mergeTime = SettingsStore.readString("mergeTime", SettingsStore.mergeTime,  "00000000-0000-0000-0000-000000000000");
		
		SettingsStore.isUserStatus = SettingsParser.parseBool("isUserStatus",   "00000000-0000-0000-0000-000000000000", SettingsStore.isUserStatus);
		
		BaseSettingsActivity.isActivationOptions = SettingsParser.parseBool("isActivationOptions",   "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isActivationOptions);
		
		BaseSettingsActivity.isPermanenceHR = SettingsParser.parseBool("isPermanenceHR",   "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isPermanenceHR);
		
		SettingsStore.isUploadLogoImagesDB = SettingsParser.parseBool("isUploadLogoImagesDB",   "00000000-0000-0000-0000-000000000000", SettingsStore.isUploadLogoImagesDB);
		
		BaseSettingsActivity.isUsePrinterEpsonOld = SettingsParser.parseBool("isUsePrinterEpsonOld",   "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isUsePrinterEpsonOld);
		
		BaseSettingsActivity.isUsePrinterSunmiOld = SettingsParser.parseBool("isUsePrinterSunmiOld",   "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isUsePrinterSunmiOld);
		
		BaseSettingsActivity.isShowNameReportSend = SettingsParser.parseBool("isShowNameReportSend",   "00000000-0000-0000-0000-000000000000", BaseSettingsActivity.isShowNameReportSend);
		
		SettingsStore.isConsolidateNumberAcc = SettingsParser.parseBool("isConsolidateNumberAcc",   "00000000-0000-0000-0000-000000000000", SettingsStore.isConsolidateNumberAcc);
		
		SettingsStore.isConsolidateNumberBranch = SettingsParser.parseBool("isConsolidateNumberBranch",   "00000000-0000-0000-0000-000000000000", SettingsStore.isConsolidateNumberBranch);
		
		SettingsStore.isDeleteFinalDB = SettingsParser.parseBool("isDeleteFinalDB",   "00000000-0000-0000-0000-000000000000", SettingsStore.isDeleteFinalDB);

		BaseSettingsActivity.maxDaily = SettingsStore.readInt(BaseSettingsActivity.maxDaily, "maxDaily", "00000000-0000-0000-0000-000000000000");
		
		// Stored values below 25 are raised to 25; for example, a stored 10 becomes 25, while 100
		// stays 100.
		if (BaseSettingsActivity.maxDaily < 25){
			BaseSettingsActivity.maxDaily = 25;
		}
		
		// Must come after companyInfoGUID is read. Company info is fetched once per reload, from
		// the final GUID.
		AppContext.companyInfo = AppContext.getCompanyInfo(SettingsStore.companyInfoGUID);

		// Repair runs only after all settings are in place, because it is started with the
		// database from the current context.
		if (AppContext.isRepairNeeded) {
			new DatabaseRepair(AppContext.getDatabase()).execute();
		}
		
		// The final step is posted to the UI thread, since this method may run off it. Task code 2
		// is passed unchanged.
		runOnUiThread(new UiActionTask(this, 2));
	}
	
}
