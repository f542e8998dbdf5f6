/*
 * Drives a search field over Materials that can show stock held in one store. applyFilter sets the
 * table, the name and barcode search columns, the optional price and unit columns and the lock
 * filter, then initializes. When storeSource yields a non-zero store GUID, decorateQuery replaces
 * the base query with one that joins StoresInventory and StoresPos for that store, and
 * getWhereSearch can then require positive stock. The unitIndex and priceMode fields shape the
 * computed columns. The report and card getters pick their target classes by billing mode and view
 * ids.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;

import acc.db.tasks.BillItemsLoader;
import acc.db.tasks.Labeled;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.ArticleMovementReport;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.CardMaterials;
import acc.db.accapp.DbSearchEditText;
import acc.db.accapp.ItemListAdapter4;
import acc.db.accapp.MaterialsInventoryReport;
import acc.db.accapp.MaterialsPosReport;
import acc.db.accapp.SettingsStore;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import arb.mhm.arbsqlserver.ArbDbSQL;

public class MaterialsEdit extends DbSearchEditText
{
    public MaterialsEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

    /**
     * Unit slot used when report mode is on: -1 takes each row's Materials.DefUnit, 1 to 4 pick
     * Unit2 to Unit5, and any other value falls back to the base unit.
     */
    public int unitIndex = -1;
    public boolean hasPosReport = false;
    public boolean storeStockOnly = false;
    /**
     * Price column that is multiplied into Addition1 and used as addition1Field; the value
     * PriceNull leaves both out.
     */
    public String priceMode = "PriceNull";

	/**
	 * decorateQuery and getWhereSearch read its getTitle result as the store GUID; a null source
	 * counts as no store.
	 */
	public Labeled storeSource;
    public void setOnGetStoreGUID(Labeled storeSource)
    {
    	this.storeSource = storeSource;
	}
    

    public void setOnSetGuid(View.OnFocusChangeListener f)
    {
    	//nothing
    };
    

	@Override
	public final String decorateQuery(String query)
	{
        // With report mode off, unitText stays 0, which matches no when branch, so every factor
        // below is 1 and quantities stay in base units.
        String unitText = "0";
        if (SettingsStore.isReportOpen)
        {
        	if (unitIndex == -1) unitText = "Materials.DefUnit";
        	else unitText = Integer.toString(unitIndex);  
        }
        
        
        String storeGUID = null;
		if (storeSource != null) storeGUID = storeSource.getTitle();
		else storeGUID = "00000000-0000-0000-0000-000000000000";
		// With no store, the incoming query is returned unchanged, and none of the stock columns
		// or joins exist.
		if (storeGUID.equals("00000000-0000-0000-0000-000000000000")) return query;        
        
		String prefix = " Select Materials.GUID, Code, Number, Ord, Materials.CostGUID as Hold6, "; 
		
		if (priceMode.equals("PriceNull")==false)
		{
			
			prefix += priceMode;
			prefix += " * " ;
			
			// price converted to the selected unit
			prefix +=  " case "  + unitText +  
					           "   when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end " +  
					           "   when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end " + 
					           "   when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end " + 
					           "   when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end " + 
					           "   else 1 " + 
					         " end "  +   
					 " as Addition1, ";
		}
        
        // Example with unitText 2: Unit3Fact 6, inventory 10 and POS 2 give Addition2 = 12 / 6 =
        // 2. A zero factor is replaced by 1, which avoids dividing by zero, and Addition3 then
        // falls back to Unity.
        String selection = prefix + 
        		(SettingsStore.isReportOpen? (  
                        " case "  + unitText +  
                          "   when 1 then case Materials.Unit2Fact when 0 then Materials.Unity else Materials.Unit2 end " +  
                          "   when 2 then case Materials.Unit3Fact when 0 then Materials.Unity else Materials.Unit3 end " + 
                          "   when 3 then case Materials.Unit4Fact when 0 then Materials.Unity else Materials.Unit4 end " + 
                          "   when 4 then case Materials.Unit5Fact when 0 then Materials.Unity else Materials.Unit5 end " + 
                          "   else Materials.Unity " + 
                        " end "  +   
                        " as Addition3, ") : "") +

               " (Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0)) " +
        		 " / "  +  
        		   " case "  + unitText +
		           "   when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end " +  
		           "   when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end " + 
		           "   when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end " + 
		           "   when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end " + 
		           "   else 1 " + 
		         " end "  +   
		         " as Addition2 ," +

        	     " Materials." + AppContext.getNameField() + 
        	     " as Name, Materials." + AppContext.getAltNameField() + " as LatinName" + 
           " From Materials " +
		       " left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '" + storeGUID + "')" +
        	   " left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '" + storeGUID + "')"	;
		    
        return selection;
	}
	
	
	@Override
	public String getWhereSearch()
	{
		// The stock condition names StoresInventory and StoresPos, which exist only in the query
		// decorateQuery builds under the same non-zero store test. It is returned in place of the
		// base class condition.
		if (storeStockOnly)
		{
			String storeGUID = null;
			if (storeSource != null) storeGUID = storeSource.getTitle();  
			else storeGUID = "00000000-0000-0000-0000-000000000000";
			if (!storeGUID.equals("00000000-0000-0000-0000-000000000000"))
				return " and ("+ 
				       "Coalesce(StoresInventory.Qty, 0) + " + 
				       "Coalesce(StoresPos.Qty, 0) > 0" + 
				     ") ";
		}
		return super.getWhereSearch();
	}
	

	@Override
    public final ItemListAdapter4 createLookupDialog (Dialog lookUpBox, ArbDbSQL sql, String where) 
	{
		BillItemsLoader billItemsLoader  = new BillItemsLoader(5);
		billItemsLoader.loadData(null, lookUpBox, sql, where, showCode, "", nameField, -1, SettingsStore.isVisible);
		return billItemsLoader;
	}


	public final void applyFilter(BaseActivity2 activity, boolean shouldRemoveOffers)
	{
		tableName = "Materials";
		nameField = AppContext.getNameField();
		nameFallbackField = AppContext.getAltNameField();
		searchField1 = "Barcode"; 
		searchField2 = "Barcode2";
		searchField3 = "Barcode3";
		searchField4 = "Barcode4";
		searchField5 = "Barcode5";
		
		// Qty becomes the number column only when stored procedures are supported; otherwise that
		// column is left empty.
		if (SettingsStore.isProcedureSupported())  numberField = "Qty";
		else numberField = "";
		
		if (priceMode.equals("PriceNull")==false)
		{
			addition1Field = priceMode;
		}
		else addition1Field = "";
		
		// Unity mirrors the Addition3 unit name that decorateQuery adds only in report mode.
		if (SettingsStore.isReportOpen)	addition3Field = "Unity";
		else addition3Field = "";
		
		showCode = SettingsStore.isShowPrices;
		applyOrder(true);
		extraWhere = "(IsView=1)";

    	// For branch-locked accounts with a non-zero customer GUID, rows are limited to materials
    	// whose group is that GUID or a direct child of it.
    	if (AccountUtils.helper.isLocked && !AccountUtils.allBranches)
    	if (!AccountUtils.helper.customerGuid.equals("00000000-0000-0000-0000-000000000000"))
    	{
    		extraWhere += " and ";
    		extraWhere += " (GroupGUID = '" + AccountUtils.helper.customerGuid + "' or GroupGUID in (select GUID from Groups where ParentGUID = '" + AccountUtils.helper.customerGuid + "'))";
    		onFilterChanged();
    	}
		

    	// Offers are dropped by switching to the alternate connection, and only when there is no
    	// server sync; without an offline copy the main database is searched.
    	boolean onlyOffline = (shouldRemoveOffers && !SettingsStore.isServerSync && AppContext.getSyncDb() != null);
    	initialize(activity, onlyOffline? AppContext.getSyncDb() : AppContext.getDb());
	}
	
	
	@Override
	public String getCardText()
	{
			return AppContext.getLang(R.string.materials_card);
	}
	
	
	@Override
	public final Class<?> getAddClass()
	{
	    // Null in read-only mode, in billing mode 7, or without card_materials; otherwise
	    // CardMaterials.
	    if (AppContext.isReadOnlyMode()) return null;
	    if (AccountUtils.billingMode == 7) return  null;
		if (AccountUtils.hasViewId("card_materials") == false) return null;
		else return CardMaterials.class;
	}
	
	
	@Override
	public String getReportText()
	{
			return AppContext.getLang(R.string.sales_report);
	}
	
	
	@Override
	public String getReport2Text()
	{ 
			return AppContext.getLang(R.string.inventory_report);
	}
	
	@Override
	public String getReport3Text()
	{
		if (hasPosReport == false) return "";
		else return AppContext.getLang(R.string.pos_inventory_report);
	}
	
	
	@Override
	public final Class<?> getListClass()
	{
		// Returns ArticleMovementReport only for billing modes 1, 10, 12 and 15 and only with the
		// article_movement_report view id; otherwise null.
		if (AccountUtils.billingMode != 1
		 && AccountUtils.billingMode != 12
		 && AccountUtils.billingMode != 15
		 && AccountUtils.billingMode != 10
		 ) 
			return null;

		if (AccountUtils.hasViewId("article_movement_report") == false) return null;
		else return ArticleMovementReport.class;
	}
	
	
	
	@Override
	public final Class<?> getEditClass()
	{
		// Returns MaterialsInventoryReport under the same four billing modes, gated by the
		// materials_inventory_report view id.
		if (AccountUtils.billingMode != 1
		 && AccountUtils.billingMode != 12
		 && AccountUtils.billingMode != 15
		 && AccountUtils.billingMode != 10
		 ) 
			return null;

		if (AccountUtils.hasViewId("materials_inventory_report") == false) return null;
		else return MaterialsInventoryReport.class;
	}
	
	
	@Override
	public final Class<?> getViewClass()
	{
		// Mode 11 is also accepted here, and hasPosReport must be true, matching getReport3Text,
		// which returns an empty label without it.
		if (AccountUtils.billingMode != 1
		 && AccountUtils.billingMode != 12 
		 && AccountUtils.billingMode != 15
		 && AccountUtils.billingMode != 10
		 && AccountUtils.billingMode != 11
		 ) 
			return null;
		if (hasPosReport == false) return null;
		if (AccountUtils.hasViewId("materials_report") == false) return null;
		else return MaterialsPosReport.class;
	}


}
