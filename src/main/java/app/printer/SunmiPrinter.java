/*
 * Drives a Sunmi device's built-in printer through a bound SunmiPrinterService kept in a
 * ReceiptPrinter. The constructor links the holder, its SunmiCallback and this printer;
 * isConnected binds the service and waits for the callback to set portOpen. After that, the
 * service in holder.dialog is used for bitmaps, labels, paper cutting and the cash drawer. Those
 * calls check holder.dialog and do nothing, or show a message, while no service is bound.
 */
package app.printer;

import acc.db.accapp.R;
import acc.db.accapp.ReceiptPrinter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;

import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.util.Arrays;

// Sunmi (embedded POS printer) driver
public final class SunmiPrinter extends BasePrinter {
    public ReceiptPrinter sunmiHolder = null;
    /**
     * Counts isConnected calls made while the port is open and autoClose is set; every 50th one
     * forces a reconnect.
     */
    public int pollCount = 0;

    public SunmiPrinter(ArbCompatActivity activity, String model, int billCount, int portType, int pageIndex) {
        ArbCompatActivity arb = activity;
        log("ArbPrinterSunmi: " + model);
        this.context = arb;
        this.portType = portType;
        this.printerName = model.trim();
        this.billCount = billCount;
        this.pageIndex = pageIndex;
        resetPages();
        this.sunmiHolder = null;
        this.portOpen = false;
        try {
            ReceiptPrinter receiptPrinter = new ReceiptPrinter();
            receiptPrinter.guidEdit = null;
            receiptPrinter.owner = new SunmiCallback(receiptPrinter);
            receiptPrinter.guidEdit = this.context;
            // The callback reads totalEdit back as a SunmiPrinter, so totalEdit must hold this
            // instance.
            receiptPrinter.totalEdit = this;
            this.sunmiHolder = receiptPrinter;
            // sunmiHolder is already assigned, so a bad billCount index here only logs Printer037
            // and leaves the holder in place.
            log("modelPrinter: " + Arrays.asList(arb.getResources().getStringArray(R.array.sunmiModels)).get(billCount));
        } catch (Exception e) {
            log("_" + model);
            ArbGlobal.addError("Printer037", e);
        }
    }

    /**
     * Maps paper models 1 and 4 to 7, 2 and 5 to 8, and 0, 3 and every other value to 6.
     */
    public static int paperTypeOf(int paperModel) {
        if (paperModel != 0 && paperModel != 3) {
            if (paperModel == 1 || paperModel == 4) {
                return 7;
            }
            return (paperModel == 2 || paperModel == 5) ? 8 : 6;
        }
        return 6;
    }

