/*
 * Runs one print job, picking a printer class from the mode value and the old-model flags in
 * AccountSelection. It then passes the cached and showCount flags to the printer and hands it the
 * first bitmap. Any other mode creates no printer and does nothing, and any exception is logged.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.printer.BasePrinter;
import app.printer.EpsonPrinter;
import app.printer.GoldenPrinter;
import app.printer.LegacyEpsonPrinter;
import app.printer.SunmiPrinter;

import arb.mhm.arbstandard.ArbGlobal;

public final class PrintTask implements Runnable {
    public final Bitmap[] bitmaps;
    public final int mode;
    public final String guid;
    public final int pageIndex, pageSize;
    public final boolean cached,showCount;

    public PrintTask(int mode, String guid, int pageIndex, int pageSize, boolean cached, boolean showCount, Bitmap[] bitmaps) {
        this.mode = mode;
        this.guid = guid;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.cached = cached;
        this.showCount = showCount;
        this.bitmaps = bitmaps;
    }

    @Override
    public final void run() {
        try {
            BasePrinter printer = null;
            // Mode 2 and mode 5 build printers with a final argument of 2, and mode 3 builds them
            // with a final argument of 3.
            if (mode == 2)
                printer = new GoldenPrinter(AppContext.mainActivity, guid, pageIndex, pageSize, 2);
            else if (mode == 5) {
                if (AccountSelection.isUsePrinterSunmiOld)
                    printer = new GoldenPrinter(AppContext.mainActivity, guid, SunmiPrinter.paperTypeOf(pageIndex), pageSize, 2);
                else
                    printer = new SunmiPrinter(AppContext.mainActivity, guid, pageIndex, pageSize, 2);
            } else if (mode == 3) {
                if (AccountSelection.isUsePrinterEpsonOld)
                    printer = new LegacyEpsonPrinter(AppContext.mainActivity, guid, pageIndex, pageSize, 3);
                else
                    printer = new EpsonPrinter(AppContext.mainActivity, guid, pageIndex, pageSize, 3);
            }
            if (printer != null) {
                printer.pendingBills = cached;
                printer.connected = showCount;
                // Only bitmaps[0] is used; an empty or null array throws here, and the exception
                // is caught and logged below.
                printer.showProgress(bitmaps[0]);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc573", ex);
        }
    }
}
