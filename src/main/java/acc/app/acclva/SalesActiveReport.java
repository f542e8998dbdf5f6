/*
 * Collects activation report filters from its views, builds an SQL query over the activates table
 * and opens SalesActivePreview with it. startReport binds the customer, type, agent, ID and
 * checkbox views. createColumns declares 25 columns in the same order as the fields of both select
 * lists in onReport. onReport turns the selections into a where clause, picks a detailed or a
 * grouped query and passes flags as intent extras. It also decides whether the preview may save
 * the total: only for a full-only run with no specific customer, ID, user or app filter.
 */
package acc.app.acclva;

import a.AppContext2;
import a.ConcatHelper;
import a.SqlFormat;

import acc.app.accapp.BaseReportActivity;
import acc.app.accapp.ReportPreview;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.GeneralSpinner;
import acc.db.arbdatabase.ArbDBEditText;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.BillRecord;

public class SalesActiveReport extends BaseReportActivity
{	    
    public CustomersEdit customersEdit;
    public GeneralSpinner spinnerType;
    public CheckBox checkBoxDetailsBill;
    public CheckBox checkBoxFullOnly;
    public CheckBox checkBoxCheckBill;
    public CheckBox checkBoxAutoPrice;
    public ArbDBEditText activeIdEdit;

    /**
     * Reloads the report balance before quit() instead of calling the base finish; any failure is
     * only logged.
     */
    @Override 
    public final void finish()
    {
    	try
        {   
            AppContext.balance.reloadBalance("report");
            quit();
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("DB202", ex);
        }    
    }

    @Override
    public void startReport(View activityView) 
    { 
    	super.startReport(activityView);
    	
        customersEdit = (CustomersEdit)activityView.findViewById(R.id.editCustomers);
        customersEdit.setupCustomerList(this);
        
        checkBoxDetailsBill = (CheckBox)activityView.findViewById(R.id.checkDetailsBill);
        checkBoxFullOnly = (CheckBox)activityView.findViewById(R.id.checkFullOnly);
        checkBoxCheckBill = (CheckBox)activityView.findViewById(R.id.checkCheckBill);
        checkBoxAutoPrice = (CheckBox)activityView.findViewById(R.id.checkAutoPrice);

        GeneralSpinner spinnerAgent = (GeneralSpinner)activityView.findViewById(R.id.spinnerAgent);
        spinnerAgent.setup(this, AppContext2.current.agents);

        activeIdEdit = (ArbDBEditText)activityView.findViewById(R.id.editActiveID);
        spinnerType = (GeneralSpinner)activityView.findViewById(R.id.spinnerType);
        spinnerType.setup(this, AppContext2.current.types);

    	// With no database this shows a message and calls finish, but the method still goes on to
    	// set up the remaining layouts.
    	if (AppContext2.current.database == null)
            errorSettingClose();

		if (AppContext2.current.hasAgents)
		{
			ConcatHelper.setLayoutVisibility(activityView, R.id.layoutAgent, View.VISIBLE, R.id.layoutAutoPrice, View.VISIBLE);
		}

		if (AppContext2.current.country.equals("Turkey"))
		{
			activityView.findViewById(R.id.layoutCheckBill).setVisibility(View.VISIBLE);
		}
    }   
	
	@Override
	public final int getLayoutRes()
	{
		// Besides returning the layout, this sets reportName as a side effect.
		reportName = "activation_report";
		return R.layout.sales_active_report;
	}

	@Override
    public final int getTitleRes() { return R.string.activation_report; }  

