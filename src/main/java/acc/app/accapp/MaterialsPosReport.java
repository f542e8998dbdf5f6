/*
 * Builds a per-material quantity and value report from the Pos and PosItems tables, filtered by
 * date, time, table, customer, waiter, group, material, part, user, bill state and bill pattern.
 * startReport binds the filter widgets from the inflated layout, sets the default 00:00 to 23:59
 * time window and hides filter groups depending on the restaurant setting and the business type.
 * addColumns declares the 21 result columns. buildReport turns the widget values into either a
 * stored procedure call (when useMssql is set) or an inline grouped SELECT, and passes the SQL
 * text to MaterialsPosPreview through an Intent. The inline SELECT lists its fields in the same
 * order as addColumns declares them, so the two must be changed together.
 */
package acc.app.accapp;

import a.AppContext2;
import a.SqlFormat;
import a.ViewHelper;

import acc.app.acclib.CustomersEdit;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.PartsEdit;
import acc.app.acclib.StateBillSpinner;
import acc.app.acclib.TablesEdit;
import acc.app.acclib.TimeEdit;
import acc.app.acclib.UsersEdit;
import acc.app.acclib.WaitersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppActivityNavigator;
import d.AppSettings;
import d.AppContext;

/**
 * Report screen whose widget fields are assigned in startReport and read in buildReport, so
 * buildReport depends on startReport having run first.
 */
public class MaterialsPosReport extends BaseReportActivity {

    /**
     * Option checkboxes read by buildReport: details adds per-bill fields, integrated keeps
     * exported bills, canceled keeps only negative-quantity lines, and daily keeps the date column
     * when details is off.
     */
    public CheckBox detailsCheck;
    public CheckBox integratedCheck;
    public CheckBox canceledCheck;
    public CheckBox dailyCheck;

    /**
     * The selected index is used as the bill-state filter after an offset of one; see buildReport.
     */
    public StateBillSpinner stateSpinner;

    /**
     * Combined with the start and end date pickers to form dateFrom and dateTo.
     */
    public TimeEdit startTime;
    public TimeEdit endTime;

    /**
     * Picker widgets whose getGUID values become the bill and material filters in buildReport.
     */
    public TablesEdit tables;
    public CustomersEdit customers;
    public WaitersEdit waiters;
    public GroupsEdit groups;
    public MaterialsEdit materials;

    /**
     * parts only filters the inline SELECT, and editorUsers supplies the editor filter, which
     * business type 7 replaces with the current user.
     */
    public PartsEdit parts;
    public UsersEdit editorUsers;

    public static final int FIRST = 0;

