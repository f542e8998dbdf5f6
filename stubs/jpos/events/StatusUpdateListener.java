package jpos.events;

import java.util.EventListener;

/** Stand-in for the JavaPOS StatusUpdate listener. */
public interface StatusUpdateListener extends EventListener {

    void statusUpdateOccurred(StatusUpdateEvent event);
}
