/*
 * Builds the query text for a sales-tax bill report from the filter widgets and attaches it to an
 * intent aimed at TaxBillPreview. startReport binds and loads the widgets, loadReportData defines
 * the report columns by key, and onCodeScanned reads the widgets. onCodeScanned then builds either
 * one stored-procedure call or two plain queries: one giving a row per bill or per day and
 * pattern, and one summing VAT over the same bills. The daily check hides bill-level columns and
 * switches both plain queries to grouped sums. The widget fields are assigned only in startReport,
 * so it must run before onCodeScanned.
 */
package acc.db.accapp;

import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.OptionReportSpinner;
import acc.db.acclib.StoresEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

public class TaxBillReport extends ReportBaseActivity {
    /**
     * These widget fields are assigned in startReport from the report view and stay null until it
     * runs.
     */
    public CurrencySpinner currencySpinner;
    public OptionReportSpinner optionSpinner;
    public CostEdit costEdit;
    public StoresEdit storesEdit;
    public ArbDbBarcodeEdit barcodeEdit;
    public CustomersEdit customersEdit;
    public CheckBox dailyCheck;
    public CheckBox recycleBinCheck;
    public CheckBox extraCheck;

    /**
     * Runs after the parent handler and fills sqlString, plus vatSql in the plain path; vatSql
     * stays empty when the stored procedure is used. Any exception is logged under Acc307, and
     * then no extras are set.
     */
    @Override
    public final void onCodeScanned(boolean isWorkWithLatinLang , EntityKey key)
    {
        super.onCodeScanned(isWorkWithLatinLang ,key);
        try {
            String currencyGUID = currencySpinner.getGUID();
            // Stops early when checkSelectionValid returns true for the chosen currency GUID, so
            // no query is built and no intent extras are set.
            if (checkSelectionValid(currencyGUID) == true)
                return;

            boolean isDailyReport = dailyCheck.isChecked();
            boolean isRecycleBin = recycleBinCheck.isChecked();

            // Daily rows are sums per date and pattern, so per-bill columns have no value there.
            // They are hidden before the preview rows are rebuilt from reportItems.
            if (isDailyReport == true){
                findItemByKey("Number").visible = false;
                findItemByKey("CustomerName").visible = false;
                findItemByKey("CustomerTax").visible = false;
                findItemByKey("Notes").visible = false;
                findItemByKey("PayType").visible = false;
                findItemByKey("CostName").visible = false;
                findItemByKey("UserName").visible = false;
                ReportPreview.setRowsFrom(reportItems);
            }

            String sqlString = "";
            String vatSql = "";

            String nameCol = AppContext.getNameField();
            // For Latin-language runs, names come from the alternate name column in every name
            // select, group by and order by below.
            if (isWorkWithLatinLang == true)
                nameCol = AppContext.getAltNameField();

            int billNumber = barcodeEdit.getInt();
            // dateFrom and dateTo are inherited fields written here; both are embedded as quoted
            // text in the procedure call and in the where clause.
            dateFrom = fromDate.getDateBegin();
            dateTo = toDate.getDateEnd();
            String custGUID = customersEdit.getGUID();
            String costGUID = costEdit.getReportGUID();
            String userGUID = usersEdit.getGUID();
            String storeGUID = storesEdit.getReportGUID();

            String filterFrag = "";
            applyAccountFilter(customersEdit, null, null, null);

            if (isSimpleReport == true) {
                // Procedure arguments are positional, so their order must match the procedure's
                // parameter list; inserting or moving one shifts every later value. The dates are
                // quoted directly, while the other values go through the SqlLiterals helpers.
                sqlString = "EXECUTE proTaxBillReport '" + dateFrom + "', '" + dateTo + "' ";

                sqlString += ", " + SqlLiterals.toSqlBit(false);
                sqlString += ", " + SqlLiterals.quoteGuid(custGUID);
                sqlString += ", " + SqlLiterals.quoteGuid(userGUID);
                sqlString += ", " + SqlLiterals.toIntText(billNumber);
                sqlString += ", " + SqlLiterals.quoteUnicode(filterFrag);
                sqlString += ", " + SqlLiterals.quoteGuid(storeGUID);
                sqlString += ", " + SqlLiterals.quoteGuid(costGUID);
                sqlString += ", " + SqlLiterals.quoteGuid(currencyGUID);

                sqlString += ", " + SqlLiterals.quoteUnicode(getCheckedGuids());
                sqlString += ", " + SqlLiterals.toSqlBit(isWorkWithLatinLang);
                sqlString += ", " + SqlLiterals.quoteUnicode(translate(R.string.labelReportInvoices));
                sqlString += ", " + SqlLiterals.quoteUnicode(translate(R.string.labelCustomerBills));
                sqlString += ", " + SqlLiterals.quoteUnicode(translate(R.string.labelAccounts));

                sqlString += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
                sqlString += ", " + SqlLiterals.toSqlBit(false);
                sqlString += ", " + SqlLiterals.toSqlBit(false);
                sqlString += ", " + SqlLiterals.quoteUnicode(translate(R.string.labelClients));
                sqlString += ", " + SqlLiterals.toSqlBit(extraCheck.isChecked());

                // optionSpinner holds the three choices set in startReport (received, issued,
                // all); the same number is also sent as the optionID extra.
                sqlString += ", " + SqlLiterals.toIntText(optionSpinner.getNumber());
                sqlString += ", " + SqlLiterals.toSqlBit(false);
                sqlString += ", " + SqlLiterals.toSqlBit(isRecycleBin);
                sqlString += ", " + SqlLiterals.quoteUnicode(translate(R.string.labelReportRecycleBinShort));

                sqlString += ", " + SqlLiterals.toSqlBit(false);
                sqlString += ", " + SqlLiterals.toSqlBit(false);
                sqlString += ", " + SqlLiterals.toSqlBit(false);
                sqlString += ", " + SqlLiterals.toSqlBit(false);
                sqlString += ", " + SqlLiterals.quoteUnicode(translate(R.string.labelBill));

            } else {

                // Plain queries: sql gives one row per bill (or per day and pattern), vatSql gives
                // VAT totals the preview merges in by PatternsGUID and BillGUID or Date.
                String sql = "";

                if (isDailyReport == true) {
                    // Daily rows group by date and pattern, sum the bill amounts and fill per-bill
                    // text columns with empty text. For example, two posted bills of one pattern
                    // on one date with Total 100 and 50 give one row with Total 150, unless only
                    // one of them is in the recycle bin, which splits them into two rows.
                    sql = " select '' as Number, ";
                    sql += "Bills.Date ";
                    sql += ", BillsPatterns." + nameCol + " as TypeBill";
                    sql += ", '' as CustomerName";
                    sql += ", '' as CustomerTax ";
                    // BeforeVAT, TotalVAT, AfterVAT and VAT are sent as 0 in both branches; this
                    // query does not compute them.
                    sql += ", " + 0 + " as BeforeVAT";
                    sql += ", " + 0 + " as TotalVAT";
                    sql += ", " + 0 + " as AfterVAT";

                    sql += ", sum(Coalesce(Bills.TotalMats, 0)) as TotalMats ";
                    sql += ", " + 0 + " as VAT ";
                    sql += ", sum(Coalesce(Bills.Total, 0)) as Total";
                    sql += ", sum(Coalesce(Bills.Disc, 0)) as Disc ";
                    sql += ", sum(Coalesce(Bills.Extra, 0)) as Extra ";
                    sql += ", sum(Coalesce(Bills.Tax, 0)) as Tax ";
                    sql += ", sum(Coalesce(Bills.TotalFinal, 0)) as TotalFinal ";

                    sql += ", sum(Coalesce(Bills.PayCash, 0)) as PayCash ";
                    sql += ", sum(Coalesce(Bills.PayBank, 0)) as PayBank ";
                    sql += ", sum(Coalesce(Bills.TotalNet, 0)) as TotalNet ";

                    sql += ", '' as Notes ";
                    sql += ", '' as PayType ";
                    sql += ", BillsPatterns.IsInput as IsInput ";
                    sql += ", Bills.IsRecycleBin as IsRecycleBin ";

                    sql += ", '' as StoreName ";
                    sql += ", '' as CostName ";
                    sql += ", '' as UserName ";
                    // Every daily row carries the same constant BillGUID, since a row sums several
                    // bills.
                    sql += ", '" + "00000000-0000-0000-0000-000000000000" + "' as BillGUID ";
                } else {

                    // Indexes 0 to 5 of this table are read below, so it needs at least six
                    // entries.
                    int[] payTypes = LabelIdTables.labelIdsH;

                    sql = " select Bills.Number";
                    sql += ", Bills.Date ";
                    sql += ", BillsPatterns." + nameCol + " as TypeBill ";
                    sql += ", Coalesce(Customers." + nameCol + ", '') as CustomerName ";
                    sql += ", Coalesce(Customers.TaxNumber, '') as CustomerTax ";
                    sql += ", " + 0 + " as BeforeVAT";
                    sql += ", " + 0 + " as TotalVAT";
                    sql += ", " + 0 + " as AfterVAT";

                    sql += ", Coalesce(Bills.TotalMats, 0) as TotalMats ";
                    sql += ", " + 0 + " as VAT ";
                    sql += ", Coalesce(Bills.Total, 0) as Total";
                    sql += ", Coalesce(Bills.Disc, 0) as Disc ";
                    sql += ", Coalesce(Bills.Extra, 0) as Extra ";
                    sql += ", Coalesce(Bills.Tax, 0) as Tax ";
                    sql += ", Coalesce(Bills.TotalFinal, 0) as TotalFinal ";

                    sql += ", Coalesce(Bills.PayCash, 0) as PayCash ";
                    sql += ", Coalesce(Bills.PayBank, 0) as PayBank ";
                    sql += ", Coalesce(Bills.TotalNet, 0) as TotalNet ";

                    sql += ", Bills.Notes ";
                    // Pay type codes 1 to 5 map to labels 1 to 5 of the table, and any other
                    // value, NULL included, falls to label 0. The labels are inserted as SQL
                    // string literals in the current language.
                    sql += ", Case Bills.PayType " +
                            "    When 1 then '" + AppContext.getLang(payTypes[1]) + "'" +
                            "    When 2 then '" + AppContext.getLang(payTypes[2]) + "'" +
                            "    When 3 then '" + AppContext.getLang(payTypes[3]) + "'" +
                            "    When 4 then '" + AppContext.getLang(payTypes[4]) + "'" +
                            "    When 5 then '" + AppContext.getLang(payTypes[5]) + "'" +
                            "    else '" + AppContext.getLang(payTypes[0]) + "'" + " " +
                            " end as PayType ";
                    sql += ", BillsPatterns.IsInput as IsInput ";
                    sql += ", Bills.IsRecycleBin as IsRecycleBin ";

                    sql += ", Stores." + nameCol + " as StoreName ";
                    sql += ", Coalesce(Cost." + nameCol + " ,'') as CostName ";
                    sql += ", Coalesce(Users." + nameCol + ", '') as UserName ";
                    sql += ", Bills.GUID as BillGUID ";
                }

                sql += ", BillsPatterns.Guid as PatternsGUID ";
                sql += " from Bills ";
                // The inner joins drop bills whose pattern or store row is missing. Customer and
                // user are left joins, so bills without them stay in the result, with Coalesce
                // turning the missing names into empty text.
                sql += " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID ";
                sql += " inner join Stores on Stores.Guid = Bills.StoreGUID ";
                sql += " left join Customers on Customers.Guid = Bills.CustGUID ";
                sql += " left join Users on Users.Guid = Bills.UserGUID ";

                // Cost is joined only for the per-bill query, because the daily branch selects no
                // cost name.
                if (isDailyReport == false) {
                    sql += " left join Cost on Cost.GUID = Bills.CostGUID ";
                }

                // The same where text is reused in vatSql, so both queries cover the same set of
                // bills.
                String where = " where Bills.Date >= '" + dateFrom + "' ";
                where += " and Bills.Date <= '" + dateTo + "'";
                where += " and (Bills.IsPosted = 1) ";
                // Recycled bills are excluded unless the recycle-bin check is on; when it is on,
                // they are listed along with the others.
                if (isRecycleBin == false) {
                    where += " and (Bills.IsRecycleBin = 0) ";
                }

                if (!custGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    where += " and Bills.CustGUID = '" + custGUID + "' ";
                }

                // The cost and store conditions accept any GUID in the list that
                // AppContext.guidTree returns for the chosen entry, not only the entry itself.
                if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    where += " and (Bills.CostGUID in (" + AppContext.guidTree("Cost", costGUID) + ")) ";
                }

                if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    where += " and Bills.UserGUID = '" + userGUID + "' ";
                }

                // When barcodeEdit returns 0, no bill-number condition is added.
                if (billNumber != 0) {
                    where += " and Bills.Number = " + java.lang.Integer.toString(billNumber);
                }

                if (!storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    where += " and (Bills.StoreGUID in (" + AppContext.guidTree("Stores", storeGUID) + ")) ";
                }

                // When key.text differs from the all-zero GUID, only that bill is selected. The
                // date, posted, recycle-bin, customer, cost, user, number, store and pattern
                // conditions are then all bypassed.
                if (!key.text.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " where Bills.GUID = " + quoteLiteral(key.text);
                } else {
                    sql += where;
                    String bpGUIDFilter = getCheckedNames();
                    // An empty result from getCheckedNames adds no pattern condition; otherwise
                    // its text goes into the in list unchanged.
                    if (bpGUIDFilter.equals("") == false) {
                        bpGUIDFilter = " and BillsPatternsGUID in (" + bpGUIDFilter + ")";
                        sql += bpGUIDFilter;
                    }
                }

                // The group by has to cover every non-aggregate column of the daily select: date,
                // pattern GUID, pattern name, IsInput and IsRecycleBin. The constant columns need
                // no grouping.
                if (isDailyReport == true) {
                    sql += " group by Bills.Date ";
                    sql += ", BillsPatterns.IsInput";
                    sql += ", Bills.IsRecycleBin";
                    sql += ", BillsPatterns.GUID";
                    sql += ", BillsPatterns." + nameCol;
                    sql += " order by Bills.Date ";
                    sql += ", BillsPatterns." + nameCol;
                } else {
                    // Per-bill rows are ordered by number first, so bills of different patterns
                    // with the same number sit next to each other.
                    sql += " order by Bills.Number, Bills.Date, BillsPatterns.";
                    sql += nameCol;
                }

                sqlString = sql;

                // VAT totals per bill, or per day, pattern and recycle-bin state in the daily report
                vatSql = " select ";

                // The grouping keys follow the main query, bill GUID per bill or date per day,
                // together with pattern and recycle state, so VAT rows carry the same keys as the
                // main rows.
                if (isDailyReport == true)
                    vatSql += "Bills.Date";
                else
                    vatSql += "Bills.GUID";

                vatSql += ", sum(BillItems.VAT) as VAT";

                vatSql += ", BillsPatterns.GUID as PatternsGUID";
                vatSql += ", Bills.IsRecycleBin as IsRecycleBin";
                vatSql += " from Bills ";
                // The inner join on BillItems drops bills with no items from vatSql, so such bills
                // get no VAT row.
                vatSql += " inner join BillItems on BillItems.ParentGUID = Bills.GUID ";
                vatSql += " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID ";

                // This single-bill override mirrors the one in sql, so both queries cover the same
                // bill.
                if (!key.text.equals("00000000-0000-0000-0000-000000000000")) {
                    vatSql += " where Bills.GUID = " + quoteLiteral(key.text);
                } else {
                    vatSql += where;
                    String bpGUIDFilter = getCheckedNames();
                    if (bpGUIDFilter.equals("") == false) {
                        bpGUIDFilter = " and BillsPatternsGUID in (" + bpGUIDFilter + ")";
                        vatSql += bpGUIDFilter;
                    }
                }

                if (isDailyReport == true) {
                    vatSql += " group by Bills.Date, BillsPatterns.GUID, Bills.IsRecycleBin ";
                } else {
                    vatSql += " group by Bills.GUID, BillsPatterns.GUID, Bills.IsRecycleBin ";
                }

            }

