/*
 * Bill pattern picker. loadBillPatterns sets the inherited query fields to visible BillsPatterns
 * rows of non-zero Type, applies ordering, and then runs initialize on the app database.
 */
package acc.db.acclib;

import acc.db.accapp.BaseActivity2;
import acc.db.accapp.AppContext;
import acc.db.accapp.DbSearchEditText;

import android.content.Context;
import android.util.AttributeSet;

public class BillsPatternsEdit extends DbSearchEditText {
    
    // <editor-fold defaultstate="collapsed" desc="Constructor">    	    
    public BillsPatternsEdit(Context context, AttributeSet attr) {
        super(context, attr);        
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Custom Functions">    
    public final void loadBillPatterns (final BaseActivity2 activity) {
                
        tableName = "BillsPatterns";
        nameField = AppContext.getNameField();
        nameFallbackField = AppContext.getAltNameField();
        
        // Codes are never shown for bill patterns.
        showCode = false;
        String tmpWhere = "(IsView = 1)";
        
        // Type 0 patterns are excluded, so the final clause is (IsView = 1) and (Type <> 0).
        tmpWhere += " and (Type <> 0)";
        extraWhere = tmpWhere;
        
        // Ordering is applied after the where clause is complete and before initialize runs.
        applyOrder (true);
            
        //  Do select        
        initialize(activity, AppContext.getDb());
    }    
    // </editor-fold>    
}
