package jpos;

import android.content.Context;
import android.graphics.Bitmap;

import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Bixolon Android JavaPOS receipt printer control (a device, not rebuilt here).
 * Enabling it reports the printer on line to the status listeners; each bitmap printed and each
 * cut is kept in {@link #printed} and {@link #cuts} for a test to read, and output completion is
 * reported to the output listeners (on another thread in async mode).
 */
public class POSPrinter extends BaseJposControl {

    public final List<StatusUpdateListener> statusListeners = new ArrayList<>();
    public final List<ErrorListener> errorListeners = new ArrayList<>();
    public final List<OutputCompleteListener> outputListeners = new ArrayList<>();
    public final List<DirectIOListener> directIOListeners = new ArrayList<>();
    public final List<Bitmap> printed = Collections.synchronizedList(new ArrayList<Bitmap>());
    public final List<Integer> cuts = Collections.synchronizedList(new ArrayList<Integer>());
    public boolean asyncMode;
    private int outputId;

    public POSPrinter(Context context) {
        JavaPOSContext.getInstance().setContext(context);
    }

    public void addStatusUpdateListener(StatusUpdateListener listener) {
        statusListeners.add(listener);
    }

    public void addErrorListener(ErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addOutputCompleteListener(OutputCompleteListener listener) {
        outputListeners.add(listener);
    }

    public void addDirectIOListener(DirectIOListener listener) {
        directIOListeners.add(listener);
    }

    public void setAsyncMode(boolean asyncMode) throws JposException {
        this.asyncMode = asyncMode;
    }

    @Override
    public void setDeviceEnabled(boolean enabled) throws JposException {
        super.setDeviceEnabled(enabled);
        if (enabled) {
            StatusUpdateEvent event = new StatusUpdateEvent(this, JPOS_SUE_POWER_ONLINE);
            for (StatusUpdateListener l : new ArrayList<>(statusListeners))
                l.statusUpdateOccurred(event);
        }
    }

    public void cutPaper(int percentage) throws JposException {
        checkEnabled();
        cuts.add(percentage);
        outputDone();
    }

    /** station: the Bixolon packed station/level/mode int; width in dots; alignment as PTR_BM_*. */
    public void printBitmap(int station, Bitmap data, int width, int alignment) throws JposException {
        // Station, width and alignment are ignored, so the bitmap is kept unscaled; a real JavaPOS
        // printer scales it to the width.
        checkEnabled();
        printed.add(data.copy(data.getConfig() != null ? data.getConfig() : Bitmap.Config.ARGB_8888, false));
        outputDone();
    }

    private void checkEnabled() throws JposException {
        if (!deviceEnabled)
            throw new JposException(JPOS_E_DISABLED, "not enabled");
    }

    private void outputDone() {
        final OutputCompleteEvent event = new OutputCompleteEvent(this, ++outputId);
        Runnable report = new Runnable() {
            @Override
            public void run() {
                for (OutputCompleteListener l : new ArrayList<>(outputListeners))
                    l.outputCompleteOccurred(event);
            }
        };
        // Sync output also reports completion here, but JavaPOS raises OutputCompleteEvent only
        // for async output.
        if (asyncMode)
            new Thread(report).start();
        else
            report.run();
    }

    /** Options the Bixolon bitmap decoder takes. */
    public static class BitmapOptions {
        public int inBrightness;
        public int inContrast;
        public int inDitherMethod;
        public int inResizeMode;
        public boolean inGrayScale;
    }
}
