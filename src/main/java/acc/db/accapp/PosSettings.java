/*
 * Holds one pattern's options as public, mutable fields with no logic: identity first, then linked
 * records by GUID, numeric choices, default amounts, permission and behaviour switches, bill-line
 * columns and screen parts. Every field has an initializer, so a new instance is complete before
 * any value is loaded. Whatever a screen changes on a shared instance is seen by every reader of
 * it.
 */
package acc.db.accapp;

/**
 * Options of one POS pattern (a PosPatterns row) as the sales screens read them. PosSalesBase.loadPattern
 * fills it; the defaults stand for a pattern that shows the standard screen.
 */
public final class PosSettings {
    /**
     * Identity of the pattern row: the GUID starts at the all-zero value, code and name start
     * empty, and type and typeMerge start at zero.
     */
    public String guid = "00000000-0000-0000-0000-000000000000";
    public String code = "";
    public String name = "";
    public int type = 0;
    public int typeMerge = 0;

    /**
     * Links to other records, each held as a GUID string that starts at the all-zero value until a
     * pattern supplies one.
     */
    public String customerGuid = "00000000-0000-0000-0000-000000000000";
    public String storeGuid = "00000000-0000-0000-0000-000000000000";
    public String currencyGuid = "00000000-0000-0000-0000-000000000000";
    public String groupsFilter = "00000000-0000-0000-0000-000000000000";
    public String billPrinter = "00000000-0000-0000-0000-000000000000";
    public String paymentGuid = "00000000-0000-0000-0000-000000000000";
    public String weightGuid = "00000000-0000-0000-0000-000000000000";

    public int defaultPayType = 0;
    public int customerPayType = 0;
    public int defaultTypeBill = 0;
    public int defaultStateBill = 0;
    /**
     * This is the only state option whose default is -1 rather than zero, so keep it apart from
     * defaultStateBill when loading.
     */
    public int takeawayState = -1;
    /**
     * Each order kind (local, takeaway, other and delivery) has a numeric price level here and a
     * matching price field name below, which starts empty.
     */
    public int priceLevelLocal = 0;
    public int priceLevelTakeaway = 0;
    public int priceLevelOther = 0;
    public int priceLevelDelivery = 0;
    public String priceFieldLocal = "";
    public String priceFieldTakeaway = "";
    public String priceFieldOther = "";
    public String priceFieldDelivery = "";
    /**
     * The grid starts with three columns across, and amounts start with two decimal places.
     */
    public int gridColumns = 3;
    public int imageMode = 0;
    public int materialsOption = 0;
    public boolean customerSearch = false;
    public int signMode = 0;
    public int decimalPlaces = 2;
    public int defaultView = 0;

    /**
     * These default amounts start at zero and are read together with the matching discount, tax
     * and extra flags below.
     */
    public double defaultTax = 0;
    public double defaultDiscount = 0;
    public double defaultExtra = 0;

    public boolean discountIsPercent = false;
    public boolean taxIsPercent = false;
    public boolean extraIsPercent = false;
    public boolean discountIsTable = false;
    public boolean extraIsTable = false;
    public boolean discountEnabled = false;
    public boolean extraEnabled = false;
    public boolean useCurrency = false;
    public boolean filterByCurrency = false;

    /**
     * Cancelling an order starts off, while changing the price, changing the store and each of the
     * four payment ways start on.
     */
    public boolean allowCancelOrder = false;
    public boolean allowChangePrice = true;
    public boolean allowStoreChange = true;
    public boolean allowPayCash = true;
    public boolean allowPayBank = true;
    public boolean allowPayCredit = true;
    public boolean allowPayPoints = true;
    public boolean assignCurrentUser = false;
    public boolean checkOpenTable = false;
    public boolean requireTable = false;
    public boolean requireDriver = false;
    public boolean printWithItems = true;
    /** The title-only print row of the menu screen stays hidden; no pattern column sets it. */
    public boolean printTitleHidden = false;
    public boolean printCopy = false;
    public boolean printOrdersAuto = false;
    public boolean closeAfterPrint = false;
    public boolean deleteFinal = false;
    public boolean newAfterOrder = false;
    public boolean quickSale = false;
    public boolean showUserOnlyBills = false;
    /**
     * By default a bill is settled by its complete amount, and partial payment starts off.
     */
    public boolean isCompleteAmount = true;
    public boolean isPartialPayment = false;
    public boolean pendingCount = false;
    public boolean startBackground = false;
    public boolean singleMode = false;
    public boolean isEditingLocked = false;
    public boolean isWholesaleMode = false;
    public boolean removeOnZero = true;
    public boolean useSubGroups = false;

    // Columns of the bill lines; ItemEditor.configure copies them, the sales screens show the
    // matching headers with the same flags.
    public boolean showUnitSpinner = true;
    /**
     * Rows start editable with the unit spinner and store fields shown, while the tax, extra,
     * bonus and every discount and extra column start hidden.
     */
    public boolean isReadOnlyRows = false;
    public boolean showTaxColumn = false;
    public boolean showExtraColumn = false;
    public boolean showStoreFields = true;
    public boolean showBonusFields = false;
    public boolean showSecondBonus = false;
    public boolean showDiscountFields = false;
    public boolean showDiscountAmountFields = false;
    public boolean showDiscountPercentFields = false;
    public boolean showExtraAmountFields = false;
    public boolean showExtraPercentFields = false;

    /**
     * Search, tables, groups, sections, rooms and similar extras start hidden, while notes,
     * discount, extra, pay type, balance, the action buttons, quantity buttons, price level and
     * the number pad start shown.
     */
    public boolean showEditor = false;
    public boolean showNumberRegister = false;
    public boolean showDetailedSearch = false;
    public boolean showOriginalBills = false;
    public boolean showSearch = false;
    public boolean showSearchView = false;
    public boolean showNotes = true;
    public boolean showDiscount = true;
    public boolean showExtra = true;
    public boolean showPayType = true;
    public boolean showTables = false;
    public boolean showGroups = false;
    public boolean showBalance = true;
    public boolean showCashButton = true;
    public boolean showBankButton = true;
    public boolean showReturnButton = true;
    public boolean showUnprintCheck = true;
    public boolean showNotesPanel = true;
    public boolean showSaveButton = true;
    public boolean showPaidButton = true;
    public boolean showSection = false;
    public boolean showRooms = false;
    public boolean showTableInfo = false;
    public boolean showQtyButtons = true;
    public boolean showPriceLevel = true;
    public boolean showBranch = false;
    public boolean showDuplicate = false;
    public boolean showColor = false;
    public boolean showNumpad = true;
    /**
     * The type picker and the labels numbered 4 to 6 start enabled.
     */
    public boolean typePickerEnabled = true;
    public boolean typeLabel4Enabled = true;
    public boolean typeLabel5Enabled = true;
    public boolean typeLabel6Enabled = true;
}
