/*
 * applyFilter sets the table, the name columns and the IsView filter with codes hidden, then
 * initializes. appendGuidFilter must follow it, because applyFilter resets extraWhere.
 * buildPatternFilter produces a clause for other queries, and createLookupDialog fills lists
 * through BillItemsLoader kind 13.
 */
package acc.db.acclib;

import acc.db.tasks.BillItemsLoader;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.AppContext;
import acc.db.accapp.DbSearchEditText;
import acc.db.accapp.ItemListAdapter4;
import acc.db.accapp.SettingsStore;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

/**
 * Search field for POS patterns, read from the main database and limited by the branch base
 * path.
 */
public class PosPatternsEdit extends DbSearchEditText 
{
	public PosPatternsEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	
	/**
	 * Returns an empty string unless branches are restricted, helper.isVisible is set, the field's
	 * GUID is all-zero and basePath is non-empty. With prefix Bills, the result is " and
	 * Bills.PosPatternsGUID in " followed by basePath.
	 */
	public final String buildPatternFilter(String prefix)
	{    
		String extra = "";
		if (AccountUtils.allBranches == false)
		if (AccountUtils.helper.isVisible)
		if (getGUID().equals("00000000-0000-0000-0000-000000000000"))
		if (!AccountUtils.basePath.equals(""))
				 extra = " and " + prefix + ".PosPatternsGUID in " + AccountUtils.basePath;
		return extra;
	}
	
	
	public final void appendGuidFilter()
	{
		// This local shadows the field. The field gains the clause, and onFilterChanged runs, only
		// when the lock test adds something; a second call appends the clause again.
		String extraWhere = "";
		if (AccountUtils.helper.isLocked && !AccountUtils.allBranches)
		if (!AccountUtils.basePath.equals(""))
		{
			extraWhere += " and GUID in " + AccountUtils.basePath;
		}
		
		if (!extraWhere.equals("")) 
		{
			this.extraWhere += extraWhere; 
			onFilterChanged();
		}
		
	}
	
	
	public final void applyFilter(BaseActivity2 activity)
	{
		tableName = "PosPatterns";
		nameField = AppContext.getNameField();
		nameFallbackField = AppContext.getAltNameField();
		
		showCode = false;
		extraWhere = "(IsView=1)";
		
		applyOrder(true);
		
		// The POS tables live in the main database, so it is read here.
		initialize(activity, AppContext.getDb());
	}
	
	
	@Override
    public final ItemListAdapter4 createLookupDialog (Dialog lookUpBox, ArbDbSQL sql, String where) 
	{
		BillItemsLoader billItemsLoader  = new BillItemsLoader(13);
		
		billItemsLoader.loadData(null, lookUpBox, sql, where, showCode, "", 
			nameField, -1, SettingsStore.isVisible);
		
		return billItemsLoader;
	}
	
}
