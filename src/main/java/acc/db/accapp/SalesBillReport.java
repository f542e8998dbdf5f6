/*
 * Builds the sales bill report screen and, when a scan or code event fires, turns its filters into
 * one SQL string for the SalesBillPreview activity. Column keys are registered in loadReportData.
 * The filter widgets are bound in startReport. onCodeScanned reads both back and picks one of two
 * query forms. When isSimpleReport is set, it calls the stored procedure proSalesBillReport with
 * positional arguments. Otherwise it builds an inline SELECT, either per bill or grouped per day,
 * pattern and currency. The showDeleted flag comes from the launching intent and decides the
 * title, the recycle-bin filter and the extras sent on.
 */
package acc.db.accapp;

import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.OptionReportSpinner;
import acc.db.acclib.PaymentSpinner;
import acc.db.acclib.StoresEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public class SalesBillReport extends ReportBaseActivity{
    //-----------------
    public boolean showDeleted = false;

    @Override
    public final void beforeLayout()
    {
        // Runs before the layout is built, so getTitleResId, startReport and onCodeScanned all see
        // the final value; only an extra "type" of exactly 1 selects the deleted-bills variant.
        showDeleted = getExtrasInt("type") == 1;
    }

    @Override
    public final int getLayoutId() {
        // getLayoutId also sets the inherited prefix as a side effect, so that assignment is lost
        // if the layout id is ever returned from elsewhere.
        prefix = "sales_bill_report";
        return R.layout.sales_bill_report;
    }

    @Override
    public final int getTitleResId() {
        return showDeleted ? R.string.del_sales_bill_report : R.string.sales_bill_report;
    }

    //-----------------
    @Override
    public final void loadReportData() {
        //---------------------------------------
        addItem(1.0, 2, R.string.bill_note, "Number");
        // Each key string must equal a column alias produced by both SQL branches and the stored
        // procedure, because findItemByKey in onCodeScanned looks these keys up and the preview
        // reads columns by them.
        addItem(1.0, 2, R.string.noteNumRegester, "NumRegester").visible = false;
        addDateItem(2.0);
        addItem(2.0, 8, R.string.HeaderTime, "DateTime").visible = false;
        addItem(1.5, 2, R.string.bill_type, "TypeBill");
        addItem(2.0, 2, R.string.customer_name, "CustomerName");
        //---------------------------------------
        addItem(1.0, 5, R.string.TotalMats, "TotalMats").visible = false;
        // The VAT column starts hidden; if the user makes it visible, onCodeScanned switches off
        // summary mode and adds a per-bill sum over BillItems.VAT.
        addItem(1.0, 5, R.string.Vat, "VAT").visible = false;
        addItem(1.0, 5, R.string.Total, "Total").visible = false;
        addItem(1.0, 5, R.string.Disc, "Disc").visible = false;
        addItem(1.0, 5, R.string.Extra, "Extra").visible = false;
        addItem(1.0, 5, R.string.lbl_Vat, "Tax").visible = false;
        // TotalFinal is added through addSwitchItem rather than addItem, and its visible flag is
        // still read by key when the preview extras are built.
        addSwitchItem(R.string.TotalFinal, "TotalFinal");
        addItem(1.0, 5, R.string.PayCash, "PayCash").visible = false;
        addItem(1.0, 5, R.string.PayBank, "PayBank").visible = false;
        addItem(1.0, 5, R.string.TotalNet, "TotalNet").visible = false;
        //---------------------------------------
        addItem(1.0, 2, R.string.Notes,"Notes").visible = false;
        addItem(1.0, 2, R.string.PayType, "PayType");
        // IsInput is registered only as a note item, yet both inline queries select it, and they
        // order rows by it descending.
        addNoteItem("IsInput");
        addItem(1.0, 2, R.string.lbl_Store, "StoreName").visible = false;
        //---------------------------------------
        if(SettingsStore.isBusinessEnabled()) {
            // With business features on, the cost centre is an optional hidden column; otherwise
            // it is only a note item, but the key "CostName" exists either way, so
            // findItemByKey("CostName") in summary mode always finds it.
            addItem(1.0, 2, R.string.CostCenter, "CostName").visible = false;
        } else
            addNoteItem("CostName");
        //---------------------------------------
        addItem(1.0, 2, R.string.userName, "UserName").visible = false;
        // BillGUID and the currency pair are carried as note items so each row keeps the bill's
        // GUID and currency even though they are not shown as columns.
        addNoteItem("BillGUID");

        addNoteItem("CurrencyGUID");
        addNoteItem("CurrencyVal");
    }

    //------------------------------------------------------------------
    public StoresEdit stores;
    /**
     * These widget fields stay null until startReport runs; onCodeScanned reads them all, so it
     * relies on startReport having been called first.
     */
    public CurrencySpinner currency;
    public OptionReportSpinner optionReport;
    public ArbDbBarcodeEdit barcode;
    public CustomersEdit customers;
    public PaymentSpinner payment;
    public CheckBox filterCheckBox;
    public CostEdit cost;
    //------------------------------------------------------------------
    @Override
    public void startReport(View view) {
        // The base class runs first; fromDate, toDate and usersEdit, which onCodeScanned reads,
        // are not assigned here and must come from ReportBaseActivity.
        super.startReport(view);
        //=====================
        barcode = (ArbDbBarcodeEdit)view.findViewById(R.id.barcode);
        // Each lookup widget is given this activity and loads its list here, so the values read
        // back in onCodeScanned reflect what the user picked on this screen.
        barcode.bindActivity(this);
        customers = (CustomersEdit)view.findViewById(R.id.customers);
        customers.loadCustomers(this);
        cost = (CostEdit)view.findViewById(R.id.cost);
        cost.loadCosts(this);
        payment = (PaymentSpinner)view.findViewById(R.id.payment);
        payment.loadAll(this);
        stores = view.findViewById(R.id.stores);
        stores.configure(this);
        currency = (CurrencySpinner)view.findViewById(R.id.currency);
        currency.loadCurrencies(this,false,false);
        
        optionReport = (OptionReportSpinner)view.findViewById(R.id.check_option);
        try {
            // The three options are summary, details and both. Their selected number is passed to
            // the stored procedure and again to the preview as "optionID". A failure is logged
            // under Acc229 and does not stop the setup.
            optionReport.setSimpleItems(this, null, new int[]{R.string.check_option_summary, R.string.check_option_details, R.string.check_option_both});
        } catch (Exception ex){ArbGlobal.addError("Acc229", ex);}
        // Outside demo mode the currency block keeps its layout visibility and the spinner's tag
        // is cleared; the GUID it returns is still used in the procedure call and the preview
        // extras.
        if(SettingsStore.isDemoMode) view.findViewById(R.id.div_currency).setVisibility(View.VISIBLE);
        else  currency.setTag(null);
        filterCheckBox = (CheckBox) view.findViewById(R.id.filter_summary);
        //---------------------------
        if(SettingsStore.isBusinessEnabled()) {
            // The cost-centre filter block is shown only with business features on, matching the
            // CostName column choice in loadReportData.
            view.findViewById(R.id.div_cost).setVisibility(View.VISIBLE);
        }
        //---------------------------
        openPatternPicker("", true, false,false, false, false);
        //---------------------------
        if(showDeleted)
        {
            // The extra filter block for deleted bills is revealed only in the deleted-bills
            // variant chosen in beforeLayout.
            view.findViewById(R.id.div_deleted).setVisibility(View.VISIBLE);
        }
    }

    //-----------------
    @Override
    public final void onCodeScanned(boolean ctrlIsPress, EntityKey sel) {
        // The base handler runs first. Everything after it is wrapped in one try, so any failure
        // is logged as Acc307 and no preview is started.
        super.onCodeScanned(ctrlIsPress, sel);
        //------------------
        try {
            String CurrencyGUID = currency.getGUID();
            // checkSelectionValid returning true ends the report here, before any SQL is built or
            // any column visibility is changed.
            if(checkSelectionValid(CurrencyGUID)) return;
            boolean isSummery = filterCheckBox.isChecked();
            int payID = payment.getNumber();
            String storeGUID = stores.getReportGUID();
            boolean isShowVAT = findItemByKey("VAT").visible;
            // Summary mode groups rows and emits VAT as a constant 0, so a visible VAT column
            // forces detail mode. Example: summary box ticked and VAT shown means isSummery ends
            // false.
            if(isShowVAT) isSummery = false;

            if(isSummery) {
                // In summary mode the per-bill columns are hidden because the grouped query fills
                // them with empty strings. The changed flags are then copied to
                // ReportPreview.setRowsFrom so the preview lays out the reduced column set.
                findItemByKey("Number").visible = false;
                findItemByKey("CustomerName").visible = false;
                findItemByKey("DateTime").visible = false;
                findItemByKey("Notes").visible = false;
                findItemByKey("PayType").visible = false;
                findItemByKey("CostName").visible = false;
                findItemByKey("UserName").visible = false;

                ReportPreview.setRowsFrom(reportItems);
            }

            // col names the language column used for pattern, customer, store, cost and user
            // names; holding Ctrl switches to the alternate name field, and the same flag goes to
            // the procedure.
            String col = AppContext.getNameField();
            if (ctrlIsPress)
                col = AppContext.getAltNameField();
            int billNumber = 0;
            String billGUID = "00000000-0000-0000-0000-000000000000";
            // The barcode box accepts either a bill GUID or a bill number. A GUID-shaped entry
            // leaves billNumber at 0, and any other entry is read as a number while billGUID keeps
            // its initial value.
            if(ArbSQLGlobal.isValueGUID(barcode.getStr())) {
                billGUID = barcode.getStr();
            } else {
                billNumber = barcode.getInt();
            }
            // dateFrom and dateTo are inherited fields. They are taken as the start of the first
            // day and the end of the last day, so both ends of the range are included.
            dateFrom = fromDate.getDateBegin();
            dateTo = toDate.getDateEnd();
            String custGUID = customers.getGUID();
            String costGUID = cost.getReportGUID();
            String userGUID = usersEdit.getGUID();

            // The customer and cost widgets go to applyAccountFilter before the GUIDs below are
            // spliced into either query.
            applyAccountFilter( customers, null, null, cost);
            String default_sql = "";
            if(isSimpleReport){
                // The stored procedure takes its arguments by position, so every line that follows
                // must keep its place. Inserting or dropping one shifts every later parameter.
                default_sql = "EXECUTE proSalesBillReport '" + dateFrom + "', '" + dateTo + "' ";
                default_sql += " , " + SqlLiterals.toSqlBit(filterCheckBox.isChecked());
                default_sql += ", " + SqlLiterals.quoteGuid(customers.getGUID());
                default_sql += ", " + SqlLiterals.quoteGuid(usersEdit.getGUID());
                default_sql += ", " + SqlLiterals.toIntText(billNumber);
                default_sql += ", " + SqlLiterals.toNationalIntLiteral(payID);
                default_sql += ", " + SqlLiterals.quoteGuid(stores.getReportGUID());
                default_sql += ", " + SqlLiterals.quoteGuid(cost.getReportGUID());
                default_sql += ", " + SqlLiterals.quoteGuid(CurrencyGUID);
                default_sql += ", " + SqlLiterals.quoteUnicode(getCheckedGuids());
                default_sql += ", " + SqlLiterals.toSqlBit(ctrlIsPress);
                default_sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.noteNumber));
                default_sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.futures));
                default_sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.bank));
                // Besides the widget values, several positions are filled with fixed GUIDs, bits
                // and integers, and several with translated labels for the procedure's text
                // output.
                default_sql += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
                default_sql += ", " + SqlLiterals.toSqlBit(false);
                default_sql += ", " + SqlLiterals.toSqlBit(false);
                default_sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.Store));
                default_sql += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
                default_sql += " ," + SqlLiterals.toSqlBit(true);
                // The recycle-bin choice reaches the procedure as a bit here, while the inline
                // branch instead adds an IsRecycleBin condition.
                default_sql += " ," + SqlLiterals.toSqlBit(showDeleted);
                //-------------
                default_sql += ", " + SqlLiterals.toSqlBit(isItemChecked("VAT"));
                //-------------
                default_sql += ", " + SqlLiterals.toIntText(-1);
                default_sql += ", " + SqlLiterals.toIntText(-1);
                default_sql += " ," + SqlLiterals.toSqlBit(false);
                default_sql += " ," + SqlLiterals.toIntText(0);
                default_sql += ", " + SqlLiterals.toSqlBit(false);
                default_sql += ", " + SqlLiterals.toSqlBit(false);
                //-----------------
                default_sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.Details));
                default_sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.sales_amounts));
                default_sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.returns_amounts));
                default_sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.sub_total));
                default_sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.low));
                default_sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.Total));
                default_sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.gift_card));
                default_sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.paypal));
                default_sql += ", " + SqlLiterals.quoteGuid(billGUID);
                default_sql += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
                default_sql += ", " + SqlLiterals.toSqlBit(false);
                default_sql += ", " + SqlLiterals.toSqlBit(false);
                default_sql += ", " + SqlLiterals.toIntText(0);
                default_sql += ", " + SqlLiterals.toIntText(optionReport.getNumber());
                // The final argument is the global AccountSelection.isShowReturnsPayments flag,
                // not a widget on this screen.
                default_sql += ", " + SqlLiterals.toSqlBit(AccountSelection.isShowReturnsPayments);
            } else {
                if(isSummery){
                    // The summary SELECT returns the same aliases in the same order as the detail
                    // SELECT. Per-bill fields become empty strings or 0, and money columns are
                    // summed with Coalesce so bills with nulls add 0.
                    default_sql = " select '' as Number, '' as NumRegester, Bills.Date, '' as DateTime, '' as CustomerName ";
                    default_sql +=  ", BillsPatterns." + col + " as TypeBill ";
                    default_sql +=  ", sum(Coalesce(Bills.TotalMats, 0)) as TotalMats ";
                    default_sql +=  ", 0 as VAT ";
                    default_sql +=  ", sum(Coalesce(Bills.Total, 0)) as Total";
                    default_sql +=  ", sum(Coalesce(Bills.Disc, 0)) as Disc ";
                    default_sql +=  ", sum(Coalesce(Bills.Extra, 0)) as Extra ";
                    default_sql +=  ", sum(Coalesce(Bills.Tax, 0)) as Tax ";
                    default_sql +=  ", sum(Coalesce(Bills.TotalFinal, 0)) as TotalFinal ";
                    default_sql +=  ", sum(Coalesce(Bills.PayCash, 0)) as PayCash ";
                    default_sql +=  ", sum(Coalesce(Bills.PayBank, 0)) as PayBank ";
                    default_sql +=  ", sum(Coalesce(Bills.TotalNet, 0)) as TotalNet ";
                    default_sql +=  ", '' as Notes ";
                    default_sql +=  ", '' as PayType ";
                    default_sql +=  ", BillsPatterns.IsInput as IsInput ";
                    default_sql +=  ", '' as StoreName ";
                    default_sql +=  ", '' as CostName ";
                    default_sql +=  ", '' as UserName ";
                    // A constant BillGUID is emitted because a grouped row stands for many bills
                    // and has no single GUID.
                    default_sql +=  ", '00000000-0000-0000-0000-000000000000' as BillGUID ";
                    default_sql +=  ", Bills.CurrencyGUID, Bills.CurrencyVal ";
                    default_sql += " from Bills ";
                    default_sql += " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID ";
                    default_sql += " inner join Stores on Stores.Guid = Bills.StoreGUID ";
                    default_sql += " left join Customers on Customers.Guid = Bills.CustGUID ";
                    default_sql += " left join Users on Users.Guid = Bills.UserGUID ";
                    //-----------------
                } else {
                    //---------------
                    default_sql = " select Bills.Number, Bills.NumberRegester as NumRegester, Bills.Date, Bills.DateTime, Coalesce(Customers." + col + ", '') as CustomerName " +
                            ", BillsPatterns." + col + " as TypeBill " +
                            ", Coalesce(Bills.TotalMats, 0) as TotalMats ";
                    // When VAT is shown, each detail row gets a correlated subquery summing VAT
                    // over that bill's BillItems; when no items exist, the sum is NULL rather than
                    // 0.
                    if(isShowVAT) {
                        default_sql += ", (select sum(VAT) from BillItems where ParentGUID = Bills.GUID) as VAT ";
                    } else {
                        default_sql += ", 0 as VAT ";
                    }
                    default_sql +=  ", Coalesce(Bills.Total, 0) as Total" +
                            ", Coalesce(Bills.Disc, 0) as Disc " +
                            ", Coalesce(Bills.Extra, 0) as Extra " +
                            ", Coalesce(Bills.Tax, 0) as Tax " +
                            ", Coalesce(Bills.TotalFinal, 0) as TotalFinal " +
                            ", Coalesce(Bills.PayCash, 0) as PayCash " +
                            ", Coalesce(Bills.PayBank, 0) as PayBank " +
                            ", Coalesce(Bills.TotalNet, 0) as TotalNet ";
                    default_sql +=  ", Bills.Notes ";
                    // The numeric PayType codes 1 to 5 are mapped to translated labels from
                    // LabelIdTables.labelIdsH at the same index; any other code, including NULL,
                    // gets the label at index 0.
                    default_sql +=  ", Case Bills.PayType " +
                            "    When 1 then '" + getLang(LabelIdTables.labelIdsH[1]) + "'" +
                            "    When 2 then '" + getLang(LabelIdTables.labelIdsH[2]) + "'" +
                            "    When 3 then '" + getLang(LabelIdTables.labelIdsH[3]) + "'" +
                            "    When 4 then '" + getLang(LabelIdTables.labelIdsH[4]) + "'" +
                            "    When 5 then '" + getLang(LabelIdTables.labelIdsH[5]) + "'" +
                            "    else '" + getLang(LabelIdTables.labelIdsH[0]) + "'" +
                            "  end as PayType ";
                    default_sql +=  ", BillsPatterns.IsInput as IsInput ";
                    default_sql +=  ", Stores." + col + " as StoreName ";
                    default_sql +=  ", Coalesce(Cost." + col + " ,'') as CostName ";
                    default_sql +=  ", Coalesce(Users." + col + ", '') as UserName ";
                    default_sql +=  ", Bills.GUID as BillGUID ";

                    default_sql +=  ", Bills.CurrencyGUID, Bills.CurrencyVal ";


                    default_sql += " from Bills ";
                    default_sql += " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID ";
                    default_sql += " inner join Stores on Stores.Guid = Bills.StoreGUID ";
                    default_sql += " left join Customers on Customers.Guid = Bills.CustGUID ";
                    default_sql += " left join Users on Users.Guid = Bills.UserGUID ";
                    // Only the detail query joins Cost, because only it selects Cost.col; the
                    // summary query emits CostName as an empty string.
                    default_sql += " left join Cost on Cost.GUID = Bills.CostGUID ";
                }
                // the select part alone is reused when a bill GUID was scanned
                String selectSql = default_sql;
                // The date, posted and recycle-bin conditions are always added, so every inline
                // query starts with a WHERE clause before the optional filters below.
                default_sql += " where Bills.Date >= '" + dateFrom + "' ";
                default_sql += " and Bills.Date <= '" + dateTo + "'";
                default_sql += " and (Bills.IsPosted = 1) ";
                // Deleted-bills mode keeps only rows with IsRecycleBin = 1, and the normal report
                // keeps only rows with 0, so the two modes never show the same bill.
                if(showDeleted) default_sql += " and (Bills.IsRecycleBin = 1) ";
                else  default_sql += " and (Bills.IsRecycleBin = 0) ";
                //-----------------
                if (!custGUID.equals("00000000-0000-0000-0000-000000000000")) default_sql += " and Bills.CustGUID = '" + custGUID + "' ";
                //-----------------
                if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
                    default_sql += " and (Bills.CostGUID in (" + AppContext.guidTree("Cost", costGUID) + ")) ";
                //----------------s-
                if(payID >= 0) default_sql += " and Bills.PayType = " + Integer.toString(payID);
                //----------------s-
                if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {default_sql += " and Bills.UserGUID = '" + userGUID + "' ";}
                //----------------s-
                if (billNumber != 0) {
                    // The typed number matches either the numeric Bills.Number or the text
                    // NumberRegester. Example: 15 matches Number = 15 or NumberRegester = '15'.
                    default_sql += " and (Bills.Number = " + Integer.toString(billNumber) + " or Bills.NumberRegester = '" + Integer.toString(billNumber) + "')";
                }
                //----------------s-
                if (!storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    // Store filtering uses the same guidTree list approach as cost, here over the
                    // Stores table.
                    default_sql += " and (Bills.StoreGUID in (" + AppContext.guidTree("Stores", storeGUID) + ")) ";
                }

                if (!billGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    // A scanned bill GUID discards the whole WHERE built above and uses only the
                    // GUID. Dates, customer, store, posted and recycle-bin conditions no longer
                    // apply, and the pattern list is skipped.
                    default_sql = selectSql + " where Bills.GUID = '" + billGUID +"'";
                } else {
                    //-----------------
                    String sPatternsList = getCheckedNames();
                    // getCheckedNames is expected to return a ready-made comma-separated list for
                    // IN; an empty result means no pattern filter.
                    if(!sPatternsList.equals("")) {
                        default_sql += " and BillsPatternsGUID in (" +  sPatternsList + ")";
                    }
                }
                if (isSummery) {
                    // Grouping is per date, currency, currency value, input flag and pattern name.
                    // This matches the non-aggregated columns the summary SELECT emits, so each
                    // pattern gets one row per day and currency.
                    default_sql += " group by Bills.Date, Bills.CurrencyGUID, Bills.CurrencyVal";
                    default_sql += ", BillsPatterns.IsInput, BillsPatterns." + col;
                    default_sql += " order by Bills.Date, BillsPatterns.IsInput DESC, BillsPatterns." + col ;
                } else
                    default_sql +=  " order by Bills.Number, Bills.Date, Bills.DateTime, BillsPatterns.IsInput DESC, BillsPatterns." + col ;
            }

            // reportType is the inherited caption for the preview: the deleted-bills title or the
            // general bills preview title.
            reportType = showDeleted ? translate(R.string.del_sales_bill_report) : translate(R.string.bills_preview);
            //---------------------------------------------------------------
            Intent intent = new Intent(this, SalesBillPreview.class);
            // The finished SQL, either the procedure call or the inline SELECT, goes to the
            // preview under "sql"; the preview reads the data from it.
            intent.putExtra("sql", default_sql);
            //---------------------------
            intent.putExtra("isDeletedBill", showDeleted);
            //---------------------------
            intent.putExtra("isShowTotalMats", findItemByKey("TotalMats").visible);
            intent.putExtra("isShowTotal", findItemByKey("Total").visible);
            intent.putExtra("isShowDisc", findItemByKey("Disc").visible);
            intent.putExtra("isShowExtra", findItemByKey("Extra").visible);
            intent.putExtra("isShowTax", findItemByKey("Tax").visible);
            intent.putExtra("isShowVAT", isShowVAT);
            intent.putExtra("isShowTotalFinal", findItemByKey("TotalFinal").visible);
            intent.putExtra("isShowPayCash", findItemByKey("PayCash").visible);
            intent.putExtra("isShowPayBank", findItemByKey("PayBank").visible);
            intent.putExtra("isShowTotalNet", findItemByKey("TotalNet").visible);
            //---------------------------
            intent.putExtra("optionID", optionReport.getNumber());
            // The selected currency GUID is sent separately, even though the procedure branch also
            // embeds it in the SQL.
            intent.putExtra("CurrencyGUID", CurrencyGUID);
            //==========================
            putReportExtras(intent, ctrlIsPress);
        } catch (Exception ex){ArbGlobal.addError("Acc307", ex);}
    }

    /**
     * onScanned is overridden with an empty body, so this screen reacts only through
     * onCodeScanned.
     */
    @Override
    public final void onScanned(EntityKey sel)
    {
    }
}
