/*
 * Employee picker on DbSearchEditText. loadEmployees points the inherited query at visible
 * Employees rows with a fixed Name column and calls initialize. createLookupDialog builds the list
 * through a BillItemsLoader, and getAddClass allows CardEmployees only when the billing mode and
 * view rights permit.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.CardEmployees;
import acc.db.accapp.DbSearchEditText;
import acc.db.accapp.ItemListAdapter4;
import acc.db.accapp.SettingsStore;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import acc.db.tasks.BillItemsLoader;

public class EmployeesEdit extends DbSearchEditText {
      
    // <editor-fold defaultstate="collapsed" desc="Constructor">    	       
    public EmployeesEdit(Context context, AttributeSet attr) {
        super(context, attr);               
    }
    
    @Override
    public final ItemListAdapter4 createLookupDialog(Dialog dialog, ArbDbSQL db2, String tableName){
        // Loader created with 3 and an empty folder string, returned as the list adapter.
        final BillItemsLoader loader = new BillItemsLoader(3);
        loader.loadData(null, dialog, db2, tableName, showCode, "", nameField, -1, SettingsStore.isVisible);
        return loader;
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Custom Functions">  
    
    @Override
    public String getCardText () {
        return AppContext.getLang(R.string.card_employees);
    }          
    
    public final void loadEmployees(final BaseActivity2 activity){
        tableName = "Employees";
        // Uses the fixed Name column with no fallback, rather than AppContext.getNameField().
        nameField = "Name";
        nameFallbackField = "";
        // The code column follows SettingsStore.isShowPrices.
        showCode = SettingsStore.isShowPrices;
        extraWhere = "(IsView=1)";
        // Ordering is applied once the where clause is set, before initialize runs last.
        applyOrder(true);                
        initialize(activity, AppContext.getDb());
    }         
    
    /**
     * Returns null in read-only mode, in billing mode 7, or without the card_employees view;
     * otherwise returns CardEmployees.
     */
    @Override
    public final Class getAddClass(){
        if(AppContext.isReadOnlyMode() || AccountUtils.billingMode == 7){
            return null;
        }
        if(!AccountUtils.hasViewId("card_employees")){     
            return null;
        }        
        return CardEmployees.class;
    }
    // </editor-fold>
}
