/*
 * Shared helpers for the SQL layer: new GUID text in upper case, checks for whether a string reads
 * as a GUID or an int, and two-way conversion of stored passwords through ArbAES under the fixed
 * phrase in keyPassword.
 */
package arb.mhm.arbsqlserver;

import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.UUID;

public class ArbSQLGlobal {
    private static final String keyPassword = "SQL_PASSWORD_KEY_PLACEHOLDER";

    public static String newGuid() {
        return UUID.randomUUID().toString().toUpperCase();
    }

    public static boolean isValueGUID(String value) {
        if (value == null) {
            return false;
        }
        // Leading and trailing spaces are trimmed before the match. The pattern needs groups of 8,
        // 4, 4, 4 and 12 hex digits, in either case, joined by dashes.
        return value.trim().matches("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
    }

    public static boolean isValueInt(String value) {
        try {
            // Only values inside the int range pass: "2147483648" overflows, throws and gives
            // false. A null value also lands in the catch and gives false.
            Integer.parseInt(value.trim());
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Stored passwords are kept in this form; decrypt gives the text back.
     */
    public static String encrypt(String text) {
        // Empty text stays empty and is not turned into cipher text, so decrypt's empty check
        // gives it back as an empty password.
        if (text.equals("")) {
            return "";
        }
        try {
            return new ArbAES().encrypt(text, keyPassword);
        } catch (Exception ex) {
            ArbGlobal.addError("ArbSQLGlobal001", ex);
            return "";
        }
    }

    /**
     * An empty or unreadable value gives an empty password.
     */
    public static String decrypt(String text) {
        if (text == null || text.trim().equals("")) {
            return "";
        }
        try {
            return new ArbAES().decrypt(text, keyPassword);
        } catch (Exception ex) {
            ArbGlobal.addError("ArbSQLGlobal002", ex);
            return "";
        }
    }
}
