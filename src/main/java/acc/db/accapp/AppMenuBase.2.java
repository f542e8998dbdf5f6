package acc.db.accapp;
import android.view.View;
import android.widget.LinearLayout;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Base activity that builds the main account menu as three parallel arrays (view id, title, icon)
 * and stores the id for each entry in a field. An empty string in those fields means the entry is
 * present but not permitted for the current user.
 */
public abstract class AppMenuBase extends SocketBaseActivity {

    private ReportOptions2[] billsPatternsID, posBondsPatternsID, posPatternsID;
    private String mapTableID = "", searchWindowID = "";
    private String salesPosReportID = "", taxPosReportID = "", materialsReportID = "", partsReportID = "", usersReportID = "", bondReportPosID = "", bondMovementReportPosID = "";
    private String recycleBinBillPosID = "", recycleBinBondPosID = "";
    private String mergerBillingID = "", deleteDemoDbID = "";
    private String billMarginsID = "";
    private String listMaterialsID = "", manualInventoryID = "", visitedListID = "";
    private String cardSimpleCustID = "";
    private String reportGraphID = "";
    private String accountStatementID = "";
    private String balancesCustomersID = "";
    private String appointmentsID = "";

    /**
     * Builds the menu only when accounts are enabled; otherwise it returns before touching any
     * field. Any failure is logged under "Acc485" and no menu is shown.
     */
    public final void buildMenu(LinearLayout llBox) {
        if (!SettingsStore.isAccountEnabled)
            return;

        try {
            int i = -1;
            ArbDbCursor cur = null;
            try {
                String sqlPosPatterns = " select GUID, " + AppContext.getNameAlias() + " as Name, Type, TypeMerge from PosPatterns  where IsView = 1 ";

                sqlPosPatterns += " order by TypeMerge, Ord ";
                cur = AppContext.getDatabase().rawQuery(sqlPosPatterns);

                // The array is sized from the row count before the walk, so i stays within bounds
                // only if the cursor yields exactly that many rows.
                posPatternsID = new ReportOptions2[cur.getCountRow()];
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    i++;
                    posPatternsID[i] = new ReportOptions2();
                    posPatternsID[i].guid = cur.getGuid("GUID");
                    posPatternsID[i].name = cur.getStr("Name");
                    posPatternsID[i].type = cur.getInt("Type");
                    posPatternsID[i].typeMerge = cur.getInt("TypeMerge");
                    // Patterns the user may not view keep their slot, but their guid and name are
                    // blanked. Dropping them instead would shift the later indexes.
                    if (!AccountUtils.hasViewId(posPatternsID[i].guid)) {
                        posPatternsID[i].guid = "";
                        posPatternsID[i].name = "";
                    }
                    cur.moveToNext();
                }
            } finally {
                if (cur != null)
                    cur.close();
            }

            // Starts empty so that the length used at 84 is defined even if the bond query throws
            // before the array is replaced.
            posBondsPatternsID = new ReportOptions2[0];
            String sqlBondsPatterns = " select GUID, " + AppContext.getNameAlias() + " as Name, Type, IsFieldDebit from PosBondsPatterns  where IsView = 1 ";
            sqlBondsPatterns += " order by Type, Ord ";
            // The same cursor variable is reused. The previous cursor is already closed, so if
            // rawQuery throws here, this finally closes that old cursor a second time.
            try {
                cur = AppContext.getDatabase().rawQuery(sqlBondsPatterns);

                posBondsPatternsID = new ReportOptions2[cur.getCountRow()];
                cur.moveToFirst();
                int m = -1;
                while (!cur.isAfterLast()) {
                    m++;
                    posBondsPatternsID[m] = new ReportOptions2();
                    posBondsPatternsID[m].guid = cur.getGuid("GUID");
                    posBondsPatternsID[m].name = cur.getStr("Name");
                    posBondsPatternsID[m].type = cur.getInt("Type");
                    posBondsPatternsID[m].isFieldDebit = cur.getBool("IsFieldDebit");
                    if (!AccountUtils.hasViewId(posBondsPatternsID[m].guid)) {
                        posBondsPatternsID[m].guid = "";
                        posBondsPatternsID[m].name = "";
                    }
                    cur.moveToNext();
                }
            } finally {
                if (cur != null)
                    cur.close();
            }

            // The 32 extra slots must cover the separator between pos and bond patterns, every
            // fixed entry and separator, and at most one sales order distribution pattern. Adding
            // entries below without raising this number can throw ArrayIndexOutOfBoundsException,
            // which the outer catch swallows, so no menu is shown.
            int len = posPatternsID.length + posBondsPatternsID.length + 32;
            final String[] viewID = new String[len];
            final String[] title = new String[len];
            final int[] icon = new int[len];
            i = -1;
            for (int k = 0; k < posPatternsID.length; k++) {
                i++;
                viewID[i] = posPatternsID[k].guid;
                title[i] = posPatternsID[k].name;
                // Type 1 picks the buy icons and any other type the sales icons. A typeMerge of 1
                // picks the return variant.
                if (posPatternsID[k].type == 1) {
                    if (posPatternsID[k].typeMerge == 1)
                        icon[i] = R.drawable.main_menu_pos_buy_return_pattern;
                    else
                        icon[i] = R.drawable.main_menu_pos_buy_pattern;
                } else {
                    if (posPatternsID[k].typeMerge == 1)
                        icon[i] = R.drawable.main_menu_pos_sales_return_pattern;
                    else
                        icon[i] = R.drawable.main_menu_pos_sales_pattern;
                }
            }

            i++;
            // "-" in both viewID and title marks a separator row with no icon.
            viewID[i] = "-";
            title[i] = "-";
            icon[i] = 0;
            for (int k = 0; k < posBondsPatternsID.length; k++) {
                i++;
                viewID[i] = posBondsPatternsID[k].guid;
                title[i] = posBondsPatternsID[k].name;
                // Debit-side bond patterns get the costs icon, all others the income icon.
                if (posBondsPatternsID[k].isFieldDebit)
                    icon[i] = R.drawable.main_menu_pos_bond_costs;
                else
                    icon[i] = R.drawable.main_menu_pos_bond_income;
            }

            // In billing mode 7, this adds only the first matching sales order pattern the user
            // may view, then stops. billsPatternsID stays unassigned when none matches.
            if (AccountUtils.billingMode == 7 && BaseSettingsActivity.isShowSalesOrderDistribution) {
                String sqlBillsPatterns = " select GUID, " + AppContext.getNameAlias() + " as Name, Type, BillType from BillsPatterns  where (IsView = 1) and (Type = 1) and (BillType = 5) and (IsAutoEntry = 0) and (IsAutoWarehouses = 0) ";
                ArbDbCursor curBills = null;
                try {
                    curBills = AppContext.getDatabase().rawQuery(sqlBillsPatterns);
                    curBills.moveToFirst();
                    while (!curBills.isAfterLast()) {
                        if (AccountUtils.hasViewId(curBills.getGuid("GUID"))) {
                            i++;
                            viewID[i] = curBills.getGuid("GUID");
                            title[i] = curBills.getStr("Name");
                            icon[i] = R.drawable.main_menu_sales_order_distribution;
                            billsPatternsID = new ReportOptions2[1];
                            billsPatternsID[0] = new ReportOptions2();
                            billsPatternsID[0].guid = curBills.getGuid("GUID");
                            billsPatternsID[0].name = curBills.getStr("Name");
                            billsPatternsID[0].type = curBills.getInt("Type");
                            billsPatternsID[0].billType = curBills.getInt("BillType");
                            break;
                        }
                        curBills.moveToNext();
                    }
                } finally {
                    if (curBills != null)
                        curBills.close();
                }
            }


            if (AccountUtils.billingMode != 7 && SettingsStore.isPrintModeSingle()) {
                i++;
                viewID[i] = "-";
                title[i] = "-";
                icon[i] = 0;

                i++;
                // The second isPrintModeSingle check repeats the enclosing condition, so
                // mapTableID depends only on the view permission here.
                if (AccountUtils.hasViewId("state_table") && SettingsStore.isPrintModeSingle())
                    mapTableID = "state_table";
                else
                    mapTableID = "";
                viewID[i] = mapTableID;
                title[i] = getLang(R.string.state_table);
                icon[i] = R.drawable.main_menu_map_table;
            }

            // This entry appears only when adding customers is allowed, and its id is set only in
            // that case. Otherwise the field keeps its previous value.
            if ((AccountUtils.billingMode == 1 || AccountUtils.billingMode == 11 || AccountUtils.billingMode == 7) && BaseSettingsActivity.isShowSimpleCustomers && AccountUtils.hasAddId("card_customers")) {
                i++;
                cardSimpleCustID = "card_simple_cust";
                viewID[i] = "card_simple_cust";
                title[i] = getLang(R.string.simple_customers);
                icon[i] = R.drawable.main_menu_simple_customers;
            }

            i++;
            if (AccountUtils.hasViewId("search_window"))
                searchWindowID = "search_window";
            else
                searchWindowID = "";
            viewID[i] = searchWindowID;
            title[i] = getLang(R.string.bill_search);
            icon[i] = R.drawable.main_menu_bill_search_pos;

            i++;
            viewID[i] = "-";
            title[i] = "-";
            icon[i] = 0;

            i++;
            if (AccountUtils.hasViewId("sales_report"))
                salesPosReportID = "sales_report";
            else
                salesPosReportID = "";
            viewID[i] = salesPosReportID;
            title[i] = getLang(R.string.report_sell);
            icon[i] = R.drawable.main_menu_sales_report;

            i++;
            if (AccountUtils.hasViewId("materials_report"))
                materialsReportID = "materials_report";
            else
                materialsReportID = "";
            viewID[i] = materialsReportID;
            title[i] = getLang(R.string.material_report);
            icon[i] = R.drawable.main_menu_material_report;

            i++;
            // Parts, users and tax reports keep their slot in mode 7 but are blanked there.
            if (AccountUtils.hasViewId("bills_report") && AccountUtils.billingMode != 7)
                partsReportID = "bills_report";
            else
                partsReportID = "";
            viewID[i] = partsReportID;
            title[i] = getLang(R.string.parts_report);
            icon[i] = R.drawable.main_menu_parts_report;

            i++;
            if (AccountUtils.hasViewId("users_report") && AccountUtils.billingMode != 7)
                usersReportID = "users_report";
            else
                usersReportID = "";
            viewID[i] = usersReportID;
            title[i] = getLang(R.string.report_users);
            icon[i] = R.drawable.main_menu_user_report;

            i++;
            if (AccountUtils.hasViewId("bond_report"))
                bondReportPosID = "bond_report";
            else
                bondReportPosID = "";
            viewID[i] = bondReportPosID;
            title[i] = getLang(R.string.bond_repos);
            icon[i] = R.drawable.main_menu_bond_report;

            i++;
            if (AccountUtils.hasViewId("bond_movement_report_pos"))
                bondMovementReportPosID = "bond_movement_report_pos";
            else
                bondMovementReportPosID = "";
            viewID[i] = bondMovementReportPosID;
            title[i] = getLang(R.string.bond_movement_repos);
            icon[i] = R.drawable.main_menu_bond_movement_report;

            i++;
            if (AccountUtils.hasViewId("tax_pos_report") && AccountUtils.billingMode != 7)
                taxPosReportID = "tax_pos_report";
            else
                taxPosReportID = "";
            viewID[i] = taxPosReportID;
            title[i] = getLang(R.string.report_taxes);
            icon[i] = R.drawable.main_menu_tax_report;


            // Both recycle bin entries and their separator appear only together, and only outside
            // mode 7. When they are absent, the fields keep their previous values.
            if (AccountUtils.hasViewId("recycle_bin_pos_report") && AccountUtils.billingMode != 7) {
                i++;
                viewID[i] = "-";
                title[i] = "-";
                icon[i] = 0;

                i++;
                recycleBinBillPosID = "recycle_bin_pos_report_bill";
                viewID[i] = "recycle_bin_pos_report_bill";
                title[i] = getLang(R.string.bin_modified_bills);
                icon[i] = R.drawable.main_menu_bin_report;

                i++;
                recycleBinBondPosID = "recycle_bin_pos_report_bond";
                viewID[i] = "recycle_bin_pos_report_bond";
                title[i] = getLang(R.string.bin_modified_receipt);
                icon[i] = R.drawable.main_menu_bin_bond_report;
            }

            if (AccountUtils.billingMode == 11) {
                i++;
                if (AccountUtils.hasViewId("report_graph"))
                    reportGraphID = "report_graph";
                else
                    reportGraphID = "";
                viewID[i] = reportGraphID;
                title[i] = getLang(R.string.report_graph);
                // The graph report reuses the bond recycle bin icon.
                icon[i] = R.drawable.main_menu_bin_bond_report;
            }

            i++;
            viewID[i] = "-";
            title[i] = "-";
            icon[i] = 0;


            if (AccountUtils.billingMode == 1 || AccountUtils.billingMode == 11) {
                i++;
                if (AccountUtils.hasViewId("merger_and_send_billing"))
                    mergerBillingID = "merger_and_send_billing";
                else
                    mergerBillingID = "";
                viewID[i] = mergerBillingID;
                title[i] = getLang(R.string.invoices_merger);
                icon[i] = R.drawable.main_menu_merge_bill;
            }

            if (SettingsStore.isPosEnabled()) {
                i++;
                if (AccountUtils.hasViewId("appointments"))
                    appointmentsID = "appointments";
                else
                    appointmentsID = "";
                viewID[i] = appointmentsID;
                title[i] = getLang(R.string.hotel_reservations);
                icon[i] = R.drawable.main_menu_appointments;
            }

            if (AccountUtils.billingMode == 11) {
                i++;
                viewID[i] = "-";
                title[i] = "-";
                icon[i] = 0;

                i++;
                // The profit margin entry is gated on the merge billing permission. Its view id is
                // the cached warehouse GUID, not a fixed key.
                if (AccountUtils.hasViewId("merger_and_send_billing"))
                    billMarginsID = SettingsStore.cachedWarehouseGUID;
                else
                    billMarginsID = "";
                viewID[i] = billMarginsID;
                title[i] = getLang(R.string.basic_profit_margin);
                icon[i] = R.drawable.main_menu_basic_profit_margin;
            }

            // Mode 7 adds five entries plus one separator. This block and the sales order pattern
            // make up the largest share of the 32 spare slots.
            if (AccountUtils.billingMode == 7) {
                if (AccountUtils.hasViewId("list_materials"))
                    listMaterialsID = "list_materials";
                else
                    listMaterialsID = "";
                i++;
                viewID[i] = listMaterialsID;
                title[i] = getLang(R.string.materials_types);
                icon[i] = R.drawable.main_menu_list_materials;

                if (AccountUtils.hasViewId("inventory_store"))
                    manualInventoryID = "inventory_store";
                else
                    manualInventoryID = "";
                i++;
                viewID[i] = manualInventoryID;
                title[i] = getLang(R.string.inventory_process);
                // Inventory shares the materials list icon, and account statement and customer
                // balances reuse the report icons.
                icon[i] = R.drawable.main_menu_list_materials;

                if (AccountUtils.hasViewId("visited_list"))
                    visitedListID = "visited_list";
                else
                    visitedListID = "";
                i++;
                viewID[i] = visitedListID;
                title[i] = getLang(R.string.last_visit);
                icon[i] = R.drawable.main_menu_simple_customers;

                i++;
                viewID[i] = "-";
                title[i] = "-";
                icon[i] = 0;

                if (AccountUtils.hasViewId("account_statement"))
                    accountStatementID = "account_statement";
                else
                    accountStatementID = "";
                i++;
                viewID[i] = accountStatementID;
                title[i] = getLang(R.string.account_statement);
                icon[i] = R.drawable.main_menu_sales_report;

                if (AccountUtils.hasViewId("balances_customers"))
                    balancesCustomersID = "balances_customers";
                else
                    balancesCustomersID = "";
                i++;
                viewID[i] = balancesCustomersID;
                title[i] = getLang(R.string.customers_balances);
                icon[i] = R.drawable.main_menu_material_report;
            }

            if (SettingsStore.isDemoDatabase()) {
                i++;
                viewID[i] = "-";
                title[i] = "-";
                icon[i] = 0;

                i++;
                // Cleared in the else branch so a stale id does not survive after the demo
                // database is gone.
                deleteDemoDbID = "delete_demo_DbID";
                viewID[i] = deleteDemoDbID;
                title[i] = getLang(R.string.clear_demo_data);
                icon[i] = R.drawable.main_menu_delete_demo_database;
            } else
                deleteDemoDbID = "";

            // clear the unused tail of the menu arrays
            i++;
            while (i < len) {
                viewID[i] = "";
                title[i] = "";
                icon[i] = 0;
                i++;
            }

            // The menu is posted to the UI thread only when checkPartMain accepts the ids;
            // otherwise nothing is shown. The final arrays are captured by the loader.
            if (checkPartMain(viewID)) {
                runOnUiThread(new LangSectionLoader(AppMenuBase.this, llBox, viewID, title, icon, 4));
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc485", ex);
        }
    }

    /**
     * Hides the platform image and the easy bill, console, kitchen, drawer and bill binding rows.
     * Every id must exist in the current layout, or findViewById returns null and the call throws.
     */
    public final void hideExtraViews() {
        findViewById(R.id.platform_image).setVisibility(View.GONE);
        findViewById(R.id.ll_easy_bill).setVisibility(View.GONE);
        findViewById(R.id.ll_bind_console).setVisibility(View.GONE);
        findViewById(R.id.ll_bind_kitchen).setVisibility(View.GONE);
        findViewById(R.id.ll_bind_drawer).setVisibility(View.GONE);
        findViewById(R.id.ll_bind_bill).setVisibility(View.GONE);
    }


}
