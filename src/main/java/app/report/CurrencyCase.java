/*
 * Fills one set of currency names from a form number in a single constructor switch: English
 * singular and plural names for the unit and its part, four Arabic names for each, a
 * grammatical-gender flag for each, and how many parts make a unit. Every field is final, so an
 * instance never changes after it is built. Form numbers 1 to 5 and 7 to 15 are accepted; any
 * other value throws instead of yielding an instance.
 */
package app.report;

/**
 * The names a currency is written with when an amount is spelled out, chosen by the form number
 * CurrencyUtil.currencyToWords gives each currency code. The Arabic names come in the four forms
 * the counted noun takes: one, two, three to ten, and eleven to ninety-nine.
 */
public final class CurrencyCase {
    /**
     * The form number the names were chosen by; always one of 1 to 5 or 7 to 15, because any other
     * value makes the constructor throw.
     */
    public final int form;
    /**
     * English name for a single unit; englishPlural holds the word for more than one.
     */
    public final String englishName;
    public final String englishPlural;
    /**
     * English name for a single part; for Fils, Baisa and Kurus the plural field holds the same
     * word as the singular.
     */
    public final String englishPartName;
    public final String englishPartPlural;
    /**
     * Four entries in the order one, two, three to ten, eleven to ninety-nine, so index 0 serves a
     * count of 1, index 2 a count of 7 and index 3 a count of 25.
     */
    public final String[] arabicNames;
    /**
     * True only for forms 1, 7 and 8, whose unit noun is feminine in Arabic.
     */
    public final boolean isFeminine;
    /**
     * Same four-entry order as arabicNames, but for the part rather than the unit.
     */
    public final String[] arabicPartNames;
    /**
     * True only for forms 3 and 4; every other form has a masculine part noun.
     */
    public final boolean isPartFeminine;
    /** How many parts make one unit (cents in a dollar, fils in a dinar). */
    public final int partPrecision;

