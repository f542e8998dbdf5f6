/*
 * Pairs a total amount with an array of FormValues items.
 */
package acc.db.accapp;

public final class ItemTotals2 {
    public double total;
    public FormValues[] items;
}
