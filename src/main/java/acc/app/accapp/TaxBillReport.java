/*
 * Builds the SQL for a VAT report on posted bills from the filter widgets and hands it to
 * TaxBillPreview. startReport binds the widgets from the inflated layout and must run before
 * generateReport, which reads them. buildColumns declares 27 grid columns whose names match the
 * aliases the main query selects. generateReport builds two statements: a main one with one row
 * per bill, or, when the daily box is checked, one row per date, pattern and recycle-bin flag; and
 * a second one that sums BillItems.VAT over the same filters and keys. Both statements go to the
 * preview as the "sql" and "sql2" extras, together with the daily flag.
 */
package acc.app.accapp;

import a.AppConstants;
import a.AppContext2;

import acc.app.acclib.CostEdit;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.StoresEdit;
import acc.db.arbdatabase.ArbDbBarcodeEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;
import d.BillRecord;

public class TaxBillReport extends BaseReportActivity {
    /**
     * Filter widgets are looked up by view id in startReport and stay null until then, so
     * generateReport depends on startReport having run first.
     */
    public ArbDbBarcodeEdit billNumEdit;
    public CustomersEdit customersEdit;
    public CostEdit costEdit;
    public StoresEdit storesEdit;
    /**
     * The daily box switches both queries to per-date grouping and hides per-bill columns; the
     * recycle-bin box removes the IsRecycleBin = 0 condition.
     */
    public CheckBox showDailyCheck;
    public CheckBox showRecycleBinCheck;

