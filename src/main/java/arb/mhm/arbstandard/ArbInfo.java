package arb.mhm.arbstandard;

import android.content.Context;
import android.view.View;

import java.util.Locale;

/**
 * Language checks on the device settings and on text, and the language files of an index
 * (0 English, 1 Arabic, 2 and above Latin, as ArbLangGlobal loads them).
 */
public class ArbInfo {

    private static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * True when the device settings lay screens out right to left.
     */
    public static boolean isAutoArabic(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isCountryArabic(Context context) {
        // Only the language part is compared, so every Arabic region counts.
        return getLocale(context).getLanguage().equals("ar");
    }

    public static boolean isCountryFrench(Context context) {
        return getLocale(context).getLanguage().equals("fr");
    }

    /**
     * True at the first character in U+0600 to U+06FF; empty text gives false, null text throws.
     */
    public static boolean isWordArabic(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u0600' && c <= '\u06FF') {
                return true;
            }
        }
        return false;
    }

    private static String getLangCode(int index) {
        if (index == 1) {
            return "ar";
        }
        // Every index from 2 up shares the French files; zero and negative indexes give English.
        return index >= 2 ? "fr" : "en";
    }

    public static int getFileLang(Context context, int index) {
        // Raw file names follow the pattern lang_ar, lang_fr or lang_en.
        return ArbFile.getRawID(context, "lang_" + getLangCode(index));
    }

    public static int getFileLangAcc(Context context, int index) {
        return ArbFile.getRawID(context, "acc_" + getLangCode(index));
    }
}
