/*
 * Collects the filter choices for the license-activation report, shows or hides report columns to
 * match, and builds a SQL query over the activates table. It then opens SalesActivePreview,
 * passing the query and option flags as intent extras. startReport binds the filter views and
 * loadReportData declares the columns in the same order as the query's select list. onCodeScanned
 * reads the bound views, so it needs startReport to have run first. setEndHistory puts a
 * remembered customer back into the customer field.
 */
package acc.db.acclva;

import acc.db.accapp.ArbDBEditText;
import acc.db.accapp.AccountUtils;
import acc.db.accapp.ReportBaseActivity;
import acc.db.accapp.CodedSpinner;
import acc.db.accapp.AppContext;
import acc.db.accapp.EntityKey;
import acc.db.accapp.ReportHelper;
import acc.db.accapp.ReportPreview;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.GeneralSpinner;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import activation.LicenseManager;

import java.util.ArrayList;

public class SalesActiveReport extends ReportBaseActivity {
    @Override
    public final int getTitleResId() {
        return R.string.label_usage;
    }

    @Override
    public final int getLayoutId() {
        prefix = "activation_report";
        return R.layout.sales_active_report;
    }

    /**
     * View fields bound in startReport and read in onCodeScanned.
     */
    public CustomersEdit customerEdit;
    public CheckBox detailCheck;
    public CheckBox activeOnlyCheck;
    public CheckBox checkBillCheck;
    public CheckBox autoPriceCheck;
    public GeneralSpinner appSpinner;
    public ArbDBEditText idEdit;

