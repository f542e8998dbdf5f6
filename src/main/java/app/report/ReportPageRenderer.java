/*
 * Renders a whole report into one tall bitmap, or onto a supplied printer canvas. measureHeight
 * sizes the page from the layout bands and the cursor row count. render fills the page white, then
 * draws bands 3, 4 and 5, band 6 once per cursor row, and finally bands 7 and 8, each starting at
 * the y offset returned by the band before. The items, cursor, rowCount and colCount are inherited
 * ReportLayout fields that both methods share.
 */
package app.report;

import arb.mhm.arbstandard.ArbImage;

import acc.db.accapp.AppContext;
import acc.db.accapp.ReceiptPrinter;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class ReportPageRenderer extends ReportLayout {

    /**
     * Height of one band 6 block per cursor row; it stays 50 unless a visibility 6 item supplies
     * its width.
     */
    public int rowsPerBlock = 50;

    // takes the page width and the per-row size from the layout items,
    // then computes the total page height
    public final void measureHeight(ReportItem[] pageRows, ArbDbCursor cursor) {
        items = pageRows;
        this.cursor = cursor;
        this.cursor.moveToFirst();
        colCount = 0;

        for (int i = 0; i < items.length; i = i + 1) {
            ReportItem item = items[i];
            // rowCount takes the page item's height, which render later passes to createBitmap as
            // the bitmap width.
            if (item.visibility == 2) { rowCount = item.height; break; }
        }
        for (int i = 0; i < items.length; i = i + 1) {
            ReportItem item = items[i];
            if (item.visibility == 6) { rowsPerBlock = item.width; break; }
        }

        // sum the sizes of bands 3,4,5,7,8
        for (int i = 0; i < items.length; i = i + 1) {
            ReportItem item = items[i];
            if (item.visibility == 3 || item.visibility == 4 ||
                item.visibility == 5 || item.visibility == 7 ||
                item.visibility == 8) {
                colCount = colCount + item.width;
            }
        }

        // total height = fixed bands + one block per data row
        colCount = colCount + (this.cursor.getCountRow() * rowsPerBlock);
    }

    // draws all bands into one bitmap, repeating band 6 for every cursor row
    public final Bitmap render(ReportItem[] pageRows, ArbDbCursor cursor,
                               ReceiptPrinter pg) {
        // Each checkpoint appends a code, so an error logged as DB468 shows the last step reached.
        String trace = "00";
        try {
            if (pg == null) {
                // size is only measured when drawing into a new bitmap
                measureHeight(pageRows, cursor);
            } else {
                items = pageRows;
                this.cursor = cursor;
            }
            refreshReports();
            resetGrid();
            trace = trace + ",01";
            boolean isBmp = (pg == null);
            Bitmap bmp = null;
            if (isBmp) {
                bmp = Bitmap.createBitmap(this.rowCount, this.colCount, Bitmap.Config.ARGB_8888);
                pg = new ReceiptPrinter(bmp);
            }
            trace = trace + ",02";
            ((Canvas) pg.dialog).drawColor(-1);
            // -1 is opaque white in ARGB, so the page starts blank; y is the running top offset,
            // and each drawBand returns where the next band begins.
            int y = 0;

            y = drawBand(pg, y, 3, false, false);

            trace = trace + ",03";
            y = drawBand(pg, y, 4, false, false);

            trace = trace + ",04";
            y = drawBand(pg, y, 5, false, true);

            trace = trace + ",05";
            this.cursor.moveToFirst();
            while (this.cursor.isAfterLast() == false) {
                y = drawBand(pg, y, 6, true, false);
                this.cursor.moveToNext();
            }
            // Rewinds so the cursor is back on its first row for the closing bands and for the
            // caller.
            this.cursor.moveToFirst();

            trace = trace + ",06";
            y = drawBand(pg, y, 7, false, true);

            trace = trace + ",07";
            y = drawBand(pg, y, 8, false, true);

            trace = trace + ",08";
            ArbGlobal.addMes("pageWidth: " + this.rowCount);
            ArbGlobal.addMes("PageHeight: " + this.colCount + " / " + y);

            // With colCount 900 and bands ending at y 720, a 720-high copy is returned and the
            // larger bitmap freed; output drawn on a supplied printer is never trimmed.
            if (this.colCount > y && y > 0 && isBmp) {

                // trim bitmap to the actually used height
                Bitmap Bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), y);
                ArbImage.freeBitmap(bmp);
                return Bmp;
            }

            return bmp;

        } catch (Exception e) {
            ArbGlobal.addError("DB468", e, trace);
            // Any failure yields null rather than a partly drawn bitmap.
            return null;
        }
    }
}