    @Override
    public void startReport(View view) {
        // The base class runs first, before the widgets below are looked up in the same view.
        super.startReport(view);
        startTime = (TimeEdit) view.findViewById(R.id.editStartTime);
        startTime.setSource(this);
        // The window defaults to the whole day, 00:00 to 23:59, so a plain date range covers every
        // bill on the boundary days.
        startTime.setTime(0,0);
        endTime = (TimeEdit) view.findViewById(R.id.editEndTime);
        endTime.setSource(this);
        endTime.setTime(23,59);
        tables = (TablesEdit) view.findViewById(R.id.editTables);
        tables.initTablesEdit(this);

        customers = (CustomersEdit) view.findViewById(R.id.editCustomers);
        customers.setupCustomerList(this);
        customers.appendAccountFilter(false,"00000000-0000-0000-0000-000000000000");

        waiters = (WaitersEdit) view.findViewById(R.id.editWaiters);
        waiters.setupWaitersData(this);

        groups = (GroupsEdit) view.findViewById(R.id.editGroups);
        groups.setupGroupList(this,false);
        materials = (MaterialsEdit) view.findViewById(R.id.editMaterials);
        materials.setupMaterialList(this);

        parts = (PartsEdit) view.findViewById(R.id.editParts);
        parts.setupPartList(this);
        editorUsers = (UsersEdit) view.findViewById(R.id.editEditor);
        editorUsers.setupUsersData(this);

        stateSpinner = (StateBillSpinner) view.findViewById(R.id.spinnerState);
        // The true flag is passed through to the spinner's item loader; buildReport treats index 0
        // as no state filter.
        stateSpinner.loadStateBillItems(this,true);

        integratedCheck = (CheckBox) view.findViewById(R.id.checkShowIntegratedBills);
        dailyCheck =  (CheckBox) view.findViewById(R.id.checkShowDaily);
        canceledCheck = (CheckBox) view.findViewById(R.id.checkShowCanceledMaterial);

        detailsCheck = (CheckBox) view.findViewById(R.id.checkDetailsBill);
        // detailsCheck is read directly in buildReport, so the click handler does not need to
        // change any state.
        detailsCheck.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // Without the restaurant setting, the restaurant (table and waiter) and parts filter
        // layouts are hidden.
        if (!AppSettings.isRestaurant()) {
            ViewHelper.setVisibility(view, R.id.layoutRestaurant, View.GONE, R.id.layoutParts, View.GONE);
        }

        // Business type 7 also hides the user, editor and state filters; buildReport then forces
        // the editor filter to the current user.
        if (AppContext2.businessType == 7) {
            ViewHelper.setVisibility(view, R.id.layoutParts, View.GONE, R.id.layoutRestaurant, View.GONE);
            ViewHelper.setVisibility(view, R.id.layoutUsers, View.GONE, R.id.layoutEditor, View.GONE);
            view.findViewById(R.id.layoutState).setVisibility(View.GONE);
        }

        // Business type 14 hides customer, state, waiter, table, parts, user and the integrated
        // and canceled options, matching the reduced column set in addColumns.
        if (AppContext2.businessType == 14) {
            ViewHelper.setVisibility(view, R.id.layoutCustomer, View.GONE, R.id.layoutState, View.GONE);
            ViewHelper.setVisibility(view, R.id.layoutWaiter, View.GONE, R.id.layoutTable, View.GONE);
            ViewHelper.setVisibility(view, R.id.layoutParts, View.GONE, R.id.layoutUsers, View.GONE);
            ViewHelper.setVisibility(view, R.id.layoutShowIntegratedBills, View.GONE, R.id.layoutShowCanceledMaterial, View.GONE);
        }

        initDefaults();
    }

    @Override
    public final int getLayoutId() {
        // Besides returning the layout, sets reportKey as a side effect, so the key is only
        // assigned once the base class asks for the layout.
        reportKey = "materials_report";
        return R.layout.materials_report;
    }

    @Override
    public final int getTitleId() { return R.string.materials_report; }

    @Override
    public final void addColumns() {
        // The count is 21 in every branch: 6 bill fields, 2 material fields, Qty, Price, Disc,
        // Extra, Total, VAT, VATRate, Unity, EditorName, UserName and the 3 hidden GUID and factor
        // columns. Branches swap visible columns for hidden ones rather than dropping them, so the
        // slot count stays the same.
        setColumnCount(21);
        addTextColumn(1,"Number", R.string.bill_number);
        addTextColumn(1,"NumberDay", R.string.no_daily);
        addDateColumn(2,"Date", R.string.acc_date);
        addTextColumn(2,"CustomerName", R.string.customer);
        // Table and waiter are shown only for restaurants that are neither business type 7 nor 14.
        // Otherwise they stay as hidden columns so the SELECT's TableName and HostName fields
        // still have a slot.
        if (AppSettings.isRestaurant() && AppContext2.businessType != 14 && AppContext2.businessType != 7) {
            addTextColumn(1, "TableName", R.string.table);
            addTextColumn(1, "HostName", R.string.waiter);
        } else {
            addHiddenColumn("TableName");
            addHiddenColumn("HostName");
        }
        // Created and then set invisible, so the column exists and can be shown later without
        // appearing by default.
        ColumnInfo cl = addTextColumn(1.5, "MaterialCode", R.string.material_code);
        cl.visible = false;
        addTextColumn(2,"MaterialName", R.string.material);
        addQuantityColumn("Qty", R.string.qty);
        addMoneyColumn("Price", R.string.price);
        // Business type 14 uses weighted money columns for Total, VAT and VATRate, and keeps
        // discount, extra, unit, editor and user only as hidden slots.
        if(AppContext2.businessType == 14) {
            addHiddenColumn("Disc");
            addHiddenColumn("Extra");
            addWeightedMoneyColumn(1,"Total", R.string.total);
            cl = addWeightedMoneyColumn(1,"VAT", R.string.vat);
            cl.visible = false;
            cl = addWeightedMoneyColumn(1,"VATRate", R.string.vat_rate);
            cl.visible = false;
            addHiddenColumn("Unity");
            addHiddenColumn("EditorName");
            addHiddenColumn("UserName");
        } else {
            cl = addMoneyColumn("Disc", R.string.discount);
            cl.visible = false;
            cl = addMoneyColumn("Extra", R.string.acc_extra);
            cl.visible = false;
            addMoneyColumn("Total", R.string.total);
            cl = addMoneyColumn("VAT", R.string.vat);
            cl.visible = false;
            cl = addMoneyColumn("VATRate", R.string.vat_rate);
            cl.visible = false;
            // The unit column is only offered when the unity level is 2 or more; below that it is
            // kept hidden.
            if (AppSettings.getUnityLevel() < 2)
                addHiddenColumn("Unity");
            else {
                cl = addTextColumn(1, "Unity", R.string.unity);
                cl.visible = false;
            }
            cl = addTextColumn(1, "EditorName", R.string.distributor);
            cl.visible = false;
            cl = addTextColumn(1, "UserName", R.string.user);
            cl.visible = false;
        }
        // Hidden key columns that carry the material, bill and unit factor for each row into the
        // preview.
        addHiddenColumn("MaterialGUID");
        addHiddenColumn("PosGUID");
        addHiddenColumn("Fact");
    }

