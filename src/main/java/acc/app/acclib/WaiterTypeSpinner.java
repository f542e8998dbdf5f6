package acc.app.acclib;

import android.content.Context;
import android.util.AttributeSet;

import d.ArbBaseView;

/**
 * Bare spinner view for waiter types; apart from the inflation constructor, its behavior comes
 * from ArbBaseView.
 */
public class WaiterTypeSpinner extends ArbBaseView {
    public WaiterTypeSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
