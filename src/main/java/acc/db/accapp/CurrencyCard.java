package acc.db.accapp;

/**
 * One entry of the currency setup list (ItemListAdapter mode 0): symbol, English and Arabic names
 * of the currency and of its subunit, and how many subunits make one unit.
 */
public final class CurrencyCard {
    public String symbol = "";
    public String englishName = "";
    public String arabicName = "";
    public String subunitEnglish = "";
    public String subunitArabic = "";
    /**
     * Defaults to 100 subunits per unit when no other factor is set.
     */
    public int subunitFactor = 100;
}
