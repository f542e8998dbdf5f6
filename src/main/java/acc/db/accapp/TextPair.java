/*
 * Holder for two strings, both starting empty rather than null.
 */
package acc.db.accapp;

public final class TextPair {

    public String first = "";
    public String second = "";

}
