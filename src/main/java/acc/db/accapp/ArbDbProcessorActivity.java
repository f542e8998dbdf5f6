/*
 * Shows a diagnostics and SQL console screen in two tabs. onCreate writes counters for the main
 * database, the sync database and printed page bitmaps through ArbGlobal.addMes and fills the
 * message panels. It then wires the buttons and prefills the last query. The static executeSql and
 * runQuery and the instance executeFile run text against a given ArbDbSQL and report into
 * messageView, so onCreate must have assigned that view first. A scan result arriving with request
 * code 6 goes through executeFile, and resetCounters zeroes most of the counters onCreate reports.
 */
package acc.db.accapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import app.printer.BasePrinter;
import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

public class ArbDbProcessorActivity extends BaseActivity2 {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below.
        this.setContentView(R.layout.arb_db_activity_processor);
        try {
            TabHost tHost = (TabHost)findViewById(R.id.tabProsesor);
            // A TabHost found by id needs setup() before tabs can be added.
            tHost.setup();
            // Tab tags are internal names; the indicators are localized strings and the contents
            // are views already in the layout.
            TabHost.TabSpec tabMessage = tHost.newTabSpec("tabProcessor");
            tabMessage.setIndicator(this.getLang(R.string.arb_str_massage));
            tabMessage.setContent(R.id.tabProcessor);
            tHost.addTab(tabMessage);
            TabHost.TabSpec tabExecute = tHost.newTabSpec("tabSQL");
            tabExecute.setIndicator(this.getLang(R.string.arb_str_execute));
            tabExecute.setContent(R.id.tabExecuteSQL);
            tHost.addTab(tabExecute);
        }catch (Exception e){
            ArbGlobal.addError("DB153", e); 
        }
        try{
            float iDim = AppContext.context.getResources().getDimension(arb.mhm.arbstandard.R.dimen.arb_dimens);
            // A separator line comes first, so each visit's counters start on a new block.
            ArbGlobal.addMes("----------------------------------------------");
            ArbGlobal.addMes("Dimens: " + Float.toString(iDim));
            ArbGlobal.addMes("indexOpenCloseCursor: " + Integer.toString(ArbGlobal.indexOpenCloseCursor));

            // Database counters are read only when a main database is open; otherwise a single
            // line records that it is missing.
            if(AppContext.getDb() != null)
            {
                ArbGlobal.addMes("IndexBmpPrint: " + Integer.toString(BasePrinter.pageCount));
                ArbGlobal.addMes("IndexBmpRecycle: " + Integer.toString(BasePrinter.recycleCount));
                // Pages created minus pages recycled gives the bitmaps still held, e.g. 12 printed
                // and 9 recycled leaves 3.
                int count =  BasePrinter.pageCount - BasePrinter.recycleCount;
                ArbGlobal.addMes("IndexBmpMemory: " + Integer.toString(count));

                ArbGlobal.addMes("ProcessorTotal: " + Integer.toString(AppContext.getDb().getTotalProcessor()));

                ArbGlobal.addMes("ProcessorEdit: " + Integer.toString(DbSearchEditText.queryCount));
                ArbGlobal.addMes("ProcessorExecute: " + Integer.toString(AppContext.getDb().indexProcessorExecute));
                ArbGlobal.addMes("ProcessorQuery: " + Integer.toString(AppContext.getDb().indexProcessorQuery));
                ArbGlobal.addMes("ProcessorSelect: " + Integer.toString(AppContext.getDb().indexProcessorSelect));
                ArbGlobal.addMes("ProcessorStatement: " + Integer.toString(AppContext.getDb().indexProcessorStatement));

                ArbGlobal.addMes("TransactionBegin: " + Integer.toString(AppContext.getDb().indexTransactionBegin));
                ArbGlobal.addMes("TransactionSuccessful: " + Integer.toString(AppContext.getDb().indexTransactionSuccessful));
                ArbGlobal.addMes("TransactionRollback: " + Integer.toString(AppContext.getDb().indexTransactionRollback));

                // Sync figures and the sync panel appear only when a sync database exists and the
                // app is offline; resetCounters clears the sync counters under the same condition.
                boolean noSync = false ;
                if(AppContext.syncDb == null)
                    noSync = true;
                else if(!SettingsStore.isAppOffline)
                    noSync = true;

                if(!noSync) {
                    View vSyncInfo = findViewById(R.id.layoutProcessorSync);
                    vSyncInfo.setVisibility(View.VISIBLE);
                    ArbGlobal.addMes("ProcessorSyncTotal: " + Integer.toString(AppContext.syncDb.getTotalProcessor()));
                    ArbGlobal.addMes("ProcessorSyncExecute: " + Integer.toString(AppContext.syncDb.indexProcessorExecute));
                    ArbGlobal.addMes("ProcessorSyncQuery: " + Integer.toString(AppContext.syncDb.indexProcessorQuery));
                    ArbGlobal.addMes("ProcessorSyncSelect: " + Integer.toString(AppContext.syncDb.indexProcessorSelect));
                    ArbGlobal.addMes("ProcessorSyncStatement: " + Integer.toString(AppContext.syncDb.indexProcessorStatement));

                    // The sync panel shows the total count followed by the sync database's
                    // accumulated SQL message text.
                    String mesSync = "Message Sync _ Count: " + Integer.toString(AppContext.syncDb.getTotalProcessor());
                    mesSync += "\n" + AppContext.syncDb.mesSQL;
                    TextView tSync = (TextView) findViewById(R.id.textMessageSync);
                    tSync.setText(mesSync);
                }

                String mesSQL = "Message SQL _ Count: " + Integer.toString(AppContext.getDb().getTotalProcessor());
                mesSQL += "\n" + AppContext.getDb().mesSQL;
                TextView tSQL = (TextView) findViewById(R.id.textMessageSQL);
                tSQL.setText(mesSQL);
            }
            else
                ArbGlobal.addMes("con Master: NULL");

            TextView tMessage = (TextView) findViewById(R.id.textMessageMain);
            tMessage.setText(ArbGlobal.messageMain);

            // Each clickable view gets a distinct tag from 0 to 7 and a ViewClickHandler built
            // with the same argument 3; only the tag and the view differ between them.
            Button b0 = (Button) findViewById(R.id.buttonCls1);
            b0.setTag(0);
            b0.setOnClickListener(new ViewClickHandler(this, 3));
            // Only the first clear button also opens the message dialog on a long press.
            b0.setOnLongClickListener(new ArbCompatActivity.show_mes_dialog());

            Button b1 = (Button) findViewById(R.id.buttonCls2);
            b1.setTag(1);
            b1.setOnClickListener(new ViewClickHandler(this, 3));

            Button b2 = (Button) findViewById(R.id.buttonCls3);
            b2.setTag(2);
            b2.setOnClickListener(new ViewClickHandler(this, 3));

            ImageView imageButton = (ImageView) findViewById(R.id.buttonRun);
            imageButton.setTag(3);
            imageButton.setOnClickListener(new ViewClickHandler(this, 3));

            Button bSelect = (Button) findViewById(R.id.buttonSelect);
            bSelect.setTag(4);
            bSelect.setOnClickListener(new ViewClickHandler(this, 3));
            // Select, back and next share a LongClickHandler4 built with argument 8 for long
            // presses.
            bSelect.setOnLongClickListener(new LongClickHandler4(this, 8));

            Button bBack = (Button) findViewById(R.id.buttonBackSelect);
            bBack.setTag(5);
            bBack.setOnClickListener(new ViewClickHandler(this, 3));
            bBack.setOnLongClickListener(new LongClickHandler4(this, 8));

            Button bNext = (Button) findViewById(R.id.buttonNextSelect);
            bNext.setTag(6);
            bNext.setOnClickListener(new ViewClickHandler(this, 3));
            bNext.setOnLongClickListener(new LongClickHandler4(this, 8));

            Button bScan = (Button) findViewById(R.id.buttonScanSql);
            bScan.setTag(7);
            bScan.setOnClickListener(new ViewClickHandler(this, 3));


            ImageView imageBack = (ImageView) findViewById(R.id.buttonBack);
            // The back image has no tag and uses its own listener.
            imageBack.setOnClickListener(new BackOrRunClickListener(this, 0));

            // Result panel for executeSql, runQuery and executeFile, which all write to it.
            messageView = (TextView) findViewById(R.id.textGetQuery);
            this.sqlEditor = (ArbDBEditText) findViewById(R.id.editSql);
            if(AppContext.getDb() != null) {
                // Prefills the editor with the last query runQuery completed, or a default query
                // on first use; nothing is prefilled without a database.
                this.sqlEditor.setText(SettingsStore.getStr("select_sql_last", "select * from Groups"));
            }
        }catch (Exception e){
            ArbGlobal.addError("DB153", e);
        }
    }

    /**
     * Runs a statement that returns no rows; on failure the panel shows the error message followed
     * by the SQL text so the statement can be checked.
     */
    public static void executeSql(ArbDbProcessorActivity activity, ArbDbSQL db, String text) {
        try {
            db.execSQL(text);
            activity.messageView.setText(activity.getLang(R.string.arb_str_succesful_message));
        }
        catch (Exception e){
            ArbGlobal.addError("DB018", e);
            activity.messageView.setText(e.getMessage() + "\n" + text);
        }
    }

    /**
     * Runs a whole script string; messageError is cleared first, so only text added during this
     * run decides between the success message and showing that text.
     */
    public final void executeFile(ArbDbSQL db, String file) {
        try {
            ArbGlobal.messageError = "";
            db.executeFileStr(file);
            if(ArbGlobal.messageError.equals(""))
                this.messageView.setText(this.getLang(R.string.arb_str_succesful_message));
            else
                this.messageView.setText(ArbGlobal.messageError);
        }
        catch (Exception e){
            ArbGlobal.addError("DB018", e);
            this.messageView.setText(ArbGlobal.messageError);
        }
    }

    /**
     * Prints every row into the panel, columns joined by tab, bar, tab and rows separated by a
     * blank line; rows (1, Cash) and (2, Bank) show "1 | Cash", an empty line, then "2 | Bank".
     */
    public static void runQuery(ArbDbProcessorActivity activity, ArbDbSQL db, String text) {
        try {
            activity.messageView.setText("");
            ArbDbCursor cursor = db.rawQuery(text);
            try {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String mesLine = "";
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        if (!mesLine.equals(""))
                            mesLine += "\t|\t";
                        mesLine += cursor.getStr(i);
                    }
                    // A row that yields empty text adds nothing, and the first row goes in without
                    // a leading blank line.
                    if (!mesLine.equals("")) {
                        String messageStr = activity.messageView.getText().toString();
                        if (!messageStr.equals(""))
                            activity.messageView.setText(messageStr + "\n\n" + mesLine);
                        else
                            activity.messageView.setText(mesLine);
                    }
                }
            }
            finally {
                // The cursor is closed even when reading a row throws.
                if(cursor != null)
                    cursor.close();
            }
            // The query is saved only after all rows were read without an exception, so onCreate
            // prefills only a query that ran.
            SettingsStore.setStr("select_sql_last", text);
        }
        catch (Exception e){
            ArbGlobal.addError("DB018", e);
            activity.messageView.setText(e.getMessage());
        }
    }

    /**
     * Both views are assigned in onCreate and stay null until it runs.
     */
    public TextView messageView ;
    public ArbDBEditText sqlEditor ;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 6 carries a scan result; other codes are left to the superclass call above.
        if(requestCode == 6) {
            try {
                if(resultCode == Activity.RESULT_OK) {
                    // The scanned text is treated as a script and run against the main database.
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    this.executeFile(AppContext.getDb(), contents);
                }
                else if(resultCode == Activity.RESULT_CANCELED) {
                    this.showMes(AppContext.getLang(R.string.arb_str_canseled_scan));
                }
            }
            catch (Exception e){
                ArbGlobal.addError("DB018", e);
            }
        }
    }

    /**
     * Clears the shared main message text and the query, cursor and database counters that
     * onCreate reports, but not the printer page counts; the main database is cleared only when
     * open.
     */
    public static void resetCounters() {
        try {
            ArbGlobal.messageMain = "";
            DbSearchEditText.queryCount = 0;
            ArbGlobal.indexOpenCloseCursor = 0;
            if(AppContext.getDb() != null)
            {
                AppContext.getDb().mesSQL = ""  ;
                AppContext.getDb().indexProcessorTotal = 0;
                AppContext.getDb().indexProcessorExecute = 0;
                AppContext.getDb().indexProcessorQuery = 0;
                AppContext.getDb().indexProcessorSelect = 0;
                AppContext.getDb().indexProcessorStatement = 0;
                AppContext.getDb().indexTransactionBegin = 0;
                AppContext.getDb().indexTransactionSuccessful = 0;
                AppContext.getDb().indexTransactionRollback = 0;
            }
            if(AppContext.syncDb != null && !!SettingsStore.isAppOffline)
            {
                AppContext.syncDb.mesSQL = ""  ;
                AppContext.syncDb.indexProcessorTotal = 0;
                AppContext.syncDb.indexProcessorExecute = 0;
                AppContext.syncDb.indexProcessorQuery = 0;
                AppContext.syncDb.indexProcessorSelect = 0;
                AppContext.syncDb.indexProcessorStatement = 0;
                AppContext.syncDb.indexTransactionBegin = 0;
                AppContext.syncDb.indexTransactionSuccessful = 0;
                AppContext.syncDb.indexTransactionRollback = 0;
            }
        }
        catch(Exception e) {
            ArbGlobal.addError("DB146", e);
        }
    }
}
