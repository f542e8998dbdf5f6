/*
 * Builds the SQL for a per-material profits report from the filter widgets and packs it, with the
 * chosen options, into an Intent aimed at MaterialsProfitsPreview. startReport binds and populates
 * the widgets, loadReportData registers the report columns, and refreshCodes reads the widgets and
 * builds one of two things. When isSimpleReport is set it builds an EXECUTE of the stored
 * procedure proMaterialsProfits; otherwise it builds a grouped SELECT over bill items plus an
 * opening-stock query. The widget fields are shared state, so startReport must run before
 * refreshCodes reads them. The column aliases in the SELECT are the same keys that loadReportData
 * registers.
 */
package acc.db.accapp;

import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.PartsEdit;
import acc.db.acclib.PricePolicySpinner;
import acc.db.acclib.PriceSpinner;
import acc.db.acclib.StoresEdit;
import acc.db.acclib.UnitySpinner;
import acc.db.acclib.UsersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class MaterialsProfitsReport extends ReportBaseActivity
{
    /**
     * Initial selection of priceSpinner in startReport; index 0 is also the case in which
     * refreshCodes consults pricePolicySpinner.
     */
    public static final int defaultIndex=0;

    public MaterialsEdit materialsEdit;
    public PartsEdit partsEdit;
    /**
     * Bound to R.id.usersEdit4; its GUID filters on Bills.UserGUID in both queries and is passed
     * as the operator argument to the procedure.
     */
    public UsersEdit usersEdit3;
    public GroupsEdit groupsEdit;
    public StoresEdit storesEdit;
    public CostEdit costEdit;

    public TextView summaryText;
    public PriceSpinner priceSpinner;
    public PricePolicySpinner pricePolicySpinner;
    public CheckBox includeTaxBox;
    public CheckBox emptyMaterialsBox;
    public CheckBox typeCheckBox;
    public CurrencySpinner currencySpinner;
    public CheckBox stockCheckBox;
    public UnitySpinner unitySpinner;
    @Override
    public final int getLayoutId()
    {
        // Sets prefix as a side effect each time the layout id is requested.
        prefix="materials_profits_report";
        return R.layout.materials_profits_report;
    }
    @Override
    public final int getTitleResId()
    {
        return R.string.materials_profits_report;
    }
    @Override
    public final void refreshCodes(boolean IsArabicNames)
    {
        // Runs the base refresh before any query is built; every early return below leaves the
        // Intent without the sql extras.
        super.refreshCodes(IsArabicNames);

        try
        {
            // This guard and the two after it return without building anything. The price-policy
            // check applies only when the first price entry (index 0) is selected.
            if(checkSelectionValid("00000000-0000-0000-0000-000000000000"))
                return;

            if (!priceSpinner.isSelectionAllowed())
                return;

            if (priceSpinner.getIndex() == 0 && !pricePolicySpinner.isSelectionAllowed())
                return;

            // This name column is reused for MaterialName, the user and store name columns, the
            // group by list and the order by, so all of them stay on the same column.
            String orderColmn=AppContext.getNameField();

            if( IsArabicNames)
                orderColmn=AppContext.getNameField();

            dateFrom=fromDate.getDate();
            // The end date comes from getDateEnd rather than getDate, and the detailed query
            // compares it with <=.
            dateTo=toDate.getDateEnd();

            String groupGUID = groupsEdit.getReportGUID();
            String materialGUID = materialsEdit.getGUID();
            String storeGUID = storesEdit.getReportGUID();
            String operatorGUID = usersEdit3.getGUID();
            String costGUID = costEdit.getReportGUID();
            String partGUID=partsEdit.getGUID();
            boolean isIncludeTax=includeTaxBox.isChecked();
            boolean isEmptyMaterials=emptyMaterialsBox.isChecked();


            // Runs after every filter GUID above has been read, so the queries use the values
            // captured before this call.
            applyGroupFilter(groupsEdit, materialsEdit,currencySpinner,costEdit);

            boolean isUserName=isItemChecked("UserName");
            boolean isStoreName=isItemChecked("StoreName");
            String price;

            boolean IsCost=false;

            price=priceSpinner.getGUID();

            // With "PriceNull" the text stays bare, IsCost goes to the preview as true, and the
            // detailed query places the bare text in MaterialPrice and in the group by. Any other
            // value X becomes the column reference Materials.X.
            if( price.equals("PriceNull"))
            {
                IsCost=true;
            }
            else
                price="Materials."+price;


            // Sent to the preview as indexCost whichever branch builds the SQL.
            int indexCost=pricePolicySpinner.getIndex();

            String sql="";
            String sql2="";

            if( isSimpleReport)
            {
                // The first price entry is followed by the price policy entries
                int typePrice = priceSpinner.getIndex();
                // Worked case: priceSpinner has 5 entries, index 0 is selected and the policy
                // index is 2, so typePrice = 0 + 5 + 2 = 7. Any other price index is passed
                // unchanged.
                if (typePrice == 0)
                    typePrice += priceSpinner.getCount() + pricePolicySpinner.getIndex();
                
                ArbGlobal.addMes("typePrice: "+String.valueOf(typePrice));

                // Shifts the spinner index down by one, so index 0 becomes -1 and index 1 becomes
                // 0.
                int unity=unitySpinner.getIndex() - 1;
                String currencyGUID=currencySpinner.getGUID();

                // Arguments are positional, so adding, removing or reordering any line below
                // changes which procedure parameter receives which value. The two dates are quoted
                // inline; every other argument goes through SqlLiterals.
                sql="EXECUTE proMaterialsProfits ";
                sql+="'" + dateFrom + "', ";
                sql+="'"+dateTo+"' ";
                sql+=", "+SqlLiterals.quoteGuid(storeGUID);
                sql+=", "+SqlLiterals.quoteGuid(groupGUID);
                sql+=", "+SqlLiterals.quoteGuid(materialGUID);
                sql+=", "+SqlLiterals.quoteGuid(operatorGUID);
                sql+=", "+SqlLiterals.toIntText(typePrice);
                sql+=", "+SqlLiterals.toIntText(unity);
                sql+=", "+SqlLiterals.quoteGuid(costGUID);
                sql+=", "+SqlLiterals.quoteGuid(currencyGUID);
                sql+=", "+SqlLiterals.toSqlBit(isStoreName);
                sql+=", "+SqlLiterals.toSqlBit(isUserName);
                // Takes the checked pattern GUIDs through quoteGuidOrEmpty, whereas the detailed
                // query filters on getCheckedNames.
                sql+=", "+SqlLiterals.quoteGuidOrEmpty(getCheckedGuids());
                sql+=", "+SqlLiterals.toSqlBit(IsArabicNames);
                sql+=", "+SqlLiterals.toSqlBit(isEmptyMaterials);
                sql+=", "+SqlLiterals.toSqlBit(typeCheckBox.isChecked());
                // This literal and the fixed values from here to the end fill procedure slots that
                // no widget controls.
                sql+=", "+SqlLiterals.toSqlBit(true);
                sql+=", "+SqlLiterals.quoteGuid(partGUID);
                sql+=", "+SqlLiterals.toSqlBit(includeTaxBox.isChecked());
                sql+=", "+SqlLiterals.toSqlBit(false);
                sql+=", "+SqlLiterals.toSqlBit(false);
                sql+=", "+SqlLiterals.toIntText(0);
                sql+=", "+SqlLiterals.toSqlBit(AccountSelection.isUsePriceLastCardReport);
                sql+=", "+SqlLiterals.toSqlBit(false);
                sql+=", "+SqlLiterals.toSqlBit(false);

                // The simple branch never builds a stock query, so sql2 stays empty even when
                // stockCheckBox is checked.
                sql2="";
            }
            else
            {
                sql = " select ";
                sql += " Materials.Code as MaterialCode ";
                // getUnity() is pasted in as raw SQL text. Values 1 to 4 pick Barcode2 to Barcode5
                // and anything else picks Barcode; the same pattern chooses the unit factor and
                // unit name further down.
                sql += ",Case " + getUnity() + "   When 1 then Materials.Barcode2    When 2 then Materials.Barcode3    When 3 then Materials.Barcode4    When 4 then Materials.Barcode5    else Materials.Barcode  end";
                sql += " as MaterialBarcode";
                sql += ",  Materials.";
                sql += orderColmn;
                sql += " as MaterialName";
                // Balance, PurchasesCost, Profit and ProfitRatio are emitted as constant 0 so that
                // the column set matches what loadReportData registers.
                sql += ", 0 as Balance ";
                sql += ",sum( ";
                // Input lines only, converted to the chosen unit. Example: Qty 24, getUnity() 1
                // and Unit2Fact 12 give 24 / 12 = 2 toward PurchasesQty.
                sql += " Case BillsPatterns.IsInput    When 0 then 0  ";
                sql += "  else BillItems.Qty ";
                sql += " end";
                sql += "  / ";
                sql += " Case " + getUnity() + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end";
                sql += " ) as PurchasesQty";

                sql += ",sum( ";
                // Mirror of PurchasesQty: lines whose pattern has IsInput = 0 count as sales.
                sql += " Case BillsPatterns.IsInput    When 0 then BillItems.Qty    else 0 ";
                sql += " end ";
                sql += " / ";
                sql += " Case " + getUnity() + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end";
                sql += " ) as SalesQty  ";

                sql += ", 0 as PurchasesCost ";
                // Sales value is computed per line in that line's own unit (BillItems.Unity), not
                // the report unit. Example: Qty 10, Unity 1, Unit2Fact 5 gives 2 units; Price 7,
                // Extra 0 and Disc 4 give 4 / 2 = 2 off per unit, so 2 * (7 - 2) = 10. The Qty 0
                // branch and the factor-0-to-1 swaps keep the per-unit share from dividing by
                // zero.
                sql += ",sum( ";
                sql += " Case BillsPatterns.IsInput ";
                sql += "   When 0 then BillItems.Qty ";
                sql += "    / ";
                sql += "    Case BillItems.Unity ";
                sql += "      When 1 then Materials.Unit2Fact ";
                sql += "      When 2 then Materials.Unit3Fact ";
                sql += "      When 3 then Materials.Unit4Fact ";
                sql += "      When 4 then Materials.Unit5Fact ";
                sql += "      else 1 ";
                sql += "    end ";
                sql += "     * ( ";
                sql += "        BillItems.Price ";
                sql += "        + ";
                sql += "        case BillItems.Qty ";
                sql += "           When 0 then 0 ";
                sql += "           else (BillItems.Extra-BillItems.Disc)/ " ;
                sql += "               (BillItems.Qty " ;
                sql += "               / "  ;
                sql += "               case BillItems.Unity " ;
                sql += "                 when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end "  ;
                sql += "                 when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end "  ;
                sql += "                 when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end "  ;
                sql += "                 when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end "  ;
                sql += "                 else 1 "  ;
                sql += "               end "  ;
                sql += "               )"  ;
                sql += "           end ";
                sql += "      ) ";
            
                sql += "   else 0 ";
                sql += " end ";
                sql += " ) as SalesCost  ";
            
                sql += ", 0 as Profit  ";
                sql += ", 0 as ProfitRatio ";

                sql += ",Case " + getUnity() + "   When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end";
                sql += " as Unity ";

                // The UserName column exists in both cases so the result shape is fixed. The Users
                // join and the Users name in the group by are added under the same flag and must
                // change together.
                if (isUserName)
                {
                    sql += " , Coalesce(Users.";
                    sql += orderColmn;
                    sql += ", '') as UserName ";
                }
                else
                    sql += " , '' as UserName ";

                sql += " , Materials.Guid as MaterialGUID ";
            
                sql += ",Case " + getUnity() + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end";
                sql += " as UnitFact";

                // Same rule as UserName: this column, the Stores join and the group by entries for
                // StoreGUID and the store name share the isStoreName flag.
                if (isStoreName)
                {
                    sql += " , Coalesce(Stores.";
                    sql += orderColmn;
                    sql += ", '') as StoreName ";
                }
                else
                    sql += " , '' as StoreName ";

                // The price expression is not aggregated, so it is repeated verbatim in the group
                // by.
                sql += " , ";
                sql += price;
                sql += " as MaterialPrice ";
                // Left join plus Coalesce yields 0 price and 0 type for materials without a tax
                // row.
                sql += " , Coalesce(Taxes.Price, 0) as TaxPrice ";
                sql += " , Coalesce(Taxes.Type, 0) as TaxType ";
            
                // VAT is summed only over sales lines with non-zero Qty.
                sql += " ,sum( ";
                sql += "    Case BillsPatterns.IsInput ";
                sql += "      When 0 then ";
                sql += "       case BillItems.Qty ";
                sql += "          When 0 then 0 ";
                sql += "         else BillItems.VAT ";
                sql += "       end ";
                sql += "    else 0 ";
                sql += "  end ";
                sql += "  )as VAT ";

                sql += " from BillItems ";
                sql += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
                sql += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
                sql += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
                sql += " left join Taxes on Taxes.GUID = TaxGUID ";

                if (isStoreName)
                    sql += " left join Stores on Stores.Guid = BillItems.StoreGUID ";

                if (isUserName)
                    sql += " left join Users on Users.Guid = Bills.UserGUID ";

                // Keeps only posted bills outside the recycle bin, with both date bounds
                // inclusive.
                String sqlWhere = " where Bills.Date >= '" + dateFrom + "'";
                sqlWhere += " and Bills.Date <= '" + dateTo + "'";
                sqlWhere += " and (Bills.IsRecycleBin = 0) ";
                sqlWhere += " and (Bills.IsPosted = 1) ";


                // Each tree filter fires only when its GUID differs from the zero GUID constant,
                // and the text from AppContext.guidTree is placed directly inside IN (...).
                if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sqlWhere += " and (Materials.GroupGUID in (" + AppContext.guidTree("Groups", groupGUID) + ")) ";
                }

                if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sqlWhere += " and BillItems.MaterialGUID = '" + materialGUID + "'";

                if (!operatorGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sqlWhere += " and Bills.UserGUID = '" + operatorGUID + "'";


                if (!storeGUID.equals("00000000-0000-0000-0000-000000000000")) {

                    sqlWhere += " and (BillItems.StoreGUID in (" + AppContext.guidTree("Stores", storeGUID) + ")) ";
                }

                if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {

                    sqlWhere += " and (BillItems.CostGUID in (" + AppContext.guidTree("Cost", costGUID) + ")) ";

                }

                // When the checkbox bit equals 1 the OR passes every material type; otherwise only
                // Type 0 rows remain.
                sqlWhere += " and (Materials.Type = 0 or " + SqlLiterals.toSqlBit(typeCheckBox.isChecked()) + " = 1) ";

                if (!partGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sqlWhere += " and Materials.PartGUID = '" + partGUID+"' ";
                }

                sql += sqlWhere;

                // Appended after the shared where text, so only the detailed query gets it. It
                // drops rows whose report-unit factor is 0, the same divisor used by PurchasesQty
                // and SalesQty.
                sql += " and (Case " + getUnity() + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end";
                sql += " <> 0)";

                String typesText = getCheckedNames();
                // An empty name list applies no pattern filter at all.
                if (!typesText.equals("")) {

                    sql += " and BillsPatternsGUID in (" + typesText + ")";
                }

                // Every non-aggregated select column, and every column read inside a select CASE,
                // must be listed here. Materials.DefUnit is grouped although it is not selected.
                sql += " group by";
                sql += " Taxes.Price";
                sql += ", Taxes.Type";
                sql += ", Materials.Guid";
                sql += ", Materials.Code";
                sql += ", Materials.Barcode";
                sql += ", Materials.Barcode2";
                sql += ", Materials.Barcode3";
                sql += ", Materials.Barcode4";
                sql += ", Materials.Barcode5";
                sql += ", Materials.";
                sql += orderColmn;
                sql += " , Materials.DefUnit";
                sql += ", Materials.Unit2Fact";
                sql += ", Materials.Unit3Fact";
                sql += ", Materials.Unit4Fact";
                sql += ", Materials.Unit5Fact";
                sql += ", Materials.Unity";

                sql += ", Materials.Unit2";
                sql += ", Materials.Unit3";
                sql += ", Materials.Unit4";
                sql += ", Materials.Unit5";

                sql += " , " + price;

                // These group by entries must follow the same flags as the select columns and
                // joins above.
                if (isUserName) {

                    sql += " , Users.";
                    sql += orderColmn;
                }

                if (isStoreName) {

                    sql += ", BillItems.StoreGUID";
                    sql += " , Stores.";
                    sql += orderColmn;
                }

                sql += " order by Materials.";
                sql += orderColmn;

                // Opening stock before the start date
                String sql2Where = " where Bills.Date < '" + dateFrom + "'";
                // Only patterns with IsAutoWarehouses = 1 count, and there is no IsPosted
                // condition here, unlike the main query.
                sql2Where += " and BillsPatterns.IsAutoWarehouses = 1  and (Bills.IsRecycleBin = 0) ";

                // Repeats the main query's group, material, user, store, cost and type filters so
                // the opening stock covers the same rows.
                if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql2Where += " and (Materials.GroupGUID in (" + AppContext.guidTree("Groups", groupGUID) + ")) ";
                }

                if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql2Where += " and BillItems.MaterialGUID = '" + materialGUID + "'";

                if (!operatorGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql2Where += " and Bills.UserGUID = '" + operatorGUID + "'";

                if (!storeGUID.equals("00000000-0000-0000-0000-000000000000")) {

                    sql2Where += " and (BillItems.StoreGUID in (" + AppContext.guidTree("Stores", storeGUID) + ")) ";
                }

                if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {

                    sql2Where += " and (BillItems.CostGUID in (" + AppContext.guidTree("Cost", costGUID) + ")) ";

                }

                sql2Where += " and (Materials.Type = 0 or " + SqlLiterals.toSqlBit(typeCheckBox.isChecked()) + " = 1) ";

                String sql2Select = " select Materials.GUID as MaterialGUID";
                // Signed quantity: input lines add and other lines subtract. For example, 10
                // bought and 3 sold before the start date gives 7 for that material and store.
                sql2Select += ",  sum(    (BillItems.Qty)";
                sql2Select += " * ";
                sql2Select += " Case BillsPatterns.IsInput    When 1 then 1    else -1  end";
                sql2Select += ") as Qty";
                sql2Select += ",  BillItems.StoreGUID as StoreGUID ";

                sql2Select += " from BillItems  inner join Bills on Bills.Guid = BillItems.ParentGUID  inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID  inner join Materials on Materials.Guid = BillItems.MaterialGUID ";

                // Appended to sql2Where after the select text is built; this is still in time
                // because both parts are only joined on the next line.
                if (!partGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql2Where += " and Materials.PartGUID = '" + partGUID+"' ";
                }

                sql2 = sql2Select + sql2Where;
                // Grouped by material and store, so each material can yield one stock row per
                // store.
                sql2 += " group by Materials.GUID, BillItems.StoreGUID ";
            }

            // Inherited field set on every successful build, whichever branch ran.
            reportType=getLang(R.string.materials_profits);
            
            Intent intent=new Intent(this,MaterialsProfitsPreview.class);
        
            intent.putExtra("sql",sql);
        
            intent.putExtra("isCost",IsCost);
            intent.putExtra("indexCost",indexCost);
        
            intent.putExtra("StartDate",dateFrom);
            intent.putExtra("EndDate",dateTo);
            intent.putExtra("isIncludeTax",isIncludeTax);
            intent.putExtra("isEmptyMaterials",isEmptyMaterials);
            
            // The stock query is forwarded only when stockCheckBox is checked; otherwise the
            // preview receives an empty string.
            if( stockCheckBox.isChecked())
                intent.putExtra("sql2",sql2);
            else
                intent.putExtra("sql2","");
            
            
            
            putReportExtras(intent,IsArabicNames);
        }
        catch(Exception ex)
        {
            // Any failure, including widgets that startReport has not bound yet, is logged under
            // "Acc460" and the Intent is not finished.
            ArbGlobal.addError("Acc460",ex);
        }
    }

    /**
     * Returns the spinner's unit as text that is concatenated straight into the SQL CASE
     * expressions.
     */
    public final String getUnity()
    {

        return unitySpinner.getUnity();
    }

    @Override
    public final void loadReportData()
    {

        // Each key must equal an alias produced by the detailed SELECT, so renaming an alias there
        // means renaming it here too.
        addItem(1, 2, R.string.materialCode, "MaterialCode").visible=false;
        addItem(1,2,R.string.material_barcode,"MaterialBarcode").visible=false;
        addItem(2,2,R.string.material_name,"MaterialName");
        addItem(1,2,R.string.unit,"Unity");

        addSwitchItem(R.string.balance, "Balance");

        addCheckItem(R.string.purchases_quantity, "PurchasesQty");
        addCheckItem(R.string.sales_quantity2, "SalesQty");

        addSwitchItem(R.string.purchases_cost, "PurchasesCost");
        addSwitchItem(R.string.sales, "SalesCost");

        addSwitchItem(R.string.profit, "Profit");

        addItem(1, 5, R.string.profit_ratio, "ProfitRatio").visible=false;

        addItem(1, 2, R.string.user_name,"UserName").visible=false;

        addNoteItem("MaterialGUID");

        addNoteItem("UnitFact");

        // For billingMode 13 StoreName is registered as a note item; in every other mode it is a
        // hidden column.
        if(AccountUtils.billingMode== 13) {
            addNoteItem("StoreName");
        }
        else {
            addItem(1, 2, R.string.store, "StoreName").visible = false;
        }

        addNoteItem("MaterialPrice");
        addNoteItem("TaxPrice");
        addNoteItem("TaxType");
        addNoteItem("VAT");
    }
    @Override
    public void startReport(View v)
    {
        // Binds the widgets that refreshCodes later reads, so the preview cannot be built before
        // this method has run.
        super.startReport(v);

        usersEdit3=(UsersEdit)v.findViewById(R.id.usersEdit4);
        usersEdit3.configure(this);

        groupsEdit=(GroupsEdit)v.findViewById(R.id.groupsEdit4);
        groupsEdit.applyFilter(this,false);
        materialsEdit=(MaterialsEdit)v.findViewById(R.id.materialsEdit4);
        materialsEdit.applyFilter(this,false);
        storesEdit=(StoresEdit)v.findViewById(R.id.storesEdit4);
        storesEdit.configure(this);
        partsEdit=(PartsEdit)v.findViewById(R.id.partEdit4);
        partsEdit.applyFilter(this);
        summaryText=(TextView)v.findViewById(R.id.summaryText);
        priceSpinner=(PriceSpinner)v.findViewById(R.id.priceSpinner);
        priceSpinner.populate(this,true);
        // Starts on index 0, the case in which refreshCodes also requires a valid price-policy
        // selection.
        priceSpinner.setSelection(defaultIndex);

        costEdit=(CostEdit)v.findViewById(R.id.costEdit4);

        costEdit.loadCosts(this);

        includeTaxBox=(CheckBox)v.findViewById(R.id.includeTaxBox);

        emptyMaterialsBox=(CheckBox)v.findViewById(R.id.emptyMaterialsBox);
        typeCheckBox=(CheckBox)v.findViewById(R.id.typeCheckBox);
        stockCheckBox=(CheckBox)v.findViewById(R.id.stockCheckBox);

        priceSpinner.setOnItemSelectedListener(new SpinnerSelectionHandler(this,14));

        pricePolicySpinner=(PricePolicySpinner)v.findViewById(R.id.pricePolicySpinner);
        pricePolicySpinner.populate(this);
        // The policy spinner starts on index 1, which feeds typePrice and indexCost.
        pricePolicySpinner.setSelection(1);

        currencySpinner=(CurrencySpinner)v.findViewById(R.id.currencySpinner);
        currencySpinner.loadCurrencies(this,false,false);

        unitySpinner=(UnitySpinner)v.findViewById(R.id.unitySpinner);
        unitySpinner.populate(this);

        // Hides altRequiredText when the access level is below 2.
        if(SettingsStore.getAccessLevel()<2)
            v.findViewById(R.id.altRequiredText).setVisibility(View.GONE);

        if(AccountUtils.billingMode==13) {
            v.findViewById(R.id.currencyContainer).setVisibility(View.GONE);
        }

        if( SettingsStore.isDemoMode && isSimpleReport)
        {
            v.findViewById(R.id.priceNoteText).setVisibility(View.VISIBLE);
        }

        // The cost picker is shown only when business features are enabled; otherwise its tag is
        // cleared.
        if(SettingsStore.isBusinessEnabled())
            v.findViewById(R.id.costContainer).setVisibility(View.VISIBLE);
        else
            costEdit.setTag(null);

        openPatternPicker("",true,false,false,false,false);
    }
    @Override
    public final void setEndHistory(){
        // After the base class restores history, a material GUID other than the zero GUID constant
        // is put back into the material picker.
        super.setEndHistory();
        if(!materialGuid.equals("00000000-0000-0000-0000-000000000000")){
            materialsEdit.setGUID(materialGuid);
        }
    }
}
