package acc.db.accapp;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbCompatSpinner;
import arb.mhm.arbstandard.ArbGlobal;

public class ArbDbCurrencySetupSpinner extends ArbCompatSpinner {

    public ArbDbCurrencySetupSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemListAdapter cardList ;

    public CurrencyCard getCurrencyCard() {
        try {
            int index = this.getSelectedItemPosition();
            CurrencyCard[] currencyArray = ((CurrencyCard[]) this.cardList.items);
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
            CurrencyCard card = this.getCurrencyCard();
            String sql = "";
            if(SettingsStore.pendingCount == 1) {
                sql = " update Currency set ";
                sql +="  Code = '" + quote(card.code) + "'";
                sql += ", Name = '" + quote(card.latinName) + "'";
                sql += ", LatinName = '" + quote(card.name) + "'";
                sql += ", PartName = '" + quote(card.partLatinName) + "'";
                sql += ", PartLatinName = '" + quote(card.partName) + "'";
                sql += ", PartPrecision = '" + quote(card.partPrecision) + "'";

                AppContext.getDb().execSQL(sql);
            }
            else {
                sql = " update Currency set ";
                sql +="  Code = '" + quote(card.code) + "'";
                sql += ", Name = '" + quote(card.name) + "'";
                sql += ", LatinName = '" + quote(card.latinName) + "'";
                sql += ", PartName = '" + quote(card.partName) + "'";
                sql += ", PartLatinName = '" + quote(card.partLatinName) + "'";
                sql += ", PartPrecision = '" + quote(card.partPrecision) + "'";

                AppContext.getDb().execSQL(sql);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB364", e);
        }
    }
}
