/*
 * Company printer selector that only forwards its constructor arguments to CodedSpinner, with no
 * behaviour of its own.
 */
package acc.db.acclib;

import acc.db.accapp.CodedSpinner;

import android.content.Context;
import android.util.AttributeSet;

public class CompanyPrinterSpinner extends CodedSpinner {

    // <editor-fold defaultstate="collapsed" desc="Constructors">    
    public CompanyPrinterSpinner (Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    // </editor-fold>
    
}