    @Override
    public final void generateReport(boolean altName, BillRecord billRecord) {
        super.generateReport(altName, billRecord);
        try {
            if (isReportBlocked()) {
                return;
            }

            boolean isShowDaily = showDailyCheck.isChecked();
            boolean isShowRecycleBin = showRecycleBinCheck.isChecked();

            // In daily mode the columns that describe a single bill are hidden, because the daily
            // query returns blank literals for them. The adjusted column list is then passed to
            // ReportPreview.setSharedRows before the preview opens.
            if (isShowDaily) {
                getColumn("Number").visible = false;
                getColumn("CustomerName").visible = false;
                getColumn("CustomerTax").visible = false;
                getColumn("Notes").visible = false;
                getColumn("PayType").visible = false;
                getColumn("CostName").visible = false;
                getColumn("UserName").visible = false;
                ReportPreview.setSharedRows(columns);
            }

            // colName is spliced into the SQL for BillsPatterns, Customers, Stores, Cost and
            // Users, so the chosen primary or alternate name column has to exist in every table
            // the chosen query uses.
            String colName = AppContext.getNameColumn();
            if (altName) {
                colName = AppContext.getAltNameColumn();
            }

            int billNum = billNumEdit.getInt();
            // dateBegin and dateEnd are inherited fields; they are set here and later quoted into
            // the where clause as text.
            dateBegin = dateBeginEdit.getDateBegin();
            dateEnd = dateEndEdit.getDateEnd();
            String custGuid = customersEdit.getGUID();
            String costGuid = costEdit.getReportGUID();
            String userGuid = usersEdit.getGUID();
            String storeGuid = storesEdit.getReportGUID();

            setFilterEdits(customersEdit, null, null, null);

            String sql = "";
            // In daily mode every selected column is either summed, a literal, or listed in the
            // group by clause below. BeforeVAT, TotalVAT, AfterVAT and VAT are selected as 0 in
            // every row.
            if (isShowDaily) {
                sql = " select '' as Number"
                        + ", Bills.Date "
                        + ", BillsPatterns." + colName + " as TypeBill"
                        + ", '' as CustomerName"
                        + ", '' as CustomerTax "
                        + ", 0 as BeforeVAT"
                        + ", 0 as TotalVAT"
                        + ", 0 as AfterVAT"
                        + ", sum(Coalesce(Bills.TotalMats, 0)) as TotalMats "
                        + ", 0 as VAT "
                        + ", sum(Coalesce(Bills.Total, 0)) as Total"
                        + ", sum(Coalesce(Bills.Disc, 0)) as Disc "
                        + ", sum(Coalesce(Bills.Extra, 0)) as Extra "
                        + ", sum(Coalesce(Bills.Tax, 0)) as Tax "
                        + ", sum(Coalesce(Bills.TotalFinal, 0)) as TotalFinal "
                        + ", sum(Coalesce(Bills.PayCash, 0)) as PayCash "
                        + ", sum(Coalesce(Bills.PayBank, 0)) as PayBank "
                        + ", sum(Coalesce(Bills.TotalNet, 0)) as TotalNet "
                        + ", '' as Notes "
                        + ", '' as PayType "
                        + ", BillsPatterns.IsInput as IsInput "
                        + ", Bills.IsRecycleBin as IsRecycleBin "
                        + ", '' as StoreName "
                        + ", '' as CostName "
                        + ", '' as UserName "
                        + ", '00000000-0000-0000-0000-000000000000' as BillGUID "
                ;
                sql = sql + ", BillsPatterns.Guid as PatternsGUID ";
                // Cost is not joined in daily mode, but the cost filter tests Bills.CostGUID
                // directly and so still applies. The inner join on Stores drops any bill without a
                // matching store.
                sql = sql + " from Bills "
                        + " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID "
                        + " inner join Stores on Stores.Guid = Bills.StoreGUID "
                        + " left join Customers on Customers.Guid = Bills.CustGUID "
                        + " left join Users on Users.Guid = Bills.UserGUID "
                ;
            } else {
                // One row per bill. Coalesce turns missing customer, cost and user names into
                // empty strings, and missing amounts into 0. PayType codes 1 to 5 become the
                // localized names of payTypes[1] to payTypes[5] when the SQL is built; any other
                // code, including null, falls to the else branch and becomes payTypes[0].
                sql = " select Bills.Number"
                        + ", Bills.Date "
                        + ", BillsPatterns." + colName + " as TypeBill "
                        + ", Coalesce(Customers." + colName + ", '') as CustomerName "
                        + ", Coalesce(Customers.TaxNumber, '') as CustomerTax "
                        + ", 0 as BeforeVAT"
                        + ", 0 as TotalVAT"
                        + ", 0 as AfterVAT"
                        + ", Coalesce(Bills.TotalMats, 0) as TotalMats "
                        + ", 0 as VAT "
                        + ", Coalesce(Bills.Total, 0) as Total"
                        + ", Coalesce(Bills.Disc, 0) as Disc "
                        + ", Coalesce(Bills.Extra, 0) as Extra "
                        + ", Coalesce(Bills.Tax, 0) as Tax "
                        + ", Coalesce(Bills.TotalFinal, 0) as TotalFinal "
                        + ", Coalesce(Bills.PayCash, 0) as PayCash "
                        + ", Coalesce(Bills.PayBank, 0) as PayBank "
                        + ", Coalesce(Bills.TotalNet, 0) as TotalNet "
                        + ", Bills.Notes "
                        + ", Case Bills.PayType "
                        + "    When 1 then '" + AppContext.getPayTypeName(AppConstants.payTypes[1]) + "'"
                        + "    When 2 then '" + AppContext.getPayTypeName(AppConstants.payTypes[2]) + "'"
                        + "    When 3 then '" + AppContext.getPayTypeName(AppConstants.payTypes[3]) + "'"
                        + "    When 4 then '" + AppContext.getPayTypeName(AppConstants.payTypes[4]) + "'"
                        + "    When 5 then '" + AppContext.getPayTypeName(AppConstants.payTypes[5]) + "'"
                        + "    else '" + AppContext.getPayTypeName(AppConstants.payTypes[0]) + "' "
                        + " end as PayType "
                        + ", BillsPatterns.IsInput as IsInput "
                        + ", Bills.IsRecycleBin as IsRecycleBin "
                        + ", Stores." + colName + " as StoreName "
                        + ", Coalesce(Cost." + colName + " ,'') as CostName "
                        + ", Coalesce(Users." + colName + ", '') as UserName "
                        + ", Bills.GUID as BillGUID ";
                sql = sql + ", BillsPatterns.Guid as PatternsGUID ";
                sql = sql + " from Bills "
                        + " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID "
                        + " inner join Stores on Stores.Guid = Bills.StoreGUID "
                        + " left join Customers on Customers.Guid = Bills.CustGUID "
                        + " left join Users on Users.Guid = Bills.UserGUID "
                        + " left join Cost on Cost.GUID = Bills.CostGUID "
                ;
            }

            // whereTxt is built once and reused by the main query and the VAT query, so both
            // filter the same bills. Only posted bills with dates inside the inclusive range are
            // kept.
            String whereTxt = " where Bills.Date >= '" + dateBegin + "' ";
            whereTxt = whereTxt + " and Bills.Date <= '" + dateEnd + "'";
            whereTxt = whereTxt + " and (Bills.IsPosted = 1) ";
            if (!isShowRecycleBin) {
                whereTxt = whereTxt + " and (Bills.IsRecycleBin = 0) ";
            }
            // Each GUID filter is added only when its edit returns something other than the
            // all-zero value. The cost and store filters expand into an IN list built by
            // AppContext2 from the chosen GUID.
            if (!custGuid.equals("00000000-0000-0000-0000-000000000000")) {
                whereTxt = whereTxt + " and Bills.CustGUID = '" + custGuid + "' ";
            }
            if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                whereTxt = whereTxt + " and (Bills.CostGUID in (" + AppContext2.getCostGuidList(costGuid, true) + ")) ";
            }
            if (!userGuid.equals("00000000-0000-0000-0000-000000000000")) {
                whereTxt = whereTxt + " and Bills.UserGUID = '" + userGuid + "' ";
            }
            // A bill number of 0 adds no condition; for example, 125 appends Bills.Number = 125.
            if (billNum != 0) {
                whereTxt = whereTxt + " and Bills.Number = " + Integer.toString(billNum);
            }
            if (!storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
                whereTxt = whereTxt + " and (Bills.StoreGUID in (" + AppContext2.getStoreGuidList(storeGuid, true) + ")) ";
            }

            // A bill GUID other than the all-zero value narrows the query to that one bill.
            // whereTxt and the pattern filter are then skipped entirely, so the date, posted and
            // recycle-bin conditions do not apply.
            if (!billRecord.guid.equals("00000000-0000-0000-0000-000000000000")) {
                sql = sql + " where Bills.GUID = '" + billRecord.guid + "'";
            } else {
                sql = sql + whereTxt;
                // An empty pattern filter appends nothing; otherwise the bill's pattern GUID must
                // be in the returned list.
                String filterOfPatterns = getPatternsFilter();
                if (!filterOfPatterns.equals("")) {
                    sql = sql + " and BillsPatternsGUID in (" + filterOfPatterns + ")";
                }
            }

            // The group by lists every non-literal, non-aggregated column the daily query selects:
            // date, IsInput, IsRecycleBin, pattern GUID and pattern name. Rows come out ordered by
            // date, then pattern name.
            if (isShowDaily) {
                sql = sql + " group by Bills.Date "
                        + ", BillsPatterns.IsInput"
                        + ", Bills.IsRecycleBin"
                        + ", BillsPatterns.GUID"
                        + ", BillsPatterns." + colName;
                sql = sql + " order by Bills.Date ";
                sql = sql + ", BillsPatterns." + colName;
            } else {
                // Per-bill rows sort by number, then date, then pattern name, so equal numbers
                // from different patterns are separated by date.
                sql = sql + " order by Bills.Number";
                sql = sql + ", Bills.Date";
                sql = sql + ", BillsPatterns." + colName;
            }

            // The VAT query inner-joins BillItems, so a bill with no items yields no VAT row at
            // all. In daily mode it is keyed like the main daily rows.
            String sqlVAT = "";
            if (isShowDaily) {
                if (!billRecord.guid.equals("00000000-0000-0000-0000-000000000000")) {
                    sqlVAT = " select Bills.Date, sum(BillItems.VAT) as VAT, BillsPatterns.GUID as PatternsGUID, Bills.IsRecycleBin as IsRecycleBin"
                            + " from Bills "
                            + " inner join BillItems on BillItems.ParentGUID = Bills.GUID "
                            + " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID "
                            + " where Bills.GUID = '" + billRecord.guid + "'";
                } else {
                    sqlVAT = " select Bills.Date, sum(BillItems.VAT) as VAT, BillsPatterns.GUID as PatternsGUID, Bills.IsRecycleBin as IsRecycleBin"
                            + " from Bills "
                            + " inner join BillItems on BillItems.ParentGUID = Bills.GUID "
                            + " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID "
                            + "" + whereTxt;
                    String filterOfPatterns = getPatternsFilter();
                    if (!filterOfPatterns.equals("")) {
                        sqlVAT = sqlVAT + " and BillsPatternsGUID in (" + filterOfPatterns + ")";
                    }
                }
                // Daily VAT sums are keyed by date, pattern and recycle-bin flag, matching the daily
                // grouping of the main query.
                sqlVAT = sqlVAT + " group by Bills.Date"
                        + ", BillsPatterns.GUID "
                        + ", Bills.IsRecycleBin "
                ;
            } else {
                // Per-bill VAT rows are keyed by Bills.GUID, which the main query returns as
                // BillGUID.
                if (!billRecord.guid.equals("00000000-0000-0000-0000-000000000000")) {
                    sqlVAT = " select Bills.GUID, sum(BillItems.VAT) as VAT, BillsPatterns.GUID as PatternsGUID"
                            + " from Bills "
                            + " inner join BillItems on BillItems.ParentGUID = Bills.GUID "
                            + " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID "
                            + " where Bills.GUID = '" + billRecord.guid + "'";
                } else {
                    sqlVAT = " select Bills.GUID, sum(BillItems.VAT) as VAT, BillsPatterns.GUID as PatternsGUID"
                            + " from Bills "
                            + " inner join BillItems on BillItems.ParentGUID = Bills.GUID "
                            + " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID "
                            + "" + whereTxt;
                    String filterOfPatterns = getPatternsFilter();
                    if (!filterOfPatterns.equals("")) {
                        sqlVAT = sqlVAT + " and BillsPatternsGUID in (" + filterOfPatterns + ")";
                    }
                }
                sqlVAT = sqlVAT + " group by Bills.GUID"
                        + ", BillsPatterns.GUID "
                ;
            }
            // reportTitle is assigned before showPreview is called, and the daily flag travels in
            // the same intent as both queries.
            reportTitle = getLang(R.string.vat_preview);
            Intent iDlg = new Intent(TaxBillReport.this, TaxBillPreview.class);
            iDlg.putExtra("sql", sql);
            iDlg.putExtra("sql2", sqlVAT);
            iDlg.putExtra("isShowDaily", isShowDaily);
            showPreview(iDlg, altName);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc307", ex);
        }
    }

    @Override
    public final int getReportTitle() {
        return R.string.vat_report;
    }

    /**
     * Declares the columns in the same order and under the same names as the aliases the queries
     * select. initColumns receives 27, which equals the number of columns added below in either
     * cost branch.
     */
    @Override
    public final void buildColumns() {
        initColumns(27);
        addTextColumn(1.0, "Number", R.string.number);
        addDateColumn(1.5, "Date", R.string.acc_date);
        addTextColumn(1.0, "TypeBill", R.string.type_bill).visible = false;
        addTextColumn(1.5, "CustomerName", R.string.customer);
        addTextColumn(1.5, "CustomerTax", R.string.tax_number).visible = false;
        addNumberColumn(1.0, "BeforeVAT", R.string.total_before_tax);
        addNumberColumn(1.0, "TotalVAT", R.string.total_tax);
        addNumberColumn(1.0, "AfterVAT", R.string.total_after_tax);
        addNumberColumn(1.0, "TotalMats", R.string.total_material).visible = false;
        addNumberColumn(1.0, "VAT", R.string.vat).visible = false;
        addNumberColumn(1.0, "Total", R.string.total).visible = false;
        addNumberColumn(1.0, "Disc", R.string.discount).visible = false;
        addNumberColumn(1.0, "Extra", R.string.acc_extra).visible = false;
        addNumberColumn(1.0, "Tax", R.string.tax).visible = false;
        addNumberColumn(1.0, "TotalFinal", R.string.net).visible = false;
        addNumberColumn(1.0, "PayCash", R.string.cash_payment).visible = false;
        addNumberColumn(1.0, "PayBank", R.string.bank_payment).visible = false;
        addNumberColumn(1.0, "TotalNet", R.string.acc_final).visible = false;
        addTextColumn(1.0, "Notes", R.string.notes).visible = false;
        addTextColumn(1.0, "PayType", R.string.payment);
        addHiddenColumn("IsInput");
        addHiddenColumn("IsRecycleBin");
        addTextColumn(1.0, "StoreName", R.string.store).visible = false;
        // Both branches add a CostName column, so the count stays at 27. Only with cost centres
        // enabled is CostName a text column that can be shown.
        if (AppSettings.isCostCenterEnabled()) {
            addTextColumn(1.0, "CostName", R.string.cost_center).visible = false;
        } else {
            addHiddenColumn("CostName");
        }
        addTextColumn(1.0, "UserName", R.string.user).visible = false;
        addHiddenColumn("BillGUID");
        addHiddenColumn("PatternsGUID");
    }

    /**
     * Calls the base method, then finds each filter widget in currView and wires it to this
     * activity.
     */
    @Override
    public void startReport(View currView) {
        super.startReport(currView);

        billNumEdit = currView.findViewById(R.id.editBillNum);
        billNumEdit.setBarcodeListener(this);

        customersEdit = currView.findViewById(R.id.editCustomers);
        customersEdit.setupCustomerList(this);

        costEdit = currView.findViewById(R.id.editCost);
        costEdit.loadCostCenters(this);

        storesEdit = currView.findViewById(R.id.editStores);
        storesEdit.initStoresEdit(this);

        showDailyCheck = currView.findViewById(R.id.checkShowDaily);
        showRecycleBinCheck = currView.findViewById(R.id.checkShowRecycleBin);

        // layoutCost is made visible only when cost centres are enabled. Otherwise costEdit's tag
        // is cleared, and generateReport still calls costEdit.getReportGUID in both cases.
        if (AppSettings.isCostCenterEnabled()) {
            currView.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        } else {
            costEdit.setTag(null);
        }

        initReport("", true, false, false);
    }

    /**
     * Besides returning the layout, this sets reportName as a side effect each time the layout id
     * is requested.
     */
    @Override
    public final int getLayoutId() {
        reportName = "tax_bill_report";
        return R.layout.tax_bill_report;
    }

}
