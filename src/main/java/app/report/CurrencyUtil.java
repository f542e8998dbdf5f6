/*
 * Converts a numeric amount to words for one currency. It normalises the currency text, matches it
 * against alias lists to pick an integer form number, and hands that number to CurrencyCase and
 * the amount to ListAdapterClass, which produce the Arabic or English text. Unknown currencies and
 * failures are logged through ArbGlobal and give an empty string. The four static predicates each
 * report whether a form number is in a fixed set.
 */
package app.report;

import arb.mhm.arbstandard.ArbGlobal;

public abstract class CurrencyUtil {

    /**
     * Converts an amount to words, with the names of the currency given by withoutDiacritic, in
     * Arabic or in English. It returns an empty string for an unknown currency or on any exception.
     */
    public static String currencyToWords(
            String withoutDiacritic,
            double amount,
            boolean arabic) {
        try {
            // Upper-casing makes the Latin aliases case-insensitive, so "usd" or "Usd" both match
            // "USD" and give form 10. Arabic-script and symbol aliases are unchanged by it. A null
            // argument throws here and ends in the catch block.
            String code = withoutDiacritic.toUpperCase();

            int currencyFormValue;

            // The branches are tested in order and the first match wins. Form numbers are not
            // assigned in numeric order, so the number shows which branch matched, not where that
            // branch sits.
            if (code.equals("SYP") || code.equals("S.Y") || code.equals("SY") || code.equals("SYRIAN POUND") || code.equals("ل.س") || code.equals("ل.س.")) {
                currencyFormValue = 1;
            } else if (code.equals("SAR") || code.equals("S.R") || code.equals("SR") || code.equals("SAUDI RIYAL") || code.equals("ر.س") || code.equals("ر.س.") || code.equals("﷼ سعودي")) {
                currencyFormValue = 3;
            } else if (code.equals("YER") || code.equals("Y.R") || code.equals("YR") || code.equals("YEMENI RIYAL") || code.equals("ر.ي") || code.equals("ر.ي.") || code.equals("﷼ يمني")) {
                currencyFormValue = 12;
            } else if (code.equals("EGP") || code.equals("L.E") || code.equals("LE") || code.equals("EGYPT POUND") || code.equals("جـ.م") || code.equals("جـ.م.") || code.equals("حـ.م") || code.equals("حـ.م.") || code.equals("جنيه مصري")) {
                currencyFormValue = 13;
            } else if (code.equals("AED") || code.equals("D.H") || code.equals("DH") || code.equals("UAE DIRHAM") || code.equals("د.هـ") || code.equals("د.هـ.") || code.equals("درهم اماراتي")) {
                currencyFormValue = 2;
            } else if (code.equals("JOD") || code.equals("J.D") || code.equals("JD") || code.equals("JORDANIAN DINAR") || code.equals("د.أ") || code.equals("دينار أردني")) {
                currencyFormValue = 5;
            } else if (code.equals("OMR") || code.equals("R.O") || code.equals("RO") || code.equals("OMANI RIAL") || code.equals("ر.ع") || code.equals("ر.ع.") || code.equals("ريال عماني")) {
                currencyFormValue = 4;
            } else if (code.equals("LBP") || code.equals("L.L") || code.equals("LL") || code.equals("LEBANESE POUND") || code.equals("ل.ل") || code.equals("ل.ل.")) {
                currencyFormValue = 7;
            } else if (code.equals("TR") || code.equals("T.R") || code.equals("₺") || code.equals("TURKISH LIRA") || code.equals("ل.ت") || code.equals("ل.ت.")) {
                currencyFormValue = 8;
            } else if (code.equals("IQD") || code.equals("I.D") || code.equals("ID") || code.equals("IRAQ DINAR") || code.equals("د.ع") || code.equals("دينار عراقي")) {
                currencyFormValue = 9;
            } else if (code.equals("USD") || code.equals("U.S") || code.equals("US") || code.equals("$") || code.equals("US DOLLAR") || code.equals("دولار أمريكي") || code.equals("دولار أمريكي")) {
                currencyFormValue = 10;
            } else if (code.equals("EUR") || code.equals("E.U") || code.equals("EU") || code.equals("€") || code.equals("EURO") || code.equals("الأورو") || code.equals("يورو")) {
                currencyFormValue = 11;
            } else if (code.equals("MAD") || code.equals("MOROCCAN DIRHAM") || code.equals("درهم مغربي")) {
                currencyFormValue = 14;
            } else if (code.equals("DZD") || code.equals("D.A") || code.equals("DA") || code.equals("ALGERIAN DINAR") || code.equals("دينار جزائري")) {
                currencyFormValue = 15;
            } else {
                // The logged value is the upper-cased code, not the caller's original text.
                ArbGlobal.addMes("currencyCode: " + code);
                return "";
            }

            // The form number is the only currency information passed on. The amount goes to the
            // converter separately.
            CurrencyCase currencyCase = new CurrencyCase(currencyFormValue);

            ListAdapterClass converter = new ListAdapterClass(amount, currencyCase);
            if (arabic) return converter.toArabic();
            else return converter.toEnglish();
        } catch (Exception e) {
            // Every failure here, including the null-argument case, is logged under the same code
            // and gives the same empty result as an unknown currency.
            ArbGlobal.addError("DB000", e);
            return "";
        }

    }

    /**
     * Returns true only for forms 1, 5, 9, 10, 11, 13, 14 and 15. For example, USD (form 10) gives
     * true and SAR (form 3) gives false.
     */
    public static boolean isThreeDigitGroup(int form) {
        switch (form) {
            case 1:
            case 5:
            case 9:
            case 10:
            case 14:
            case 15:
            case 13:
            case 11:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns true only for forms 1, 2, 6, 7, 9, 12, 13 and 14. For example, AED (form 2) gives
     * true and USD (form 10) gives false.
     */
    public static boolean isFeminineForm(int form) {
        switch (form) {
            case 1:
            case 2:
            case 7:
            case 9:
            case 14:
            case 6:
            case 12:
            case 13:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns true only for forms 1, 3, 6, 8, 10, 12, 13 and 15. For example, SAR (form 3) gives
     * true and AED (form 2) gives false.
     */
    public static boolean isDualForm(int form) {
        switch (form) {
            case 1:
            case 3:
            case 8:
            case 10:
            case 15:
            case 6:
            case 12:
            case 13:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns true only for forms 1, 4, 7, 8, 11, 12, 14 and 15. For example, OMR (form 4) gives
     * true and JOD (form 5) gives false.
     */
    public static boolean isPluralForm(int form) {
        switch (form) {
            case 1:
            case 4:
            case 7:
            case 8:
            case 14:
            case 15:
            case 12:
            case 11:
                return true;
            default:
                return false;
        }
    }


}
