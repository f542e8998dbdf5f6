/*
 * Plain holder for an item's code, name, rate and count.
 */
package acc.db.accapp;

public final class ItemRecord4 {

    public String code;
    public String name;
    public double rate;
    public int count;
}
