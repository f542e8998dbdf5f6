package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;

/**
 * Reads a yes/no setting from table Options for one user (the all-zero GUID for the program-wide
 * value); the default is kept when the key is not stored.
 */
public final class SettingsParser {

    /**
     * Static helper only.
     */
    private SettingsParser() {
    }

    public static boolean parseBool(String key, String userGUID, boolean defaultValue) {
        String value = SettingsStore.readOption(key, Boolean.toString(defaultValue), userGUID);
        // The default is passed as Boolean's text form, "true" or "false", so a missing key is
        // read back through the same conversion.
        return ArbConvert.StrToBool(value);
    }
}
