/*
 * Runs a manual stock-count screen: the user picks a store, then scans or types barcodes, and each
 * match adds to the InventoryStore row for that material, store, size and color. Typed Enter, the
 * barcode editor's callback and the scanner result all lead into searchByBarcode. It tries a unit
 * barcode, then code or name, then a size/color layout, and hands a hit to startSave. startSave
 * runs SaveInventoryThread, whose call to the static synchronized saveInventoryLine writes the
 * row. loadInventory then rebuilds the list adapter on a worker thread and posts it to the UI
 * thread. The store editor, barcode editor, list and title views are fields set in onCreate and
 * shared by all these steps.
 */
package acc.app.accapp;

import common.AppContext2;
import common.EmptyWarehouseThread;
import common.InventoryAdapter;
import common.ReloadInventoryThread;
import common.SqlFormat;

import acc.app.acclib.StoresEdit;
import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.AccountsEditBase;
import acc.db.arbdatabase.ArbDBEditPos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AccountSelection;
import core.AppContext;
import core.AppSettings;
import core.BarcodeParser;
import core.BarcodeResult;
import core.ItemMenuDialog;
import core.ParsedBarcode;
import core.UnitInfo;

public class ManualInventory extends AccBaseActivity
     {
    public final static int ZERO_VALUE = 0;
    
    /**
     * Replaced by each loadInventory run on a worker thread and then attached to treeList on the
     * UI thread.
     */
    public InventoryAdapter adapter; 
    public ListView treeList;
    public TextView titleText;
      public StoresEdit storesEdit;
    /**
     * Cost-center GUID written into each new InventoryStore row and passed to the adapter;
     * reloadTitle appends its name when it is not the zero GUID. Nothing in this class assigns it
     * after construction.
     */
    public String costGuid = "00000000-0000-0000-0000-000000000000"; 
      /**
       * Disabled in onCreate and enabled by onStoresChanged once a store is chosen, so typing a
       * barcode is blocked until then.
       */
      public ArbDBEditPos barcodeEdit;    
      
      /**
       * Guard for loadInventory: set to true inside the worker thread and cleared in its finally
       * block, and a call that finds it true returns without loading.
       */
      public boolean loading = false;
    public final class RefreshClickListener implements
            View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reloads every line for the current store by passing the zero material GUID, and
            // unlike the startup call it shows the store-missing message.
            ManualInventory.this.loadInventory("00000000-0000-0000-0000-000000000000", true);
        }
    }

      public final class ScanClickListener implements
            View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Request code 6 ties the scanner result back to onActivityResult, which checks for
            // the same code.
            AppContext.startScanBarcode(ManualInventory.this, 6);
        }
    } 
    
     public final class MenuClickListener implements
              View.OnClickListener {
          @Override
          public void onClick(View v) {
              try { 
                  // The array order fixes the indexes handled below: 0 empties the warehouse, 1
                  // opens inventory settings, 2 closes the screen.
                  int[] menuItems = { R.string.delete_manual_inventory, R.string.inventory_settings, R.string.close };
                  ItemMenuDialog dlg = new ItemMenuDialog();
                  dlg.items = null;
                  dlg.itemIds = menuItems;
                  dlg.execute(ManualInventory.this, v);
                  dlg.listener = new ItemMenuDialog.OnMenuItemSelected() {
                      @Override
                      public void onSelected(int index) {
                          try { 
                      if (index == 0) {
                          confirmEmptyWarehouse();
                          
                      } else if (index == 1) {
                          // Without the setting permission this menu choice does nothing.
                          if (!SqlFormat.checkPermission("setting"))
                          return;
                          Intent actIntent = new Intent(ManualInventory.this, acc.app.accapp.SettingInventory.class);
                          startActivity(actIntent);

                      } else if (index == 2) {
                          finish();
                      }

                          } catch (Exception e) {
                              ArbGlobal.addError("Acc955", e);
                          }
                      }
                  };
              } catch (Exception e) {
                  ArbGlobal.addError("Acc955", e);
              }
          }
      };
      
      
      /**
       * Called with the chosen store GUID, either at startup from the user's default store or from
       * the store editor's callback. A non-zero GUID hides the store picker, enables barcode
       * entry, starts ReloadInventoryThread and refreshes the title; the zero GUID leaves the
       * screen unchanged.
       */
      public final void onStoresChanged(String newGuid) {
          try { 
              if (!newGuid.equals("00000000-0000-0000-0000-000000000000")) {
                  storesEdit.setVisibility(View.GONE);
                  barcodeEdit.setEnabled(true);
                  
                  Thread runAfterstart = new ReloadInventoryThread(ManualInventory.this);
                  runAfterstart.start(); 
                  reloadTitle();
              } 
          } catch (Exception e) {
              ArbGlobal.addError("Acc800", e);
          }
      } 
      
      /**
       * Asks for confirmation before emptying the selected store. The store is read again when OK
       * is pressed, and the emptying runs on EmptyWarehouseThread, which receives the progress
       * dialog.
       */
      public final void confirmEmptyWarehouse() {
          AlertDialog.Builder confirmDlg = new AlertDialog.Builder(this);
          confirmDlg.setMessage(getLang(R.string.meg_want_empty_warehouse));
          // Not cancelable, so the dialog closes only through OK or Cancel.
          confirmDlg.setCancelable(false);
          confirmDlg.setPositiveButton(getLang(R.string.acc_ok),
                  new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) { 
                          String storeGuid = storesEdit.getReportGUID();
                          if (storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
                              showMes(R.string.mes_warehouse_must_selected);
                              return;
                          }  
                          
                          // The indeterminate progress dialog is handed to the thread; this method
                          // never closes it.
                          final ProgressDialog proDlg = ProgressDialog.show(ManualInventory.this, "",
                                  getLang(R.string.loading_please_wait), true);
                          
                          Thread emptyStoreThread = new EmptyWarehouseThread(ManualInventory.this, storeGuid, proDlg);
                          emptyStoreThread.start();
                      }
                  });
          confirmDlg.setNeutralButton(getLang(R.string.acc_cancel),
                  new NeutralCancelListener()); 
          
          AlertDialog alert = confirmDlg.create();
          alert.show();
      } 
 
      /**
       * Builds the header as the screen name followed by ' / store name' and ' / cost name' for
       * whichever GUID is non-zero. Each name is looked up by GUID in the language-specific name
       * column, so with both set the text reads like 'Manual inventory / Main / Branch A'.
       */
      public final void reloadTitle() throws Exception {
          String storeGuid = storesEdit.getReportGUID();
          String title = getLang(R.string.manual_inventory); 
          
          if (!storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
              title += " / " + AppContext.getDb() 
    .getValueStr("Stores", AppContext.getNameField(),
                          "GUID = '" + storeGuid + "'",
                                  "");
          }
          
          if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) { 
              title += " / " + AppContext.getDb() 
      .getValueStr("Cost", AppContext.getNameField(),
                      "GUID = '" + costGuid + "'",
                      "");
          }
          
          titleText.setText(title); 
      }
      
    public final class BarcodeKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            try {
                // Only the Enter key-down is handled; other keys and the key-up of Enter return
                // false, so the view processes them normally.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String barcode = barcodeEdit.getStr().trim();
                    // The trimmed text is written back so the field shows exactly what was
                    // searched.
                    barcodeEdit.setText(barcode);
                    if (!searchByBarcode(barcode))
                        showMesDialog(R.string.mes_was_not_found_barcode);
                    // Returning true consumes Enter whether or not the barcode matched.
                    return true;
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc294", e);
            }
            return false;
        }
    }
    /**
     * Callback from the barcode editor that searches the same way as Enter. Its result is ignored,
     * so no not-found dialog appears on this path.
     */
    public final class BarcodeSetListener implements
            ArbDBEditPos.OnSetBarcodeListener { 

        @Override
        public void onBarcode(String barcode) {
            try {
            ManualInventory.this.searchByBarcode(barcode);
            } catch (Exception e) {
                ArbGlobal.addError("Acc294", e);
            }
        }
    }
    /**
     * Resolves a barcode to a material and queues one unit for saving, trying three lookups in
     * order. First the material barcode with its unit, then an exact case-insensitive match on
     * code, name or Latin name among viewable materials, then the configured size/color layout.
     * Returns true once a save is started and false when no store is selected, the barcode is
     * blank or nothing matches. In the no-match case the field text is selected for retyping.
     */
    public final boolean searchByBarcode(String barcode) {
        try {  
            String storeGuid = storesEdit.getReportGUID();
          if (storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
              showMes(R.string.mes_warehouse_must_selected);
              return false;
          } 
          String size = "";
          String color = ""; 
          
          // a barcode may carry size and color after the material code
          ParsedBarcode parsed = BarcodeParser.parse(barcode);
          // When the parser finds a material code, that code replaces the raw input and the parsed
          // size and color travel with the save; otherwise the raw input is searched with empty
          // size and color.
          if (!parsed.barcode.equals("")) {
              barcode = parsed.barcode;
              size = parsed.size;
              color = (String) parsed.color;
          }
               
          barcode = barcode.trim();
          if (barcode.equals(""))
              return false; 
    
          String materialGuid = AppContext2.getMaterialGuidByBarcode(barcode, "");
          if (!materialGuid.equals("00000000-0000-0000-0000-000000000000")) { 
              // The matched barcode decides the unit: a second to fifth barcode gives that unit
              // and its factor, any other match the default UnitInfo.
              UnitInfo tmpUnit = loadUnitFactors(materialGuid, barcode);
              startSave(storeGuid, materialGuid, 1.0,
                      tmpUnit.unity, tmpUnit.factor, size, color);
              return true;
          }
           
          // Quotes in the input are doubled so names containing an apostrophe still fit in the SQL
          // literal.
          materialGuid = AppContext.getDb() 
        .getValueGuid("Materials", "GUID",
                  "(IsView = 1) and (UPPER(Code) = '" + barcode.toUpperCase().replace("'", "''") + 
                      "' or UPPER(Name) = '" + barcode.toUpperCase().replace("'", "''") + 
                      "' or UPPER(LatinName) = '" + barcode.toUpperCase().replace("'", "''") + "')");
          if (!materialGuid.equals("00000000-0000-0000-0000-000000000000")) { 
              // A match by code or name carries no unit, so it is saved as unit 0 with factor 1.
              startSave(storeGuid, materialGuid, 1.0,
                      0, 1.0, size, color);
              return true;
          }
          
          // Last resort: split the barcode by the positions configured in AppConfig.
          if (addBySizeColor(storeGuid, barcode))
              return true;
          
              // Reached only when every lookup failed; selecting the text lets the next scan or
              // keystroke replace it.
              this.barcodeEdit.selectAll();
          } catch (Exception e) {
              ArbGlobal.addError("Acc401", e);
          }
          return false;
    }
    
    /**
     * Splits the barcode into material, size and color codes using the start and length settings
     * in AppConfig, then turns each code into a name through the material's size or color group.
     * Returns false when both lengths are zero, the code part is empty, both size and color codes
     * are empty, the material is unknown, or neither code names an item. Otherwise it starts a
     * one-unit save in the base unit with the found names.
     */
    public final boolean addBySizeColor(String storeGuid, String barcode) {
        try {
            if ((AppConfig.barcodeSizeLength == 0) &&
                (AppConfig.barcodeColorLength == 0))
                return false;
            
            BarcodeResult result = AppContext2.parseSizeColorBarcode(barcode,                 
                AppConfig.barcodeCodeStart, AppConfig.barcodeCodeLength, 
                AppConfig.barcodeSizeStart, AppConfig.barcodeColorStart,
                AppConfig.barcodeSizeLength, AppConfig.barcodeColorLength);
            
            if (((String) result.barcode).equals(""))
                return false;
            
            if ((((String) result.sizeCode).equals("")) &&
                (((String) result.colorCode).equals("")))
                return false;
            
            String materialGuid = AppContext2.getMaterialGuidByBarcode((String) result.barcode, "");
            if (!materialGuid.equals("00000000-0000-0000-0000-000000000000")) {                
                
                String sizeStr = "";
                String colorStr = "";
                
                if (!((String) result.sizeCode).equals("")) {
                    // The join takes Materials.SizeGUID as the parent of the property items, so
                    // only codes defined in this material's size group give a name.
                    String sql = "select PropertyItems." 
                        + AppContext.getNameField()
                          + " as Name from PropertyItems " +
                " inner join Materials on Materials.SizeGUID = PropertyItems.ParentGUID " +
                " where Materials.GUID = '" + materialGuid + "' " +
                " and PropertyItems.Code = '" + ((String) result.sizeCode).replace("'", "''") + "' ";
                    sizeStr = AppContext.getDb().getValueSQL(sql, "Name", "");
                }
                
                if (!((String) result.colorCode).equals("")) {
                    // The same lookup, through the material's color group.
                    String sql = "select PropertyItems." 
                        + AppContext.getNameField()
                          + " as Name from PropertyItems " +
                " inner join Materials on Materials.ColorGUID = PropertyItems.ParentGUID " +
                " where Materials.GUID = '" + materialGuid + "' " +
                " and PropertyItems.Code = '" + ((String) result.colorCode).replace("'", "''") + "' ";
                    colorStr = AppContext.getDb().getValueSQL(sql, "Name", "");
                }
                
                // One resolved name is enough; the other is saved as an empty string.
                if ((!sizeStr.equals("")) ||
                        (!colorStr.equals(""))) {
                startSave(storeGuid, materialGuid, 1.0,
                        0, 1.0, sizeStr, colorStr);
                    return true;    
                }
            }
            
        } catch (Exception e) {
            ArbGlobal.addError("Acc107", e);
        } 
        
        return false;
    }
    
    /**
     * Checks the store again and hands the line to SaveInventoryThread so the database write runs
     * off the UI thread; it returns at once and reports no result.
     */
    public final void startSave(String storeGuid, String materialGuid,
            double qty, int unity, double unityFactor,
            String size, String color) {
        if (storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
            showMes(R.string.mes_warehouse_must_selected);
            return;
        }  
        Thread th = new SaveInventoryThread(this, storeGuid, materialGuid, qty, unity, 
                unityFactor, size, color);
        th.start();      
    }
    
    public ManualInventory() { 
        
    } 
 
    /**
     * Finds which extra barcode of the material matched and returns that unit index and factor:
     * Barcode2 gives unit 1 with Unit2Fact, up to Barcode5 giving unit 4 with Unit5Fact. A match
     * on the main barcode, an empty barcode, a missing row or a query error leaves the UnitInfo as
     * newly constructed. The checks are independent, so if two columns hold the same barcode the
     * later one wins.
     */
    public final UnitInfo loadUnitFactors(String materialGuid, String barcode) { 
        UnitInfo returnInfo = new UnitInfo(); 
        try { 
            String sql = " select Barcode, Barcode2, Barcode3, Barcode4, Barcode5, " +
                "Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact from Materials " +
                " where GUID = '" + materialGuid + "' ";
            
            if (!barcode.equals("")) {
                ArbDbCursor infoCursor = null;
                try {
                    infoCursor = AppContext.getDb().rawQuery(sql);
                    infoCursor.moveToFirst();
                    if (!infoCursor.isAfterLast()) { 
                        String code2 = infoCursor.getStr("Barcode2");
                        String code3 = infoCursor.getStr("Barcode3");
                        String code4 = infoCursor.getStr("Barcode4");
                        String code5 = infoCursor.getStr("Barcode5");
                        
                        if (code2.equals(barcode)) {
                            returnInfo.unity = 1;
                            returnInfo.factor = infoCursor.getDouble("Unit2Fact");
                        }
                        if (code3.equals(barcode)) {
                            returnInfo.unity = 2;
                            returnInfo.factor = infoCursor.getDouble("Unit3Fact");
                        }
                        if (code4.equals(barcode)) {
                            returnInfo.unity = 3;
                            returnInfo.factor = infoCursor.getDouble("Unit4Fact");
                        }
                        if (code5.equals(barcode)) {
                            returnInfo.unity = 4;
                            returnInfo.factor = infoCursor.getDouble("Unit5Fact");
                        }
                    } 
                } finally {
                    // Closed in finally so the cursor is released even when reading a column
                    // fails.
                    if (infoCursor != null) {
                        infoCursor.close();
                    }
                }
            }    
            
        } catch (Exception e) {
            ArbGlobal.addError("Acc353", e);
        }  

        return returnInfo;
    }
  
    /**
     * Adds a quantity to the InventoryStore row keyed by material, unit, store, size and color, or
     * inserts that row when none exists. It is static and synchronized, so save threads from quick
     * consecutive scans run one at a time and the count-then-insert step cannot create two rows
     * for one key. Returns true on success; any failure reports a save error, plus a connection
     * error when the connection check fails, and returns false.
     */
    public static synchronized boolean saveInventoryLine(ManualInventory inventory, String storeGuid, String materialGuid,
            double qty, int unity, double unityFactor,
            String size, String color) {
        boolean result = false;
        // quantities of other units are stored in the base unit
        if (unity != 0) {
            // With qty 1, unity 2 and factor 12 this leaves qty 1, factor 12 and unity 0, so 12
            // base units are added below.
            unityFactor = qty * unityFactor;
            qty = 1;
            unity = 0;
        }
        try {     
            // Size and color are part of the key, so one material counted in two sizes keeps two
            // rows; their quotes are doubled for the SQL literals.
            String condition = "MaterialGUID = '" + materialGuid + "' and " +
                "Unity = " + unity;
            condition += " and StoreGUID = '" + storeGuid + "'";
            condition += " and Size = '" + size.replace("'", "''") + "'";
            condition += " and Color = '" + color.replace("'", "''") + "'";
            
            int count = AppContext.getEditDb()
                  .getCount("InventoryStore", condition);
            // An existing row is incremented rather than replaced, so each scan adds to the
            // running count.
            if (count > 0) {
                String sql = "update InventoryStore set Qty = Qty + " +
                     Double.toString(qty * unityFactor) + 
                    " where " + condition;
                AppContext.getEditDb().execSQL(sql);
            } else {
                String sql = " insert into InventoryStore " +
                        " (MaterialGUID, Unity, Qty, Size, Color, " +
                        " CostGUID, StoreGUID, ModifiedDate, UserGUID, GUID)" +
                        " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";
                        
                // A new row takes the screen's cost GUID, the current time and user, and a fresh
                // GUID of its own.
                ArbDbStatement stmSave = AppContext.getEditDb().compileStatement(sql);
            
                stmSave.bindGuid(1, materialGuid);
                stmSave.bindInt(2, unity);
                stmSave.bindDouble(3, qty * unityFactor);
                stmSave.bindStr(4, size);
                stmSave.bindStr(5, color);
                stmSave.bindGuid(6, inventory.costGuid);
                stmSave.bindGuid(7, storeGuid);
                stmSave.bindDateTime(8, AppContext.getDateTimeNow());
                stmSave.bindGuid(9, AppContext.userGuid);
                stmSave.bindGuid(10, ArbSQLGlobal.newGuid());
                
                stmSave.executeInsert();
            } 
            result = true;
        } catch (Exception e) {
            ArbGlobal.addError("Acc353", e);
            inventory.showMesDialog(R.string.meg_error_saving);
            if (!AppContext.checkConnection(inventory))
                inventory.showMes(R.string.meg_error_connecting_database);
        }  
        return result;
    } 
    
    /**
     * Rebuilds the list for the selected store on a worker thread while an indeterminate progress
     * dialog shows. materialGuid goes to the adapter: the zero GUID for a full reload, the saved
     * material after a save. showMessage decides whether a missing store is reported. A call made
     * while a load is running returns at once.
     */
    public final void loadInventory(final String materialGuid, final boolean showMessage) {
        if (loading) return;
        
          final String storeGuid = storesEdit.getReportGUID();
          if (storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
              if (showMessage)
              showMes(R.string.mes_warehouse_must_selected);
              return;
          } 
          
          final ProgressDialog proDlg = ProgressDialog.show(ManualInventory.this, "",
                  getLang(R.string.loading_please_wait), true);  
          
          Thread thread = new Thread() {
              @Override
              public void run() {
                  try { 
                      loading = true;
                      // The adapter is built on the worker thread, but setAdapter must run on the
                      // UI thread, hence the posted Runnable.
                      adapter = new InventoryAdapter(ManualInventory.this, 
                              treeList, materialGuid, storeGuid, costGuid);

                      runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              treeList.setAdapter(adapter);
                          }
                      });
                  } catch (Exception e) { 
                      ArbGlobal.addError("Acc346", e);
                  } finally { 
                      // Cleared and the dialog cancelled in finally so a failed load neither
                      // blocks later loads nor leaves the dialog on screen.
                      ManualInventory.this.loading = false;
                      proDlg.cancel();
                  }
              }
          };
          thread.start();                    
      }

    @Override
      public final void onActivityResult(int requestCode, int resultCode,
              Intent intent) {
          super.onActivityResult(requestCode, resultCode, intent);

          // Only the scanner request started by ScanClickListener is handled here.
          if (requestCode == 6) {
              try { 
                  if (resultCode == RESULT_OK) {
                      String contents = intent.getStringExtra("SCAN_RESULT");
                      contents = contents.trim();
                      contents = contents.trim();
                      // Scanned text goes through the same search as typed input.
                      searchByBarcode(contents);
                  } else if (resultCode == RESULT_CANCELED) {
                      AppContext.showToast(R.string.cancel_barcode);
                  }
              } catch (Exception e) {
                  ArbGlobal.addError("Acc347", e);
              }
          }
      } 

      /**
       * Wires the views and listeners, then settles the store. A default store from the user
       * settings is applied at once; otherwise the store editor's callback applies the user's
       * later choice. An exception anywhere in setup is logged and the remaining steps are
       * skipped.
       */
      @Override
      public final void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);

          setContentView(R.layout.manual_inventory);
           
          try { 
              setLayoutColorAndLang();

              ImageView menuImage = (ImageView) this
                      .findViewById(R.id.imageMenu);
              menuImage.setImageResource(R.drawable.arb_db_menu);
              menuImage.setOnClickListener(new MenuClickListener());
              
              ImageView refreshImage = (ImageView) this.findViewById(R.id.imageRefresh); 
          refreshImage.setOnClickListener(new RefreshClickListener());
              
              LinearLayout layoutTitle = (LinearLayout) this
                      .findViewById(R.id.layoutPrintTitle);
              layoutTitle.setVisibility(View.GONE);
               
              
              
              ImageView imageFavorite = (ImageView) this
                      .findViewById(R.id.imageFavorites);
              imageFavorite.setOnClickListener(new AccBaseActivity.FavoritesClickListener());
              imageFavorite
                      .setOnLongClickListener(new AccBaseActivity.FavoritesLongClickListener());

              // Favorites are shown only for business types 1 and 12.
              if ((SqlFormat.businessType == 1) || 
                      (SqlFormat.businessType == 12)) {
                  this.findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);
              }

              ImageView barcodeImage = (ImageView) this.findViewById(R.id.imageBarcode);
              barcodeImage.setOnClickListener(new ScanClickListener());
              
              this.barcodeEdit = (ArbDBEditPos) this.findViewById(R.id.editBarcode);
              this.barcodeEdit.setOnKeyListener(new BarcodeKeyListener());
              barcodeEdit.setOnSetBarcode(new BarcodeSetListener());
              barcodeEdit.setHint(getLang(R.string.barcode));
              
              this.storesEdit = (StoresEdit) this.findViewById(R.id.editStores);
              storesEdit.initStoresEdit(this);
              storesEdit.setHint(getLang(R.string.store));   
              
              barcodeEdit.setEnabled(false);      
              
              // Business type 7 locks the store picker, and further down it also skips opening the
              // picker automatically.
              if (SqlFormat.businessType == 7) {
                  storesEdit.setEnabled(false);
              }

              if (!SqlFormat.userSettings.storeGuid.equals("00000000-0000-0000-0000-000000000000")) { 
                  this.onStoresChanged(SqlFormat.userSettings.storeGuid);
              } else {
                  storesEdit.setOnSetGuid(new AccountsEditBase.OnSetGuidListener() {
            @Override
            public void onSetGuid(AccountSelection accBackUp,
                                String newGuid) {
                // The GUID is taken from the selection object passed to the callback, not from the
                // newGuid argument.
                onStoresChanged(accBackUp.guid);
            }
        });
              } 
              
              this.treeList = (ListView) ManualInventory.this.findViewById(R.id.listTree);
              
              this.titleText = (TextView) ManualInventory.this.findViewById(R.id.textTitle);
        titleText.setOnClickListener(new AccBaseActivity.TitleClickListener());
        titleText.setOnLongClickListener(new AccBaseActivity.TitleLongClickListener());

        // The startup load passes false so it shows no store-missing message; the check at the end
        // reports it instead.
        loadInventory("00000000-0000-0000-0000-000000000000", false);

        if (!AppSettings.useSize) {
            ManualInventory.this.findViewById(R.id.layoutSize).setVisibility(
                    View.GONE);
        }
        if (!AppSettings.useColor) {
            ManualInventory.this.findViewById(R.id.layoutColor).setVisibility(
                    View.GONE);
        }
        // The unit column is always hidden on this screen.
        this.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
        
        reloadTitle();   
        
        if (SqlFormat.businessType != 7) {
              // With no store set and the picker enabled, the selection list opens straight away.
              if (storesEdit.isGuidEmpty() && storesEdit.isEnabled()) {  
                  storesEdit.openSelection("", true);
              }
        }
              // Shown whenever the store is still empty at this point.
              if (storesEdit.isGuidEmpty()) 
                  showMes(R.string.mes_warehouse_must_selected);
            } catch (Exception e) {
                ArbGlobal.addError("Acc800", e);
            } 

      }
}
