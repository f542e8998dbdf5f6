package app.report;

import android.graphics.Rect;

/**
 * One cell that print type 4 collects instead of drawing: the report item and the rectangle it
 * was laid out in.
 */
public final class CellInfo {
    public final ReportItem item;
    public final Rect rect;

    /**
     * The rectangle is stored, not copied, so later changes to it show here.
     */
    public CellInfo(ReportItem item, Rect rect) {
        this.item = item;
        this.rect = rect;
    }
}
