/*
 * Holds a single mutable String, which is null until a caller assigns it.
 */
package acc.db.accapp;

public final class ValueHolder {
    public String value;
}
