package jpos.events;

import java.util.EventListener;

/** Stand-in for the JavaPOS Error listener. */
public interface ErrorListener extends EventListener {

    void errorOccurred(ErrorEvent event);
}
