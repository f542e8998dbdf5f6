/*
 * Builds a VAT report for point-of-sale bills and opens TaxPosPreview to show it. startReport
 * binds the filter widgets, loadReportData declares the report columns, and onCodeScanned reads
 * those widgets, builds two SQL statements and passes them to the preview through an Intent. The
 * main statement returns one row per bill or, when the daily box is checked, one row per date,
 * bill state and recycle-bin flag with summed amounts. The second statement sums PosItems.VAT on
 * the matching key. startReport must run before onCodeScanned, because onCodeScanned reads the
 * widget fields that startReport assigns.
 */
package acc.db.accapp;

import acc.db.acclib.CustomersEdit;
import acc.db.acclib.PosPatternsEdit;
import acc.db.acclib.StateBillSpinner;
import acc.db.acclib.TimeEdit;
import acc.db.acclib.TypeBillSpinner;
import acc.db.acclib.UsersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Report screen whose columns are keyed by the aliases used in the SQL that onCodeScanned builds.
 */
public class TaxPosReport extends ReportBaseActivity {

    @Override
    public final int getLayoutId() {
        // Assigns prefix as a side effect of supplying the layout, so prefix is set whenever the
        // layout id is requested.
        prefix = "tax_pos_report";
        return R.layout.tax_pos_report;
    }

    @Override
    public final int getTitleResId() {
        return R.string.taxVatPosReport;
    }

    @Override
    public final void loadReportData() {

        // Each key string must match a column alias in both query shapes built in onCodeScanned.
        // Items marked invisible here start hidden.
        addItem(1, 2, R.string.number, "Number");
        addItem(1, 2, R.string.numberDay, "NumberDay");
        addDateItem(1.5);
        addItem(1, 8, R.string.date, "DateTime").visible = false;
        addItem(1.5, 2, R.string.customer, "CustomerName");
        addItem(1.5, 2, R.string.taxNumber, "CustomerTax").visible = false;
        // These three switch items read BeforeVAT, TotalVAT and AfterVAT, which both queries
        // select as literal 0.
        addSwitchItem(R.string.subTotalBeforeVAT, "BeforeVAT");
        addSwitchItem(R.string.vatTotal, "TotalVAT");
        addSwitchItem(R.string.subTotalAfterVAT, "AfterVAT");
        addItem(1, 5, R.string.mats, "TotalMats").visible = false;
        addItem(1, 5, R.string.VAT, "VAT").visible = false;
        addItem(1, 5, R.string.total, "Total").visible = false;
        addItem(1, 5, R.string.discount, "Disc").visible = false;
        addItem(1, 5, R.string.extra, "Extra").visible = false;
        addItem(1, 5, R.string.tax, "Tax").visible = false;
        addItem(1, 5, R.string.totalFinal, "TotalFinal").visible = false;
        addItem(1, 5, R.string.cash, "PayCash").visible = false;
        addItem(1, 5, R.string.bank, "PayBank").visible = false;
        addItem(1, 5, R.string.totalNetNet, "TotalNet").visible = false;
        addItem(1, 2, R.string.notes, "Notes").visible = false;
        addItem(1, 2, R.string.stateBill, "StateBill").visible = false;
        addItem(1, 2, R.string.payType, "PayType").visible = false;
        addItem(1.5, 2, R.string.typeBill, "TypeBill").visible = false;
        addItem(1.5, 2, R.string.typePos, "TypePos").visible = false;
        addItem(1, 2, R.string.closeType, "CloseType").visible = false;
        addItem(1, 2, R.string.user, "UserName").visible = false;
        addItem(1, 2, R.string.editor, "EditorName").visible = false;
        addItem(1, 2, R.string.userCreate, "UserCreateName").visible = false;

        // PosGUID, StateBillID and IsRecycleBin are selected in daily and per-bill mode alike, so
        // these note items always find their columns.
        addNoteItem("PosGUID");
        addNoteItem("StateBillID");
        addNoteItem("IsRecycleBin");

    }

