package printer;

import acc.db.accapp.ActivationHelper;
import acc.db.accapp.AsyncTaskRunner;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import app.printer.BasePrinter;
import app.printer.PrinterDiscovery;
import app.report.ReportPrinter;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.UUID;

/**
 * <p>Supports three transport modes:</p>
 * <ul>
 *   <li><b>Network</b> -- raw TCP socket on port 9100</li>
 *   <li><b>Bluetooth</b> -- SPP socket with well-known UUID</li>
 *   <li><b>USB</b> -- Android USB Host API with bulk-transfer endpoint</li>
 * </ul>
 *
 * <p><b>Technical details:</b> The SPP UUID {@code 00001101-0000-1000-8000-00805F9B34FB}
 * is the standard Bluetooth Serial Port Profile identifier used for all Bluetooth
 * connections. USB bulk transfers are sent in chunks of at most 5000 bytes.
 */
public final class PrinterConnection {

    // -- Connection mode constants --
    public static final int MODE_BLUETOOTH = 1;
    /**
     * Any connectionType other than 1 or 3 is handled as network.
     */
    public static final int MODE_USB       = 3;

    // Receives USB permission results and device-detached events (type 0).
    public final PrinterReceiver receiver;

    public final ArbCompatActivity context;
    public final int connectionType;
    public String address;
    public int printerType;
    public PrinterDiscovery messenger;
    /**
     * ESC i is a cut command on many ESC/POS printers.
     */
    public final byte[] initCommand = {0x1B, 0x69};   // ESC i
    // -- Bluetooth Serial Port Profile UUID --
    public final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public boolean connected;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothSocket bluetoothSocket;
    public InputStream inputStream;
    public OutputStream outputStream;
    public Socket socket;
    public UsbManager usbManager;
    public UsbDevice usbDevice;
    public PendingIntent permissionIntent;
    public ActivationHelper logger;

    public PrinterConnection(ArbCompatActivity context, int connectionType,
                             String address, int printerType) {
        // Set before the arguments are assigned and then overwritten at once.
        this.address = "";
        this.printerType = 0;
        this.receiver = new PrinterReceiver(this, 0);
            this.context = context;
            this.address = address;
            this.printerType = printerType;
            this.connectionType = connectionType;
            this.connected = false;
            // The label goes to the message log only; types 4 and 86 and above are labelled Epson,
            // and Bixolon takes precedence over both.
            StringBuilder colloquial_dialog = isBixolon() ? new StringBuilder("Bixolon: ")             : ((this.printerType == 4 || printerType >= 86) ? new StringBuilder("Epson: ")             : (printerType == 6 || printerType == 7 || printerType == 8 || printerType == 11 || printerType == 9 ? new StringBuilder("Sunmi: ")             : new StringBuilder("ESC: ")));
            ArbGlobal.addMes(colloquial_dialog.append(address).toString());
        }

// ═══════════════════════════════════════════════════════════════════════
//  RASTER IMAGE ENCODING
// ═══════════════════════════════════════════════════════════════════════