    @Override
    public final void onCodeScanned(boolean byText, EntityKey code) {
        super.onCodeScanned(byText, code);
        String customer_GUID;
        String customer_Name;
        boolean isDetail;
        boolean isCheckBill;
        boolean isOnlyCurrent;
        String userGUID;
        String appID = "";
        boolean isUpdateBill = false;
        int activeID = 0;
        // The first block reads every filter. On failure it logs and returns, which also keeps the
        // locals declared above from being used unassigned further down.
        try {
            customer_GUID = customerEdit.getGUID();
            // The Customer column is shown only when the customer field holds the all-zero GUID,
            // the case that lists rows for every customer from customerGuidList.
            findItemByKey("Customer").visible = customer_GUID.equals("00000000-0000-0000-0000-000000000000");
            dateFrom = fromDate.getDate();
            dateTo = toDate.getDateEnd();
            isDetail = detailCheck.isChecked();
            isOnlyCurrent = activeOnlyCheck.isChecked();
            isCheckBill = checkBillCheck.isChecked();
            userGUID = usersEdit.getGUID();
            customer_Name = customerEdit.getName();

            // Spinner position 0 adds no app filter, and position n selects case n - 1, so
            // position 4 picks the fourth entry. Only the index is read, so this order has to stay
            // aligned with the names loaded from appNameIds in startReport.
            int appIndex = appSpinner.getIndex();
            if (appIndex > 0) {
                switch (appIndex - 1) {
                    case 0:
                        appID = "com.taldavik.windows";
                        break;
                    case 1:
                        appID = "com.taldavik.account";
                        break;
                    case 2:
                        appID = "com.taldavik.business";
                        break;
                    case 3:
                        appID = "com.taldavik.pos";
                        break;
                    case 4:
                        appID = "com.taldavik.distribution";
                        break;
                    case 5:
                        appID = "com.taldavik.waiter";
                        break;
                    case 6:
                        appID = "com.taldavik.menu";
                        break;
                    case 7:
                        appID = "com.taldavik.delivery";
                        break;
                    case 8:
                        appID = "com.taldavik.admin";
                        break;
                    case 9:
                        appID = "com.taldavik.orders";
                        break;
                    case 10:
                        appID = "com.taldavik.display";
                        break;
                    case 11:
                        appID = "com.taldavik.smartpos";
                        break;
                    case 12:
                        appID = "com.taldavik.shop";
                        break;
                }
            }
            // A bill update starts as allowed only for all customers with only-current checked.
            // The ID, user and app filters below switch it off again, so it stays true only for
            // the unfiltered current list.
            isUpdateBill = customer_GUID.equals("00000000-0000-0000-0000-000000000000");
            if (!isOnlyCurrent) {
                isUpdateBill = false;
            }
            // activeID stays 0 for an empty or non-positive entry, which adds no ID condition to
            // the query.
            if (idEdit.getInt() > 0) {
                activeID = idEdit.getInt();
            }

            // Without the activation_options view, the discount and net columns are hidden. The
            // preview receives PriceNet's visibility as isShowTotal, so its totals messages
            // disappear as well.
            if (!AccountUtils.hasViewId("activation_options")) {
                findItemByKey("Disc").visible = false;
                findItemByKey("PriceNet").visible = false;
            }
            // Without bill checking the Bill column is hidden; the preview fills column 14 only
            // when isCheckBill is set.
            if (!isCheckBill) {
                findItemByKey("Bill").visible = false;
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc307", e);
            return;
        }
        ArrayList items = reportItems;

        try {

            // Grouped mode hides the per-activation columns and shows Qty, the group count. Detail
            // mode hides Qty, which is always 1 there. In both modes State shows only when the
            // list is not restricted to current activations.
            if (!isDetail) {
                findItemByKey("State").visible = !isOnlyCurrent;
                findItemByKey("ID").visible = false;
                findItemByKey("Date").visible = false;
                findItemByKey("Name").visible = false;
                findItemByKey("Qty").visible = true;
                findItemByKey("Modify").visible = false;
                findItemByKey("Version").visible = false;
                findItemByKey("Phone").visible = false;
                findItemByKey("Email").visible = false;
                findItemByKey("Notes").visible = false;
                findItemByKey("Country").visible = false;
                findItemByKey("DateKey").visible = false;
                ReportPreview.setRowsFrom(items);
            } else {
                findItemByKey("State").visible = !isOnlyCurrent;
                findItemByKey("Qty").visible = false;
                ReportPreview.setRowsFrom(items);
            }

            String customer_GUIDs = "";
            // For all customers, the IN list comes from LicenseManager.customerGuidList(). An
            // empty or all-zero result shows a message and returns without opening the preview; a
            // chosen customer becomes a single quoted IN item.
            if (customer_GUID.equals("00000000-0000-0000-0000-000000000000")) {
                // جميع العملاء
                customer_GUIDs = LicenseManager.customerGuidList();
                if (customer_GUIDs.equals("00000000-0000-0000-0000-000000000000") || customer_GUIDs.equals("")) {
                    AppContext.showMessage(R.string.message_not_customers);
                    return;
                }
            } else {
                customer_GUIDs = ("'" + customer_GUID + "'");
            }

            String whereClause = " where CustomerGUID in (" + customer_GUIDs + ") ";
            // Rows with IsBlockFull set are excluded in every mode.
            whereClause = whereClause + " and (IsBlockFull = 0) ";

            // Each narrowing filter clears isUpdateBill, so the grand net is written back only
            // from the unfiltered list.
            if (activeID != 0) {
                whereClause = whereClause + " and ID = " + Integer.toString(activeID);
                isUpdateBill = false;
            }
            if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                whereClause = whereClause + " and UserGUID = '" + userGUID + "' ";
                isUpdateBill = false;
            }
            if (!appID.equals("")) {
                whereClause = whereClause + " and (AppID = '" + appID + "') ";
                isUpdateBill = false;
            }
            // Current activations need a non-empty Key1, IsBlock 0 and a paid Bills code. In LIKE
            // 'full_%' the underscore matches exactly one character, so any Bills value of full
            // followed by at least one more character passes.
            if (isOnlyCurrent) {
                whereClause = whereClause + " and (Key1 <> '') and (IsBlock = 0) and (Bills like 'full_%'"
                        + " or Bills = 'full'"
                        + " or Bills = 'pos'"
                        + " or Bills = 'acc'"
                        + " or Bills = 'accpos'"
                        + " or Bills = 'server'"
                        + ") ";
            }
            String sql;
            // Both select lists keep the same column order as loadReportData and the indexes the
            // preview reads: AppID 21, Bills 22, CustomerGUID 23, UserGUID 24 and IsBlock 25.
            if (isDetail) {
                /* Detail */
                sql = " select '' as Customer, ID, Date, Modify, Version, Customer as Name, 1 as Qty, '' as SystemName," +
                        " '' as Type, Price, DiscValue, DiscRate, '' as Disc, '' as PriceNet, '' as Bill, '' as State, '' as User, Phone, Email, Notes, Country, AppID, Bills, CustomerGUID, UserGUID, IsBlock, DateKey, Agent ";
                sql = sql + " from activates ";
                sql = sql + whereClause;
                // Ordering by CustomerGUID first keeps each customer's rows contiguous, which the
                // preview's header insertion depends on. Apps are then ranked by the CASE, with
                // unlisted IDs last at 1000, followed by newest Modify first and then ID.
                String orderByDetail = " order by CustomerGUID, ";
                orderByDetail = orderByDetail + " case AppID";
                orderByDetail = orderByDetail + "    when 'com.taldavik.windows' then 1";
                orderByDetail = orderByDetail + "    when 'com.taldavik.account' then 2";
                orderByDetail = orderByDetail + "    when 'com.taldavik.business' then 3";
                orderByDetail = orderByDetail + "    when 'com.taldavik.pos' then 4";
                orderByDetail = orderByDetail + "    when 'com.taldavik.smartpos' then 5";
                orderByDetail = orderByDetail + "    when 'com.taldavik.distribution' then 6";
                orderByDetail = orderByDetail + "    when 'com.taldavik.waiter' then 7";
                orderByDetail = orderByDetail + "    when 'com.taldavik.menu' then 8";
                orderByDetail = orderByDetail + "    when 'com.taldavik.delivery' then 9";
                orderByDetail = orderByDetail + "    when 'com.taldavik.admin' then 10";
                orderByDetail = orderByDetail + "    when 'com.taldavik.orders' then 11";
                orderByDetail = orderByDetail + "    when 'com.taldavik.display' then 12";
                orderByDetail = orderByDetail + "    else 1000 ";
                orderByDetail = orderByDetail + " end";
                orderByDetail = orderByDetail + ",  Modify DESC, ID ";
                sql = sql + orderByDetail;
            } else {
                /* Group */
                sql = " select '' as Customer, '' as ID, '' as Date, '' as Modify, '' as Version, '' as Name, count(*) as Qty, '' as SystemName," +
                        " '' as Type, Price, DiscValue, DiscRate, '' as Disc, '' as PriceNet, '' as Bill, '' as State, '' as User, '' as Phone, '' as Email, '' as Notes, '' as Country, AppID, Bills, CustomerGUID, '00000000-0000-0000-0000-000000000000' as UserGUID, IsBlock, '' as DateKey, '' as Agent ";
                sql = sql + " from activates ";
                sql = sql + whereClause;
                // Grouped rows count the activations that share app, Bills code, customer, block
                // flag and stored price and discounts. Rows with different stored prices therefore
                // stay separate, and the preview multiplies per-unit amounts by the count.
                // UserGUID is selected as the all-zero GUID, so the preview shows no user name.
                sql = sql + " group by AppID, Bills, CustomerGUID, IsBlock, Price, DiscValue, DiscRate ";
                String orderBy = " order by CustomerGUID, ";
                orderBy = orderBy + " case AppID";
                orderBy = orderBy + "    when 'com.taldavik.windows' then 1";
                orderBy = orderBy + "    when 'com.taldavik.account' then 2";
                orderBy = orderBy + "    when 'com.taldavik.business' then 3";
                orderBy = orderBy + "    when 'com.taldavik.pos' then 4";
                orderBy = orderBy + "    when 'com.taldavik.smartpos' then 5";
                orderBy = orderBy + "    when 'com.taldavik.distribution' then 6";
                orderBy = orderBy + "    when 'com.taldavik.waiter' then 7";
                orderBy = orderBy + "    when 'com.taldavik.menu' then 8";
                orderBy = orderBy + "    when 'com.taldavik.delivery' then 9";
                orderBy = orderBy + "    when 'com.taldavik.admin' then 10";
                orderBy = orderBy + "    when 'com.taldavik.orders' then 11";
                orderBy = orderBy + "    when 'com.taldavik.display' then 12";
                orderBy = orderBy + "    else 1000 ";
                orderBy = orderBy + " end";
                orderBy = orderBy + " ,  Bills ";
                sql = sql + orderBy;
            }

            // Options reach the preview as extras. isAutoPrice also requires the agent flag, and
            // isShowTotal and isShowDisc copy the final visibility of the PriceNet and Disc
            // columns.
            Intent winReport = new Intent(this, SalesActivePreview.class);
            winReport.putExtra("typeReport", AppContext.getLang(R.string.label_usage));
            winReport.putExtra("dateFrom", dateFrom);
            winReport.putExtra("dateTo", dateTo);
            winReport.putExtra("currencyReport", "");
            winReport.putExtra("searchReport", customer_Name);
            winReport.putExtra("sql", sql);
            winReport.putExtra("isUpdateBill", isUpdateBill);
            winReport.putExtra("isCheckBill", isCheckBill);
            winReport.putExtra("isAutoPrice", autoPriceCheck.isChecked() && AppContext.licenseManager.isAgent);
            winReport.putExtra("isShowTotal", findItemByKey("PriceNet").visible);  //عرض الإجماليات
            winReport.putExtra("isShowDisc", findItemByKey("Disc").visible);  //عرض الخصم
            startActivity(winReport);
        } catch (Exception e) {
            ArbGlobal.addError("Acc307", e);
        }
    }

