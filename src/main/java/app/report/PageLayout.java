/*
 * Splits the cursor's rows into pages and draws one page at a time. setup stores the items and
 * cursor, then loadSettings reads the page size and band heights from the items, and paginate
 * fills pages with one RowRange per page. renderPage(n) then draws the top bands, the rows of
 * range n-1 and the bottom bands. paginate and renderPage both depend on the heights set by
 * loadSettings, so loadSettings must run first. renderPage moves the shared cursor and puts it
 * back on the first row when it is done.
 */
package app.report;

import acc.db.accapp.ReceiptPrinter;
import acc.db.accapp.SettingsStore;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

public final class PageLayout extends ReportLayout {

    /**
     * One entry per page, in page order, where start is the first cursor row and count is the
     * number of rows; renderPage reads entry pageNumber-1.
     */
    public final ArrayList<RowRange> pages = new ArrayList<>();
    public int headerHeight  = 0;
    public int spacingBefore = 0;
    public int spacingAfter  = 0;
    /**
     * Height of one data row; paginate treats 0 as "no body" and makes a single empty page.
     */
    public int rowHeight     = 0;
    public int totalFooterHeight = 0;
    public int footerHeight  = 0;

    /**
     * Height left for drawing: the page height in colCount minus the margin that loadSettings
     * stores in pageIndex.
     */
    public final int getPrintableHeight() {
        return colCount - pageIndex;
    }

    /**
     * pageNumber is 1-based. When printer is null, a white ARGB bitmap of rowCount by colCount is
     * created and returned; otherwise drawing goes into the caller's printer and null is returned.
     * Each drawBand call returns the y used as the top of the next band.
     */
    public final Bitmap renderPage(int pageNumber, ReceiptPrinter printer) {
        Bitmap drawable;
        resetGrid();

        if (printer == null) {
            drawable = Bitmap.createBitmap(rowCount, colCount, Bitmap.Config.ARGB_8888);
            printer  = new ReceiptPrinter(drawable);
        } else {
            drawable = null;
        }

        ((Canvas) printer.dialog).drawColor(-1);
        int yOffset = 0;
        int colPos  = 0;

        // Band 3 is drawn only on the first page, so every later page starts with band 4 at y 0.
        if (pageNumber == 1) {
            colPos = drawBand(printer, colPos, 3, false, false);
        }
        yOffset = drawBand(printer, colPos, 4, false, false);

        int availableHeight = getPrintableHeight();
        int contentHeight   = yOffset + footerHeight;
        int groupFooterHeight = 0;
        // Takes the width of the first item of type 5 as that band's height; later items of that
        // type are ignored here.
        for (int i = 0; i < items.length; i++) {
            if (items[i].visibility == 5) {
                groupFooterHeight = items[i].width;
                break;
            }
        }

        // Band 5 is drawn only if it still fits above the footer. For example, with height 1000,
        // yOffset 120, footer 50 and band 80, 1000-250 is greater than 0, so it is drawn.
        if (availableHeight - (contentHeight + groupFooterHeight) > 0) {
            yOffset = drawBand(printer, yOffset, 5, false, true);
        }

        final RowRange range = pages.get(pageNumber - 1);
        int rowIndex = range.start;
        int rowsLeft = range.count;
        cursor.moveToIndex(rowIndex);
        int yPos = yOffset;

        int rowsDrawn = 0;
        // Stops after range.count rows or at the end of the cursor, whichever comes first; the
        // pre-increment makes rowsDrawn count the row about to be drawn.
        while (!cursor.isAfterLast() && ++rowsDrawn <= rowsLeft) {
            yPos = drawBand(printer, yPos, 6, false, false);
            cursor.moveToNext();
        }
        // Returns the shared cursor to the first row so that the next render or paginate starts
        // from a known position.
        cursor.moveToFirst();

        if (pageNumber == pageCount) {
            drawBand(printer, yPos, 7, false, true);
        }

        // Band 8 is pinned to the bottom of the printable area, not placed after the rows.
        final int footerTop = getPrintableHeight() - footerHeight;
        drawBand(printer, footerTop, 8, false, true);
        return drawable;
    }

