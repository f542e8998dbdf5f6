/*
 * Builds a sales report over point-of-sale bills, or over recycle-bin bills when the launching
 * intent sets isDeletedBill, and opens SalesPosPreview to show it. startReport binds the filter
 * widgets, gives them defaults and hides filter groups according to restaurant mode,
 * SqlFormat.businessType and the deleted-bill flag. defineColumns declares the report columns, and
 * their visibility later decides which costly subqueries the query includes and which flags the
 * preview receives. runReport reads every filter and builds either an EXECUTE call with positional
 * arguments or an inline SELECT with its own WHERE clause, then passes the SQL and the visibility
 * flags through an Intent. The widget fields are assigned only in startReport, so it must run
 * before runReport, and readIntentExtras must run before getLayoutResId and getTitleResId for the
 * deleted-bill mode to reach the title and report name.
 */
package acc.app.accapp;

import a.ConcatHelper;
import a.AppConstants;
import a.SqlFormat;

import acc.app.acclib.CustomersEdit;
import acc.app.acclib.PaymentSpinner;
import acc.app.acclib.StateBillSpinner;
import acc.app.acclib.TablesEdit;
import acc.app.acclib.TimeEdit;
import acc.app.acclib.TypeBillSpinner;
import acc.app.acclib.UsersEdit;
import acc.app.acclib.WaitersEdit;
import acc.db.arbdatabase.ArbDbBarcodeEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;
import d.BillRecord;

/**
 * Several names used below, such as startDateEdit, endDateEdit, userEdit, dateFrom, dateTo,
 * useSqlServer, columns, reportName, previewTitle and historyCustomerGuid, are not declared in
 * this class and come from BaseReportActivity or its ancestors.
 */
public class SalesPosReport extends BaseReportActivity {
    /**
     * Holds either a bill number or a bill GUID. runReport uses ArbSQLGlobal.isValueGUID to tell
     * the two apart, and onItemChosen always fills it with a GUID.
     */
    public ArbDbBarcodeEdit billNumEdit;
    /**
     * Stays false until readIntentExtras copies it from the intent. It switches the title, report
     * name and preview title, the recycle-bin condition in the query, and which layouts
     * startReport hides.
     */
    public boolean isDeletedBill = false;
    public TimeEdit startTimeEdit;
    public TimeEdit endTimeEdit;
    public StateBillSpinner stateBillSpinner;
    public TypeBillSpinner typeBillSpinner;
    public TablesEdit tablesEdit;
    public CustomersEdit customersEdit;
    public WaitersEdit waitersEdit;
    public PaymentSpinner paymentSpinner;
    /**
     * Daily mode collapses the bills into one row per date and hides the per-bill columns in
     * runReport.
     */
    public CheckBox dailyCheck;
    /**
     * When unchecked, the local query keeps only bills with IsExport = 0. When checked,
     * integratedBillsOnlyCheck then chooses between IsExport = 1 only and no IsExport condition at
     * all.
     */
    public CheckBox integratedBillsCheck;
    public CheckBox integratedBillsOnlyCheck;
    public UsersEdit usersFirstEdit;
    public UsersEdit editorUsersEdit;

    /**
     * These choose the CloseType filter: userRadio adds CloseType = 0, waiterRadio adds CloseType
     * = 1, and when neither is checked no CloseType clause is added.
     */
    public RadioButton userRadio;
    public RadioButton waiterRadio;

