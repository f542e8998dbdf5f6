/*
 * Builds a VAT report over point-of-sale bills and opens it in TaxPosPreview. startReport wires
 * the filter widgets and defineColumns declares the grid. buildAndOpenPreview then reads those
 * widgets and composes two SQL strings: one for bill header rows, and one for VAT summed from
 * PosItems, either per bill or per day. Both strings are handed to the preview through the Intent.
 * The column names declared in defineColumns must match the aliases produced by the SELECT,
 * because later code finds columns by those names.
 */
package acc.app.accapp;

import common.ReportLabels;
import common.SqlFormat;

import acc.app.acclib.CustomersEdit;
import acc.app.acclib.PosPatternsEdit;
import acc.app.acclib.StateBillSpinner;
import acc.app.acclib.TimeEdit;
import acc.app.acclib.TypeBillSpinner;
import acc.app.acclib.UsersEdit;
import acc.db.arbdatabase.ArbDbBarcodeEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.BillRecord;

/**
 * Report screen for POS bills. It only supplies layout, columns, filter wiring and query text;
 * running the queries and the preview lifecycle happen in BaseReportActivity and TaxPosPreview.
 */
public class TaxPosReport extends BaseReportActivity {

    /**
     * Options read once per preview build: the daily summary, whether exported bills are included,
     * exported bills only, and recycle-bin rows.
     */
    public CheckBox showDailyCheck;
    public CheckBox showIntegratedCheck;
    public CheckBox showIntegratedOnlyCheck;
    public CheckBox showRecycleBinCheck;

    /**
     * Besides returning the layout, this sets reportName as a side effect, so reportName is only
     * assigned once the base class asks for the layout.
     */
    @Override
    public final int getLayoutResId()
    {
        reportName = "tax_pos_report";
        return R.layout.tax_pos_report;
    }

    @Override
    public final int getTitleResId() {
        return R.string.vat_report;
    }

    /**
     * Filter widgets bound in startReport. They stay null until startReport runs, so
     * buildAndOpenPreview depends on that call having happened first.
     */
    public TypeBillSpinner typeBillSpinner;
    public TimeEdit startTimeEdit;
    public TimeEdit endTimeEdit;
    public PosPatternsEdit patternsEdit;
    public ArbDbBarcodeEdit billNumberEdit;
    public CustomersEdit customersEdit;
    public UsersEdit usersEdit;
    public StateBillSpinner stateBillSpinner;

    /**
     * Declares exactly 31 columns (28 visible or toggleable plus 3 hidden), matching
     * SetColsCount(31). Adding a column means raising that count and adding a same-named alias to
     * both SELECT branches in buildAndOpenPreview.
     */
    @Override
    public final void defineColumns() {
        SetColsCount(31);
        
        addTextColumn(1.0d, "Number", R.string.number);
        addTextColumn(1.0d, "NumberDay", R.string.no_daily);
        addDateColumn(1.5d, "Date", R.string.acc_date);
        addTimeColumn(1.0d, "DateTime", R.string.time).visible = false;

        addTextColumn(1.5d, "CustomerName", R.string.customer);
        addTextColumn(1.5d, "CustomerTax", R.string.tax_number).visible = false;

        // BeforeVAT, TotalVAT and AfterVAT are selected as constant 0 in every query branch, so
        // their values must be filled after loading. The same holds for VAT.
        addNumberColumn(1.0d, "BeforeVAT", R.string.total_before_tax);
        addNumberColumn(1.0d, "TotalVAT", R.string.total_tax);
        addNumberColumn(1.0d, "AfterVAT", R.string.total_after_tax);

        addNumberColumn(1.0d, "TotalMats", R.string.total_material).visible = false;
        addNumberColumn(1.0d, "VAT", R.string.vat).visible = false;
        addNumberColumn(1.0d, "Total", R.string.total).visible = false;
        addNumberColumn(1.0d, "Disc", R.string.discount).visible = false;
        addNumberColumn(1.0d, "Extra", R.string.acc_extra).visible = false;
        addNumberColumn(1.0d, "Tax", R.string.tax).visible = false;
        addNumberColumn(1.0d, "TotalFinal", R.string.net).visible = false;
        addNumberColumn(1.0d, "PayCash", R.string.cash_payment).visible = false;
        addNumberColumn(1.0d, "PayBank", R.string.bank_payment).visible = false;
        addNumberColumn(1.0d, "TotalNet", R.string.acc_final).visible = false;

        addTextColumn(1.0d, "Notes", R.string.notes).visible = false;
        addTextColumn(1.0d, "StateBill", R.string.state).visible = false;
        addTextColumn(1.0d, "PayType", R.string.payment).visible = false;
        addTextColumn(1.5d, "TypeBill", R.string.type_bill).visible = false;
        addTextColumn(1.5d, "TypePos", R.string.type_pos).visible = false;
        addTextColumn(1.0d, "CloseType", R.string.closing_bill).visible = false;
        addTextColumn(1.0d, "UserName", R.string.user).visible = false;
        addTextColumn(1.0d, "EditorName", R.string.distributor).visible = false;
        addTextColumn(1.0d, "UserCreateName", R.string.user_first).visible = false;
        // The hidden columns carry the bill GUID, the numeric state and the recycle-bin flag. In
        // daily mode PosGUID is the constant all-zero GUID string.
        addHiddenColumn("PosGUID");
        addHiddenColumn("StateBillID");
        addHiddenColumn("IsRecycleBin");
    }

