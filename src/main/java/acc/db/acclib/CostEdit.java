/*
 * Picker over the Cost table. loadCosts sets the inherited query fields to visible Type 0 rows
 * and, when the lock applies, narrows them to the helper's parent GUID and its children. It then
 * calls initialize and may disable the control. Under the same lock, getReportGUID substitutes the
 * parent GUID for an all-zero selection. createLookupDialog builds the list through a
 * BillItemsLoader, and getAddClass allows CardCost only when the billing mode and view rights
 * permit.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.CardCost;
import acc.db.accapp.DbSearchEditText;
import acc.db.accapp.ItemListAdapter4;
import acc.db.accapp.SettingsStore;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

import acc.db.tasks.BillItemsLoader;

public class CostEdit extends DbSearchEditText {
      
    // <editor-fold defaultstate="collapsed" desc="Constructor">    	    
    public CostEdit(Context context, AttributeSet attr) {
        super(context, attr);               
    }
    
    /**
     * Loader created with 1 and an empty folder string, returned as the list adapter.
     */
    @Override
    public final ItemListAdapter4 createLookupDialog(Dialog dialog, ArbDbSQL db2, String tableName){
        final BillItemsLoader loader = new BillItemsLoader(1);
        loader.loadData(null, dialog, db2, tableName, showCode, "", nameField, -1, SettingsStore.isVisible);
        return loader;
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Custom Functions">    
    @Override
    public String getCardText () {
        return AppContext.getLang(R.string.card_cost);
    } 
    
    public final void loadCosts (final BaseActivity2 activity){
        // Any exception during loading is logged under Acc229 and not rethrown; assignments made
        // before the failure stay in place.
        try{
            tableName = "Cost";
            nameField = AppContext.getNameField();
            nameFallbackField = AppContext.getAltNameField();
            showCode = SettingsStore.isShowPrices;
            applyOrder(true);

            // Base filter: visible rows of Type 0 only.
            extraWhere = "(IsView=1) and (Type = 0)";                 

            // Applies when the helper is locked, allBranches is off and helper.parentGuid is
            // non-zero. The list is then limited to that parent and its direct children; for
            // parent P the clause becomes (IsView=1) and (Type = 0) and (GUID = 'P' or ParentGUID
            // = 'P').
            if(AccountUtils.helper.isLocked && !AccountUtils.allBranches && !AccountUtils.helper.parentGuid.equals("00000000-0000-0000-0000-000000000000")){
                extraWhere += " and ";
                extraWhere +=  " (GUID = '"+AccountUtils.helper.parentGuid+"' or ParentGUID = '"+AccountUtils.helper.parentGuid+"')";   
                // onFilterChanged is called only when the lock filter was added.
                onFilterChanged();
            }
            
            initialize(activity, AppContext.getDb());
            // After initialize, the control is disabled whenever SettingsStore.isBusinessEnabled()
            // is false; it is never re-enabled here.
            if(!SettingsStore.isBusinessEnabled()){
                this.setEnabled(false);
            }
        }
        catch(Exception ex){
            ArbGlobal.addError("Acc229", ex);
        }
    }
        
    /**
     * Works like the account picker's getReportGUID but substitutes helper.parentGuid. Under the
     * lock, an all-zero selection becomes the parent GUID, which is also written back with
     * setGUID.
     */
    public String getReportGUID() {
        final String guid = getGUID();        
        if(
                AccountUtils.helper.isLocked 
                && !AccountUtils.allBranches 
                && guid.equals("00000000-0000-0000-0000-000000000000")
                && !AccountUtils.helper.parentGuid.equals("00000000-0000-0000-0000-000000000000")
        ){
            setGUID(AccountUtils.helper.parentGuid);
            return AccountUtils.helper.parentGuid;
        }
        return guid;
    }
    
    /**
     * Returns null in read-only mode, in billing mode 7, or without the cost_center_card view;
     * otherwise returns CardCost.
     */
    @Override
    public final Class getAddClass(){
        if(AppContext.isReadOnlyMode() || AccountUtils.billingMode == 7){
            return null;
        }
        if(!AccountUtils.hasViewId("cost_center_card")){     
            return null;
        }        
        return CardCost.class;
    }
    // </editor-fold>    
}
