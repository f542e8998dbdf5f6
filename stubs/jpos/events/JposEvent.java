package jpos.events;

import java.util.EventObject;

/** Stand-in for the JavaPOS event base. */
public abstract class JposEvent extends EventObject {

    /**
     * JavaPOS also stamps a sequence number and time here; this stub keeps neither.
     */
    public JposEvent(Object source) {
        super(source);
    }
}