    @Override
    public void startReport(View view) {
        // The base class sets up its own editors first; startDateEdit, endDateEdit and
        // userFilterEdit, used later, come from there.
        super.startReport(view);

        startTimeEdit = view.findViewById(R.id.editStartTime);
        startTimeEdit.setSource(this);
        // The start time of 00:00 and end time of 23:59 make the default range cover whole days
        // once combined with the date editors in buildAndOpenPreview.
        startTimeEdit.setTime(0, 0);

        endTimeEdit = view.findViewById(R.id.editEndTime);
        endTimeEdit.setSource(this);
        endTimeEdit.setTime(23, 59);

        billNumberEdit = view.findViewById(R.id.editBillNum);
        billNumberEdit.setBarcodeListener(this);

        usersEdit = view.findViewById(R.id.editUsersFirst);
        usersEdit.setupUsersData(this);

        customersEdit = view.findViewById(R.id.editCustomers);
        customersEdit.setupCustomerList(this);
        customersEdit.appendAccountFilter(false, "00000000-0000-0000-0000-000000000000");

        stateBillSpinner = view.findViewById(R.id.spinnerState);
        stateBillSpinner.loadStateBillItems(this, true);

        typeBillSpinner = view.findViewById(R.id.spinnerTypeBill);
        typeBillSpinner.loadTypeBillItems(this, true);

        patternsEdit = view.findViewById(R.id.editPatterns);
        patternsEdit.initPatternsEdit(this);
        patternsEdit.appendGuidFilter();

        showDailyCheck = view.findViewById(R.id.checkShowDaily);
        showIntegratedCheck = view.findViewById(R.id.checkShowIntegratedBills);
        showIntegratedOnlyCheck = view.findViewById(R.id.checkShowIntegratedBillsOnly);
        showRecycleBinCheck = view.findViewById(R.id.checkShowRecycleBin);
    }

