/*
 * Loads one bill pattern's row from BillsPatterns, using the GUID passed in the intent extras, and
 * copies its columns into the shared options object. It then narrows those flags by global
 * SettingsStore values and configures the bill screen's views. onCreate picks a layout and calls
 * loadPatternSettings, then loadExtras. loadPatternSettings calls startSetting, which builds the
 * SQL filters for this pattern's bills and loads permissions before the base setup runs.
 * patternGuid must be set before startSetting reads it. An exception during setup is logged and
 * the screen is closed through errorSettingClose.
 */
package acc.db.accapp;

import acc.db.acclib.CustomersEdit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public class Bills extends BillActivity {


    //Initialization
    public Bills() {
        settingUp = false;
        currencyIndex = -1;
    }


    /**
     * Throws on database errors, which onCreate catches. When no pattern row matches, it closes
     * the screen and returns before any view is touched; later checks can also call
     * errorSettingClose.
     */
    public final void loadPatternSettings() throws Exception {

        // n is an alias of options, so every assignment below writes into the shared pattern
        // settings that startSetting and the rest of the activity read.
        BillPatternSettings n = options;
        // Must be set before startSetting runs, since its filters and permission lookup are built
        // from patternGuid.
        patternGuid = getExtrasGUID("PatternsGUID");

        // The GUID goes through sqlLiteral so a single quote in it cannot end the quoted literal;
        // the name column depends on AppContext.getNameField().
        String query = " select " + AppContext.getNameField() + " as NameMain, BillsPatterns.* from BillsPatterns where GUID = '"
                + sqlLiteral(patternGuid) + "' ";

        ArbDbCursor c = null;

        try {

            c = AppContext.getDb().rawQuery(query);
            // Only the first row is read; with no row, isAfterLast is true and the else branch
            // closes the screen.
            c.moveToFirst();

            if (!(c.isAfterLast())) {

                //Load
                n.isInput = c.getBool("IsInput");
                n.isUnity = c.getBool("IsUnity");
                n.isPrice = c.getBool("IsPrice");
                n.isNotes = c.getBool("IsNotes");
                n.name = c.getStr("NameMain");
                n.isAutoEntry = c.getBool("IsAutoEntry");
                n.cashAccount = c.getGuid("DefCashAccGUID");
                n.bankAccount = c.getGuid("DefBankAccGUID");
                n.pointsAccount = c.getGuid("DefPointsAccGUID");
                n.cardAccount = c.getGuid("DefCardAccGUID");
                n.giftAccount = c.getGuid("DefGiftAccGUID");
                n.paypalAccount = c.getGuid("DefPaypalAccGUID");
                n.billAccount = c.getGuid("DefBillAccGUID");
                n.discountAccount = c.getGuid("DefDiscAccGUID");
                n.extraAccount = c.getGuid("DefExtraAccGUID");
                n.taxAccount = c.getGuid("DefTaxAccGUID");
                n.vatAccount = c.getGuid("DefVatAccGUID");
                n.groupGuid = c.getGuid("DefGroupGUID");
                n.costGuid = c.getGuid("CostGUID");
                n.branchGuid = c.getGuid("BranchGUID");
                n.defaultCustomer = c.getGuid("DefCustGUID");
                n.currencyGuid = c.getGuid("DefCurrencyGUID");
                n.showCustomerInfo = c.getBool("IsShowCustInfo");
                c.getDouble("RoundTotal");
                // Subtracting 1 gives the zero-based unitIndex, so a DefUnit of 1 becomes 0.
                n.unitIndex = c.getInt("DefUnit") - 1;
                n.showUserOnlyBills = c.getBool("IsShowUserOnlyBills");
                n.accReadonly = c.getBool("IsAccReadonly");
                n.notGenerateEntry = c.getBool("IsNotGenerateEntry");
                n.allowModifiedDate = c.getBool("IsAllowModifiedDate");
                c.getBool("IsAllowModifiedTime");
                n.showEditor = c.getBool("IsShowEditor");
                n.costCenter = c.getBool("IsCostCenter");
                n.forceCostCenter = c.getBool("IsForceCostCenter");
                n.autoWarehouses = c.getBool("IsAutoWarehouses");
                n.notPostWarehouses = c.getBool("IsNotPostWarehouses");
                c.getBool("IsTableAdditional");
                n.showNumberRegister = c.getBool("IsShowNumberRegester");
                n.mandatoryNumberRegister = c.getBool("IsMandatoryNumberRegester");
                n.allowRepeatNumberRegister = c.getBool("IsAllowRepeatNumberRegester");
                n.validateNumberRegister = c.getBool("IsValidationNumberRegester");
                n.affectLastPrice = c.getBool("IsAffectLastPrice");
                // DefPrice indexes AppConstants.priceLevels directly, so a value outside that
                // array throws ArrayIndexOutOfBoundsException, which onCreate catches.
                n.priceLevel = AppConstants.priceLevels[c.getInt("DefPrice")];
                n.deleteFinal = c.getBool("IsDeleteFinal");
                c.getBool("IsPerpetualInventory");
                n.storeGuid = c.getGuid("DefStoreGUID");
                n.type = c.getInt("Type");
                n.billType = c.getInt("BillType");
                n.payType = c.getInt("DefPayType");
                n.imposeCustomer = c.getBool("IsImposeCustomer");
                n.discountValue = c.getBool("IsDiscValue");
                n.discountRate = c.getBool("IsDiscRate");
                n.extraValue = c.getBool("IsExtraValue");
                n.extraRate = c.getBool("IsExtraRate");
                n.bonusQtyField = c.getBool("IsFieldBonusQty");
                n.showVat = c.getBool("IsShowVAT");
                n.vat = c.getBool("IsVAT");
                n.vatRate = c.getBool("IsVATRate");
                n.readOnlyVat = c.getBool("IsReadOnlyVAT");
                n.calcVat = c.getBool("IsCalVAT");
                n.costCenterItems = c.getBool("IsCostCenterItems");
                n.fieldStore = c.getBool("IsFieldStore");
                n.modifyPost = c.getBool("IsModifyPost");
                n.useDiscRatio = c.getBool("IsUseDiscRatio");
                n.useTaxRatio = c.getBool("IsUseTaxRatio");
                n.useExtraRatio = c.getBool("IsUseExtraRatio");
                n.defaultExtra = c.getDouble("DefExtra");
                n.defaultTax = c.getDouble("DefTax");
                n.defaultDisc = c.getDouble("DefDisc");
                n.showDiscTable = c.getBool("IsShowDiscTable");
                n.showExtraTable = c.getBool("IsShowExtraTable");
                n.showDisc = c.getBool("IsShowDisc");
                n.showExtra = c.getBool("IsShowExtra");
                n.showTax = c.getBool("IsShowTax");
                n.showPayFirst = c.getBool("IsShowPayFirst");
                n.showPayFirstBank = c.getBool("IsShowPayFirstBank");
                // The points button flag also needs SettingsStore.isPartPointSystem, unlike the
                // cash and bank ones above.
                n.showPayFirstPoints = c.getBool("IsShowPayFirstPoints") && SettingsStore.isPartPointSystem;
                n.color1 = AppContext.toDisplayColor(c.getColor("Color1"));
                n.color2 = AppContext.toDisplayColor(c.getColor("Color2"));


                //Configuration
                if (n.notPostWarehouses) {
                    // Not posting to warehouses overrides automatic warehouses.
                    n.autoWarehouses = false;
                }
                // When the discount account is the all-zero GUID, every discount input and display
                // flag is cleared; the extra account below is handled the same way.
                if (n.discountAccount.equals("00000000-0000-0000-0000-000000000000")) {
                    n.discountValue = false;
                    n.discountRate = false;
                    n.showDisc = false;
                    n.showDiscTable = false;
                }
                if (n.extraAccount.equals("00000000-0000-0000-0000-000000000000")) {
                    n.showExtra = false;
                    n.extraValue = false;
                    n.extraRate = false;
                    n.showExtraTable = false;
                }
                // Each payment method is enabled only when its account GUID is non-zero and its
                // matching SettingsStore flag is set.
                n.bankEnabled = (!n.bankAccount.equals("00000000-0000-0000-0000-000000000000") && (SettingsStore.isShowSplash));
                n.cardEnabled = (!n.cardAccount.equals("00000000-0000-0000-0000-000000000000") && (SettingsStore.isHelpActive));
                n.giftEnabled = (!n.giftAccount.equals("00000000-0000-0000-0000-000000000000") && (SettingsStore.isReadonly));
                n.paypalEnabled = (!n.paypalAccount.equals("00000000-0000-0000-0000-000000000000") && (SettingsStore.isLicensed));
                isExtraFlag = true;

            } else {

                errorSettingClose();
                return;
            }

        } finally {

            //Close
            if (c != null) {
                // Runs on both the normal path and the early return in the else branch.
                c.close();
            }
        }

        //Pattern settings
        if (n.validateNumberRegister) {
            // Number-register validation stays on only for return bills; when it does, the next
            // block hides the field and makes the number repeatable and optional.
            if (!isReturnBill()) {
                n.validateNumberRegister = false;
            }
        }
        if (n.validateNumberRegister) {
            n.showNumberRegister = false;
            n.allowRepeatNumberRegister = true;
            n.mandatoryNumberRegister = false;
        }
        // For bill types 0 to 3, with both SettingsStore flags set, a pattern with the zero branch
        // GUID shows a message and calls errorSettingClose.
        if (((n.billType == 0) || (n.billType == 1) || (n.billType == 2) || (n.billType == 3))) {
            if (SettingsStore.isSearchOpen && SettingsStore.isDisplayReady) {
                if (n.branchGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    showMesDialog(R.string.Acc1236);
                    errorSettingClose();
                }
            }
        }
        // A pattern that generates no entry cannot create one automatically.
        if (n.notGenerateEntry) {
            n.isAutoEntry = false;
        }
        // Global settings can only remove rights here: final delete needs isPrintDemoAllowed, and
        // isUnity needs an access level of 2 or more.
        if (!SettingsStore.isPrintDemoAllowed()) {
            n.deleteFinal = false;
        }
        if (SettingsStore.getAccessLevel() < 2) {
            n.isUnity = false;
        }


        //Bills settings
        titleText = n.name;
        // Pattern type 2 disables the cash and bank buttons and locks the customer field.
        if (n.type == 2) {
            findViewById(R.id.buttonCash).setEnabled(false);
            findViewById(R.id.ButtonBank).setEnabled(false);
            ((CustomersEdit) findViewById(R.id.cusCustomer)).setReadOnly();
        }
        if (!n.costCenter) {
            findViewById(R.id.textCost).setVisibility(View.GONE);

        }
        // Auto entry needs both the bill and cash accounts; if either is the zero GUID the screen
        // closes before any controls are set up.
        if (n.isAutoEntry) {
            if ((n.billAccount.equals("00000000-0000-0000-0000-000000000000")) || (n.cashAccount.equals("00000000-0000-0000-0000-000000000000"))) {
                errorSettingClose();
                return;
            }
        }


        //Controls settings
        scanButton = findViewById(R.id.buttonBarcode);
        // startSetting needs patternGuid and the loaded options, so it runs only after the loading
        // and checks above.
        startSetting();
        if (!SettingsStore.isStartHelp) {
            hasPrinter = true;
        }

        // Long click is enabled only when final delete is allowed, which is already off when
        // SettingsStore.isPrintDemoAllowed() is false.
        deleteFinal = n.deleteFinal;
        gravityLayoutView(R.id.textServers);
        gravityLayoutView(R.id.textTables);
        gravityLayoutView(R.id.textTotal);


        //Show options
        if (n.showPayFirst) {
            findViewById(R.id.textPrintAndSave).setVisibility(View.VISIBLE);
        }
        if (n.showPayFirstBank) {
            findViewById(R.id.textPrintAndSavePoints).setVisibility(View.VISIBLE);
        }
        if (n.showPayFirstPoints) {
            findViewById(R.id.textOtherPrinterSetting).setVisibility(View.VISIBLE);
        }
        ImageView imgPrintAndSavePoints = findViewById(R.id.imgPrintAndSavePoints);
        imgPrintAndSavePoints.setImageResource(R.drawable.arb_db_menu);
        imgPrintAndSavePoints.setOnClickListener(new ViewClickHandler(this, 6));

        // Price Dialog Mode
        if (getEditPermission() == 1) {
            findViewById(R.id.layPriceChecker).setVisibility(View.GONE);
        }

        // The pull-data setting is hidden while sync is running, when the pattern has neither an
        // add nor a modify id, or in billing mode 10.
        if (SettingsStore.isSyncRunning || (!AccountUtils.hasAddId(patternGuid) && !AccountUtils.hasModifiedId(patternGuid))
                || AccountUtils.billingMode == 10) {
            findViewById(R.id.textPullDataSetting).setVisibility(View.GONE);
        }
    }

    @Override
    public final void startSetting() {
        // tableName and both filters are assigned before super.startSetting(), so the base setup
        // sees this table, these filters and the loaded permissions.
        tableName = "Bills";
        // Bills are numbered per pattern, as Bonds and transfers are.
        secondaryFilter = " (BillsPatternsGUID = '" + sqlLiteral(patternGuid) + "') ";
        // The main filter also drops recycled bills; with showUserOnlyBills and without
        // allBranches it keeps only bills whose editor is the current user.
        extraFilter = " (BillsPatternsGUID = '" + sqlLiteral(patternGuid) + "') and (IsRecycleBin = 0) ";
        if (options.showUserOnlyBills && !AccountUtils.allBranches) {
            extraFilter += " and (EditorGUID = '" + sqlLiteral(AppContext.userGuid) + "') ";
        }
        // Billing modes 11 and 14 load the pattern's permissions as read-only.
        boolean readonly = (AccountUtils.billingMode == 11) || (AccountUtils.billingMode == 14);
        loadPermissions(patternGuid, true, readonly);
        super.startSetting();
    }

    /**
     * Doubles each single quote, so a'b becomes a''b, and maps null to an empty string; the result
     * is meant to sit between quotes in a query.
     */
    private static String sqlLiteral(String value) {
        return (value == null) ? "" : value.replace("'", "''");
    }

    @Override
    public final String getTitleHelp() {
        // The base result is discarded; the help title is the pattern name read from the database.
        super.getTitleHelp();
        return options.name;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // These flags are set before super.onCreate runs.
        needsReload = false;
        started = true;
        super.onCreate(savedInstanceState);

        try {

            // The layout must be set before loadPatternSettings, which looks up views in it with
            // findViewById.
            if (isScreenLandscape()) {
                setContentView(R.layout.bill_landscape);
            } else {
                setContentView(R.layout.bill);
            }

            loadPatternSettings();
            loadExtras();

        } catch (Exception ex) {
            // Any exception from layout or loading is logged under code Acc1077 and closes the
            // screen.
            ArbGlobal.addError("Acc1077", ex);
            errorSettingClose();
        }
    }


}
