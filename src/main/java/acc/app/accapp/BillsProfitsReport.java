/*
 * Gathers the filters of the bills-profits report from its layout, builds the SQL that produces
 * the report rows, and opens BillsProfitsPreview with that SQL and the display options as intent
 * extras. startReport binds the filter widgets and ties the price-policy spinner's enabled state
 * to the price spinner's selection. showPreview checks permissions, reads the filters and builds
 * one of two queries: an EXECUTE of a stored procedure on MSSQL, or a direct SELECT over Bills
 * otherwise. The SELECT lists its 23 columns in the same order as defineColumns, and
 * BillsProfitsPreview reads the cells by that position.
 */
package acc.app.accapp;

import a.AppConstants;
import a.AppContext2;
import a.SqlFormat;

import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.PaymentSpinner;
import acc.app.acclib.PricePolicySpinner;
import acc.app.acclib.PriceSpinner;
import acc.app.acclib.StoresEdit;
import acc.db.arbdatabase.ArbDbBarcodeEdit;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;
import d.BillRecord;

public class BillsProfitsReport extends BaseReportActivity
{
    /**
     * Initial price spinner selection; index 0 is the entry under which the price-policy spinner
     * becomes active.
     */
    public static final int DEFAULT_INDEX = 0;
    public ArbDbBarcodeEdit billNumEdit;
    public PaymentSpinner paymentSpinner;
    public CostEdit costEdit;
    public StoresEdit storesEdit;
    public CustomersEdit customersEdit;
    public CurrencySpinner currencySpinner;
    public CheckBox includeTaxCheck;

    public PriceSpinner priceSpinner;
    public PricePolicySpinner pricePolicySpinner;
	public TextView pricePolicyText;

	@Override
	public void startReport(View layout)
	{
		super.startReport(layout);

		billNumEdit = layout.findViewById(R.id.editBillNum);
		billNumEdit.setBarcodeListener(this);

        customersEdit = layout.findViewById(R.id.editCustomers);
        customersEdit.setupCustomerList(this);

        costEdit = layout.findViewById(R.id.editCost);
        costEdit.loadCostCenters(this);

		paymentSpinner = layout.findViewById(R.id.spinnerPayment);
		paymentSpinner.loadExtendedItems(this);

        storesEdit = layout.findViewById(R.id.editStores);
        storesEdit.initStoresEdit(this);
        
        currencySpinner = layout.findViewById(R.id.spinnerCurrency);
        currencySpinner.loadCurrencies(this, false, false);

        includeTaxCheck = layout.findViewById(R.id.checkIncludeTax);

        // For application type 13 the store filter layout is hidden, though storesEdit is still
        // read in showPreview.
        if(SqlFormat.appType == 13)
            layout.findViewById(R.id.layoutStores).setVisibility(View.GONE);

        if(AppSettings.isCostCenterEnabled())
        	layout.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);

