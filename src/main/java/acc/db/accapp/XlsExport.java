/*
 * Exports a report grid to an Excel sheet and hands the file on for sharing. The constructor
 * creates the workbook file and its one sheet. exportSheet then writes the title rows, a header
 * row taken from the on-screen column TextViews, one row for each grid row and an optional band of
 * group headers, and merges the title rows across the table. It then writes and closes the
 * workbook and shares it. The helpers share two cursors, rowIndex and lastColumn, so the titles
 * and grid must be set before exportSheet runs.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public final class XlsExport {
    public File file;
    public WritableWorkbook workbook;
    public WritableSheet sheet;
    /**
     * Only the first columnCount entries are written, so columnCount must not exceed 10.
     */
    public final String[] columnHeaders = new String[10];
    public String sheetName;
    public String titleLeft = "";
    public String titleRight = "";
    public String subtitleLeft = "";
    public String subtitleRight = "";
    public String remark = "";
    public ReportData grid;
    public boolean openAfterSave;
    public int columnCount = 0;
    /**
     * Index of the last sheet row written, where -1 means none. Each writer increments it before
     * adding a row, so the first title lands on row 0.
     */
    public int rowIndex = -1;
    /**
     * Index of the last sheet column that received a grid header, for example 3 after four visible
     * columns; it sets the width of every merge.
     */
    public int lastColumn = -1;

    public XlsExport(String sheetName, boolean openAfterSave) {
        try {
            this.openAfterSave = openAfterSave;
            this.sheetName = sheetName;

            // The path joins the database folder, a files subfolder and the corrected sheet name
            // with .xls, and is then placed under the app's files directory.
            String fileTitle = AppConstants.getDatabaseFolder() + "files" + File.separator
                    + ArbFile.correctFileTitle(sheetName) + ".xls";

            File filesDirectory = AccountUtils.getFilesDirectory(AppContext.mainActivity);
            file = new File(filesDirectory, fileTitle);

            WorkbookSettings workbookSettings = new WorkbookSettings();
            workbookSettings.setLocale(new Locale("en", "EN"));
            workbook = Workbook.createWorkbook(file, workbookSettings);

            sheet = workbook.createSheet(sheetName, 0);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc865", ex);
        }
    }

    public final void exportSheet() {
        String textViewId;
        WritableWorkbook wb1 = workbook;
        try {
            writeTitleRows();

            // Leaves one empty row between the titles and the header row: with only the sheet name
            // written at row 0, the headers go to row 2.
            rowIndex += 2;

            //region print header texts
            int col = -1;
            // cells is indexed [column][row], so its length is the column count; hidden or
            // zero-ratio columns are skipped and take no sheet column.
            for (int j = 0; j < grid.cells.length; j++) {
                DisplayOptions ci = grid.columns[j];
                if (ci.ratio <= 0 || !ci.visible)
                    continue;
                // Builds a two-digit view id name: column 3 gives text03 and column 12 gives
                // text12.
                if (j <= 9)
                    textViewId = "text" + "0" + Integer.toString(j);
                else
                    textViewId = "text" + Integer.toString(j);

                int id = ArbFile.getLayoutID(grid.activity, textViewId);
                // A column without a matching layout view gets no header and does not advance col
                // or lastColumn.
                if (id == 0) continue;

                col++;

                TextView view = grid.activity.findViewById(id);

                WritableCellFormat cellFormat = new WritableCellFormat();
                cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
                cellFormat.setAlignment(Alignment.CENTRE);
                cellFormat.setBackground(Colour.SKY_BLUE);

                sheet.addCell(new Label(col, rowIndex, view.getText().toString(), cellFormat));

                ++lastColumn;
            }
            //endregion

            //region print table
            for (int i = 0; i < grid.rowCount; i++) {
                rowIndex++;
                col = -1;
                for (int j = 0; j < grid.cells.length; j++) {
                    if (grid.columns[j].ratio <= 0 || !grid.columns[j].visible)
                        continue;
                    // A null cell still takes its column, left empty, so later values stay
                    // under their headers.
                    col++;
                    if (grid.cells[j][i] == null)
                        continue;
                    writeDataCell(j, i, col);
                }
            }
            //endregion

            //region column headers
            writeColumnHeaders();
            //endregion

            mergeCells(0, lastColumn, 0);
            mergeCells(0, lastColumn, 1);

            if (!subtitleLeft.equals(""))
                mergeCells(0, lastColumn, 2);
            if (!subtitleRight.equals(""))
                mergeCells(0, lastColumn, 3);


            // close:
            wb1.write();
            wb1.close();

            AccountUtils.shareFileOrWhatsapp(AppContext.mainActivity, file, "xlsx", openAfterSave);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc622", ex);
        }
    }

    public final void writeTitleRows() {
        WritableSheet ws = sheet;
        try {
            WritableCellFormat cellFormat = new WritableCellFormat();
            cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
            cellFormat.setAlignment(Alignment.CENTRE);

            rowIndex++;
            ws.addCell(new Label(0, rowIndex, sheetName, cellFormat));

            // The period row needs both titles; each optional row takes the next row index only
            // when its text is not empty.
            if (!titleLeft.equals("") && !titleRight.equals("")) {
                rowIndex++;
                ws.addCell(new Label(0, rowIndex, ReportHelper.periodText(titleLeft, titleRight), cellFormat));
            }
            if (!subtitleLeft.equals("")) {
                rowIndex++;
                ws.addCell(new Label(0, rowIndex, AppContext.getLang(R.string.date_from) + ": " + subtitleLeft, cellFormat));
            }
            if (!subtitleRight.equals("")) {
                rowIndex++;
                ws.addCell(new Label(0, rowIndex, AppContext.getLang(R.string.date_to) + ": " + subtitleRight, cellFormat));
            }
            if (!remark.equals("")) {
                rowIndex++;
                ws.addCell(new Label(0, rowIndex, remark, cellFormat));
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc456", ex);
        }
    }

    public final void writeColumnHeaders() {
        try {
            // With no group headers set, the band and its two-row gap are skipped.
            if (columnCount == 0)
                return;
            rowIndex += 2;
            // Each header spans lastColumn / columnCount columns, at least one, and the last one
            // stretches to lastColumn. With lastColumn 7 and three headers, d is 2 and the merges
            // are 0-1, 2-3 and 4-7.
            int d = lastColumn / columnCount;
            if (d <= 1)
                d = 1;
            int k = 0;
            for (int i = 0; i < columnCount; i++) {
                WritableCellFormat cellFormat = new WritableCellFormat();
                cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
                cellFormat.setAlignment(Alignment.CENTRE);
                cellFormat.setBackground(Colour.LIGHT_GREEN);

                sheet.addCell(new Label(k, rowIndex, columnHeaders[i], cellFormat));
                if (i == columnCount - 1)
                    mergeCells(k, lastColumn, rowIndex);
                else {
                    mergeCells(k, k + d - 1, rowIndex);
                }

                k += d;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc457", ex);
        }
    }

    /**
     * Reorders the arguments into jxl's column, row, column, row form for a merge within a single
     * row.
     */
    public final void mergeCells(int firstColumn, int lastColumn, int rowIndex) throws WriteException {
        sheet.mergeCells(firstColumn, rowIndex, lastColumn, rowIndex);
    }

    /**
     * col and row index the grid, newCol is the sheet column, and the cell goes on the current
     * rowIndex. Colours are set for each grid row, and -1 means the default.
     */
    public final void writeDataCell(int col, int row, int newCol) throws WriteException {
        int color = grid.textColors[row];
        int bkColor = grid.backColors[row];

        if (color == -1)
            color = Color.WHITE;

        if (bkColor == -1)
            bkColor = Color.BLACK;

        WritableFont font;

        font = new WritableFont(WritableFont.TIMES, 11);
        // The font colour is chosen from the row's back colour, not its text colour: the listed
        // white, red and green values map to those colours, and every other value, including the
        // black default, maps to black.
        font.setColour((bkColor == Color.WHITE || bkColor == 0xFFFEFFFF) ? Colour.WHITE :
                (bkColor == Color.RED || bkColor == 0xFFA80000) ? Colour.RED :
                        (bkColor == Color.GREEN || bkColor == 0xFF008000) ? Colour.GREEN :
                                Colour.BLACK);

        WritableCellFormat cellFormat = new WritableCellFormat(font);
        cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
        cellFormat.setAlignment((SettingsStore.defaultIndex == 1) ? Alignment.RIGHT : Alignment.LEFT);

        // Only these two text colour values set a cell background; any other value, including the
        // white default, leaves none.
        if (color == 0xFF5EDF7D) {
            cellFormat.setBackground(Colour.GREEN);
        }

        if (color == 0xFFE7E5E5) {
            cellFormat.setBackground(Colour.LIGHT_TURQUOISE);
        }

        Label label = new Label(newCol, rowIndex, grid.cells[col][row], cellFormat);
        sheet.addCell(label);
    }
}