    @Override
    public final void createColumns() { 
    	// Either branch for Price and for Bill declares that name, so the declared columns stay
    	// lined up, 25 in all, with the select list fields. The preview reads these by position: 9
    	// Price, 18 AppID, 19 Bills, 20 CustomerGUID, 21 UserGUID and 22 IsBlock.
    	setColumnCount(25);
    	
		addTextColumn(1.5, "Customer", R.string.customer);
		addTextColumn(1.0, "ID", R.string.activation_number);
		addDateColumn(1.0, "Date", R.string.acc_date).visible = false;
		addDateColumn(1.0, "Modify", R.string.last_updated).visible = false;
		addDateColumn(1.0, "Version", R.string.version).visible = false;
		addTextColumn(1.5, "Name", R.string.acc_name).visible = false;
		addTextColumn(1.0, "Qty", R.string.qty).visible = false;
		addTextColumn(1.0, "SystemName", R.string.system);
		addTextColumn(2.5, "Type", R.string.acc_type);

		if (!AppContext2.current.country.equals("Turkey"))
            hideColumn("Price"); 
        else 
			addTextColumn(1.0, "Price", R.string.price);

		addTextColumn(1.0, "PriceNet", R.string.net);

		if (!AppContext2.current.country.equals("Turkey"))
            hideColumn("Bill");
        else
			addTextColumn(1.0, "Bill", R.string.bills);

		addTextColumn(1.0, "State", R.string.active);
		addTextColumn(1.0, "User", R.string.user).visible = false;
		addTextColumn(1.0, "Phone", R.string.phone).visible = false;
		addTextColumn(1.0, "Email", R.string.email).visible = false;
		addTextColumn(1.0, "Notes", R.string.notes).visible = false;
		addTextColumn(1.0, "Country", R.string.country).visible = false;

	    hideColumn("AppID");
	    hideColumn("Bills");
	    hideColumn("CustomerGUID");
	    hideColumn("UserGUID");
	    hideColumn("IsBlock");

		addDateColumn(1.0, "DateKey", R.string.activate_date).visible = false;

		if (AppContext2.current.hasAgents)
		{
			addTextColumn(1.0, "Agent", R.string.agent).visible = false;
		}
		else
		{
			hideColumn("Agent");
		}
    }

    @Override
    public final void errorSettingClose()
    {
    	try
        {
            AppContext.showMessage(R.string.mes_please_check_the_settings); finish();
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc866", ex);
        }
    }      
    
