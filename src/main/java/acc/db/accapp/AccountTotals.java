package acc.db.accapp;

/**
 * Totals of a POS bill as PosSalesBase.getTotals computes them from the screen. totalFinal is the
 * lines total less the discount plus the extra and the tax; totalNet is what is left after the cash,
 * bank and points payments.
 */
public final class AccountTotals {
    /**
     * 1.0 is the rate of the base currency.
     */
    public double currencyVal = 1.0;
    public double qtyItems = 0;
    public double matsTotal = 0;
    public double itemsTotal = 0;
    public double vatInclusive = 0;
    public double disc = 0;
    public double discPercent = 0;
    public double extra = 0;
    public double extraPercent = 0;
    public double tax = 0;
    public double taxPercent = 0;
    public double totalFinal = 0;
    public double paid = 0;
    public double payCash = 0;
    public double payBank = 0;
    public double payPoints = 0;
    public double totalNet = 0;

    /** Converts the amounts from the bill currency to the stored value (percentages stay). */
    public final void toStored(double rate) {
        // Each amount is multiplied once per call, so calling it twice applies the rate twice.
        // With rate 3.75, totalFinal 100 becomes 375. qtyItems, currencyVal and the percentages
        // are left unchanged.
        matsTotal *= rate;
        itemsTotal *= rate;
        vatInclusive *= rate;
        disc *= rate;
        extra *= rate;
        tax *= rate;
        totalFinal *= rate;
        paid *= rate;
        payCash *= rate;
        payBank *= rate;
        payPoints *= rate;
        totalNet *= rate;
    }
}
