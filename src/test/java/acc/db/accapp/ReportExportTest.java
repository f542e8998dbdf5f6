/*
 * Checks that a report preview's rows are written to CSV and XLS files with only the visible
 * columns. Setup creates a small table, sets the column options, opens the preview on a query over
 * that table and waits until its rows are loaded. Each test then hands the loaded
 * `preview.reportSearch` to an exporter and reads the written file back. Header captions are read
 * from the preview's header views, so the tests do not depend on caption text.
 */
package acc.db.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.taldavik.start.FlavourStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

/**
 * A report preview's rows (ReportData) exported as CSV and XLS: the visible columns under their
 * header captions, a hidden column left out.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportExportTest {

    /**
     * Filled by `openPreview`. Its `reportSearch` holds the loaded rows that every exporter reads.
     */
    private ReportPreview preview;

    /**
     * Builds one column option. Only the visible flag differs between columns, and the hidden one
     * must be absent from both exports.
     */
    private static DisplayOptions column(String name, boolean visible) {
        DisplayOptions column = new DisplayOptions();
        column.text = name;
        column.ratio = 1;
        column.visible = visible;
        return column;
    }

    @Before
    public void openPreview() throws Exception {
        // Starts the accounting program first, because the database and `mainActivity` used below
        // come from it.
        new FlavourStart("account").start(60000);
        AppContext.getDb().execSQL(" create table ExportRows (Code varchar(10), Name varchar(50), Notes varchar(50)) ");
        AppContext.getDb().execSQL(" insert into ExportRows (Code, Name, Notes) values ('1', 'Cash', 'a') ");
        AppContext.getDb().execSQL(" insert into ExportRows (Code, Name, Notes) values ('2', 'Bank', 'b') ");
        List<DisplayOptions> columns = new ArrayList<>();
        columns.add(column("Code", true));
        columns.add(column("Name", true));
        columns.add(column("Notes", false));
        // Called before the activity is built, with the same three columns as the query below.
        ReportPreview.setRowsFrom(columns);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportPreview.class);
        intent.putExtra("typeReport", "trial_balance");
        intent.putExtra("sql", " select Code, Name, Notes from ExportRows order by Code ");
        preview = Robolectric.buildActivity(ReportPreview.class, intent).setup().get();
        // The rows load off the main thread, so this polls every 20 ms for up to 20 seconds until
        // `reportSearch` is set. Idling the main looper afterwards runs the UI work already
        // posted.
        long end = System.currentTimeMillis() + 20000;
        while (preview.reportSearch == null && System.currentTimeMillis() < end)
            Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        // Two rows were inserted, so exactly two must be loaded.
        assertEquals(2, preview.reportSearch.rowCount);
        // Creates the files folder under the database folder before any export writes into it.
        new File(AppContext.mainActivity.getFilesDir(), AppConstants.getDatabaseFolder() + "files").mkdirs();
    }

    /**
     * Column 0 reads the `text00` caption, and any other value reads `text01`.
     */
    private String header(int column) {
        return ((TextView) preview.findViewById(column == 0 ? R.id.text00 : R.id.text01)).getText().toString();
    }

    @Test
    public void csvHasOneLinePerRowWithTheVisibleCells() throws Exception {
        CsvExporter export = new CsvExporter("Export", false);
        export.table = preview.reportSearch;
        export.export();

        List<String> lines = Files.readAllLines(export.file.toPath(), StandardCharsets.UTF_8);
        // Each visible cell is followed by a comma, so two columns give "h0,h1,". The check `head
        // > 0` also requires at least one line before the header.
        int head = lines.indexOf(header(0) + "," + header(1) + ",");
        assertTrue(lines.toString(), head > 0);
        assertEquals("1,Cash,", lines.get(head + 1));
        assertEquals("2,Bank,", lines.get(head + 2));
    }

    @Test
    public void xlsHasTheVisibleCellsUnderTheHeaderRow() throws Exception {
        XlsExport export = new XlsExport("Export", false);
        export.grid = preview.reportSearch;
        export.exportSheet();

        Sheet sheet = Workbook.getWorkbook(export.file).getSheet(0);
        assertEquals("Export", sheet.getCell(0, 0).getContents());
        // the title row, one empty row, then the header row
        assertEquals(header(0), sheet.getCell(0, 2).getContents());
        assertEquals(header(1), sheet.getCell(1, 2).getContents());
        assertEquals("1", sheet.getCell(0, 3).getContents());
        assertEquals("Cash", sheet.getCell(1, 3).getContents());
        assertEquals("Bank", sheet.getCell(1, 4).getContents());
        // Notes is hidden, so only Code and Name reach the sheet.
        assertEquals(2, sheet.getColumns());
    }

    @Test
    public void aNullCellKeepsItsColumnInCsvAndXls() throws Exception {
        // Cells are indexed as [column][row], so this clears the Code of the first row ("1").
        preview.reportSearch.cells[0][0] = null;
        CsvExporter csv = new CsvExporter("Export", false);
        csv.table = preview.reportSearch;
        csv.export();
        List<String> lines = Files.readAllLines(csv.file.toPath(), StandardCharsets.UTF_8);
        // The missing cell is written as nothing, but its trailing comma keeps Cash in the second
        // column.
        assertEquals(",Cash,", lines.get(lines.indexOf(header(0) + "," + header(1) + ",") + 1));

        XlsExport xls = new XlsExport("Export", false);
        xls.grid = preview.reportSearch;
        xls.exportSheet();
        Sheet sheet = Workbook.getWorkbook(xls.file).getSheet(0);
        assertEquals("", sheet.getCell(0, 3).getContents());
        assertEquals("Cash", sheet.getCell(1, 3).getContents());
    }
}
