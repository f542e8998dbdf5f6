/*
 * Account type selector that adds nothing to CodedSpinner beyond passing its constructor arguments
 * on.
 */
package acc.db.acclib;

import acc.db.accapp.CodedSpinner;

import android.content.Context;
import android.util.AttributeSet;

public class AccountTypeSpinner extends CodedSpinner {

    public AccountTypeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
