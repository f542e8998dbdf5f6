/*
 * Shows a report's rows in a list screen and exports or prints them. onCreate reads the report
 * parameters and query text from the launching intent, copies the static shared rows, calls the
 * loadData hook, wires the toolbar buttons and starts a ReportLoader behind a progress dialog.
 * setTotal fills up to 15 total slots on the UI thread. Each export path copies the non-empty
 * totals, in order, into its exporter along with the current adapter. PDF, CSV and Excel export
 * and printing each run on a worker thread while an indeterminate dialog is shown. The static
 * sharedRows and lang outlive any single screen.
 */
package acc.app.accapp;

import base.ReportPrinter;
import base.SqlFormat;

import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbLang;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;

import com.taldavik.admin.R;

import common.AppActivityNavigator;
import common.AppContext;
import common.AppSettings;
import common.BillPreviewData;
import common.FileUtils;

/**
 * loadData, onSearchText and onAdapterChanged do nothing here, so subclasses can override them.
 * The other members keep the shared flow.
 */
public class ReportPreview extends AccBaseActivity {

    public ListView listView;
    /**
     * Report parameters are filled from the intent extras in onCreate and passed unchanged to
     * every exporter. The "" defaults cover any use before onCreate runs.
     */
    public String typeReport = "";
    public String dateFrom = "";
    public String dateTo = "";
    public String searchReport = "";
    public String currencyReport = "";
    public String costReport = "";
    public String filterNameReport = "";

    /**
     * Query text is taken from the "sql" extra. Subclasses can use it in loadData.
     */
    public String sql;
    public String sql2 = "";

    /**
     * Set by SearchClickListener. When true, the title bar is hidden and the search box is shown.
     */
    public boolean searchVisible = false;
    public ArbDBEditText searchEdit;

    /**
     * Static, so the launching screen can hand rows over through setSharedRows before this
     * activity starts. onCreate reads its length in cloneRows, so it must be set by then.
     */
    public static ReportData.ReportRow[] sharedRows;
    /**
     * This screen's own copy of sharedRows, made in cloneRows, so a later setSharedRows call does
     * not change it.
     */
    public ReportData.ReportRow[] rowsCopy;
    /**
     * Read from the "preview_prices_report" setting in onCreate.
     */
    public boolean showPrices=true;
    public boolean isLatinName=false;
    /**
     * Static and built lazily by translate, so the language files are loaded once and then reused
     * by every ReportPreview.
     */
    public static ArbLang lang;

    public ReportData reportAdapter;
    /**
     * Fifteen total slots, all set to "" in onCreate. A slot counts as filled only when setTotal
     * stores a non-empty value there.
     */
    public String[] totals;
    /**
     * True only when the database type is MSSQL and AppSettings.sqlServerEnabled is also set.
     */
    public boolean useMssql = false;

    /**
     * When isLatinName is false, the text comes straight from AppContext.getText. Otherwise the
     * resource string is passed through the shared ArbLang and then AppContext.convertText.
     */
    public final String translate(int id) {
        if (isLatinName) {
            String str = getString(id);

            // The first call builds lang from the English and Arabic raw files plus the file for
            // the current langMode.
            if (lang == null) {
                try {
                    AppActivityNavigator activity = AppContext.navigator;
                    final int langMode = AppSettings.langMode;
                    lang = new ArbLang(activity);
                    int resID0 = ArbFile.getRawID(activity, "lang_en");
                    int resID1 = ArbFile.getRawID(activity, "lang_ar");
                    int resID2 = ArbInfo.getFileLang(activity, langMode);
                    // langMode 2 or higher selects EngToLat, 1 selects EngToArb, and any other
                    // value selects no conversion.
                    if (langMode >= 2)
                        lang.load(resID0, resID1, resID2, ArbLang.TConvertType.EngToLat);
                    else if (langMode == 1)
                        lang.load(resID0, resID1, resID2, ArbLang.TConvertType.EngToArb);
                    else
                        lang.load(resID0, resID1, resID2, ArbLang.TConvertType.None);
                } catch (Exception e) {
                    ArbGlobal.addError("DB067", e);
                }
            }
            // If lang is still null, the resource string is returned as it is.
            if (lang != null) {
                str = lang.getLang(str);
                str = AppContext.convertText(str);
            }
            return str;
        } else {
            return AppContext.getText(id);
        }
    }


