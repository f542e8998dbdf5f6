/*
 * Spinner over a CurrencyList whose selected card is written into the default currency's database
 * row. getCurrencyCard maps the selected position into currencyList.cards, and updateCurrency
 * builds an UPDATE from that card and runs it on AppContext.getDatabase(). currencyList must be
 * set before either call.
 */
package acc.db.arbdatabase;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbCompatSpinner;
import arb.mhm.arbstandard.ArbGlobal;

import core.AppContext;
import core.AppSettings;
import core.CurrencyCard;
import core.CurrencyList;

public class ArbDbCurrencySetupSpinner extends ArbCompatSpinner {
    public ArbDbCurrencySetupSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrencyList currencyList;

    public final void updateCurrency() {
        try {
            CurrencyCard card = getCurrencyCard();
            String sql;
            //update str
            if (AppSettings.currencyFieldOrder == 1)
                sql = " update Currency" +
                        " set   Code = " + quote(card.code) +
                        ", Name = " + quote(card.latinName) +
                        ", LatinName = " + quote(card.name) +
                        ", PartName = " + quote(card.partLatinName) +
                        ", PartLatinName = " + quote(card.partName) +
                        ", PartPrecision = " + quote(card.partPrecision) +
                        " where IsDef = 1";
            else
                sql = " update Currency" +
                        " set   Code = " + quote(card.code) +
                        ", Name = " + quote(card.name) +
                        ", LatinName = " + quote(card.latinName) +
                        ", PartName = " + quote(card.partName) +
                        ", PartLatinName = " + quote(card.partLatinName) +
                        ", PartPrecision = " + quote(card.partPrecision) +
                        " where IsDef = 1";
            // Any failure, including a null card from getCurrencyCard, is logged under DB364
            // before execSQL is reached or when it throws.
            AppContext.getDatabase().execSQL(sql);
        } catch (Exception e) {
            ArbGlobal.addError("DB364", e);
        }
    }

    private static String quote(Object value) {
        // Wraps the value in single quotes and doubles any embedded quote, so it's becomes
        // 'it''s'; a null value is written as 'null'.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    public CurrencyCard getCurrencyCard() {
        try {
            int index = getSelectedItemPosition();
            // An unselected spinner reports position -1, so this and any out-of-range index throw;
            // the error is logged under DB365 and null is returned.
            return currencyList.cards[index];
        } catch (Exception e) {
            ArbGlobal.addError("DB365", e);
            return null;
        }
    }
}
