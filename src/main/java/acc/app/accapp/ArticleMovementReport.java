/*
 * Builds an item-movement report screen. It declares the grid columns, wires the filter widgets
 * and, on each run, turns the chosen filters into query text for ArticleMovementPreview. On SQL
 * Server the whole report is one positional call to proArticleMovementReport. Otherwise, an inline
 * select lists the matching bill lines in the period, and a second grouped select totals earlier
 * movements per material and store. Both strings travel to the preview in an Intent, together with
 * the effect-price and previous-balance flags. The widget fields are assigned only in startReport
 * and are read by runReport and setEndHistory, so startReport must have run first.
 */
package acc.app.accapp;

import a.AppContext2;
import a.SqlFormat;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.StoresEdit;
import acc.app.acclib.UnitySpinner;
import acc.app.acclib.UsersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;

/**
 * Report activity whose base class drives the life cycle: layout and title lookup, column
 * definition, setup, history restore and the run that opens the preview.
 */
public class ArticleMovementReport extends acc.app.accapp.BaseReportActivity {

    /**
     * Filter widgets bound in startReport; each is null until then.
     */
    public MaterialsEdit materialsEdit;
    public AccountsEdit accountsEdit;
    public CustomersEdit customersEdit;
    public GroupsEdit groupsEdit;
    /**
     * Filters on Bills.EditorGUID, apart from the inherited usersEdit, which filters on
     * Bills.UserGUID.
     */
    public UsersEdit editorEdit;
    public StoresEdit storesEdit;
    public UnitySpinner unitySpinner;
    public CostEdit costEdit;
    public CurrencySpinner currencySpinner;
    /**
     * effectPriceBox is only forwarded to the preview. previousBalanceBox is both forwarded and
     * passed to the stored procedure.
     */
    public CheckBox effectPriceBox, previousBalanceBox;
    
    @Override
    public final int getLayoutId() {
        // reportName is assigned as a side effect, so it is set whenever the layout id is
        // requested.
        reportName = "article_movement_report";
        return R.layout.article_movement_report;
    }

    @Override
    public final int getTitle() {
        return R.string.article_movement_report;
    }

    @Override
    public final void defineColumns() {

        // The count matches the columns added below. The Unity and CostName branches each add
        // exactly one column, visible or hidden, so the total is 26 in every settings combination.
        setColumnCount(26);

        // Columns follow the same names and order as the aliases in the inline select in
        // runReport. Adding or moving one means changing both places and the count above.
        addColumn(1.5, "MaterialCode", R.string.material_code).isSortable = false;
        addColumn(2.0, "MaterialName", R.string.materials);
        addDateColumn(2.0, "Date", R.string.acc_date);
        addHiddenColumn("BillNumber");
        addHiddenColumn("BillsPatternsGUID");
        addHiddenColumn("IsInput");
        addColumn(2.0, "BillName", R.string.type_bill);

        // The unit column is shown only from units mode 2 upward. This matches startReport, which
        // reveals the unit picker under the same condition.
        if (AppSettings.getUnitsMode() < 2) {
            addHiddenColumn("Unity");
        } else {
            addColumn(1.0, "Unity", R.string.unity).isSortable = false;
        }

        addQtyColumn("QtyIn", R.string.qty_in);
        addPriceColumn("PriceIn", R.string.price_in);
        addQtyColumn("QtyOut", R.string.qty_out);
        addPriceColumn("PriceOut", R.string.price_out);
        addQtyColumn("Balance", R.string.amount_balance);
        addPriceColumn("Price", R.string.price);
        addColumn(1.0, "StoreName", R.string.store).isSortable = false;

        // Cost names are visible only when cost centers are enabled, mirroring the cost filter
        // layout in startReport.
        if (AppSettings.isCostCenter()) {
            addColumn(1.0, "CostName", R.string.cost_center).isSortable = false;
        } else {
            addHiddenColumn("CostName");
        }
        addColumn(1.0, "UserName", R.string.user).isSortable = false;
        addHiddenColumn("MaterialGUID");
        addHiddenColumn("BillGUID");
        addHiddenColumn("StoreGUID");
        addHiddenColumn("BillTotal");
        addHiddenColumn("BillTotalNet");
        addHiddenColumn("VAT");
        addHiddenColumn("IsAffectCostPrice");
        addHiddenColumn("BackColor");
        addHiddenColumn("FontColor");

    }

