/*
 * Checkable pattern picker over AssemblePatterns, read from the secondary database. It lists
 * visible rows whose Type is 2 when assembly is true and 1 otherwise.
 */
package acc.app.acclib;

import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.AccountsEditBase;

import android.content.Context;
import android.util.AttributeSet;

import base.AppContext;
import base.AppSettings;

public class AssemblePatternsEdit extends AccountsEditBase
{
	public AssemblePatternsEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
	
	
    public final void loadPatterns(AccBaseActivity context, boolean assembly)
    {
		this.tableName = "AssemblePatterns";

		nameColumn = AppContext.getNameField();
	    codeColumn = AppContext.getCodeField();

        // Tree or flat display follows the global treeEnabled setting at the time of loading.
        showHierarchy = AppSettings.treeEnabled;

        whereClause = "(IsView = 1)";

        if(assembly)
            whereClause += " and (Type = 2) ";
        else
            whereClause += " and (Type = 1) ";

        setCheckable(true);

        loadTree(context, AppContext.getSecondaryDb());
	}


}
