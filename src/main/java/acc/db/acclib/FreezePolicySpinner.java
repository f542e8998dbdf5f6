/*
 * Freeze policy selector that only passes its constructor arguments on to CodedSpinner, with no
 * behaviour of its own.
 */
package acc.db.acclib;

import acc.db.accapp.CodedSpinner;

import android.content.Context;
import android.util.AttributeSet;

public class FreezePolicySpinner extends CodedSpinner {
    
    // <editor-fold defaultstate="collapsed" desc="Constructors">    
    public FreezePolicySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    // </editor-fold>
    
}
