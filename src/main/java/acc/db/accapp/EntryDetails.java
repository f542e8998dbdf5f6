/*
 * Mutable holder of five text fields and an active flag, with no behaviour.
 */
package acc.db.accapp;

public final class EntryDetails {

    public String
        code,
        name,
        latinName,
        accountType,
        notes;
    public boolean
        active;
}