    @Override
    public final void setEndHistory() {
        // recordGUID takes priority over historyGUID. If both equal the zero GUID, the material
        // widget keeps its current value.
        super.setEndHistory();
        if (!recordGUID.equals("00000000-0000-0000-0000-000000000000")) {
            materialsEdit.setGUID(recordGUID);
        } else if (!historyGUID.equals("00000000-0000-0000-0000-000000000000")) {
            materialsEdit.setGUID(historyGUID);
        }
    }

    @Override
    public void startReport(View layout) {
        // The base setup runs first, then each widget is looked up and loaded with its list data
        // before any run can read it.
        super.startReport(layout);
        groupsEdit = (GroupsEdit) layout.findViewById(R.id.editGroups);
        groupsEdit.setupGroupList(this, false);
        materialsEdit = (MaterialsEdit) layout.findViewById(R.id.editMaterials);
        materialsEdit.setupMaterialList(this);
        accountsEdit = (AccountsEdit) layout.findViewById(R.id.editAccounts);
        accountsEdit.loadPostableAccounts(this);
        customersEdit = (CustomersEdit) layout.findViewById(R.id.editCustomers);
        customersEdit.setupCustomerList(this);
        editorEdit = (UsersEdit) layout.findViewById(R.id.editEditor);
        editorEdit.setupUsersData(this);
        storesEdit = (StoresEdit) layout.findViewById(R.id.editStores);
        storesEdit.initStoresEdit(this);
        unitySpinner = (UnitySpinner) layout.findViewById(R.id.spinnerUntis);
        unitySpinner.loadUnities(this);
        costEdit = (CostEdit) layout.findViewById(R.id.editCost);
        costEdit.loadCostCenters(this);
        currencySpinner = (CurrencySpinner) layout.findViewById(R.id.spinnerCurrency);
        currencySpinner.loadCurrencies(this, false, false);

        effectPriceBox = (CheckBox) layout.findViewById(R.id.checkEffectPrice);
        previousBalanceBox = (CheckBox) layout.findViewById(R.id.checkPreviousBalance);

        // The currency picker is shown only for multi-currency on SQL Server. The inline query
        // branch never reads currGuid.
        if (AppSettings.isMultiCurrency && isSqlServer) {
            layout.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
        }

        if (AppSettings.getUnitsMode() >= 2) {
            layout.findViewById(R.id.layoutUnity).setVisibility(View.VISIBLE);
        }

        if (AppSettings.isCostCenter()) {
            layout.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        } else {
            // With cost centers off, the cost layout stays hidden and the widget's tag is cleared.
            costEdit.setTag(null);
        }

        setupReport("", true, false, false);
    }

