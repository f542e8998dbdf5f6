package jpos.events;

/** Stand-in for the JavaPOS data event. */
public class DataEvent extends JposEvent {

    private final int status;

    public DataEvent(Object source, int status) {
        super(source);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
