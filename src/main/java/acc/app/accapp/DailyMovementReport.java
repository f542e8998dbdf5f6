/*
 * Builds the filter screen for the daily movement report and turns the user's choices into the
 * query that DailyMovementPreview displays. startReport binds and loads the pickers, showing the
 * cost and currency sections only when settings allow. defineColumns fixes a 25-column layout
 * whose order must match both the query's select list and the indices the preview reads. runReport
 * reads the date range and picker GUIDs, then either calls the proDailyMovementReport procedure on
 * SQL Server or builds a SELECT over bill items. The SQL and the price-effect checkbox then go to
 * the preview in an Intent.
 */
package acc.app.accapp;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.StoresEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.AppSettings;
import util.AppContext2;
import util.SqlFormat;

/**
 * Picker widgets are bound in startReport; runReport and setEndHistory read them, so startReport
 * must run first.
 */
public class DailyMovementReport extends BaseReportActivity {
    public CheckBox checkEffectPrice;
    public CostEdit costEdit;
    public StoresEdit storesEdit;
    public CurrencySpinner currencySpinner;
    public AccountsEdit accountsEdit;
    public CustomersEdit customersEdit;
    public GroupsEdit groupsEdit;
    public MaterialsEdit materialsEdit;

    @Override
    public void startReport(View contentView) {
        super.startReport(contentView);
        this.accountsEdit = (AccountsEdit) contentView.findViewById(R.id.editAccounts);
        this.accountsEdit.loadPostableAccounts(this);
        this.customersEdit = (CustomersEdit) contentView.findViewById(R.id.editCustomers);
        this.customersEdit.setupCustomerList(this);
        this.groupsEdit = (GroupsEdit) contentView.findViewById(R.id.editGroups);
        this.groupsEdit.setupGroupList(this, false);
        this.materialsEdit = (MaterialsEdit) contentView.findViewById(R.id.editMaterials);
        this.materialsEdit.setupMaterialList(this);
        this.checkEffectPrice = (CheckBox) contentView.findViewById(R.id.checkEffectPrice);
        this.costEdit = (CostEdit) contentView.findViewById(R.id.editCost);
        this.costEdit.loadCostCenters(this);
        this.currencySpinner = (CurrencySpinner) contentView.findViewById(R.id.spinnerCurrency);
        this.currencySpinner.loadCurrencies(this, false, false);
        this.storesEdit = (StoresEdit) contentView.findViewById(R.id.editStores);
        this.storesEdit.initStoresEdit(this);
        // The cost-centre row is made visible (0 is View.VISIBLE) only when cost centres are
        // enabled; otherwise the cost picker's tag is cleared.
        if (AppSettings.isCostCenterEnabled()) {
            contentView.findViewById(R.id.layoutCost).setVisibility(0);
        } else {
            this.costEdit.setTag(null);
        }
        // The currency row appears only on SQL Server with multi-currency on. This matches
        // runReport, which passes the currency GUID to the stored procedure but never filters the
        // SQLite query by it.
        if (AppSettings.isMultiCurrency) {
            if (this.useMssql) {
                contentView.findViewById(R.id.layoutCurrency).setVisibility(0);
            }
        }
        initFilters("", true, false, false);
    }

    @Override
    public final int getLayoutResId() {
        // Sets reportKey as a side effect each time the layout id is requested.
        this.reportKey = "daily_movement_report";
        return R.layout.daily_movement_report;

    }

    @Override
    public final int getTitleResId() {
        return R.string.daily_movement_report;
    }

