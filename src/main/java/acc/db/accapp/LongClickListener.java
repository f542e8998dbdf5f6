/*
 * Starts one of three reports on a ReportPreview on long press: kind 0 the detail report, 1 the
 * full report and any other value the summary, each with true; every branch consumes the event.
 */
package acc.db.accapp;

import android.view.View;

public final class LongClickListener implements View.OnLongClickListener
{
    public final ReportPreview screen;
    public final int kind;

    public LongClickListener(ReportPreview source, int kind)
    {
        this.kind = kind;
        this.screen = source;
    }

    @Override
    public boolean onLongClick(View view)
    {
        switch (this.kind)
            {
                case 0:
                    this.screen.startDetailReport(true);
                    return true;
                case 1:
                    this.screen.startFullReport(true);
                    return true;
                default:
                    this.screen.startSummaryReport(true);
                    return true;
            }
    }
}
