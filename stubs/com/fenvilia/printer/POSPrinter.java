package com.fenvilia.printer;

/**
 * Stand-in for the Bixolon SDK's model record of a POS (receipt) printer, as opposed to a mobile
 * printer; the bar code builder picks its command set by it.
 */
public class POSPrinter {

    public final String modelName;

    public POSPrinter(String modelName) {
        this.modelName = modelName;
    }
}