    /**
     * Builds a PdfExporter from the saved print settings and this screen's parameters. Any
     * exception is logged and null is returned, so callers must check for null.
     */
    public final PdfExporter createReport() {
        PdfExporter reporter = null;
        try {
            //init reporter
            PrintParamsReader.ReportParams pmParams = new PrintParamsReader().load(AppSettings.printSettings);
            reporter = new PdfExporter(isLatinName, pmParams.columns, pmParams.layout);
            reporter.typeLabel = getLang(typeReport);
            reporter.dateFrom = dateFrom;
            reporter.dateTo = dateTo;
            reporter.currencyReport = currencyReport;
            reporter.costReport = costReport;
            reporter.searchReport= searchReport;
            reporter.filterName  = filterNameReport;

            reporter.reportAdapter = reportAdapter;

            // Empty slots are skipped, so the exporter gets a packed list. For example, totals
            // "10", "", "5" become filledTotals[0]="10" and filledTotals[1]="5", with filledCount
            // 2.
            for (int i = 0; i < totals.length; i++) {
                if (!totals[i].equals("")) {
                    reporter.filledTotals[reporter.filledCount] = totals[i];
                    reporter.filledCount++;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc453", e);
            reporter = null;
        }
        return reporter;
    }

    /**
     * Static, and called from a worker thread. It returns early when the storage check fails;
     * checkStorage receives the export_failed text and true.
     */
    public static void runPdf(ReportPreview preview, boolean share) {
        if (!FileUtils.checkStorage(preview, preview.getLang(R.string.export_failed), true)) return;
        try {
            PdfExporter reporter = preview.createReport();
            if (reporter != null) {
                // The exporter's own getTitle result becomes the PDF title.
                String pdfName = reporter.getTitle();
                reporter.preview = preview;
                reporter.title = pdfName;
                reporter.share = share;
                reporter.export(ReportExport.FileType.PDF);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc453", e);
        }
    }

    /**
     * share is false for a tap and true for a long press, as the listeners below show.
     */
    public final void startPdfExport(final boolean share) {
        // Nothing happens, not even the dialog, when AppSettings.canExport refuses.
        if (!AppSettings.canExport(this)) return;
        try {
            // Create a ProgressDialog object
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getLang(R.string.report_please_wait), true);
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        runPdf(ReportPreview.this, share);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc454", e);
                    } finally {
                        // The cancel is in finally, so the dialog is dismissed even when the
                        // export throws.
                        progressDialog.cancel();
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc454", e);
        }
    }
    /**
     * Same steps as runPdf, but the exporter is built directly from the preview's fields. It does
     * not use createReport or the print settings.
     */
    public static void runCsv(ReportPreview preview, boolean share) {
        if (!FileUtils.checkStorage(preview, preview.getLang(R.string.export_failed), true)) return;
        try {
            CsvExporter csvExporter = new CsvExporter(preview.getLang(preview.typeReport), share);
            csvExporter.reportType = preview.typeReport;
            csvExporter.dateFrom = preview.dateFrom;
            csvExporter.dateTo = preview.dateTo;
            csvExporter.currencyReport = preview.currencyReport;
            csvExporter.costReport = preview.costReport;
            csvExporter.searchReport = preview.searchReport;
            csvExporter.reportAdapter = preview.reportAdapter;

            // Packs the non-empty totals in order, the same way createReport does.
            for (int i = 0; i < preview.totals.length; i++) {
                if (!preview.totals[i].equals("")) {
                    csvExporter.filledTotals[csvExporter.filledCount] = preview.totals[i];
                    csvExporter.filledCount++;
                }
            }
            csvExporter.export();
        } catch (Exception e) {
            ArbGlobal.addError("Acc453", e);
        }
    }
    /**
     * Same pattern as startPdfExport: an early exit on canExport, then a worker thread whose
     * finally cancels the dialog.
     */
    public final void startCsvExport(final boolean share) {
        if (!AppSettings.canExport(this)) return;
        try {
            // Create a ProgressDialog object
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getLang(R.string.report_please_wait), true);

            final Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1);
                        runCsv(ReportPreview.this, share);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc454", e);
                    } finally {
                        progressDialog.cancel();
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc454", e);
        }
    }