    @Override 
    public final void onReport(boolean addHistory, BillRecord billRecord)
    {
        String selectedGuid = customersEdit.getGUID();
        // The all-zero GUID means no customer was picked; the query then covers the customers from
        // getCustomerGuid.
        boolean customerSelect = !selectedGuid.equals("00000000-0000-0000-0000-000000000000");

        super.onReport(addHistory, billRecord);
    	boolean isUpdateBill = false;

        try
        {    
            dateFrom = dateFromEdit.getDate();
            dateTo = dateToEdit.getDateEnd();
            
            boolean isDetailsBill = checkBoxDetailsBill.isChecked();
            boolean isFullOnly = checkBoxFullOnly.isChecked();
            boolean isCheckBill = checkBoxCheckBill.isChecked();
			String userGuid = userEdit.getGUID();
			String customerName = customersEdit.getName();
			String AppName = spinnerType.getGUID();
			// isUpdateBill starts true only when no customer is picked and full-only is checked.
			// Each filter below that narrows the rows clears it again.
			isUpdateBill = !customerSelect;
			if (!isFullOnly) isUpdateBill = false;
			// Zero or negative input becomes 0, which adds no ID filter.
			int id = activeIdEdit.getInt() > 0 ? activeIdEdit.getInt() : 0;
        	
            // PriceNet visibility later becomes isShowTotal, so hiding it here also turns off the
            // preview's totals.
            if (!SqlFormat.hasOption("activation_options"))
                getColumn("PriceNet").visible = false; 
			if (!isCheckBill)
	            getColumn("Bill").visible = false;
            if (!isDetailsBill)
			{
                getColumn("State").visible = !isFullOnly;
				getColumn("ID").visible = false;
                getColumn("Date").visible = false;
				getColumn("Name").visible = false;
				getColumn("Qty").visible = true;
				getColumn("Modify").visible = false;
				getColumn("Version").visible = false;
				getColumn("Phone").visible = false;
				getColumn("Email").visible = false;
				getColumn("Notes").visible = false;
				getColumn("Country").visible = false;
				getColumn("DateKey").visible = false;
				ReportPreview.setSharedRows(reportRows);
			}
            else
			{
			    getColumn("State").visible = !isFullOnly;
				getColumn("Qty").visible = false;
				ReportPreview.setSharedRows(reportRows);
			}

			String customerGuid = "";
			if (customerSelect)
			{
				customerGuid = "'" + selectedGuid + "'";
			}
			else
            {
				// This value goes into the IN list unchanged, so it must already be quoted SQL
				// list text; an empty or all-zero value stops the report with a message.
				customerGuid = AppContext2.current.getCustomerGuid();
				if (customerGuid.equals("00000000-0000-0000-0000-000000000000") || customerGuid.equals(""))
				{
					AppContext.showMessage(R.string.meg_check_customer);
					return;
				}
            }

			String filter = " where CustomerGUID in (" + customerGuid + ") ";

            filter += " and (IsBlockFull = 0) ";

			// ID 
			if (id != 0)
			{
				filter += " and ID = " + Integer.toString(id);
				isUpdateBill = false;
			}

			// userGUID
			if (!userGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				filter += " and UserGUID = '" + (userGuid) + "' ";
				isUpdateBill = false;
			}

			// ProductName
			if (!AppName.equals(""))
			{
				// The spinner value is lowercased behind the prefix, so Windows becomes
				// com.taldavik.windows, the exact AppID the preview labels as Windows.
				filter += " and (AppID = 'com.taldavik." + AppName.toLowerCase() + "') ";
				isUpdateBill = false;
			}

			// isFullOnly
			if (isFullOnly)
			{
				// Keeps only unblocked activations with a non-empty Key1 and a full-type Bills
				// value.
				filter += " and (Key1 <> '') and (IsBlock = 0) and (Bills like 'full_%' or Bills = 'full' or Bills = 'pos' or Bills = 'acc' or Bills = 'accpos' or Bills = 'server') ";
			}

			String sql = "";
            
            if (isDetailsBill)
            {
				// Customer is selected as '' so column 0 is empty on every row; the preview treats
				// a non-empty column 0 as its own header row. Each detail row counts as Qty 1.
				sql =  " select '' as Customer, ID, Date, Modify, Version, Customer as Name, 1 as Qty, '' as SystemName, '' as Type, Price, '' as PriceNet, '' as Bill, '' as State, '' as User, Phone, Email, Notes, Country, AppID, Bills, CustomerGUID, UserGUID, IsBlock, DateKey, Agent "
					+ " from activates " + filter;

                // Ordering by CustomerGUID first keeps each customer's rows together, which the
                // preview needs to insert exactly one header per customer.
                sql += " order by CustomerGUID, AppID, Bills, ID ";
			}
			else
			{
				// The summary form counts activations per app, Bills value, customer, block state
				// and price. The preview multiplies that count by the price.
				sql =  " select '' as Customer, '' as ID, '' as Date, '' as Modify, '' as Version, '' as Name, count(*) as Qty, '' as SystemName, '' as Type, Price, '' as PriceNet, '' as Bill, '' as State, '' as User, '' as Phone, '' as Email, '' as Notes, '' as Country, AppID, Bills, CustomerGUID, UserGUID, IsBlock, '' as DateKey, '' as Agent "
					+ " from activates " + filter 
					+ " group by AppID, Bills, CustomerGUID, IsBlock, Price ";

				sql += " order by CustomerGUID, AppID, Bills ";
			}

			// Setup & Run
            Intent intent = null;
            intent = new Intent(this, SalesActivePreview.class);
            intent.putExtra("typeReport", AppContext.getLangString(R.string.activation_report));
            intent.putExtra("dateFrom", dateFrom);
            intent.putExtra("dateTo", dateTo);
            intent.putExtra("currencyReport", "");
            intent.putExtra("searchReport", customerName);
            intent.putExtra("sql", sql);
            intent.putExtra("isUpdateBill", isUpdateBill);
            intent.putExtra("isCheckBill", isCheckBill);
            // The auto-price total is shown only when agents exist and the box is checked.
            intent.putExtra("isAutoPrice", checkBoxAutoPrice.isChecked() && AppContext2.current.hasAgents);
			intent.putExtra("isShowTotal", getColumn("PriceNet").visible);
			startActivity(intent); 
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc307", ex);
        }   
    }

	@Override
	public final void setEndHistory()
	{
		super.setEndHistory();
		// This reads the inherited customerGuid field, not the local in onReport, and restores a
		// real GUID into the customer picker.
		if (!customerGuid.equals("00000000-0000-0000-0000-000000000000"))
			customersEdit.setGUID(customerGuid);
	}
}
