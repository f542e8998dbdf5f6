/*
 * Prints an array of bitmaps on a background thread. For each bitmap it gets a printer from
 * PrinterManager, sets label or bill mode from the tiled flag, and calls printBill with the size
 * and async values fixed at construction.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import arb.mhm.arbstandard.ArbGlobal;

public final class BitmapWriteTask implements Runnable {
    public BitmapWriteTask(PrinterManager host, Bitmap[] bitmaps, SettingsHolder listener, boolean tiled, int size, boolean async) {
        this.host = host;
        this.bitmaps = bitmaps;
        this.listener = listener;
        this.tiled = tiled;
        this.size = size;
        this.async = async;
    }

    public final PrinterManager host;
    public final Bitmap[] bitmaps;
    public final SettingsHolder listener;
    public final boolean tiled;
    public final int size;
    public final boolean async;

    @Override
    public final void run() {
        try {
            for (Bitmap bitmap : bitmaps) {
                // The printer is fetched again for every bitmap, so its mode and label count are
                // set fresh on each pass.
                var printer = PrinterManager.getOrCreatePrinter(host, listener);
                // In label mode size is the label count and each bitmap is sent once; otherwise
                // size is passed straight to printBill as the copy count.
                if (tiled) {
                    printer.barcodeMode = true;
                    printer.labelCount = size;
                    printer.printBill(bitmap, 1, async);
                } else {
                    printer.barcodeMode = false;
                    printer.printBill(bitmap, size, async);
                }
            }
        } catch (Exception ex) {
            // The catch wraps the whole loop, so a failure on one bitmap skips every bitmap after
            // it, and the error is only logged.
            ArbGlobal.addError("Acc345", ex);
        }
    }
}
