package com.sunmi.peripheral.printer;

/** Stand-in for the Sunmi printer-service SDK exception (the SDK is not served by any registry). */
public class InnerPrinterException extends Exception {

    public InnerPrinterException(String message) {
        super(message);
    }
}