    @Override
    public final void buildReport(boolean isView) {
        // The base class runs even when the busy check below returns early.
        super.buildReport(isView);
        try {
            if (this.isBusy()) {
                return;
            }

            // The options are read once up front so that the column visibility, the SELECT fields
            // and the GROUP BY all use the same values.
            boolean integrated = integratedCheck.isChecked();
            boolean daily = dailyCheck.isChecked();
            boolean details = detailsCheck.isChecked();
            boolean canceled = canceledCheck.isChecked();
            // User columns are joined and grouped only when either column exists. Business type 14
            // still declares them as hidden columns, so hasColumn decides this, not visibility.
            boolean hasUsers = hasColumn("EditorName") || hasColumn("UserName");

            // In summary mode the per-bill columns are hidden. Date stays visible when daily is
            // checked because the query then groups by Pos.Date.
            if (!details) {
                getColumn("Number").visible = false;
                getColumn("NumberDay").visible = false;
                if (!daily)
                    getColumn("Date").visible = false;
                getColumn("CustomerName").visible = false;
                getColumn("TableName").visible = false;
                getColumn("HostName").visible = false;
                ReportPreview.setSharedRows(this.columns);
            }
            // Decides whether the SELECT returns PosItems.VATCelsius per row and groups by it, or
            // returns a constant 0.
            boolean hasVATCelsus = hasColumn("VATRate");

            // Material, customer, table, host and user names are read from the field that
            // AppContext names here, and from its Latin counterpart when isView is set.
            String caption = AppContext.getNameField();
            if (isView) {
                caption = AppContext.getLatinNameField();
            }

            // Each date picker value is combined with its time widget. With the defaults this
            // gives the start day at 00:00 through the end day at 23:59.
            dateFrom = startTime.getDateTime(startDatePicker.getDate());
            dateTo = endTime.getDateTimeEnd(endDatePicker.getDateEnd());

            String tableGUID = tables.getGUID();
            String custGUID = customers.getGUID();
            String groupGUID = groups.getReportGUID();
            String materialGUID = materials.getGUID();
            String partGUID = parts.getGUID();
            String editorGUID = editorUsers.getGUID();
            String itemGUID = userPicker.getGUID();
            int bill_state = stateSpinner.getIndex();

            String hostGUID = waiters.getGUID();
            // Must run before the SQL is built, and before editorGUID is overridden, because the
            // picker values read above are used unchanged afterwards.
            applyFilters(this.groups,this.materials,this.waiters,this.tables);

            // For business type 7 the chosen editor is replaced, so the report only covers bills
            // whose EditorGUID is the current user.
            if (AppContext2.businessType == 7) {
                editorGUID = AppContext.currentUserGUID;
            }
            applyCustomerFilter(this.customers,null,null,null);

            String sql;
            String orderBy;
            if (useMssql) {

                // The stored procedure gets positional arguments, so each value below must stay in
                // the procedure's parameter order. The fixed false, -1 and 0 values fill
                // parameters this screen does not set.
                sql = "EXECUTE proMaterialsReport '" + dateFrom + "', '" + dateTo + "' ";
                sql += ", " + AppContext2.bool(integratedCheck.isChecked());
                sql += ", " + AppContext2.bool(detailsCheck.isChecked());
                sql += ", " + AppContext2.bool(dailyCheck.isChecked());
                sql += ", " + AppContext2.bool(false);
                sql += ", " + AppContext2.bool(canceledCheck.isChecked());
                sql += ", " + AppContext2.bool(hasColumn("Unity"));
                sql += ", " + AppContext2.bool(hasUsers);
                sql += ", " + AppContext2.bool(false);
                sql += ", " + AppContext2.integer(-1);
                sql += ", " + AppContext2.guid(custGUID);
                sql += ", " + AppContext2.guid(tableGUID);
                sql += ", " + AppContext2.guid(groupGUID);
                sql += ", " + AppContext2.guid(materialGUID);
                // Reads the waiter picker again instead of using hostGUID. This gives the same
                // value, since the picker has not changed in between.
                sql += ", " + AppContext2.guid(waiters.getGUID());

                sql += ", " + AppContext2.guid(itemGUID);
                sql += ", " + AppContext2.guid(editorGUID);
                sql += ", " + AppContext2.guid("00000000-0000-0000-0000-000000000000");
                // Turns the spinner index into the state value. For example, index 0 passes -1 and
                // index 2 passes 1, the same offset the inline query applies below.
                bill_state--;
                sql += ", " + AppContext2.number(bill_state);
                sql += ", " + AppContext2.bool(false);
                // Localised state captions are passed so the procedure can label each bill's
                // state.
                sql += ", " + AppContext2.text(getLang(R.string.open));
                sql += ", " + AppContext2.text(getLang(R.string.hold));
                sql += ", " + AppContext2.text(getLang(R.string.close));
                sql += ", " + AppContext2.text(getLang(R.string.delete));
                sql += ", " + AppContext2.bool(isView);
                sql += ", " + AppContext2.bool(isFiltered);
                sql += ", " + AppContext2.bool(true);
                sql += ", " + AppContext2.value(getSearchValue());
                sql += ", " + AppContext2.integer(0);
                sql += ", " + AppContext2.integer(0);
            } else {

                sql = "";
                sql += " select ";
                // Details mode returns the real bill fields. Daily mode keeps only Pos.Date, and
                // summary mode blanks all six so every branch returns the same field list.
                if (details) {
                    sql += " Pos.Number, Pos.NumberDay, Pos.Date, Coalesce(Customers." + caption + ", '') as CustomerName, Coalesce(Tables." + caption + ", '') as TableName, Coalesce(Hosts." + caption + ", '') as HostName, ";
                } else if (daily) {
                    sql += " '' as Number, '' as NumberDay, Pos.Date, '' as CustomerName, '' as TableName, '' as HostName, ";
                } else {
                    sql += " '' as Number, '' as NumberDay, '' as Date, '' as CustomerName, '' as TableName, '' as HostName, ";
                }
                sql += " Materials.Code as MaterialCode, Materials." + caption + " as MaterialName ";

                sql += " , sum(( ";
                // Quantity is converted by the factor of the unit the line was entered in. For
                // example, Qty 24 with Unity 1 and Unit2Fact 12 counts as 2, and any other Unity
                // value divides by 1.
                sql += "  PosItems.Qty / ";
                sql += "   Case PosItems.Unity ";
                sql += "     When 4 then Materials.Unit5Fact ";
                sql += "     When 3 then Materials.Unit4Fact ";
                sql += "     When 2 then Materials.Unit3Fact ";
                sql += "     When 1 then Materials.Unit2Fact ";
                sql += "     else 1 ";
                AppActivityNavigator navigator = AppContext.navigator;
                // patterns with TypeMerge = 1 count negatively
                sql += "   end) *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Qty ";

                // Price is not aggregated; a constant 0 keeps the Price column slot in place.
                sql += " , 0 as Price ";

                sql += " ,sum(PosItems.Disc *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Disc ";
                sql += " ,sum(PosItems.Extra *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Extra ";

                // Total is the unit-converted quantity times the line price, with the same pattern
                // sign. For example, 2 converted units at price 5 on a TypeMerge 1 pattern give
                // -10.
                sql += " , sum( ";
                sql += "  (PosItems.Qty / ";
                sql += "   Case PosItems.Unity ";
                sql += "     When 4 then Materials.Unit5Fact ";
                sql += "     When 3 then Materials.Unit4Fact ";
                sql += "     When 2 then Materials.Unit3Fact ";
                sql += "     When 1 then Materials.Unit2Fact ";
                sql += "     else 1 ";
                sql += "   end) * PosItems.Price *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Total ";

                sql += " ,sum(PosItems.VAT *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as VAT ";

                if (hasVATCelsus) {
                    sql += " , PosItems.VATCelsius as VATRate ";
                } else {
                    sql += " , 0 as VATRate ";
                }

                // Unit name for the line's unit level, falling back to the material's base unit.
                // It is repeated in the GROUP BY, so lines in different units stay on separate
                // rows.
                sql += " , Case PosItems.Unity ";
                sql += "     When 4 then Materials.Unit5 ";
                sql += "     When 3 then Materials.Unit4 ";
                sql += "     When 2 then Materials.Unit3 ";
                sql += "     When 1 then Materials.Unit2 ";
                sql += "     else Materials.Unity ";
                sql += "   end as Unity ";

                if (hasUsers) {
                    sql += " , Coalesce(Editor." + caption + ", '') as EditorName ";
                    sql += " , Coalesce(Users." + caption + ", '') as UserName ";
                } else {
                    sql += " , '' as EditorName ";
                    sql += " , '' as UserName ";
                }
                sql += " , Materials.GUID as MaterialGUID ";
                // Only details mode groups by the bill, so other modes return the all-zero GUID as
                // a constant instead of a per-bill value.
                if (details) {
                    sql += " , Pos.GUID as PosGUID ";
                } else {
                    sql += " , '00000000-0000-0000-0000-000000000000' as PosGUID ";
                }

                // The unit factor itself is returned as the hidden Fact column and grouped on, so
                // each row has one factor.
                sql += ",Case PosItems.Unity ";
                sql += "  When 4 then Materials.Unit5Fact ";
                sql += "        When 3 then Materials.Unit4Fact ";
                sql += "        When 2 then Materials.Unit3Fact ";
                sql += "        When 1 then Materials.Unit2Fact ";
                sql += "        else 1 ";
                sql += "     end as Fact ";

                sql += " from PosItems ";
                // Inner joins drop lines whose bill, pattern or material row is missing.
                // Customers, tables and hosts are left joins, so bills without them still count
                // and their names become empty strings through Coalesce.
                sql += " inner join Pos on Pos.Guid = PosItems.ParentGUID ";
                sql += " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";
                sql += " inner join Materials on Materials.Guid = PosItems.MaterialGUID ";
                sql += " left join Customers on Customers.Guid = Pos.CustomerGUID ";
                sql += " left join Tables on Tables.Guid = Pos.TableGUID ";
                sql += " left join Hosts on Hosts.Guid = Pos.HostGUID ";
                if (hasUsers) {
                    sql += " left join Users on Users.Guid = Pos.UserGUID ";
                    sql += " left join Users as Editor on Editor.Guid = Pos.EditorGUID ";
                }
                // Despite its name, orderBy first holds the WHERE clause, which is appended to sql
                // below. It is then reused for the GROUP BY and ORDER BY clauses.
                orderBy = " where Pos.DateTime >= '" + dateFrom + "'";
                orderBy += " and Pos.DateTime <= '" + dateTo + "'";

                // Each picker filter is added only when its GUID differs from the all-zero GUID.
                if (!tableGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    orderBy += " and Pos.TableGUID = '" + tableGUID + "'";
                }
                if (!custGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    orderBy += " and Pos.CustomerGUID = '" + custGUID + "'";
                }
                if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    // The group value can hold several GUIDs, which SqlFormat turns into an IN
                    // list.
                    orderBy += " and (Materials.GroupGUID in (" + SqlFormat.toGuidList(groupGUID) + ")) ";
                }
                if (!partGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    orderBy += " and Materials.PartGUID = '" + partGUID + "' ";
                }

                if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    orderBy += " and PosItems.MaterialGUID = '" + materialGUID + "'";
                }

                // The general user picker matches bills either created or edited by that user.
                if (!itemGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    orderBy += " and (Pos.UserGUID = '" + itemGUID + "' or Pos.EditorGUID = '" + itemGUID + "')";
                }

                if (!hostGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    orderBy += " and Pos.HostGUID = '" + hostGUID + "' ";
                }

                // Index 0 adds no state filter, and higher indexes are shifted down by one. For
                // example, index 2 filters StateBill = 1.
                if (bill_state > 0) {
                    orderBy += " and Pos.StateBill = " + Integer.toString(bill_state - 1);
                }

                if (!integrated) {
                    orderBy += " and Pos.IsExport = 0 ";
                }
                // With this option only negative-quantity lines are kept. Without it, negative
                // lines are summed together with positive ones.
                if (canceled) {
                    orderBy += " and (PosItems.Qty < 0) ";
                }

                // Recycle-bin bills are always excluded, whatever the options are.
                orderBy += " and (Pos.IsRecycleBin = 0) ";

                // The pattern filter is an already formatted IN list from the base class, and an
                // empty result adds no condition.
                String patternFilter = getPatternFilter();
                if (!patternFilter.equals("")) {
                    orderBy += " and Pos.PosPatternsGUID in (" + patternFilter + ")";
                }

                if (!editorGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    orderBy += " and Pos.EditorGUID = '" + editorGUID + "' ";
                }

                sql += orderBy;
                // Every non-aggregated SELECT expression must also appear here. This includes the
                // unit name and factor CASE expressions, the optional user and VAT fields, and the
                // per-bill or date fields.
                orderBy = " group by Materials.Code, PosItems.Unity, Materials." + caption + ", Materials.GUID ";


                orderBy += " , Case PosItems.Unity ";
                orderBy += "     When 4 then Materials.Unit5 ";
                orderBy += "     When 3 then Materials.Unit4 ";
                orderBy += "     When 2 then Materials.Unit3 ";
                orderBy += "     When 1 then Materials.Unit2 ";
                orderBy += "     else Materials.Unity ";
                orderBy += "   end  ";

                orderBy += " , Case PosItems.Unity ";
                orderBy += "     When 4 then Materials.Unit5Fact ";
                orderBy += "     When 3 then Materials.Unit4Fact ";
                orderBy += "     When 2 then Materials.Unit3Fact ";
                orderBy += "     When 1 then Materials.Unit2Fact ";
                orderBy += "     else 1 ";
                orderBy += "   end  ";

                if (hasUsers) {
                    orderBy += " , Users." + caption;
                    orderBy += " , Editor." + caption;
                }
                if (hasVATCelsus) {
                    orderBy += " , PosItems.VATCelsius ";
                }


                if (details) {
                    orderBy += ", Pos.GUID, Pos.Number, Pos.NumberDay, Pos.Date, Customers." + caption + ", Tables." + caption + ", Hosts." + caption + " ";
                } else if (daily) {
                    orderBy += ", Pos.Date ";
                }
                // Details mode orders rows by bill and then by material name; other modes order by
                // material name only.
                if (details) {
                    orderBy += " order by Pos.Number, Pos.NumberDay, Pos.Date, Materials." + caption;
                }  else {
                    orderBy += " order by Materials." + caption;
                }
                sql += orderBy + "";
            }
            // The preview receives the finished SQL as the "sql" extra, and launch uses isView to
            // decide how it is shown.
            previewTitle = getLangText(R.string.materials_preview);
            Intent i = new Intent(MaterialsPosReport.this, MaterialsPosPreview.class);
            i.putExtra("sql", sql);
            launch(i,isView);
        } catch (Exception ex) {
            // Any failure while building the SQL is logged under this code and the preview is not
            // started.
            ArbGlobal.addError("Acc289", ex);
        }
    }

    @Override
    public final void setEndHistory() {
        super.setEndHistory();
        // When the history GUID differs from the all-zero GUID, it is applied as the material
        // filter so the next build is limited to that material.
        if (!historyGUID.equals("00000000-0000-0000-0000-000000000000")) {
            materials.setGUID(historyGUID);
        }
    }

}
