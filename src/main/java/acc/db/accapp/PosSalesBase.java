package acc.db.accapp;

import acc.db.acclib.UsersEdit;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Base of the POS sales screens (PosSales on the keypad, PosTouchBase and its waiter and menu
 * variants on the touch screen). It holds the pattern options, the bill lines (billTable), the
 * discount, extra, tax and payment fields of the bill, and writes the bill to Pos and PosItems.
 * Amounts on the screen are in the bill currency; getDefaultRate converts them to the stored value.
 */
public abstract class PosSalesBase extends PosMenuHooks {

    public PosSettings settings = new PosSettings();
    public String patternsGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * The zero GUID means no reference. clearForm resets it, and a bill picked with pickReference
     * sets it.
     */
    public String referenceGuid = "00000000-0000-0000-0000-000000000000";
    public String billFilter = "";

    // The bill lines and the list that shows them.
    public ItemEditor billTable;
    public ListView itemsList;
    public int invoiceRowLayout = R.layout.box_details_sales;
    public int materialRowLayout = R.layout.arb_db_row_touch;
    public int gottenMaterialLayout = 0;
    /**
     * -1 means no line.
     */
    public int lastItemIndex = -1;
    public int selectedIndex = -1;
    /**
     * Saved as AddressID of the bill.
     */
    public int addressIndex = 0;

    // Totals and payment fields of the bill.
    public ArbDBEditTotal materialsTotalEdit;
    public ArbDBEditTotal netTotalEdit;
    public ArbDBEditTotal discountEdit;
    public ArbDBEditTotal discountValueEdit;
    public ArbDBEditTotal extraEdit;
    public ArbDBEditTotal extraValueEdit;
    public ArbDBEditTotal taxEdit;
    public ArbDBEditTotal cashEdit;
    public ArbDBEditTotal bankEdit;
    public ArbDBEditTotal pointsEdit;
    public TextView balanceView;
    public Button discountTypeButton;
    public Button discTableTypeButton;
    public Button extraTableTypeButton;
    public Button taxTypeButton;
    public ArbDBEditText numberRegisterEdit;
    public UsersEdit editorEdit;
    public TextView usersLabel;
    public TextView textField;

    // The watchers spread the bill discount and extra percentages over the lines.
    public final PosAmountWatcher qtyWatcher = new PosAmountWatcher(this, 0);
    public final PosAmountWatcher priceWatcher = new PosAmountWatcher(this, 1);

