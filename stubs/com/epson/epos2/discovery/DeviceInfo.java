package com.epson.epos2.discovery;

/**
 * Stand-in for the Epson ePOS2 SDK device record that discovery reports: the printer's model name
 * (e.g. "TM-T88V") and its target ("TCP:host", "BT:mac", "USB:...").
 */
public class DeviceInfo {

    private final String deviceName;
    private final String target;

    public DeviceInfo(String deviceName, String target) {
        this.deviceName = deviceName;
        this.target = target;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getTarget() {
        return target;
    }
}