    /**
     * Selects the correct encoding method based on printerType:
     * <ul>
     *   <li><b>Type 1 / 7 / 12-14:</b> conversion through {@link ReportPrinter}.</li>
     *   <li><b>Default:</b> Two-step pipeline --
     *       {@link RasterImageEncoder#toDitheredBits} for Floyd-Steinberg dithering
     *       into a monochrome byte[], then {@link RasterImageEncoder#encodeRaster}
     *       for raster encoding into GS v 0 format.</li>
     * </ul>
     */
    public final byte[] convertBitmap(Bitmap bitmap) {
        // Types 1, 7 and 12–14 bypass the dither pipeline; 12 and 13 use the unaligned conversion
        // with modes 1 and 2.
        if (printerType == 1) {
            ArbGlobal.addMes("xprinterID");
            return new ReportPrinter().toAlignedEscPosBytes(bitmap, 1);
        } else if (printerType == 7) {
            return new ReportPrinter().toAlignedEscPosBytes(bitmap, 1);
        } else if (printerType == 12) {
            ArbGlobal.addMes("xprinterPPT2ID");
            return new ReportPrinter().toEscPosBytes(bitmap, 1);
        } else if (printerType == 13) {
            ArbGlobal.addMes("xprinterPPTD3ID");
            return new ReportPrinter().toEscPosBytes(bitmap, 2);
        } else if (printerType == 14) {
            ArbGlobal.addMes("xprinterMPTIIID");
            return new ReportPrinter().toAlignedEscPosBytes(bitmap, 2);
        } else {
            RasterImageEncoder encoder = new RasterImageEncoder();
            // Reset state before processing this bitmap
            encoder.rowCount    = 0;
            encoder.bytesPerRow = 0;
            encoder.startOffset = 0;
            encoder.endOffset   = 0;
            try {
                // Dither to monochrome, then encode to ESC/POS
                byte[] mono = encoder.toDitheredBits(bitmap);
                // A null result from dithering makes encodeRaster fail inside its own catch and
                // return null.
                return encoder.encodeRaster(mono);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }

// ═══════════════════════════════════════════════════════════════════════
//  CLOSE CONNECTION
// ═══════════════════════════════════════════════════════════════════════

    /**
     * Marks the connection as closed and closes the Bluetooth socket or,
     * for the other modes, the TCP socket.
     */
    public final void closeConnection() throws IOException {
        // The flag is cleared before closing, so a close that throws still leaves the connection
        // marked closed.
        this.connected = false;
        // USB mode falls into the socket branch and closes nothing of its own.
        if (connectionType == MODE_BLUETOOTH) {
            BluetoothSocket btSocket = this.bluetoothSocket;
            if (btSocket != null) {
                // Close the Bluetooth socket
                btSocket.close();
            }
        } else {
            Socket sock = this.socket;
            if (sock != null) {
                // Close the TCP socket
                sock.close();
            }
        }
    }

// ═══════════════════════════════════════════════════════════════════════
//  BIXOLON MODEL CHECK
// ═══════════════════════════════════════════════════════════════════════

    /**
     * Returns {@code true} if this connection targets a Bixolon printer:
     * type 3 or types 59 to 85.
     */
    public final boolean isBixolon() {
        boolean bixolon = true;

        boolean value;
        if (printerType == 3)
            value = true;
        else
            value = printerType >= 59 && printerType < 86 ? bixolon : false;
        return value;
    }

// ═══════════════════════════════════════════════════════════════════════
//  CONNECTION LIFECYCLE
// ═══════════════════════════════════════════════════════════════════════

    /**
     * Opens the printer connection. Behavior depends on connectionType:
     * <ul>
     *   <li><b>Bluetooth:</b> Gets the default BT adapter, creates an RFCOMM
     *       socket via SPP UUID, connects, gets I/O streams.</li>
     *   <li><b>USB:</b> Registers a USB_PERMISSION broadcast receiver and
     *       requests permission for attached devices with a printer interface.</li>
     *   <li><b>Network:</b> Creates a TCP socket and starts a background worker.</li>
     * </ul>
     * If already connected, closes the existing connection first.
     */
    public final void open() throws IOException {
        // Tear down any existing connection first
        if (connected) {
            // An exception from the close leaves open() before the new connection is tried.
            closeConnection();
        }

        if (connectionType == MODE_BLUETOOTH) {
            logError("Open: " + "Bluetooth" + "_" + this.address, null);
            // Step 1: get the system default Bluetooth adapter
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            boolean valid = BluetoothAdapter.checkBluetoothAddress(this.address);
            // If the address is invalid, nothing opens and connected stays false, so the next
            // write2 tries again.
            if (valid) {
                // Step 2: connect via RFCOMM SPP UUID
                bluetoothSocket = bluetoothAdapter.getRemoteDevice(this.address).createRfcommSocketToServiceRecord(sppUuid);
                bluetoothSocket.connect();
                // Step 3: get the I/O streams
                inputStream  = bluetoothSocket.getInputStream();
                outputStream = bluetoothSocket.getOutputStream();
                connected = true;
            }
        } else if (connectionType == MODE_USB) {
            logError("Open: " + "USB" + "_" + this.address, null);
            // USB mode: register permission receiver and request access
            Intent    permIntent = new Intent("com.android.example.USB_PERMISSION");
            // Flags 0 gives a mutable PendingIntent, which newer Android versions reject and which
            // then throws.
            this.permissionIntent = PendingIntent.getBroadcast(
                context, 0, permIntent, 0);
            IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
            // The receiver is registered again on every USB open and is never unregistered here.
            context.registerReceiver(this.receiver, filter);
            this.usbManager = (UsbManager) this.context.getSystemService("usb");
            Iterator<UsbDevice> iterator = this.usbManager.getDeviceList().values().iterator();

            while (iterator.hasNext()) {
                // usbDevice ends up as the last device listed, printer or not, until the
                // permission broadcast replaces it.
                this.usbDevice = iterator.next();
                int ifaceCount = this.usbDevice.getInterfaceCount();
                // Request permission for each printer-class (7) interface
                for (int i = 0; i < ifaceCount; i++) {
                    // Interface class 7 is the USB printer class.
                    if (this.usbDevice.getInterface(i).getInterfaceClass() == 7) {
                        usbManager.requestPermission(this.usbDevice, this.permissionIntent);
                    }
                }
            }
        } else {
            // Network mode: create TCP socket and start background task
            logError("Open: " + "Network" + "_" + this.address, null);
            // Port 9100 is the raw printing port; the constructor blocks until connected or
            // throws.
            socket = new Socket(address, 9100);
            connected = true;
            AsyncTaskRunner task = new AsyncTaskRunner(this, 16);
            task.start();
        }
    }

// ═══════════════════════════════════════════════════════════════════════
//  WRITE TO PRINTER
// ═══════════════════════════════════════════════════════════════════════

    /**
     * Sends data to the printer, reopening the connection first if it is
     * not marked as connected.
     *
     * @param data  ESC/POS command bytes to send
     */
    public final void write2(byte[] data) throws IOException {

        // Reconnect failures are logged; outside USB mode the write then stops with an
        // IOException if no connection is open.
        if (!connected) {
            try {
                closeConnection();
                open();
            } catch (Exception ex) {
                logError("EroroPrn01", ex);
            }
            if (!connected && connectionType != MODE_USB) {
                throw new IOException("EroroPrn01");
            }
        }

        if (connectionType == MODE_BLUETOOTH) {
            outputStream.write(data);
            outputStream.flush();
        } else if (connectionType == MODE_USB) {
            if (usbDevice == null) {
                return;
            }

            UsbEndpoint epBulkIn  = null;
            UsbEndpoint epBulkOut = null;
            UsbInterface iface   = null;
            for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
                iface = usbDevice.getInterface(i);
                int epCount = iface.getEndpointCount();
                if (epCount >= 2) {
                    for (int j = 0; j < epCount; j++) {
                        // Type 2 is a bulk endpoint; direction 0 is host-to-device (OUT) and 128
                        // is device-to-host (IN).
                        if (iface.getEndpoint(j).getType() == 2) {
                            if (iface.getEndpoint(j).getDirection() == 0) {
                                epBulkOut = iface.getEndpoint(j);
                            } else if (iface.getEndpoint(j).getDirection() == 128) {
                                epBulkIn = iface.getEndpoint(j);
                            }
                        }
                    }
                }
            }

            // iface is the last interface scanned, which need not be the one that held epBulkOut.
            if (epBulkOut != null) {
                UsbDeviceConnection conn = usbManager.openDevice(usbDevice);
                if (conn == null) {
                    throw new IOException("openDevice");
                }
                conn.claimInterface(iface, true);
                // Larger payloads are split into pieces of at most 5000 bytes; 12000 bytes go as
                // 5000, 5000 and 2000.
                if (data.length > 5000) {
                    // currentFrom points at the last byte copied, so it starts one before index 0.
                    int currentFrom = -1;
                    while (data.length > currentFrom + 1) {
                        byte[] buffer;
                        if (data.length-1-currentFrom < 5000) {
                            buffer = new byte[data.length-1-currentFrom];
                        } else {
                            buffer = new byte[5000];
                        }
                        for (int i = 0; i < buffer.length; i++) {
                            currentFrom = currentFrom + 1;
                            buffer[i] = data[currentFrom];
                        }
                        // Timeout 0 waits with no limit, and the number of bytes transferred is
                        // not checked.
                        conn.bulkTransfer(epBulkOut, buffer, buffer.length, 0);
                    }
                } else {
                    conn.bulkTransfer(epBulkOut, data, data.length, 0);
                }
                conn.releaseInterface(iface);
                conn.close();
            }
        } else {
            // Network mode: get the socket output stream and write
            DataOutputStream output = new DataOutputStream(socket.getOutputStream());
            // Each call wraps a new stream without flushing or closing it.
            output.write(data, 0, data.length);
        }
    }

// ═══════════════════════════════════════════════════════════════════════
//  UTILITY
// ═══════════════════════════════════════════════════════════════════════

    /**
     * Logs a message, with the exception's message appended if given,
     * when a logger is set.
     */
    public final void logError(String text, Exception ex) {
        ActivationHelper logger = this.logger;
        // Nothing is logged unless logger is set, and the message goes through BasePrinter.log
        // rather than the logger.
        if (logger != null) {
            String s;
            if (ex != null)
                s = text + ":" + ex.getMessage();
            else
                s = text;
            BasePrinter.log(s);
        }
    }
}
