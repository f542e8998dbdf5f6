package jpos.events;

/** Stand-in for the JavaPOS output complete event. */
public class OutputCompleteEvent extends JposEvent {

    private final int outputID;

    public OutputCompleteEvent(Object source, int outputID) {
        super(source);
        this.outputID = outputID;
    }

    public int getOutputID() {
        return outputID;
    }
}
