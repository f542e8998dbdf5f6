/*
 * Reversible character substitution. encrypt replaces each character with its 1-based position in
 * letters, written as two digits, and decrypt reads the text back in pairs through the same table.
 * A character not in the table is written twice, and decrypt turns that pair back into a single
 * character because the pair does not parse as a number.
 */
package arb.mhm.arbstandard;

public class ArbTextAES {
    public static String decrypt(String str) {
        int i = 0;
        String res = "";
        while (i < str.length()) {
            // Input must have even length, as encrypt produces; for odd length, the last substring
            // runs past the end and throws.
            i += 2;
            res = res + ConvertNumToStr(str.substring(i - 2, i));
        }
        return res;
    }

    public static String encrypt(String str) {
        int i = 0;
        String res = "";
        while (i < str.length()) {
            i += 1;
            res = res + ConvertStrToNum(str.substring(i - 1, i));
        }

        return res;
    }

    private static String ConvertNumToStr(String num) {
        int i = StrToInt(num, 0);
        // A result of 0 means the pair did not parse as a number, so it is a doubled raw character
        // and one copy is returned.
        if (i == 0) return num.substring(0, 1);
        else return letters[i - 1];
    }

    /**
     * The 12th entry gives "12" and the 3rd gives "03"; the table has 62 entries, so every code
     * fits in two digits.
     */
    private static String ConvertStrToNum(String let) {

        int i = 0;
        while (i < letters.length) {
            if (let.equals(letters[i])) {
                i += 1;
                if (i >= 10) return Integer.toString(i);
                return "0" + i;
            }
            i++;
        }
        return let + let;
    }

    private static int StrToInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * The position of each entry is its code, so reordering or inserting entries changes the codes
     * and breaks decoding of earlier output.
     */
    private static String[] letters = new String[]{"9", "1", "8", "0", "7", "3", "2", "5", "6", "4", "o", "M",
            "h", "Q", "R", "q", "S", "T", "s", "W", "w", "x", "y", "z", "Y", "a", "H", "N", "U", "b", "G",
            "Z", "I", "c", "A", "d", "J", "L", "p", "P", "e", "f", "g", "X", "K", "i", "j", "r", "F", "k", "l",
            "m", "n", "D", "V", "E", "t", "O", "B", "u", "v", "C"};
}
