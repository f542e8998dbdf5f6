/*
 * Android screen for counting stock by hand: the user picks a store, then scans or types codes,
 * and each recognised code starts a one-unit stock change for that store, size and color. onCreate
 * wires the views and either applies a configured default store through selectStore or waits for
 * the store picker. scanCode turns input into a material GUID by barcode, then by exact code or
 * name, and last by a barcode that encodes size and color, then passes the result to startUpdate,
 * which starts a background thread. adjustStock is the static database routine that adds to an
 * existing InventoryStore row or inserts one. refreshList rebuilds the list adapter, either inline
 * or through a SyncThread behind a progress dialog, depending on the database type.
 */
package acc.db.accapp;

import acc.db.acclib.StoresEdit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public class ManualInventory extends BaseActivity2
{
    /**
     * Replaced by a new instance on each loadInventory call and never reused across stores.
     */
    public InventoryAdapter adapter;
    public ListView listView;
    public ArbDBEditPos barcodeEdit;
    public TextView titleView;
    public StoresEdit storesEdit;
    /**
     * Empty until updateTitle sets it to the localized inventory label; getTitleHelp returns it.
     */
    public String titleHelp = "";
    /**
     * Read only by refreshList to skip reloads; loadInventory sets it and resets it in its finally
     * block, so it covers only adapter construction, not the SyncThread path.
     */
    public boolean isLoading = false;
    public static final int DEFAULT_INDEX = 0;
    /**
     * Passed to each InventoryAdapter and bound as CostGUID on every row inserted by adjustStock;
     * updateTitle adds a cost name only when it differs from the all-zero GUID.
     */
    public final String costGuid = "00000000-0000-0000-0000-000000000000";

    @Override
    public final String getTitleHelp()
    {
        // The superclass method is still called, but its return value is dropped in favour of the
        // label stored by updateTitle.
        super.getTitleHelp();
        return titleHelp;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_inventory);

        // All setup shares one try, so an exception in any step is logged under Acc800 and every
        // later step is skipped.
        try
        {
            setLayoutColorAndLang();

            ImageView durationBtn = findViewById(R.id.mainFrame_imageView1);
            durationBtn.setImageResource(R.drawable.find);
            durationBtn.setOnClickListener(new InventoryClickListener(this, 1));

            ImageView scanBtn = findViewById(R.id.mainFrame_imageView2);
            scanBtn.setOnClickListener(new InventoryClickListener(this, 2));

            LinearLayout arrToolBar = findViewById(R.id.mainFrame_arrForm);
            arrToolBar.setVisibility(View.GONE);

            ImageView backButton = findViewById(R.id.mainFrame_imageView_back);
            backButton.setOnClickListener(new BackOrRunClickListener(this, 1));
            backButton.setOnLongClickListener(new LongClickHandler2(this, 0));

            // Only billing modes 1 and 12 show the add-material view; other modes keep the
            // layout's default visibility.
            if (AccountUtils.billingMode == 1 || AccountUtils.billingMode == 12)
            {
                View addMaterial = findViewById(R.id.mainFrame_addmaterial);
                addMaterial.setVisibility(View.VISIBLE);
            }

            ImageView settingsEdit = (ImageView) findViewById(R.id.mainFrame_editSettings);
            settingsEdit.setOnClickListener(new InventoryClickListener(this, 0));

            barcodeEdit = (ArbDBEditPos) findViewById(R.id.mainFrame_barcodeEdit);

            barcodeEdit.setOnKeyListener(new KeyHandler(this, 1));

            barcodeEdit.setOnSetBarcode(new ManualInventoryListener(this));
            barcodeEdit.setHint(getLang(R.string.barcode_r));

            storesEdit = (StoresEdit) findViewById(R.id.mainFrame_storesEdit);
            storesEdit.configure(this);
            storesEdit.setHint(getLang(R.string.stores_r));

            // Scanning stays disabled until selectStore receives a store GUID other than the
            // all-zero one.
            barcodeEdit.setEnabled(false);

            // In billing mode 7 the picker is disabled, which also stops the store search dialog
            // from opening further down.
            if (AccountUtils.billingMode == 7)
                storesEdit.setEnabled(false);

            // With a configured default store the picker is bypassed through selectStore and no
            // listener is attached; otherwise the listener reacts when the user picks a store
            // later.
            if (!(AccountUtils.helper.defaultStore).equals("00000000-0000-0000-0000-000000000000"))
                selectStore(AccountUtils.helper.defaultStore);
            else
                storesEdit.setOnSetGuid(new ManualInventoryListener(this));

            listView = (ListView) findViewById(R.id.mainFrame_listView);
            titleView = (TextView) findViewById(R.id.mainFrame_tableNameTxt);
            titleView.setOnClickListener(new NavClickListener(5));
            titleView.setOnLongClickListener(new LongClickHandler2(this, 1));
            // showMsg is false, so if no store is chosen yet the call returns quietly and the
            // prompt below is the only message.
            refreshList("00000000-0000-0000-0000-000000000000", false);

            if (!SettingsStore.isReceiptEnabled)
                findViewById(R.id.mainFrame_Button1).setVisibility(View.GONE);

            if (!SettingsStore.isTableEnabled)
                findViewById(R.id.mainFrame_imageView_tables).setVisibility(View.GONE);

            View addCustomerBtn = findViewById(R.id.mainFrame_addAccount);
            addCustomerBtn.setVisibility(View.GONE);

            updateTitle();

            // The search dialog opens only when all three hold: billing mode is not 7, no store is
            // chosen, and the picker is enabled.
            if (AccountUtils.billingMode != 7)
                if (storesEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"))
                    if (storesEdit.isEnabled())
                        storesEdit.openSearchDialog("", "", true, true);

            // Unlike the dialog above, this prompt also appears in billing mode 7 whenever no
            // store is set.
            if (storesEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"))
                showMes(R.string.pleaseSelectDraw);
        }

        catch (Exception ex)
        {  ArbGlobal.addError("Acc800", ex); }
    }

    /**
     * Synchronized on the class, so concurrent calls run one at a time. It counts rows matching
     * material, unit, store, size and color, then adds the quantity to them or inserts one new
     * row. It returns true on success; on any exception it logs Acc353, shows an error dialog,
     * returns false, and also shows a material message when the connection check fails.
     */
    public static synchronized boolean adjustStock(ManualInventory ctrl, String storeGUID, String objectGUID, double objectQty, int unit, double unit2Fact, String size, String color)
    {
        boolean result = false;

        // Sub unit quantities are converted to the primary unit before being stored
        if (unit != 0)
        {
            // Example: unit 2 with factor 12 and quantity 1 becomes quantity 12, unit 0 and factor
            // 1, so rows are keyed by unit 0 and the later multiplication by unit2Fact changes
            // nothing.
            objectQty *= unit2Fact;
            unit2Fact = 1.0;
            unit = 0;
        }

        try
        {
            String whereStatement = "MaterialGUID = '" + objectGUID + "' and Unity = " + unit;
            whereStatement += " and StoreGUID = '" + storeGUID + "'";
            // Size and color have single quotes doubled before being placed in the SQL text; a
            // null size or color throws here and ends in the catch block.
            whereStatement += " and Size = '" + size.replace("'", "''") + "'";
            whereStatement += " and Color = '" + color.replace("'", "''") + "'";

            int count = AppContext.getDb().getCount("InventoryStore",  whereStatement);

            if (count > 0)
            {
                // If several rows match, the update adds the quantity to each of them.
                String sql = "update InventoryStore set Qty = Qty + " + Double.toString( objectQty  * unit2Fact );
                sql += " where " + whereStatement;

                AppContext.getDb().execSQL(sql);
            }

            else
            {
                String sqlIn = " insert into InventoryStore ";
                sqlIn += " (MaterialGUID, Unity, Qty, Size, Color,  CostGUID, StoreGUID, ModifiedDate, UserGUID, GUID)";
                sqlIn += " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";

                ArbDbStatement statement = AppContext.getDb().compileStatement(sqlIn);

                statement.bindGuid(1, objectGUID);
                statement.bindInt(2, unit);
                statement.bindDouble(3, objectQty * unit2Fact);

                statement.bindStr(4, size);
                statement.bindStr(5, color);

                statement.bindGuid(6, ctrl.costGuid);
                statement.bindGuid(7, storeGUID);
                // A new row records the current time, the current user and a fresh GUID.
                statement.bindDateTime(8, AppContext.getDateTimeNow());
                statement.bindGuid(9, AppContext.userGuid);

                statement.bindGuid(10, ArbSQLGlobal.newGuid());

                statement.executeInsert();

            }

            result = true;
        }

        catch (Exception ex)
        {
            ArbGlobal.addError("Acc353", ex);

            ctrl.showMesDialog(R.string.mes_errorQty);

            if (!AppContext.checkConnection(ctrl))
                ctrl.showMes(R.string.materialIsInvalid);
        }

        return result;
    }

    /**
     * Returns false when no store is chosen, the input is blank, nothing matches, or an exception
     * is logged under Acc401. It returns true once an update has been started. Lookup runs in
     * order: barcode table, exact code or name, then property barcode.
     */
    public final boolean scanCode(String previousBarcode)
    {
        boolean result = false;

        try
        {
            String itemGUID ;
            String storeGUID = storesEdit.getReportGUID();

            String previousColor = "";
            String previousSize = "";

            if (storeGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                showMes(R.string.pleaseSelectDraw);

                return result;
            }

            // When the parser yields a barcode, it replaces the raw input and supplies size and
            // color; otherwise the raw input is used with empty size and color.
            ParsedCode parsedCode = MaterialCostCalc.lookupBarcode(previousBarcode);

            if (!parsedCode.barcode.equals(""))
            {
                previousBarcode = parsedCode.barcode;

                previousSize = parsedCode.size;
                previousColor = parsedCode.color;
            }

            // Trimmed after the substitution, so whitespace around either form is ignored before
            // the empty check.
            previousBarcode = previousBarcode.trim();

            if (!previousBarcode.equals(""))
            {
                itemGUID = AppContext.getMaterialGuidByBarcode(previousBarcode, "");

                if (!itemGUID.equals("00000000-0000-0000-0000-000000000000"))
                {
                    // The unit index and factor go to startUpdate as packQty and packFact.
                    // Example: input matching Barcode3 gives unit 2 with the Unit3Fact factor.
                    LineDefaults defaults = findUnitFactor(itemGUID, previousBarcode);

                    startUpdate(storeGUID, itemGUID, 1.0, defaults.quantity, defaults.factor, previousSize, previousColor);
                }

                else
                {
                    // Fallback: upper-cased exact match on Code, Name or LatinName among materials
                    // with IsView = 1, with unit 0 and factor 1 because there is no barcode column
                    // to pick a unit from.
                    String searchText = previousBarcode.toUpperCase().replace("'", "''");

                    itemGUID = AppContext.getDb()
                            .getValueGuid("Materials", "GUID", "(IsView = 1) and " + "(UPPER(Code) = '" + searchText + "' or " + "UPPER(Name) = '" + searchText + "' or " + "UPPER(LatinName) = '" + searchText + "')");

                    if (!itemGUID.equals("00000000-0000-0000-0000-000000000000"))
                        startUpdate(storeGUID, itemGUID, 1.0, 0, 1.0, previousSize, previousColor);

                    else
                    {
                        // Last resort; if the property barcode starts an update, true is returned
                        // directly.
                        if (scanProperties(storeGUID, previousBarcode))
                            return true;

                        // The unmatched text stays selected so the next scan or typing replaces
                        // it.
                        barcodeEdit.selectAll();

                        return result;
                    }
                }

                result = true;
            }
        }

        catch (Exception ex)
        {  ArbGlobal.addError("Acc401", ex); }

        return result;
    }

    /**
     * Used only when at least one of the barcode size or color settings is non-zero. It splits the
     * barcode using the AccountSelection layout into a material barcode (key), a size code (data)
     * and a color code (tag), then resolves each code to a name within the material's own size or
     * color property list. It returns false unless the material is found and at least one name
     * resolves.
     */
    public final boolean scanProperties(String storeGUID, String previousBarcode)
    {
        try
        {
            if (AccountSelection.barcodeProprty == 0 && AccountSelection.barcodeProprtyColor == 0)
                return false;

            AccountEntry entry = AppContext.parseBarcode(previousBarcode, AccountSelection.barcodeCode, AccountSelection.barcodeQty, AccountSelection.barcodeBegin, AccountSelection.barcodePrice, AccountSelection.barcodeProprty, AccountSelection.barcodeProprtyColor);

            if ((entry.key).equals(""))
                return false;

            // At least one of the size or color codes must be present, or there is nothing to look
            // up.
            if ( (entry.data).equals("") && (entry.tag).equals("") )
                return false;

            String objectGUID = AppContext.getMaterialGuidByBarcode(entry.key, "");

            if (objectGUID.equals("00000000-0000-0000-0000-000000000000"))
                return false;

            String previousSize = "";
            String previousColor = "";

            if (!(entry.data).equals(""))
            {
                String sql = "select PropertyItems." + AppContext.getNameField() + " as Name " +
                        "from PropertyItems " +
                        " inner join Materials on Materials.SizeGUID = PropertyItems.ParentGUID " +
                        " where Materials.GUID = '" + objectGUID + "' " +
                        " and PropertyItems.Code = '" + ((String) entry.data).replace("'", "''") + "' ";

                // getValueSQL falls back to an empty string when the code is not in the material's
                // size list.
                previousSize = AppContext.getDb().getValueSQL(sql, "Name", "");
            }

            if (!(entry.tag).equals(""))
            {
                String sql = "select PropertyItems." + AppContext.getNameField() + " as Name " +
                        "from PropertyItems " +
                        " inner join Materials on Materials.ColorGUID = PropertyItems.ParentGUID " +
                        " where Materials.GUID = '" + objectGUID + "' " +
                        " and PropertyItems.Code = '" + ((String) entry.tag).replace("'", "''") + "' ";

                previousColor = AppContext.getDb().getValueSQL(sql, "Name", "");
            }

            if (previousSize.equals("") && previousColor.equals(""))
                return false;

            // Property barcodes always count one primary unit with factor 1.
            startUpdate(storeGUID, objectGUID, 1.0, 0, 1.0, previousSize, previousColor);

            return true;
        }

        catch (Exception ex)
        {
            ArbGlobal.addError("Acc107", ex);

            return false;
        }
    }

    /**
     * Compares the scanned text with the secondary barcode columns and records which sub unit
     * matched and its factor. Checks run in order with no early exit, so if several columns hold
     * the same text the last match wins. With empty input, no material row or no match, the
     * LineDefaults returned is left as constructed. Exceptions are logged under Acc353.
     */
    public static LineDefaults findUnitFactor(String itemGUID, String previousBarcode)
    {
        LineDefaults result = new LineDefaults();

        try
        {
            String sql = " select Barcode, Barcode2, Barcode3, Barcode4, Barcode5, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact from Materials  where GUID = '" + itemGUID + "' ";

            if (!previousBarcode.equals(""))
            {
                ArbDbCursor cursor = null;

                try
                {
                    // The cursor is closed in the finally block even when reading a column throws.
                    cursor = AppContext.getDb().rawQuery(sql);
                    cursor.moveToFirst();

                    if (!cursor.isAfterLast())
                    {
                        String str1Barcode  = cursor.getStr("Barcode2");
                        String str2Barcode  = cursor.getStr("Barcode3");
                        String str3Barcode  = cursor.getStr("Barcode4");
                        String str4Barcode  = cursor.getStr("Barcode5");

                        // The matching secondary barcode selects the sub unit and its factor
                        if (str1Barcode.equals(previousBarcode))
                        {
                            result.quantity = 1;
                            result.factor = cursor.getDouble("Unit2Fact");
                        }

                        if (str2Barcode.equals(previousBarcode))
                        {
                            result.quantity = 2;
                            result.factor = cursor.getDouble("Unit3Fact");
                        }

                        if (str3Barcode.equals(previousBarcode))
                        {
                            result.quantity = 3;
                            result.factor = cursor.getDouble("Unit4Fact");
                        }

                        if (str4Barcode.equals(previousBarcode))
                        {
                            result.quantity = 4;
                            result.factor = cursor.getDouble("Unit5Fact");
                        }
                    }
                }

                finally
                {
                    if (cursor != null)
                        cursor.close();
                }
            }
        }

        catch (Exception ex)
        {  ArbGlobal.addError("Acc353", ex); }

        return result;
    }

    /**
     * Guards against the all-zero store GUID, then starts a new InventoryUpdateThread for each
     * call without waiting for it, so the method returns before any stock change is made.
     */
    public final void startUpdate(String drawGUID, String sikhaGUID, double rate, int packQty, double packFact, String previousSize, String previousColor)
    {
        if (drawGUID.equals("00000000-0000-0000-0000-000000000000"))
        {
            showMes(R.string.pleaseSelectDraw);

            return;
        }

        new InventoryUpdateThread(this, drawGUID, sikhaGUID, rate, packQty, packFact, previousSize, previousColor).start();
    }

    /**
     * An all-zero GUID is ignored. Any other GUID hides the picker, enables barcode entry, starts
     * an AsyncTaskRunner with mode 7 and refreshes the title. Errors are logged under Acc800.
     */
    public final void selectStore(String drawGUID)
    {
        try
        {
            if (!drawGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                storesEdit.setVisibility(View.GONE);
                barcodeEdit.setEnabled(true);

                AsyncTaskRunner runner = new AsyncTaskRunner(this, 7);
                runner.start();

                updateTitle();

            }
        }

        catch (Exception ex)
        {  ArbGlobal.addError("Acc800", ex); }
    }

    public final void showConfirmDialog()
    {
        // Not cancelable, so the dialog closes only through its positive button
        // (DialogActionListener mode 5) or its neutral button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getLang(R.string.postInvoiceConfirm));
        builder.setCancelable(false);

        builder.setPositiveButton(getLang(R.string.yesLong), new DialogActionListener(this, 5));

        builder.setNeutralButton(getLang(R.string.noAll), new DialogButtonListener(0));

        builder.create().show();
    }

    public final void loadInventory(String drawOld, String drawNew)
    {
        try
        {
            isLoading = true;

            // Construction runs on the calling thread; the UiTaskRunnable with mode 20 is posted
            // to the UI thread afterward.
            adapter = new InventoryAdapter(this, listView, drawOld, drawNew, costGuid);

            runOnUiThread(new UiTaskRunnable(this, 20));
        }

        catch (Exception ex)
        {  ArbGlobal.addError("Acc1179", ex); }

        finally
        {  isLoading = false; }
    }

    /**
     * Skips the reload while loadInventory is running, and stops when no store is selected,
     * showing the prompt only if showMsg is true.
     */
    public final void refreshList(String drawOld, boolean showMsg)
    {
        if (isLoading)
            return;

        String drawNew = storesEdit.getReportGUID();

        if (drawNew.equals("00000000-0000-0000-0000-000000000000"))
        {
            if (showMsg)
                showMes(R.string.pleaseSelectDraw);

            return;
        }

        // SQLite2 databases load inline; other types show a progress dialog and hand it to a
        // SyncThread with mode 4.
        if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            loadInventory(drawOld, drawNew);

        else
        {
            ProgressDialog dialog = ProgressDialog.show(this, "", getLang(R.string.post_msg), true);

            new SyncThread(this, drawOld, drawNew, dialog, 4).start();
        }
    }

    /**
     * Builds the title from the localized inventory label, then the store's name after a " / "
     * separator when a store is set, and likewise a cost name. Database exceptions pass to the
     * caller; onCreate and selectStore catch them.
     */
    public final void updateTitle() throws Exception
    {
        String drawGUID = storesEdit.getReportGUID();

        titleHelp = getLang(R.string.inventory);

        String title = titleHelp;

        if (!drawGUID.equals("00000000-0000-0000-0000-000000000000"))
            title = TextBuilder.newBuilder2(title, " / ").append(AppContext.getDb().getValueStr("Stores", AppContext.getNameField(), TextBuilder.concat3("GUID = '", drawGUID, "'"), "")).toString();

        if (!(this.costGuid).equals("00000000-0000-0000-0000-000000000000"))
            title = TextBuilder.newBuilder2(title, " / ").append(AppContext.getDb().getValueStr( "Cost", AppContext.getNameField(), TextBuilder.concat3("GUID = '", (this.costGuid), "'"), "")).toString();

        titleView.setText(title);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only request code 6, a scanner result, is handled; other codes are left to the
        // superclass.
        if (requestCode == 6)
        {
            try
            {
                if (resultCode == RESULT_OK)
                {
                    // The code comes from the SCAN_RESULT extra; a null intent or extra throws and
                    // is logged under Acc347.
                    String contents = intent.getStringExtra("SCAN_RESULT");

                    contents = contents.trim().trim();

                    scanCode(contents);
                }

                else if (resultCode == RESULT_CANCELED)
                    AppContext.showMessage(R.string.materialNotFoundByBarcode);
            }

            catch (Exception ex)
            {  ArbGlobal.addError("Acc347", ex); }
        }
    }
}
