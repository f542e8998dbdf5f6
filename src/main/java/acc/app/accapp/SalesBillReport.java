/*
 * Builds a sales bill report screen: startReport sets up the filter widgets and runs an initial
 * query, initColumns defines the grid, and openPreview turns the current filters and column
 * visibility into SQL that it passes to SalesBillPreview through an Intent. readReportType sets
 * deletedBill, and that flag selects the title, the recycle-bin filter, a stored-procedure
 * argument and whether the show-daily option appears. With multiCurrency set, openPreview only
 * assembles a call to proSalesBillReport. Otherwise it builds a SELECT itself, giving either one
 * row per bill or one summed row per date and bill pattern. Failures while building the preview
 * are logged under "Acc307" and not rethrown.
 */
package acc.app.accapp;

import common.AppConstants;
import common.AppContext2;
import common.SqlFormat;

import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.PaymentSpinner;
import acc.app.acclib.StoresEdit;
import acc.db.arbdatabase.ArbDbBarcodeEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.AppSettings;
import core.BillRecord;

public class SalesBillReport extends BaseReportActivity {
    public CostEdit costEdit;
    public StoresEdit storesEdit;
    public PaymentSpinner paymentSpinner;
    public CurrencySpinner currencySpinner;
    public ArbDbBarcodeEdit billNumberEdit;
    public CustomersEdit customersEdit;
    public CheckBox showDailyCheck;

    /**
     * True when the launching Intent's "type" extra equals 1; set by readReportType and read by
     * startReport, getReportTitle and openPreview.
     */
    public boolean deletedBill = false;

    @Override
    public final void readReportType() {
        // Any "type" value other than 1, including 0, selects the normal bills report.
        deletedBill = getIntent().getExtras().getInt("type") == 1;
    }

    @Override
    public final void onFilterChanged(BillRecord record) {

    }

    @Override
    public final int getLayoutId() {
        // layoutName is set as a side effect each time the id is requested, so the name and the
        // returned resource always refer to the same layout.
        layoutName = "sales_bill_report";
        return R.layout.sales_bill_report;
    }

    @Override
    public void startReport(View layout) {
        // The base setup runs before any widget here is looked up and loaded.
        super.startReport(layout);

        billNumberEdit = (ArbDbBarcodeEdit) layout.findViewById(R.id.editBillNum);
        billNumberEdit.setupBarcode(this);

        customersEdit = (CustomersEdit) layout.findViewById(R.id.editCustomers);
        customersEdit.setupCustomerList(this);

        costEdit = (CostEdit) layout.findViewById(R.id.editCost);
        costEdit.loadCostCenters(this);
        paymentSpinner = (PaymentSpinner) layout.findViewById(R.id.spinnerPayment);
        paymentSpinner.loadExtendedItems(this);
        storesEdit = (StoresEdit) layout.findViewById(R.id.editStores);
        storesEdit.initStoresEdit(this);
        currencySpinner = (CurrencySpinner)layout. findViewById(R.id.spinnerCurrency);
        currencySpinner.loadCurrencies(this, false, false);

        // The currency row is shown only when currencies are enabled in settings and the report
        // runs in multi-currency mode; otherwise the spinner's tag is cleared.
        if (AppSettings.currencyEnabled && multiCurrency)
            layout. findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
        else
            currencySpinner.setTag(null);

        // The checkbox is read only in openPreview, and its row is made visible below only for the
        // deleted-bills report.
        showDailyCheck = (CheckBox) layout.findViewById(R.id.checkShowDaily);

        if (AppSettings.isCostEnabled())
            layout.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);

