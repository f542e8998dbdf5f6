/*
 * Configures a list picker over Materials with barcode, quantity, price and unit columns. When a
 * store is supplied, it replaces the list query with one that returns that store's stock converted
 * to the chosen unit. setupMaterialList reads priceMode and AppSettings, so priceMode must be set
 * before it runs. buildQuery and getWhereSearch both ask storeGuidProvider for the store, and only
 * a GUID other than the all-zero constant turns on the stock joins and, with stockOnlyFilter, the
 * positive-stock condition that uses them.
 */
package acc.app.acclib;

import a.ArbIApp;

import acc.app.accapp.ArticleMovementReport;
import acc.app.accapp.CardMaterials;
import acc.app.accapp.MaterialsInventoryReport;
import acc.app.accapp.MaterialsPosReport;
import acc.db.arbdatabase.AccountsEditBase;
import acc.db.arbdatabase.AccBaseActivity;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import arb.mhm.arbsqlserver.ArbDbSQL;

import b.ListDialogFactory;

import com.taldavik.admin.R;

import d.AppSettings;
import d.AppContext;
import d.ListCursorProvider;

public class MaterialsEdit extends AccountsEditBase
{
    /**
     * Asked again on every buildQuery and getWhereSearch call; the result is not cached.
     */
    public interface StoreGuidProvider
    {
        public String getStoreGuid();
    }

    public MaterialsEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public final void setupMaterialList(AccBaseActivity g)
    {
        tableName = "Materials";

        nameColumn = AppContext.getNameField();

        latinNameColumn = AppContext.getLatinNameField();

        // The phone and mobile column fields are reused for the first two barcodes.
        phoneColumn = "Barcode";
        mobileColumn = "Barcode2";

        barcode3Column = "Barcode3";
        barcode4Column = "Barcode4";
        barcode5Column = "Barcode5";

        if (AppSettings.showQuantity)
        {
            qtyColumn = "Qty";
        }
        else
        {
            qtyColumn = "";
        }

        // PriceNull and Last both leave the price column empty. Any other priceMode is used
        // directly as a column name, so it must name a Materials column.
        if (priceMode.equals("PriceNull") || priceMode.equals("Last"))
        {
            priceColumn = "";
        }
        else
        {
            priceColumn = priceMode;
        }

        if (AppSettings.useUnits)
        {
            unityColumn = "Unity";
        }
        else
        {
            unityColumn = "";
        }

        filterEnabled = AppSettings.listFilter;

        setShowInactive(true);

        whereClause = "(IsView=1)";

        // A non-admin branch user sees only materials whose group is the branch GUID itself or a
        // direct child of it; deeper descendants do not match.
        if (ArbIApp.branch.active && !ArbIApp.isAdmin && !ArbIApp.branch.guid.equals("00000000-0000-0000-0000-000000000000"))
        {
            whereClause += " and ";

            whereClause += " (GroupGUID = '" + ArbIApp.branch.guid + "' or GroupGUID in (select GUID from Groups where ParentGUID = '" + ArbIApp.branch.guid + "'))";

            appendWhereFilter();
        }

        loadList(g, AppContext.getDatabase());
    }

    @Override
    public String getCardText()
    {
        return AppContext.getString(R.string.card_materials);
    }

    @Override
    public final Class<?> getCardClass()
    {
        if (AppContext.isRestricted())
            return null;

        if (ArbIApp.businessType == 7)
            return null;

        if (!ArbIApp.isAllowed("card_materials"))
            return null;

        return CardMaterials.class;
    }

    @Override
    public final Class<?> getReportClass()
    {
        int busType = ArbIApp.businessType;

        // Business types 1, 12, 15 and 10 get the movement and inventory reports. The third report
        // also allows type 11 but needs hasMaterialsReport.
        if (!(busType == 1 || busType == 12 ||
                busType == 15 || busType == 10))
        {
            return null;
        }

        if (!ArbIApp.isAllowed("article_movement_report"))
        {
            return null;
        }

        return ArticleMovementReport.class;
    }

    @Override
    public String getReportText()
    {
        return AppContext.getString(R.string.article_movement_report);
    }

    @Override
    public String getReport2Text()
    {
        return AppContext.getString(R.string.materials_inventory_report);
    }

    @Override
    public String getReport3Text()
    {
        if (!hasMaterialsReport)
        {
            return "";
        }
        return AppContext.getString(R.string.materials_report);
    }

    @Override
    public final Class<?> getReportClass2()
    {
        int busType = ArbIApp.businessType;

        if (!(busType == 1 || busType == 12 ||
                busType == 15 || busType == 10))
        {
            return null;
        }

        if (!ArbIApp.isAllowed("materials_inventory_report"))
        {
            return null;
        }

        return MaterialsInventoryReport.class;
    }

    @Override
    public final Class<?> getReport3Class()
    {
        int busType = ArbIApp.businessType;

        if (!(busType == 1 || busType == 12 ||
                busType == 15 || busType == 10 ||
                busType == 11))
        {
            return null;
        }

        if (!hasMaterialsReport)
        {
            return null;
        }

        if (!ArbIApp.isAllowed("materials_report"))
        {
            return null;
        }

        return MaterialsPosReport.class;
    }


    /**
     * -1 lets each row's Materials.DefUnit pick the unit. Values 1 to 4 select Unit2 to Unit5, and
     * 0 or any other value falls to the base unit with factor 1.
     */
    public int unitIndex = -1;

