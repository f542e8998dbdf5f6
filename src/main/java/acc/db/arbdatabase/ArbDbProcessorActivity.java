/*
 * Diagnostic screen with two tabs: the main tab shows the counters and message logs collected by
 * the master database connection, the sync connection and bitmap tracking, and the SQL tab lets
 * the user run a query, a statement or a SQL file against the master database. onCreate builds the
 * tabs, appends the current counters to the shared ArbGlobal message log, fills the text views,
 * then wires each action view to an ActionClickListener that dispatches on the view's integer tag.
 * Query results, success messages and errors all land in messageText. resetProcessorState zeroes
 * the shared static counters and logs so that a later visit starts counting from scratch.
 */
package acc.db.arbdatabase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

import com.taldavik.admin.R;

import common.AppContext;
import common.AppSettings;

import graphics.BitmapCounters;

public class ArbDbProcessorActivity extends AccBaseActivity {

    /**
     * Output area for SQL results and errors, written by querySql, executeSql and executeSqlFile
     * and shared by tag 7; it is assigned late in onCreate, so it stays null if an earlier step
     * there throws.
     */
    public TextView messageText;
    /**
     * Holds either SQL text or a file name, depending on which button is pressed; it is prefilled
     * with the last query that ran to completion.
     */
    public ArbDBEditText sqlInput;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.arb_db_processor);

        try {
            // Tab setup sits in its own try block so a failure here is logged and the counters and
            // buttons below are still set up.
            TabHost tab_host = (TabHost) findViewById(R.id.tab_host);
            tab_host.setup();

            TabHost.TabSpec spec;

            spec = tab_host.newTabSpec("tabProcessor");
            spec.setIndicator(getLang(R.string.main));
            spec.setContent(R.id.tabProcessor);
            tab_host.addTab(spec);

            spec = tab_host.newTabSpec("tabSQL");
            spec.setIndicator(getLang(R.string.sql));
            spec.setContent(R.id.tabSQL);
            tab_host.addTab(spec);

        } catch (Exception ex) {
            ArbGlobal.addError("DB153", ex);
        }

        try {

            float h = AppContext.context.getResources().getDimension(arb.mhm.arbbarcode.R.dimen.arb_dimens);
            // Each opening of the screen appends this separator and a fresh counter set to
            // messageMain, so the log grows across visits until resetProcessorState clears it.
            ArbGlobal.addMes("----------------------------------------------");
            ArbGlobal.addMes("Dimens: " + Float.toString(h));

            ArbGlobal.addMes("indexOpenCloseCursor: " + Integer.toString(ArbGlobal.indexOpenCloseCursor));
            if (AppContext.getMasterDb() != null) {
                ArbGlobal.addMes("IndexBmpPrint: " + Integer.toString(BitmapCounters.indexBmpPrint));
                ArbGlobal.addMes("IndexBmpRecycle: " + Integer.toString(BitmapCounters.indexBmpRecycle));
                // Bitmaps printed but not yet recycled, for example 40 printed and 35 recycled
                // gives 5 still in memory.
                ArbGlobal.addMes("IndexBmpMemory: " + Integer.toString(BitmapCounters.indexBmpPrint - BitmapCounters.indexBmpRecycle));
                ArbGlobal.addMes("ProcessorTotal: " + Integer.toString(AppContext.getMasterDb().getTotalProcessor()));
                ArbGlobal.addMes("ProcessorEdit: " + Integer.toString(AccountsEditBase.processorEditCount));
                ArbGlobal.addMes("ProcessorExecute: " + Integer.toString(AppContext.getMasterDb().indexProcessorExecute));
                ArbGlobal.addMes("ProcessorQuery: " + Integer.toString(AppContext.getMasterDb().indexProcessorQuery));
                ArbGlobal.addMes("ProcessorSelect: " + Integer.toString(AppContext.getMasterDb().indexProcessorSelect));
                ArbGlobal.addMes("ProcessorStatement: " + Integer.toString(AppContext.getMasterDb().indexProcessorStatement));
                ArbGlobal.addMes("TransactionBegin: " + Integer.toString(AppContext.getMasterDb().indexTransactionBegin));
                ArbGlobal.addMes("TransactionSuccessful: " + Integer.toString(AppContext.getMasterDb().indexTransactionSuccessful));
                ArbGlobal.addMes("TransactionRollback: " + Integer.toString(AppContext.getMasterDb().indexTransactionRollback));
                // The offline section stays hidden unless a sync connection exists and sync is
                // enabled; the share action and resetProcessorState test the same condition.
                if (AppContext.syncSql != null && !AppContext.syncDisabled) {
                    View scroll_offline = findViewById(R.id.scrollOffline);
                    scroll_offline.setVisibility(View.VISIBLE);

                    ArbGlobal.addMes("ProcessorSyncTotal: " + Integer.toString(AppContext.syncSql.getTotalProcessor()));
                    ArbGlobal.addMes("ProcessorSyncExecute: " + Integer.toString(AppContext.syncSql.indexProcessorExecute));
                    ArbGlobal.addMes("ProcessorSyncQuery: " + Integer.toString(AppContext.syncSql.indexProcessorQuery));
                    ArbGlobal.addMes("ProcessorSyncSelect: " + Integer.toString(AppContext.syncSql.indexProcessorSelect));
                    ArbGlobal.addMes("ProcessorSyncStatement: " + Integer.toString(AppContext.syncSql.indexProcessorStatement));

                    TextView textOffline = (TextView) findViewById(R.id.textOffline);
                    textOffline.setText(AppContext.syncSql.mesSQL);
                }

                TextView textSql = (TextView) findViewById(R.id.textSql);
                textSql.setText(AppContext.getMasterDb().mesSQL);
            } else {
                ArbGlobal.addMes("con Master: NULL");
            }

            // This runs after all the addMes calls above, so the displayed log already includes
            // the counters just appended.
            TextView textMes = (TextView) findViewById(R.id.textMes);
            textMes.setText(ArbGlobal.messageMain);

            Button button;
            ImageView imageButton;

            // The tag selects the action performed by ActionClickListener
            button = (Button) findViewById(R.id.butShareSQL);
            button.setTag(7);
            button.setOnClickListener(new ActionClickListener());

            button = (Button) findViewById(R.id.buttonFileSQL);
            button.setTag(6);
            button.setOnClickListener(new ActionClickListener());

            button = (Button) findViewById(R.id.buttonExecuteSQL);
            button.setTag(5);
            button.setOnClickListener(new ActionClickListener());

            button = (Button) findViewById(R.id.buttonSelectSQL);
            button.setTag(4);
            button.setOnClickListener(new ActionClickListener());

            imageButton = (ImageView) findViewById(R.id.imageBarcode);
            imageButton.setTag(3);
            imageButton.setOnClickListener(new ActionClickListener());

            button = (Button) findViewById(R.id.butShare);
            button.setTag(2);
            button.setOnClickListener(new ActionClickListener());

            button = (Button) findViewById(R.id.butClear);
            button.setTag(1);
            button.setOnClickListener(new ActionClickListener());

            button = (Button) findViewById(R.id.buttonCancel);
            // Tag 0 only closes the screen, and a long press opens the message dialog instead.
            button.setTag(0);
            button.setOnClickListener(new ActionClickListener());
            button.setOnLongClickListener(new ArbCompatActivity.show_mes_dialog());

            imageButton = (ImageView) findViewById(R.id.imageMenu);
            // The menu image has no tag because it uses its own listener rather than
            // ActionClickListener.
            imageButton.setOnClickListener(new MenuClickListener());

            messageText = (TextView) findViewById(R.id.textMesSQL);

            sqlInput = (ArbDBEditText) findViewById(R.id.textSelectSql);
            // The saved query is loaded only when a master connection exists; the first time, the
            // default query on Groups is shown.
            if (AppContext.getMasterDb() != null) {
                sqlInput.setText(AppSettings.getStr("select_sql_last", "select * from Groups"));
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB153", ex);
        }
    }

    public final class ActionClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            try {
                // The tag is unboxed to int; any failure in the chosen action is caught below and
                // logged under DB084.
                int index = (int) v.getTag();
                if (index == 7) {
                    ArbInternet.shareText(AppContext.context, "", messageText.getText().toString());
                } else if (index == 6) {
                    executeSqlFile(sqlInput.getText().toString());
                } else if (index == 5) {
                    executeSql(ArbDbProcessorActivity.this, sqlInput.getText().toString());
                } else if (index == 4) {
                    querySql(ArbDbProcessorActivity.this, sqlInput.getText().toString());
                } else if (index == 3) {
                    AppContext.startBarcodeScan(ArbDbProcessorActivity.this, 6);
                } else {
                    // Tags 0, 1 and 2 all end by closing the screen: 2 shares the three logs and
                    // then resets, 1 only resets, and 0 leaves the counters untouched.
                    if (index == 2) {
                        TextView textMes = (TextView) findViewById(R.id.textMes);
                        TextView textSql = (TextView) findViewById(R.id.textSql);
                        TextView textOffline = (TextView) findViewById(R.id.textOffline);

                        // Each log is passed to its own shareText call rather than being joined
                        // into one text.
                        ArbInternet.shareText(AppContext.context, "", textMes.getText().toString());
                        ArbInternet.shareText(AppContext.context, "", textSql.getText().toString());

                        if (AppContext.syncSql != null && !AppContext.syncDisabled)
                            ArbInternet.shareText(AppContext.context, "", textOffline.getText().toString());

                        resetProcessorState();
                    }
                    else if (index == 1) resetProcessorState();

                    finish();
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB084", ex);
            }
        }
    }

    /**
     * Rebuilds messageText from scratch: each row becomes its column strings joined by a tab, a
     * bar and a tab, and rows are separated by a blank line, so a row (1, "A") followed by (2,
     * "B") shows as "1\t|\tA", an empty line, then "2\t|\tB". An empty result leaves the text
     * empty.
     */
    public static void querySql(ArbDbProcessorActivity activity, String sql) {
        try {
            activity.messageText.setText("");
            ArbDbCursor cu = AppContext.getMasterDb().rawQuery(sql);
            try {
                cu.moveToFirst();
                while (!cu.isAfterLast()) {
                    String line = "";
                    for (int i = 0; i < cu.getColumnCount(); i++) {
                        if (!line.equals("")) line += "\t|\t";
                        line += cu.getStr(i);
                    }
                    // Rows whose columns all render as empty text are not added.
                    if (!line.equals("")) {
                        // New rows are appended by reading back the current text of the view and
                        // setting the longer string.
                        String mes = activity.messageText.getText().toString();
                        if (!mes.equals("")) mes += "\n\n";
                        activity.messageText.setText(mes + line);
                    }
                    cu.moveToNext();
                }
            } catch (Throwable t) {
                if (cu != null) {
                    cu.close();
                }
                throw t;
            }
            cu.close();

            // The query is saved only after every row was read, so the prefill in onCreate shows
            // the last query that completed.
            AppSettings.setStr("select_sql_last", sql);

        } catch (Exception ex) {
            ArbGlobal.addError("DB018", ex);
            activity.messageText.setText(ex.getMessage());
        }
    }

    /**
     * Runs the SQL file named by the argument, which comes from the input field or from a barcode
     * scan.
     */
    public final void executeSqlFile(String filename) {
        try {
            // Clearing messageError first lets the check below detect errors that executeFileStr
            // records in it instead of throwing.
            ArbGlobal.messageError = "";
            AppContext.getMasterDb().executeFileStr(filename);
            if (ArbGlobal.messageError.equals(""))
                messageText.setText(getLang(R.string.successfully));
            else
                messageText.setText(ArbGlobal.messageError);
        } catch (Exception ex) {
            ArbGlobal.addError("DB018", ex);
            messageText.setText(ArbGlobal.messageError);
        }
    }

    public static void executeSql(ArbDbProcessorActivity activity, String sql) {
        try {
            AppContext.getMasterDb().execSQL(sql);
            activity.messageText.setText(activity.getLang(R.string.successfully));
        } catch (Exception ex) {
            ArbGlobal.addError("DB018", ex);
            // The failing statement is echoed under the error message so the user sees both.
            activity.messageText.setText(ex.getMessage() + "\n" + sql);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 6 is the barcode scan started from the barcode image
        if (requestCode == 6) {
            try {
                if (resultCode == RESULT_OK) {
                    String filename = intent.getStringExtra("SCAN_RESULT");
                    executeSqlFile(filename);
                } else if (resultCode == RESULT_CANCELED) {
                    showMes(AppContext.getLangStr(R.string.cancel_barcode));
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB018", ex);
            }
        }
    }

    // Clears the collected messages and the processor counters of the master and sync connections
    public static void resetProcessorState() {
        try {
            ArbGlobal.messageMain = "";
            AccountsEditBase.processorEditCount = 0;
            ArbGlobal.indexOpenCloseCursor = 0;
            // Master counters are reset only when the connection exists, so this method can run
            // before a database is open.
            if (AppContext.getMasterDb() != null) {
                AppContext.getMasterDb().mesSQL = "";
                AppContext.getMasterDb().indexProcessorTotal = 0;
                AppContext.getMasterDb().indexProcessorExecute = 0;
                AppContext.getMasterDb().indexProcessorQuery = 0;
                AppContext.getMasterDb().indexProcessorSelect = 0;
                AppContext.getMasterDb().indexProcessorStatement = 0;
                AppContext.getMasterDb().indexTransactionBegin = 0;
                AppContext.getMasterDb().indexTransactionSuccessful = 0;
                AppContext.getMasterDb().indexTransactionRollback = 0;
            }
            // Under the same condition used for display, a sync connection with sync disabled
            // keeps its counts.
            if (AppContext.syncSql != null && !AppContext.syncDisabled) {
                AppContext.syncSql.mesSQL = "";
                AppContext.syncSql.indexProcessorTotal = 0;
                AppContext.syncSql.indexProcessorExecute = 0;
                AppContext.syncSql.indexProcessorQuery = 0;
                AppContext.syncSql.indexProcessorSelect = 0;
                AppContext.syncSql.indexProcessorStatement = 0;
                AppContext.syncSql.indexTransactionBegin = 0;
                AppContext.syncSql.indexTransactionSuccessful = 0;
                AppContext.syncSql.indexTransactionRollback = 0;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB146", ex);
        }
    }

}
