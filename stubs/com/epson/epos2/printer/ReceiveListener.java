package com.epson.epos2.printer;

/** Stand-in for the Epson ePOS2 SDK print-result callback. */
public interface ReceiveListener {

    void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId);
}
