/*
 * Handles clicks on the printer settings screen with one of two actions fixed at construction.
 * Action 0 finds or fills in a printer address: Epson discovery (legacy or current by a global
 * flag), a Bluetooth picker, a fixed USB path, or a background network task, depending on brand
 * and connection type. Any other action builds a receipt bitmap from CardPrinters and prints it
 * through the printer class for the chosen company index. On that path the drawer and buzzer
 * checkboxes are copied onto the printer object and checkSize runs before the bitmap is built.
 * Errors in discovery, in the legacy Epson dialog and in the Sunmi branch are caught and logged.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;

import app.printer.BasePrinter;
import app.printer.BixolonPrinter;
import app.printer.BluetoothPickerDialog;
import app.printer.EpsonPrinter;
import app.printer.LegacyEpsonPrinter;
import app.printer.PrinterDiscovery;
import app.printer.SunmiPrinter;

import arb.mhm.arbstandard.ArbGlobal;

public final class PrintButtonListener implements View.OnClickListener {
    /**
     * 0 selects discovery; any other value selects printing.
     */
    public final int action;
    public final CardPrinters printers;

    public PrintButtonListener(CardPrinters printers, int action) {
        this.action = action;
        this.printers = printers;
    }

    @Override
    public final void onClick(View view) {

        switch (action) {
            case 0:
                CardPrinters a = printers;

                int index = 0;
                int connectionTemp = 0;
                try {
                    index = a.companySpinner.getIndex();
                    connectionTemp = a.getContactType();

                    ArbGlobal.addMes("discovery_click: index");

                    // Company index 2 is tested before the connection type, so Epson always uses
                    // Epson discovery whatever the connection.
                    if (index == 2) {
                        if (AccountSelection.isUsePrinterEpsonOld) {
                            a.discoverEpsonPrintersLegacy();
                        } else {
                            a.discoverEpsonPrinters();
                        }
                    } else if (connectionTemp == 1) {
                        // The picker opens only when the Bluetooth permission check returns true,
                        // and its result comes back through CallbackDispatcher with code 15.
                        if (AppContext.mainActivity.permissionREAD_BLUETOOTH_CONNECT()) {
                            new BluetoothPickerDialog(a).callback = new CallbackDispatcher(this, 15);
                        }
                    } else if (connectionTemp == 3) {
                        // A USB connection gets a fixed device path instead of a scan.
                        a.serverEdit.setText("/dev/bus/usb/001/002");
                    } else if (connectionTemp == 2) {
                        // The progress bar is shown before the background task with code 5 starts.
                        a.progressBar.setVisibility(View.VISIBLE);
                        new AsyncTaskRunner(a, 5).start();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc174", ex);
                }
                break;
            default:

                CardPrinters b = printers;

                // Drawer and buzzer are exclusive: when both are ticked, the buzzer is cleared and
                // the drawer kept.
                if (b.openDrawerCheck.isChecked() && b.buzzerCheck.isChecked()) {

                    b.buzzerCheck.setChecked(false);

                }

                int companyIndex = b.companySpinner.getIndex();

                if (companyIndex == 1) {

                    // Company index 1 prints directly with the selected model position.
                    b.printReceipt(b.modelSpinner.getSelectedItemPosition());

                } else if (companyIndex == 2) { // EPSON
                    String serverTemp = b.serverEdit.getStr().trim();
                    int connectionType = b.getContactType();
                    if (AccountSelection.isUsePrinterEpsonOld) {
                        BasePrinter p = new LegacyEpsonPrinter(b, serverTemp, b.modelSpinner.getSelectedItemPosition(), connectionType, 3);
                        // connected takes the drawer checkbox and pendingBills the buzzer
                        // checkbox.
                        p.connected = b.openDrawerCheck.isChecked();
                        p.pendingBills = b.buzzerCheck.isChecked();
                        b.checkSize();
                        Bitmap bmp = b.buildReceiptBitmap();
                        try {
                            // The legacy Epson path shows its own ProgressDialog and hands it to
                            // BackgroundTask4 with code 15, which prints off the UI thread.
                            ProgressDialog pd = ProgressDialog.show(p.context, "", p.context.getString(R.string.loading), true);
                            new BackgroundTask4(p, bmp, pd, 15).start();
                        } catch (Exception ex) {
                            ArbGlobal.addError("Printer008", ex);
                        }

                    } else {
                        BasePrinter p = new EpsonPrinter(b, serverTemp, b.modelSpinner.getSelectedItemPosition(), connectionType, 3);
                        p.connected = b.openDrawerCheck.isChecked();
                        p.pendingBills = b.buzzerCheck.isChecked();
                        b.checkSize();
                        p.showProgress(b.buildReceiptBitmap());
                    }
                } else if (companyIndex == 3) { // BIXOLON
                    String serverTemp = b.serverEdit.getStr().trim();
                    int connectionType = b.getContactType();
                    BasePrinter p = new BixolonPrinter(b, serverTemp, b.modelSpinner.getSelectedItemPosition(), connectionType, 4);
                    p.connected = b.openDrawerCheck.isChecked();
                    p.pendingBills = b.buzzerCheck.isChecked();
                    b.checkSize();
                    p.showProgress(b.buildReceiptBitmap());
                } else if (companyIndex == 4) { // SUNMI
                    try {
                        int modelPosition = b.modelSpinner.getSelectedItemPosition();

                        if (AccountSelection.isUsePrinterSunmiOld) { // SUNMI OLD METHOD
                            // The old Sunmi path turns the model position into a paper type and
                            // prints through printReceipt.
                            b.printReceipt(SunmiPrinter.paperTypeOf(modelPosition));
                        } else { // SUNMI NEW METHOD
                            String serverTemp = b.serverEdit.getStr().trim();
                            int connectionType = b.getContactType();
                            BasePrinter p = new SunmiPrinter(b, serverTemp, modelPosition, connectionType, 1);
                            p.connected = b.openDrawerCheck.isChecked();
                            p.pendingBills = b.buzzerCheck.isChecked();
                            b.checkSize();
                            p.showProgress(b.buildReceiptBitmap());
                        }
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc315", ex);
                    }
                } else {
                    // Every other company index, including 0, prints the bitmap as a document
                    // named "Bill".
                    new PrinterDiscovery(printers).printBitmapDocument("Bill", printers.buildReceiptBitmap());
                }

                break;
        }
    }

}