    @Override
    public final void runReport(boolean fromOutsideHistory) {

        // The base run comes first. Its outcome is checked through isCancelReport before any query
        // is built.
        super.runReport(fromOutsideHistory);

        try {

            if (!isCancelReport()) {
                String sql = "";
                String sql2 = "";

                // Material, bill-type, store, cost and user names are all read from this column.
                // The other name field is used when the run comes from outside history.
                String nameCol = AppContext.getNameField();

                if (fromOutsideHistory) {
                    nameCol = AppContext.getOtherNameField();
                }

                // The period bounds come from the start of the from-date and the end of the
                // to-date. They are stored in inherited fields and pasted into the query text as
                // quoted literals.
                dateFrom = dateFromEdit.getDateBegin();
                dateTo = dateToEdit.getDateEnd();

                String groupGUID = groupsEdit.getReportGUID();
                String materialGUID = materialsEdit.getGUID();
                String storeGUID = storesEdit.getReportGUID();
                String userGUID = usersEdit.getGUID();
                String editorGUID = editorEdit.getGUID();
                String costGUID = costEdit.getReportGUID();
                String custAccGUID = accountsEdit.getGUID();
                String custGUID = customersEdit.getGUID();

                String unity = unitySpinner.getUnity();
                // unityIndex feeds only the stored procedure. The inline query uses the unity
                // value returned by getUnity instead.
                int unityIndex = unitySpinner.getIndex();
                boolean isPreviousBalance = previousBalanceBox.isChecked();
                String currGuid = currencySpinner.getGUID();

                // The current filter selections are saved to history before the query is built.
                saveHistoryFilters(groupsEdit, materialsEdit, currencySpinner, costEdit);

                if (isSqlServer) {
                    // Arguments are positional, so their order must match the procedure's
                    // parameter list exactly. Dates are inserted as raw quoted strings, while
                    // GUIDs, flags and text go through SqlFormat.
                    sql = "EXECUTE proArticleMovementReport '" + dateFrom + "', '" + dateTo + "' ";
                    sql += ", " + SqlFormat.quoteGUID(custAccGUID);
                    sql += ", " + SqlFormat.quoteGUID(custGUID);
                    sql += ", " + SqlFormat.quoteGUID(storeGUID);
                    sql += ", " + SqlFormat.quoteGUID(groupGUID);
                    sql += ", " + SqlFormat.quoteGUID(materialGUID);
                    sql += ", " + SqlFormat.quoteGUID(userGUID);
                    sql += ", " + SqlFormat.quoteGUID(costGUID);
                    sql += ", " + SqlFormat.quoteGUID(currGuid);
                    sql += ", " + SqlFormat.quoteBool(fromOutsideHistory);
                    sql += ", " + SqlFormat.quoteText(getReportCaption());
                    // This flag and the zero GUID further down are fixed arguments and do not
                    // depend on any widget.
                    sql += ", " + SqlFormat.quoteBool(true);
                    sql += ", " + SqlFormat.quoteText(getLang(R.string.previous_balance));
                    // The spinner index is shifted down by one before it is passed, so index 1 is
                    // sent as 0.
                    sql += ", " + Integer.toString(unityIndex - 1);
                    sql += ", " + SqlFormat.quoteGUID("00000000-0000-0000-0000-000000000000");
                    sql += ", " + SqlFormat.quoteBool(isPreviousBalance);
                    sql += ", " + SqlFormat.quoteGUID(editorGUID);
                } else {
                    // Each bill line becomes one row. Quantities are divided by the factor of the
                    // unit chosen in the spinner (cases 1 to 4 pick Unit2Fact to Unit5Fact,
                    // anything else uses 1). For example, a quantity of 24 with factor 12 shows as
                    // 2. Input patterns fill QtyIn and PriceIn, and other patterns fill QtyOut and
                    // PriceOut. Balance, Price, BackColor and FontColor are constant zeros.
                    sql = " select Materials.Code as MaterialCode, Materials."
                            + nameCol
                            + " as MaterialName, Bills.Date, Bills.Number as BillNumber, BillsPatternsGUID, BillsPatterns.IsInput as IsInput, BillsPatterns."
                            + nameCol
                            + " as BillName,  Case "
                            + unity
                            + "   When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as Unity,  Case BillsPatterns.IsInput    When 1 then BillItems.Qty    else 0  end  / Case "
                            + unity
                            + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end  as QtyIn,  Case "
                            + unity
                            + "       When 1 then Materials.Unit2Fact        When 2 then Materials.Unit3Fact        When 3 then Materials.Unit4Fact        When 4 then Materials.Unit5Fact        else 1  end  *(Case BillsPatterns.IsInput    When 1 then BillItems.Price +        case BillItems.Qty             When 0 then 0             else (BillItems.Extra-BillItems.Disc)/                (BillItems.Qty/                   case BillItems.Unity                         when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end                        when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end                        when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end                        when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end                    else 1            end           )        end"
                            + "    else 0  end   /  case BillItems.Unity    when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end    when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end    when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end    when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end    else 1  end ) as PriceIn,  Case BillsPatterns.IsInput    When 0 then BillItems.Qty    else 0  end  / Case "
                            + unity
                            + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end  as QtyOut,  Case "
                            + unity
                            + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end  *(  Case BillsPatterns.IsInput    When 0 then BillItems.Price  +"
                            + "case BillItems.Qty       When 0 then 0       else (BillItems.Extra-BillItems.Disc)/       (BillItems.Qty/"
                            + "case BillItems.Unity         " +
                            "when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end        " +
                            "when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end        " +
                            "when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end        " +
                            "when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end        " +
                            "else 1       end)     end " +
                            "   else 0 " +
                            " end " +
                            "/  case BillItems.Unity " +
                            "   when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end " +
                            "   when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end " +
                            "   when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end " +
                            "   when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end " +
                            "   else 1  " +
                            "end " +
                            ") as PriceOut, " +
                            " 0 as Balance, 0 as Price , Stores."
                            + nameCol + " as StoreName , Coalesce(Cost." + nameCol + " ,'') as CostName , Coalesce(Users." + nameCol + ", '') as UserName , Materials.GUID as MaterialGUID, Bills.Guid as BillGUID, BillItems.StoreGUID as StoreGUID, Bills.Total as BillTotal, Bills.TotalNet as BillTotalNet , BillItems.VAT , BillsPatterns.IsAffectCostPrice, 0 as BackColor, 0 as FontColor  from BillItems "
                            + " inner join Bills on Bills.Guid = BillItems.ParentGUID "
                            + " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "
                            + " inner join Materials on Materials.Guid = BillItems.MaterialGUID "
                            + " inner join Stores on Stores.Guid = BillItems.StoreGUID "
                            + " left join Users on Users.Guid = Bills.UserGUID "
                            + " left join Cost on Cost.GUID = BillItems.CostGUID ";

                    // The main filter keeps posted bills outside the recycle bin with dates inside
                    // the period, both ends included.
                    String where = " where Bills.Date >= '" + dateFrom + "'";

                    where += " and Bills.Date <= '" + dateTo + "'";
                    where += " and (Bills.IsRecycleBin = 0) ";
                    where += " and (Bills.IsPosted = 1) ";

                    // Group, store and cost selections are expanded by AppContext2 into IN lists.
                    // Material, user, editor, customer and account selections compare a single
                    // GUID. A clause is added only when the widget's GUID differs from the zero
                    // GUID.
                    if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        where += " and (Materials.GroupGUID in (" + AppContext2.getGroupsGUIDs(groupGUID) + ")) ";
                    }

                    if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        where += " and BillItems.MaterialGUID = '" + materialGUID + "'";
                    }

                    if (!storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        where += " and (BillItems.StoreGUID in (" + AppContext2.getStoresGUIDs(storeGUID, true) + ")) ";
                    }

                    if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        where += " and Bills.UserGUID = '" + userGUID + "'";
                    }

                    if (!editorGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        where += " and Bills.EditorGUID = '" + editorGUID + "'";
                    }

                    if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        where += " and (BillItems.CostGUID in (" + AppContext2.getCostGUIDs(costGUID, true) + ")) ";
                    }

                    if (!custGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        where += " and (Bills.CustGUID = '" + custGUID + "')";
                    }

                    if (!custAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        where += " and (Bills.CustAccGUID = '" + custAccGUID + "')";
                    }

                    // Bill-type restrictions come from the base class. An empty result adds no
                    // clause.
                    String billsPatternsFilter = getBillsPatternsFilter();
                    
                    if (!billsPatternsFilter.equals("")) {
                        where += " and BillsPatternsGUID in (" + billsPatternsFilter + ")";
                    }

                    // The unit-factor guard is appended right after this WHERE text, so it is part
                    // of the same filter.
                    sql = sql + where;

                    // skip rows whose unit factor is zero
                    sql += "and (Case " + unitySpinner.getUnity() + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end <> 0)";

