/*
 * Drives a receipt printer through a PrinterConnection chosen by port type, carrying out the
 * BasePrinter operations by writing raw command bytes and converted bitmaps to it. The constructor
 * builds the connection; isConnected opens it and waits for its connected flag, prepareDevice
 * sends the init command, writeBitmap streams images, and afterPrint or closePort release it. The
 * portOpen flag is shared across these calls: isConnected skips reopening while it is set, and
 * both close paths clear it. Several delays depend on billCount.
 */
package app.printer;

import acc.db.accapp.ActivationHelper;
import acc.db.accapp.R;

import android.graphics.Bitmap;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.IOException;

import printer.PrinterConnection;

public final class GoldenPrinter extends BasePrinter {
    /**
     * Null when building the connection fails, after which each method that uses it either throws
     * or reports an error.
     */
    public PrinterConnection printer = null;

    public GoldenPrinter(ArbCompatActivity activity, String model, int billCount, int portType, int pageIndex) {
        ArbCompatActivity arb = activity;
        log("ArbPrinterGolden: " + model + "____" + Integer.toString(billCount));
        this.context = arb;
        this.portType = portType;
        this.printerName = model.trim();
        this.billCount = billCount;
        this.pageIndex = pageIndex;
        resetPages();
        this.printer = null;
        this.portOpen = false;
        try {
            // Port types 2 and 3 pass through as connection types; any other value becomes type 1.
            int type = 1;
            if (portType == 2) {
                type = 2;
            }
            if (portType == 3) {
                type = 3;
            }
            PrinterConnection printer2 = new PrinterConnection(this.context, type, model, billCount);
            this.printer = printer2;
            // For port type 2, autoClose is cleared only when billCount is 5; for other port types
            // the value inherited from BasePrinter is kept.
            if (portType == 2) {
                this.autoClose = billCount != 5;
            }
            if (!this.autoClose) {
                ArbGlobal.addMes("Printer Fast:" + model);
            }
            printer2.messenger = new PrinterDiscovery(this);
            printer2.logger = new ActivationHelper(7);
        } catch (Exception e) {
            log("_" + model);
            ArbGlobal.addError("Printer032", e);
        }
    }

    @Override
    public final void prepareDevice() throws IOException {
        // billCount 6 and 7 get no init command, while 10 and 11 sleep 1000 and 100 via
        // sleepThread before it.
        int i = this.billCount;
        if (i == 6 || i == 7) {
            return;
        }
        if (i == 10) {
            ArbGlobal.sleepThread(1000);
            ArbGlobal.addMes("");
        }
        if (this.billCount == 11) {
            ArbGlobal.sleepThread(100);
            ArbGlobal.addMes("");
        }
        PrinterConnection connection = this.printer;
        connection.write2(connection.initCommand);
    }

