/*
 * Receives bind and unbind notices for the Sunmi printer service and passes them to the
 * SunmiPrinter kept in the holder's totalEdit field: the service is stored in holder.dialog, and
 * the printer's portOpen flag follows the connection, which SunmiPrinter.isConnected polls while
 * it waits.
 */
package app.printer;

import acc.db.accapp.ReceiptPrinter;

import arb.mhm.arbstandard.ArbGlobal;

import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

public final class SunmiCallback extends InnerPrinterCallback {
    public final ReceiptPrinter holder;

    public SunmiCallback(ReceiptPrinter holder) {
        this.holder = holder;
    }

    @Override
    public final void onConnected(SunmiPrinterService service) {
        ArbGlobal.addMes("onConnected");
        ReceiptPrinter holder = this.holder;
        holder.dialog = service;
        try {
            // An InnerPrinterException here is only printed; portOpen is still set afterward.
            InnerPrinterManager.getInstance().hasPrinter(service);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
        ((SunmiPrinter) holder.totalEdit).portOpen = true;
    }

    @Override
    public final void onDisconnected() {
        ReceiptPrinter holder = this.holder;
        ((SunmiPrinter) holder.totalEdit).portOpen = false;
        ArbGlobal.addMes("onDisconnected");
        holder.dialog = null;
    }
}
