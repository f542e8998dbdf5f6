/*
 * Renders print output for one Pos record. It reads that record's summary columns by docGuid and
 * wraps the cursor in a ReportPrinter3 built from the job's language, size, footer and config
 * fields. It then leaves the rendering to printByMode with the requested count. It returns null
 * when no row matches or when an error is logged.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.report.ReportPrinter3;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class PosBitmapLoader extends BasePrintJob {

    @Override
    public Bitmap[] renderPages(int count) {
        try {
            {
                String sql = " select NumberDay, Date, DateTime, QtyItems as QtyTotal, TotalFinal, TotalNet from Pos ";
                sql += " where Pos.GUID = '" + docGuid + "'";

                ArbDbCursor data = null;

                try {
                    data = AppContext.getDb().rawQuery(sql);
                    data.moveToFirst();

                    if (data.getCountRow() == 0) {
                        return null;
                    }

                    // The cursor is closed in the finally block after printByMode returns, so all
                    // reading from it must finish inside that call.
                    return printByMode(new ReportPrinter3(data, "RemoteSystem", latinMode, size, footer, config), count, data);
                } finally {
                    if (data != null) {
                        data.close();
                    }
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc617", e);
        }

        return null;
    }

}
