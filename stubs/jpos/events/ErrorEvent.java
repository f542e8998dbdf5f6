package jpos.events;

/** Stand-in for the JavaPOS error event. */
public class ErrorEvent extends JposEvent {

    private final int errorCode;

    /**
     * Only the error code; JavaPOS also carries extended code, locus and response.
     */
    public ErrorEvent(Object source, int errorCode) {
        super(source);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
