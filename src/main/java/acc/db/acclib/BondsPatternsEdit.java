/*
 * Bond pattern field that only forwards its constructor arguments to DbSearchEditText; it defines
 * no loader, query fields or overrides.
 */
package acc.db.acclib;

import acc.db.accapp.DbSearchEditText;

import android.content.Context;
import android.util.AttributeSet;

public class BondsPatternsEdit extends DbSearchEditText {
    
    // <editor-fold defaultstate="collapsed" desc="Constructor">    	    
    public BondsPatternsEdit(Context context, AttributeSet attr) {
        super(context, attr);        
    }
    // </editor-fold>
}