    @Override
    public final void prepareDevice() {
        try {
            log("cutPaper");
            // Cuts only when a service is bound; a remote failure is ignored, and a null holder
            // ends in the outer catch.
            SunmiPrinterService service = (SunmiPrinterService) this.sunmiHolder.dialog;
            if (service != null) {
                try {
                    service.cutPaper(null);
                } catch (RemoteException ignored) {
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Printer016", e);
        }
    }

    @Override
    public final void closePort() {
        ReceiptPrinter receiptPrinter;
        if (!this.portOpen) {
            return;
        }
        try {
            // Cleared before closing, so a failed close still leaves the port marked closed.
            this.portOpen = false;
            if (this.sunmiHolder != null) {
                receiptPrinter = this.sunmiHolder;
                receiptPrinter.closePrinter();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Printer014", e);
        }
    }

    @Override
    public final void openDrawer() {
        SunmiPrinterService service;
        try {
            log("openCashDrawer Sunmi");
            service = (SunmiPrinterService) this.sunmiHolder.dialog;
            if (service == null) {
                return;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Drawer", e);
            return;
        }
        try {
            // Any drawer failure is dropped without a log entry.
            service.openDrawer(null);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void afterPrint() {
        ReceiptPrinter receiptPrinter;
        log("Close Sunmi: " + this.printerName);
        try {
            this.portOpen = false;
            if (this.sunmiHolder != null) {
                receiptPrinter = this.sunmiHolder;
                receiptPrinter.closePrinter();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Printer014", e);
        }
    }

    @Override
    public final boolean isConnected() {
        try {
            log("portOpen: 00");
            // Without autoClose, an open port is reused as it is.
            if (!this.autoClose && this.portOpen) {
                return true;
            }
            log("portOpen: 01");
            if (this.portOpen) {
                int i = this.pollCount + 1;
                this.pollCount = i;
                // With autoClose, calls that find the port open count up; on counts 50, 100 and so
                // on the service is released, followed by a 100 sleep, and the code falls through
                // to bind it again, while all other calls return true.
                if (i % 50 == 0) {
                    log("portClose: Auto");
                    afterPrint();
                    ArbGlobal.sleepThread(100);
                } else {
                    return true;
                }
            }
            log("portOpen: 02");
            ReceiptPrinter holder = this.sunmiHolder;
            ArbGlobal.addMes("printerOpen");
            try {
                // Binding completes later through SunmiCallback.onConnected, which sets portOpen,
                // so the loop polls the flag for up to 5000 sleepThread(1) rounds.
                InnerPrinterManager.getInstance().bindService((Context) holder.guidEdit, (SunmiCallback) holder.owner);
            } catch (InnerPrinterException e) {
                e.printStackTrace();
            }
            int k = 0;
            while (!this.portOpen) {
                k++;
                ArbGlobal.sleepThread(1);
                if (k > 5000) {
                    break;
                }
            }
            if (!this.portOpen) {
                showMessage(R.string.Printer08);
                return false;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Printer038", e);
            showMessage(R.string.PrinterOffline);
            log("namePrinter: " + this.printerName);
            return false;
        }
        return true;
    }

    @Override
    public final void writeBitmap(Bitmap bitmap) {
        log("printBmp Start");
        boolean barcode = this.barcodeMode;
        ReceiptPrinter holder = this.sunmiHolder;
        if (barcode) {
            log("**************isBarcodeMode");
            SunmiPrinterService service = (SunmiPrinterService) holder.dialog;
            if (service != null) {
                boolean labelMode;
                try {
                    // Barcode output needs printer mode 2, which this code treats as label mode; a
                    // remote failure counts as not being in that mode.
                    labelMode = service.getPrinterMode() == 2;
                } catch (RemoteException e) {
                    labelMode = false;
                }
                if (labelMode) {
                    // At least one label is printed even when labelCount is zero or negative, and
                    // the field itself is rewritten to 1.
                    if (this.labelCount <= 0) {
                        this.labelCount = 1;
                    }
                    int count = this.labelCount;
                    if (holder.dialog != null) {
                        try {
                            ArbGlobal.addMes("Sunmi PrintBarcode:" + count);
                            // Each label is located, printed and followed by one line feed;
                            // labelOutput runs once after the whole loop.
                            for (int i = 0; i < count; i++) {
                                ((SunmiPrinterService) holder.dialog).labelLocate();
                                ((SunmiPrinterService) holder.dialog).printBitmap(bitmap, null);
                                SunmiPrinterService wrapService = (SunmiPrinterService) holder.dialog;
                                if (wrapService != null) {
                                    try {
                                        wrapService.lineWrap(1, null);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                            ((SunmiPrinterService) holder.dialog).labelOutput();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
            } else {
                ArbGlobal.addMes("sunmiPrinterService:NULL");
            }
            // The printer is not in label mode
            showMessage(R.string.printer_not_label_mode);
            return;
        }
        // With no bound service the bitmap is skipped without any message.
        if (holder.dialog != null) {
            try {
                ArbGlobal.addMes("Sunmi PrintBitmap");
                ((SunmiPrinterService) holder.dialog).printBitmap(bitmap, null);
                SunmiPrinterService wrapService = (SunmiPrinterService) holder.dialog;
                if (wrapService != null) {
                    try {
                        wrapService.lineWrap(1, null);
                    } catch (Exception ignored) {
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        log("printBmp End");
    }

    @Override
    public final void buzz() {
        // Only logs; no buzzer command is sent to the service.
        try {
            log("sendBuzzer");
        } catch (Exception e) {
            ArbGlobal.addError("Printer016", e);
        }
    }
}
