/*
 * Writes the currency card picked in this spinner into the default row of the Currency table. The
 * selected position indexes the CurrencyCard array held by cardList, so cardList must be set
 * before either method runs. Failures are logged under a code, not thrown.
 */
package acc.db.accapp;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbCompatSpinner;
import arb.mhm.arbstandard.ArbGlobal;

public class ArbDbCurrencySetupSpinner extends ArbCompatSpinner {

    public ArbDbCurrencySetupSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Its items must be a CurrencyCard array, or the cast in getCurrencyCard fails.
     */
    public ItemListAdapter cardList ;

    public CurrencyCard getCurrencyCard() {
        try {
            int index = this.getSelectedItemPosition();
            CurrencyCard[] currencyArray = ((CurrencyCard[]) this.cardList.items);
            // With nothing selected the position is -1, which throws here, so the method returns
            // null.
            CurrencyCard card = currencyArray[index];
            return card;
        } catch (Exception e) {
            ArbGlobal.addError("DB365", e);
            return null;
        }
    }

    // Doubles single quotes so a value cannot end the SQL string literal.
    private static String quote(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    public final void saveCurrency() {
        try {
            // A null card makes the first field read throw, so the catch logs DB364 and nothing is
            // written.
            CurrencyCard card = this.getCurrencyCard();
            String sql = "";
            // A count of 1 stores arabicName in Name and subunitArabic in PartName; otherwise each
            // pair swaps columns.
            if(SettingsStore.pendingCount == 1) {
                sql = " update Currency set ";
                sql +="  Code = '" + quote(card.symbol) + "'";
                sql += ", Name = '" + quote(card.arabicName) + "'";
                sql += ", LatinName = '" + quote(card.englishName) + "'";
                sql += ", PartName = '" + quote(card.subunitArabic) + "'";
                sql += ", PartLatinName = '" + quote(card.subunitEnglish) + "'";
                sql += ", PartPrecision = '" + quote(card.subunitFactor) + "'";
                // This updates every row with IsDef = 1, whatever card is chosen.
                sql += " where IsDef = 1";

                AppContext.getDb().execSQL(sql);
            }
            else {
                sql = " update Currency set ";
                sql +="  Code = '" + quote(card.symbol) + "'";
                sql += ", Name = '" + quote(card.englishName) + "'";
                sql += ", LatinName = '" + quote(card.arabicName) + "'";
                sql += ", PartName = '" + quote(card.subunitEnglish) + "'";
                sql += ", PartLatinName = '" + quote(card.subunitArabic) + "'";
                sql += ", PartPrecision = '" + quote(card.subunitFactor) + "'";
                sql += " where IsDef = 1";

                AppContext.getDb().execSQL(sql);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB364", e);
        }
    }
}
