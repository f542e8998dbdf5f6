package com.epson.epos2.discovery;

/** Stand-in for the Epson ePOS2 SDK discovery filter; keeps the values it was given. */
public class FilterOption {

    public int deviceType;
    public int epsonFilter;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setEpsonFilter(int epsonFilter) {
        this.epsonFilter = epsonFilter;
    }
}
