/*
 * Filter screen for the activation movement report. startReport binds the customer, ID and
 * daily-checkbox controls and may preselect an ID from the launching intent. setupColumns declares
 * eighteen columns in the same order as the query's select list. runReport builds the SQL over
 * ActivationMovement from the date range, customer, ID and daily filters and hands it to
 * ActivationRecordPreview, which fills in names and labels.
 */
package acc.app.acclva;

import a.AppContext2;

import acc.app.accapp.BaseReportActivity;
import acc.app.acclib.CustomersEdit;
import acc.db.arbdatabase.ArbDbBarcodeEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.BillRecord;

public class ActivationRecordReport extends BaseReportActivity {

    /**
     * These three controls are assigned in startReport and read by runReport.
     */
    public CustomersEdit customersEdit;
    public ArbDbBarcodeEdit idEdit;
    public CheckBox dailyCheckBox;

    @Override
    public final int getLayoutRes() {
        listView = "activation_movement_report";
        return R.layout.activation_movement_report;
    }

    @Override
    public final int getTitleRes() {
        return R.string.activation_record;
    }

    @Override
    public final void errorSettingClose() {

        try {
            showMes(R.string.mes_please_check_the_settings);
            finish();
        } catch (Exception err) {
            ArbGlobal.addError("Acc866", err);
        }

    }

    @Override
    public final void setupColumns() {
        // The count must match the 18 fields selected in runReport, and each column's position is
        // the index ActivationRecordPreview reads, so adding or reordering a column means changing
        // both.
        setColumnCount(18);
        addTextColumn(1, "ID", R.string.activation_number);
        addTextColumn(2, "CustomerName", R.string.customer);
        addDateColumn(1, "Date", R.string.acc_date);
        addTimeColumn(1, "Time", R.string.time).visible = false;
        addNumberColumn(1, "Price", R.string.price);
        addNumberColumn(1, "PreviousBalance", R.string.previous_activation).visible = false;
        addNumberColumn(1, "CurrentBalance", R.string.current_activation).visible = false;
        addNumberColumn(1, "PreviousBox", R.string.previous_balance).visible = false;
        addNumberColumn(1, "CurrentBox", R.string.current_balance);
        addTextColumn(1.5, "Operation", R.string.operation);
        addTextColumn(2, "PreviousType", R.string.previous_type);
        addTextColumn(2, "CurrentType", R.string.current_type);
        addTextColumn(1, "UserName", R.string.user).visible = false;

        // The hidden columns carry the GUIDs, version values and app ID that the preview resolves
        // into the visible name and type columns.
        addHiddenColumn("UserGUID");
        addHiddenColumn("CustomerGUID");
        addHiddenColumn("PreviousActive");
        addHiddenColumn("CurrentActive");
        addHiddenColumn("AppID");
    }

    @Override
    public final void runReport(boolean fromUser, BillRecord minusBill) {
        super.runReport(fromUser, minusBill);


        try {
            // An ID of 0 means no ID filter is applied.
            int id = idEdit.getInt();
            String CustomerGUID = customersEdit.getGUID();

            dateFrom = dateFromEdit.getDate();
            dateTo = dateRangeEdit.getDateEnd();

            String searchReport = customersEdit.getName();
            
            // The conditions are built first and the select is prepended afterwards, so at this
            // point Sql starts with the where clause.
            String Sql = " where DateTime >= '" + dateFrom + "' ";
            
            Sql += " and DateTime <= '" + dateTo + "'";

            // The customer condition is added only when a customer with a non-zero GUID is chosen;
            // quotes in the GUID are doubled before it is embedded.
            if (!CustomerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                Sql += " and (CustomerGUID = '" + CustomerGUID.replace("'", "''") + "') ";
            }

            if (id != 0) {
                Sql += " and (ID = " + id + ") ";
            }
            
            // CustomerName, PreviousType, CurrentType and UserName are selected as empty strings
            // for the preview to fill; DateTime is selected twice to feed both the date and the
            // time column.
            Sql = " select ID, '' as CustomerName, DateTime as Date, DateTime as Time, Price, PreviousBalance, CurrentBalance, PreviousBox, CurrentBox, Operation, '' as PreviousType, '' as CurrentType, '' as UserName, UserGUID, CustomerGUID, PreviousActive, CurrentActive, AppID from ActivationMovement " + Sql;

            // Daily operations are left out unless the box is ticked; this and the order by are
            // appended after the select, so they follow the where conditions.
            if (!dailyCheckBox.isChecked()) {
                Sql += " and (Operation <> 'Daily') ";
            }

            Sql += " order by DateTime DESC  ";

            // The preview receives the finished SQL along with the title, date range and the
            // customer name as search text.
            Intent intent = new Intent(ActivationRecordReport.this, ActivationRecordPreview.class);
            intent.putExtra("typeReport", AppContext.getString(R.string.activation_record));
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

        idEdit = (ArbDbBarcodeEdit) reportView.findViewById(R.id.editID);
        idEdit.setBarcodeListener(this);

        dailyCheckBox = (CheckBox) reportView.findViewById(R.id.checkDaily);

        // finish() does not return from this method, so the rest of startReport still runs after
        // errorSettingClose.
        if (AppContext2.appInfo.settings == null) {
            errorSettingClose();
        }

        // Preselect the activation number passed by the caller
        try {
            if (getIntent().getExtras() != null) {
                int id = getIntent().getExtras().getInt("ID");
                // Only a positive ID is applied; a missing ID extra reads as 0 and is ignored, and
                // any exception here is swallowed so the screen still opens.
                if (id > 0) {
                    idEdit.setInt(id);
                }
            }
        } catch (Exception err) {
        }
    }

}
