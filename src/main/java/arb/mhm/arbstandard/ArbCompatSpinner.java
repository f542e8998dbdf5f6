/*
 * Adds nothing to AppCompatSpinner: its only constructor is the two-argument form that layout
 * inflation calls.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class ArbCompatSpinner extends AppCompatSpinner {

    public ArbCompatSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
