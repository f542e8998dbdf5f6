/*
 * Drives a search field over the Groups table. applyFilter sets the table, name column and row
 * filter, limits rows to the customer's GUIDs for branch-locked accounts, then initializes on the
 * main database. createLookupDialog fills lists through BillItemsLoader kind 4, and getAddClass
 * and getReportGUID apply the same permission and lock rules.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;

import acc.db.tasks.BillItemsLoader;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.CardGroups;
import acc.db.accapp.DbSearchEditText;
import acc.db.accapp.ItemListAdapter4;
import acc.db.accapp.SettingsStore;
import acc.db.accapp.BillMigrator;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

public class GroupsEdit extends DbSearchEditText
{

    public GroupsEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
    
    
	public final void applyFilter(BaseActivity2 activity, boolean shouldRemoveOffers)
	{
		// Table and columns must be set before applyOrder, onFilterChanged and initialize run, since
		// those read them.
		tableName = "Groups";
		nameField = AppContext.getNameField();  
		showCode = SettingsStore.isShowPrices;
		applyOrder(true);
		extraWhere = "(IsView=1)";
		// This replaces extraWhere rather than appending to it, so the IsView test appears once;
		// IsViewPos is added only when offers are removed.
		if (shouldRemoveOffers)  extraWhere = "(IsView = 1) and (IsViewPos = 1) ";
		
		// Only locked, single-branch accounts with a non-zero customer GUID get the GUID list
		// clause, and onFilterChanged runs only in that case, since only then has the filter
		// changed.
		if (AccountUtils.helper.isLocked && !AccountUtils.allBranches)
	    	if (!AccountUtils.helper.customerGuid.equals("00000000-0000-0000-0000-000000000000"))
    	{
    		extraWhere += " and ";
    		extraWhere += " (GUID in ("+ BillMigrator.quoteGuidList(AccountUtils.helper.customerGuid) + ") )";
    		onFilterChanged();
    	}
	
		initialize(activity, AppContext.getDb());
	}

	
	@Override
	public String getCardText()
	{
			return AppContext.getLang(R.string.groups_card);
	}
	

	@Override
	public final ItemListAdapter4 createLookupDialog (Dialog lookUpBox, ArbDbSQL sql, String where) 
	{
		BillItemsLoader billItemsLoader  = new BillItemsLoader(4);
		billItemsLoader.loadData(null, lookUpBox, sql, where, showCode, "", nameField, -1, SettingsStore.isVisible);
		return billItemsLoader;
	}

	
	@Override
	public final Class<?> getAddClass()
	{
	    // Returns null in read-only mode, in billing mode 7, or without the card_groups view id;
	    // otherwise CardGroups.
	    if (AppContext.isReadOnlyMode()) return null;
	    if (AccountUtils.billingMode == 7) return  null;
		if (AccountUtils.hasViewId("card_groups") == false) return null;
		else return CardGroups.class;
	}
	
	
	public String getReportGUID()
	{
		String groupGUI = getGUID();
		// Under the same lock test as applyFilter, an all-zero selection becomes the customer
		// GUID. It is written back with setGUID, so later getGUID calls agree with the returned
		// value.
		if (AccountUtils.helper.isLocked && !AccountUtils.allBranches)
	    	if (groupGUI.equals("00000000-0000-0000-0000-000000000000"))
	    		if (!AccountUtils.helper.customerGuid.equals("00000000-0000-0000-0000-000000000000"))
	    		{
	    			groupGUI = AccountUtils.helper.customerGuid;
	    			setGUID(groupGUI);
	    		}
	    return groupGUI;
	}

}
