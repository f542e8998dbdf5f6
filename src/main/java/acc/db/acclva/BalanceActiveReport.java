/*
 * Search screen for the activation balance. On search it sums non-zero prices per ID, customer,
 * app and activation value within the date range. It covers either the chosen customer or the list
 * from LicenseManager.customerGuidList. It then opens BalanceActivePreview with the query and
 * header texts. startReport must run first so that customerEdit is bound.
 */
package acc.db.acclva;

import acc.db.accapp.AppContext;
import acc.db.accapp.EntityKey;
import acc.db.accapp.ReportBaseActivity;
import acc.db.acclib.CustomersEdit;

import activation.LicenseManager;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public class BalanceActiveReport extends ReportBaseActivity
{
	public CustomersEdit customerEdit;

	@Override
	public final int getTitleResId()
	{
		return R.string.balance_active;
	}

	@Override
	public final void loadReportData()
	{
		// These items follow the select list order: five display columns, then three note columns.
		// BalanceActivePreview reads those note columns by index as 5 to 7.
		addItem(1.5, 2, R.string.customer, "CustomerName");
		addItem(1.0, 2, R.string.ID, "ID");
		addItem(1.0, 2, R.string.price, "Price");
		addItem(1.0, 2, R.string.system_name, "SystemName");
		addItem(2.5, 2, R.string.activation_type, "Type");

		addNoteItem("CustomerGUID");
		addNoteItem("AppID");
		addNoteItem("CurrentActive");
	}

	@Override
	public final int getLayoutId()
	{
		prefix = "activation_balance_report";
		return R.layout.activation_balance_report;
	}


	@Override
	public final void onCodeScanned(boolean closeActivity, EntityKey entity)
	{
		// The GUID is read before the base handler runs.
		String customerGUID = customerEdit.getGUID();
		boolean isGroup = customerGUID.equals("00000000-0000-0000-0000-000000000000");

		super.onCodeScanned(closeActivity, entity);
		try
		{
			dateFrom = fromDate.getDate();
			dateTo = toDate.getDateEnd();

			String customerName = customerEdit.getName();

			String wrapGuid;
			if (customerGUID.equals("00000000-0000-0000-0000-000000000000"))
			{
				// With no customer chosen, the query covers the GUID list from LicenseManager. If
				// that list is the all-zero GUID or empty, a message is shown and no preview
				// opens.
				wrapGuid  = LicenseManager.customerGuidList();
				if (wrapGuid.equals("00000000-0000-0000-0000-000000000000") || wrapGuid.equals(""))
				{
					AppContext.showMessage(R.string.enter_customer_for_search);
					return;
				}
			}
			else
				wrapGuid = "'" + customerGUID + "'";


			String priceWhere = " where DateTime >= '" + dateFrom + "' ";
			priceWhere += " and DateTime <= '" + dateTo + "'";

			priceWhere += " and CustomerGUID in (" + wrapGuid + ") ";
			// Zero-price movements are excluded before summing.
			priceWhere += " and (Price <> 0) ";

			String sql = " select '' as CustomerName, ID, sum(Price) as Price, '' as SystemName, '' as Type, CustomerGUID, AppID, CurrentActive from ActivationMovement ";

			sql += priceWhere;
			// Rows are ordered by CustomerGUID first, which lets the preview insert one header per
			// customer by comparing consecutive rows.
			sql += " group by ID, CustomerGUID, AppID, CurrentActive  order by CustomerGUID, AppID, ID ";

			Intent intent = new Intent(this, BalanceActivePreview.class);
			intent.putExtra("typeReport", AppContext.getLang(R.string.balance_active));
			intent.putExtra("dateFrom", dateFrom);
			intent.putExtra("dateTo", dateTo);
			intent.putExtra("currencyReport", "");
			intent.putExtra("searchReport", customerName);
			intent.putExtra("sql", sql);
			startActivity(intent);
		}
		catch (Exception ex)
		{
			// Any failure is logged under this code, and the preview is not started.
			ArbGlobal.addError("Acc307", ex);
		}
	}

	@Override
	public void startReport(View parent)
	{
		super.startReport(parent);

		customerEdit = parent.findViewById(R.id.customerEdit);
		customerEdit.loadCustomers(this);

		// errorSettingClose is called when license settings are absent.
		if (AppContext.licenseManager.settings == null)
			errorSettingClose();
	}
}
