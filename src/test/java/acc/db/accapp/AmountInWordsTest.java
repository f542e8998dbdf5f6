package acc.db.accapp;

import static org.junit.Assert.assertEquals;

import app.report.CurrencyUtil;

import org.junit.Test;

/**
 * The NumberToText fields of a printed report: an amount in words with the names of the currency
 * in the row's currency column (CurrencyUtil.currencyToWords).
 */
public class AmountInWordsTest {

    @Test
    public void englishWordsWithUnitsAndParts() {
        // The code is matched without regard to case. As a double, 1.005 sits just below 1.005, so
        // the five fils come out only if the fraction is rounded rather than cut.
        assertEquals("One Thousand Two Hundred Thirty-Four US Dollars and Fifty Cents only",
                CurrencyUtil.currencyToWords("usd", 1234.5, false));
        // three-decimal currency: the fraction is counted in thousandths
        assertEquals("One Jordanian Dinar and Five Fils only",
                CurrencyUtil.currencyToWords("JOD", 1.005, false));
    }

    @Test
    public void arabicWordsAgreeWithTheCurrencyNoun() {
        // the pound is feminine: thirteen takes the feminine form
        assertEquals("فقط ثلاث عشرة ليرة سورية لا غير", CurrencyUtil.currencyToWords("SYP", 13, true));
        // 3 to 10 take the plural noun, 11 and up the singular
        assertEquals("فقط ثلاثة دولارات أمريكية لا غير", CurrencyUtil.currencyToWords("$", 3, true));
        // Symbols and short names reach the same currency: "$" and "US" both give the US dollar.
        assertEquals("فقط أحد عشر دولاراً أمريكياً لا غير", CurrencyUtil.currencyToWords("US", 11, true));
    }

    @Test
    public void unknownCurrencyGivesNoWords() {
        // An unknown code gives an empty string, not an exception.
        assertEquals("", CurrencyUtil.currencyToWords("XYZ", 10, false));
    }
}
