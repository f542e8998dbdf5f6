/*
 * Mutable holder for one key string and its value string.
 */
package acc.db.accapp;

public final class StringPair {
    public String key;
    public String  value;
}
