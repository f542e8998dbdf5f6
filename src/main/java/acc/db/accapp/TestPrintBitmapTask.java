/*
 * Builds the bitmap pages for a printer test slip. renderTestPrintBitmaps fills an in-memory
 * cursor with label and value rows for the cashier, printer, computer and print width. It hands
 * the rewound cursor to ReportPrinter3 under the "TestPrint" layout and closes the cursor once
 * rendering is over.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import app.report.ReportPrinter3;

public final class TestPrintBitmapTask extends BasePrintJob {
    public boolean isBusy;

    /**
     * Returns the rendered pages, or null when any step throws. A failure is logged under Acc574
     * rather than passed to the caller.
     */
    public final Bitmap[] renderTestPrintBitmaps(
            String cashierName,
            int printerNumber,
            String printerName,
            int printerWidth,
            String computerName) {
        try {
            isBusy = false;
            ArbDbCursor itemsCursor = AppContext.getDb().memoryQuery(4);

            Bitmap[] result;
            try {
                itemsCursor.AddColumns(ArbSQLClass.TypeField.String, "TitleTest");
                itemsCursor.AddColumns(ArbSQLClass.TypeField.String, "InofItems");
                itemsCursor.AddColumns(ArbSQLClass.TypeField.String, "TypeItems");

                // Rows are walked from the start, so the switch index matches each row's position.
                itemsCursor.moveToFirst();
                // The index starts at -1 and is bumped before the switch, so the first row gets 0.
                // Rows 0 to 3 receive the cashier, the printer name, the computer and the width.
                // Any later row keeps only the title.
                int index = -1;

                while (!itemsCursor.isAfterLast()) {
                    // Every row gets the same localized title, whatever its index.
                    itemsCursor.SetValue("TitleTest", localizeResOther(R.string.test_print));
                    index++;
                    switch (index) {
                        case 0:
                            itemsCursor.SetValue("TypeItems", localizeResOther(R.string.test_cashier));
                            itemsCursor.SetValue("InofItems", cashierName);
                            break;
                        case 1:
                            itemsCursor.SetValue("TypeItems", localizeResOther(R.string.acc_printer));
                            itemsCursor.SetValue("InofItems", printerName);
                            break;
                        case 2:
                            itemsCursor.SetValue("TypeItems", localizeResOther(R.string.test_computer));
                            itemsCursor.SetValue("InofItems", computerName);
                            break;
                        case 3:
                            itemsCursor.SetValue("TypeItems", localizeResOther(R.string.print_width));
                            itemsCursor.SetValue("InofItems", Integer.toString(printerWidth));
                            break;
                    }
                    itemsCursor.moveToNext();
                }
                // Rewinds after filling so the renderer reads the rows from the first one.
                itemsCursor.moveToFirst();

                result = new ReportPrinter3(
                        itemsCursor,
                        "TestPrint",
                        false,
                        printerNumber,
                        printerWidth,
                        false).renderPages();
            } finally {
                // The close runs only after renderPages has returned, so the renderer finishes
                // reading first. It also runs when rendering throws, before the outer catch logs
                // the error.
                if (itemsCursor != null) {
                    itemsCursor.close();
                }
            }
            return result;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc574", ex);
            return null;
        }
    }

}