            // reportType is an inherited field, set to the translated report title.
            reportType = translate(R.string.labelTaxBillReport);

            // sql2 is empty in the stored-procedure path. isShowDaily and optionID carry the daily
            // check and the option number to the preview.
            Intent intent = new Intent(this, TaxBillPreview.class);
            intent.putExtra("sql", sqlString);
            intent.putExtra("sql2", vatSql);
            intent.putExtra("isShowDaily", isDailyReport);
            intent.putExtra("optionID", optionSpinner.getNumber());
            putReportExtras(intent, isWorkWithLatinLang);

        } catch (Exception e) {
            ArbGlobal.addError("Acc307", e);
        }
    }

    /**
     * Wraps the text in single quotes and doubles any quote inside it, so a'b becomes 'a''b'.
     */
    private static String quoteLiteral(String value)
    {
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Besides returning the layout, every call also sets the inherited prefix field.
     */
    @Override
    public final int getLayoutId()
    {
        prefix = "tax_bill_report";
        return R.layout.report_tax_bill;
    }

    @Override
    public final int getTitleResId()
    {
        return R.string.labelSalesTax;
    }

    /**
     * Defines the report columns in display order. Each key matches a column alias of the plain
     * query and is the key findItemByKey looks up in onCodeScanned. Items set to visible false
     * start hidden.
     */
    @Override
    public final void loadReportData()
    {
        addItem(1.0d, 2, R.string.labelInvoiceNo, "Number");
        addDateItem(1.5d);

        addItem(1.0d, 2, R.string.labelDocumentType, "TypeBill").visible = false;

        addItem(1.5d, 2, R.string.labelCustomerName, "CustomerName");
        addItem(1.5d, 2, R.string.labelCustomerTaxID, "CustomerTax").visible = false;

        // Switch items for the three VAT amounts, which the plain query sends as 0.
        addSwitchItem(R.string.labelBeforeTaxAmount, "BeforeVAT");
        addSwitchItem(R.string.labelTotalTaxAmount, "TotalVAT");
        addSwitchItem(R.string.labelAfterTaxAmount, "AfterVAT");

        addItem(1.0d, 5, R.string.labelMatsTotal, "TotalMats").visible = false;
        addItem(1.0d, 5, R.string.labelVAT, "VAT").visible = false;
        addItem(1.0d, 5, R.string.labelBill, "Total").visible = false;
        addItem(1.0d, 5, R.string.labelDiscountBill, "Disc").visible = false;

        addItem(1.0d, 5, R.string.labelExtra, "Extra").visible = false;
        addItem(1.0d, 5, R.string.labelTax, "Tax").visible = false;
        addItem(1.0d, 5, R.string.labelBillTotal, "TotalFinal").visible = false;
        addItem(1.0d, 5, R.string.labelPayFastCash, "PayCash").visible = false;
        addItem(1.0d, 5, R.string.labelPayFastBank, "PayBank").visible = false;
        addItem(1.0d, 5, R.string.labelPayFastNet, "TotalNet").visible = false;

        addItem(1.0d, 2, R.string.labelNotes, "Notes").visible = false;
        addItem(1.0d, 2, R.string.labelPayType, "PayType");
        addNoteItem("IsInput");
        addNoteItem("IsRecycleBin");

        addItem(1.0d, 2, R.string.labelStore, "StoreName").visible = false;
        // With business features off, CostName is added through addNoteItem instead of as a
        // hideable column, and startReport then clears costEdit's tag instead of showing costItem.
        if (SettingsStore.isBusinessEnabled() == true)
            addItem(1.0d, 2, R.string.labelCost, "CostName").visible = false;
        else
            addNoteItem("CostName");
        addItem(1.0d, 2, R.string.labelUser, "UserName").visible = false;
        addNoteItem("BillGUID");
        addNoteItem("PatternsGUID");
    }

    /**
     * Binds each filter widget from the report view and loads its data; onCodeScanned reads these
     * fields, so this must run first.
     */
    @Override
    public void startReport(View v)
    {
        super.startReport(v);

        barcodeEdit = (ArbDbBarcodeEdit)v.findViewById(R.id.barcodeEdit);
        barcodeEdit.bindActivity(this);
        customersEdit = (CustomersEdit)v.findViewById(R.id.custEdit);
        customersEdit.loadCustomers(this);
        costEdit = (CostEdit)v.findViewById(R.id.costEdit);
        costEdit.loadCosts(this);
        storesEdit = (StoresEdit)v.findViewById(R.id.storesEdit);
        storesEdit.configure(this);
        currencySpinner = (CurrencySpinner)v.findViewById(R.id.currencySpinner);
        currencySpinner.loadCurrencies(this, false, false);

        optionSpinner = (OptionReportSpinner)v.findViewById(R.id.optionSpinner);
        try {
            // A failure while filling the option spinner is logged under Acc229, and setup goes on
            // with the remaining widgets.
            optionSpinner.setSimpleItems(this, null, new int[]{R.string.invoices_received, R.string.invoices_issued, R.string.invoices_all});
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }

        // The currency row is shown only in demo mode with the simple report; otherwise the
        // spinner's tag is cleared.
        if ((SettingsStore.isDemoMode == true) && (isSimpleReport == true))
            v.findViewById(R.id.currencyItem).setVisibility(View.VISIBLE);
        else
            currencySpinner.setTag(null);

        dailyCheck = (CheckBox)v.findViewById(R.id.dailyCheck);
        recycleBinCheck = (CheckBox)v.findViewById(R.id.recycleBinCheck);
        extraCheck = (CheckBox)v.findViewById(R.id.extraCheck);

        if(SettingsStore.isBusinessEnabled() == true)
            v.findViewById(R.id.costItem).setVisibility(View.VISIBLE);
        else
            costEdit.setTag(null);

        // Opens pattern selection, which feeds getCheckedNames when the report runs.
        openPatternPicker("", true, false,false,false,false);
    }

}
