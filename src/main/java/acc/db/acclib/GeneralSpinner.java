/*
 * General-purpose selector that only forwards its constructor arguments to CodedSpinner, adding no
 * behaviour.
 */
package acc.db.acclib;

import acc.db.accapp.CodedSpinner;

import android.content.Context;
import android.util.AttributeSet;

public class GeneralSpinner extends CodedSpinner {
    
    // <editor-fold defaultstate="collapsed" desc="Constructors">    
    public GeneralSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    // </editor-fold>
    
}
