/*
 * Filter screen for the activation balance report. startReport binds the customer picker and
 * checks that app settings exist. runReport builds a grouped query over ActivationMovement that
 * sums Price per ID, customer, app and active value within the date range, then opens
 * BalanceActivePreview with it. setupColumns declares eight columns in the order of that select
 * list, and the preview reads them by index.
 */
package acc.app.acclva;

import a.AppContext2;

import acc.app.accapp.BaseReportActivity;
import acc.app.acclib.CustomersEdit;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.BillRecord;

public class BalanceActiveReport extends BaseReportActivity {

    public CustomersEdit customersEdit;

    @Override
    public final int getLayoutRes() {
        listView = "activation_balance_report";
        return R.layout.balance_active_report;
    }

    @Override
    public final int getTitleRes() {
        return R.string.activation_balance_record;
    }

    @Override
    public final void errorSettingClose() {

        try {
            AppContext.showMessage(R.string.mes_please_check_the_settings);
            finish();
        } catch (Exception err) {
            ArbGlobal.addError("Acc866", err);
        }

    }

    @Override
    public final void setupColumns() {
        // The eight columns match the eight selected fields; hidden CustomerGUID, AppID and
        // CurrentActive sit at indexes 5 to 7, where BalanceActivePreview reads them.
        setColumnCount(8);
        addTextColumn(1.5, "CustomerName", R.string.customer);
        addTextColumn(1, "ID", R.string.activation_number);
        addTextColumn(1, "Price", R.string.price);
        addTextColumn(1, "SystemName", R.string.system);
        addTextColumn(2.5, "Type", R.string.acc_type);

        addHiddenColumn("CustomerGUID");
        addHiddenColumn("AppID");
        addHiddenColumn("CurrentActive");
        
    }

    @Override
    public final void runReport(boolean fromUser, BillRecord minusBill) {

        String CustomerGUID = customersEdit.getGUID();

        super.runReport(fromUser, minusBill);

        try {

            dateFrom = dateFromEdit.getDate();
            dateTo = dateRangeEdit.getDateEnd();

            String searchReport = customersEdit.getName();

            // Without a selected customer the report covers all customers
            if (CustomerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                // getAllCustomerGuids supplies the text for the in list; when it is empty or the
                // all-zero GUID, the report stops with a message and no query is run.
                CustomerGUID = AppContext2.appInfo.getAllCustomerGuids();
                if (CustomerGUID.equals("00000000-0000-0000-0000-000000000000") || CustomerGUID.equals("")) {
                    AppContext.showMessage(R.string.meg_check_customer);
                    return;
                }

            } else {
                // A single chosen GUID is quoted here, so both branches yield text ready for the
                // in list.
                CustomerGUID = "'" + CustomerGUID.replace("'", "''") + "'";
            }
            
            String Sql = " where DateTime >= '" + dateFrom + "' ";
            
            Sql += " and DateTime <= '" + dateTo + "'";

            Sql += " and CustomerGUID in (" + CustomerGUID + ") ";

            // Rows with a zero price are dropped before summing.
            Sql += " and (Price <> 0) ";

            Sql = " select '' as CustomerName, ID, sum(Price) as Price, '' as SystemName, '' as Type, CustomerGUID, AppID, CurrentActive from ActivationMovement " + Sql;

            // Grouping sums the price of each activation per customer, app and active value;
            // ordering by CustomerGUID first keeps each customer's rows together, which the
            // preview needs to insert one header per customer.
            Sql += " group by ID, CustomerGUID, AppID, CurrentActive ";
            Sql += " order by CustomerGUID, AppID, ID ";


            // The preview receives the SQL with the title, date range and the chosen customer's
            // name as search text.
            Intent intent = new Intent(BalanceActiveReport.this, BalanceActivePreview.class);
            intent.putExtra("typeReport", AppContext.getString(R.string.activation_balance_record));
            intent.putExtra("dateFrom", dateFrom);
            intent.putExtra("dateTo", dateTo);
            intent.putExtra("currencyReport", "");
            intent.putExtra("searchReport", searchReport);
            intent.putExtra("sql", Sql);

            startActivity(intent);
        } catch (Exception err) {
            ArbGlobal.addError("Acc307", err);
        }

    }

    @Override
    public void startReport(View reportView) {
        super.startReport(reportView);

        customersEdit = (CustomersEdit) reportView.findViewById(R.id.editCustomers);
        customersEdit.setupCustomerList(this);

        // Missing app settings make errorSettingClose show a message and finish the screen.
        if (AppContext2.appInfo.settings == null) {
            errorSettingClose();
        }
    }

}
