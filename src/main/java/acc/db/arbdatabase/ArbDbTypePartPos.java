/*
 * View class that only passes its context and XML attributes to ArbBaseView.
 */
package acc.db.arbdatabase;

import android.content.Context;
import android.util.AttributeSet;

import common.ArbBaseView;

public class ArbDbTypePartPos extends ArbBaseView {
    public ArbDbTypePartPos(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