    @Override
    public void startReport(View view) {
        super.startReport(view);

        startTimeEdit = (TimeEdit) view.findViewById(R.id.editStartTime);
        // Each time edit is tied to this activity before its time is set, and later it is combined
        // with the matching date edit to form dateFrom or dateTo.
        startTimeEdit.setSource(this);
        // With the defaults 00:00 here and 23:59 below, a run with untouched times covers the
        // whole of each day from the start date to the end date.
        startTimeEdit.setTime(0, 0);

        endTimeEdit = (TimeEdit) view.findViewById(R.id.editEndTime);
        endTimeEdit.setSource(this);
        endTimeEdit.setTime(23, 59);

        billNumEdit = (ArbDbBarcodeEdit) view.findViewById(R.id.editBillNum);
        billNumEdit.setBarcodeListener(this);

        tablesEdit = (TablesEdit) view.findViewById(R.id.editTables);
        tablesEdit.initTablesEdit(this);

        usersFirstEdit = (UsersEdit) view.findViewById(R.id.editUsersFirst);
        usersFirstEdit.setupUsersData(this);

        editorUsersEdit = (UsersEdit) view.findViewById(R.id.editEditor);
        editorUsersEdit.setupUsersData(this);

        customersEdit = (CustomersEdit) view.findViewById(R.id.editCustomers);
        customersEdit.setupCustomerList(this);
        customersEdit.appendAccountFilter(false, "00000000-0000-0000-0000-000000000000");

        waitersEdit = (WaitersEdit) view.findViewById(R.id.editWaiters);
        waitersEdit.setupWaitersData(this);

        stateBillSpinner = (StateBillSpinner) view.findViewById(R.id.spinnerState);
        // runReport reads this spinner's index with an offset of one: index 0 adds no state clause
        // and index n filters on StateBill = n - 1. The item list loaded here has to keep that
        // layout.
        stateBillSpinner.loadStateBillItems(this, true);

        typeBillSpinner = (TypeBillSpinner) view.findViewById(R.id.spinnerTypeBill);
        // The bill type spinner uses the same offset of one as the state spinner: index 0 means no
        // filter and index n means TypeBill = n - 1.
        typeBillSpinner.loadTypeBillItems(this, true);

        paymentSpinner = (PaymentSpinner) view.findViewById(R.id.spinnerPayment);
        // runReport uses getNumber from this spinner, not an index. The local query adds a PayType
        // clause only when the number is zero or more.
        paymentSpinner.loadExtendedItems(this);

        RadioButton noneRadio = (RadioButton)view.findViewById(R.id.radioNone);
        userRadio = (RadioButton)view.findViewById(R.id.radioUser);
        waiterRadio = (RadioButton)view.findViewById(R.id.radioWaiter);

        dailyCheck = (CheckBox)view.findViewById(R.id.checkShowDaily);
        integratedBillsCheck =(CheckBox)view.findViewById(R.id.checkShowIntegratedBills);
        integratedBillsOnlyCheck= (CheckBox)view.findViewById(R.id.checkShowIntegratedBillsOnly);

        // Outside restaurant mode the table and waiter filters are hidden. defineColumns hides the
        // TableName and HostName columns under the same setting.
        if(!AppSettings.isRestaurant()) {
            View lay = view.findViewById(R.id.layoutRestaurant);
            lay.setVisibility(View.GONE);
        }

        // For businessType 7 the editor filter group is hidden, and runReport replaces the editor
        // filter with AppContext.defaultEditorGuid no matter what the widget holds.
        if(SqlFormat.businessType == 7) {
            ConcatHelper.setVisibilityPair(view, R.id.layoutRestaurant, View.GONE, R.id.layoutUser, View.GONE);
            ConcatHelper.setVisibilityPair(view, R.id.layoutUserFirst, View.GONE, R.id.layoutEditor, View.GONE);
            ConcatHelper.setVisibilityPair(view, R.id.layoutTypeReport, View.GONE, R.id.layoutTypeBill, View.GONE);
            view.findViewById(R.id.layoutState).setVisibility(View.GONE);
        }

        // For businessType 14 most filter groups are hidden, matching defineColumns, which for
        // this value hides the payment, bill type, user and tax columns.
        if(SqlFormat.businessType == 14) {
            ConcatHelper.setVisibilityPair(view, R.id.layoutCustomer, View.GONE, R.id.layoutState, View.GONE);
            ConcatHelper.setVisibilityPair(view, R.id.layoutRestaurant, View.GONE, R.id.layoutPayment, View.GONE);
            ConcatHelper.setVisibilityPair(view, R.id.layoutTypeBill, View.GONE, R.id.layoutUser, View.GONE);
            ConcatHelper.setVisibilityPair(view, R.id.layoutUserFirst, View.GONE, R.id.layoutTypeReport, View.GONE);
            ConcatHelper.setVisibilityPair(view, R.id.layoutShowIntegratedBills, View.GONE, R.id.layoutShowIntegratedBillsOnly, View.GONE);
        }

        // In deleted-bill mode the daily, integrated-bill and report-type toggles are hidden. Only
        // their layouts are hidden, so the checkboxes are still read by runReport with whatever
        // state they hold.
        if(isDeletedBill){
            ConcatHelper.setVisibilityPair(view, R.id.layoutShowDaily, View.GONE, R.id.layoutShowIntegratedBills, View.GONE);
            ConcatHelper.setVisibilityPair(view, R.id.layoutShowIntegratedBillsOnly, View.GONE, R.id.layoutTypeReport, View.GONE);
        }
        // Defaults are applied last, after every widget above has been found and set up.
        applyDefaults();
    }

    @Override
    public final int getLayoutResId() {
        // Depends on isDeletedBill, so readIntentExtras must already have run. In deleted mode the
        // suffix is appended to the current reportName; otherwise reportName is replaced by
        // "sales_report".
        reportName = isDeletedBill? reportName + "recycle_bin_pos_report_bill" : "sales_report";
        return R.layout.sales_pos_report;
    }

    @Override
    public final int getTitleResId() {
        // Also reads isDeletedBill, so the same call order applies as for getLayoutResId.
        return isDeletedBill ? R.string.deleted_bills_report :  R.string.sales_report;
    }

