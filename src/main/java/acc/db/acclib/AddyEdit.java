/*
 * Address picker on DbSearchEditText. loadAddresses points the inherited query at visible Addy
 * rows and calls initialize, and createLookupDialog supplies the list through a BillItemsLoader.
 * getAddClass decides whether CardAddy may be opened.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.CardAddy;
import acc.db.accapp.DbSearchEditText;
import acc.db.accapp.ItemListAdapter4;
import acc.db.accapp.SettingsStore;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import acc.db.tasks.BillItemsLoader;

public class AddyEdit  extends DbSearchEditText {
      
    // <editor-fold defaultstate="collapsed" desc="Constructor">    	    
    public AddyEdit(Context context, AttributeSet attr) {
        super(context, attr);                
    } 
    
    /**
     * Loader created with 17 and given an empty folder string instead of the database folder; the
     * loader is returned as the list adapter.
     */
    @Override
    public final ItemListAdapter4 createLookupDialog(Dialog dialog, ArbDbSQL db2, String tableName){
        final BillItemsLoader loader = new BillItemsLoader(17);
        loader.loadData(null, dialog, db2, tableName, showCode, "", nameField, -1, SettingsStore.isVisible);
        return loader;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Custom Functions">   
    @Override
    public String getCardText () {
        return AppContext.getLang(R.string.card_regions);
    }     
    
    /**
     * All fields are set before initialize, which runs last on AppContext.getDb(); codes are never
     * shown for addresses and only IsView=1 rows are listed.
     */
    public final void loadAddresses (final BaseActivity2 activity) {
        
        tableName = "Addy";
        nameField = AppContext.getNameField();        
        extraWhere = "(IsView=1)";                  
        applyOrder(false);        
        showCode = false;                                                
        initialize(activity, AppContext.getDb());
        
    }
        

    /**
     * Returns null in read-only mode, in billing mode 7, or without the card_address view;
     * otherwise returns CardAddy.
     */
    @Override
    public final Class getAddClass(){
        if(AppContext.isReadOnlyMode() || AccountUtils.billingMode == 7){
            return null;
        }
        if(!AccountUtils.hasViewId("card_address")){     
            return null;
        }
        return CardAddy.class;
    }
    // </editor-fold>
        
}
