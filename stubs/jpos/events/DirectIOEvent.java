package jpos.events;

/** Stand-in for the JavaPOS direct I/O event. */
public class DirectIOEvent extends JposEvent {

    private final int eventNumber;

    /**
     * Unlike JavaPOS, no data or object argument, so getData and getObject are absent.
     */
    public DirectIOEvent(Object source, int eventNumber) {
        super(source);
        this.eventNumber = eventNumber;
    }

    public int getEventNumber() {
        return eventNumber;
    }
}
