/*
 * Keeps the program's settings as static fields and stores named options in the Options table of
 * the open database, with an in-memory row cache (optionsCache) in front of it. A small set of
 * device values goes to Android shared preferences instead. Reads go through readOption into
 * queryOption, which tries the cache first, then the database (a stored procedure on MSSQL when
 * isUseProcedures is set, else a plain select), and falls back to the caller's default. Writes go
 * through saveOption, which skips a cached value that is unchanged and then calls saveOptionToDb.
 * reloadSettings fills the cache with the rows of the all-zero GUID and of lastLoginUserGUID,
 * clearSettingCache empties it, and updateCache grows it into spare slots, so lastLoginUserGUID
 * must be set before reloadSettings for that user's rows to be served from memory. The remaining
 * methods derive feature gates from AccountUtils.billingMode, the database type and the licence
 * state.
 */
package acc.db.accapp;

import android.content.SharedPreferences;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public abstract class SettingsStore extends BaseActivity2 {

  /**
   * The static fields below are the settings held in memory and shared by the whole process.
   * saveToPreferences writes a fixed subset of them to shared preferences; this class keeps the
   * others only in memory.
   */
  public static int indexCurrency;
  public static boolean isAccountEnabled = true;
  public static boolean isAlwaysScreenHorizontally;
  public static boolean isShowPrice = true;
  public static boolean isPrintDirect;
  public static int versionCodeCheck;
  public static boolean isShowCost;
  public static boolean isBusinessFeature;
  public static int versionCodePackage;
  public static boolean isShowBalance;
  public static boolean isSingleUser;
  public static String checkUpdate = "";
  public static boolean isShowQuantity = true;
  public static boolean isDeliveryFeature;
  public static boolean isPrintHeader = true;
  public static boolean isShowDiscount;
  public static boolean isPosFeature;
  public static boolean isPrintDemoEnabled;
  public static boolean isShowTax;
  public static boolean isPrintFooter;
  public static boolean isModifiedBillDB;
  public static boolean isShowNotes;
  public static boolean isPrintLogo;
  public static boolean isPrintQR;
  public static boolean isShowBarcode;
  public static boolean isPrintNotes = true;
  public static boolean isPrintBalance = true;
  public static boolean isShowImage;
  public static boolean isPrintCustomer = true;
  public static boolean isPrintDate = true;
  public static boolean isShowUnit;
  public static boolean isPrintBarcode;
  public static boolean isPrintUnit = true;
  public static boolean isShowStore;
  public static boolean isPrintCost;
  public static boolean isPrintPrice = true;
  /**
   * Each GUID setting starts as the all-zero GUID, the same text that the methods below compare
   * against.
   */
  public static String defaultBranchGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isPrintKitchen;
  public static boolean isPrintTotal = true;
  public static boolean isShowCostCenter;
  /**
   * isPrintModeSingle is true only when this is 1, so single mode is the starting state.
   */
  public static int indexPrintMode = 1;
  public static String defaultExpensesGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isShowSalesman;
  public static int activityID;
  public static String defaultRevenuesGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isShowCustomer;
  /**
   * clearSettingCache resets this to 0.
   */
  public static int pendingCount;
  public static String defaultCapitalGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isShowDate;
  /**
   * defaultIndex, selectedIndex and lastIndex are the values getSelectedIndex chooses among; -1 in
   * selectedIndex means no choice has been made.
   */
  public static int defaultIndex;
  public static String defaultProfitGUID = "00000000-0000-0000-0000-000000000000";
  public static int indexPrice;
  public static int selectedIndex = -1;
  public static boolean isPrintCopy;
  public static int indexUnit;
  public static int lastIndex;
  /**
   * isProcedureSupported returns this flag for SQLite2 databases.
   */
  public static boolean isSqliteSupported = true;
  public static String defaultInventoryGUID = "00000000-0000-0000-0000-000000000000";
  public static int printCopies = 3;
  public static boolean isSoundEnabled = true;
  public static String defaultCostGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isVibrateEnabled = true;
  public static boolean isCheckQuantity;
  public static double taxRate;
  /**
   * These two equal the numbers getBuildNumber returns, but that method uses its own literals and
   * does not read these fields.
   */
  public static int primaryBuildNumber = 3309;
  public static boolean isCheckPrice;
  public static double discountRate;
  public static int secondaryBuildNumber = 2528;
  public static boolean isCheckCost;
  public static double extraRate;
  public static int indexPrinter;
  public static boolean isCheckCredit;
  public static boolean isShowTotal;
  public static int indexPaper;
  public static boolean isCheckDuplicate;
  public static boolean isShowSerial = true;
  public static int countDigits = 6;
  public static boolean isAutoSync;
  public static String defaultCashGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isSyncOnlyLatest = true;
  public static String defaultVatGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isAutoBackup;
  public static String defaultBankGUID = "00000000-0000-0000-0000-000000000000";
  /**
   * With an MSSQL database, this flag routes option reads (through usesProcedures) and option
   * writes (in saveOptionToDb) through stored procedures.
   */
  public static boolean isUseProcedures = true;
  public static int indexLanguage = 1;
  public static boolean isAutoUpdate;
  public static String defaultSalesGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isAutoPrint;
  public static int intervalSync = 10;
  public static boolean isAutoSave;
  public static String defaultPurchasesGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isShowKeyboard;
  public static boolean isShowGrid;
  public static boolean isTimeoutServerBig;
  public static String defaultReturnSalesGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isShowToolbar;
  public static boolean isShowStatus;
  public static boolean isSyncAllUsers;
  public static String defaultReturnPurchasesGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isShowMenu;
  public static boolean isShowSearch;
  public static boolean isShowCategories = true;
  public static String defaultDiscountGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isShowItems = true;
  public static boolean isShowFavorites;
  public static boolean isShowTables;
  public static String defaultExtraGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isShowSections = true;
  public static boolean isShowOrders;
  public static boolean isShowDelivery;
  public static String defaultTaxGUID = "00000000-0000-0000-0000-000000000000";
  public static String defaultCardGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isAllowEditPrice = true;
  public static boolean isAllowDelete = true;
  public static String defaultStoreGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isAllowReturn;
  public static boolean isAllowDiscount = true;
  public static boolean isAllowCredit = true;
  public static String defaultCostCenterGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean fontScale;
  public static boolean isAllowPrint = true;
  public static boolean isStartHelp = true;
  public static String defaultCurrencyGUID = "00000000-0000-0000-0000-000000000000";
  public static double lineSpacing = 2.0;
  public static boolean isAllowExport;
  /**
   * Required by isSqlReady and isServerSyncReady; saved in shared preferences.
   */
  public static boolean isAppOffline;
  public static String defaultCustomerGUID = "00000000-0000-0000-0000-000000000000";
  public static int pageSize = 10;
  public static boolean isAllowImport = true;
  public static boolean isBuyingSubscription;
  public static String defaultSupplierGUID = "00000000-0000-0000-0000-000000000000";
  public static int decimalPrice = 2;
  public static boolean isAllowSync = true;
  public static boolean isLockPrice;
  public static String defaultSalesmanGUID = "00000000-0000-0000-0000-000000000000";
  public static int decimalQuantity = 2;
  public static boolean isLockDate = true;
  public static boolean isLogAutomaticallyDB;
  public static String defaultGroupGUID = "00000000-0000-0000-0000-000000000000";
  public static String documentExternal = "";
  public static boolean isLockStore = true;
  public static boolean isLockCustomer;
  public static String defaultMaterialGUID = "00000000-0000-0000-0000-000000000000";
  public static String documentSDCard = "";
  public static boolean isLockCostCenter = true;
  public static boolean isUseBarcode = true;
  public static String defaultUnitGUID = "00000000-0000-0000-0000-000000000000";
  public static String serialNumber = "";
  public static boolean isUseScale;
  public static boolean isUseCamera;
  public static String defaultTableGUID = "00000000-0000-0000-0000-000000000000";
  public static String deviceInfo = "";
  public static boolean isUseBluetooth;
  public static boolean isUseWifi = true;
  public static String defaultSectionGUID = "00000000-0000-0000-0000-000000000000";
  public static String deviceGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isRunServerSQL;
  /**
   * isAdminVisible consults this only for a database that is not MSSQL and whose version is not 1.
   */
  public static boolean isShowAdmin = true;
  public static String defaultDriverGUID = "00000000-0000-0000-0000-000000000000";
  public static String fingerprintGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isRunServerHosts;
  public static boolean isUseUsb;
  public static String defaultAreaGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isUseCashDrawer;
  public static boolean isUseDisplay;
  public static boolean isUseKitchen;
  public static String defaultPayTypeGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isUseTables;
  public static boolean isUseUnits = true;
  public static String defaultBillTypeGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isUseSerials;
  public static boolean isLoginUserAuto;
  public static String defaultVoucherTypeGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isUseExpiry = true;
  public static boolean isUseColors = true;
  public static String defaultEntryTypeGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isUseSizes;
  public static boolean isVerticalMain;
  /**
   * saveToPreferences stores this as the code 0, 1 or 2.
   */
  public static FontSize typeSize = FontSize.Small;
  public static String keyRegister = "";
  public static String adsUrl = "";
  public static String dataPath = "Data;";
  public static int indexSelectDB = -1;
  public static String keyActivation = "";
  public static String customerRegister = "";
  public static String phoneRegister = "";
  public static String emailRegister = "";
  /**
   * reloadSettings caches this user's option rows together with those of the all-zero GUID;
   * clearSettingCache resets it to the all-zero GUID.
   */
  public static String lastLoginUserGUID = "00000000-0000-0000-0000-000000000000";
  public static String defaultPriceGUID = "00000000-0000-0000-0000-000000000000";
  public static int textSize = 16;
  public static int versionLow = 0;
  public static int indexRunActivity = -1;
  public static String lastBackupPath = "";
  public static String lastBackupDate = "";
  public static String lastSyncDate = "";
  public static int countSync = 0;
  public static int countBackup = 0;
  public static String loginUser = "";
  public static String displayCountry = "";
  public static String displayAgent = "";
  public static String displayLicensed = "";
  public static String serverDB = "";
  public static String loginUserName = "";
  public static String loginUserPass = "";
  public static boolean isFirstRun = true;
  public static boolean isShowWelcome = true;
  public static boolean isShowTips = true;
  public static boolean isShowRate = true;
  public static boolean isRated = false;
  public static boolean isShared = false;
  public static boolean isDebugMode = false;
  public static boolean isAutoCheckUpdate = true;
  public static boolean isHideAds = false;
  public static boolean isPremium = false;
  public static boolean isShowAds = true;
  public static boolean isTestMode = false;
  public static boolean isResetData = false;
  public static boolean isKeepScreenOn = true;
  public static boolean isFullScreen = true;
  public static String backupTime = "00:00";
  public static boolean isBackupDaily = true;
  public static boolean isBackupCloud = false;
  public static double minBalance = 0.0;
  public static double exchangeRate = 1.0;
  public static int decimalTotal = 2;
  public static int decimalRate = 3;
  /**
   * getAccessLevel returns this value for every billing mode except 15.
   */
  public static int defaultAccessLevel = 3;
  public static int maxRows = 100;
  public static int maxRetries = 5;
  public static boolean isSyncRunning = false;
  public static boolean isSyncPending = false;
  /**
   * Option cache: each row is {key, value, user GUID, SystemID}, and an empty key marks a free
   * slot. While this is null, every read goes to the database.
   */
  public static String[][] optionsCache = null;

  // The waiter this device works as (waiter, delivery and catalogue programs): the Hosts row whose
  // user (UserBillGUID) is the logged-in user, and the two POS patterns of that row. Read by
  // loadHostSession at every login.
  public static String hostGuid = "00000000-0000-0000-0000-000000000000";
  public static String firstPosPatternGuid = "00000000-0000-0000-0000-000000000000";
  public static String secondPosPatternGuid = "00000000-0000-0000-0000-000000000000";
  // The user chose to go on without the server (DialogClickListener4 9): automatic syncs are
  // skipped until a sync is asked for.
  public static boolean isSkipped = false;

  // Read by the program but given by no setting, key or screen in any version: each keeps the
  // default its use implies (see notes/settings-leftovers.md).
  public static String togoPatternsGUID = "00000000-0000-0000-0000-000000000000";
  public static String deliveryPatternsGUID = "00000000-0000-0000-0000-000000000000";
  public static boolean isViewOnly = false;
  public static boolean checkWaiter = false;
  public static boolean showAllUnits = false;
  public static boolean useStores = false;
  public static boolean useSerials = false;
  public static boolean useExpiry = false;
  public static boolean useColors = false;
  public static double imageWidth = 0.0;
  public static double imageHeight = 0.0;
  public static boolean saveWithoutPrint = false;
  public static boolean recalcBeforeSave = false;
  public static boolean customerSearchPhone = false;
  public static boolean notifyTableChange = false;
  public static boolean checkUnitUsage = false;
  public static boolean useSaveOption = false;
  public static boolean skipTableSync = false;
  public static boolean isA4PreviewHidden = false;
  public static boolean isFeatureOn = false;
  public static boolean isSkipPathCheck = false;
  public static int materialBalanceParam = 0;
  public static boolean addPrefix = false;
  // The arguments of proGenerateEntryBill after the program code: its mode, and its cost centre,
  // store and branch options.
  public static int entryProcOption = 0;
  public static boolean entryProcSetting = false;
  public static boolean entryProcMode = false;
  public static boolean entryProcValue = false;
  // Start state of the main menu: the start screen of the display program (0 the display, else
  // the role screen), the waiter buttons, a forced licence check, a forced update warning and a
  // repair of the database after the settings are read.
  public static int screenType = 0;
  public static boolean waiterEnabled = true;
  public static boolean isCheckActivation = false;
  public static boolean isForceUpdate = false;
  public static boolean isRepairNeeded = false;

  // Settings kept in table Options: AppMenuBase.reloadLanguageDB reads the program-wide ones,
  // AccountSelection.reloadSettingUser the per-user ones, and AccountSelection.saveAllSettings
  // writes both back under the same keys.
  public static String accEndPeriodInventoryDefault = "00000000-0000-0000-0000-000000000000";
  public static String accLastTimeGoodsDefault = "00000000-0000-0000-0000-000000000000";
  public static String accountMerchandiseFirstTermDefault = "00000000-0000-0000-0000-000000000000";
  public static int appMode;
  public static int bufferSize;
  public static String cachedAccountGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedAppGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedBrandGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedCategoryGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedCompanyGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedCustomerGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedDeviceGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedHostGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedItemGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedLoginGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedOptionsGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedOrderGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedOutletGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedPrinterGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedReceiptGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedRegionGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedReportGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedSessionGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedShiftGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedShopGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedStaffGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedSupplierGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedSystemGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedTableGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedTerminalGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedUserGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedWaiterGUID = "00000000-0000-0000-0000-000000000000";
  public static String cachedWarehouseGUID = "00000000-0000-0000-0000-000000000000";
  public static String closingTime = "00:00";
  public static int columnCount = 2;
  public static String companyDefault = "00000000-0000-0000-0000-000000000000";
  public static int copiesPrintBill = 1;
  public static int copiesPrintKitchen = 1;
  public static int copyCount = 2;
  public static int countColumnsGroups = 3;
  public static int countColumnsMaterials = 4;
  public static int countColumnsPos = 5;
  public static int countColumnsTables = 2;
  public static int countDaysReminder = 30;
  public static int countGroupsPage = 10;
  public static int countMaterialsPage = 10;
  public static int countRecentItems = 10;
  public static int countRepeatWarnings = -1;
  public static int countRowsGroups = 3;
  public static int countRowsPos = 4;
  public static int currencyDecimalCount = 3;
  public static String dataSourceSuffix = "";
  public static int dateFormatLength = 6;
  public static int decimalDigits;
  public static int decimalNumberCalc = 4;
  public static int decimalPlaces = 2;
  public static int decimalSeparatorIndex = 0;
  public static String defaultBackupGUID = "00000000-0000-0000-0000-000000000000";
  public static String defaultBankPosGUID = "00000000-0000-0000-0000-000000000000";
  public static String defaultBoxPosGUID = "00000000-0000-0000-0000-000000000000";
  public static String defaultBranchPosGUID = "00000000-0000-0000-0000-000000000000";
  public static String defaultCardPosGUID = "00000000-0000-0000-0000-000000000000";
  public static String defaultCostCenterPosGUID = "00000000-0000-0000-0000-000000000000";
  public static String defaultCurrencyPosGUID = "00000000-0000-0000-0000-000000000000";
  public static String defaultCustomerPosGUID = "00000000-0000-0000-0000-000000000000";
  public static String defaultDelegateGUID = "00000000-0000-0000-0000-000000000000";
  public static String defaultEmployeeGUID = "00000000-0000-0000-0000-000000000000";
  public static String defaultGiftPosGUID = "00000000-0000-0000-0000-000000000000";
  public static String defaultNote = "";
  public static String defaultPatternGUID = "00000000-0000-0000-0000-000000000000";
  public static String defaultPaypalPosGUID = "00000000-0000-0000-0000-000000000000";
  public static double defaultRate;
  public static String defaultRouteGUID = "00000000-0000-0000-0000-000000000000";
  public static String defaultStorePosGUID = "00000000-0000-0000-0000-000000000000";
  public static String defaultSupplierPosGUID = "00000000-0000-0000-0000-000000000000";
  public static String defaultSystemGUID = "00000000-0000-0000-0000-000000000000";
  public static String defaultTax2GUID = "00000000-0000-0000-0000-000000000000";
  /**
   * getCurrentUserGUID falls back to this value while AppContext.userGuid is the all-zero GUID.
   */
  public static String defaultUserGUID = "00000000-0000-0000-0000-000000000000";
  public static String defaultVehicleGUID = "00000000-0000-0000-0000-000000000000";
  public static int demoPrintLimit = -1;
  public static int editionLimit = 0;
  public static int errorCount = 0;
  public static double exchangeRateDefault = 1.0;
  public static int groupSeparatorIndex = 0;
  public static int indexPrintFont = 0;
  public static int indexPrintFontSize = 0;
  public static int indexQuickPeriod = 0;
  public static int indexSearchLatin = 0;
  public static int indexStartScreen = 1;
  public static boolean isAccBalancesWarning = false;
  public static boolean isAccNatureWarning = false;
  public static boolean isActivationOptions = false;
  public static boolean isAlertManufactureOrder = false;
  public static boolean isAssignUser = false;
  public static boolean isAutoAddRawMaterials = false;
  public static boolean isAutoChangeCurrencyEntry = false;
  public static boolean isAutoCloseExecution = false;
  public static boolean isAutoPosting = false;
  public static boolean isAutoRefresh = true;
  public static boolean isAutoSubEmployee = false;
  public static boolean isBackupEnabled;
  public static boolean isBackupOnExit = false;
  public static boolean isBackupRunning = false;
  public static boolean isBalanceAccDate = false;
  public static boolean isBalanceMatDate = false;
  public static boolean isBarcodeEnabled;
  public static boolean isBarcodeOn = true;
  public static boolean isCacheEnabled;
  public static boolean isCashDrawer = false;
  public static boolean isChangeDiscountBill = false;
  public static boolean isChangePriceBill = false;
  public static boolean isChangePriceManufacture = true;
  public static boolean isChangePriceManufactureBill = true;
  public static boolean isChangePriceProduction = true;
  public static boolean isChangePriceService = true;
  public static boolean isCheckBalanceOffline = false;
  public static boolean isCheckManufactureOrder = true;
  public static boolean isCheckTotalSecondPrinter = false;
  public static boolean isClassicReceipt = true;
  public static boolean isCloseOnExit;
  public static boolean isCollapsed;
  public static boolean isCompactMode = false;
  public static boolean isConfirmDelete = true;
  public static boolean isConfirmEnabled = false;
  public static boolean isConfirmExit = true;
  public static boolean isConfirmPrint = true;
  public static boolean isConfirmSave = true;
  public static boolean isCostByBranch = true;
  public static boolean isCostByCostCenter = true;
  public static boolean isCostByUser = false;
  public static boolean isCostByWarehouse = false;
  public static boolean isCouponEnabled;
  public static boolean isCustomerEnabled = false;
  public static boolean isDeleteAllowed;
  public static boolean isDemoLogged = false;
  public static boolean isDemoMode = false;
  public static boolean isDeviceLinked = false;
  public static boolean isDisplayEnabled;
  public static boolean isDisplayReady = false;
  public static boolean isDocumentEnabled = true;
  public static boolean isEditPostedBill = true;
  public static boolean isEditPostedEntry = false;
  public static boolean isExecuteBill = true;
  public static boolean isExportMySQL = false;
  public static boolean isFingerprintEnabled = false;
  public static boolean isFirstLaunch = false;
  public static boolean isForceCostCustAuto = false;
  public static boolean isFullEdition = true;
  public static boolean isGiftEnabled;
  public static boolean isGiftPrint = false;
  public static boolean isHelpActive = false;
  public static boolean isHidePackageList = false;
  public static boolean isIncludeAccBalancePOS = true;
  public static boolean isIncludeVATCostEntry = false;
  public static boolean isIncludeVATCostReport = false;
  public static boolean isKeyAllowed;
  public static boolean isLargeScreen = true;
  public static boolean isLatinMostly = false;
  public static boolean isLicensed = false;
  public static boolean isLimitSinglePayment = false;
  public static boolean isLocked = false;
  public static boolean isLogOn = true;
  public static boolean isLoyaltyCards = false;
  public static boolean isManualPosting = false;
  public static boolean isManufactureExchange = false;
  public static boolean isManufactureQuality = false;
  public static boolean isManufactureRefuse = true;
  public static boolean isManufactureStage = false;
  public static boolean isManufactureWaste = false;
  public static boolean isMapBuildings = false;
  public static boolean isMapCompass = false;
  public static boolean isMapDarkMode = false;
  public static boolean isMapSatellite = false;
  public static boolean isMapTraffic = false;
  public static boolean isMatWarehouseAutoAll = true;
  public static boolean isMigrated = false;
  public static boolean isModifiedBillPos = false;
  public static boolean isMultiAssemblingMaterial = true;
  public static boolean isMultiBranch = false;
  public static boolean isNetworkAvailable;
  public static boolean isNoteEnabled = true;
  public static boolean isNotifyEnabled;
  public static boolean isOfflineMode;
  public static boolean isPartDelivery = false;
  public static boolean isPartManufacture = false;
  public static boolean isPartPointSystem = false;
  public static boolean isPaymentEnabled;
  public static boolean isPopupEnabled;
  public static boolean isPostByTurnover = false;
  public static boolean isPostedBillReadOnly = false;
  public static boolean isPrintCashier = true;
  public static boolean isPrintEnabled;
  public static boolean isPrintEnabledDefault;
  public static boolean isShowLatinName = false;
  public static boolean isPrintImageSmall = false;
  public static boolean isPrintingCopies;
  public static boolean isPrintMainMaterials = true;
  public static boolean isPrintOnSave = true;
  public static boolean isPrintPending;
  public static boolean isPrintPlace = false;
  public static boolean isPrintReceiptOn;
  public static boolean isPrintRecipe = false;
  public static boolean isPrintWithoutReasons = false;
  public static boolean isProgrammedPosting = true;
  public static boolean isPromptEnabled;
  public static boolean isQrEnabled;
  public static boolean isReadonly = false;
  public static boolean isRecalculate = false;
  public static boolean isReceiptEnabled = false;
  public static boolean isRemoteAccess = false;
  public static boolean isRemoteDatabase = false;
  public static boolean isReportEnabled;
  public static boolean isReportOpen;
  public static boolean isReportPrintOnly = false;
  public static boolean isRequireNotes = false;
  public static boolean isResetLoyaltyCards = false;
  public static boolean isRestricted = false;
  public static boolean isRetryOnFail = false;
  public static boolean isRoundingEnabled;
  public static int isSalesEnabled;
  public static boolean isSaveFromStart = false;
  public static boolean isSaveManufactureResult = false;
  public static boolean isSaveMaterialsEachTime = false;
  public static boolean isSaveStoreOperations = true;
  public static boolean isSaveTableExtended = true;
  public static boolean isSearchEnabled;
  public static boolean isSearchOpen = false;
  public static boolean isSearchRunning = true;
  public static boolean isSelectBaseList = false;
  public static boolean isSelectBonusCardFirst = false;
  public static boolean isSendingLog;
  public static boolean isServerSync;
  public static boolean isShowBillAlert = true;
  public static boolean isShowBillNote = false;
  public static boolean isShowBranchAll = false;
  public static boolean isShowCodeAccount = true;
  public static boolean isShowCodeBill = false;
  public static boolean isShowCodeBranch = true;
  public static boolean isShowCodeCostCenter = true;
  public static boolean isShowCodeMaterial = true;
  public static boolean isShowCodeStore = true;
  public static boolean isShowCodeUser = false;
  public static boolean isShowCustomerBill = false;
  public static boolean isShowCustomerName;
  public static boolean isShowEmployeeBill = false;
  public static boolean isShowHeader;
  public static boolean isShowHints = true;
  public static boolean isShowImages = true;
  public static boolean isShowImageSearch = false;
  public static boolean isShowLatinBill = false;
  public static boolean isShowLatinReport = false;
  public static boolean isShowLCD = true;
  public static boolean isShowLogo = true;
  public static boolean isShowLogos;
  public static boolean isShowMap;
  public static boolean isShowMaterialNote = false;
  public static boolean isShowNameReportPrint = true;
  public static boolean isShowNotesPrint = false;
  public static boolean isShowPostedBill = false;
  public static boolean isShowPrices;
  public static boolean isShowPurchaseOrder = false;
  public static boolean isShowQuickDiscount = false;
  public static boolean isShowQuickQty = false;
  public static boolean isShowReports = false;
  public static boolean isShowReservedQty = false;
  public static boolean isShowSalesOrder = false;
  public static boolean isShowSplash = true;
  public static boolean isShowStartGuide = true;
  public static boolean isShowSupplierBill = false;
  public static boolean isShowTaxes = true;
  public static boolean isShowTotals = true;
  public static boolean isSmallSpacing = false;
  public static boolean isSmsEnabled;
  public static boolean isSplitBill;
  public static boolean isSplitEnabled;
  public static boolean isSqlServerFeatures = true;
  public static boolean isStockEnabled = false;
  public static boolean isSyncEnabled;
  public static boolean isSyncEnabledDefault;
  public static boolean isSyncLogs;
  public static boolean isSyncReady = true;
  public static boolean isTableAutoTransfer = true;
  public static boolean isTableEnabled = false;
  public static boolean isTaxEnabled;
  public static boolean isTouchMode;
  public static boolean isTrialExpired = false;
  public static boolean isUseDropDownLists = true;
  public static boolean isUseFunctionKeysHR = false;
  public static boolean isUsePrinterGenericOld = false;
  public static boolean isUserBranchOnly = false;
  public static boolean isUseTranslations = false;
  public static boolean isVersionChecked;
  public static boolean isVisible;
  public static boolean isWaitingServer;
  public static double lastAmount = 0.0;
  public static int lastBillNumber = 0;
  public static String lastCommand = "";
  public static double lastDiscount = 0.0;
  public static int lastEntryNumber = 0;
  public static int lastOrderNumber = 0;
  public static String lastQuery = "";
  public static int lastReceiptNumber = 0;
  public static double lastTotal = 0.0;
  public static String listDataFolders = "Data;";
  public static int maxItems = 3;
  public static int maxRetry = 3;
  public static int maxTableCount = 100;
  public static double minimumAmount = 0.0;
  public static String nullGUID = "00000000-0000-0000-0000-000000000000";
  public static int pageCount;
  public static int pageLimit = 100;
  public static int pageSizeDefault;
  public static String patternAssembleDefault = "00000000-0000-0000-0000-000000000000";
  public static String patternDisassemblyDefault = "00000000-0000-0000-0000-000000000000";
  public static String patternReceiptDefault = "00000000-0000-0000-0000-000000000000";
  public static int periodMonthBackup = 1;
  public static int phoneCountryIndex = 1;
  public static String printAddress = "";
  public static String printFooter = "";
  public static String printHeader = "";
  public static int printMarginSize = 10;
  public static String printNote = "";
  public static double printResolutionA4;
  public static double printResolutionSticker;
  public static double printScale = 1.0;
  public static double printScaleLarge = 2.0;
  public static double printScaleSmall = 1.5;
  public static String printSlogan = "";
  public static String printTitle = "";
  public static int recipeDescriptionMode = 0;
  public static String recipeInstruction = "";
  public static String recipeNote = "";
  public static int retryCount = 0;
  public static int roundIntegerMode = 1;
  public static int rowsPerPage;
  public static String selectedDbName = "";
  public static String serverAddress = "";
  public static int sizeImageSearch = 11;
  public static int sizeLogo = 5;
  public static int sizeLogoPrint = 5;
  public static int soundRoleSystem = 0;
  public static boolean startLangDB;
  public static int tableCount;
  public static int typeCalDiscExtra = 0;
  /**
   * Same two numbers as the initial values of primaryBuildNumber and secondaryBuildNumber.
   */
  public static int versionCodeCurrent = 3309;
  public static int versionCodeMinimum = 2528;
  public static boolean zoomScale;


  /**
   *
   * <br><b>Description:</b> read option as int
   * <br>
   * <br><b>Parameters:</b>
   * <br>     int defaultValue
   * <br>     String keyName
   * <br>     String userGUID
   * <br>
   * <br><b>Return:</b>
   * <br>     int
   */
  public static int readOptionInt(int defaultValue, String keyName, String userGUID) {
    // The default travels as its decimal text. For example, a default of 10 goes in as "10", and a
    // key with no stored row comes back as 10 once converted.
    String option = readOption(keyName, Integer.toString(defaultValue), userGUID);
    int resultInt = ArbConvert.StrToInt(option);
    return resultInt;
  }

  /**
   * Billing modes 2, 3, 5, 6, 8 and 9 get 2528 and every other mode gets 3309; for example, mode 1
   * returns 3309 and mode 6 returns 2528. Changing primaryBuildNumber or secondaryBuildNumber does
   * not change this result.
   */
  public static int getBuildNumber() {

    if (AccountUtils.billingMode == 2
            || AccountUtils.billingMode == 3
            || AccountUtils.billingMode == 5
            || AccountUtils.billingMode == 8
            || AccountUtils.billingMode == 9
            || AccountUtils.billingMode == 6) {
      return 2528;
    } else {
      return 3309;
    }
  }

  /**
   * Returns the stored text for key under userGUID, or value when nothing is found or the lookup
   * fails. Only rows with an empty SystemID count, both in the cache and in the database.
   */
  public static String queryOption(ArbDbSQL db, String key, String value, String userGUID) {


    try {
      // A cache hit returns at once without touching db, and the first slot whose key, user and
      // empty SystemID all match wins.
      if (optionsCache != null) {
        for (int i = 0; i < optionsCache.length; i++) {
          if (optionsCache[i][0].equals(key)) {

            if (optionsCache[i][2].equals(userGUID)) {

              if (optionsCache[i][3].equals("")) {

                value = optionsCache[i][1]; //read from cache
                return value;

              }
            }

          }
        }
      }
    } catch (Exception e) {
      // A failing cache scan is only logged; the lookup then goes on to the database.
      ArbGlobal.addError("DB147", e);
    }

    // Procedure path: proGetOptions receives the key, the default, the user and an empty SystemID,
    // and the Name column of its first row is the answer.
    if (usesProcedures()) {

      try {

        // Each argument is quoted by SqlLiterals, text as Unicode and the user as a GUID; the
        // closing empty string is the SystemID.
        String sql = " exec proGetOptions " + SqlLiterals.quoteUnicode(key);
        sql += ", " + SqlLiterals.quoteUnicode(value);
        sql += ", " + SqlLiterals.quoteGuid(userGUID);
        sql += ", " + SqlLiterals.quoteUnicode("");

        ArbDbCursor cursor = db.rawQuery(sql);

        // With no row, the default is returned and this branch caches nothing.
        String name = value;
        try {
          cursor.moveToFirst();
          if (!cursor.isAfterLast()) {
            name = cursor.getStr("Name");
            // Caching the found value lets the next read of this key and user skip the database,
            // provided the cache exists and has a matching or free slot.
            updateCache(key, name, userGUID);
          }
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }


        return name;
      } catch (Exception e) {
        // On failure, control leaves the if and the method returns the default.
        ArbGlobal.addError("DB500", e);
      }

    } else {

      ArbDbCursor cursor = null;

      try {

        String name = value;

        try {

          // The key and user are embedded through sqlLiteral, which doubles single quotes.
          String sql = " select Name from Options " +
                  " where KeyName = " + sqlLiteral(key) + " and UserGUID = " + sqlLiteral(userGUID) + " and SystemID = ''";

          cursor = db.rawQuery(sql);
          cursor.moveToFirst();

          // When a row is found, its Name is returned and cached. When it is missing and the user
          // is anything other than the all-zero GUID, the default is written to Options and to the
          // cache so that later reads find it. For the all-zero GUID nothing is written and the
          // default is simply returned.
          if (!cursor.isAfterLast()) {

            name = cursor.getStr("Name");

            updateCache(key, name, userGUID);

          } else if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {

            // not stored yet for this user: store the default value
            saveOptionToDb(db, key, value, userGUID);

            updateCache(key, value, userGUID);

          }

        } finally {

          if (cursor != null) {
            cursor.close();
          }

        }

        return name;

      } catch (Exception e) {
        // A failing select or save lands here after the finally block has closed the cursor, and
        // the default is then returned.
        ArbGlobal.addError("DB500", e);
      }


    }


    // Reached only after an exception was caught on either path.
    return value;

  }

  /**
   * The third argument is the GUID of the user the option belongs to. Every read method of this
   * class ends up here, with the database that AppContext.getDb returns at call time.
   */
  public static String readOption(String KeyName, String OldValue, String paramValue) {
    String name = OldValue;
    ArbDbSQL db = AppContext.getDb();
    name = queryOption(db, KeyName, OldValue, paramValue);
    return  name;
  }

  /**
   * Finds the waiter (Hosts row) whose user is userGUID and keeps its GUID and its two POS
   * patterns; a user who is no waiter leaves all three at the all-zero GUID.
   */
  public static void loadHostSession(String userGUID) {
    // Resetting before the query means that a missing row or a failed query leaves the all-zero
    // GUID, not the previous user's waiter.
    hostGuid = "00000000-0000-0000-0000-000000000000";
    firstPosPatternGuid = "00000000-0000-0000-0000-000000000000";
    secondPosPatternGuid = "00000000-0000-0000-0000-000000000000";
    ArbDbCursor cursor = null;
    try {
      // The user GUID is quoted through SqlLiterals.quoteGuid before it goes into the query.
      cursor = AppContext.getDb().rawQuery("select GUID, PosPatternsGUID, PosPatterns2GUID from Hosts where UserBillGUID = " + SqlLiterals.quoteGuid(userGUID));
      cursor.moveToFirst();
      // If several Hosts rows share the user, only the first row read is used.
      if (!cursor.isAfterLast()) {
        hostGuid = cursor.getGuid("GUID");
        firstPosPatternGuid = cursor.getGuid("PosPatternsGUID");
        secondPosPatternGuid = cursor.getGuid("PosPatterns2GUID");
      }
    } catch (Exception e) {
      ArbGlobal.addError("DB434", e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  public static String getCurrentUserGUID() {

    // AppContext.userGuid wins when it is set. Otherwise defaultUserGUID is used, and while that
    // is also unchanged, option reads and writes land on the rows stored under the all-zero GUID.
    if (!AppContext.userGuid.equals("00000000-0000-0000-0000-000000000000")) {

      return AppContext.userGuid;

    } else {

      return SettingsStore.defaultUserGUID;

    }

  }


  /**
   * Returns four strings that are never null: [0] Version, [1] VersionCode, [2] VersionMini and
   * [3] VersionAppMini, each read from tableName and each empty when its key is missing.
   */
  public static String[] getVersionInfo(ArbDbSQL db, String tableName) throws Exception {
    String[] values = new String[4];
    String value = "";
    for (int i = 0; i < values.length; i++) {
      values[i] = value;
    }
    try {
      // A database without the Options table gives four empty strings without any query, even when
      // tableName names another table.
      if (!db.checkOptionsExists()) {
        return values;
      }
      String sql = " select Name, KeyName from " + tableName +
              " where (KeyName = 'Version') or (KeyName = 'VersionCode') or (KeyName = 'VersionMini') or (KeyName = 'VersionAppMini')";
      ArbDbCursor cursor = null;
      try {
        cursor = db.rawQuery(sql);
        cursor.moveToFirst();

        // If a key appears in more than one row, the last row read sets its value.
        while (!cursor.isAfterLast()) {
          String keyName = cursor.getStr("KeyName");

          if (keyName.equals("Version")) values[0] = cursor.getStr("Name");
          if (keyName.equals("VersionCode")) values[1] = cursor.getStr("Name");

          if (keyName.equals("VersionMini")) values[2] = cursor.getStr("Name");
          if (keyName.equals("VersionAppMini")) values[3] = cursor.getStr("Name");

          cursor.moveToNext();
        }
        ArbGlobal.addMes("*********getVersion: " + values[1]);
        // One particular stored VersionCode value is rewritten both in the table and in the
        // returned array. The update statement always targets Options, whatever tableName is.
        if (values[1].equals("2264560")) {
          db.execSQL("update Options set Name = '226460' where KeyName = 'VersionCode' and Name = '2264560'");
          values[1] = "226460";
        }

      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    } catch (Exception e) {
      // An error while reading any other table retries once on Options. An error on Options itself
      // is rethrown carrying only the message, so the original exception type and stack trace are
      // not passed up.
      if (tableName.equals("Options")) {
        throw new Exception(e.getMessage());
      } else {
        //retry with the "Options" table
        String newTableName = "Options";
        return getVersionInfo(db, newTableName);
      }
    }
    return values;
  }

  /**
   * True only when isPrintDemoEnabled is set, the database version from AccountUtils is neither 1
   * nor 2, and LicenseHelper reports the activation as activated.
   */
  public static boolean isPrintDemoAllowed() {

    if (isPrintDemoEnabled) {

      return (AccountUtils.getDbVersion() != 1 && AccountUtils.getDbVersion() != 2) ? LicenseHelper.activationState.activated : false;

    }

    return false;

  }

  /**
   * Requires both isModifiedBillDB and a server licence.
   */
  public static boolean isSyncServerAllowed() {
    return isModifiedBillDB && LicenseInfo.isServerLicensed();
  }

  /**
   * Only billing modes 1 and 11 consult the isDemoDB option, which is read for the all-zero GUID
   * with false as the default; every other mode returns false.
   */
  public static boolean isDemoDatabase() {

    if (AccountUtils.billingMode == 1 || AccountUtils.billingMode == 11) {

      String userGUID = "00000000-0000-0000-0000-000000000000";

      return SettingsParser.parseBool("isDemoDB", userGUID, false);

    }

    return false;

  }

  /**
   * MSSQL always counts as supported, SQLite2 only when isSqliteSupported is set, and any other
   * type never. usesProcedures, which queryOption relies on, applies its own narrower test.
   */
  public static boolean isProcedureSupported() {

    if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
      return true;
    } else if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
      return isSqliteSupported;
    } else {
      return false;
    }

  }

  /**
   * The feature gates below share one pattern: a flag counts only in the listed billing modes and
   * is false elsewhere. Here modes 1, 11 and 12 pass isPosFeature through.
   */
  public static boolean isPosEnabled() {

    if (AccountUtils.billingMode == 1
            || AccountUtils.billingMode == 12
            || AccountUtils.billingMode == 11) {

      return isPosFeature;

    } else {

      return false;

    }

  }

  /**
   * Modes 1, 10 and 12 pass isBusinessFeature through.
   */
  public static boolean isBusinessEnabled() {

    if (AccountUtils.billingMode == 1
            || AccountUtils.billingMode == 12
            || AccountUtils.billingMode == 10) {

      return isBusinessFeature;

    } else {

      return false;

    }

  }

  /**
   * Uses the same modes as isBusinessEnabled, applied to isDeliveryFeature.
   */
  public static boolean isDeliveryEnabled() {

    if (AccountUtils.billingMode == 1
            || AccountUtils.billingMode == 12
            || AccountUtils.billingMode == 10) {

      return isDeliveryFeature;

    } else {

      return false;

    }

  }

  /**
   * Modes 1, 10 and 12 allow single-user mode, and even in those modes a demo licence turns it
   * off.
   */
  public static boolean isSingleUserMode() {

    if (AccountUtils.billingMode == 1
            || AccountUtils.billingMode == 12
            || AccountUtils.billingMode == 10) {

      return isSingleUser && !LicenseInfo.isDemo();

    } else {

      return false;

    }

  }

  /**
   * Modes 1, 10 and 11 pass through isAccountEnabled, which starts true. Mode 12 is not among
   * them, unlike in the gates above.
   */
  public static boolean isAccountEnabledMode() {

    if (AccountUtils.billingMode == 1
            || AccountUtils.billingMode == 11
            || AccountUtils.billingMode == 10) {

      return (isAccountEnabled);

    } else {

      return false;

    }

  }

  /**
   * True on a tablet-sized screen (the sw600dp resources); reloadLanguageDB keeps the answer in
   * isLargeScreen, which billing mode 6 forces on.
   */
  public static boolean isLargeScreen() {
    return AppContext.context.getResources().getBoolean(R.bool.is_tablet);
  }

  /**
   * Any value of indexPrintMode other than 1 means the mode is not single.
   */
  public static boolean isPrintModeSingle() {
    return (indexPrintMode == 1);
  }

  /**
   * Counts demo prints per day and returns false once the day's count passes 5. Every case except
   * billing mode 12 with a demo licence on an SQLite2 database returns true at once, without
   * counting.
   */
  public static boolean checkPrintDemoLimit(BaseActivity2 parent) {

    if (AccountUtils.billingMode != 12) {

      return true;

    }

    if (LicenseInfo.isDemo()) {

      // The empty SQLite2 branch is the one path that goes on to the counter below.
      if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
      } else {

        return true;

      }

    } else {

      return true;

    }

    try {

      String today = AppContext.getDateNow();
      // The counter key embeds today's date from AppContext.getDateNow, so each day starts from a
      // missing row under the all-zero GUID, which reads as 0.
      String keyName = "indexPrintDemo" + "_" + today;
      String userGUID = "00000000-0000-0000-0000-000000000000";
      int indexPrint = readOptionInt(0, keyName, userGUID);

      if (indexPrint == 0) {

        // first print of the day: drop the counters of earlier days
        AppContext.getDb().execSQL(" delete from Options where KeyName like 'indexPrintDemo_%'");

      }

      // Worked count: the first print of a day reads 0, deletes the older counters, stores 1 and
      // passes. The fifth print stores 5 and passes. The sixth stores 6, fails the test 6 <= 5 and
      // shows the message, and later prints keep failing because the counter keeps rising.
      indexPrint++;

      keyName = "indexPrintDemo" + "_" + today;
      // The increment is saved before the check, so refused attempts are counted too.
      saveIntOption(indexPrint, keyName, userGUID);

      boolean result = indexPrint <= 5 ? true : false;

      ArbGlobal.addMes("indexPrint: " + indexPrint);

      if (!result) {

        String message = parent.getLang(R.string.msgDemoModeInfo);
        message += "\n";
        message += parent.getLang(R.string.msgActiveToPrint);
        // The limit shown in the message is a literal, kept equal to the 5 in the comparison
        // above.
        message += " 5";
        parent.showMesDialog(message);

      }

      return result;

    } catch (Exception e) {

      ArbGlobal.addError("DB496", e);

    }

    // Reached only after an exception, so a database error never blocks printing.
    return true;

  }

  public static boolean isSqlReady() {
    // Requires offline work against a server (isAppOffline), a non-SQLite2 server connection and
    // a server SQL object.
    if (SettingsStore.isAppOffline && AppContext.connection.type != ArbSQLClass.TypeSQL.SQLite2 && AppContext.mainDb != null) {
      return true;
    }
    return false;
  }

  public static boolean isServerSyncReady() {
    // Adds two conditions to isSqlReady: the database must be open, and the current database from
    // AppContext.getDb must not be SQLite2. isSqlReady itself tests the type of
    // AppContext.connection instead.
    if (isSqlReady() && AppContext.isDatabaseOpen() && SettingsStore.isAppOffline && AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.SQLite2) {
      return true;
    }
    return false;
  }

  public static boolean usesProcedures() {
    // True only for an MSSQL database with isUseProcedures set. This decides the read path in
    // queryOption, while saveOptionToDb makes the same test on the database passed to it.
    if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
      if (isUseProcedures) {
        return true;
      }
    }
    return false;
  }

  /**
   * Order matters here: an MSSQL database hides the admin entry whatever else holds. Otherwise
   * database version 1 shows it, and any other version follows isShowAdmin.
   */
  public static boolean isAdminVisible() {

    if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {

      return false;

    }

    if (AccountUtils.getDbVersion() == 1) {
      return true;
    }

    return isShowAdmin;

  }

  /**
   * Rebuilds optionsCache from every Options row of the all-zero GUID or of lastLoginUserGUID.
   * Rows with a non-empty SystemID are copied too, but the lookups skip them.
   */
  public static void reloadSettings() {
    try {

      ArbGlobal.addMes("reloadMemorySetting");

      String sql = " select KeyName, Name, UserGUID, SystemID from Options" +
              " where (UserGUID = '00000000-0000-0000-0000-000000000000') or (UserGUID = " + sqlLiteral(lastLoginUserGUID) + ")";

      ArbDbCursor cursor = null;
      try {
        cursor = AppContext.getDb().rawQuery(sql);

        // The row count must be known before reading because the array is sized from it. Once the
        // spare slots run out, updateCache finds no free slot, and new keys stay out of the cache
        // while still being stored.
        int optionsCount = cursor.getCountRow();
        ArbGlobal.addMes("count Setting: " + Integer.toString(optionsCount));

        // 500 free slots for options added later
        optionsCache = new String[optionsCount + 500][4];

        // count starts at -1 and is raised before each write, so after the loop and the increment
        // below it equals the number of rows read, which is the first free index. For example, 3
        // rows fill slots 0 to 2, and slots from 3 on are blanked.
        int count = -1;

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

          count++;

          optionsCache[count][0] = cursor.getStr("KeyName");
          optionsCache[count][1] = cursor.getStr("Name");
          optionsCache[count][2] = cursor.getGuid("UserGUID");
          optionsCache[count][3] = cursor.getStr("SystemID");
          cursor.moveToNext();

        }

        count++;

        // Blank slots get an empty key, which marks them free for updateCache, and non-null
        // strings, so the equals calls in the lookups do not meet a null in a free slot.
        for (int i = count; i < optionsCache.length; i++) {
          optionsCache[i][0] = "";
          optionsCache[i][1] = "";
          optionsCache[i][2] = "00000000-0000-0000-0000-000000000000";
          optionsCache[i][3] = "";
        }

      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    } catch (Exception e) {
      // A failure is only logged; callers are not told.
      ArbGlobal.addError("DB080", e);
    }
  }

  /**
   * Writes "true" or "false" for the current user, the text that readBoolOption parses back.
   */
  public static void saveBooleanOption(String keyName, Boolean optionValue) {
    String userGUID = getCurrentUserGUID();
    String value = Boolean.toString(optionValue);
    saveOption(keyName, value, userGUID);
  }

  /**
   * Deletes the current user's row with an empty SystemID from the database, then frees the
   * matching cache slot so that later reads miss the cache and go to the database.
   */
  public static void deleteOption(String key) {

    ArbDbSQL db = AppContext.getDb();
    String userGUID = getCurrentUserGUID();

    try {

      String sql = " delete from Options" +
              " where KeyName = " + sqlLiteral(key) +
              " and UserGUID = " + sqlLiteral(userGUID) +
              " and SystemID = '' ";

      db.execSQL(sql);

    } catch (Exception e) {
      ArbGlobal.addError("DB156", e);
    }

    try {

      // The database delete and the cache update are guarded separately, so a failed delete still
      // frees the cache slot.
      if (optionsCache != null) {
        for (int i = 0; i < optionsCache.length; i++) {
          if (optionsCache[i][0].equals(key)) {

            if (optionsCache[i][2].equals(userGUID)) {

              if (optionsCache[i][3].equals("")) {
                //update cache --------------------
                optionsCache[i][0] = ""; // delete it
                // Stops at the first match. The slot's value and user are left as they were, and
                // updateCache may reuse the slot later because its key is now empty.
                return;
              }
            }

          }
        }
      }

    } catch (Exception e) {
      ArbGlobal.addError("DB492", e);
    }

  }

  /**
   * The parameter order differs from saveIntOption: key, then user GUID, then value. The number is
   * stored as Double.toString text, so 0.15 is stored as "0.15".
   */
  public static void saveDoubleOption(String KeyName, String paramValue, double NewValue) {
    String opValue;
    opValue = Double.toString(NewValue);
    saveOption(KeyName, opValue, paramValue);
  }

  /**
   * Stores under the all-zero GUID. On MSSQL the value is uppercased first, just as
   * readOptionGlobal uppercases what it reads, so values compare equal in the case-sensitive check
   * inside saveOption.
   */
  public static void saveOptionGlobal(String KeyName, String NewValue) {

    ArbDbSQL db = AppContext.getDb();
    if (db.typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
      NewValue = NewValue.toUpperCase();
    }

    saveOption(KeyName, NewValue, "00000000-0000-0000-0000-000000000000");

  }

  /**
   * Works like saveOptionGlobal but is keyed to getCurrentUserGUID, resolved at call time.
   */
  public static void saveOptionForUser(String KeyName, String NewValue) {

    ArbDbSQL db = AppContext.getDb();
    if (db.typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
      NewValue = NewValue.toUpperCase();
    }

    String userGUID = getCurrentUserGUID();
    saveOption(KeyName, NewValue, userGUID);

  }

  /**
   * Here the value comes first, then the key, then the user GUID.
   */
  public static void saveIntOption(int NewValue, String KeyName, String paramValue) {
    String opValue;
    opValue = Integer.toString(NewValue);
    saveOption(KeyName, opValue, paramValue);
  }

  /**
   * While AppContext.userGuid is the all-zero GUID, this write goes to defaultUserGUID.
   */
  public static void saveIntOptionForUser(String KeyName, int NewValue) {

    String userGUID = getCurrentUserGUID();
    saveIntOption(NewValue, KeyName, userGUID);

  }

  /**
   * Writes the shared preferences only when the value actually changes, because saveSettings
   * rewrites every preference field, not just this one.
   */
  public static void setLogAutomaticallyDB(boolean value) {
    if (isLogAutomaticallyDB != value) {
      isLogAutomaticallyDB = value;
      saveSettings();
    }
  }

  /**
   * Sets the value of the matching cached row, or places the option in the first slot with an
   * empty key. With no cache, or with a full one, it does nothing. Only rows with an empty
   * SystemID are touched.
   */
  public static void updateCache(String key, String value, String userGUID) {
    try {

      if (optionsCache == null) {
        return;
      }

      for (int i = 0; i < optionsCache.length; i++) {
        if (optionsCache[i][0].equals(key) && optionsCache[i][2].equals(userGUID) && optionsCache[i][3].equals("")) {
          optionsCache[i][1] = value;
          return;
        }
      }

      // not cached yet: take the first free slot
      for (int i = 0; i < optionsCache.length; i++) {
        if (optionsCache[i][0].equals("")) {
          optionsCache[i][0] = key;
          optionsCache[i][1] = value;
          optionsCache[i][2] = userGUID;
          optionsCache[i][3] = "";
          return;
        }
      }

    } catch (Exception e) {
      ArbGlobal.addError("DB080", e);
    }
  }

  /**
   * Writes one option straight to db. On MSSQL with isUseProcedures, proSaveOptions does the work,
   * and on success the method returns without touching the cache. If the procedure throws, the
   * delete-and-insert path below runs instead.
   */
  public static void saveOptionToDb(ArbDbSQL db, String key, String value, String userGUID) {

    if (db.typeSQL == ArbSQLClass.TypeSQL.MSSQL && isUseProcedures) {
      try {

        String sql = " exec proSaveOptions " + SqlLiterals.quoteUnicode(key);
        sql += ", " + SqlLiterals.quoteUnicode(value);
        sql += ", " + SqlLiterals.quoteGuid(userGUID);
        sql += ", " + SqlLiterals.quoteUnicode("");

        db.execSQL(sql);
        return;

      } catch (Exception e) {
        ArbGlobal.addError("DB156", e);
      }
    }

    // without procedures, or when the procedure failed
    try {

      // Deleting first means the insert replaces the row for this key, user and empty SystemID
      // instead of adding a second copy.
      String sql = " delete from Options" +
              " where KeyName = " + sqlLiteral(key) +
              " and UserGUID = " + sqlLiteral(userGUID) +
              " and SystemID = '' ";

      db.execSQL(sql);

      // Each insert gets a fresh row GUID and the current timestamp. SystemID is always empty, the
      // only kind of row the lookups read.
      ArbDbStatement statement = db.compileStatement(" insert into Options (GUID, KeyName, Name, UserGUID, SystemID, Date) values  (?, ?, ?, ?, ?, ?)");
      statement.bindGuid(1, ArbSQLGlobal.newGuid());
      statement.bindStr(2, key);
      statement.bindStr(3, value);
      statement.bindGuid(4, userGUID);
      statement.bindStr(5, "");
      statement.bindDateTime(6, AppContext.getDateTimeNow());
      statement.executeInsert();

      // The cache is updated only after the insert succeeds. A failure on this path leaves the
      // cache as it was, apart from what saveOption already changed.
      updateCache(key, value, userGUID);

    } catch (Exception e) {
      ArbGlobal.addError("DB156", e);
    }

  }

  /**
   * Updates every matching cached slot before writing, and returns early only when a matching slot
   * already holds the same text.
   */
  public static void saveOption(String key, String value, String userGUID) {

    try {

      if (optionsCache != null) {
        for (int i = 0; i < optionsCache.length; i++) {
          if (optionsCache[i][0].equals(key) && optionsCache[i][2].equals(userGUID) && optionsCache[i][3].equals("")) {

            // The comparison is case-sensitive. Saving "5" over a cached "5" writes nothing, while
            // saving "abc" over a cached "ABC" goes to the database. A key that is not cached is
            // always written.
            if (optionsCache[i][1].equals(value)) {
              return; // unchanged, nothing to write
            }

            optionsCache[i][1] = value;
          }
        }
      }

    } catch (Exception e) {
      // A cache error does not stop the database write that follows.
      ArbGlobal.addError("DB493", e);
    }

    saveOptionToDb(AppContext.getDb(), key, value, userGUID);

  }

  /**
   * Billing mode 15 gets level 1; every other mode gets defaultAccessLevel, which is 3 unless
   * changed.
   */
  public static int getAccessLevel() {

    if (AccountUtils.billingMode == 15) {

      return 1;

    }


    int accessLevel = SettingsStore.defaultAccessLevel;

    return accessLevel;

  }


  /**
   * AppContext.mainActivity provides the preference file. If it is null, saveToPreferences catches
   * the failure and nothing is saved, and the boolean result is dropped here either way.
   */
  public static void saveSettings() {
    saveToPreferences((AppContext.mainActivity));
  }

  /**
   * Writes the device-level fields to the preference file named by getPreferencesName, opened in
   * mode 0 (private). Returns the result of commit, or false after an exception.
   */
  public static boolean saveToPreferences(ArbCompatActivity activity) {

    try {

      String prefName = getPreferencesName();
      SharedPreferences.Editor editor = activity.getSharedPreferences(prefName, 0).edit();

      editor.putString("keyRegister", keyRegister);
      editor.putBoolean("isStartHelp", isStartHelp);
      editor.putInt("indexSelectDB", indexSelectDB);
      editor.putString("login_user", loginUser);
      editor.putString("serverDB", serverDB);
      editor.putString("loginUserName", loginUserName);
      editor.putString("loginUserPass", loginUserPass);
      editor.putString("customerRegister", customerRegister);
      editor.putString("phoneRegister", phoneRegister);
      editor.putString("emailRegister", emailRegister);
      editor.putString("lastLoginUserGUID", lastLoginUserGUID);
      editor.putInt("versionLow", versionLow);
      editor.putBoolean("isAppOffline", isAppOffline);
      editor.putString("displayCountry", displayCountry);
      editor.putBoolean("isBuyingSubscription", isBuyingSubscription);
      editor.putBoolean("isLogAutomaticallyDB", isLogAutomaticallyDB);
      editor.putString("displayAgent", displayAgent);
      editor.putString("displayLicensed", displayLicensed);
      editor.putInt("indexRunActivity", indexRunActivity);
      editor.putString("documentSDCard", documentSDCard);
      editor.putString("documentExternal", documentExternal);
      editor.putBoolean("isTimeoutServerBig", isTimeoutServerBig);
      editor.putBoolean("isSyncAllUsers", isSyncAllUsers);
      editor.putString("serialNumber", serialNumber);
      // The key is spelled diviceInfo, so any read of deviceInfo must use that same key.
      editor.putString("diviceInfo", deviceInfo);
      editor.putString("deviceGUID", deviceGUID);
      editor.putString("fingerprintGUID", fingerprintGUID);
      editor.putInt("activityID", activityID);

      // typeSize is stored as a code: Small as 0, Medium as 1, and anything else as 2.
      int typeSizeCode = 0;

      if (typeSize == FontSize.Small) {
        typeSizeCode = 0;
      } else if (typeSize == FontSize.Medium) {
        typeSizeCode = 1;
      } else {
        typeSizeCode = 2;
      }

      editor.putInt("typeSize", typeSizeCode);

      editor.putBoolean("isVerticalMain", isVerticalMain);

      // indexRunApp belongs to ArbGlobal, not to this class, but is saved in the same file.
      editor.putInt("indexRunApp", ArbGlobal.indexRunApp);
      editor.putBoolean("isRunServerSQL", isRunServerSQL);
      editor.putBoolean("isRunServerHosts", isRunServerHosts);

      editor.putBoolean("isLoginUserAuto", isLoginUserAuto);

      editor.putBoolean("isSyncOnlyLatest", isSyncOnlyLatest);

      editor.putInt("versionCodeCheck", versionCodeCheck);
      editor.putInt("versionCodePackage", versionCodePackage);
      editor.putString("checkUpdate", checkUpdate);

      editor.putString("adsUrl", adsUrl);

      editor.putBoolean("isAlwaysScreenHorizontally", isAlwaysScreenHorizontally);

      // commit writes the file before returning, so its result tells whether the write reached the
      // file.
      return editor.commit();

    } catch (Exception e) {
      ArbGlobal.addError("DB066", e);
    }

    return false;
  }

  /**
   * Before the options of a newly opened database are read: drops what the previous database left
   * in memory (the cached rows, the last user and the language indexes read again below).
   */
  public static void loadSettingsLocal() {
    clearSettingCache();
  }

  /**
   * Loads the rows of Options shared by all users into the cache that readOption looks up.
   */
  public static void loadSettingsShared() {
    reloadSettings();
  }

  /**
   * A null optionsCache sends every later read to the database and turns updateCache into a no-op
   * until reloadSettings runs. Because lastLoginUserGUID goes back to the all-zero GUID, a reload
   * straight after this caches only the rows of the all-zero GUID.
   */
  public static void clearSettingCache() {
    try {
      ArbGlobal.addMes("clearMemorySetting");
      lastLoginUserGUID = "00000000-0000-0000-0000-000000000000";
      optionsCache = null;
      // The index fields return to the state in which getSelectedIndex(false) answers
      // defaultIndex, which is 0.
      pendingCount = 0;
      defaultIndex = 0;
      selectedIndex = -1;
      lastIndex = 0;

    } catch (Exception e) {
      ArbGlobal.addError("DB075", e);
    }

  }

  /**
   * Each billing mode has its own preference file, so settings saved by one program do not show up
   * in another. Modes not listed, such as 0, use "Test".
   */
  public static String getPreferencesName() {

    if (AccountUtils.billingMode == 1) {
      return "Account";
    } else if (AccountUtils.billingMode == 7) {
      return "Distribution";
    } else if (AccountUtils.billingMode == 2) {
      return "Waiter";
    } else if (AccountUtils.billingMode == 3) {
      return "Delivery";
    } else if (AccountUtils.billingMode == 4) {
      return "Pocket";
    } else if (AccountUtils.billingMode == 5) {
      return "Catalogue";
    } else if (AccountUtils.billingMode == 6) {
      return "Part";
    } else if (AccountUtils.billingMode == 11) {
      return "Pos";
    } else if (AccountUtils.billingMode == 12) {
      return "Business";
    } else if (AccountUtils.billingMode == 15) {
      return "Activation";
    } else if (AccountUtils.billingMode == 13) {
      return "Simplified";
    } else if (AccountUtils.billingMode == 10) {
      return "Admin";
    } else if (AccountUtils.billingMode == 9) {
      return "Customer";
    } else if (AccountUtils.billingMode == 8) {
      return "Display";
    } else if (AccountUtils.billingMode == 14) {
      return "SmartPos";
    } else {
      return "Test";
    }

  }

  /**
   * The default is passed as "true" or "false", and the stored text goes through
   * ArbConvert.StrToBool. The user is resolved by getCurrentUserGUID at call time.
   */
  public static Boolean readBoolOption(String key, Boolean defaultValue) {

    String opValue;
    Boolean nvalue;
    String userGUID = getCurrentUserGUID();

    opValue = Boolean.toString(defaultValue);

    opValue = readOption(key, opValue, userGUID);

    nvalue = ArbConvert.StrToBool(opValue);

    return nvalue;

  }

  /**
   * The argument order is key, user GUID, default. A stored "0.15" returns 0.15, and a missing row
   * returns OldValue.
   */
  public static double readDoubleOption(String KeyName, String paramValue, double OldValue) {

    String opValue;
    double nvalue;

    opValue = Double.toString(OldValue);

    opValue = readOption(KeyName, opValue, paramValue);

    nvalue = ArbConvert.StrToDouble(opValue);

    return nvalue;
  }

  /**
   * Reads under the all-zero GUID. On MSSQL the result is uppercased whether it came from the
   * cache, the database or the default.
   */
  public static String readOptionGlobal(String KeyName, String OldValue) {

    OldValue = readOption(KeyName, OldValue, "00000000-0000-0000-0000-000000000000");

    if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
      OldValue = OldValue.toUpperCase();
    }

    return OldValue;

  }

  /**
   * The per-user counterpart of readOptionGlobal, with the same uppercasing on MSSQL.
   */
  public static String readOptionForUser(String KeyName, String OldValue) {

    String userGUID = getCurrentUserGUID();

    OldValue = readOption(KeyName, OldValue, userGUID);

    if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
      OldValue = OldValue.toUpperCase();
    }

    return OldValue;

  }


  /**
   * With zerofy true the answer is lastIndex. Otherwise it is selectedIndex, unless that is -1, in
   * which case it is defaultIndex. Right after clearSettingCache, both calls give 0.
   */
  public static int getSelectedIndex(boolean zerofy) {

    if (zerofy) {

      return lastIndex;

    } else {

      if (selectedIndex != -1) {
        return selectedIndex;

      } else {

        return defaultIndex;

      }

    }

  }

  /**
   * Integer read for the current user, with the default given first.
   */
  public static int readIntForUser(int defaultValue, String KeyName) {

    String userGUID = getCurrentUserGUID();

    return readOptionInt(defaultValue, KeyName, userGUID);

  }

  /**
   * Thin string accessors for the current user that use the same cache and database path as the
   * other readers and writers.
   */
  public static String getStr(String key, String defaultValue) {
    return readOption(key, defaultValue, SettingsStore.getCurrentUserGUID());
  }

  public static void setStr(String key, String value) {
    saveOption(key, value, SettingsStore.getCurrentUserGUID());
  }

  /**
   * Builds a quoted SQL literal by doubling each single quote, so a'b becomes 'a''b'. Null becomes
   * '', so a null key or user matches only empty values in the where clauses.
   */
  private static String sqlLiteral(String text) {
    if (text == null) {
      return "''";
    }
    return "'" + text.replace("'", "''") + "'";
  }

}
