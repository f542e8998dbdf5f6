package acc.db.accapp;

import acc.db.acclib.CostEdit;
import acc.db.acclib.MaterialsEdit;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Base of the bill forms (bills, store transfers, assembly, offers): a header, a line of inputs
 * that adds item rows, the item list (itemAdapter) and the totals. New rows wait in items until
 * saved; the rows of a stored bill are read by itemAdapter. insertBill and updateBill write one
 * Bills row with its BillItems and, when the pattern asks for it, its journal entry.
 */
public abstract class BaseBillActivity extends BaseDocumentActivity {

    public final BillPatternSettings options = new BillPatternSettings();
    public final BillItemAdapter itemAdapter = new BillItemAdapter();

    /**
     * Unset GUIDs hold the all-zero value, and the checks in this class compare against it rather
     * than null.
     */
    public String patternGuid = "00000000-0000-0000-0000-000000000000";
    public String entryGuid = "00000000-0000-0000-0000-000000000000";
    public String referenceGuid = "00000000-0000-0000-0000-000000000000";
    public String lastGuid = "00000000-0000-0000-0000-000000000000";
    public String editorGuid = "00000000-0000-0000-0000-000000000000";
    public String selectedCustomerGuid = "00000000-0000-0000-0000-000000000000";
    public String selectedMaterialGuid = "00000000-0000-0000-0000-000000000000";
    public String priceColumnName = "";
    // The picked material whose offer price turns into the row's discount (applyOfferDiscount).
    public String offerMaterialGuid = "00000000-0000-0000-0000-000000000000";

    // Rows added on the form and not saved yet; lastItemIndex is the last filled slot.
    public final ItemRecord2[] items = new ItemRecord2[1000];
    /**
     * -1 means no pending rows. The count is always lastItemIndex + 1.
     */
    public int lastItemIndex = -1;

    public ArbDBEditText remarksEdit;
    public ArbDBEditTotal subtotalEdit;
    public ArbDBEditTotal discountTotal;
    public ArbDBEditTotal extraTotal;
    public ArbDBEditTotal taxTotal;
    public ArbDBEditTotal cashTotal;
    public ArbDBEditTotal bankTotal;
    public ArbDBEditTotal pointsTotal;
    public ArbDBEditTotal netTotalEdit;
    public ArbDBEditTotal discountTableTotal;
    public ArbDBEditTotal extraTableTotal;
    public boolean discountTableEnabled = false;
    public boolean extraTableEnabled = false;

    // The line of inputs that adds one item row.
    public MaterialsEdit materialEdit;
    public TextView materialLabel;
    public ArbDBEditText quantityEdit;
    public ArbDBEditText priceEdit;
    public ArbDBEditText barcodeEdit;
    public Spinner unitSpinner;
    public MaterialUnitAdapter unitAdapter;
    public int selectedUnitIndex = -1;
    public CostEdit costEdit;
    public View scanButton;
    public Button originalBillsButton;

    public boolean isExtraFlag = false;
    public boolean isDirty = false;
    public boolean isSettingDiscountPrice = false;
    public boolean isSettingExtraPrice = false;
    public boolean additionalVisible = false;
    public boolean needsReload = true;
    public boolean started = false;
    // Latin layout of the bill report, set by the print menu's reset rows (ContextMenuAction 1).
    public boolean isLatinPrint = false;

    public BaseBillActivity() {
        itemAdapter.activity = this;
        itemAdapter.host = this;
    }

    // ---------------------------------------------------------------- hooks of the bill forms

    public double getCurrencyRate() {
        return 1.0;
    }

    public String getCurrencyGuid() {
        return AppContext.defaultCurrency.guid;
    }

    public String getDefaultStoreGuid() {
        return options.storeGuid;
    }

    public String getDefaultCostGuid() {
        return options.costGuid;
    }

    /** The bill that holds the rows shown in the list (transfers and assemblies have two). */
    public String getSelectedBillGuid() {
        return currentGuid;
    }

    /** Table the item rows are saved in. */
    public String getTableName() {
        return "BillItems";
    }

    public boolean isNonStockBill() {
        return false;
    }

    public boolean isWithoutStores() {
        return false;
    }

    public boolean isFixedBill() {
        return false;
    }

    public void onItemsChanged() {
        refreshTotals();
    }

    /** Lets a form set the entry builder before the bill's journal entry is generated. */
    public void onPrintSetup(BillEntryBuilder builder) {
        builder.costGuid = getDefaultCostGuid();
    }

