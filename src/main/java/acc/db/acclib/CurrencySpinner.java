/*
 * Currency selector. loadCurrencies queries visible Currency rows ordered by Number, optionally
 * excluding default rows and adding an empty entry first. It fills parallel GUID, name and
 * formatted rate arrays and passes them to setItems. The index of the default currency and whether
 * an empty entry was added are kept in two public fields. refreshSelection reads those fields to
 * choose the selected row, so it depends on a prior load. Errors in either method are logged under
 * Acc229 and not rethrown.
 */
package acc.db.acclib;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.CodedSpinner;
import acc.db.accapp.AppContext;
import acc.db.accapp.SettingsStore;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public class CurrencySpinner extends CodedSpinner {
    // <editor-fold defaultstate="collapsed" desc="Variables">                
    public int defaultIndex = 0; 
    /**
     * Set to true by loadCurrencies when the empty entry is added and never cleared, so it stays
     * true across later loads without one.
     */
    public boolean hasEmptyItem = false;
    // </editor-fold>
       
    // <editor-fold defaultstate="collapsed" desc="Construcor">    	    
    public CurrencySpinner(Context context, AttributeSet attr) {
        super(context, attr);                                
    }   
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Custom Functions">
    
    /**
     * Refresh currency spinner
     */
    public final void refreshSelection(){
        // Selects the empty entry at 0 when one exists, otherwise defaultIndex; exceptions from
        // setSelection are logged, not rethrown.
        try {
            if(this.hasEmptyItem){
                setSelection(0);
            }
            else {
                setSelection(defaultIndex);   
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }
    }
    

    /**
     * Load currency spinner
     * @param activity
     */
    final public void loadCurrencies(final BaseActivity2 activity, final boolean currencyExclusive, final boolean addEmptyItem){
        // The outer try logs any failure under Acc229, including a query error, so callers never
        // receive an exception.
        try {
            // Get visible currencies
            String query = " select GUID, " + AppContext.getNameField() + " as Name, CurrencyVal, IsDef from Currency ";
            
            query += " where IsView = 1 ";            
            // With currencyExclusive, rows with IsDef set are left out, so this load never updates
            // defaultIndex.
            query += currencyExclusive? " and IsDef = 0 ": "";
            query += " order by Number ";

            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDb().rawQuery(query);
                // The arrays hold the row count plus one when an empty entry is requested; for 3
                // rows with addEmptyItem that is 4 slots, with the rows at indexes 1 to 3.
                int cursorRows = cursor.getCountRow();
                if(addEmptyItem){
                    cursorRows++;                
                }

                final String[] currGuids = new String[cursorRows];
                final String[] currNames =  new String[cursorRows];
                final String[] currValues =  new String[cursorRows];

                // Load currency data into the arrays
                int i = -1;

                // Add empty item
                if(addEmptyItem){
                    // The empty entry takes index 0 and i advances to 0, so the loop's
                    // pre-increment stores the first row at 1; without the empty entry the first
                    // row lands at 0.
                    currGuids[i+1] = "00000000-0000-0000-0000-000000000000";
                    currNames[i+1] = "";
                    currValues[i+1] = "0";
                    i++;              
                    hasEmptyItem = true;
                }                                        
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {            
                    i++;            
                    currGuids[i] = cursor.getGuid("GUID");
                    currNames[i] = cursor.getStr("Name");
                    // Rates are stored as text produced by AccountUtils.formatAmountDigits, with
                    // false as its second argument.
                    currValues[i] = AccountUtils.formatAmountDigits(cursor.getDouble("CurrencyVal"), false);
                    // Each row with IsDef set overwrites defaultIndex, so the last such row wins;
                    // if no row has it, the previous value (initially 0) is kept. Example: an
                    // empty entry plus rows A, B (default) and C gives defaultIndex 2.
                    if(cursor.getBool("IsDef")){                
                        defaultIndex = i;
                    }
                    cursor.moveToNext();
                }            
                // Passes the GUIDs, names and rates as the items, with null for two other
                // arguments.
                setItems(activity, null, currGuids, null, currNames, currValues);
            }                        
            finally{
                // The cursor is closed even when reading the rows or setItems throws.
                if(cursor != null){
                    cursor.close();
                }
            }
            // After loading, the spinner is disabled unless SettingsStore.isDemoMode is true.
            if(!SettingsStore.isDemoMode){
                setEnabled(false);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }
    }
    // </editor-fold>
    
}
