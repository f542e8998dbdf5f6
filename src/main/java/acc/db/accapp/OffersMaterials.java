/*
 * Screen for creating, editing and deleting offers stored in the OffersForm table, built on the
 * shared bill activity. onCreate picks a layout by orientation, and setupScreen and startSetting
 * configure the options and bind the edit views; the remaining methods override base-class hooks
 * for saving, deleting, clearing, searching and loading. Save, delete and print first call
 * addItemFromInputs(false). Saves go through saveOffer, which validates the inputs and chooses
 * insertRow or updateRow. Both write the header row, save the items, relink the offer to patterns
 * in OffersFormSource, and post an OffersRefresher to the UI thread.
 */
package acc.db.accapp;

import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.OfferTypeSpinner;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class OffersMaterials extends BaseBillActivity {

    //------------------------------------------------
    public ArbDBEditText qtyEdit;
    /**
     * Value written to the DiscOffer column; unlike qty it has no check, so zero is accepted.
     */
    public ArbDBEditText discountEdit;
    //------------------------------------------------
    public GroupsEdit groupsEdit;
    public MaterialsEdit materialsEdit;
    /**
     * Its selected index is written to the Type column.
     */
    public OfferTypeSpinner offerTypeSpinner;
    //------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try {
            // Both the landscape and portrait layouts must contain every view id that startSetting
            // looks up.
            if (this.isScreenLandscape()) {
                setContentView(R.layout.offers_materials_l);
            }else{
                setContentView(R.layout.offers_materials_p);
            }
            setupScreen();
        } catch (Exception e) {
            // A failure while loading the layout or binding views is logged, and the screen is
            // closed through errorSettingClose.
            ArbGlobal.addError("Acc286", e);
            errorSettingClose();
        }
    }
    //--------------------------------------------------------------------------------------------------------------
    public void setupScreen()
    {
        // billSettings is the same object as options, so writes through either name change the
        // same settings.
        BillPatternSettings billSettings = options;
        
        billSettings.allowEdit = true;
        billSettings.allowDelete = true;
        // Users with an access level below 2 may edit offers but not delete them.
        if (SettingsStore.getAccessLevel() < 2) {
            billSettings.allowDelete  = false;
        }
        billSettings.costCenter = false;
        billSettings.fieldStore = false;
        options.postItems  = false;
        billSettings.showTax  = false;
        // startSetting, called next, sets options.priceLevel again to priceLevels[0], and that
        // later value is the one that remains.
        billSettings.priceLevel = AppConstants.priceLevels[6];

        this.startSetting();

        gravityLayoutView(R.id.layMain);
        gravityLayoutView(R.id.layForm);
            
        // Set only after startSetting returns, so it is not set here if setup throws.
        settingStarted = true;
    }
    //--------------------------------------------------------------------------------------------------------------
    @Override
    public void clickPrint(View view) {
        try {
            // The inputs are turned into an item before printing; the method then only shows an
            // indeterminate Loading dialog and leaves its dismissal to DialogDismissThread.
            addItemFromInputs(false);

            final ProgressDialog progress = ProgressDialog.show(this,
                    "",
                    AppContext.getLang(R.string.Loading),
                    true);

            new DialogDismissThread(progress, 2).start();

        } catch (Exception e) {
            ArbGlobal.addError("Acc903", e);
        }
    }
    //-----------------------------------------------------------------------------------------------
    @Override
    public void clickSave(View view)
    {
        // Each of these overrides first adds the typed item with addItemFromInputs(false), so it
        // is part of the record the base class acts on.
        this.addItemFromInputs(false);

        super.clickSave(view);
    }
    //-----------------------------------------------------------------------------------------------
    @Override
    public void deleteRecordAsync()
    {
        this.addItemFromInputs(false);

        super.deleteRecordAsync();
    }
    //-----------------------------------------------------------------------------------------------
    @Override
    public void saveRecordAsync()
    {
        this.addItemFromInputs(false);

        super.saveRecordAsync();
    }
    //-----------------------------------------------------------------------------------------------
    @Override
    public boolean onSaveNew(boolean val, boolean deleteItems)  throws Exception
    {
        // The base step runs first; the boolean result comes only from saveOffer with newRecord
        // true.
        super.onSaveNew(val,deleteItems);

        return this.saveOffer(val,deleteItems,true);
    }
    //-----------------------------------------------------------------------------------------------
    @Override
    public boolean saveRecord(boolean val, boolean deleteItems)  throws Exception
    {
        // Same as onSaveNew but with newRecord false, so the existing row at currentGuid is
        // updated.
        super.saveRecord(val,deleteItems);

        return this.saveOffer(val,deleteItems,false);
    }
    //-----------------------------------------------------------------------------------------------
    public boolean saveOffer(boolean val, boolean deleteItems, boolean newRecord)
    {
        boolean saved = false;
        try
        {
            // With offer type index 0, at least one priced item row is required; other types may
            // be saved with no items.
            if(this.itemAdapter.countPricedRows() == 0 && offerTypeSpinner.getIndex() == 0){
                AppContext.showMessage(R.string.requiredMaterials);
                return false;
            }

            String groupGUID = groupsEdit.getGUID();
            String materialGUID = materialsEdit.getGUID();
            String name = nameEdit.getStr();
            int offerType = offerTypeSpinner.getIndex();
            double qty = qtyEdit.getDouble();
            double discount = discountEdit.getDouble();

            // The name must be non-empty and qty non-zero, so a negative qty passes. Each failed
            // check shows a message and returns false without writing anything.
            if(name.equals("")){
                AppContext.showMessage(R.string.requiredName);
                return false;
            }
            if(qty == 0){
                AppContext.showMessage(R.string.requiredQty);
                return false;
            }

            // newRecord is true only when called from onSaveNew, which picks an insert over an
            // update of currentGuid.
            saved = newRecord?
                    this.insertRow(val, groupGUID, materialGUID, qty, discount, name, offerType):
                    this.updateRow(val, groupGUID, materialGUID, qty, discount, name, offerType);

        }
        catch (Exception e)
        {
            // Any exception while reading the inputs is logged and leaves saved false.
            ArbGlobal.addError("Acc402", e);
        }

        return saved;
    }
    //------------------------------------------------------------------------------------------------------
    public boolean insertRow(boolean val, String groupGUID, String materialGUID, double qty, double offerDiscount, String name, int offerType){
        try{

            // The number is the current maximum plus one under extraFilter; two saves at once
            // could read the same maximum and get the same number.
            int offerNumber = AppContext.getMaxNumber(tableName, extraFilter)+1;
            // Fresh GUID for the new header row; it also becomes currentGuid and the parent key
            // for the items and links.
            String offerGUID = ArbSQLGlobal.newGuid();
            String sql = " insert into ";
            sql += tableName;
            sql += "  (Number, GUID, GroupGUID, MaterialGUID, Qty, DiscOffer, Name, Type, ModifiedDate, UserGUID) ";

            sql += " values ";
            sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

            final ArbDbStatement statement = AppContext.getDb().compileStatement(sql);

            // Bind positions count up from 1 in the order of the column list above, so adding a
            // column means adding a placeholder and a bind at the matching spot.
            int c=0;
            statement.bindInt(++c, offerNumber);
            statement.bindGuid(++c, offerGUID);
            statement.bindGuid(++c, groupGUID);
            statement.bindGuid(++c, materialGUID);
            statement.bindDouble(++c, qty);
            statement.bindDouble(++c, offerDiscount);
            statement.bindStr(++c, name);
            statement.bindInt(++c, offerType);
            // ModifiedDate and UserGUID record the current time and the signed-in user on every
            // insert and update.
            statement.bindDateTime(++c, AppContext.getDateTimeNow());
            statement.bindGuid(++c, AppContext.userGuid);

            statement.executeInsert();

            // currentGuid is set before the items are saved so later updates and deletes address
            // this new row.
            currentGuid = offerGUID;

            // Items are written under offerGUID, and postItems is false as set in setupScreen.
            this.saveBillItems(offerGUID, false, options.postItems);

            // Links are rebuilt after the items are saved; a failure in either step is caught
            // below, logged, and reported as false.
            rebuildFormSources(offerGUID);
            final OffersRefresher runnable = new OffersRefresher(this, val,0);
            runOnUiThread(runnable);

            AppContext.showMessage(R.string.succSaved);
            return true;
        }catch (Exception e){
            ArbGlobal.addError("Acc1039",e);
            return false;
        }
    }
    //------------------------------------------------------------------------------------------------------
    public boolean updateRow(boolean val, String groupGUID, String materialGUID, double qty, double offerDiscount, String name, int offerType){
        boolean saved = false;
        try
        {
            // Number and GUID are left unchanged; every other header column is overwritten.
            String sql = " update ";

            sql += tableName;
            sql += " set ";

            sql += " GroupGUID = ?, MaterialGUID = ?, Qty = ?, DiscOffer = ?, Name = ?, Type = ?,";
            sql += " ModifiedDate = ?, UserGUID = ? ";

            sql += " where GUID = ? ";

            final ArbDbStatement statement = AppContext.getDb().compileStatement(sql);

            int c=0;

            // Placeholders are bound in the order they appear in the set list, with the
            // where-clause GUID last.
            statement.bindGuid(++c, groupGUID);
            statement.bindGuid(++c, materialGUID);
            statement.bindDouble(++c, qty);
            statement.bindDouble(++c, offerDiscount);
            statement.bindStr(++c, name);
            statement.bindInt(++c, offerType);
            statement.bindDateTime(++c, AppContext.getDateTimeNow());
            statement.bindGuid(++c, AppContext.userGuid);

            // The update targets currentGuid, so a record must have been loaded or inserted first.
            statement.bindGuid(++c, currentGuid);

            statement.executeUpdate();

            // Items and pattern links are rewritten under the same GUID, and the refresher is
            // posted with 1 as its last argument, where insertRow passes 0.
            this.saveBillItems(currentGuid, false, options.postItems);

            rebuildFormSources(currentGuid);

            final OffersRefresher runnable = new OffersRefresher(this, val,1);
            runOnUiThread(runnable);

            AppContext.showMessage(R.string.succUpdated);
            return true;

        } catch (Exception e) {
            // An exception at any step, including the item save or the link rebuild, is logged and
            // returns false; steps that already ran are not undone here.
            ArbGlobal.addError("Acc648", e);
            saved = false;
            return saved;
        }
    }
    //------------------------------------------------------------------------------------------------------
    // Links the offer to every visible POS pattern and then to every matching sales bill pattern
    public static void rebuildFormSources(String offerGUID) throws Exception {

        // Existing links for the offer are removed first, so repeated saves do not pile up
        // duplicate rows.
        String sql = "delete from OffersFormSource where ParentGUID = '"+offerGUID+"'";
        AppContext.getDb().execSQL(sql);

        // One running counter numbers the links across both queries: two POS patterns and three
        // bill patterns give Numbers 1 to 5.
        int pos = 0;

        sql = " select GUID from PosPatterns where (IsView = 1) and (TypeMerge = 0) ";
        ArbDbCursor cursor = AppContext.getDb().rawQuery(sql);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                pos++;
                String guid = cursor.getGuid("GUID");
                insertFormSource(pos,offerGUID,guid);
                cursor.moveToNext();
            }
        } finally {
            // The cursor is closed in finally even when an insert throws; the exception then
            // propagates to the caller.
            cursor.close();
        }

        sql = " select GUID from BillsPatterns where (IsView = 1) and (Type = 1) and (BillType = 1) and (IsNotPostWarehouses = 0) ";
        cursor = AppContext.getDb().rawQuery(sql);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                pos++;
                String guid = cursor.getGuid("GUID");
                insertFormSource(pos,offerGUID,guid);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

    }
    //------------------------------------------------------------------------------------------------------
    public static void insertFormSource(int pos, String offerGUID, String guid) throws Exception {
        // Each link row gets a new GUID of its own, with PatternGUID holding the pattern and
        // ParentGUID the offer.
        String sql = " insert into OffersFormSource ";
        sql += " (Number, GUID, PatternGUID, ParentGUID)";
        sql += " values";
        sql += " (?, ?, ?, ?)";

        final ArbDbStatement statement = AppContext.getDb().compileStatement(sql);

        int cc = 0;
        statement.bindInt(++cc,pos);
        statement.bindGuid(++cc,ArbSQLGlobal.newGuid());
        statement.bindGuid(++cc,guid);
        statement.bindGuid(++cc,offerGUID);

        statement.executeInsert();
    }
    //------------------------------------------------------------------------------------------------------
    @Override
    public void clearForm()
    {
        super.clearForm();
        
        try {

            groupsEdit.clear();
            materialsEdit.clear();
            // Qty starts at 1, so a fresh form already passes saveOffer's non-zero quantity check.
            qtyEdit.setQty(1.0);
            
            // Totals and the view are redrawn after the edits are reset; errors are logged, and
            // the form stays as far as it got.
            this.refreshTotals();
            refreshView();

        } catch (Exception e) {
            ArbGlobal.addError("Acc509", e);
        }

    }
    //---------------------------------------------------------------------------------------
    @Override
    public String getTableName(){
        // Reports the items table, while the tableName field set in startSetting names the
        // OffersForm header table.
        return "OffersFormItems";
    }
    //-----------------------------------------------------------------------------------------------
    @Override
    public String buildWhereClause(String condition)
    {

        // The base result is not used; the query is built here from scratch.
        super.buildWhereClause(condition);

        String mainSQL = "", condSQL = "";
        try
        {
            String whereText = this.extraFilter;

            if (!condition.equals(""))
            {
                condSQL = "";
                // Single quotes are doubled before insertion, so searching ab'c gives LIKE
                // '%ab''c%'. This matches the text anywhere in the name, with a null name treated
                // as empty.
                condSQL += " (coalesce(OffersForm.Name, '') LIKE '%"+condition.replace("'", "''")+"%') ";
            }

            // Number is selected twice, once as Number and once as Code.
            mainSQL = " select OffersForm.Number as Number, OffersForm.GUID as GUID, OffersForm.Number as Code, OffersForm.Name ";

            mainSQL += " from OffersForm ";

            // The name filter and extraFilter are joined with "and"; where appears only if one
            // of them is non-empty.
            if (condSQL.equals("")){
                if (!whereText.equals("")) {
                    mainSQL += " where ";
                    mainSQL += whereText;
                }
            }else{
                mainSQL += " where ";

                mainSQL += condSQL;

                if (!whereText.equals("")){
                    mainSQL += " and ";
                    mainSQL += whereText;
                }
            }

        }catch (Exception e)
        {
            // On error, the partly built or empty string is returned.
            ArbGlobal.addError("Acc259", e);
        }

        return mainSQL;
    }
    //------------------------------------------------------------------------------------------------------
    @Override
    public void deleteRecordRow() throws Exception{

        // Links are deleted before the base delete; if this statement throws, the base delete does
        // not run.
        String sql = "delete from OffersFormSource where ParentGUID = '"+currentGuid+"'";
        AppContext.getDb().execSQL(sql);

        super.deleteRecordRow();
    }
    //-----------------------------------------------------------------------------------------------
    @Override
    public void startSetting()
    {
        // The table, column, ordering and filter fields are assigned before the
        // super.startSetting() call at the end.
        tableName = "OffersForm";
        numberColumn = "Number";
        nameColumn = "Name";
        orderField = "Number";
        extraFilter = "";
        extraFieldsEnabled    = false;
        extraOptionsEnabled   = false;
        options.priceLevel = AppConstants.priceLevels[0];
        options.fieldStore = false;
        options.costCenter = false;

        titleText = AppContext.getLang(R.string.Offers);

        this.loadPermissions("offers_materials", false, false);

        this.bindButtons(false);

        nameEdit = findViewById(R.id.editName);
 
        groupsEdit = findViewById(R.id.groupEdit);
        groupsEdit.labelView = findViewById(R.id.txtGroupName);
        groupsEdit.applyFilter(this,false);

        materialsEdit = findViewById(R.id.barcodeEdit);
        materialsEdit.labelView = findViewById(R.id.txtBarcodeName);
        materialsEdit.applyFilter(this,false);

        offerTypeSpinner = findViewById(R.id.offerTypeSpinner);
        try {
            // A failure while filling the spinner is logged, and setup continues with an unfilled
            // spinner.
            offerTypeSpinner.setSimpleItems(this, null, LabelIdTables.offerTypes);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }

        qtyEdit = findViewById(R.id.qtyEdit);
        discountEdit = findViewById(R.id.discountEdit);

        offerTypeSpinner.setOnItemSelectedListener(new SpinnerSelectionHandler(this, 16));
        // An edit permission of 1 hides the barcode filter row.
        if (getEditPermission() == 1) {
            findViewById(R.id.layBarcodeFilter).setVisibility(View.GONE);
        }

        super.startSetting();

        // Button visibility is updated only after the base setup has finished.
        this.updateButtonVisibility();
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void loadRecordById(int pos, String paramGUID)  throws Exception
    {
        // The base load runs first; the header row is then read by GUID.
        super.loadRecordById(pos, paramGUID);

        String sql = " select ";
        sql += "Number, Name, Type, DiscOffer, GroupGUID, MaterialGUID, Qty, SecurityID, ModifiedDate, UserGUID";

        sql += " from " + tableName;
        sql += " where GUID = '";
        sql += paramGUID;
        sql += "'";

        ArbDbCursor cursor = AppContext.getDb().rawQuery(sql);

        cursor.moveToFirst();
        // If no row matches, the items are not queried and no UI task is posted.
        if (!cursor.isAfterLast())
        {

            // readRecordInfo reads the header fields from the cursor before the cursor is handed
            // on to the UI task below.
            this.readRecordInfo(cursor);

            // Items are saved under the offer GUID, so they are queried by that GUID.
            String billOutGUID = paramGUID;

            this.itemAdapter.queryItems(billOutGUID);

            // the cursor is read later on the UI thread
            runOnUiThread(new CursorUiTask(this, cursor,25));

        }
    }

}
