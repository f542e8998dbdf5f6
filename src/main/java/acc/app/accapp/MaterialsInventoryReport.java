/*
 * Builds the materials inventory report screen and the query behind it. startReport finds the
 * filter widgets, fills them and sets their defaults. addColumns declares the 16 result columns.
 * runReport turns the current selections into SQL and hands it to MaterialsInventoryPreview
 * through an Intent: a call to proMaterialsInventoryReports when useMssql is set, otherwise a
 * grouped SELECT over bill items built here. runReport reads every widget field that startReport
 * assigns, so startReport must run first, and setEndHistory restores a material selection after
 * the base class restores its own history.
 */
package acc.app.accapp;

import common.AppConstants;
import common.AppContext2;
import common.SqlFormat;

import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.OrderReportSpinner;
import acc.app.acclib.PartsEdit;
import acc.app.acclib.PricePolicySpinner;
import acc.app.acclib.PriceSpinner;
import acc.app.acclib.StoresEdit;
import acc.app.acclib.UnitySpinner;
import acc.app.acclib.UsersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import support.AppContext;
import support.AppSettings;

public class MaterialsInventoryReport extends BaseReportActivity {
    /**
     * Spinner position used as the price spinner's initial selection and in every check that
     * decides whether the price policy spinner applies; at this position the price comes from the
     * policy, elsewhere from the chosen price column.
     */
    public static final int DEFAULT_INDEX = 0;

