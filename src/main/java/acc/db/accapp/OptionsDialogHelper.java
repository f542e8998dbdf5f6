package acc.db.accapp;

/**
 * Holds one option: the report layout reads its fields as a format entry. Its options dialog (up to
 * five buttons, each tagged with a ItemRecord2 for its click listener) has no caller in this version
 * and stands in OtherVersionParts, out of the build.
 */
public final class OptionsDialogHelper {
    public Object owner;
    public Object dialog;
    public double amount;
}
