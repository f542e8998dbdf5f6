/*
 * Holds five ItemViews references as plain public fields, with no behavior.
 */
package acc.db.accapp;

public final class SlotGroup {
    public ItemViews valueA;
    public ItemViews valueB;
    public ItemViews valueC;
    public ItemViews valueD;
    public ItemViews valueE;
}