    public boolean discountIsPercent = false;
    public boolean extraIsPercent = false;
    public boolean taxIsPercent = false;
    public boolean discTableOn = false;
    public boolean extraTableOn = false;
    /**
     * Re-entry guards of the two watchers; each is on only while its spread runs.
     */
    public boolean isMerged = false;
    public boolean isLoadingItems = false;
    public boolean isLoadingRecord = false;
    public boolean isBalanceHidden = false;
    public boolean isClearing = false;
    public boolean isCreated = false;
    public boolean isBusy = false;
    public boolean isFetchingCustomer = false;
    /**
     * While false, refreshTotals does nothing.
     */
    public boolean eventsEnabled = true;
    public boolean noPrint = false;
    public boolean skipSave = false;
    public boolean saveOptionActive = false;
    public boolean isReturn = false;
    public boolean logoLoaded = false;
    public boolean autoSelectItem = true;
    public boolean showStartingDate = false;
    public boolean posEnabled = true;
    public boolean isSimpleStyle = false;
    public boolean gridStyle = false;
    public boolean confirmTable = true;
    public boolean displayReturn = true;
    public boolean isPosForm = false;
    public boolean checkStock = false;
    public boolean isTextChanging = false;
    public boolean skipTaxCheck = false;
    public boolean sizeLookupBusy = false;
    public boolean colorLookupBusy = false;
    public int billState = 0;
    public int saveMode = 0;
    /**
     * Rate of the bill currency. A value of 0 is read as 1.0 by getCurrencyVal.
     */
    public double currencyVal = 1.0;
    public double paidAmount = 0;
    public double lastTotal = 0;
    /**
     * Empty means the pattern's local price field is used (getPriceField).
     */
    public String priceField = "";
    public int priceLevel = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // On a failure the error is logged and patternsGuid keeps the zero GUID.
            patternsGuid = getExtrasGUID("PatternsGUID");
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1300", ex);
        }
    }

    /**
     * Finds the bill views of the layout just set and runs the screen setup.
     */
    public void initViews() {
        initDiscountButtons();
        startSetting();
    }

    /**
     * Looks up the lines list and the totals and payment fields, and wires the type buttons that
     * switch the discount, extra and tax between an amount and a percentage.
     */
    public final void initDiscountButtons() {
        // The casts of missing views give null. The first setOnClickListener on a null button
        // throws, and the listeners after it are not set.
        try {
            itemsList = (ListView) findViewById(R.id.listPos);
            materialsTotalEdit = (ArbDBEditTotal) findViewById(R.id.editPosTotal);
            netTotalEdit = (ArbDBEditTotal) findViewById(R.id.editPosNet);
            discountEdit = (ArbDBEditTotal) findViewById(R.id.editPosDisc);
            discountValueEdit = (ArbDBEditTotal) findViewById(R.id.editPosDiscCelsius);
            extraEdit = (ArbDBEditTotal) findViewById(R.id.editPosExtra);
            extraValueEdit = (ArbDBEditTotal) findViewById(R.id.editPosExtraCelsius);
            taxEdit = (ArbDBEditTotal) findViewById(R.id.editPosTax);
            cashEdit = (ArbDBEditTotal) findViewById(R.id.editPosCash);
            bankEdit = (ArbDBEditTotal) findViewById(R.id.editPosBank);
            pointsEdit = (ArbDBEditTotal) findViewById(R.id.editPosPoints);
            numberRegisterEdit = (ArbDBEditText) findViewById(R.id.editNumberRegester);
            editorEdit = (UsersEdit) findViewById(R.id.editEditor);
            discountTypeButton = (Button) findViewById(R.id.butPosDiscType);
            discTableTypeButton = (Button) findViewById(R.id.butPosDiscTableType);
            extraTableTypeButton = (Button) findViewById(R.id.butPosExtraType);
            taxTypeButton = (Button) findViewById(R.id.butPosTaxType);
            textField = (TextView) findViewById(R.id.textPosTotal);
            // The kinds 0 to 3 follow the numbering of toggleAmountType: discount percent, table
            // discount, table extra, tax percent.
            discountTypeButton.setOnClickListener(new PosTypeClickListener(this, 0));
            discTableTypeButton.setOnClickListener(new PosTypeClickListener(this, 1));
            extraTableTypeButton.setOnClickListener(new PosTypeClickListener(this, 2));
            taxTypeButton.setOnClickListener(new PosTypeClickListener(this, 3));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1301", ex);
        }
    }

    @Override
    public void startSetting() {
        try {
            codeColumn = "";
            nameColumn = dateField;
            latinNameColumn = dateField;
            // The editor is created only once, so a later startSetting keeps the lines already on
            // the screen.
            if (billTable == null) {
                billTable = new ItemEditor(this, itemsList);
                // No bill is loaded yet, so the editor starts without stored lines.
                billTable.configure(null, "00000000-0000-0000-0000-000000000000", invoiceRowLayout, getPriceField(), false, settings, false, true);
                itemsList.setAdapter(billTable);
            }
            if (editorEdit != null) {
                editorEdit.configure(this);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1302", ex);
        }
        // Runs even when the setup above failed and was logged. The title and the wait dialog
        // follow it.
        super.startSetting();
        reloadSettings();
        onViewsReady();
    }

    /** The title of the screen: the pattern name. */
    public void reloadSettings() {
        reloadTitle();
    }

    /** The screen is set up; the wait message shown meanwhile is closed. */
    public void onViewsReady() {
        closeDialogWait(null);
    }

    /** Shows a caption (the bill total) on the screen. */
    public void updateText(String text, boolean visible) {
        if (textField != null) {
            textField.setText(text);
            textField.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Refreshes the lines and totals; with reload the lines are read again. */
    public void reloadBill(boolean reload) throws Exception {
        // Without reload only the totals are recomputed.
        if (reload) {
            refreshBillView(true);
        }
        refreshTotals(true);
    }

    /** A bill was updated in the database (on the saving thread). */
    public void onBillSaved() {
        // Called on the saving thread, so the refresh (mode 2) is posted to the UI thread.
        runOnUiThread(new PosRefreshRunnable(this, 2));
    }

    /** A new bill was saved under this number (on the saving thread). */
    public void onBillNumberSaved(int number) {
        runOnUiThread(new PosRefreshRunnable(this, 2));
    }

    /** Starts the screen's own background checks (the catalogue checks its print status). */
    public void startLoading() {
    }

    /**
     * Reads the PosPatterns row into settings. With applyDefaults the bill starts from the
     * pattern's customer, pay type and discount modes; with keepCurrency the currency value of
     * the open bill is kept.
     */
    public final void loadPattern(String guid, boolean applyDefaults, boolean keepCurrency) {
        PosSettings s = settings;
        ArbDbCursor c = null;
        try {
            String sql = " select " + AppContext.getNameField() + " as NameMain, PosPatterns.* from PosPatterns where GUID = ? ";
            // The placeholder is filled with guid quoted and its quotes doubled, so a quote in it
            // stays inside the literal.
            c = AppContext.getDb().rawQuery(sql.replace("?", "'" + guid.replace("'", "''") + "'"));
            c.moveToFirst();
            // With no row, settings keep their previous values and the title is not changed.
            if (!c.isAfterLast()) {
                s.guid = c.getGuid("GUID");
                s.code = c.getStr("Code");
                s.name = c.getStr("NameMain");
                s.type = c.getInt("Type");
                s.typeMerge = c.getInt("TypeMerge");
                // The customer GUID is upper-cased, unlike the other GUIDs read here.
                s.customerGuid = c.getGuid("DefCustGUID").toUpperCase();
                s.storeGuid = c.getGuid("StoreGUID");
                s.currencyGuid = c.getGuid("DefCurrencyGUID");
                s.groupsFilter = c.getGuid("DefGroupGUID");
                s.billPrinter = c.getGuid("PrinterGUID");
                s.paymentGuid = c.getGuid("PosReturnGUID");
                s.defaultPayType = c.getInt("DefPayType");
                s.customerPayType = c.getInt("DefPayCust");
                s.defaultTypeBill = c.getInt("DefTypeBill");
                s.defaultStateBill = c.getInt("DefStateBill");
                // The column is one higher than takeawayState: a stored 1 gives state 0, and a
                // stored 0 gives -1.
                s.takeawayState = c.getInt("DefStateExternal") - 1;
                s.priceLevelLocal = c.getInt("DefPrice0");
                s.priceLevelTakeaway = c.getInt("DefPrice1");
                s.priceLevelOther = c.getInt("DefPrice2");
                s.priceLevelDelivery = c.getInt("DefPrice3");
                // The levels index AppConstants.priceLevels. A level outside the array throws, the
                // catch logs it, and the settings after this point stay as they were.
                s.priceFieldLocal = AppConstants.priceLevels[s.priceLevelLocal];
                s.priceFieldTakeaway = AppConstants.priceLevels[s.priceLevelTakeaway];
                s.priceFieldOther = AppConstants.priceLevels[s.priceLevelOther];
                s.priceFieldDelivery = AppConstants.priceLevels[s.priceLevelDelivery];
                s.defaultTax = c.getDouble("DefTax");
                s.defaultDiscount = c.getDouble("DefDisc");
                s.defaultExtra = c.getDouble("DefExtra");
                s.discountIsPercent = c.getBool("IsUseDiscRatio");
                s.extraIsPercent = c.getBool("IsUseExtraRatio");
                s.taxIsPercent = c.getBool("IsUseTaxRatio");
                s.discountIsTable = c.getBool("IsDiscRate");
                s.extraIsTable = c.getBool("IsExtraRate");
                s.discountEnabled = c.getBool("IsShowDiscTable");
                s.extraEnabled = c.getBool("IsShowExtraTable");
                // A pattern currency other than the zero GUID turns on both currency use and
                // filtering by currency.
                s.useCurrency = !s.currencyGuid.equals("00000000-0000-0000-0000-000000000000");
                s.filterByCurrency = s.useCurrency;
                s.allowCancelOrder = c.getBool("IsAllowCancel");
                s.allowChangePrice = c.getBool("IsChangePrice");
                s.checkOpenTable = c.getBool("IsTableUsed");
                s.requireTable = c.getBool("IsTable");
                s.requireDriver = c.getBool("IsMandatoryDeliver");
                s.printWithItems = c.getBool("IsShowPrint");
                s.printOrdersAuto = c.getBool("IsPrintOrdersAuto");
                s.closeAfterPrint = c.getBool("IsCloseAfterPrint");
                s.deleteFinal = c.getBool("IsDeleteFinal");
                s.newAfterOrder = c.getBool("IsNewAfterOrder");
                s.quickSale = c.getBool("IsUseQuickPrice");
                s.showUserOnlyBills = c.getBool("IsShowUserOnlyBills");
                s.showUnitSpinner = c.getBool("IsUnity");
                s.isReadOnlyRows = c.getBool("IsShowBarcode");
                s.showStoreFields = c.getBool("IsNotes");
                s.showBonusFields = c.getBool("IsShowVAT");
                s.showSecondBonus = c.getBool("IsVATRate");
                s.showDiscountFields = c.getBool("IsDiscValue");
                s.showDiscountAmountFields = c.getBool("IsDiscRate");
                s.showDiscountPercentFields = c.getBool("IsExtraValue");
                s.showExtraAmountFields = c.getBool("IsExtraRate");
                s.showExtraPercentFields = c.getBool("IsFieldBonusQty");
                s.isEditingLocked = c.getBool("IsVAT");
                s.isWholesaleMode = c.getBool("IsCalVAT");
                s.showEditor = c.getBool("IsShowEditor");
                s.showNumberRegister = c.getBool("IsShowNumberRegester");
                s.showDetailedSearch = c.getBool("IsShowSearch");
                s.showOriginalBills = c.getBool("IsShowMerge");
                s.showSearch = c.getBool("IsShowSearch");
                s.showSearchView = c.getBool("IsBarcode");
                s.showNotes = c.getBool("IsNotes");
                s.showDiscount = c.getBool("IsShowDisc");
                s.showExtra = c.getBool("IsShowExtra");
                s.showPayType = c.getBool("IsShowPayType");
                s.showTables = c.getBool("IsShowTable");
                s.showGroups = c.getBool("IsShowGroupMaster");
                s.useSubGroups = c.getBool("IsShowGroupMaster");
                s.showBalance = c.getBool("IsShowCustInfo");
                s.showCashButton = c.getBool("IsShowPayFirst");
                s.showBankButton = c.getBool("IsShowPayFirstBank");
                s.showPaidButton = c.getBool("IsShowHoldBills");
                s.showSection = c.getBool("IsShowStateBill");
                s.showRooms = c.getBool("IsShowHost");
                s.showTableInfo = c.getBool("IsShowType");
                s.showBranch = c.getBool("IsShowLocation");
                s.showDuplicate = c.getBool("IsShowCloseBills");
                // The return button shows only when the pattern has a PosReturnGUID.
                s.showReturnButton = !s.paymentGuid.equals("00000000-0000-0000-0000-000000000000");
                // The rate goes back to 1.0 first. A pattern without a currency, or a Currency row
                // not found (default 1.0), then converts nothing.
                if (!keepCurrency) {
                    currencyVal = 1.0;
                }
                if (s.useCurrency && !keepCurrency) {
                    currencyVal = AppContext.getDb().getValueDouble("Currency", "CurrencyVal", "GUID = '" + s.currencyGuid + "'", 1.0);
                }
                // Only with applyDefaults do the amount and percent modes and the return flag
                // follow the pattern. Otherwise the open bill keeps its own.
                if (applyDefaults) {
                    discountIsPercent = s.discountIsPercent;
                    extraIsPercent = s.extraIsPercent;
                    taxIsPercent = s.taxIsPercent;
                    // TypeMerge 1 makes the bill a return.
                    isReturn = s.typeMerge == 1;
                }
                titleText = s.name;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1303", ex);
        } finally {
            // The cursor is closed also when reading throws.
            if (c != null) {
                c.close();
            }
        }
    }

    // ---------------------------------------------------------------- hooks of the two screens

    /** The quantity a picked material is added with. */
    public double getDefaultQuantity() {
        return 1.0;
    }

    public void clearInput() {
        // -1 leaves no line selected.
        billTable.selectedRowIndex = -1;
    }

    public String getMaterialCode() {
        return "";
    }

    public abstract String getNumberRegister();

    public abstract String getCustomerGuid();

    /** The bill date. */
    public abstract String getPaymentFilter();

    /** The delivery date of the bill. */
    public abstract String getPaymentMethod();

    public abstract int getPayType();

    public abstract int getHoldState();

    public int getBillType() {
        return settings.defaultTypeBill;
    }

    public String getPriceField() {
        if (!priceField.equals("")) {
            return priceField;
        }
        // An explicit priceField wins. Otherwise the pattern's local price field is used, and
        // "Consumer" when the pattern has none. The value is used as a Materials column name.
        return settings.priceFieldLocal.equals("") ? "Consumer" : settings.priceFieldLocal;
    }

    public double getPriceByName(String materialName) {
        return -9.999999E06;
    }

    public String getStoreGuid() {
        return settings.storeGuid;
    }

    @Override
    public String getEmptyGuid() {
        return getStoreGuid();
    }

    @Override
    public String getDefaultGuid() {
        return settings.guid;
    }

    public double getCurrencyVal() {
        // This never returns 0, so the divisions by the rate never divide by zero. Example: a
        // stored price of 30 at rate 1.5 shows as 20.
        return currencyVal == 0 ? 1.0 : currencyVal;
    }

    @Override
    public double getDefaultRate() {
        return getCurrencyVal();
    }

    public boolean allowZeroQty() {
        return AccountUtils.hasViewId("allow_sale_none_material");
    }

    public boolean canCommitPayment() {
        return true;
    }

    public boolean canSelectItems() {
        return true;
    }

    /** Sets the pay type of the bill. */
    public abstract void onTableChanged(int payType);

    /** A pay type picked in the pay dialog. */
    public void onPriceLevelChanged(int payType) {
        onTableChanged(payType);
    }

    /** Sets the bill type (local, takeaway, other, delivery). */
    public void onTableSelected(int billType) {
    }

    /** A customer was picked for the bill. */
    public abstract void onBillOpened(String customerGuid);

    /** No customer was picked; the text typed is searched for. */
    public abstract void onBillClosed(String text);

    /** Shows the number and the day number of the bill. */
    public abstract void onBillUpdated(int number, int numberDay);

    /** A bill the POS host changed meanwhile was loaded again. */
    public void onBillLoaded() {
        refreshBillView(true);
    }

    /** The lines of a bill were loaded. */
    public void onBillSelected(String guid) {
    }

    public void onItemsChanged() {
        runOnUiThread(new PosRefreshRunnable(this, 3));
    }

    /** A scanned card selects the customer of the bill. */
    public void onGuidScanned(String guid) {
        onBillOpened(guid);
    }

    public void loadGroups(String parentGroupGuid) {
    }

    public void loadMaterials(String groupGuid) {
    }

    @Override
    public void onNameEntered(String groupGuid) {
        loadMaterials(groupGuid);
    }

    @Override
    public void onCodeEntered(String parentGroupGuid) {
        loadGroups(parentGroupGuid);
    }

    // ---------------------------------------------------------------- bill lines

    /**
     * A material picked from the grid or a search is added to the bill with the default
     * quantity.
     */
    public void onItemChosen(String materialGuid, boolean alternate) {
        // When the screen refuses selection the pick is dropped without a message.
        if (!canSelectItems()) {
            return;
        }
        addMaterial(materialGuid, getDefaultQuantity(), 0, "", "", "", true);
    }

    /**
     * Adds one line for the material in its main unit. A price of 0 takes the price of the current
     * price field; the material tax goes into the line as a percentage (negative for a tax that is
     * included in the price).
     */
    public final void addMaterial(String materialGuid, double qty, double price, String notes, String size, String color, boolean refresh) {
        ArbDbCursor c = null;
        try {
            String field = getPriceField();
            // The left joins keep the material even without tax or stock rows. Coalesce then gives
            // the zero tax GUID, tax 0 and type 0. Warehouse adds the store's StoresInventory and
            // StoresPos quantities, with 0 for a missing row.
            String sql = " select Materials.GUID, Materials.Code, Materials." + AppContext.getNameField() + " as Name, Materials.Unity, Materials.Barcode, Materials.Type, Materials.IncQty, "
                    + " Materials." + field + " as Price, Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID, Coalesce(Taxes.Price, 0) as TaxPrice, Coalesce(Taxes.Type, 0) as TaxType, "
                    + " Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Warehouse from Materials "
                    + " left join Taxes on Taxes.GUID = Materials.TaxGUID "
                    + " left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '" + getStoreGuid() + "') "
                    + " left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '" + getStoreGuid() + "') "
                    + " where Materials.GUID = '" + materialGuid.replace("'", "''") + "' ";
            c = AppContext.getDb().rawQuery(sql);
            c.moveToFirst();
            // An unknown material GUID adds nothing and shows no message.
            if (c.isAfterLast()) {
                return;
            }
            ItemRecord2 line = new ItemRecord2();
            // The line gets a new GUID of its own. The material GUID is kept in note.
            line.guid = ArbSQLGlobal.newGuid();
            line.note = c.getGuid("GUID");
            line.code = c.getStr("Code");
            line.name = c.getStr("Name");
            line.qty = qty;
            line.rate = 1.0;
            // A given price is taken as a bill-currency amount. Price 0 takes the stored price
            // divided by the rate, e.g. 45 at rate 1.5 gives 15.
            line.tax = price != 0 ? price : c.getDouble("Price") / getDefaultRate();
            line.sequence = 0;
            line.label2 = c.getStr("Unity");
            line.unitName = c.getStr("Barcode");
            line.barcode = notes;
            line.category = size;
            line.brand = color;
            line.type = c.getInt("Type");
            line.price = c.getDouble("IncQty");
            line.creditLimit = c.getDouble("Warehouse");
            line.groupId = c.getGuid("TaxGUID");
            line.margin = c.getDouble("TaxPrice");
            line.level = c.getInt("TaxType");
            // Runs on the quantity as passed, before a return changes its sign.
            line.adjustIfNeeded(true, true);
            // A return stores its quantities as negative. A negative quantity passed in is left as
            // it is, not flipped back.
            if (isReturn && line.qty > 0) {
                line.qty = line.qty * -1.0;
            }
            appendLine(line);
            // The new line is the last row, so its index is rowCount - 1.
            lastItemIndex = billTable.rowCount - 1;
            currentIndex = lastItemIndex;
            if (autoSelectItem) {
                billTable.selectedRowIndex = lastItemIndex;
            }
            // With refresh false a caller can add several lines and refresh once.
            if (refresh) {
                billTable.onRowsChanged();
                onItemsChanged();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1304", ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** The line position of the last added line, -1 when none was added. */
    public int currentIndex = -1;

    /**
     * Appends a line after the lines of the bill. The lines read from PosItems stay first; the lines
     * added since then are handed to the editor again together with the new one.
     */
    public final void appendLine(ItemRecord2 line) throws Exception {
        ItemEditor table = billTable;
        // For a new bill every row is passed again. For a saved bill the first visibleRowCount
        // rows came from PosItems and are left out. Example: 5 rows with 3 visible passes rows 3
        // and 4 plus the new line, 3 in all.
        int first = currentGuid.equals("00000000-0000-0000-0000-000000000000") ? 0 : table.visibleRowCount;
        int count = table.rowCount - first;
        ItemRecord2[] added = new ItemRecord2[count + 1];
        for (int i = 0; i < count; i++) {
            added[i] = table.rows[first + i];
        }
        added[count] = line;
        table.loadItems_A(added, count + 1, currentGuid, getPriceField(), false);
    }

    /** Reloads the lines of the open bill, or empties them for a new bill. */
    public final void refreshBillView(boolean reload) {
        try {
            if (reload) {
                // A new bill has no rows read from PosItems.
                if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    billTable.visibleRowCount = 0;
                }
                billTable.loadItems_A(null, 0, currentGuid, getPriceField(), true);
            }
            // Posted even without reload, so this may be called from a worker thread.
            runOnUiThread(new PosRefreshRunnable(this, 3));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1305", ex);
        }
    }

    // ---------------------------------------------------------------- totals

    /**
     * Recomputes the bill from its lines: line totals (with the tax of each line), the bill
     * discount and extra (an amount, or a percentage of the lines), the bill tax (an amount, or a
     * percentage of the lines after discount and extra), the payments and what remains to pay.
     */
    public final AccountTotals getTotals(double rate) {
        AccountTotals t = new AccountTotals();
        // The line sums come from the editor. Only the bill-level amounts are worked out here.
        NumericSnapshot lines = billTable.calculateTotals();
        t.currencyVal = rate;
        t.qtyItems = lines.total;
        t.itemsTotal = lines.rate;
        t.vatInclusive = lines.balance;
        for (int i = 0; i < billTable.rowCount; i++) {
            ItemRecord2 row = billTable.rows[i];
            if (row != null && billTable.findRowIndex(row.guid) == -1) {
                t.matsTotal += row.weight;
            }
        }
        double disc = discountEdit.getDouble();
        if (discountIsPercent) {
            t.discPercent = disc;
            t.disc = t.itemsTotal * disc / 100;
        } else {
            t.disc = disc;
        }
        double extra = extraEdit.getDouble();
        if (extraIsPercent) {
            t.extraPercent = extra;
            t.extra = t.itemsTotal * extra / 100;
        } else {
            t.extra = extra;
        }
        double tax = taxEdit.getDouble();
        // The tax percentage applies after discount and extra. Example: 200 - 20 + 10 = 190, and
        // 5% of that is 9.5, so totalFinal is 209.5.
        if (taxIsPercent) {
            t.taxPercent = tax;
            t.tax = (t.itemsTotal - t.disc + t.extra) * tax / 100;
        } else {
            t.tax = tax;
        }
        t.totalFinal = t.itemsTotal - t.disc + t.extra + t.tax;
        t.payCash = cashEdit.getDouble();
        t.payBank = bankEdit.getDouble();
        t.payPoints = pointsEdit.getDouble();
        // paidAmount is stored with the totals but is not taken off totalNet.
        t.paid = paidAmount;
        // What remains after cash, bank and points. It turns negative when more was entered than
        // the total.
        t.totalNet = t.totalFinal - t.payCash - t.payBank - t.payPoints;
        // At 1.0 the totals stay in the bill currency. Any other rate converts them with toStored.
        if (rate != 1.0) {
            t.toStored(rate);
        }
        return t;
    }

    /** Shows the totals of the bill in its fields. */
    public final void calcTotal() {
        try {
            // The fields show bill-currency amounts, so the totals are taken at rate 1.0.
            AccountTotals t = getTotals(1.0);
            materialsTotalEdit.setPrice(t.itemsTotal);
            netTotalEdit.setPrice(t.totalFinal);
            lastTotal = t.totalFinal;
            updateText(AccountUtils.formatAmountDigits(t.totalFinal, false), true);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1306", ex);
        }
    }

    /**
     * The pattern tax as a percentage fills the tax field when the bill has no tax of its own.
     */
    public final void calcTax() {
        // The default tax fills the field only in percent mode, when the field is 0 and the
        // pattern has a tax, so a tax already typed is kept.
        if (taxIsPercent && taxEdit.getDouble() == 0 && settings.defaultTax != 0) {
            taxEdit.setPrice(settings.defaultTax);
        }
    }

    public final void refreshTotals() {
        refreshTotals(true);
    }

    public void refreshTotals(boolean showTotals) {
        // While the form is cleared or events are off, the totals are not recomputed for every
        // field that changes.
        if (isClearing || !eventsEnabled) {
            return;
        }
        calcTotal();
        if (showTotals) {
            refreshView();
        }
    }

    /** Recalculates after a field of the bill changed. */
    @Override
    public void onBeforeSave() {
        refreshTotals(true);
    }

    /** A line changed its quantity or price. */
    public void onAfterSave2() {
        billTable.onRowsChanged();
        refreshTotals(true);
    }

    @Override
    public void refreshView() {
        super.refreshView();
        try {
            billTable.notifyDataSetChanged();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1307", ex);
        }
    }

    /** Sets the bill discount as a percentage of all lines, or as a total amount spread over them. */
    public final void applyTableDiscount() {
        // discTableOn picks between a percentage of all lines and a total amount spread over them.
        // The table is updated before the totals are read.
        billTable.setDiscountPercent(discountValueEdit.getDouble(), discTableOn);
        billTable.notifyTotalsChanged();
        refreshTotals(true);
    }

    /**
     * Same as applyTableDiscount, for the extra.
     */
    public final void applyTableExtra() {
        billTable.setExtraPercent(extraValueEdit.getDouble(), extraTableOn);
        billTable.notifyTotalsChanged();
        refreshTotals(true);
    }

    /**
     * Puts the discount, extra and percentage state of the loaded lines back into the table fields.
     */
    public final void restoreTableAmounts(boolean refresh) {
        // isBusy is on as soon as this returns. The restore itself runs later on the UI thread.
        isBusy = true;
        runOnUiThread(new ActionRunnable(refresh, 9, this));
    }

    public void refreshDisplay() {
        refreshTotals(true);
    }

    /** Switches one of the bill amounts between an amount and a percentage. */
    public final void toggleAmountType(int kind) {
        // Kinds 1 and 2 spread again at once. Kinds 0 and 3 only switch the mode, so the same
        // number is read the other way: a discount of 10 goes from 10 in money to 10%.
        if (kind == 0) {
            discountIsPercent = !discountIsPercent;
        } else if (kind == 1) {
            discTableOn = !discTableOn;
            applyTableDiscount();
        } else if (kind == 2) {
            extraTableOn = !extraTableOn;
            applyTableExtra();
        } else {
            taxIsPercent = !taxIsPercent;
        }
        refreshTotals(true);
    }

    // ---------------------------------------------------------------- new, open, delete

    @Override
    public void clearForm() {
        super.clearForm();
        try {
            // With the zero GUID the next save inserts a new bill.
            currentGuid = "00000000-0000-0000-0000-000000000000";
            currentPosition = -1;
            referenceGuid = "00000000-0000-0000-0000-000000000000";
            lastItemIndex = -1;
            currentIndex = -1;
            paidAmount = 0;
            billState = 0;
            // The amount and percent modes and the return flag go back to the pattern's, whatever
            // the last bill used.
            discountIsPercent = settings.discountIsPercent;
            extraIsPercent = settings.extraIsPercent;
            taxIsPercent = settings.taxIsPercent;
            isReturn = settings.typeMerge == 1;
            discountEdit.setText("");
            discountValueEdit.setText("");
            extraEdit.setText("");
            extraValueEdit.setText("");
            taxEdit.setText("");
            cashEdit.setText("");
            bankEdit.setText("");
            pointsEdit.setText("");
            notesEdit.setText("");
            numberRegisterEdit.setText("");
            if (editorEdit != null) {
                // A new bill starts with the signed-in user as editor.
                editorEdit.setGUID(AppContext.userGuid);
            }
            // The lines are emptied first, then the default tax is filled in, then the totals are
            // recomputed.
            refreshBillView(true);
            calcTax();
            refreshTotals(true);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1308", ex);
        }
    }

    /** Starts a new bill on the screen; may be called from a worker thread. */
    public final void startNewBill() {
        // Mode 8 runs createNewRecord on the UI thread.
        runOnUiThread(new PosRefreshRunnable(this, 8));
    }

    /** Forgets the GUID of a new bill whose save failed, so the next save inserts again. */
    public final void resetGuid() {
        currentGuid = "00000000-0000-0000-0000-000000000000";
        currentPosition = -1;
    }

    /**
     * Reads the header fields shared by both screens. The cursor holds a Pos row.
     */
    public final void loadBillFields(ArbDbCursor c) throws Exception {
        currentGuid = c.getGuid("GUID");
        currentPosition = c.getInt("Number");
        billState = c.getInt("StateBill");
        referenceGuid = c.getGuid("ReferenceGUID");
        securityId = c.getInt("SecurityID");
        // The saved* fields keep the values as read from the row.
        savedSecurityId = securityId;
        userGuid = c.getGuid("UserGUID");
        savedUserGuid = userGuid;
        isInRecycleBin = c.getBool("IsRecycleBin");
        // The stored rate is used only when the pattern uses a currency. A stored 0 becomes 1.0.
        double rate = settings.useCurrency ? c.getDouble("CurrencyVal") : 1.0;
        currencyVal = rate == 0 ? 1.0 : rate;
        // The percent modes follow whether a percentage was stored, so a bill saved with 0%
        // reloads as an amount.
        discountIsPercent = c.getDouble("DiscCelsius") != 0;
        extraIsPercent = c.getDouble("ExtraCelsius") != 0;
        taxIsPercent = c.getDouble("TaxCelsius") != 0;
        // Paid is stored at the stored rate. Example: 300 at rate 1.5 shows as 200.
        paidAmount = c.getDouble("Paid") / getCurrencyVal();
        // The lines are read before restoreTableAmounts puts their discount and extra state back
        // in the fields.
        billTable.loadItems_A(null, 0, currentGuid, getPriceField(), true);
        onBillSelected(currentGuid);
        restoreTableAmounts(false);
    }

    public boolean isBillSaved() {
        // Saved only when the bill has a GUID and no line was added since it was read.
        return !currentGuid.equals("00000000-0000-0000-0000-000000000000") && billTable.rowCount == billTable.visibleRowCount;
    }

    /**
     * A bill that is exported, in the recycle bin or closed (state 2) cannot be changed here.
     */
    public boolean isLocked() {
        // A new bill is never locked.
        if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
            return false;
        }
        if (isInRecycleBin) {
            return true;
        }
        try {
            // IsExport is read from tableName. A closed bill (state 2) stays editable only with
            // AccountSelection.isAllowModifyAfterClosed. A database error is logged and the bill
            // counts as unlocked.
            return AppContext.getDb().getValueBool(tableName, "IsExport", "GUID = '" + currentGuid + "'", false)
                    || (billState == 2 && !AccountSelection.isAllowModifyAfterClosed);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1309", ex);
            return false;
        }
    }

    public final boolean isReadOnly() {
        return isReadOnly || isLocked();
    }

    /**
     * Asks before deleting the open bill; the bill is then moved to the recycle bin, or removed with
     * its lines when the pattern deletes for good.
     */
    public final void deleteBill() {
        if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
            return;
        }
        showDeleteConfirm();
    }

    @Override
    public void deleteRecordRow() throws Exception {
        ArbDbSQL db = AppContext.getDb();
        String guid = currentGuid.replace("'", "''");
        // The stock is adjusted while the PosItems lines of the bill still exist, before either
        // delete path.
        MaterialCostCalc.adjustStockFromBill("PosItems", currentGuid, getStoreGuid(), isReturn, true);
        // A final delete removes the lines before the header. The recycle bin marks only the
        // header, so its lines stay.
        if (settings.deleteFinal) {
            db.execSQL(" delete from PosItems where ParentGUID = '" + guid + "' ");
            db.execSQL(" delete from " + tableName + " where GUID = '" + guid + "' ");
        } else {
            db.execSQL(" update " + tableName + " set IsRecycleBin = 1, ModifiedDate = '" + AppContext.getDateTimeNow() + "' where GUID = '" + guid + "' ");
        }
    }

    // ---------------------------------------------------------------- save

    public boolean validateForSave() {
        if (!super.validateForSave()) {
            return false;
        }
        // A locked bill is refused before its lines are checked.
        if (isLocked()) {
            showMes(R.string.msg_record_locked_closed);
            return false;
        }
        if (!billTable.validateItems()) {
            return false;
        }
        if (!canCommitPayment()) {
            return false;
        }
        AccountTotals t = getTotals(1.0);
        // A bill with no quantity on its lines is not saved.
        if (t.qtyItems == 0) {
            showMes(R.string.this_bill_is_empty);
            return false;
        }
        // A negative total is accepted only for a return.
        if (t.totalFinal < 0 && !isReturn) {
            showMes(R.string.msg_negative_value);
            return false;
        }
        return true;
    }

    /** Saves the bill as it is on the screen: inserted when new, updated otherwise. */
    public final boolean saveBill(boolean isBackPressed, boolean finished) throws Exception {
        return trySave(isBackPressed, finished);
    }

    /**
     * Inserts a new bill with its lines. Number and day number come from the POS host when this
     * device works on a ClientSQL connection, so several devices share one numbering.
     */
    public final void saveNewBill(boolean isBackPressed, boolean finished, String date, String dateTime, String dateEnd,
                                  String customerGuid, String hostGuid, String tableGuid, int typeBill, int payType,
                                  String notes, int stateBill, String numberRegister, String custName, String custPhone,
                                  AccountTotals t) throws Exception {
        ArbDbSQL db = AppContext.getDb();
        // currentGuid takes this GUID only after the header and lines are written, so a failure
        // leaves the screen on a new bill.
        String guid = ArbSQLGlobal.newGuid();
        // The numbers are taken before the insert. On ClientSQL the POS host gives them.
        int number = getNextNumber(db);
        int numberDay = getNextDayNumber(db, dateTime);
        // The placeholders 1 to 39 run up to CurrencyVal. Printer, CloseType, IsExport and
        // IsRecycleBin are literal 0, so SecurityID is 40. A new column shifts every bind index
        // after it.
        ArbDbStatement st = db.compileStatement(" insert into " + tableName + " (GUID, Number, NumberDay, PosPatternsGUID, Date, DateTime, DeliveryDate, "
                + " CustomerGUID, CustName, CustPhone, AddressID, HostGUID, TableGUID, TypeBill, PayType, StateBill, Notes, NumberRegester, "
                + " ReferenceGUID, EditorGUID, UserGUID, UserCreateGUID, QtyItems, TotalMats, Total, Disc, DiscCelsius, Extra, ExtraCelsius, "
                + " Tax, TaxCelsius, TotalFinal, Paid, PayCash, PayBank, PayPoints, TotalNet, CurrencyGUID, CurrencyVal, Printer, CloseType, "
                + " IsExport, IsRecycleBin, SecurityID, DeviceSave, ModifiedDate) values "
                + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0, 0, 0, ?, ?, ?) ");
        st.bindGuid(1, guid);
        st.bindInt(2, number);
        st.bindInt(3, numberDay);
        st.bindGuid(4, patternsGuid);
        st.bindDate(5, date);
        st.bindDateTime(6, dateTime);
        st.bindDate(7, dateEnd);
        st.bindGuid(8, customerGuid);
        st.bindStr(9, custName);
        st.bindStr(10, custPhone);
        st.bindInt(11, addressIndex);
        st.bindGuid(12, hostGuid);
        st.bindGuid(13, tableGuid);
        st.bindInt(14, typeBill);
        st.bindInt(15, payType);
        st.bindInt(16, stateBill);
        st.bindStr(17, notes);
        st.bindStr(18, numberRegister);
        st.bindGuid(19, referenceGuid);
        st.bindGuid(20, getEditorGuid());
        st.bindGuid(21, AppContext.userGuid);
        // The creator is the signed-in user. saveEditBill sets UserGUID only, so UserCreateGUID
        // keeps the creator.
        st.bindGuid(22, AppContext.userGuid);
        // The totals take positions 23 to 37.
        bindTotals(st, 23, t);
        st.bindGuid(38, settings.currencyGuid);
        st.bindDouble(39, t.currencyVal);
        st.bindInt(40, securityId);
        st.bindInt(41, AppContext.getDeviceSave());
        st.bindDateTime(42, AppContext.getDateTimeNow());
        st.executeInsert();
        // Set before saveSales so the lines are written in the bill's return mode.
        billTable.isReturnMode = isReturn;
        billTable.saveSales(guid);
        currentGuid = guid;
        currentPosition = number;
        billState = stateBill;
        // The screen is told the numbers only after the bill and its lines are written.
        onBillUpdated(number, numberDay);
        onBillNumberSaved(number);
        onSaved(true);
    }

    /** Updates the open bill and writes its lines again. Number and day number stay. */
    public final void saveEditBill(String date, String dateTime, String dateEnd, String customerGuid, String hostGuid,
                                   String tableGuid, int typeBill, int payType, String notes, int stateBill,
                                   String numberRegister, String custName, String custPhone, AccountTotals t) throws Exception {
        ArbDbSQL db = AppContext.getDb();
        // Number, NumberDay, PosPatternsGUID, UserCreateGUID, Printer, CloseType, IsExport and
        // IsRecycleBin are not in the list, so an edit keeps their stored values.
        ArbDbStatement st = db.compileStatement(" update " + tableName + " set Date = ?, DateTime = ?, DeliveryDate = ?, "
                + " CustomerGUID = ?, CustName = ?, CustPhone = ?, AddressID = ?, HostGUID = ?, TableGUID = ?, TypeBill = ?, PayType = ?, StateBill = ?, "
                + " Notes = ?, NumberRegester = ?, ReferenceGUID = ?, EditorGUID = ?, UserGUID = ?, QtyItems = ?, TotalMats = ?, Total = ?, "
                + " Disc = ?, DiscCelsius = ?, Extra = ?, ExtraCelsius = ?, Tax = ?, TaxCelsius = ?, TotalFinal = ?, Paid = ?, PayCash = ?, "
                + " PayBank = ?, PayPoints = ?, TotalNet = ?, CurrencyGUID = ?, CurrencyVal = ?, SecurityID = ?, DeviceSave = ?, ModifiedDate = ? "
                + " where GUID = ? ");
        st.bindDate(1, date);
        st.bindDateTime(2, dateTime);
        st.bindDate(3, dateEnd);
        st.bindGuid(4, customerGuid);
        st.bindStr(5, custName);
        st.bindStr(6, custPhone);
        st.bindInt(7, addressIndex);
        st.bindGuid(8, hostGuid);
        st.bindGuid(9, tableGuid);
        st.bindInt(10, typeBill);
        st.bindInt(11, payType);
        st.bindInt(12, stateBill);
        st.bindStr(13, notes);
        st.bindStr(14, numberRegister);
        st.bindGuid(15, referenceGuid);
        st.bindGuid(16, getEditorGuid());
        st.bindGuid(17, AppContext.userGuid);
        // The totals take positions 18 to 32.
        bindTotals(st, 18, t);
        st.bindGuid(33, settings.currencyGuid);
        st.bindDouble(34, t.currencyVal);
        st.bindInt(35, securityId);
        st.bindInt(36, AppContext.getDeviceSave());
        st.bindDateTime(37, AppContext.getDateTimeNow());
        // The GUID of the bill is the last placeholder, 38.
        st.bindGuid(38, currentGuid);
        st.executeUpdate();
        billTable.isReturnMode = isReturn;
        billTable.saveSales(currentGuid);
        billState = stateBill;
        onBillSaved();
        onSaved(false);
    }

    /** Binds QtyItems .. TotalNet (15 values) from position first on. */
    private static void bindTotals(ArbDbStatement st, int first, AccountTotals t) {
        // The order must match QtyItems to TotalNet in both statements. With first 23, TotalNet
        // lands on 37.
        st.bindDouble(first, t.qtyItems);
        st.bindDouble(first + 1, t.matsTotal);
        st.bindDouble(first + 2, t.itemsTotal);
        st.bindDouble(first + 3, t.disc);
        st.bindDouble(first + 4, t.discPercent);
        st.bindDouble(first + 5, t.extra);
        st.bindDouble(first + 6, t.extraPercent);
        st.bindDouble(first + 7, t.tax);
        st.bindDouble(first + 8, t.taxPercent);
        st.bindDouble(first + 9, t.totalFinal);
        st.bindDouble(first + 10, t.paid);
        st.bindDouble(first + 11, t.payCash);
        st.bindDouble(first + 12, t.payBank);
        st.bindDouble(first + 13, t.payPoints);
        st.bindDouble(first + 14, t.totalNet);
    }

    public final String getEditorGuid() {
        // With no editor field, or none picked, the signed-in user is the editor.
        if (editorEdit == null || editorEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
            return AppContext.userGuid;
        }
        return editorEdit.getGUID();
    }

    /** The next bill number of the pattern, asked from the POS host on a ClientSQL connection. */
    public final int getNextNumber(ArbDbSQL db) throws Exception {
        // The host's reply is text and is converted to a number. Otherwise the number is worked
        // out locally.
        if (db.typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return ArbConvert.StrToInt(db.sendOperation("pos_number", patternsGuid));
        }
        return SocketBaseActivity.getPosNumber(db, patternsGuid);
    }

    public final int getNextDayNumber(ArbDbSQL db, String dateTime) throws Exception {
        // The key is today's date and the pattern, written as "date,patternGUID", so the day count
        // runs per date and pattern.
        String val = AppContext.getDateNow() + "," + patternsGuid;
        if (db.typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return ArbConvert.StrToInt(db.sendOperation("pos_num_day", val));
        }
        return SocketBaseActivity.getPosDayNumber(db, val);
    }

    /** After a save; newBill tells whether the bill was inserted. */
    public void onSaved(boolean newBill) {
        isModified = true;
    }

    public void setEditEnabled(boolean enabled) {
        billTable.readOnly = !enabled;
        discountEdit.setEnabled(enabled);
        extraEdit.setEnabled(enabled);
        taxEdit.setEnabled(enabled);
    }

    public void setControlsEnabled(boolean enabled) {
        setEditEnabled(enabled);
        cashEdit.setEnabled(enabled);
        bankEdit.setEnabled(enabled);
        pointsEdit.setEnabled(enabled);
    }

    @Override
    public void setModesFromFlag(boolean allowNewRecord) {
        super.setModesFromFlag(allowNewRecord);
        // Editing is switched through the UI thread: mode 9 unlocks and mode 10 locks.
        runOnUiThread(new PosRefreshRunnable(this, allowNewRecord ? 9 : 10));
    }

    // ---------------------------------------------------------------- print

    public void previewBill(View v) {
        beforePrint();
    }

    public void printingBill(View v) {
        beforePrint();
    }

    public void previewA4(View v) {
        beforePrint();
    }

    public void previewWithout(View v) {
        beforePrint();
    }

    public void printingWithout(View v) {
        beforePrint();
    }

    public void previewLatin(View v) {
        beforePrint();
    }

    public void printingLatin(View v) {
        beforePrint();
    }

    public void previewA4Latin(View v) {
        beforePrint();
    }

    public void previewOrder(View v) {
        beforePrint();
    }

    public void printingOrderLatin(View v) {
        beforePrint();
    }

    public void previewOrderLatin(View v) {
        beforePrint();
    }

    public void previewOrderA4(View v) {
        beforePrint();
    }

    public void previewOrderA4Latin(View v) {
        beforePrint();
    }

    /**
     * Prints the saved bill. On a ClientSQL connection the POS host prints it on its printer
     * (print_pos); otherwise it prints here, followed by the kitchen order when the pattern prints
     * orders on its own.
     */
    /** The screen shows the current totals before anything is printed. */
    public final void beforePrint() {
        calcTotal();
        hideKeyboard();
    }

    /**
     * On ClientSQL only the GUID, the code, the print flag (the opposite of isPreview) and
     * closeAfter reach the host.
     */
    public final void posPrint(String guid, String code, boolean isCopy, boolean isLatin, String userGuid,
                               boolean isPreview, boolean isA4, boolean closeAfter, PrintOptions options) {
        // With noPrint nothing is printed or counted.
        if (noPrint) {
            return;
        }
        try {
            if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
                AppContext.mainActivity.setPrintPosSocket(guid, code, !isPreview, closeAfter);
                return;
            }
            AppContext.printerManager.startDocumentThread(this, guid, settings.billPrinter, true, isLatin, userGuid,
                    isCopy, isPreview, isA4, settings.printOrdersAuto, options);
            // Only a local print records itself as printed and closed. On ClientSQL the method
            // returns before this line.
            if (closeAfter)
                markPrinted(guid, true);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1310", ex);
        }
    }

    /**
     * Ends the save of a bill inside its transaction (AccountUtils.endSavePos, as the day-end and
     * offline paths do): on a server proEndSavePos posts it; locally the stored Pos totals and item
     * count are checked against its PosItems, and a bill whose sums disagree throws, so the save
     * rolls back. withStock asks the server to recalculate stock and profit as well.
     */
    public static void afterPosSaved(PosSalesBase activity, String guid, boolean withStock) throws Exception {
        AccountUtils.endSavePos(activity, guid, withStock, withStock, false, -1, -1);
    }

    /**
     * Records a print of a bill made outside the sale screen (table map, delivery list): Pos.Printer
     * counts the prints, and when the bill closes on print it gets CloseType 1, as the POS host does
     * for print_pos with closing (PrintOrderTask).
     */
    public static boolean markPrinted(String guid, boolean close) {
        try {
            String g = guid.replace("'", "''");
            // Printer goes up by one on every call, so each reprint counts. The close runs as a
            // second statement after the count.
            AppContext.getDb().execSQL("update Pos set Printer = Printer + 1 where GUID = '" + g + "'");
            if (close)
                AppContext.getDb().execSQL("update Pos set CloseType = 1 where GUID = '" + g + "'");
            return true;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1311", ex);
            return false;
        }
    }

    /**
     * Sends the lines of the bill not printed yet to the kitchen printers of their parts. On a
     * ClientSQL connection the POS host prints them (print_order).
     */
    public final void printOrderParts(String guid, boolean isAutomatic) {
        try {
            // The host gets only the GUID. isAutomatic applies to local printing only.
            if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
                AppContext.mainActivity.setPrintOrderSocket(guid);
                return;
            }
            AppContext.printerManager.printInBackground(this, guid, this, isAutomatic, false, false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1311", ex);
        }
    }

    // ---------------------------------------------------------------- lists and dialogs

    /** Lists the bills of the pattern (extraWhere) and opens the one picked. */
    public final void showBillsList() {
        try {
            // Bills in the recycle bin are never listed.
            String where = " (PosPatternsGUID = '" + patternsGuid + "') and (IsRecycleBin = 0) ";
            String extra = extraWhere();
            if (!extra.equals("")) {
                where = where + " and " + extra;
            }
            // With the pattern option a user sees only the bills saved under their own user.
            if (settings.showUserOnlyBills) {
                where = where + " and (" + tableName + ".UserGUID = '" + AppContext.userGuid + "') ";
            }
            // Newest first: by orderField, then by number, both descending.
            String sql = " select GUID, " + numberColumn + " as Number, " + dateField + " as Date, TotalFinal from " + tableName
                    + " where " + where + " order by " + orderField + " DESC, " + numberColumn + " DESC ";
            // The flag is handed to this one list and reset at once, so the next list opens bills
            // again.
            PosBillListListener listener = new PosBillListListener(this, pickReference);
            pickReference = false;
            ArbDbCursor c = AppContext.getDb().rawQuery(sql);
            try {
                int count = c.getCountRow();
                listener.guids = new String[count];
                listener.numbers = new int[count];
                String[] labels = new String[count];
                int i = 0;
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    listener.guids[i] = c.getGuid("GUID");
                    listener.numbers[i] = c.getInt("Number");
                    labels[i] = c.getStr("Number") + (showStartingDate ? "   " + c.getStr("Date") : "") + "   "
                            + AccountUtils.formatAmountDigits(c.getDouble("TotalFinal") / getDefaultRate(), false);
                    i++;
                    c.moveToNext();
                }
                // With no bills a message shows instead of the dialog. The finally still closes
                // the cursor.
                if (count == 0) {
                    showMes(R.string.empty);
                    return;
                }
                new AlertDialog.Builder(this).setTitle(titleText).setItems(labels, listener).show();
            } finally {
                c.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1312", ex);
        }
    }

    public void showNotesDialog() {
        showNotes(false);
    }

    /** Notes picked from the Notes table are added to the selected line. */
    public void showNotes(boolean newItems) {
    }

    @Override
    public boolean isAllowed(String materialGuid) {
        return !posEnabled;
    }

    public void clickOriginalBills(View view) {
        showBillsList();
    }

    /** Closing a bill as paid without a payment entered pays the whole total in cash. */
    public void cloaseBillPaid(View view) {
        AccountTotals t = getTotals(1.0);
        // Cash takes the whole total only when nothing was entered in any payment. A partial
        // payment is left as it is.
        if (t.payCash == 0 && t.payBank == 0 && t.payPoints == 0) {
            cashEdit.setPrice(t.totalFinal);
        }
    }

    /** Saves the bill and prints it once the payment is chosen. */
    public void onPaymentTypeChanged(View view, boolean isLatin, boolean withItems, boolean isPrint, boolean isA4, boolean isTotal) {
        // The bill is checked on the UI thread before the wait dialog and the save thread start.
        if (!validateForSave()) {
            return;
        }
        showDialogMessage(view, R.string.wait, false);
        new SaveThread(this, view, withItems, isLatin, !isPrint, isA4, 1).start();
    }

    /**
     * Asks how the bill is paid: one button per pay type (its tag). closeAfter closes the bill as
     * paid; otherwise the bill is saved and printed, after the cash dialog when that setting is on.
     */
    public final void showPayDialog(double total, View view, boolean isLatin, boolean isPrint, boolean isA4,
                                    boolean withItems, boolean otherCustomer, boolean closeAfter) {
        try {
            // The options travel in state under its own names: ratio is the total, selected
            // isLatin, enabled isPrint, checked isA4, expanded withItems and visible closeAfter.
            ItemState state = new ItemState();
            state.parent = this;
            state.rowView = view;
            state.ratio = total;
            state.selected = isLatin;
            state.enabled = isPrint;
            state.checked = isA4;
            state.expanded = withItems;
            state.visible = closeAfter;
            AlignedDialog dialog = new AlignedDialog(this, R.layout.dialog_pos_pay, R.string.payment);
            state.controller = dialog;
            int[] buttons = {R.id.butPayCash, R.id.butPayBank, R.id.butPayCredit, R.id.butPayPoints};
            // Credit is offered only when otherCustomer is true.
            boolean[] allowed = {settings.allowPayCash, settings.allowPayBank, settings.allowPayCredit && otherCustomer, settings.allowPayPoints};
            for (int i = 0; i < buttons.length; i++) {
                View button = dialog.findViewById(buttons[i]);
                // The tag is the button's position: 0 cash, 1 bank, 2 credit, 3 points.
                button.setTag(Integer.valueOf(i));
                button.setOnClickListener(new ViewClickHandler(state, 28));
                if (!allowed[i]) {
                    button.setVisibility(View.GONE);
                }
            }
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1313", ex);
        }
    }

    /**
     * The cash dialog: the customer's amount is typed on its keypad and the change is shown; it
     * then saves and prints the bill like the pay dialog.
     */
    public final void showCashDialog(double total, View view, boolean isLatin, boolean isPrint, boolean isA4, boolean withItems) {
        try {
            TotalEntryController c = new TotalEntryController();
            c.editor = this;
            c.anchorView = view;
            c.useFirst = isLatin;
            c.useSecond = withItems;
            c.useThird = isPrint;
            c.useFourth = isA4;
            c.highlightEnabled = settings.showCashButton;
            c.dialog = new AlignedDialog(this, R.layout.dialog_pos_cash, R.string.cash_payment);
            c.sourceTotal = (ArbDBEditTotal) c.dialog.findViewById(R.id.editCashTotal);
            c.firstTotal = (ArbDBEditTotal) c.dialog.findViewById(R.id.editCashPaid);
            c.secondTotal = (ArbDBEditTotal) c.dialog.findViewById(R.id.editCashSecond);
            c.resultTotal = (ArbDBEditTotal) c.dialog.findViewById(R.id.editCashRest);
            c.sourceTotal.setPrice(total);
            c.sourceTotal.setReadOnly();
            c.resultTotal.setReadOnly();
            int[] digits = {R.id.butCalc0, R.id.butCalc1, R.id.butCalc2, R.id.butCalc3, R.id.butCalc4, R.id.butCalc5,
                    R.id.butCalc6, R.id.butCalc7, R.id.butCalc8, R.id.butCalc9, R.id.butCalcDot};
            for (int i = 0; i < digits.length; i++) {
                View key = c.dialog.findViewById(digits[i]);
                // Keys 0 to 9 carry their digit as text and the last key carries "."; they all use
                // mode 3.
                key.setTag(i < 10 ? Integer.toString(i) : ".");
                key.setOnClickListener(new CalculatorKeyListener(c, 3));
            }
            c.dialog.findViewById(R.id.butCalcClear).setOnClickListener(new CalculatorKeyListener(c, 0));
            c.dialog.findViewById(R.id.butCalcBack).setOnClickListener(new CalculatorKeyListener(c, 1));
            c.dialog.findViewById(R.id.butCalcOk).setOnClickListener(new CalculatorKeyListener(c, 4));
            c.recalcResult();
            c.updateHighlight();
            // Unlike the pay dialog, this one does not close on a touch outside.
            c.dialog.setCanceledOnTouchOutside(false);
            c.dialog.show();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1314", ex);
        }
    }

    /** The keypad entry is looked up as a material code or barcode and added to the bill. */
    public void clickAdd(View view) {
        // The entry is cleared only when a material was found, so a wrong code stays to be
        // corrected.
        if (onSearchSubmit(getMaterialCode())) {
            clearInput();
        }
    }

    /** Adds the material whose code or barcode is the text; false when none is found. */
    public final boolean onSearchSubmit(String code) {
        try {
            if (code.equals("")) {
                return false;
            }
            String q = code.replace("'", "''");
            String guid = AppContext.getDb().getValueGuid("Materials", "GUID",
                    "(Code = '" + q + "' or Barcode = '" + q + "') and (IsView = 1) and (IsViewPos = 1)");
            // Both the zero GUID and an empty value count as not found.
            if (guid.equals("00000000-0000-0000-0000-000000000000") || guid.equals("")) {
                showMes(R.string.msg_scan_material);
                return false;
            }
            addMaterial(guid, getDefaultQuantity(), 0, "", "", "", true);
            return true;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1315", ex);
            return false;
        }
    }

    /** Lists the sizes already sold for the material, to pick one for the selected line. */
    public final void loadSizeOptions(String materialGuid, SearchDialog dialog) throws Exception {
        sizeLookupBusy = true;
        dialog.searchColumn1 = "Size";
        dialog.orderBy = "Size";
        // The picks are the distinct values sold before. An empty size is left out.
        dialog.open(AppContext.getDb(), " select distinct Size as GUID, 0 as Number, Size as Code, Size as Name from PosItems "
                + " where MaterialGUID = '" + materialGuid.replace("'", "''") + "' and Size <> '' ", false);
    }

    /** Lists the colours already sold for the material, to pick one for the selected line. */
    public final void loadColorOptions(String materialGuid, SearchDialog dialog) throws Exception {
        colorLookupBusy = true;
        dialog.searchColumn1 = "Color";
        dialog.orderBy = "Color";
        // The picks are the distinct values sold before. An empty colour is left out.
        dialog.open(AppContext.getDb(), " select distinct Color as GUID, 0 as Number, Color as Code, Color as Name from PosItems "
                + " where MaterialGUID = '" + materialGuid.replace("'", "''") + "' and Color <> '' ", false);
    }

    /** Recalculates after a total or payment field was typed in. */
    public void onTextEdited() {
        // false recomputes the totals without refreshing the whole view.
        refreshTotals(false);
    }

    // ---------------------------------------------------------------- screen setup helpers

    /** Applies the pattern to the lines editor: its columns and flags, then reloads the lines. */
    public final void loadDefaults() {
        try {
            billTable.configure(null, currentGuid, invoiceRowLayout, getPriceField(), isReadOnly(), settings, false, !isReturn);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1317", ex);
        }
    }

    /** Price and quantity edits of the lines follow the user's permissions. */
    public final void applyPermissions() {
        // Price and quantity edits can only be turned off here, never on.
        billTable.allowPriceEdit = billTable.allowPriceEdit && AccountUtils.hasViewId("allow_price_change");
        billTable.allowQtyEdit = billTable.allowQtyEdit && getEditPermission() != 1;
        // For a user who may not delete, a line that reaches quantity 0 is kept instead of
        // removed.
        if (getDeletePermission() == 1) {
            billTable.removeOnZero = false;
        }
    }

    /** Shows the lines on the customer display. */
    public final void refreshPaymentRows() {
        billTable.onRowsChanged();
    }

    /** The save and print buttons of the keypad screen follow the user's permissions. */
    public final void setupButtons(PosSales sales) {
        View save = sales.findViewById(R.id.btn_save);
        View print = sales.findViewById(R.id.btn_print);
        // Save is disabled only when the user may neither add nor edit.
        if (getAddPermission() == 1 && getEditPermission() == 1) {
            save.setEnabled(false);
        }
        if (printPermission == 1) {
            print.setEnabled(false);
        }
    }

    /** Fills the materials grid of the keypad screen with the POS materials of the pattern group. */
    public final void initMaterialsGrid() {
        try {
            // Prices are divided by the rate inside the query, so the grid shows the bill
            // currency. getCurrencyVal is never 0.
            String sql = " select Materials.GUID, Materials.Number, Materials.Code, Materials." + AppContext.getNameField() + " as Name, "
                    + " Materials." + getPriceField() + "/" + getCurrencyVal() + " as Price, Materials.Color as Color from Materials "
                    + " where (Materials.IsView = 1) and (Materials.IsViewPos = 1) ";
            // The zero GUID means no group, so every POS material is listed.
            if (!settings.groupsFilter.equals("00000000-0000-0000-0000-000000000000")) {
                sql = sql + " and (Materials.GroupGUID = '" + settings.groupsFilter + "') ";
            }
            sql = sql + " order by Materials.Ord, Materials." + AppContext.getNameField();
            BranchReportPage adapter = new BranchReportPage();
            adapter.reportData = this;
            adapter.loadData(this, null, AppContext.getDb(), sql, false, AppConstants.getDatabaseFolder(), "Name",
                    gottenMaterialLayout != 0 ? gottenMaterialLayout : materialRowLayout, SettingsStore.isCacheEnabled);
            ((android.widget.AbsListView) findViewById(R.id.listMats)).setAdapter(adapter);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1318", ex);
        }
    }

    /** A new bill or, when the screen was opened for one, that bill. */
    public final void loadInitialData() {
        String guid = getExtrasGUID("GUID");
        // Only a new bill gets the default tax here.
        if (guid.equals("00000000-0000-0000-0000-000000000000")) {
            calcTax();
            refreshTotals(true);
        }
    }

    /** Opens the touch screen of the same pattern. */
    public final void openTouchScreen() {
        android.content.Intent intent = new android.content.Intent(this, PosTouchBase.class);
        intent.putExtra("PatternsGUID", patternsGuid);
        startActivity(intent);
    }

    /**
     * Looks the keypad entry up as a customer phone or code: a customer found is offered for the
     * bill, otherwise the customer search opens with the text.
     */
    public final void showCustomerDialog() {
        try {
            String text = getMaterialCode();
            isFetchingCustomer = true;
            String q = text.replace("'", "''");
            // An empty entry skips the lookup and goes straight to the customer search.
            String guid = text.equals("") ? "00000000-0000-0000-0000-000000000000"
                    : AppContext.getDb().getValueGuid("Customers", "GUID", "(Phone = '" + q + "' or Mobile = '" + q + "' or Code = '" + q + "')");
            // An empty result is treated like the zero GUID.
            if (guid.equals("")) {
                guid = "00000000-0000-0000-0000-000000000000";
            }
            if (guid.equals("00000000-0000-0000-0000-000000000000")) {
                // The flag is cleared on this path. When a customer is found it stays on while the
                // confirm dialog is open.
                isFetchingCustomer = false;
                onBillClosed(text);
                return;
            }
            String name = AppContext.getDb().getValue("Customers", AppContext.getNameField(), "GUID = '" + guid + "'", "");
            // OK hands the customer's GUID to the handler. Cancel hands the zero GUID with the
            // same text.
            new AlertDialog.Builder(this).setMessage(name)
                    .setPositiveButton(getLang(R.string.ok), new DialogClickHandler(this, guid, text))
                    .setNegativeButton(getLang(R.string.cancel), new DialogClickHandler(this, "00000000-0000-0000-0000-000000000000", text))
                    .show();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1319", ex);
        }
    }

    /** After a failed load the screen starts a new bill. */
    public final void refreshScreen() {
        createNewRecord();
    }

    /**
     * Shows the balance of the customer's account; the customer's price level and discount are
     * applied by the screens themselves.
     */
    public final void applyCustomer(String customerGuid, String accountGuid) {
        String text = "";
        // Without the pattern option, or without an account, the text stays empty and any balance
        // shown is cleared.
        if (settings.showBalance && !accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
            double balance = AccountUtils2.getAccountBalance(accountGuid, customerGuid, true);
            text = AccountUtils.formatAmountDigits(balance, false);
        }
        if (balanceView != null) {
            // Posted to the UI thread, so this can be called from a worker thread.
            runOnUiThread(new CursorUiTask(this, text, 27));
        }
    }

    /** Shows the bill the current one refers to (a return's original bill) in the title. */
    public final void showPosTitle(String refGuid) {
        try {
            if (refGuid.equals("00000000-0000-0000-0000-000000000000")) {
                titleText = settings.name;
            } else {
                String sql = " select PosPatterns." + AppContext.getNameField() + " as Name, Pos.Number from Pos "
                        + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID where Pos.GUID = '" + refGuid.replace("'", "''") + "' ";
                ArbDbCursor c = AppContext.getDb().rawQuery(sql);
                try {
                    c.moveToFirst();
                    // The title reads "pattern (reference pattern_number)", e.g. "Main (Main_12)".
                    // A reference not found shows the pattern name alone.
                    titleText = c.isAfterLast() ? settings.name : settings.name + " (" + c.getStr("Name") + "_" + c.getStr("Number") + ")";
                } finally {
                    c.close();
                }
            }
            reloadTitle();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1322", ex);
        }
    }

    /** A material picked in the catalogue (menu) screen goes into this bill. */
    public final void addMaterialWithMenu(PosMenu menu, String materialGuid, double qty, boolean refresh) {
        addMaterial(materialGuid, qty, 0, "", "", "", refresh);
    }

    /** Shows the numbers a new bill will get. */
    public final void setupBillInfo() {
        try {
            // Only a bill not saved yet shows the next numbers.
            if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                ArbDbSQL db = AppContext.getDb();
                onBillUpdated(getNextNumber(db), getNextDayNumber(db, AppContext.getDateTimeNow()));
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1323", ex);
        }
    }

    /** The save and print buttons of the touch screen follow the user's permissions. */
    public final void setupSaleButtons() {
        // Save is disabled only when the user may neither add nor edit.
        if (getAddPermission() == 1 && getEditPermission() == 1) {
            findViewById(R.id.butSave).setEnabled(false);
        }
        if (printPermission == 1) {
            findViewById(R.id.butPrint).setEnabled(false);
        }
    }

    public final void setupToolbar() {
        showPosTitle(referenceGuid);
    }

    /** The delete button is hidden for a user who may not delete bills. */
    public final void applyUserButtons() {
        if (getDeletePermission() == 1) {
            findViewById(R.id.imagePosDelete).setVisibility(View.GONE);
        }
    }

    /** A bill closed (state 2) joins the queue shown on the queue-number display. */
    public final void updateState(int state, boolean system) {
        try {
            // Only a closed bill that was saved joins the queue.
            if (state == 2 && !currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                acc.db.tasks.RoleSystemSettings.updateRoleSystem(currentGuid, system);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1324", ex);
        }
    }

    /** Prints the saved bill on the given printer (or the pattern printer when none is given). */
    public final void printBillData(String guid, String printer, boolean isLatin, boolean isPrint, String userGuid,
                                    boolean isA4, boolean withItems, boolean isCopy, PrintOptions options) {
        if (noPrint) {
            return;
        }
        try {
            if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
                // On ClientSQL the host prints with the pattern code. printer, isLatin, isA4 and
                // withItems are not sent.
                AppContext.mainActivity.setPrintPosSocket(guid, settings.code, isPrint, false);
                return;
            }
            // The zero GUID falls back to the pattern printer.
            String printerGuid = printer.equals("00000000-0000-0000-0000-000000000000") ? settings.billPrinter : printer;
            AppContext.printerManager.startDocumentThread(this, guid, printerGuid, withItems && settings.printOrdersAuto, isLatin, userGuid,
                    isCopy, !isPrint, isA4, settings.printOrdersAuto, options);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1325", ex);
        }
    }

    /**
     * After an order was saved: its new lines go to the kitchen printers, then the screen starts a
     * new bill when the pattern asks for it. owner is null when the screen closes anyway.
     */
    public final void saveAndPrint(PosTouchBase owner, boolean isLatin, boolean isPrint, boolean isA4) {
        printOrderParts(currentGuid, isLatin);
        // owner is null when the screen closes anyway, so no new bill is started.
        if (owner != null && settings.newAfterOrder) {
            owner.startNewBill();
        }
    }

    /** Prints the kitchen order of the saved bill; the touch screens save it first. */
    public void printOrder(View view, boolean isLatin, boolean isPrint, boolean isA4) {
        // Lines added since the last save block the kitchen print, with the empty-bill message.
        if (!isBillSaved()) {
            showMes(R.string.this_bill_is_empty);
            return;
        }
        printOrderParts(currentGuid, isLatin);
    }

    public final void printOrder(boolean isLatin) {
        printOrder(null, isLatin, true, false);
    }

    public final void startOrderPrintFlow(boolean isLatin) {
        printOrder(null, isLatin, false, false);
    }

    public final void printBill(boolean isLatin) {
        if (isLatin) {
            printingLatin(null);
        } else {
            printingBill(null);
        }
    }

    /** Saves the bill with its payment and prints it. */
    public final void startBillPrintFlow(boolean isLatin) {
        onPaymentTypeChanged(null, isLatin, true, true, false, true);
    }

    /** Opens the customer card of the bill's customer; isNew opens an empty card. */
    public final void openCustomer(String customerGuid, boolean isNew) {
        android.content.Intent intent = new android.content.Intent(this, CardCustomers.class);
        // The GUID is passed only for an existing customer. Otherwise the card opens empty.
        if (!isNew && !customerGuid.equals("00000000-0000-0000-0000-000000000000")) {
            intent.putExtra("GUID", customerGuid);
        }
        startActivity(intent);
    }

    /** Lists the bills so one is picked as the original bill of this (return) bill. */
    public final void showReturnsDialog() {
        // The flag is set before the list is built, because showBillsList hands it to the listener
        // and then resets it.
        pickReference = true;
        showBillsList();
    }

    /** The next bill picked in the bills list becomes the reference of this bill. */
    public boolean pickReference = false;
}
