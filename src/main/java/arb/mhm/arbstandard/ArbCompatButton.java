/*
 * Adds nothing to AppCompatButton: its only constructor is the two-argument form that layout
 * inflation calls.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class ArbCompatButton extends AppCompatButton {

    public ArbCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
