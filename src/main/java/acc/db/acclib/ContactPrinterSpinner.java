/*
 * Contact printer selector that only passes its constructor arguments on to CodedSpinner, adding
 * no behaviour.
 */
package acc.db.acclib;

import acc.db.accapp.CodedSpinner;

import android.content.Context;
import android.util.AttributeSet;

public class ContactPrinterSpinner extends CodedSpinner {

    // <editor-fold defaultstate="collapsed" desc="Constructor"> 
    public ContactPrinterSpinner(Context context, AttributeSet attr) {
        super(context, attr);
    }
    // </editor-fold> 
}
