/*
 * Colours a set of TextViews for a ReportData. rowViews must be assigned before either method
 * runs, and rowCount must not exceed its length.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class RowColorizer{

    public final ReportData report;
    public TextView rowViews[];

    public RowColorizer(ReportData reportData) {

        report = reportData;
    }

    public final void fillBackground(int color, int rowCount) {
        for(int i = 0; i < rowCount; i++)
            rowViews[i].setBackgroundColor(color);

    }

    public final void colorText(int textColor, int rowCount) {

        for(int i = 0; i < rowCount; i++) {

            // Each index is tested against unsetRow, then unsetColumn, then amountColumn, and the
            // first match wins: opaque red, green or blue, else textColor.
            if(report.unsetRow == i) rowViews[i].setTextColor(0xffff0000);
            else if(report.unsetColumn == i)
                rowViews[i].setTextColor(0xff00ff00);
             else if(report.amountColumn == i)
                rowViews[i].setTextColor(0xff0000ff);
             else
                 rowViews[i].setTextColor(textColor);
        }
    }
}
