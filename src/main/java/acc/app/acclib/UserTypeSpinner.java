/*
 * Bare spinner view for user types; apart from the inflation constructor, its behavior comes from
 * ArbBaseView.
 */
package acc.app.acclib;

import android.content.Context;
import android.util.AttributeSet;

import d.ArbBaseView;

public class UserTypeSpinner extends ArbBaseView  {
    public UserTypeSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