    @Override
    public final void defineColumns() {
        // Both branches below name the same 32 columns, counting those passed to hideColumn, in
        // the order the local query selects them: Number through TaxID, then PosGUID and
        // CustomerGUID. Adding or moving a column means changing both query shapes as well.
        setColumnCount(32);
        addTextColumn(1, "Number", R.string.number);
        addTextColumn(1, "NumberDay", R.string.no_daily);
        addDateColumn(2, "Date", R.string.acc_date);
        // DateTime is hidden by default, but the query still selects it so that the column order
        // matches.
        Column tempColumn = addDateTimeColumn(2, "DateTime", R.string.time); tempColumn.visible = false;
        addTextColumn(2, "CustomerName", R.string.customer);

        boolean isRestaurant = AppSettings.isRestaurant();
        // Table and waiter columns are shown only in restaurant mode and only when businessType is
        // neither 14 nor 7. In every other case they are declared hidden, so their positions stay
        // fixed.
        if(isRestaurant && !(SqlFormat.businessType == 14 || SqlFormat.businessType == 7)) {
            addTextColumn(1, "TableName", R.string.table);
            addTextColumn(1, "HostName", R.string.waiter);
        } else {
            hideColumn("TableName");
            hideColumn("HostName");
        }
        // For businessType 14 the amount columns are present but start hidden, TotalNet is
        // labelled as net, Qty is visible, and the discount, extra, payment and user columns are
        // declared hidden.
        if(SqlFormat.businessType == 14) {
            tempColumn = addNumberColumn(1, "TotalMats", R.string.total_material); tempColumn.visible = false;
            tempColumn = addNumberColumn(1, "ItemsDisc", R.string.items_disc); tempColumn.visible = false;
            tempColumn = addNumberColumn(1, "ItemsExtra", R.string.items_extra); tempColumn.visible = false;
            tempColumn = addNumberColumn(1, "VAT", R.string.vat); tempColumn.visible = false;
            tempColumn = addNumberColumn(1, "Total", R.string.total); tempColumn.visible = false;
            hideColumn("Disc"); hideColumn("Extra");
            tempColumn = addNumberColumn(1, "Tax", R.string.tax);  tempColumn.visible = false;
            tempColumn = addNumberColumn(1, "TotalFinal", R.string.total_final);  tempColumn.visible = false;
            hideColumn("PayCash"); hideColumn("PayBank");
            tempColumn = addNumberColumn(1, "TotalNet", R.string.net);
            tempColumn = addQtyColumn("Qty", R.string.qty);
            tempColumn = addTextColumn(1, "Notes", R.string.notes);  tempColumn.visible = false;
            tempColumn = addTextColumn(1, "StateBill", R.string.state);
            hideColumn("PayType"); hideColumn("TypeBill"); hideColumn("TypePos");
            hideColumn("CloseType"); hideColumn("UserName"); hideColumn("EditorName");
            hideColumn("UserCreateName"); hideColumn("TaxID");
        }
        else {
            // In the default layout TotalNet is the only amount column visible at first, and the
            // others can be switched on in the column settings.
            tempColumn = addNumberColumn(1, "TotalMats", R.string.total_material); tempColumn.visible = false;
            tempColumn = addNumberColumn(1, "ItemsDisc", R.string.items_disc); tempColumn.visible = false;
            tempColumn = addNumberColumn(1, "ItemsExtra", R.string.items_extra); tempColumn.visible = false;
            tempColumn = addNumberColumn(1, "VAT", R.string.vat); tempColumn.visible = false;
            tempColumn = addNumberColumn(1, "Total", R.string.total); tempColumn.visible = false;
            tempColumn = addNumberColumn(1, "Disc", R.string.discount); tempColumn.visible = false;
            tempColumn = addNumberColumn(1, "Extra", R.string.acc_extra); tempColumn.visible = false;
            tempColumn = addNumberColumn(1, "Tax", R.string.tax);  tempColumn.visible = false;
            tempColumn = addNumberColumn(1, "TotalFinal", R.string.net);  tempColumn.visible = false;
            tempColumn = addNumberColumn(1, "PayCash", R.string.cash_payment);  tempColumn.visible = false;
            tempColumn = addNumberColumn(1, "PayBank", R.string.bank_payment);  tempColumn.visible = false;
            tempColumn = addNumberColumn(1, "TotalNet", R.string.acc_final);
            // Qty starts hidden here, so runReport skips the PosItems quantity subquery unless the
            // user makes this column visible.
            tempColumn = addQtyColumn("Qty", R.string.qty);  tempColumn.visible = false;
            tempColumn = addTextColumn(1, "Notes", R.string.notes);  tempColumn.visible = false;
            tempColumn = addTextColumn(1, "StateBill", R.string.state);
            tempColumn = addTextColumn(1, "PayType", R.string.payment);
            tempColumn = addTextColumn(1.5, "TypeBill", R.string.type_bill);
            tempColumn = addTextColumn(1.5, "TypePos", R.string.type_pos);  tempColumn.visible = false;
            tempColumn = addTextColumn(1, "CloseType", R.string.closing_bill);  tempColumn.visible = false;
            tempColumn = addTextColumn(1, "UserName", R.string.user);  tempColumn.visible = false;
            tempColumn = addTextColumn(1, "EditorName", R.string.distributor);  tempColumn.visible = false;
            tempColumn = addTextColumn(1, "UserCreateName", R.string.user_first);  tempColumn.visible = false;
            tempColumn = addTextColumn(1, "TaxID", R.string.tax_id);  tempColumn.visible = false;
        }
        // The bill and customer GUIDs are always fetched but never shown. They travel with each
        // row as keys.
        hideColumn("PosGUID");
        hideColumn("CustomerGUID");
    }

