package com.sunmi.peripheral.printer;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Sunmi SDK entry point that binds the device's built-in printer service (a
 * device, not rebuilt here). bindService hands the callback an in-memory printer service at once;
 * that service keeps what it was sent (bitmaps, line feeds, cuts, drawer pulses, label steps) in
 * {@link #printer} for a test to read. Its mode (0 normal, 2 label) is {@link LocalPrinter#mode}.
 */
public class InnerPrinterManager {

    private static final InnerPrinterManager instance = new InnerPrinterManager();

    /** The built-in printer of this device. */
    public static final LocalPrinter printer = new LocalPrinter();

    public static InnerPrinterManager getInstance() {
        return instance;
    }

    /**
     * This calls onConnected at once, but the real SDK binds the device service and calls back
     * later.
     */
    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null)
            throw new InnerPrinterException("bind without context or callback");
        callback.onConnected(printer);
        return true;
    }

    public boolean unBindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (callback == null)
            throw new InnerPrinterException("unbind without callback");
        callback.onDisconnected();
        return true;
    }

    public boolean hasPrinter(SunmiPrinterService service) throws InnerPrinterException {
        return service != null;
    }

    /** The in-memory built-in printer: each call is kept in order. */
    public static final class LocalPrinter implements SunmiPrinterService {

        public int mode = 0;
        public final List<Bitmap> bitmaps = Collections.synchronizedList(new ArrayList<Bitmap>());
        public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public int getPrinterMode() {
            return mode;
        }

        @Override
        public void printBitmap(Bitmap bitmap, InnerResultCallback callback) {
            // The result callback is never called here, unlike in the real service.
            bitmaps.add(bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false));
            calls.add("printBitmap");
        }

        @Override
        public void lineWrap(int n, InnerResultCallback callback) {
            calls.add("lineWrap " + n);
        }

        @Override
        public void cutPaper(InnerResultCallback callback) {
            calls.add("cutPaper");
        }

        @Override
        public void openDrawer(InnerResultCallback callback) {
            calls.add("openDrawer");
        }

        @Override
        public void labelLocate() {
            calls.add("labelLocate");
        }

        @Override
        public void labelOutput() {
            calls.add("labelOutput");
        }
    }
}