    public boolean isSaleType() {
        return !options.isInput;
    }

    public boolean isReturnBill() {
        return options.billType == 2 || options.billType == 3;
    }

    public String getPriceColumn() {
        // An empty priceColumnName falls back to the pattern's price level.
        return priceColumnName.equals("") ? options.priceLevel : priceColumnName;
    }

    // ---------------------------------------------------------------- setup

    @Override
    public void startSetting() {
        remarksEdit = (ArbDBEditText) findViewById(R.id.remarksEdit);
        subtotalEdit = (ArbDBEditTotal) findViewById(R.id.subtotalEdit);
        discountTotal = (ArbDBEditTotal) findViewById(R.id.discountTotal);
        extraTotal = (ArbDBEditTotal) findViewById(R.id.extraTotal);
        taxTotal = (ArbDBEditTotal) findViewById(R.id.taxTotal);
        cashTotal = (ArbDBEditTotal) findViewById(R.id.cashTotal);
        bankTotal = (ArbDBEditTotal) findViewById(R.id.bankTotal);
        pointsTotal = (ArbDBEditTotal) findViewById(R.id.pointsTotal);
        netTotalEdit = (ArbDBEditTotal) findViewById(R.id.netTotalEdit);
        discountTableTotal = (ArbDBEditTotal) findViewById(R.id.discountTableTotal);
        extraTableTotal = (ArbDBEditTotal) findViewById(R.id.extraTableTotal);
        materialEdit = (MaterialsEdit) findViewById(R.id.materialEdit);
        materialLabel = (TextView) findViewById(R.id.materialLabel);
        quantityEdit = (ArbDBEditText) findViewById(R.id.quantityEdit);
        priceEdit = (ArbDBEditText) findViewById(R.id.priceEdit);
        barcodeEdit = (ArbDBEditText) findViewById(R.id.barcodeEdit);
        unitSpinner = (Spinner) findViewById(R.id.unitSpinner);
        costEdit = (CostEdit) findViewById(R.id.costEdit);
        originalBillsButton = (Button) findViewById(R.id.buttonOriginalBills);

        itemAdapter.listView = (ListView) findViewById(R.id.itemsList);
        itemAdapter.showTaxFields = options.showTax;

        if (materialEdit != null) {
            materialEdit.labelView = materialLabel;
            materialEdit.priceMode = getPriceColumn();
            materialEdit.applyFilter(this, !isExtraFlag);
            ItemPickListener picker = new ItemPickListener(this);
            materialEdit.setOnSetGuid(picker);
            materialEdit.setOnGetStoreGUID(picker);
        }
        if (costEdit != null) {
            costEdit.loadCosts(this);
        }
        if (unitSpinner != null) {
            unitSpinner.setOnItemSelectedListener(new SpinnerSelectionHandler(this, 3));
        }
        // The header totals share watcher mode 0, while the discount and extra tables use modes 1
        // and 2.
        for (ArbDBEditTotal total : new ArbDBEditTotal[]{discountTotal, extraTotal, taxTotal, cashTotal, bankTotal, pointsTotal}) {
            if (total != null) {
                total.addTextChangedListener(new FieldTextWatcher(this, 0));
            }
        }
        if (discountTableTotal != null) {
            discountTableTotal.addTextChangedListener(new FieldTextWatcher(this, 1));
        }
        if (extraTableTotal != null) {
            extraTableTotal.addTextChangedListener(new FieldTextWatcher(this, 2));
        }

        super.startSetting();
    }

    // ---------------------------------------------------------------- item rows

