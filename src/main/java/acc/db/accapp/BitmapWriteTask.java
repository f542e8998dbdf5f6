package acc.db.accapp;

import android.graphics.Bitmap;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Prints each bitmap in array order on the printer fetched or created for host and listener. Any
 * exception stops the remaining bitmaps and is only logged.
 */
public final class BitmapWriteTask implements Runnable {
    public BitmapWriteTask(ConnectionManager host, Bitmap[] bitmaps, ConnectionInfo listener, boolean tiled, int size, boolean async) {
        this.host = host;
        this.bitmaps = bitmaps;
        this.listener = listener;
        this.tiled = tiled;
        this.size = size;
        this.async = async;
    }

    public final ConnectionManager host;
    public final Bitmap[] bitmaps;
    public final ConnectionInfo listener;
    public final boolean tiled;
    public final int size;
    public final boolean async;

    @Override
    public final void run() {
        try {
            for (Bitmap bitmap : bitmaps) {
                var printer = ConnectionManager.getOrCreatePrinter(host, listener);
                // In tiled mode size sets the tile size and each bitmap prints once; otherwise
                // size is passed straight to printBill.
                if (tiled) {
                    printer.tiledMode = true;
                    printer.tileSize = size;
                    printer.printBill(bitmap, 1, async);
                } else {
                    printer.tiledMode = false;
                    printer.printBill(bitmap, size, async);
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc345", ex);
        }
    }
}
