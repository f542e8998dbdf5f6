/*
 * Bill type selector that only forwards its constructor arguments to CodedSpinner and adds no
 * behaviour of its own.
 */
package acc.db.acclib;

import acc.db.accapp.CodedSpinner;

import android.content.Context;
import android.util.AttributeSet;

public class BillTypeSpinner extends CodedSpinner {

    // <editor-fold defaultstate="collapsed" desc="Constructors">    
    public BillTypeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    // </editor-fold>
    
}
