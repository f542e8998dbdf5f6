/*
 * The constructor splits the absolute amount into whole units and a fraction rounded to the
 * currency's parts, carrying a full part into the units. toEnglish and toArabic each write an
 * integer phrase and a fraction phrase. They spell the numbers in groups of three digits, from
 * trillions down: englishNumber does this for English, and arabicCounted, arabicNumber and
 * arabicGroup do it for Arabic. The Arabic path also picks the noun form and the gender of the
 * number from the count.
 */
package app.report;

/**
 * Spells out an amount in a currency, in Arabic or in English, for the NumberToText fields of a
 * printed report. The fraction is rounded to the currency's parts (cents, fils...).
 */
public final class ListAdapterClass {
    /**
     * Indexed directly by a value from 1 to 19, so units and teens come from one lookup; slot 0 is
     * never read.
     */
    private static final String[] EN_ONES = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven",
            "Eight", "Nine", "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen",
            "Seventeen", "Eighteen", "Nineteen"};
    /**
     * Indexed by the tens digit, and used only for 20 to 99, so slots 0 and 1 are never read.
     */
    private static final String[] EN_TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty",
            "Seventy", "Eighty", "Ninety"};
    /**
     * The index is the power of 1000, so only the lowest fifteen digits of a number are spelled.
     */
    private static final String[] EN_SCALES = {"", "Thousand", "Million", "Billion", "Trillion"};

    // The number forms used with a masculine noun (3 to 10 end in ta marbuta) and with a feminine one.
    private static final String[] AR_ONES_MASC = {"", "واحد", "اثنان", "ثلاثة", "أربعة", "خمسة", "ستة",
            "سبعة", "ثمانية", "تسعة", "عشرة"};
    private static final String[] AR_ONES_FEM = {"", "واحدة", "اثنتان", "ثلاث", "أربع", "خمس", "ست",
            "سبع", "ثماني", "تسع", "عشر"};
    private static final String[] AR_TENS = {"", "", "عشرون", "ثلاثون", "أربعون", "خمسون", "ستون",
            "سبعون", "ثمانون", "تسعون"};
    /**
     * Slot 0 adds no text, and arabicGroup checks the builder's length to see whether a hundreds
     * word was written.
     */
    private static final String[] AR_HUNDREDS = {"", "مائة", "مائتان", "ثلاثمائة", "أربعمائة", "خمسمائة",
            "ستمائة", "سبعمائة", "ثمانمائة", "تسعمائة"};
    // one, two, three to ten, eleven and up
    private static final String[][] AR_SCALES = {
            null,
            {"ألف", "ألفان", "آلاف", "ألف"},
            {"مليون", "مليونان", "ملايين", "مليون"},
            {"مليار", "ملياران", "مليارات", "مليار"},
            {"تريليون", "تريليونان", "تريليونات", "تريليون"}};

    public final CurrencyCase currency;
    /**
     * Whole units of the absolute amount, so the sign is dropped.
     */
    public final long integerPart;
    /**
     * Always between 0 and partPrecision - 1 once the constructor has carried.
     */
    public final long fractionPart;

    public ListAdapterClass(double amount, CurrencyCase currency) {
        this.currency = currency;
        double abs = Math.abs(amount);
        long whole = (long) Math.floor(abs);
        // Rounding absorbs floating error: 0.29 * 100 comes out near 28.99999 and rounds to 29.
        long part = Math.round((abs - whole) * currency.partPrecision);
        // Example: -12.999 with 100 parts gives whole 12 and part round(99.9) = 100, which carries
        // to 13 and 0.
        if (part >= currency.partPrecision) {
            whole++;
            part -= currency.partPrecision;
        }
        this.integerPart = whole;
        this.fractionPart = part;
    }

    public String toEnglish() {
        StringBuilder sb = new StringBuilder();
        // The integer phrase is skipped only for a fraction-only amount, so 0.50 gives just the
        // part phrase and 0 gives "Zero" and the plural.
        if (integerPart > 0 || fractionPart == 0) {
            sb.append(integerPart == 0 ? "Zero" : englishNumber(integerPart)).append(' ')
                    .append(integerPart == 1 ? currency.englishName : currency.englishPlural);
        }
        if (fractionPart > 0) {
            if (sb.length() > 0) sb.append(" and ");
            sb.append(englishNumber(fractionPart)).append(' ')
                    .append(fractionPart == 1 ? currency.englishPartName : currency.englishPartPlural);
        }
        return sb.append(" only").toString();
    }

    public String toArabic() {
        StringBuilder sb = new StringBuilder("فقط ");
        if (integerPart > 0 || fractionPart == 0) {
            // Zero takes the singular noun directly, because arabicCounted would spell nothing for
            // 0.
            sb.append(integerPart == 0 ? "صفر " + currency.arabicNames[0]
                    : arabicCounted(integerPart, currency.arabicNames, currency.isFeminine));
        }
        if (fractionPart > 0) {
            // This tests integerPart rather than the builder's length, because the builder already
            // holds the prefix.
            if (integerPart > 0) sb.append(" و");
            sb.append(arabicCounted(fractionPart, currency.arabicPartNames, currency.isPartFeminine));
        }
        return sb.append(" لا غير").toString();
    }

    /**
     * Example: 1,205,030 gives "One Million Two Hundred Five Thousand Thirty". For 0 it returns an
     * empty text, so callers handle zero themselves.
     */
    public static String englishNumber(long n) {
        StringBuilder sb = new StringBuilder();
        for (int scale = EN_SCALES.length - 1; scale >= 0; scale--) {
            long unit = (long) Math.pow(1000, scale);
            int group = (int) (n / unit % 1000);
            if (group == 0) continue;
            if (sb.length() > 0) sb.append(' ');
            if (group >= 100) {
                sb.append(EN_ONES[group / 100]).append(" Hundred");
                // The space is added only when tens or ones follow, so 300 ends with "Hundred".
                if (group % 100 != 0) sb.append(' ');
            }
            int rest = group % 100;
            if (rest >= 20) {
                sb.append(EN_TENS[rest / 10]);
                // Example: 45 gives "Forty-Five".
                if (rest % 10 != 0) sb.append('-').append(EN_ONES[rest % 10]);
            } else if (rest > 0) {
                sb.append(EN_ONES[rest]);
            }
            if (scale > 0) sb.append(' ').append(EN_SCALES[scale]);
        }
        return sb.toString();
    }

    /**
     * The number with its noun: one and two are the noun alone (singular, dual); otherwise the
     * number is followed by the plural for 3 to 10 and by the singular for 11 and up.
     */
    static String arabicCounted(long n, String[] names, boolean feminine) {
        if (n == 1) return names[0];
        if (n == 2) return names[1];
        // The noun depends on the last two digits: 103 takes the plural, 111 takes names[3], and
        // 100 takes the singular.
        int rest = (int) (n % 100);
        String noun = rest >= 3 && rest <= 10 ? names[2] : rest >= 11 ? names[3] : names[0];
        return arabicNumber(n, feminine) + " " + noun;
    }

    /**
     * Example: 2,005 gives the dual of thousand, then the conjunction, then arabicGroup(5). Zero
     * groups are skipped, so 0 gives an empty text.
     */
    public static String arabicNumber(long n, boolean feminine) {
        StringBuilder sb = new StringBuilder();
        for (int scale = AR_SCALES.length - 1; scale >= 0; scale--) {
            long unit = (long) Math.pow(1000, scale);
            int group = (int) (n / unit % 1000);
            if (group == 0) continue;
            if (sb.length() > 0) sb.append(" و");
            if (scale == 0) {
                sb.append(arabicGroup(group, feminine));
            } else {
                // thousands, millions... are masculine nouns
                String[] names = AR_SCALES[scale];
                int rest = group % 100;
                // One and two thousand (or million...) are the scale word alone, in the singular
                // or dual.
                if (group == 1) sb.append(names[0]);
                else if (group == 2) sb.append(names[1]);
                else sb.append(arabicGroup(group, false)).append(' ')
                        .append(rest >= 3 && rest <= 10 ? names[2] : names[3]);
            }
        }
        return sb.toString();
    }

    /**
     * Takes a group from 0 to 999 and writes the hundreds first, then the ones before the tens.
     */
    static String arabicGroup(int group, boolean feminine) {
        StringBuilder sb = new StringBuilder(AR_HUNDREDS[group / 100]);
        int rest = group % 100;
        // Exact hundreds return the hundreds word alone, and a group of 0 returns an empty text.
        if (rest == 0) return sb.toString();
        if (sb.length() > 0) sb.append(" و");
        int ones = rest % 10;
        String[] forms = feminine ? AR_ONES_FEM : AR_ONES_MASC;
        if (rest <= 10) {
            sb.append(forms[rest]);
        } else if (rest == 11) {
            sb.append(feminine ? "إحدى عشرة" : "أحد عشر");
        } else if (rest == 12) {
            sb.append(feminine ? "اثنتا عشرة" : "اثنا عشر");
        } else if (rest < 20) {
            // 13 to 19 pair the gendered ones form with the form of ten that matches the gender.
            sb.append(forms[ones]).append(feminine ? " عشرة" : " عشر");
        } else if (ones == 0) {
            sb.append(AR_TENS[rest / 10]);
        } else {
            // Example: 21 gives the ones form, then the conjunction, then twenty.
            sb.append(forms[ones]).append(" و").append(AR_TENS[rest / 10]);
        }
        return sb.toString();
    }
}