        // An initial query runs once all filter widgets are loaded, before the show-daily row is
        // revealed.
        runQuery("", true, false, false);
        if (deletedBill)
            layout.findViewById(R.id.layoutShowDaily).setVisibility(View.VISIBLE);
    }

    @Override
    public final void initColumns() {
        // The count must equal the 23 columns added below, and their names and order mirror the
        // aliases of both SELECT lists built in openPreview.
        setColumnCount(23);

        addTextColumn(1, "Number", R.string.number);
        addTextColumn(1, "NumRegester", R.string.reference_number).visible = false;
        addDateColumn(2, "Date", R.string.acc_date);
        addDateTimeColumn(2, "DateTime", R.string.time).visible = false;
        addTextColumn(1.5, "TypeBill", R.string.type_bill);
        addTextColumn(2, "CustomerName", R.string.customer);
        addNumberColumn(1, "TotalMats", R.string.total_material).visible = false;
        addNumberColumn(1, "VAT", R.string.vat).visible = false;
        addNumberColumn(1, "Total", R.string.total).visible = false;
        addNumberColumn(1, "Disc", R.string.discount).visible = false;
        addNumberColumn(1, "Extra", R.string.acc_extra).visible = false;
        addNumberColumn(1, "Tax", R.string.tax).visible = false;
        addNumberColumn(1, "TotalFinal", R.string.net);
        addNumberColumn(1, "PayCash", R.string.cash_payment).visible = false;
        addNumberColumn(1, "PayBank", R.string.bank_payment).visible = false;
        addNumberColumn(1, "TotalNet", R.string.acc_final).visible = false;
        addTextColumn(1, "Notes", R.string.notes).visible = false;

        addTextColumn(1, "PayType", R.string.payment);
        // IsInput stays hidden but is still filled by both query forms.
        addHiddenColumn("IsInput");
        addTextColumn(1, "StoreName", R.string.store).visible = false;

        // CostName is always added so the count stays at 23; it becomes a selectable column only
        // when cost centers are enabled.
        if (AppSettings.isCostEnabled())
            addTextColumn(1, "CostName", R.string.cost_center).visible = false;
        else
            addHiddenColumn("CostName");

        addTextColumn(1, "UserName", R.string.user).visible = false;
        // BillGUID is the last, hidden column; the daily query fills it with the all-zero GUID
        // because a grouped row has no single bill.
        addHiddenColumn("BillGUID");
    }

    @Override
    public final int getReportTitle() {
        return deletedBill ? R.string.deleted_bills_report : R.string.bills_report;
    }

    @Override
    public final void openPreview(boolean isAr, BillRecord record) {
        super.openPreview(isAr, record);

        String sql;
        String sqlFrom;
        String billGuid;
        int billNumber = 0;
        int number;
        boolean isShowDaily;
        boolean isShowTotalMats;
        boolean isShowTotal;
        boolean isShowDisc;
        boolean isShowExtra;
        boolean isShowTax;
        boolean isShowTotalFinal;
        boolean isShowPayCash;
        boolean isShowPayBank;
        boolean isShowTotalNet;
        boolean isShowVATItems;
        String usersGUID;
        String custGuid;
        String sqlIn;
        String costCenter;
        String storeGuid;
        Intent preview;

        try {
            // Returns before reading any widget once the activity reports it has stopped.
            if (isStopped())
                return;

            isShowDaily = showDailyCheck.isChecked();
            number = paymentSpinner.getNumber();
            storeGuid = storesEdit.getReportGUID();
            // The VAT column's visibility decides both the per-bill VAT subquery and whether daily
            // grouping is allowed.
            isShowVATItems = findColumn("VAT").visible;

            // Daily grouping and per-item VAT exclude each other: the daily SELECT has a fixed 0
            // as VAT, so a visible VAT column forces the per-bill query.
            if (isShowVATItems)
                isShowDaily = false;

            // Columns that have no meaning for a summed day row are hidden, and the current rows
            // are handed to ReportPreview through setSharedRows.
            if (isShowDaily) {
                findColumn("Number").visible = false;
                findColumn("CustomerName").visible = false;
                findColumn("DateTime").visible = false;
                findColumn("Notes").visible = false;
                findColumn("PayType").visible = false;
                findColumn("CostName").visible = false;
                findColumn("UserName").visible = false;
                ReportPreview.setSharedRows(rows);
            }
            // currencyOn names the column used for every localized name below (patterns,
            // customers, stores, cost centers, users); when isAr is true it switches to the column
            // from getNameEnColumn.
            String currencyOn = AppContext.getNameColumn();

            if (isAr)
                currencyOn = AppContext.getNameEnColumn();

            // The bill-number box accepts either a bill GUID or a number. Example: "42" gives
            // billNumber 42 and the all-zero bill GUID, while a GUID string leaves billNumber at 0
            // so only the GUID matches.
            if (ArbSQLGlobal.isValueGUID(billNumberEdit.getStr())) {
                billGuid = billNumberEdit.getStr();
            } else {
                billNumber = billNumberEdit.getInt();
                billGuid = "00000000-0000-0000-0000-000000000000";
            }

            // dateBegin and dateEnd are stored in inherited fields and inserted as quoted literals
            // into the SQL below.
            dateBegin = dateBeginEdit.getDateBegin();
            dateEnd = dateEndEdit.getDateEnd();
            custGuid = customersEdit.getGUID();
            costCenter = costEdit.getReportGUID();
            usersGUID = usersEdit.getGUID();
            applyFilters(customersEdit, null, null, costEdit);

            // The procedure takes its arguments by position, so each line below must stay in the
            // order proSalesBillReport declares them; adding or dropping one shifts every later
            // value. Labels such as cash, futures and bank are passed as resource strings in the
            // current language.
            if (multiCurrency) {
                sql = "EXECUTE proSalesBillReport";
                sql += " '" + dateBegin + "'";
                sql += ", '" + dateEnd + "' ";

                sql += " , " + SqlFormat.toSqlBool(showDailyCheck.isChecked());
                sql += ", " + SqlFormat.toSqlGuid(customersEdit.getGUID());
                sql += ", " + SqlFormat.toSqlGuid(usersEdit.getGUID());
                sql += ", " + SqlFormat.toSqlInt(billNumber);
                sql += ", " + SqlFormat.toSqlNumber(number);
                sql += ", " + SqlFormat.toSqlGuid(storesEdit.getReportGUID());
                sql += ", " + SqlFormat.toSqlGuid(costEdit.getReportGUID());
                sql += ", " + SqlFormat.toSqlGuid(currencySpinner.getGUID());
                sql += ", " + SqlFormat.toSqlString(getCurrency());
                sql += ", " + SqlFormat.toSqlBool(isAr);
                sql += ", " + SqlFormat.toSqlString(getResString(R.string.cash));
                sql += ", " + SqlFormat.toSqlString(getResString(R.string.futures));
                sql += ", " + SqlFormat.toSqlString(getResString(R.string.bank));
                sql += ", " + SqlFormat.toSqlGuid("00000000-0000-0000-0000-000000000000");
                sql += " ," + SqlFormat.toSqlBool(false);
                sql += " ," + SqlFormat.toSqlBool(false);
                sql += ", " + SqlFormat.toSqlString(getResString(R.string.credit_card));
                sql += ", " + SqlFormat.toSqlGuid("00000000-0000-0000-0000-000000000000");
                sql += " ," + SqlFormat.toSqlBool(true);
                sql += " ," + SqlFormat.toSqlBool(deletedBill);
                // This argument follows the VAT column's visibility at the moment the preview
                // opens.
                sql += ", " + SqlFormat.toSqlBool(isColumnVisible("VAT"));
                sql += ", " + SqlFormat.toSqlInt(-1);
                sql += ", " + SqlFormat.toSqlInt(-1);
                sql += " ," + SqlFormat.toSqlBool(false);
                sql += " ," + SqlFormat.toSqlInt(0);
                sql += ", " + SqlFormat.toSqlBool(false);
                sql += ", " + SqlFormat.toSqlBool(false);
                sql += ", " + SqlFormat.toSqlString(getResString(R.string.deported));
                sql += ", " + SqlFormat.toSqlString(getResString(R.string.not_deported));
                sql += ", " + SqlFormat.toSqlString(getResString(R.string.medium));
                sql += ", " + SqlFormat.toSqlString(getResString(R.string.high));
                sql += ", " + SqlFormat.toSqlString(getResString(R.string.low));
                sql += ", " + SqlFormat.toSqlString(getResString(R.string.total));
                sql += ", " + SqlFormat.toSqlString(getResString(R.string.gift_card));
                sql += ", " + SqlFormat.toSqlString(getResString(R.string.paypal));

            } else {
                // The daily form sums each money column per date, IsInput and pattern name, and
                // fills the per-bill columns with '' or 0 so both forms return the same 23 columns
                // in the same order.
                if (isShowDaily) {
                    sqlFrom = " select '' as Number,"
                            + " '' as NumRegester, "
                            + "Bills.Date, "
                            + "'' as DateTime, "
                            + "'' as CustomerName , "
                            + "BillsPatterns." + currencyOn + " as TypeBill , "
                            + "sum(Coalesce(Bills.TotalMats, 0)) as TotalMats , "
                            + "0 as VAT , "
                            + "sum(Coalesce(Bills.Total, 0)) as Total, "
                            + "sum(Coalesce(Bills.Disc, 0)) as Disc , "
                            + "sum(Coalesce(Bills.Extra, 0)) as Extra , "
                            + "sum(Coalesce(Bills.Tax, 0)) as Tax , "
                            + "sum(Coalesce(Bills.TotalFinal, 0)) as TotalFinal , "
                            + "sum(Coalesce(Bills.PayCash, 0)) as PayCash , "
                            + "sum(Coalesce(Bills.PayBank, 0)) as PayBank , "
                            + "sum(Coalesce(Bills.TotalNet, 0)) as TotalNet , "
                            + "'' as Notes , "
                            + "'' as PayType , "
                            + "BillsPatterns.IsInput as IsInput , "
                            + "'' as StoreName , "
                            + "'' as CostName , "
                            + "'' as UserName , "
                            + "'00000000-0000-0000-0000-000000000000' as BillGUID  "
                            + "from Bills  "
                            + "inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID  "
                            + "inner join Stores on Stores.Guid = Bills.StoreGUID  "
                            + "left join Customers on Customers.Guid = Bills.CustGUID  "
                            + "left join Users on Users.Guid = Bills.UserGUID ";
                } else {
                    // The per-bill form returns one row per bill, with null totals turned into 0
                    // and a missing customer name into ''.
                    sqlFrom = " select Bills.Number,"
                            + " Bills.NumberRegester as NumRegester, "
                            + "Bills.Date, "
                            + "Bills.DateTime, "
                            + "Coalesce(Customers." + currencyOn + ", '') as CustomerName , "
                            + "BillsPatterns." + currencyOn + " as TypeBill , "
                            + "Coalesce(Bills.TotalMats, 0) as TotalMats ";

                    // With the VAT column visible, each bill's VAT is the sum of VAT over its
                    // BillItems rows matched by ParentGUID; otherwise a constant 0 avoids the
                    // subquery.
                    if (isShowVATItems)
                        sqlFrom += ", (select sum(VAT) from BillItems where ParentGUID = Bills.GUID) as VAT ";
                    else
                        sqlFrom += ", 0 as VAT ";

                    // PayType codes 1 to 5 become the localized labels at
                    // AppConstants.payTypeIds[1..5]; any other code, null included, falls to
                    // payTypeIds[0]. Stores and BillsPatterns are inner joins, so a bill without a
                    // matching store or pattern is dropped, while customer, user and cost are left
                    // joins.
                    sqlFrom += ", Coalesce(Bills.Total, 0) as Total, "
                            + "Coalesce(Bills.Disc, 0) as Disc , "
                            + "Coalesce(Bills.Extra, 0) as Extra , "
                            + "Coalesce(Bills.Tax, 0) as Tax , "
                            + "Coalesce(Bills.TotalFinal, 0) as TotalFinal , "
                            + "Coalesce(Bills.PayCash, 0) as PayCash , "
                            + "Coalesce(Bills.PayBank, 0) as PayBank , "
                            + "Coalesce(Bills.TotalNet, 0) as TotalNet , "
                            + "Bills.Notes , "
                            + "Case Bills.PayType     When 1 then '" + getLang(AppConstants.payTypeIds[1]) + "'    When 2 then '" + getLang(AppConstants.payTypeIds[2]) + "'    When 3 then '" + getLang(AppConstants.payTypeIds[3]) + "'    When 4 then '" + getLang(AppConstants.payTypeIds[4]) + "'    When 5 then '" + getLang(AppConstants.payTypeIds[5]) + "'    else '" + getLang(AppConstants.payTypeIds[0]) + "'  end as PayType , "
                            + "BillsPatterns.IsInput as IsInput , "
                            + "Stores." + currencyOn + " as StoreName , "
                            + "Coalesce(Cost." + currencyOn + " ,'') as CostName , "
                            + "Coalesce(Users." + currencyOn + ", '') as UserName , "
                            + "Bills.GUID as BillGUID "
                            + " from Bills  "
                            + "inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID  "
                            + "inner join Stores on Stores.Guid = Bills.StoreGUID  "
                            + "left join Customers on Customers.Guid = Bills.CustGUID  "
                            + "left join Users on Users.Guid = Bills.UserGUID  "
                            + "left join Cost on Cost.GUID = Bills.CostGUID ";
                }

                // Both date bounds are inclusive, and only posted bills are listed.
                String whereSql = " where Bills.Date >= '" + dateBegin + "' ";
                whereSql += " and Bills.Date <= '" + dateEnd + "'";
                whereSql += " and (Bills.IsPosted = 1) ";

                // deletedBill switches between bills in the recycle bin and bills outside it;
                // neither mode lists both.
                if (deletedBill)
                    whereSql += " and (Bills.IsRecycleBin = 1) ";
                else
                    whereSql += " and (Bills.IsRecycleBin = 0) ";

                // Each of these GUID filters is added only when its value differs from the
                // all-zero GUID.
                if (!custGuid.equals("00000000-0000-0000-0000-000000000000"))
                    whereSql += " and Bills.CustGUID = '" + custGuid + "' ";

                // Cost and store filters match any GUID in the list AppContext2 builds from the
                // selected value, not only the value itself.
                if (!costCenter.equals("00000000-0000-0000-0000-000000000000"))
                    whereSql += " and (Bills.CostGUID in (" + AppContext2.costGuidList(costCenter) + ")) ";

                // A negative pay-type number adds no filter; 0 or above keeps only bills with that
                // PayType.
                if (number >= 0)
                    whereSql += " and Bills.PayType = " + Integer.toString(number);

                if (!usersGUID.equals("00000000-0000-0000-0000-000000000000"))
                    whereSql += " and Bills.UserGUID = '" + usersGUID + "' ";

                // A typed number matches either Number or the NumberRegester text, so 42 finds
                // Number 42 or reference '42'.
                if (billNumber != 0)
                    whereSql += " and (Bills.Number = " + Integer.toString(billNumber) + " or Bills.NumberRegester = '" + Integer.toString(billNumber) + "')";

                if (!storeGuid.equals("00000000-0000-0000-0000-000000000000"))
                    whereSql += " and (Bills.StoreGUID in (" + AppContext2.storeGuidList(storeGuid) + ")) ";

                // A bill GUID discards every filter gathered above, including dates, posting,
                // recycle-bin and pattern filters, and selects that one bill.
                if (!billGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    whereSql = sqlFrom + " where Bills.GUID = '" + billGuid + "'";
                } else {
                    whereSql = sqlFrom + whereSql;

                    sqlIn = getPatternGuids();

                    // An empty pattern list adds no pattern filter at all.
                    if (!sqlIn.equals("")) {
                        whereSql += " and BillsPatternsGUID in (" + sqlIn + ")";
                    }
                }

                // The GROUP BY lists exactly the non-summed columns of the daily SELECT (date,
                // IsInput and pattern name), as the database requires for aggregated queries.
                if (isShowDaily)
                    whereSql += " group by Bills.Date , BillsPatterns.IsInput";

                if (isShowDaily)
                    whereSql += ", BillsPatterns." + currencyOn;

                // Daily rows sort by date then pattern name; per-bill rows sort by bill number
                // first.
                if (isShowDaily)
                    sql = (whereSql + " order by Bills.Date , BillsPatterns.") + currencyOn;
                else
                    sql = (whereSql + " order by Bills.Number, Bills.Date, BillsPatterns.") + currencyOn;
            }
            // For the normal report the preview title uses bills_preview rather than the
            // bills_report string from getReportTitle.
            reportTitle = deletedBill ? getResString(R.string.deleted_bills_report) : getResString(R.string.bills_preview);
            // Each total shown in the preview follows its column's visibility at the moment the
            // preview opens.
            isShowTotalMats = findColumn("TotalMats").visible;
            isShowTotal = findColumn("Total").visible;
            isShowDisc = findColumn("Disc").visible;
            isShowExtra = findColumn("Extra").visible;
            isShowTax = findColumn("Tax").visible;
            isShowTotalFinal = findColumn("TotalFinal").visible;
            isShowPayCash = findColumn("PayCash").visible;
            isShowPayBank = findColumn("PayBank").visible;
            isShowTotalNet = findColumn("TotalNet").visible;
            // SalesBillPreview receives the finished SQL and these flags; the "isShowVAT" extra
            // carries isShowVATItems.
            preview = new Intent(this, SalesBillPreview.class);
            preview.putExtra("sql", sql);
            preview.putExtra("isDeletedBill", deletedBill);
            preview.putExtra("isShowTotalMats", isShowTotalMats);
            preview.putExtra("isShowTotal", isShowTotal);
            preview.putExtra("isShowDisc", isShowDisc);
            preview.putExtra("isShowExtra", isShowExtra);
            preview.putExtra("isShowTax", isShowTax);
            preview.putExtra("isShowVAT", isShowVATItems);
            preview.putExtra("isShowTotalFinal", isShowTotalFinal);
            preview.putExtra("isShowPayCash", isShowPayCash);
            preview.putExtra("isShowPayBank", isShowPayBank);
            preview.putExtra("isShowTotalNet", isShowTotalNet);
            launchPreview(preview, isAr);
        } catch (Exception e) {
            ArbGlobal.addError("Acc307", e);
        }
    }
}