    /**
     * Each page's capacity is the printable height minus the header (first page only), the two
     * spacings and the footer, divided by rowHeight. Example: height 1000, header 100, spacings
     * 20+30, footer 50, row 40 gives 20 rows on page 1 and 22 on each later page, so 50 rows split
     * as 20, 22, 8. The loop is capped at 1000 pages.
     */
    public final void paginate() {
        pages.clear();

        if (rowHeight == 0) {
            RowRange single = new RowRange();
            single.count = 0;
            single.start = 0;
            pages.add(single);
            return;
        }

        pageCount = 0;
        final int totalItems  = cursor.getCountRow();
        int runningTotal = 0;
        int remaining    = 0;
        boolean isFirstPage = true;

        for (int page = 0; page < 1000; ++page) {
            ++pageCount;
            isFirstPage = (page + 1 == 1);

            int bodySpace = getPrintableHeight();
            if (isFirstPage) bodySpace -= headerHeight;
            bodySpace -= spacingBefore + spacingAfter;
            if (page + 1 == 1001) bodySpace -= totalFooterHeight;
            bodySpace -= footerHeight;

            int pageCap = bodySpace / rowHeight;

            // The page that reaches the last row is cut to the rows that remain, and the remaining
            // flag ends the loop.
            if (pageCap + runningTotal >= totalItems) {
                pageCap   = totalItems - runningTotal;
                remaining = 1;
            }

            // If filled height exceeds available space, back off by one row.
            if (rowHeight * pageCap > bodySpace) {
                pageCap--;
            }

            RowRange newRange = new RowRange();
            newRange.count = pageCap;
            newRange.start = runningTotal;
            pages.add(newRange);

            runningTotal += pageCap;
            if (remaining != 0) break;
        }

        // Checks whether the last page still fits once the total band is added. If it does not,
        // rows move onto a new page. Example: one page of 20 rows at 40 with header 100, spacings
        // 50, total 60 and footer 50 gives 1060 > 1000, so 1060-1000-60=0, 0/40+1=1 row moves:
        // page 1 keeps rows 0-18 and page 2 holds row 19.
        if (remaining != 0) {
            int lastIndex = pages.size() - 1;
            int lastTop   = spacingBefore + spacingAfter;
            lastTop += pages.get(lastIndex).count * rowHeight;
            lastTop += totalFooterHeight + footerHeight;
            if (lastIndex == 0) {
                lastTop += headerHeight;
            }

            if (lastTop > getPrintableHeight()) {
                lastTop -= getPrintableHeight();
                lastTop -= totalFooterHeight;
                int overflow = lastTop / rowHeight + 1;

                int moveRows = overflow;
                if (overflow == 0 && pages.get(lastIndex).count > 1) {
                    moveRows = 1;
                }

                pages.get(lastIndex).count -= moveRows;
                ++pageCount;
                RowRange newRange = new RowRange();
                newRange.count = moveRows;
                newRange.start = runningTotal - moveRows;
                pages.add(newRange);
            }
        }
    }

    /**
     * When several items share a type, the last one wins, because the loop never stops early.
     */
    public final void loadSettings() {
        // Item type 2 describes the page; types 3 to 8 give the band heights.
        for (int i = 0; i < items.length; i++) {
            ReportItem item = items[i];

            if (item.visibility == 2) {
                rowCount = item.height;
                colCount = item.width;

                // The page margin is used only when padding is positive and the cash-drawer
                // setting is on; for example, padding 13 gives pageIndex 10.
                if (item.padding > 0 && SettingsStore.isCashDrawer) {
                    pageIndex = (int)((double)item.padding / 1.3D);
                } else {
                    pageIndex = 0;
                }
            }

            if (item.visibility == 3) headerHeight    = item.width;
            if (item.visibility == 4) spacingBefore   = item.width;
            if (item.visibility == 5) spacingAfter    = item.width;
            if (item.visibility == 6) rowHeight       = item.width;
            if (item.visibility == 7) totalFooterHeight = item.width;
            if (item.visibility == 8) footerHeight    = item.width;
        }
    }

    /**
     * Any exception from the cursor, the settings or pagination is logged under DB000, and the
     * layout is left part-built.
     */
    public final void setup(ReportItem[] items, ArbDbCursor cursor) {
        try {
            this.items = items;
            this.cursor = cursor;
            cursor.moveToFirst();
            loadSettings();
            paginate();
            refreshReports();
        } catch (Exception ex) {
            ArbGlobal.addError("DB000", ex);
        }
    }
}
