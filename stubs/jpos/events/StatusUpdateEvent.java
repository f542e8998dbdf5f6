package jpos.events;

/** Stand-in for the JavaPOS status update event. */
public class StatusUpdateEvent extends JposEvent {

    private final int status;

    public StatusUpdateEvent(Object source, int status) {
        super(source);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
