/*
 * Shows a list of material balances filtered by group, store, unit and date, and lets a scanned
 * barcode select a matching row. onCreate wires the filter widgets and their listeners, then calls
 * reload and loadStores. reload reads the current filter values and hands them to a ReloadTask
 * thread with a progress dialog. loadStores builds one AccountEntry per store. setBalance finds
 * the item's store entry through findBalance, reads the bill pattern and price, adds an ItemTotals
 * line to one of that entry's two lists, and saves that whole list as a bill. setBalance depends
 * on loadStores having filled balances first.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.StoresEdit;
import acc.db.acclib.UnitySpinner;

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
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

public class ListMaterials extends BaseActivity2
{
    public StoresEdit storesEdit;
    public GroupsEdit groupsEdit;
    public UnitySpinner unitySpinner;
    public MaterialsListAdapter materialLoader;
    /**
     * One entry per row of the Stores query, in cursor order: key holds the store GUID, label and
     * code each hold a GUID generated once, and data and tag collect bill lines for negative and
     * non-negative deltas.
     */
    public AccountEntry[] balances;
    public ArbDbBarcodeEdit barcodeEdit;
    public CalendarEdit calendarEdit;
    public ListView listView;
    public String title = "";
    /**
     * While true, reload returns at once and starts no other load.
     */
    public boolean loading = false;

    public String selectedGuid;

    /**
     * Only acts when manual inventory is shown. The dialog appears only in billing modes 1, 11 or
     * 12 with all branches selected; otherwise the npm message is shown. The dialog cannot be
     * cancelled, so the user must pick OK, handled by MaterialsDialogListener mode 0, or Cancel.
     */
    public static void askConfirmClear(ListMaterials activity)
    {
        if (AccountSelection.isShowManualInventory)
        {
            if (((AccountUtils.billingMode == 1) || (AccountUtils.billingMode == 12) || (AccountUtils.billingMode == 11)) &&
                    AccountUtils.allBranches)
            {
                AlertDialog.Builder b = new AlertDialog.Builder(activity);
                b.setMessage(activity.getLang(R.string.reflect_changes_permanently_to_manual_tale));
                b.setCancelable(false);
                b.setPositiveButton(activity.getLang(R.string.ok), new MaterialsDialogListener(activity, 0));
                b.setNeutralButton(activity.getLang(R.string.cancel), new DialogClickListener4(27));
                AlertDialog m = b.create();
                m.show();
            } else
            {
                activity.showMes(R.string.npm);
            }
        }
    }

    /**
     * Uses the same billing-mode and all-branches check as askConfirmClear but without the
     * manual-inventory condition; OK goes to MaterialsDialogListener mode 1.
     */
    public static void askConfirmDelete(ListMaterials activity)
    {
        if (((AccountUtils.billingMode == 1) || (AccountUtils.billingMode == 12) || (AccountUtils.billingMode == 11)) &&
                AccountUtils.allBranches)
        {
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setMessage(activity.getLang(R.string.reset_all_reconciled_actual_balances));
            b.setCancelable(false);
            b.setPositiveButton(activity.getLang(R.string.ok), new MaterialsDialogListener(activity, 1));
            b.setNeutralButton(activity.getLang(R.string.cancel), new DialogClickListener4(28));
            AlertDialog m = b.create();
            m.show();
        } else
        {
            activity.showMes(R.string.npm);
        }
    }

    /**
     * The base result is ignored; the title returned stays empty until onCreate sets it to the
     * total-balances text.
     */
    @Override
    public final String getTitleHelp()
    {
        super.getTitleHelp();
        return title;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 10 is the one given to barcodeEdit in onCreate, so only scans started from
        // that field are handled here.
        if (requestCode == 10)
        {
            try
            {
                if (resultCode == RESULT_OK)
                {
                    // A null intent or a missing SCAN_RESULT extra throws here and is logged as
                    // Acc347 by the catch below.
                    String code = intent.getStringExtra("SCAN_RESULT");
                    code = code.trim();
                    code = code.trim();
                    // The code is put in the field before the lookup, so it stays visible even
                    // when no material matches.
                    barcodeEdit.setText(code);
                    ParsedCode out = MaterialCostCalc.lookupBarcode(code);
                    // An empty barcode means no material matched the scanned code, so the
                    // selection is left as it is.
                    if (!out.barcode.equals(""))
                        materialLoader.selectMatching(out.barcode);
                } else if (resultCode == RESULT_CANCELED)
                {
                    // A cancelled scan only shows the act message and leaves the field unchanged.
                    showMes(R.string.act);
                }
            } catch (Exception e)
            {
                ArbGlobal.addError("Acc347", e);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.materials_toal_list);

        try
        {
            setLayoutColorAndLang();

            ImageView nav6 = (ImageView)findViewById(R.id.navHome);
            nav6.setImageResource(R.drawable.home);
            nav6.setOnClickListener(new ListMaterialsClickListener(this, 0));

            ImageView buttonPrint = (ImageView)findViewById(R.id.navPrint);
            buttonPrint.setOnClickListener(new ListMaterialsClickListener(this, 2));

            LinearLayout sortButton = (LinearLayout)findViewById(R.id.navHolderSort);
            sortButton.setOnClickListener(new ListMaterialsClickListener(this, 1));
            sortButton.setVisibility(View.VISIBLE);

            ImageView btn4 = (ImageView)findViewById(R.id.btnEnter);
            btn4.setOnClickListener(new BackOrRunClickListener(this, 1));
            btn4.setOnLongClickListener(new LongClickHandler2(this, 0));

            // The POS buttons holder is shown only in billing modes 1 and 12.
            if ((AccountUtils.billingMode == 1) || (AccountUtils.billingMode == 12))
                findViewById(R.id.buttonsHolderPos).setVisibility(View.VISIBLE);

            calendarEdit = (CalendarEdit)findViewById(R.id.calendarEdit);
            calendarEdit.setDataAndRefresh(this);

            barcodeEdit = (ArbDbBarcodeEdit)findViewById(R.id.edtMa);
            barcodeEdit.activity = this;
            // Must stay equal to the request code checked in onActivityResult.
            barcodeEdit.requestCode = 10;

            groupsEdit = (GroupsEdit)findViewById(R.id.groupsEdit);
            groupsEdit.applyFilter(this, false);

            storesEdit = (StoresEdit)findViewById(R.id.store);
            storesEdit.configure(this);

            groupsEdit.setHint(getLang(R.string.the_group));
            storesEdit.setHint(getLang(R.string.storehouse));
            barcodeEdit.setHint(getLang(R.string.matname));
            title = getLang(R.string.total_balances);

            listView = (ListView)findViewById(R.id.listMaterials);
            TextView scanButton = (TextView)findViewById(R.id.navText);
            scanButton.setText(title);
            scanButton.setOnClickListener(new NavClickListener(5));
            scanButton.setOnLongClickListener(new LongClickHandler2(this, 1));

            unitySpinner = (UnitySpinner)findViewById(R.id.unitSpinner);
            unitySpinner.populate(this);

            // Billing mode 13 hides the unit spinner and mode 7 hides the store picker; both
            // widgets are still populated and read by reload.
            if (AccountUtils.billingMode == 13)
                unitySpinner.setVisibility(View.GONE);
            if (AccountUtils.billingMode == 7)
                storesEdit.setVisibility(View.GONE);

            barcodeEdit.setOnEditorActionListener(new EditorDoneListener(this, 4));
            unitySpinner.setOnItemSelectedListener(new EmptyItemSelectedListener());
            calendarEdit.addTextChangedListener(new EmptyTextWatcher(0));

            // A group or store selection reaches ListMaterialsClickListener modes 3 and 4.
            groupsEdit.setOnSetGuid(new ListMaterialsClickListener(this, 3));
            storesEdit.setOnSetGuid(new ListMaterialsClickListener(this, 4));

            // reload only starts the background thread, so loadStores runs on the UI thread while
            // the first load is still in progress; -1 is passed through to ReloadTask as the index
            // to select.
            reload(-1);
            loadStores();
        } catch (Exception e)
        {
            ArbGlobal.addError("Acc800", e);
        }
    }

    /**
     * Builds the print request from the printer settings of the cached login. Page width is read
     * from the settings' height field and page height from sortOrder. Any exception is logged as
     * Acc453 and the method returns null.
     */
    public final MaterialsListReport buildRequest()
    {
        try
        {
            SettingsHolder ss;
            ss = AppContext.printerManager.loadPrinterSettings(SettingsStore.cachedLoginGUID);

            int widthResult = ss.height;
            int heightResult = ss.sortOrder;
            MaterialsListReport result = new MaterialsListReport();
            result.latinMode = false;
            result.pageWidth = widthResult;
            result.pageHeight = heightResult;
            result.landscape = false;
            getLang(R.string.all_materials);
            AccountUtils.truncateToDate(selectedGuid);
            // The report takes the adapter itself, so it prints whatever rows the adapter holds at
            // print time.
            result.materials = materialLoader;
            return result;
        } catch (Exception e)
        {
            ArbGlobal.addError("Acc453", e);
        }
        return null;
    }

    public final void reload(int indexToSelect)
    {
        // Guards against starting a second ReloadTask while one is flagged as running.
        if (loading)
            return;
        if (AccountSelection.isShowManualInventory)
        {
            findViewById(R.id.editInventory).setVisibility(View.VISIBLE);
        } else
        {
            findViewById(R.id.editInventory).setVisibility(View.GONE);
        }

        if (AccountSelection.isIncludePosInventory)
        {
            findViewById(R.id.editInventoryPOS).setVisibility(View.VISIBLE);
        } else
        {
            findViewById(R.id.editInventoryPOS).setVisibility(View.GONE);
        }

        // The filter values are read here on the UI thread and passed by value, so the thread
        // works on a snapshot of them.
        String guid = groupsEdit.getReportGUID();
        String date = calendarEdit.getDate();
        String storeGuid = storesEdit.getReportGUID();
        int index = unitySpinner.getIndex();

        // The indeterminate dialog is handed to ReloadTask together with the filters.
        ProgressDialog dialog = ProgressDialog.show(ListMaterials.this, "", getLang(R.string.loading), true);
        Thread thread = new ReloadTask(this, guid, storeGuid, index, date, indexToSelect, dialog);
        thread.start();
    }

    public final void loadStores()
    {
        try
        {
            String sqlString = " select GUID from Stores ";
            ArbDbCursor c = AppContext.getDb().rawQuery(sqlString);

            try
            {
                // The array is sized from the row count, and the loop fills it one slot per row in
                // cursor order.
                balances = new AccountEntry[c.getCountRow()];
                c.moveToFirst();
                int index = -1;
                while (!c.isAfterLast())
                {
                    index++;
                    AccountEntry entry = new AccountEntry();
                    entry.key = "00000000-0000-0000-0000-000000000000";
                    balances[index] = entry;
                    balances[index].key = c.getGuid("GUID");
                    // setBalance uses label as the bill GUID for negative deltas and code for the
                    // rest. Every call for the same store therefore passes the same GUID along
                    // with that store's growing list.
                    balances[index].label = ArbSQLGlobal.newGuid();
                    balances[index].data = new ArrayList<>();
                    ((ArrayList)balances[index].data).clear();
                    balances[index].code = ArbSQLGlobal.newGuid();
                    balances[index].tag = new ArrayList<>();
                    ((ArrayList)balances[index].tag).clear();
                    c.moveToNext();
                }
            } finally
            {
                // The cursor is closed even when filling fails; the failure is then logged as
                // Acc767.
                if (c != null)
                    c.close();
            }

        } catch (Exception e)
        {
            ArbGlobal.addError("Acc767", e);
        }
    }

    public final AccountEntry findBalance(String key)
    {
        try
        {
            // This is a linear scan, and the first entry whose key equals the store GUID wins. If
            // balances is still null, the exception is logged as Acc768 and null is returned.
            int i = 0;
            while (i < balances.length)
            {
                if (balances[i].key.equals(key))
                {
                    return balances[i];
                }
                i++;
            }
        } catch (Exception e)
        {
            ArbGlobal.addError("Acc768", e);
        }
        return null;
    }

    /**
     * The loaded list's row of the material, or null when the list has no row for it.
     */
    public final MaterialItem findMaterial(String guid)
    {
        // Returns null if the adapter or its rows are null. Null rows are skipped, and the first
        // row with an equal guid is returned.
        if (materialLoader == null || materialLoader.rows == null)
            return null;
        for (MaterialItem row : materialLoader.rows)
        {
            if (row != null && row.guid.equals(guid))
                return row;
        }
        return null;
    }

    /**
     * Adds one material's quantity change to its store's pending bill and saves it. A negative
     * delta uses the store-in pattern, the data list and the label GUID; zero or a positive delta
     * uses the store-out pattern, the tag list and the code GUID. The unit index and factor are
     * stored on the line.
     */
    public final void setBalance(double delta, MaterialItem item, int isAcc, double qutityMax) throws Exception
    {
        AccountEntry balance = findBalance(item.storeGuid);
        // If the item's store has no entry in balances, nothing is recorded or saved.
        if (balance == null)
            return;
        String log = AppContext.userGuid;

        ArbGlobal.addMes("setBalance:01");
        String snDate = calendarEdit.getDate();
        String date = calendarEdit.getDateTime();
        String note = getLang(R.string.all_materials);
        boolean isIncrement = delta < 0;
        ArbGlobal.addMes("setBalance:02");
        String statementGuid = isIncrement ? AccountSelection.patternsStoreIn : AccountSelection.patternsStoreOut;
        ArbGlobal.addMes("setBalance:03");
        // These defaults stand when the pattern query finds no row: posting flag on, and no price
        // lookup, so the price stays 0.0.
        String cashAcc = "00000000-0000-0000-0000-000000000000";
        boolean ntp = true;
        String priceField = "PriceNull";
        String sqlString = " select DefStoreGUID, DefCashAccGUID, DefBankAccGUID, IsAutoEntry, IsAutoWarehouses, IsNotPostWarehouses, DefPrice from BillsPatterns " +
                " where GUID = '" + statementGuid + "'";
        ArbDbCursor c = AppContext.getDb().rawQuery(sqlString);

        try
        {
            c.moveToFirst();
            if (!c.isAfterLast())
            {
                cashAcc = c.getGuid("DefCashAccGUID");
                c.getBool("IsAutoEntry");
                // Posting is enabled only when the pattern auto-posts warehouses and
                // IsNotPostWarehouses is not set.
                ntp = c.getBool("IsAutoWarehouses");
                ntp = ntp && (!c.getBool("IsNotPostWarehouses"));
                int priceIndex = c.getInt("DefPrice");
                // DefPrice indexes the price-level column names. An index outside the array throws
                // out of setBalance after the finally closes the cursor.
                priceField = AppConstants.priceLevels[priceIndex];
            }
        } finally
        {
            c.close();
        }

        double price = 0.0;

        if (!priceField.equals("PriceNull"))
        {
            // The chosen column name goes into the select, so the price comes from the level set
            // on the pattern; if no material row is found, the price stays 0.0.
            sqlString = " select " + priceField + " as Price , Materials.CurrencyGUID, Materials.CurrencyVal from Materials " +
                    " where Materials.GUID = '" + item.guid + "' ";
            c = AppContext.getDb().rawQuery(sqlString);
            try
            {
                c.moveToFirst();
                if (!c.isAfterLast())
                {
                    price = c.getDouble("Price");
                }
            } finally
            {
                c.close();
            }
        }
        if (delta < 0)
        {
            ItemTotals itemTotals = new ItemTotals();
            itemTotals.materialGuid = item.guid;
            itemTotals.price = price;
            // The quantity is made positive and scaled by the unit factor, for example delta -2
            // with qutityMax 12 gives qty 24.
            itemTotals.qty = -1.0 * delta * qutityMax;
            itemTotals.unity = isAcc;
            itemTotals.unityFactor = qutityMax;
            ((ArrayList)balance.data).add(itemTotals);
        } else
        {
            ItemTotals itemTotals1 = new ItemTotals();
            itemTotals1.materialGuid = item.guid;
            itemTotals1.price = price;
            // For example, delta 3 with qutityMax 1 gives qty 3; a zero delta lands here with qty
            // 0.
            itemTotals1.qty = delta * qutityMax;
            itemTotals1.unity = isAcc;
            itemTotals1.unityFactor = qutityMax;
            ((ArrayList)balance.tag).add(itemTotals1);
        }
        ArbGlobal.addMes("setBalance:04");
        // The whole accumulated list for that direction is passed to saveBill, not only the line
        // just added.
        if (delta < 0)
        {
            AccountUtils.saveBill(ListMaterials.this, balance.label, statementGuid, snDate, date, note,
                    0,
                    "00000000-0000-0000-0000-000000000000",
                    cashAcc, item.storeGuid,
                    0.0, 0.0, 0.0, 0.0, 0.0, false,
                    log, AppContext.defaultCurrency.guid, 1.0, (ArrayList)balance.data, ntp);
        } else
        {
            AccountUtils.saveBill(ListMaterials.this, balance.code, statementGuid, snDate, date, note,
                    0,
                    "00000000-0000-0000-0000-000000000000",
                    cashAcc, item.storeGuid,
                    0.0, 0.0, 0.0, 0.0, 0.0, false,
                    log, AppContext.defaultCurrency.guid, 1.0, (ArrayList)balance.tag, ntp);
        }
    }

}
