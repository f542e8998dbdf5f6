package acc.db.acclib;

import acc.db.accapp.CodedSpinner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Coded spinner with no extra behaviour.
 */
public class WaiterTypeSpinner extends CodedSpinner {

    public WaiterTypeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