    /**
     * These fields stay null until startReport runs; onCodeScanned reads them all without null
     * checks.
     */
    public ArbDbBarcodeEdit numberEdit;
    public PosPatternsEdit posPatternsEdit;
    public UsersEdit usersEdit5;
    public CustomersEdit customersEdit;
    public StateBillSpinner stateBillSpinner;
    public TypeBillSpinner typeBillSpinner;
    public TimeEdit fromTimeEdit;
    public TimeEdit toTimeEdit;
    public CheckBox dailyCheckBox;
    public CheckBox unexportedCheckBox;
    public CheckBox exportedCheckBox;
    public CheckBox recycleBinCheckBox;

    @Override
    public void startReport(View view) {

        super.startReport(view);

        // The 00:00 and 23:59 defaults make the range cover whole days: both dates are combined
        // with these times in onCodeScanned.
        fromTimeEdit = view.findViewById(R.id.fromTimeEdit);
        fromTimeEdit.attachOwner(this);
        fromTimeEdit.setHourMinute(0,0);

        toTimeEdit = view.findViewById(R.id.toTimeEdit);
        toTimeEdit.attachOwner(this);
        toTimeEdit.setHourMinute(23,59);

        numberEdit = view.findViewById(R.id.numberEdit);
        numberEdit.bindActivity(this);

        usersEdit5 = view.findViewById(R.id.usersEdit5);
        usersEdit5.configure(this);

        customersEdit = view.findViewById(R.id.customersEdit);
        customersEdit.loadCustomers(this);
        customersEdit.addBalanceFilter("00000000-0000-0000-0000-000000000000", false);

        stateBillSpinner = view.findViewById(R.id.stateBillSpinner);
        stateBillSpinner.populate(this, true);

        typeBillSpinner = view.findViewById(R.id.typeBillSpinner);
        typeBillSpinner.populate(this, true);

        posPatternsEdit = view.findViewById(R.id.posPatternsEdit);
        posPatternsEdit.applyFilter(this);
        posPatternsEdit.appendGuidFilter();

        dailyCheckBox = view.findViewById(R.id.dailyCheckBox);
        unexportedCheckBox = view.findViewById(R.id.unexportedCheckBox);
        exportedCheckBox = view.findViewById(R.id.exportedCheckBox);
        recycleBinCheckBox = view.findViewById(R.id.recycleBinCheckBox);
    }

