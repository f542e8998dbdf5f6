/*
 * String helpers: getArray splits text on a literal key (not a regex) into trimmed parts, and
 * getNumberLine counts newline characters.
 */
package arb.mhm.arbstandard;

public class ArbText {

    /**
     * For "a,,b" with key "," the first pass finds two keys plus the non-blank tail "b", so three
     * slots, filled as "a", "" and "b"; for "a,b," the blank tail is not counted, giving "a" and
     * "b"; a blank text without the key returns null.
     */
    public static String[] getArray(String text, String key) {
        int partCount = 0;

        String rest = text;
        int position;
        // First pass counts the parts on a copy, second pass fills them from the original text
        while (rest.contains(key)) {
            position = (rest.indexOf(key));
            partCount++;
            rest = rest.substring(position + key.length());
        }
        // A trailing segment counts only when it is not blank, so text ending in key gets no empty
        // last element.
        if (!rest.trim().equals("")) partCount++;
        if (partCount == 0) return null;
        int i = -1;

        String[] result = new String[partCount];

        int pos;
        while (text.contains(key)) {
            pos = text.indexOf(key);
            i++;
            // A key at position 0 yields an empty part; a segment of only spaces also trims to
            // empty.
            if (pos == 0) result[i] = "";
            else {
                result[i] = text.substring(0, pos).trim();
            }
            text = text.substring(pos + key.length());
        }
        rest = text;
        if (!rest.trim().equals("")) {
            i++;
            result[i] = text.trim();
        }
        return result;
    }

    /**
     * Counts "\n" characters, so "a\nb" gives 1 and text without a newline gives 0; a last line
     * without a trailing newline is not counted.
     */
    public static int getNumberLine(String text) {
        int lineCount = 0;

        int position = text.indexOf("\n");
        while (position >= 0) {
            lineCount++;
            text = text.substring(position + 1, text.length());
            position = text.indexOf("\n");

        }
        return lineCount;
    }


}
