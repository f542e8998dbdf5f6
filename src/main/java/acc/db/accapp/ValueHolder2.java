package acc.db.accapp;

// Value holder to store and retrieve a value
public final class ValueHolder2 {
    public Object value;
    public int position;

    public ValueHolder2() {
    }

    /**
     * Position -1 marks a holder that was made from a string rather than taken from a list row.
     */
    public ValueHolder2(String value) {
        position = -1;
        this.value = value;
    }
}
