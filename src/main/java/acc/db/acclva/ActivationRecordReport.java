/*
 * Search screen for activation movements. startReport binds the customer picker, the ID field and
 * two switches, and pre-fills the ID from an "ID" extra. onCodeScanned then builds a query on
 * ActivationMovement filtered by date range, customer, ID and the switches. It passes the query
 * and header texts to ActivationRecordPreview.
 */
package acc.db.acclva;

import acc.db.accapp.AppContext;
import acc.db.accapp.ArbDbBarcodeEdit;
import acc.db.accapp.EntityKey;
import acc.db.accapp.ReportBaseActivity;
import acc.db.acclib.CustomersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

public class ActivationRecordReport extends ReportBaseActivity
{
	public CheckBox hideDailyCheck;
	public CheckBox hideZeroPriceCheck;
	public ArbDbBarcodeEdit barcodeEdit;
	public CustomersEdit customerEdit;

	@Override
	public final void loadReportData()
	{
		// Columns are declared in the same order as the select list in onCodeScanned: 13 display
		// items followed by 5 note items. The preview reads the note columns by index as 13 to 17,
		// so changing the order here or in the select shifts its indices.
		addItem(1.0, 2, R.string.ID, "ID");
		addItem(2.0, 2, R.string.customer, "CustomerName");
		addDateItem(1.0);
		addItem(1.0, 8, R.string.time, "Time").visible = false;
		addSwitchItem(R.string.price, "Price");

		addItem(1.0, 5, R.string.prev_balance, "PreviousBalance").visible = false;
		addItem(1.0, 5, R.string.active_balance, "CurrentBalance").visible = false;
		addItem(1.0, 5, R.string.prev_box, "PreviousBox").visible = false;
		addSwitchItem(R.string.active_box, "CurrentBox");

		addItem(1.5, 2, R.string.operation, "Operation");
		addItem(2.0, 2, R.string.prev_license, "PreviousType");
		addItem(2.0, 2, R.string.active_license, "CurrentType");
		addItem(1.0, 2, R.string.user, "UserName").visible = false;

		addNoteItem("UserGUID");
		addNoteItem("CustomerGUID");
		addNoteItem("PreviousActive");
		addNoteItem("CurrentActive");
		addNoteItem("AppID");
	}

	@Override
	public final int getLayoutId()
	{
		// prefix is set as a side effect every time the layout id is requested.
		prefix = "activation_movement_report";
		return R.layout.activation_movement_report;
	}

	@Override
	public final int getTitleResId()
	{
		return R.string.activation_records;
	}

	@Override
	public final void onCodeScanned(boolean closeActivity, EntityKey entity)
	{
		// The base handling runs first; the filters are read afterwards.
		super.onCodeScanned(closeActivity, entity);
		try
		{
			// A non-zero ID narrows the search to one record and disables both switch filters
			// below.
			int ident = barcodeEdit.getInt();

			String guid = customerEdit.getGUID();
			dateFrom = fromDate.getDate();
			dateTo = toDate.getDateEnd();

			String custName = customerEdit.getName();
			// Both bounds are inclusive; dateTo comes from getDateEnd.
			String payWhere = " where DateTime >= '" + dateFrom + "' ";
			payWhere += " and DateTime <= '" + dateTo + "'";

			if (!guid.equals("00000000-0000-0000-0000-000000000000"))
				payWhere += " and (CustomerGUID = '" + guid + "') ";

			if (ident != 0)
				payWhere += " and (ID = " + ident + ") ";

			// Applies only while the switch is unchecked and no ID is given. It drops rows whose
			// Operation is 'Daily' and whose Price is 0.
			if (!hideDailyCheck.isChecked() && ident == 0)
				payWhere += " and (Operation <> 'Daily' or Price <> 0) ";

			String sql = " select ID, '' as CustomerName, DateTime as Date, DateTime as Time, Price, PreviousBalance, CurrentBalance, PreviousBox, CurrentBox, Operation, '' as PreviousType, '' as CurrentType, '' as UserName, UserGUID, CustomerGUID, PreviousActive, CurrentActive, AppID from ActivationMovement ";

			// This filter applies only when both switches are unchecked and no ID is given, and it
			// drops every zero-price row. For example, a 'Daily' row with price 0 is removed by
			// both filters, while a 'Renew' row with price 0 is removed only by this one.
			if (!hideZeroPriceCheck.isChecked() && !hideDailyCheck.isChecked() && ident == 0)
				payWhere += " and (Price <> 0) ";

			sql += payWhere;
			// Newest movements come first.
			sql += " order by DateTime DESC  ";

			Intent intent = new Intent(this, ActivationRecordPreview.class);
			intent.putExtra("typeReport", AppContext.getLang(R.string.activation_records));
			intent.putExtra("dateFrom", dateFrom);
			intent.putExtra("dateTo", dateTo);
			intent.putExtra("currencyReport", "");
			// The customer's display name goes to the preview as the search text.
			intent.putExtra("searchReport", custName);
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

		barcodeEdit = parent.findViewById(R.id.barcodeEdit);
		barcodeEdit.bindActivity(this);

		hideDailyCheck = parent.findViewById(R.id.switchDaily);
		hideZeroPriceCheck = parent.findViewById(R.id.switchZeroPrice);

		// errorSettingClose is called when license settings are absent; the method still goes on
		// to read the ID extra.
		if (AppContext.licenseManager.settings == null)
		{
			errorSettingClose();
		}
		// A positive ID extra is placed in the ID field, so the next search is limited to that
		// record.
		int idxParam = getExtrasInt("ID");

		if (idxParam > 0)
			barcodeEdit.setInt(idxParam);
	}

}
