/*
 * Picker with no loader of its own. All behaviour comes from AccountsEditBase, and the constructor
 * only passes the inflation arguments up.
 */
package acc.app.acclib;

import acc.db.arbdatabase.AccountsEditBase;

import android.content.Context;
import android.util.AttributeSet;

public class BondsPatternsEdit extends AccountsEditBase
{
	public BondsPatternsEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


}
