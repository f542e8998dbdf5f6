package com.sunmi.peripheral.printer;

/** Stand-in for the Sunmi printer-service result callback (the project always passes null). */
public abstract class InnerResultCallback {

    public abstract void onRunResult(boolean isSuccess);
}
