/*
 * Reads a rectangle's size and an item's border width, storing and returning nothing.
 */
package app.report;

import android.graphics.Rect;

public final class RectFitter {
    public RectFitter(ReportItem reportRow2, Rect rect) {
        rect.width();
        rect.height();
        int borderWidth = reportRow2.borderWidth;
    }
}
