/*
 * Builds a sales report over point-of-sale bills, in either a normal mode or a deleted-bill mode
 * chosen by the "isDeletedBill" launch extra. getLayoutId and getTitleResId read isDeletedBill, so
 * beforeLayout has to read the extra before they run. loadReportData registers columns under keys
 * that match the SQL column aliases, and startReport binds the filter widgets. When a report is
 * run, onCodeScanned reads those widgets and column flags and builds either a stored-procedure
 * call or a SELECT statement. It then puts that SQL and the column flags on an Intent for
 * SalesPosPreview.
 */
package acc.db.accapp;

import acc.db.acclib.CustomersEdit;
import acc.db.acclib.PaymentSpinner;
import acc.db.acclib.StateBillSpinner;
import acc.db.acclib.TablesEdit;
import acc.db.acclib.TimeEdit;
import acc.db.acclib.TypeBillSpinner;
import acc.db.acclib.UsersEdit;
import acc.db.acclib.WaitersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Screen for the sales and deleted-bill report; the base class supplies the date pickers,
 * usersEdit, prefix, guid and the helper methods used here.
 */
public class SalesPosReport extends ReportBaseActivity {

    public TypeBillSpinner  typeBillSpinner;
    public StateBillSpinner stateBillSpinner;
    public TimeEdit         startTimeEdit;
    public TimeEdit         endTimeEdit;
    public UsersEdit        editorUsersEdit;
    public WaitersEdit      waitersEdit;
    /**
     * Starts false and is replaced in beforeLayout; it picks the layout prefix, the title, which
     * filter rows are hidden, the recycle-bin condition in the SQL, and the extra passed on to the
     * preview.
     */
    public boolean          isDeletedBill = false;
    public RadioButton      openRadio;
    public RadioButton      closedRadio;
    public CheckBox         groupByDateBox;
    public CheckBox         notExportedBox;
    public CheckBox         exportedBox;
    public PaymentSpinner   paymentSpinner;
    /**
     * Holds either a bill GUID or a bill number; onScanned fills it, and onCodeScanned checks
     * whether its text is a GUID to choose which filter to build.
     */
    public ArbDbBarcodeEdit billBarcodeEdit;
    public UsersEdit         creatorUsersEdit;
    public TablesEdit        tablesEdit;
    public CustomersEdit     customersEdit;
    @Override
    public final void beforeLayout() {
        // Reads the same extra key that onCodeScanned later puts on the preview Intent, so the
        // preview receives the mode this screen ran in.
        isDeletedBill = getExtrasBool("isDeletedBill");
    }

    @Override
    public final int getLayoutId() {
        // The deleted-bill mode appends its key to the existing prefix, while the normal mode
        // replaces it, so the two modes save their layouts under different prefixes.
        prefix = isDeletedBill? prefix + "recycle_bin_pos_report_bill":"sales_report";
        return R.layout.sales_pos_report;
    }

    @Override
    public final int getTitleResId() {
        // The deleted-bill mode reuses the deleted_bills_report string here, and onCodeScanned
        // uses it again as reportType.
        return (isDeletedBill)? R.string.deleted_bills_report
                : R.string.sales_report;
    }