    /**
     * Each call builds fresh name arrays for its own instance, so changing an array's entries
     * affects only that instance.
     */
    public CurrencyCase(int form) {
        this.form = form;
        // Every case assigns all nine remaining final fields before its break, because Java
        // requires each final field to be assigned on every path that completes normally. A new
        // case that skips one field will not compile; the default path compiles only because it
        // throws.
        switch (form) {
            case 1:
                englishName = "Syrian Pound"; englishPlural = "Syrian Pounds";
                englishPartName = "Piaster"; englishPartPlural = "Piasters";
                arabicNames = new String[] {"ليرة سورية", "ليرتان سوريتان", "ليرات سورية", "ليرة سورية"};
                isFeminine = true;
                arabicPartNames = new String[] {"قرش", "قرشان", "قروش", "قرشاً"};
                isPartFeminine = false;
                partPrecision = 100;
                break;
            case 2:
                englishName = "UAE Dirham"; englishPlural = "UAE Dirhams";
                englishPartName = "Fils"; englishPartPlural = "Fils";
                arabicNames = new String[] {"درهم إماراتي", "درهمان إماراتيان", "دراهم إماراتية", "درهماً إماراتياً"};
                isFeminine = false;
                arabicPartNames = new String[] {"فلس", "فلسان", "فلوس", "فلساً"};
                isPartFeminine = false;
                partPrecision = 100;
                break;
            case 3:
                englishName = "Saudi Riyal"; englishPlural = "Saudi Riyals";
                englishPartName = "Halala"; englishPartPlural = "Halalas";
                arabicNames = new String[] {"ريال سعودي", "ريالان سعوديان", "ريالات سعودية", "ريالاً سعودياً"};
                isFeminine = false;
                arabicPartNames = new String[] {"هللة", "هللتان", "هللات", "هللة"};
                isPartFeminine = true;
                partPrecision = 100;
                break;
            case 4:
                englishName = "Omani Rial"; englishPlural = "Omani Rials";
                englishPartName = "Baisa"; englishPartPlural = "Baisa";
                arabicNames = new String[] {"ريال عماني", "ريالان عمانيان", "ريالات عمانية", "ريالاً عمانياً"};
                isFeminine = false;
                arabicPartNames = new String[] {"بيسة", "بيستان", "بيسات", "بيسة"};
                isPartFeminine = true;
                // With 1000 parts to the unit, an amount of 2.345 splits into 2 whole rials and
                // 345 baisa. Precision 100 would leave room for only two decimal places.
                partPrecision = 1000;
                break;
            case 5:
                englishName = "Jordanian Dinar"; englishPlural = "Jordanian Dinars";
                englishPartName = "Fils"; englishPartPlural = "Fils";
                arabicNames = new String[] {"دينار أردني", "ديناران أردنيان", "دنانير أردنية", "ديناراً أردنياً"};
                isFeminine = false;
                arabicPartNames = new String[] {"فلس", "فلسان", "فلوس", "فلساً"};
                isPartFeminine = false;
                // Dinars of forms 5 and 9 also count 1000 fils to the unit, while the form 12 rial
                // counts 100.
                partPrecision = 1000;
                break;
            case 7:
                englishName = "Lebanese Pound"; englishPlural = "Lebanese Pounds";
                englishPartName = "Piaster"; englishPartPlural = "Piasters";
                arabicNames = new String[] {"ليرة لبنانية", "ليرتان لبنانيتان", "ليرات لبنانية", "ليرة لبنانية"};
                isFeminine = true;
                arabicPartNames = new String[] {"قرش", "قرشان", "قروش", "قرشاً"};
                isPartFeminine = false;
                partPrecision = 100;
                break;
            case 8:
                englishName = "Turkish Lira"; englishPlural = "Turkish Liras";
                englishPartName = "Kurus"; englishPartPlural = "Kurus";
                arabicNames = new String[] {"ليرة تركية", "ليرتان تركيتان", "ليرات تركية", "ليرة تركية"};
                isFeminine = true;
                arabicPartNames = new String[] {"قرش", "قرشان", "قروش", "قرشاً"};
                isPartFeminine = false;
                partPrecision = 100;
                break;
            case 9:
                englishName = "Iraqi Dinar"; englishPlural = "Iraqi Dinars";
                englishPartName = "Fils"; englishPartPlural = "Fils";
                arabicNames = new String[] {"دينار عراقي", "ديناران عراقيان", "دنانير عراقية", "ديناراً عراقياً"};
                isFeminine = false;
                arabicPartNames = new String[] {"فلس", "فلسان", "فلوس", "فلساً"};
                isPartFeminine = false;
                partPrecision = 1000;
                break;
            case 10:
                englishName = "US Dollar"; englishPlural = "US Dollars";
                englishPartName = "Cent"; englishPartPlural = "Cents";
                arabicNames = new String[] {"دولار أمريكي", "دولاران أمريكيان", "دولارات أمريكية", "دولاراً أمريكياً"};
                isFeminine = false;
                arabicPartNames = new String[] {"سنت", "سنتان", "سنتات", "سنتاً"};
                isPartFeminine = false;
                partPrecision = 100;
                break;
            case 11:
                englishName = "Euro"; englishPlural = "Euros";
                englishPartName = "Cent"; englishPartPlural = "Cents";
                arabicNames = new String[] {"يورو", "يوروان", "يوروات", "يورو"};
                isFeminine = false;
                arabicPartNames = new String[] {"سنت", "سنتان", "سنتات", "سنتاً"};
                isPartFeminine = false;
                partPrecision = 100;
                break;
            case 12:
                englishName = "Yemeni Rial"; englishPlural = "Yemeni Rials";
                englishPartName = "Fils"; englishPartPlural = "Fils";
                arabicNames = new String[] {"ريال يمني", "ريالان يمنيان", "ريالات يمنية", "ريالاً يمنياً"};
                isFeminine = false;
                arabicPartNames = new String[] {"فلس", "فلسان", "فلوس", "فلساً"};
                isPartFeminine = false;
                partPrecision = 100;
                break;
            case 13:
                englishName = "Egyptian Pound"; englishPlural = "Egyptian Pounds";
                englishPartName = "Piaster"; englishPartPlural = "Piasters";
                arabicNames = new String[] {"جنيه مصري", "جنيهان مصريان", "جنيهات مصرية", "جنيهاً مصرياً"};
                isFeminine = false;
                arabicPartNames = new String[] {"قرش", "قرشان", "قروش", "قرشاً"};
                isPartFeminine = false;
                partPrecision = 100;
                break;
            case 14:
                englishName = "Moroccan Dirham"; englishPlural = "Moroccan Dirhams";
                englishPartName = "Centime"; englishPartPlural = "Centimes";
                arabicNames = new String[] {"درهم مغربي", "درهمان مغربيان", "دراهم مغربية", "درهماً مغربياً"};
                isFeminine = false;
                arabicPartNames = new String[] {"سنتيم", "سنتيمان", "سنتيمات", "سنتيماً"};
                isPartFeminine = false;
                partPrecision = 100;
                break;
            case 15:
                englishName = "Algerian Dinar"; englishPlural = "Algerian Dinars";
                englishPartName = "Centime"; englishPartPlural = "Centimes";
                arabicNames = new String[] {"دينار جزائري", "ديناران جزائريان", "دنانير جزائرية", "ديناراً جزائرياً"};
                isFeminine = false;
                arabicPartNames = new String[] {"سنتيم", "سنتيمان", "سنتيمات", "سنتيماً"};
                isPartFeminine = false;
                partPrecision = 100;
                break;
            // Form 6 has no case of its own, so it reaches this branch together with 0, negative
            // numbers and anything above 15.
            default:
                // The message carries the rejected number, so an unknown form code fails at once
                // rather than producing an instance with unset names.
                throw new IllegalArgumentException("currency form " + form);
        }
    }
}