    /**
     * Mirrors runCsv but with ExcelExporter. Storage is checked first, and a thrown exception is
     * logged.
     */
    public static void runExcel(ReportPreview preview, boolean share) {
        if (!FileUtils.checkStorage(preview, preview.getLang(R.string.export_failed), true)) return;
        try {
            ExcelExporter excelExporter = new ExcelExporter(preview.getLang(preview.typeReport), share);
            excelExporter.reportType = preview.typeReport;
            excelExporter.dateFrom = preview.dateFrom;
            excelExporter.dateTo = preview.dateTo;
            excelExporter.currencyReport = preview.currencyReport;
            excelExporter.costReport = preview.costReport;
            excelExporter.searchReport = preview.searchReport;
            excelExporter.reportAdapter = preview.reportAdapter;

            for (int i = 0; i < preview.totals.length; i++) {
                if (!preview.totals[i].equals("")) {
                    excelExporter.filledTotals[excelExporter.filledCount] = preview.totals[i];
                    excelExporter.filledCount++;
                }
            }
            excelExporter.export();
        } catch (Exception e) {
            ArbGlobal.addError("Acc453", e);
        }
    }
    /**
     * Same threading and dialog handling as the other export starters.
     */
    public final void startExcelExport(final boolean share) {
        if (!AppSettings.canExport(this)) return;
        try {
            // Create a ProgressDialog object
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getLang(R.string.report_please_wait), true);

            final Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        runExcel(ReportPreview.this, share);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc454", e);
                    } finally {
                        progressDialog.cancel();
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc454", e);
        }
    }

    /**
     * Does nothing here. This class never calls it; search goes through applySearch.
     */
    public void onSearchText(String searchText) {
    }

    public ArbDbSQL getDatabase() {
        return AppContext.getDatabase();
    }

    /**
     * Called from onCreate after the intent extras are read and before setContentView.
     */
    public void loadData() {
    }

    /**
     * Does nothing here.
     */
    public void onAdapterChanged(ReportData reportAdapter) {
    }

    /**
     * Makes new row objects and copies value1 to value5 from each entry in sharedRows. An empty
     * sharedRows gives an empty rowsCopy.
     */
    public final void cloneRows() {
        rowsCopy = new ReportData.ReportRow[sharedRows.length];
        for (int i = 0; i < rowsCopy.length; i++) {
            rowsCopy[i] = new ReportData.ReportRow();

            rowsCopy[i].value1 = sharedRows[i].value1;
            rowsCopy[i].value2 = sharedRows[i].value2;
            rowsCopy[i].value3 = sharedRows[i].value3;
            rowsCopy[i].value4 = sharedRows[i].value4;
            rowsCopy[i].value5 = sharedRows[i].value5;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Everything after the super call is wrapped in one try, so any failure is logged under
        // Acc303 and the rest of setup is skipped.
        super.onCreate(savedInstanceState);
        try {
            useMssql = (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL);
            useMssql = (useMssql && AppSettings.sqlServerEnabled);
            // Must come before loadData and the loader, since setTotal and the exporters index
            // into totals.
            totals = new String[15];
            for (int i = 0; i < totals.length; i++) {
                totals[i] = "";
            }

            cloneRows();

            typeReport = getIntent().getExtras().getString("typeReport");
            dateFrom = getIntent().getExtras().getString("dateFrom");
            dateTo = getIntent().getExtras().getString("dateTo");
            currencyReport = getIntent().getExtras().getString("currencyReport");
            searchReport = getIntent().getExtras().getString("searchReport");
            isLatinName = getIntent().getExtras().getBoolean("isLatinName");
            showPrices = SqlFormat.getBoolean("preview_prices_report");
            ArbGlobal.addMes("isLatinName: " + isLatinName);

            // costReport and filterNameReport fall back to "" here. That keeps later string use
            // away from null.
            try {
                costReport = getIntent().getExtras().getString("costReport", "");
                filterNameReport = getIntent().getExtras().getString("filterNameReport", "");
                if (filterNameReport == null)
                    filterNameReport = "";
                if (costReport == null)
                    costReport = "";
            } catch (Exception ex) {
            }

            sql = getIntent().getExtras().getString("sql");
            try {
                sql2 = getIntent().getExtras().getString("sql2");
            } catch (Exception ex) {
            }
            // Runs before the layout is set, so an override must not touch views.
            loadData();

            setContentView(R.layout.report_preview);
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            // With a non-empty searchReport, the title reads as typeReport, " / ", then
            // searchReport. Otherwise it is just typeReport.
            textTitle.setText(!searchReport.equals("") ? typeReport + " / " + searchReport : typeReport);
            textTitle.setOnClickListener(new TitleClickListener());
            textTitle.setOnLongClickListener(new TitleLongClickListener());
            setLayoutColorAndLang();

            View imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new CloseClickListener());

            View imagePrint = (ImageView) findViewById(R.id.imagePrint);
            imagePrint.setOnClickListener(new PrintClickListener());

            View excelImage = (ImageView) findViewById(R.id.imageExcel);
            excelImage.setOnClickListener(new ExcelClickListener());
            excelImage.setOnLongClickListener(new ExcelLongClickListener());

            View pdfImage = (ImageView) findViewById(R.id.imagePDF);
            pdfImage.setOnClickListener(new PdfClickListener());
            pdfImage.setOnLongClickListener(new PdfLongClickListener());

            View csvImage = (ImageView) findViewById(R.id.imageCSV);
            csvImage.setOnClickListener(new CsvClickListener());
            csvImage.setOnLongClickListener(new CsvLongClickListener());

            searchEdit = (ArbDBEditText)findViewById(R.id.editSearch);
            View imageSearch = (ImageView) findViewById(R.id.imageSearch);
            imageSearch.setOnClickListener(new SearchClickListener());
            // Every edit re-runs applySearch. An empty text is ignored there.
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) { applySearch(ReportPreview.this);}
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            });

            // The dialog is handed to ReportLoader, which runs on its own thread.
            final ProgressDialog progress = ProgressDialog.show(ReportPreview.this, "", getLang(R.string.report_please_wait), true);
            ReportLoader loader = new ReportLoader(this, progress);
            loader.start();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc303", ex);
        }
    }

    /**
     * Copies value1 to value5 of each given row into new row objects, so later changes to the
     * caller's rows do not show up here.
     */
    public static void setSharedRows(ReportData.ReportRow[] rows) {
        sharedRows = new ReportData.ReportRow[rows.length];

        for (int i = 0; i < sharedRows.length; i++) {
            sharedRows[i] = new ReportData.ReportRow();

            sharedRows[i].value1 = rows[i].value1;
            sharedRows[i].value2 = rows[i].value2;
            sharedRows[i].value3 = rows[i].value3;
            sharedRows[i].value4 = rows[i].value4;
            sharedRows[i].value5 = rows[i].value5;
        }
    }

    public final class PdfClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startPdfExport(false);
        }
    }

    /**
     * Returning true consumes the long press, so the tap listener does not also fire.
     */
    public final class PdfLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            startPdfExport(true);
            return true;
        }
    }

    public final class CsvClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startCsvExport(false);
        }
    }
    public final class CsvLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            startCsvExport(true);
            return true;
        }
    }


    public final class ExcelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startExcelExport(false);
        }
    }

    public final class ExcelLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            startExcelExport(true);
            return true;
        }
    }

    /**
     * Builds the report on a worker thread, then posts the ReportPrinter creation to the UI
     * thread.
     */
    public final class PrintClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Create a ProgressDialog object
                final ProgressDialog progressDialog = ProgressDialog.show(ReportPreview.this, "", getLang(R.string.report_please_wait), true);
                final Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            final PdfExporter reporter = createReport();
                            if (reporter != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            BillPreviewData pData = new BillPreviewData(0);
                                            pData.title = typeReport;
                                            pData.subtitle = searchReport;
                                            new ReportPrinter(ReportPreview.this, AppSettings.printSettings, reporter, pData, false);
                                        } catch (Exception e) {
                                            ArbGlobal.addError("Acc454", e);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc454", e);
                        } finally {
                            // Runs once the printer work has been posted, so the dialog may close
                            // before the printer shows.
                            progressDialog.cancel();
                        }
                    }
                };
                thread.start();
            } catch (Exception e) {
                ArbGlobal.addError("Acc454", e);
            }
        }
    }

    public final class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // Each tap flips between showing the search box and showing the title bar.
                searchVisible = !searchVisible;
                if (searchVisible) {
                    findViewById(R.id.include_title_main).setVisibility(View.GONE);
                    searchEdit.setVisibility(View.VISIBLE);
                    // Clearing the text fires afterTextChanged, but applySearch ignores empty
                    // text.
                    searchEdit.setText("");
                    searchEdit.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.toggleSoftInput(0, 0);
                        imm.showSoftInput(searchEdit, 2);
                    }
                } else {
                    findViewById(R.id.include_title_main).setVisibility(View.VISIBLE);
                    searchEdit.setVisibility(View.GONE);
                    // On close, the search text still in the box is applied again.
                    applySearch(ReportPreview.this);
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc351", e);
            }
        }
    }

    /**
     * Static and used from both the text watcher and the search button. Empty text returns without
     * touching the adapter, so the last search stays in place.
     */
    public static void applySearch(ReportPreview preview) {
        try {
            String searchText = preview.searchEdit.getText().toString();
            if (searchText.equals("")) return;
            preview.reportAdapter.search(searchText);
        } catch (Exception e) {
            ArbGlobal.addError("Acc351", e);
        }
    }

    /**
     * Can be called from any thread, because the work is posted to the UI thread. It both records
     * the value for export and shows it on screen.
     */
    public final void setTotal(final int index, final String value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Ids are looked up by name with two digits. Index 3 gives "layoutTotal03" and
                    // "textTotal03", and index 12 gives "layoutTotal12". An index outside 0 to 14
                    // throws on totals and is logged.
                    int layRes = ((index < 10) ? ArbFile.getLayoutID(ReportPreview.this, "layoutTotal0" + Integer.toString(index)) : ArbFile.getLayoutID(ReportPreview.this, "layoutTotal" + Integer.toString(index)));
                    int txtRes = ((index < 10) ? ArbFile.getLayoutID(ReportPreview.this, "textTotal0" + Integer.toString(index)) : ArbFile.getLayoutID(ReportPreview.this, "textTotal" + Integer.toString(index)));
                    totals[index] = value;
                    LinearLayout layoutTotal = (LinearLayout) findViewById(layRes);
                    TextView textTotal = (TextView) findViewById(txtRes);
                    textTotal.setText(value);
                    layoutTotal.setVisibility(View.VISIBLE);
                    // The outer totals container is made visible as soon as any single total is
                    // set.
                    findViewById(R.id.linearTotalMain).setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc310", ex);
                }

            }
        });
    }

    public final class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }
}