    @Override
    public final void loadReportData() {
        addItem(1.5, 2, R.string.label_customer, "Customer");
        addItem(1, 2, R.string.label_id, "ID");
        addItem(1, 9, R.string.label_date, "Date").visible = false;
        addItem(1, 9, R.string.label_updateDate, "Modify").visible = false;
        addItem(1, 9, R.string.label_version, "Version").visible = false;
        addItem(1.5, 2, R.string.label_name, "Name").visible = false;
        addItem(1, 2, R.string.label_qty, "Qty").visible = false;
        addItem(1, 2, R.string.label_system_name, "SystemName");
        addItem(2.5, 2, R.string.label_type, "Type");


        if (AppContext.licenseManager.country.equals("Turkey")) {
            addItem(1, 2, R.string.label_price, "Price");
        } else {
            addNoteItem("Price");
        }

        addNoteItem("DiscValue");
        addNoteItem("DiscRate");

        addItem(1, 2, R.string.label_disc, "Disc").visible = false;
        addItem(1, 2, R.string.label_net_price, "PriceNet");

        if (AppContext.licenseManager.country.equals("Turkey")) {
            addItem(1, 2, R.string.label_bill, "Bill");
        } else {
            addNoteItem("Bill");
        }
        addItem(1, 2, R.string.label_active_status, "State");
        addItem(1, 2, R.string.label_user, "User").visible = false;
        addItem(1, 2, R.string.label_phone, "Phone").visible = false;
        addItem(1, 2, R.string.label_email, "Email").visible = false;
        addItem(1, 2, R.string.label_notes, "Notes").visible = false;
        addItem(1, 2, R.string.label_country, "Country").visible = false;
        addNoteItem("AppID");
        addNoteItem("Bills");
        addNoteItem("CustomerGUID");
        addNoteItem("UserGUID");
        addNoteItem("IsBlock");
        addItem(1, 9, R.string.label_date_key, "DateKey").visible = false;

        if (AppContext.licenseManager.isAgent) {
            addItem(1, 2, R.string.label_agent, "Agent").visible = false;
        } else {
            addNoteItem("Agent");
        }
    }

