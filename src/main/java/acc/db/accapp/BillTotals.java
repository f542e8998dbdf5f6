package acc.db.accapp;

/**
 * Totals of a bill as AccountUtils.calculateTotals works them out: the rows' total, the header
 * discount, extra and VAT (value and percentage), the payments, the net after discount, extra and
 * VAT, and what remains after the payments.
 */
public final class BillTotals {
    /**
     * Every field starts at zero, as Java sets numeric fields, until calculateTotals fills it.
     */
    public double itemsTotal;
    public double itemsVat;
    public double discValue;
    public double discPercent;
    public double extraValue;
    public double extraPercent;
    public double vatValue;
    public double vatPercent;
    public double cashPaid;
    public double cardPaid;
    public double otherPaid;
    public double netTotal;
    public double remaining;
    public double totalQty;
    public double totalBonusQty;
    public double totalCost;
    public int rowCount;
}