    @Override
    public final void defineColumns() {
        // Indices: BillNumber 0, BillsPatternsGUID 1, IsInput 2, BillNameNum 3, Date 4,
        // CustomerName 5, MaterialCode 6, MaterialName 7, Unity 8, Qty 9, QtyIn 10, QtyOut 11,
        // Price 12, Disc 13, Extra 14, VAT 15, VATRate 16, Total 17, StoreName 18, CostName 19,
        // UserName 20, BillGUID 21, MaterialGUID 22, BillTotal 23, BillTotalNet 24. Adding or
        // moving a column shifts the indices DailyMovementPreview reads.
        setColumnCount(25);
        addHiddenColumn("BillNumber");
        addHiddenColumn("BillsPatternsGUID");
        addHiddenColumn("IsInput");
        addTextColumn(2.0d, "BillNameNum", R.string.type_bill);
        addDateColumn(2.0d, "Date", R.string.acc_date);
        addTextColumn(2.0d, "CustomerName", R.string.customer);
        addTextColumn(1.5d, "MaterialCode", R.string.material_code).visible = false;
        addTextColumn(2.5d, "MaterialName", R.string.materials);
        // Unity is hidden when the unit mode is below 2 and is a switchable column otherwise;
        // either way it stays at index 8.
        if (AppSettings.getUnitMode() < 2) {
            addHiddenColumn("Unity");
        } else {
            addTextColumn(1.5d, "Unity", R.string.unity).visible = false;
        }
        addQtyColumn("Qty", R.string.qty);
        // On SQL Server, two hidden Qty placeholders fill the QtyIn and QtyOut slots, so Price
        // stays at index 12 and every later column keeps its position.
        if (this.useMssql) {
            addHiddenColumn("Qty");
            addHiddenColumn("Qty");
        } else {
            addQtyColumn("QtyIn", R.string.qty_in).visible = false;
            addQtyColumn("QtyOut", R.string.qty_out).visible = false;
        }
        addNumberColumn("Price", R.string.price);
        addNumberColumn("Disc", R.string.discount).visible = false;
        addNumberColumn("Extra", R.string.acc_extra).visible = false;
        addNumberColumn("VAT", R.string.vat).visible = false;
        addNumberColumn("VATRate", R.string.vat_rate).visible = false;
        addNumberColumn("Total", R.string.total);
        addTextColumn(1.0d, "StoreName", R.string.store).visible = false;
        // CostName keeps index 19 whether or not cost centres are enabled; only its visibility
        // changes.
        if (AppSettings.isCostCenterEnabled()) {
            addTextColumn(1.0d, "CostName", R.string.cost_center).visible = false;
        } else {
            addHiddenColumn("CostName");
        }
        addTextColumn(1.5d, "UserName", R.string.user).visible = false;
        addHiddenColumn("BillGUID");
        addHiddenColumn("MaterialGUID");
        addHiddenColumn("BillTotal");
        addHiddenColumn("BillTotalNet");
    }

    public void clickCancel(View view) {
        finish();
    }

