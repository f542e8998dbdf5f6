/*
 * Mutable holder for a flag, a count and five numeric totals.
 */
package acc.db.accapp;

public final class NumericSnapshot
{
    public boolean isActive;
    public int count;
    public double total;
    public double debit;
    public double credit;
    public double balance;
    public double rate;
}
