/*
 * Turns an in-memory ReportData grid into printable pages. renderPages builds a memory cursor with
 * one row per report row and stores the header fields on the first row. It adds a FieldN column
 * for each visible column with a positive ratio, fills those columns row by row and adds
 * FieldTotalN columns for the label:value totals. The column and total sections go to
 * ReportPrinter3 with the "ReportGeneral" layout, and printByMode chooses the pages; cacheKey
 * derives a string from the type and search text.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

public final class ReportPrinter extends BasePrintJob {
    public ReportData report;
    public String currencyName;
    public String costCenterName;
    public String dateFrom;
    public String dateTo;
    public String filterName;
    public String searchText;
    public String typeReport;
    /**
     * Holds up to 15 "label:value" entries; only the first totalCount are read, so totalCount must
     * not exceed 15.
     */
    public final String[] totals;
    public int totalCount;

    public final int pageHeight;
    public final int pageWidth;
    public final boolean rotated;

    /**
     * The first argument is stored as latinMode, and rotated is fixed at false for every instance.
     */
    public ReportPrinter(final boolean print_cheque, final int pageWidth, final int pageHeight) {
        this.typeReport = "";
        this.searchText = "";
        this.currencyName = "";
        this.costCenterName = "";
        this.filterName = "";
        this.totals = new String[15];
        this.totalCount = 0;
        this.dateFrom = "";
        this.dateTo = "";
        this.latinMode = print_cheque;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.rotated = false;
    }

    @Override
    public Bitmap[] renderPages(int paperIndex) {
        String lastSql = "";

        // A missing report, or one with no rows, produces no pages and opens no cursor.
        if (report == null || report.rowCount == 0) {
            return null;
        }

        ArbDbCursor cursor = null;

        try {
            // lastSql records how far rendering got, for example "Sales-00-01-02" when a failure
            // happens while sections are built, and is logged with any error.
            lastSql = typeReport + "-00";

            cursor = AppContext.getDb().memoryQuery(report.rowCount);

            cursor.moveToFirst();

            // Empty filter and currency names fall back to defaults that stay in the fields, so
            // later calls see the defaults too.
            if (filterName.equals("")) {
                filterName = localizeResOther(R.string.filter);
            }

            if (currencyName.equals("")) {
                currencyName = AppContext.defaultCurrency.name;
            }

            cursor.AddColumns(ArbSQLClass.TypeField.String, "TypeReport");
            cursor.AddColumns(ArbSQLClass.TypeField.DateTime, "DateFrom");
            cursor.AddColumns(ArbSQLClass.TypeField.DateTime, "DateTo");
            cursor.AddColumns(ArbSQLClass.TypeField.String, "CurrencyNameReport");
            cursor.AddColumns(ArbSQLClass.TypeField.String, "CostCenterNameReport");
            cursor.AddColumns(ArbSQLClass.TypeField.String, "SearchReport");
            cursor.AddColumns(ArbSQLClass.TypeField.String, "FilterNameReport");
            cursor.AddColumns(ArbSQLClass.TypeField.String, "NotesReport");
            cursor.SetValue("TypeReport", typeReport);
            cursor.SetValue("DateFrom", dateFrom);
            cursor.SetValue("DateTo", dateTo);
            cursor.SetValue("CurrencyNameReport", currencyName);
            cursor.SetValue("CostCenterNameReport", costCenterName);
            cursor.SetValue("SearchReport", searchText);
            cursor.SetValue("FilterNameReport", filterName);
            cursor.SetValue("NotesReport", "");

            int count = 0;

            lastSql += "-01";
            // Counting must use the same visibility and ratio test as the next loop, so the
            // section array is large enough for every column that gets a section.
            for (int i = 0; i < report.cells.length; ++i) {
                DisplayOptions control = report.columns[i];

                if (control.ratio <= 0.0 || !control.visible) {
                    continue;
                }

                ++count;
            }

            app.report.ReportSection[] sections_ = null;

            lastSql += "-02";
            sections_ = new app.report.ReportSection[count];

            int sectionIndex = -1;

            for (int col = 0; col < report.cells.length; ++col) {
                DisplayOptions control = report.columns[col];

                if (control.ratio <= 0.0 || !control.visible) {
                    continue;
                }

                String fieldName = "Field" + col;

                cursor.AddColumns(ArbSQLClass.TypeField.String, fieldName);

                // The view id name pads columns below 10 to two digits: column 3 looks up "text03"
                // and column 12 "text12".
                String TextBoxID = "";

                if (col <= 9) {
                    TextBoxID = "text" + "0";
                } else {
                    TextBoxID = "text";
                }

                TextBoxID += Integer.toString(col);
                int id = ArbFile.getLayoutID(report.activity, TextBoxID);

                // A column with no such view gets no section, though its Field column has already
                // been added and is still filled below.
                if (id == 0) {
                    continue;
                }

                TextView v = report.activity.findViewById(id);
                String text = v.getText().toString();

                // Each section links the cursor field to the caption read from the screen's view
                // and carries the column's ratio.
                sections_[++sectionIndex] = new app.report.ReportSection();
                sections_[sectionIndex].currencyName = fieldName;
                sections_[sectionIndex].subunitName = text;
                sections_[sectionIndex].negative = true;
                sections_[sectionIndex].amount = report.columns[col].ratio;
            }

            lastSql += "-03";
            cursor.moveToFirst();

            for (int j = 0; j < report.rowCount; ++j) {
                for (int col = 0; col < report.cells.length; ++col) {
                    DisplayOptions control = report.columns[col];

                    if (control.ratio <= 0.0 || !control.visible) {
                        continue;
                    }

                    String fieldName = "Field" + col;
                    // Cells are stored column first, as cells[col][row]; a null cell is printed as
                    // an empty string.
                    String value = report.cells[col][j];

                    if (value == null) {
                        value = "";
                    }

                    cursor.SetValue(fieldName, value);
                }

                // Each report row fills one cursor row, so the memory cursor must have been
                // created with report.rowCount rows.
                cursor.moveToNext();
            }

            lastSql += "-04";
            cursor.moveToFirst();

            app.report.ReportSection[] sections2_ = null;

            if (this.totalCount > 0) {
                sections2_ = new app.report.ReportSection[totalCount];

                for (int j = 0; j < totalCount; ++j) {
                    String fieldName = "FieldTotal" + j;
                    String entry = totals[j];
                    String value = "";
                    String text = "";
                    // Each entry is split at its first colon, so "Total:150" gives the label
                    // "Total" and the value "150". With no colon, or a colon at index 0, both stay
                    // empty; a null entry throws and is logged.
                    int colon = entry.indexOf(":");

                    if (colon > 0) {
                        text = entry.substring(0, colon);
                        colon += 1;
                        value = entry.substring(colon);
                    }

                    sections2_[j] = new app.report.ReportSection();
                    sections2_[j].currencyName = fieldName;
                    sections2_[j].subunitName = text;
                    sections2_[j].negative = true;
                    sections2_[j].amount = 1.0D;

                    // Totals columns are added and set while the cursor sits on the first row.
                    cursor.AddColumns(ArbSQLClass.TypeField.String, fieldName);
                    cursor.SetValue(fieldName, value);
                }
            }

            lastSql += "-05";
            cursor.moveToFirst();

            app.report.ReportPrinter3 printer = new app.report.ReportPrinter3(cursor,
                    "ReportGeneral", latinMode, pageWidth, pageHeight, rotated);

            printer.sections = sections_;
            printer.summarySections = sections2_;

            return printByMode(printer, paperIndex, cursor);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1142", ex, lastSql);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception exx) {
                ArbGlobal.addError("Acc1142", exx, lastSql);
            }
        }

        return null;
    }

    /**
     * Builds a key from the type and search text. With isShowNameReportSend on, it is typeReport
     * plus "=" and the search text when there is one, for example "Sales=cash"; otherwise a
     * non-empty search text replaces the type, giving "cash". A failure, including a null search
     * text, is logged and yields an empty string.
     */
    public String cacheKey() {
        String kind = "";

        try {
            if (AccountSelection.isShowNameReportSend) {
                kind = typeReport;
                if (!searchText.equals("")) {
                    kind += "=" + searchText;
                }

            } else {
                kind = typeReport;
                if (!searchText.equals("")) {
                    kind = searchText;
                }
            }

            return kind;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1138", ex, typeReport);
        }

        return "";
    }
}