    /**
     * Gates the third report; while it is false, that report has an empty label and a null class.
     */
    public boolean hasMaterialsReport = false;

    // When a store is selected, the list query also returns the stock of that store
    @Override
    public final String buildQuery(String qry)
    {
        // index1 is SQL text rather than a number: either a literal index or the DefUnit column,
        // spliced into each case expression below.
        String index1;

        if (!AppSettings.useUnits)
        {
            index1 = "0";
        }
        else
        {
            if (unitIndex == -1)
            {
                index1 = "Materials.DefUnit";
            }
            else
            {
                index1 = Integer.toString(unitIndex);
            }
        }


        String storeGuid = (storeGuidProvider != null) ? storeGuidProvider.getStoreGuid() : "00000000-0000-0000-0000-000000000000";

        if (storeGuid.equals("00000000-0000-0000-0000-000000000000"))
        {
            // Without a store, the base query passes through unchanged. With a store, qry is
            // ignored and a full replacement query is built.
            return qry;
        }

        String qry0 = " Select Materials.GUID, Code, Number, Ord, ";

        String check = priceMode;

        if (!(check.equals("PriceNull") || check.equals("Last")))
        {
            // Addition1 is the price in the chosen unit: the price column times the unit factor,
            // with a factor of 0 counted as 1. For example, price 5, index 2 and Unit3Fact 12 give
            // 60.
            qry0 += check;
            qry0 += " * ";

            qry0 += " case " + index1;
            qry0 += "   when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end ";
            qry0 += "   when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end ";
            qry0 += "   when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end ";
            qry0 += "   when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end ";
            qry0 += "   else 1 ";
            qry0 += " end ";

            qry0 += " as Addition1, ";
        }

        // Addition3 is the chosen unit's name, falling back to Unity when that unit's factor is 0.
        if (AppSettings.useUnits)
        {
            qry0 += " case " + index1;
            qry0 += "   when 1 then case Materials.Unit2Fact when 0 then Materials.Unity else Materials.Unit2 end ";
            qry0 += "   when 2 then case Materials.Unit3Fact when 0 then Materials.Unity else Materials.Unit3 end ";
            qry0 += "   when 3 then case Materials.Unit4Fact when 0 then Materials.Unity else Materials.Unit4 end ";
            qry0 += "   when 4 then case Materials.Unit5Fact when 0 then Materials.Unity else Materials.Unit5 end ";
            qry0 += "   else Materials.Unity ";
            qry0 += " end ";

            qry0 += " as Addition3, ";
        }

        // Addition2 is the store stock in the chosen unit: inventory plus POS quantity, each null
        // read as 0, divided by the factor. For example, 20 + 16 with factor 12 gives 3. Mapping a
        // factor of 0 to 1 keeps the division from being by zero.
        qry0 += " (Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0)) ";
        qry0 += " / ";

        qry0 += " case " + index1;
        qry0 += "   when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end ";
        qry0 += "   when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end ";
        qry0 += "   when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end ";
        qry0 += "   when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end ";
        qry0 += "   else 1 ";
        qry0 += " end ";

        qry0 += " as Addition2 ,";

        qry0 += " Materials.";
        qry0 += AppContext.getNameField();
        qry0 += " as Name, Materials.";

        qry0 += AppContext.getLatinNameField();
        qry0 += " as LatinName From Materials ";

        // Left joins keep materials that have no stock row in this store, and Coalesce turns their
        // quantities into 0. getWhereSearch refers to these joined table names.
        qry0 += " left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '" + storeGuid + "')";

        qry0 += " left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '" + storeGuid + "')";

        return qry0;
    }

    @Override
    public final ListCursorProvider createProvider(final Dialog dlg, final ArbDbSQL db, final String provider)
    {
        ListDialogFactory r = new ListDialogFactory(5);
        r.setup(null, dlg, db, provider, filterEnabled, "", nameColumn, -1, AppSettings.listDisplayMode);

        return r;
    }

    /**
     * Set through setOnGetStoreGUID. When it is null the code behaves as if no store were given,
     * so neither the replacement query nor the stock filter is used.
     */
    public StoreGuidProvider storeGuidProvider = null;

    public void setOnSetGuid(final View.OnFocusChangeListener s)
    {

    }

    public void setOnGetStoreGUID(StoreGuidProvider p)
    {
        storeGuidProvider = p;
    }

    /**
     * When true and a store is supplied, getWhereSearch keeps only materials with positive stock
     * in that store.
     */
    public boolean stockOnlyFilter = false;
    /**
     * Read by setupMaterialList and again by buildQuery on each query.
     */
    public String priceMode = "PriceNull";

    @Override
    public String getWhereSearch()
    {
        if (!stockOnlyFilter)
        {
            return super.getWhereSearch();
        }

        // Checks the store the same way buildQuery does, so the stock condition is added only when
        // the joined tables are in the query.
        String storeGuid = (storeGuidProvider != null) ? storeGuidProvider.getStoreGuid() : "00000000-0000-0000-0000-000000000000";

        if (storeGuid.equals("00000000-0000-0000-0000-000000000000"))
        {
            return super.getWhereSearch();
        }

        // This adds to the base search clause instead of replacing it.
        return super.getWhereSearch() + " and (Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) > 0) ";
    }
}