    @Override
    public final void loadReportData() {
        // Each key given here must match an alias in both SQL variants built in onCodeScanned,
        // because onCodeScanned and the preview extras look columns up by these keys through
        // findItemByKey.
        addItem(1d  , 2 , R.string.number , "Number"       );
        addItem(1d  , 2 , R.string.no_daily , "NumberDay"    );
        addDateItem(2);
        // The time column starts hidden, while the date column from addDateItem stays shown; both
        // are selected from Pos.Date and Pos.DateTime.
        addItem(2d  , 8 , R.string.time , "DateTime"     ).visible = false;
        addItem(2d  , 2 , R.string.customer , "CustomerName" );
        //region Tables And Host
        if (SettingsStore.isPrintModeSingle()
                && AccountUtils.billingMode != 14
                && AccountUtils.billingMode != 7) {
            // Table and waiter columns are only offered in single print mode outside billing modes
            // 14 and 7; startReport hides the close-type filter row under the same print-mode
            // test.
            addItem(1d  , 2 , R.string.table , "TableName"    );
            addItem(1d  , 2 , R.string.waiter , "HostName"     );
        } else {
            // In the other case both keys are still registered, as note items, so the
            // findItemByKey("TableName") and findItemByKey("HostName") calls in the group-by
            // branch of onCodeScanned have an entry under those keys in either case.
            addNoteItem("TableName");addNoteItem("HostName");
        }
        //endregion
        if (AccountUtils.billingMode == 14) {
            addItem(1d  , 5 , R.string.total_material , "TotalMats"    ).visible = false;
            addItem(1d  , 5 , R.string.items_disc , "ItemsDisc"    ).visible = false;
            addItem(1d  , 5 , R.string.items_extra , "ItemsExtra"   ).visible = false;
            addItem(1d  , 5 , R.string.vat , "VAT"          ).visible = false;
            addItem(1d  , 5 , R.string.total , "Total"        ).visible = false;
            addNoteItem("Disc" );addNoteItem("Extra");
            addItem(1d  , 5 , R.string.tax , "Tax"          ).visible = false;
            addItem(1d  , 5 , R.string.total_final , "TotalFinal"   ).visible = false;
            addNoteItem("PayCash" );addNoteItem("PayBank");
            // The TotalNet column is a switch item in both branches, labelled net in mode 14 and
            // acc_final otherwise; in the non-14 branch the net label goes to TotalFinal instead.
            addSwitchItem(R.string.net , "TotalNet"     );
            addCheckItem (R.string.qty , "Qty"          );
            addItem(1d  , 2 , R.string.notes , "Notes"        ).visible = false;
            addItem(1d  , 2 , R.string.state , "StateBill"    );
            addNoteItem("PayType" );addNoteItem("TypeBill");addNoteItem("TypePos" );
            addNoteItem("CloseType" );addNoteItem("UserName" );addNoteItem("EditorName" );
            addNoteItem("UserCreateName" );addNoteItem("TaxID" );
        } else {
            addItem(1d  , 5 , R.string.total_material , "TotalMats"    ).visible = false;
            addItem(1d  , 5 , R.string.items_disc , "ItemsDisc"    ).visible = false;
            addItem(1d  , 5 , R.string.items_extra , "ItemsExtra"   ).visible = false;
            addItem(1d  , 5 , R.string.vat , "VAT"          ).visible = false;
            addItem(1d  , 5 , R.string.total , "Total"        ).visible = false;
            addItem(1d  , 5 , R.string.discount , "Disc"         ).visible = false;
            addItem(1d  , 5 , R.string.acc_extra , "Extra"        ).visible = false;
            addItem(1d  , 5 , R.string.tax , "Tax"          ).visible = false;
            addItem(1d  , 5 , R.string.net , "TotalFinal"   ).visible = false;
            addItem(1d  , 5 , R.string.cash_payment , "PayCash"      ).visible = false;
            addItem(1d  , 5 , R.string.bank_payment , "PayBank"      ).visible = false;
            addSwitchItem(R.string.acc_final , "TotalNet"     );
            addItem(1d  , 4 , R.string.qty , "Qty"          ).visible = false;
            addItem(1d  , 2 , R.string.notes , "Notes"        ).visible = false;
            addItem(1d  , 2 , R.string.state , "StateBill"    );
            addItem(1d  , 2 , R.string.payment , "PayType"      );
            addItem(1.5d, 2 , R.string.type_bill , "TypeBill"     );
            addItem(1.5d, 2 , R.string.type_pos , "TypePos"      ).visible = false;
            addItem(1d  , 2 , R.string.closing_bill , "CloseType"    ).visible = false;
            addItem(1d  , 2 , R.string.user , "UserName"     ).visible = false;
            addItem(1d  , 2 , R.string.distributor , "EditorName"   ).visible = false;
            addItem(1d  , 2 , R.string.user_first , "UserCreateName").visible = false;
            addItem(1d  , 2 , R.string.tax_id , "TaxID"        ).visible = false;
        }
        // Registered in both modes because both SQL variants always select PosGUID and
        // CustomerGUID.
        addNoteItem("PosGUID");addNoteItem("CustomerGUID");
    }

    @Override
    public final void onScanned(EntityKey key) {
        // Only writes the scanned key text into the barcode field; nothing is queried until
        // onCodeScanned reads the field back.
        billBarcodeEdit.setStr(key.toKeyString());
    }

