package jpos.events;

import java.util.EventListener;

/** Stand-in for the JavaPOS OutputComplete listener. */
public interface OutputCompleteListener extends EventListener {

    void outputCompleteOccurred(OutputCompleteEvent event);
}
