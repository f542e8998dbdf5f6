/*
 * Shows a table map for point-of-sale billing: a list of showrooms and, for the selected one, its
 * tables, each carrying the color and total of its open bill. reloadTablesAsync records the chosen
 * showroom in selectedGuid, shows a progress dialog and starts a background task. loadTables
 * returns at once unless its showroom is still the one in selectedGuid; otherwise it builds either
 * a stored procedure call or a join query, fills tableAdapter and posts the grand total to the UI
 * thread. AccountUtils.billingMode decides which tables and bills appear, which POS screen opens
 * and whether printing runs. onResume reloads the current showroom each time the screen comes
 * back.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;
import acc.db.tasks.BillItemsLoader;
import acc.db.tasks.BillTotalsLoader;

public class MapTable extends BaseActivity2 {

    public static final int DEFAULT_MODE = 0;

    public TextView titleView;
    public ListView tableList;
    public ListView showroomList;

    /**
     * Shared by every table load; loadTables refills it each time, and in stored procedure mode
     * its totalNet becomes the grand total shown.
     */
    public final BillTotalsLoader tableAdapter = new BillTotalsLoader();

    public final boolean canFinish = true;
    /**
     * Starts as the zero GUID, which loadTables treats as no showroom filter, so every visible
     * table is listed until a showroom is picked.
     */
    public String selectedGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Cleared by the first loadTables, so the item click and menu handlers are attached to
     * tableAdapter only once.
     */
    public boolean firstLoad = true;

    public MapTable() {
        // Zeroed before any load, so a procedure-mode total read before the first load is 0.
        tableAdapter.totalNet = 0.0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_map);
        try {
            setLayoutColorAndLang();
            ImageView newBill = findViewById(R.id.ImageView01);
            // A zero bill GUID makes openPosScreen start a new bill, with no table attached
            // because the table GUID is empty.
            newBill.setOnClickListener(v -> openPosScreen(this, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", ""));
            ImageView togo = findViewById(R.id.ImageView04);
            togo.setOnClickListener(v -> openPosScreen(this, "00000000-0000-0000-0000-000000000000", SettingsStore.togoPatternsGUID, ""));
            ImageView delivery = findViewById(R.id.ImageView02);
            delivery.setOnClickListener(v -> openPosScreen(this, "00000000-0000-0000-0000-000000000000", SettingsStore.deliveryPatternsGUID, ""));
            // A long press on the delivery button opens the table configuration screen instead of
            // a bill.
            delivery.setOnLongClickListener(v -> openTableConfig());
            // The favorites panel is shown only in billing modes 1 and 12.
            if (AccountUtils.billingMode == 1 || AccountUtils.billingMode == 12) {
                findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);
            }
            tableList = findViewById(R.id.ListView01);
            showroomList = findViewById(R.id.ListViewShowrooms);
            applyTitle();
            // May start a table load itself when the default showroom has no visible child
            // showrooms.
            loadShowrooms();
            TextView titleView = findViewById(R.id.TextView80);
            // Tapping the title reloads the current showroom, refreshing table colors and totals.
            titleView.setOnClickListener(v -> reloadTablesAsync(selectedGuid));
            titleView.setOnLongClickListener(v -> openTableConfig());
        } catch (Exception e) {
            ArbGlobal.addError("Acc960", e);
        }
    }

    /**
     * Returns true so that a long press is consumed and the plain click listener of the same view
     * does not also fire.
     */
    private boolean openTableConfig() {
        Intent intent = new Intent(MapTable.this, CardTables.class);
        startActivityForResult(intent, 5);
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs after onCreate as well, so the first table load happens here even when no showroom
        // has been chosen.
        reloadTablesAsync(selectedGuid);
    }

    public final void applyTitle() {
        try {
            titleView = findViewById(R.id.TextView80);
            // setTextAppearance also replaces the text color with the style's, so the current
            // colors are saved and restored afterwards to keep only the size change.
            ColorStateList tmp = titleView.getTextColors();
            if (SettingsStore.typeSize == FontSize.Small) {
                titleView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            } else {
                titleView.setTextAppearance(this, android.R.style.TextAppearance_Large);
            }
            titleView.setTextColor(tmp);
            titleView.setText(AppContext.getLang(R.string.app_title_tables) + "");
        } catch (Exception e) {
            ArbGlobal.addError("Acc961", e);
        }
    }

    public final void loadShowrooms() {
        try {
            // a default showroom without child showrooms shows its tables directly
            if (!AccountSelection.showroomsDef.equals("00000000-0000-0000-0000-000000000000")) {
                ArbDbSQL sdb = AppContext.getDb();
                String sql = "(" + "IsView" + " = 1) and " + "ParentGUID" + " = '" + AccountSelection.showroomsDef + "'";
                long count = sdb.getCount("Showrooms", sql);
                if (count == 0) {
                    showroomList.setVisibility(View.GONE);
                    reloadTablesAsync(AccountSelection.showroomsDef);
                    return;
                }
            }
            // Lists only visible showrooms that own at least one visible table, limited to
            // children of the default showroom when one is set.
            String sql = " select Number, GUID, '' as Code, " + AppContext.getNameField() + " as Name, Color as Color from Showrooms ";
            sql += " where IsView = 1 ";
            sql += " and GUID in (select ShowroomGUID from Tables where IsView = 1)";
            if (!AccountSelection.showroomsDef.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and ParentGUID = '" + AccountSelection.showroomsDef + "'";
            }
            sql += " order by Ord, Name ";
            BillItemsLoader showroomAdapter = new BillItemsLoader(19);
            showroomAdapter.loadData(this, null, AppContext.getDb(), sql, false, AppConstants.getDatabaseFolder(), "Name", -1, SettingsStore.isVisible);
            showroomAdapter.menu = new MapTableCallback(this, 0);
            // The loaded adapter is handed to the list on the UI thread.
            runOnUiThread(new CursorUiTask(this, showroomAdapter, 23));
        } catch (Exception e) {
            ArbGlobal.addError("Acc464", e);
        }
    }

    public final void reloadTablesAsync(String guid) {
        try {
            // Set before the task starts, so any load still pending for a previously chosen
            // showroom returns early at its selectedGuid check.
            selectedGuid = guid;
            ProgressDialog progressDialog0 = ProgressDialog.show(MapTable.this, "", AppContext.getLang(R.string.acc_db_progress_loading), true);
            new BackgroundTask4(this, guid, progressDialog0, 7).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1209", e);
        }
    }

    /**
     * Loads the tables of a showroom, either through the stored procedure or a plain query. Loads
     * run one at a time; a load for a showroom that is no longer the selected one is skipped.
     */
    public static synchronized void loadTables(MapTable activity, String showroomGuid) throws Exception {
        if (!showroomGuid.equals(activity.selectedGuid))
            return;
        String sql;
        double price = 0.0;
        if (SettingsStore.usesProcedures()) {
            // two3 is false only in billing mode 5; modes 2, 3 and 5 also pass the host GUID and
            // set three to false, the others pass the zero GUID and three true.
            boolean two3 = AccountUtils.billingMode != 5;
            String tmp = "00000000-0000-0000-0000-000000000000";
            String poc = AccountSelection.isShowCustomerTablesMap ? " as Notes " : "";
            boolean three = true;
            if (AccountUtils.billingMode == 2 || AccountUtils.billingMode == 3 || AccountUtils.billingMode == 5) {
                tmp = SettingsStore.hostGuid;
                three = false;
            }
            // The last argument is a quoted list of column aliases, with Notes added only when
            // customer names are shown on the map.
            sql = " exec proTableMap " + SqlLiterals.quoteGuid(showroomGuid) + ", " + SqlLiterals.quoteGuid(tmp) + ", " + SqlLiterals.toSqlBit(SettingsStore.isPrintReceiptOn) + ", " + SqlLiterals.toSqlBit(three) + ", " + SqlLiterals.toSqlBit(two3) + ", ' as Color as Code as Price as Time as Extra0GUID as Extra1GUID " + poc + " '";
        } else {
            // Without procedures, the grand total is a separate sum of TotalNet over bills on
            // tables with StateBill below 2; in modes 2, 3 and 5 it stays 0.
            if (!(AccountUtils.billingMode == 2
                    || AccountUtils.billingMode == 3
                    || AccountUtils.billingMode == 5)) {
                String key = " select sum(Pos.TotalNet) as Total from Pos where TableGUID <> '00000000-0000-0000-0000-000000000000' and IsRecycleBin = 0 and StateBill < " + 2;
                price = AppContext.getDb().getDoubleSQL(key, "Total", 0.0);
            }
            sql = " select Tables.Number,  Tables.GUID,  Tables." + AppContext.getNameField() + " as Name, ";
            sql += " coalesce(Hosts." + AppContext.getNameField() + ", '') as Code, ";
            if (AccountSelection.isShowCustomerTablesMap) {
                sql += " coalesce(Customers." + AppContext.getNameField() + ", '') as Notes, ";
            }
            sql += " coalesce(Pos.DateTime, '') as Time, ";
            // Mode 5 shows every table price as 0.
            sql += AccountUtils.billingMode == 5 ? " 0 as Price, " : " coalesce(Pos.TotalNet, 0) as Price, ";
            sql += " coalesce(Pos.GUID, '00000000-0000-0000-0000-000000000000') as Extra0GUID, ";
            sql += " coalesce(Pos.PosPatternsGUID, '00000000-0000-0000-0000-000000000000') as Extra1GUID, ";
            // Row color follows the bill: StateBill 0 with TypeBill 3 gives 13346421, StateBill 0
            // with Printer 0 gives 16358569, other StateBill 0 gives 15962624, StateBill 1 gives
            // 12046695, and a table with no matching bill (StateBill coalesced to -1) gives
            // 16777215.
            sql += " Case coalesce(Pos.StateBill, -1) " + "   When 0 then ";
            sql += "     Case coalesce(Pos.TypeBill, -1) ";
            sql += "     When 3 then 13346421 ";
            sql += "       else ";
            sql += "       Case coalesce(Pos.Printer, 0) ";
            sql += "       When 0 then 16358569 ";
            sql += "         else 15962624 ";
            sql += "      end ";
            sql += "        end ";
            sql += "   When 1 then 12046695 ";
            sql += "   else 16777215   end as Color ";
            sql += " from Tables ";
            // A left join keeps tables that have no open bill; their bill columns fall back to the
            // coalesce defaults above.
            sql += " left join Pos on Pos.TableGUID = Tables.GUID and IsRecycleBin = 0 and StateBill < " + 2;
            sql += " left join Hosts on Pos.HostGUID = Hosts.GUID ";
            sql += " left join Customers on Pos.CustomerGUID = Customers.GUID ";
            sql += " where Tables.IsView = 1 ";
            if (!showroomGuid.equals("00000000-0000-0000-0000-000000000000")) {
                // A chosen showroom shows its own tables, tables with the zero showroom GUID, and
                // tables of its direct child showrooms only.
                sql += " and ( ShowroomGUID = '" + showroomGuid + "'";
                sql += " or ShowroomGUID = '00000000-0000-0000-0000-000000000000'";
                sql += " or ShowroomGUID in (select sh.GUID from Showrooms as sh where sh.ParentGUID = '" + showroomGuid + "')";
                sql += " )";
            }
            if (AccountUtils.billingMode == 2 || AccountUtils.billingMode == 3 || AccountUtils.billingMode == 5) {
                // only tables without host or of the current host
                sql += " and ((Tables.HostGUID = '00000000-0000-0000-0000-000000000000') or (Tables.HostGUID = '" + SettingsStore.hostGuid + "'))";
            }
            sql += " order by Tables.Ord, Tables.Name ";
        }
        ArbDbSQL ddb = AppContext.getDb();
        activity.tableAdapter.loadData(activity, null, ddb, sql, true, AppConstants.getDatabaseFolder(), "Name", -1, SettingsStore.isVisible);
        // In procedure mode the grand total comes from the adapter's totalNet after loading, not
        // from a separate query.
        if (SettingsStore.usesProcedures()) {
            price = activity.tableAdapter.totalNet;
        }
        activity.runOnUiThread(new UiUpdateTask(activity, price, 2));
        // item handlers are attached only once
        if (activity.firstLoad) {
            activity.firstLoad = false;
            activity.tableAdapter.listener = new MapTableCallback(activity, 1);
            if (AccountUtils.billingMode != 10) {
                activity.tableAdapter.menu = activity.tableAdapter.listener;
            }
        }
    }

    /**
     * Marks a bill printed, starts its print job and reloads the map; billing modes 2, 3 and 10
     * return without doing anything.
     */
    public static void printAndOpenBill(MapTable activity, String billGuid, String patternGuid) {
        try {
            if (AccountUtils.billingMode == 2 || AccountUtils.billingMode == 3 || AccountUtils.billingMode == 10) {
                return;
            }
            String sql = " select IsCloseAfterPrint from PosPatterns " + " where GUID = '" + patternGuid + "' ";
            ArbDbCursor ddb = AppContext.getDb().rawQuery(sql);
            // Stays false when the pattern GUID matches no row, so the bill is marked printed
            // without being closed.
            boolean isCloseAfterPrint = false;
            try {
                ddb.moveToFirst();
                if (!ddb.isAfterLast()) {
                    isCloseAfterPrint = ddb.getBool("IsCloseAfterPrint");
                }
            } finally {
                ddb.close();
            }
            PosSalesBase.markPrinted(billGuid, isCloseAfterPrint);
            PrintOptions opts = new PrintOptions(0);
            opts.title = AppContext.getLang(R.string.btn_print);
            AppContext.printerManager.startDocumentThread(activity, billGuid, "00000000-0000-0000-0000-000000000000", true, false,
                AppContext.userGuid, AccountSelection.isPrintRemoteSystem, AccountSelection.isPrintPreview, false, activity.canFinish, opts);
            // Reloads so the printed bill's table shows its new color.
            activity.reloadTablesAsync(activity.selectedGuid);
        } catch (Exception e) {
            ArbGlobal.addError("Acc466", e);
            activity.showMes(e.getMessage());
        }
    }

    /**
     * Opens the POS screen for the billing mode, either for an existing bill or a new bill on a table.
     */
    public static void openPosScreen(MapTable activity, String billGuid, String patternGuid, String tableGuid) {
        try {
            Intent m = null;
            if (AccountUtils.billingMode == 5) {
                m = new Intent(activity, PosMenu.class);
                m.putExtra("TypeMenu", 0);
            } else if (AccountUtils.billingMode == 2 || AccountUtils.billingMode == 3) {
                m = new Intent(activity, PosWaiter.class);
            } else {
                m = new Intent(activity, PosTouchBase.class);
            }
            if (billGuid.equals("00000000-0000-0000-0000-000000000000")) {
                // For a new bill the pattern comes from the billing mode (modes 2, 3, 5 use the
                // first POS pattern, others the default pattern), so the patternGuid argument is
                // used only for an existing bill.
                m.putExtra("PatternsGUID", AccountUtils.billingMode == 2 || AccountUtils.billingMode == 3 || AccountUtils.billingMode == 5 ? SettingsStore.firstPosPatternGuid : AccountSelection.posPatternsDef);
                m.putExtra("TableGUID", tableGuid);
            } else {
                m.putExtra("GUID", billGuid);
                m.putExtra("PatternsGUID", patternGuid);
            }
            activity.startActivity(m);
        } catch (Exception e) {
            ArbGlobal.addError("Acc465", e);
        }
    }

    @Override
    public final void finish() {
        try {
            // Refreshes the main screen's balance before closing; if that throws, super.finish is
            // skipped and this screen stays open.
            AppContext.mainActivity.reloadBalance("quit");
            super.finish();
        } catch (Exception e) {
            ArbGlobal.addError("DB202", e);
        }
    }

}