    @Override
    public void startReport(View inflatedView) {
        // The base setup runs first; every field below is then bound from the same inflated view,
        // and onCodeScanned assumes all of them are bound.
        super.startReport(inflatedView);

        // بناء العناصر
        startTimeEdit   = inflatedView.findViewById(R.id.show_start_time);
        startTimeEdit.attachOwner(this);
        // The default time window of 00:00 to 23:59 is combined with the base class date pickers
        // in onCodeScanned, so an untouched form covers whole days.
        startTimeEdit.setHourMinute(0, 0);
        endTimeEdit     = inflatedView.findViewById(R.id.show_end_time);
        endTimeEdit.attachOwner(this);
        endTimeEdit.setHourMinute(23, 59);
        billBarcodeEdit = inflatedView.findViewById(R.id.cbo_tag);
        billBarcodeEdit.bindActivity(this);
        tablesEdit  = inflatedView.findViewById(R.id.cbo_wh_table);
        tablesEdit.configure(this);
        creatorUsersEdit = inflatedView.findViewById(R.id.cbo_user_creator);
        creatorUsersEdit.configure(this);
        editorUsersEdit = inflatedView.findViewById(R.id.cbo_user_editor);
        editorUsersEdit.configure(this);
        customersEdit = inflatedView.findViewById(R.id.cbo_customer);
        customersEdit.loadCustomers(this);
        customersEdit.addBalanceFilter("00000000-0000-0000-0000-000000000000",false);
        waitersEdit = inflatedView.findViewById(R.id.cbo_waiter);
        waitersEdit.configure(this);
        stateBillSpinner = inflatedView.findViewById(R.id.cbo_state_bill);
        // Both spinners are populated the same way; onCodeScanned subtracts 1 from their index and
        // filters only when the index is above 0, so index 0 adds no filter.
        stateBillSpinner.populate(this, true);
        typeBillSpinner  = inflatedView.findViewById(R.id.cbo_type_bill);
        typeBillSpinner.populate(this, true);
        paymentSpinner   = inflatedView.findViewById(R.id.cbo_paying);
        // The payment choice is read back with getNumber, not getIndex, and the SQL filters on it
        // only when the number is 0 or more.
        paymentSpinner.loadAll(this);

        // The "all" radio is not kept in a field; only the open and closed radios are read later,
        // and when neither is checked no CloseType condition is added.
        RadioButton allRadio = inflatedView.findViewById(R.id.rb_all);
        openRadio = inflatedView.findViewById(R.id.rb_open);
        closedRadio     = inflatedView.findViewById(R.id.rb_close);

        groupByDateBox  = inflatedView.findViewById(R.id.group_date);
        notExportedBox  = inflatedView.findViewById(R.id.ch_not_export);
        exportedBox     = inflatedView.findViewById(R.id.ch_exported);

        // Hidden under the same print-mode test that decides in loadReportData whether table and
        // waiter columns are real columns.
        if (!SettingsStore.isPrintModeSingle())
            inflatedView.findViewById(R.id.layout_close_type)
                   .setVisibility(View.GONE);
        // Billing mode 7 also affects the query: onCodeScanned replaces the editor filter with the
        // current user's GUID in this mode.
        if (AccountUtils.billingMode == 7) {
            ReportHelper.setViewsVisibility(inflatedView, R.id.layout_close_type, View.GONE, R.id.layout_hosts, View.GONE);
            ReportHelper.setViewsVisibility(inflatedView, R.id.layout_saler, View.GONE, R.id.layout_drivers, View.GONE);
            ReportHelper.setViewsVisibility(inflatedView, R.id.layout_property, View.GONE, R.id.layoutAirplanes, View.GONE);
            inflatedView.findViewById(R.id.layout_part_range).setVisibility(View.GONE);
        }

        // Billing mode 14 hides more filter rows, matching the reduced column set that
        // loadReportData registers for this mode.
        if (AccountUtils.billingMode == 14) {
            ReportHelper.setViewsVisibility(inflatedView, R.id.layout_state_case, View.GONE, R.id.layout_part_range, View.GONE);
            ReportHelper.setViewsVisibility(inflatedView, R.id.layout_close_type, View.GONE, R.id.layout_bc_mode, View.GONE);
            ReportHelper.setViewsVisibility(inflatedView, R.id.layoutAirplanes, View.GONE, R.id.layout_hosts, View.GONE);
            ReportHelper.setViewsVisibility(inflatedView, R.id.layout_saler, View.GONE, R.id.layout_property, View.GONE);
            ReportHelper.setViewsVisibility(inflatedView, R.id.layoutShowIntegratedBills, View.GONE,
                    R.id.layout_range_date_bill, View.GONE);
        }
        // The deleted-bill mode hides the bill-type, integrated-bills, date-range and property
        // rows; these hides apply on top of any applied for the billing mode.
        if (isDeletedBill) {
            ReportHelper.setViewsVisibility(inflatedView, R.id.layout_type_bill, View.GONE,
                    R.id.layoutShowIntegratedBills, View.GONE);
            ReportHelper.setViewsVisibility(inflatedView, R.id.layout_range_date_bill, View.GONE,
                    R.id.layout_property, View.GONE);
        }
        //الأوضاع الافتراضية
        openPatternPicker("", false, false, true, false, false);
    }

