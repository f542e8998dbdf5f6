/*
 * Shows the visible restaurant tables, optionally narrowed to one showroom, each with its open
 * bill, host name, bill time and net price, plus a total of open bills. onCreate builds the views
 * and calls loadShowrooms, which either loads one showroom's tables directly or fills the showroom
 * list. Choosing a showroom, pressing refresh or resuming the activity goes through
 * loadTablesWithDialog, which runs the static loadTables on a worker thread behind a progress
 * dialog. showroomGuid holds the showroom that reload uses again. openTable and printBill start
 * the bill screen or print a bill, and printBill then reloads the list.
 */
package acc.app.accapp;

import a.AppContext2;
import a.ItemClickListener;
import a.ReloadListener;
import a.ShowTotalRunnable;
import a.SqlFormat;

import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.DbListAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import b.ListDialogFactory;
import b.TableListLoader;

import com.taldavik.admin.R;

import d.AccountSelection;
import d.AppContext;
import d.AppSettings;
import d.BillPreviewData;
import d.FontSize;
import d.PriceTypes;

public class MapTable extends AccBaseActivity {
    public static final int DEFAULT_INDEX;
    public boolean autoPrint;
    public TextView titleView;
    public String showroomGuid;
    public TableListLoader tableAdapter;
    public ListView tableList;
    public ListView showroomList;
    /**
     * Counts table-load requests, so a worker thread can tell whether a newer request was made
     * after it started. It is also the lock that keeps two loads from running at once.
     */
    private final AtomicInteger loadSequence = new AtomicInteger();

    static {
        DEFAULT_INDEX = 0;
    }

    public MapTable() {
        this.autoPrint = true;
        // The all-zero GUID stands for "no showroom", so the first reload in onResume lists tables
        // from every showroom unless loadShowrooms picked one first.
        this.showroomGuid = "00000000-0000-0000-0000-000000000000";
    }