                    // Rows are sorted by material name, store name, bill date, bill number and
                    // pattern order. Each material and store therefore forms a contiguous,
                    // date-ordered run, keyed the same way as the sql2 totals.
                    sql = sql
                            + " order by Materials."
                            + nameCol
                            + ", Stores."
                            + nameCol
                            + ", Bills.Date, Bills.Number, BillsPatterns.Ord";


                    where = " where Bills.Date < '" + dateFrom + "'";
                    where += " and (Bills.IsRecycleBin = 0) ";
                    where += " and (Bills.IsPosted = 1) ";

                    // The earlier-period filter reuses the store, cost and group expansions from
                    // the main query, but with a strict date bound before dateFrom.
                    if (!storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        where += " and (BillItems.StoreGUID in (" + AppContext2.getStoresGUIDs(storeGUID, true) + ")) ";
                    }

                    if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        where += " and (BillItems.CostGUID in (" + AppContext2.getCostGUIDs(costGUID, true) + ")) ";
                    }

                    if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        where += " and (Materials.GroupGUID in (" + AppContext2.getGroupsGUIDs(groupGUID) + ")) ";
                    }

                    // The previous-balance totals are grouped per material and store, in base
                    // units and for posted bills outside the recycle bin. Only the date, store,
                    // cost, group and material filters apply. The customer, user, editor and
                    // bill-type filters do not narrow this balance.
                    sql2 = " select Materials.GUID as MaterialGUID, "
                            + " sum( "
                            + " Case BillsPatterns.IsInput    When 1 then BillItems.Qty    else 0  end) as QtyIn, "
                            + " sum( "
                            + " Case BillsPatterns.IsInput    When 1 then BillItems.Qty    else 0  end * "
                            + " Case BillsPatterns.IsInput    When 1 then BillItems.Price    else 0  end) as TotalIn, "
                            + " sum( "
                            + " Case BillsPatterns.IsInput    When 0 then BillItems.Qty    else 0  end) as QtyOut, "
                            + " BillItems.StoreGUID as StoreGUID "
                            + " from BillItems "
                            + " inner join Bills on Bills.Guid = BillItems.ParentGUID "
                            + " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "
                            + " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";

                    // The clause goes into the earlier-period WHERE text, not into the sql2 select
                    // above. That text is only joined to sql2 on the next line.
                    if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        where += " and BillItems.MaterialGUID = '" + materialGUID + "'";
                    }

                    sql2 = sql2 + where;
                    // One row is produced per material and store pair. QtyIn and QtyOut stay in
                    // stored units, with no unit factor applied, unlike the main query.
                    sql2 = sql2 + " group by Materials.GUID, BillItems.StoreGUID ";
                }

                // The title is set before the preview is started.
                reportTitle = getLang(R.string.article_movement_preview);

                // On SQL Server, sql2 is still the empty string, so the preview receives only the
                // procedure call in sql.
                Intent intent = new Intent(this, ArticleMovementPreview.class);
                intent.putExtra("sql", sql);
                intent.putExtra("sql2", sql2);
                // The preview reads these extras by their key names, so the keys must stay in step
                // with ArticleMovementPreview.
                intent.putExtra("isEffectPrice", effectPriceBox.isChecked());
                intent.putExtra("isPreviousBalance", isPreviousBalance);

                // fromOutsideHistory is passed through so the base class can handle the preview
                // start for either kind of run.
                startPreview(intent, fromOutsideHistory);
            }
        } catch (Exception ex) {
            // Any exception while reading widgets or building the query is caught here and
            // recorded with this tag, and no preview is opened.
            ArbGlobal.addError("Acc212", ex);
        }
    }

}
