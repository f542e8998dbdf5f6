/*
 * Builds a per-material profits report from user-chosen filters and opens it in a preview screen.
 * startReport wires the filter widgets and getLayoutRes and initColumns declare the screen and its
 * 19 result columns. buildAndOpenPreview reads the filters and builds one SQL command, either an
 * EXECUTE of proMaterialsProfits when isServer is set or a local SELECT over bills, bill items and
 * materials. Optionally it also builds a second query of quantities before the start date. Both
 * strings, the date range and the price and tax flags travel to MaterialsProfitsPreview through
 * Intent extras.
 */
package acc.app.accapp;

import a.MyDB;
import a.SqlFormat;

import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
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

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;

/**
 * Filter widgets are public fields set in startReport, so buildAndOpenPreview and the price
 * listener only work after startReport has run.
 */
public class MaterialsProfitsReport extends BaseReportActivity
{
    /**
     * Index of the first price option; only that option enables the price policy spinner and maps
     * to a policy-based price type on the server.
     */
    public static final int ZERO_INDEX = 0;
    public PriceSpinner priceSpinner;
    public PricePolicySpinner pricePolicySpinner;
    public TextView pricePolicyText;
    public UnitySpinner unitySpinner;
    public UsersEdit usersEdit;
    public StoresEdit storesEdit;
    public CurrencySpinner currencySpinner;
    public GroupsEdit groupsEdit;
    public MaterialsEdit materialsEdit;
    public PartsEdit partsEdit;
    public CostEdit costEdit;
    public CheckBox includeTaxCheck;
    public CheckBox emptyMaterialsCheck;
    public CheckBox serviceMaterialsCheck;
    public CheckBox previousBalanceCheck;

    @Override
    public int getLayoutRes()
    {
        // Sets reportKey as a side effect every time the layout is requested, before the layout id
        // is returned.
        reportKey = "materials_profits_report";
        return R.layout.materials_profits_report;
    }

    @Override
    public int getTitleResId()
    {
        return R.string.materials_profits_report;
    }

    @Override
    public void initColumns()
    {
        // The count must match the add calls below, which make 19 columns; their names match the
        // aliases the local query selects.
        setColumnCount(19);
        addTextColumn(1.0, "MaterialCode", R.string.code).visible = false;
        addTextColumn(1.0, "MaterialBarcode", R.string.barcode).visible = false;
        addTextColumn(2.0, "MaterialName", R.string.acc_name);
        addTextColumn(1.0, "Unity", R.string.unity);
        addNumberColumn(1.0, "Balance", R.string.balance);
        addQtyColumn("PurchasesQty", R.string.purchases_qty);
        addQtyColumn("SalesQty", R.string.sales_qty);
        addNumberColumn(1.0, "PurchasesCost", R.string.purchases_cost);
        addNumberColumn(1.0, "SalesCost", R.string.average_sales);
        addNumberColumn(1.0, "Profit", R.string.profit);
        addNumberColumn(1.0, "ProfitRatio", R.string.profit_ratio).visible = false;
        addTextColumn(1.0, "UserName", R.string.users).visible = false;
        addHiddenColumn("MaterialGUID");
        addHiddenColumn("UnitFact");
        // The store column is still added when businessType is 13, only as a hidden one, so the
        // column count stays 19 and the store filter is hidden in startReport as well.
        if (SqlFormat.businessType == 13)
            addHiddenColumn("StoreName");
        else
            addTextColumn(1.0, "StoreName", R.string.store).visible = false;
        addHiddenColumn("MaterialPrice");
        addHiddenColumn("TaxPrice");
        addHiddenColumn("TaxType");
        addHiddenColumn("VAT");
    }