    @Override
    public final void buildAndOpenPreview(boolean overwrite, BillRecord r) {
        // The base preparation runs first; every exception below is caught and logged under
        // "Acc307", so a failure silently skips opening the preview.
        super.buildAndOpenPreview(overwrite, r);
        try {
            boolean isDaily = showDailyCheck.isChecked();
            boolean isIntegrated = showIntegratedCheck.isChecked();
            boolean showIntegratedOnly = showIntegratedOnlyCheck.isChecked();
            boolean showRecycleBin = showRecycleBinCheck.isChecked();

            // Daily mode collapses bills into one row per date, state and recycle-bin flag, so
            // per-bill text columns carry only empty strings and are hidden. Nothing in this
            // method turns them visible again afterwards.
            if (isDaily) {
                getColumn("Number").visible = false;
                getColumn("NumberDay").visible = false;
                getColumn("DateTime").visible = false;
                getColumn("CustomerTax").visible = false;
                getColumn("CustomerName").visible = false;
                getColumn("Notes").visible = false;
                getColumn("PayType").visible = false;
                getColumn("TypeBill").visible = false;
                getColumn("TypePos").visible = false;
                getColumn("CloseType").visible = false;
                getColumn("UserName").visible = false;
                getColumn("EditorName").visible = false;
                getColumn("UserCreateName").visible = false;
                ReportPreview.setSharedRows(sharedRows);
            }

            // overwrite switches every display name in the query (customer, pattern, users) to the
            // alternate name column instead of the default one.
            String rowItemsName = AppContext.getNameColumn();
            if (overwrite)
                rowItemsName = AppContext.getAltNameColumn();

            int billNumber = billNumberEdit.getInt();

            // The time editors combine their time with the chosen dates. With the defaults, start
            // is the start date at 00:00 and end is the end date at 23:59, and both bounds are
            // used inclusively below.
            startDateTime = startTimeEdit.getDateTimeStart(startDateEdit.getDate());
            endDateTime = endTimeEdit.getDateTimeEnd(endDateEdit.getDateEnd());
            String customerGuidStr = customersEdit.getGUID();
            String userFirstGuid = userFilterEdit.getGUID();
            String userCreateGuid = usersEdit.getGUID();
            String patternGuid = patternsEdit.getGUID();

            addReportFilters(customersEdit, null, null, null);

            // Spinner index 0 adds no filter; any other index maps to the stored code minus one,
            // e.g. index 2 filters StateBill = 1.
            int stateBillIndex = stateBillSpinner.getIndex();
            int typeBillIndex = typeBillSpinner.getIndex();

            String selectSqlStr;
            // Every money column is multiplied by -1 when the bill's pattern has TypeMerge = 1,
            // and by 1 otherwise. In daily mode the sums therefore net these bills against the
            // others: a 100 Total and a 40 Total from a TypeMerge 1 pattern on the same date give
            // 60.
            if (isDaily) {
                selectSqlStr = " select '' as Number, '' as NumberDay, Pos.Date, '' as DateTime, '' as CustomerName, '' as CustomerTax , 0 as BeforeVAT, 0 as TotalVAT, 0 as AfterVAT, sum(Pos.TotalMats * case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as TotalMats , 0 as VAT ";
                selectSqlStr += ", sum(Pos.Total * case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Total, sum(Pos.Disc * case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Disc ";
                selectSqlStr += ", sum(Pos.Extra * case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Extra , sum(Pos.Tax * case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Tax , sum(Pos.TotalFinal * case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as TotalFinal , sum(Pos.PayCash * case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as PayCash , sum(Pos.PayBank * case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as PayBank , sum(Pos.TotalNet * case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as TotalNet , '' as Notes ";
                selectSqlStr += ", '' as StateBill , '' as PayType , '' as TypeBill , '' as TypePos , '' as CloseType , '' as UserName , '' as EditorName , '' as UserCreateName ";
                selectSqlStr += ", '00000000-0000-0000-0000-000000000000' as PosGUID , Pos.StateBill as StateBillID , Pos.IsRecycleBin as IsRecycleBin ";

                selectSqlStr += " from Pos ";
                selectSqlStr += " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";
            } else {
                // Per-bill rows. Customers and Users are left joined with Coalesce so bills
                // without a customer or user still appear with '' names. The inner join on
                // PosPatterns drops bills whose pattern row is missing.
                selectSqlStr = " select Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime, Coalesce(Customers." + rowItemsName + ", '') as CustomerName , Coalesce(Customers.TaxNumber, '') as CustomerTax ";
                selectSqlStr += ", 0 as BeforeVAT, 0 as TotalVAT, 0 as AfterVAT, Pos.TotalMats * ";
                selectSqlStr += " case PosPatterns.TypeMerge    when 1 then -1    else 1  end";
                selectSqlStr += " as TotalMats , 0 as VAT ";

                selectSqlStr += ", Pos.Total * ";
                selectSqlStr += " case PosPatterns.TypeMerge    when 1 then -1    else 1  end";
                selectSqlStr += " as Total, Pos.Disc * ";
                selectSqlStr += " case PosPatterns.TypeMerge    when 1 then -1    else 1  end";
                selectSqlStr += " as Disc ";

                selectSqlStr += ", Pos.Extra * ";
                selectSqlStr += " case PosPatterns.TypeMerge    when 1 then -1    else 1  end";
                selectSqlStr += " as Extra , Pos.Tax * ";
                selectSqlStr += " case PosPatterns.TypeMerge    when 1 then -1    else 1  end";
                selectSqlStr += " as Tax , Pos.TotalFinal * ";
                selectSqlStr += " case PosPatterns.TypeMerge    when 1 then -1    else 1  end";
                selectSqlStr += " as TotalFinal , Pos.PayCash * ";
                selectSqlStr += " case PosPatterns.TypeMerge    when 1 then -1    else 1  end";
                selectSqlStr += " as PayCash , Pos.PayBank * ";
                selectSqlStr += " case PosPatterns.TypeMerge    when 1 then -1    else 1  end";
                selectSqlStr += " as PayBank , Pos.TotalNet * ";
                selectSqlStr += " case PosPatterns.TypeMerge    when 1 then -1    else 1  end";
                selectSqlStr += " as TotalNet , Pos.Notes ";

                // State, payment type and bill type are translated into label text inside the SQL
                // through CASE expressions built from ReportLabels entries. Any code that is not
                // listed falls to entry 0.
                selectSqlStr += ", Case Pos.StateBill     When 1 then '" + AppContext.getLangString(ReportLabels.stateBillNames[1])
                        + "'    When 2 then '" + AppContext.getLangString(ReportLabels.stateBillNames[2])
                        + "'    When 3 then '" + AppContext.getLangString(ReportLabels.stateBillNames[3])
                        + "'    else '" + AppContext.getLangString(ReportLabels.stateBillNames[0]) + "'  end as StateBill ";
                selectSqlStr += ", Case Pos.PayType     When 1 then '" + AppContext.getLangString(ReportLabels.payTypeNames[1])
                        + "'    When 2 then '" + AppContext.getLangString(ReportLabels.payTypeNames[2])
                        + "'    When 3 then '" + AppContext.getLangString(ReportLabels.payTypeNames[3])
                        + "'    When 4 then '" + AppContext.getLangString(ReportLabels.payTypeNames[4])
                        + "'    When 5 then '" + AppContext.getLangString(ReportLabels.payTypeNames[5])
                        + "'    else '" + AppContext.getLangString(ReportLabels.payTypeNames[0]) + "'  end as PayType ";
                selectSqlStr += ", Case Pos.TypeBill     When 1 then '" + AppContext.getLangString(ReportLabels.typeBillNames[1])
                        + "'    When 2 then '" + AppContext.getLangString(ReportLabels.typeBillNames[2])
                        + "'    When 3 then '" + AppContext.getLangString(ReportLabels.typeBillNames[3])
                        + "'    else '" + AppContext.getLangString(ReportLabels.typeBillNames[0]) + "'  end as TypeBill";

                selectSqlStr += " , PosPatterns." + rowItemsName + " as TypePos , Pos.CloseType ";

                selectSqlStr += ", Coalesce(Users." + rowItemsName + ", '') as UserName , Coalesce(Editor." + rowItemsName + ", '') as EditorName , Coalesce(Users2." + rowItemsName + ", '') as UserCreateName ";
                selectSqlStr += ", Pos.GUID as PosGUID , Pos.StateBill as StateBillID , Pos.IsRecycleBin as IsRecycleBin ";
                selectSqlStr += " from Pos ";
                selectSqlStr += " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID ";
                selectSqlStr += " left join Customers on Customers.Guid = Pos.CustomerGUID ";
                selectSqlStr += " left join Users on Users.Guid = Pos.UserGUID ";
                selectSqlStr += " left join Users as Editor on Editor.Guid = Pos.EditorGUID ";
                selectSqlStr += " left join Users as Users2 on Users2.Guid = Pos.UserCreateGUID ";
            }

            // Both date bounds are inclusive, compared on Pos.DateTime rather than Pos.Date.
            String tempWhere = " where Pos.DateTime >= '" + startDateTime + "' ";
            tempWhere += " and Pos.DateTime <= '" + endDateTime + "'";

            // Each GUID filter is appended only when the editor's GUID differs from the all-zero
            // GUID string.
            if (!customerGuidStr.equals("00000000-0000-0000-0000-000000000000"))
                tempWhere += " and Pos.CustomerGUID = '" + customerGuidStr + "' ";

            if (!userFirstGuid.equals("00000000-0000-0000-0000-000000000000")) {
                // The user filter matches bills where that user is either the user or the editor,
                // hence the parentheses around the OR.
                tempWhere += " and (Pos.UserGUID = '" + userFirstGuid + "' ";
                tempWhere += "or Pos.EditorGUID = '" + userFirstGuid + "')";
            }

            if (!userCreateGuid.equals("00000000-0000-0000-0000-000000000000"))
                tempWhere += " and Pos.UserCreateGUID = '" + userCreateGuid + "' ";

            if (!patternGuid.equals("00000000-0000-0000-0000-000000000000"))
                tempWhere += " and Pos.PosPatternsGUID = '" + patternGuid + "' ";
            // appendPatternFilter returns a further clause built by the patterns editor for table
            // alias "Pos"; it is appended even when a single pattern GUID was already added above.
            tempWhere += patternsEdit.appendPatternFilter("Pos");

            if (stateBillIndex > 0) {
                tempWhere += " and Pos.StateBill = " + Integer.toString(stateBillIndex - 1);
            }

            if (typeBillIndex > 0) {
                tempWhere += " and Pos.TypeBill = " + Integer.toString(typeBillIndex - 1);
            }

            // A bill number of 0 adds no number filter.
            if (billNumber != 0) {
                tempWhere += " and Pos.Number = " + Integer.toString(billNumber);
            }

            // Unchecked integration limits rows to IsExport = 0. When checked, the only-integrated
            // option narrows to IsExport = 1; otherwise both are kept. The only-integrated option
            // has no effect while integration is unchecked.
            if (!isIntegrated) {
                tempWhere += " and Pos.IsExport = 0 ";
            } else if (showIntegratedOnly) {
                tempWhere += " and Pos.IsExport = 1 ";
            }

            if (!showRecycleBin) {
                tempWhere += " and (Pos.IsRecycleBin = 0) ";
            }

            // business type 7 only sees the current user's bills
            if (SqlFormat.businessType == 7)
                tempWhere += " and (Pos.UserGUID = '" + AppContext.currentUserGuid + "' or Pos.EditorGUID = '" + AppContext.currentUserGuid + "') ";

            String sql1;
            // A non-zero record GUID restricts the query to that single bill and replaces
            // tempWhere entirely, so the date, user, export, recycle-bin and business-type
            // conditions are all dropped.
            if (!r.guid.equals("00000000-0000-0000-0000-000000000000")) {
                sql1 = selectSqlStr + " where Pos.GUID = '" + r.guid + "'";
            } else {
                sql1 = selectSqlStr + tempWhere;
            }

            // Daily grouping keys are Date, StateBill and IsRecycleBin, so one date can yield
            // several rows, e.g. one for state 0 and one for state 1.
            if (isDaily) {
                sql1 += " group by Pos.Date, Pos.StateBill, Pos.IsRecycleBin ";
                sql1 += " order by Pos.Date ";
            } else {
                sql1 += " order by Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime ";
            }

            // Second query: VAT summed from PosItems with the same TypeMerge sign and the same
            // filter text. Its grouping (per date, state and recycle flag, or per bill GUID) lines
            // up with the keys of the main query's rows. Its inner join on PosItems means bills
            // without items produce no VAT row.
            String selectSqlStr2;
            if (isDaily) {
                selectSqlStr2 = " select Pos.Date, sum(PosItems.VAT * ";
                selectSqlStr2 += " case PosPatterns.TypeMerge    when 1 then -1    else 1  end";
                selectSqlStr2 += ") as VAT, Pos.StateBill, Pos.IsRecycleBin from Pos";
                selectSqlStr2 += " inner join PosItems on PosItems.ParentGUID = Pos.GUID ";
                selectSqlStr2 += " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID  ";

                if (!r.guid.equals("00000000-0000-0000-0000-000000000000"))
                    selectSqlStr2 += " where Pos.GUID = '" + r.guid + "'";
                else
                    selectSqlStr2 += tempWhere;

                selectSqlStr2 += " group by Pos.Date, Pos.StateBill, Pos.IsRecycleBin ";
            } else {
                selectSqlStr2 = " select Pos.GUID, sum(PosItems.VAT * ";
                selectSqlStr2 += " case PosPatterns.TypeMerge    when 1 then -1    else 1  end";
                selectSqlStr2 += ") as VAT from Pos ";
                selectSqlStr2 += " inner join PosItems on PosItems.ParentGUID = Pos.GUID ";
                selectSqlStr2 += " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID  ";

                if (!r.guid.equals("00000000-0000-0000-0000-000000000000"))
                    selectSqlStr2 += " where Pos.GUID = '" + r.guid + "'";
                else
                    selectSqlStr2 += tempWhere;

                selectSqlStr2 += " group by Pos.GUID ";
            }

            previewTitle = getLang(R.string.vat_preview);

            // The preview receives both SQL strings plus the daily flag under the keys "sql",
            // "sql2" and "isShowDaily"; TaxPosPreview must read the same keys.
            Intent previewIntent = new Intent(TaxPosReport.this, TaxPosPreview.class);
            previewIntent.putExtra("sql", sql1);
            previewIntent.putExtra("sql2", selectSqlStr2);
            previewIntent.putExtra("isShowDaily", isDaily);

            openPreview(previewIntent, overwrite);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc307", ex);
        }
    }

}