    /**
     * Runs on the worker thread started by loadTablesWithDialog. It builds the query, loads it
     * into a new TableListLoader, and posts the total to the UI thread.
     */
    public static void loadTables(MapTable table, String showroomGuid) {
        try {
            String total;
            table.showroomGuid = showroomGuid;
            String emptyTotal = "";
            int businessType = SqlFormat.businessType;
            // The total of open bills is not shown for business types 2, 3 and 5
            if((businessType == 2) || (businessType == 3) || (SqlFormat.businessType == 5)) {
                total = emptyTotal;
            }
            else {
                // Sums TotalNet over bills that are tied to a table, are not in the recycle bin
                // and have StateBill below 2. getValueSQL falls back to "0" when no value comes
                // back.
                total = " select sum(Pos.TotalNet) as Total from Pos where TableGUID <> \'" + "00000000-0000-0000-0000-000000000000\' and IsRecycleBin = 0 and StateBill < " + Integer.toString(2);
                total = AppContext.getDatabase().getValueSQL(total, "Total", "0");
            }
            // Tables come first and Pos is left-joined, so a table with no open bill still
            // appears. For such a table, coalesce gives the all-zero GUID for Hold and Extra0GUID,
            // an empty Code and Time, and a Price of 0.
            String sql = " select Tables.Number, Tables.GUID, coalesce(Pos.GUID, \'00000000-0000-0000-0000-000000000000\') as Hold,   Tables." + AppContext.getNameField() + " as Name, ";
            sql += (" coalesce(Hosts." + AppContext.getNameField() + ", \'\') as Code, ");
            sql += " coalesce(Pos.DateTime, \'\') as Time, ";
            if(SqlFormat.businessType == 5) {
                sql += " 0 as Price, ";
            }
            else {
                sql += " coalesce(Pos.TotalNet, 0) as Price, ";
            }

            sql += " coalesce(Pos.GUID, \'" + "00000000-0000-0000-0000-000000000000\') as Extra0GUID, ";
            sql += " coalesce(Pos.PosPatternsGUID, \'" + "00000000-0000-0000-0000-000000000000\') as Extra1GUID ";
            sql += " from Tables ";
            // These bill conditions sit in the join, not in the where clause, so filtering out
            // closed bills does not drop the table row itself.
            sql += (" left join Pos on Pos.TableGUID = Tables.GUID and IsRecycleBin = 0 and StateBill < " + Integer.toString(2));
            sql += " left join Hosts on Pos.HostGUID = Hosts.GUID ";
            sql += " where Tables.IsView = 1 ";
            // Restrict to the showroom, tables without a showroom and its child showrooms
            if(!showroomGuid.equals("00000000-0000-0000-0000-000000000000")) {
                sql = (sql + " and (") + (" ShowroomGUID = \'" + showroomGuid + "\'");
                sql = (sql + " or ShowroomGUID = \'" + "00000000-0000-0000-0000-000000000000\'");
                // Only direct children are matched, through ParentGUID = showroomGuid, not deeper
                // descendants. For example, with showroom S, a table in a child C of S is listed,
                // but a table in a child of C is not.
                sql = (sql + " or ShowroomGUID in (select sh.GUID from Showrooms as sh where sh.ParentGUID = " + ("\'" + showroomGuid + "\'") + ")") + " )";
            }

            if((SqlFormat.businessType == 2) || (SqlFormat.businessType == 3) || (SqlFormat.businessType == 5)) {
                // For these business types, only tables with no host or with the current device's
                // host are listed.
                sql = (sql + " and ((Tables.HostGUID = \'" + "00000000-0000-0000-0000-000000000000") + "\') or (Tables.HostGUID = \'" + AppContext.hostGuid + "\'))";
            }

            sql += " order by Tables.Ord ";
            // A new adapter is made on each load, and the listeners are attached to it only after
            // load returns.
            table.tableAdapter = new TableListLoader();
            table.tableAdapter.load(table, null, AppContext.getDatabase(), sql, true, PriceTypes.getAll(), "Name", -1, AppSettings.pageSize);
            table.runOnUiThread(new ShowTotalRunnable(table, total));
            table.tableAdapter.selectListener = new ReloadListener(table);
            // With business type 10 no action listener is set, so tapping a table does nothing
            // through this adapter.
            if(SqlFormat.businessType != 10) {
                table.tableAdapter.actionListener = new ItemClickListener(table);
            }
        }
        catch(Exception error) {
            ArbGlobal.addError("Acc464", error);
        }
    }

