/*
 * Holds a bill pattern's options as plain public fields with defaults and no behavior. A screen
 * fills one instance, then reads its flags and GUIDs while building and saving a bill. Nothing
 * here validates values, so whatever the loader or screen writes is what later code sees.
 */
package acc.db.accapp;

/**
 * Options of a bill pattern (BillsPatterns row) as a bill screen loaded them. The names follow
 * the columns Bills.loadPatternSettings reads; isReturn, fixedPrice, notesRequired, allowEdit,
 * allowDelete and postItems are set by the screens themselves.
 */
public final class BillPatternSettings {
    /**
     * Identity and kind of the pattern. The name starts empty and the three type codes start at 0,
     * so a pattern that is never loaded reads as type 0 with no name.
     */
    public String name = "";
    public int type = 0;
    public int billType = 0;
    public int payType = 0;
    /**
     * unitIndex, color1 and color2 start at -1 rather than 0, so an unset value differs from index
     * 0 or from a color that was set to 0.
     */
    public int unitIndex = -1;
    public int defCostPrice = 0;
    // The price column new rows take their price from; "PriceNull" is no price column (zeros).
    public String priceLevel = "PriceNull";
    public int color1 = -1;
    public int color2 = -1;

    /**
     * Account and link GUIDs are kept as strings. Every one starts at the all-zero GUID and keeps
     * it for any column the loader does not set.
     */
    public String cashAccount = "00000000-0000-0000-0000-000000000000";
    public String bankAccount = "00000000-0000-0000-0000-000000000000";
    public String pointsAccount = "00000000-0000-0000-0000-000000000000";
    public String cardAccount = "00000000-0000-0000-0000-000000000000";
    public String giftAccount = "00000000-0000-0000-0000-000000000000";
    public String paypalAccount = "00000000-0000-0000-0000-000000000000";
    public String billAccount = "00000000-0000-0000-0000-000000000000";
    public String discountAccount = "00000000-0000-0000-0000-000000000000";
    public String extraAccount = "00000000-0000-0000-0000-000000000000";
    public String taxAccount = "00000000-0000-0000-0000-000000000000";
    public String vatAccount = "00000000-0000-0000-0000-000000000000";
    public String groupGuid = "00000000-0000-0000-0000-000000000000";
    public String costGuid = "00000000-0000-0000-0000-000000000000";
    public String branchGuid = "00000000-0000-0000-0000-000000000000";
    public String defaultCustomer = "00000000-0000-0000-0000-000000000000";
    public String currencyGuid = "00000000-0000-0000-0000-000000000000";
    public String storeGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * Switches read from the pattern. All of them start false, so any switch the loader skips
     * stays off.
     */
    public boolean isInput = false;
    public boolean isUnity = false;
    public boolean isPrice = false;
    public boolean isNotes = false;
    public boolean isAutoEntry = false;
    public boolean notGenerateEntry = false;
    public boolean showCustomerInfo = false;
    public boolean showUserOnlyBills = false;
    public boolean accReadonly = false;
    public boolean allowModifiedDate = false;
    public boolean showEditor = false;
    public boolean costCenter = false;
    public boolean forceCostCenter = false;
    public boolean autoWarehouses = false;
    public boolean notPostWarehouses = false;
    public boolean showNumberRegister = false;
    public boolean mandatoryNumberRegister = false;
    public boolean allowRepeatNumberRegister = false;
    public boolean validateNumberRegister = false;
    public boolean affectLastPrice = false;
    public boolean deleteFinal = false;
    public boolean imposeCustomer = false;
    public boolean discountValue = false;
    public boolean discountRate = false;
    public boolean extraValue = false;
    public boolean extraRate = false;
    public boolean bonusQtyField = false;
    public boolean showVat = false;
    public boolean vat = false;
    public boolean vatRate = false;
    public boolean readOnlyVat = false;
    public boolean calcVat = false;
    public boolean costCenterItems = false;
    public boolean fieldStore = false;
    public boolean modifyPost = false;
    public boolean useDiscRatio = false;
    public boolean useTaxRatio = false;
    public boolean useExtraRatio = false;
    public double defaultExtra = 0;
    public double defaultTax = 0;
    public double defaultDisc = 0;
    public boolean showDiscTable = false;
    public boolean showExtraTable = false;
    public boolean showDisc = false;
    public boolean showExtra = false;
    public boolean showTax = false;
    public boolean showPayFirst = false;
    public boolean showPayFirstBank = false;
    public boolean showPayFirstPoints = false;
    /**
     * The bank, card, gift and PayPal payment switches also start off, so each one must be set
     * explicitly to be on.
     */
    public boolean bankEnabled = false;
    public boolean cardEnabled = false;
    public boolean giftEnabled = false;
    public boolean paypalEnabled = false;

    /**
     * Unlike the pattern switches, allowEdit, allowDelete and postItems start true. A screen that
     * never sets them leaves editing, deleting and posting allowed.
     */
    public boolean isReturn = false;
    public boolean fixedPrice = false;
    public boolean notesRequired = false;
    public boolean allowEdit = true;
    public boolean allowDelete = true;
    public boolean postItems = true;
}
