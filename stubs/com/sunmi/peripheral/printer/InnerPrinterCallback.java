package com.sunmi.peripheral.printer;

/** Stand-in for the Sunmi SDK callback that receives the bound printer service. */
public abstract class InnerPrinterCallback {

    public abstract void onConnected(SunmiPrinterService service);

    public abstract void onDisconnected();
}
