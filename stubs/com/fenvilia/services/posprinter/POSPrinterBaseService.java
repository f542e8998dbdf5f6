package com.fenvilia.services.posprinter;

import com.fenvilia.services.CommonService;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;

import jpos.JposException;
import jpos.events.JposEvent;

/**
 * Stand-in for the Bixolon JavaPOS receipt-printer service base: output requested while the link
 * was not up waits as runnables, run in order once the transport connects.
 */
public abstract class POSPrinterBaseService extends CommonService {

    protected final Queue<Runnable> runnables = new ArrayDeque<>();

    protected POSPrinterBaseService(BlockingQueue<JposEvent> eventQueue) {
        super(eventQueue);
    }

    public synchronized void addRunnable(Runnable runnable) {
        runnables.add(runnable);
    }

    public void executeRunnbles() throws JposException {
        Runnable next;
        while (true) {
            synchronized (this) {
                next = runnables.poll();
            }
            if (next == null)
                return;
            next.run();
        }
    }
}
