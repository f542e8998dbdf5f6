package com.epson.epos2;

/**
 * Stand-in for the Epson ePOS2 SDK exception (the SDK is not served by any registry). It carries
 * the SDK error status the callers compare (6 = still processing).
 */
public class Epos2Exception extends Exception {

    private final int errorStatus;

    public Epos2Exception(int errorStatus) {
        super("Epos2 error " + errorStatus);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