    @Override
    public final void onCodeScanned(boolean fullMode,EntityKey entityKey) {
        // The base handling runs before any widget is read, and the method returns early, without
        // building SQL, when checkSelectionValid reports true.
        super.onCodeScanned(fullMode, entityKey);
        try {
            if (checkSelectionValid("00000000-0000-0000-0000-000000000000")) return;
            // These flags are read before the group-by branch changes any column visibility; the
            // branch below does not touch these columns, so the values match what the user chose.
            boolean isGroupByDate   = groupByDateBox.isChecked();
            boolean showItemsDisc   = findItemByKey("ItemsDisc").visible;
            boolean showItemsExtra  = findItemByKey("ItemsExtra").visible;
            boolean showVAT         = findItemByKey("VAT").visible;
            boolean showQty         = findItemByKey("Qty").visible;
            boolean isNotExported   = notExportedBox.isChecked();
            boolean isExported      = exportedBox.isChecked();
            //region if (isGroupByDate == true)
            if (isGroupByDate == true) {
                findItemByKey("Number").visible = false;
                findItemByKey("NumberDay").visible = false;
                findItemByKey("DateTime").visible = false;

                findItemByKey("CustomerName").visible = false;

                findItemByKey("TableName").visible = false;
                findItemByKey("HostName").visible = false;

                findItemByKey("Notes").visible = false;
                findItemByKey("StateBill").visible = false;
                findItemByKey("PayType").visible = false;
                findItemByKey("TypeBill").visible = false;
                findItemByKey("TypePos").visible = false;
                findItemByKey("CloseType").visible = false;
                findItemByKey("UserName").visible = false;
                findItemByKey("EditorName").visible = false;
                findItemByKey("UserCreateName").visible = false;
                findItemByKey("TaxID").visible = false;
                ReportPreview.setRowsFrom(reportItems);
            }
            //endregion
            String custNameColumn = AppContext.getNameField();
            if (fullMode) custNameColumn = AppContext.getAltNameField();
            int billNumber                    = 0;
            String billGuid                   = "00000000-0000-0000-0000-000000000000";
            // Example: a typed value of 125 is not a GUID, so billNumber becomes 125 and billGuid
            // keeps its zero-GUID value, giving a Pos.Number filter rather than a Pos.GUID lookup.
            if (ArbSQLGlobal.isValueGUID(billBarcodeEdit.getStr()))
                billGuid = billBarcodeEdit.getStr();
            else
                billNumber = billBarcodeEdit.getInt();
            // Each bound joins a picked date with a time edit; the end bound uses getDateEnd with
            // formatDateTimeEnd, and both bounds are used inclusively in the WHERE clause below.
            dateFrom = startTimeEdit.formatDateTime(
                    fromDate.getDate());
            dateTo = endTimeEdit.formatDateTimeEnd(
                    toDate.getDateEnd());
            String tableGuid                  = tablesEdit.getGUID();
            String custGuid                   = customersEdit.getGUID();
            String userGuid                   = usersEdit.getGUID();
            String creatorGuid                = creatorUsersEdit.getGUID();
            String editorGuid                 = editorUsersEdit.getGUID();
            String waiterGuid                 = waitersEdit.getGUID();
            boolean isOpen = openRadio.isChecked();
            boolean isClose = closedRadio.isChecked();
            // In billing mode 7 the editor picker is ignored, and the report is limited to bills
            // whose editor is the logged-in user.
            if(AccountUtils.billingMode == 7) editorGuid = AppContext.userGuid;
            applyWaiterFilter(customersEdit,waitersEdit,tablesEdit);
            // These values are read after applyWaiterFilter runs; all three feed both query
            // variants.
            int stateBill                     = stateBillSpinner.getIndex();
            int typeBill                      = typeBillSpinner.getIndex();
            int payType                       = paymentSpinner.getNumber();
            String reportSql;
            // The stored-procedure call is positional, so this argument order must match the
            // parameter order of proSalesPosReport. State and type are sent as index minus 1
            // (index 0 gives -1), and translated labels are passed so the procedure can return
            // localized text.
            if (isSimpleReport) {
                reportSql = "EXECUTE proSalesPosReport '" + dateFrom + "', '" + dateTo + "' "
                          + " ," + SqlLiterals.toSqlBit(notExportedBox.isChecked())
                          + " ," + SqlLiterals.toSqlBit(groupByDateBox.isChecked())
                          + " ," + SqlLiterals.toSqlBit(!isDeletedBill)
                          + " ," + SqlLiterals.quoteGuid(customersEdit.getGUID())
                          + " ," + SqlLiterals.quoteGuid(tablesEdit.getGUID())
                          + " ," + SqlLiterals.quoteGuid(waitersEdit.getGUID())
                          + ", " + SqlLiterals.toNationalIntLiteral(stateBill - 1)
                          + ", " + SqlLiterals.toNationalIntLiteral(typeBill - 1)
                          + ", " + SqlLiterals.toNationalIntLiteral(payType)
                          + ", " + SqlLiterals.quoteGuid(userGuid)
                          + ", " + SqlLiterals.quoteGuid(editorGuid)
                          + ", " + SqlLiterals.toIntText(billNumber)
                          + ", " + SqlLiterals.quoteGuid(creatorGuid)
                          + ", " + SqlLiterals.quoteGuidOrEmpty("00000000-0000-0000-0000-000000000000")
                          + ", " + SqlLiterals.quoteUnicode(translate(R.string.cash))
                          + ", " + SqlLiterals.quoteUnicode(translate(R.string.futures))
                          + ", " + SqlLiterals.quoteUnicode(translate(R.string.bank))
                          + ", " + SqlLiterals.quoteUnicode(translate(LabelIdTables.billTypeLabelIds[0]))
                          + ", " + SqlLiterals.quoteUnicode(translate(LabelIdTables.billTypeLabelIds[1]))
                          + ", " + SqlLiterals.quoteUnicode(translate(LabelIdTables.billTypeLabelIds[2]))
                          + ", " + SqlLiterals.quoteUnicode(translate(LabelIdTables.billTypeLabelIds[3]))
                          + ", " + SqlLiterals.quoteUnicode(translate(R.string.open))
                          + ", " + SqlLiterals.quoteUnicode(translate(R.string.hold))
                          + ", " + SqlLiterals.quoteUnicode(translate(R.string.close))
                          + ", " + SqlLiterals.quoteUnicode(translate(R.string.delete))
                          + ", " + SqlLiterals.toSqlBit(fullMode)
                          + " ," + SqlLiterals.toSqlBit(showQty)
                          + " ," + SqlLiterals.toSqlBit(false)
                          + ", " + SqlLiterals.quoteGuid(billGuid)
                          + ", " + SqlLiterals.quoteGuidOrEmpty(getCheckedGuids())
                          + " ," + SqlLiterals.toSqlBit(isItemChecked("TaxID"))
                          + ", " + SqlLiterals.quoteUnicode(translate(R.string.credit_card))
                          + ", " + SqlLiterals.toSqlBit(false)
                          + " ," + SqlLiterals.toSqlBit(isItemChecked("VAT"))
                          + ", " + SqlLiterals.toIntText(-1)
                          + ", " + SqlLiterals.toSqlBit(isItemChecked("ItemsDisc"))
                          + ", " + SqlLiterals.toSqlBit(isItemChecked("ItemsExtra"))
                          + ", " + SqlLiterals.quoteUnicode(translate(R.string.medium))
                          + ", " + SqlLiterals.quoteUnicode(translate(R.string.high))
                          + ", " + SqlLiterals.quoteUnicode(translate(R.string.low))
                          + ", " + SqlLiterals.quoteUnicode(translate(R.string.gift_card))
                          + ", " + SqlLiterals.quoteUnicode(translate(R.string.paypal));
            } else {
                // The hand-built SELECT is used when isSimpleReport is false, and both of its
                // variants give the same column aliases so the preview reads them the same way.
                String query;
                // One row per Pos.Date. Each amount is multiplied by -1 when the bill's
                // PosPatterns.TypeMerge is 1; for example, a pattern with TypeMerge 1 and a Total
                // of 50 adds -50 to that day's Total, so such bills subtract from the sums.
                if (isGroupByDate) {
                    query = " select '' as Number, '' as NumberDay, Pos.Date, '' as DateTime, '' as CustomerName, '' as TableName, '' as HostName ";
                    query += ", sum(Pos.TotalMats) as TotalMats, 0 as ItemsDisc, 0 as ItemsExtra , 0 as VAT ";
                    query += ", sum(Pos.Total *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Total, sum(Pos.Disc *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Disc " +
                                ", sum(Pos.Extra *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Extra " +
                                ", sum(Pos.Tax *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Tax " +
                                ", sum(Pos.TotalFinal *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as TotalFinal " +
                                ", sum(Pos.PayCash *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as PayCash " +
                                ", sum(Pos.PayBank *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as PayBank " +
                                ", sum(Pos.TotalNet *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as TotalNet " +
                                ", " + (showQty ? "sum((select sum(Qty) from PosItems where ParentGUID = Pos.GUID))" : "0") + " as Qty ";
                    query += ", '' as Notes" + " , '' as StateBill" + " , '' as PayType" + " , '' as TypeBill" +
                                " , '' as TypePos" + " , '' as CloseType" + " , '' as UserName" + " , '' as EditorName" + " , '' as UserCreateName" +
                                " , '' as TaxID" + " , '00000000-0000-0000-0000-000000000000' as PosGUID" + " , '00000000-0000-0000-0000-000000000000' as CustomerGUID ";
                    // Customers, Tables, Hosts and Users are joined here even though the grouped
                    // columns come from Pos and PosPatterns; the WHERE filter built below refers
                    // only to Pos columns.
                    query += " from Pos " +
                                " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID " +
                                " left join Customers on Customers.Guid = Pos.CustomerGUID " +
                                " left join Tables on Tables.Guid = Pos.TableGUID " +
                                " left join Hosts on Hosts.Guid = Pos.HostGUID " +
                                " left join Users on Users.Guid = Pos.UserGUID ";
                } else {
                    // The per-bill items subqueries run only when their column is shown; otherwise
                    // a constant 0 keeps the alias in place, so the column set does not change.
                    query       = " select Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime, Coalesce(Customers." + custNameColumn + ", '') as CustomerName, Coalesce(Tables." + custNameColumn + ", '') as TableName, Coalesce(Hosts." + custNameColumn + ", '') as HostName "
                                  + ", Pos.TotalMats as TotalMats "
                                  + ", " + (showItemsDisc ? "(select sum(Disc) from PosItems where ParentGUID = Pos.GUID) as ItemsDisc " : "0 as ItemsDisc ")
                                  + ", " + (showItemsExtra ? "(select sum(Extra) from PosItems where ParentGUID = Pos.GUID) as ItemsExtra " : "0 as ItemsExtra ")
                                  + ", " + (showVAT ? "(select sum(PosItems.VAT *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) from Pos as Pos2 inner join PosItems on PosItems.ParentGUID = Pos2.GUID inner join PosPatterns on PosPatterns.GUID = Pos2.PosPatternsGUID where PosItems.ParentGUID = Pos.GUID) as VAT " : "0 as VAT ");
                    // The same TypeMerge sign rule as in the grouped branch, applied to each row
                    // instead of to sums.
                    query += ", Pos.Total *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as Total, Pos.Disc *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as Disc " +
                                ", Pos.Extra *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as Extra " +
                                ", Pos.Tax *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as Tax " +
                                ", Pos.TotalFinal *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as TotalFinal " +
                                ", Pos.PayCash *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as PayCash " +
                                ", Pos.PayBank *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as PayBank " +
                                ", Pos.TotalNet *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as TotalNet ";
                    // Quantity is summed from the bill's PosItems only when the Qty column is
                    // shown.
                    query += (showQty ? ", (select sum(Qty) from PosItems where ParentGUID = Pos.GUID) as Qty " : ", 0 as Qty ");
                    query += ", Pos.Notes ";
                    // Codes 1 to 3 map to the matching label index, and any other value, 0
                    // included, falls to label 0. The labels are inserted into the SQL as literal
                    // text in the current language.
                    query += ", Case Pos.StateBill     When 1 then '" + AppContext.getLang(LabelIdTables.stateBillLabelIds[1]) + "'" +
                                "    When 2 then '" + AppContext.getLang(LabelIdTables.stateBillLabelIds[2]) + "'" +
                                "    When 3 then '" + AppContext.getLang(LabelIdTables.stateBillLabelIds[3]) + "'" +
                                "    else '" + AppContext.getLang(LabelIdTables.stateBillLabelIds[0]) + "'  end as StateBill ";
                    // Payment types 1 to 5 map to labelIdsH by index, and every other value uses
                    // entry 0.
                    query += ", Case Pos.PayType     When 1 then '" + AppContext.getLang(LabelIdTables.labelIdsH[1]) + "'" +
                                "    When 2 then '" + AppContext.getLang(LabelIdTables.labelIdsH[2]) + "'" +
                                "    When 3 then '" + AppContext.getLang(LabelIdTables.labelIdsH[3]) + "'" +
                                "    When 4 then '" + AppContext.getLang(LabelIdTables.labelIdsH[4]) + "'" +
                                "    When 5 then '" + AppContext.getLang(LabelIdTables.labelIdsH[5]) + "'" +
                                "    else '" + AppContext.getLang(LabelIdTables.labelIdsH[0]) + "'  end as PayType ";
                    query += ", Case Pos.TypeBill     When 1 then '" + AppContext.getLang(LabelIdTables.billTypeLabelIds[1]) + "'" +
                                "    When 2 then '" + AppContext.getLang(LabelIdTables.billTypeLabelIds[2]) + "'" +
                                "    When 3 then '" + AppContext.getLang(LabelIdTables.billTypeLabelIds[3]) + "'" +
                                "    else '" + AppContext.getLang(LabelIdTables.billTypeLabelIds[0]) + "'  end as TypeBill ";
                    // Users is joined three times, under the aliases Users, Editor and Users2, so
                    // the owner, editor and creator names can appear in one row.
                    query += ", PosPatterns." + custNameColumn + " as TypePos "
                                  + ", Pos.CloseType "
                                  + ", Coalesce(Users." + custNameColumn + ", '') as UserName "
                                  + ", Coalesce(Editor." + custNameColumn + ", '') as EditorName "
                                  + ", Coalesce(Users2." + custNameColumn + ", '') as UserCreateName "
                                  + ", Pos.TaxID as TaxID "
                                  + ", Pos.GUID as PosGUID "
                                  + ", Customers.GUID as CustomerGUID ";
                    // Only PosPatterns is an inner join, so bills without a customer, table, host
                    // or user still appear, with empty names from Coalesce.
                    query += " from Pos  inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID "
                                  + " left join Customers on Customers.Guid = Pos.CustomerGUID "
                                  + " left join Tables on Tables.Guid = Pos.TableGUID "
                                  + " left join Hosts on Hosts.Guid = Pos.HostGUID "
                                  + " left join Users on Users.Guid = Pos.UserGUID "
                                  + " left join Users as Editor on Editor.Guid = Pos.EditorGUID "
                                  + " left join Users as Users2 on Users2.Guid = Pos.UserCreateGUID ";
                }
                // Both bounds are inclusive, and the time parts come from the start and end time
                // edits.
                String filter = " where Pos.DateTime >= '" + dateFrom + "' ";
                filter += " and Pos.DateTime <= '" + dateTo + "'";
                if (!tableGuid.equals("00000000-0000-0000-0000-000000000000")) filter += " and Pos.TableGUID = '" + tableGuid + "' ";
                if (!custGuid.equals("00000000-0000-0000-0000-000000000000")) filter += " and Pos.CustomerGUID = '" + custGuid + "' ";
                // The user filter matches a bill whose owner or editor is that user, unlike the
                // creator and editor filters below, which each test one column.
                if (!userGuid.equals("00000000-0000-0000-0000-000000000000"))
                    filter += " and (Pos.UserGUID = '" + userGuid + "' or Pos.EditorGUID = '" + userGuid + "')";
                if (!creatorGuid.equals("00000000-0000-0000-0000-000000000000")) filter += " and Pos.UserCreateGUID = '" + creatorGuid + "' ";
                if (!editorGuid.equals("00000000-0000-0000-0000-000000000000")) filter += " and Pos.EditorGUID = '" + editorGuid + "' ";
                // getCheckedNames returns the text placed inside IN (...); an empty string adds no
                // pattern filter.
                String patternGuids = getCheckedNames();
                if (!patternGuids.equals("")) filter += " and Pos.PosPatternsGUID in (" + patternGuids + ")";
                if (!waiterGuid.equals("00000000-0000-0000-0000-000000000000")) filter += " and Pos.HostGUID = '" + waiterGuid + "' ";
                // Example: spinner index 2 becomes Pos.StateBill = 1, and index 0 skips the
                // condition; TypeBill follows the same rule.
                if (stateBill > 0)
                    filter += " and Pos.StateBill = " + Integer.toString(stateBill - 1);
                if (typeBill > 0)
                    filter += " and Pos.TypeBill = " + Integer.toString(typeBill - 1);
                // A payment number below 0 adds no payment filter.
                if (payType >= 0)
                    filter += " and Pos.PayType = " + Integer.toString(payType);
                // A bill number of 0 adds no number filter.
                if (billNumber != 0)
                    filter += " and Pos.Number = " + Integer.toString(billNumber);
                // The open radio is checked first, so if both were checked only CloseType = 0
                // would apply.
                if (isOpen)
                    filter += " and Pos.CloseType = 0";
                else if (isClose)
                    filter += " and Pos.CloseType = 1";
                if (!isNotExported)
                    filter += " and Pos.IsExport = 0 ";
                else if (isExported)
                    filter += " and Pos.IsExport = 1 ";

                // Every non-GUID query gets exactly one recycle-bin condition, which keeps deleted
                // bills and live bills in separate reports.
                if(isDeletedBill)  filter += " and (Pos.IsRecycleBin = 1) ";
                else filter += " and (Pos.IsRecycleBin = 0) ";

                // a scanned bill GUID replaces all other filters
                if (!billGuid.equals("00000000-0000-0000-0000-000000000000"))
                    query += " where Pos.GUID = '" + billGuid + "'";
                else
                    query += filter;
                // Grouping by Pos.Date matches the one non-aggregated column in the grouped
                // SELECT; per-bill rows are ordered by number, then by daily number, date and
                // time.
                if (isGroupByDate)
                    query += " group by Pos.Date "
                                  + " order by Pos.Date ";
                else query += " order by Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime ";
                reportSql = query;
            }
            // The deleted-bill mode reuses the report title string, and the normal mode uses the
            // sales_preview label.
            reportType = isDeletedBill ? translate(R.string.deleted_bills_report) : translate(R.string.sales_preview);
            // The SQL and the column flags travel to SalesPosPreview as extras; the items flags
            // reuse the values read before the group-by branch ran.
            Intent reportPreview = new Intent(this, SalesPosPreview.class);
            reportPreview.putExtra("sql"                  , reportSql);
            reportPreview.putExtra("isDeletedBill"        , isDeletedBill);
            // These visibility flags are read after the group-by branch, which does not change the
            // amount columns, so they still reflect the user's choice.
            reportPreview.putExtra("isShowTotal"          , findItemByKey("Total").visible);
            reportPreview.putExtra("isShowDisc"           , findItemByKey("Disc").visible);
            reportPreview.putExtra("isShowExtra"           , findItemByKey("Extra").visible);
            reportPreview.putExtra("isShowTax"            , findItemByKey("Tax").visible);
            reportPreview.putExtra("isShowVATItems"       , showVAT);
            reportPreview.putExtra("isShowDiscItems"      , showItemsDisc);
            reportPreview.putExtra("isShowExtraItems"      , showItemsExtra);
            reportPreview.putExtra("isShowTotalFinal"     , findItemByKey("TotalFinal").visible);
            reportPreview.putExtra("isShowPayCash"        , findItemByKey("PayCash").visible);
            reportPreview.putExtra("isShowPayBank"        , findItemByKey("PayBank").visible);
            reportPreview.putExtra("isShowTotalNet"       , findItemByKey("TotalNet").visible);
            reportPreview.putExtra("isShowQty"            , showQty);
            // The Intent is handed to the base class's putReportExtras together with fullMode.
            putReportExtras(reportPreview,fullMode);
        } catch (Exception ex) {
            // Any failure while building the report is logged under the code "Acc307" and is not
            // rethrown, so no preview gets the half-built Intent.
            ArbGlobal.addError("Acc307", ex);
        }
    }

    @Override
    public final void setEndHistory() {
        // After the base handling, a guid that differs from the zero GUID is loaded into the
        // customer picker, so the next run filters on that customer.
        super.setEndHistory();
        if(!guid.equals("00000000-0000-0000-0000-000000000000")) {
            customersEdit.setGUID(guid);
        }
    }
}
