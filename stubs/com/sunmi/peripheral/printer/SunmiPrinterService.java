package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

/**
 * Stand-in for the Sunmi built-in printer service (an AIDL interface of the device's system
 * service): just the calls the project makes.
 */
public interface SunmiPrinterService {

    /** Printer mode: 0 normal, 1 black mark, 2 label. */
    int getPrinterMode() throws RemoteException;

    void printBitmap(Bitmap bitmap, InnerResultCallback callback) throws RemoteException;

    void lineWrap(int n, InnerResultCallback callback) throws RemoteException;

    void cutPaper(InnerResultCallback callback) throws RemoteException;

    void openDrawer(InnerResultCallback callback) throws RemoteException;

    void labelLocate() throws RemoteException;

    void labelOutput() throws RemoteException;
}