    @Override
    public final void onCodeScanned(boolean export, EntityKey key) {

        super.onCodeScanned(export, key);

        try {

            // Negates amounts of merged (return) patterns
            final String typeMergeSign = "*  case PosPatterns.TypeMerge    when 1 then -1    else 1  end";

            // Doubles each single quote so the key text stays inside the quoted SQL literal it is
            // placed in. For example, a'b becomes a''b.
            final String keyGuid = key.text.replace("'", "''");

            final boolean daily = dailyCheckBox.isChecked();
            final boolean unexported = unexportedCheckBox.isChecked();
            final boolean exported = exportedCheckBox.isChecked();
            final boolean recycleBin = recycleBinCheckBox.isChecked();

            // Daily rows are sums per date, so the per-bill text columns are hidden. setRowsFrom
            // is called after the visibility changes so that it receives the updated items.
            if (daily) {
                findItemByKey("Number").visible = false;
                findItemByKey("NumberDay").visible = false;
                findItemByKey("DateTime").visible = false;
                findItemByKey("CustomerTax").visible = false;
                findItemByKey("CustomerName").visible = false;
                findItemByKey("Notes").visible = false;
                findItemByKey("PayType").visible = false;
                findItemByKey("TypeBill").visible = false;
                findItemByKey("TypePos").visible = false;
                findItemByKey("CloseType").visible = false;
                findItemByKey("UserName").visible = false;
                findItemByKey("EditorName").visible = false;
                findItemByKey("UserCreateName").visible = false;

                ReportPreview.setRowsFrom(reportItems);
            }

            String customerNameColumn = AppContext.getNameField();

            // Exporting switches every name column (customer, pattern and users) to the alternate
            // name field.
            if (export)
                customerNameColumn = AppContext.getAltNameField();

            String customerGuid;
            String userGuid;
            String userCreateGuid;
            String posPatternsGUID;

            int number = numberEdit.getInt();
            // Combines the picked dates with the time widgets into the date bounds used by the
            // where clause below.
            dateFrom = fromTimeEdit.formatDateTime(fromDate.getDate());
            dateTo = toTimeEdit.formatDateTimeEnd(toDate.getDateEnd());
            customerGuid = customersEdit.getGUID();
            // usersEdit is the inherited user picker, matched against either UserGUID or
            // EditorGUID. usersEdit5 is matched only against UserCreateGUID.
            userGuid = usersEdit.getGUID();
            userCreateGuid = usersEdit5.getGUID();
            posPatternsGUID = posPatternsEdit.getGUID();

            applyAccountFilter(customersEdit, null, null , null);

            int stateBillTypeIndex = stateBillSpinner.getIndex();
            int billTypeIndex = typeBillSpinner.getIndex();

            String query;

            // Daily mode blanks the text columns and sums each amount with the merge sign. A date
            // with a bill of Total 100 and a merged bill of Total 40 gives Total 60.
            if (daily)
                query = " select '' as Number, '' as NumberDay, " +
                        "Pos.Date, '' as DateTime, '' as CustomerName, " +
                        "'' as CustomerTax , 0 as BeforeVAT, 0 as TotalVAT, 0 as AfterVAT, " +
                        "sum(Pos.TotalMats " + typeMergeSign + ") as TotalMats , 0 as VAT , sum(Pos.Total " + typeMergeSign + ") as Total, " +
                        "sum(Pos.Disc " + typeMergeSign + ") as Disc , sum(Pos.Extra " + typeMergeSign + ") as Extra , sum(Pos.Tax " + typeMergeSign + ") as Tax , " +
                        "sum(Pos.TotalFinal " + typeMergeSign + ") as TotalFinal , sum(Pos.PayCash " + typeMergeSign + ") as PayCash , " +
                        "sum(Pos.PayBank " + typeMergeSign + ") as PayBank , sum(Pos.TotalNet " + typeMergeSign + ") as TotalNet , " +
                        "'' as Notes , '' as StateBill , '' as PayType , '' as TypeBill , " +
                        "'' as TypePos , '' as CloseType , '' as UserName , '' as EditorName , " +
                        "'' as UserCreateName , '00000000-0000-0000-0000-000000000000' as PosGUID , " +
                        "Pos.StateBill as StateBillID , Pos.IsRecycleBin as IsRecycleBin ";

            else
                query = " select Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime, " +
                        "Coalesce(Customers." + customerNameColumn + ", '') as CustomerName , " +
                        "Coalesce(Customers.TaxNumber, '') as CustomerTax , 0 as BeforeVAT, 0 as TotalVAT, 0 as AfterVAT, " +
                        "Pos.TotalMats " + typeMergeSign + " as TotalMats ";

            // Per-bill VAT is selected as 0 here, and the summed VAT comes from the second query.
            if (!daily)
                query += ", 0 as VAT ";

            if (!daily) {

                // Fixed label tables turn the stored codes into translated text inside CASE
                // expressions. Codes not listed fall back to entry 0: a StateBill of 7 shows the
                // label at index 0.
                int[] stateBills = LabelIdTables.stateBillLabelIds;
                String stateBill1 = AppContext.getLang(stateBills[1]);
                String stateBill2 = AppContext.getLang(stateBills[2]);
                String stateBill3 = AppContext.getLang(stateBills[3]);
                String stateBill0 = AppContext.getLang(stateBills[0]);

                int[] payTypes = LabelIdTables.labelIdsH;
                String payType1 = AppContext.getLang(payTypes[1]);
                String payType2 = AppContext.getLang(payTypes[2]);
                String payType3 = AppContext.getLang(payTypes[3]);
                String payType4 = AppContext.getLang(payTypes[4]);
                String payType5 = AppContext.getLang(payTypes[5]);
                String payType0 = AppContext.getLang(payTypes[0]);

                int[] typeBills = LabelIdTables.billTypeLabelIds;

                // Every amount is multiplied by the merge sign, so a bill whose pattern has
                // TypeMerge 1 counts as negative; daily sums apply the same sign.
                query += ", " +
                    "Pos.Total " + typeMergeSign + " as Total, " +
                    "Pos.Disc " + typeMergeSign + " as Disc , " +
                    "Pos.Extra " + typeMergeSign + " as Extra , " +
                    "Pos.Tax " + typeMergeSign + " as Tax , " +
                    "Pos.TotalFinal " + typeMergeSign + " as TotalFinal , " +
                    "Pos.PayCash " + typeMergeSign + " as PayCash , " +
                    "Pos.PayBank " + typeMergeSign + " as PayBank , " +
                    "Pos.TotalNet " + typeMergeSign + " as TotalNet , " +
                        "Pos.Notes " + ", " +
                    "Case Pos.StateBill     When 1 then '" + stateBill1 +
                    "'    When 2 then '" + stateBill2 +
                    "'    When 3 then '" + stateBill3 +
                    "'    else '" + stateBill0 + "'  end as StateBill , " +
                    "Case Pos.PayType     When 1 then '" + payType1 +
                    "'    When 2 then '" + payType2 +
                    "'    When 3 then '" + payType3 +
                    "'    When 4 then '" + payType4 +
                    "'    When 5 then '" + payType5 +
                    "'    else '" + payType0 + "'  end as PayType , " +
                    "Case Pos.TypeBill     When 1 then '" + AppContext.getLang(typeBills[1]) +
                    "'    When 2 then '" + AppContext.getLang(typeBills[2]) +
                    "'    When 3 then '" + AppContext.getLang(typeBills[3]) +
                    "'    else '" + AppContext.getLang(typeBills[0]) + "'  end as TypeBill , " +
                    "PosPatterns." + customerNameColumn + " as TypePos , Pos.CloseType ";
            }

            if (!daily)
                query += ", Coalesce(Users." + customerNameColumn + ", '') as UserName , " +
                        "Coalesce(Editor." + customerNameColumn + ", '') as EditorName , " +
                        "Coalesce(Users2." + customerNameColumn + ", '') as UserCreateName , " +
                        "Pos.GUID as PosGUID , Pos.StateBill as StateBillID , Pos.IsRecycleBin as IsRecycleBin ";

            // Both modes need PosPatterns as an inner join, so bills without a matching pattern
            // are left out.
            if (daily)
                query += " from Pos " +
                    " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID ";
            else
                query += " from Pos " +
                    " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID " +
                    " left join Customers on Customers.Guid = Pos.CustomerGUID " +
                    " left join Users on Users.Guid = Pos.UserGUID " +
                    " left join Users as Editor on Editor.Guid = Pos.EditorGUID " +
                    " left join Users as Users2 on Users2.Guid = Pos.UserCreateGUID ";

            // Both date bounds are inclusive, so with defaults of 00:00 and 23:59 a bill stamped
            // at 23:59 on the end date is kept.
            String where = " where Pos.DateTime >= '" + dateFrom + "' ";
            where += " and Pos.DateTime <= '" + dateTo + "'";

            // Each picker adds its condition only when its GUID differs from the zero GUID.
            if (!customerGuid.equals("00000000-0000-0000-0000-000000000000"))
                where += " and Pos.CustomerGUID = '" + customerGuid + "' ";

            if (!userGuid.equals("00000000-0000-0000-0000-000000000000"))
                where += " and (Pos.UserGUID = '" + userGuid + "' or Pos.EditorGUID = '" + userGuid + "')";

            if (!userCreateGuid.equals("00000000-0000-0000-0000-000000000000"))
                where += " and Pos.UserCreateGUID = '" + userCreateGuid + "' ";

            if (!posPatternsGUID.equals("00000000-0000-0000-0000-000000000000"))
                where += " and Pos.PosPatternsGUID = '" + posPatternsGUID + "' ";

            where += posPatternsEdit.buildPatternFilter("Pos");

            // Spinner position 0 adds no condition, and higher positions are shifted down by one
            // to get the stored code. For example, position 2 produces Pos.StateBill = 1.
            if (stateBillTypeIndex > 0) {
                stateBillTypeIndex--;
                where += " and Pos.StateBill = " + Integer.toString(stateBillTypeIndex);
            }

            if (billTypeIndex > 0) {
                billTypeIndex--;
                where += " and Pos.TypeBill = " + Integer.toString(billTypeIndex);
            }

            if (number != 0)
                where += " and Pos.Number = " + Integer.toString(number);

            // If unexported is unchecked, only unexported bills are shown, whatever the exported
            // box says. If both boxes are checked, only exported bills are shown. If only
            // unexported is checked, no export condition is added.
            if (!unexported)
                where += " and Pos.IsExport = 0 ";
            else if (exported)
                where += " and Pos.IsExport = 1 ";

            // Recycled bills are excluded unless the recycle-bin box is checked.
            if (!recycleBin)
                where += " and (Pos.IsRecycleBin = 0) ";

            // In billing mode 7, results are narrowed to bills that the logged-in user created or
            // edited.
            if (AccountUtils.billingMode == 7)
                where += " and (Pos.UserGUID = '" + AppContext.userGuid +
                        "' or Pos.EditorGUID = '" + AppContext.userGuid + "') ";

            // A non-zero key replaces the whole where clause with a single GUID match, so the
            // date, picker, checkbox and mode conditions are all ignored.
            if (!key.text.equals("00000000-0000-0000-0000-000000000000"))
                query += " where Pos.GUID = '" + keyGuid + "'";
            else
                query += where;

            // The grouping lists exactly the non-aggregated Pos columns selected in daily mode.
            if (daily)
                query += " group by Pos.Date, Pos.StateBill, Pos.IsRecycleBin ";


            // Per-bill rows are ordered by Number first, so bills from different days with the
            // same Number appear next to each other.
            if (daily)
                query += " order by Pos.Date ";
            else
                query += " order by Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime ";

            String subQuery;

            if (daily) {

                // The VAT query sums PosItems.VAT with the merge sign; it is keyed by Pos.Date with
                // the state and recycle-bin flag in daily mode, as the main query is grouped, and by
                // Pos.GUID otherwise, and the preview matches rows on that key.
                if (!key.text.equals("00000000-0000-0000-0000-000000000000"))
                    subQuery = " select Pos.Date, sum(PosItems.VAT " + typeMergeSign + ") as VAT, Pos.StateBill, Pos.IsRecycleBin from Pos " +
                            "inner join PosItems on PosItems.ParentGUID = Pos.GUID " +
                            " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID " +
                            "  where Pos.GUID = '" + keyGuid + "'";
                else
                    subQuery = " select Pos.Date, sum(PosItems.VAT " + typeMergeSign + ") as VAT, Pos.StateBill, Pos.IsRecycleBin from Pos " +
                            "inner join PosItems on PosItems.ParentGUID = Pos.GUID " +
                            " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID " +
                            " " + where;

                // The grouping matches the main daily query, so each VAT row lines up with one
                // daily row.
                subQuery += " group by Pos.Date, Pos.StateBill, Pos.IsRecycleBin ";
            }
            else {

                if (!key.text.equals("00000000-0000-0000-0000-000000000000"))
                    subQuery = " select Pos.GUID, sum(PosItems.VAT " + typeMergeSign + ") as VAT from Pos " +
                            " inner join PosItems on PosItems.ParentGUID = Pos.GUID " +
                            " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID " +
                            "  where Pos.GUID = '" + keyGuid + "'";
                else
                    subQuery = " select Pos.GUID, sum(PosItems.VAT " + typeMergeSign + ") as VAT from Pos " +
                            " inner join PosItems on PosItems.ParentGUID = Pos.GUID " +
                            " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID " +
                            " " + where;

                // One VAT total per bill. Bills without PosItems get no row here because of the
                // inner join.
                subQuery += " group by Pos.GUID ";
            }

            // reportType is set before putReportExtras, which receives the Intent and the export
            // flag.
            reportType = getLang(R.string.vat_preview);

            Intent intent = new Intent(this, TaxPosPreview.class);

            // The preview reads these three extras: the main statement, the VAT statement and the
            // daily flag.
            intent.putExtra("sql", query);
            intent.putExtra("sql2", subQuery);
            intent.putExtra("isShowDaily", daily);

            putReportExtras(intent, export);

        } catch (Exception ex) {
            // Any failure while building the statements is recorded under code Acc307, and no
            // further step runs.
            ArbGlobal.addError("Acc307", ex);
        }
    }
}
