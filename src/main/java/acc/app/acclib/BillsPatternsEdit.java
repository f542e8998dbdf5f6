/*
 * Checkable, flat picker over BillsPatterns, read from the secondary database. It lists visible
 * rows with any Type except 0.
 */
package acc.app.acclib;

import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.AccountsEditBase;

import android.content.Context;
import android.util.AttributeSet;

import base.AppContext;

public class BillsPatternsEdit extends AccountsEditBase
{
	public BillsPatternsEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public final void loadBillsPatterns(AccBaseActivity context)
    {
		this.tableName = "BillsPatterns";

		this.nameColumn = AppContext.getNameField();
	    this.codeColumn = AppContext.getCodeField();


        this.showHierarchy = false;

        this.whereClause = "(IsView = 1) and (Type <> 0)";

        setCheckable(true);

        loadTree(context, AppContext.getSecondaryDb());
	}


}
