package com.fenvilia.services;

import java.util.concurrent.BlockingQueue;

import jpos.events.JposEvent;
import jpos.events.StatusUpdateEvent;

/**
 * Stand-in for the Bixolon JavaPOS device service base (vendor SDK, not served by any registry):
 * the printer model in use, and the power state its transports report. A reported change is put
 * on the service's event queue as a status update.
 */
public abstract class CommonService {

    private static Object printer;

    public final BlockingQueue<JposEvent> eventQueue;
    public int powerState;

    protected CommonService(BlockingQueue<JposEvent> eventQueue) {
        this.eventQueue = eventQueue;
    }

    /** The printer model of the open device (a com.fenvilia.printer.POSPrinter for POS printers). */
    public static Object getPrinter() {
        return printer;
    }

    public static void setPrinter(Object model) {
        printer = model;
    }

    public void setPowerState(int state, boolean notify) {
        powerState = state;
        if (notify && eventQueue != null)
            eventQueue.offer(new StatusUpdateEvent(this, state));
    }
}
