/*
 * Drives a search field over the Parts table. applyFilter sets the table, the name and fallback
 * name columns and the IsView filter, then calls applyOrder(false) and initializes on the main
 * database. createLookupDialog fills lists through BillItemsLoader kind 6. getAddClass gives
 * CardParts unless read-only mode, billing mode 7 or a missing card_parts view id makes it return
 * null.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;

import acc.db.tasks.BillItemsLoader;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.CardParts;
import acc.db.accapp.DbSearchEditText;
import acc.db.accapp.ItemListAdapter4;
import acc.db.accapp.SettingsStore;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

public class PartsEdit extends DbSearchEditText 
{

	public PartsEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	
	public final void applyFilter(BaseActivity2 activity)
	{
		tableName = "Parts";
		nameField = AppContext.getNameField();
		nameFallbackField = AppContext.getAltNameField();
		
		showCode = SettingsStore.isShowPrices;
		extraWhere = "(IsView=1)";
		applyOrder(false);
		initialize(activity, AppContext.getDb());
	}
	
	
	@Override
	public String getCardText()
	{
			return AppContext.getLang(R.string.parts_card);  
	}
	
	
	@Override
	public final Class<?> getAddClass()
	{
	    if (AppContext.isReadOnlyMode()) return null;
	    if (AccountUtils.billingMode == 7) return  null;
		if (AccountUtils.hasViewId("card_parts") == false) return null;
		else return CardParts.class;
	}

	
	@Override
    public final ItemListAdapter4 createLookupDialog (Dialog lookUpBox, ArbDbSQL sql, String where) 
	{
		BillItemsLoader billItemsLoader  = new BillItemsLoader(6);
		billItemsLoader.loadData(null, lookUpBox, sql, where, showCode, "", nameField, -1, SettingsStore.isVisible);
		return billItemsLoader;
	}
}
