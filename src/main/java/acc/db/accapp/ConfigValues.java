/*
 * Holds three string values that the no-argument constructor sets to empty strings.
 */
package acc.db.accapp;

public final class ConfigValues {
    public String first;
    public String second;
    public String third;

    public ConfigValues() {
        first = "";
        second = "";
        third = "";
    }

    // Leaves all fields null.
    public ConfigValues(int i) {}
}
