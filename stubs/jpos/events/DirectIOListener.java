package jpos.events;

import java.util.EventListener;

/** Stand-in for the JavaPOS DirectIO listener. */
public interface DirectIOListener extends EventListener {

    void directIOOccurred(DirectIOEvent event);
}
