/*
 * Drives a search field over the Patients table. applyFilter fixes the name column to Name with no
 * fallback, so the language-dependent name fields used by the other search fields are not read. It
 * then adds the IsView filter, calls applyOrder(false) and initializes on the main database.
 * createLookupDialog fills lists through BillItemsLoader kind 7. getAddClass yields CardPatients
 * unless read-only mode, billing mode 7 or a missing card_patients view id makes it return null.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;

import acc.db.tasks.BillItemsLoader;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.CardPatients;
import acc.db.accapp.DbSearchEditText;
import acc.db.accapp.ItemListAdapter4;
import acc.db.accapp.SettingsStore;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

public class PatientsEdit extends DbSearchEditText 
{
	public PatientsEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	
	public final void applyFilter(BaseActivity2 activity)
	{
		tableName = "Patients";
		nameField = "Name";
		nameFallbackField = "";
		showCode = SettingsStore.isShowPrices;
		extraWhere = "(IsView=1)";
		applyOrder(false);
		initialize(activity, AppContext.getDb());
	}
	
	
	@Override
	public String getCardText()
	{
			return AppContext.getLang(R.string.patients_card);
	}
	
	
	@Override
	public final Class<?> getAddClass()
	{
	    if (AppContext.isReadOnlyMode()) return null;
	    if (AccountUtils.billingMode == 7) return  null;
		if (AccountUtils.hasViewId("card_patients") == false) return null;
		else return  CardPatients.class;
	}
	

	@Override
	public final ItemListAdapter4 createLookupDialog (Dialog lookUpBox, ArbDbSQL sql, String where) 
	{
		BillItemsLoader billItemsLoader  = new BillItemsLoader(7);
		billItemsLoader.loadData(null, lookUpBox, sql, where, showCode, "", nameField, -1, SettingsStore.isVisible);
		return billItemsLoader;
	}

}