    @Override
    public final void finish() {
        try {
            AppContext.mainActivity.reloadBalance("report");
            quitFinish();
        } catch (Exception e) {
            ArbGlobal.addError("DB202", e);
        }
    }

    @Override
    public void startReport(View v) {
        // The base setup runs first; the fields bound below are read later by onCodeScanned.
        super.startReport(v);

        customerEdit = v.findViewById(R.id.txtCustomer);
        customerEdit.loadCustomers(this);

        detailCheck = v.findViewById(R.id.checkDetail);
        activeOnlyCheck = v.findViewById(R.id.checkList);
        checkBillCheck = v.findViewById(R.id.checkBill);
        autoPriceCheck = v.findViewById(R.id.checkAutoPrice);

        CodedSpinner optionSpinner = (GeneralSpinner) v.findViewById(R.id.spinnerType);
        String[] spinnerItems = AppContext.licenseManager.spinnerItems;
        optionSpinner.setItems(this, null, spinnerItems, null, spinnerItems, spinnerItems);

        idEdit = v.findViewById(R.id.txtId);

        // Spinner labels are resolved from appNameIds, and onCodeScanned maps the chosen index
        // back to an app ID through its switch.
        appSpinner = v.findViewById(R.id.spinnerAccGroup);
        int[] appNameIds = AppContext.licenseManager.appNameIds;
        String[] appNames = new String[appNameIds.length];
        for (int i = 0; i < appNameIds.length; i++) {
            appNames[i] = AppContext.getLang(appNameIds[i]);
        }
        appSpinner.setItems(this,
                null, appNames,
                null, appNames,
                appNames);

        // With no license database the screen is closed through errorSettingClose, since the
        // preview reads its rows from that database.
        if (AppContext.licenseManager.db == null) {
            errorSettingClose();
        }

        // The agent-only layouts are made visible only for agents.
        if (AppContext.licenseManager.isAgent) {
            ReportHelper.setViewsVisibility(v,
                    R.id.layoutAgent, View.VISIBLE,
                    R.id.layoutAgent2, View.VISIBLE);
        }
        // The auto-price option is shown only for one country setting; for everyone else it keeps
        // its layout default.
        if (AppContext.licenseManager.country.equals("Turkey")) {
            v.findViewById(R.id.layoutAutoPrice).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void setEndHistory() {
        super.setEndHistory();
        // A remembered customer GUID is restored into the customer field unless it is the all-zero
        // GUID.
        if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
            customerEdit.setGUID(guid);
        }
    }
}
