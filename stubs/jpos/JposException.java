package jpos;

/** Stand-in for the JavaPOS exception (Bixolon's Android JavaPOS set is not served by any registry). */
public class JposException extends Exception {

    private final int errorCode;

    public JposException(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