    @Override
    public void startReport(View view)
    {
        // The base setup runs first, then each filter widget is looked up in the inflated view and
        // loaded with its list.
        super.startReport(view);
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

        pricePolicyText = view.findViewById(R.id.textPricePolicy);
        priceSpinner = view.findViewById(R.id.spinnerPrice);
        priceSpinner.loadPriceItems(this, true);
        // Starts on the first price option, the one the listener below treats as the policy-based
        // price.
        priceSpinner.setSelection(ZERO_INDEX);
        costEdit = view.findViewById(R.id.editCost);
        costEdit.loadCostCenters(this);
        includeTaxCheck = view.findViewById(R.id.checkIncludeTax);
        emptyMaterialsCheck = view.findViewById(R.id.checkEmptyMaterials);
        serviceMaterialsCheck = view.findViewById(R.id.checkServiceMaterials);
        previousBalanceCheck = view.findViewById(R.id.checkShowPreviousBalance);

        // The price policy only applies to the first price option
        priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                try
                {
                    // Enables the policy spinner and its caption only for the first price option,
                    // sets the label to one of two fixed colour values, and logs any exception
                    // under code Acc460 instead of throwing it.
                    if (priceSpinner.getIndex() == ZERO_INDEX)
                    {
                        pricePolicySpinner.setEnabled(true);
                        pricePolicyText.setEnabled(true);
                        pricePolicySpinner.label.setTextColor(-16777216);
                    } else
                    {
                        pricePolicySpinner.setEnabled(false);
                        pricePolicyText.setEnabled(false);
                        pricePolicySpinner.label.setTextColor(-6250336);
                    }
                } catch (Exception ex)
                {
                    ArbGlobal.addError("Acc460", ex);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        // Policy spinner starts at index 1; on the server that index is added to the price list
        // size to form the price type.
        pricePolicySpinner = view.findViewById(R.id.spinnerPricePolicy);
        pricePolicySpinner.loadPolicies(this);
        pricePolicySpinner.setSelection(1);

        currencySpinner = view.findViewById(R.id.spinnerCurrency);
        currencySpinner.loadCurrencies(this, false, false);

        unitySpinner = view.findViewById(R.id.spinnerUntis);
        unitySpinner.loadUnits(this);
        // Hides the unit chooser when fewer than two units are configured, and the store filter
        // when businessType is 13.
        if (AppSettings.getUnitsCount() < 2)
            view.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
        if(SqlFormat.businessType == 13)
            view.findViewById(R.id.layoutStores).setVisibility(View.GONE);
        // The currency filter only appears for multi-currency setups on the server path, and the
        // cost filter only when cost centers are enabled; otherwise the cost edit's tag is
        // cleared.
        if (AppSettings.multiCurrency && isServer)
            view.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
        if(AppSettings.isCostCentersEnabled())
            view.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        else
            costEdit.setTag(null);
        // Called last, after every filter widget is loaded.
        initReport("", true, false, false);
    }

    /**
     * Gives the chosen unit as text placed right after "Case " in the local query, so each CASE
     * compares it with 1 to 4 to pick a unit column.
     */
    public String getUnity()
    {
        return unitySpinner.getUnity();
    }

    @Override
    public void buildAndOpenPreview(boolean pdf)
    {
        // The base class runs first; nothing is built if the report is blocked, the price choice
        // is invalid, or the first price option is chosen without a valid policy.
        super.buildAndOpenPreview(pdf);
        String sql2 = "";
        try
        {
            if (isBlocked())
                return;
            if (!priceSpinner.isValid())
                return;
            if (priceSpinner.getIndex() == ZERO_INDEX)
                if (!pricePolicySpinner.isValid())
                    return;
            // Materials, users and stores are named through one name column; PDF output switches
            // to the report name field, and that column is also used in the GROUP BY and ORDER BY.
            String materialName = AppContext.getNameField();
            if (pdf)
                materialName = AppContext.getReportNameField();
            // Start and end dates are stored in fields and reused in both queries and the intent
            // extras.
            startDate = startDateEdit.getDate();
            endDate = endDateEdit.getDateEnd();
            final String groupGUID = groupsEdit.getReportGUID();
            final String materialGUID = materialsEdit.getGUID();
            final String storeGUID = storesEdit.getReportGUID();
            final String userGUID = usersEdit.getGUID();
            final String categoryGUIDs = costEdit.getReportGUID();
            final String partGUID = partsEdit.getGUID();
            final boolean includeTax = includeTaxCheck.isChecked();
            final boolean emptyMaterials = emptyMaterialsCheck.isChecked();
            addFilterEdits(groupsEdit, materialsEdit, currencySpinner, costEdit);
            // Column visibility decides the server flags and whether the local query joins Users
            // and Stores and splits rows by them.
            final boolean showUser = isColumnVisible("UserName");
            final boolean showStore = isColumnVisible("StoreName");
            String price = priceSpinner.getGUID();
            final int indexCost = pricePolicySpinner.getIndex();
            boolean iscost = false;
            // "PriceNull" is kept as is and flags iscost; any other price GUID becomes a Materials
            // column, which is selected as MaterialPrice and added to the GROUP BY.
            if (price.equals("PriceNull"))
                iscost = true;
            else
                price = "Materials." + price;
            String sql = null;
            if (isServer)
            {
                // On the server the report is computed by a stored procedure
                int typeprice = priceSpinner.getIndex();
                // Non-first price options pass their own index; the first one is shifted past the
                // price list, e.g. with 5 price items and policy index 1 the procedure gets 6.
                if (typeprice == 0)
                    typeprice = typeprice + (priceSpinner.getCount() + pricePolicySpinner.getIndex());
                ArbGlobal.addMes("typePrice: " + typeprice);
                sql = "EXECUTE proMaterialsProfits " +
                        "'" + startDate + "'"
                        + ", " + "'" + endDate + "' ";
                sql = sql + ", " + SqlFormat.sqlString(storeGUID);
                sql = sql + ", " + SqlFormat.sqlString(groupGUID);
                sql = sql + ", " + SqlFormat.sqlString(materialGUID);
                sql = sql + ", " + SqlFormat.sqlString(userGUID);
                sql = sql + ", " + SqlFormat.sqlInt(typeprice);
                // Sends the unit index minus one, so spinner index 0 becomes -1.
                sql = sql + ", " + SqlFormat.sqlInt(unitySpinner.getIndex()-1);
                sql = sql + ", " + SqlFormat.sqlString(categoryGUIDs);
                sql = sql + ", " + SqlFormat.sqlString(currencySpinner.getGUID());
                sql = sql + ", " + SqlFormat.sqlBool(showStore);
                sql = sql + ", " + SqlFormat.sqlBool(showUser);
                // The procedure arguments are positional, so their order must match its parameter
                // list; several are fixed true, false or 0 values.
                sql = sql + ", " + SqlFormat.sqlValue(getReportValue());
                sql = sql + ", " + SqlFormat.sqlBool(pdf);
                sql = sql + ", " + SqlFormat.sqlBool(emptyMaterials);
                sql = sql + ", " + SqlFormat.sqlBool(serviceMaterialsCheck.isChecked());
                sql = sql + ", " + SqlFormat.sqlBool(true);
                sql = sql + ", " + SqlFormat.sqlString(partGUID);
                sql = sql + ", " + SqlFormat.sqlBool(includeTaxCheck.isChecked());
                sql = sql + ", " + SqlFormat.sqlBool(false);
                sql = sql + ", " + SqlFormat.sqlBool(false);
                sql = sql + ", " + SqlFormat.sqlInt(0);
                sql = sql + ", " + SqlFormat.sqlBool(AppConfig.procedureFlag);
                sql = sql + ", " + SqlFormat.sqlBool(false);
                sql = sql + ", " + SqlFormat.sqlBool(false);
            } else
            {
                // Local path: one grouped SELECT over posted bill items that are not in the
                // recycle bin, within the date range.
                sql = "";
                sql = sql + " select ";
                sql = sql + " Materials.Code as MaterialCode ";
                // Picks the barcode of the chosen unit, falling back to Materials.Barcode for any
                // value other than 1 to 4.
                sql = sql + ",Case ";
                sql = sql + getUnity();
                sql = sql + "   When 1 then Materials.Barcode2 ";
                sql = sql + "   When 2 then Materials.Barcode3 ";
                sql = sql + "   When 3 then Materials.Barcode4 ";
                sql = sql + "   When 4 then Materials.Barcode5 ";
                sql = sql + "   else Materials.Barcode ";
                sql = sql + " end as MaterialBarcode";
                sql = sql + ", ";
                sql = sql + " Materials." + materialName;
                sql = sql + " as MaterialName";
                sql = sql + ", 0 as Balance ";
                // Purchases count input bills and sales count the rest; each quantity is divided
                // by the chosen unit's factor, e.g. 12 sold with Unit2Fact 6 and unit 1 gives 2.
                sql = sql + ",sum( ";
                sql = sql + " Case BillsPatterns.IsInput ";
                sql = sql + "   When 0 then 0 ";
                sql = sql + "   else BillItems.Qty ";
                sql = sql + " end ";
                sql = sql + " / ";
                sql = sql + " Case ";
                sql = sql + getUnity();
                sql = sql + "   When 1 then Materials.Unit2Fact ";
                sql = sql + "   When 2 then Materials.Unit3Fact ";
                sql = sql + "   When 3 then Materials.Unit4Fact ";
                sql = sql + "   When 4 then Materials.Unit5Fact ";
                sql = sql + "   else 1 ";
                sql = sql + " end ";
                sql = sql + ") as PurchasesQty";
                sql = sql + ",sum( ";
                sql = sql + " Case BillsPatterns.IsInput ";
                sql = sql + "   When 0 then BillItems.Qty ";
                sql = sql + "   else 0 ";
                sql = sql + " end ";
                sql = sql + " / ";
                sql = sql + " Case ";
                sql = sql + getUnity();
                sql = sql + "   When 1 then Materials.Unit2Fact ";
                sql = sql + "   When 2 then Materials.Unit3Fact ";
                sql = sql + "   When 3 then Materials.Unit4Fact ";
                sql = sql + "   When 4 then Materials.Unit5Fact ";
                sql = sql + "   else 1 ";
                sql = sql + " end ";
                sql = sql + ") as SalesQty ";
                sql = sql + " ";
                sql = sql + ", 0 as PurchasesCost ";
                // Sales value uses each item's own unit: quantity over that unit's factor times
                // price plus (extra minus discount) per converted unit. E.g. quantity 10, unit 1,
                // Unit2Fact 5, price 7, extra 4, no discount: 10/5 = 2, 7 + 4/2 = 9, so 18.
                sql = sql + ",sum( ";
                sql = sql + " Case BillsPatterns.IsInput ";
                sql = sql + "   When 0 then BillItems.Qty ";
                sql = sql + "    / ";
                sql = sql + "    Case BillItems.Unity ";
                sql = sql + "      When 1 then Materials.Unit2Fact ";
                sql = sql + "      When 2 then Materials.Unit3Fact ";
                sql = sql + "      When 3 then Materials.Unit4Fact ";
                sql = sql + "      When 4 then Materials.Unit5Fact ";
                sql = sql + "      else 1 ";
                sql = sql + "    end ";
                sql = sql + "     * ( ";
                sql = sql + "        BillItems.Price";
                sql = sql + " ";
                sql = sql + "        + ";
                // A zero quantity adds nothing and skips the division, and a zero unit factor is
                // read as 1 so the divisor never becomes 0.
                sql = sql + "        case BillItems.Qty ";
                sql = sql + "           When 0 then 0 ";
                sql = sql + "           else (BillItems.Extra-BillItems.Disc)/ ";
                sql = sql + "               (BillItems.Qty ";
                sql = sql + "               / ";
                sql = sql + "               case BillItems.Unity ";
                sql = sql + "                 when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end ";
                sql = sql + "                 when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end ";
                sql = sql + "                 when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end ";
                sql = sql + "                 when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end ";
                sql = sql + "                 else 1 ";
                sql = sql + "               end ";
                sql = sql + "               ) ";
                sql = sql + "          end ";
                sql = sql + "      ";
                sql = sql + ") ";
                sql = sql + "   else 0 ";
                sql = sql + " end ";
                sql = sql + " ) as SalesCost ";
                sql = sql + " ";
                // Balance, PurchasesCost, Profit and ProfitRatio are constant 0 in this query; it
                // does not compute them.
                sql = sql + ", 0 as Profit ";
                sql = sql + " ";
                sql = sql + ", 0 as ProfitRatio";
                sql = sql + " ";
                sql = sql + ",Case ";
                sql = sql + getUnity();
                sql = sql + "   When 1 then Materials.Unit2 ";
                sql = sql + "   When 2 then Materials.Unit3 ";
                sql = sql + "   When 3 then Materials.Unit4 ";
                sql = sql + "   When 4 then Materials.Unit5 ";
                sql = sql + "   else Materials.Unity ";
                sql = sql + " end as Unity";
                sql = sql + " ";
                // With the column hidden an empty string is selected, so the result keeps the same
                // columns without the extra join.
                if (showUser)
                    sql = sql + " , Coalesce(Users." + materialName + ", '') as UserName ";
                else
                    sql = sql + " , '' as UserName ";
                sql = sql + " , Materials.Guid as MaterialGUID ";
                sql = sql + ",Case " + getUnity();
                sql = sql + "   When 1 then Materials.Unit2Fact ";
                sql = sql + "   When 2 then Materials.Unit3Fact ";
                sql = sql + "   When 3 then Materials.Unit4Fact ";
                sql = sql + "   When 4 then Materials.Unit5Fact ";
                sql = sql + "   else 1 ";
                sql = sql + " end as UnitFact";
                // Stores are joined and named only when the store column is visible; otherwise
                // StoreName is an empty string.
                if (showStore)
                    sql = sql + " , Coalesce(Stores." + materialName + ", '') as StoreName ";
                else
                    sql = sql + " , '' as StoreName ";
                // Price and tax type come straight from Materials and Taxes, with a missing tax
                // row read as 0.
                sql = sql + " , " + price + " as MaterialPrice ";
                sql = sql + " , Coalesce(Taxes.Price, 0) as TaxPrice ";
                sql = sql + " , Coalesce(Taxes.Type, 0) as TaxType ";
                // VAT sums only non-input items with a non-zero quantity; input bills add 0.
                sql = sql + " ,sum(";
                sql = sql + "     Case BillsPatterns.IsInput";
                sql = sql + "       When 0 then";
                sql = sql + "        case BillItems.Qty";
                sql = sql + "           When 0 then 0";
                sql = sql + "          else BillItems.VAT";
                sql = sql + "        end";
                sql = sql + "     else 0";
                sql = sql + "   end";
                sql = sql + "   )as VAT ";
                // Inner joins drop items without a bill, bill pattern or material; Taxes is a left
                // join so untaxed materials stay.
                sql = sql + " from BillItems ";
                sql = sql + " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
                sql = sql + " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
                sql = sql + " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
                sql = sql + " left join Taxes on Taxes.GUID = TaxGUID ";
                if (showStore)
                    sql = sql + " left join Stores on Stores.Guid = BillItems.StoreGUID ";
                if (showUser)
                    sql = sql + " left join Users on Users.Guid = Bills.UserGUID ";
                // Dates are compared as quoted text, inclusive at both ends, with the end taken
                // from getDateEnd.
                sql = sql + " where Bills.Date >= '" + startDate + "'";
                sql = sql + " and Bills.Date <= '" + endDate + "'";
                sql = sql + " and " + "(Bills.IsRecycleBin = 0)" + " ";
                sql = sql + " and " + "(Bills.IsPosted = 1)" + " ";
                // Each filter clause is added only when the chosen GUID differs from the fixed
                // GUID compared against; groups, stores and cost centers expand through MyDB into
                // IN lists.
                if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql = sql + " and (Materials.GroupGUID in (" + MyDB.getGroupsInList(groupGUID) + ")) ";
                if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql = sql + " and BillItems.MaterialGUID = '" + materialGUID + "'";
                if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql = sql + " and Bills.UserGUID = '" + userGUID + "'";
                if (!storeGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql = sql + " and (BillItems.StoreGUID in (" + MyDB.getStoresInList(storeGUID) + ")) ";
                if (!categoryGUIDs.equals("00000000-0000-0000-0000-000000000000"))
                    sql = sql + " and (BillItems.CostGUID in (" + MyDB.getCostsInList(categoryGUIDs) + ")) ";
                // Service materials pass only when the box is checked: the formatted flag must
                // equal 1, otherwise only Type 0 remains.
                sql = sql + " and (Materials.Type = 0 or " + SqlFormat.sqlBool(serviceMaterialsCheck.isChecked()) + " = 1) ";
                if (!partGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql = sql + " and Materials.PartGUID = '" + partGUID + "' ";
                // Drops rows whose chosen unit factor is 0, which keeps the quantity divisions
                // above from dividing by zero.
                sql = sql + " and (Case ";
                sql = sql + getUnity();
                sql = sql + "   When 1 then Materials.Unit2Fact ";
                sql = sql + "   When 2 then Materials.Unit3Fact ";
                sql = sql + "   When 3 then Materials.Unit4Fact ";
                sql = sql + "   When 4 then Materials.Unit5Fact ";
                sql = sql + "   else 1 ";
                sql = sql + " end <> 0)";
                // Limits the bill patterns only when the base class returns a non-empty GUID list.
                String cashGUID2 = getBillsPatternsGUIDs();
                if (!cashGUID2.equals(""))
                {
                    sql = sql + " and BillsPatternsGUID in (" + cashGUID2 + ")";
                }
                // Every non-aggregate selected column is grouped, including the price column, so a
                // row is one material per tax and price; visible user or store columns split it
                // further.
                sql = sql + " group by Taxes.Price, Taxes.Type, Materials.Guid, Materials.Code, Materials.Barcode, Materials.Barcode2, Materials.Barcode3, Materials.Barcode4,"
                        +" Materials.Barcode5, Materials." + materialName
                        + " , Materials.DefUnit, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact"
                        + ", Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5 , " + price;
                if (showUser)
                    sql = sql + " , Users." + materialName;
                if (showStore)
                    sql = sql + ", BillItems.StoreGUID , Stores." + materialName;
                sql = sql + " order by Materials." + materialName;


                // Quantities before the start date, used for the previous balance
                sql2 = "";
                // Each quantity is signed +1 for input bills and -1 otherwise, then summed per
                // material and store.
                sql2 = sql2 + " select Materials.GUID as MaterialGUID, ";
                sql2 = sql2 + " sum( ";
                sql2 = sql2 + "   (BillItems.Qty) * ";
                sql2 = sql2 + " Case BillsPatterns.IsInput ";
                sql2 = sql2 + "   When 1 then 1 ";
                sql2 = sql2 + "   else -1 ";
                sql2 = sql2 + " end";
                sql2 = sql2 + ") as Qty, ";
                sql2 = sql2 + " BillItems.StoreGUID as StoreGUID ";
                sql2 = sql2 + " from BillItems ";
                sql2 = sql2 + " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
                sql2 = sql2 + " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
                sql2 = sql2 + " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
                // Strictly before the start date, so it does not overlap the main query's range.
                sql2 = sql2 + " where Bills.Date < '" + startDate + "'";
                // Only bill patterns with IsAutoWarehouses = 1 count here, and unlike the main
                // query there is no IsPosted condition; the other filters repeat the main query's.
                sql2 = sql2 + " and BillsPatterns.IsAutoWarehouses = 1 ";
                sql2 = sql2 + " and " + "(Bills.IsRecycleBin = 0)" + " ";
                if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql2 = sql2 + " and (Materials.GroupGUID in (" + MyDB.getGroupsInList(groupGUID) + ")) ";
                if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql2 = sql2 + " and BillItems.MaterialGUID = '" + materialGUID + "'";
                if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql2 = sql2 + " and Bills.UserGUID = '" + userGUID + "'";
                if (!storeGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql2 = sql2 + " and (BillItems.StoreGUID in (" + MyDB.getStoresInList(storeGUID) + ")) ";
                if (!categoryGUIDs.equals("00000000-0000-0000-0000-000000000000"))
                    sql2 = sql2 + " and (BillItems.CostGUID in (" + MyDB.getCostsInList(categoryGUIDs) + ")) ";
                sql2 = sql2 + " and (Materials.Type = 0 or " + SqlFormat.sqlBool(serviceMaterialsCheck.isChecked()) + " = 1) ";
                if (!partGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql2 = sql2 + " and Materials.PartGUID = '" + partGUID + "' ";
                sql2 = sql2 + " group by Materials.GUID, BillItems.StoreGUID ";
            }
            previewTitle = getLang(R.string.materials_profits_preview);
            // Preview gets the SQL, the price and policy choice, dates and the tax and
            // empty-materials flags; isCost tells it whether "PriceNull" was chosen.
            Intent intent = new Intent(this, MaterialsProfitsPreview.class);
            intent.putExtra("sql", sql);
            intent.putExtra("isCost", iscost);
            intent.putExtra("indexCost", indexCost);
            intent.putExtra("StartDate", startDate);
            intent.putExtra("EndDate", endDate);
            intent.putExtra("isIncludeTax", includeTax);
            intent.putExtra("isEmptyMaterials", emptyMaterials);
            // sql2 is passed only when the previous balance box is checked; otherwise, and always
            // on the server path, it is an empty string.
            if (previousBalanceCheck.isChecked())
                intent.putExtra("sql2", sql2);
            else
                intent.putExtra("sql2", "");
            openPreview(intent, pdf);
        } catch (Exception ex)
        {
            // Any failure while building or opening the preview is logged under code Acc460, and
            // no preview opens.
            ArbGlobal.addError("Acc460", ex);
        }
    }

    @Override
    public void setEndHistory()
    {
        super.setEndHistory();
        // After the base class restores history, the material filter is set to historyGUID unless
        // it equals the fixed GUID compared against.
        if (!historyGUID.equals("00000000-0000-0000-0000-000000000000"))
            materialsEdit.setGUID(historyGUID);
    }
}