    @Override
    public final void onItemChosen(BillRecord item) {
        // Putting the chosen bill's GUID into the field makes the next runReport take the GUID
        // path, which shows that bill alone.
        billNumEdit.setStr(item.getGuid());
    }

    @Override
    public final void readIntentExtras() {
        // getExtras is read without a presence check, so the launching intent is expected to carry
        // extras, including isDeletedBill.
        isDeletedBill = getIntent().getExtras().getBoolean("isDeletedBill");
    }

    @Override
    public final void runReport(boolean showLatin, BillRecord item) {
        super.runReport(showLatin, item);

        try {
            // When checkInput returns true, the report stops here without building SQL or opening
            // a preview.
            if(checkInput()) {
                return;
            }

            boolean isDaily = dailyCheck.isChecked();
            // These visibility flags are captured before daily mode hides columns. None of the
            // four is among the columns hidden below, so their values are the same either way.
            boolean isShowItemsDisc = findColumn("ItemsDisc").visible;
            boolean isShowItemsExtra = findColumn("ItemsExtra").visible;
            boolean isShowVAT = findColumn("VAT").visible;
            boolean isShowQty = findColumn("Qty").visible;
            boolean isShowIntegratedBills = integratedBillsCheck.isChecked();
            boolean isShowIntegratedBillsOnly = integratedBillsOnlyCheck.isChecked();

            // Daily rows have no per-bill identity, so every per-bill text column is hidden. The
            // flags are set on the shared column objects, so they stay false after this run until
            // something makes them visible again. The column list is then handed to ReportPreview.
            if (isDaily) {
                findColumn("Number").visible = false;
                findColumn("NumberDay").visible = false;
                findColumn("DateTime").visible = false;
                findColumn("CustomerName").visible = false;
                findColumn("TableName").visible = false;
                findColumn("HostName").visible = false;
                findColumn("Notes").visible = false;
                findColumn("StateBill").visible = false;
                findColumn("PayType").visible = false;
                findColumn("TypeBill").visible = false;
                findColumn("TypePos").visible = false;
                findColumn("CloseType").visible = false;
                findColumn("UserName").visible = false;
                findColumn("EditorName").visible = false;
                findColumn("UserCreateName").visible = false;
                findColumn("TaxID").visible = false;
                ReportPreview.setSharedRows(columns);
            }

            // The name column (localized or Latin, per showLatin) is spliced into the Coalesce and
            // PosPatterns expressions of the per-bill query.
            String name = AppContext.getNameColumn();
            if(showLatin)
                name = AppContext.getLatinNameColumn();

            int billNum = 0;
            String posGuidParam = "00000000-0000-0000-0000-000000000000";

            // A GUID in the bill field becomes posGuidParam and leaves billNum at 0. Otherwise the
            // text is read as a number: typing 1520 gives billNum = 1520, and posGuidParam keeps
            // its zero GUID.
            if(ArbSQLGlobal.isValueGUID(billNumEdit.getStr()))
                posGuidParam = billNumEdit.getStr();
            else
                billNum = billNumEdit.getInt();

            // dateFrom and dateTo are stored in inherited fields and used both as procedure
            // arguments and in the local WHERE clause.
            dateFrom = startTimeEdit.combineDate(startDateEdit.getDate());
            dateTo   =   endTimeEdit.combineDateEnd(endDateEdit.getDateEnd());

            String tableFilterValue = tablesEdit.getGUID();
            String customeFilterValue = customersEdit.getGUID();

            String userFilterValue= userEdit.getGUID();
            String userCreateFilterValue = usersFirstEdit.getGUID();
            String editorFilterValue = editorUsersEdit.getGUID();
            String waiterFilterValue = waitersEdit.getGUID();
            boolean isUserRadio = userRadio.isChecked();
            boolean isWaiterRadio = waiterRadio.isChecked();

            // For businessType 7 the editor filter comes from the application context, not from
            // editorUsersEdit, whose layout startReport hides.
            if(SqlFormat.businessType == 7)
                editorFilterValue = AppContext.defaultEditorGuid;


            applyFilters(customersEdit, waitersEdit, tablesEdit);

            int posState = stateBillSpinner.getIndex();
            int posType  = typeBillSpinner.getIndex();
            int payType  = paymentSpinner.getNumber();

            String sql;

            // The procedure's arguments are positional, so their order here must match its
            // parameter list exactly, and inserting or removing one shifts every argument after
            // it. This path uses no WHERE clause and passes raw values instead, such as posState -
            // 1, which is -1 when the spinner is at index 0.
            if(useSqlServer) {
                sql = "EXECUTE proSalesPosReport '" + dateFrom + "', '" + dateTo + "' ";

                // These two flags are read straight from the checkboxes, and
                // integratedBillsOnlyCheck is not passed to the procedure.
                sql += " ," + SqlFormat.formatBool(integratedBillsCheck.isChecked());
                sql += " ," + SqlFormat.formatBool(dailyCheck.isChecked());
                // The procedure receives the inverse of isDeletedBill, so true selects live bills
                // and false selects recycle-bin bills.
                sql += " ," + SqlFormat.formatBool(!isDeletedBill);
                // Customer, table and waiter GUIDs are read again from the widgets here, while
                // user, editor and creator use the local values, which includes the businessType 7
                // editor override.
                sql += " ," + SqlFormat.formatGuid(customersEdit.getGUID());
                sql += " ," + SqlFormat.formatGuid(tablesEdit.getGUID());
                sql += " ," + SqlFormat.formatGuid(waitersEdit.getGUID());
                sql += ", " + SqlFormat.formatInt(posState-1);
                sql += ", " + SqlFormat.formatInt(posType-1);
                sql += ", " + SqlFormat.formatInt(payType);
                sql += ", " + SqlFormat.formatGuid(userFilterValue);
                sql += ", " + SqlFormat.formatGuid(editorFilterValue);
                sql += ", " + SqlFormat.formatNumber(billNum);
                sql += ", " + SqlFormat.formatGuid(userCreateFilterValue);
                sql += ", " + SqlFormat.formatText("00000000-0000-0000-0000-000000000000");

                // Translated labels for payment kinds, bill types and bill states are passed in,
                // so the procedure can return display text in the user's language.
                sql += ", " + SqlFormat.formatLocalized(translate(R.string.cash));
                sql += ", " + SqlFormat.formatLocalized(translate(R.string.futures));
                sql += ", " + SqlFormat.formatLocalized(translate(R.string.bank));

                sql += ", " + SqlFormat.formatLocalized(translate(AppConstants.typeBillIds[0]));
                sql += ", " + SqlFormat.formatLocalized(translate(AppConstants.typeBillIds[1]));
                sql += ", " + SqlFormat.formatLocalized(translate(AppConstants.typeBillIds[2]));
                sql += ", " + SqlFormat.formatLocalized(translate(AppConstants.typeBillIds[3]));
                sql += ", " + SqlFormat.formatLocalized(translate(R.string.open));
                sql += ", " + SqlFormat.formatLocalized(translate(R.string.hold));
                sql += ", " + SqlFormat.formatLocalized(translate(R.string.close));
                sql += ", " + SqlFormat.formatLocalized(translate(R.string.delete));

                // From here on, several arguments pass column visibility (Qty, TaxID, VAT,
                // ItemsDisc, ItemsExtra) and others pass fixed values, so the procedure can skip
                // work for hidden columns.
                sql += ", " + SqlFormat.formatBool(showLatin);
                sql += " ," + SqlFormat.formatBool(isShowQty);
                sql += " ," + SqlFormat.formatBool(false);
                // Both the scanned bill GUID and the bill number are passed, and the procedure
                // decides how to combine them.
                sql += ", " + SqlFormat.formatGuid(posGuidParam);
                sql += ", " + SqlFormat.formatText(getFilterValue());
                sql += " ," + SqlFormat.formatBool(isColumnVisible("TaxID"));
                sql += ", " + SqlFormat.formatLocalized(translate(R.string.credit_card));
                sql += ", " + SqlFormat.formatBool(false);
                sql += " ," + SqlFormat.formatBool(isColumnVisible("VAT"));
                sql += ", " + SqlFormat.formatNumber(-1);

                sql += ", " + SqlFormat.formatBool(isColumnVisible("ItemsDisc"));
                sql += ", " + SqlFormat.formatBool(isColumnVisible("ItemsExtra"));

                sql += ", " + SqlFormat.formatLocalized(translate(R.string.medium));
                sql += ", " + SqlFormat.formatLocalized(translate(R.string.high));
                sql += ", " + SqlFormat.formatLocalized(translate(R.string.low));

                sql += ", " + SqlFormat.formatLocalized(translate(R.string.gift_card));
                sql += ", " + SqlFormat.formatLocalized(translate(R.string.paypal));
            }
            else {

                // The daily query keeps the full 32-column shape: per-bill text columns become
                // empty strings, item discount, extra and VAT become 0, and the amounts are summed
                // per date.
                if(isDaily) {
                    sql = " select '' as Number, '' as NumberDay, Pos.Date, '' as DateTime, '' as CustomerName, '' as TableName, '' as HostName ";
                    sql += ", sum(Pos.TotalMats) as TotalMats, 0 as ItemsDisc, 0 as ItemsExtra , 0 as VAT ";
                    // Each amount is negated when the bill's pattern has TypeMerge = 1. For
                    // example, a 250 sale and a 100 bill under such a pattern on one date sum to
                    // 250 - 100 = 150.
                    sql += ", sum(Pos.Total *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Total";
                    sql += ", sum(Pos.Disc *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Disc ";
                    sql += ", sum(Pos.Extra *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Extra ";
                    sql += ", sum(Pos.Tax *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Tax ";
                    sql += ", sum(Pos.TotalFinal *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as TotalFinal ";

                    sql += ", sum(Pos.PayCash *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as PayCash ";
                    sql += ", sum(Pos.PayBank *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as PayBank ";
                    sql += ", sum(Pos.TotalNet *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as TotalNet ";

                    // The inner subquery totals one bill's item quantities, and the outer sum adds
                    // those totals over all bills of the date. Qty is 0 when the column is hidden.
                    sql += isShowQty ? ", sum((select sum(Qty) from PosItems where ParentGUID = Pos.GUID)) as Qty " : ", 0 as Qty ";

                    // The literal placeholders keep the column names and order that defineColumns
                    // expects, so the preview can read a daily row the same way as a per-bill row.
                    sql += ", '' as Notes , '' as StateBill , '' as PayType , '' as TypeBill , '' as TypePos , '' as CloseType , '' as UserName , '' as EditorName , '' as UserCreateName , '' as TaxID ";
                    sql += ", '00000000-0000-0000-0000-000000000000' as PosGUID , '00000000-0000-0000-0000-000000000000' as CustomerGUID ";

                    sql += " from Pos ";
                    sql += " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID ";
                    sql += " left join Customers on Customers.Guid = Pos.CustomerGUID ";
                    sql += " left join Tables on Tables.Guid = Pos.TableGUID ";
                    sql += " left join Hosts on Hosts.Guid = Pos.HostGUID ";
                    sql += " left join Users on Users.Guid = Pos.UserGUID ";
                }
                else {
                    // Coalesce turns a missing customer, table or waiter, where the left join
                    // finds no row, into an empty string instead of NULL.
                    sql = " select Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime, Coalesce(Customers." + name + ", '') as CustomerName, Coalesce(Tables." + name + ", '') as TableName, Coalesce(Hosts." + name + ", '') as HostName ";

                    sql += ", Pos.TotalMats as TotalMats ";
                    // Each item-level subquery is added only when its column is visible, and
                    // otherwise the column is the constant 0, which avoids a per-bill scan of
                    // PosItems.
                    sql += isShowItemsDisc ? ", (select sum(Disc) from PosItems where ParentGUID = Pos.GUID) as ItemsDisc " : ", 0 as ItemsDisc ";
                    sql += isShowItemsExtra ? ", (select sum(Extra) from PosItems where ParentGUID = Pos.GUID) as ItemsExtra " : ", 0 as ItemsExtra ";
                    // The VAT subquery joins Pos again as Pos2 to reach the bill's pattern, so
                    // item VAT takes the same TypeMerge sign as the bill-level amounts.
                    sql += isShowVAT ? ", (select sum(PosItems.VAT *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) from Pos as Pos2 inner join PosItems on PosItems.ParentGUID = Pos2.GUID inner join PosPatterns on PosPatterns.GUID = Pos2.PosPatternsGUID where PosItems.ParentGUID = Pos.GUID) as VAT " : ", 0 as VAT ";
                    sql += ", Pos.Total *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as Total";
                    sql += ", Pos.Disc *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as Disc ";
                    sql += ", Pos.Extra *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as Extra ";
                    sql += ", Pos.Tax *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as Tax ";
                    sql += ", Pos.TotalFinal *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as TotalFinal ";

                    sql += ", Pos.PayCash *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as PayCash ";
                    sql += ", Pos.PayBank *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as PayBank ";
                    sql += ", Pos.TotalNet *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as TotalNet ";

                    sql += isShowQty ? ", (select sum(Qty) from PosItems where ParentGUID = Pos.GUID) as Qty " : ", 0 as Qty ";

                    // Labels are resolved in the application's language and inlined as string
                    // literals into CASE expressions, so the database returns display text
                    // directly.
                    String stateStr0 = AppContext.resolveText(AppConstants.stateBillIds[0]);
                    String stateStr1 = AppContext.resolveText(AppConstants.stateBillIds[1]);
                    String stateStr2 = AppContext.resolveText(AppConstants.stateBillIds[2]);
                    String stateStr3 = AppContext.resolveText(AppConstants.stateBillIds[3]);

                    String payStr0   = AppContext.resolveText(AppConstants.payTypeIds[0]);
                    String payStr1   = AppContext.resolveText(AppConstants.payTypeIds[1]);
                    String payStr2   = AppContext.resolveText(AppConstants.payTypeIds[2]);
                    String payStr3   = AppContext.resolveText(AppConstants.payTypeIds[3]);
                    String payStr4   = AppContext.resolveText(AppConstants.payTypeIds[4]);
                    String payStr5   = AppContext.resolveText(AppConstants.payTypeIds[5]);

                    String billStr0   = AppContext.resolveText(AppConstants.typeBillIds[0]);
                    String billStr1   = AppContext.resolveText(AppConstants.typeBillIds[1]);
                    String billStr2   = AppContext.resolveText(AppConstants.typeBillIds[2]);
                    String billStr3   = AppContext.resolveText(AppConstants.typeBillIds[3]);

                    // StateBill values 1 to 3 map to their own labels, and any other value,
                    // including 0, gets the label at index 0. PayType below works the same way for
                    // 1 to 5, and TypeBill for 1 to 3.
                    sql += ", Pos.Notes , Case Pos.StateBill     When 1 then '" + stateStr1 + "'    When 2 then '" + stateStr2 + "'    When 3 then '" + stateStr3 + "'    else '" + stateStr0 + "'  end as StateBill ";
                    sql += ", Case Pos.PayType " +
                            "    When 1 then '" + payStr1 + "'" +
                            "    When 2 then '" + payStr2 + "'" +
                            "    When 3 then '" + payStr3 + "'" +
                            "    When 4 then '" + payStr4 + "'" +
                            "    When 5 then '" + payStr5 + "'" +
                            "    else '" + payStr0 + "'  end as PayType ";
                    sql += ", Case Pos.TypeBill     When 1 then '" + billStr1 + "'    When 2 then '" + billStr2 + "'    When 3 then '" + billStr3 + "'    else '" + billStr0 + "'  end as TypeBill ";
                    // The bill's pattern name fills the TypePos column, in the same language
                    // choice as the other name columns.
                    sql += ", PosPatterns." + name + " as TypePos ";
                    // Users is joined three times under different aliases for the closing user,
                    // the editor and the creating user, and each name is coalesced to an empty
                    // string.
                    sql += ", Pos.CloseType , Coalesce(Users." + name + ", '') as UserName , Coalesce(Editor." + name + ", '') as EditorName , Coalesce(Users2." + name + ", '') as UserCreateName , Pos.TaxID as TaxID ";
                    sql += ", Pos.GUID as PosGUID , Customers.GUID as CustomerGUID ";

                    sql += " from Pos ";
                    sql += " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID ";
                    sql += " left join Customers on Customers.Guid = Pos.CustomerGUID ";
                    sql += " left join Tables on Tables.Guid = Pos.TableGUID ";
                    sql += " left join Hosts on Hosts.Guid = Pos.HostGUID ";
                    sql += " left join Users on Users.Guid = Pos.UserGUID ";
                    sql += " left join Users as Editor on Editor.Guid = Pos.EditorGUID ";
                    sql += " left join Users as Users2 on Users2.Guid = Pos.UserCreateGUID ";
                }

                // Both bounds are inclusive, and dateTo comes from combineDateEnd, so the end
                // minute is fully covered.
                String where = " where Pos.DateTime >= '" + dateFrom + "' ";
                where += " and Pos.DateTime <= '" + dateTo + "'";

                // Each GUID filter adds a clause only when its value differs from the zero GUID
                // literal.
                if (!tableFilterValue.equals("00000000-0000-0000-0000-000000000000"))
                    where += " and Pos.TableGUID = '" + tableFilterValue + "' ";

                if (!customeFilterValue.equals("00000000-0000-0000-0000-000000000000"))
                    where += " and Pos.CustomerGUID = '" + customeFilterValue + "' ";
                // The user filter matches a bill closed by that user or edited by that user,
                // unlike the editor filter below, which checks EditorGUID only.
                if (!userFilterValue.equals("00000000-0000-0000-0000-000000000000"))
                    where += " and (Pos.UserGUID = '" + userFilterValue + "' or Pos.EditorGUID = '" + userFilterValue + "')";
                if (!userCreateFilterValue.equals("00000000-0000-0000-0000-000000000000"))
                    where += " and Pos.UserCreateGUID = '" + userCreateFilterValue + "' ";
                if (!editorFilterValue.equals("00000000-0000-0000-0000-000000000000"))
                    where += " and Pos.EditorGUID = '" + editorFilterValue + "' ";

                // An empty pattern filter adds no clause. Otherwise the returned list is used as
                // is inside IN (...).
                String patternsFilter = getPatternFilter();
                if (!patternsFilter.equals(""))
                    where += " and Pos.PosPatternsGUID in (" + patternsFilter + ")";

                if (!waiterFilterValue.equals("00000000-0000-0000-0000-000000000000"))
                    where += " and Pos.HostGUID = '" + waiterFilterValue + "' ";

                // Spinner index 0 adds no condition, and index n filters on n - 1. For example,
                // state index 2 yields Pos.StateBill = 1.
                if (posState > 0)
                    where += " and Pos.StateBill = " + String.valueOf(posState-1);

                if (posType > 0)
                    where += " and Pos.TypeBill = " + String.valueOf(posType-1);

                // Unlike the two index-based spinners, the payment value is used directly, and any
                // negative number means no PayType clause.
                if (payType >= 0)
                    where += " and Pos.PayType = " + String.valueOf(payType);

                // A bill number of 0, which includes the GUID case, adds no number condition.
                if (billNum != 0)
                    where += " and Pos.Number = " + String.valueOf(billNum);

                if(isUserRadio)
                    where += " and Pos.CloseType = 0";
                else if(isWaiterRadio)
                    where += " and Pos.CloseType = 1";

                // Unchecked integrated bills keeps IsExport = 0 bills only. Checked together with
                // only-integrated keeps IsExport = 1 bills only. Checked alone adds no IsExport
                // clause and shows both kinds.
                if(!isShowIntegratedBills)
                    where += " and Pos.IsExport = 0 ";
                else if(isShowIntegratedBillsOnly)
                    where += " and Pos.IsExport = 1 ";

                // Exactly one recycle-bin condition is always added, so the report never mixes
                // live and deleted bills.
                if(isDeletedBill)
                    where += " and (Pos.IsRecycleBin = 1) ";
                else
                    where += " and (Pos.IsRecycleBin = 0) ";

                // A bill scanned by its GUID is shown alone, without the other filters
                if (!posGuidParam.equals("00000000-0000-0000-0000-000000000000"))
                    sql += " where Pos.GUID = '" + posGuidParam + "'";
                else
                    sql += where;

                // Pos.Date is the only non-aggregated column in the daily select, so grouping by
                // it yields one row per date.
                if(isDaily)
                    sql += " group by Pos.Date ";

                if(isDaily)
                    sql += " order by Pos.Date ";
                else
                    sql += " order by Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime ";
            }

                // Both query paths continue here with the SQL just built.
                previewTitle = isDeletedBill? translate(R.string.deleted_bills_report) : translate(R.string.sales_preview);

                // The preview receives the finished SQL together with visibility flags, so it does
                // not need to rebuild the query or reread the filters.
                Intent intent = new Intent(this, SalesPosPreview.class);
                intent.putExtra("sql", sql);
                intent.putExtra("isDeletedBill", isDeletedBill);
                intent.putExtra("isShowTotal", findColumn("Total").visible);
                intent.putExtra("isShowDisc", findColumn("Disc").visible);
                intent.putExtra("isShowExtra", findColumn("Extra").visible);
                intent.putExtra("isShowTax", findColumn("Tax").visible);

                // The item-level flags use the values captured before daily mode changed any
                // visibility, and the other flags read the columns' current state.
                intent.putExtra("isShowVATItems", isShowVAT);
                intent.putExtra("isShowDiscItems", isShowItemsDisc);
                intent.putExtra("isShowExtraItems", isShowItemsExtra);

                intent.putExtra("isShowTotalFinal", findColumn("TotalFinal").visible);
                intent.putExtra("isShowPayCash", findColumn("PayCash").visible);
                intent.putExtra("isShowPayBank", findColumn("PayBank").visible);
                intent.putExtra("isShowTotalNet", findColumn("TotalNet").visible);
                intent.putExtra("isShowQty", isShowQty);

                // openPreview also receives showLatin, which must match the name column chosen for
                // the SQL above.
                openPreview(intent, showLatin);
        } catch (Exception ex) {
            // Any exception from building the SQL or opening the preview is logged under code
            // Acc307 instead of being thrown, and no preview opens.
            ArbGlobal.addError("Acc307", ex);
        }
    }
    @Override
    public final void setEndHistory() {
        super.setEndHistory();

        // After the base class restores history, the customer filter is restored only when the
        // saved customer GUID differs from the zero GUID literal.
        if (!historyCustomerGuid.equals("00000000-0000-0000-0000-000000000000"))
        {
            customersEdit.setGUID(historyCustomerGuid);
        }
    }
}