    /**
     * Reads AppConfig.selectedShowroomGuid. When a showroom is selected, only its direct visible
     * children are listed. When none is selected, every visible showroom is listed.
     */
    public final void loadShowrooms() {
        try {
            // A selected showroom without child showrooms shows its tables directly
            if(!AppConfig.selectedShowroomGuid.equals("00000000-0000-0000-0000-000000000000")) {
                String where = "(IsView = 1) and ParentGUID = \'" + AppConfig.selectedShowroomGuid + "\'";
                if(AppContext.getReadDatabase().getCount("Showrooms", where) == 0) {
                    // 8 is View.GONE. The list is hidden because there are no child showrooms to
                    // pick from.
                    this.showroomList.setVisibility(8);
                    this.loadTablesWithDialog(AppConfig.selectedShowroomGuid);
                    return;
                }
            }

            String sql = " select Number, GUID, \'\' as Code, " + AppContext.getNameField() + " as Name," + " Color as Color from Showrooms ";
            sql += " where IsView = 1 ";
            if(!AppConfig.selectedShowroomGuid.equals("00000000-0000-0000-0000-000000000000")) {
                sql = (sql + " and ParentGUID = " + "\'" + AppConfig.selectedShowroomGuid + "\'");
            }

            sql += " order by Ord ";
            // Each pick in the showroom list reloads the tables for the picked GUID.
            ListDialogFactory showroomAdapter = new ListDialogFactory(19);
            showroomAdapter.load(this, null, AppContext.getReadDatabase(), sql, false, PriceTypes.getAll(), "Name", -1, AppSettings.pageSize);
            showroomAdapter.selectListener = new DbListAdapter.SelectListener() {
                @Override
                public final void onSelect(AccountSelection selection) {
                    loadTablesWithDialog(selection.guid);
                }
            };
            // The adapter is attached on the UI thread. An empty result hides the list, otherwise
            // the first showroom is selected. If the list is empty, no table load starts here, and
            // the tables come from onResume's reload.
            this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        showroomList.setAdapter(showroomAdapter);
                        if(showroomAdapter.rowCount == 0) {
                            showroomList.setVisibility(8);
                        }
                        else {
                            showroomAdapter.selectItem(0);
                        }
                    }
                    catch(Exception error) {
                        ArbGlobal.addError("Acc464", error);
                    }
                }
            });
        }
        catch(Exception error) {
            ArbGlobal.addError("Acc464", error);
        }
    }

    /**
     * Picks the bill screen by business type: PosMenu for 5, PosWaiter for 2 and 3, and
     * PosTouchBase for every other type.
     */
    public static void openTable(MapTable table, String posGuid, String patternsGuid, String tableGuid) {
        Intent intent;
        try {
            if(SqlFormat.businessType == 5) {
                intent = new Intent(table, PosMenu.class);
                intent.putExtra("TypeMenu", 0);
            }
            else {
                if((SqlFormat.businessType != 2) && (SqlFormat.businessType != 3)) {
                    intent = new Intent(table, PosTouchBase.class);
                }
                else {
                    intent = new Intent(table, PosWaiter.class);
                }
            }

            // A free table opens a new bill, an occupied one opens its bill
            if(posGuid.equals("00000000-0000-0000-0000-000000000000")) {
                // For a new bill, business types 2, 3 and 5 use the default pattern, and the other
                // types use the pattern chosen in AppConfig.
                String newPatternsGuid = SqlFormat.businessType == 2 || SqlFormat.businessType == 3 ? AppContext.defaultPatternsGuid : SqlFormat.businessType == 5 ? AppContext.defaultPatternsGuid : AppConfig.selectedPatternsGuid;
                intent.putExtra("PatternsGUID", newPatternsGuid);
                intent.putExtra("TableGUID", tableGuid);
            }
            else {
                // For an existing bill, its GUID and its own pattern are passed, not a default
                // one.
                intent.putExtra("GUID", posGuid);
                intent.putExtra("PatternsGUID", patternsGuid);
            }

            table.startActivity(intent);
        }
        catch(Exception error) {
            ArbGlobal.addError("Acc465", error);
        }
    }

    /**
     * Printing is skipped for business types 2, 3 and 10. Otherwise the bill's pattern decides
     * whether the bill closes after printing, and AppContext2.canAutoPrint makes the final
     * decision.
     */
    public static void printBill(MapTable table, String posGuid, String patternsGuid) {
        try {
            if(SqlFormat.businessType != 2 && SqlFormat.businessType != 3 && SqlFormat.businessType != 10) {
                String sql = " select IsCloseAfterPrint from PosPatterns  where GUID = \'" + patternsGuid + "\' ";
                boolean closeAfterPrint = false;
                ArbDbCursor cursor = null;
                try {
                    cursor = AppContext.getReadDatabase().rawQuery(sql);
                    cursor.moveToFirst();
                    // If no pattern row matches patternsGuid, closeAfterPrint stays false.
                    if(!cursor.isAfterLast()) {
                        closeAfterPrint = cursor.getBool("IsCloseAfterPrint");
                    }

                }
                catch(Throwable error) {
                    // The cursor is closed here on failure before the error is rethrown to the
                    // outer catch. On success it is closed just after this block.
                    if(cursor != null) {
                        cursor.close();
                    }

                    throw error;
                }

                cursor.close();
                if(AppContext2.canAutoPrint(posGuid, closeAfterPrint)) {
                    BillPreviewData previewData = new BillPreviewData(0);
                    previewData.title = AppContext.getLang(R.string.pos);
                    AppContext2.billPrinter.openBill(table, posGuid, "00000000-0000-0000-0000-000000000000", true, false, AppContext.defaultPrinter, AppConfig.printerName, AppConfig.printMode, false, table.autoPrint, previewData);
                    // Reloads after printing so the list reflects any change the print made to the
                    // bill.
                    table.reload();
                }
            }

        }
        catch(Exception error) {
            ArbGlobal.addError("Acc466", error);
        }
    }

    public final void setTitle() {
        try {
            this.titleView = this.findViewById(R.id.textTitle);
            // The current colors are saved because setTextAppearance replaces the text color. They
            // are put back once the size is applied.
            ColorStateList textColors = this.titleView.getTextColors();
            if(AppSettings.fontSize == FontSize.Small) {
                this.titleView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            }
            else {
                this.titleView.setTextAppearance(this, android.R.style.TextAppearance_Large);
            }

            this.titleView.setTextColor(textColors);
            this.titleView.setText(AppContext.getLang(R.string.state_tables));
        }
        catch(Exception error) {
            ArbGlobal.addError("Acc961", error);
        }
    }

    public final void reload() {
        this.loadTablesWithDialog(this.showroomGuid);
    }

    /**
     * Runs on the calling thread: it shows the dialog, stores guid in showroomGuid and takes a
     * sequence number. The worker thread only runs loadTables if no newer request has bumped the
     * counter by then. Example: requests 1 and 2 start quickly one after another; if thread 1
     * reaches its check after request 2 was made, it skips loading and only request 2's showroom
     * is shown. The dialog is cancelled in every case.
     */
    public final void loadTablesWithDialog(String guid) {
        try {
            String message = AppContext.getLang(R.string.loading_please_wait);
            ProgressDialog dialog = ProgressDialog.show(this, "", message, true);
            this.showroomGuid = guid;
            int sequence = this.loadSequence.incrementAndGet();
            new Thread() {
                @Override
                public final void run() {
                    try {
                        synchronized(loadSequence) {
                            if(sequence == loadSequence.get()) {
                                loadTables(MapTable.this, guid);
                            }
                        }
                    }
                    catch(Exception error) {
                        ArbGlobal.addError("Acc526", error);
                    }
                    finally {
                        dialog.cancel();
                    }
                }
            }.start();
        }
        catch(Exception error) {
            ArbGlobal.addError("Acc621", error);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.state_table);
        try {
            this.setLayoutColorAndLang();
            ((ImageView)this.findViewById(R.id.imageMenu)).setOnClickListener(new MenuClickListener());
            ((ImageView)this.findViewById(R.id.imageRefresh)).setOnClickListener(new RefreshClickListener());
            ImageView favoritesView = this.findViewById(R.id.imageFavorites);
            favoritesView.setOnClickListener(new FavoritesClickListener());
            favoritesView.setOnLongClickListener(new FavoritesLongClickListener());
            // 0 is View.VISIBLE. The favorites area is shown only for business types 1 and 12.
            if((SqlFormat.businessType == 1) || (SqlFormat.businessType == 12)) {
                this.findViewById(R.id.layoutFavorites).setVisibility(0);
            }

            this.tableList = this.findViewById(R.id.listTable);
            this.showroomList = this.findViewById(R.id.listShowrooms);
            // setTitle must run before the title listeners below, because it is where titleView is
            // looked up.
            this.setTitle();
            this.loadShowrooms();
            TextView titleText = this.findViewById(R.id.textTitle);
            titleText.setOnClickListener(new TitleClickListener());
            titleText.setOnLongClickListener(new TitleLongClickListener());
        }
        catch(Exception error) {
            ArbGlobal.addError("Acc960", error);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads on every resume, so bills changed in the screens opened by openTable show up on
        // return.
        this.reload();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    public final class RefreshClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            MapTable.this.reload();
        }
    }

}
