/*
 * Adds nothing to CodedSpinner but the (Context, AttributeSet) constructor that layout inflation
 * calls.
 */
package acc.db.accapp;

import android.content.Context;
import android.util.AttributeSet;

public class ArbDbTypePartPos extends CodedSpinner {

    public ArbDbTypePartPos(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
