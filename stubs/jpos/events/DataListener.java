package jpos.events;

import java.util.EventListener;

/** Stand-in for the JavaPOS Data listener. */
public interface DataListener extends EventListener {

    void dataOccurred(DataEvent event);
}
