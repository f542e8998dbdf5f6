/*
 * CodedSpinner subclass that adds only the layout-inflation constructor and inherits everything
 * else.
 */
package acc.db.acclib;

import acc.db.accapp.CodedSpinner;

import android.content.Context;
import android.util.AttributeSet;

public class ScreenSpinner extends CodedSpinner {

    public ScreenSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
