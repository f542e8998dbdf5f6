/*
 * Adds nothing to AppCompatEditText: its only constructor is the two-argument form that layout
 * inflation calls.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class ArbCompatEditText extends AppCompatEditText {

    public ArbCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