        // The currency filter is shown only on MSSQL, since only the stored procedure call passes
        // the currency GUID.
        if(AppSettings.isCurrencyEnabled && useMssql)
            layout.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);

        pricePolicyText = layout.findViewById(R.id.textPricePolicy);

		priceSpinner = layout.findViewById(R.id.spinnerPrice);
		priceSpinner.loadPriceItems(this, true);
		priceSpinner.setSelection(DEFAULT_INDEX);
		// Enables the policy spinner and its label only while price index 0 is selected; any other
		// index greys them out with text color 0xFFA0A0A0.
		priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				try
				{
					if(priceSpinner.getIndex() == 0)
                    {
                        pricePolicySpinner.setEnabled(true);
						pricePolicyText.setEnabled(true);
						pricePolicySpinner.adapter.setTextColor(Color.BLACK);
                    }
					else
                    {
                        pricePolicySpinner.setEnabled(false);
						pricePolicyText.setEnabled(false);
						pricePolicySpinner.adapter.setTextColor(0xFFA0A0A0);
                    }
				}
				catch(Exception er)
				{
				    ArbGlobal.addError("Acc460", er);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				
			}
		});
		
		pricePolicySpinner = layout.findViewById(R.id.spinnerPricePolicy);
		pricePolicySpinner.loadPolicies(this);
		// The policy spinner starts at index 1.
		pricePolicySpinner.setSelection(1);
        // Only bill patterns of type 1 or 3 that are flagged as affecting profit are offered for
        // selection.
        loadBillPatterns("(BillType = 1 or BillType = 3) and (IsAffectProfit = 1)", true, false, false);
	}

	@Override
	public final void showPreview(boolean isPDF, BillRecord billDirection)
	{
		super.showPreview(isPDF, billDirection);
		
		try
		{
			// Each of these checks ends the preview silently without opening a report.
			if(isNotReady())
				return;
			
			if(!priceSpinner.hasPriceViewPermission())
				return;
			
			// The policy permission matters only when price index 0 is selected, because only then
			// is the policy used for costing.
			if(priceSpinner.getIndex() == 0 && !pricePolicySpinner.hasPolicyPermission())
				return;
			
			String fieldPrice = priceSpinner.getGUID();
			int pricePolicyIndex = pricePolicySpinner.getIndex();
			int paymentType = paymentSpinner.getNumber();
            // Name column used for localized names in the query; PDF output uses a separate field.
            String fName = AppContext.getNameField();

            if(isPDF)
            	fName = AppContext.getPdfNameField();

            int billNumber = billNumEdit.getInt();
            dateFrom = dateFromEdit.getDate();
            // getDateEnd is used for the upper bound, so the query's <= comparison can cover the
            // last day.
            dateTo = dateToEdit.getDateEnd();
            String customerGUID = customersEdit.getGUID();
            String costCenter = costEdit.getReportGUID();
            String userGUID = userEdit.getGUID();
            String storeGUID = storesEdit.getReportGUID();
            boolean isIncludeTax = includeTaxCheck.isChecked();
            setFilterViews(customersEdit, null, currencySpinner, costEdit);

			String sql;
			
			if(useMssql)
			{
                int typePrice = priceSpinner.getIndex();
                
                // The procedure takes a single price number: index 0 becomes the spinner's item
                // count plus the policy index. For example, 6 price items and policy 2 give 8. Any
                // other index is passed through unchanged.
                if(typePrice == 0)
                    typePrice += priceSpinner.getCount() + pricePolicySpinner.getIndex();

                ArbGlobal.addMes("typePrice: " + typePrice);
                // Arguments are positional, so their order here must follow the procedure's
                // parameter order.
                sql = "EXECUTE proBillsProfits '" + dateFrom + "', '" + dateTo + "' ";
                sql += ", " + SqlFormat.sqlGuid(customerGUID);
                sql += ", " + SqlFormat.sqlGuid(userGUID);
                sql += ", " + Integer.toString(billNumber);
                // The procedure receives the payment number plus one. The local query uses the raw
                // number and filters only when it is 0 or more.
                sql += ", " + Integer.toString(paymentType + 1);
                sql += ", " + SqlFormat.sqlGuid(storeGUID);
                sql += ", " + SqlFormat.sqlGuid(costCenter);
                sql += ", " + SqlFormat.sqlGuid(currencySpinner.getGUID());
                sql += ", " + Integer.toString(typePrice);
                sql += ", " + SqlFormat.sqlText(getExtraFilter());
                sql += ", " + SqlFormat.sqlBool(isPDF);
                sql += ", " + SqlFormat.sqlString(getLang(R.string.cash));
                sql += ", " + SqlFormat.sqlString(getLang(R.string.futures));
                sql += ", " + SqlFormat.sqlString(getLang(R.string.bank));
                sql += ", " + SqlFormat.sqlBool(isIncludeTax);
                sql += ", " + SqlFormat.sqlString(getLang(R.string.credit_card));
                sql += ", " + SqlFormat.sqlBool(true);
                sql += ", " + SqlFormat.sqlGuid("00000000-0000-0000-0000-000000000000");
                sql += ", " + SqlFormat.sqlBool(false);
                sql += ", " + SqlFormat.sqlBool(AppConfig.isAdvancedReport);
			}
			else
			{
	            String extraConditions = "";
	            // The CASE below maps PayType 1 to 5 to the names of payTypes entries 1 to 5, and
	            // any other value to entry 0.
	            int[] payType = AppConstants.payTypes;
	            
	            // Cost, Profit and ProfitRatio are selected as 0 and are filled per row by
	            // BillsProfitsPreview.
	            sql = " select Bills.Number " 
                        + ", BillsPatterns." + fName + " as TypeBill " 
                        + ", Bills.Date" 
                        + ", Coalesce(Customers." + fName + ", '') as CustomerName "
                        + ", Coalesce(Bills.TotalMats, 0) as TotalMats "
                        + ", Coalesce(Bills.Total, 0) as Total"
                        + ", Coalesce(Bills.Disc, 0) as Disc "
                        + ", Coalesce(Bills.Extra, 0) as Extra "
                        + ", Coalesce(Bills.Tax, 0) as Tax "
                        + ", Coalesce(Bills.TotalFinal, 0) as TotalFinal "
                        + ", Coalesce(Bills.PayCash, 0) as PayCash "
                        + ", Coalesce(Bills.PayBank, 0) as PayBank "
                        + ", Coalesce(Bills.TotalNet, 0) as TotalNet "
                        + ", Case Bills.PayType "
                        + "    When 1 then Bills.PayCash " 
                        + "    When 2 then Bills.PayCash " 
                        + "     else Bills.TotalNet "
                        + "  end as Cash "
                        + ", 0 as Cost "
                        + ", 0 as Profit "
                        + ", 0 as ProfitRatio "
                        + ", Bills.Notes "
                        + ", Case Bills.PayType "
                        + "    When 1 then '" + AppContext.getPayTypeName(payType[1]) + "'"
                        + "    When 2 then '" + AppContext.getPayTypeName(payType[2]) + "'"
                        + "    When 3 then '" + AppContext.getPayTypeName(payType[3]) + "'"
                        + "    When 4 then '" + AppContext.getPayTypeName(payType[4]) + "'"
                        + "    When 5 then '" + AppContext.getPayTypeName(payType[5]) + "'"
                        + "    else '" + AppContext.getPayTypeName(payType[0]) + "'"
                        + "  end as PayType "
                        + ", BillsPatterns.IsInput as IsInput "
                        + ", Coalesce(Users." + fName + ", '') as UserName "
                        + ", Bills.GUID as BillGUID ";

	            // A correlated subquery sums the VAT of the bill's items and becomes the last
	            // column, index 22.
	            sql += ", (select sum(VAT) from BillItems where ParentGUID = Bills.GUID) as VAT ";

	            // The inner join drops bills without a matching pattern. The left joins keep bills
	            // with no customer or user, and Coalesce gives those an empty name.
	            sql += " from Bills "
                        + " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID "
                        + " left join Customers on Customers.Guid = Bills.CustGUID "
                        + " left join Users on Users.Guid = Bills.UserGUID ";
	
	            extraConditions += " where Bills.Date >= '" + dateFrom + "' ";
	            extraConditions += " and Bills.Date <= '" + dateTo + "'";
	            // Only posted bills that are not in the recycle bin are reported.
	            extraConditions += " and (Bills.IsRecycleBin = 0) ";
				extraConditions += " and (Bills.IsPosted = 1) ";

	            // A customer, cost-center, user or store condition is added only when its GUID
	            // differs from the constant compared here. Cost centers and stores expand through
	            // AppContext2 into an IN list.
	            if(!customerGUID.equals("00000000-0000-0000-0000-000000000000"))
	                extraConditions += " and Bills.CustGUID = '" + customerGUID + "' ";
	            
	            if(!costCenter.equals("00000000-0000-0000-0000-000000000000"))
	            {
	            	extraConditions += " and (Bills.CostGUID in ";
				    extraConditions += "(" + AppContext2.getCostGuids(costCenter, true) + ")) ";
	            }

	            if(paymentType >= 0)
	                extraConditions += " and Bills.PayType = " + Integer.toString(paymentType);
	    
	            if(!userGUID.equals("00000000-0000-0000-0000-000000000000"))
	                extraConditions += " and Bills.UserGUID = '" + userGUID + "' ";

	            // The bill number matches either the numeric Number or NumberRegester compared as
	            // text.
	            if(billNumber != 0)
	                extraConditions += " and (Bills.Number = " + Integer.toString(billNumber) + " or Bills.NumberRegester = '"  + Integer.toString(billNumber) + "')";

	            if(!storeGUID.equals("00000000-0000-0000-0000-000000000000"))
	            	extraConditions += " and (Bills.StoreGUID in (" + AppContext2.getStoreGuids(storeGUID, true) + ")) ";

	            // When billDirection carries a GUID, the query selects only that bill and skips
	            // all other conditions, including the date range, posted state and bill patterns.
	            if(!billDirection.guid.equals("00000000-0000-0000-0000-000000000000"))
	                sql += " where Bills.GUID = '" + billDirection.guid + "'";
	            else
	            {
	            	sql += extraConditions;
		    
		    		// The pattern condition is appended only when getBillPatternsGuids returns a
		    		// non-empty list.
		    		String conditions = getBillPatternsGuids();
		    
		    		if(!conditions.equals(""))
		    			sql += " and BillsPatternsGUID in (" + conditions + ")";
	        	}

	            sql += " order by Bills.Number, Bills.Date, BillsPatterns." + fName;
			}
			
            previewTitle = getLang(R.string.bills_profits_preview);
            
            // These extra keys are the ones BillsProfitsPreview.onAdapterChanged reads, so
            // renaming one here requires the same change there.
            Intent preview = new Intent(this, BillsProfitsPreview.class);
            
            preview.putExtra("fieldPrice", fieldPrice);
            preview.putExtra("indexPricePolicy", pricePolicyIndex);
            preview.putExtra("isIncludeTax", isIncludeTax);
            preview.putExtra("sql", sql);
            // Column visibility decides which of the optional totals the preview fills.
            preview.putExtra("isShowTotal", getColumn("Total").isVisible);
            preview.putExtra("isShowDisc", getColumn("Disc").isVisible);
            preview.putExtra("isShowExtra", getColumn("Extra").isVisible);
            preview.putExtra("isShowTax", getColumn("Tax").isVisible);
            preview.putExtra("isShowFinal", getColumn("TotalFinal").isVisible);
            preview.putExtra("isShowTotalNet", getColumn("TotalNet").isVisible);
            
            showReport(preview, isPDF);
		}
		catch(Exception er)
		{
			ArbGlobal.addError("Acc307", er);
		}
	}
	
    @Override
    public final int getReportTitle()
    {
        return R.string.bills_profits_report;
    }

    @Override
    public final void defineColumns()
    {
        // 23 columns, matching the count and order of the non-MSSQL SELECT.
        initColumns(23);

        addTextColumn(1, "Number", R.string.number);
        addTextColumn(1.5, "TypeBill", R.string.type_bill);
        addDateColumn(2, "Date", R.string.acc_date);
        addTextColumn(2, "CustomerName", R.string.customer);

        // These amount columns are hidden by default but can be shown by the user.
        addNumberColumn(1, "TotalMats", R.string.total_material).isVisible = false;
        addNumberColumn(1, "Total", R.string.total).isVisible = false;
        addNumberColumn(1, "Disc", R.string.discount).isVisible = false;
        addNumberColumn(1, "Extra", R.string.acc_extra).isVisible = false;
        addNumberColumn(1, "Tax", R.string.tax).isVisible = false;
        addNumberColumn(1, "TotalFinal", R.string.net);
        addNumberColumn(1, "PayCash", R.string.cash_payment).isVisible = false;
        addNumberColumn(1, "PayBank", R.string.bank_payment).isVisible = false;
        addNumberColumn(1, "TotalNet", R.string.acc_final).isVisible = false;
        addNumberColumn(1, "Cash", R.string.cash).isVisible = false;
        addNumberColumn(1, "Cost", R.string.cost);
        addNumberColumn(1, "Profit", R.string.profit);
        addNumberColumn(1, "ProfitRatio", R.string.profit_ratio);

        addTextColumn(1, "Notes", R.string.notes).isVisible = false;
        addTextColumn(1, "PayType", R.string.payment);
        // Hidden columns keep IsInput, BillGUID (index 21) and VAT (index 22) in the data for
        // BillsProfitsPreview without showing them.
        addHiddenColumn("IsInput");
        addTextColumn(1, "UserName", R.string.user).isVisible = false;
        addHiddenColumn("BillGUID");
        addHiddenColumn("VAT");
    }

    @Override
    public final int getLayoutId()
    {
        // getLayoutId also sets reportKey as a side effect.
        reportKey = "sales_bill_report";
        return R.layout.bills_profits_report;
    }
}
