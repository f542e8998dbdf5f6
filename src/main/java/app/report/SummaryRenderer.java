/*
 * Renders only band 3 of a layout into one white bitmap sized from the visibility 2 page item,
 * with the cursor placed on its first row; any failure is logged as DB468 and yields null.
 */
package app.report;

import acc.db.accapp.ReceiptPrinter;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class SummaryRenderer extends ReportLayout {

    // draws band 3 into one bitmap sized by the page item
    public final Bitmap render(ReportItem[] pageRows, ArbDbCursor cursor) {
        try {
            this.items = pageRows;
            this.cursor = cursor;
            this.cursor.moveToFirst();
            for (int i = 0; i < this.items.length; i = i + 1) {
                ReportItem item = this.items[i];
                if (item.visibility == 2) {
                    // rowCount gets the item's height and colCount its width, and createBitmap
                    // takes them in that order as width and height.
                    this.rowCount = item.height;
                    this.colCount = item.width;
                    break;
                }
            }
            refreshReports();
            resetGrid();
            Bitmap bmp = Bitmap.createBitmap(this.rowCount, this.colCount, Bitmap.Config.ARGB_8888);
            ReceiptPrinter rp = new ReceiptPrinter(bmp);
            ((Canvas) rp.dialog).drawColor(-1);

            drawBand(rp, 0, 3, false, false);

            return bmp;

        } catch (Exception e) {
            ArbGlobal.addError("DB468", e);
            return null;
        }
    }
}