    @Override
    public final void closePort() {
        if (!this.portOpen) {
            return;
        }
        try {
            // The flag is cleared before closing, so a failed close still leaves the printer
            // marked closed and a later isConnected reopens it.
            this.portOpen = false;
            if (this.printer != null) {
                this.printer.closeConnection();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Printer014", e);
        }
    }

    @Override
    public final void openDrawer() {
        PrinterConnection pc;
        try {
            log("openCashDrawer");
            pc = this.printer;
            // ESC p 0 25 250: the drawer pulse EpsonPrinter sends for its common models.
            if (pc.isBixolon()) {
                pc.write2(new byte[] {0x1b, 0x70, 0x00, 0x19, (byte) 0xFA});
            } else {
                boolean advanced = pc.printerType == 4 || pc.printerType >= 86;
                if (advanced) {
                    pc.write2(new byte[] {0x1b, 0x70, 0x00, 0x19, (byte) 0xFA});
                } else if (pc.printerType != 6 && pc.printerType != 7 && pc.printerType != 8) {
                    pc.write2(new byte[] {0x1b, 0x70, 0x00, 0x19, (byte) 0xFA});
                } else {
                    pc.write2(new byte[] {0x1b, 0x70, 0x00, 0x19, (byte) 0xFA});
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Drawer", e);
        }
    }

    @Override
    public final void afterPrint() {
        try {
            // Unlike closePort, this closes whether or not portOpen is set.
            this.portOpen = false;
            if (this.printer != null) {
                this.printer.closeConnection();
            }
            log("PortClose: " + this.printerName);
        } catch (Exception e) {
            ArbGlobal.addError("Printer014", e);
        }
    }

    @Override
    public final boolean isConnected() {
        PrinterConnection pc = this.printer;
        try {
            // An open port is reported as connected without checking the connection again.
            if (portOpen) {
                return true;
            }
            // open() only starts the connection; the loop then polls its connected flag, giving up
            // after 50000 sleepThread(1) rounds and recording the slot as failed.
            pc.open();
            int k = 0;
            while (!pc.connected) {
                k++;
                ArbGlobal.sleepThread(1);
                if (k > 50000) {
                    registerSlot(R.string.Printer08, printerName, false);
                    return false;
                }
            }
            log("portOpen OK: " + printerName);
            registerSlot(R.string.PrinterPortOpen, printerName, true);
            portOpen = true;
        } catch (Exception e) {
            ArbGlobal.addError("Printer040", e);
            showMessage(R.string.PrinterOffline);
            log("namePrinter: " + printerName);
            registerSlot(R.string.Printer08, printerName, false);
            return false;
        }
        return true;
    }

    @Override
    public final void writeBitmap(Bitmap bitmap) throws IOException {
        PrinterConnection connection = this.printer;
        // Strips are used only for images at least 500 rows tall on printer types other than 7, 8,
        // 9 and 11; everything else goes out in one write.
        if (bitmap.getHeight() >= 500) {
            int type = connection.printerType;
            if (type != 7 && type != 8 && type != 11 && type != 9) {
                // Tall images are sent in strips of 500 rows
                int top = 0;
                while (true) {
                    int next = top + 500;
                    boolean last = next >= bitmap.getHeight();
                    // For a 1200-row image, strips start at 0, 500 and 1000; the last has next =
                    // 1500 >= 1200 and takes 1200 - 1000 = 200 rows. A 1000-row image ends after
                    // two full strips, since next = 1000 is already >= the height.
                    int rows = last ? bitmap.getHeight() - top : 500;
                    Bitmap strip = Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), rows);
                    connection.write2(connection.convertBitmap(strip));
                    ArbGlobal.sleepThread(200);
                    try {
                        // Each strip is a new bitmap and is recycled once sent; a recycle error is
                        // logged and does not stop the remaining strips.
                        strip.recycle();
                    } catch (Exception e) {
                        ArbGlobal.addError("Error:Printer", e);
                    }
                    if (last) {
                        return;
                    }
                    top = next;
                }
            }
        }
        connection.write2(connection.convertBitmap(bitmap));
    }

    @Override
    public final void buzz() {
        try {
            PrinterConnection connection = this.printer;
            // BEL, the buzzer byte the Epson printers send.
            if (connection.isBixolon()) {
                connection.write2(new byte[] {0x07});
            } else {
                boolean advanced = connection.printerType == 4 || connection.printerType >= 86;
                if (advanced) {
                    connection.write2(new byte[] {0x07});
                } else {
                    connection.write2(new byte[] {0x07});
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Printer016", e);
        }
    }

    @Override
    public final void finishPrint() throws IOException {
        // billCount 2, 6, 7, 8, 9 and 11 wait 400 before finishing; all other values wait 10.
        long timeout = this.billCount == 2 || this.billCount == 11 || this.billCount == 8 || this.billCount == 9 || this.billCount == 6 || this.billCount == 7 ? 400 : 10;
        ArbGlobal.sleepThread(timeout);
        super.finishPrint();
    }
}