    @Override
    public final void runReport(boolean openPreviewActivity) {
        StringBuilder sb;
        super.runReport(openPreviewActivity);
        Intent intent;
        try {
            if (!validateInput()) {
                // Name column used for localised texts: the alternate name field when
                // openPreviewActivity is true, the regular one otherwise. It is spliced into every
                // name column of the SELECT.
                String str1 = AppContext.getNameField();
                if (openPreviewActivity) {
                    str1 = AppContext.getNameFieldAlt();
                }
                String dateTime1 = this.dateFromEdit.getDateBegin();
                String dateTime2 = this.dateToEdit.getDateEnd();
                String str2 = this.accountsEdit.getGUID();
                String str3 = this.customersEdit.getGUID();
                String str4 = this.groupsEdit.getReportGUID();
                String str5 = this.materialsEdit.getGUID();
                String str6 = this.usersEdit.getGUID();
                String str7 = this.costEdit.getReportGUID();
                String str8 = this.storesEdit.getReportGUID();
                String str9 = this.currencySpinner.getGUID();
                bindFilters(this.groupsEdit, this.materialsEdit, this.currencySpinner, this.costEdit);
                String patternGuids;
                String sql = "";
                if (this.useMssql) {
                    // Procedure arguments are positional: from date, to date, account, customer,
                    // group, material, user, cost, currency, the openPreviewActivity flag, a
                    // constant true, the top-N count, store, then the same constant GUID twice.
                    // The store is read before the currency but passed after top-N, so the
                    // procedure's parameter order, not the order of the reads above, decides this
                    // sequence.
                    sql = "EXECUTE proDailyMovementReport '" + dateTime1 + "', '" + dateTime2 + "' ";
                    sb = new StringBuilder();
                    sb.append(sql);
                    sb.append(", ");
                    sb.append(SqlFormat.quoteGuid(str2));
                    sql = sb.toString();
                    sb = new StringBuilder();
                    sb.append(sql);
                    sb.append(", ");
                    sb.append(SqlFormat.quoteGuid(str3));
                    sql = sb.toString();
                    sb = new StringBuilder();
                    sb.append(sql);
                    sb.append(", ");
                    sb.append(SqlFormat.quoteGuid(str4));
                    sql = sb.toString();
                    sb = new StringBuilder();
                    sb.append(sql);
                    sb.append(", ");
                    sb.append(SqlFormat.quoteGuid(str5));
                    sql = sb.toString();
                    sb = new StringBuilder();
                    sb.append(sql);
                    sb.append(", ");
                    sb.append(SqlFormat.quoteGuid(str6));
                    sql = sb.toString();
                    sb = new StringBuilder();
                    sb.append(sql);
                    sb.append(", ");
                    sb.append(SqlFormat.quoteGuid(str7));
                    sql = sb.toString();
                    sb = new StringBuilder();
                    sb.append(sql);
                    sb.append(", ");
                    sb.append(SqlFormat.quoteGuid(str9));
                    sql = sb.toString();
                    sb = new StringBuilder();
                    sb.append(sql);
                    sb.append(", ");
                    sb.append(SqlFormat.sqlBool(openPreviewActivity));
                    sql = sb.toString();
                    sb = new StringBuilder();
                    sb.append(sql);
                    sb.append(", ");
                    sb.append(SqlFormat.sqlBool(true));
                    sql = sb.toString();
                    sb = new StringBuilder();
                    sb.append(sql);
                    sb.append(", ");
                    sb.append(SqlFormat.sqlNumber(getTopN()));
                    sql = sb.toString();
                    sb = new StringBuilder();
                    sb.append(sql);
                    sb.append(", ");
                    sb.append(SqlFormat.quoteGuid(str8));
                    sql = sb.toString();
                    sb = new StringBuilder();
                    sb.append(sql);
                    sb.append(", ");
                    // Both trailing GUID arguments get this same constant; the selection from
                    // getPatternGuids is used only in the SQLite branch.
                    patternGuids = "00000000-0000-0000-0000-000000000000";
                    sb.append(SqlFormat.quoteGuid(patternGuids));
                    sql = sb.toString();
                    sb = new StringBuilder();
                    sb.append(sql);
                    sb.append(", ");
                    sb.append(SqlFormat.quoteGuid(patternGuids));
                    sql = sb.toString();
                } else {
                    // The select list follows the exact order of defineColumns; Coalesce turns a
                    // missing bill-pattern or customer name into empty text.
                    sql = " select  Bills.Number as BillNumber, BillsPatternsGUID, BillsPatterns.IsInput as IsInput, Coalesce(BillsPatterns." + str1 + ", '') as BillNameNum, Bills.Date, Coalesce(Customers." + str1 + ", '') as CustomerName, ";
                    sql = sql + " Materials.Code as MaterialCode, Materials." + str1 + " as MaterialName ";
                    // Unity codes 1 to 4 pick the material's second to fifth unit name; any other
                    // code falls back to the base unit.
                    sql = sql + " , Case BillItems.Unity ";
                    sql = sql + "     When 4 then Materials.Unit5 ";
                    sql = sql + "     When 3 then Materials.Unit4 ";
                    sql = sql + "     When 2 then Materials.Unit3 ";
                    sql = sql + "     When 1 then Materials.Unit2 ";
                    sql = sql + "     else Materials.Unity ";
                    sql = sql + "   end as Unity ";
                    // Quantities are shown in the chosen unit by dividing by that unit's factor.
                    // For example, 24 base pieces with Unity 1 and Unit2Fact 12 show as 2; the
                    // base unit divides by 1.
                    sql = sql + " , BillItems.Qty / ";
                    sql = sql + "   Case BillItems.Unity ";
                    sql = sql + "     When 4 then Materials.Unit5Fact ";
                    sql = sql + "     When 3 then Materials.Unit4Fact ";
                    sql = sql + "     When 2 then Materials.Unit3Fact ";
                    sql = sql + "     When 1 then Materials.Unit2Fact ";
                    sql = sql + "     else 1 ";
                    sql = sql + "   end as Qty ";
                    // QtyIn keeps the quantity only for input bill patterns (IsInput = 1) and
                    // QtyOut only for the rest, so at most one of them is nonzero on a row.
                    sql = sql + " ,Case BillsPatterns.IsInput    When 1 then BillItems.Qty    else 0  end / ";
                    sql = sql + "   Case BillItems.Unity ";
                    sql = sql + "     When 4 then Materials.Unit5Fact ";
                    sql = sql + "     When 3 then Materials.Unit4Fact ";
                    sql = sql + "     When 2 then Materials.Unit3Fact ";
                    sql = sql + "     When 1 then Materials.Unit2Fact ";
                    sql = sql + "     else 1 ";
                    sql = sql + "   end as QtyIn ";
                    sql = sql + " ,Case BillsPatterns.IsInput    When 1 then 0    else BillItems.Qty  end / ";
                    sql = sql + "   Case BillItems.Unity ";
                    sql = sql + "     When 4 then Materials.Unit5Fact ";
                    sql = sql + "     When 3 then Materials.Unit4Fact ";
                    sql = sql + "     When 2 then Materials.Unit3Fact ";
                    sql = sql + "     When 1 then Materials.Unit2Fact ";
                    sql = sql + "     else 1 ";
                    sql = sql + "   end as QtyOut ";
                    // Total is selected as 0 and computed per row by DailyMovementPreview; VATRate
                    // comes from BillItems.VATCelsius.
                    sql = sql + ", BillItems.Price as Price, BillItems.Disc as Disc, BillItems.Extra as Extra, BillItems.VAT as VAT, BillItems.VATCelsius as VATRate, 0 as Total ";
                    sql = sql + ", Stores." + str1 + " as StoreName ";
                    sql = sql + " , Coalesce(Cost." + str1 + " ,'') as CostName, Coalesce(Users." + str1 + ", '') as UserName, Bills.Guid as BillGUID, Materials.Guid as MaterialGUID, Bills.Total as BillTotal, Bills.TotalNet as BillTotalNet ";
                    sql = sql + " from BillItems ";
                    // Inner joins drop items whose bill, pattern, material, customer account or
                    // store row is missing. Customers, users and cost centres are left-joined, so
                    // those names may be absent and become empty text.
                    sql = sql + " inner join Bills on Bills.Guid = BillItems.ParentGUID  inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID  inner join Materials on Materials.Guid = BillItems.MaterialGUID  inner join Accounts on Accounts.Guid = Bills.CustAccGUID  inner join Stores on Stores.Guid = BillItems.StoreGUID  left join Customers on Customers.Guid = Bills.CustGUID  left join Users on Users.Guid = Bills.UserGUID  left join Cost on Cost.GUID = BillItems.CostGUID ";
                    // Both date bounds are inclusive, and only posted bills outside the recycle
                    // bin are kept.
                    sql = sql + " where Bills.Date >= '" + dateTime1 + "'";
                    sql = sql + " and Bills.Date <= '" + dateTime2 + "'";
                    sql = sql + " and (Bills.IsRecycleBin = 0) ";
                    sql = sql + " and (Bills.IsPosted = 1) ";
                    // Each optional filter is appended only when its picker GUID differs from this
                    // constant. Account, customer, material and user match a single GUID, while
                    // group, cost and store match the lists AppContext2 returns for the chosen
                    // GUID.
                    if (!str2.equals("00000000-0000-0000-0000-000000000000")) {
                        sql = sql + " and Bills.CustAccGUID = '" + str2 + "'";
                    }
                    if (!str3.equals("00000000-0000-0000-0000-000000000000")) {
                        sql = sql + " and Bills.CustGUID = '" + str3 + "'";
                    }
                    if (!str4.equals("00000000-0000-0000-0000-000000000000")) {
                        sql = sql + " and (Materials.GroupGUID in (" + AppContext2.getGroupGuidList(str4) + ")) ";
                    }
                    if (!str5.equals("00000000-0000-0000-0000-000000000000")) {
                        sql = sql + " and BillItems.MaterialGUID = '" + str5 + "'";
                    }
                    if (!str6.equals("00000000-0000-0000-0000-000000000000")) {
                        sql = sql + " and Bills.UserGUID = '" + str6 + "'";
                    }
                    if (!str7.equals("00000000-0000-0000-0000-000000000000")) {
                        sql = sql + " and (BillItems.CostGUID in (" + AppContext2.getCostGuidList(str7) + ")) ";
                    }
                    if (!str8.equals("00000000-0000-0000-0000-000000000000")) {
                        sql = sql + " and (BillItems.StoreGUID in (" + AppContext2.getStoreGuidList(str8) + ")) ";
                    }
                    // The bill-pattern restriction is added only when getPatternGuids returns some
                    // text, which is placed inside in (...) unchanged.
                    patternGuids = getPatternGuids();
                    if (!patternGuids.equals("")) {
                        sql = sql + " and BillsPatternsGUID in (" + patternGuids + ")";
                    }
                    sb = new StringBuilder();
                    sb.append(sql);
                    // Rows are ordered by date, bill number, pattern order and item number, so the
                    // items of one bill stay together in item-number order.
                    sb.append(" order by Bills.Date, Bills.Number, BillsPatterns.Ord, BillItems.Number ");
                }
                // Both branches leave the finished statement in sb, so this covers both the
                // procedure call and the SELECT with its order by clause.
                sql = sb.toString();
                this.previewTitle = getLang(R.string.daily_movement_preview);
                intent = new Intent(this, DailyMovementPreview.class);
                // DailyMovementPreview reads the checkbox state under "isEffectPrice" to decide
                // whether to scale prices.
                intent.putExtra("sql", sql);
                intent.putExtra("isEffectPrice", this.checkEffectPrice.isChecked());

                openPreview(intent, openPreviewActivity);

            }
        } catch (Exception e) {
            // Any failure while building or launching is logged under Acc296 rather than
            // propagated.
            ArbGlobal.addError("Acc296", e);
        }
    }

    @Override
    public final void setEndHistory() {
        super.setEndHistory();
        // After the base class restores history, a history GUID that differs from this constant is
        // applied as the selected material.
        if (!this.historyGuid.equals("00000000-0000-0000-0000-000000000000")) {
            this.materialsEdit.setGUID(this.historyGuid);
        }
    }
}