    /**
     * Builds one row from the input line and clears the line. showMessages only silences the
     * messages of an incomplete line; the row is not added either way.
     */
    public void addItemFromInputs(boolean showMessages) {
        try {
            if (materialEdit == null) {
                return;
            }
            String materialGuid = materialEdit.getGUID();
            // An empty material field reads as the all-zero guid.
            if (materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
                if (showMessages) {
                    showMes(R.string.bill_must_select_material);
                }
                return;
            }
            double qty = quantityEdit.getDouble();
            // Only zero is refused. A negative quantity is added as entered.
            if (qty == 0) {
                if (showMessages) {
                    showMes(R.string.bill_must_enter_quantity);
                }
                return;
            }

            // The row's fields are used under other names. note holds the material, tax the unit
            // price, rate the unit factor, sequence the unit, total the discount, supplierId the
            // store and customerId the cost. saveBillItems and hasNegativeItemPrice read them back
            // the same way.
            ItemRecord2 row = new ItemRecord2();
            row.guid = ArbSQLGlobal.newGuid();
            row.note = materialGuid;
            row.code = materialEdit.getCode();
            row.name = materialEdit.getName();
            row.qty = qty;
            row.tax = priceEdit.getDouble();
            // Without a valid unit the factor stays 1, so the quantity is stored as entered.
            row.rate = 1.0;
            // selectedUnitIndex is -1 after clearInputs, and the bounds check keeps a stale index
            // from a previous unit list out.
            if (unitAdapter != null && selectedUnitIndex >= 0 && selectedUnitIndex < unitAdapter.count) {
                row.sequence = unitAdapter.units[selectedUnitIndex].quantity;
                row.label2 = unitAdapter.getUnitName(selectedUnitIndex);
                row.rate = unitAdapter.getPrice(selectedUnitIndex);
            }
            if (row.note.equals(offerMaterialGuid)) {
                // The offer price of the row's unit, when below the entered price, becomes the
                // row's discount: price 10, offer 8 and quantity 3 give a discount of 6.
                double offer = MaterialCostCalc.getMaterialPriceLevel(7, row.sequence, row.note) / getCurrencyRate();
                // No discount is given when the material has no offer price (0) or the offer is
                // not below the entered price.
                if (offer > 0 && offer < row.tax) {
                    row.total = (row.tax - offer) * row.qty;
                }
            }
            row.supplierId = getDefaultStoreGuid();
            // The cost field, when the form has one, overrides the pattern's default cost.
            row.customerId = costEdit != null ? costEdit.getGUID() : getDefaultCostGuid();
            if (barcodeEdit != null) {
                row.barcode = barcodeEdit.getStr();
            }
            // items grows from slot 0, and lastItemIndex + 1 is the count handed to loadItems.
            items[++lastItemIndex] = row;

            // The list is reloaded before the totals because calculateTotals sums the rows held by
            // itemAdapter. A new row only counts once loadItems has taken it in.
            clearInputs();
            refreshItemList(false);
            refreshTotals();
        } catch (Exception e) {
            ArbGlobal.addError("Acc162", e);
        }
    }

    /**
     * With the offers-discount setting, the material just picked gets its offer price (Offer
     * column, priceLevels index 7) as a discount when its row is added.
     */
    public void applyOfferDiscount(String materialGuid) {
        offerMaterialGuid = materialGuid;
    }

    public void clearInputs() {
        selectedMaterialGuid = "00000000-0000-0000-0000-000000000000";
        offerMaterialGuid = "00000000-0000-0000-0000-000000000000";
        selectedUnitIndex = -1;
        if (materialEdit != null) {
            materialEdit.setGUID("00000000-0000-0000-0000-000000000000");
        }
        if (quantityEdit != null) {
            quantityEdit.setText("");
        }
        if (priceEdit != null) {
            priceEdit.setText("");
        }
        if (barcodeEdit != null) {
            barcodeEdit.setText("");
        }
    }

    /**
     * Shows the stored rows of the selected bill followed by the rows added on the form. With
     * fromDatabase the stored rows are read again from the query itemAdapter holds.
     */
    public void refreshItemList(boolean fromDatabase) {
        try {
            itemAdapter.loadItems(items, lastItemIndex + 1, getSelectedBillGuid(), fromDatabase, getSelectedBillGuid(),
                    getDefaultCostGuid(), getDefaultStoreGuid());
            if (itemAdapter.listView != null) {
                itemAdapter.listView.setAdapter(itemAdapter);
            }
            itemAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            ArbGlobal.addError("Acc709", e);
        }
    }

