/*
 * Builds a chart report screen with up to five series (balance, debit, credit, total and note),
 * each shown by a text row and switched on or off by a checkbox. onCreate binds the views and
 * hides and unchecks the series that the billing mode or account settings rule out. It then runs
 * loadGraph once, and only after that attaches the checkbox listeners. loadGraph turns the
 * checkbox states, the chosen cost and the date range into a ReportQueryThread, started behind a
 * progress dialog. graphData holds the chart renderer, which getGraphData exposes, and onDestroy
 * frees its bitmap.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CostEdit;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;

public class GraphReport extends BaseActivity2 {

    /**
     * Each text row is hidden together with its checkbox below; the pairs are balance, debit,
     * credit, total and note.
     */
    public TextView balanceText;
    public TextView debitText;
    public TextView creditText;
    public TextView totalText;
    public TextView noteText;

    public CheckBox showBalanceCheck;
    public CheckBox showDebitCheck;
    public CheckBox showCreditCheck;
    public CheckBox showTotalCheck;
    public CheckBox showNoteCheck;

    public CostEdit reportCostEdit;
    public CalendarEdit startDateEdit;
    public CalendarEdit endDateEdit;

    public ImageView shareButton;
    /**
     * Created late in onCreate, so it stays null if setup failed before that point; onDestroy
     * checks for null before freeing chartBitmap.
     */
    public ChartRenderer graphData;
    /**
     * Set in onCreate and used as the key for both saveLayoutValuesById and startBackgroundJob on
     * the lytReportGraph layout.
     */
    public String screenKey;

    public static ChartRenderer getGraphData(GraphReport report) {
        return report.graphData;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception stops setup here and is logged as DB369, leaving later views unbound and
        // no checkbox listeners attached.
        try {

            screenKey = "report_graph";
            setContentView(R.layout.menu_graphreport);

            setLayoutColorAndLang();

            ImageView back = (ImageView) findViewById(R.id.butBack);
            // Back uses BackOrRunClickListener mode 0, while the run and share buttons share
            // GraphClickListener with modes 1 and 0.
            back.setOnClickListener(new BackOrRunClickListener(this, 0));

            ImageView run = (ImageView) findViewById(R.id.butReport);
            run.setOnClickListener(new GraphClickListener(this, 1));

            balanceText = (TextView) findViewById(R.id.txtBalance);
            debitText = (TextView) findViewById(R.id.txtDebit);
            creditText = (TextView) findViewById(R.id.txtCredit);
            totalText = (TextView) findViewById(R.id.txtCost);
            noteText = (TextView) findViewById(R.id.txtNote);

            showBalanceCheck = (CheckBox) findViewById(R.id.showBalanceCheck);
            showDebitCheck = (CheckBox) findViewById(R.id.showDebitCheck);
            showCreditCheck = (CheckBox) findViewById(R.id.showCreditCheck);
            showTotalCheck = (CheckBox) findViewById(R.id.showCostCheck);
            showNoteCheck = (CheckBox) findViewById(R.id.showNoteCheck);

            reportCostEdit = (CostEdit) findViewById(R.id.costEdit);
            reportCostEdit.loadCosts(this);
            // The cost picker and its title become visible only when business mode is on;
            // otherwise they keep the visibility the layout gives them.
            if (SettingsStore.isBusinessEnabled()) {
                reportCostEdit.setVisibility(View.VISIBLE);
                findViewById(R.id.txtCostTitle).setVisibility(View.VISIBLE);
            }

            TextView menuTitle = (TextView) findViewById(R.id.txtHeader);
            menuTitle.setText(AppContext.getLang(R.string.report_graph));

            shareButton = (ImageView) findViewById(R.id.butShare);
            shareButton.setOnClickListener(new GraphClickListener(this, 0));

            startDateEdit = (CalendarEdit) findViewById(R.id.editStartDate);
            startDateEdit.setDataAndRefresh(this);

            endDateEdit = (CalendarEdit) findViewById(R.id.editEndDate);
            endDateEdit.setDataAndRefresh(this);

            ((ArbDbCalendarEdit) startDateEdit).setDateParts(((ArbDbCalendarEdit) startDateEdit).year, 0, 1);

            gravityTextView(R.id.lytReportGraph);

            TextView debitTitleText = (TextView) findViewById(R.id.txtDebitTitle);
            TextView creditTitleText = (TextView) findViewById(R.id.txtCreditTitle);
            TextView totalTitleText = (TextView) findViewById(R.id.txtCostTitle);

            debitTitleText.setGravity(Gravity.CENTER);
            creditTitleText.setGravity(Gravity.CENTER);
            totalTitleText.setGravity(Gravity.CENTER);

            AppContext.getLang(R.string.report_graph);

            graphData = new ChartRenderer();

            AccountSelection.saveLayoutValuesById(this, R.id.lytReportGraph, screenKey, false, false);

            // Balance is dropped when accounts are disabled or billingMode is 12, 13 or 15;
            // unchecking matters as well as hiding, because loadGraph reads isChecked and not
            // visibility.
            if (!SettingsStore.isAccountEnabled
                    || AccountUtils.billingMode == 12
                    || AccountUtils.billingMode == 15
                    || AccountUtils.billingMode == 13) {
                showBalanceCheck.setVisibility(View.GONE);
                balanceText.setVisibility(View.GONE);
                showBalanceCheck.setChecked(false);
            }

            // billingMode 11 leaves only balance: the other four series are hidden and unchecked.
            if (AccountUtils.billingMode == 11) {
                showDebitCheck.setVisibility(View.GONE);
                debitText.setVisibility(View.GONE);
                showDebitCheck.setChecked(false);

                showCreditCheck.setVisibility(View.GONE);
                creditText.setVisibility(View.GONE);
                showCreditCheck.setChecked(false);

                showTotalCheck.setVisibility(View.GONE);
                totalText.setVisibility(View.GONE);
                showTotalCheck.setChecked(false);

                showNoteCheck.setVisibility(View.GONE);
                noteText.setVisibility(View.GONE);
                showNoteCheck.setChecked(false);

            }

            // Each of the four remaining series depends on one AccountSelection setting: debit on
            // clinicAccountBox, credit on accountBank, total on accountExpenses and note on
            // accountRevenue; a setting equal to the zero GUID hides and unchecks its series.
            if (AccountSelection.clinicAccountBox.equals("00000000-0000-0000-0000-000000000000")) {
                showDebitCheck.setVisibility(View.GONE);
                debitText.setVisibility(View.GONE);
                showDebitCheck.setChecked(false);
            }

            if (AccountSelection.accountBank.equals("00000000-0000-0000-0000-000000000000")) {
                showCreditCheck.setVisibility(View.GONE);
                creditText.setVisibility(View.GONE);
                showCreditCheck.setChecked(false);
            }

            if (AccountSelection.accountExpenses.equals("00000000-0000-0000-0000-000000000000")) {
                showTotalCheck.setVisibility(View.GONE);
                totalText.setVisibility(View.GONE);
                showTotalCheck.setChecked(false);
            }

            if (AccountSelection.accountRevenue.equals("00000000-0000-0000-0000-000000000000")) {
                showNoteCheck.setVisibility(View.GONE);
                noteText.setVisibility(View.GONE);
                showNoteCheck.setChecked(false);
            }

            // Runs with the checkbox states left by the hiding above; the listeners are attached
            // only afterwards, so the earlier setChecked(false) calls never reach
            // GraphCheckListener.
            loadGraph();

            // Listener indexes 0 to 4 follow the series order balance, debit, credit, total, note.
            showBalanceCheck.setOnCheckedChangeListener(new GraphCheckListener(this, 0));

            showDebitCheck.setOnCheckedChangeListener(new GraphCheckListener(this, 1));

            showCreditCheck.setOnCheckedChangeListener(new GraphCheckListener(this, 2));

            showTotalCheck.setOnCheckedChangeListener(new GraphCheckListener(this, 3));

            showNoteCheck.setOnCheckedChangeListener(new GraphCheckListener(this, 4));

        } catch (Exception e) {
            ArbGlobal.addError("DB369", e);
        }
    }

    @Override
    public final void onDestroy() {
        try {
            // The inner and outer handlers both log Acc526, and super.onDestroy still runs after
            // either failure.
            if (graphData != null) {
                try {
                    Bitmap bitmap = graphData.chartBitmap;
                    if (bitmap != null) {
                        ArbImage.freeBitmap(bitmap);
                        // Cleared so that no later reader of graphData gets the freed bitmap.
                        graphData.chartBitmap = null;
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc526", e);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc526", e);
        }
        super.onDestroy();
    }

    /**
     * Reads the current selections and starts a background query; it returns at once and draws
     * nothing itself.
     */
    public final void loadGraph() {

        String costGuid = reportCostEdit.getReportGUID();
        // Flags are encoded as "1"/"0" and decoded with equals("1") below, so each argument ends
        // up equal to its checkbox's isChecked().
        String mLineCur = showBalanceCheck.isChecked() ? "1" : "0";
        String mLineCr = showCreditCheck.isChecked() ? "1" : "0";
        String mLineDt = showDebitCheck.isChecked() ? "1" : "0";
        String mLineSum = showTotalCheck.isChecked() ? "1" : "0";
        String mLineStock = showNoteCheck.isChecked() ? "1" : "0";

        String fromDate = startDateEdit.getDate();
        String toDate = endDateEdit.getDateEnd();

        AccountSelection.startBackgroundJob(this, R.id.lytReportGraph, screenKey, true, false);

        // The indeterminate dialog is handed to ReportQueryThread; nothing in this method
        // dismisses it.
        ProgressDialog progressDialog = ProgressDialog.show(this, "",
                AppContext.getLang(R.string.loading_please_wait), true);

        // Argument order differs from checkbox order: debit, the two dates and the cost GUID come
        // first, then balance, credit, total and note.
        new ReportQueryThread(this, mLineDt.equals("1"), fromDate, toDate, costGuid,
                mLineCur.equals("1"), mLineCr.equals("1"), mLineSum.equals("1"), mLineStock.equals("1"),
                progressDialog).start();
    }

}
