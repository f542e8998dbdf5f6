/*
 * Offers two paths for one owner object: printing a bitmap through Android's print framework, and
 * passing ePOS2 discovery results to the UI thread. owner is cast to Context in the first path and
 * to LegacyEpsonPrinter in the second, so each path needs an owner of that type.
 */
package app.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.print.PrintAttributes;
import android.print.PrintManager;

import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.DiscoveryListener;

public final class PrinterDiscovery implements DiscoveryListener {
    public final Object owner;

    public PrinterDiscovery(Object owner){
        this.owner = owner;
    }

    /**
     * Does nothing for a null bitmap. Otherwise it picks the orientation from the bitmap's shape
     * and passes the bitmap, in color mode, to PrintManager through a BitmapPrintAdapter.
     */
    public void printBitmapDocument(String docName, Bitmap bitmap) {

        if (bitmap == null)
            return;

        PrintManager printManager = (PrintManager) ((Context) owner).getSystemService(Context.PRINT_SERVICE);

        // landscape when the bitmap is wider than high, else portrait
        PrintAttributes.MediaSize mediaSize = PrintAttributes.MediaSize.UNKNOWN_PORTRAIT;
        // A bitmap 384 wide and 1200 high stays portrait, and so does one with equal width and
        // height.
        if (bitmap.getWidth() > bitmap.getHeight())
            mediaSize = PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE;

        PrintAttributes printAttrs = new PrintAttributes
                .Builder()
                .setMediaSize(mediaSize)
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .build();

        printManager.print(docName, new BitmapPrintAdapter(this, docName, bitmap), printAttrs);
    }


    @Override
    public void onDiscovery(final DeviceInfo deviceInfo) {
        ((LegacyEpsonPrinter)owner).context.runOnUiThread(new DiscoveryHandler(this, deviceInfo, 2));
    }


}
