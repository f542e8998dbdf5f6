/*
 * Shows a report built from SQL passed in the launching intent and exports it to print,
 * spreadsheet or CSV. onCreate reads the report type, dates, currency, search text and query from
 * the intent extras, wires the toolbar buttons to listeners that hold this activity, and starts a
 * background task behind a progress dialog. The static reportRows holds one column layout shared
 * by every instance and must be set through setRowsFrom before the screen opens, because each
 * instance snapshots it into rowsCopy. The three export paths copy the same header fields and the
 * non-empty filterValues into their job, then give it the reportSearch grid.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import acc.db.tasks.BackgroundTaskRunner;

import arb.mhm.arbactivity.ArbLang;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;

import java.util.List;

public class ReportPreview extends BaseActivity2
{

    /**
     * Header values read from the intent extras in onCreate and copied into every print and export
     * job.
     */
    public String reportType = "";
    public String dateFrom = "";
    public String dateTo = "";
    public String searchText = "";
    public String currency = "";

    /**
     * costReport and filterName are reset to empty in onCreate when their extra is null, so later
     * string use on them does not fail.
     */
    public String costReport = "";

    public String filterName = "";

    /**
     * Fifteen slots, all set to empty in onCreate; empty slots are skipped when the values are
     * packed into a print or export job, so filled slots need not be contiguous.
     */
    public String[] filterValues;
    public String sqlQuery;
    public String sqlQuery2 = "";
    public boolean isRunning = false;
    public boolean isLatinName = false;
    /**
     * Static, so one column layout is shared by every ReportPreview; it must be filled before
     * onCreate runs, because copyRowsToBackup reads its length.
     */
    public static DisplayOptions[] reportRows;

    public ListView listView;
    public ArbLang lang;
    public boolean useStoredProc = false;

    public ReportData reportSearch;
    public ArbDBEditText searchBox;
    public boolean searchVisible = false;

    /**
     * Per-instance snapshot of reportRows made of new objects, so later changes to the shared
     * layout's elements leave it as it was.
     */
    public DisplayOptions[] rowsCopy;

    public boolean showPrices = true;

    public static void setRowsFrom(List<DisplayOptions> source)
    {
        // Builds a fresh DisplayOptions for each source item and copies five fields by value, so
        // the static array never holds the caller's objects; an empty list gives an empty array.
        reportRows = new DisplayOptions[source.size()];
        for(int i = 0; i<reportRows.length; i++)
        {
            reportRows[i] = new DisplayOptions();
            reportRows[i].ratio = source.get(i).ratio;
            reportRows[i].index = source.get(i).index;
            reportRows[i].text = source.get(i).text;
            reportRows[i].level = source.get(i).level;
            reportRows[i].visible = source.get(i).visible;
        }
    }

    public final void copyRowsToBackup()
    {
        // Same field-by-field copy as setRowsFrom, from the shared static array into this
        // instance; reportRows being null here throws.
        rowsCopy = new DisplayOptions[reportRows.length];
        for(int i = 0; i<rowsCopy.length; i++)
        {
            rowsCopy[i] = new DisplayOptions();
            rowsCopy[i].ratio = reportRows[i].ratio;
            rowsCopy[i].index = reportRows[i].index;
            rowsCopy[i].text = reportRows[i].text;
            rowsCopy[i].level = reportRows[i].level;
            rowsCopy[i].visible = reportRows[i].visible;
        }
    }

    public final void showMessageOnUi(int typeMessage, String content)
    {
        // The updater is run on the UI thread, so this can be called from a worker thread.
        runOnUiThread(new TotalTextUpdater(this, typeMessage, content));
    }

    public ArbDbSQL getDatabase()
    {
        return AppContext.getDb();
    }

    public void onReportNameSet(String title) {
    }

    public void onSearchHelperSet(ReportData helper)
    {

    }

    @Override
    public final String translate(int id)
    {
        // Only Latin-name reports are translated through a locally loaded ArbLang; otherwise the
        // shared app lookup answers.
        if (isLatinName)
        {
            String src = getString(id);
            // Built once per activity on first use and reused by later calls.
            if (lang == null)
            {

                AppMenuBase session = AppContext.mainActivity;

                int curLang = SettingsStore.lastIndex;
                try
                {
                    lang = new ArbLang(session);

                    int englishId = ArbFile.getRawID(session, "lang_en");
                    int arabicId = ArbFile.getRawID(session, "lang_ar");
                    int langFileId = ArbInfo.getFileLang(session, curLang);

                    // The saved language index picks the conversion: 2 or higher uses EngToLat, 1
                    // uses EngToArb, anything lower uses none.
                    if (curLang >= 2)
                        lang.load(englishId, arabicId, langFileId, ArbLang.TConvertType.EngToLat);
                    else if (curLang == 1)
                        lang.load(englishId, arabicId, langFileId, ArbLang.TConvertType.EngToArb);
                    else
                        lang.load(englishId, arabicId, langFileId, ArbLang.TConvertType.None);

                } catch (Exception e)
                {
                    // A failure is logged, not thrown; if the ArbLang could not be built, lang
                    // stays null, the untranslated resource string is returned and the next call
                    // tries again.
                    ArbGlobal.addError("DB067", e);
                }
            }
            return (lang != null) ? ArbGlobal.getDeleteCompositionAr(lang.getLang(src)) : src;
        }
        return AppContext.getLang(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // Read once here; convertRowAmounts returns at once while it is true.
            useStoredProc = SettingsStore.usesProcedures();

            // Every slot starts as an empty string, so the equals checks in the export methods
            // never meet null.
            filterValues = new String[15];
            for(int i = 0; i < filterValues.length; i++)
            {
                filterValues[i] = "";
            }
            // Snapshots the shared layout as it stands when this screen opens; any exception in
            // this setup is logged under Acc303 and the remaining steps are skipped.
            copyRowsToBackup();
            reportType = getExtrasStr("typeReport");
            dateFrom = getExtrasStr("dateFrom");
            dateTo = getExtrasStr("dateTo");
            currency = getExtrasStr("currencyReport");

            searchText = getExtrasStr("searchReport");

            isLatinName = getExtrasBool("isLatinName");
            showPrices = AccountUtils.hasViewId("preview_prices_report");
            ArbGlobal.addMes("isLatinName: " + isLatinName);
            // Read in their own try, so a failure keeps the defaults and the rest of onCreate
            // still runs.
            try
            {
                costReport = getExtrasStr("costReport");
                filterName = getExtrasStr("filterNameReport");
                if (filterName == null)
                    filterName = "";
                if (costReport == null)
                    costReport = "";
            } catch (Exception e)
            {
            }
            sqlQuery = getExtrasStr("sql");
            // sql2 is optional; if reading it throws, sqlQuery2 keeps its empty default.
            try
            {
                sqlQuery2 = getExtrasStr("sql2");
            } catch (Exception e)
            {
            }

            setContentView(R.layout.report_preview);

            TextView title = (TextView) findViewById(R.id.LeftMenu_TextViewName);
            String titleText = reportType;
            // For example reportType "Sales" with searchText "abc" gives the title "Sales / abc";
            // with an empty search the title is just the report type.
            if (!searchText.equals(""))
                titleText += " / " + searchText;
            title.setText(titleText);
            title.setOnClickListener(new NavClickListener(5));
            title.setOnLongClickListener(new LongClickHandler2(this, 1));
            setLayoutColorAndLang();

            // set listener to btnBack
            ImageView btnBack = (ImageView) findViewById(R.id.RoleList_ImageViewButtonBack);
            btnBack.setOnClickListener(new ReportPreviewClickListener(this, 2));

            // set listener to btnSetting
            ImageView btnSetting = (ImageView) findViewById(R.id.ReportPreview_ImageViewButtonSetting);
            btnSetting.setOnClickListener(new ReportPreviewClickListener(this, 4));

            ImageView btnPrintReport = (ImageView) findViewById(R.id.ReportPreview_ImageViewButtonPrint);

            // A long click runs the same export as the click, to a file to share.
            btnPrintReport.setOnClickListener(new ReportPreviewClickListener(this, 1));
            btnPrintReport.setOnLongClickListener(new LongClickListener(this, 0));

            ImageView btnExportReportToExcel = (ImageView) findViewById(R.id.ReportPreview_ImageViewButtonExportExcel);
            btnExportReportToExcel.setOnClickListener(new ReportPreviewClickListener(this, 3));
            btnExportReportToExcel.setOnLongClickListener(new LongClickListener(this, 1));

            final ImageView btnExportReport = (ImageView) findViewById(R.id.ReportPreview_ImageViewButtonExport);
            btnExportReport.setOnClickListener(new ReportPreviewClickListener(this, 0));

            btnExportReport.setOnLongClickListener(new LongClickListener(this, 2));
            searchBox = (ArbDBEditText) findViewById(R.id.LeftMenu_EditTextSearch);
            ImageView btnSearch = (ImageView) findViewById(R.id.LeftMenu_ImageViewButtonSearch);
            btnSearch.setOnClickListener(new ReportPreviewClickListener(this, 5));

            searchBox.addTextChangedListener(new TextChangeHandler(this, 12));
            // The dialog is shown first and handed to the worker thread with task code 20; the
            // thread starts only after every view and listener above is set up.
            ProgressDialog progress = ProgressDialog.show(this, "", getLang(R.string.msg_waiting),
                    true);
            Thread thread = new BackgroundTaskRunner(this, progress, 20);
            thread.start();
        } catch (Exception e)
        {
            ArbGlobal.addError("Acc303", e);
        }
    }


    public final void convertRowAmounts(String[][] data, int fromIndex, int toIndex, String targetCurrency, int currencyColumn, int currencyRateColumn, int storedRateColumn, int[] amountColumns)
    {
        // No conversion when amounts come from stored procedures or when the target is the base
        // currency; the data is then left as it is.
        if (useStoredProc)
            return;
        if (AppContext.isBaseCurrency(targetCurrency))
            return;

        // data is indexed by column first, then row, and both bounds are inclusive.
        for (int i = fromIndex; i <= toIndex; i++)
        {
            String rowCurrency = data[currencyColumn][i];
            double baseRate;
            try
            {
                // the target currency's rate at the row's date
                baseRate = AppContext.getCurrencyRate(targetCurrency, rowCurrency);
            } catch (Exception e)
            {
                ArbGlobal.addError("Acc303", e);
                // A row whose rate cannot be fetched is logged and left unconverted; the loop goes
                // on with the next row.
                continue;
            }
            String rowCurrencyFrom = data[currencyRateColumn][i];
            double rowRate = ArbConvert.StrToDouble(data[storedRateColumn][i]);

            double[] values = new double[amountColumns.length];
            for (int column = 0; column < values.length; column++)
            {
                values[column] = ArbConvert.StrToDouble(data[amountColumns[column]][i]);
            }

            // Rows whose currency-rate column holds the all-zero GUID are not touched. When that
            // column names the target currency, case ignored, the row's stored rate divides the
            // amounts, falling back to the fetched rate when the stored one is 0; any other
            // currency is divided by the fetched rate. For example amounts 300 and 45 with stored
            // rate 1.5 become 200 and 30.
            if (!rowCurrencyFrom.equals("00000000-0000-0000-0000-000000000000"))
            {
                if (targetCurrency.toUpperCase().equals(rowCurrencyFrom.toUpperCase()))
                {
                    double rate = (rowRate != 0d ? rowRate : baseRate);
                    for (int column = 0; column < values.length; column++)
                    {
                        values[column] /= rate;
                    }
                } else
                {
                    for (int column = 0; column < values.length; column++)
                    {
                        values[column] /= baseRate;
                    }
                }

                for (int column = 0; column < values.length; column++)
                {
                    // Converted values are written back in place as formatted strings, so the
                    // caller's array holds the result.
                    data[amountColumns[column]][i] = AccountUtils.formatAmount(values[column]);
                }
            }
        }
    }

    public final void convertAllRows(String[][] data, String targetCurrency, int currencyColumn, int currencyRateColumn, int storedRateColumn, int[] amountColumns)
    {
        // The row count comes from column 0; with no rows toIndex is -1 and the loop does nothing.
        convertRowAmounts(data, 0, data[0].length - 1, targetCurrency, currencyColumn, currencyRateColumn, storedRateColumn, amountColumns);
    }

    /**
     * Shows a waiting dialog and starts ReportPreviewThread in mode 2 with the toFile flag;
     * startDetailReport and startSummaryReport differ only in passing modes 0 and 1.
     */
    public final void startFullReport(boolean toFile)
    {
        // If the demo print limit check fails, nothing starts and no dialog is shown.
        if (!SettingsStore.checkPrintDemoLimit(this))
        {
            return;
        }
        try
        {
            ProgressDialog progress = ProgressDialog.show(this, "",
                    getLang(R.string.msg_waiting), true);
            (new ReportPreviewThread(this, toFile, progress, 2)).start();
        } catch (Exception e)
        {
            ArbGlobal.addError("Acc454", e);
        }
    }

    public final void startDetailReport(boolean toFile)
    {
        if (!SettingsStore.checkPrintDemoLimit(this))
        {
            return;
        }
        try
        {
            ProgressDialog progress = ProgressDialog.show(this, "",
                    getLang(R.string.msg_waiting), true);
            (new ReportPreviewThread(this, toFile, progress, 0)).start();
        } catch (Exception e)
        {
            ArbGlobal.addError("Acc454", e);
        }
    }

    public final void startSummaryReport(boolean toFile)
    {
        if (!SettingsStore.checkPrintDemoLimit(this))
        {
            return;
        }
        try
        {
            ProgressDialog progress = ProgressDialog.show(this, "",
                    getLang(R.string.msg_waiting), true);
            (new ReportPreviewThread(this, toFile, progress, 1)).start();
        } catch (Exception e)
        {
            ArbGlobal.addError("Acc454", e);
        }
    }

    public final ReportPrinter createPrintJob()
    {
        ReportPrinter job = null;
        try
        {
            // Page width and height come from the printer settings saved for the cached login
            // GUID.
            SettingsHolder settings = PrinterManager.loadPrinterSettings(SettingsStore.cachedLoginGUID);
            job = new ReportPrinter(isLatinName, settings.width, settings.height);
            job.typeReport = getLang(reportType);
            job.dateFrom = dateFrom;
            job.dateTo = dateTo;
            job.currencyName = currency;
            job.costCenterName = costReport;
            job.searchText = searchText;
            job.filterName = filterName;
            job.report = reportSearch;
            // Non-empty filter values are packed to the front of totals in order; slots "", "A",
            // "", "B" give totals "A" and "B" and raise totalCount by 2.
            for(int i = 0; i < filterValues.length; i++)
            {
                if (!filterValues[i].equals(""))
                {
                    job.totals[job.totalCount] = filterValues[i];
                    job.totalCount++;
                }
            }
        } catch (Exception e)
        {
            ArbGlobal.addError("Acc453", e);
            // Any failure returns null instead of a half-built job; exportReportToFile checks for
            // this.
            return null;
        }
        return job;
    }

    public static void openPrintableReport(ReportPreview reportPreview, boolean toFile)
    {
        // The whole export runs only when ensureWritable returns true.
        if (AccountUtils.ensureWritable(reportPreview, reportPreview.getLang(R.string.msg_data_cannot_deleted), true))
        {
            try
            {
                // The sheet is named by the translated report type and gets the dates as left and
                // right titles, the currency and cost report as subtitles and the search text as
                // remark.
                XlsExport export = new XlsExport(reportPreview.getLang(reportPreview.reportType), toFile);
                export.sheetName = reportPreview.reportType;
                export.titleLeft = reportPreview.dateFrom;
                export.titleRight = reportPreview.dateTo;
                export.subtitleLeft = reportPreview.currency;
                export.subtitleRight = reportPreview.costReport;
                export.remark = reportPreview.searchText;

                export.grid = reportPreview.reportSearch;
                // Filled filter values are packed into columnHeaders the same way as in
                // createPrintJob.
                for(int i = 0; i < reportPreview.filterValues.length; i++)
                {
                    if (!reportPreview.filterValues[i].equals(""))
                    {
                        export.columnHeaders[export.columnCount] = reportPreview.filterValues[i];
                        export.columnCount++;
                    }
                }

                export.exportSheet();

            } catch (Exception e)
            {
                ArbGlobal.addError("Acc453", e);
            }
        }
    }

    public static void openExportReport(ReportPreview reportPreview, boolean toFile)
    {
        if (AccountUtils.ensureWritable(reportPreview, reportPreview.getLang(R.string.msg_data_cannot_deleted), true))
        {
            try
            {
                // Each CSV header field gets the value assigned below, so companyName holds the
                // start date, companyCode the end date, customerName the currency and period the
                // cost report.
                CsvExporter export = new CsvExporter(reportPreview.getLang(reportPreview.reportType), toFile);
                export.fileTitle = reportPreview.reportType;
                export.companyName = reportPreview.dateFrom;
                export.companyCode = reportPreview.dateTo;
                export.customerName = reportPreview.currency;
                export.period = reportPreview.costReport;
                export.note = reportPreview.searchText;

                export.table = reportPreview.reportSearch;
                // Filled filter values become footer lines, packed in order.
                for(int i = 0; i < reportPreview.filterValues.length; i++)
                {
                    if (!reportPreview.filterValues[i].equals(""))
                    {
                        export.footerLines[export.footerCount] = reportPreview.filterValues[i];
                        export.footerCount++;
                    }
                }

                export.export();

            } catch (Exception e)
            {
                ArbGlobal.addError("Acc453", e);
            }
        }
    }

    public static void exportReportToFile(ReportPreview reportPreview, boolean fullReport)
    {
        if (AccountUtils.ensureWritable(reportPreview, reportPreview.getLang(R.string.msg_data_cannot_deleted), true))
        {
            try
            {
                // A null job means building it failed and was already logged, so nothing is
                // rendered.
                ReportPrinter job = reportPreview.createPrintJob();
                if (job != null)
                {
                    // The job's own cacheKey is used as the document name; fullReport only decides
                    // openAfterSave.
                    String filePath = job.cacheKey();
                    job.activity = reportPreview;
                    job.documentName = filePath;
                    job.openAfterSave = fullReport;
                    job.renderPages(3);
                }
            } catch (Exception e)
            {
                ArbGlobal.addError("Acc453", e);
            }
        }
    }

    public static void applySearch(ReportPreview report)
    {
        try
        {
            // An empty search box leaves the grid as it is; any exception from the lookup is
            // logged under Acc1054.
            String search = report.searchBox.getText().toString();
            if (!search.equals(""))
            {
                report.reportSearch.findAndSelect(search);
            }
        } catch (Exception e)
        {
            ArbGlobal.addError("Acc1054", e);
        }
    }

}
