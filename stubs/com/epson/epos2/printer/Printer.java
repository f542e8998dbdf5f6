package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.epson.epos2.Epos2CallbackCode;
import com.epson.epos2.Epos2Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Epson ePOS2 SDK printer (a device driver, not rebuilt here). Commands are
 * buffered as ESC/POS bytes (addCommand as given, addCut as GS V, addImage as a GS v 0 raster);
 * sendData hands the buffer to the printer and reports the result through the ReceiveListener on
 * another thread, as the SDK does. A "TCP:host" target is reached over a socket on port 9100
 * ("TCP:host:port" names another port), so a listener on this machine receives the bytes; every
 * job sent is also kept in {@link #sentJobs} for a test to read. Bluetooth and USB targets have no
 * transport here: their jobs are only kept.
 */
public class Printer {

    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int PARAM_DEFAULT = -2;
    public static final int MODEL_ANK = 0;
    public static final int CUT_FEED = 1;
    public static final int COLOR_1 = 1;
    public static final int MODE_MONO = 0;
    public static final int HALFTONE_DITHER = 0;
    public static final int COMPRESS_AUTO = 2;
    public static final int PAPER_OK = 0;
    public static final int PAPER_NEAR_END = 1;
    public static final int BATTERY_LEVEL_1 = 1;
    public static final int BATTERY_LEVEL_6 = 6;

    /** SDK error statuses used here. */
    public static final int ERR_CONNECT = 2;
    public static final int ERR_ILLEGAL = 5;

    /** Every job sent by any printer, oldest first. */
    public static final List<byte[]> sentJobs = Collections.synchronizedList(new ArrayList<byte[]>());

    public final int series;
    public final int lang;
    public String target;
    public boolean connected;
    public boolean inTransaction;
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private ReceiveListener listener;
    private Socket socket;

    public Printer(int series, int lang, Context context) throws Epos2Exception {
        this.series = series;
        this.lang = lang;
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public synchronized void connect(String target, int timeout) throws Epos2Exception {
        if (connected) {
            if (target != null && target.equals(this.target))
                return;
            throw new Epos2Exception(ERR_ILLEGAL);
        }
        if (target != null && target.toUpperCase().startsWith("TCP:")) {
            String[] hostPort = target.substring(4).split(":");
            try {
                socket = new Socket(hostPort[0], hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 9100);
            } catch (IOException | NumberFormatException e) {
                throw new Epos2Exception(ERR_CONNECT);
            }
        }
        this.target = target;
        connected = true;
    }

    public synchronized void disconnect() throws Epos2Exception {
        if (!connected)
            throw new Epos2Exception(ERR_ILLEGAL);
        connected = false;
        inTransaction = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    public void beginTransaction() throws Epos2Exception {
        if (!connected)
            throw new Epos2Exception(ERR_ILLEGAL);
        inTransaction = true;
    }

    public void endTransaction() throws Epos2Exception {
        if (!inTransaction)
            throw new Epos2Exception(ERR_ILLEGAL);
        inTransaction = false;
    }

    public synchronized void clearCommandBuffer() {
        buffer.reset();
    }

    public synchronized void addCommand(byte[] data) throws Epos2Exception {
        buffer.write(data, 0, data.length);
    }

    /**
     * The type argument is ignored, so every cut feeds first; the SDK also honours its other cut
     * types.
     */
    public synchronized void addCut(int type) throws Epos2Exception {
        // GS V 66 0: feed to the cutter and cut
        addCommand(new byte[]{0x1d, 0x56, 0x42, 0x00});
    }

    /** Adds the area as a one-bit raster (GS v 0); a pixel darker than middle grey prints. */
    public synchronized void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode,
                                      int halftone, double brightness, int compress) throws Epos2Exception {
        // Color, mode, halftone, brightness and compress are ignored. The SDK applies halftone and
        // brightness; this stub only thresholds.
        int bytesPerRow = (width + 7) / 8;
        byte[] head = {0x1d, 0x76, 0x30, 0x00, (byte) (bytesPerRow % 256), (byte) (bytesPerRow / 256),
                (byte) (height % 256), (byte) (height / 256)};
        addCommand(head);
        byte[] row = new byte[bytesPerRow];
        for (int r = 0; r < height; r++) {
            java.util.Arrays.fill(row, (byte) 0);
            for (int c = 0; c < width; c++) {
                int p = data.getPixel(x + c, y + r);
                int grey = (Color.red(p) * 30 + Color.green(p) * 59 + Color.blue(p) * 11) / 100;
                if (Color.alpha(p) > 127 && grey < 128)
                    row[c / 8] |= (byte) (0x80 >> (c % 8));
            }
            addCommand(row);
        }
    }

    /** Sends the buffered commands; the result arrives through the ReceiveListener. */
    public void sendData(int timeout) throws Epos2Exception {
        final byte[] job;
        synchronized (this) {
            if (!connected)
                throw new Epos2Exception(ERR_ILLEGAL);
            job = buffer.toByteArray();
            if (socket != null) {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write(job);
                    out.flush();
                } catch (IOException e) {
                    throw new Epos2Exception(ERR_CONNECT);
                }
            }
            sentJobs.add(job);
        }
        // The result is always CODE_SUCCESS, whatever the printer does with the bytes. The SDK
        // reports the actual outcome.
        final ReceiveListener l = listener;
        if (l != null) {
            final PrinterStatusInfo status = getStatus();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    l.onPtrReceive(Printer.this, Epos2CallbackCode.CODE_SUCCESS, status, "");
                }
            }).start();
        }
    }

    public PrinterStatusInfo getStatus() {
        // Paper and battery are fixed here; the SDK reads them from the printer.
        return new PrinterStatusInfo(connected ? TRUE : FALSE, connected ? TRUE : FALSE, PAPER_OK, BATTERY_LEVEL_6);
    }
}
