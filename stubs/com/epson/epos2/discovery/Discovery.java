package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

/**
 * Stand-in for the Epson ePOS2 SDK printer discovery, which searches the network, Bluetooth and
 * USB for Epson printers (a device search, not rebuilt here). start keeps the filter and the
 * listener it was sent; a device found is reported by calling listener.onDiscovery with a
 * DeviceInfo. Starting twice, or stopping when not started, fails as the SDK does.
 */
public class Discovery {

    /** SDK error status: the call is not allowed in the current state. */
    public static final int ERR_ILLEGAL = 5;

    public static FilterOption filter;
    public static DiscoveryListener listener;
    public static boolean running;

    public static synchronized void start(Context context, FilterOption filterOption, DiscoveryListener discoveryListener)
            throws Epos2Exception {
        if (running)
            throw new Epos2Exception(ERR_ILLEGAL);
        filter = filterOption;
        listener = discoveryListener;
        running = true;
    }

    public static synchronized void stop() throws Epos2Exception {
        if (!running)
            throw new Epos2Exception(ERR_ILLEGAL);
        running = false;
    }
}
