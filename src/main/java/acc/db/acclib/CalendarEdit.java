/*
 * Date field on ArbDbCalendarEdit. setDataAndRefresh stores the owning activity in the inherited
 * activity field and then resets the value with setToNow.
 */
package acc.db.acclib;

import acc.db.accapp.ArbDbCalendarEdit;
import acc.db.accapp.BaseActivity2;

import android.content.Context;
import android.util.AttributeSet;

public class CalendarEdit extends ArbDbCalendarEdit {
        
    // <editor-fold defaultstate="collapsed" desc="Custom Functions">    
    public final void setDataAndRefresh(final BaseActivity2 activity){
        // The activity is stored before setToNow runs, so it is already in place for that call.
        this.activity = activity;
        setToNow();
    }
    // </editor-fold>        
    
    // <editor-fold defaultstate="collapsed" desc="Constructors">    	    
    public CalendarEdit(Context context, AttributeSet attr) {
        super(context, attr);                
        
    }
    // </editor-fold> 
    
    
}
