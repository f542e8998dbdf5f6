/*
 * Branch picker on DbSearchEditText. loadBranches sets the inherited query fields for visible
 * Branchs rows with no code field, then calls initialize. createLookupDialog builds the list
 * through a BillItemsLoader, and getAddClass allows CardBranchs only when the billing mode and
 * view rights permit.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.CardBranchs;
import acc.db.accapp.DbSearchEditText;
import acc.db.accapp.ItemListAdapter4;
import acc.db.accapp.SettingsStore;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import acc.db.tasks.BillItemsLoader;

public class BranchsEdit extends DbSearchEditText {
       
    // <editor-fold defaultstate="collapsed" desc="Constructor">    	    
    public BranchsEdit(Context context, AttributeSet attr) {
        super(context, attr);               
    }
    
    @Override
    public final ItemListAdapter4 createLookupDialog(Dialog dialog, ArbDbSQL db2, String tableName){
        // Loader created with 22, an empty folder string and -1; the loader is returned as the
        // list adapter.
        final BillItemsLoader loader = new BillItemsLoader(22);
        loader.loadData(null, dialog, db2, tableName, showCode, "", nameField, -1, SettingsStore.isVisible);
        return loader;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Custom Functions">        
    @Override
    public String getCardText () {
        return AppContext.getLang(R.string.card_company_branches);
    }     
    
    public final void loadBranches (final BaseActivity2 activity) {
        
        tableName = "Branchs";
        nameField = AppContext.getNameField();
        nameFallbackField = AppContext.getAltNameField();
        // codeField is cleared and showCode is turned off, so no code value is configured for
        // branches.
        codeField = "";
        
        showCode = false;
        applyOrder (false);
                
        // Only visible branches are listed; no lock filter is applied here.
        String tmpWhere = "(IsView=1)";        
        
        extraWhere = tmpWhere;
        
        //  Do select
        initialize(activity, AppContext.getDb());
    }
    
    /**
     * Returns null in read-only mode, in billing mode 7, or without the card_branchs view;
     * otherwise returns CardBranchs.
     */
    @Override
    public final Class getAddClass(){
        if(AppContext.isReadOnlyMode() || AccountUtils.billingMode == 7){
            return null;
        }
        if(!AccountUtils.hasViewId("card_branchs")){     
            return null;
        }        
        return CardBranchs.class;
    }
    // </editor-fold>
    
}
