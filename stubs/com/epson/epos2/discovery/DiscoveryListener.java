package com.epson.epos2.discovery;

/** Stand-in for the Epson ePOS2 SDK discovery callback. */
public interface DiscoveryListener {

    void onDiscovery(DeviceInfo deviceInfo);
}