    public void loadUnitSpinner(String materialGuid) {
        try {
            if (unitSpinner == null) {
                return;
            }
            unitAdapter = new MaterialUnitAdapter(this, materialGuid, getPriceColumn(), selectedCustomerGuid);
            unitSpinner.setAdapter(unitAdapter);
            // setAdapter already leaves the spinner on position 0, so the selection is set only
            // for another default unit.
            if (unitAdapter.defaultUnitIndex != 0) {
                unitSpinner.setSelection(unitAdapter.defaultUnitIndex);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc510", e);
        }
    }

    /**
     * Enter in the barcode field: the material with that barcode (or code) goes on the input line,
     * in the unit of the matching barcode. Returns false when nothing matched.
     */
    public boolean onSearchSubmit(String code) {
        try {
            ParsedCode parsed = MaterialCostCalc.lookupBarcode(code);
            // When lookupBarcode extracts a barcode from the scanned text, that barcode is
            // searched instead of the raw text.
            if (!parsed.barcode.equals("")) {
                code = parsed.barcode;
            }
            if (code.equals("") || materialEdit == null) {
                return false;
            }
            // Single quotes are doubled because the text goes into the SQL string literal.
            String text = code.replace("'", "''");
            String guid = AppContext.getDb().getValueGuid("Materials", "GUID", "(IsView = 1) and (Barcode = '" + text
                    + "' or Barcode2 = '" + text + "' or Barcode3 = '" + text + "' or Barcode4 = '" + text
                    + "' or Barcode5 = '" + text + "' or Code = '" + text + "')");
            if (guid.equals("00000000-0000-0000-0000-000000000000")) {
                showMes(R.string.materialNotFoundByBarcode);
                barcodeEdit.selectAll();
                return false;
            }
            // The picker gets the code so it selects the unit whose barcode matched; the field's own
            // notification that follows finds the same material and does nothing more.
            ListItem item = new ListItem();
            item.guid = guid;
            if (materialEdit.onSetGuidListener != null) {
                materialEdit.onSetGuidListener.onResult(item, code);
            }
            materialEdit.setGUID(guid);
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("Acc401", e);
            return false;
        }
    }

    /** Puts the material's price for the bill's price column, in the bill's currency. */
    public void loadMaterialPrice(String materialGuid) {
        try {
            // level is the position of the price column in priceLevels. The price is stored in the
            // base currency and divided into the bill's, so 150 at rate 1.5 shows 100.
            int level = java.util.Arrays.asList(AppConstants.priceLevels).indexOf(getPriceColumn());
            double price = MaterialCostCalc.getMaterialPriceLevel(level, 0, materialGuid);
            priceEdit.setText(AccountUtils.formatAmountDigits(price / getCurrencyRate(), false));
        } catch (Exception e) {
            ArbGlobal.addError("Acc147", e);
        }
    }

    /** Checks every row before a save: no row may carry a negative price. */
    public boolean hasNegativeItemPrice() {
        for (int i = 0; i < itemAdapter.rowCount; i++) {
            ItemRecord2 row = itemAdapter.rows[i];
            // Same filter as saveBillItems, so only the rows that would be saved are checked.
            if (row != null && itemAdapter.findRowIndex(row.guid) == -1 && row.tax < 0) {
                showMesDialog(AppContext.getLang(R.string.message_price_less_than_zero) + " " + row.name);
                return true;
            }
        }
        return false;
    }

    /** Adds the pending input line, if complete, to the rows about to be saved. */
    public void prepareItems(boolean showMessages) {
        addItemFromInputs(showMessages);
    }

    // ---------------------------------------------------------------- totals

    /**
     * Bill totals for the given currency rate: the rows' sums from itemAdapter, then the header
     * discount, extra and tax (as amounts or percentages as the pattern sets) and the payments.
     */
    public BillTotals calculateTotals(double currencyRate) {
        // Pending rows count only once refreshItemList has passed them to itemAdapter.
        NumericSnapshot snapshot = itemAdapter.calculateTotals();
        return AccountUtils.calculateTotals(snapshot, discountTotal, extraTotal, taxTotal, cashTotal, bankTotal, pointsTotal,
                options.discountRate, options.extraRate, options.vatRate, currencyRate);
    }

    /**
     * Puts a stored bill's header amounts back in the total fields: the percentage where the
     * pattern enters one, otherwise the amount in the bill's currency.
     */
    public final void loadTotals(ArbDbCursor c) throws Exception {
        double rate = c.getDouble("CurrencyVal");
        // A stored rate of 0 is read as 1 so the amounts are not divided by zero. With CurrencyVal
        // 1.5, a Disc of 300 shows as 200.
        if (rate == 0) {
            rate = 1;
        }
        // For a percentage pattern the stored percent is shown as is, and only amounts are divided
        // by the rate.
        discountTotal.setPrice(options.discountRate ? c.getDouble("DiscCelsius") : c.getDouble("Disc") / rate);
        extraTotal.setPrice(options.extraRate ? c.getDouble("ExtraCelsius") : c.getDouble("Extra") / rate);
        taxTotal.setPrice(options.vatRate ? c.getDouble("TaxCelsius") : c.getDouble("Tax") / rate);
        cashTotal.setPrice(c.getDouble("PayCash") / rate);
        bankTotal.setPrice(c.getDouble("PayBank") / rate);
        if (pointsTotal != null) {
            pointsTotal.setPrice(c.getDouble("PayPoints") / rate);
        }
    }

    public void refreshTotals() {
        try {
            BillTotals totals = calculateTotals(getCurrencyRate());
            if (subtotalEdit != null) {
                subtotalEdit.setPrice(totals.itemsTotal);
            }
            if (netTotalEdit != null) {
                netTotalEdit.setPrice(totals.netTotal);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc570", e);
        }
    }

    // ---------------------------------------------------------------- saving

    /**
     * Inserts the Bills row with guid, then its item rows and, for patterns with an automatic
     * entry, the journal entry. numberFilter limits the rows the next number is counted in.
     */
    public final void insertBill(boolean isPosted, boolean isRemote, String guid, String date, String dateTime, String billPatternGuid,
                                 int payType, String notes, String custAccGuid, String custGuid, String storeGuid, String costGuid,
                                 BillTotals totals, String currencyGuid, double currencyVal, String numberRegister,
                                 String numberFilter, boolean isInSide) throws Exception {
        // The new number is the largest Number among the rows numberFilter selects, plus one.
        int number = AppContext.getMaxNumber("Bills", numberFilter) + 1;
        String sql = " insert into Bills  (Number, GUID, Date, DateTime, DeliveryDate, Notes, NumberRegester, BillsPatternsGUID,"
                + " PayType, CustGUID, CustAccGUID, StoreGUID, CostGUID, ReferenceGUID, QtyItems, Total, TotalFinal, TotalNet, Disc,"
                + " DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, PayCash, PayBank, PayPoints, CurrencyGUID, CurrencyVal, IsPosted, EntryGUID, Color, DeviceSave,"
                + " DeviceID, SecurityID, IsOffline, ModifiedDate, EditorGUID, UserGUID) "
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
        ArbDbStatement statement = AppContext.getDb().compileStatement(sql);
        statement.bindInt(1, number);
        statement.bindGuid(2, guid);
        bindHeader(statement, 3, date, dateTime, notes, numberRegister, billPatternGuid, payType, custGuid, custAccGuid,
                storeGuid, costGuid, totals, currencyGuid, currencyVal, isPosted);
        statement.executeInsert();
        ArbGlobal.addMes("insertBill: " + number + (isRemote ? " remote" : "") + (isInSide ? " in" : ""));
        // The items are written before the entry because generateBillEntry builds the entry lines
        // from the stored bill.
        saveBillItems(guid, true, isPosted);
        generateBillEntry(guid);
    }

    /** Rewrites the Bills row with guid, its item rows and its journal entry. */
    public final void updateBill(String guid, String date, String dateTime, String billPatternGuid, int payType, String notes,
                                 String custAccGuid, String custGuid, String storeGuid, String costGuid, BillTotals totals,
                                 String currencyGuid, double currencyVal, String numberRegister, boolean isInSide) throws Exception {
        // Number and GUID are not in the set list, so an edited bill keeps its number.
        String sql = " update Bills set Date = ?, DateTime = ?, DeliveryDate = ?, Notes = ?, NumberRegester = ?, BillsPatternsGUID = ?,"
                + " PayType = ?, CustGUID = ?, CustAccGUID = ?, StoreGUID = ?, CostGUID = ?, ReferenceGUID = ?, QtyItems = ?, Total = ?,"
                + " TotalFinal = ?, TotalNet = ?, Disc = ?, DiscCelsius = ?, Extra = ?, ExtraCelsius = ?, Tax = ?, TaxCelsius = ?, PayCash = ?, PayBank = ?, PayPoints = ?, CurrencyGUID = ?, CurrencyVal = ?,"
                + " IsPosted = ?, EntryGUID = ?, Color = ?, DeviceSave = ?, DeviceID = ?, SecurityID = ?, IsOffline = ?,"
                + " ModifiedDate = ?, EditorGUID = ?, UserGUID = ? where GUID = ? ";
        ArbDbStatement statement = AppContext.getDb().compileStatement(sql);
        int next = bindHeader(statement, 1, date, dateTime, notes, numberRegister, billPatternGuid, payType, custGuid, custAccGuid,
                storeGuid, costGuid, totals, currencyGuid, currencyVal, isPosted);
        statement.bindGuid(next, guid);
        statement.executeUpdate();
        ArbGlobal.addMes("updateBill" + (isInSide ? " in" : ""));
        saveBillItems(guid, true, isPosted);
        generateBillEntry(guid);
    }

    /**
     * Binds the header columns shared by insertBill and updateBill from position first on and
     * returns the next free position.
     */
    private int bindHeader(ArbDbStatement st, int first, String date, String dateTime, String notes, String numberRegister,
                           String billPatternGuid, int payType, String custGuid, String custAccGuid, String storeGuid,
                           String costGuid, BillTotals totals, String currencyGuid, double currencyVal, boolean isPosted) {
        // Binds 37 values. Their order must match the column lists of both statements: insertBill
        // puts them at positions 3 to 39 after Number and GUID, and updateBill at 1 to 37 with the
        // GUID of the where clause at 38. Adding a column means adding it to both SQL strings at
        // the same place.
        int i = first;
        st.bindDate(i++, date);
        st.bindDateTime(i++, dateTime);
        // DeliveryDate is always written with the bill's date.
        st.bindDate(i++, date);
        st.bindStr(i++, notes);
        st.bindStr(i++, numberRegister);
        st.bindGuid(i++, billPatternGuid);
        st.bindInt(i++, payType);
        st.bindGuid(i++, custGuid);
        st.bindGuid(i++, custAccGuid);
        st.bindGuid(i++, storeGuid);
        st.bindGuid(i++, costGuid);
        st.bindGuid(i++, referenceGuid);
        // QtyItems counts bonus quantities together with the sold ones.
        st.bindDouble(i++, totals.totalQty + totals.totalBonusQty);
        // Amounts are stored in the base currency: Total the rows, TotalFinal after discount,
        // extra and tax, TotalNet what is left after the payments.
        st.bindDouble(i++, totals.itemsTotal * currencyVal);
        st.bindDouble(i++, totals.netTotal * currencyVal);
        st.bindDouble(i++, totals.remaining * currencyVal);
        st.bindDouble(i++, totals.discValue * currencyVal);
        st.bindDouble(i++, totals.discPercent);
        st.bindDouble(i++, totals.extraValue * currencyVal);
        st.bindDouble(i++, totals.extraPercent);
        st.bindDouble(i++, totals.vatValue * currencyVal);
        st.bindDouble(i++, totals.vatPercent);
        st.bindDouble(i++, totals.cashPaid * currencyVal);
        st.bindDouble(i++, totals.cardPaid * currencyVal);
        st.bindDouble(i++, totals.otherPaid * currencyVal);
        st.bindGuid(i++, currencyGuid);
        st.bindDouble(i++, currencyVal);
        st.bindBool(i++, isPosted);
        st.bindGuid(i++, entryGuid);
        st.bindInt(i++, colorValue);
        st.bindInt(i++, AppContext.getDeviceSave());
        st.bindInt(i++, SettingsStore.activityID);
        st.bindInt(i++, securityId);
        st.bindBool(i++, AppContext.isOffline);
        st.bindDateTime(i++, AppContext.getDateTimeNow());
        // EditorGUID and UserGUID both get the current user, on insert and on update alike.
        st.bindGuid(i++, AppContext.userGuid);
        st.bindGuid(i++, AppContext.userGuid);
        return i;
    }

    /**
     * Writes the shown rows as the items of parentGuid in getTableName(): the stored rows that are
     * not marked for removal and the rows added on the form. updateStock also moves the store
     * quantities; isPosted marks the bill's items as posted sales.
     */
    public void saveBillItems(String parentGuid, boolean updateStock, boolean isPosted) throws Exception {
        // The item amounts use the form's getCurrencyRate(), while the header amounts use the
        // currencyVal passed to insertBill or updateBill.
        double rate = getCurrencyRate();
        ArrayList<ItemTotals> rows = new ArrayList<>();
        for (int i = 0; i < itemAdapter.rowCount; i++) {
            ItemRecord2 row = itemAdapter.rows[i];
            // Rows found by findRowIndex are skipped, the same test hasNegativeItemPrice uses, so
            // only the rows checked there are written.
            if (row == null || itemAdapter.findRowIndex(row.guid) != -1) {
                continue;
            }
            ItemTotals item = new ItemTotals();
            // The in side of a transfer (isReturn) holds the same rows as its out side, under rows
            // of its own.
            item.guid = options.isReturn ? ArbSQLGlobal.newGuid() : row.guid;
            item.number = row.kind;
            item.materialGuid = row.note;
            // Quantities are stored in base units and prices in the base currency.
            item.qty = row.qty * row.rate;
            item.bonusQty = row.discount * row.rate;
            item.price = row.tax * rate;
            item.unity = row.sequence;
            item.unityFactor = row.rate;
            item.disc = row.total * rate;
            item.discCelsius = row.cost;
            item.extra = row.stock * rate;
            item.extraCelsius = row.paid;
            item.vatExclusive = row.tolerance * rate;
            item.vatCelsius = row.adjust;
            item.vatGuid = row.groupId;
            // A row without its own cost or store takes the bill's default.
            item.costGuid = row.customerId.equals("00000000-0000-0000-0000-000000000000") ? getDefaultCostGuid() : row.customerId;
            item.storeGuid = row.supplierId.equals("00000000-0000-0000-0000-000000000000") ? getDefaultStoreGuid() : row.supplierId;
            item.notes = row.barcode;
            item.printer = row.printer;
            rows.add(item);
        }
        if (getTableName().equals("BillItems")) {
            // The last argument is the input direction: an input bill (or the in side of a
            // transfer) adds to the stock, a sale takes away.
            AccountUtils.saveBillItems(parentGuid, rows, updateStock && !isNonStockBill(), isPosted, !isSaleType() || options.isReturn);
        } else {
            // Other item tables keep only the row, numbered under its parent.
            AppContext.getDb().execSQL("delete from " + getTableName() + " where ParentGUID = '" + parentGuid + "'");
            for (int i = 0; i < rows.size(); i++) {
                ArbDbStatement st = AppContext.getDb().compileStatement(" insert into " + getTableName()
                        + " (Number, GUID, ParentGUID, ModifiedDate, UserGUID) values (?, ?, ?, ?, ?) ");
                st.bindInt(1, i + 1);
                st.bindGuid(2, rows.get(i).guid);
                st.bindGuid(3, parentGuid);
                st.bindDateTime(4, AppContext.getDateTimeNow());
                st.bindGuid(5, AppContext.userGuid);
                st.executeInsert();
            }
        }
        // insertBill and updateBill both end here, so after either save the form holds no pending
        // rows.
        lastItemIndex = -1;
    }

    /**
     * For a bill given an entry (an automatic-entry pattern, or "generate entry" from the menu),
     * makes sure the entry exists and generates its lines from the stored bill.
     */
    public final void generateBillEntry(String billGuid) throws Exception {
        // Bills without an entry keep the all-zero entryGuid and are left alone, as are patterns
        // that set notGenerateEntry.
        if (entryGuid.equals("00000000-0000-0000-0000-000000000000") || options.notGenerateEntry) {
            return;
        }
        // The entry takes the date and time shown on the form, not the ones passed to insertBill
        // or updateBill.
        String date = dateEdit.getDate();
        String dateTime = dateEdit.getDateTime();
        // State 1 inserts the entry when it is not stored yet, otherwise updates it.
        String savedEntry = AccountUtils.saveEntryBond(1, entryGuid,
                date, dateTime, "", getCurrencyGuid(), getCurrencyRate(), securityId, true, AppContext.userGuid, billGuid,
                "00000000-0000-0000-0000-000000000000");
        // A zero guid back means no entry was saved, and no lines are generated.
        if (savedEntry.equals("00000000-0000-0000-0000-000000000000")) {
            return;
        }
        // When saveEntryBond returns a different guid, the Bills row is pointed at it so the bill
        // keeps its link to the entry.
        if (!savedEntry.equals(entryGuid)) {
            entryGuid = savedEntry;
            AppContext.getDb().execSQL("update Bills set EntryGUID = '" + entryGuid + "' where GUID = '" + billGuid + "'");
        }
        BillEntryBuilder builder = new BillEntryBuilder(AppContext.getDb());
        // The hook runs before generateEntries so a form can change the builder (by default its
        // cost) before any line is built.
        onPrintSetup(builder);
        builder.generateEntries(this, billGuid);
    }

    // ---------------------------------------------------------------- printing and buttons

    public void printPreview(View v, boolean askOptionsFirst, boolean showAfterSave, boolean showDetailsAfter, boolean isSave) {
        showDialogMessage(v, R.string.message_progress_printing, false);
        new SaveTask(this, askOptionsFirst, showAfterSave, showDetailsAfter, v, 1).start();
    }

    public void clickPrint(View v) {
        printPreview(v, false, AccountSelection.isPrintPreview, false, true);
    }

    public void previewBill(View v) {
        printPreview(v, false, true, false, true);
    }

    public void previewLatin(View v) {
        printPreview(v, true, true, false, true);
    }

    public void previewA4(View v) {
        printPreview(v, false, true, true, true);
    }

    public void previewA4Latin(View v) {
        printPreview(v, true, true, true, true);
    }

    public void previewWithout(View v) {
        printPreview(v, false, true, false, false);
    }

    public void printingLatin(View v) {
        printPreview(v, true, AccountSelection.isPrintPreview, false, true);
    }

    public void printingWithout(View v) {
        printPreview(v, false, AccountSelection.isPrintPreview, false, false);
    }

    public void clickAddItems(View v) {
        addItemFromInputs(true);
    }

    public void clickOriginalBills(View v) {
        showMes(R.string.bill_no_original_bills);
    }

    public void clickIntegratedBilling(View v) {
        showMes(R.string.bill_no_original_bills);
    }

    public void clickEntryBonds(View v) {
        showMes(R.string.bill_no_entry);
    }

    public void clickSource00(View v) {
        showMes(R.string.bill_no_original_bills);
    }

    public void clickSource01(View v) {
        showMes(R.string.bill_no_original_bills);
    }

    /**
     * Wires the form's buttons to ButtonClickListener. A bill (withBillButtons) has the entry,
     * POS-bills and original-bills buttons; transfers and assemblies have the two source-bill
     * buttons instead.
     */
    public final void bindButtons(boolean withBillButtons) {
        int[] ids = withBillButtons
                ? new int[]{R.id.buttonAddItems, R.id.buttonMenu, R.id.buttonEntryBonds, R.id.buttonIntegratedBilling, R.id.buttonOriginalBills, R.id.buttonPrint, R.id.buttonSave}
                : new int[]{R.id.buttonAddItems, R.id.buttonMenu, R.id.buttonPrint, R.id.buttonSave, R.id.buttonSource00, R.id.buttonSource01};
        // actions[i] is the action of ids[i], so both arrays need the same length and order.
        // Shared buttons keep the same number in both layouts: add 0, menu 1, print 5, save 6.
        int[] actions = withBillButtons ? new int[]{0, 1, 2, 3, 4, 5, 6} : new int[]{0, 1, 5, 6, 7, 8};
        for (int i = 0; i < ids.length; i++) {
            View button = findViewById(ids[i]);
            if (button != null) {
                button.setOnClickListener(new ButtonClickListener(this, actions[i]));
            }
        }
    }

    /** Save follows the record's permissions, print the print permission. */
    public final void updateButtonVisibility() {
        View save = findViewById(R.id.buttonSave);
        if (save != null) {
            save.setVisibility(isBrowseOnly() ? View.GONE : View.VISIBLE);
        }
        View print = findViewById(R.id.buttonPrint);
        if (print != null) {
            print.setVisibility(getDeletePermission() == 1 ? View.GONE : View.VISIBLE);
        }
    }

    public final void setSaveEnabled(boolean enabled) {
        View save = findViewById(R.id.buttonSave);
        if (save != null) {
            save.setEnabled(enabled);
        }
    }

    /** Shows the header totals the pattern uses. */
    public final void updateView() {
        showIf(R.id.layoutDiscount, options.showDisc);
        showIf(R.id.layoutExtra, options.showExtra);
        showIf(R.id.layoutTax, options.showTax);
        showIf(R.id.layoutDiscountTable, options.showDiscTable);
        showIf(R.id.layoutExtraTable, options.showExtraTable);
        showIf(R.id.layoutPayCash, options.showPayFirst);
        showIf(R.id.layoutPayBank, options.showPayFirstBank);
        showIf(R.id.layoutPayPoints, options.showPayFirstPoints);
    }

    private void showIf(int id, boolean visible) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the reference bill's name on the original-bills button. */
    public final void runOnUiAction(String text) {
        if (originalBillsButton != null) {
            runOnUiThread(new ButtonTextTask(originalBillsButton, text, 0));
        }
    }

    @Override
    public void clearForm() {
        // entryGuid and referenceGuid are reset because bindHeader writes them into the next bill.
        // Leaving them would tie a new bill to the old entry and reference.
        lastItemIndex = -1;
        entryGuid = "00000000-0000-0000-0000-000000000000";
        referenceGuid = "00000000-0000-0000-0000-000000000000";
        super.clearForm();
        clearInputs();
        itemAdapter.closeCursor();
        refreshItemList(false);
    }
}
