package arb.mhm.arbstandard;

public class ArbText {

    public static String[] getArray(String text, String key) {
        int ln = 0;

        String s = text;
        int position;
        // First pass counts the parts on a copy, second pass fills them from the original text
        while (s.contains(key)) {
            position = (s.indexOf(key));
            ln++;
            s = s.substring(position + key.length());
        }
        if (!s.trim().equals("")) ln++;
        if (ln == 0) return null;
        int i = -1;

        String[] result = new String[ln];

        int pos2;
        while (text.contains(key)) {
            pos2 = text.indexOf(key);
            i++;
            if (pos2 == 0) result[i] = "";
            else {
                result[i] = text.substring(0, pos2).trim();
            }
            text = text.substring(pos2 + key.length());
        }
        s = text;
        if (!s.trim().equals("")) {
            i++;
            result[i] = text.trim();
        }
        return result;
    }

    public static int getNumberLine(String text) {
        int ln = 0;

        int position = text.indexOf("\n");
        while (position >= 0) {
            ln++;
            text = text.substring(position + 1, text.length());
            position = text.indexOf("\n");

        }
        return ln;
    }


}
