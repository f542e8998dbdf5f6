/*
 * Declares a spinner view with no behaviour beyond the ArbBaseView constructor.
 */
package acc.app.acclib;

import android.content.Context;
import android.util.AttributeSet;

import d.ArbBaseView;

public class ScreenSpinner extends ArbBaseView {

    public ScreenSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