    @Override
    public void startReport(View view) {
        // Base setup runs first, then this report looks up its own widgets in the same view.
        super.startReport(view);
        textPricePolicy = view.findViewById(R.id.textPricePolicy);
        usersEdit = view.findViewById(R.id.editUsers);
        usersEdit.setupUsersData(this);
        groupsEdit = view.findViewById(R.id.editGroups);
        groupsEdit.setupGroupList(this, false);
        materialsEdit = view.findViewById(R.id.editMaterials);
        materialsEdit.setupMaterialList(this);
        storesEdit = view.findViewById(R.id.editStores);
        storesEdit.initStoresEdit(this);
        partsEdit = view.findViewById(R.id.editParts);
        partsEdit.setupPartList(this);
        costEdit = view.findViewById(R.id.editCost);
        costEdit.loadCostCenters(this);
        chkIncludeTax = view.findViewById(R.id.checkIncludeTax);
        chkStoreMaterials = view.findViewById(R.id.checkStoreMaterials);
        chkServiceMaterials = view.findViewById(R.id.checkServiceMaterials);
        chkEmptyMaterials = view.findViewById(R.id.checkEmptyMaterials);


        priceSpinner = view.findViewById(R.id.spinnerPrice);
        priceSpinner.loadPriceItems(this, true);
        priceSpinner.setSelection(DEFAULT_INDEX);
        orderSpinner = view.findViewById(R.id.spinnerOrder);
        // These flags are cleared before the loop below reads them, so indices 4 through 11 of
        // AppConstants.E are kept out of the order choices.
        orderSpinner.option10 = false;
        orderSpinner.option9 = false;
        orderSpinner.option4 = false;
        orderSpinner.option11 = false;
        orderSpinner.option5 = false;
        orderSpinner.option6 = false;
        orderSpinner.option7 = false;
        orderSpinner.option8 = false;
        try {
            int last = -1;
            // The arrays are sized for exactly eight dropped indices, one per flag cleared above;
            // setting any of those flags back to true would add an entry with no slot and send
            // control to the catch below.
            String[] E_NAMES = new String[AppConstants.E.length - 1 - 1 - 1 - 1 - 1 - 1 - 1 - 1];
            int[] E_VALUES = new int[AppConstants.E.length - 1 - 1 - 1 - 1 - 1 - 1 - 1 - 1];
            // Entries kept from AppConstants.E are packed into consecutive slots, so with twelve
            // entries, indices 0 to 3 land in slots 0 to 3.
            for (int i = 0; i < AppConstants.E.length; i++) {
                boolean canAdd = true;

                // فلترة الخيارات غير المرغوبة
                if (!orderSpinner.option4 && i == 4) {
                    canAdd = false;
                }
                if (!orderSpinner.option5 && i == 5) {
                    canAdd = false;
                }
                if (!orderSpinner.option6 && i == 6) {
                    canAdd = false;
                }
                if (!orderSpinner.option7 && i == 7) {
                    canAdd = false;
                }
                if (!orderSpinner.option8 && i == 8) {
                    canAdd = false;
                }
                if (!orderSpinner.option9 && i == 9) {
                    canAdd = false;
                }
                if (!orderSpinner.option10 && i == 10) {
                    canAdd = false;
                }
                if (!orderSpinner.option11 && i == 11) {
                    canAdd = false;
                }
                if (canAdd) {
                    last++;
                    E_VALUES[last] = AppConstants.E[i];
                    // The name stored for each option is its original index in AppConstants.E as
                    // text, paired with the matching AppConstants.E value, so the position kept in
                    // the spinner is not the original index once entries are skipped.
                    E_NAMES[last] = Integer.toString(i);
                }
            }
            orderSpinner.setOptions(this, E_NAMES, E_VALUES);
        } catch (Exception e) {
            // A failure here is logged under Acc229, and setup carries on with the remaining
            // widgets.
            ArbGlobal.addError("Acc229", e);
        }


        // Picks the first remaining order option, which is index 0 of AppConstants.E.
        orderSpinner.setIndex(0);

        currencySpinner = view.findViewById(R.id.spinnerCurrency);
        currencySpinner.loadCurrencies(this, false, false);

        // Keeps the price policy controls in step with the price choice: enabled and drawn in
        // black on DEFAULT_INDEX, disabled and drawn in grey on any other price.
        // pricePolicySpinner is only assigned further down, so the body is wrapped in try and a
        // callback before that assignment is logged under Acc460 instead of ending setup.
        priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                try {
                    if (priceSpinner.getIndex() == DEFAULT_INDEX) {
                        pricePolicySpinner.setEnabled(true);
                        textPricePolicy.setEnabled(true);
                        pricePolicySpinner.adapter.setTextColor(0XFF000000);
                    } else {
                        pricePolicySpinner.setEnabled(false);
                        textPricePolicy.setEnabled(false);
                        pricePolicySpinner.adapter.setTextColor(0XFFA0A0A0);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc460", e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        unitySpinner = view.findViewById(R.id.spinnerUntis);
        unitySpinner.load(this);
        // The unit row is hidden on the same condition that makes addColumns hide the Unity
        // column.
        if (AppSettings.unityLevel() < 2) {
            view.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
        }
        // The currency row is made visible only when more than one currency is in use.
        if (hasMultiCurrency()) {
            view.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
        }
        // The same business type also makes addColumns hide the StoreName column, so the store
        // filter and the column disappear together.
        if (SqlFormat.businessType == 13) {
            view.findViewById(R.id.layoutStores).setVisibility(View.GONE);
        }
        pricePolicySpinner = view.findViewById(R.id.spinnerPricePolicy);
        pricePolicySpinner.load(this);
        // Position 2 is the default price policy, and it is the index runReport sends as
        // indexCost.
        pricePolicySpinner.setSelection(2);
        if (AppSettings.showCost()) {
            view.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        } else {
            costEdit.setTag(null);
        }
        // Setup ends by handing control to the base class's runWithFilter with an empty filter
        // string.
        runWithFilter("", true, false, false);
    }

    @Override
    public final int getLayoutId() {
        // reportKey is set here as a side effect, so it holds this report's key whenever the base
        // class asks for the layout.
        reportKey = "materials_inventory_report";
        return R.layout.materials_inventory_report;
    }

    @Override
    public final int getTitleResId() {
        return R.string.materials_inventory_report;
    }

    @Override
    public final void addColumns() {
        // The 16 names below follow the order of the columns in the non-MSSQL SELECT, position for
        // position. Each conditional branch either adds or hides its column, so all 16 names are
        // declared whatever the settings are.
        setColumnCount(16);
        addColumn(1, "Code", R.string.code);
        addColumn(2, "Name", R.string.acc_name);
        addColumn(1.5, "GroupName", R.string.group).visible = false;
        addColumn(1.5, "PartName", R.string.part).visible = false;
        if (AppSettings.unityLevel() < 2) {
            hideColumn("Unity");
        } else {
            addColumn(1, "Unity", R.string.unity).visible = false;
        }
        addQtyColumn("Qty", R.string.qty);
        if (AppSettings.showQtyPos()) {
            addQtyColumn("QtyPos", R.string.qty_sales).visible = false;
        } else {
            hideColumn("QtyPos");
        }
        addMoneyColumn("Price", R.string.price);
        addMoneyColumn("Total", R.string.total);
        addColumn(1, "UserName", R.string.user).visible = false;
        hideColumn("MaterialGUID");
        hideColumn("UnitFact");
        addColumn(1, "MatBarcode", R.string.barcode).visible = false;
        addColumn(1, "Notes", R.string.description).visible = false;
        if (SqlFormat.businessType == 13) {
            hideColumn("StoreName");
        } else {
            addColumn(1, "StoreName", R.string.store).visible = false;
        }
        // Only the stored procedure returns a real expiry date; the local query fills ExpireDate
        // with an empty string, so the column is hidden outside MSSQL.
        if (useMssql) {
            addDateColumn(1, "ExpireDate", R.string.expiry_date).visible = false;
        } else {
            hideColumn("ExpireDate");
        }
    }

    /**
     * Returns the unit spinner's value, which is spliced as text into every CASE in the local
     * query. Values 1 to 4 pick the Unit2 to Unit5 fields, and anything else picks the base unit.
     */
    public final String getUnity() {
        return unitySpinner.getUnity();
    }

    public PriceSpinner priceSpinner;
    public PricePolicySpinner pricePolicySpinner;
    public UnitySpinner unitySpinner;
    public CheckBox chkIncludeTax;
    public CheckBox chkStoreMaterials;
    public CheckBox chkServiceMaterials;
    public CheckBox chkEmptyMaterials;
    public UsersEdit usersEdit;
    public GroupsEdit groupsEdit;
    public MaterialsEdit materialsEdit;
    public StoresEdit storesEdit;
    public PartsEdit partsEdit;
    public CostEdit costEdit;
    public TextView textPricePolicy;
    public CurrencySpinner currencySpinner;
    public OrderReportSpinner orderSpinner;

    @Override
    public final void runReport(boolean isLatinName) {
        // The base class runs first, and this method then returns early while isBusy reports true.
        super.runReport(isLatinName);

        try {
            if (isBusy()) {
                return;
            }
            ArbGlobal.addMes("isShowPrices: " + isShowPrices);
            // Price and Total are only ever hidden here, never made visible again, so showing them
            // depends on code elsewhere.
            if (!isShowPrices) {
                findColumn("Price").visible = isShowPrices;
                findColumn("Total").visible = isShowPrices;
            }

            // Without permission to view prices the method returns without a message. When the
            // price spinner is on the policy entry, policy permission is also required.
            if (!priceSpinner.hasPriceViewPermission()) {
                return;
            }
            if (priceSpinner.getIndex() == DEFAULT_INDEX && !pricePolicySpinner.hasPolicyPermission()) {
                return;
            }
            // The date range is read into the fields dateFrom and dateTo, which both query
            // branches quote into their text.
            dateFrom = dateFilterFrom.getDateBegin();
            dateTo = dateFilterTo.getDateEnd();
            String sql;
            String groupGuid = groupsEdit.getReportGUID();
            String materialGuid = materialsEdit.getGUID();
            String storeGuid = storesEdit.getReportGUID();
            String UserGuid = usersEdit.getGUID();
            String costGuid = costEdit.getReportGUID();
            String partGuid = partsEdit.getGUID();
            boolean isIncludeTax = chkIncludeTax.isChecked();
            boolean isEmptyMaterials = chkEmptyMaterials.isChecked();
            int indexCost = pricePolicySpinner.getIndex();
            int indexOrder = ArbConvert.StrToInt(orderSpinner.getGUID(), 0);
            // isCost gets its value in each branch below and is passed to the preview.
            boolean isCost;
            applyFilters(groupsEdit, materialsEdit, currencySpinner, costEdit);
            // Store and user data are requested only when their columns are visible; this decides
            // the procedure flags, the local joins used for names and the grouping.
            boolean isStore = isColumnShown("StoreName");
            boolean isUser = isColumnShown("UserName");
            if (useMssql) {
                int typePrice = priceSpinner.getIndex();
                // The policy entry is moved past the end of the price list so that one integer
                // carries both choices. For example, with 5 price entries and policy index 2,
                // typePrice is 0 + 5 + 2 = 7; any other price index is sent unchanged.
                if (typePrice == 0) {
                    typePrice = typePrice + priceSpinner.getCount() + pricePolicySpinner.getIndex();
                }
                ArbGlobal.addMes("typePrice: " + typePrice);

                // The procedure's arguments are positional, so their order here must match its
                // parameter list; any new value has to go in at its exact position.
                sql = "EXECUTE proMaterialsInventoryReports "
                        + "'" + dateFrom + "', '" + dateTo + "' ";
                sql += ", " + SqlFormat.quoteGuid(storeGuid);
                sql += ", " + SqlFormat.quoteGuid(groupGuid);
                sql += ", " + SqlFormat.quoteGuid(materialsEdit.getGUID());
                sql += ", " + SqlFormat.quoteGuid(usersEdit.getGUID());
                sql += ", " + SqlFormat.sqlInt(typePrice);
                // The unit position is shifted down by one, so spinner position 0 is sent as -1.
                sql += ", " + SqlFormat.sqlInt(unitySpinner.getIndex() - 1);
                sql += ", " + SqlFormat.quoteGuid(costGuid);
                sql += ", " + SqlFormat.quoteGuid(currencySpinner.getGUID());
                sql += ", " + SqlFormat.sqlBool(isEmptyMaterials);
                sql += ", " + SqlFormat.sqlBool(isStore);
                sql += ", " + SqlFormat.sqlBool(isUser);
                sql += ", " + SqlFormat.sqlBool(isColumnShown("ExpireDate"));
                sql += ", " + SqlFormat.sqlText(getPatternsText());
                sql += ", " + SqlFormat.sqlBool(isLatinName);
                sql += ", " + SqlFormat.sqlString(getLang("Total material"));
                sql += ", " + SqlFormat.sqlString(getLang("Total negative material"));
                sql += ", " + SqlFormat.sqlString(getLang("Total Final"));
                sql += ", " + SqlFormat.sqlBool(true);
                // Two consecutive arguments both carry the QtyPos column's visibility, and both
                // are false when the QtyPos setting is off.
                if(AppSettings.showQtyPos())  {
                    sql += ", " + SqlFormat.sqlBool(isColumnShown("QtyPos"));
                    sql += ", " + SqlFormat.sqlBool(isColumnShown("QtyPos"));
                }else{
                    sql += ", " + SqlFormat.sqlBool(false);
                    sql += ", " + SqlFormat.sqlBool(false);
                }
                sql += ", " + SqlFormat.sqlBool(chkStoreMaterials.isChecked());
                sql += ", " + SqlFormat.sqlBool(chkServiceMaterials.isChecked());
                sql += ", " + SqlFormat.sqlBool(false);
                sql += ", " + SqlFormat.quoteGuid(partsEdit.getGUID());
                sql += ", " + SqlFormat.sqlBool(false);
                sql += ", " + SqlFormat.sqlBool(false);
                sql += ", " + SqlFormat.sqlInt(-1);
                sql += ", " + SqlFormat.sqlEmptyDate();
                sql += ", " + SqlFormat.sqlBool(false);
                sql += ", " + SqlFormat.sqlBool(false);
                sql += ", " + SqlFormat.sqlBool(false);
                sql += ", " + SqlFormat.sqlBool(false);
                sql += ", " + SqlFormat.sqlInt(indexOrder);
                sql += ", " + SqlFormat.sqlBool(AppConfig.L2);
                sql += ", " + SqlFormat.sqlBool(false);
                sql += ", " + SqlFormat.sqlBool(false);
                // The MSSQL branch never marks the report as cost based.
                isCost = false;
            } else {
                // nameCl selects the local or the Latin name column. It is used for every name in
                // the select list, the grouping and the ordering, so all three must agree.
                String nameCl = AppContext.nameField();
                if (isLatinName) {
                    nameCl = AppContext.latinNameField();
                }
                String fieldPrice = priceSpinner.getGUID();              //columnName
                ArbGlobal.addMes("fieldPrice: " + priceSpinner.getGUID());  //columnName
                // The value PriceNull marks a cost report and is used without a table prefix. Any
                // other value X becomes Materials.X, and the unit CASE then appends a suffix, so
                // unit 2 reads Materials.X3.
                if (fieldPrice.equals("PriceNull")) {
                    isCost = true;
                } else {
                    fieldPrice = "Materials." + fieldPrice;
                    isCost = false;
                }
                ArbGlobal.addMes("fieldPrice: " + fieldPrice);
                // Qty adds Qty and BonusQty, makes the sum negative when the bill pattern's
                // IsInput is 0, and divides by the chosen unit's factor. For example, 24 units in
                // and 6 out with a factor of 6 give (24 - 6) / 6 = 3. Total is returned as 0 from
                // the query.
                sql = " select"
                        + "  Materials.Code,"
                        + "  Materials." + nameCl + " as Name,"
                        + "  Groups." + nameCl + " as GroupName,"
                        + "  Coalesce(Parts." + nameCl + ", '') as PartName,"
                        + "  Case " + getUnity()
                        + "   When 1 then Materials.Unit2"
                        + "    When 2 then Materials.Unit3"
                        + "    When 3 then Materials.Unit4"
                        + "    When 4 then Materials.Unit5"
                        + "    else Materials.Unity "
                        + " end as Unity,"
                        + "  sum( (BillItems.Qty + BillItems.BonusQty) * "
                        + " Case BillsPatterns.IsInput"
                        + "    When 0 then -1"
                        + "    else 1 "
                        + " end  / Case " + getUnity()
                        + "   When 1 then Materials.Unit2Fact"
                        + "    When 2 then Materials.Unit3Fact"
                        + "    When 3 then Materials.Unit4Fact"
                        + "    When 4 then Materials.Unit5Fact"
                        + "    else 1 "
                        + " end ) as Qty "
                        + " , Materials.QtyPos as QtyPos "
                        + ",Case " + getUnity()
                        + "   When 1 then " + fieldPrice + "2"
                        + "   When 2 then " + fieldPrice + "3"
                        + "   When 3 then " + fieldPrice + "4"
                        + "   When 4 then " + fieldPrice + "5"
                        + "   else " + fieldPrice + " end as Price "
                        + " , 0 as Total ";
                // When the user column is hidden, an empty string keeps the column in place, so
                // the positions still match addColumns.
                if (isUser) {
                    sql += " , Coalesce(Users." + nameCl + ", '') as UserName ";
                } else {
                    sql += " , '' as UserName ";
                }
                sql += " , Materials.Guid as MaterialGUID ";
                sql += ",Case " + getUnity()
                        + "   When 1 then Materials.Unit2Fact"
                        + "    When 2 then Materials.Unit3Fact"
                        + "    When 3 then Materials.Unit4Fact"
                        + "    When 4 then Materials.Unit5Fact"
                        + "    else 1 "
                        + " end as UnitFact, ";
                sql += " Case " + getUnity()
                        + "   When 1 then Materials.Barcode2"
                        + "    When 2 then Materials.Barcode3"
                        + "    When 3 then Materials.Barcode4"
                        + "    When 4 then Materials.Barcode5"
                        + "    else Materials.Barcode "
                        + " end as MatBarcode, ";
                sql += " Materials.Notes as Notes, ";
                // StoreName follows the same rule: an empty string keeps the column in place when
                // stores are not requested.
                if (isStore) {
                    sql += " Coalesce(Stores." + nameCl + ", '') as StoreName ";
                } else {
                    sql += " '' as StoreName ";
                }
                // ExpireDate is always empty in this branch, which keeps the result at the 16
                // columns declared in addColumns.
                sql += " , '' as ExpireDate ";
                // The inner joins drop bill items that have no matching bill, pattern, material,
                // group or store. Parts and users are left joins, so items without them stay in
                // the sum.
                sql += " from BillItems "
                        + " inner join Bills on Bills.Guid = BillItems.ParentGUID "
                        + " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "
                        + " inner join Materials on Materials.Guid = BillItems.MaterialGUID "
                        + " inner join Groups ON Groups.GUID = Materials.GroupGUID  "
                        + " left join Parts ON Parts.GUID = Materials.PartGUID  "
                        + " inner join Stores on Stores.Guid = BillItems.StoreGUID "
                        + " left join Users on Users.Guid = Bills.UserGUID ";
                // Only posted bills that are not in the recycle bin and fall inside the date range
                // are counted.
                sql += " where Bills.Date >= '" + dateFrom + "'";
                sql += " and Bills.Date <= '" + dateTo + "'";
                sql += " and (Bills.IsRecycleBin = 0) ";
                sql += " and (Bills.IsPosted = 1) ";
                // Group, store and cost filters expand through AppContext2 helpers into IN lists.
                // Material, user and part filters compare a single GUID directly.
                if (!groupGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and (Materials.GroupGUID in (" + AppContext2.materialGroupsIn(groupGuid) + ")) ";
                }
                if (!materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and BillItems.MaterialGUID = '" + materialGuid + "'";
                }
                if (!UserGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and Bills.UserGUID = '" + UserGuid + "'";
                }
                if (!storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and (BillItems.StoreGUID in (" + AppContext2.storesIn(storeGuid) + ")) ";
                }
                if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and (BillItems.CostGUID in (" + AppContext2.costsIn(costGuid) + ")) ";
                }
                if (!partGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and Materials.PartGUID = '" + partGuid + "' ";
                }
                // When the store box is unchecked, only rows with Type 1 pass; when the service
                // box is unchecked, only rows with Type 0 pass. With both unchecked, no row can
                // pass.
                sql += " and (Materials.Type = 1 or " + SqlFormat.sqlBool(chkStoreMaterials.isChecked()) + " = 1) ";
                sql += " and (Materials.Type = 0 or " + SqlFormat.sqlBool(chkServiceMaterials.isChecked()) + " = 1) ";

                // Rows whose chosen unit factor is 0 are excluded, which also keeps the Qty
                // division from having a zero divisor.
                sql += "and (Case " + getUnity()
                        + "   When 1 then Materials.Unit2Fact"
                        + "    When 2 then Materials.Unit3Fact"
                        + "    When 3 then Materials.Unit4Fact"
                        + "    When 4 then Materials.Unit5Fact"
                        + "    else 1 "
                        + " end <> 0)";
                // A pattern filter is added only when getPatternGuids returns a non-empty list.
                String patterns = getPatternGuids();
                if (!patterns.equals("")) {
                    sql += " and BillsPatternsGUID in (" + patterns + ")";
                }

                // The GROUP BY repeats every non-aggregated expression in the select list,
                // including the price, unit, barcode and factor CASE blocks. A change to one of
                // those CASE expressions above must be made here in the same form.
                sql += " group by Materials.Guid, Materials.Code, Materials.Barcode, Materials.Notes, Materials.QtyPos, Materials." + nameCl;
                sql += " , Groups." + nameCl;
                sql += " , Parts." + nameCl;
                sql += ",Case " + getUnity()
                        + "   When 1 then " + fieldPrice + "2"
                        + "   When 2 then " + fieldPrice + "3"
                        + "   When 3 then " + fieldPrice + "4"
                        + "   When 4 then " + fieldPrice + "5"
                        + "   else " + fieldPrice + " end ";
                sql += ",Case " + getUnity()
                        + "   When 1 then Materials.Unit2"
                        + "    When 2 then Materials.Unit3"
                        + "    When 3 then Materials.Unit4"
                        + "    When 4 then Materials.Unit5"
                        + "    else Materials.Unity "
                        + " end ";
                sql += ",Case " + getUnity()
                        + "   When 1 then Materials.Barcode2"
                        + "    When 2 then Materials.Barcode3"
                        + "    When 3 then Materials.Barcode4"
                        + "    When 4 then Materials.Barcode5"
                        + "    else Materials.Barcode "
                        + " end ";
                sql += ",Case " + getUnity()
                        + "   When 1 then Materials.Unit2Fact"
                        + "    When 2 then Materials.Unit3Fact"
                        + "    When 3 then Materials.Unit4Fact"
                        + "    When 4 then Materials.Unit5Fact"
                        + "    else 1 "
                        + " end";

                if (isUser) {
                    sql += " , Users." + nameCl;
                }
                // Grouping by StoreGUID when stores are requested splits each material into one
                // row per store.
                if (isStore) {
                    sql += " , BillItems.StoreGUID";
                    sql += ", Stores." + nameCl;
                }
                // Order index 1 sorts by material name, 2 by group name and 3 by part name; any
                // other value, including the 0 fallback from StrToInt, sorts by code.
                if (indexOrder == 1) {
                    sql += " order by Materials." + nameCl;
                } else if (indexOrder == 2) {
                    sql += " order by Groups." + nameCl;
                } else if (indexOrder == 3) {
                    sql += " order by Parts." + nameCl;
                } else {
                    sql += " order by Materials.Code ";
                }
            }
            // The preview receives the SQL together with the flags it needs to post-process the
            // rows. indexCost is the policy spinner's position and is sent even when the chosen
            // price does not use it.
            previewTitle = translateRes(R.string.materials_inventory_preview);
            Intent intent = new Intent(this, MaterialsInventoryPreview.class);
            intent.putExtra("sql", sql);
            intent.putExtra("isCost", isCost);
            intent.putExtra("indexCost", indexCost);
            intent.putExtra("isIncludeTax", isIncludeTax);
            intent.putExtra("isEmptyMaterials", isEmptyMaterials);
            openPreview(intent, isLatinName);
        } catch (Exception e) {
            // Any failure while building the query is logged under Acc460, the same code the price
            // listener uses, and no preview is opened.
            ArbGlobal.addError("Acc460", e);
        }
    }

    @Override
    public final void setEndHistory() {
        // After the base class restores its history, the material editor is set from
        // historyMaterialGuid and then from historyGuid, so when both are set the second call
        // overwrites the first.
        super.setEndHistory();
        if (!historyMaterialGuid.equals("00000000-0000-0000-0000-000000000000")) {
            materialsEdit.setGUID(historyMaterialGuid);
        }
        if (!historyGuid.equals("00000000-0000-0000-0000-000000000000")) {
            materialsEdit.setGUID(historyGuid);
        }
    }
}
