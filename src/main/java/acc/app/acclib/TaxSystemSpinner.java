/*
 * Declares a spinner view with no behaviour beyond the ArbBaseView constructor.
 */
package acc.app.acclib;

import android.content.Context;
import android.util.AttributeSet;

import d.ArbBaseView;

public class TaxSystemSpinner extends ArbBaseView {

    public TaxSystemSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
