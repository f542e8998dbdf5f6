/*
 * Holds two strings and a boolean as public fields, without behaviour.
 */
package acc.db.accapp;

public final class StringBoolHolder {
    public String first, second;
    public boolean flag;
}
